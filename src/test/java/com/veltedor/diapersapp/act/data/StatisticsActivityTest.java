/*
 * Checks the per-day alarm chart for a month. The expected arrays are built from the real
 * calendar, so they hold on any run date. One test moves through this month and the previous
 * month, first online and then offline. The other walks back to the latest leap February and
 * checks that it shows a 29th bar.
 */
package com.veltedor.diapersapp.act.data;

import static org.junit.Assert.assertEquals;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void alarmsPerDayOnlineAndOfflineByMonth() throws Exception {
        DataRows.dataTab(app);
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        DataRows.alarm(app, DataRows.at(0, today, 8, 10));
        DataRows.alarm(app, DataRows.at(0, today, 8, 15));
        DataRows.alarm(app, DataRows.at(1, 15, 10, 0));
        DataRows.upload(app);
        // One bar for each day of the current month.
        int[] thisMonth = new int[now.getActualMaximum(Calendar.DAY_OF_MONTH)];
        // Days start at 1 and the array starts at 0, so today's two alarms go at index today - 1.
        thisMonth[today - 1] = 2;
        // From here on, now stands for the previous month, which sizes lastMonth and builds the
        // title.
        now.add(Calendar.MONTH, -1);
        int[] lastMonth = new int[now.getActualMaximum(Calendar.DAY_OF_MONTH)];
        // The alarm logged one month back on day 15 lands at index 14.
        lastMonth[14] = 1;
        // Calendar.MONTH counts from 0, so 1 is added; %02d pads single-digit months to two
        // digits.
        String lastTitle = String.format("%d - %02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        for (String network : new String[]{"online", "offline"}) {
            app.host.tap("urine_statistics_rl", 0);
            assertEquals(network, Arrays.toString(thisMonth), DataRows.shown(app, Arrays.toString(thisMonth), "chartview", "values"));
            app.host.tap("prev_btn", 0);
            // Checks that prev_btn really moved the title to the previous month before its bars
            // are compared.
            assertEquals(lastTitle, DataRows.shown(app, lastTitle, "time_title", null));
            assertEquals(network, Arrays.toString(lastMonth), DataRows.shown(app, Arrays.toString(lastMonth), "chartview", "values"));
            // next_btn must come back to the current month with the same counts.
            app.host.tap("next_btn", 0);
            assertEquals(network, Arrays.toString(thisMonth), DataRows.shown(app, Arrays.toString(thisMonth), "chartview", "values"));
            app.host.back();
            app.host.perform("network off");
        }
    }

    @Test
    public void leapFebruaryHas29DaysOffline() throws Exception {
        DataRows.dataTab(app);
        Calendar february = Calendar.getInstance();
        int back = 0;
        // Steps back one month at a time until a February with 29 days. back ends as the number of
        // prev_btn taps needed to reach it, and is 0 if this month already is one.
        while (february.get(Calendar.MONTH) != Calendar.FEBRUARY || february.getActualMaximum(Calendar.DAY_OF_MONTH) != 29) {
            february.add(Calendar.MONTH, -1);
            back++;
        }
        // One alarm on the 29th, so only the last bar can hold it.
        DataRows.alarm(app, DataRows.at(back, 29, 21, 0));
        app.host.perform("network off");
        app.host.tap("urine_statistics_rl", 0);
        for (int i = 0; i < back; i++) {
            app.host.tap("prev_btn", 0);
        }
        int[] days = DataRows.chart(app, "chartview", "values");
        // 29 bars, and index 28 is the 29th day.
        assertEquals(29, days.length);
        assertEquals(1, days[28]);
    }
}
