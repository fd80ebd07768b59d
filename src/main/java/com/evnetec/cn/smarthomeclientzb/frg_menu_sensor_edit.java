/*
 * Shows a sensor's edit menu. It reads the SensorId argument and titles the action bar with that
 * sensor's name. It fills a spinner with the mode names from the mode manager's table and
 * preselects the active mode. Clicks on the two menu rows and on both action-bar back controls all
 * reach OnViewClick. That method swaps the main frame to a device selector, to a notification
 * screen that carries SensorId, or back to the sensor menu. The field li is shared by the spinner
 * fill and MyAdapter, which reads its labels from li by position.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_menu_sensor_edit extends clsMyFragment{
	Dialog dlg=null;
	long SensorId;
	/**
	 * Dismisses any dialog still held in dlg before the base teardown, then nulls the field so
	 * that a later check sees no dialog.
	 */
	@Override public void onDestroyView(){
		if(dlg!=null){
			dlg.dismiss();
			dlg=null;
		}
		super.onDestroyView();
	}
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent=clsGlobal.Inflate(R.layout.frg_menu_sensor_edit, container, false);
		// The caller must put "SensorId" into bunArgs; Bundle.getLong returns 0 when the key is
		// absent.
		SensorId=bunArgs.getLong("SensorId");
		
		//setup actionbar back title item
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView=clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);//translate to one language
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv=(TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId));
		Parent.findViewById(R.id.menu_sensor_edit_ll_notification).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_sensor_edit_ll_device).setOnClickListener(onClick);
		
		
		spn=(Spinner)Parent.findViewById(R.id.menu_sensor_edit_spn_mode);
		// li is a field that lives as long as the fragment, so it is cleared first; otherwise a
		// second onCreateView would list every mode name twice.
		li.clear();
		for(int i=0;i<clsMgrMode.GetInstance().dtMode.Count();i++){
			clsDataTable.DataRow dr=clsMgrMode.GetInstance().dtMode.GetDataRows(i);
			li.add(dr.GetData("ModeName").toString());
		}
		spn.setAdapter(new MyAdapter(getActivity(),R.layout.vw_custom_image_spinner3,li));
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String Str=spn.getSelectedItem().toString();
			}
			@Override public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// indexOf gives -1 when the active mode is not in the list, and the first entry is then
		// selected instead; with names [Home, Away, Night] and active mode Away, the spinner
		// starts at position 1.
		if(li.indexOf(clsMgrMode.GetInstance().ActiveMode)<0)
			spn.setSelection(0);
		else
			spn.setSelection(li.indexOf(clsMgrMode.GetInstance().ActiveMode));
		return Parent;
	}
	@Override public void OnViewClick(View v){
		switch(v.getId()){
		case R.id.menu_sensor_edit_ll_device:{
			clsMyFragment f=new frg_device_selector();
			clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
		}break;
		case R.id.menu_sensor_edit_ll_notification:{
			clsMyFragment f=new frg_mode_notification();
			f.bunArgs.putLong("SensorId", SensorId);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
		}break;
		case R.id.action_bar_back_title_txt_back://no break -> to action_bar_back_title_btni_back
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}@Override public void OnActionBarBack(){
		GoBack();
	}@Override public void OnUpdateSensor(){
	}
	/**
	 * Every way back, whether a button, a label or the action bar, replaces the main frame with a
	 * fresh sensor menu fragment.
	 */
	void GoBack(){
		clsMyFragment f=new frg_menu_sensor();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
	}
	List<String> li=new ArrayList<String>();
	Spinner spn;
	public class MyAdapter extends ArrayAdapter{
		public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects) {super(ctx, txtViewResourceId, objects);}
		@Override public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {return getCustomView(position, cnvtView, prnt);}
		@Override public View getView(int pos,View cnvtView, ViewGroup prnt) {return getCustomView(pos, cnvtView, prnt);}
		/**
		 * Serves both the closed spinner and its drop-down list. It inflates a new row on each
		 * call without reusing convertView, and it takes the label from li, so li must keep the
		 * same order as the list given to the adapter.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			final View mySpinner =clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2,parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			main_text.setText(li.get(position).toString());
			return mySpinner;
		}
	}
}
