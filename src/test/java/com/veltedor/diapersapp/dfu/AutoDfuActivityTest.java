/*
 * Drives a firmware update from the user's side. The first test gives the sensor an older firmware
 * through firmware(2, 32), reconnects it from Settings and confirms the offered update. It then
 * checks that AutoDfuActivity gets the sensor address and a firmware file, that DfuService runs,
 * and that the failed update lands back on MainActivity with a toast. The second test checks that
 * the update notification's activity starts MainActivity when the app has no activity left.
 */
package com.veltedor.diapersapp.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.act.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.Host;
import stubs.sensor.Sensor;

@RunWith(RobolectricTestRunner.class)
public class AutoDfuActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void olderFirmwareIsOfferedAndConfirmStartsTheUpdate() throws Exception {
        final Host host = app.newUser("dfu@example.com");
        host.back(); // the connect tip
        Sensor.current().firmware(2, 32);
        host.tap("Settings", 0);
        host.tap("connecting_equipment_rl", 0);
        host.waitFor(2);
        host.tap("Connect", 0);
        // the screen drops the link as it closes and the service links again by itself
        app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.screen().contains("a firmware update is ready");
            }
        });
        assertEquals("Xuxukou: a firmware update is ready. Upgrade now?",
                ((TextView) host.find("dialog_text", 0)).getText().toString());

        Sensor.current().battery(21);
        host.tap("dialog_right", 0);
        Activity dfu = host.current();
        assertEquals(AutoDfuActivity.class, dfu.getClass());
        assertEquals(Sensor.ADDRESS, dfu.getIntent().getStringExtra("devAdd"));
        assertEquals(":00000001FF", new String(Files.readAllBytes(Paths.get(dfu.getIntent().getStringExtra("path")))).trim());
        // DfuService must already have been started or bound through the Host by the time the
        // activity is on top.
        assertNotNull(host.getService(DfuService.class));
        // DfuService opens the file and links to the sensor, which has no DFU service
        for (int i = 0; i < 40 && !dfu.isDestroyed(); i++) {
            host.waitFor(0.5);
        }
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("Firmware update failed: DFU CHARACTERISTICS NOT FOUND", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateNotificationOpensTheAppWhenItsTaskIsClosed() throws Exception {
        Host host = app.newUser("closed@example.com");
        host.back(); // the connect tip
        host.back(); // the exit question: yes
        host.tap("dialog_right", 0);
        // Once the exit question is confirmed, no activity is left, so the notification activity
        // below opens with the app's task closed.
        assertNull(host.current());

        host.open("com.veltedor.diapersapp.dfu.NotificationActivity");
        assertEquals(MainActivity.class, host.current().getClass());
    }
}
