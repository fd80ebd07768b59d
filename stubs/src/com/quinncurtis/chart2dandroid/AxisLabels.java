/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: what time and numeric labels share: one label at each major tick of their axis (every
 * second, third... tick when there are more ticks than the label count allows), on the outer side of
 * the axis.
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class AxisLabels extends GraphObj
{
	final Axis axis;
	ChartFont font = new ChartFont("sans-serif", android.graphics.Typeface.NORMAL, 12);
	double dRotation;
	int iDecimals = 0;
	int iMaxLabels = 10;

	AxisLabels(Axis axis)
	{
		this.axis = axis;
	}

	/**
	 * font and colour of the labels, their rotation in degrees (counter-clockwise), the digits after
	 * the decimal point (numeric labels) and the most labels to show.
	 */
	public void setAxisLabels(ChartFont font, double rotation, int decimals, int maxLabels, int color)
	{
		this.font = font;
		dRotation = rotation;
		iDecimals = decimals;
		iMaxLabels = maxLabels;
		iColor = color;
	}

	abstract String format(double value);

	@Override
	void draw(Canvas canvas, ChartView view)
	{
		RectF area = axis.transform.plotArea(view);
		double[] ticks = axis.majorTicks();
		if (ticks.length == 0)
			return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(iColor);
		font.apply(paint);
		float fGap = 8 * view.getDensity();
		float p = axis.linePosition(area);
		boolean isHigh = axis.isOnHighSide(area);
		int iEvery = iMaxLabels > 0 ? (ticks.length + iMaxLabels - 1) / iMaxLabels : 1;
		Rect rText = new Rect();
		for (int i = 0; i < ticks.length; i += Math.max(1, iEvery))
		{
			String szText = format(ticks[i]);
			paint.getTextBounds(szText, 0, szText.length(), rText);
			float fPos = axis.toDevice(ticks[i], area);
			float x, y;
			// Labels at the ends are moved in as far as needed to stay whole inside the view.
			if (axis.iAxisType == Axis.X_AXIS)
			{
				paint.setTextAlign(Paint.Align.CENTER);
				float fHalf = paint.measureText(szText) / 2;
				x = Math.max(fHalf, Math.min(view.getWidth() - fHalf, fPos));
				y = isHigh ? p - fGap : p + fGap + rText.height();
			}
			else
			{
				paint.setTextAlign(isHigh ? Paint.Align.LEFT : Paint.Align.RIGHT);
				x = isHigh ? p + fGap : p - fGap;
				y = Math.max(rText.height(), Math.min(view.getHeight(), fPos + rText.height() / 2f));
			}
			if (dRotation != 0)
			{
				canvas.save();
				canvas.rotate((float) -dRotation, x, y);
				canvas.drawText(szText, x, y, paint);
				canvas.restore();
			}
			else
				canvas.drawText(szText, x, y, paint);
		}
	}
}
