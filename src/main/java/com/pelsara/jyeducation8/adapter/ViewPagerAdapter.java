/*
 * Splits a list of Appicon entries into pages of 18 and shows each page as a GridView in a
 * ViewPager. The constructor computes the page count and inflates one GridView per page up front.
 * instantiateItem fills the page's grid with its slice of entries and wires up clicks. destroyItem
 * only detaches that same view, so the page can be added again later. A click clears the entry's
 * red badge, records the click in the database on a background thread and, for app entries,
 * launches the app or falls back to its APK file.
 */
package com.pelsara.jyeducation8.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.utility.MyUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "ViewPagerAdapter";
    private final int SIZE = 18;
    private List<View> views;
    private LayoutInflater inflater;
    private List<Appicon> data;
    private Context mContext;
    private int num;

    public ViewPagerAdapter(Context context, List<Appicon> data) {
        views = new ArrayList();
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        // The page count is a ceiling division. For example, 40 entries give ceil(40 / 18.0) = 3
        // pages holding 18, 18 and 4 entries, and an empty list gives 0 pages. It is fixed here,
        // so entries added later do not add pages.
        num = (int) Math.ceil(data.size() / (float) SIZE);
        for (int i = 0; i < num; ++i) {
            views.add(inflater.inflate(R.layout.gridview, null));
        }
    }

    @Override
    public int getCount() {
        return num;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the key and the view are
        // compared by identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final GridView gridView = (GridView) views.get(position);
        final List<Appicon> pageData = new ArrayList<Appicon>();
        pageData.clear();
        // Takes up to 18 entries starting at position * 18. The last page stops at the end of the
        // list.
        for (int i = 0; i < SIZE; i++) {
            int index = position * SIZE + i;
            if (index < data.size()) {
                pageData.add(data.get(index));
            }
        }
        // A new GridViewAdapter is built each time the page is instantiated, so the grid reflects
        // the entries' current state.
        final GridViewAdapter adapter = new GridViewAdapter(gridView.getContext(), pageData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                final Appicon entity = pageData.get(index);
                // The badge is cleared in memory and the grid is refreshed at once. The database
                // row is updated below.
                if (null != entity.getRedpoint() && entity.getRedpoint() > 0) {
                    entity.setRedpoint(0);
                    adapter.notifyDataSetChanged();
                }
                try {
                    new Thread() {
                        @Override
                        public void run() {
                            BaseDao<Appicon> baseDaoApp = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
                            if (baseDaoApp != null) {
                                Appicon e = new Appicon();
                                // The second Appicon carries only the id and is passed to update
                                // together with the modified entity.
                                e.setId(entity.getId());
                                // Locking on the entity serialises concurrent clicks on it, so
                                // each increment and its database write happen together.
                                synchronized (entity) {
                                    entity.setClicknum(entity.getClicknum() + 1);
                                    int update = baseDaoApp.update(entity, e);
                                    Log.e(TAG, "update:" + update + ",clicknum:" + entity.getClicknum());
                                }
                            }
                        }

                    }.start();
                    if (entity.getType() == Constant.APPICON_TYPE_APP) {
                        try {
                            // An explicit component from the stored package and class name.
                            // NEW_TASK lets it start from a non-Activity context.
                            Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(new ComponentName(entity.getPackagename(), entity.getClassname()));
                            mContext.startActivity(intent);
                            ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "ActivityNotFoundException");
                            // If the app is not installed, the APK is looked up as APK_PATH plus
                            // the entry's file name and opened only if checkApkFile accepts it.
                            String APK_FULLNAME = Constant.APK_PATH + entity.getFilename();
                            if (MyUtility.checkApkFile(mContext, APK_FULLNAME)) {
                                File f = new File(APK_FULLNAME);
                                MyUtility.openApkFile(mContext, f);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

}
