/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the base of everything added to a ChartView; each draws itself over what was added
 * before it.
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;

public abstract class GraphObj
{
	int iColor = ChartColor.BLACK;

	public void setColor(int color)
	{
		iColor = color;
	}

	/** Draws this object on canvas, view being the ChartView (its size and density). */
	abstract void draw(Canvas canvas, ChartView view);
}
