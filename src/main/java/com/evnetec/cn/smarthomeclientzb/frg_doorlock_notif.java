/*
 * Lets the user choose which users are notified by a door lock and which siren goes with it, and
 * saves the choice as request 2115. A local user table copied from the global user list supplies
 * rows with checkboxes, and a spinner lists the type "Z" devices plus a None entry. Apply reads
 * the ticked rows and the spinner choice, and a reply carrying SuccessFlag "Y" returns to the
 * device menu.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_doorlock_notif extends clsMyFragment {

	
	clsMyAdapter adapter;
	clsDataTable dtUser;
	ListView lv;
	Spinner spnSirene;
	/**
	 * MyAdapter reads this field by position to draw each spinner row. It must therefore be the
	 * same list that was handed to the spinner adapter.
	 */
	List<Integer> liSirene = new ArrayList<Integer>();
	
	clsDataManager dm2115_SetDoorLockNotif; 
	
  
	@Override
	public void onDestroyView() {
		if(adapter != null) adapter.Destroy();
		if(dtUser != null) dtUser.Destroy();
		if(dm2115_SetDoorLockNotif != null) dm2115_SetDoorLockNotif.Destroy();
		super.onDestroyView();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	    View Parent = clsGlobal.Inflate(R.layout.frg_doorlock_notif, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
	    TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
	    tv.setText(clsGlobal.Kamus("Notification"));

	    dm2115_SetDoorLockNotif = new clsDataManager((short)2115);
		dm2115_SetDoorLockNotif.SetOnUpdateDataListener(onUpdateData);

	    spnSirene = (Spinner) Parent.findViewById(R.id.doorlock_notif_spn_sirene);
    	// The list holds device ids for type "Z". An entry of -1 is shown as "None".
    	liSirene = clsMgrDevice_s.GetDeviceListPlusNone("Z");
	    // The same liSirene list is passed to the adapter and read by getCustomView, so the
	    // positions always line up.
	    spnSirene.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liSirene));
	    spnSirene.setSelection(0);

	// Each global user is copied with only its UserId and UserName (stored as "Name"), and every
	// row starts unticked ("I").
	dtUser = new clsDataTable();
	  	dtUser.AddColumns("Check");
	  	dtUser.AddColumns("UserId");
	  	dtUser.AddColumns("Name");
		for (int i=0;i<clsGlobal.dtUser.Count();i++) {
			clsDataTable.DataRow dr = clsGlobal.dtUser.GetDataRows(i);
			clsDataTable.DataRow drNew = dtUser.NewRow();
			drNew.SetData("Check", "I");
			drNew.SetData("UserId", dr.GetData("UserId"));
			drNew.SetData("Name", dr.GetData("UserName"));
			dtUser.AddRows(drNew);
		}	    

	    List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_doorlock_notif_chk_select);
		ViewIdHolder.add(R.id.row_doorlock_notif_txt_userid);
		ViewIdHolder.add(R.id.row_doorlock_notif_txt_username);
		lv = (ListView) Parent.findViewById(R.id.doorlock_notif_lv);
		adapter = new clsMyAdapter(lv, dtUser, 20000, R.layout.vw_row_doorlock_notif, ViewIdHolder);
	    // A checkbox tap stores its state. A tap on either text label flips the row and updates
	    // the checkbox to match.
	    adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
				switch(SubItemView.getId()) {
					case R.id.row_doorlock_notif_chk_select: // Check button
						drSelected.SetData("Check", ((CheckBox)SubItemView).isChecked()?"A":"I");
						break;
					case R.id.row_doorlock_notif_txt_userid: // User labels toggle the check
					case R.id.row_doorlock_notif_txt_username: 
						drSelected.SetData("Check", drSelected.GetData("Check").equals("A")?"I":"A");
						CheckBox chk = (CheckBox)ItemView.findViewById(R.id.row_doorlock_notif_chk_select);
						if(chk != null) chk.setChecked(drSelected.GetData("Check").equals("A"));
						break;
				}
			}});

	        
	    Parent.findViewById(R.id.doorlock_notif_btnt_apply).setOnClickListener(onClick);

		adapter.RefreshDisplay();
	    return(Parent);
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.doorlock_notif_btnt_apply:
			// The door lock, the chosen sirene, then the count and the ids of the ticked users.
			List<Object[]> liUser = new ArrayList<Object[]>();
			for (int i = 0; i < dtUser.Count(); i++)
				if (dtUser.GetDataRows(i).GetData("Check").equals("A")) liUser.add(new Object[]{dtUser.GetDataRows(i).GetData("UserId")});
			// getSelectedItem returns the chosen device id from liSirene, or -1 for None. Each
			// ticked user is wrapped in its own one-element array, with the count placed before
			// the list. For example, ticking users 3 and 7 sends 2 followed by [[3],[7]].
			dm2115_SetDoorLockNotif.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId"), spnSirene.getSelectedItem(), liUser.size(), liUser}});
			break;
		}
	}
	
	@Override
	public void HandleMsg(Message msg) {
		// A saved notification returns to the door locks; a failure is told.
		if (msg.what == 2115 && msg.arg1 != 20003) {
			if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) GoBack();
			else clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
		}
		super.HandleMsg(msg);
	}

	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context ctx, int txtViewResourceId,List<Integer> objects) { 
			super(ctx, txtViewResourceId, objects); 
		} 
		@Override 
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) { 
			return getCustomView(position, cnvtView, prnt); 
		} 
		@Override 
		public View getView(int pos, View cnvtView, ViewGroup prnt) { 
			return getCustomView(pos, cnvtView, prnt); 
		} 
 
		/**
		 * Both the closed spinner and its drop-down rows use this layout. A -1 entry shows "None"
		 * with a delete icon, and any other id shows that device's name with a siren icon.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) { 
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false); 
			TextView main_text = (TextView) mySpinner .findViewById(R.id.custom_image_spinner_txt_main);
			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			if (liSirene.get(position).equals(-1)) {
				main_text.setText(clsGlobal.Kamus("None")); 
				left_icon.setImageResource(R.drawable.delete_x);
			} else {
				main_text.setText(clsMgrDevice_s.GetName(liSirene.get(position)));
				left_icon.setImageResource(R.drawable.home_sirene);
			}
			return mySpinner; 
		} 
	}
	
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	/**
	 * Returns to the device menu filtered to type "K" rather than to a screen for a single device.
	 */
	void GoBack() {
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", "K");
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
}
