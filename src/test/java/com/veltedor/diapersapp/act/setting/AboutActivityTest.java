/*
 * Checks the About screen after a sensor connects. The app's version is shown, and the firmware
 * version and serial the sensor sent are displayed exactly as they are stored in preferences.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    private String text(Host host, String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }

    @Test
    public void aboutShowsVersionsAndSerialOfTheConnectedSensor() throws Exception {
        final Host host = app.newUser("about@example.com");
        host.tap("dialog_right", 0); // connect the sensor
        // The serial arrives some time after the link, so the check waits until SN is stored
        // before the screen opens; otherwise the screen could show an empty value.
        app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppUtils.loadString(host.app, "SN").isEmpty();
            }
        });
        // Opened directly by class name rather than through the menus.
        host.open(AboutActivity.class.getName());

        // The app's own version, not the sensor's.
        assertEquals("2.0.1", text(host, "soft_ver_tv"));
        // what the sensor reported on connecting
        assertFalse(AppUtils.loadString(host.app, "SN").isEmpty());
        assertEquals(AppUtils.loadString(host.app, "ROM_VER"), text(host, "rom_ver_tv"));
        assertEquals(AppUtils.loadString(host.app, "SN"), text(host, "serial_number"));
    }
}
