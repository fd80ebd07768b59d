/*
 * Lists the devices whose DeviceType is "B" from the global device table, each with the wizard
 * assigned to it, and lets the user rename a button and change its wizard in one popup.
 * onCreateView creates three data managers (2048 sets a wizard, 2049 reads one, 2004 edits a
 * device) and the list adapter, then Init fills dtList and sends one 2049 request per button.
 * HandleMsg switches on those same codes, updates the matching dtList row and refreshes the
 * adapter; code 7636 instead toggles a row's on/off icon. The popup is held in dlg, its Yes button
 * sends 2004 and 2048 together, and onDestroyView releases the managers and closes any open popup.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_multifunction_button extends clsMyFragment
{
	/**
	 * Binds dtList rows to the list view; it is created in onCreateView and destroyed and nulled
	 * in onDestroyView.
	 */
	clsMyAdapter adapter;
	clsDataTable dtList;
	/**
	 * Spinner entries: the wizard ids from clsMgrWizard_s with -1 inserted at index 0, so the
	 * first spinner entry always means no wizard; Init rebuilds this list on each call.
	 */
	List<Integer> liWizard;
	/**
	 * True until the name field is tapped once in the current popup, so that the first tap clears
	 * the prefilled name; Rename resets it for each new popup.
	 */
	boolean FirstEntry = true;
	Spinner spnWizard;
	EditText etDeviceName;

	clsDataManager dm2048_SetWizardToMB;
	clsDataManager dm2049_GetWizardOfMB;

	clsDataManager dm2004_EditDevice;
	/**
	 * The open rename popup, or null; while it is set, Rename will not build a second popup, and
	 * its dismiss listener sets it back to null.
	 */
	Dialog dlg;

	@Override
	public void onDestroyView()
	{
		// Releases the adapter and the three managers created in onCreateView, then closes the
		// popup, before the base class tears the view down.
		if ( adapter != null )
		{
			adapter.Destroy(); adapter = null;
		}

		if ( dm2048_SetWizardToMB != null )
		{
			dm2048_SetWizardToMB.Destroy(); dm2048_SetWizardToMB = null;
		}

		if ( dm2049_GetWizardOfMB != null )
		{
			dm2049_GetWizardOfMB.Destroy(); dm2049_GetWizardOfMB = null;
		}

		if ( dm2004_EditDevice != null )
		{
			dm2004_EditDevice.Destroy(); dm2004_EditDevice = null;
		}

		if ( dlg != null ) { dlg.dismiss(); dlg = null; }

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_multifunction_button, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();

		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);

		TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setOnClickListener(onClick);
		tv.setText(clsGlobal.Kamus("Multifunction Button"));

		// All three managers report to the same onUpdateData listener, and HandleMsg tells their
		// replies apart by these request codes.
		dm2048_SetWizardToMB = new clsDataManager((short) 2048);
		dm2048_SetWizardToMB.SetOnUpdateDataListener(onUpdateData);
		dm2049_GetWizardOfMB = new clsDataManager((short) 2049);
		dm2049_GetWizardOfMB.SetOnUpdateDataListener(onUpdateData);

		dm2004_EditDevice = new clsDataManager((short) 2004);
		dm2004_EditDevice.SetOnUpdateDataListener(onUpdateData);

		dtList = new clsDataTable();
		dtList.AddColumns("DeviceId");
		dtList.AddColumns("DeviceName");
		dtList.AddColumns("DeviceState");
		dtList.AddColumns("DeviceIcon");
		dtList.AddColumns("TemplateId");
		dtList.AddColumns("TemplateName");
		// With DeviceId as the key, dtList.Find(deviceId) locates a row for Init, RedrawList,
		// RedrawIcon and the 2004 reply.
		dtList.SetPrimaryKey("DeviceId");

		// Row view ids; the click listener below receives the tapped one as SubItemView.
		List<Integer> ViewIdHolder = new ArrayList<Integer>();
		ViewIdHolder.add(R.id.row_multifunction_button_img_mbicon);
		ViewIdHolder.add(R.id.row_multifunction_button_img_wicon);
		ViewIdHolder.add(R.id.row_multifunction_button_txt_mbname);
		ViewIdHolder.add(R.id.row_multifunction_button_txt_wname);
		ViewIdHolder.add(R.id.row_multifunction_button_img_mbedit);
		ListView lv = (ListView)Parent.findViewById(R.id.multifunction_button_lv);
		adapter = new clsMyAdapter(lv, dtList, 20000, R.layout.vw_row_multifunction_button, ViewIdHolder);
		adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener()
		{
			@Override
			public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected)
			{
				// Each of the listed row views opens the same rename popup with the row's device
				// id and current TemplateId; taps on other views do nothing.
				switch (SubItemView.getId())
				{
					case R.id.row_multifunction_button_img_mbicon:
					case R.id.row_multifunction_button_txt_mbname:
					case R.id.row_multifunction_button_img_mbedit:
					case R.id.row_multifunction_button_img_wicon:
					case R.id.row_multifunction_button_txt_wname:
						Rename((int)drSelected.GetData("DeviceId"), (int)drSelected.GetData("TemplateId"));
						break;
				}
			}
		});

		Init();

		return Parent;
	}

	void Init()
	{
		liWizard = clsMgrWizard_s.GetWizardListForSpinner();
		// Putting -1 first gives a "None" entry, so Rename's indexOf(TemplateId) finds a position
		// for rows that still have TemplateId -1.
		liWizard.add(0, -1);

		// New rows start in the "off" state with no wizard (-1); rows already listed (a refresh
		// through OnPushRequestViewId1) are kept. The 2049 replies requested below then fill in
		// the real TemplateId.
		List<clsDataTable.DataRow> lidr = clsGlobal.dtDevice.Select("DeviceType", "B");
		int i;
		for (i = 0; i < lidr.size(); i++)
		{
			clsDataTable.DataRow dr = lidr.get(i);
			if ( dtList.Find(dr.GetData("DeviceId")) != null ) continue;
			clsDataTable.DataRow drNew = dtList.NewRow();
			drNew.SetData("DeviceId", dr.GetData("DeviceId"));
			drNew.SetData("DeviceName", clsMgrDevice_s.GetName((int)dr.GetData("DeviceId")));
			drNew.SetData("DeviceState", 0);
			drNew.SetData("DeviceIcon", "home_socket");
			drNew.SetData("TemplateId", -1);
			drNew.SetData("TemplateName", "");
			dtList.AddRows(drNew);
		}
		// Refreshing before the replies arrive shows the buttons at once, with no wizard named.
		adapter.RefreshDisplay();

		// request the assigned wizard of each button
		for (i = 0; i < lidr.size(); i++)
		{
			clsDataTable.DataRow dr = lidr.get(i);
			// Sends one request per button, including rows that were already listed; each reply
			// goes through HandleMsg case 2049 to RedrawList.
			dm2049_GetWizardOfMB.Set(new Object[]{new Object[]{dr.GetData("DeviceId")}});
		}
	}

	@Override
	public void HandleMsg(Message msg)
	{
		// For 2048, 2049 and 2004, a reply whose arg1 is 20003 is ignored; otherwise the first row
		// of the returned table is read.
		switch (msg.what)
		{
			// Wizard-set reply: on "Y" the row takes the TemplateId echoed in the reply; otherwise
			// only a "Failed" toast is shown.
			case 2048:
				if ( msg.arg1 != 20003 )
				{
					clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
					if ( dr.GetData("SuccessFlag").equals("Y") )
					{
						RedrawList((int)dr.GetData("DeviceId"), (int)dr.GetData("TemplateId"));
					}
					else
					{
						clsGlobal.Toast(clsGlobal.Kamus("Failed"));
					}
				}
				break;

			case 2049:
				if ( msg.arg1 != 20003 )
				{
					clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
					RedrawList((int)dr.GetData("DeviceId"), (int)dr.GetData("TemplateId"));
				}
				break;

			// Rename reply: on success the main activity re-requests room and device data and the
			// new name is written to the local row; a device no longer listed only triggers the
			// re-request.
			case 2004:
				if ( msg.arg1 != 20003 )
				{
					clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
					if ( dr.GetData("SuccessFlag").equals("Y"))
					{
						clsGlobal.actMain.RequestRoomDevice();
						clsDataTable.DataRow drList = dtList.Find(dr.GetData("DeviceId"));
						if ( drList != null )
						{
							drList.SetData("DeviceName", dr.GetData("DeviceName"));
							adapter.RefreshDisplay();
						}
					}
					else
					{
						clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
					}
				}
				break;

			// Unlike the other codes, this one is not checked against arg1, and it carries only a
			// DeviceId.
			case 7636:
				RedrawIcon((int)((clsDataTable)msg.obj).GetDataRows(0).GetData("DeviceId"));
				break;
		}
	}

	/**
	 * Stores the wizard id and its name from clsMgrWizard_s; a DeviceId that is not in dtList is
	 * ignored.
	 */
	void RedrawList(int DeviceId, int TemplateId)
	{
		clsDataTable.DataRow dr = dtList.Find(DeviceId);
		if ( dr != null )
		{
			dr.SetData("TemplateId", TemplateId);
			dr.SetData("TemplateName", clsMgrWizard_s.GetName(TemplateId));
			adapter.RefreshDisplay();
		}
	}
	void RedrawIcon(int DeviceId)
	{
		clsDataTable.DataRow dr = dtList.Find(DeviceId);
		if ( dr != null )
		{
			// Init stores the Integer 0, so the first 7636 message for a row sets state 1 with
			// "home_socket_on", and a second one sets it back to 0 with "home_socket".
			if ( dr.GetData("DeviceState").equals(0) )
			{
				dr.SetData("DeviceState", 1);
				dr.SetData("DeviceIcon", "home_socket_on");
			}
			else
			{
				dr.SetData("DeviceState", 0);
				dr.SetData("DeviceIcon", "home_socket");
			}

			adapter.RefreshDisplay();
		}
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

			// Only the first tap clears the prefilled name; later taps leave the text alone until
			// Rename resets FirstEntry.
			case R.id.pop_up_edit_multifunction_button_et_name:
				if ( FirstEntry )
				{
					FirstEntry = !FirstEntry;
					((EditText)v).setText("");
				}
				break;

			case R.id.pop_up_edit_multifunction_button_btnt_no:
				if ( dlg != null ) dlg.dismiss();
				break;

			// After the name passes validation, reads the device id that Rename tagged on this
			// button. It sends 2004 with the device's current type and room and the new name, and
			// 2048 with the selected wizard (-1 for None). Each manager is cleared with UnsetAll
			// before Set. Results arrive later in HandleMsg.
			case R.id.pop_up_edit_multifunction_button_btnt_yes:
				if ( CekValidDevice(false) )
				{
					int DeviceId = (int)v.getTag(v.getId());
					dm2004_EditDevice.UnsetAll();
					dm2004_EditDevice.Set(new Object[]{
							DeviceId,
							new Object[]{
									clsMgrDevice_s.GetType(DeviceId),
									etDeviceName.getText().toString(),
									clsMgrDevice_s.GetRoomId(DeviceId)
							}});
					dm2048_SetWizardToMB.UnsetAll();
					dm2048_SetWizardToMB.Set(new Object[]{
							new Object[]{
									DeviceId, (Integer)spnWizard.getSelectedItem()}});
					if ( dlg != null ) dlg.dismiss();
				}
				break;
		}
	}

	/**
	 * Builds the popup only when none is open, so a tap while dlg is set is ignored; the popup
	 * opens with the device's current name and the spinner entry for TemplateId.
	 */
	void Rename(int DeviceId, int TemplateId)
	{
		if ( dlg == null )
		{
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edit_multifunction_button);

			etDeviceName = (EditText)vw.findViewById(R.id.pop_up_edit_multifunction_button_et_name);
			etDeviceName.setOnClickListener(onClick);

			TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_edit_multifunction_button_txt_title);

			ImageView img = (ImageView)vw.findViewById(R.id.pop_up_edit_multifunction_button_img_icon);
			img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get("B")));

			TextView btnt = (TextView)vw.findViewById(R.id.pop_up_edit_multifunction_button_btnt_yes);
			btnt.setOnClickListener(onClick);
			// The device id is stored as a tag keyed by the button's own id, and the Yes handler
			// reads it back the same way.
			btnt.setTag(btnt.getId(), DeviceId);
			vw.findViewById(R.id.pop_up_edit_multifunction_button_btnt_no).setOnClickListener(onClick);

			spnWizard = (Spinner)vw.findViewById(R.id.pop_up_edit_multifunction_button_spn_wizard);
			spnWizard.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liWizard));
			spnWizard.setSelection(liWizard.indexOf(TemplateId));
			// Selection changes are not acted on here; the Yes handler reads the spinner's
			// selected item.
			spnWizard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0,
										   View arg1, int arg2, long arg3) {
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			tvTitle.setText(clsGlobal.Kamus("Rename"));
			etDeviceName.setText(clsMgrDevice_s.GetName(DeviceId));

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			// Clearing dlg on every dismissal, whether from Yes, No, a cancel or onDestroyView,
			// lets the next Rename build a fresh popup.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) { dlg = null; }
			});
		}
	}

	/**
	 * Returns true only for a name of 1 to 40 characters. An empty name shows Err00015; a
	 * 41-character name shows Err00050 formatted with 40. In both cases the keyboard reopens on
	 * the field.
	 */
	boolean CekValidDevice(boolean isCamera)
	{
		boolean isValid = false;

		if ( etDeviceName.getText() == null ||
				etDeviceName.getText().toString().equals(""))
		{
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName);
		}
		else
		{
			// device names are limited to 40 characters
			if ( etDeviceName.getText().toString().length() > 40 )
			{
				clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
				clsGlobal.ShowKeyboard(etDeviceName);
			}
			else
			{
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Reruns Init, which rebuilds the wizard list, adds buttons not yet listed and re-requests the
	 * wizard of every button.
	 */
	@Override
	public void OnPushRequestViewId1()
	{
		Init();
	}

	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}

	void GoBack()
	{
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
	}

	/**
	 * Inner class, so getCustomView reads the fragment's liWizard by position; each call inflates
	 * a new row view, showing -1 as "None" with a delete icon and any other id as that wizard's
	 * name.
	 */
	public class MyAdapter extends ArrayAdapter
	{
		public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects)
		{
			super(ctx, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
		{
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt)
		{
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);

			TextView main_text = (TextView)mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);

			// -1 stands for "no wizard"
			if ( liWizard.get(position).equals(-1) )
			{
				main_text.setText(clsGlobal.Kamus("None"));
				left_icon.setImageResource(R.drawable.delete_x);
			}
			else
			{
				main_text.setText(clsMgrWizard_s.GetName(liWizard.get(position)));
				left_icon.setImageResource(R.drawable.home_wizard);
			}

			return mySpinner;
		}
	}
}
