/*
 * Wraps LinearLayoutManager so callers can switch vertical scrolling on and off, and so it records
 * an edge item position on each vertical scroll step. setCanScrollVertically sets the flag that
 * canScrollVertically reports. scrollVerticallyBy stores the last visible position when moving
 * down and the first visible position when moving up, then delegates the scroll, and getItemIndex
 * returns what was stored.
 */
package com.example.golamrab.mopsibus.classes;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Stays -1 until the first vertical scroll with a nonzero dy.
     */
    private int ItemIndex = -1;
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    private boolean canScrollVer = true;

    /**
     * When false, RecyclerView does not hand vertical scroll deltas to this manager.
     */
    @Override
    public boolean canScrollVertically() {
        return canScrollVer;
    }
    public void setCanScrollVertically(boolean val) {
        canScrollVer = val;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        super.collectAdjacentPrefetchPositions(dx,dy,state,layoutPrefetchRegistry);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The positions are read before super scrolls, so they describe the layout as it was
        // before this step; dy of 0 leaves the stored index as it was.
        if (dy > 0) {
            ItemIndex = super.findLastVisibleItemPosition();
        }
        else if (dy < 0) {
            ItemIndex = super.findFirstVisibleItemPosition();
        }
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public int getItemIndex()
    {
        return ItemIndex;
    }
}
