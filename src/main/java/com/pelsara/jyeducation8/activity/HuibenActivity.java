/*
 * Screen showing a six-column vertical grid of picture-book icons. It also makes sure a companion
 * app package is installed. onCreate binds the views, sets up the grid, then starts a background
 * thread. If the package is missing, that thread opens an APK file already stored under APK_PATH,
 * or else queues an OkDownload task for it. Each onResume asks AppiconPresenter for data. The
 * result comes back through showAppicons, which replaces the grid's adapter.
 */
package com.pelsara.jyeducation8.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.adapter.HuibenAdapter;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.listener.LogDownloadListener;
import com.pelsara.jyeducation8.model.ApkModel;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.presenter.AppiconPresenter;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.pelsara.jyeducation8.view.IAppiconView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.util.List;

public class HuibenActivity extends FrameActivity implements IAppiconView {
    /**
     * Set by ButterKnife.bind through HuibenActivity_ViewBinding. It is package-private so that
     * class can assign it, and it is null until bind runs.
     */
    RecyclerView mRecyclerView;

    private Context mContext;
    private HuibenAdapter mAdapter;

    /**
     * The package and file checks run on a new thread so the UI thread is not blocked. mContext
     * must already be set, which onCreate ensures by calling initVariable first.
     */
    private void check_huibengushi(){
        final String packageName = "com.pelsara.huibengushi";

        new Thread(new Runnable() {
            @Override
            public void run() {
                //未安装
                if(MyUtility.isAvailableApplication(mContext,packageName) == null){
                    String filepath = Constant.APK_PATH + "HuiBenGuShi.apk";

                    // If a usable APK is already on disk, it is opened instead of downloaded
                    // again.
                    if(MyUtility.checkApkFile(mContext,filepath)){
                        File file = new File(filepath);
                        MyUtility.openApkFile(mContext, file);
                    }else {
                        try {
                            String downloadUrlBase = NetspeedUtil.downloadUrlBase + "data/serverfiles/";
                            String url = downloadUrlBase + "HuiBenGuShi.apk";

                            ApkModel apkModel = new ApkModel("HuiBenGuShi.apk", url, Constant.APK_PATH);
                            createDownload(apkModel);
                        } catch (Exception ex) {
                            // Any failure while building the download is only printed, so the
                            // screen carries on without the companion app.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a GET request for the APK and registers it with OkDownload under its URL as the task
     * key. The folder is set on the OkDownload singleton, so it also applies to tasks created
     * after this one. The task is saved and given a logging listener tagged with the URL before
     * start().
     */
    private void createDownload(ApkModel apkModel) {
        GetRequest<File> request = OkGo.<File>get(apkModel.url);
        if(apkModel.folder != null){
            OkDownload.getInstance().setFolder(apkModel.folder);
        }

        OkDownload.request(apkModel.url, request)
                .priority(apkModel.priority)
                .extra1(apkModel)
                .save()
                .register(new LogDownloadListener(this, "ListenerTag-" + apkModel.url))
                .start();
    }

    private void initVariable() {
        mContext = this;

        // Six columns, so for example 14 icons fill two full rows and two cells of a third.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置列表渲染方式
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Overridden so that leaving this screen uses the same fade animation as entering it.
     */
    @Override
    public void finish() {
        super.finish();
        //设置fade_in/out效果
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiben);

        // Must come before initVariable, which uses mRecyclerView.
        ButterKnife.bind(this);

        initVariable();

        check_huibengushi();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new presenter is made on every resume, so the grid is refetched each time the screen
        // returns to the front.
        AppiconPresenter appiconPresenter = new AppiconPresenter(this);
        appiconPresenter.fetchHuiben();
    }

    //##########IAppiconView###################################################
    @Override
    public void showAppicons(List<Appicon> appicons) {
        // A fresh adapter is made on each result instead of updating the old one.
        mAdapter = new HuibenAdapter(this, appicons);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Starts the activity and overrides its transition with a fade, matching finish().
     */
    void startActivityFadein(Intent intent){
        startActivity(intent);
        //设置fade_in/out效果
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
