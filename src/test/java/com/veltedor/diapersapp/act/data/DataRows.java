package com.veltedor.diapersapp.act.data;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.service.CloudService;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cn.galridor.common.user.UserSession;

/**
 * For the data screens' tests: puts alarms and diaper changes into the app's database for the
 * logged-in user, as DiaperAlarmMonitor does, has CloudService upload them, and reads what a
 * chart was given.
 */
class DataRows {
    /** A time on the given day of the month, months back from now. */
    static long at(int monthsBack, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, day);
        return clock(c, hour, minute);
    }

    /** A time on the day the given number of days back from today. */
    static long daysAgo(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return clock(c, hour, minute);
    }

    private static long clock(Calendar c, int hour, int minute) {
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static void alarm(AppRunner app, long time) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.setUser_id(UserSession.currentUser.getId());
        alarm.setTime(time);
        alarm.setType(1);
        alarm.setTemperature(365);
        alarm.setHumidity(800);
        DatabaseHelper.getInstance(app.host.app).insertAlarm(alarm);
    }

    static void change(AppRunner app, long time) {
        DiaperChangeInfo change = new DiaperChangeInfo();
        change.setUser_id(UserSession.currentUser.getId());
        change.setTime(time);
        change.setSuffering_time(60);
        DatabaseHelper.getInstance(app.host.app).insertDiaperChange(change);
    }

    /** Asks CloudService to upload, as BLEService does after an alarm, and waits until nothing is left. */
    static void upload(AppRunner app) throws Exception {
        app.host.app.startService(new Intent(app.host.app, CloudService.class).putExtra("op", "add_pee_alarm"));
        app.host.app.startService(new Intent(app.host.app, CloudService.class).putExtra("op", "add_replace_diaper"));
        final DatabaseHelper db = DatabaseHelper.getInstance(app.host.app);
        final String user = UserSession.currentUser.getId();
        app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db.queryAlarms(0, Long.MAX_VALUE, -1, 0, user).isEmpty()
                        && db.queryDiaperChangesByStatus(0, Long.MAX_VALUE, 0, user).isEmpty();
            }
        });
    }

    /** Logs a new user in and opens the Data tab, past the sensor tip. */
    static void dataTab(AppRunner app) throws Exception {
        app.newUser("parent@example.com");
        app.host.tap("dialog_left", 0);
        app.host.tap("Data", 0);
    }

    /**
     * Waits (for the server's answer or the counting threads) until a view shows what is expected,
     * and returns what it shows: a TextView's text (field null) or what a chart was given.
     */
    static String shown(final AppRunner app, final String expected, final String view, final String field) throws Exception {
        app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(read(app, view, field));
            }
        });
        return read(app, view, field);
    }

    @SuppressWarnings("unchecked")
    private static String read(AppRunner app, String view, String field) {
        if (field == null) {
            return ((TextView) app.host.find(view, 0)).getText().toString();
        }
        Object data = chart(app, view, field);
        if (data instanceof int[]) {
            return Arrays.toString((int[]) data);
        }
        StringBuilder days = new StringBuilder();
        for (String[] day : data == null ? new ArrayList<String[]>() : (List<String[]>) data) {
            days.append('[').append(TextUtils.join(",", day)).append(']');
        }
        return days.toString();
    }

    /** What the chart with this id name was given in the field (values, xLabels, dataList). */
    @SuppressWarnings("unchecked")
    static <T> T chart(AppRunner app, String chart, String field) {
        return (T) ReflectionHelpers.getField(app.host.find(chart, 0), field);
    }
}
