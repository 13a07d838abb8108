/*
 * Shows a two-digit code as pictures and closes itself once the user's taps on a ten-key image
 * keypad either match it or stop matching it. onCreate draws the random code, reads which caller
 * opened it from Intent extras, finds the views and wires the clicks. The pictures and key sizes
 * are only laid out when the window gains focus, all scaled from the screen height. Each tap goes
 * through onClick into checkInputDigit, which sets a result code for a correct answer and
 * finishes. A tap on the background also finishes, with no result set.
 */
package com.pelsara.jyeducation8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.utility.MyUtility;

public class CheckDigitDialog extends FrameActivity implements View.OnClickListener{

    private static final String TAG = "CheckDigitDialog";
    /**
     * Public request and result codes shared with callers; a correct answer from the MainActivity
     * caller returns RESULTCODE_MAIN and from the warning caller RESULTCODE_WARN.
     */
    public static final int REQUESTCODE_MAIN=10;
    public static final int RESULTCODE_MAIN=11;
    public static final int REQUESTCODE_WARN=12;
    public static final int RESULTCODE_WARN=13;
    private static final int RANDOM_NUM=2;
    /**
     * Message code that MyHandler answers by re-running checkInputDigit.
     */
    private static final int SMG_WHAT_SHOWDIGIT=50;

    private RelativeLayout mLayout;
    private TextView mTV_shuru;
    private LinearLayout mLLayout1,mLLayout3;
    private ImageView mIVShuzi0,mIVShuzi1,mIVShuzi2,mIVShuzi3,mIVShuzi4,mIVShuzi5,mIVShuzi6,mIVShuzi7,mIVShuzi8,mIVShuzi9;

    private int mScrWidth,mScrHeight;
    /**
     * Indexed by digit value, so randomDigitPicId[7] is the picture of 7.
     */
    private int [] randomDigitPicId={R.mipmap.toadmin_pic_0,R.mipmap.toadmin_pic_1,R.mipmap.toadmin_pic_2,R.mipmap.toadmin_pic_3,R.mipmap.toadmin_pic_4,
            R.mipmap.toadmin_pic_5,R.mipmap.toadmin_pic_6,R.mipmap.toadmin_pic_7,R.mipmap.toadmin_pic_8,R.mipmap.toadmin_pic_9};
    private int []randomDigit=new int[RANDOM_NUM];
    private String randomDigitStr="";
    /**
     * The index of each key id is the digit it enters, which onClick relies on when it appends the
     * loop index.
     */
    private int [] digitBtnId={R.id.iv_shuzi0,R.id.iv_shuzi1,R.id.iv_shuzi2,R.id.iv_shuzi3,R.id.iv_shuzi4,R.id.iv_shuzi5,R.id.iv_shuzi6,R.id.iv_shuzi7,R.id.iv_shuzi8,R.id.iv_shuzi9};
    private String inputDigit="";

    private MyHandler mHandler;
    private int mSoundId ;


    /**
     * Stays 0 when no known extra is set, and then a correct answer sets no result code.
     */
    private int activityFlag=0;  //1-MainActivity  2-ParentManage  3-FangchenmiWarnActivity
    private final int MAINACTIVITY=1;
    private final int PARENTMANAGEACTIVITY=2;
    private final int FANGCHENMIWARNACTIVITY=3;


    // 得到状态栏的高度

    private int getStatusBarHeight()
    {
        // Falls back to 0 when the system has no status_bar_height dimension, so the dialog then
        // takes the full screen height.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_dialog);

        initVariable();
        initView();
        initListener();
    }

