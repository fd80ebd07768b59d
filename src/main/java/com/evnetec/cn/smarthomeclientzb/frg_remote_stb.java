/*
 * Shows a set-top-box remote for one device and turns each button press into an infrared code.
 * Outside study mode the code is sent to the device; in study mode the device is asked to learn
 * it. On creation the fragment requests the remote's detail and the device's infrared id, and it
 * returns to the device menu if no accepted id reply arrives within five seconds. Clicks go
 * through OnViewClick to SendCmd, which picks a data manager by mode, and replies come back
 * through HandleMsg keyed by msg.what. Two counters, iTimer and iTimer2, let a late timeout
 * message see that its wait has already ended.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_stb extends clsMyFragment 
{
	/**
	 * Each manager is created in onCreateView and destroyed in onDestroyView; all but
	 * dm17_RemoteTv report to onUpdateData.
	 */
	clsDataManager dm1018_SetInfraRedCode;
	clsDataManager dm2059_GetRemoteDetail;
	clsDataManager dm17_RemoteTv;
	clsDataManager dm2010_SendInfraRedCode;
	clsDataManager dm2012_GetInfraRedIdFromDevice;
	
	int DeviceId = 0;
	/**
	 * True whenever the argument bundle contains the IsStudy key, whatever value it holds.
	 */
	boolean IsStudy = false;
	/**
	 * Code most recently sent for learning; a 1019 report counts as success only if its Code
	 * equals this and its InfraRedId equals InfraRedId.
	 */
	short StudyCode = -1;
	long InfraRedId = 0;
	/**
	 * Generation counter for study waits: the 7616 timeout only acts if this is unchanged, so
	 * bumping it when a wait ends makes the pending timeout do nothing.
	 */
	int iTimer = 0;
	/**
	 * Same scheme for the loading wait, checked by the 7618 timeout.
	 */
	int iTimer2 = 0;
	/**
	 * Power state taken from the 2059 reply's State column; in study mode it picks which code the
	 * power button teaches next.
	 */
	int iOnOff = 0;
	LinearLayout ll;
	
	@Override
	public void onDestroyView() 
	{
		if(dm17_RemoteTv != null)
		{
			dm17_RemoteTv.Destroy();
		}
		if(dm1018_SetInfraRedCode != null)
		{
			dm1018_SetInfraRedCode.Destroy();
		}
		if(dm2010_SendInfraRedCode != null)
		{
			dm2010_SendInfraRedCode.Destroy();
		}
		if(dm2012_GetInfraRedIdFromDevice != null)
		{
			dm2012_GetInfraRedIdFromDevice.Destroy();
		}
		if(dm2059_GetRemoteDetail != null)
		{
			dm2059_GetRemoteDetail.Destroy();
		}
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_remote_stb, container, false);
		
		DeviceId = bunArgs.getInt("DeviceId");
		IsStudy = bunArgs.containsKey("IsStudy");
		
		// Action bar
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		if(IsStudy)
		{
			tv.setText(clsMgrDevice_s.GetName(DeviceId) + " (" + clsGlobal.Kamus("Study") + ")");
		}
		else
		{
			tv.setText(clsMgrDevice_s.GetName(DeviceId));
		}
	
		
		ImageView btnLogo = (ImageView) Parent.findViewById(R.id.remote_stb_img_logo);
		
		// General functionality
		dm17_RemoteTv = new clsDataManager((short) 17);
		
		// Study
		dm1018_SetInfraRedCode = new clsDataManager((short) 1018);
		dm1018_SetInfraRedCode.SetOnUpdateDataListener(onUpdateData);
		
		dm2010_SendInfraRedCode = new clsDataManager((short) 2010);
		dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
		
		dm2012_GetInfraRedIdFromDevice = new clsDataManager((short) 2012);
		dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);
		
		dm2059_GetRemoteDetail = new clsDataManager((short) 2059);
		dm2059_GetRemoteDetail.SetOnUpdateDataListener(onUpdateData);
		
		// Up/down
		Parent.findViewById(R.id.remote_stb_btn_up_down).setOnClickListener(onClick);
		// Power
		Parent.findViewById(R.id.remote_stb_btni_power).setOnClickListener(onClick);
		// Number
		Parent.findViewById(R.id.remote_stb_btnt_0).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_1).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_2).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_3).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_4).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_5).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_6).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_7).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_8).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_9).setOnClickListener(onClick);
		// Navigation
		Parent.findViewById(R.id.remote_stb_btnt_left_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_left_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_right_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_right_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btni_right).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btni_left).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btni_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btni_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btnt_middle).setOnClickListener(onClick);
		// Adjust
		Parent.findViewById(R.id.remote_stb_btni_program_up).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btni_program_down).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btni_volume_up).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_stb_btni_volume_down).setOnClickListener(onClick);
		
		ll = (LinearLayout) Parent.findViewById(R.id.ll_remote_stb);
		
		// Both requests go out together, but only the 2012 reply closes the loading dialog and
		// cancels the timeout; the 2059 reply just sets iOnOff.
		dm2059_GetRemoteDetail.Set(new Object[]
				{
					new Object[]
						{
							bunArgs.getInt("DeviceId")
						}
				}
		);
		
		dm2012_GetInfraRedIdFromDevice.Set(new Object[] {new Object[]{DeviceId}});
		
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
		// The 7618 case calls GoBack only if no accepted 2012 reply has incremented iTimer2 in the
		// five seconds since this was posted.
		PutHandleMessage(clsGlobal.CreateHandleMsg(7618, iTimer2), 5000);
		
		return Parent; 
	}
	@Override
	public void OnViewClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.action_bar_back_title_btni_back:
		case R.id.action_bar_back_title_txt_back:
			GoBack();
			break;
		// Digit codes are shifted: button 3 sends 2 through button 9 sending 8, and button 0 sends
		// 9. Codes 0 and 1 are the power button's, so buttons 1 and 2 send 10 and 11.
		case R.id.remote_stb_btnt_0:
			SendCmd(9);
			break;
		case R.id.remote_stb_btnt_1:
			SendCmd(10);
			break;
		case R.id.remote_stb_btnt_2:
			SendCmd(11);
			break;
		case R.id.remote_stb_btnt_3:
			SendCmd(2);
			break;
		case R.id.remote_stb_btnt_4:
			SendCmd(3);
			break;
		case R.id.remote_stb_btnt_5:
			SendCmd(4);
			break;
		case R.id.remote_stb_btnt_6:
			SendCmd(5);
			break;
		case R.id.remote_stb_btnt_7:
			SendCmd(6);
			break;
		case R.id.remote_stb_btnt_8:
			SendCmd(7);
			break;
		case R.id.remote_stb_btnt_9:
			SendCmd(8);
			break;
			
			
		case R.id.remote_stb_btnt_right_bottom:
			SendCmd(28);
			break;
		case R.id.remote_stb_btnt_right_top:
			SendCmd(33);
			break;
		case R.id.remote_stb_btnt_left_bottom:
			SendCmd(43);
			break;
		case R.id.remote_stb_btnt_left_top:
			SendCmd(23);
			break;
		case R.id.remote_stb_btni_bottom:
			SendCmd(18);
			break;
		case R.id.remote_stb_btni_left:
			SendCmd(19);
			break;
		case R.id.remote_stb_btni_right:
			SendCmd(20);
			break;
		case R.id.remote_stb_btni_top:
			SendCmd(17);
			break;
		case R.id.remote_stb_btnt_middle:
			SendCmd(21);
			break;
			
			
		case R.id.remote_stb_btni_program_down:
			SendCmd(14);
			break;
		case R.id.remote_stb_btni_program_up:
			SendCmd(13);
			break;
		case R.id.remote_stb_btni_volume_down:
			SendCmd(16);
			break;
		case R.id.remote_stb_btni_volume_up:
			SendCmd(15);
			break;
			
			
		case R.id.remote_stb_btni_power:
			if(IsStudy)
			{
				// Teaches the current power state as the code, then resets it to 0. For example,
				// with State 1 the first press teaches code 1 labelled On and the next press
				// teaches code 0 labelled Off.
				SendCmd(iOnOff);
				iOnOff = 0;
			}
			else
			{
				SendCmd(0);
			}
			break;
		case R.id.remote_stb_btn_up_down:
			// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
			if(ll.getVisibility() == View.VISIBLE)
			{
				ll.setVisibility(View.GONE);
			}
			else
			{
				ll.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	/**
	 * In study mode this asks the device to learn the code and waits up to 30 seconds. Otherwise
	 * it transmits the code unless the device state is 4, in which case only an information dialog
	 * appears.
	 */
	void SendCmd(int InfraRedCode)
	{
		if(IsStudy)
		{
			// Bumping iTimer before posting makes any earlier 7616 timeout stale, so only the
			// latest study press can report Failed.
			iTimer++;
			StudyCode = (short) InfraRedCode;
			dm1018_SetInfraRedCode.Set(new Object[]
					{
						new Object[]
							{
								DeviceId,
								StudyCode
							}
					}
			);
			
			// Only codes 0 and 1, the power codes, add an On/Off label, read from iOnOff at call
			// time.
			if(InfraRedCode <= 1)
			{
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065") + String.format(" (%s)", iOnOff == 0 ? clsGlobal.Kamus("Off") : clsGlobal.Kamus("On")));
			}
			else
			{
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065"));
			}
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616, iTimer), 30000);
		}
		else
		{
			// While the state is 4 the press is dropped, not queued.
			if(clsMgrDevice_s.GetState(DeviceId, clsGlobal.dtDevice) == 4)
			{
				clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00093"));
			}
			else
			{
				dm2010_SendInfraRedCode.Set(new Object[]
						{
							new Object[]
								{
									DeviceId,
									(short)InfraRedCode
								}
						});
			}
		}
	}
	/**
	 * Dispatches replies and timeouts by msg.what, then passes every message on to the base
	 * handler.
	 */
	@Override
	public void HandleMsg(Message msg) 
	{
		switch(msg.what)
		{
		case 2012:
			// Replies whose arg1 is 20003 are ignored here and in the 1018, 2010 and 2059 cases;
			// the 1019 report has no such check.
			if(msg.arg1 != 20003)
			{
				iTimer2++;
				clsGlobal.HideProgressDialog();
				// InfraRedId stays 0 until this reply is accepted, so 1019 reports are compared
				// against 0 before then.
				InfraRedId = (Long) ((clsDataTable)msg.obj).GetDataRows(0).GetData("InfraRedId");
			}
			break;
		case 1018:
			if(msg.arg1 != 20003)
			{
				// A SuccessFlag of B ends the study wait with the Info00061 dialog and bumps
				// iTimer, so the 30-second timeout is dropped.
				if(((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("B"))
				{
					clsGlobal.HideProgressDialog();
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
					iTimer++;
				}
			}
			break;
		case 1019:
			clsDataTable dt = (clsDataTable) msg.obj;
			clsDataTable.DataRow dr = dt.GetDataRows(0);
			// The report must match both the stored id and the last studied code. Reports for
			// other ids or earlier codes are ignored and leave the timeout running.
			if((InfraRedId == (Long)dr.GetData("InfraRedId")) &&
					(StudyCode == (Short)dr.GetData("Code")))
			{
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Success"));
				iTimer++;
			}
			break;
		case 2010:
			if(msg.arg1 != 20003)
			{
				// No progress dialog is open on the sending path, so only the information dialog
				// is shown.
				if(((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("B"))
				{
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
				}
			}
			break;
		case 2059:
			if(msg.arg1 != 20003)
			{
				iOnOff = (int) ((clsDataTable)msg.obj).GetDataRows(0).GetData("State");
			}
			break;
		case 7616:
			// Acts only if iTimer is unchanged since SendCmd posted this, meaning no B flag, no
			// matching 1019 report and no newer press arrived.
			if((Integer)msg.obj == iTimer)
			{
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			}
			break;
		case 7618:
			if((Integer)msg.obj == iTimer2)
			{
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
				GoBack();
			}
			break;
		}
		super.HandleMsg(msg);
	}
	@Override
	public void OnActionBarBack() 
	{
		GoBack();
	}
	/**
	 * Replaces the main frame with the device menu, passing this device's type under DeviceType.
	 */
	void GoBack()
	{
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", clsMgrDevice_s.GetType(DeviceId));
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
}
