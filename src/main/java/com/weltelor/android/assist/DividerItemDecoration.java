/*
 * Draws a divider between the items of a linear RecyclerView and reserves the room for it.
 * getItemOffsets adds the drawable's intrinsic height below each item (VERTICAL) or its intrinsic
 * width to the right (HORIZONTAL), and onDraw paints the drawable into that gap. The last item
 * gets neither gap nor divider.
 */
package com.weltelor.android.assist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the rows (VERTICAL) or columns (HORIZONTAL) of a list, using
 * the drawable's own height or width as the gap.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value is treated as horizontal.
     */
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Loops over the attached child views, not over all adapter items.
        int childCount = parent.getChildCount();
        // No divider after the last row.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // The divider starts under the child's bottom margin and spans the parent's width
                // minus its horizontal padding; a 2px drawable on a row ending at y=100 with
                // margin 4 fills y=104 to 106.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compared with state.getItemCount(), so the last adapter item gets no offset.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
