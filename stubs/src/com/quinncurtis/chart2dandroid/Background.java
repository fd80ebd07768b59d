/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: fills the whole view (type 0) or the plot area (type 1) with color1, or with a
 * gradient from color1 to color2 when they differ (direction 0 left to right, 1 top to bottom).
 */
package com.quinncurtis.chart2dandroid;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class Background extends GraphObj
{
	private final TimeCoordinates transform;
	private final int iType, iColor2, iDirection;

	public Background(TimeCoordinates transform, int type, int color1, int color2, int direction)
	{
		this.transform = transform;
		iType = type;
		iColor = color1;
		iColor2 = color2;
		iDirection = direction;
	}

	@Override
	void draw(Canvas canvas, ChartView view)
	{
		RectF area = iType == 1 ? transform.plotArea(view) : new RectF(0, 0, view.getWidth(), view.getHeight());
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		if (iColor == iColor2)
			paint.setColor(iColor);
		else if (iDirection == 1)
			paint.setShader(new LinearGradient(0, area.top, 0, area.bottom, iColor, iColor2, Shader.TileMode.CLAMP));
		else
			paint.setShader(new LinearGradient(area.left, 0, area.right, 0, iColor, iColor2, Shader.TileMode.CLAMP));
		canvas.drawRect(area, paint);
	}
}
