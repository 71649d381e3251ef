package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.Host;
import stubs.sensor.Sensor;
import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void scannedCodeRaisesHomesCountAndADiaperChangeSpendsOne() throws Exception {
        Host host = userOfCountedBrand();
        CloudServer.addBarcode("XK-2024-0042", 5);
        host.tap("love_btn", 0);
        host.perform("scan XK-2024-0042");
        awaitScreen(host, app.host.app.getString(R.string.check_ok));
        // while the tip shows, the use count syncs from the server
        assertTrue(host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUtils.loadUserCount(app.host.app) == 5;
            }
        }));
        host.back();
        host.back();
        assertEquals(count(5), text(host, "tv_love"));

        // a diaper change, as the BLE service reports it, spends one
        AppUtils.broadcastAction(host.app, "XUXUKOU.ACTION_CHANGE_DIAPER");
        host.settle();
        assertEquals(count(4), ((TextView) host.current().findViewById(R.id.tv_love)).getText().toString());
        assertEquals(4, AppUtils.loadUserCount(host.app));
    }

    @Test
    public void refusedCodeAddsNothingAndScanningGoesOn() throws Exception {
        Host host = userOfCountedBrand();
        host.tap("love_btn", 0);
        host.perform("scan XK-NOT-SOLD");
        awaitScreen(host, "unknown or used barcode");
        host.back();

        // three seconds after the tip the camera reads again; without a network the tip says so
        host.waitFor(4);
        host.perform("network off");
        host.perform("scan XK-NOT-SOLD");
        awaitScreen(host, app.host.app.getString(R.string.no_net_str));
        host.back();
        host.back();
        assertEquals(count(0), text(host, "tv_love"));
    }

    /**
     * A new user whose sensor's brand counts uses: the user connects the stand-in sensor from
     * Home's connect tip, and the app loads the brand (use-limit status "1") the server has for
     * the sensor's SN.
     */
    private Host userOfCountedBrand() throws Exception {
        String sn = Sensor.ID.substring(Sensor.ID.length() - 17);
        CloudServer.addBrand(new JSONObject().put("code", sn.substring(3, 6)).put("brandID", "b1").put("useLimitStatus", "1"));
        final Host host = app.newUser("mia@example.com");
        host.tap("dialog_right", 0); // Home's connect tip
        host.waitFor(2);
        host.tap("ivImg", 0); // Connect
        host.waitFor(3);
        host.tap("dialog_left", 0); // no usage tips
        assertTrue(app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.find("love_btn", 0).isEnabled();
            }
        }));
        return host;
    }

    private static void awaitScreen(final Host host, final String text) throws Exception {
        assertTrue(text, host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.screen().contains(text);
            }
        }));
    }

    private String count(int n) {
        return app.host.app.getString(R.string.can_count) + n + app.host.app.getString(R.string.can_unit);
    }

    private static String text(Host host, String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }
}
