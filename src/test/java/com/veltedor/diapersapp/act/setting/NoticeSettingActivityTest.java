/*
 * Checks the alarm settings screen. Each row opens a list; tapping a sound previews it, and going
 * back shows and keeps the choice. The chosen sound, type and mode are then used when the monitor
 * raises a real alarm, and a vibration preview stops when its list screen closes.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.ble.BLEService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.Host;
import stubs.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class NoticeSettingActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    /**
     * Signs a new user in, dismisses Home's tip and opens the alarm settings screen, ready for
     * each test.
     */
    private Host openAlarmSettings() throws Exception {
        Host host = app.newUser("alarm@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("alarm_setting_rl", 0);
        return host;
    }

    /** Picks row n of the list behind one alarm-setting row and goes back. */
    private void choose(Host host, String row, int n) {
        host.tap(row, 0);
        host.tap("notice_listView", n);
        host.back();
    }

    /**
     * item_title2 inside a row holds the value currently chosen for it.
     */
    private String value(Host host, String row) {
        return ((TextView) host.find(row, 0).findViewById(R.id.item_title2)).getText().toString();
    }

    @Test
    public void chosenSoundIsPreviewedAndShownOnReturn() throws Exception {
        Host host = openAlarmSettings();
        // The default sound for a new user.
        assertEquals("Baby crying", value(host, "notice_song_rl"));
        host.tap("notice_song_rl", 0);
        // Tapping a sound plays it right away as a preview.
        host.tap("notice_listView", 2);
        assertEquals("mario", Speaker.played.get(Speaker.played.size() - 1));
        host.back();

        // Back from the list returns to the alarm settings screen, not further.
        assertEquals(NoticeSettingActivity.class, host.current().getClass());
        assertEquals("Mario", value(host, "notice_song_rl"));
        // Leaves and opens the screen again, so the name must come from the stored choice.
        host.back();
        host.tap("alarm_setting_rl", 0);
        assertEquals("Mario", value(host, "notice_song_rl"));
    }

    @Test
    public void nextAlarmUsesTheChosenSettings() throws Exception {
        Host host = openAlarmSettings();
        // Sound row 3 is the one played below as autumn.
        choose(host, "notice_song_rl", 3);
        // Type row 1 is Sound, checked just after; mode row 0 is the first mode.
        choose(host, "notice_type_rl", 1);
        choose(host, "notice_mode_rl", 0);
        assertEquals("Sound", value(host, "notice_type_rl"));
        // Drops the previews so that only the alarm's sound is left to check.
        Speaker.played.clear();

        // a wet diaper: the sensor's rise above the dry reading holds for six readings
        BLEService service = host.getService(BLEService.class);
        // Dry start at 50.0 %, then six readings at 70.0 %.
        service.dataReporter.onReading(350, 500);
        for (int i = 0; i < 6; i++) {
            service.dataReporter.onReading(360, 700);
        }
        // Lets the alarm's sound and vibration calls run.
        host.settle();

        // Exactly one sound, the chosen one.
        assertEquals(Arrays.asList("autumn"), Speaker.played);
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        // Type Sound, so no vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void vibrationPreviewStopsWithTheScreen() throws Exception {
        Host host = openAlarmSettings();
        host.tap("notice_type_rl", 0);
        host.tap("notice_listView", 2); // Vibration
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        host.back();
        assertEquals(NoticeSettingActivity.class, host.current().getClass());
        // Closing the list ends the vibration preview.
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
