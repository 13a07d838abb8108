/*
 * Keeps a per-second countdown of allowed usage time and opens FangchenmiWarnActivity when the
 * count hits zero. The count is held in the static mTimeCount and loaded from default
 * SharedPreferences in onStartCommand. It is written back, together with the Gson-serialized
 * AddictionEntity, at each zero crossing, on shutdown and in onDestroy. getFcmTimeCount starts a
 * fresh allowance from the gear chosen in FangchenmiSetActivity when the saved count is used up or
 * the saved day has passed. The entity's validTimes is decremented when more than
 * intervalMinuteTime minutes separate lastTime from now.
 */
package com.pelsara.jyeducation8.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import com.pelsara.jyeducation8.activity.FangchenmiSetActivity;
import com.pelsara.jyeducation8.activity.FangchenmiWarnActivity;
import com.pelsara.jyeducation8.entity.AddictionEntity;
import com.pelsara.jyeducation8.utility.DateTools;

import java.util.Timer;
import java.util.TimerTask;

public class FangchenmiService extends Service {
    public static final String KEY_FCM_TIME_COUNT = "KEY_FCM_TIME_COUNT";
    public static final String KEY_FCM_SET_ALL = "KEY_FCM_SET_ALL_STR";
    private static final String TAG = "FangchenmiService";
    private Context mContext;
    private Timer mTimer;
    private SharedPreferences mSharedPreferences;
    /**
     * Static, so every instance shares the remaining seconds, and the value outlives a service
     * restart within the same process.
     */
    private static int mTimeCount;
    private AddictionEntity mAddictionEntity;
    private BroadcastReceiver mBroadcastReceiver = null;

    public FangchenmiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        initVariable();
        mBroadcastReceiver = new ShutdownReceiver();
        // Registered at runtime so the remaining count is saved when the device powers off;
        // onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
    }

    public class BootCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "system start finish!");
        }
    }

    public class ShutdownReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "system closing...");
            // Saves before stopSelf so the count survives the power-off; onDestroy then saves once
            // more.
            saveFcmTimeCount(mTimeCount);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mTimer.cancel();

        // A used-up or negative count is stored as 30 seconds, so the next start does not read 0
        // and jump to a fresh full allowance in getFcmTimeCount.
        if (mTimeCount <= 0) {
            mTimeCount = 30;
        }
        saveFcmTimeCount(mTimeCount);

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // A null intent skips the reload and leaves mTimeCount at whatever the static already
        // holds.
        if (intent != null) {
            mTimeCount = getFcmTimeCount();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initVariable() {
        mContext = this;
        mTimer = new Timer();
        // Ticks every 1000 ms from now on, on the Timer's own background thread, so mTimeCount is
        // changed off the main thread.
        mTimer.schedule(mTimerTask, 0, 1000);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json = mSharedPreferences.getString(KEY_FCM_SET_ALL, null);
        // With no saved JSON a default AddictionEntity is used; otherwise the saved settings and
        // counters are restored.
        if (json == null) {
            mAddictionEntity = new AddictionEntity();
        } else {
            Gson gson = new Gson();
            mAddictionEntity = gson.fromJson(json, AddictionEntity.class);
        }
    }

    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Only the exact value 0 triggers the warning. The count is reloaded there, so it
            // restarts from the new value instead of running on below zero.
            mTimeCount--;
            if (mTimeCount == 0) {
                Intent intent = new Intent(mContext, FangchenmiWarnActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

                // A positive saved count is resumed. A saved 0, or a new day, gives a fresh
                // allowance from the gear setting.
                mTimeCount = getFcmTimeCount();
                if (mAddictionEntity.validTimes > 0) {
                    String nowDateTime = DateTools.getCurrentDateTime();
                    if (mAddictionEntity.lastTime == null || mAddictionEntity.lastTime.length() == 0)
                        mAddictionEntity.lastTime = DateTools.getCurrentDateTime();
                    // For example, lastTime 10:00 and now 10:45 with intervalMinuteTime 30 gives
                    // 45 > 30, so the count is reloaded again and one valid time is used up.
                    if (DateTools.getDiffMinute(mAddictionEntity.lastTime, nowDateTime) > mAddictionEntity.intervalMinuteTime) {
                        mTimeCount = getFcmTimeCount();
                        mAddictionEntity.validTimes--;
                    }
                }
                // Persisting here means a restart after the warning begins from the reloaded
                // value, not from zero.
                saveFcmTimeCount(mTimeCount);
            }
        }
    };

    private int getFcmTimeCount() {
        int time = mSharedPreferences.getInt(KEY_FCM_TIME_COUNT, 0);
        // a new day since the last save resets the count
        long days = DateTools.getIntervalDays(DateTools.getFormatDate(DateTools.getDateObj(mAddictionEntity.saveTime)), DateTools.getCurrentDate());
        // Setting saveTime to now means a second call on the same day sees days 0 and does not
        // reset again.
        if (days > 0) {
            mAddictionEntity.setSaveTime(DateTools.getCurrentTime());
            time = 0;
        }
        if (time <= 0) {
            int t = mSharedPreferences.getInt(FangchenmiSetActivity.KEY_FCM_SET, FangchenmiSetActivity.DEFAULT_GEAR_NUMBER);
            // The default gear means no limit. Integer.MAX_VALUE seconds is about 68 years, so the
            // timer task never reaches zero in practice.
            if (t == FangchenmiSetActivity.DEFAULT_GEAR_NUMBER) time = Integer.MAX_VALUE;
            else {
                // Minutes are turned into seconds. For example, GEAR_START 10, GEAR_STEP 5 and
                // gear t 2 give (10 + 5*2)*60 = 1200 seconds.
                time = ((FangchenmiSetActivity.GEAR_START + FangchenmiSetActivity.GEAR_STEP * t) * 60);//seconds
            }
            // A fresh allowance sets validTimes to timesOfDay - 1, so 3 times a day gives 2. It is
            // 0 when timesOfDay is 0 or less.
            mAddictionEntity.setValidTimes((mAddictionEntity.timesOfDay > 0) ? mAddictionEntity.timesOfDay - 1 : 0);
        }
        Log.d(TAG, "getFcmTimeCount()=" + time);
        // These values stay in memory only until saveFcmTimeCount writes the entity out.
        mAddictionEntity.setTimeCount(time);
        mAddictionEntity.setUseTime(time);
        return time;
    }

    private void saveFcmTimeCount(int timecount) {
        mAddictionEntity.setTimeCount(timecount);//update value to save
        mAddictionEntity.setSaveTime(DateTools.getCurrentTime());
        Gson gson = new Gson();
        String json = gson.toJson(mAddictionEntity);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_FCM_TIME_COUNT, timecount);
        editor.putString(KEY_FCM_SET_ALL, json);
        // apply writes asynchronously; the int and the JSON copy of the count go out together in
        // one edit.
        editor.apply();
    }

    /**
     * Only the int is cleared, so the next getFcmTimeCount sees 0 and starts a fresh allowance.
     * The stored JSON entity keeps its old timeCount.
     */
    public static void resetFcmTimeCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_FCM_TIME_COUNT, 0);
        editor.apply();
    }
}
