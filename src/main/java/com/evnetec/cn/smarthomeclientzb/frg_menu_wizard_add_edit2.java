/*
 * Drives a screen that creates or edits a wizard template, meaning a named schedule with a time,
 * repeat days, an optional mode and a set of device on/off states, and then sends it to the
 * server. onCreateView puts the template being edited into a working row (drTemplateTemp) held in
 * clsGlobal.dtTemplateTemp, so the row outlives a trip to the device selector fragment and back.
 * Data managers send requests whose replies all arrive in HandleMsg, switched on msg.what. The
 * device states live in clsMgrWizard_s.dtDeviceState. On save, OnActionBarSave packs the row and
 * those states into an add or edit request, and a successful reply returns to the wizard list
 * through GoBack.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.evnetec.cn.smarthomeclientzb.clsDataTable.DataRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class frg_menu_wizard_add_edit2 extends clsMyFragment {
	TextView tvRepeatTime, tvRepeatDays, tvDeviceOn, tvDeviceOff, tvSystemDateTime, tvMode;
	CheckBox chkSchedule;
	EditText etWizardName;
	/**
	 * Holds the server clock. It is set from the first reply to dm27_GetDateTime and then advanced
	 * one second per tick, so the ticking case must not run before that reply arrives.
	 */
	Calendar cal;
	LinearLayout llDays;	
	/**
	 * One slot shared by the repeat-days, mode and device pop-ups. Each opener returns early while
	 * it is non-null, and each dialog's dismiss listener sets it back to null, so at most one of
	 * these pop-ups is open at a time.
	 */
	Dialog dlg;
	Spinner spnIcon, spnMode;
	AmazingListView amzListView;
	clsDataTable dtAmazing;
	clsMyAdapter adapterDevice;
	CustomAmazingAdapter amzAdapter;
	clsDataManager dm2034_AddTemplate, dm2035_EditTemplate, dm2037_ListDeviceState, dm27_GetDateTime;
	/**
	 * The template row being edited, stored in the global temp table. Every field change on this
	 * screen writes into it, and the save request reads from it.
	 */
	clsDataTable.DataRow drTemplateTemp;
	List<String> liMode=new ArrayList<>();
	/**
	 * Stores the picked time in TemplateSchedule packed as HHMMSS with the seconds set to zero.
	 * For example, 7:05 becomes 7*10000 + 5*100 = 70500.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			tvRepeatTime.setText(clsGlobal.TimeConverterAMPM(selectedHour, selectedMinute));
			drTemplateTemp.SetData("TemplateSchedule", selectedHour * 10000 + selectedMinute * 100);
		}
	};
	/**
	 * This is set on the first valid save so repeated taps send only one add or edit request; a
	 * failed reply clears it so the user can try again.
	 */
	Boolean isSaving = false;

	@Override
	public void onDestroyView() {
		// Releases each data manager and the device adapter made by this fragment. The null checks
		// cover objects that were never created.
		if (dm2034_AddTemplate != null) dm2034_AddTemplate.Destroy();
		if (dm2035_EditTemplate != null) dm2035_EditTemplate.Destroy();
		if (dm2037_ListDeviceState != null) dm2037_ListDeviceState.Destroy();
		if (dm27_GetDateTime != null) dm27_GetDateTime.Destroy();
		if (adapterDevice != null) adapterDevice.Destroy();
		// Dismissing the open pop-up also runs its dismiss listener, which sets dlg back to null.
		if(dlg!=null){dlg.dismiss();}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_wizard_add_edit2, container, false);
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView=clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv=(TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);

		// Initialization
		if (bunArgs.containsKey("frg_device_selector")){
			// The screen is being reopened after the device selector. The working row is still in
			// the temp table, so it is looked up by TemplateId instead of being rebuilt. In add
			// mode that id is the 0 given to the new row below.
			drTemplateTemp = clsGlobal.dtTemplateTemp.Find(bunArgs.getInt("TemplateId"));
			if(bunArgs.getBoolean("IsAddMode")){
				tv.setText(clsGlobal.Kamus("Add Wizard"));
			}else{
				tv.setText(String.format(clsGlobal.Kamus("Edit1"),drTemplateTemp.GetData("TemplateName")));
			}
		}
		else if (bunArgs.getBoolean("IsAddMode")) {
			// A new template starts with an empty name, icon 1, schedule 120000 (12:00:00 in
			// HHMMSS), status "I" (the schedule checkbox unticked) and "0000000" (no repeat days).
			drTemplateTemp = clsGlobal.dtTemplateTemp.NewRow();
			drTemplateTemp.SetData("PrimaryKey", 0);
			drTemplateTemp.SetData("TemplateId", 0);
			drTemplateTemp.SetData("TemplateName", "");
			drTemplateTemp.SetData("TemplateIcon", 1);
			drTemplateTemp.SetData("TemplateSchedule", 120000);
			drTemplateTemp.SetData("TemplateScheduleStatus", "I");
			drTemplateTemp.SetData("TemplateRepeat", "0000000");
			drTemplateTemp.SetData("TemplateModeName", "");
			clsGlobal.dtTemplateTemp.AddRows(drTemplateTemp);
			tv.setText(clsGlobal.Kamus("Add Wizard"));
		}else {
			// In edit mode the stored template is copied, so changes stay in the temp table until
			// a save succeeds, and the list's own row is left untouched.
			drTemplateTemp = clsGlobal.dtTemplate.Find(bunArgs.getInt("TemplateId")).Copy();
			clsGlobal.dtTemplateTemp.AddRows(drTemplateTemp);
			tv.setText(String.format(clsGlobal.Kamus("Edit1"), drTemplateTemp.GetData("TemplateName")));
		}
		// Data Manager
		dm2034_AddTemplate = new clsDataManager((short) 2034);
		// All four managers report to the same listener. HandleMsg then tells the replies apart by
		// the request number in msg.what (27, 2034, 2035 or 2037).
		dm2034_AddTemplate.SetOnUpdateDataListener(onUpdateData);
		dm2035_EditTemplate = new clsDataManager((short) 2035);
		dm2035_EditTemplate.SetOnUpdateDataListener(onUpdateData);
		dm2037_ListDeviceState = new clsDataManager((short) 2037);
		dm2037_ListDeviceState.SetOnUpdateDataListener(onUpdateData);
		dm27_GetDateTime=new clsDataManager((short) 27);
		dm27_GetDateTime.SetOnUpdateDataListener(onUpdateData);
		// -- Set clsGlobal.dtDeviceWizard
		clsGlobal.dtDeviceWizard = clsGlobal.dtDevice.Copy();
		// The device list for this screen is a separate copy of dtDevice, so on/off ticks in the
		// device pop-up change only the copy. The copy is reset through clsMgrDevice_s with the
		// value 2, the same value the checkboxes fall back to when neither on nor off is ticked.
		clsMgrDevice_s.ResetState(clsGlobal.dtDeviceWizard, 2);
		// -- Set TextView
		tvRepeatTime = (TextView)Parent.findViewById(R.id.menu_wizard_add_edit_txt_repeat);tvRepeatTime.setOnClickListener(onClick);
		tvRepeatDays = (TextView)Parent.findViewById(R.id.menu_wizard_add_edit_txt_repeat_days);
		tvDeviceOn = (TextView)Parent.findViewById(R.id.menu_wizard_add_edit_txt_device_on);
		tvDeviceOff = (TextView)Parent.findViewById(R.id.menu_wizard_add_edit_txt_device_off);
		tvSystemDateTime = (TextView)Parent.findViewById(R.id.menu_wizard_add_edit_txt_system_date_time);
		tvMode=(TextView)Parent.findViewById(R.id.menu_wizard_add_edit_txt_mode);
		// -- Set EditText
		etWizardName=(EditText)Parent.findViewById(R.id.menu_wizard_add_edit_et_wizard_name);
		// -- Set CheckBox
		chkSchedule = (CheckBox)Parent.findViewById(R.id.menu_wizard_add_edit_swt_schedule);
		// -- Set Button, ImageButton, etc
		Parent.findViewById(R.id.menu_wizard_add_edit_btni_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btni_repeat_days).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btni_repeat_time).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btnt_yes).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_btnt_no).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_ll_device).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_ll_Repeat).setOnClickListener(onClick);
		Parent.findViewById(R.id.menu_wizard_add_edit_ll_mode).setOnClickListener(onClick);

        // The mode choices for the mode spinner. MyAdapter2 shows an empty entry as "None".
        liMode = clsMgrMode.GetInstance().GetSpinnerListPlusNone();

		// Asks for the current date and time. The reply starts the on-screen clock in HandleMsg.
		dm27_GetDateTime.Set(new Object[0]);

		// -- Device State
		if (clsMgrWizard_s.dtDeviceState.Count() == 0) {
			// Makes sure the shared device-state table holds one row with three empty sub-tables
			// (RGB LED groups, AC devices and other devices) before anything reads it.
			DataRow drNew = clsMgrWizard_s.dtDeviceState.NewRow();
			clsDataTable dtGroupRGBLED = clsGlobal.CreateSpecificDataSchema(20371);
			drNew.SetData("NoGroupRGBLED", dtGroupRGBLED);
			clsDataTable dtACDevice = clsGlobal.CreateSpecificDataSchema(20372);
			drNew.SetData("NoACDevice", dtACDevice);
			clsDataTable dtDevice = clsGlobal.CreateSpecificDataSchema(20373);
			drNew.SetData("NoDevice", dtDevice);
			clsMgrWizard_s.dtDeviceState.AddRows(drNew);
		}
		// A fresh add clears the device states left by an earlier session and seeds an empty row
		// again. An edit asks the server for the template's saved states, and the 2037 reply fills
		// the table. Both resets are skipped on return from the selector, so the choices made
		// there are kept.
		if (bunArgs.getBoolean("IsAddMode")) {
			// -- Device State
			if (!bunArgs.containsKey("frg_device_selector")) {
				// Only reset if not come from frg_device_selector
				clsMgrWizard_s.dtDeviceState.Clear();
				if (clsMgrWizard_s.dtDeviceState.Count() == 0) {
					DataRow drNew = clsMgrWizard_s.dtDeviceState.NewRow();
					clsDataTable dtGroupRGBLED = clsGlobal.CreateSpecificDataSchema(20371);
					drNew.SetData("NoGroupRGBLED", dtGroupRGBLED);
					clsDataTable dtACDevice = clsGlobal.CreateSpecificDataSchema(20372);
					drNew.SetData("NoACDevice", dtACDevice);
					clsDataTable dtDevice = clsGlobal.CreateSpecificDataSchema(20373);
					drNew.SetData("NoDevice", dtDevice);
					clsMgrWizard_s.dtDeviceState.AddRows(drNew);
				}
			}
		}else {
			// -- Device State
			if (!bunArgs.containsKey("frg_device_selector")) {
				// Only execute if not come from frg_device_selector
				dm2037_ListDeviceState.Set(new Object[]{new Object[]{bunArgs.getInt("TemplateId")}});
			}
		}
		// Runs last, after the working row and all the views it fills are set.
		InitData();

		// The mode row is shown only when UserId equals "ADMIN", ignoring case.
		if (!clsGlobal.UserId.toUpperCase().equals("ADMIN")){
			Parent.findViewById(R.id.menu_wizard_add_edit_ll_mode).setVisibility(View.GONE);
		}

		return Parent;
	}
	void InitData(){
		// Copies each non-null field of the working row into its view. It also runs again after a
		// mode is picked, so any input still only in a view must be saved to the row first.
		if (drTemplateTemp != null) {
			if (drTemplateTemp.GetData("TemplateName") != null) etWizardName.setText(drTemplateTemp.GetData("TemplateName").toString());
			if (drTemplateTemp.GetData("TemplateScheduleStatus") != null) chkSchedule.setChecked(drTemplateTemp.GetData("TemplateScheduleStatus").toString().equals("A"));
            // TemplateSchedule is stored as an int, so the cast fails if a different boxed type
            // was put in the row.
            if (drTemplateTemp.GetData("TemplateSchedule") != null) tvRepeatTime.setText(clsGlobal.TimeConverterAMPM((int) drTemplateTemp.GetData("TemplateSchedule")));
			if (drTemplateTemp.GetData("TemplateRepeat") != null) tvRepeatDays.setText(clsGlobal.CreateRepeatDays(drTemplateTemp.GetData("TemplateRepeat").toString()));
			if (drTemplateTemp.GetData("TemplateModeName")!=null){tvMode.setText(clsMgrMode.GetInstance().GetModeNameTranslation(drTemplateTemp.GetData("TemplateModeName").toString()));}
			UpdateOnOffText();
		}
	}
	/**
	 * Both labels are cleared first, so they stay blank when there is no device-state row.
	 * GetOnOffCount returns [on, off]. For example, 3 on and 0 off shows the formatted "Wizard On"
	 * text with 3 and leaves the off label empty.
	 */
	void UpdateOnOffText() {
		tvDeviceOn.setText("");
		tvDeviceOff.setText("");
		if (clsMgrWizard_s.dtDeviceState.Count() > 0) {
			int[] OnOff=clsMgrWizard_s.GetOnOffCount();
			int iOn=OnOff[0];
			int iOff=OnOff[1];
			if (iOn > 0) {
				tvDeviceOn.setText(String.format(clsGlobal.Kamus("Wizard On"), iOn));
			}else {
				tvDeviceOn.setText("");
			}
			if (iOff > 0) {
				tvDeviceOff.setText(String.format(clsGlobal.Kamus("Wizard Off"), iOff));
			}else {
				tvDeviceOff.setText("");
			}
		}
	}
	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 27:
			// A no-data reply (20003) is skipped; any other holds one row. Date is year*10000 +
			// month*100 + day, and Time is HHMMSS. For example, 93015 gives 9:30:15.
			if (msg.arg1 == 20003) break;
			DataRow dr=((clsDataTable)msg.obj).GetDataRows(0);
			int iDate=(int)dr.GetData("Date");
			int iTime=(int)dr.GetData("Time");
			Integer iYear=iDate/10000;
			iDate-=iYear*10000;
			Integer iMonth=iDate/100;
			Integer iDay=iDate-(iMonth*100);
			Integer iHour=iTime/10000;
			iTime-=iHour*10000;
			Integer iMinute=iTime/100;
			Integer iSecond=iTime-(iMinute*100);
			cal = Calendar.getInstance();
			// Calendar months start at zero, so a reply month of 3 is set as 2.
			cal.set(iYear,iMonth-1,iDay,iHour,iMinute,iSecond);
			tvSystemDateTime.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)) + " " + clsGlobal.TimeConverterAMPM(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			// Starts a once-a-second tick. Each 7616 message moves cal forward and posts the next
			// one, so the clock keeps running without further requests.
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			break;
		case 7616:
			// Shows local time moving on from the last server reading, without asking the server
			// again.
			cal.add(Calendar.SECOND, 1);
			tvSystemDateTime.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)) + " " + clsGlobal.TimeConverterAMPM(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 1000);
			break;
		case 2034:
			// Any arg1 other than 20003 is taken to carry a result table. A reply of 20003 only
			// clears the saving flag and leaves the screen open.
			if (msg.arg1 != 20003) {
				// On "Y" the template list is asked to reload and the screen closes. Any other
				// flag clears isSaving and shows an error, so the user can fix the input and save
				// again.
				dr = ((clsDataTable)msg.obj).GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					clsGlobal.actMain.RequestTemplate();
					GoBack();
				} else {
					isSaving = false;
					clsGlobal.Toast(clsGlobal.Kamus("Err00038"));
				}
			} else {
				isSaving = false;
			}
			break;
		case 2035:
			// Handles the edit reply the same way as the add reply, with a different error
			// message.
			if (msg.arg1 != 20003) {
				dr = ((clsDataTable)msg.obj).GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					clsGlobal.actMain.RequestTemplate();
					GoBack();
				} else {
					isSaving = false;
					clsGlobal.Toast(clsGlobal.Kamus("Err00040"));
				}
			} else {
				isSaving = false;
			}
			break;
		case 2037:
			// -- Device State
			clsMgrWizard_s.dtDeviceState.Clear();
			if (msg.arg1 != 20003) {
				clsDataTable dt = (clsDataTable) msg.obj;
				dt.CopyTo(clsMgrWizard_s.dtDeviceState);
				UpdateOnOffText();
			}
			break;
		default:
			break;
		}
		super.HandleMsg(msg);
	}
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.menu_wizard_add_edit_txt_repeat:
		case R.id.menu_wizard_add_edit_btni_repeat_time:
			// Unpacks HHMMSS to seed the picker. For example, 143000 gives 143000/10000 = 14 hours
			// and (143000 - 140000)/100 = 30 minutes. The seconds are dropped.
			int iTime = (int)drTemplateTemp.GetData("TemplateSchedule");
			Integer iHour = iTime / 10000;
			Integer iMinute = (iTime - (iHour * 10000)) / 100;
			TimePickerDialog tpiDlg = new TimePickerDialog(
					clsGlobal.actMain,
					timePickerListener,
					iHour, iMinute,
					DateFormat.is24HourFormat(clsGlobal.actMain));
			tpiDlg.setTitle(clsGlobal.Kamus("Set Time"));
			// The dialog itself is the click handler of the positive button, so "Done" goes
			// through TimePickerDialog's own handling, which reports the time to
			// timePickerListener.
			tpiDlg.setButton(DialogInterface.BUTTON_POSITIVE, clsGlobal.Kamus("Done"), tpiDlg);
			tpiDlg.show();
			break;
		case R.id.menu_wizard_add_edit_ll_Repeat:
		case R.id.menu_wizard_add_edit_btni_repeat_days:
			SelectDays();
			break;
		case R.id.menu_wizard_add_edit_ll_device:
		case R.id.menu_wizard_add_edit_btni_device:
			// The name and schedule status typed so far are written into the working row before
			// this fragment is replaced, so they survive the trip to the selector.
			SaveInputValue();
			SelectDevice2();
			break;
		case R.id.menu_wizard_add_edit_btnt_no:
			GoBack();
			break;
		case R.id.menu_wizard_add_edit_btnt_yes:
			OnActionBarSave();
			break;
		case R.id.menu_wizard_add_edit_ll_mode:
			SelectMode();
			break;
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.amazing_row_child_device_chk_chk_on:
			// Each checkbox's tag, keyed by its own view id, holds a device id. Ticking "on" sets
			// state 1. Unticking resets to 2 only if the state is still 1, so it does not undo an
			// "off" set by the partner box.
			if (((CheckBox)v).isChecked()) {
				clsMgrDevice_s.SetState((Integer) v.getTag(v.getId()), 1, clsGlobal.dtDeviceWizard);
			}else {
				if (clsMgrDevice_s.GetState((Integer) v.getTag(v.getId()), clsGlobal.dtDeviceWizard) == 1) {
					clsMgrDevice_s.SetState((Integer) v.getTag(v.getId()), 2, clsGlobal.dtDeviceWizard);
				}
			}
			amzAdapter.notifyDataSetChanged();
			break;
		case R.id.amazing_row_child_device_chk_chk_off:
			// Mirrors the "on" box: ticking sets state 0, and unticking resets to 2 only while the
			// state is still 0.
			if (((CheckBox)v).isChecked()) {
				clsMgrDevice_s.SetState((Integer) v.getTag(v.getId()), 0, clsGlobal.dtDeviceWizard);
			}else {
				if (clsMgrDevice_s.GetState((Integer) v.getTag(v.getId()), clsGlobal.dtDeviceWizard) == 0) {
					clsMgrDevice_s.SetState((Integer) v.getTag(v.getId()), 2, clsGlobal.dtDeviceWizard);
				}
			}
			amzAdapter.notifyDataSetChanged();
			break;
		case R.id.pop_up_select_days_btnt_yes:
			// Builds the repeat code in the order the rows were added, Sunday first, one character
			// per row. For example, only Monday to Friday ticked gives "0111110".
			String TemplateRepeat = "";
			for (int i = 0; i < llDays.getChildCount(); i++) {
				View vw = llDays.getChildAt(i);
				final CheckBox chk = (CheckBox) vw.findViewById(R.id.wizard_add_edit_repeat_days_row_chk_select);
				TemplateRepeat+=(chk.isChecked()) ? "1" : "0";
			}
			drTemplateTemp.SetData("TemplateRepeat", TemplateRepeat);
			tvRepeatDays.setText(clsGlobal.CreateRepeatDays(drTemplateTemp.GetData("TemplateRepeat").toString()));
			if(dlg!=null){dlg.dismiss();}
			break;
		case R.id.pop_up_select_device_wizard_btnt_yes:
			// The states were already changed as each box was clicked, so only the summary labels
			// need redrawing here.
			UpdateOnOffText();
			if(dlg!=null){dlg.dismiss();}
			break;
		case R.id.pop_up_spinner_btnt_no:
			if(dlg!=null){dlg.dismiss();}
			break;
		case R.id.pop_up_spinner_btnt_yes:
			// The mode is applied only while a device-state row exists. SaveInputValue runs first
			// because InitData then redraws every field from the row and would otherwise overwrite
			// the typed name.
			if (clsMgrWizard_s.dtDeviceState.Count()>0){
				SaveInputValue();
				drTemplateTemp.SetData("TemplateModeName", spnMode.getSelectedItem());
				InitData();
			}
			if(dlg!=null){dlg.dismiss();}
			break;
		case R.id.ll_wizard_add_edit_repeat_row:
			// Lets a tap anywhere on a day row toggle that row's checkbox.
			CheckBox chk = (CheckBox)v.findViewById(R.id.wizard_add_edit_repeat_days_row_chk_select);
			chk.setChecked(!chk.isChecked());
			break;
		default:
			break;
		}
	}
	void SelectDays() {
		// The stored code is read one character per day from index 0 (Sunday) to 6 (Saturday), so
		// it must hold at least seven characters. A missing value falls back to no days.
		if(dlg==null){
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_select_days);
			llDays = (LinearLayout) vw.findViewById(R.id.ll_wizard_add_edit_repeat_list);
			String TemplateCode = "0000000";
			if (drTemplateTemp.GetData("TemplateRepeat") != null) {
				TemplateCode = drTemplateTemp.GetData("TemplateRepeat").toString();
			}
			AddDays(clsGlobal.Kamus("Sunday"), llDays, TemplateCode.charAt(0) == '1');
			AddDays(clsGlobal.Kamus("Monday"), llDays, TemplateCode.charAt(1) == '1');
			AddDays(clsGlobal.Kamus("Tuesday"), llDays, TemplateCode.charAt(2) == '1');
			AddDays(clsGlobal.Kamus("Wednesday"), llDays, TemplateCode.charAt(3) == '1');
			AddDays(clsGlobal.Kamus("Thursday"), llDays, TemplateCode.charAt(4) == '1');
			AddDays(clsGlobal.Kamus("Friday"), llDays, TemplateCode.charAt(5) == '1');
			AddDays(clsGlobal.Kamus("Saturday"), llDays, TemplateCode.charAt(6) == '1');
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_select_days_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Wizard Repeat Days"));
			vw.findViewById(R.id.pop_up_select_days_btnt_yes).setOnClickListener(onClick);

			// The dismiss listener frees the shared dlg slot, which lets the next pop-up open.
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}
	void SelectDevice2() {
		// The selector gets a copy of this fragment's arguments, including IsAddMode and
		// TemplateId, plus a flag with this fragment's name. This screen checks for a
		// "frg_device_selector" key when it starts, to know it is being reopened.
		clsMyFragment f = new frg_device_selector();
		f.bunArgs = new Bundle(bunArgs);
		f.bunArgs.putBoolean("frg_menu_wizard_add_edit2", true);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}

	void SelectMode(){
		// The current mode is preselected by its position in liMode. With no device-state row the
		// first entry is selected.
		if(dlg==null){
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);
			spnMode=(Spinner)vw.findViewById(R.id.pop_up_spinner_spn);
			vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(onClick);
			TextView tvTitle=(TextView)vw.findViewById(R.id.pop_up_spinner_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Mode")) ;
			spnMode.setAdapter(new frg_menu_wizard_add_edit2.MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liMode));
			if (clsMgrWizard_s.dtDeviceState.Count()>0) {
				clsMgrWizard_s.dtDeviceState.GetDataRows(0);
				spnMode.setSelection(liMode.indexOf(drTemplateTemp.GetData("TemplateModeName")));
			}else {
				spnMode.setSelection(0);
			}
			dlg=clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg=null;
				}
			});
		}
	}
	void SelectDevice() {
		// Builds a two-list device pop-up. The first list shows device types, and tapping a type's
		// icon filters the second list, which groups devices by room with on/off checkboxes. It
		// opens filtered by "L".
		if(dlg==null){
			View vwPopupDevice = clsGlobal.Inflate(R.layout.vw_pop_up_select_device_wizard);
			TextView tvTitle=(TextView)vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Wizard Device State"));
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_yes).setOnClickListener(onClick);
			vwPopupDevice.findViewById(R.id.pop_up_select_device_wizard_btnt_no).setVisibility(View.GONE);
			// List1
			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.pop_up_select_device_wizard_list1_row_img_icon);
			ListView lv = (ListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list1);
			// The type list is bound to clsGlobal.dtDeviceTypeList, and only taps on the row icon
			// are acted on.
			adapterDevice = new clsMyAdapter(lv, clsGlobal.dtDeviceTypeList, 20001, R.layout.vw_pop_up_select_device_wizard_list_room_row, ViewIdHolder);
			adapterDevice.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
				@Override
				public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, DataRow drSelected) {
					switch (SubItemView.getId()) {
					case R.id.pop_up_select_device_wizard_list1_row_img_icon:
						SearchDevice(drSelected.GetData("DeviceType").toString());
						break;
					default:
						break;
					}
				}
			});
			// List2
			amzListView=(AmazingListView)vwPopupDevice.findViewById(R.id.lv_pop_up_select_device_wizard_list2);
			amzListView.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk, amzListView, false));
			amzAdapter =new CustomAmazingAdapter();
			dtAmazing=clsGlobal.CreateSpecificDataSchema(1);
			amzAdapter.setAll(dtAmazing,1,false);
			amzListView.setAdapter(amzAdapter);
			amzListView.requestFocus();
			SearchDevice("L");
			dlg=clsGlobal.ShowCancelableDialog("", vwPopupDevice);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg=null;
				}
			});
		}
	}
	void SearchDevice(String query) {
		if (amzAdapter != null) {
			// Rebuilds the grouped list from a fresh copy of the rooms each time, so earlier
			// filters do not stack. It does nothing until SelectDevice has created the adapter.
			dtAmazing = clsGlobal.dtRoom.Copy();

			// Both loops run backward, so deleting a row does not shift the rows still to be
			// visited.
			for (int i = dtAmazing.Count() - 1; i >= 0; i--) {
				DataRow drAmazing = dtAmazing.GetDataRows(i);
				Object obj = drAmazing.GetData("Device");
				if (obj != null) {
					boolean IsFound = false;
					clsDataTable dt = (clsDataTable) obj;
					for (int j = dt.Count() - 1; j >= 0; j--) {
						DataRow dr = dt.GetDataRows(j);
						// The query "S" keeps only types whose first letter is E, P or S. Any
						// other query keeps a type that contains it, ignoring case: for example,
						// "l" matches "XL". In both cases a device with DeviceState 3 is removed.
						if (query.equals("S")) {
							switch (dr.GetData("DeviceType").toString().charAt(0)) {
							case 'E':
							case 'P':
							case 'S':
								if (dr.GetData("DeviceState").equals(3)) {
									dt.DeleteRows(j);
								} else {
									IsFound = true;
								}
								break;
							default:
								dt.DeleteRows(j);
								break;
							}
						} else {
							if (dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())
									&& !dr.GetData("DeviceState").equals(3)) {
								IsFound = true;
							} else {
								dt.DeleteRows(j);
							}
						}
					}
					// A room left with no matching device gets a null Device table.
					if (!IsFound) {
						drAmazing.SetData("Device", null);
					}
				}
			}
			amzAdapter.setAll(dtAmazing,1,false);
			amzAdapter.notifyDataSetChanged();
		}
	}

	void AddDays(String Day, LinearLayout ll, boolean checked) {
		// Each day row is inflated without a parent and added to the days list in call order. That
		// order is what later decides each character's place in the repeat code.
		View v = clsGlobal.Inflate(R.layout.vw_wizard_add_edit_repeat_days_row, null);
		v.findViewById(R.id.ll_wizard_add_edit_repeat_row).setOnClickListener(onClick);
		TextView tv = (TextView)v.findViewById(R.id.wizard_add_edit_repeat_row_txt_day);
        tv.setText(Day);
		final CheckBox chk= (CheckBox)v.findViewById(R.id.wizard_add_edit_repeat_days_row_chk_select);
        chk.setChecked(checked);
		ll.addView(v);
	}
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	@Override
	public void OnActionBarCancel() {
		GoBack();
	}
	@Override
	public void OnActionBarSave() {
		// Runs only when no save is pending and the name is valid. The flag is set before the
		// request, so further taps are ignored until a reply clears it.
		if (!isSaving && CekValid()) {
			isSaving=true;
			SaveInputValue();
			if (bunArgs.getBoolean("IsAddMode")) {
				Vector<Object[]> vecRGB = clsMgrWizard_s.GetRGBInEditing();
				Vector<Object[]> vecAC = clsMgrWizard_s.GetACInEditing();
				Vector<Object[]> vecOther = clsMgrWizard_s.GetOtherInEditing();
				// The add request starts with the user id. Then come the template fields, with the
				// icon always 1, and each device list preceded by its size.
				Object[] x = {
						clsGlobal.UserId,
						drTemplateTemp.GetData("TemplateName"),
                        1,
						drTemplateTemp.GetData("TemplateSchedule"),
						drTemplateTemp.GetData("TemplateScheduleStatus"),
						drTemplateTemp.GetData("TemplateRepeat"),
						drTemplateTemp.GetData("TemplateModeName"),
						vecRGB.size(), vecRGB,
						vecAC.size(), vecAC,
						vecOther.size(), vecOther
				};
				// Earlier parameters are cleared before the new request is set.
				dm2034_AddTemplate.UnsetAll();
				dm2034_AddTemplate.Set(new Object[]{x});
			}else {
				Vector<Object[]> vecRGB = clsMgrWizard_s.GetRGBInEditing();
				Vector<Object[]> vecAC = clsMgrWizard_s.GetACInEditing();
				Vector<Object[]> vecOther = clsMgrWizard_s.GetOtherInEditing();
				Object[] x = {
						drTemplateTemp.GetData("TemplateName"),
                        1,
						drTemplateTemp.GetData("TemplateSchedule"),
						drTemplateTemp.GetData("TemplateScheduleStatus"),
						drTemplateTemp.GetData("TemplateRepeat"),
						drTemplateTemp.GetData("TemplateModeName"),
						vecRGB.size(), vecRGB,
						vecAC.size(), vecAC,
						vecOther.size(), vecOther
				};
				dm2035_EditTemplate.UnsetAll();
				// The edit request passes the template id as its own argument. The field payload
				// is the same as for add, minus the user id.
				dm2035_EditTemplate.Set(drTemplateTemp.GetData("TemplateId"), x);
			}
		}
	}
	void GoBack() {
		// The temp table is cleared before leaving, so the next visit starts without this
		// template's working row.
		clsGlobal.dtTemplateTemp.Clear();
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_menu_wizard(), 2);
	}
	/**
	 * Copies only the view-held fields (name and schedule checkbox) into the row. The time, repeat
	 * days and mode are written to the row when they are picked. The icon is always 1.
	 */
	void SaveInputValue() {
		// -- Set EditText
		drTemplateTemp.SetData("TemplateName", etWizardName.getText().toString());
        drTemplateTemp.SetData("TemplateIcon", 1);
		drTemplateTemp.SetData("TemplateScheduleStatus", chkSchedule.isChecked() ? "A" : "I");
	}
	
	/**
	 * Rejects an empty name or one longer than 40 characters. For example, a 41-character name
	 * shows "Err00050" filled with 40 and reopens the keyboard on the field.
	 */
	boolean CekValid() {
		boolean ret = false;
		if (etWizardName.getText() == null || etWizardName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etWizardName);
		}else if (etWizardName.getText().toString().length() > 40) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
			clsGlobal.ShowKeyboard(etWizardName);
		}else {
			ret = true;
		}
		return ret;
	}
	/**
	 * Shows the filtered devices as one flat list of sections. Each section pairs a key, used for
	 * the header, with a list of clsDevice. Positions run through the sections in order.
	 */
	class CustomAmazingAdapter extends AmazingAdapter
	{
		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}

		public void setAll(clsDataTable dt, int ItemCount) {
			setAll(dt,ItemCount,false);
		}
		public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
			// Replaces the section data. The list view only updates after notifyDataSetChanged.
			all = clsAmazingData.getAllData(dt,ItemCount,IncludeSubNull);
		}

		/**
		 * The item count is the sum of all section sizes. For example, sections of 3 and 2 give 5.
		 */
		@Override public int getCount() {
			int res = 0;
			for (int i = 0; i < getAll().size(); i++) {
				res += getAll().get(i).second.size();
			}
			return res;
		}

		/**
		 * Finds the section that holds the position by adding up section sizes. With sizes 3 and
		 * 2, position 4 falls in section 1 at index 4 - 3 = 1. A position past the end returns
		 * null.
		 */
		@Override
		public clsDevice getItem(int position) {
			clsDevice device = null;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					device = getAll().get(i).second.get(position - c);
					break;
				}
				c += getAll().get(i).second.size();
			}
			return device;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		public View getAmazingView(int position, View convertView, final ViewGroup parent) {

			View res = convertView;
			clsDevice device = getItem(position);
			// A new row is created with one child per device id, and each child's on/off checkbox
			// is wired to the fragment's click handler.
			if (res == null) {
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk, null);

				LinearLayout ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk);
				for(int ch=0; ch<device.liId.size(); ch++){
					View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);
					TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);

					((CheckBox)v.findViewById(R.id.amazing_row_child_device_chk_chk_on)).setOnClickListener(onClick);
					((CheckBox)v.findViewById(R.id.amazing_row_child_device_chk_chk_off)).setOnClickListener(onClick);

					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
					p.weight=1;
					v.setLayoutParams(p);
					ll.addView(v);
				}

			}

			// retrieve the container of the device items
			LinearLayout ll=(LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items_chk);

			// A device with no ids hides its item row.
			if (device.liId.size()==0){
				ll.setVisibility(View.GONE);
			}else{
				// Children are built and bound here only if the row has none. Otherwise each
				// existing child is rebound to the device id at the same index, and its checkboxes
				// are set from that device's state: on for 1, off for 0.
				if (ll.getChildCount()==0){
					for(int ch=0; ch<device.liId.size(); ch++){
						View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);
						FrameLayout flIcon=(FrameLayout)v.findViewById(R.id.xstate_fl_icon);
						TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
						View vw=v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
						vw.setTag(vw.getId(),device.liId.get(ch));
						((CheckBox)vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(ch), clsGlobal.dtDeviceWizard)==1);
						View vw1=v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
						vw1.setTag(vw1.getId(),device.liId.get(ch));
						((CheckBox)vw1).setChecked(clsMgrDevice_s.GetState(device.liId.get(ch), clsGlobal.dtDeviceWizard)==0);
						flIcon.setTag(flIcon.getId(), device.liId.get(ch));
						tvName.setTag(tvName.getId(), device.liId.get(ch));

						clsMgrDevice_s.DrawIcon(device.liId.get(ch),v,clsGlobal.dtDeviceWizard);
						tvName.setText(clsMgrDevice_s.GetName(device.liId.get(ch)));

						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
						p.weight=1;
						v.setLayoutParams(p);
						ll.addView(v);
					}
				}else{
					for(int ch=0; ch<ll.getChildCount(); ch++){
						View v = ll.getChildAt(ch);
						FrameLayout flIcon=(FrameLayout)v.findViewById(R.id.xstate_fl_icon);
						TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
						View vw=v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
						vw.setTag(vw.getId(),device.liId.get(ch));
						((CheckBox)vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(ch), clsGlobal.dtDeviceWizard)==1);
						View vw1=v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
						vw1.setTag(vw1.getId(),device.liId.get(ch));
						((CheckBox)vw1).setChecked(clsMgrDevice_s.GetState(device.liId.get(ch), clsGlobal.dtDeviceWizard)==0);
						flIcon.setTag(flIcon.getId(),device.liId.get(ch));
						tvName.setTag(tvName.getId(),device.liId.get(ch));
						clsMgrDevice_s.DrawIcon(device.liId.get(ch),v,clsGlobal.dtDeviceWizard);
						tvName.setText(clsMgrDevice_s.GetName(device.liId.get(ch)));
					}
				}

				ll.setVisibility(View.VISIBLE);
			}
			return res;
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			ImageView img= (ImageView) view.findViewById(R.id.amazing_header_device_chk_img_room_icon);
			TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_room_name);
			TextView lSectionTitle2 = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_on);
			TextView lSectionTitle3 = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_off);
            // The section key is split on the literal text "'_'/", and its first part is parsed as
            // the room id for the icon and name lookups.
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			if (displaySectionHeader) {
				img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
				img.setVisibility(View.VISIBLE);
				lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
				lSectionTitle.setVisibility(View.VISIBLE);
				lSectionTitle2.setText(clsGlobal.Kamus("On"));
				lSectionTitle2.setVisibility(View.VISIBLE);
				lSectionTitle3.setText(clsGlobal.Kamus("Off"));
				lSectionTitle3.setVisibility(View.VISIBLE);
			} else {
				lSectionTitle.setVisibility(View.GONE);
				lSectionTitle2.setVisibility(View.GONE);
				lSectionTitle3.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
			}
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			clsGlobal.TranslateView(header);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			ImageView img= (ImageView) header.findViewById(R.id.amazing_header_device_chk_img_room_icon);
            TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_device_chk_txt_room_name);
            TextView lSectionTitle2 = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_on);
            TextView lSectionTitle3 = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_off);
			img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
			// The pinned header's alpha is shifted into the top byte of the colour and ORed in, so
			// the header text fades as alpha falls. For example, 128 puts 0x80 in that byte.
			lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
            lSectionTitle2.setText(clsGlobal.Kamus("On"));
			lSectionTitle2.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
            lSectionTitle3.setText(clsGlobal.Kamus("Off"));
			lSectionTitle3.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
		}

		@Override
		public int getPositionForSection(int section) {
			// An out-of-range section is clamped to the first or last one. The start position is
			// the sum of the sizes of the sections before it: with sizes 3 and 2, section 1 starts
			// at 3.
			if (section < 0) section = 0;
			if (section >= getAll().size()) section = getAll().size() - 1;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) { 
					return c;
				}
				c += getAll().get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns -1 when the position lies past the last section.
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			// The sections are the keys of the current data, in order.
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}
			return res;
		}
	}

	/**
	 * Shows a wizard icon for each spinner position. It maps the position through listWizardIcon,
	 * then mapWizardIcon, then mapImage to an image resource. Both the closed and the drop-down
	 * views inflate a new view each time.
	 */
	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects)
		{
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

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getActivity().getLayoutInflater();
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner2, parent, false);
			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner2_img_left);
			left_icon.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapWizardIcon.get(clsGlobal.listWizardIcon.get(position))));

			return mySpinner;
		}
	}
    /**
     * Shows each mode entry with its translated name and a mode icon. Like MyAdapter, it inflates
     * a new view on every call.
     */
    public class MyAdapter2 extends ArrayAdapter {
        public MyAdapter2(Context ctx, int txtViewResourceId, List<String> objects)
        {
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

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
            // The empty entry stands for no mode. It shows "None" with a delete icon, and any
            // other entry is translated through clsMgrMode.
            if (liMode.get(position).equals("")) {
                main_text.setText(clsGlobal.Kamus("None"));
                left_icon.setImageResource(clsGlobal.GetImageId(R.drawable.delete_x));
            } else {
                main_text.setText(clsMgrMode.GetInstance().GetModeNameTranslation(liMode.get(position)));
                left_icon.setImageResource(clsGlobal.GetImageId(R.drawable.home_mode));
            }
            return mySpinner;
        }
    }
}
