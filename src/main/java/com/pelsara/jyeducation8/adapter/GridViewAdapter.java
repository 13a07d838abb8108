/*
 * Supplies grid cells for a list of Appicon entries. Each cell shows an icon loaded with Glide
 * from the server files path under NetspeedUtil.downloadUrlBase, plus a red dot when the entry's
 * redpoint count is positive. Icon size and margins come from the screen size read in the
 * constructor, laid out for six columns and three rows per page. Cells are reused through a
 * ViewHolder kept as the view's tag.
 */
package com.pelsara.jyeducation8.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Common;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.utility.MyUtility;

import java.util.List;

public class GridViewAdapter extends BaseAdapter{

    private static final String TAG = "GridViewAdapter" ;
    private Context mContext;
    private LayoutInflater inflater;
    private List<Appicon>  data;

    private int mScrHeight;         // 屏幕像素高
    private int mScrWidth;          // 屏幕像素宽

    // 每列的item个数
    private final int numColumns = 6;

    // 每页几行
    private final int numLines = 3;

    /**
     * data must be non-null, as getCount reads its size directly; the screen size is read once
     * here and not refreshed later.
     */
    public GridViewAdapter(Context context,  List<Appicon> data){
        this.mContext = context;
        inflater=LayoutInflater.from(mContext);
        this.data=data;

        DisplayMetrics dm = MyUtility.getDisplayMetrics(context) ;
        mScrHeight = dm.heightPixels ;
        mScrWidth= dm.widthPixels ;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder ;
        if(view==null){
            holder=new ViewHolder();
            // Inflated with no parent, so the layout root's own layout params are not applied.
            view=inflater.inflate(R.layout.gridview_item,null);
            holder.icon= (ImageView) view.findViewById(R.id.icon);
            holder.name= (TextView) view.findViewById(R.id.name);
            holder.redpoint= (TextView) view.findViewById(R.id.redpoint);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        // A position past the end falls back to the first entry.
        if (position >= data.size()) {
            position = 0 ;
        }

        Appicon entity = data.get(position) ;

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

        holder.icon.setLayoutParams(iconLayoutParams);

        RequestOptions options_image = new RequestOptions() ;
        // Timeout is in milliseconds, so a load gives up after 30 seconds and the error image is
        // shown.
        options_image.timeout(30000) ;
        options_image.centerCrop() ;
        options_image.placeholder(R.mipmap.icon_loading) ;
        options_image.error(R.mipmap.icon_loaderror) ;

        // Decodes at icon size, caches both original and resized data on disk, and prefers RGB_565
        // to halve bitmap memory.
        options_image.override(iconWidth, iconHeight) ;
        options_image.diskCacheStrategy(DiskCacheStrategy.ALL) ;
        options_image.format(DecodeFormat.PREFER_RGB_565) ;

        String BASE_WEB = NetspeedUtil.downloadUrlBase;
        String storeUrl = BASE_WEB+"data/serverfiles/";

        String downloadUrl = storeUrl + entity.getIconname() ;

        // The load is only started on the main thread; otherwise the reused icon view keeps
        // whatever image it had.
        if(Common.isMainThread()) {
            Glide.with(mContext).load(downloadUrl).apply(options_image).into(holder.icon) ;
        }

        if (entity.getRedpoint()!=null && entity.getRedpoint()>0) {
            // 根据icon的大小,显示红点的大小
            int redPointSize = iconWidth / 6 ;

            RelativeLayout.LayoutParams redLayoutParams = (RelativeLayout.LayoutParams) holder.redpoint.getLayoutParams();
            redLayoutParams.width = redPointSize;
            redLayoutParams.height = redPointSize;
            holder.redpoint.setLayoutParams(redLayoutParams);
            holder.redpoint.setVisibility(View.VISIBLE);
        } else {
            holder.redpoint.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder{
        TextView name ,redpoint;
        ImageView icon;
    }

}
