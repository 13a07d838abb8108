/*
 * Shows one row per Classify entry with its name and highlights a single selected row with a
 * different background and text colour. The constructor scales the text size from the screen
 * width. The holder is built once per inflated row and reused. setSelectedPosition only stores the
 * index, so the highlight changes when rows are next rebound.
 */
package com.pelsara.jyeducation8.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.bean.Classify;
import com.pelsara.jyeducation8.utility.MyUtility;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private static final String TAG = "ListViewAdapter";
    /**
     * Text size in pixels. The constructor always replaces the 20 with widthPixels / 30, so a 1080
     * px wide screen gives 36 px.
     */
    private int txtsize = 20;
    private LayoutInflater inflater;
    private List<Classify> data;
    /**
     * -1 matches no row, because positions start at 0, so no row is highlighted until a selection
     * is set.
     */
    private int selectedPosition = -1;

    public ListViewAdapter(Context context, List<Classify> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        DisplayMetrics dm = MyUtility.getDisplayMetrics(context);
        txtsize = dm.widthPixels / 30;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it is not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Size and padding are set only when a row is first inflated; recycled rows keep them
        // through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item2, null);
            holder.item = convertView.findViewById(R.id.item);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
            // Vertical padding is a quarter of the text size, e.g. 9 px above and below for 36 px
            // text.
            holder.name.setPadding(0, txtsize / 4, 0, txtsize / 4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A position past the end of the list binds the first entry instead of throwing.
        if (position >= data.size()) {
            position = 0;
        }
        Classify entity = data.get(position);
        holder.name.setText(entity.getName());
        // Both branches set the background and colour, so a recycled row never keeps a stale
        // highlight.
        if (selectedPosition == position) {
            holder.item.setBackgroundResource(R.mipmap.list_item_p);
            holder.name.setTextColor(Color.BLACK);
        } else {
            holder.item.setBackgroundResource(R.mipmap.list_item_n);
            holder.name.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private class ViewHolder {
        public View item;
        public TextView name;
    }
}
