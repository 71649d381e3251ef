/*
 * Keeps per-user records in a local SQLite database: sensor readings of temperature and humidity
 * with a time, alarm records with upper and lower limits and a type, and diaper-change records
 * with a status flag. Callers insert rows, query by user and time window, mark rows synced, trim
 * old readings, and ask for the latest row, extremes or averages. Most time windows are half-open,
 * so a row matches when from < time <= to. Nearly every method is synchronized on the instance and
 * opens the database, works, then closes it. The one async query runs on a shared thread pool and
 * hands its list back through a Handler on the thread that built the instance.
 */
package com.galridor.xuxucorelib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Receives the async result as a plain Object; queryAlarmsAsync passes a List of AlarmInfo, so
     * the receiver must cast it.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * A single pool of two threads is shared by every instance. queryAlarmsAsync's work there
     * holds the instance's lock, as the synchronized methods do, so none closes the database
     * under another.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Shared instance handed out by getInstance; the constructor stays public, so other instances
     * can exist, each with its own lock.
     */
    private static DatabaseHelper instance;
    /**
     * Created as the helper is constructed, so its Looper is that of the constructing thread. That
     * thread must already have a Looper, otherwise the Handler constructor throws.
     */
    private MainHandler handler = new MainHandler();
    /**
     * Package-visible handle that only countAlarms sets and leaves open, so that close() can
     * release it later.
     */
    SQLiteDatabase lastReadDb;

    /**
     * Subclass with no overrides; it only gives the handler a named type.
     */
    private static class MainHandler extends Handler {
        // 默认构造函数绑定创建线程的Looper
    }

    /**
     * SQLiteOpenHelper opens the named file at version 4: it runs onCreate when the file is new
     * and onUpgrade when the stored version is lower.
     */
    public DatabaseHelper(Context context) {
        super(context, "xuxu_pontointellip.db", null, 4);
    }

    /**
     * Lazily builds one shared helper. It checks once without the class lock and again inside it,
     * so two threads racing on the first call still build only one instance.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // Uses the application context, so the shared helper holds no reference to
                    // whichever Activity or Service called first.
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Hands the callback to the handler's Looper, so onResult runs on the thread that built this
     * helper rather than on a pool thread.
     */
    private void postResult(final ResultCallback callback, final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /**
     * Builds all three tables for a fresh file. Every table keys rows by an autoincrement id and
     * tags them with user_id and time, while temperature and humidity are stored as TEXT and
     * parsed back to numbers by the readers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String alarm="CREATE TABLE t_alarminfo(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,temperature TEXT,humidity TEXT,time INT4,type INTEGER,temperature_min TEXT,humidity_min TEXT,time_min INT4,status INTEGER DEFAULT 0)";
        db.execSQL(alarm);
        String data="CREATE TABLE t_datainfo(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,temperature TEXT,humidity TEXT,time INT4)";
        db.execSQL(data);
        // status defaults to 0 here and in t_alarminfo; insertDiaperChange and insertAlarm never
        // set it, so new rows start at 0 until markSynced sets them to 1.
        String diaperchangeinfo="CREATE TABLE t_diaperchangeinfo(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,user_id TEXT,suffering_time INT4,red_rate INT4,time INT4,status INTEGER DEFAULT 0)";
        db.execSQL(diaperchangeinfo);
    }
    /**
     * Returns the alarm with the largest time for the user, or null when there is no row or any
     * column fails to parse. type and status are not selected, so those fields keep AlarmInfo's
     * defaults.
     */
    public synchronized AlarmInfo getLatestAlarm(String user_id) {
        String sql = "select id,temperature,humidity,time,temperature_min,humidity_min,time_min from t_alarminfo where user_id=? order by time desc limit 0,1";
        AlarmInfo info = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                // The numeric columns come back as strings and are parsed here. A null or
                // non-numeric value throws, the catch swallows it, and info stays null because it
                // is only assigned after every parse succeeds.
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                int temperature_min = Integer.parseInt(cursor.getString(4));
                int humidity_min = Integer.parseInt(cursor.getString(5));
                long time_min = Long.parseLong(cursor.getString(6));
                info = new AlarmInfo();
                info.setId(id);
                info.setTemperature(temperature);
                info.setHumidity(humidity);
                info.setTime(time);
                info.setTemperature_min(temperature_min);
                info.setHumidity_min(humidity_min);
                info.setTime_min(time_min);

            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return info;
    }
    /**
     * Lists alarms with from < time <= to, a type at or above the given one, and an exact status.
     * For example, type 1 and status 0 match unsent alarms of type 1, 2 or higher.
     */
    public synchronized List<AlarmInfo> queryAlarms(long from, long to, int type,int status, String user_id) {
        AlarmInfo info = null;
        List<AlarmInfo> alarmInfoList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The numbers are joined into the SQL text and only user_id is bound as a parameter.
        String sql = "select id,temperature,humidity,time,type,temperature_min,humidity_min,time_min,status from t_alarminfo where time> " + from + " and time<= " + to + " and type >= " + type +" and status = "+ status + " and user_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            // A parse failure on any row ends the loop, and the rows read before it are still
            // returned.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                int this_type = cursor.getInt(4);
                int this_temperature_min = Integer.parseInt(cursor.getString(5));
                int this_humidity_min = Integer.parseInt(cursor.getString(6));
                long this_time_min = Long.parseLong(cursor.getString(7));
                int this_status = cursor.getInt(8);
                info = new AlarmInfo();
                info.setId(id);
                info.setTemperature(temperature);
                info.setHumidity(humidity);
                info.setTime(time);
                info.setType(this_type);
                info.setTemperature_min(this_temperature_min);
                info.setHumidity_min(this_humidity_min);
                info.setTime_min(this_time_min);
                info.setStatus(this_status);
                alarmInfoList.add(info);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return alarmInfoList;
    }
    /**
     * Same window and status filter as queryDiaperChanges, so status 0 returns only rows not yet
     * marked by markSynced.
     */
    public synchronized List<DiaperChangeInfo> queryDiaperChangesByStatus(long from, long to,int status, String user_id) {
        DiaperChangeInfo info = null;
        List<DiaperChangeInfo> diaperChangeInfoList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select id,suffering_time,red_rate,time,status from t_diaperchangeinfo where time> " + from + " and time<= " + to +" and status = "+ status +" and user_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // A bad suffering_time or time ends the whole loop, unlike red_rate below.
                long suffering_time = Long.parseLong(cursor.getString(1));
                int redRate = 0;
                // red_rate gets its own try, so a null or unparsable value only falls back to 0
                // and the row is still kept.
                try {
                    redRate = Integer.parseInt(cursor.getString(2));
                } catch (Exception e) {
                }
                long time = Long.parseLong(cursor.getString(3));
                int this_status = cursor.getInt(4);
                info = new DiaperChangeInfo();
                info.setId(id);
                info.setSuffering_time(suffering_time);
                info.setRedRate(redRate);
                info.setTime(time);
                info.setStatus(this_status);
                diaperChangeInfoList.add(info);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return diaperChangeInfoList;
    }

    /**
     * Returns every diaper change for the user in the window, whatever its status. Parse rules
     * match queryDiaperChangesByStatus.
     */
    public synchronized List<DiaperChangeInfo> queryDiaperChanges(long from, long to, String user_id) {
        DiaperChangeInfo info = null;
        List<DiaperChangeInfo> diaperChangeInfoList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select id,suffering_time,red_rate,time,status from t_diaperchangeinfo where time> " + from + " and time<= " + to +" and user_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                long suffering_time = Long.parseLong(cursor.getString(1));
                int redRate = 0;
                try {
                    redRate = Integer.parseInt(cursor.getString(2));
                } catch (Exception e) {
                }
                long time = Long.parseLong(cursor.getString(3));
                int this_status = cursor.getInt(4);
                info = new DiaperChangeInfo();
                info.setId(id);
                info.setSuffering_time(suffering_time);
                info.setRedRate(redRate);
                info.setTime(time);
                info.setStatus(this_status);
                diaperChangeInfoList.add(info);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return diaperChangeInfoList;
    }

    /**
     * Returns up to 120 readings strictly before `to`, oldest first, so it yields the earliest 120
     * rather than the latest. With 200 older rows, rows 1 to 120 by time come back.
     */
    public synchronized List<DataInfo> queryDataBefore(long to, String user_id) {
        DataInfo info = null;
        List<DataInfo> dataInfoList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select id,temperature,humidity,time from t_datainfo where time< " + to + " and user_id= ? order by time asc limit 0,120";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                info = new DataInfo();
                info.setId(id);
                info.setTemperature(temperature);
                info.setHumidity(humidity);
                info.setTime(time);
                dataInfoList.add(info);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return dataInfoList;
    }

    /**
     * The SQL and its arguments are built on the calling thread and the query runs on the pool.
     * The callback fires once with the list, which may be empty or partial, but only if opening
     * and querying the database do not throw.
     */
    public void queryAlarmsAsync(long from, long to, int type, String user_id, final ResultCallback callback) {
        final List<AlarmInfo> alarmInfoList = new ArrayList<>();
        // Unlike queryAlarms, this query has no status filter and does not select status, so every
        // matching alarm is returned with status left at its default.
        final String sql = "select id,temperature,humidity,time,type,temperature_min,humidity_min,time_min from t_alarminfo where time> " + from + " and time<= " + to + " and type >= " + type + " and user_id = ?";
        final String[] selectionArgs = {String.valueOf(user_id)};
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Takes the same lock as the synchronized methods, so this query cannot overlap
                // them on the same instance.
                synchronized (DatabaseHelper.this) {
                    SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
                    Cursor cursor = db.rawQuery(sql, selectionArgs);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                int id = cursor.getInt(0);
                                int temperature = Integer.parseInt(cursor.getString(1));
                                int humidity = Integer.parseInt(cursor.getString(2));
                                long time = Long.parseLong(cursor.getString(3));
                                int this_type = cursor.getInt(4);
                                int this_temperature_min = Integer.parseInt(cursor.getString(5));
                                int this_humidity_min = Integer.parseInt(cursor.getString(6));
                                long this_time_min = Long.parseLong(cursor.getString(7));
                                AlarmInfo info = new AlarmInfo();
                                info.setId(id);
                                info.setTemperature(temperature);
                                info.setHumidity(humidity);
                                info.setTime(time);
                                info.setType(this_type);
                                info.setTemperature_min(this_temperature_min);
                                info.setHumidity_min(this_humidity_min);
                                info.setTime_min(this_time_min);
                                alarmInfoList.add(info);
                            }
                        } catch (Exception e) {
                            // A parse failure stops the loop; the rows already added are still
                            // delivered below.
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                    // Closed before posting, so the callback runs after this query has released
                    // the database.
                    db.close();
                    // Reached even after a parse failure. If getReadableDatabase or rawQuery
                    // throws, the Runnable ends before this line, and submit keeps the exception
                    // in a Future that nothing reads.
                    postResult(callback, alarmInfoList);
                }
            }
        });
    }

    /** 删除该用户在 date 之前的数据，最多 limit 条 **/
    public synchronized void deleteOldData(long date, String user_id, int limit) {
        // Removes at most `limit` readings older than `date` for the user. The subquery has no
        // ORDER BY, so which of the older rows go first is up to SQLite.
        SQLiteDatabase db = getWritableDatabase();
        // In SQLite, "limit 0,N" means offset 0 and count N; a negative N means no upper bound, so
        // -1 deletes every matching row.
        String datainfoDelete = "delete from t_datainfo where id in ( select id from t_datainfo where time < " + date + " and user_id =? limit 0," + limit + ")";
        try {
            db.execSQL(datainfoDelete, new Object[]{String.valueOf(user_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes one alarm row. status is left to its column default of 0 and id to autoincrement.
     * insert reports failure by returning -1, which is ignored here.
     */
    public synchronized void insertAlarm(AlarmInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", info.getUser_id());
            values.put("temperature", info.getTemperature());
            values.put("humidity", info.getHumidity());
            values.put("time", info.getTime());
            values.put("type", info.getType());
            values.put("temperature_min", info.getTemperature_min());
            values.put("humidity_min", info.getHumidity_min());
            values.put("time_min", info.getTime_min());
            db.insert("t_alarminfo", null, values);
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }
    /**
     * Writes one reading. ContentValues stores the ints and the long, and the TEXT columns convert
     * temperature and humidity to strings, which the readers parse back.
     */
    public synchronized void insertData(DataInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", info.getUser_id());
            values.put("temperature", info.getTemperature());
            values.put("humidity", info.getHumidity());
            values.put("time", info.getTime());
            db.insert("t_datainfo", null, values);
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }
    /**
     * Writes one diaper change with status left at its default of 0, ready for
     * queryDiaperChangesByStatus(…, 0, …) and markSynced.
     */
    public synchronized void insertDiaperChange(DiaperChangeInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", info.getUser_id());
            values.put("suffering_time", info.getSuffering_time());
            values.put("time", info.getTime());
            values.put("red_rate", info.getRedRate());
            db.insert("t_diaperchangeinfo", null, values);
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }
    /**
     * Acts only on an upgrade whose old version is exactly 2 and whose new version is above 2. Any
     * other pair, such as 1 to 4 or 3 to 4, returns without changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion <= 2 || oldVersion != 2) {
            return;
        }
        Log.d("lx", "onUpgrade1");
        try {
            //采用事务处理,确保数据完整性
            db.beginTransaction();
            //登录账号
            db.execSQL("CREATE TABLE t_user(id TEXT NOT NULL PRIMARY KEY,loginId TEXT,password TEXT,phone TEXT,qq TEXT,weixin TEXT,weibo TEXT,email TEXT,name TEXT,nickName TEXT,address TEXT,sex TEXT,height TEXT,weight TEXT,exerciseFrequency TEXT,age TEXT,year TEXT,month TEXT,day TEXT,timeStamp TEXT,signInfo TEXT,identifier TEXT,imageURL TEXT,avatar TEXT,country TEXT,province TEXT,city TEXT,profile TEXT,level TEXT,title TEXT,titleDesc TEXT,registerType TEXT,loginStatus TEXT,entityState TEXT,status INTEGER DEFAULT 0)");
            //更换尿布记录
            db.execSQL("ALTER TABLE t_diaperchangeinfo ADD red_rate INT4 DEFAULT 0;");
            // Each ALTER adds one column. If a column already exists, the statement throws, the
            // catch skips setTransactionSuccessful, and endTransaction rolls back the whole block.
            db.execSQL("ALTER TABLE t_diaperchangeinfo ADD status INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE t_diaperchangeinfo ADD user_id text;");
            //告警信息
            db.execSQL("ALTER TABLE t_alarminfo ADD status INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE t_alarminfo ADD user_id text;");
            //温度数据
            db.execSQL("ALTER TABLE t_datainfo ADD user_id text;");
            //设置事务标志为成功,当结束事务时就会提交事务
            db.setTransactionSuccessful();
            // Logged only when every statement above has succeeded.
            Log.d("lx", "onUpgrade1 Successful");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }

    /**
     * 将指定表中该用户在该时间的记录 status 由 0 置为 1。
     * @param tableName  要操作的表名（如 "t_datainfo"）
     * @param time       记录的时间
     * @param user_id    用户标识
     */
    public synchronized void markSynced(String tableName, long time,String user_id) {
        // Flips status from 0 to 1 for the user's rows at exactly this time. Rows already at 1 are
        // not touched, so repeated calls change nothing more.
        SQLiteDatabase db = getWritableDatabase();
        // tableName is pasted into the SQL, so it must name a table that has status, time and
        // user_id columns; of the tables onCreate builds, t_alarminfo and t_diaperchangeinfo do.
        // Errors are swallowed, so a failure is silent.
        String sql = "update " + tableName + " set status = " + 1 + " where status = 0 and time = " + time +" and user_id = ?" ;
        try {
            db.execSQL(sql, new Object[]{String.valueOf(user_id)});
        } catch (Exception e) {
        }
    }

    /**
     * Counts alarms in (from, to] with type at or above the given one. Returns 0 for no rows or a
     * failure. The database handle stays open in lastReadDb, not closed here.
     */
    public synchronized int countAlarms(long from, long to, int type, String user_id) {
        lastReadDb = this.getReadableDatabase();
        String sql = "select count(id) as total from t_alarminfo where time> " + from + " and time<= " + to + " and type >= " + type + " and user_id = ?";
        Cursor cursor = lastReadDb.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            lastReadDb.close();
            return 0;
        }
        int total = 0;
        try {
            if (cursor.moveToFirst()) {
                // count() always returns one row, so moveToFirst succeeds and the value is parsed
                // from its string form; with no matches it is 0.
                total = Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception e) {
            // 忽略，返回0
        } finally {
            cursor.close();
        }
        return total;
    }

    /**
     * Newest reading for the user by time, or null when there is none or a column fails to parse.
     */
    public synchronized DataInfo getLatestData(String user_id) {
        String sql = "select id,temperature,humidity,time from t_datainfo where user_id=? order by time desc limit 0,1";
        DataInfo info = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                info = new DataInfo();
                info.setId(id);
                info.setTemperature(temperature);
                info.setHumidity(humidity);
                info.setTime(time);
            }
        } catch (Exception e) {
            // 忽略，返回 null
        } finally {
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * 查询指定时间范围内的告警信息
     * @param from  时间范围起始（不包含）
     * @param to    时间范围结束（包含）
     * @param user_id 用户标识
     * @return 告警信息列表，若无记录则返回空列表
     */
    public synchronized List<AlarmInfo> queryAlarmsInRange(long from, long to, String user_id) {
        List<AlarmInfo> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String table = "t_alarminfo";
        String[] columns = {"id", "temperature", "humidity", "time",
                "temperature_min", "humidity_min", "time_min"};
        String selection = "time>? and time<=? and user_id=?";
        String[] selectionArgs = {String.valueOf(from), String.valueOf(to), user_id};
        Cursor cursor = null;
        try {
            // type and status are not selected here, so those AlarmInfo fields keep their
            // defaults.
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                int tempMinParam = Integer.parseInt(cursor.getString(4));
                int humMinParam = Integer.parseInt(cursor.getString(5));
                long timeMinParam = Long.parseLong(cursor.getString(6));

                AlarmInfo info = new AlarmInfo();
                info.setId(id);
                info.setTemperature(temperature);
                info.setHumidity(humidity);
                info.setTime(time);
                info.setTemperature_min(tempMinParam);
                info.setHumidity_min(humMinParam);
                info.setTime_min(timeMinParam);
                result.add(info);
            }
        } catch (Exception e) {
            // 忽略异常，返回已经读到的部分数据
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * 在指定时间范围内，依次查找温度和湿度均不高于此前选中记录的数据，返回最后选中的一条；
     * 若无数据则返回null。
     *
     * @param from    时间范围起始（不包含）
     * @param to      时间范围结束（包含）
     * @param user_id 用户标识
     * @return 选中的DataInfo，或null
     */
    public synchronized DataInfo findLowestData(long from, long to, String user_id){
        DataInfo info = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String table = "t_datainfo";
        String[] columns = {"id", "temperature", "humidity", "time"};
        String selection = "time>? and time<=? and user_id=?";
        String[] selectionArgs = {String.valueOf(from), String.valueOf(to), user_id};
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null, null);
            // Starting ceilings for the walk; the first row at or below both is kept. A later row
            // with a lower temperature but higher humidity, such as (20,70) after (25,60), is
            // never chosen.
            int minTemperature = 1000;
            int minHumidity = 1110;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                // Uses <=, so a row equal to the last kept one replaces it and the later of two
                // equal rows wins.
                if (temperature <= minTemperature && humidity <= minHumidity) {
                    minTemperature = temperature;
                    minHumidity = humidity;
                    info = new DataInfo();
                    info.setId(id);
                    info.setTemperature(temperature);
                    info.setHumidity(humidity);
                    info.setTime(time);
                }
            }
        } catch (Exception e) {
            // 忽略异常
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * Overrides the helper's close to release only the handle countAlarms left in lastReadDb.
     * Other methods close their own handles as they finish.
     */
    @Override
    public void close(){
        try {
            if (lastReadDb != null) lastReadDb.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets SQLite sort the window by temperature and takes the first row; returns null for an
     * empty window or a parse failure.
     */
    public synchronized DataInfo getMinTemperatureData(long from, long to, String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select id,temperature,humidity,time from t_datainfo where time> " + from + " and time<= " + to + " and user_id = ? order by temperature asc limit 0,1";
        DataInfo info = null;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                info = new DataInfo();
                info.setId(id);
                info.setTemperature(temperature);
                info.setHumidity(humidity);
                info.setTime(time);
            }
        } catch (Exception e) {
            // 忽略，返回 null
        } finally {
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * Scans the window in Java for the lowest humidity. Because the test is <=, ties go to the
     * last such row returned.
     */
    public synchronized DataInfo getMinHumidityData(long from, long to, String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select id,temperature,humidity,time from t_datainfo where time> " + from + " and time<= " + to + " and user_id = ?";
        DataInfo info = null;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            // Starting ceiling; a row is taken only when its humidity is at or below this value,
            // and each taken row lowers it.
            int min = 1110;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                if (humidity <= min) {
                    min = humidity;
                    info = new DataInfo();
                    info.setId(id);
                    info.setTemperature(temperature);
                    info.setHumidity(humidity);
                    info.setTime(time);
                }
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * avg() over an empty window yields NULL, which getInt turns into 0. Otherwise the real
     * average is truncated, so 45.7 comes back as 45.
     */
    public synchronized int getAvgHumidity(long from, long to, String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // avg() works on the TEXT humidity values by converting them to numbers inside SQLite.
        String sql = "select avg(humidity) from t_datainfo where time> " + from + " and time<= " + to + " and user_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return 0;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return 0;
    }

    /**
     * Same rules as getAvgHumidity, applied to temperature: 0 for an empty window, and 22.9 comes
     * back as 22.
     */
    public synchronized int getAvgTemperature(long from, long to, String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select avg(temperature) from t_datainfo where time> " + from + " and time<= " + to + " and user_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return 0;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return 0;
    }

    /**
     * Mirror of getMinTemperatureData with a descending sort; the first row returned is the
     * result, or null.
     */
    public synchronized DataInfo getMaxTemperatureData(long from, long to, String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select id,temperature,humidity,time from t_datainfo where time> " + from + " and time<= " + to + " and user_id = ? order by temperature desc limit 0,1";
        DataInfo info = null;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                info = new DataInfo();
                info.setId(id);
                info.setTemperature(temperature);
                info.setHumidity(humidity);
                info.setTime(time);
            }
        } catch (Exception e) {
            // 忽略，返回 null
        } finally {
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * Scans in Java for the highest humidity. The test is strict, so the first of equal maxima
     * wins.
     */
    public synchronized DataInfo getMaxHumidityData(long from, long to, String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select id,temperature,humidity,time from t_datainfo where time> " + from + " and time<= " + to + " and user_id = ?";
        DataInfo info = null;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(user_id)});
        if (cursor == null) {
            db.close();
            return null;
        }
        try {
            // Starts at 0, so a row is kept only when its humidity is above 0. A window whose
            // readings are all 0 or below returns null.
            int max = 0;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int temperature = Integer.parseInt(cursor.getString(1));
                int humidity = Integer.parseInt(cursor.getString(2));
                long time = Long.parseLong(cursor.getString(3));
                if (humidity > max) {
                    max = humidity;
                    info = new DataInfo();
                    info.setId(id);
                    info.setTemperature(temperature);
                    info.setHumidity(humidity);
                    info.setTime(time);
                }
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            db.close();
        }
        return info;
    }


}
