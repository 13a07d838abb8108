/*
 * Loads the market categories of a site and hands them to a listener.
 */
package com.pelsara.jyeducation8.model;

import com.pelsara.jyeducation8.bean.Classify;

import java.util.List;

public interface IClassifyModel {
    void loadClassify(ClassifyOnloadListener listener, int site);

    interface ClassifyOnloadListener {
        void onComplete(List<Classify> classifies);
    }
}
