/*
 * An ExpandableListView that accepts only adapters derived from its nested
 * AnimatedExpandableListAdapter and links each such adapter back to the view. setAdapter hands the
 * adapter to the base list first, then checks its type, stores it and gives the adapter a
 * reference to this view through a private setter that only the enclosing class calls.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView
{
	private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();

	protected AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public AnimatedExpandableListView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context)
	{
		super(context);
	}

	public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter
	{
		private AnimatedExpandableListView parentListView;

		private SparseArray<Object> itemStates;

		public AnimatedExpandableListAdapter()
		{
			super();
			this.itemStates = new SparseArray<Object>();
		}

		private void setParentListView(final AnimatedExpandableListView parentListView)
		{
			this.parentListView = parentListView;
		}
	}

	private int getAnimationDuration()
	{
		return 250;
	}

	@Override
	public void setAdapter(final ExpandableListAdapter adapter)
	{
		super.setAdapter(adapter);

		// Any other adapter type raises ClassCastException here; a null adapter also fails
		// instanceof, so adapter.toString() throws NullPointerException instead.
		if (!(adapter instanceof AnimatedExpandableListAdapter))
		{
			throw new ClassCastException(adapter.toString() + " must implement " + "AnimatedExpandableListAdapter");
		}

		this.adapter = (AnimatedExpandableListAdapter) adapter;
		this.adapter.setParentListView(this);
	}

}
