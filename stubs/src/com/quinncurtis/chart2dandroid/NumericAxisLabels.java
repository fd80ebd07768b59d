/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the values of a LinearAxis' ticks, with the set number of decimals.
 */
package com.quinncurtis.chart2dandroid;

import java.util.Locale;

public class NumericAxisLabels extends AxisLabels
{
	public NumericAxisLabels(LinearAxis axis)
	{
		super(axis);
	}

	@Override
	String format(double value)
	{
		return String.format(Locale.US, "%." + Math.max(0, iDecimals) + "f", value);
	}
}
