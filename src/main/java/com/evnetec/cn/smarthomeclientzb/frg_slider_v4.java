/*
 * Pages through a list of child fragments in an auto-scrolling pager with a circle indicator.
 * Callers queue pages with addItem and set the interval with SetTimer. onCreateView then builds
 * the pager over the shared listf list, uses Timer_Milis as the scroll interval and binds the
 * indicator. A touch listener pauses auto-scroll while the user presses or drags, then resumes it
 * on release. addItem works both before and after the view exists.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts child fragments in an auto-scrolling pager with a circle indicator. onStart posts this
 * Runnable after Timer_Milis and restarts the pager's auto-scroll when IsAutoScroll is set; onStop
 * removes the Runnable and stops the auto-scroll; run does nothing.
 */
public class frg_slider_v4 extends Fragment implements Runnable {
	/**
	 * Computes a shrink-and-fade effect from a page's offset: pages more than one page width away
	 * become invisible, and nearer pages are scaled and faded by their distance from the center.
	 */
	private class ZoomOutPageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // The scale never drops below MIN_SCALE; for example, position 0.1 gives max(0.85,
                // 0.9) = 0.9, and position 0.5 gives 0.85.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Shifts a shrunken page back toward the center from whichever side it sits on;
                // for a 400 by 800 page at scale 0.9, horzMargin is 20 and vertMargin is 40, so
                // the shift is 20 - 20 = 0.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // The alpha that follows rises linearly from MIN_ALPHA at MIN_SCALE to 1 at full
                // size; scale 0.9 gives 0.5 + (0.05 / 0.15) * 0.5, about 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

	/**
	 * Serves pages straight from the list it is given, so getCount and getItem reflect later
	 * changes to that list.
	 */
	private class adpFragmentPagerx extends FragmentStatePagerAdapter {
		FragmentManager fm;
		List<Fragment> fragments;
		ViewPager pager;

		public adpFragmentPagerx(FragmentManager fm, List<Fragment> fragments, ViewPager pager) {
			super(fm);
			this.fm = fm;
			// Keeps the caller's list itself, which is listf when built by this fragment.
			this.fragments = fragments;
			this.pager = pager;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}
 
		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}
 
	View parent = null;
	AutoScrollViewPager pager;
	List<Fragment> listf = new ArrayList<Fragment>();
	List<RadioButton> listrad = new ArrayList<RadioButton>();
	adpFragmentPagerx adapter;
	/**
	 * Used both as the delay for the Runnable posted in onStart and as the pager's scroll
	 * interval, and 0 skips the post; onCreateView reads it only once, so SetTimer must run before
	 * the view is created to change the interval.
	 */
	int Timer_Milis = 0;
	CirclePageIndicator Indicator = null;
	/**
	 * Checked on every restart of auto-scroll, in onStart, in onCreateView and after a touch ends.
	 */
	boolean IsAutoScroll = true;
	View view_remove = null;
	
	Handler h = new Handler();
	
	@Override
	public void onStart() {
		super.onStart();
		if (Timer_Milis > 0) {
			h.postDelayed(this, Timer_Milis);
		}
		if (IsAutoScroll && pager != null)
			pager.startAutoScroll();
	}
	
	public void SetTimer(int TimerInMillis) {
		Timer_Milis = TimerInMillis;
	}
	
	@Override
	public void run() {
	}

    @Override
    public void onStop() {
        super.onStop();
        h.removeCallbacks(this);
        if (pager != null)
            pager.stopAutoScroll();
    }

    Context ctx;
	frg_slider_v4 self;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity.getApplicationContext();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		h = new Handler();
		// self is set here and checked by the touch listener, which does nothing while it is null.
		self = this;
	}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	parent = inflater.inflate(R.layout.frsliderrelative, null); 
    	pager = (AutoScrollViewPager) parent.findViewById(R.id.viewpager);
    	   	
    	// The interval is fixed when the view is built, from the Timer_Milis value at that moment.
    	pager.setInterval(Timer_Milis);
    	if (IsAutoScroll)
    		pager.startAutoScroll();
    	// Pages queued by addItem before the view existed are already in listf and appear here.
    	adapter = new adpFragmentPagerx(super.getFragmentManager(), listf, pager);
    	pager.setAdapter(adapter);

		Indicator = (CirclePageIndicator)parent.findViewById(R.id.indicator);
        Indicator.setViewPager(pager);
        // The indicator is bound to the pager so it shows one circle per page.
        Indicator.setRadius(6);



        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (self != null) {
                    switch (event.getAction()) {
                        // Pressing or dragging stops auto-scroll so the pager does not move under
                        // the user's finger.
                        case MotionEvent.ACTION_DOWN:
                            pager.stopAutoScroll();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            pager.stopAutoScroll();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (IsAutoScroll)
                                pager.startAutoScroll();
                            break;
                        default:
                            // Release and any other action, such as a cancel, resume auto-scroll
                            // only when IsAutoScroll is set.
                            if (IsAutoScroll)
                                pager.startAutoScroll();
                            break;
                    }
                }
                // Returning false leaves the event to the pager itself, so swiping still works.
                return false;
            }
        });
    	
    	return parent;
    }
    
    /**
     * Before the view exists the fragment is only queued, and onCreateView picks it up. Afterwards
     * a new adapter is installed on the page the user was on, and the indicator is rebound so it
     * shows the new page count.
     */
    public void addItem(Fragment f) {
    	if (pager != null) {
	    	int cur = pager.getCurrentItem();
	    	listf.add(f);
	    	// A new adapter is built over the same listf so the pager picks up the added page.
	    	adapter = new adpFragmentPagerx(super.getFragmentManager(), listf, pager);
	    	pager.setAdapter(adapter);
	    	// Jumps back to the page recorded before the adapter swap, without animation.
	    	pager.setCurrentItem(cur, false);
	    	Indicator.setViewPager(pager);
	    	Indicator.notifyDataSetChanged();
    	}
    	else
    		listf.add(f);
    }    
            
    /**
     * Does nothing before the view exists, so fragments queued by addItem at that stage stay
     * queued.
     */
    public void clearItem() {        
    	if (pager != null) {
    		listrad.clear();
            listf.clear(); 
    	    // Removing the adapter leaves the pager with no pages until addItem installs a new
    	    // one.
    	    pager.setAdapter(null);
    	}
    }
}
