/*
 * Stand-in for the support library's RecyclerView (com.android.support:recyclerview-v7), which
 * only Google's Maven repository serves. It keeps one ViewHolder for each item of its Adapter,
 * binds them again after notifyDataSetChanged, lets its LayoutManager place them, and scrolls its
 * content with a drag along the layout's orientation.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static abstract class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.dataSetChanged();
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        private int mBoundGeneration = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract void onLayoutChildren(Recycler recycler, State state);
    }

    /**
     * Hands the LayoutManager the bound view of each position.
     */
    public final class Recycler {
        /**
         * Holders are never recycled here: each position keeps its own holder and view while it is
         * within the item count. The support RecyclerView reuses views that scroll out of sight.
         */
        private final List<ViewHolder> mHolders = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public View getViewForPosition(int position) {
            while (mHolders.size() <= position) {
                // viewType is always 0 in this stub; the support RecyclerView passes
                // getItemViewType(position).
                mHolders.add(mAdapter.onCreateViewHolder(RecyclerView.this, 0));
            }
            ViewHolder holder = mHolders.get(position);
            if (holder.mBoundGeneration != mGeneration) {
                holder.mBoundGeneration = mGeneration;
                mAdapter.onBindViewHolder(holder, position);
            }
            return holder.itemView;
        }

        private void trim(int itemCount) {
            while (mHolders.size() > itemCount) {
                removeViewInLayout(mHolders.remove(mHolders.size() - 1).itemView);
            }
        }
    }

    public static class State {
        private int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final Recycler mRecycler = new Recycler();
    private final State mState = new State();
    private int mGeneration;
    private int mContentExtent;
    private boolean mVertical = true;
    private final int mTouchSlop;
    private float mDownPos;
    private float mLastPos;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mRecycler.trim(0);
        removeAllViews();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerView = this;
        }
        scrollTo(0, 0);
        dataSetChanged();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        layout.mRecyclerView = this;
        requestLayout();
    }

    private void dataSetChanged() {
        mGeneration++;
        requestLayout();
    }

    /**
     * Measures and places the view of each position in lines of spanCount cells; returns nothing,
     * but records how far the content reaches so that scrolling stops at its end.
     */
    void layoutInLines(Recycler recycler, State state, int spanCount, boolean vertical) {
        mVertical = vertical;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int cell = (vertical ? width : height) / spanCount;
        int lineStart = 0;
        int lineSize = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            if (child.getParent() == null) {
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
            int across = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            int alongSize = vertical ? child.getLayoutParams().height : child.getLayoutParams().width;
            int along = alongSize >= 0 ? MeasureSpec.makeMeasureSpec(alongSize, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vertical) {
                child.measure(across, along);
            } else {
                child.measure(along, across);
            }
            int column = i % spanCount;
            if (column == 0 && i > 0) {
                lineStart += lineSize;
                lineSize = 0;
            }
            int x = getPaddingLeft() + (vertical ? column * cell : lineStart);
            int y = getPaddingTop() + (vertical ? lineStart : column * cell);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            lineSize = Math.max(lineSize, vertical ? child.getMeasuredHeight() : child.getMeasuredWidth());
        }
        mContentExtent = lineStart + lineSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        mRecycler.trim(count);
        mState.mItemCount = count;
        if (mLayout != null && mAdapter != null) {
            mLayout.onLayoutChildren(mRecycler, mState);
        }
        scrollBy(0, 0);
    }

    @Override
    public void scrollBy(int x, int y) {
        int viewport = mVertical ? getHeight() : getWidth();
        int max = Math.max(0, mContentExtent - viewport);
        int current = mVertical ? getScrollY() : getScrollX();
        int target = Math.max(0, Math.min(max, current + (mVertical ? y : x)));
        // Scrolling here moves the view's own scroll offset, so getScrollX or getScrollY change.
        // The support RecyclerView offsets its children instead and leaves those at 0.
        scrollTo(mVertical ? 0 : target, mVertical ? target : 0);
    }

    private float position(MotionEvent ev) {
        return mVertical ? ev.getY() : ev.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownPos = mLastPos = position(ev);
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(position(ev) - mDownPos) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int delta = (int) (mLastPos - position(ev));
            scrollBy(mVertical ? 0 : delta, mVertical ? delta : 0);
        }
        // There is no fling here: lifting the finger stops the scroll at once, while the support
        // RecyclerView keeps scrolling with the finger's velocity.
        mLastPos = position(ev);
        return true;
    }
}
