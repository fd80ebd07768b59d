/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the colours the callers name.
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Color;

public class ChartColor
{
	public static final int BLACK = Color.BLACK;
	public static final int WHITE = Color.WHITE;
}
