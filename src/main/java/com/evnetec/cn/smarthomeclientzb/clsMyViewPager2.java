/*
 * A ViewPager whose swiping can be turned off: when disabled, both touch handlers return false
 * without calling the base ones, so swipes do nothing while setCurrentItem still changes pages.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be switched off (setPagingEnabled); setCurrentItem still works. */
public class clsMyViewPager2 extends ViewPager {

	boolean IsPagingEnabled = true;

	public clsMyViewPager2(Context context) {
		super(context);
	}

	public clsMyViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		IsPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return IsPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return IsPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
