/*
 * Tests that DatabaseHelper's range queries keep only rows inside the requested time window and
 * for the requested user. Each of four times gets one alarm and one diaper change for user 7. The
 * window is one day, built with AppUtils.toMillis.
 */
package com.galridor.xuxucorelib.database;

import static org.junit.Assert.assertEquals;

import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /** A day as the data screens ask for it: after its midnight, up to 23:59:59. */
    @Test
    public void dayRangeTakesRowsAfterMidnightUpToItsLastSecond() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        long midnight = new GregorianCalendar(2026, 5, 10).getTimeInMillis();
        long lastSecond = new GregorianCalendar(2026, 5, 10, 23, 59, 59).getTimeInMillis();
        // The times are one second before midnight, 1 ms after it, the day's last second, and
        // 1.001 s after that; only the middle two fall inside the window, hence 2 for each query.
        for (long time : new long[]{midnight - 1000, midnight + 1, lastSecond, lastSecond + 1001}) {
            AlarmInfo alarm = new AlarmInfo();
            alarm.setUser_id("7");
            alarm.setTime(time);
            db.insertAlarm(alarm);
            DiaperChangeInfo change = new DiaperChangeInfo();
            change.setUser_id("7");
            change.setTime(time);
            db.insertDiaperChange(change);
        }
        // toMillis must read its fields as GregorianCalendar does above, with months counted from
        // 0, or the window misses the rows.
        long from = AppUtils.toMillis(2026, 5, 10, 0, 0, 0);
        long to = AppUtils.toMillis(2026, 5, 10, 23, 59, 59);
        assertEquals(2, db.countAlarms(from, to, -1, "7"));
        assertEquals(2, db.queryAlarmsInRange(from, to, "7").size());
        assertEquals(2, db.queryDiaperChanges(from, to, "7").size());
        // User 8 has no rows, so the user filter applies as well as the time window.
        assertEquals(0, db.countAlarms(from, to, -1, "8"));
    }
}
