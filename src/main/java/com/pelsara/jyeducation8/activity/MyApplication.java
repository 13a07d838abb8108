/*
 * Prepares process-wide state once when the app starts, in a fixed order inside onCreate. It first
 * creates the storage folders, then registers with the WeChat SDK, then configures the OkGo HTTP
 * client. After that it points OkDownload at the APK folder and resumes unfinished downloads on a
 * background thread, and finally starts Umeng analytics. The download folder is among those
 * created by init, which runs first. The public static WeChat handle and flag are shared with
 * other classes.
 */
package com.pelsara.jyeducation8.activity;

import android.app.Application;
import android.content.Context;

import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.listener.LogDownloadListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    private final static String TAG = "MyApplication";

    /**
     * Set in init so the download-restore thread has a Context for its listeners.
     */
    private Context mContext;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信开放平台注册的appId

    public static IWXAPI iwxapi;

    public static boolean isRegister=false;//微信是否已经注册过

    @Override
    public void onCreate() {
        super.onCreate();

        init();

        regToWx();

        init_OkGo();

        init_OkDownload();

        initUM();
    }

    /**
     * Builds a list of seven directory paths and creates each one that is missing; mkdirs also
     * creates any missing parent folders.
     */
    private void init() {
        mContext = this;

        List<String> pathlist = new ArrayList<String>();
        pathlist.add(Constant.TEMP_PATH);
        pathlist.add(Constant.REGISTER_PATH_BASE);
        pathlist.add(Constant.APPICON_SAVEPATH);

        pathlist.add(Constant.VIDEO_PATH);
        pathlist.add(Constant.AUDIO_PATH);
        pathlist.add(Constant.APK_PATH);
        pathlist.add(Constant.APPMARKET_PATH);

        File file;
        for (String path : pathlist)
        {
            file = new File(path);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);



        // 将该app注册到微信
        iwxapi.registerApp(APP_ID);
    }

    /** 初始化OKgo网络库 */
    private void init_OkGo() {

        //以下设置的所有参数是全局参数,同样的参数可以在请求的时候再设置一遍,那么对于该请求来讲,请求中的参数会覆盖全局参数
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With print level NONE the interceptor logs nothing, so the colour level below has no
        // visible effect until the print level is raised.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别,决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        //log颜色级别,决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        // The interceptor is added as an application interceptor, so it sees each call once rather
        // than once per redirect or retry.
        builder.addInterceptor(loggingInterceptor);
        //全局的读取超时时间
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        //使用数据库保持cookie，如果cookie不过期，则一直有效
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));
        // https使用系统默认的证书校验

        OkGo.getInstance().init(this)                       //必须调用初始化
                .setOkHttpClient(builder.build())               //必须设置OkHttpClient
                .setRetryCount(5);
    }

    /** 初始化OKdownload下载库 */
    private void init_OkDownload() {
        // 配置你的下载文件夹
        OkDownload.getInstance().setFolder(Constant.APK_PATH);
        
        // 配置下载线程池
        OkDownload.getInstance().getThreadPool().setCorePoolSize(2);


        // 启动时重启未完成的下载
        new Thread(new Runnable() {

            // Runs off the main thread because reading the download records from the database
            // could otherwise block app startup.
            @Override
            public void run() {
                // Rebuilds tasks for every record still marked as downloading. Each task gets a
                // fresh listener keyed by its tag and is restarted, with at most two running at
                // once because of the pool size set above.
                for (DownloadTask task : OkDownload.restore(DownloadManager.getInstance().getDownloading())) {

                    //恢复出来的任务需要重新注册监听
                    task.register(new LogDownloadListener(mContext,task.progress.tag)).start();
                }
            }
        }).start();
    }

    private void initMTA() {

    }

    private void init_MTA(){

    }

    private void initUM() {
        // Initialises Umeng for a phone-class device; this must happen before MobclickAgent calls
        // such as the next line.
        UMConfigure.init(this,"YOUR_UMENG_APPKEY","Umeng",UMConfigure.DEVICE_TYPE_PHONE, "");
        // AUTO mode lets the SDK record activity page views itself, without manual page start and
        // end calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
