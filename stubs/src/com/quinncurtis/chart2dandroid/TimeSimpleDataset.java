/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: one named series of (time, value) points; times are kept as epoch milliseconds.
 */
package com.quinncurtis.chart2dandroid;

import java.util.GregorianCalendar;

public class TimeSimpleDataset
{
	final String szName;
	final double[] xMillis;
	final double[] yValues;

	public TimeSimpleDataset(String name, GregorianCalendar[] x, double[] y)
	{
		szName = name;
		int iCount = Math.min(x.length, y.length);
		xMillis = new double[iCount];
		yValues = new double[iCount];
		for (int i = 0; i < iCount; i++)
		{
			xMillis[i] = x[i].getTimeInMillis();
			yValues[i] = y[i];
		}
	}

	int count()
	{
		return xMillis.length;
	}
}
