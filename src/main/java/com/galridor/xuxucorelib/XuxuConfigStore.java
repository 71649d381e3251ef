/*
 * Static helpers for one SharedPreferences file named by pref. It holds the alarm stage, pee
 * count, change and alarm times, weather type and timer count that DiaperAlarmMonitor reloads on
 * each reading, plus a log tag and shared date formats. Reads return 0 when the key is absent or
 * any exception occurs; writes return early on a null context and commit with apply(). A value
 * must be read with the same key and type it was written with.
 */
package com.galridor.xuxucorelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class XuxuConfigStore {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss");
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat(
            "yyyyMMdd");
    public static final SimpleDateFormat timeFormat12h = new SimpleDateFormat(
            "hh:mm");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat(
            "MM-dd");
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat(
            "yyyy-MM");
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat(
            "HH:mm");

    public static final String pref = "galridor_xuxu_config.pref";
    // 天气类型
    public static final String KEY_CURRENT_WEATHER_TYPE = "current_weather_type";
    // 换尿布的标记时间
    public static final String KEY_CHANGE_TIME = "change_time";
    // 尿湿次数
    public static final String KEY_PEE_INDEX = "pee_index";
    // 湿度变化大的状态索引
    public static final String KEY_ALARM_INDEX = "alarm_index";
    // 预警状态下，开始预警的时间记录
    public static final String KEY_ALARMING_TIME = "alarming_time";

    /**
     * Holds the timer count in seconds, written by saveSufferTime.
     */
    public static final String SUFFER_TIME_KEY = "SUFFER_TIME";

    /**
     * A null context, or a key stored under another type, throws inside the try, so the caller
     * gets 0 just as for a missing key; 0 is also the default weather type and alarm stage.
     */
    public static int readIntPref(Context context, String key) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(pref,
                    Context.MODE_PRIVATE);
            return preferences.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Formats with the yyyy-MM-dd HH:mm:ss pattern in the default time zone.
     */
    public static String formatTime(long time) {
        Date date = new Date();
        date.setTime(time);
        return dateTimeFormat.format(date);
    }

    /**
     * Same as saveIntPref with SUFFER_TIME_KEY.
     */
    public static void saveSufferTime(Context context, int time) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putInt(SUFFER_TIME_KEY, time);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    /**
     * Same as saveLongPref with KEY_CHANGE_TIME.
     */
    public static void saveChangeTime(Context context, long time) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_CHANGE_TIME, time);
        editor.apply();
    }

    public static void saveIntPref(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }



    public static void saveLongPref(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void logAlarm(String message) {
        Log.i("galridor_alarmlib", message);
    }

    /**
     * Returns 0 for a missing key, a value of another type or a null context. An unset change time
     * is therefore 0, which puts any reading far past DiaperAlarmMonitor's 5-min window.
     */
    public static long readLongPref(Context context, String key) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(pref,
                    Context.MODE_PRIVATE);
            return preferences.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same as saveIntPref with KEY_ALARM_INDEX.
     */
    public static void saveAlarmIndex(Context context, int index) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ALARM_INDEX, index);
        editor.apply();
    }


    /**
     * Sets the row picked from DiaperAlarmMonitor's threshold tables, which must be 0 to 2 to
     * match their three rows.
     */
    public static void saveWeatherType(Context context, int weatherType) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_CURRENT_WEATHER_TYPE, weatherType);
        editor.apply();
    }
}
