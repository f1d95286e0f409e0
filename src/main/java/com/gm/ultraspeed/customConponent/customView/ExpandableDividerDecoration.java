/*
 * A RecyclerView item decoration that reserves a strip under every item and draws the divider
 * drawable there, across the list's width inside its padding.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ultraspeed.vpn1.R;

public class ExpandableDividerDecoration extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS = new int[] {R.attr.expandbleViewDecoration};

    private Drawable divider;

    public ExpandableDividerDecoration(Context context, Drawable divider)
    {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        // Only a bottom offset equal to the drawable's intrinsic height is used; a drawable
        // reporting -1, as colour drawables do, yields a negative offset.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            // Children of a RecyclerView carry RecyclerView.LayoutParams, so this cast holds for
            // every laid-out child.
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin so it fills the gap made by
            // getItemOffsets rather than overlapping the item.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }


}
