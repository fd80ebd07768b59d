/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the View that holds the chart objects, draws them in the order they were added and
 * passes its touches to the ChartTouchListeners.
 */
package com.quinncurtis.chart2dandroid;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View
{
	private final List<GraphObj> listObj = new ArrayList<GraphObj>();
	private final List<ChartTouchListener> listTouch = new ArrayList<ChartTouchListener>();
	private float fDownX, fDownY;
	private boolean isDown, isClick;

	public ChartView(Context context)
	{
		super(context);
	}

	public void addChartObject(GraphObj obj)
	{
		listObj.add(obj);
		invalidate();
	}

	public void addTouchEventListener(ChartTouchListener listener)
	{
		listTouch.add(listener);
	}

	float getDensity()
	{
		return getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		for (GraphObj obj : listObj)
			obj.draw(canvas, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		List<ChartTouchListener> listeners = new ArrayList<ChartTouchListener>(listTouch);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			isDown = true;
			isClick = true;
			fDownX = event.getX();
			fDownY = event.getY();
			for (ChartTouchListener l : listeners)
				l.touchPressed(event);
			return true;
		case MotionEvent.ACTION_MOVE:
		{
			int iSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - fDownX) > iSlop || Math.abs(event.getY() - fDownY) > iSlop)
				isClick = false;
			for (ChartTouchListener l : listeners)
			{
				l.touchMoved(event);
				if (isDown)
					l.touchDragged(event);
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		{
			boolean wasClick = isDown && isClick;
			isDown = false;
			for (ChartTouchListener l : listeners)
				l.touchReleased(event);
			if (wasClick)
			{
				performClick();
				for (ChartTouchListener l : listeners)
					l.touchClicked(event);
			}
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			isDown = false;
			isClick = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
