/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: how a plot line is stroked: colour, width in pixels and line style (0 solid,
 * 1 dashed, 2 dotted).
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class ChartAttribute
{
	final int iColor;
	final float fLineWidth;
	final int iLineStyle;

	public ChartAttribute(int color, double lineWidth, int lineStyle)
	{
		iColor = color;
		fLineWidth = (float) lineWidth;
		iLineStyle = lineStyle;
	}

	void apply(Paint paint)
	{
		paint.setColor(iColor);
		paint.setStrokeWidth(fLineWidth);
		switch (iLineStyle)
		{
		case 1:
			paint.setPathEffect(new DashPathEffect(new float[] { fLineWidth * 4, fLineWidth * 3 }, 0));
			break;
		case 2:
			paint.setPathEffect(new DashPathEffect(new float[] { fLineWidth, fLineWidth * 2 }, 0));
			break;
		default:
			paint.setPathEffect(null);
			break;
		}
	}
}
