/*
 * Adds a fixed gap below every RecyclerView item and, when a divider drawable is loaded, draws
 * divider lines over the list. The single-argument constructor gives spacing only, because
 * mDivider stays null. The context constructors load the divider. getItemOffsets reserves room for
 * it above each item after the first, and onDrawOver paints it into that room, optionally also
 * above the first and below the last visible child.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels added below every item.
     */
    private final int verticalSpaceHeight;
    private Drawable mDivider;
    private boolean mShowFirstDivider = false;
    private boolean mShowLastDivider = false;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    public VerticalSpaceItemDecoration(Context context, AttributeSet attrs, int verticalSpace) {
        this.verticalSpaceHeight = verticalSpace;
        final TypedArray a = context.obtainStyledAttributes(null, new int[]{android.R.attr.dividerVertical});
        mDivider = a.getDrawable(0);
        // The drawable finally used is the line_divider resource.
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);

        // The TypedArray must be recycled after reading.
        a.recycle();
    }

    public VerticalSpaceItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider,
                                       int verticalSpace) {
        this(context, attrs, verticalSpace);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = verticalSpaceHeight;
        if (mDivider == null) {
            return;
        }
        // The first adapter position gets no top room. For example, with a 2 px divider and an 8
        // px gap, item 0 gets top 0 and bottom 8, and item 3 gets top 10 and bottom 8.
        if (parent.getChildPosition(view) < 1) {
            return;
        }

        outRect.top = mDivider.getIntrinsicHeight() + verticalSpaceHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int left = 0, right = 0, top = 0, bottom = 0;
        int childCount = parent.getChildCount();
        int dividerThickness = mDivider.getIntrinsicHeight();
        // Dividers span the list's width inside its left and right padding.
        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();

        // Counts visible children, not adapter positions, so when mShowFirstDivider is false the
        // topmost visible child gets no divider even after scrolling.
        int start = !mShowFirstDivider? 1 : 0;
        for (int i = start; i < childCount; i++) {
            View child = parent.getChildAt(i);
 
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's top minus its top margin, inside the room reserved
            // by getItemOffsets, and is as tall as the drawable's intrinsic height.
            top = child.getTop() - layoutParams.topMargin;
            bottom = top + dividerThickness;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        // show last divider
        if (mShowLastDivider && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The extra divider sits just below the last visible child and its bottom margin.
            top = child.getBottom() + layoutParams.bottomMargin;
            bottom = top + dividerThickness;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
