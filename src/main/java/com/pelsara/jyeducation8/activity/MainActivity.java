package com.pelsara.jyeducation8.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.adapter.ViewPagerAdapter;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.bean.User;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.common.DepthPageTransformer;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.dialogFragment.TipUpdateDialog;
import com.pelsara.jyeducation8.entity.IPAddress;
import com.pelsara.jyeducation8.listener.LogDownloadListener;
import com.pelsara.jyeducation8.listener.ViewPagerOnPageChangeListener;
import com.pelsara.jyeducation8.model.ApkModel;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.presenter.AppiconPresenter;
import com.pelsara.jyeducation8.service.FangchenmiService;
import com.pelsara.jyeducation8.utility.DateTools;
import com.pelsara.jyeducation8.utility.IPUtil;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.pelsara.jyeducation8.view.IAppiconView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.register.RegisterManager;

/**
 * Home screen. It shows installed apps and fully downloaded picture-book videos as ViewPager
 * pages, with a radio-button page indicator, five navigation buttons and a coin count. onCreate
 * binds views, sizes button text, starts FangchenmiService, requests storage permission and
 * creates data folders. It then starts threads that check for an app update and, after two
 * seconds, install or download the companion picture-book app. Each onResume fetches icons through
 * AppiconPresenter, whose result arrives in showAppicons. It also starts a thread that reads or
 * creates the local user and shows its coin count. Those runnables post their view updates and
 * dialog through runOnUiThread.
 */
public class MainActivity extends FrameActivity implements IAppiconView {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 1;
    private Context mContext;

    ViewPager mViewPager;
    RadioGroup mRadioGroup;

    Button mBtn_market;
    Button mBtn_downloadmanage;
    Button mBtn_parentmanage;
    Button mBtn_getcoin;
    Button mBtn_huiben;

    TextView mTv_coinnum;

    /**
     * Screen size in pixels, read in initVariable. mScrWidth sets the button text size.
     */
    private int mScrHeight, mScrWidth;

    private static final String TAG = "MainActivity";
    /**
     * Created in initVariable. Its MAC address is the prefix of the local user's name.
     */
    private RegisterManager mRegisterInfoManager;

    //exit prompt
    private long mExitTime = 0;

    private Runnable mRunnable_checkRegister = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Runs checkUpdate off the UI thread because checkUpdate makes a blocking network call.
     */
    private Runnable mRunnable_checkUpdate = new Runnable() {
        @Override
        public void run() {
            checkUpdate();
        }
    };

