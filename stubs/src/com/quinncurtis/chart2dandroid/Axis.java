/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: what the time and linear axes share: where the line sits, the tick marks at the
 * major tick values, the tick direction.
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class Axis extends GraphObj
{
	static final int X_AXIS = 0;
	static final int Y_AXIS = 1;

	final TimeCoordinates transform;
	final int iAxisType;
	int iTickDir = 0;
	int iPositionType = 0;
	double dIntercept;

	Axis(TimeCoordinates transform, int axisType)
	{
		this.transform = transform;
		iAxisType = axisType == Y_AXIS ? Y_AXIS : X_AXIS;
	}

	/**
	 * Where the tick marks go: 0 on the low side of the line (below an x axis, left of a y axis),
	 * 1 across it, 2 on the high side.
	 */
	public void setAxisTickDir(int dir)
	{
		iTickDir = dir;
	}

	/**
	 * 0 puts the axis on the plot area's edge (bottom for x, left for y); 1 puts it where the other
	 * coordinate equals the value of setAxisIntercept.
	 */
	public void setPositionType(int type)
	{
		iPositionType = type;
	}

	/** The other coordinate the axis crosses at, used with position type 1. */
	public void setAxisIntercept(double value)
	{
		dIntercept = value;
	}

	/** The values, in this axis' coordinate, of the major ticks, ascending. */
	abstract double[] majorTicks();

	/** The device position of the axis line: y for an x axis, x for a y axis. */
	float linePosition(RectF area)
	{
		if (iAxisType == X_AXIS)
			return iPositionType == 1 ? transform.toDeviceY(dIntercept, area) : area.bottom;
		return iPositionType == 1 ? transform.toDeviceX(dIntercept, area) : area.left;
	}

	/** The device position of value along this axis. */
	float toDevice(double value, RectF area)
	{
		return iAxisType == X_AXIS ? transform.toDeviceX(value, area) : transform.toDeviceY(value, area);
	}

	/** True when the axis sits nearer the high edge (top or right) of the plot area. */
	boolean isOnHighSide(RectF area)
	{
		float p = linePosition(area);
		return iAxisType == X_AXIS ? p < area.centerY() : p > area.centerX();
	}

	@Override
	void draw(Canvas canvas, ChartView view)
	{
		RectF area = transform.plotArea(view);
		float fDensity = view.getDensity();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(iColor);
		paint.setStrokeWidth(Math.max(1f, fDensity));
		paint.setStyle(Paint.Style.STROKE);
		float p = linePosition(area);
		float fTick = 6 * fDensity;
		float fLow, fHigh;
		switch (iTickDir)
		{
		case 1:
			fLow = fTick / 2;
			fHigh = fTick / 2;
			break;
		case 2:
			fLow = 0;
			fHigh = fTick;
			break;
		default:
			fLow = fTick;
			fHigh = 0;
			break;
		}
		if (iAxisType == X_AXIS)
		{
			canvas.drawLine(area.left, p, area.right, p, paint);
			for (double v : majorTicks())
			{
				float x = toDevice(v, area);
				canvas.drawLine(x, p + fLow, x, p - fHigh, paint);
			}
		}
		else
		{
			canvas.drawLine(p, area.top, p, area.bottom, paint);
			for (double v : majorTicks())
			{
				float y = toDevice(v, area);
				canvas.drawLine(p - fLow, y, p + fHigh, y, paint);
			}
		}
	}
}
