/*
 * Shows a list of categories that a presenter fetches, and for the selected category swaps in an
 * AppFragment set up with that category's type. onCreate binds the views, starts a version check
 * on a background thread and asks the presenter for type 1. The presenter answers through
 * showClassify, which installs a new adapter, selects row 0 and loads that row's fragment. Two
 * toggle buttons switch between fetch types 1 and 2, clearing the list first. Row clicks replace
 * the fragment and highlight the row. curPosition and m_data are shared by showClassify, the click
 * listener and updateFragment, so the fragment shown matches a row of the last list delivered.
 */
package com.pelsara.jyeducation8.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.adapter.ListViewAdapter;
import com.pelsara.jyeducation8.bean.Classify;
import com.pelsara.jyeducation8.dialogFragment.TipUpdateDialog;
import com.pelsara.jyeducation8.fragment.AppFragment;
import com.pelsara.jyeducation8.presenter.ClassifyPresenter;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.pelsara.jyeducation8.view.IClassifyView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class Appmarket0Activity extends FrameActivity implements IClassifyView {
    /**
     * Empty adapter made in onCreate. clearAdapter reuses it to blank the list while a new fetch
     * is pending.
     */
    private ListViewAdapter m_adapter;
    private ClassifyPresenter presenter;
    private List<Classify> m_data;
    /**
     * Index of the row whose fragment is shown. It stays -1 until a non-empty list arrives, so the
     * first click never matches it.
     */
    private int curPosition = -1;

    Button mBtn_app;
    Button mBtn_huiben;
    ListView mListview;

    /**
     * Tapping the button that is already selected does nothing, so repeated taps never refetch.
     * Otherwise the selection moves to this button, the list is blanked and type 1 is requested.
     */
    void click_app() {
        if (mBtn_app.isSelected())
            return;
        mBtn_app.setSelected(true);
        mBtn_huiben.setSelected(false);
        clearAdapter();
        //请求数据
        presenter.fetch(1);
    }

    /**
     * Mirror of click_app for type 2: it only acts when this button is not already selected.
     */
    void click_huiben() {
        if (mBtn_huiben.isSelected())
            return;
        mBtn_huiben.setSelected(true);
        mBtn_app.setSelected(false);
        clearAdapter();
        //请求数据
        presenter.fetch(2);
    }

    /**
     * Puts the shared empty adapter back on the list, so old rows disappear until showClassify
     * installs the new data.
     */
    private void clearAdapter() {
        mListview.setAdapter(m_adapter);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appmarket);
        // Must run before any use of mBtn_app, mBtn_huiben or mListview, because the generated
        // binding class assigns those fields.
        ButterKnife.bind(this);
        // Runs on its own thread because checkUpdate makes a blocking network call.
        checkUpdateInBackground();
        presenter = new ClassifyPresenter(this);
        //adapter一开始没有数据
        m_adapter = new ListViewAdapter(this, new ArrayList<Classify>());
        getIntent();
        //请求数据
        presenter.fetch(1);
        mBtn_app.setVisibility(View.VISIBLE);
        // Only the app button is shown, so type 1 is the one that starts selected.
        mBtn_huiben.setVisibility(View.GONE);
        mBtn_app.setSelected(true);
        initListener();
    }

    @Override
    public void showClassify(List<Classify> data) {
        // Kept so that updateFragment can read the type of whichever row is chosen later.
        m_data = data;
        ListViewAdapter adapter = new ListViewAdapter(this, data);
        mListview.setAdapter(adapter);
        // For a null or empty list no row is selected and the fragment already in the frame stays.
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
                // Clicking the row that is already shown returns early, so the same fragment is
                // not rebuilt.
                if (curPosition == position)
                    return;
                else
                    curPosition = position;
                updateFragment(position);
                // Reads the adapter from parent rather than m_adapter, because showClassify
                // installs a new adapter on every delivery.
                ListViewAdapter adapter = (ListViewAdapter) parent.getAdapter();
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();//需要立刻刷新，点击后应该立刻有「背景色改变」的反馈
            }
        });
    }

    /**
     * Builds a new AppFragment on each call, passes the row's type under "type" and replaces
     * whatever is in R.id.framelayout. position must be a valid index into m_data.
     */
    private void updateFragment(int position) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment appFragment = new AppFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", m_data.get(position).getType());
        appFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.framelayout, appFragment);
        fragmentTransaction.commit();
    }

    private void checkUpdateInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }).start();
    }

    private void checkUpdate() {
        // With no active network the check is skipped without any message.
        if (!MyUtility.isNetworkActive(this))
            return ;
        try {
            String url = getString(R.string.url_check_update);
            GetRequest request = OkGo.get(url);
            // execute() is synchronous and blocks until the response arrives, which is why this
            // method runs off the UI thread.
            Response response = request.tag(url).execute();

            if (null != response && HttpURLConnection.HTTP_OK == response.code()) {
                ResponseBody body = response.body();
                if (null != body) {
                    String result = body.string();
                    // Expects JSON with versionCode, versionName and apkFileName. A missing key
                    // makes getInt or getString throw, and the catch below handles it.
                    if (result.length() > 0) {
                        JSONObject jsonObject = new JSONObject(result);
                        int versionCode = jsonObject.getInt("versionCode");
                        String versionName = jsonObject.getString("versionName");
                        String apkFileName = jsonObject.getString("apkFileName");
                        // Strictly greater only. For example, server 12 against installed 11 shows
                        // the dialog, while 11 against 11 does not.
                        if (versionCode > MyUtility.getVersionCode(Appmarket0Activity.this)) {
                            final TipUpdateDialog tipUpdateDialog = TipUpdateDialog.newInstance(versionCode, versionName, apkFileName);
                            // Shown on the main thread, as the fragment manager requires. The
                            // time-based tag makes each shown dialog's tag distinct.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tipUpdateDialog.show(getFragmentManager(), "dialog" + System.currentTimeMillis());
                                }
                            });
                        }
                    }
                }
            }
            if (null != response) response.close();
        } catch (Exception e) {
            // Any network, IO or JSON failure is only printed, and no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
