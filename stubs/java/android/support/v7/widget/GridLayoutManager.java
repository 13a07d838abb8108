/*
 * Stand-in for the support library's GridLayoutManager (com.android.support:recyclerview-v7),
 * which only Google's Maven repository serves: spanCount equal cells a line, along its
 * orientation.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mSpanCount = spanCount;
    }

    /**
     * Inflated from a layout: the support library's span attribute is not available here, so the
     * grid has one cell a line.
     */
    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, 1);
    }

    @Override
    int getSpanCount() {
        return mSpanCount;
    }
}
