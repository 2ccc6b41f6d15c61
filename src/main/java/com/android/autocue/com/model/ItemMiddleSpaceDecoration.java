package com.android.autocue.com.model;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds spacing only between items: every item except the first gets it on top. With spacing 8 and
 * three items, the gaps are 0, 8 and 8.
 */
public class ItemMiddleSpaceDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public ItemMiddleSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.right = 0;
        outRect.bottom = 0;
        outRect.left = 0;
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }
    }
}
