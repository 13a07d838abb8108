/*
 * Shows the .apk files found directly in the TF card storage folder as a numbered list and hands a
 * tapped file to MyUtility.openApkFile. onCreate binds views first so mLV_names exists, then scans
 * the folder synchronously and builds the adapter. It then attaches the click listener and sets
 * the adapter. The adapter and click handler both read mListNames, so its order is the list order.
 * A handler message can refresh the list, though this class never sends it.
 */
package com.pelsara.jyeducation8.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.common.ToastFactory;
import com.pelsara.jyeducation8.utility.Logutil;
import com.pelsara.jyeducation8.utility.MyUtility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class TfcardActivity extends FrameActivity implements AdapterView.OnItemClickListener{

    ListView mLV_names;

    private MyAdapter mAdapter;
    private Context mContext;
    private String mTfcardBasePath;
    private List<String> mListNames = new ArrayList<>();

    private static final int MSG_GET_FILE_OK = 10;
    /**
     * Returning false lets the Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_GET_FILE_OK:
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfcard_apkfilelist);

        // Must precede initListener and bindData, which use mLV_names and would hit a null list
        // view otherwise.
        ButterKnife.bind(this);

        initVariable();

        initListener();

        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no refresh reaches the adapter after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void bindData() {
        mLV_names.setAdapter(mAdapter);
    }

    private void initListener() {
        mLV_names.setOnItemClickListener(this);
    }

    private void initVariable() {
        mContext = this;

        mTfcardBasePath = MyUtility.getTFCardStoragePath(mContext);

        // list returns null when the path is not a readable directory, which the null check below
        // handles.
        File file = new File(mTfcardBasePath);
        String fileNameList[] = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // The match is case-sensitive, so a name ending in ".APK" is left out.
                if (s.endsWith(".apk"))
                    return true;
                else
                    return false;
            }
        });

        if (fileNameList != null) {
            for (int i = 0; i < fileNameList.length; i++) {
                //遍历指定目录下的apk文件
                mListNames.add(fileNameList[i]);
            }
        }

        // finish does not stop onCreate; the adapter is still created and bound, so later steps
        // never see a null adapter.
        if (mListNames.size() == 0) {
            ToastFactory.getToast(this, getString(R.string.tip_tfcardnoapkfiles), Toast.LENGTH_LONG).show();
            finish();
        }

        mAdapter = new MyAdapter();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade for every close, including the
        // empty-folder case.
        overridePendingTransition(android.R.anim.fade_in , android.R.anim.fade_out);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The clicked position indexes mListNames directly, matching the adapter, whose item id is
        // the position.
        File file = new File(mTfcardBasePath, mListNames.get(i));


        try {
            MyUtility.openApkFile(this , file);
        } catch (Exception e) {
            e.printStackTrace();
            Logutil.e(e.toString());
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListNames.size();
        }

        @Override
        public Object getItem(int i) {
            return mListNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();

                // Views are inflated once and reused through the ViewHolder tag on later calls.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_tfcard, null);

                viewHolder.name = (TextView) view.findViewById(R.id.tv_name);


                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Numbering is one-based: position 0 holding "a.apk" shows "1. a.apk".
            viewHolder.name.setText((String.valueOf(i+1) + ". " + mListNames.get(i)));

            return view;
        }

        class ViewHolder {

            /**
             * 名称
             */
            TextView name;
        }
    }

}
