/*
 * Stand-in for OkGo's database (com.lzy.net:okgo), which no registry reachable here serves: the
 * download and cookie tables, in okgo.db of the context that OkGo was set up with.
 */
package com.lzy.okgo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;

public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;

    private final Context context;

    private DBHelper(Context context) {
        super(context, "okgo.db", null, 1);
        this.context = context;
    }

    /**
     * The database of OkGo's current context; a new one when OkGo was set up again.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = OkGo.getInstance().getContext();
        if (instance == null || instance.context != context) {
            instance = new DBHelper(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT,"
                + " fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER,"
                + " priority INTEGER, date INTEGER, extra1 BLOB, extra2 BLOB)");
        db.execSQL("CREATE TABLE cookie (host TEXT, name TEXT, domain TEXT, cookie TEXT, PRIMARY KEY (host, name, domain))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
