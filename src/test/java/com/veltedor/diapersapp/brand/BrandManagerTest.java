/*
 * Checks, through AppRunner's Host and the cloud server stub, that a linked sensor's brand
 * restyles the app and sets its alarm sound. The first test links a new user's sensor and expects
 * several results: the brand colour on the tab host and top layout, tab icons from the brand's 601
 * folder, and the title. It also checks the account's serial, device id and firmware, and the
 * Base64 "peeAlarm" written out as the file "sound". The second test calls loadBrand directly
 * three times, to check what an unchanged reload broadcasts and keeps and what an edited brand
 * changes.
 */
package com.veltedor.diapersapp.brand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.ImageFileUtils;
import stubs.Host;
import stubs.sensor.Sensor;
import stubs.server.CloudServer;
import stubs.server.ServerStore;

@RunWith(RobolectricTestRunner.class)
public class BrandManagerTest {
    private static final String EXAMPLE = "stubs/brand-example.json";
    /**
     * Backgrounds are compared to this as a packed int, so any difference in alpha or in a single
     * channel fails.
     */
    private static final int ROSIE = Color.rgb(173, 20, 87);

    @Rule
    public AppRunner app = new AppRunner();

    @Before
    public void newProcess() {
        // the app starts afresh, without the theme object of an earlier test's app
        BrandManager.instance = null;
    }

    /**
     * Assumes the view's background is a ColorDrawable; any other drawable throws
     * ClassCastException instead of failing an assertion.
     */
    private int background(Host host, String id) {
        return ((ColorDrawable) host.find(id, 0).getBackground()).getColor();
    }

    /**
     * Reads the file path the tab's icon bitmap was decoded from, through Robolectric's bitmap
     * shadow, so tests check which brand file was used without comparing pixels.
     */
    private String iconFile(Host host, int tab) {
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) host.find("ivImg", tab)).getDrawable();
        return shadowOf(icon.getBitmap()).getCreatedFromPath();
    }

    /**
     * The brand loads in the background, so this polls for up to ten real seconds; Host.await
     * settles the main thread before every check and once more at the end.
     */
    private boolean awaitTabbarColor(final int color) throws Exception {
        return app.host.await(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BrandManager.getInstance(app.host.app).getTabbarColor() == color;
            }
        });
    }

    /** The alarm sound is chosen when the sound's own request has come back, after the theme's. */
    private boolean awaitAlarmSound(final int sound) throws Exception {
        // Checks the saved "ALARM_SOUND" preference rather than any view, so it holds even when no
        // screen shows the sound.
        return app.host.await(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUtils.loadInt(app.host.app, "ALARM_SOUND") == sound;
            }
        });
    }

    @Test
    public void sensorsBrandThemesTheTabBar() throws Exception {
        CloudServer.loadBrands(EXAMPLE);
        final Host host = app.newUser("rosie@example.com");
        host.tap("dialog_right", 0); // connect the sensor: its firmware version binds it to the user
        assertTrue(app.linkTipShows());
        host.tap("dialog_left", 0);
        assertTrue(app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background(host, "tabhost") == ROSIE;
            }
        }));
        ServerStore.Account account = CloudServer.account("rosie@example.com");
        // The account's serial must be the last 17 characters of Sensor.ID, its imei the phone's
        // device id, and its firmware "2.3.3", all sent when the sensor was linked.
        assertEquals(Sensor.ID.substring(Sensor.ID.length() - 17), account.sn);
        assertEquals(CommonUtil.getDeviceId(host.app), account.imei);
        assertEquals("2.3.3", account.romVer);
        // The icons come from the Xuxukou/601 folder: tab 0 uses home_f and tab 2 uses baby.
        // endsWith leaves out whatever directory prefix comes before that folder.
        assertTrue(iconFile(host, 0).endsWith("/Xuxukou/601/home_f"));
        assertTrue(iconFile(host, 2).endsWith("/Xuxukou/601/baby"));
        assertEquals(ROSIE, background(host, "topLayout"));
        assertEquals("Rosie Baby", ((TextView) host.find("title", 0)).getText().toString());

        // the brand's alarm sound is saved and chosen
        assertTrue(awaitAlarmSound(5));
        // The sound file must equal, byte for byte, the decoded "peeAlarm" of the first brand in
        // the example JSON.
        String sound = new JSONArray(new String(Files.readAllBytes(Paths.get(EXAMPLE)), "UTF-8")).getJSONObject(0).getString("peeAlarm");
        assertArrayEquals(Base64.decode(sound, Base64.DEFAULT),
                Files.readAllBytes(Paths.get(ImageFileUtils.getDirPath(host.app, "Xuxukou"), "601", "sound")));
    }

    @Test
    public void brandLoadedAgainKeepsAnUnchangedSoundAndResetsADroppedOne() throws Exception {
        // The first brand is kept as a JSONObject so the test can edit it and add it to the server
        // again further down.
        JSONObject brand = new JSONArray(new String(Files.readAllBytes(Paths.get(EXAMPLE)), "UTF-8")).getJSONObject(0);
        CloudServer.addBrand(brand);
        app.newUser("again@example.com");
        // A one-element array, since the anonymous receiver can only capture final locals; it
        // counts every XUXUKOU.ACTION_COSTOM_DATA_UPDATE broadcast from here on.
        final int[] updates = {0};
        LocalBroadcastManager.getInstance(app.host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("XUXUKOU.ACTION_COSTOM_DATA_UPDATE"));
        BrandManager themeStore = BrandManager.getInstance(app.host.app);
        themeStore.loadBrand("601", "rosie");
        assertTrue(awaitTabbarColor(ROSIE));
        assertTrue(awaitAlarmSound(5));

        // loaded again as each new link does, unchanged: the app tells of it, and the sound stays
        themeStore.loadBrand("601", "rosie");
        // Two broadcasts are expected: one from the first load and one from the unchanged reload,
        // which must still announce itself.
        assertTrue(app.host.await(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updates[0] == 2;
            }
        }));
        assertEquals(5, AppUtils.loadInt(app.host.app, "ALARM_SOUND"));

        // The colour is given as comma-separated red, green, blue and read back as Color.rgb(0,
        // 121, 107); with "peeAlarm" removed, the saved sound must fall back to 0.
        brand.getJSONObject("resource").put("tabbarBackgroundColor", "0,121,107");
        brand.remove("peeAlarm");
        Thread.sleep(5);
        CloudServer.addBrand(brand);
        themeStore.loadBrand("601", "rosie");
        assertTrue(awaitTabbarColor(Color.rgb(0, 121, 107)));
        assertTrue(awaitAlarmSound(0));
    }
}
