/*
 * Sets a flag each time it looks up a snap view, and on every attach sets isActive to false and
 * clears that flag if a lookup happened since the last attach, or to true otherwise.
 */
package com.example.golamrab.mopsibus.classes;

import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CustomPagerSnapHelper extends PagerSnapHelper {
    private boolean findSnapView = false;
    public boolean isActive = false;
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        findSnapView = true;
        return super.findSnapView(layoutManager);
    }
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        if(findSnapView)
        {
            isActive = false;
            findSnapView=false;
        }
        else
        {
            isActive = true;
        }
        super.attachToRecyclerView(recyclerView);
    }
}
