/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the scale of the chart: time (epoch milliseconds) across, values up, and the plot
 * area as fractions of the view (setGraphBorderDiagonal). autoScale sets the ranges from a dataset.
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.RectF;

import java.util.Calendar;

public class TimeCoordinates
{
	private static final double DAY = 24 * 3600 * 1000.0;

	double dStartX, dStopX, dStartY = 0, dStopY = 1;
	double dLeft = 0.1, dTop = 0.1, dRight = 0.9, dBottom = 0.9;

	public TimeCoordinates()
	{
		Calendar cal = Calendar.getInstance();
		TimeAxis.floorToUnit(cal, TimeAxis.STEPS[TimeAxis.DAY_STEP]);
		dStartX = cal.getTimeInMillis();
		dStopX = dStartX + DAY;
	}

	/**
	 * Sets both ranges from the data. A mode of 0 takes the data's own minimum and maximum; 1 widens
	 * them outward to whole tick steps (the steps the axes then tick at). An empty dataset keeps a
	 * day across and 0..1 up; a single time or value is widened so the range is not empty.
	 */
	public void autoScale(TimeSimpleDataset dataset, int xMode, int yMode)
	{
		if (dataset.count() == 0)
			return;
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (int i = 0; i < dataset.count(); i++)
		{
			xMin = Math.min(xMin, dataset.xMillis[i]);
			xMax = Math.max(xMax, dataset.xMillis[i]);
			yMin = Math.min(yMin, dataset.yValues[i]);
			yMax = Math.max(yMax, dataset.yValues[i]);
		}
		if (xMax <= xMin)
		{
			xMin -= DAY / 2;
			xMax += DAY / 2;
		}
		if (yMax <= yMin)
		{
			double d = yMin == 0 ? 1 : Math.abs(yMin) / 2;
			yMin -= d;
			yMax += d;
		}
		dStartX = xMin;
		dStopX = xMax;
		if (xMode == 1)
		{
			int[] step = TimeAxis.STEPS[TimeAxis.chooseStep(xMax - xMin)];
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis((long) xMin);
			TimeAxis.floorToUnit(cal, step);
			dStartX = cal.getTimeInMillis();
			while (cal.getTimeInMillis() < xMax)
				TimeAxis.addStep(cal, step);
			dStopX = cal.getTimeInMillis();
		}
		dStartY = yMin;
		dStopY = yMax;
		if (yMode == 1)
		{
			double dStep = LinearAxis.niceStep((yMax - yMin) / 5);
			dStartY = Math.floor(yMin / dStep) * dStep;
			dStopY = Math.ceil(yMax / dStep) * dStep;
		}
	}

	/**
	 * The plot area as fractions of the view: (x1, y1) its top left corner, (x2, y2) its bottom
	 * right one.
	 */
	public void setGraphBorderDiagonal(double x1, double y1, double x2, double y2)
	{
		dLeft = Math.min(x1, x2);
		dRight = Math.max(x1, x2);
		dTop = Math.min(y1, y2);
		dBottom = Math.max(y1, y2);
	}

	/** The end of the time range, in epoch milliseconds. */
	public double getStopX()
	{
		return dStopX;
	}

	RectF plotArea(ChartView view)
	{
		int w = view.getWidth(), h = view.getHeight();
		return new RectF((float) (dLeft * w), (float) (dTop * h), (float) (dRight * w), (float) (dBottom * h));
	}

	float toDeviceX(double x, RectF area)
	{
		return (float) (area.left + (x - dStartX) / (dStopX - dStartX) * area.width());
	}

	float toDeviceY(double y, RectF area)
	{
		return (float) (area.bottom - (y - dStartY) / (dStopY - dStartY) * area.height());
	}
}