    private void initVariable(){
        DisplayMetrics dm = MyUtility.getDisplayMetrics(this);
        mScrWidth = dm.widthPixels;
        mScrHeight = dm.heightPixels;
        Log.e(TAG,"mScrHeight="+mScrHeight);
        randomDigitStr="";
        // Draws each digit in 0..9; a digit equal to the one before it is raised by one, with 9
        // wrapping to 0, so the two digits always differ: a draw of 4 then 4 gives "45", and 9
        // then 9 gives "90".
        for (int i=0;i<RANDOM_NUM;i++){
            randomDigit[i]=(int)(Math.random()*10);
            if (i>0){
                if (randomDigit[i]==randomDigit[i-1]) {
                    if (randomDigit[i] == 9) {
                        randomDigit[i] = 0;
                    } else {
                        randomDigit[i] += 1;
                    }
                }
            }
            randomDigitStr=randomDigitStr+randomDigit[i];
        }
        mHandler=new MyHandler();

        // The extras are checked in order and a later true one overwrites an earlier one, so if
        // several are set the warning caller wins.
        Intent intent=getIntent();
        if (intent!=null){
            if (intent.getBooleanExtra("MainActivity",false)) {
                activityFlag=MAINACTIVITY;
            }
            if (intent.getBooleanExtra("ParentManage",false)) {
                activityFlag=PARENTMANAGEACTIVITY;
            }
            if (intent.getBooleanExtra("FangchenmiWarnActivity",false)) {
                activityFlag=FANGCHENMIWARNACTIVITY;
            }
        }
    }

