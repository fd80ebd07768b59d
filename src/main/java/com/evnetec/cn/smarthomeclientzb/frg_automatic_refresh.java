/*
 * Lets the user turn automatic refresh on or off and pick a frequency from 1 to 6. Each choice is
 * sent through the 1013 data manager, and the stored setting is fetched through the 1014 one. On
 * creation the screen asks for the current setting, and HandleMsg applies the 1014 reply to the
 * checkbox and spinner with their listeners detached. A delayed 7616 message then reattaches the
 * spinner listener. The occl and oisl fields are shared by onCreateView and HandleMsg so the same
 * listener objects can be detached and put back.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_automatic_refresh extends clsMyFragment {
	LinearLayout llHide;
	CheckBox chkOnOff;
	Spinner spnLastTransaction;
	/**
	 * Backs the spinner and is cleared and refilled with 1 through 6 on every view creation, so
	 * positions 0 to 5 map to the values 1 to 6.
	 */
	List<Integer> liLastTransaction = new ArrayList<Integer>();
	
	clsDataManager dm1013_SetAutoRefreshFreq;
	clsDataManager dm1014_GetAutoRefreshFreq;
	
	@Override
	public void onDestroyView() {
		// Both data managers built in onCreateView are destroyed here, before the base class tears
		// down the view.
		if(dm1013_SetAutoRefreshFreq != null){dm1013_SetAutoRefreshFreq.Destroy();}
		if(dm1014_GetAutoRefreshFreq != null){dm1014_GetAutoRefreshFreq.Destroy();}
		
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		final View Parent = clsGlobal.Inflate(R.layout.frg_automatic_refresh, container, false);
		
		dm1013_SetAutoRefreshFreq = new clsDataManager((short)1013);
		dm1013_SetAutoRefreshFreq.SetOnUpdateDataListener(onUpdateData);
		dm1014_GetAutoRefreshFreq = new clsDataManager((short)1014);
		dm1014_GetAutoRefreshFreq.SetOnUpdateDataListener(onUpdateData);
		
		//setup actionbar title
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView)(ActBarView.findViewById(R.id.action_bar_back_title_txt_title));
		tv.setText(clsGlobal.Kamus("Device State"));
		
		Parent.findViewById(R.id.automatic_refresh_btnt_manual).setOnClickListener(onClick);
		spnLastTransaction = (Spinner)Parent.findViewById(R.id.automatic_refresh_spn_last_transaction);
		chkOnOff = (CheckBox)Parent.findViewById(R.id.automatic_refresh_chk_turn_on);
		llHide = ((LinearLayout)Parent.findViewById(R.id.automatic_refresh_ll_last_transaction));
		// The frequency row stays hidden until the checkbox is checked or a reply says the action
		// is "A".
		llHide.setVisibility(View.GONE);
		
		liLastTransaction.clear();
		liLastTransaction.add(1);liLastTransaction.add(2);liLastTransaction.add(3);liLastTransaction.add(4);liLastTransaction.add(5);liLastTransaction.add(6);
		spnLastTransaction.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liLastTransaction));
		spnLastTransaction.setSelection(0);
		// Each selection sends "A" with the selected frequency as an Integer. The listener is attached
		// by 7616, after the spinner has shown its first selection, so opening the screen sends nothing.
		oisl = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// The selected item is an Integer taken from liLastTransaction, so position 2
				// sends {"A", 3}.
				dm1013_SetAutoRefreshFreq.Set(new Object[]{new Object[]{"A",(Integer)spnLastTransaction.getSelectedItem()}});
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		occl = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box sends the turn-on request itself only when the spinner already
				// sits at its first position; otherwise it comes from the spinner's selection listener.
				if(isChecked){
					llHide.setVisibility(View.VISIBLE);
					if(spnLastTransaction.getSelectedItemPosition() == 0){
						dm1013_SetAutoRefreshFreq.Set(new Object[]{new Object[]{"A",liLastTransaction.get(0)}});
					}
					spnLastTransaction.setSelection(0);
				}else{
					// Unchecking sends "D" with 1 and hides the frequency row; the spinner is left
					// at its current position.
					dm1013_SetAutoRefreshFreq.Set(new Object[]{new Object[]{"D",1}});
					llHide.setVisibility(View.GONE);
				}
			}
		};
		chkOnOff.setOnCheckedChangeListener(occl);
		
		// Asks for the stored setting with an empty argument array; the 1014 case in HandleMsg
		// fills the controls from the reply table.
		dm1014_GetAutoRefreshFreq.Set(new Object[0]);
		PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 500);
		
		return Parent;
	}
	
	@Override
    public void OnViewClick(View v){
		switch(v.getId()){
			case R.id.automatic_refresh_btnt_manual:
				// The manual button sends "M" with 0 whatever the checkbox state is.
				dm1013_SetAutoRefreshFreq.Set(new Object[]{new Object[]{"M",0}});
				break;
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
				GoBack();
				break;
		}
	}
	
	@Override
	public void HandleMsg(Message msg) {
		switch(msg.what){
			case 1014:
				// A reply whose arg1 is 20003 is skipped entirely, leaving the controls and
				// listeners as they were.
				if(msg.arg1 != 20003){
					// Both listeners are detached while the controls are set from the reply, so
					// showing the stored state does not send a new 1013 request. The spinner's is
					// reattached by 7616, once the spinner has shown the new selection.
					chkOnOff.setOnCheckedChangeListener(null);
					spnLastTransaction.setOnItemSelectedListener(null);
					// Only the first row of the reply table is read: its Action column sets the
					// checkbox and its Frequency column picks the spinner position.
					clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
					if(dr.GetData("Action").equals("A")) {
						chkOnOff.setChecked(true);
						// indexOf matches Frequency against the Integer list, so 4 gives position
						// 3; a value not in the list gives -1.
						spnLastTransaction.setSelection(liLastTransaction.indexOf(dr.GetData("Frequency")));
						llHide.setVisibility(View.VISIBLE);
					}else{
						chkOnOff.setChecked(false);
						spnLastTransaction.setSelection(0);
						llHide.setVisibility(View.GONE);
					}
					// The checkbox listener can return at once because setChecked above has
					// already fired synchronously with no listener set.
					chkOnOff.setOnCheckedChangeListener(occl);
					PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 500);
				}
				break;
			case 7616:
				spnLastTransaction.setOnItemSelectedListener(oisl);
				break;
		}
		// The base class still receives every message after the cases here have run.
		super.HandleMsg(msg);
	}
	
	@Override
    public void OnActionBarBack(){
		GoBack();
	}
	
	void GoBack(){
		// Back goes to the setup screen through the two-argument ChangeFragment.
		clsMyFragment f = new frg_setup();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
		
	/**
	 * Kept as fields so HandleMsg can reattach these same listener objects after detaching them.
	 */
	CheckBox.OnCheckedChangeListener occl;
	AdapterView.OnItemSelectedListener oisl;
	
	public class MyAdapter extends ArrayAdapter{
		public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects) {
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
		 * A fresh row is inflated for every position instead of reusing convertView; its text is
		 * the list value, so position 0 shows "1".
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.custom_textview_spinner_txt_main);
			main_text.setText(liLastTransaction.get(position).toString());
			return mySpinner;
		}
	}
}
