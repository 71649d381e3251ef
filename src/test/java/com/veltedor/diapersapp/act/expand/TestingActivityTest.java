/*
 * Checks the test screen. Without a linked sensor it asks the user to turn on Bluetooth and
 * connect. Once the sensor links by itself, a reading is shown as a humidity number with a
 * verdict.
 */
package com.veltedor.diapersapp.act.expand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.sensor.Sensor;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    private String text(Host host, String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }

    @Test
    public void testShowsHumidityWhenLinkedElseAsksToConnect() throws Exception {
        Host host = app.newUser("testing@example.com");
        host.back(); // the connect tip
        host.tap("More", 0);
        host.tap("testing_rl", 0);
        // No sensor is linked yet, so the test button only brings up the prompt.
        host.tap("text_btn", 0);
        assertEquals("Please turn on Bluetooth and connect the sensor", text(host, "message"));
        // Closes the prompt.
        host.tap("button1", 0);

        assertTrue(app.linked()); // the service links to the one sensor by itself
        // The second value is shown in tenths, so 700 reads as 70.0, and that level is judged wet.
        Sensor.current().reading(365, 700);
        host.tap("text_btn", 0);
        // Four seconds for the test to run and show its result.
        host.waitFor(4);
        assertEquals("70.0", text(host, "humidity_num"));
        assertEquals("Wet, please change the diaper", text(host, "result_tv"));
        host.back();
    }
}
