/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the time (x) axis. Its major ticks fall on whole calendar units (hours, days, weeks,
 * months, years), the unit chosen so that the range holds at most ten of them.
 */
package com.quinncurtis.chart2dandroid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeAxis extends Axis
{
	/** Tick steps: a Calendar field and how many of it. */
	static final int[][] STEPS = {
			{ Calendar.HOUR_OF_DAY, 1 }, { Calendar.HOUR_OF_DAY, 2 }, { Calendar.HOUR_OF_DAY, 3 },
			{ Calendar.HOUR_OF_DAY, 6 }, { Calendar.HOUR_OF_DAY, 12 }, { Calendar.DAY_OF_MONTH, 1 },
			{ Calendar.DAY_OF_MONTH, 2 }, { Calendar.WEEK_OF_YEAR, 1 }, { Calendar.MONTH, 1 },
			{ Calendar.MONTH, 2 }, { Calendar.MONTH, 3 }, { Calendar.MONTH, 6 }, { Calendar.YEAR, 1 },
			{ Calendar.YEAR, 2 }, { Calendar.YEAR, 5 }, { Calendar.YEAR, 10 } };
	static final int DAY_STEP = 5;
	private static final int MAX_TICKS = 10;

	public TimeAxis(TimeCoordinates transform)
	{
		super(transform, X_AXIS);
	}

	/** About how long a step lasts, in milliseconds. */
	static double stepMillis(int[] step)
	{
		double hour = 3600 * 1000.0;
		switch (step[0])
		{
		case Calendar.HOUR_OF_DAY:
			return step[1] * hour;
		case Calendar.DAY_OF_MONTH:
			return step[1] * 24 * hour;
		case Calendar.WEEK_OF_YEAR:
			return step[1] * 7 * 24 * hour;
		case Calendar.MONTH:
			return step[1] * 30.44 * 24 * hour;
		default:
			return step[1] * 365.25 * 24 * hour;
		}
	}

	/** The index in STEPS of the smallest step that cuts span into at most MAX_TICKS parts. */
	static int chooseStep(double span)
	{
		for (int i = 0; i < STEPS.length; i++)
			if (span / stepMillis(STEPS[i]) <= MAX_TICKS)
				return i;
		return STEPS.length - 1;
	}

	/** Moves cal back to the start of the step it is in. */
	static void floorToUnit(Calendar cal, int[] step)
	{
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		if (step[0] == Calendar.HOUR_OF_DAY)
		{
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) / step[1] * step[1]);
			return;
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		switch (step[0])
		{
		case Calendar.DAY_OF_MONTH:
			cal.set(Calendar.DAY_OF_MONTH, (cal.get(Calendar.DAY_OF_MONTH) - 1) / step[1] * step[1] + 1);
			break;
		case Calendar.WEEK_OF_YEAR:
			while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek())
				cal.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case Calendar.MONTH:
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / step[1] * step[1]);
			break;
		default:
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) / step[1] * step[1]);
			break;
		}
	}

	static void addStep(Calendar cal, int[] step)
	{
		if (step[0] == Calendar.WEEK_OF_YEAR)
			cal.add(Calendar.DAY_OF_MONTH, 7 * step[1]);
		else
			cal.add(step[0], step[1]);
	}

	@Override
	double[] majorTicks()
	{
		int[] step = STEPS[chooseStep(transform.dStopX - transform.dStartX)];
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long) transform.dStartX);
		floorToUnit(cal, step);
		List<Double> list = new ArrayList<Double>();
		while (cal.getTimeInMillis() < transform.dStartX)
			addStep(cal, step);
		while (cal.getTimeInMillis() <= transform.dStopX && list.size() <= 4 * MAX_TICKS)
		{
			list.add((double) cal.getTimeInMillis());
			addStep(cal, step);
		}
		double[] res = new double[list.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = list.get(i);
		return res;
	}
}
