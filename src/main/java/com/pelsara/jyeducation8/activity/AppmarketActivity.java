/*
 * Shows the category list and, for the selected row, an AppFragment given that row's type. At
 * startup it calls Common.checkUpdate and copies bundled JSON files from assets into
 * Constant.APPMARKET_PATH when they are absent. It then fetches type 1, starts GetbaseurlService
 * and AutoRegService, and reports package name, app name and MAC through Client2 on a pooled
 * thread. The presenter delivers data to showClassify, which selects row 0. Row clicks move the
 * selection and replace the fragment, sharing curPosition and m_data. m_pool is created in init
 * and shut down in onDestroy.
 */
package com.pelsara.jyeducation8.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.adapter.ListViewAdapter;
import com.pelsara.jyeducation8.bean.Classify;
import com.pelsara.jyeducation8.common.Common;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.fragment.AppFragment;
import com.pelsara.jyeducation8.presenter.ClassifyPresenter;
import com.pelsara.jyeducation8.service.AutoRegService;
import com.pelsara.jyeducation8.service.GetbaseurlService;
import com.pelsara.jyeducation8.socket.Client2;
import com.pelsara.jyeducation8.utility.FileUtil;
import com.pelsara.jyeducation8.utility.Logutil;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.pelsara.jyeducation8.view.IClassifyView;

import app.device.DeviceMac;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppmarketActivity extends FrameActivity implements IClassifyView {
    private ListViewAdapter m_adapter;
    private ClassifyPresenter presenter;
    private List<Classify> m_data;
    private int curPosition = -1;
    /**
     * Fixed pool of five threads for background work such as the startup report. It is created in
     * init.
     */
    private ExecutorService m_pool;

    ListView mListview;
    TextView mTV_version;

    void click_exit() {
        finish();
    }

    private void clearAdapter() {
        mListview.setAdapter(m_adapter);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmarket2);
        ButterKnife.bind(this);
        Common.checkUpdate(this);

        // 拷贝assets到sd卡
        copyFiles();

        presenter = new ClassifyPresenter(this);
        m_adapter = new ListViewAdapter(this, new ArrayList<Classify>());
        getIntent();
        //请求数据
        presenter.fetch(1);
        // Must run before sendInfo2server, which submits to m_pool, the pool this method creates.
        init();
        initListener();

        startGetbaseurlService();

        sendInfo2server();

        startAutoReg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued tasks and interrupts running ones, such as a report still in
        // progress.
        m_pool.shutdownNow();
    }

    private void init() {
        mTV_version.setText(MyUtility.getVersionName(this));
        m_pool = Executors.newFixedThreadPool(5);
    }

    @Override
    public void showClassify(List<Classify> data) {
        m_data = data;
        ListViewAdapter adapter = new ListViewAdapter(this, data);
        mListview.setAdapter(adapter);
        // A null or empty list leaves curPosition and the current fragment unchanged.
        if (data != null && data.size() > 0) {
            curPosition = 0;
            adapter.setSelectedPosition(0);
            adapter.notifyDataSetChanged();
            updateFragment(curPosition);
        }
    }

    private void initListener() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeat clicks on the shown row are ignored. Any other row becomes current before
                // its fragment is loaded.
                if (curPosition == position)
                    return;
                else
                    curPosition = position;
                updateFragment(position);
                // Taken from parent because each showClassify call installs a different adapter.
                ListViewAdapter adapter = (ListViewAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();//需要立刻刷新，点击后应该立刻有「背景色改变」的反馈
            }
        });
    }

    /**
     * Any failure while building or committing the transaction, such as a bad index into m_data,
     * is logged and the old fragment stays.
     */
    private void updateFragment(int position) {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment appFragment = new AppFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", m_data.get(position).getType());
            appFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.framelayout, appFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Logutil.e("135Exception:" + e.toString());
        }

    }

    /**
     * Creates the target directory if needed, then copies each listed asset only when its
     * destination file is missing, so copies already on disk are kept. A failed copy is printed
     * and the remaining files are still tried.
     */
    private void copyFiles() {
        List<String> filePaths = new ArrayList<>();
        filePaths.add(Constant.APPMARKET_PATH);

        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (!file.exists())
                file.mkdirs();
        }

        List<String> fileNames = new ArrayList<>();
        fileNames.add("1.json");
        fileNames.add("2.json");
        fileNames.add("3.json");
        fileNames.add("4.json");
        fileNames.add("5.json");
        fileNames.add("6.json");
        fileNames.add("7.json");
        fileNames.add("yingyong.json");
        fileNames.add("yingyong_luyan.json");
        fileNames.add("yingyong_jxw.json");

        for (String assestsFile : fileNames) {
            // The file name is appended directly to APPMARKET_PATH, so that constant needs a
            // trailing separator.
            String destPath = Constant.APPMARKET_PATH + assestsFile;
            File f = new File(destPath);
            if (f.exists()) {
                continue;
            } else {
                try {
                    FileUtil.copyFileFromAssets(this, assestsFile, destPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取手机信息, 发送给服务器
     */
    private void sendInfo2server() {
        // Runs the MAC lookup and the Client2 report on the pool instead of the UI thread.
        m_pool.execute(new Runnable() {
            @Override
            public void run() {
                DeviceMac deviceInfo = new DeviceMac(getApplicationContext());
                String mac = deviceInfo.getMacAddress();
                String pkgname = getPackageName();
                String appname = getString(R.string.app_name);
                Client2.getInstance().appStart(pkgname, appname, mac);
            }
        });
    }

    private void startGetbaseurlService() {
        try {
            // Any exception from starting the service is printed and startup continues.
            Intent intent = new Intent(this, GetbaseurlService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAutoReg() {
        Intent intent = new Intent(this, AutoRegService.class);
        startService(intent);
    }
}
