/*
 * Each public load wraps its work in a Load and passes it to load, which runs it on a new thread
 * and posts the list back to the main thread through a Handler, so listeners may touch views.
 * Market lists are read with IClassifyModelImpl.readList from the file named after the category
 * number. The other loads query the Appicon table with a probe whose null fields match anything.
 */
package com.pelsara.jyeducation8.model;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The market's app lists come from <type>.json among the market files; what the device has
 * recorded comes from tb_appicon. Each load runs in the background and hands its list to the
 * listener on the main thread.
 */
public class IAppiconModelImpl implements IAppiconModel {

    /**
     * The work of one load, run on the background thread.
     */
    private interface Load {
        List<Appicon> run();
    }

    private static void load(final AppiconOnloadListener listener, final Load load) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Appicon> appicons = load.run();
                // Using the main looper lets the result be posted from a thread that has no looper
                // of its own.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(appicons);
                    }
                });
            }
        }).start();
    }

    private static List<Appicon> query(Integer type, String packagename) {
        BaseDao<Appicon> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
        // Returns an empty list rather than null, so listeners can always iterate the result.
        if (dao == null) {
            return new ArrayList<>();
        }
        Appicon where = new Appicon();
        where.setType(type);
        where.setPackagename(packagename);
        return dao.query(where);
    }

    @Override
    public void loadAppicon(AppiconOnloadListener listener) {
        load(listener, new Load() {
            @Override
            public List<Appicon> run() {
                return query(null, null);
            }
        });
    }

    @Override
    public void loadMarketAppicon(AppiconOnloadListener listener, final int type) {
        load(listener, new Load() {
            @Override
            public List<Appicon> run() {
                // Category 3 reads "3.json"; a file that cannot be read gives an empty list.
                return IClassifyModelImpl.readList(type + ".json", new TypeToken<List<Appicon>>() {});
            }
        });
    }

    @Override
    public void loadAppicon(AppiconOnloadListener listener, final int type, final String packagename) {
        load(listener, new Load() {
            @Override
            public List<Appicon> run() {
                return query(type, packagename);
            }
        });
    }

    @Override
    public void loadHuibenAppicon(AppiconOnloadListener listener) {
        load(listener, new Load() {
            @Override
            public List<Appicon> run() {
                return query(Constant.APPICON_TYPE_HUIBEN, null);
            }
        });
    }
}