    private void initView(){
        mLayout=(RelativeLayout)findViewById(R.id.rlayout);
        mTV_shuru=(TextView)findViewById(R.id.tv_shurukuang);
        mLLayout1=(LinearLayout)findViewById(R.id.ll1);
        mLLayout3=(LinearLayout)findViewById(R.id.ll3);
        mIVShuzi0=(ImageView)findViewById(R.id.iv_shuzi0);
        mIVShuzi1=(ImageView)findViewById(R.id.iv_shuzi1);
        mIVShuzi2=(ImageView)findViewById(R.id.iv_shuzi2);
        mIVShuzi3=(ImageView)findViewById(R.id.iv_shuzi3);
        mIVShuzi4=(ImageView)findViewById(R.id.iv_shuzi4);
        mIVShuzi5=(ImageView)findViewById(R.id.iv_shuzi5);
        mIVShuzi6=(ImageView)findViewById(R.id.iv_shuzi6);
        mIVShuzi7=(ImageView)findViewById(R.id.iv_shuzi7);
        mIVShuzi8=(ImageView)findViewById(R.id.iv_shuzi8);
        mIVShuzi9=(ImageView)findViewById(R.id.iv_shuzi9);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initListener(){
        mIVShuzi0.setOnClickListener(this);
        mIVShuzi1.setOnClickListener(this);
        mIVShuzi2.setOnClickListener(this);
        mIVShuzi3.setOnClickListener(this);
        mIVShuzi4.setOnClickListener(this);
        mIVShuzi5.setOnClickListener(this);
        mIVShuzi6.setOnClickListener(this);
        mIVShuzi7.setOnClickListener(this);
        mIVShuzi8.setOnClickListener(this);
        mIVShuzi9.setOnClickListener(this);
        mLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Once two digits are in, further taps, the background included, are ignored until the
        // activity closes.
        if (inputDigit.length()>=2){
            // 已输入满2位数字
            return;
        }
        // A key press appends its digit, shows the running input and checks it at once, so a wrong
        // first digit closes the dialog before a second can be entered.
        for (int i=0;i<digitBtnId.length;i++){
            if (v.getId()==digitBtnId[i]){
                inputDigit=inputDigit+String.valueOf(i);
                mTV_shuru.setText(inputDigit);
                checkInputDigit();
            }
        }
        // The background layout is itself clickable, so tapping outside the keys cancels with no
        // result set.
        if (v.getId()==R.id.rlayout){
            finish();
        }

    }

    private void checkInputDigit(){
        // Two digits: the dialog closes either way, but only an exact match sets a result code
        // first.
        if (inputDigit.length()==2){
            if (randomDigitStr.equals(inputDigit)){
                // Only a correct answer sets a result code; ParentManage callers get RESULT_OK, and
                // a flag of 0 gets none, so it sees the default result just as on a wrong answer.
                switch (activityFlag){
                    case MAINACTIVITY:
                        setResult(RESULTCODE_MAIN);
                        break;
                    case PARENTMANAGEACTIVITY:
                        setResult(RESULT_OK);
                        break;
                    case FANGCHENMIWARNACTIVITY:
                        setResult(RESULTCODE_WARN);
                        break;
                }
            }
            finish();
        }else {
            // One digit: it must be a prefix of the code; for code "45", entering 3 closes at
            // once, while 4 waits for the second tap.
            if (!randomDigitStr.startsWith(inputDigit)){
                finish();
            }
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain, by which point the views are attached and their layout params
        // can be read and resized.
        if (!hasFocus)   return;

        //为了适配各个机型
        //宽度按基准比例1244:944由屏幕高度算出
        int scrWidth=(int)((float)mScrHeight*1244/944);

        FrameLayout.LayoutParams flp=(FrameLayout.LayoutParams)mLayout.getLayoutParams();
        Log.e(TAG,"flp.height="+flp.height);
        flp.width=scrWidth;
        // 设置窗体的高度为屏幕高度减去状态栏高度
        flp.height = mScrHeight - getStatusBarHeight();
        Log.e(TAG,"flp.height="+flp.height);
        mLayout.setLayoutParams(flp);

        //输入框
        RelativeLayout.LayoutParams rlpShurukuang=(RelativeLayout.LayoutParams)mTV_shuru.getLayoutParams();
        // Input box height is 15% of screen height and its width keeps a 528:108 ratio; at 720 px
        // that is 108 by 528 px with 86.4 px text.
        rlpShurukuang.topMargin=(int)(mScrHeight*0.34f);
        rlpShurukuang.height=(int)(mScrHeight*0.15f);
        rlpShurukuang.width=(int)(528*(float)rlpShurukuang.height/108);
        mTV_shuru.setLayoutParams(rlpShurukuang);
        float txtSize=rlpShurukuang.height*0.8f;
        mTV_shuru.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);

        //第一行数字图标
        RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams) mLLayout1.getLayoutParams();
        rlp.bottomMargin=(int)(mScrHeight*0.12f);
        mLLayout1.setLayoutParams(rlp);

        LinearLayout.LayoutParams llpShuzi=(LinearLayout.LayoutParams)mIVShuzi0.getLayoutParams();
        // Keys are 12% of the scaled width, about 113 px square at a 720 px screen height.
        int keySize=(int)(0.12f*scrWidth);
        llpShuzi.width =keySize;
        llpShuzi.height =keySize;
        llpShuzi.leftMargin=3;
        llpShuzi.topMargin=3;
        llpShuzi.rightMargin=3;
        llpShuzi.bottomMargin=3;
        // All ten keys are given the same LayoutParams object, so they always share one size and
        // margin.
        mIVShuzi0.setLayoutParams(llpShuzi);
        mIVShuzi1.setLayoutParams(llpShuzi);
        mIVShuzi2.setLayoutParams(llpShuzi);
        mIVShuzi3.setLayoutParams(llpShuzi);
        mIVShuzi4.setLayoutParams(llpShuzi);
        mIVShuzi5.setLayoutParams(llpShuzi);
        mIVShuzi6.setLayoutParams(llpShuzi);
        mIVShuzi7.setLayoutParams(llpShuzi);
        mIVShuzi8.setLayoutParams(llpShuzi);
        mIVShuzi9.setLayoutParams(llpShuzi);

        //第三行随机数字图片
        RelativeLayout.LayoutParams rlp3=(RelativeLayout.LayoutParams) mLLayout3.getLayoutParams();
        rlp3.topMargin=(int)(mScrHeight*0.18f);
        mLLayout3.setLayoutParams(rlp3);
        // Clearing first keeps later focus gains from adding a second set of code pictures.
        mLLayout3.removeAllViews();
        for (int i=0;i<RANDOM_NUM;i++){
            final ImageView pic=new ImageView(this);
            pic.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each code digit picks its picture through randomDigitPicId, sized like a keypad key
            // so the code and keys match.
            pic.setImageResource(randomDigitPicId[randomDigit[i]]);
            LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(keySize,keySize);
            llp.rightMargin=5;
            pic.setLayoutParams(llp);
            mLLayout3.addView(pic);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Every close path goes through here, so the fade applies whether the answer was right,
        // wrong or cancelled.
        this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    /**
     * Created in initVariable on the main thread, so it handles messages there and can call
     * checkInputDigit, which may touch views and finish the activity.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what=msg.what;
            if (what==SMG_WHAT_SHOWDIGIT){
                checkInputDigit();
            }
        }
    }

}
