/*
 * Checks the anti-lost screen. A new user's sensor links, the user turns the anti-lost switch on,
 * and the switch state is written to preferences. When the sensor is unplugged, a popup appears,
 * the description text changes and a warning sound is played.
 */
package com.veltedor.diapersapp.act.expand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.sensor.Sensor;
import stubs.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class LostActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    private String text(Host host, String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }

    @Test
    public void losingTheSensorWithAntiLostOnWarns() throws Exception {
        Host host = app.newUser("lost@example.com");
        host.back(); // the connect tip: the service links to the one sensor by itself
        // The connect tip is only dismissed, yet the link tip must still appear.
        assertTrue(app.linkTipShows());
        host.tap("dialog_left", 0); // Home's first-link tip: no usage tips
        host.tap("More", 0);
        host.tap("antilost_rl", 0);
        host.tap("lost_mTogBtn", 0);
        // Turning the switch on writes 1 under lostchecked; 0 is the default read when the key is
        // missing.
        assertEquals(1, host.app.getSharedPreferences("xuxukou_config.pref", Context.MODE_PRIVATE).getInt("lostchecked", 0));
        assertEquals("Baby is near the phone", text(host, "lost_desc"));

        // The sensor drops its link and no reading follows.
        Sensor.current().unplug();
        // Gives the app four seconds to notice the lost link.
        host.waitFor(4);
        host.find("Sensor out of range", 0); // the popup over the screen
        assertEquals("Sensor disconnected, baby may be out of range",
                ((TextView) host.current().findViewById(R.id.lost_desc)).getText().toString());
        // Speaker.played keeps the name of each sound that was played.
        assertTrue(Speaker.played.contains("baobaokule"));
    }
}
