/*
 * Shows a form for adding or changing one timed on/off schedule of a device, and sends it to the
 * server as request 2096 when adding or 2097 when changing. In onCreateView the fields are filled
 * from the fragment arguments, a table of seven day rows is built from the Repeat string, and a
 * request 27 is sent for the system date and time. HandleMsg shows that time and then advances a
 * local Calendar through a self-posted 7616 message once per second. OK packs the form into the
 * add or modify request, and a reply carrying SuccessFlag "Y" returns to the device's schedule
 * list.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class frg_device_scheduler_add_edit extends clsMyFragment {
	TextView tvSystemDateTime, tvRepeatTime;
	CheckBox chkActive, chkOnOff;
	clsDataManager dm2096_AddSchedule, dm2097_ModifySchedule, dm27_GetDateTime;
	
	/**
	 * These defaults are used in add mode (ScheduleId -1): Schedule is HHMMSS, so 100000 means
	 * 10:00:00 and Command 0 means off.
	 */
	int DeviceId = -1, ScheduleId = -1, Command = 0, Schedule = 100000;
	/**
	 * Repeat holds one '0' or '1' per weekday, starting with Sunday at index 0. "I" and "A" are
	 * the inactive and active flags used by both the status and the day rows.
	 */
	String ScheduleStatus = "I", Repeat = "0000000";
	clsDataTable dtDays;
	clsMyAdapter adapter;
	
	Calendar cal;
	
	@Override
	public void onDestroyView() {
		// Each helper is released and its field set to null, so a second call skips it.
		if(adapter != null) {adapter.Destroy(); adapter = null;}
		if(dm2097_ModifySchedule != null) {dm2097_ModifySchedule.Destroy(); dm2097_ModifySchedule = null;}
		if(dm2096_AddSchedule != null) {dm2096_AddSchedule.Destroy(); dm2096_AddSchedule = null;}
		if(dm27_GetDateTime != null) {dm27_GetDateTime.Destroy(); dm27_GetDateTime = null;}
		if(dtDays != null) {dtDays.Destroy(); dtDays = null;}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	    View Parent = clsGlobal.Inflate(R.layout.frg_device_scheduler_add_edit, container, false);
	    
	    // A ScheduleId of -1 selects add mode. Any other value is an existing schedule, and its
	    // stored values replace the defaults.
	    DeviceId = bunArgs.getInt("DeviceId");
	    ScheduleId = bunArgs.getInt("ScheduleId");
	    if(ScheduleId != -1) {
	    	Command = bunArgs.getInt("Command");
	    	Schedule = bunArgs.getInt("Schedule");
	    	ScheduleStatus = bunArgs.getString("ScheduleStatus");
	    	Repeat = bunArgs.getString("Repeat");
	    }
		
	    // Action bar back title
	    clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
	    View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
	    clsGlobal.TranslateView(ActBarView);
	    clsGlobal.actMain.getActionBar().show();
	    ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		// The title text depends only on the mode, and the same format string takes the word
		// "Schedule".
		if(ScheduleId == -1) tv.setText(String.format(clsGlobal.Kamus("Add1"), clsGlobal.Kamus("Schedule")));
		else tv.setText(String.format(clsGlobal.Kamus("Modify1"), clsGlobal.Kamus("Schedule")));
		
	    // All three data managers report to the same onUpdateData listener, so their replies reach
	    // HandleMsg and are told apart by msg.what (27, 2096 or 2097).
	    dm2096_AddSchedule = new clsDataManager((short)2096);
	    dm2096_AddSchedule.SetOnUpdateDataListener(onUpdateData);
	    
	    dm2097_ModifySchedule = new clsDataManager((short)2097);
	    dm2097_ModifySchedule.SetOnUpdateDataListener(onUpdateData);
	    
	    dm27_GetDateTime = new clsDataManager((short)27);
		dm27_GetDateTime.SetOnUpdateDataListener(onUpdateData);
		
		// Row order must follow the Repeat string, Sunday through Saturday, because OK rebuilds
		// Repeat by reading the rows in index order.
		dtDays = new clsDataTable();
		dtDays.AddColumns("Check");
		dtDays.AddColumns("Day");
		
		clsDataTable.DataRow drNew = dtDays.NewRow();
		// A '0' at the Sunday position gives an unticked "I" row. Any other character gives "A".
		drNew.SetData("Check", Repeat.charAt(0)=='0'?"I":"A");
		drNew.SetData("Day", clsGlobal.Kamus("Sunday"));
		dtDays.AddRows(drNew);
		
		drNew = dtDays.NewRow();
		drNew.SetData("Check", Repeat.charAt(1)=='0'?"I":"A");
		drNew.SetData("Day", clsGlobal.Kamus("Monday"));
		dtDays.AddRows(drNew);
		
		drNew = dtDays.NewRow();
		drNew.SetData("Check", Repeat.charAt(2)=='0'?"I":"A");
		drNew.SetData("Day", clsGlobal.Kamus("Tuesday"));
		dtDays.AddRows(drNew);
		
		drNew = dtDays.NewRow();
		drNew.SetData("Check", Repeat.charAt(3)=='0'?"I":"A");
		drNew.SetData("Day", clsGlobal.Kamus("Wednesday"));
		dtDays.AddRows(drNew);
		
		drNew = dtDays.NewRow();
		drNew.SetData("Check", Repeat.charAt(4)=='0'?"I":"A");
		drNew.SetData("Day", clsGlobal.Kamus("Thursday"));
		dtDays.AddRows(drNew);
		
		drNew = dtDays.NewRow();
		drNew.SetData("Check", Repeat.charAt(5)=='0'?"I":"A");
		drNew.SetData("Day", clsGlobal.Kamus("Friday"));
		dtDays.AddRows(drNew);
		
		drNew = dtDays.NewRow();
		drNew.SetData("Check", Repeat.charAt(6)=='0'?"I":"A");
		drNew.SetData("Day", clsGlobal.Kamus("Saturday"));
		dtDays.AddRows(drNew);
	    
	    List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_days_chk_select);
		ViewIdHolder.add(R.id.row_days_txt_day);
		ListView lv = (ListView) Parent.findViewById(R.id.device_scheduler_add_edit_lv_days);
		adapter = new clsMyAdapter(lv, dtDays, 20001, R.layout.vw_row_days, ViewIdHolder);
	    adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
				// A tap on the checkbox copies its new state into the row. A tap on the day label
				// flips the row value and then sets the checkbox to match, so the row and the
				// checkbox stay in step.
				switch(SubItemView.getId()) {
					case R.id.row_days_chk_select: // Check button
						drSelected.SetData("Check", ((CheckBox)SubItemView).isChecked()?"A":"I");
						break;
					case R.id.row_days_txt_day: // Day label toggles the check
						drSelected.SetData("Check", drSelected.GetData("Check").equals("A")?"I":"A");
						CheckBox chk = (CheckBox)ItemView.findViewById(R.id.row_days_chk_select);
						if(chk != null) chk.setChecked(drSelected.GetData("Check").equals("A"));
						break;
				}
			}});
		
	    chkActive = (CheckBox)Parent.findViewById(R.id.device_scheduler_add_edit_swt_active);
		chkOnOff = (CheckBox)Parent.findViewById(R.id.device_scheduler_add_edit_swt_on_off);
		
		// Only the exact status "A" ticks the active box, and only Command 1 ticks the on/off box.
		chkActive.setChecked(ScheduleStatus.equals("A"));
		chkOnOff.setChecked(Command==1);
	    
	    tvRepeatTime = (TextView)Parent.findViewById(R.id.device_scheduler_add_edit_txt_repeat);
	    tvRepeatTime.setOnClickListener(onClick);
	    // The stored HHMMSS Schedule is shown as an AM/PM time.
	    tvRepeatTime.setText(clsGlobal.TimeConverterAMPM(Schedule));
	    Parent.findViewById(R.id.device_scheduler_add_edit_btni_repeat_time).setOnClickListener(onClick);
	    
	    tvSystemDateTime = (TextView)Parent.findViewById(R.id.device_scheduler_add_edit_txt_system_date_time);
	    
	    Parent.findViewById(R.id.device_scheduler_add_edit_btnt_cancel).setOnClickListener(onClick);
	    Parent.findViewById(R.id.device_scheduler_add_edit_btnt_ok).setOnClickListener(onClick);
	    
		// This asks for the system date and time. The answer is handled in HandleMsg case 27,
		// which also starts the one-second clock.
		dm27_GetDateTime.Set();
		adapter.RefreshDisplay();
	    return(Parent);
	}
	
	/**
	 * A picked time is saved with its seconds set to zero. For example, 7:30 gives 7*10000 +
	 * 30*100 = 73000.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			tvRepeatTime.setText(clsGlobal.TimeConverterAMPM(selectedHour, selectedMinute));
			Schedule = (selectedHour * 10000 + selectedMinute * 100);
		}
	};
	
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.device_scheduler_add_edit_txt_repeat:
		case R.id.device_scheduler_add_edit_btni_repeat_time:
			// Split the HHMMSS schedule into hour and minute
			int iTime = Schedule;
			// For example, 73000 / 10000 gives hour 7. The remainder 3000 / 100 gives minute 30,
			// and the seconds are dropped.
			Integer iHour = iTime/10000;
			iTime -= iHour * 10000;
			Integer iMinute = iTime/100;

			// Show time dialog
			TimePickerDialog tpiDlg = new TimePickerDialog(clsGlobal.actMain, timePickerListener, iHour, iMinute, DateFormat.is24HourFormat(clsGlobal.actMain));
			tpiDlg.setTitle(clsGlobal.Kamus("Set Time"));
			// The dialog itself is passed as the click listener for the positive button, so Done
			// confirms the picked time.
			tpiDlg.setButton(AlertDialog.BUTTON_POSITIVE, clsGlobal.Kamus("Done"), tpiDlg);
			tpiDlg.show();
			break;
		case R.id.device_scheduler_add_edit_btnt_cancel:
			GoBack();
			break;
		case R.id.device_scheduler_add_edit_btnt_ok:
			// The on/off and active boxes and the ticked days are read back first. The add request
			// has no ScheduleId. The modify request puts ScheduleId first. Both wrap their fields
			// in a one-element outer array.
			Command = chkOnOff.isChecked() ? 1 : 0;
			ScheduleStatus = chkActive.isChecked() ? "A" : "I";
			Repeat = "";
			// For example, ticking only Monday and Friday gives "0100010".
			for (int i = 0; i < dtDays.Count(); i++) Repeat += dtDays.GetDataRows(i).GetData("Check").equals("A") ? "1" : "0";
			if(ScheduleId == -1) {
				dm2096_AddSchedule.Set(new Object[]{new Object[]{
					DeviceId,
					Command,
					Schedule,
					ScheduleStatus,
					Repeat
				}});
			} else {
				dm2097_ModifySchedule.Set(new Object[]{new Object[]{
					ScheduleId,
					DeviceId,
					Command,
					Schedule,
					ScheduleStatus,
					Repeat
				}});
			}
			break;
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}
	
	@Override
	public void HandleMsg(Message msg) {
		clsDataTable.DataRow dr;
		int iDate, iTime, iYear, iMonth, iDay, iHour, iMinute, iSecond;
		switch(msg.what) {
		case 27:
			// A no-data reply (20003) is skipped. Date arrives as YYYYMMDD and Time arrives as
			// HHMMSS. For example, a Time of 134512 splits into 13, 45 and 12.
			if (msg.arg1 == 20003) break;
			dr = ((clsDataTable)msg.obj).GetDataRows(0);
			iDate = (Integer)dr.GetData("Date");
			iTime = (Integer)dr.GetData("Time");

			iYear = iDate/10000;
			iDate -= iYear * 10000;
			iMonth = iDate/100;
			iDay = iDate - iMonth * 100;
			iHour = iTime/10000;
			iTime -= iHour * 10000;
			iMinute = iTime/100;
			iSecond = iTime - iMinute * 100;

			cal = Calendar.getInstance();
			// Calendar months start at 0, so the parsed month is lowered by one here and raised by
			// one again when shown.
			cal.set(iYear, iMonth-1, iDay, iHour, iMinute, iSecond);

			// Only the date, hour and minute are displayed. The seconds stay in cal so the ticks
			// below can carry into the next minute.
			tvSystemDateTime.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)) + " " + clsGlobal.TimeConverterAMPM(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			// This message is posted one second ahead. Its handler posts the next one, which keeps
			// the clock ticking.
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			break;
		case 2096:
		case 2097:
			// Add and modify replies share one path. "Y" leaves the form, and any other flag keeps
			// the form open and shows an error toast.
			if(msg.arg1 != 20003) {
				if(((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) GoBack();
				else clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
			}
			break;
		case 7616:
			// Each tick adds one second, and Calendar carries the overflow. For example, 23:59:59
			// becomes 00:00:00 of the next day. cal is set by case 27 before the first 7616 is
			// posted.
			cal.add(Calendar.SECOND, 1);
			tvSystemDateTime.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)) + " " + clsGlobal.TimeConverterAMPM(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			break;
		}
		// Every message is passed on to the base class after local handling, including the ones
		// that were handled here.
		super.HandleMsg(msg);
	}
	
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	/**
	 * This returns to the schedule list of the same device by passing DeviceId in the new
	 * fragment's arguments.
	 */
	void GoBack() {
		clsMyFragment f = new frg_device_scheduler();
		f.bunArgs.putInt("DeviceId", DeviceId);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
}
