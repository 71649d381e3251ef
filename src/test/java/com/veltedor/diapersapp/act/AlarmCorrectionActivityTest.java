/*
 * Tests that a weather type chosen on the alarm correction screen is saved locally and sent to the
 * server. The test picks row 2 of the list and leaves the screen with its back button. The pref
 * then holds 2, and the account's AlarmWeatherType setting holds the string "2".
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galridor.xuxucorelib.XuxuConfigStore;
import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmCorrectionActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void changedWeatherTypeGoesToTheServer() throws Exception {
        app.newUser("ann@example.com");
        app.host.open(AlarmCorrectionActivity.class.getName());
        app.host.tap("weather_listView", 2);
        app.host.tap("backImageView", 0);

        assertEquals(2, XuxuConfigStore.readIntPref(app.host.app, "current_weather_type"));
        // The server is updated asynchronously and answers in real time, so the test polls for up
        // to 5 s.
        assertTrue(app.host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(CloudServer.account("ann@example.com").settings.get("AlarmWeatherType"));
            }
        }));
    }
}
