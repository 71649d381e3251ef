/*
 * Checks the weekly and monthly diaper-change totals screen opened from the Data tab. Rows are put
 * into the local database and uploaded. The same checks then run once with the network on and once
 * with it off, so the server path and the phone's database must give the same numbers. A second
 * test calls the remote week load directly for a week that spans a new year.
 */
package com.veltedor.diapersapp.act.data;

import static org.junit.Assert.assertEquals;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DiaperChange2ActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void monthAndWeekTotalsOnlineAndOffline() throws Exception {
        DataRows.dataTab(app);
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        // Two changes today and one on the 15th of last month, so the week and the current month
        // total 2 and last month totals 1.
        DataRows.change(app, DataRows.at(0, today, 8, 0));
        DataRows.change(app, DataRows.at(0, today, 9, 0));
        DataRows.change(app, DataRows.at(1, 15, 12, 0));
        DataRows.upload(app);
        String title = String.format("%d-%02d diaper changes", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        now.add(Calendar.MONTH, -1);
        String lastTitle = String.format("%d-%02d diaper changes", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // The loop runs the checks online first, then turns the network off at the end of the
        // pass, so the second pass reads only local data.
        for (String network : new String[]{"online", "offline"}) {
            app.host.tap("diaper_change_rl", 0);
            assertEquals(network, "2", DataRows.shown(app, "2", "weektotal_tv", null));
            assertEquals(network, "2", DataRows.shown(app, "2", "monthtotal_tv", null));
            // The week chart holds seven days ending today, so both of today's changes land in the
            // last slot.
            assertEquals(network, "[0, 0, 0, 0, 0, 0, 2]", DataRows.shown(app, "[0, 0, 0, 0, 0, 0, 2]", "columnchartView1", "values"));
            String[] days = DataRows.chart(app, "columnchartView1", "xLabels");
            assertEquals(AppUtils.formatTime(AppUtils.monthDayFormat, System.currentTimeMillis()), days[6]);
            // lastLayout moves the title and the month total back one month, and nextLayout then
            // returns to the current month.
            app.host.tap("lastLayout", 0);
            assertEquals(lastTitle, DataRows.shown(app, lastTitle, "title_tv", null));
            assertEquals(network, "1", DataRows.shown(app, "1", "monthtotal_tv", null));
            app.host.tap("nextLayout", 0);
            assertEquals(title, DataRows.shown(app, title, "title_tv", null));
            assertEquals(network, "2", DataRows.shown(app, "2", "monthtotal_tv", null));
            // Leaves the screen, so the next pass reopens it and loads the data again.
            app.host.back();
            app.host.perform("network off");
        }
    }

    /** In the first six days of a month the week takes the end of the month before, here over a new year. */
    @Test
    public void weekOverNewYearOnline() throws Exception {
        DataRows.dataTab(app);
        // Uses January of last year and the December before it, so all four changes lie fully in
        // the past.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        DataRows.change(app, new GregorianCalendar(year - 1, 11, 27, 10, 0).getTimeInMillis());
        DataRows.change(app, new GregorianCalendar(year - 1, 11, 28, 10, 0).getTimeInMillis());
        DataRows.change(app, new GregorianCalendar(year, 0, 3, 10, 0).getTimeInMillis());
        DataRows.change(app, new GregorianCalendar(year, 0, 4, 10, 0).getTimeInMillis());
        DataRows.upload(app);
        app.host.tap("diaper_change_rl", 0);
        // Waits for the screen's own load of the current week, which holds none of these rows,
        // before asking for the earlier week.
        DataRows.shown(app, "0", "weektotal_tv", null);
        // Loads the week for January (month 0), day 3 of that year. The week runs from 28 December
        // to 3 January, so the changes on 27 December and 4 January fall outside it and the total
        // is 2.
        ReflectionHelpers.callInstanceMethod(app.host.current(), "loadWeekCountsRemote", ClassParameter.from(int.class, year),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 3));
        assertEquals("2", DataRows.shown(app, "2", "weektotal_tv", null));
        // The first slot is 28 December and the last is 3 January, with one change in each.
        assertEquals("[1, 0, 0, 0, 0, 0, 1]", DataRows.shown(app, "[1, 0, 0, 0, 0, 0, 1]", "columnchartView1", "values"));
        assertEquals("[12-28, 12-29, 12-30, 12-31, 01-01, 01-02, 01-03]",
                Arrays.toString((String[]) DataRows.chart(app, "columnchartView1", "xLabels")));
    }
}
