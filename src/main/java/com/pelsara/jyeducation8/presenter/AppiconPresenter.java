package com.pelsara.jyeducation8.presenter;

import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.model.IAppiconModel;
import com.pelsara.jyeducation8.model.IAppiconModelImpl;
import com.pelsara.jyeducation8.view.IAppiconView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppiconPresenter<T extends IAppiconView> {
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
                    if (mView.get() != null) {
                        mView.get().showAppicons(appicons);
                    }
                }
            });
        }
    }

    public void fetch2(int type) {
        if (mView.get() != null && iAppiconModel != null) {
            iAppiconModel.loadAppicon2(new IAppiconModel.AppiconOnloadListener() {

                @Override
                public void onComplete(List<Appicon> appicons) {
                    if (mView.get() != null) {
                        mView.get().showAppicons(appicons);
                    }
                }
            }, type);
        }
    }

    public void fetch3(int type, String packagename) {
        if (mView.get() != null && iAppiconModel != null) {
            iAppiconModel.loadAppicon3(new IAppiconModel.AppiconOnloadListener() {

                @Override
                public void onComplete(List<Appicon> appicons) {
                    if (mView.get() != null) {
                        mView.get().showAppicons(appicons);
                    }
                }
            }, type, packagename);
        }
    }

    public void fetch4() {
        if (mView.get() != null && iAppiconModel != null) {
            iAppiconModel.loadAppicon4(new IAppiconModel.AppiconOnloadListener() {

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
