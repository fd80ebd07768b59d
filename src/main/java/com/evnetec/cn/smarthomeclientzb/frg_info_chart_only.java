/*
 * Shows one device chart full-screen in landscape. It creates two data managers, 1012 and 2081,
 * that share the onUpdateData listener. Only the 2081 manager is asked for data, using DeviceId
 * and Period from the arguments. HandleMsg handles messages 1012 and 2081 by redrawing the chart
 * container with a cvLineChart. Tapping the chart returns to frg_info with the arguments plus a
 * flag. onDestroyView destroys both managers and requests portrait orientation.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quinncurtis.chart2dandroid.ChartTouchListener;

public class frg_info_chart_only extends clsMyFragment{

	
	
	LinearLayout LL;
	clsDataManager dm1012_GetDeviceChart;
	clsDataManager dm2081_GetDeviceChart;
	
	@Override
	public void onDestroyView() {
		// The null checks cover a view that is destroyed before onCreateView has created the
		// managers.
		if(dm1012_GetDeviceChart!=null)dm1012_GetDeviceChart.Destroy();
		if(dm2081_GetDeviceChart!=null)dm2081_GetDeviceChart.Destroy();
		// back to portrait
		clsGlobal.actMain.setRequestedOrientation(1);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		// landscape
		clsGlobal.actMain.setRequestedOrientation(0);
		View Parent = clsGlobal.Inflate(R.layout.frg_info_chart_only, container, false);
		
		dm1012_GetDeviceChart= new clsDataManager((short) 1012);
		dm1012_GetDeviceChart.SetOnUpdateDataListener(onUpdateData);

		dm2081_GetDeviceChart = new clsDataManager((short) 2081);
		dm2081_GetDeviceChart.SetOnUpdateDataListener(onUpdateData);

		LL = (LinearLayout) Parent.findViewById(R.id.info_ll_chart);
		// Period is also passed to the chart when it is drawn.
		dm2081_GetDeviceChart.Set(bunArgs.getInt("DeviceId") ,bunArgs.getString("Period"));
		return Parent;
	}


	@Override
	public void OnViewClick(View v)
	{
		switch(v.getId())
		{
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}
	

	@Override
	public void HandleMsg(Message msg) {
		switch(msg.what)
		{
		case 1012:
		case 2081:

			// The chart is given the result of Copy() on the message's table, not the table
			// itself.
			DrawChart(((clsDataTable)msg.obj).Copy());

			break;
		}
		// Every message, handled here or not, is passed on to the base handler afterwards.
		super.HandleMsg(msg);
	}

	void DrawChart(Object odtChart)
	{
		if(odtChart!=null)
		{
			clsDataTable dtChart = (clsDataTable)odtChart;
			if(LL!=null)
			{
				// Old views are removed first, so each update replaces the chart instead of adding
				// a second one.
				LL.removeAllViews();
				LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
					// The chart's value and period come from the fragment's arguments.
					cvLineChart cvCandle = new cvLineChart(getActivity(), dtChart ,"",bunArgs.getInt("Value"),bunArgs.getString("Period"));
					cvCandle.setLayoutParams(chartParams);
					cvCandle.addTouchEventListener(new ChartTouchListener()
					{

						@Override
						public void touchClicked(MotionEvent event) {
							// A tap anywhere on the chart leaves this screen. The other touch
							// events do nothing.
							GoBack();
						}

						@Override
						public void touchDragged(MotionEvent event) {
							
						}

						@Override
						public void touchMoved(MotionEvent event) {
							
						}

						@Override
						public void touchPressed(MotionEvent event) {
							
						}

						@Override
						public void touchReleased(MotionEvent event) {
							
						}

						@Override
						public Object clone() {
							return null;
						}
						
					});
					LL.addView(cvCandle);
	
			}
		}
	}
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	void GoBack()
	{
		clsMyFragment f = new frg_info();
		f.bunArgs = new Bundle(bunArgs);
		// The copied arguments gain a frg_info_chart_only flag, so frg_info receives a marker that
		// it was opened from here.
		f.bunArgs.putBoolean("frg_info_chart_only", true);
		clsGlobal.ChangeFragment(R.id.frame_1_main,f);
	}

}
