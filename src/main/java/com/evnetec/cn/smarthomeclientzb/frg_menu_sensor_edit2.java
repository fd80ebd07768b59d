/*
 * Shows a sensor's header (type, room, icon) and a list that summarises each mode for that sensor,
 * and offers identify, reset and history actions. onCreateView builds two data managers (2072 and
 * 2073) and a local table dtMode shown through clsMyAdapter. It then calls UpdateDisplay, which
 * rebuilds dtMode from the global mode table and the per-mode counts in the sensor manager;
 * OnUpdateSensor runs UpdateDisplay again. Reset first asks for confirmation, and HandleMsg
 * handles the 2073 reply, returning to the sensor menu on success. onDestroyView releases the
 * adapter, the table and both managers.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_menu_sensor_edit2 extends clsMyFragment{
	long SensorId;
	/**
	 * Each resource is checked for null, destroyed and then nulled, so teardown also works if
	 * creation stopped part way.
	 */
	@Override public void onDestroyView(){
		if(adapter!=null){
			adapter.Destroy();
			adapter=null;
		}if(dtMode!=null){
			dtMode.Destroy();
			dtMode=null;
		}if(dm2072_Identify!=null){
			dm2072_Identify.Destroy();
			dm2072_Identify=null;
		}if(dm2073_Reset!=null){
			dm2073_Reset.Destroy();
			dm2073_Reset=null;
		}
		super.onDestroyView();
	}@Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent=clsGlobal.Inflate(R.layout.frg_menu_sensor_edit2, container, false);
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
		
		// Both managers report through the same onUpdateData listener; HandleMsg reacts only to
		// code 2073, the number given to the reset manager.
		dm2072_Identify=new clsDataManager((short)2072);dm2072_Identify.SetOnUpdateDataListener(onUpdateData);
		dm2073_Reset=new clsDataManager((short)2073);dm2073_Reset.SetOnUpdateDataListener(onUpdateData);
		dtMode=new clsDataTable();
		// Column names must match the keys that UpdateDisplay writes and the key ModeName that the
		// row click reads; ModeNameStr holds the translated name, while ModeName keeps the raw
		// key.
		dtMode.AddColumns("ModeName");
		dtMode.AddColumns("ModeDevice");
		dtMode.AddColumns("ModeNotification");
		dtMode.AddColumns("ModeCamera");
		dtMode.AddColumns("ModeMFB");
		dtMode.AddColumns("ModeNameStr");
		// Ids of the row views passed to the adapter; a click on any of them reaches the listener
		// below, with SubItemView set to the view that was clicked.
		List<Integer> ViewIdHolder=new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_menu_sensor_edit2_ll_main);
		ViewIdHolder.add(R.id.row_menu_sensor_edit2_txt_mode_device);
		ViewIdHolder.add(R.id.row_menu_sensor_edit2_txt_mode_name);
		ViewIdHolder.add(R.id.row_menu_sensor_edit2_txt_mode_notification);
		ViewIdHolder.add(R.id.row_menu_sensor_edit2_txt_mode_camera);
		ViewIdHolder.add(R.id.row_menu_sensor_edit2_txt_mode_mfb);
		ListView lv=(ListView)Parent.findViewById(R.id.menu_sensor_edit2_lv_mode_list);
		adapter=new clsMyAdapter(lv,dtMode,20001,R.layout.vw_row_menu_sensor_edit2,ViewIdHolder);
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener(){@Override
        public void OnListViewItemClick(AdapterView<?> DataAdapter,View ItemView, View SubItemView, int Position,clsDataTable.DataRow drSelected){
				// Every listed sub-view leads to the same place: edit3 is opened with SensorId and
				// the clicked row's raw ModeName.
				switch(SubItemView.getId()){
				case R.id.row_menu_sensor_edit2_ll_main://no break so only same frg called
				case R.id.row_menu_sensor_edit2_txt_mode_name://no break
				case R.id.row_menu_sensor_edit2_txt_mode_device://no break
				case R.id.row_menu_sensor_edit2_txt_mode_notification://no break
				case R.id.row_menu_sensor_edit2_txt_mode_camera://no break
				case R.id.row_menu_sensor_edit2_txt_mode_mfb:{
					clsMyFragment f=new frg_menu_sensor_edit3();
					f.bunArgs.putLong("SensorId", SensorId);
					f.bunArgs.putString("ModeName", drSelected.GetData("ModeName").toString());
					clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				}break;
				}
			}
		});
		
		TextView tv1=(TextView)Parent.findViewById(R.id.menu_sensor_edit2_txt_sensor_type);
		tv1.setText(clsMgrSensor.GetInstance().GetSensorTypeDesc(SensorId));
		TextView tv2=(TextView)Parent.findViewById(R.id.menu_sensor_edit2_txt_sensor_room);
		tv2.setText(clsMgrSensor.GetInstance().GetRoomName(SensorId));
		ImageView img=(ImageView)Parent.findViewById(R.id.menu_sensor_edit2_img_sensor_icon);
		img.setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(SensorId));
		
		Parent.findViewById(R.id.menu_sensor_edit2_btnt_reset).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_sensor_edit2_btnt_identify).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_sensor_edit2_btnt_history).setOnClickListener(onClick);
		
		// UpdateDisplay must come after dtMode and adapter exist, because it clears the table and
		// calls adapter.RefreshDisplay. The three manager calls after it request the sensor's
		// per-mode device, notification and MFB data.
		UpdateDisplay();
		clsMgrSensor.GetInstance().GetDeviceAllMode(SensorId);
		clsMgrSensor.GetInstance().GetNotificationAllMode(SensorId);
		clsMgrSensor.GetInstance().GetMFBAllMode(SensorId);
		return Parent;
	}
	clsDataManager dm2072_Identify;
	clsDataManager dm2073_Reset;
	clsMyAdapter adapter;
	clsDataTable dtMode;

	@Override public void HandleMsg(Message msg) {
		switch(msg.what){
		case 2073:
			// The branch marked as failure does nothing here, so a failed reset leaves the screen
			// unchanged apart from what super.HandleMsg does.
			if(msg.arg1==20003){//fail
				
			}else{
				clsDataTable dt=(clsDataTable)msg.obj;
				// Success is read from SuccessFlag in the first row of the returned table; "Y"
				// goes back to the sensor menu and any other value shows the reset error toast.
				Object Success=dt.GetDataRows(0).GetData("SuccessFlag");
				if(Success.equals("Y")){
					clsMyFragment f=new frg_menu_sensor();
					clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
				}else{
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));//reset error
				}
			}
			break;
		}
		// Runs for every message, including 2073 after the handling above.
		super.HandleMsg(msg);
	}
	@Override public void OnViewClick(View v){
		switch(v.getId()){
		case R.id.menu_sensor_edit2_btnt_reset:{
			View.OnClickListener onConfirmationClick=new View.OnClickListener(){@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.pop_up_confirmation_yes:
					// The request is an array that holds one row, and that row holds just
					// SensorId; identify below uses the same shape.
					dm2073_Reset.Set(new Object[]{new Object[]{SensorId}});
					break;
				}
				clsGlobal.dlgConfirmation.dismiss();
			}
			};
			clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00073"),onConfirmationClick);
		}break;
		case R.id.menu_sensor_edit2_btnt_identify:
			// Identify is sent at once without confirmation, and HandleMsg here does not act on
			// its reply.
			dm2072_Identify.Set(new Object[]{new Object[]{SensorId}});
			break;
		case R.id.menu_sensor_edit2_btnt_history:{
			clsMyFragment f=new frg_menu_sensor_history();
			f.bunArgs.putLong("SensorId", SensorId);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}break;//to frg_menu_sensor_history
		case R.id.action_bar_back_title_txt_back://no break -> to action_bar_back_title_btni_back
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}@Override public void OnActionBarBack(){
		GoBack();
	}void GoBack(){
		clsMyFragment f=new frg_menu_sensor();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
	}@Override public void OnUpdateSensor(){
		UpdateDisplay();
	}
	void UpdateDisplay(){
		Byte SensorType=clsMgrSensor.GetInstance().GetSensorType(SensorId);
		// The table is emptied on every call, so each run rebuilds one row per mode from current
		// data and no old row is left behind.
		dtMode.Clear();
		for(int i=0;i<clsMgrMode.GetInstance().dtMode.Count();i++){
			clsDataTable.DataRow dr=clsMgrMode.GetInstance().dtMode.GetDataRows(i);
			clsDataTable.DataRow drNew=dtMode.NewRow();
			drNew.SetData("ModeName",dr.GetData("ModeName"));
			drNew.SetData("ModeNameStr", clsMgrMode.GetInstance().GetModeNameTranslation(dr.GetData("ModeName").toString()));
			
			// Two result arrays come from the flag values 1 (iCountA) and 0 (iCountD). Indices 0
			// to 4 are counts shown as On, Off, Notification, Record and SnapShot; index 5 is cast
			// to Integer and turned into a device name; index 6 is text put before that name when
			// it is not empty.
			Object[] iCountA=clsMgrSensor.GetInstance().GetOnOffNotCount(SensorId,dr.GetData("ModeName").toString(),1);
			Object[] iCountD=clsMgrSensor.GetInstance().GetOnOffNotCount(SensorId,dr.GetData("ModeName").toString(),0);
			// Sensor type 42 shows only the iCountA figures, while every other type shows each
			// figure as an iCountA/iCountD pair.
			switch(SensorType){
			case 42:{
				// %,d adds grouping separators: with iCountA[0]=1200 and iCountA[1]=3 the column
				// reads "On : 1,200 - Off : 3", using the translated labels.
				drNew.SetData("ModeDevice",String.format("%s : %,d - %s : %,d",clsGlobal.Kamus("On"),iCountA[0],clsGlobal.Kamus("Off"),iCountA[1]));
				drNew.SetData("ModeNotification",String.format("%s : %,d", clsGlobal.Kamus("Notification"),iCountA[2]));
				drNew.SetData("ModeCamera",String.format("%s : %,d - %s : %,d", clsGlobal.Kamus("Record"),iCountA[3],clsGlobal.Kamus("SnapShot"),iCountA[4]));
				// An empty iCountA[6] gives "Panic : name"; otherwise the text goes first, as in
				// "Panic : text,name".
				if(iCountA[6].equals("")){
					drNew.SetData("ModeMFB",String.format("%s : %s", clsGlobal.Kamus("Panic"),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountA[5])));
				}else{
					drNew.SetData("ModeMFB",String.format("%s : %s,%s", clsGlobal.Kamus("Panic"),iCountA[6].toString(),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountA[5])));
				}dtMode.AddRows(drNew);
			}break;
			default:{
				// With iCountA[0]=2, iCountD[0]=5, iCountA[1]=0 and iCountD[1]=1, this gives "On :
				// 2/5 - Off : 0/1".
				drNew.SetData("ModeDevice",String.format("%s : %,d/%,d - %s : %,d/%,d",clsGlobal.Kamus("On"),iCountA[0],iCountD[0],clsGlobal.Kamus("Off"),iCountA[1],iCountD[1]));
				drNew.SetData("ModeNotification",String.format("%s : %,d/%,d", clsGlobal.Kamus("Notification"),iCountA[2],iCountD[2]));
				drNew.SetData("ModeCamera",String.format("%s : %,d/%,d - %s : %,d/%,d", clsGlobal.Kamus("Record"),iCountA[3],iCountD[3],clsGlobal.Kamus("SnapShot"),iCountA[4],iCountD[4]));
				

				// Four cases follow, one for each way the two index-6 texts can be empty or not.
				// For example, an empty iCountA[6] and a non-empty iCountD[6] give "Panic :
				// nameA/text,nameD".
				if(iCountA[6].equals("")){
					if(iCountD[6].equals("")){
						drNew.SetData("ModeMFB",String.format("%s : %s/%s", clsGlobal.Kamus("Panic"),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountA[5]),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountD[5])));
					}else{
						drNew.SetData("ModeMFB",String.format("%s : %s/%s,%s", clsGlobal.Kamus("Panic"),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountA[5]),iCountD[6].toString(),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountD[5])));
					}
				}else{
					if(iCountD[6].equals("")){
						drNew.SetData("ModeMFB",String.format("%s : %s,%s/%s", clsGlobal.Kamus("Panic"),iCountA[6].toString(),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountA[5]),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountD[5])));
					}else{
						drNew.SetData("ModeMFB",String.format("%s : %s,%s/%s,%s", clsGlobal.Kamus("Panic"),iCountA[6].toString(),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountA[5]),iCountD[6].toString(),clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer)iCountD[5])));
					}
				}
				// Rows are added inside each case, so every mode yields exactly one row whatever
				// the sensor type.
				dtMode.AddRows(drNew);
			}break;
			}
		}
		// The adapter is refreshed once, after the whole table has been rebuilt.
		adapter.RefreshDisplay();
	}
}
