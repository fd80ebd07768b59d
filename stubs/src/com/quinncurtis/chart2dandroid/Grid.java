/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: grid lines across the plot area at the major ticks of the x axis (grid axis 0,
 * vertical lines) or of the y axis (grid axis 1, horizontal lines); grid type 1 adds a line halfway
 * between ticks.
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

public class Grid extends GraphObj
{
	private final Axis xAxis, yAxis;
	private final int iGridAxis, iGridType;

	public Grid(Axis xAxis, Axis yAxis, int gridAxis, int gridType)
	{
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		iGridAxis = gridAxis;
		iGridType = gridType;
	}

	@Override
	void draw(Canvas canvas, ChartView view)
	{
		Axis axis = iGridAxis == 1 ? yAxis : xAxis;
		RectF area = axis.transform.plotArea(view);
		float fDensity = view.getDensity();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(iColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1f, fDensity / 2));
		paint.setPathEffect(new DashPathEffect(new float[] { 2 * fDensity, 3 * fDensity }, 0));
		double[] ticks = axis.majorTicks();
		for (int i = 0; i < ticks.length; i++)
		{
			line(canvas, axis, area, axis.toDevice(ticks[i], area), paint);
			if (iGridType == 1 && i + 1 < ticks.length)
				line(canvas, axis, area, (axis.toDevice(ticks[i], area) + axis.toDevice(ticks[i + 1], area)) / 2, paint);
		}
	}

	private void line(Canvas canvas, Axis axis, RectF area, float p, Paint paint)
	{
		if (axis.iAxisType == Axis.X_AXIS)
			canvas.drawLine(p, area.top, p, area.bottom, paint);
		else
			canvas.drawLine(area.left, p, area.right, p, paint);
	}
}
