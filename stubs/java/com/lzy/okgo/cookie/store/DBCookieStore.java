/*
 * Stand-in for OkGo's database cookie store (com.lzy.net:okgo), which no registry reachable here
 * serves: cookies are kept in okgo.db until they expire.
 */
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lzy.okgo.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore {

    /**
     * The cookies go to OkGo's database, so OkGo must be set up with the application first.
     */
    public DBCookieStore(Context context) {
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SQLiteDatabase db = DBHelper.getDatabase();
        for (Cookie cookie : cookies) {
            String[] key = {url.host(), cookie.name(), cookie.domain()};
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                db.delete("cookie", "host = ? AND name = ? AND domain = ?", key);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("host", key[0]);
            values.put("name", key[1]);
            values.put("domain", key[2]);
            values.put("cookie", cookie.toString());
            db.replace("cookie", null, values);
        }
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        Cursor cursor = DBHelper.getDatabase().query("cookie", new String[]{"cookie"}, "host = ?",
                new String[]{url.host()}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Cookie cookie = Cookie.parse(url, cursor.getString(0));
                if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
        } finally {
            cursor.close();
        }
        return cookies;
    }
}
