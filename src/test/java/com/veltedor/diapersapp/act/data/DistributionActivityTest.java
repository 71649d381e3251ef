/*
 * Checks the alarm time distribution chart, which lists the times of each day's alarms for five
 * days. Alarms are placed 5, 4 and 0 days back and uploaded. The chart is then checked online and,
 * once the loop turns the network off, offline, including a step back one page and forward again.
 */
package com.veltedor.diapersapp.act.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistributionActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void alarmTimesOfFiveDaysOnlineAndOffline() throws Exception {
        DataRows.dataTab(app);
        DataRows.alarm(app, DataRows.daysAgo(5, 21, 0));
        DataRows.alarm(app, DataRows.daysAgo(4, 12, 0));
        DataRows.alarm(app, DataRows.daysAgo(0, 8, 5));
        DataRows.alarm(app, DataRows.daysAgo(0, 8, 10));
        DataRows.upload(app);
        String fiveDaysAgo = AppUtils.formatTime(AppUtils.monthDayFormat, DataRows.daysAgo(5, 0, 0));
        for (String network : new String[]{"online", "offline"}) {
            app.host.tap("urine_point_distribution_rl", 0);
            // The first page covers the last five days, oldest first: 12:00 four days ago, three
            // empty days, then today's two alarms in order.
            assertEquals(network, "[12:00:00][][][][08:05:00,08:10:00]", DataRows.shown(app, "[12:00:00][][][][08:05:00,08:10:00]", "pv", "dataList"));
            // Guards against a chart laid out with zero height, which would leave it no room to
            // draw.
            assertTrue(network, app.host.find("pv", 0).getHeight() > 0); // the chart has room to draw
            // Stepping back shows the five days that end five days ago, so that day's 21:00 alarm
            // is the only entry, in the last slot.
            app.host.tap("last_bt", 0);
            assertEquals(fiveDaysAgo, DataRows.shown(app, fiveDaysAgo, "time5_tv", null));
            assertEquals(network, "[][][][][21:00:00]", DataRows.shown(app, "[][][][][21:00:00]", "pv", "dataList"));
            app.host.tap("next_bt", 0);
            assertEquals(network, "[12:00:00][][][][08:05:00,08:10:00]", DataRows.shown(app, "[12:00:00][][][][08:05:00,08:10:00]", "pv", "dataList"));
            app.host.back();
            app.host.perform("network off");
        }
    }
}
