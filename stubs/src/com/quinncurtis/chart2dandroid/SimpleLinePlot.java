/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: the dataset's points joined in time order. setLineStyle is a set of flags: 1 draws
 * the segments, 8 a dot at each point (so 9 draws both).
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class SimpleLinePlot extends GraphObj
{
	private final TimeCoordinates transform;
	private final TimeSimpleDataset dataset;
	private final ChartAttribute attrib;
	private int iLineStyle = 1;

	public SimpleLinePlot(TimeCoordinates transform, TimeSimpleDataset dataset, ChartAttribute attrib)
	{
		this.transform = transform;
		this.dataset = dataset;
		this.attrib = attrib;
		iColor = attrib.iColor;
	}

	public void setLineStyle(int style)
	{
		iLineStyle = style;
	}

	@Override
	void draw(Canvas canvas, ChartView view)
	{
		int n = dataset.count();
		if (n == 0)
			return;
		RectF area = transform.plotArea(view);
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		java.util.Arrays.sort(order, new java.util.Comparator<Integer>()
		{
			@Override
			public int compare(Integer a, Integer b)
			{
				return Double.compare(dataset.xMillis[a], dataset.xMillis[b]);
			}
		});
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		attrib.apply(paint);
		paint.setColor(iColor);
		float r = Math.max(attrib.fLineWidth * 1.5f, 2 * view.getDensity());
		float fMargin = Math.max(attrib.fLineWidth, r);
		canvas.save();
		canvas.clipRect(area.left - fMargin, area.top - fMargin, area.right + fMargin, area.bottom + fMargin);
		if ((iLineStyle & 1) != 0 && n > 1)
		{
			Path path = new Path();
			for (int i = 0; i < n; i++)
			{
				float x = transform.toDeviceX(dataset.xMillis[order[i]], area);
				float y = transform.toDeviceY(dataset.yValues[order[i]], area);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
		}
		if ((iLineStyle & 8) != 0 || n == 1)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setPathEffect(null);
			for (int i = 0; i < n; i++)
				canvas.drawCircle(transform.toDeviceX(dataset.xMillis[i], area), transform.toDeviceY(dataset.yValues[i], area), r, paint);
		}
		canvas.restore();
	}
}
