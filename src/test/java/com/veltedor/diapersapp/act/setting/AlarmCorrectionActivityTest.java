package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.galridor.xuxucorelib.DiaperAlarmMonitor;
import com.galridor.xuxucorelib.XuxuConfigStore;
import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.ble.BLEService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AlarmCorrectionActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    /**
     * Opens the weather list, taps the given row and goes back, which leaves the choice in effect
     * for the readings that follow.
     */
    private void chooseWeather(Host host, int row) {
        host.tap("alarm_correction_rl", 0);
        host.tap("weather_listView", row);
        host.back();
    }

    /** The row that shows the check mark. */
    private int checkedRow(Host host) {
        ListView list = (ListView) host.find("weather_listView", 0);
        // Only the list's child views that exist right now are scanned; -1 means none of them
        // shows the mark.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_icon2).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void chosenWeatherIsKeptAndShown() throws Exception {
        Host host = app.newUser("weather@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("alarm_correction_rl", 0);
        // A new user starts on row 0.
        assertEquals(0, checkedRow(host));
        host.tap("weather_listView", 2);
        host.back();

        host.tap("alarm_correction_rl", 0);
        assertEquals(2, checkedRow(host));
        // The stored preference is the row index itself.
        assertEquals(2, XuxuConfigStore.readIntPref(host.app, XuxuConfigStore.KEY_CURRENT_WEATHER_TYPE));
    }

    /**
     * Drives the alarm monitor with readings to show that the humidity rise needed for an alarm
     * depends on the chosen weather.
     */
    @Test
    public void alarmThresholdFollowsTheWeather() throws Exception {
        Host host = app.newUser("weather@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        // Taken from the service so readings can be fed in directly, with no sensor needed.
        DiaperAlarmMonitor monitor = host.getService(BLEService.class).dataReporter;
        // The dry starting reading: 500 is 50.0 %.
        monitor.onReading(350, 500);

        // dry weather asks a humidity rise of 21 %: 20 % raises no alarm
        chooseWeather(host, 2);
        // Six readings in a row at 70.0 %, which is a rise of 20 points over 50.0.
        for (int i = 0; i < 6; i++) {
            monitor.onReading(360, 700);
        }
        // KEY_PEE_INDEX stays 0 because no alarm was raised.
        assertEquals(0, XuxuConfigStore.readIntPref(host.app, XuxuConfigStore.KEY_PEE_INDEX));

        // damp weather asks 15 %: 16 % does
        chooseWeather(host, 1);
        for (int i = 0; i < 6; i++) {
            // 66.0 % is a rise of 16 points over the same 50.0 start.
            monitor.onReading(360, 660);
        }
        // Now it is 1: one alarm counted.
        assertEquals(1, XuxuConfigStore.readIntPref(host.app, XuxuConfigStore.KEY_PEE_INDEX));
    }
}
