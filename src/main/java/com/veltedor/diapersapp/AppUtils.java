/*
 * Static helpers shared across the app: fixed-pattern date formatting and parsing, calendar
 * arithmetic, typed reads and writes against the private preferences file "xuxukou_config.pref",
 * version lookup, in-process broadcasts through LocalBroadcastManager, asset copying and stopping
 * services on logout. Preference readers catch any exception and return a default (false, 0 or
 * ""). Writers return silently when the context is null. The two intent filters collect the action
 * strings used with the broadcast helpers; BrandManager, for one, sends ACTION_COSTOM_DATA_UPDATE
 * through broadcastAction.
 */
package com.veltedor.diapersapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.model.User;

import com.galridor.xuxucorelib.model.DataInfo;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.service.CloudService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class AppUtils {

    /**
     * String resource IDs for the four sound modes, looked up by position.
     */
    public static final int[] soundModeLabels = new int[]{
            R.string.sound_and_shock, R.string.sound, R.string.vbration, R.string.mute
    };
    public static final int[] timeLabels = new int[]{
            R.string.time1, R.string.time2,
            R.string.time3
    };

    /**
     * Process-wide mutable flags that start false.
     */
    public static boolean isGalridorBuild = false;
    public static boolean isSyncing = false;

    /**
     * Five bell name strings; ringtoneResIds below also has five entries, so both cover indices 0
     * to 4.
     */
    public static final int[] bellNames = new int[]{
            R.string.thebell_one,
            R.string.thebell_two,
            R.string.thebell_three,
            R.string.thebell_four,
            R.string.thebell_five,
    };

    /**
     * Raw audio resources for the built-in ringtones. BrandManager treats a saved ALARM_SOUND
     * above 4, past this array's last index, as a custom downloaded sound.
     */
    public static final int[] ringtoneResIds = new int[]{
            R.raw.baobaokule,
            R.raw.baobaoxiaole,
            R.raw.mario,
            R.raw.autumn,
            R.raw.xiaobaitu
    };
    /**
     * date and time format
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Further fixed patterns. hour12MinuteFormat uses hh, so 13:05 formats as 01:05 with no AM/PM
     * marker.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat hour12MinuteFormat = new SimpleDateFormat("hh:mm");
    public static final SimpleDateFormat timeSecondFormat = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy - MM");
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

    /**
     * Formats epoch milliseconds with the full 24-hour date-time pattern in the default time zone.
     */
    public static String formatDateTime (long dateTime){
        return formatTime(dateTimeFormat, dateTime);
    }

    /**
     * Works with any of the format fields above or with a caller's own pattern.
     */
    public static String formatTime(SimpleDateFormat dateFormat, long dateTime) {
        return dateFormat.format(toDate(dateTime));
    }

    /**
     * A string that does not match the full pattern is printed and null is returned, so callers
     * must check for null.
     */
    public static Date parseDateTime(String dateTime){
        try {
            return dateTimeFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Wraps epoch milliseconds in a Date, the same as new Date(dateTime).
     */
    public static Date toDate(long dateTime) {
        Date date = new Date();
        date.setTime(dateTime);
        return date;
    }

    /**
     * Gets local midnight by formatting the day as yyyy-MM-dd, appending 00:00:00 and re-parsing
     * with dateTimeFormat, so an afternoon timestamp maps to the start of the same local day. The
     * built text matches the parse pattern, so the parse succeeds.
     */
    public static long startOfDayMillis(long dateMs) {
        return parseDateTime(dateFormat.format(toDate(dateMs)) + " 00:00:00").getTime();
    }
    /**
     * Same round trip with 23:59:59, so the result lands on 23:59:59.000 local time.
     */
    public static long endOfDayMillis(long dateMs) {
        return parseDateTime(dateFormat.format(toDate(dateMs)) + " 23:59:59").getTime();
    }
    /**
     * number of days of the given month (0-based) in the current year
     */
    public static int getDaysInMonth(int month) {
        // The year comes from the current clock, so month 1 gives 29 only when run during a leap
        // year.
        return getDaysInMonth(Calendar.getInstance().get(Calendar.YEAR), month);
    }
    /**
     * number of days of the given month (0-based) in the given year
     */
    public static int getDaysInMonth(int year, int month) {
        // The month indexes this table, so valid input is 0 to 11; 12 or a negative value throws
        // ArrayIndexOutOfBoundsException.
        int[] days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        // leap year
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            days[1]++;
        }
        return days[month];
    }
    /**
     * month is 0-based, as in Calendar; the result is on a whole second.
     */
    public static long toMillis(int year, int month, int day,
                                int hour, int minute, int second) {
        // Starts from the current instant in the default time zone. Every field from year down to
        // millisecond is then overwritten, so nothing of the current time remains.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar is lenient by default, so out-of-range fields roll over: day 32 of month 0
        // gives the first day of month 1, and hour 24 gives 00:00 of the next day.
        return calendar.getTimeInMillis();
    }
    /**
     * Adds a single leading 0 when the text is shorter than two characters: 7 becomes 07, while 12
     * and 123 stay unchanged. An empty string becomes 0, and a null argument throws
     * NullPointerException.
     */
    public static String padTwoDigits(String s) {
        String r = s;
        if (s.length() < 2) {
            r = "0".concat(r);
        }
        return r;
    }
    /**
     * Label arrays indexed by position, three entries each.
     */
    public static final int[] weatherLabels = new int[]{
            R.string.normal_weather, R.string.wet_weather,
            R.string.dry_weather
    };
    public static final int[] alarmLabels = new int[]{
            R.string.one_alarm, R.string.twe_alarm,
            R.string.three_alarm
    };


    /**
     * A missing key gives false. Any exception, such as one from a null context, is printed and
     * also gives false.
     */
    public static boolean loadBoolean(Context context, String key) {
        try {
            return context.getSharedPreferences("xuxukou_config.pref",
                    Context.MODE_PRIVATE).getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other readers, this reads from a preferences file named by the caller;
     * BrandManager passes its brand code as that name. A missing key or a failure gives "".
     */
    public static String loadStringFromFile(Context context, String filename, String key){
        try{
            return context.getSharedPreferences(filename,
                    Context.MODE_PRIVATE).getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A missing count or any failure reads as 0.
     */
    public static int loadUserCount(Context context){
        try{
            return context.getSharedPreferences("xuxukou_config.pref",
                    Context.MODE_PRIVATE).getInt("user_count", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Uses commit, which writes synchronously before returning. The other writers use apply, which
     * updates memory at once and writes to disk in the background.
     */
    public static void saveUserCount(Context context, int count){
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("xuxukou_config.pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("user_count", count);

        editor.commit();
    }

    /**
     * A missing key or a failure gives "", so callers test for "" rather than null.
     */
    public static String loadString(Context context, String key) {
        try {
            return context.getSharedPreferences("xuxukou_config.pref",
                    Context.MODE_PRIVATE).getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * application save
     *
     * @param context
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        // With a null context the call does nothing: the value is not stored and no error is
        // reported.
        if (context == null)
            return;

        SharedPreferences preferences = context.getSharedPreferences("xuxukou_config.pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);

        editor.apply();
    }

    /**
     * application save
     *
     * @param context
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void saveInt(Context context, String key, int value) {
        if (context == null)
            return;

        SharedPreferences preferences = context.getSharedPreferences(
                "xuxukou_config.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(key, value);

        editor.apply();
    }

    /**
     * A missing key or a failure gives 0, which callers cannot tell apart from a stored 0.
     */
    public static int loadInt(Context context, String key) {
        try {
            return context.getSharedPreferences("xuxukou_config.pref",
                    Context.MODE_PRIVATE).getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void saveLong(Context context, String key, long value) {
        if (context == null)
            return;

        SharedPreferences preferences = context.getSharedPreferences("xuxukou_config.pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(key, value);

        editor.apply();
    }
    /**
     * A missing key or a failure gives 0.
     */
    public static long loadLong(Context context, String key) {
        try {
            return context.getSharedPreferences("xuxukou_config.pref",
                    Context.MODE_PRIVATE).getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void saveString(Context context, String key, String value) {
        if (context == null)
            return;

        SharedPreferences preferences = context.getSharedPreferences("xuxukou_config.pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);

        editor.apply();
    }

    /**
     * Looks up this app's own package; if that throws NameNotFoundException, the result is "".
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
   }

    public static void logWarning(String message){
    }
    /**
     * Logs at info priority under the tag Xuxukou, including the throwable's stack trace.
     */
    public static void logError(String message, Throwable throwable){
        Log.i("Xuxukou", message, throwable);
    }
    public static void logMessage(String message){
    }
    /**
     * Registers fourteen action strings, a superset of the eight in createBasicIntentFilter. Each
     * must match a sender's action string exactly.
     */
    public static IntentFilter createFullIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XUXUKOU.ACTION_DATA_UPDATED");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECTING");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_FAIL");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS");
        intentFilter.addAction("XUXUKOU.ACTION_BLE_NOT_ENABLE");
        intentFilter.addAction("XUXUKOU.ACTION_CHANGE_DIAPER");
        intentFilter.addAction("XUXUKOU.ACTION_COSTOM_DATA_UPDATE");
        intentFilter.addAction("XUXUKOU.ACTION_ROM_UPDATE");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_FAIL1");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS1");
        intentFilter.addAction("XUXUKOU.ACTION_ROM_VER_COMING");
        intentFilter.addAction("XUXUKOU.ACTION_SN_COMING");
        intentFilter.addAction("XUXUKOU.ACTION_SOC_UPDATED");
        intentFilter.addAction("XUXUKOU.ACTION_ALARM_TIP");
        return intentFilter;
    }
    /**
     * Eight actions, all of which also appear in createFullIntentFilter.
     */
    public static IntentFilter createBasicIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XUXUKOU.ACTION_DATA_UPDATED");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECTING");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_FAIL");
        intentFilter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS");
        intentFilter.addAction("XUXUKOU.ACTION_BLE_NOT_ENABLE");
        intentFilter.addAction("XUXUKOU.ACTION_CHANGE_DIAPER");
        intentFilter.addAction("XUXUKOU.ACTION_ALARM_TIP");
        intentFilter.addAction("XUXUKOU.ACTION_COSTOM_DATA_UPDATE");
        return intentFilter;
    }

    /**
     * The intent goes through LocalBroadcastManager, so it reaches only receivers registered in
     * this process. It carries no extras, so receivers react to the action alone.
     */
    public static void broadcastAction(Context context, String action){
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The payload travels under the extra key BASE_DATA, which receivers must read back with the
     * same key.
     */
    public static void broadcastDataInfo(Context context, String action, DataInfo dataInfo){
        Intent intent = new Intent(action);
        intent.putExtra("BASE_DATA", dataInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * The string travels under the extra key content.
     */
    public static void broadcastContent(Context context, String action, String content){
        Intent intent = new Intent(action);
        intent.putExtra("content", content);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Returns the path of a .txt file in external storage, creating the file if missing.
     * @param name file name without extension
     * @return the file path
     */
    public static String createExternalTxtPath(String name){
        // The path is the external storage directory plus /name.txt, so name log gives
        // .../log.txt.
        String path = Environment.getExternalStorageDirectory() + "/" + name +
                ".txt";
        File file = new File(path);
        if (!file.exists()){
            try {
                // A failure here is printed and ignored, so the path is returned whether or not
                // the file now exists.
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static void startCloudService(Context context){
        context.startService(new Intent(context, CloudService.class));
    }
    /**
     * Clears the saved login state to "" and replaces the current user with an empty User. It then
     * stops both the BLE and cloud services.
     */
    public static void logout(Context context, BaseApplication application){
        CommonUtil.saveLoginState(context, "");
        application.setCurrentUser(new User());
        context.stopService(new Intent(context, BLEService.class));
        context.stopService(new Intent(context, CloudService.class));
    }

    /**
     * Copies one asset file or a whole asset directory tree to savePath, recursing once per
     * directory entry. AssetManager.list returns names for a directory and none for a plain file,
     * which picks the branch. Each recursive call has its own try, so a failing child is printed
     * and its siblings still copy.
     */
    public static void copyAssets(Context context, String assetPath,String savePath) {

        try {
            String fileNames[] = context.getAssets().list(assetPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(savePath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyAssets(context,assetPath + "/" + fileName,savePath + "/" + fileName);
                }
            } else {//如果是文件
                // try-with-resources closes both streams even when a read or write throws. Any
                // existing file at savePath is overwritten from the start.
                try (InputStream is = context.getAssets().open(assetPath);
                     FileOutputStream fos = new FileOutputStream(new File(savePath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount=0;
                    while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
