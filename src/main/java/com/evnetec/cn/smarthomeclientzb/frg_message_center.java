/*
 * Lists the received sensor messages and shows the full text of the one tapped. onCreateView sets
 * up the action bar, registers data manager 2119, binds a clsMyAdapter to that manager's dtData,
 * and then sends the request. HandleMsg loads each reply into dtData, refreshes the adapter, and
 * shows an error line when there are no rows. Tapping either column of a row opens a dialog with
 * the message's date, time and sensor text.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_message_center extends clsMyFragment
{
	/**
	 * Adapter bound to dm2119_MessageCenter.dtData, so it shows whatever HandleMsg loads there.
	 */
	clsMyAdapter adapter;
	
	clsDataManager dm2119_MessageCenter;
	
	TextView tvError;

	/**
	 * Releases the adapter and the data manager and nulls them, so a second call does not destroy
	 * them again.
	 */
	@Override
	public void onDestroyView() {
		if (adapter != null)
		{
			adapter.Destroy();
			adapter = null;
		}
		
		if (dm2119_MessageCenter != null)
		{
			dm2119_MessageCenter.Destroy();
			dm2119_MessageCenter = null;
		}
				
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Mendeklarasi variable yang akan digunakan
		View Parent = clsGlobal.Inflate(R.layout.frg_message_center, container, false);

		// Mengatur default action bar
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Message Center"));

		// Mendaftarkan OnUpdateDataHandler ke Data Manager
		dm2119_MessageCenter = new clsDataManager((short) 2119);
		dm2119_MessageCenter.SetOnUpdateDataListener(onUpdateData);
		
		// Create Adapter
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_message_center_txt_date_time);
		ViewIdHolder.add(R.id.row_message_center_txt_sensor_name);
		ListView lv = (ListView) Parent.findViewById(R.id.message_center_lv_mode_list);
		adapter = new clsMyAdapter(lv, dm2119_MessageCenter.dtData, 20002, R.layout.vw_row_message_center, ViewIdHolder);
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
				switch (SubItemView.getId())
				{
				case R.id.row_message_center_txt_date_time:
				case R.id.row_message_center_txt_sensor_name:
					// The dialog text is the row's converted Date and Time, then a new line, then
					// the message built from the room name, sensor type, sensor name and state.
					clsGlobal.ShowInformationDialog(String.format(
							clsGlobal.DateConverter((Integer) drSelected.GetData("Date")) + " " + clsGlobal.TimeConverter((Integer) drSelected.GetData("Time")) + "\n%s"
						, clsGlobal.GetSensorMessages(drSelected.GetData("RoomName").toString(), (Byte) drSelected.GetData("SensorType"), (String) drSelected.GetData("SensorName"), (Integer) drSelected.GetData("State"))
					));
					break;
				}
			}
		});
		
		// Error Text View
		tvError = (TextView) Parent.findViewById(R.id.message_center_txt_error);
		
		// column header
		tv = (TextView) Parent.findViewById(R.id.header_message_center_txt_date_time);
		tv.setText(clsGlobal.Kamus("Date"));
		tv = (TextView) Parent.findViewById(R.id.header_message_center_txt_sensor_name);
		tv.setText(clsGlobal.Kamus("Sensor"));
		
		// The request goes out last, after the listener, adapter and error view exist to handle
		// the reply.
		dm2119_MessageCenter.Set(new Object[] { });
		
		return Parent;
	}

	@Override
	public void OnViewClick(View v)
	{
		switch (v.getId())
		{
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}

	@Override
	public void HandleMsg(Message msg)
	{
		switch (msg.what)
		{
		case 2119:
			// Replies with arg1 20003 are skipped; others are decoded into dtData before the list
			// is refreshed.
			if (msg.arg1 != 20003)
			{
				dm2119_MessageCenter.ProcessPacketData(msg.obj, dm2119_MessageCenter.iViewId, msg.arg1);
				adapter.RefreshDisplay();
				
				// With no rows, the error text shows Err00058 in the theme's forecolor; otherwise
				// it is hidden and cleared.
				if (dm2119_MessageCenter.dtData.Count() == 0)
				{
					tvError.setVisibility(View.VISIBLE);
					tvError.setText(clsGlobal.Kamus("Err00058"));
					tvError.setTextColor(clsGlobal.mapColor.get("forecolor"));
				}
				else
				{
					tvError.setVisibility(View.GONE);
					tvError.setText("");
				}
			}
			break;
		}
		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	/**
	 * Going back returns to the settings fragment in the shared frame.
	 */
	void GoBack()
	{
		clsMyFragment f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
}
