/*
 * A RecyclerView subclass that adds nothing beyond the three standard View constructors, so
 * layouts can declare it by this class name.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ExpandbleView extends RecyclerView
{
    public ExpandbleView(Context context)
    {
        super(context);
    }

    public ExpandbleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandbleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


}
