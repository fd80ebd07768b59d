/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: what a ChartView reports of the touches on it. touchClicked follows touchReleased
 * when the finger did not move past the touch slop.
 */
package com.quinncurtis.chart2dandroid;

import android.view.MotionEvent;

public interface ChartTouchListener
{
	void touchPressed(MotionEvent event);

	void touchReleased(MotionEvent event);

	void touchClicked(MotionEvent event);

	/** A move while the finger is down. */
	void touchDragged(MotionEvent event);

	/** Any move reported to the view. */
	void touchMoved(MotionEvent event);
}
