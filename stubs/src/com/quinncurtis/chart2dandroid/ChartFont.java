/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: a typeface family, a style (android.graphics.Typeface.NORMAL, BOLD...) and a size in
 * pixels.
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Paint;
import android.graphics.Typeface;

public class ChartFont
{
	final Typeface typeface;
	final float fSize;

	public ChartFont(String family, int style, double size)
	{
		typeface = Typeface.create(family, style);
		fSize = (float) size;
	}

	void apply(Paint paint)
	{
		paint.setTypeface(typeface);
		paint.setTextSize(fSize);
	}
}
