/*
 * Static helpers for a second SharedPreferences file, separate from XuxuConfigStore's, for in-app
 * broadcasts, and for formatting and building times. Reads return a default (0, false or the empty
 * string) on a missing key or on any exception; writes skip a null context and use apply().
 * Broadcasts go through LocalBroadcastManager, so only receivers registered with it inside this
 * process get them.
 */
package com.galridor.xuxucorelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galridor.xuxucorelib.model.DataInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class XuxukouHelper {

    public static boolean notifyEnabled = false;

    public static boolean debugEnabled = false;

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
    /**
     * This pattern has spaces around the hyphen, unlike the yyyy-MM pattern in XuxuConfigStore.
     */
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat(
            "yyyy - MM");
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat(
            "HH:mm");

    private static final String pref = "xuxukou_config.pref";

    public static void logInfo(String str) {
    }

    public static void logDebug(String str) {
    }

    /**
     * Logs at info level under the Xuxukou tag, with the throwable's stack trace.
     */
    public static void logError(String str, Throwable e) {
        Log.i("Xuxukou", str, e);
    }

    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendContentBroadcast(Context context, String action,
                                            String content) {
        Intent intent = new Intent(action);
        // Receivers read the text from the content extra.
        intent.putExtra("content", content);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendDataBroadcast(Context context, String action,
                                         DataInfo dataInfo) {
        Intent intent = new Intent(action);
        // Passed to a putExtra overload that takes a Serializable or a Parcelable, so receivers
        // must read it back under BASE_DATA with the matching getter.
        intent.putExtra("BASE_DATA", dataInfo);// 发广播 把创建的模型放入
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void saveStringPref(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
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

    public static void saveBooleanPref(Context context, String key,
                                       boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(pref,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key, a value stored under another type or a null context all end in 0, so callers
     * cannot tell these apart from a stored 0.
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
     * Likewise returns false for a missing key, a value of another type or a null context.
     */
    public static boolean readBooleanPref(Context context, String key) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(pref,
                    Context.MODE_PRIVATE);
            return preferences.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The empty string stands for both a missing key and a failed read, so callers cannot tell
     * either from a stored empty string.
     */
    public static String readStringPref(Context context, String key) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(pref,
                    Context.MODE_PRIVATE);
            return preferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatTime(long time) {
        Date date = new Date();
        date.setTime(time);
        return dateTimeFormat.format(date);
    }

    /**
     * Formats with the given pattern in its time zone, for use with the constants above.
     */
    public static String formatWith(SimpleDateFormat timeFormat, long time) {
        Date date = new Date();
        date.setTime(time);
        return timeFormat.format(date);
    }

    /**
     * month is 0-based as in Calendar.MONTH, so 0 is January. Out-of-range values roll over
     * because the Calendar is lenient: day 32 of month 0 becomes day 1 of month 1. MILLISECOND is
     * not set, so the result keeps the current time's millisecond part (0 to 999).
     */
    public static long buildTimeMillis(int year, int month, int date,
                                       int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, date);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        return cal.getTimeInMillis();
    }
}
