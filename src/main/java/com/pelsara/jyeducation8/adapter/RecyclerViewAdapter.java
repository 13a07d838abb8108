/*
 * Binds Appicon entries to image cells in a RecyclerView. Each cell loads a remote icon through
 * Glide, and tapping it opens DetailsActivity. onCreateViewHolder inflates the cell and looks up
 * its ImageView once. onBindViewHolder builds the Glide request and the click listener for the
 * current entry. Binding errors are logged and swallowed, so one bad entry does not break the
 * list.
 */
package com.pelsara.jyeducation8.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.DetailsActivity;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Common;
import com.pelsara.jyeducation8.utility.Logutil;
import com.pelsara.jyeducation8.utility.MyUtility;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "RecyclerViewAdapter";
    private int icon_w;
    private int icon_h;
    private List<Appicon> data;
    private Context mContext;

    public RecyclerViewAdapter(Context mContext, List<Appicon> data) {
        this.data = data;
        this.mContext = mContext;
        DisplayMetrics dm = MyUtility.getDisplayMetrics(mContext);
        // Icon width is 20% of the screen width, and the height keeps a 284:310 aspect. For
        // example, 1080 px gives a width of 216 and a height of 216 * 310 / 284 = 235 with integer
        // division.
        icon_w = (int) (dm.widthPixels * 0.2f);
        icon_h = icon_w * 310 / 284;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        try {
            // An out-of-range position only logs and returns. The holder then keeps whatever image
            // and click listener it had from its last binding.
            if (position >= data.size()) {
                Logutil.e("this.data.size()=" + data.size() + ",position=" + position);
                return;
            }
            final Appicon entity = data.get(position);
            RequestOptions options = new RequestOptions();
            options.timeout(30000);//设置连接超时时长
            options.centerCrop();
            options.placeholder(R.mipmap.icon_loading);//设置图片在下载期间显示的图片
            options.error(R.mipmap.icon_loaderror);//设置图片加载/解码过程中错误时候显示的图片
            // A non-empty signature becomes part of Glide's cache key, so changing it forces a
            // fresh download instead of a cached image.
            if (!TextUtils.isEmpty(entity.getSignature())) {
                options.signature(new ObjectKey(entity.getSignature()));
            }
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops transparency.
            options.format(DecodeFormat.PREFER_RGB_565);//设置图片解码配置
            // The icon URL is the remote base string resource, then the fixed "data/serverfiles/"
            // folder, then the entry's icon file name.
            String url = mContext.getString(R.string.url_remote_base) + "data/serverfiles/";
            String icon = url + entity.getIconname();
            // Glide is started only on the main thread. Off it, no image is requested for this
            // bind.
            if (Common.isMainThread()) {
                Glide.with(mContext).load(icon).apply(options).into(viewHolder.icon);
            }
            // A new listener is attached on every bind and captures this bind's entity, so it
            // replaces the one from a recycled cell.
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailsActivity.class);
                    // type, filesize and version are unboxed here, so they must be non-null when
                    // the cell is tapped. This runs at click time, outside the surrounding try.
                    intent.putExtra("type", entity.getType().intValue());
                    intent.putExtra("appname", entity.getAppname());
                    intent.putExtra("iconname", entity.getIconname());
                    intent.putExtra("filename", entity.getFilename());
                    intent.putExtra("signature", entity.getSignature());
                    intent.putExtra("filesize", entity.getFilesize().intValue());
                    intent.putExtra("packagename", entity.getPackagename());
                    intent.putExtra("classname", entity.getClassname());
                    intent.putExtra("intro", entity.getIntro());
                    intent.putExtra("version", entity.getVersion().intValue());
                    // The cast below needs mContext to be an Activity.
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logutil.e("112Exception:" + e.toString());
        }
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with no parent means the layout root's own layout_ attributes are not applied.
        View view = View.inflate(viewGroup.getContext(), R.layout.recyclerview_item, null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
