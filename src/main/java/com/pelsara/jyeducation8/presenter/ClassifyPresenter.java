/*
 * Loads Classify lists for a given site from an IClassifyModelImpl and passes them to the view's
 * showClassify, holding the view only weakly so a pending load does not keep it alive.
 */
package com.pelsara.jyeducation8.presenter;

import com.pelsara.jyeducation8.bean.Classify;
import com.pelsara.jyeducation8.model.IClassifyModel;
import com.pelsara.jyeducation8.model.IClassifyModelImpl;
import com.pelsara.jyeducation8.view.IClassifyView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassifyPresenter<T extends IClassifyView> {
    private WeakReference<T> mView;
    private IClassifyModel iClassifyModel;

    public ClassifyPresenter(T view) {
        iClassifyModel = new IClassifyModelImpl();
        mView = new WeakReference<>(view);
    }

    public void fetch(int site) {
        if (mView.get() != null && iClassifyModel != null) {
            iClassifyModel.loadClassify(new IClassifyModel.ClassifyOnloadListener() {
                @Override
                public void onComplete(List<Classify> classifies) {
                    // The view is checked again because it may be collected while the load runs;
                    // if it is, the result is discarded.
                    if (mView.get() != null) {
                        mView.get().showClassify(classifies);
                    }
                }
            }, site);
        }
    }
}
