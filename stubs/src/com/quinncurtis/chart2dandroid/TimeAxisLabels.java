/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the times of a TimeAxis' ticks. setAxisLabelsFormat picks the pattern: 6 hour and
 * minute, 21 month and day, 23 month and year; otherwise the pattern follows the tick unit.
 */
package com.quinncurtis.chart2dandroid;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeAxisLabels extends AxisLabels
{
	private int iFormat = -1;

	public TimeAxisLabels(TimeAxis axis)
	{
		super(axis);
	}

	public void setAxisLabelsFormat(int format)
	{
		iFormat = format;
	}

	private String pattern()
	{
		switch (iFormat)
		{
		case 6:
			return "HH:mm";
		case 21:
			return "MM/dd";
		case 23:
			return "MM/yyyy";
		}
		int[] step = TimeAxis.STEPS[TimeAxis.chooseStep(axis.transform.dStopX - axis.transform.dStartX)];
		switch (step[0])
		{
		case Calendar.HOUR_OF_DAY:
			return "HH:mm";
		case Calendar.DAY_OF_MONTH:
		case Calendar.WEEK_OF_YEAR:
			return "MM/dd";
		case Calendar.MONTH:
			return "MM/yyyy";
		default:
			return "yyyy";
		}
	}

	@Override
	String format(double value)
	{
		return new SimpleDateFormat(pattern(), Locale.US).format(new Date((long) value));
	}
}
