/*
 * Asks an IAppiconModelImpl for app icon lists and hands each result to the view's showAppicons.
 * The view is held through a WeakReference, so the presenter never keeps it alive. Each fetch
 * variant checks the view before calling the model, and again inside the listener, because the
 * view may be collected while a load is pending. All four variants deliver to the same
 * showAppicons, so when several requests overlap the view cannot tell which one a list came from.
 */
package com.pelsara.jyeducation8.presenter;

import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.model.IAppiconModel;
import com.pelsara.jyeducation8.model.IAppiconModelImpl;
import com.pelsara.jyeducation8.view.IAppiconView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppiconPresenter<T extends IAppiconView> {
    /**
     * Weak so that a pending load does not keep a finished screen alive; get() returns null once
     * the view has been collected.
     */
    private WeakReference<T> mView;
    private IAppiconModel iAppiconModel;

    public AppiconPresenter(T view) {
        iAppiconModel = new IAppiconModelImpl();
        mView = new WeakReference<>(view);
    }

    public void fetch() {
        if (mView.get() != null && iAppiconModel != null) {
            iAppiconModel.loadAppicon(new IAppiconModel.AppiconOnloadListener() {

                @Override
                public void onComplete(List<Appicon> appicons) {
                    // Checked again here because the view may have been collected between starting
                    // the load and this callback; in that case the list is dropped.
                    if (mView.get() != null) {
                        mView.get().showAppicons(appicons);
                    }
                }
            });
        }
    }

    public void fetchMarket(int type) {
        if (mView.get() != null && iAppiconModel != null) {
            iAppiconModel.loadMarketAppicon(new IAppiconModel.AppiconOnloadListener() {

                @Override
                public void onComplete(List<Appicon> appicons) {
                    if (mView.get() != null) {
                        mView.get().showAppicons(appicons);
                    }
                }
            }, type);
        }
    }

    /**
     * type and packagename are passed to the model unchanged, so what they select is decided by
     * IAppiconModelImpl.
     */
    public void fetch(int type, String packagename) {
        if (mView.get() != null && iAppiconModel != null) {
            iAppiconModel.loadAppicon(new IAppiconModel.AppiconOnloadListener() {

                @Override
                public void onComplete(List<Appicon> appicons) {
                    if (mView.get() != null) {
                        mView.get().showAppicons(appicons);
                    }
                }
            }, type, packagename);
        }
    }

    public void fetchHuiben() {
        if (mView.get() != null && iAppiconModel != null) {
            iAppiconModel.loadHuibenAppicon(new IAppiconModel.AppiconOnloadListener() {

                @Override
                public void onComplete(List<Appicon> appicons) {
                    if (mView.get() != null) {
                        mView.get().showAppicons(appicons);
                    }
                }
            });
        }
    }
}
