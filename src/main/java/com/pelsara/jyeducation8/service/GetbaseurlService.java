/*
 * Fetches the base download address from Client on a repeating schedule and stores it, with its
 * flag, in NetspeedUtil's static fields. Each onStartCommand starts a worker thread. That thread
 * always posts MSG_CHECK to mHandler ten minutes later, and the handler then starts the next
 * fetch, so every start command begins its own repeating chain. onDestroy sets mDestroyed and
 * clears pending messages to end these chains.
 */
package com.pelsara.jyeducation8.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.socket.Client;
import com.pelsara.jyeducation8.socket.ResponseEntity;
import com.pelsara.jyeducation8.utility.Logutil;
import com.pelsara.jyeducation8.utility.MyUtility;

import app.device.DeviceMac;

public class GetbaseurlService extends Service {
    /**
     * 10 * 60 * 1000 = 600000 ms, the gap between fetches.
     */
    private static final long DELAYMILLIS = 10 * 60 * 1000;
    private static final int MSG_CHECK = 10;
    private Context mContext;
    private boolean mDestroyed;

    public GetbaseurlService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        getBaseUrl();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created during construction on the main thread, so its callback, and the read of mDestroyed,
     * run on that thread's Looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK:
                    // A fetch still running at destroy posts once more; it fetches nothing.
                    if (!mDestroyed) getBaseUrl();
                    break;
            }
            return false;
        }
    });

    private void getBaseUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceMac deviceInfo = new DeviceMac(mContext);
                final String routerMac = deviceInfo.getMacAddress();
                String brd = Build.MODEL;
                String versionName = "JYEdu8064_" + MyUtility.getVersionName(mContext);
                // This is a blocking network call, which is why it runs on the worker thread. The
                // model, MAC and version-name prefix are passed as arguments.
                ResponseEntity responseBaseUrl = Client.getInstance().getBaseUrl(brd, routerMac, versionName);
                if (responseBaseUrl.result) {
                    ResponseEntity responseCheckCDNStart = Client.getInstance().checkCDNStart();
                    // When the CDN check succeeds with range "none", its baseurl and urlflag
                    // replace the values from getBaseUrl; otherwise the getBaseUrl values are
                    // kept.
                    if (responseCheckCDNStart.result && responseCheckCDNStart.range.equals("none")) {
                        responseBaseUrl.baseurl = responseCheckCDNStart.baseurl;
                        responseBaseUrl.urlflag = responseCheckCDNStart.urlflag;
                    }
                    try {
                        NetspeedUtil.downloadUrlBase = "http://" + responseBaseUrl.baseurl + "/";
                        NetspeedUtil.m_flag = Integer.parseInt(responseBaseUrl.urlflag);
                        Logutil.e(versionName + "_url:" + NetspeedUtil.downloadUrlBase);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logutil.e("Exception:" + e.toString());
                    }

                }
                // Posted whether or not the fetch succeeded, so a failure is retried after the
                // same ten minutes.
                mHandler.sendEmptyMessageDelayed(MSG_CHECK, DELAYMILLIS);
            }
        }).start();
    }

    private void init() {
        // The thread in getBaseUrl reads mContext, so this must run in onCreate, before any
        // onStartCommand.
        mContext = this;
    }
}
