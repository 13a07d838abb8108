/*
 * Reads market JSON files from Constant.APPMARKET_PATH with Gson. readList is shared with
 * IAppiconModelImpl and never returns null. loadClassify picks the file for a site number, reads
 * it on a new thread and posts the categories to the listener on the main thread.
 */
package com.pelsara.jyeducation8.model;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsara.jyeducation8.bean.Classify;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.utility.Logutil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the categories of a site from the market files that AppmarketActivity copies to
 * Constant.APPMARKET_PATH: site 1 yingyong.json, 2 yingyong_luyan.json, 3 yingyong_jxw.json.
 */
public class IClassifyModelImpl implements IClassifyModel {
    /**
     * Site n uses index n - 1.
     */
    private static final String[] SITE_FILES = {"yingyong.json", "yingyong_luyan.json", "yingyong_jxw.json"};

    /**
     * Reads a JSON list of the market files; an empty list when the file cannot be read.
     */
    static <T> List<T> readList(String fileName, TypeToken<List<T>> type) {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(Constant.APPMARKET_PATH + fileName), "UTF-8");
            try {
                List<T> list = new Gson().fromJson(reader, type.getType());
                // Gson returns null for an empty file, which becomes an empty list here.
                return list == null ? new ArrayList<T>() : list;
            } finally {
                // Closing the reader also closes the file stream.
                reader.close();
            }
        } catch (Exception e) {
            Logutil.e("cannot read " + fileName + ": " + e.toString());
            return new ArrayList<>();
        }
    }

    @Override
    public void loadClassify(final ClassifyOnloadListener listener, final int site) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sites outside 1 to SITE_FILES.length get an empty list instead of an index
                // error; site 2 reads SITE_FILES[1].
                final List<Classify> classifies = site >= 1 && site <= SITE_FILES.length
                        ? readList(SITE_FILES[site - 1], new TypeToken<List<Classify>>() {})
                        : new ArrayList<Classify>();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(classifies);
                    }
                });
            }
        }).start();
    }
}
