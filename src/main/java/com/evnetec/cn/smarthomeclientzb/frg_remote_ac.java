/*
 * Runs the infrared remote screen for one air-conditioner device, in either a normal mode or a
 * study mode chosen by the fragment arguments. On open it asks for the device's infrared id
 * through the 2012 data manager and goes back if no reply comes within 5 seconds. Button presses
 * go through SendCmd: in normal mode the code is sent with the 2010 manager, and in study mode it
 * is set with the 1018 manager while a progress dialog waits for a matching 1019 reply or a 30
 * second timeout. iTimer and iTimer2 act as generation counters: each delayed timeout message
 * carries the counter value from when it was posted, and HandleMsg acts on it only if the counter
 * has not moved since.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_ac extends clsMyFragment{
	
	clsDataManager dm16_RemoteAc, dm1018_SetInfraRedCode, dm2010_SendInfraRedCode, dm2012_GetInfraRedIdFromDevice;
	LinearLayout ll;
	/**
	 * True only when the arguments contain the "IsStudy" key; its value is not read.
	 */
	boolean IsStudy = false;
	/**
	 * Generation counter for study timeouts; it is raised on every study send and on every study
	 * success.
	 */
	int iTimer = 0;
	/**
	 * Code currently being studied; -1 until the first study send, so no 1019 reply can match
	 * before then.
	 */
	short StudyCode = -1;
	/**
	 * Infrared id from the 2012 reply; 0 until that reply arrives.
	 */
	long InfraRedId = 0;
	/**
	 * Generation counter for the 5 second infrared-id timeout posted in onCreateView.
	 */
	int iTimer2 = 0;
	/**
	 * Next power code to study, alternating 0 and 1.
	 */
	int iOnOff = 0;
	int DeviceId = 0;
	
	public frg_remote_ac(){
		
	}
	
	/**
	 * Each manager is null-checked because the view can be destroyed before onCreateView has
	 * assigned them.
	 */
	public void onDestroyView(){
		if (dm16_RemoteAc != null)
			dm16_RemoteAc.Destroy();
		if (dm1018_SetInfraRedCode != null)
			dm1018_SetInfraRedCode.Destroy();
		if (dm2010_SendInfraRedCode != null)
			dm2010_SendInfraRedCode.Destroy();
		if (dm2012_GetInfraRedIdFromDevice != null)
			dm2012_GetInfraRedIdFromDevice.Destroy();
		
		super.onDestroyView();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View Parent =  clsGlobal.Inflate(R.layout.frg_remote_ac, container, false);
		
		IsStudy = bunArgs.containsKey("IsStudy");
		// Bundle.getInt returns 0 when the key is absent.
		DeviceId = bunArgs.getInt("DeviceId");
		
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		if (IsStudy)
			tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")) + " (" + clsGlobal.Kamus("Study") + ")"); 
		else
			tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")));
		
		dm16_RemoteAc = new clsDataManager((short) 16);
		
		dm1018_SetInfraRedCode = new clsDataManager((short) 1018);
		dm1018_SetInfraRedCode.SetOnUpdateDataListener(onUpdateData);
		
		dm2010_SendInfraRedCode = new clsDataManager((short) 2010);
		dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
		
		dm2012_GetInfraRedIdFromDevice = new clsDataManager((short) 2012);
		dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);
		
		Parent.findViewById(R.id.remote_ac_btn_up_down).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac_btni_power).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac_btni_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac_btni_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac_btnt_air_swing).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac_btnt_fan_speed).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_ac_btnt_mode).setOnClickListener(onClick);
		ll = (LinearLayout) Parent.findViewById(R.id.ll_remote_ac);
		
		dm2012_GetInfraRedIdFromDevice.Set(new Object[]{new Object[]{DeviceId}});
		// The dialog stays up until a 2012 reply or the 7618 timeout hides it.
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
		// Give up and leave if the device's infrared id doesn't arrive in time
		PutHandleMessage(clsGlobal.CreateHandleMsg(7618, iTimer2), 5000);
		
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) {
		switch (((Integer) v.getId())){
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.remote_ac_btn_up_down:
			if (ll.getVisibility() == View.VISIBLE)
				ll.setVisibility(View.GONE);
			else
				ll.setVisibility(View.VISIBLE);
			break;
		case R.id.remote_ac_btni_power:
			// In study mode the current iOnOff is studied and then flipped, so the first press
			// studies code 0, the second code 1, the third code 0 again.
			if (IsStudy){
				SendCmd(iOnOff);
				iOnOff = iOnOff == 0 ? 1 : 0;
			}
			else
				SendCmd(clsMgrDevice_s.GetNextState(DeviceId, clsGlobal.dtDevice));
			break;
		case R.id.remote_ac_btni_top:
			SendCmd(2);
			break;
		case R.id.remote_ac_btni_bottom:
			SendCmd(3);
			break;
		case R.id.remote_ac_btnt_mode:
			SendCmd(6);
			break;
		case R.id.remote_ac_btnt_fan_speed:
			SendCmd(5);
			break;
		case R.id.remote_ac_btnt_air_swing:
			SendCmd(4);
			break;
		}
	}
	
	void SendCmd(int InfraRedCode){
		if (IsStudy){
			// Raising iTimer makes any earlier timeout stale. Example: a press takes iTimer from 0
			// to 1 and posts 7616 with 1; a second press within 30 seconds sets 2, so the first
			// timeout no longer matches.
			iTimer++;
			StudyCode = (short) InfraRedCode;
			dm1018_SetInfraRedCode.Set(new Object[]{new Object[]{DeviceId, StudyCode}});
			// Only the power button sends codes 0 and 1 here, and iOnOff still equals that code,
			// so the label names the state being studied.
			if (InfraRedCode <= 1)
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065") + String.format(" (%s)", iOnOff == 0 ? clsGlobal.Kamus("Off") : clsGlobal.Kamus("On"))); 
			else
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065"));
			// Study timeout; ignored if iTimer has moved on by then
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616, iTimer), 30000);
		}
		else{
			
			// When the device state is 4, no code is sent and an information dialog is shown
			// instead.
			if (clsMgrDevice_s.GetState(DeviceId, clsGlobal.dtDevice) == 4)
				clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00093"));
			else
				dm2010_SendInfraRedCode.Set(new Object[]{new Object[]{DeviceId, (short) InfraRedCode}});
		}
	}
	
	@Override
	public void HandleMsg(Message msg){
		clsDataTable dt;
		switch (msg.what){
		case 1018:
			// Replies with arg1 20003 are skipped entirely. Only flag "B" closes the study dialog here.
			if (msg.arg1 != 20003){
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("B")){
					clsGlobal.HideProgressDialog();
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
					// Raising iTimer keeps the pending 7616 timeout from also reporting "Failed".
					iTimer++;
				}
			}
			break;
		case 1019:
			dt = (clsDataTable) msg.obj;
			clsDataTable.DataRow dr = dt.GetDataRows(0);
			// Both the infrared id and the studied code must match, so replies for other devices
			// or for an earlier code are ignored.
			if (InfraRedId == (Long) dr.GetData("InfraRedId") && StudyCode == (Short) dr.GetData("Code")){
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Success"));
				iTimer++;
			}
			break;
		case 2010:
			if (msg.arg1 != 20003){
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("B"))
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
			}
			break;
		case 2012:
			if (msg.arg1 != 20003){
				// Raising iTimer2 cancels the effect of the 7618 timeout, so the screen stays
				// open.
				iTimer2++;
				clsGlobal.HideProgressDialog();
				dt = (clsDataTable) msg.obj;
				InfraRedId = (Long) dt.GetDataRows(0).GetData("InfraRedId");
			}
			break;
		case 7616:
			// msg.obj holds the iTimer value captured when the timeout was posted.
			if (((Integer) msg.obj) == iTimer){
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			}
			break;
		case 7618:
			if (((Integer) msg.obj) == iTimer2){
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
				GoBack();
			}
			break;
		}
		// Every message, handled or not, is also passed to the base class.
		super.HandleMsg(msg);
	}
	
	@Override
	public void OnActionBarBack(){
		GoBack();
	}
	
	/**
	 * Replaces this screen with the device menu, passing "A" as the device type.
	 */
	void GoBack(){
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", "A");
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
}
