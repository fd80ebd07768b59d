/*
 * Shows a fixed list of banner shortcuts through clsMyAdapter, with two entries per row. Each
 * entry has a position, type, id and name. onCreateView builds two rows with placeholder values at
 * positions 0 to 3. RefreshDisplay lets the host redraw the list through the same adapter.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class frg_banner_shortcut_v4 extends Fragment {

	clsDataTable dt;
	clsMyAdapter adapter;
	
	@Override
	public void onDestroyView(){
		// The table and adapter are destroyed and their fields cleared once the base class has
		// torn down the view.
		super.onDestroyView();
		
		if(dt != null){dt.Destroy();}
		dt = null;
		if(adapter != null){adapter.Destroy();}
		adapter = null;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		final View Parent = clsGlobal.Inflate(R.layout.frg_banner_shortcut_v4, container, false);
		
		dt = new clsDataTable();
		// Each row carries two entries side by side: the plain columns describe the first entry
		// and the columns ending in 2 describe the second.
		dt.AddColumns("Position");//int
		dt.AddColumns("DeviceType");//String
		dt.AddColumns("DeviceId");//int
		dt.AddColumns("DeviceName");//String
		dt.AddColumns("Position2");//int
		dt.AddColumns("DeviceType2");//String
		dt.AddColumns("DeviceId2");//int
		dt.AddColumns("DeviceName2");//String
		
		clsDataTable.DataRow drNew = dt.NewRow();
		drNew.SetData("Position", 0);
		drNew.SetData("DeviceType", ".");
		drNew.SetData("DeviceId", 0);
		drNew.SetData("DeviceName", "0");
		// The second entry of the first row takes position 1, so the two rows cover positions 0,
		// 1, 2 and 3 in order.
		drNew.SetData("Position2", 1);
		drNew.SetData("DeviceType2", ".");
		drNew.SetData("DeviceId2", 0);
		drNew.SetData("DeviceName2", "1");
		dt.AddRows(drNew);
		drNew = dt.NewRow();
		drNew.SetData("Position", 2);
		drNew.SetData("DeviceType", ".");
		drNew.SetData("DeviceId", 0);
		drNew.SetData("DeviceName", "2");
		drNew.SetData("Position2", 3);
		drNew.SetData("DeviceType2", ".");
		drNew.SetData("DeviceId2", 0);
		drNew.SetData("DeviceName2", "3");
		dt.AddRows(drNew);

		// These are the four view ids inside each row that the adapter is given: both images
		// first, then both name texts.
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_banner_shortcut_img_device);
		ViewIdHolder.add(R.id.row_banner_shortcut_img_device2);
		ViewIdHolder.add(R.id.row_banner_shortcut_txt_name);
		ViewIdHolder.add(R.id.row_banner_shortcut_txt_name2);
		ListView lv = (ListView)Parent.findViewById(R.id.banner_shortcut_lv);
		adapter = new clsMyAdapter(lv,
				dt,
				20000,
				R.layout.vw_row_banner_shortcut_v4,
				ViewIdHolder);

		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
			@Override
			public void OnListViewItemClick(final AdapterView<?> DataAdapter, final View ItemView, final View SubItemView, final int Position, final clsDataTable.DataRow drSelected) {
				switch (SubItemView.getId()) {
				}
			}
		});
		// Draws the two rows once before the view is returned.
		adapter.RefreshDisplay();
		
		return Parent;
	}
	
	/**
	 * Lets the host redraw the list; it relies on adapter, which is set only between onCreateView
	 * and onDestroyView.
	 */
	public void RefreshDisplay(){
		adapter.RefreshDisplay();
	}
}