    /**
     * On a background thread, because the database query and the synchronous OkGo call block. It
     * reads the first stored user. If that user's name starts with this device's MAC address, it
     * shows that user's coin count. Otherwise it treats this as a first run: it shows the default
     * coin count, inserts a new local user and posts the same fields as JSON to the url_addUser
     * address.
     */
    private Runnable mRunnable_checkUser = new Runnable() {
        @Override
        public void run() {
            BaseDao userDao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, User.class);
            // Without a DAO, nothing happens and the coin text keeps whatever it had.
            if(userDao != null){
                String macAddress = mRegisterInfoManager.getMacAddress();
                boolean notExist = true;
                List<User> list = userDao.query(new User());
                if(list != null && list.size() > 0){
                    User user = list.get(0);
                    // Names are built as MAC plus a time string, so a user created on this device
                    // matches. A first record whose name has another prefix is treated as a first
                    // run.
                    if (user.getName().startsWith(macAddress)) {
                        notExist = false;

                        //update coin num
                        final User coinNumUser = user;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv_coinnum.setText(getString(R.string.tv_text_coinnum, String.valueOf(coinNumUser.getGoldcount())));
                            }
                        });
                    }
                }

                if(notExist){
                    //first run: add the user locally and on the server
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTv_coinnum.setText(getString(R.string.tv_text_coinnum, String.valueOf(Constant.COIN_NUM_DEFAULT)));
                        }
                    });

                    IPAddress ipinfo = IPUtil.getInternetIP();
                    String name = macAddress + DateTools.getHourMinuteSecondMillisecond();
                    // The local row is inserted before the upload. On later runs the user then
                    // matches, so the upload is not attempted again, whatever its result.
                    userDao.insert(new User(null, name, "",
                            "",DateTools.getCurrentDateTime(), DateTools.getCurrentDateTime(),
                            Constant.COIN_NUM_DEFAULT, ipinfo.toString2()));

                    Response response;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", name);
                        jsonObject.put("nickname", "");
                        jsonObject.put("password", "");
                        jsonObject.put("createdate", DateTools.getCurrentDateTime());
                        jsonObject.put("modifydate", DateTools.getCurrentDateTime());
                        jsonObject.put("goldcount", Constant.COIN_NUM_DEFAULT);
                        jsonObject.put("ipinfo", ipinfo.toString2());

                        String url = getString(R.string.url_addUser);
                        // execute() is OkGo's synchronous call. The request is tagged with its own
                        // URL.
                        response = OkGo.<String>post(url).tag(url)
                                .upJson(jsonObject)
                                .execute();
                        if(response != null && HttpURLConnection.HTTP_OK == response.code()){
                            ResponseBody responseBody = response.body();
                            if(responseBody != null){
                                // The server reply is only logged and does not change local state.
                                Log.e(TAG, "addUser:" + responseBody.string());
                            }
                        }
                        if(response != null) response.close();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Shows TipUpdateDialog only when the server's versionCode is strictly greater than the
     * installed one. For example, 12 against 11 shows it, and 11 against 11 does not. Nothing is
     * shown when there is no network, the status is not 200, or the body is empty. A reply missing
     * versionCode, versionName or apkFileName throws JSONException, which is caught and printed.
     */
    private void checkUpdate(){
        //network is not active
        if(!MyUtility.isNetworkActive(this)){
            return;
        }

        try {
            String url = getString(R.string.url_check_update);
            Response response = OkGo.<String>get(url).tag(url).execute();
            if(response != null && HttpURLConnection.HTTP_OK == response.code()){
                ResponseBody responseBody = response.body();
                if(responseBody != null){
                    String result = responseBody.string();
                    if(result.length() > 0) {
                        JSONObject jsonObject = new JSONObject(result);
                        int versionCode = jsonObject.getInt("versionCode");
                        String versionName = jsonObject.getString("versionName");
                        String apkFileName = jsonObject.getString("apkFileName");
                        if(versionCode > MyUtility.getVersionCode(this)){
                            final TipUpdateDialog tipUpdateDialog = TipUpdateDialog.newInstance(versionCode, versionName, apkFileName);
                            //shown on the main thread, as the fragment manager requires
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The tag includes the current time, so each dialog shown gets
                                    // a different tag.
                                    tipUpdateDialog.show(getFragmentManager(), "dialog"+System.currentTimeMillis());
                                }
                            });
                        }
                    }
                }
            }
            if(response != null) response.close();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as HuibenActivity's check, except it runs on the caller's thread. onCreate calls
     * it from a thread that first sleeps for two seconds.
     */
    private void check_huibengushi(){
        final String packageName = "com.pelsara.huibengushi";

        //未安装
        if(MyUtility.isAvailableApplication(this,packageName) == null){
            String filepath = Constant.APK_PATH + "HuiBenGuShi.apk";

            if(MyUtility.checkApkFile(this,filepath)){
                File file = new File(filepath);
                MyUtility.openApkFile(this, file);
            }else {
                try {
                    String downloadUrlBase = NetspeedUtil.downloadUrlBase + "data/serverfiles/";
                    String url = downloadUrlBase + "HuiBenGuShi.apk";

                    ApkModel apkModel = new ApkModel("HuiBenGuShi.apk", url, Constant.APK_PATH);
                    createDownload(apkModel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as HuibenActivity.createDownload. The folder set here stays on the shared OkDownload
     * instance.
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

    private void initListener() {
        // The listener gets both the radio group and the pager, so it can update the indicator
        // when the page changes.
        mViewPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener(mRadioGroup, mViewPager));
   }

    /**
     * Uses bound views, so it must run after ButterKnife.bind.
     */
    private void initVariable() {
        mContext = this;
        mRegisterInfoManager = new RegisterManager(this);

        //获取屏幕高宽分辨率
        DisplayMetrics dm = MyUtility.getDisplayMetrics(this);
        mScrHeight = dm.heightPixels;
        mScrWidth = dm.widthPixels;

        //effect
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        // Button text size is the screen width divided by 45 in raw pixels, with integer division.
        // For example, 1920 px gives 42 px, because 1920/45 is truncated from 42.67.
        mBtn_market.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth/45);
        mBtn_downloadmanage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth/45);
        mBtn_parentmanage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth/45);
        mBtn_getcoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth/45);
        mBtn_huiben.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth/45);
    }

    /**
     * Rebuilds the indicator with one radio button per page. It reads the pager's adapter, so it
     * is called only after showAppicons has set one.
     */
    private void initViewpagerIndicator() {
        //clear button
        mRadioGroup.removeAllViews();

        //add button
        //获取ViewPager数据适配器
        PagerAdapter adapter=mViewPager.getAdapter();
        //获取ViewPager数据个数
        int count=adapter.getCount();
        for(int i=0; i < count; i++){
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
            radioButton.setBackgroundResource(R.drawable.viewpager_bg);

            // Both sizes are 5 dp, which gives a square dot. The margins below are raw pixels, not
            // dp.
            int radiusPx = MyUtility.dp2px(this, 5); //转换之后的px像素
            int heightPx = MyUtility.dp2px(this, 5); //转换之后的px像素

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(radiusPx, heightPx);
            params.leftMargin = 10;
            params.bottomMargin = 10;
            radioButton.setLayoutParams(params);

            // The button's id equals its page index, so check(0) below selects the first page's
            // dot.
            radioButton.setId(i);
            mRadioGroup.addView(radioButton);
        }

        //first selected
        mRadioGroup.check(0);
    }

    /**
     * Returns true and shows the exit toast when more than 2000 ms have passed since the last
     * prompt. Returning true consumes the back press. Otherwise it returns false so default
     * handling runs. For example, a press at time t prompts; a press at t+1500 exits; a press at
     * t+2500 would prompt again.
     */
    private boolean promptExit(){
        if((System.currentTimeMillis()-mExitTime) > 2000){
            Toast.makeText(MainActivity.this, getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

            return true;
        }

        return false;
    }

    /**
     * The request is asynchronous and only made when permission is missing. onCreate goes straight
     * on to createDefaultFolders, so mkdirs there can fail before the user answers. That failure
     * is only logged.
     */
    protected void checkSDCardPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    /**
     * Called by MainActivity_ViewBinding's debounced listeners. These handlers are package-private
     * so that class can reach them.
     */
    void click_market() {
        Intent intent = new Intent(MainActivity.this, AppmarketActivity.class);
        startActivityFadein(intent);
    }

    void click_downloadManage() {
        Intent intent = new Intent(MainActivity.this, DownloadAllActivity.class);
        startActivityFadein(intent);
    }

    void click_parentManage() {
        Intent intent = new Intent(MainActivity.this, ParentManageActivity.class);
        startActivityFadein(intent);
    }

    void click_getCoin() {
        Intent intent = new Intent(MainActivity.this, GetCoinActivity.class);
        startActivityFadein(intent);
    }

    void click_huiben() {
        Intent intent = new Intent(MainActivity.this, HuibenActivity.class);
        startActivityFadein(intent);
    }

    /**
     * Folders that already exist are skipped. A failed mkdirs is logged, not thrown, so later
     * folders are still tried.
     */
    public void createDefaultFolders(){
        List<String> list = new ArrayList<>();
        list.add(Constant.TEMP_PATH);
        list.add(Constant.STUDYAPPDATA_SAVEPATH);
        list.add(Constant.REGISTER_PATH_BASE);
        list.add(Constant.DOWNLOAD_SAVEPATH);
        list.add(Constant.VIDEO_PATH);
        list.add(Constant.APK_PATH);
        list.add(Constant.APPICON_SAVEPATH);

        for(String folder : list){
            File f = new File(folder);
            if (!f.exists() && !f.mkdirs()) {
                Log.e(TAG, "mkdirs failed:" + folder);
            }
        }
    }

    /**
     * Creates one folder per child name under baseFolder. For example, base "/sd/app" with
     * children {"a","b"} creates "/sd/app/a" and "/sd/app/b". A failure is logged and the loop
     * continues.
     */
    public void createFolders(String baseFolder, String[] childrenFolders){
        String folders = "";

        for(int i=0; i<childrenFolders.length; i++) {
            if (baseFolder.endsWith(File.separator)) {
                folders = baseFolder + File.separator + childrenFolders[i];
            } else {
                folders = baseFolder + File.separator + childrenFolders[i];
            }

            File f = new File(folders);
            if (!f.exists() && !f.mkdirs()) {
                Log.e(TAG, "mkdirs failed:" + folders);
            }
        }
    }
    //######FrameActivity###############################################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before initVariable and initListener, which both use the bound views.
        ButterKnife.bind(this);
        initVariable();
        // Started here and stopped in onDestroy.
        startService(new Intent(this, FangchenmiService.class));

        //get write external storage permission for save download file...
        checkSDCardPermission();

        createDefaultFolders();

        //check register code
        new Thread(mRunnable_checkRegister).start();

        //check update
        new Thread(mRunnable_checkUpdate).start();

        initListener();

        //delay 2 seconds,then check and download
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                    check_huibengushi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(this, FangchenmiService.class);
        stopService(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a BACK release within the prompt window reaches super.onKeyUp, which lets the
            // default back handling run.
            if(promptExit()){
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                //if interaction is cancelled,the result  array is empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Successful access");
                } else {
                    // showMsg is inherited from FrameActivity. Only denial gets a user-visible
                    // message; success is just logged.
                    showMsg(R.string.tip_cannot_download);
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the pages and the coin count refresh whenever the screen
        // returns to the front.
        AppiconPresenter appiconPresenter = new AppiconPresenter(this);
        appiconPresenter.fetch();

        new Thread(mRunnable_checkUser).start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    //##########IAppiconView###################################################
    @Override
    public void showAppicons(List<Appicon> appicons) {
        // APP icons are kept only if their package is installed. HUIBEN icons are kept only if the
        // file under VIDEO_PATH exists and its length equals the recorded filesize. Every other
        // type is dropped. For example, a 1048576-byte video with only 524288 bytes on disk, as
        // from a partial download, is skipped.
        List<Appicon> newAppicons = new ArrayList<>();
        for(Appicon appicon : appicons){
            if(appicon.getType() == Constant.APPICON_TYPE_APP){ //an installed app, or a picture-book file
                if(MyUtility.isAvailableApplication(this,appicon.getPackagename()) == null){
                    continue;
                }
            }else if(appicon.getType() == Constant.APPICON_TYPE_HUIBEN){
                //check file is exist and complete
                String filepath = Constant.VIDEO_PATH + appicon.getFilename();
                File file = new File(filepath);
                if(!file.exists() || file.length() != appicon.getFilesize()){
                    continue;
                }
            }else{
                continue;
            }

            newAppicons.add(appicon);
        }

        //add viewpager
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, newAppicons);
        // A new adapter replaces the old one, so the indicator has to be rebuilt afterwards.
        mViewPager.setAdapter(adapter);

        //add button
        initViewpagerIndicator();
    }

    /**
     * Used by the click handlers. The fade override must follow startActivity to apply to that
     * transition.
     */
    void startActivityFadein(Intent intent){
        startActivity(intent);
        //设置fade_in/out效果
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
