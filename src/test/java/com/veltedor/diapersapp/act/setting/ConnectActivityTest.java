/*
 * Walks a new user through connecting the sensor. The user accepts Home's connect tip, the scan
 * lists the one sensor with its Bluetooth icon, and a tap connects it. A success dialog then gives
 * way to Home, the sensor's address is kept as the bound device, and Home shows the connected
 * state.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.sensor.Sensor;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    private String text(Host host, String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }

    @Test
    public void newUserScansListsAndConnectsTheSensor() throws Exception {
        Host host = app.newUser("connect@example.com");
        host.tap("dialog_right", 0); // Home's connect tip
        // Two seconds for the scan to find the sensor.
        host.waitFor(2);
        assertEquals(ConnectActivity.class, host.current().getClass());
        assertEquals(Sensor.NAME, text(host, "device_name"));
        // Compares the drawable by the resource it was created from.
        assertEquals(R.drawable.bluetooth02,
                shadowOf(((ImageView) host.find("imageView10", 0)).getDrawable()).getCreatedFromResId());

        host.tap("ivImg", 0); // Connect
        host.waitFor(1);
        // After one second the success dialog is up.
        assertEquals("Sensor connected", text(host, "dialog_text"));
        // Two more seconds and the screen closes back to Home.
        host.waitFor(2);
        assertEquals(MainActivity.class, host.current().getClass());
        // The bound device holds the sensor's address; the link that follows is made to this
        // address.
        assertEquals(Sensor.ADDRESS, BaseApplication.getInstance().getBoundDevice().getAddress());
        host.tap("dialog_left", 0); // Home's first-link tip: no usage tips
        // closing the screen drops the link; the service's loop links again to the kept address
        assertTrue(app.linked());
        assertEquals("Connected", text(host, "connect_state_tv"));
    }
}
