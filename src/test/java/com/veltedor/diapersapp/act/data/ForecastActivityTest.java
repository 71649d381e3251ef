/*
 * Checks the forecast chart: alarms logged this month are counted into 72 twenty-minute slots of
 * the day, and the slots are ranked busiest first. The same counts and labels must come out twice,
 * first with the network on and then after it is switched off.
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
public class ForecastActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void slotsRankedByThisMonthsAlarmsOnlineAndOffline() throws Exception {
        DataRows.dataTab(app);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The first argument of at counts months back, so these three alarms fall today and the
        // one at 08:05 falls in the previous month, which the chart leaves out.
        DataRows.alarm(app, DataRows.at(0, today, 8, 10));
        DataRows.alarm(app, DataRows.at(0, today, 8, 15));
        DataRows.alarm(app, DataRows.at(0, today, 23, 30));
        DataRows.alarm(app, DataRows.at(1, 15, 8, 5));
        DataRows.upload(app);
        // Three slots an hour over 24 hours. 08:10 and 08:15 share the 08:00-08:20 slot, so it
        // gets 2; 23:30 gives 23:20-23:40 a count of 1; the other 70 stay 0.
        int[] counts = new int[72];
        counts[0] = 2;
        counts[1] = 1;
        for (String network : new String[]{"online", "offline"}) {
            app.host.tap("point_prediction", 0);
            assertEquals(network, Arrays.toString(counts), DataRows.shown(app, Arrays.toString(counts), "columnchartView1", "values"));
            String[] slots = DataRows.chart(app, "columnchartView1", "xLabels");
            // the busiest first, then the rest in time order, to the slot that ends at midnight
            assertEquals(network, "08:00-08:20 23:20-23:40 00:00-00:20 00:20-00:40 23:40-00:00",
                    slots[0] + " " + slots[1] + " " + slots[2] + " " + slots[3] + " " + slots[71]);
            // Going back to the data tab lets the next pass tap the forecast row again, this time
            // offline.
            app.host.back();
            app.host.perform("network off");
        }
    }
}
