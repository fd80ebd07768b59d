/*
 * Stand-in for the com.foound.widget library (not served): a small working replacement written from
 * the app's callers. A ListView that draws the header of the first visible row's section pinned at
 * its top (filled by AmazingAdapter.configurePinnedHeader), pushed up and faded by the next section's
 * header. Taps on a clickable view of the pinned header click that view.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView
{
	private View vwHeader;
	private boolean isHeaderVisible;
	private int iHeaderWidth, iHeaderHeight;
	private AmazingAdapter adapter;
	private OnScrollListener olsUser;

	/** The header view a tap started on, or null. */
	private View vwTouchTarget;
	private float fDownX, fDownY;

	public AmazingListView(Context context)
	{
		super(context);
		init();
	}

	public AmazingListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		super.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (olsUser != null)
					olsUser.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				configureHeaderView(firstVisibleItem);
				if (olsUser != null)
					olsUser.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		olsUser = l;
	}

	/**
	 * The view drawn pinned at the top; it is not a child of the list, it is measured, laid out and
	 * drawn by it.
	 */
	public void setPinnedHeaderView(View view)
	{
		vwHeader = view;
		if (vwHeader != null)
			setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		this.adapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (vwHeader != null)
		{
			if (vwHeader.getLayoutParams() == null)
				vwHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			measureChild(vwHeader, widthMeasureSpec, heightMeasureSpec);
			iHeaderWidth = vwHeader.getMeasuredWidth();
			iHeaderHeight = vwHeader.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (vwHeader != null)
		{
			vwHeader.layout(0, 0, iHeaderWidth, iHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places and fills the pinned header for position, the first visible row.
	 */
	void configureHeaderView(int position)
	{
		if (vwHeader == null || adapter == null)
		{
			isHeaderVisible = false;
			return;
		}
		switch (adapter.getPinnedHeaderState(position))
		{
		case AmazingAdapter.PINNED_HEADER_GONE:
			isHeaderVisible = false;
			break;
		case AmazingAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(vwHeader, position, 255);
			if (vwHeader.getTop() != 0 || vwHeader.getWidth() != iHeaderWidth)
				vwHeader.layout(0, 0, iHeaderWidth, iHeaderHeight);
			isHeaderVisible = true;
			break;
		case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
		{
			View vwFirst = getChildAt(0);
			int iBottom = vwFirst != null ? vwFirst.getBottom() : iHeaderHeight;
			int y = 0;
			int iAlpha = 255;
			if (iHeaderHeight > 0 && iBottom < iHeaderHeight)
			{
				y = iBottom - iHeaderHeight;
				iAlpha = 255 * (iHeaderHeight + y) / iHeaderHeight;
			}
			adapter.configurePinnedHeader(vwHeader, position, iAlpha);
			if (vwHeader.getTop() != y)
				vwHeader.layout(0, y, iHeaderWidth, iHeaderHeight + y);
			isHeaderVisible = true;
			break;
		}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (isHeaderVisible && vwHeader != null)
			drawChild(canvas, vwHeader, getDrawingTime());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			vwTouchTarget = null;
			if (isHeaderVisible && vwHeader != null && ev.getY() >= vwHeader.getTop() && ev.getY() < vwHeader.getBottom())
			{
				vwTouchTarget = findClickable(vwHeader, (int) ev.getX(), (int) ev.getY() - vwHeader.getTop());
				if (vwTouchTarget != null)
				{
					fDownX = ev.getX();
					fDownY = ev.getY();
					vwTouchTarget.setPressed(true);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (vwTouchTarget != null)
			{
				int iSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(ev.getX() - fDownX) > iSlop || Math.abs(ev.getY() - fDownY) > iSlop)
				{
					vwTouchTarget.setPressed(false);
					vwTouchTarget = null;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (vwTouchTarget != null)
			{
				View v = vwTouchTarget;
				vwTouchTarget = null;
				v.setPressed(false);
				v.performClick();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (vwTouchTarget != null)
			{
				vwTouchTarget.setPressed(false);
				vwTouchTarget = null;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The deepest visible, clickable view of v under (x, y), given in v's coordinates.
	 */
	private static View findClickable(View v, int x, int y)
	{
		if (v.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
			return null;
		if (v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			for (int i = vg.getChildCount() - 1; i >= 0; i--)
			{
				View child = vg.getChildAt(i);
				Rect r = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if (r.contains(x, y))
				{
					View found = findClickable(child, x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY());
					if (found != null)
						return found;
				}
			}
		}
		return v.isClickable() && v.isEnabled() ? v : null;
	}
}
