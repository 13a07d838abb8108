/*
 * Runs on the IntentService worker thread for each start request. It reads the device MAC through
 * RegManage and calls saveReg1 with that MAC only when checkReg1 returns false for it.
 */
package com.pelsara.jyeducation8.service;

import android.app.IntentService;
import android.content.Intent;

import com.pelsara.reg2.RegManage;

public class AutoRegService extends IntentService {

    private static final String TAG = "AutoRegService";

    public AutoRegService() {
        super("AutoRegService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RegManage reg = new RegManage(this);
        String mac = reg.getMac();
        if(!reg.checkReg1(mac)){
            reg.saveReg1(mac);
        }
    }


}
