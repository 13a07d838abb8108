/*
 * Opens one SQLite database file on external storage when the class loads and hands out DAOs bound
 * to it. getBaseDao builds the requested DAO class by reflection and initialises it with that
 * shared database and the entity class.
 */
package com.pelsara.jyeducation8.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

//获取BaseDao的工厂类，生成各种表的Dao对象
//注意：此处使用的数据库为内存卡中的simu/db目录中的shuxianzi.db文件
public class BaseDaoFactory {
    private SQLiteDatabase mSQLiteDatabase;

    private static final BaseDaoFactory instance = new BaseDaoFactory();

    public static BaseDaoFactory getInstance() {
        return instance;
    }

    private BaseDaoFactory() {
        // If storage is not mounted, mSQLiteDatabase stays null and every DAO is initialised with
        // null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdRoot = Environment.getExternalStorageDirectory();
            String appDbDir = sdRoot.getAbsolutePath() + "/simu/db";
            File dbDir = new File(appDbDir);
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
            mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(new File(appDbDir, "shuxianzi.db"), null);
        }
    }

    public <T extends BaseDao<M>, M> T getBaseDao(Class<T> daoClass, Class<M> entityClass) {
        BaseDao baseDao = null;
        try {
            // This needs an accessible no-argument constructor, and any failure in creation or
            // init is printed and returns null.
            baseDao = daoClass.newInstance();
            baseDao.init(mSQLiteDatabase, entityClass);
        } catch (Exception e) {
            e.printStackTrace();
            baseDao = null;
        }
        return (T) baseDao;
    }
}
