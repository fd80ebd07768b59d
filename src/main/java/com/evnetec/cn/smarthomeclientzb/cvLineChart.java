/*
 * Builds a time-based line chart of one column of a data table. The constructor reads each row's
 * value (KWh or Price, picked by ChartType) and its integer Date, turns the Date into a
 * GregorianCalendar according to the first letter of Period, and hands both arrays to
 * DrawLineChart. DrawLineChart then auto-scales a time coordinate system to that data and adds a
 * background, axes, labels, two grids and the line plot to this view. Period must be non-empty:
 * both methods read its first character, and an empty string throws
 * StringIndexOutOfBoundsException.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.graphics.Typeface;

import com.quinncurtis.chart2dandroid.Background;
import com.quinncurtis.chart2dandroid.ChartAttribute;
import com.quinncurtis.chart2dandroid.ChartColor;
import com.quinncurtis.chart2dandroid.ChartFont;
import com.quinncurtis.chart2dandroid.ChartView;
import com.quinncurtis.chart2dandroid.Grid;
import com.quinncurtis.chart2dandroid.LinearAxis;
import com.quinncurtis.chart2dandroid.NumericAxisLabels;
import com.quinncurtis.chart2dandroid.SimpleLinePlot;
import com.quinncurtis.chart2dandroid.TimeAxis;
import com.quinncurtis.chart2dandroid.TimeAxisLabels;
import com.quinncurtis.chart2dandroid.TimeCoordinates;
import com.quinncurtis.chart2dandroid.TimeSimpleDataset;

import java.util.GregorianCalendar;

public class cvLineChart extends ChartView
{
	/**
	 * Alias of this view, through which DrawLineChart adds every chart object.
	 */
	ChartView cv = this;

	static final long serialVersionUID = 2807402554780920448L;

	String m_title;

	public cvLineChart(Context context,clsDataTable dtData,String szTitle,int ChartType,String Period)
	{
		super(context);
		
		m_title = szTitle;
		
		// One x/y point per row; the two arrays stay index-aligned.
		double[] yData = new double[dtData.Count()];
		GregorianCalendar[] xData = new GregorianCalendar[dtData.Count()];
		
		for(int i =0; i<dtData.Count(); i++)				
		{
			clsDataTable.DataRow dr = dtData.GetDataRows(i);
			// Any ChartType other than 1 or 2 leaves that y value at 0.0. The casts assume the
			// columns hold Double, or a ClassCastException is thrown.
			switch(ChartType)
			{
			case 1:
				yData[i] = (Double) dr.GetData("KWh");
				break;
			case 2:
				yData[i] = (Double) dr.GetData("Price");
				break;
			}
			
			// The Date column is turned into a string so that its digits can be cut up for monthly
			// and hourly periods.
			String RealDate = ((Integer)dr.GetData("Date")).toString();
			// Zero time means midnight, and convertToGregorian then skips the time split; an
			// unlisted Period letter leaves date at 0 as well.
			Integer date=0;
			Integer time=0;
			
			// Date values are yyyyMMdd; hourly values append HH, monthly values omit dd
			switch(Period.charAt(0))
			{
			case 'D':
				date = (Integer) dr.GetData("Date");
				break;
			case 'W':
				date = (Integer) dr.GetData("Date");
				break;
			case 'M':
				// Monthly values are yyyyMM, so "01" is appended to give a full yyyyMMdd for the
				// first day of the month.
				date = Integer.valueOf(RealDate + "01");
				break;
			case 'H':
				date = Integer.valueOf(RealDate.substring(0, 8));
				// For an hourly value ending in 15, time becomes 150000, which convertToGregorian
				// splits into hour 15, minute 0, second 0.
				time = Integer.valueOf(RealDate.substring(8)) *10000;
				break;
			}
	
			xData[i] = convertToGregorian(date, time);
		}
				
		DrawLineChart(xData, yData,Period);		
	}
	
	void DrawLineChart(GregorianCalendar[] xData, double[] yData,String Period)
	{	
		TimeSimpleDataset Dataset1 = new TimeSimpleDataset("Sales", xData, yData);
		
		ChartFont labelFont  = new ChartFont("Helvetica",Typeface.NORMAL,19.5);
		
        TimeCoordinates pTransform = new TimeCoordinates();
        // Fits the axis ranges to the dataset's x and y extents.
        pTransform.autoScale(Dataset1, 1, 1);
        pTransform.setGraphBorderDiagonal(0.025,0.025,0.925,0.925);
               
        ChartAttribute attrib1 = new ChartAttribute(ChartColor.BLACK, 3.0, 0);
        
        Background background = new Background(pTransform, 0, ChartColor.WHITE, ChartColor.WHITE, 1);
        cv.addChartObject(background);

        
        TimeAxis xAxis = new TimeAxis(pTransform);
        xAxis.setColor(ChartColor.BLACK);
        xAxis.setAxisTickDir(1);        
        cv.addChartObject(xAxis);
        
        LinearAxis yAxis = new LinearAxis(pTransform,1);
        yAxis.setColor(ChartColor.BLACK);
        yAxis.setPositionType(1);
        // Puts the y axis at the largest x of the auto-scaled range instead of the smallest.
        yAxis.setAxisIntercept(pTransform.getStopX());   
        yAxis.setAxisTickDir(1);        
        cv.addChartObject(yAxis);

        TimeAxisLabels xAxisLab = new TimeAxisLabels(xAxis);
        xAxisLab.setAxisLabels(labelFont, 0.0, 0, 7, ChartColor.BLACK);
        // The label format follows the same Period letter. D and W share one format, and other
        // letters keep the library default.
        switch(Period.charAt(0))
		{
		case 'D':
			xAxisLab.setAxisLabelsFormat(21);
			break;
		case 'W':
			xAxisLab.setAxisLabelsFormat(21);
			break;
		case 'M':
			xAxisLab.setAxisLabelsFormat(23);
			break;
		case 'H':
			xAxisLab.setAxisLabelsFormat(6);
			break;
		}
        
        cv.addChartObject(xAxisLab);
        
        NumericAxisLabels yAxisLab = new NumericAxisLabels(yAxis);        
        yAxisLab.setAxisLabels(labelFont, 0.0, 2, 7, ChartColor.BLACK);
        cv.addChartObject(yAxisLab);
                
        Grid xGrid = new Grid(xAxis, yAxis, 0, 0);       
        xGrid.setColor(ChartColor.BLACK);
        cv.addChartObject(xGrid);
        
        Grid yGrid = new Grid(xAxis, yAxis, 1, 0);       
        yGrid.setColor(ChartColor.BLACK);
        cv.addChartObject(yGrid);
                
        SimpleLinePlot thePlot1 = new SimpleLinePlot(pTransform, Dataset1, attrib1);
        thePlot1.setLineStyle(9);
        cv.addChartObject(thePlot1);
	}
	
	private GregorianCalendar convertToGregorian(Integer iDateParam, Integer iTimeParam)
	{
		// Hour, minute and second default to zero for date-only input.
		int iYear, iMonth, iDay, iHour = 0, iMinute = 0, iSecond = 0;
		Integer iReduce;

		// Splits yyyyMMdd by integer division: a value whose last four digits are 0307 gives month
		// 3 and day 7.
		iYear = iDateParam / 10000;
		iReduce = iDateParam - (iYear * 10000);
		iMonth = iReduce / 100;
		iDay = iReduce - (iMonth * 100);
		
	    if(iTimeParam != 0)
	    {
	    	iHour = iTimeParam / 10000;
	    	iReduce = iTimeParam - (iHour * 10000);
	    	iMinute = iReduce / 100;
	    	iSecond = iReduce - (iMinute * 100);
	    }
	    
	    // Month is reduced by one because GregorianCalendar months count from zero.
	    return new GregorianCalendar(iYear, (iMonth - 1), iDay, iHour, iMinute, iSecond);		
	}	
}
