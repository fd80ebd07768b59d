/*
 * Stand-in for the cn.trinea auto-scroll view pager library (not served): a small working
 * replacement written from the app's callers (frg_slider_v4). A support-v4 ViewPager that, once
 * started, moves to the next page every interval and from the last page back to the first, until
 * stopped. The timer is held while the view is off the window.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager
{
	private static final int DEFAULT_INTERVAL = 1500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long lInterval = DEFAULT_INTERVAL;
	private boolean isAutoScroll;

	private final Runnable runScroll = new Runnable()
	{
		@Override
		public void run()
		{
			if (!isAutoScroll)
				return;
			scrollOnce();
			handler.postDelayed(this, lInterval);
		}
	};

	public AutoScrollViewPager(Context context)
	{
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The time between two pages, in milliseconds; applies from the next step. */
	public void setInterval(long interval)
	{
		lInterval = interval > 0 ? interval : DEFAULT_INTERVAL;
	}

	public void startAutoScroll()
	{
		isAutoScroll = true;
		handler.removeCallbacks(runScroll);
		handler.postDelayed(runScroll, lInterval);
	}

	public void stopAutoScroll()
	{
		isAutoScroll = false;
		handler.removeCallbacks(runScroll);
	}

	private void scrollOnce()
	{
		PagerAdapter adapter = getAdapter();
		int iCount = adapter == null ? 0 : adapter.getCount();
		if (iCount <= 1)
			return;
		int iNext = getCurrentItem() + 1;
		if (iNext >= iCount)
			setCurrentItem(0, false);
		else
			setCurrentItem(iNext, true);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(runScroll);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (isAutoScroll)
		{
			handler.removeCallbacks(runScroll);
			handler.postDelayed(runScroll, lInterval);
		}
	}
}
