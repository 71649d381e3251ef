/*
 * Keeps the users who logged in on this phone in one SQLite table keyed by user id, behind one
 * shared helper. save writes a user's whole row and getUser reads it back into a User. Both are
 * synchronized on the helper, so a save and a read from different threads run one after the other.
 */
package cn.galridor.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.galridor.model.User;

/**
 * The local store of the users that logged in on this phone, one row per user id.
 */
public class UserDao extends SQLiteOpenHelper {
    private static UserDao instance;

    private UserDao(Context context) {
        super(context, "galridor_user.db", null, 1);
    }

    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the shared helper outlives
            // whichever screen asked for it first.
            instance = new UserDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file is first made; every column
        // except id may hold null.
        db.execSQL("CREATE TABLE t_user(id TEXT NOT NULL PRIMARY KEY,loginId TEXT,subUserID TEXT,accessToken TEXT,nickName TEXT,year TEXT,month TEXT,day TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("loginId", user.getLoginId());
        values.put("subUserID", user.getSubUserID());
        values.put("accessToken", user.getAccessToken());
        values.put("nickName", user.getNickName());
        values.put("year", user.getYear());
        values.put("month", user.getMonth());
        values.put("day", user.getDay());
        // CONFLICT_REPLACE makes a second save with the same id replace the earlier row, so each
        // id keeps exactly one row.
        getWritableDatabase().insertWithOnConflict("t_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * null when no user with this id was saved.
     */
    public synchronized User getUser(String id) {
        Cursor cursor = getReadableDatabase().query("t_user", null, "id=?", new String[]{id}, null, null, null);
        try {
            // The id is the primary key, so at most one row matches; no match gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setId(cursor.getString(cursor.getColumnIndex("id")));
            user.setLoginId(cursor.getString(cursor.getColumnIndex("loginId")));
            user.setSubUserID(cursor.getString(cursor.getColumnIndex("subUserID")));
            user.setAccessToken(cursor.getString(cursor.getColumnIndex("accessToken")));
            user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
            user.setYear(cursor.getString(cursor.getColumnIndex("year")));
            user.setMonth(cursor.getString(cursor.getColumnIndex("month")));
            user.setDay(cursor.getString(cursor.getColumnIndex("day")));
            return user;
        } finally {
            // Runs on both returns, so the cursor is closed whether or not a row was found.
            cursor.close();
        }
    }
}
