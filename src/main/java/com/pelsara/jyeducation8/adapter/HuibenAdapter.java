/*
 * Binds Appicon entries to icon cells in a RecyclerView, with the same screen-based icon sizing,
 * Glide loading and red-dot display as the grid adapter. Tapping an icon launches an activity in
 * another package with the entry's file path. The tap also clears the entry's red dot and rebinds
 * the list. A background thread then increments the entry's click count and writes the entry
 * through BaseDao.
 */
package com.pelsara.jyeducation8.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Common;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.utility.Logutil;
import com.pelsara.jyeducation8.utility.MyUtility;

import java.util.List;

public class HuibenAdapter extends RecyclerView.Adapter<HuibenAdapter.ViewHolder> {

    private static final String TAG = "HuibenAdapter" ;
    private Context mContext;
    private List<Appicon> data;

    private int mScrHeight;         // 屏幕像素高
    private int mScrWidth;          // 屏幕像素宽

    // 每列的item个数
    private final int numColumns = 6;

    // 每页几行
    private final int numLines = 3;

    /**
     * Looks up the cell's views once so that rebinding does not search the hierarchy again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView name , redpoint;

        ViewHolder(View view){
            super(view);

            icon = (ImageView) view.findViewById(R.id.icon) ;
            name = (TextView) view.findViewById(R.id.name) ;
            redpoint = (TextView) view.findViewById(R.id.redpoint) ;
        }
    }

    /**
     * The list is kept by reference, so the red-dot and click-count changes made on tap are
     * visible in the caller's list; it must be non-null for getItemCount.
     */
    public HuibenAdapter(Context context, List<Appicon>  data){
        this.data =data;
        this.mContext = context;

        DisplayMetrics dm = MyUtility.getDisplayMetrics(context) ;
        mScrHeight = dm.heightPixels ;
        mScrWidth= dm.widthPixels ;
    }

    @Override
    public int getItemCount() {
        return data.size() ;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // A position past the end is only logged, and the cell keeps its previous content.
        if (i >= data.size()) {
            Logutil.e("this.data.size()="+data.size()+",position="+i) ;
            return ;
        }

        final Appicon entity = data.get(i);

        // 根据屏幕尺寸自适应图标大小
        int maxHeight = mScrHeight - (int) (mScrHeight * 0.16f) ;
        int maxWidth = mScrWidth ;

        // 图标高宽,取高宽最小值的0.3倍(每页3行)
        int iconWidth = Math.min((int) (maxWidth * 0.167f), (int) (maxHeight * 0.3f));
        int iconHeight = iconWidth ;

        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        // 水平间距
        iconLayoutParams.leftMargin = (maxWidth - iconWidth * numColumns) / numColumns / 2;
        // 垂直间距
        iconLayoutParams.bottomMargin = (maxHeight - iconHeight * numLines) / numLines / 2;

        viewHolder.icon.setLayoutParams(iconLayoutParams);

        RequestOptions options_image = new RequestOptions() ;
        options_image.timeout(30000) ;
        options_image.centerCrop() ;
        options_image.placeholder(R.mipmap.icon_loading) ;
        options_image.error(R.mipmap.icon_loaderror) ;

        // No disk cache strategy is set here, so Glide's default applies.
        options_image.override(iconWidth, iconHeight) ;

        options_image.format(DecodeFormat.PREFER_RGB_565) ;

        String BASE_WEB = NetspeedUtil.downloadUrlBase;
        String storeUrl = BASE_WEB+"data/serverfiles/";

        String downloadUrl = storeUrl + entity.getIconname() ;
        if(Common.isMainThread()) {
            Glide.with(mContext).load(downloadUrl).apply(options_image).into(viewHolder.icon) ;
        }

        if (entity.getRedpoint()!=null && entity.getRedpoint() > 0) {
            // 根据icon的大小,显示红点的大小
            int redPointSize = iconWidth / 6 ;

            RelativeLayout.LayoutParams redLayoutParams = (RelativeLayout.LayoutParams) viewHolder.redpoint.getLayoutParams();
            redLayoutParams.width = redPointSize;
            redLayoutParams.height = redPointSize;
            viewHolder.redpoint.setLayoutParams(redLayoutParams);

            viewHolder.redpoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redpoint.setVisibility(View.GONE);
        }

        // Set again on each bind, so the handler always acts on the entry bound to this cell most
        // recently.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                runHuiben(entity);

                // Clears the dot on the shared entry and rebinds all rows, which hides the red dot
                // on the next bind.
                if (entity.getRedpoint()!=null && entity.getRedpoint() > 0) {
                    // 更新数据
                    entity.setRedpoint(0) ;
                    notifyDataSetChanged();
                }

                // 绘本的点击量加1
                new Thread() {
                    public void run () {
                        BaseDao baseDao_appicon = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
                        if (baseDao_appicon != null) {
                            synchronized (entity) {
                                entity.setClicknum(entity.getClicknum() + 1) ;

                                Appicon where = new Appicon() ;
                                where.setId(entity.getId()) ;
                                // update receives the whole entry and a new Appicon holding only
                                // the entry's id; the result is only logged.
                                int ret = baseDao_appicon.update(entity, where) ;
                                Log.e(TAG, "update:"+ret+",clicknum:"+entity.getClicknum()) ;
                            }
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // Inflated without a parent, so the cell's root layout params from the layout file are not
        // used.
        View  view = View.inflate(viewGroup.getContext(),R.layout.gridview_item,null) ;
        return new HuibenAdapter.ViewHolder(view);
    }

    /**
     * Starts the fixed component in pkg with ACTION_MAIN and NEW_TASK, passing Constant.VIDEO_PATH
     * plus the entry's file name as "path_file". A missing target activity or a context that is
     * not an Activity ends in the catch, which only prints the stack trace.
     */
    private void runHuiben(Appicon entity) {
        if (entity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("path_file", Constant.VIDEO_PATH+entity.getFilename());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String pkg = "com.pelsara.huibengushi" ;
                String cls = "com.pelsara.huibengushi.activity.DispatchActivity" ;

                ComponentName componentName = new ComponentName(pkg, cls);
                intent.setComponent(componentName);

                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace() ;
            }
        }
    }

}
