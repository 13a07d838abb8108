package com.pelsara.jyeducation8.model;

import com.pelsara.jyeducation8.bean.Appicon;

import java.util.List;

public interface IAppiconModel {
    /**
     * Every app and picture book recorded on the device.
     */
    void loadAppicon(AppiconOnloadListener listener);

    /**
     * The market's apps of a category.
     */
    void loadMarketAppicon(AppiconOnloadListener listener, int type);

    /**
     * The recorded items of a type and package.
     */
    void loadAppicon(AppiconOnloadListener listener, int type, String packagename);

    /**
     * The recorded picture books.
     */
    void loadHuibenAppicon(AppiconOnloadListener listener);

    /**
     * IAppiconModelImpl calls this on the main thread with a list that may be empty but is not
     * null.
     */
    interface AppiconOnloadListener {
        void onComplete(List<Appicon> appicons);
    }
}
