/*
 * Checks what the sensor link carries. After linking, the sensor's serial and firmware version are
 * stored, and readings and battery level reach the Home circles and the Settings battery. The link
 * holds with the network off. A service created before any login still passes readings to Home
 * once a user signs up.
 */
package com.veltedor.diapersapp.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.Host;
import stubs.sensor.Sensor;

@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void sensorFramesReachHomeSettingsAndAbout() throws Exception {
        Host host = app.newUser("link@example.com");
        host.back(); // the connect tip: the service links to the one sensor by itself
        assertTrue(app.linkTipShows());
        host.tap("dialog_left", 0); // Home's first-link tip: no usage tips
        // answers to 5503 and 5506, asked in the seconds after the link
        assertTrue(app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppUtils.loadString(app.host.app, "ROM_VER").isEmpty();
            }
        }));
        // The stored serial is the sensor's id from index 7 on.
        assertEquals(Sensor.ID.substring(7), AppUtils.loadString(host.app, "SN"));
        assertEquals("2.3.3", AppUtils.loadString(host.app, "ROM_VER"));

        // Each value is shown in tenths: 520 gives the left circle 52.0 and 365 gives the right
        // circle 36.5.
        Sensor.current().reading(365, 520);
        Sensor.current().battery(80);
        host.waitFor(1);
        // percent is read from the view by reflection.
        assertEquals(52.0f, (Float) ReflectionHelpers.getField(host.find("leftcicleView", 0), "percent"), 0);
        assertEquals(36.5f, (Float) ReflectionHelpers.getField(host.find("rightcicleView", 0), "percent"), 0);
        host.tap("Settings", 0);
        // The battery level passes through unchanged.
        assertEquals(80, (int) (Integer) ReflectionHelpers.getField(host.find("batteryView", 0), "battery"));
        host.setNetwork(false); // the sensor's link needs no network
        // Ten seconds offline; the saved sensor must still be linked.
        host.waitFor(10);
        assertTrue(host.getService(BLEService.class).isConnectedToSavedDevice());
    }

    @Test
    public void serviceCreatedBeforeTheLoginTakesTheReadings() throws Exception {
        Host host = app.launch();
        host.open("com.veltedor.diapersapp.act.setting.AboutActivity"); // binds the service before any login
        host.back();
        // Sign-up happens after the service already exists.
        app.signUp("early@example.com");
        host.back(); // the connect tip
        assertTrue(app.linkTipShows());
        host.tap("dialog_left", 0);

        Sensor.current().reading(365, 520);
        host.waitFor(1);
        // The same reading reaches Home as it does with a normal login.
        assertEquals(52.0f, (Float) ReflectionHelpers.getField(host.find("leftcicleView", 0), "percent"), 0);
    }
}
