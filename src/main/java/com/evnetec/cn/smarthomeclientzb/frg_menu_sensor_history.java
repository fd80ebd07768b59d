/*
 * Shows the paged history of one sensor whose id comes from bunArgs, with a header and action bar
 * filled from clsMgrSensor and a list adapter bound to the data manager's table. Requests go out
 * through dm2075_History.Set with the sensor id and a sequence: 0 for the first page, and the last
 * row's "Sequence" when the more button is tapped. Replies arrive in HandleMsg under what 2075 and
 * are merged by ProcessPacketData. The list is then refreshed and the error label and more button
 * are updated. A spinner offers four interval codes shown through localized labels.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_menu_sensor_history extends clsMyFragment {

	/**
	 * Its dtData table is handed to the adapter, so rows merged here appear in the list once
	 * RefreshDisplay is called.
	 */
	clsDataManager dm2075_History;
	clsMyAdapter adapter;
	
	Spinner spnInterval;
	TextView btntMore, tvError;
	List<String> liInterval = new ArrayList<>();
	
	/**
	 * Read once in onCreateView; sent with every history request and passed back to the edit
	 * screen by GoBack.
	 */
	long SensorId;
	
	@Override
	public void onDestroyView() {
		// Both objects are destroyed and set to null when the view goes away, and onCreateView
		// builds new ones.
		if (adapter != null) {
			adapter.Destroy();
			adapter = null;
		}
		if (dm2075_History != null) {
			dm2075_History.Destroy();
			dm2075_History = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contain, Bundle savedInstanceState) {
		super.onCreateView(inflater, contain, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_sensor_history, contain, false);
		// The caller must put "SensorId" in bunArgs; a missing key makes getLong return 0.
		SensorId = bunArgs.getLong("SensorId");
		
		//Action Bar
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId) + " (" + clsGlobal.Kamus("History") + ")");
		
		//Init dm2075
		dm2075_History = new clsDataManager((short)2075);
		dm2075_History.SetOnUpdateDataListener(onUpdateData);
		
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_menu_sensor_history_txt_datetime);
		ViewIdHolder.add(R.id.row_menu_sensor_history_txt_mode_name);
		ViewIdHolder.add(R.id.row_menu_sensor_history_txt_state);
		ListView lv = (ListView) Parent.findViewById(R.id.menu_sensor_history_lv_mode_list);
		// The three ids in ViewIdHolder are the row views the adapter fills from each table row;
		// 20002 is passed as it stands.
		adapter = new clsMyAdapter(lv, dm2075_History.dtData, 20002, R.layout.vw_row_menu_sensor_history, ViewIdHolder);
		
		TextView tvSensorName = (TextView) Parent.findViewById(R.id.menu_sensor_history_txt_sensor_name);
		tvSensorName.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId));
		TextView tvSensorType = (TextView) Parent.findViewById(R.id.menu_sensor_history_txt_sensor_type);
		tvSensorType.setText(clsMgrSensor.GetInstance().GetSensorTypeDesc(SensorId));
		TextView tvSensorRoom = (TextView) Parent.findViewById(R.id.menu_sensor_history_txt_sensor_room);
		tvSensorRoom.setText(clsMgrSensor.GetInstance().GetRoomName(SensorId));
		ImageView img = (ImageView) Parent.findViewById(R.id.menu_sensor_history_img_sensor_icon);
		img.setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(SensorId));
		
		tvError = (TextView) Parent.findViewById(R.id.menu_sensor_history_txt_error);
		btntMore = (TextView) Parent.findViewById(R.id.menu_sensor_history_btnt_more);
		btntMore.setOnClickListener(onClick);
		
		spnInterval = (Spinner) Parent.findViewById(R.id.menu_sensor_history_spn_inverval);
		// The list is a field that outlives the view, so without clear() a recreated view would
		// add N, T, W, M a second time.
		liInterval.clear();
		liInterval.add("N");
		liInterval.add("T");
		liInterval.add("W");
		liInterval.add("M");
		spnInterval.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liInterval));
		
		// First page request: sequence 0 with this sensor id.
		dm2075_History.Set(new Object[]{
			new Object[]{SensorId, 0}
		});
		
		return Parent;
	}

	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context context, int textViewResourceId,
						List<String> objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			return getCustomView(pos, convertView, parent);
		}
		public View getCustomView(int position, View convertView,
									ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			
			// Only the first character of the code picks the label; any other code leaves the text
			// from the inflated layout.
			switch(liInterval.get(position).toString().charAt(0)) {
				case 'N' :
					main_text.setText(clsGlobal.Kamus("Today"));
					break;
				case 'T' :
					main_text.setText(clsGlobal.Kamus("label00077"));
					break;
				case 'W' :
					main_text.setText(clsGlobal.Kamus("label00078"));
					break;
				case 'M' :
					main_text.setText(clsGlobal.Kamus("label00079"));
					break;
			}
			
			return mySpinner;
		}
	}

	@Override
	public void OnViewClick(View v) {
		switch(v.getId()) {
			case R.id.action_bar_back_title_btni_back :
			case R.id.action_bar_back_title_txt_back :
				GoBack();
				break;
			//Load the next page of history after the last row
			case R.id.menu_sensor_history_btnt_more:
				// With an empty table nothing is sent; otherwise the last row's Sequence becomes
				// the starting point of the next request.
				if (dm2075_History.dtData.Count() > 0) {
					clsDataTable.DataRow dr = dm2075_History.dtData.GetDataRows(dm2075_History.dtData.Count() - 1);
					dm2075_History.Set(new Object[]{
						new Object[]{SensorId, dr.GetData("Sequence")}
					});
				}
				break;
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		switch(msg.what) {
			//2075 - Sensor History
			case 2075 :
				// Replies whose arg1 is 20003 are skipped, leaving the table, error text and
				// button unchanged.
				if (msg.arg1 != 20003) {
					dm2075_History.ProcessPacketData(msg.obj, dm2075_History.iViewId, msg.arg1);
					adapter.RefreshDisplay();
					
					// This checks the merged table, so the error shows only when no rows have been
					// loaded at all.
					if (dm2075_History.dtData.Count() == 0) {
						tvError.setVisibility(View.VISIBLE);
						tvError.setText(clsGlobal.Kamus("Err00058"));
						tvError.setTextColor(clsGlobal.mapColor.get("forecolor"));
					} else {
						tvError.setVisibility(View.GONE);
						tvError.setText("");
					}
					
					clsDataTable dtData = (clsDataTable) msg.obj;
					// This checks only this reply (msg.obj), not the merged table: a reply of 100
					// rows enables More, while 37 rows disables it as the last page, even if the
					// table holds 137.
					if (dtData.Count() == 100) {
						btntMore.setEnabled(true);
					} else {
						btntMore.setEnabled(false);
					}
				}
				break;
		}
		// The base handler runs for every message, including ones this switch ignores.
		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Returns to the sensor edit screen with the same SensorId; 2 is passed to ChangeFragment as
	 * it stands.
	 */
	void GoBack() {
		clsMyFragment f = new frg_menu_sensor_edit2();
		f.bunArgs.putLong("SensorId", SensorId);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
