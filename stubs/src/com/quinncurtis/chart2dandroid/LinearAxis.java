/*
 * Stand-in for the com.quinncurtis.chart2dandroid charting library (not served): a small working
 * replacement written from the app's callers (cvLineChart, frg_info, frg_info_chart_only). It draws a
 * time/value line chart on a Canvas: background, axes with ticks, labels, grid and the line.
 * This class: a value axis (axis type 0 across, 1 up) with major ticks at 1, 2 or 5 times a
 * power of ten, about six of them over the range.
 */
package com.quinncurtis.chart2dandroid;

import java.util.ArrayList;
import java.util.List;

public class LinearAxis extends Axis
{
	public LinearAxis(TimeCoordinates transform, int axisType)
	{
		super(transform, axisType);
	}

	/** The smallest of 1, 2, 5 times a power of ten not below raw. */
	static double niceStep(double raw)
	{
		if (!(raw > 0) || Double.isInfinite(raw))
			return 1;
		double dPow = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / dPow;
		if (f <= 1)
			return dPow;
		if (f <= 2)
			return 2 * dPow;
		if (f <= 5)
			return 5 * dPow;
		return 10 * dPow;
	}

	double start()
	{
		return iAxisType == X_AXIS ? transform.dStartX : transform.dStartY;
	}

	double stop()
	{
		return iAxisType == X_AXIS ? transform.dStopX : transform.dStopY;
	}

	@Override
	double[] majorTicks()
	{
		double dStart = start(), dStop = stop();
		double dStep = niceStep((dStop - dStart) / 5);
		List<Double> list = new ArrayList<Double>();
		double eps = dStep * 1e-9;
		double dFirst = Math.ceil((dStart - eps) / dStep);
		for (int i = 0; (dFirst + i) * dStep <= dStop + eps && i < 100; i++)
		{
			double v = (dFirst + i) * dStep;
			list.add(Math.abs(v) < eps ? 0 : v);
		}
		double[] res = new double[list.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = list.get(i);
		return res;
	}
}
