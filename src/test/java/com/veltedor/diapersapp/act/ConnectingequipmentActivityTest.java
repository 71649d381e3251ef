/*
 * Opens the equipment screen directly after declining Home's connect tip, so that screen makes its
 * own location request. It then expects a listed device whose name starts with the sensor's
 * advertised name.
 */
package com.veltedor.diapersapp.act;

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
public class ConnectingequipmentActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void firstVisitAsksForLocationAndListsTheSensorOnceAllowed() throws Exception {
        Host host = app.newUser("equipment@example.com");
        host.tap("dialog_left", 0); // Home's connect tip: not now, so location was never asked
        host.open(ConnectingequipmentActivity.class.getName());
        // The scan reports asynchronously, so two seconds are waited before the device list is
        // read.
        host.waitFor(2);
        assertTrue(((TextView) host.find("device_name", 0)).getText().toString().startsWith(Sensor.NAME));
    }
}
