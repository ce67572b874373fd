/*
 * Spaces RecyclerView items apart horizontally by a fixed amount given at construction.
 */
package com.ralneza.waller.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Used as-is as a Rect offset, so it is in pixels.
     */
    private int space;

    public SpaceItemDecoration(int space) {
        this.space=space;
    }

    /**
     * Position comes from the view's place in the adapter. Only the left offset is set, so top,
     * right and bottom stay as passed in.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Every item except the first gets a left gap
        if(parent.getChildPosition(view) != 0)
            outRect.left = space;
    }
}
