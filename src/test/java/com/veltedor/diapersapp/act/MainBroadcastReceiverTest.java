/*
 * Drives the main screen's broadcast handling by sending the broadcasts BLEService would send.
 * Firmware-version reports should lead to an update offer only for one version, and only if the
 * battery level allows it. A diaper-change tip must appear again after the first one has closed
 * itself. The screen text is compared before and after to confirm that nothing was offered.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.ble.BLEService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.Host;
import stubs.sensor.Sensor;

@RunWith(RobolectricTestRunner.class)
public class MainBroadcastReceiverTest {
    @Rule
    public AppRunner app = new AppRunner();

    /** The firmware version as BLEService hands it on. */
    private static void firmware(Host host, String version) {
        AppUtils.broadcastContent(host.app, "XUXUKOU.ACTION_ROM_VER_COMING", version);
    }

    /**
     * Polls for up to five seconds for the update offer text, and returns false if it never
     * appears.
     */
    private static boolean offered(final Host host) throws Exception {
        return host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.screen().contains("a firmware update is ready");
            }
        });
    }

    @Test
    public void onlyTwoPointFirmwareBelowTheImageIsOfferedAndTheBatteryGatesIt() throws Exception {
        Host host = app.newUser("rom@example.com");
        Sensor.current().unplug();
        host.back(); // the connect tip
        host.screen(); // the toasts so far
        String main = host.screen();
        // None of these versions may change the screen; the one-second wait below gives any offer
        // time to appear.
        for (String version : new String[]{"233", "133", "332", "25", "2x1"}) {
            firmware(host, version);
        }
        host.waitFor(1);
        assertEquals(main, host.screen());

        // This version is offered; declining it with the left button leaves the screen as it was.
        firmware(host, "232");
        assertTrue(offered(host));
        host.tap("dialog_left", 0);
        assertEquals(main, host.screen());

        // At 20 the battery is not above 20%, so accepting the offer keeps the main screen and
        // shows the battery message in a dialog.
        BLEService.batteryLevel = 20;
        firmware(host, "232");
        assertTrue(offered(host));
        host.tap("dialog_right", 0);
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("The sensor battery must be above 20% to upgrade",
                ((TextView) host.find("dialog_text", 0)).getText().toString());
    }

    @Test
    public void aLaterDiaperChangeShowsItsTipAgainOnceTheFirstClosedItself() throws Exception {
        Host host = app.newUser("change@example.com");
        host.back(); // the connect tip
        AppUtils.broadcastAction(host.app, "XUXUKOU.ACTION_CHANGE_DIAPER");
        assertTrue(app.shows(R.string.change_diaper_tip));
        // Waiting past the tip's own 30 s close means the second broadcast must raise a new tip.
        host.waitFor(31); // the tip closes itself after 30 s
        AppUtils.broadcastAction(host.app, "XUXUKOU.ACTION_CHANGE_DIAPER");
        assertTrue(app.shows(R.string.change_diaper_tip));
    }
}
