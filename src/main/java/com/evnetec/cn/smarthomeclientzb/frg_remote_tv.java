/*
 * Shows an infrared remote-control screen for one device and either sends key codes to it or, in
 * study mode, asks the device to learn them. onCreateView reads DeviceId and the presence of
 * IsStudy from bunArgs, skins the buttons by device type, requests the remote detail (2059) and
 * the infrared id (2012), and arms a 5 s load timeout. OnViewClick maps each button to a numeric
 * code and passes it to SendCmd. SendCmd sends 2010 in normal mode, or 1018 with a 30 s timeout in
 * study mode. HandleMsg receives the replies and timeouts, using the iTimer and iTimer2 counters
 * to tell whether a timeout is still current.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_tv extends clsMyFragment
{
	/**
	 * Device whose remote is shown, read from bunArgs in onCreateView and sent in every request.
	 */
	int DeviceId = 0;
	/**
	 * True whenever bunArgs holds the IsStudy key, whatever its value; button presses then teach
	 * codes instead of sending them.
	 */
	boolean IsStudy = false;
	/**
	 * Code most recently sent for study; a 1019 message only counts as success when its Code
	 * equals this.
	 */
	short StudyCode = -1;
	/**
	 * Filled from the 2012 reply and 0 until then; a 1019 message is ignored unless its InfraRedId
	 * equals this.
	 */
	long InfraRedId = 0;
	/**
	 * Generation counter for the 30 s study timeout: SendCmd increments it and stamps the timeout
	 * message with the new value, and each success reply increments it again, so a 7616 message
	 * carrying an older value is ignored.
	 */
	int iTimer = 0;
	/**
	 * Same scheme for the 5 s load timeout: the 2012 reply increments it, so the 7618 message
	 * stamped with 0 no longer matches and does not close the screen.
	 */
	int iTimer2 = 0;
	/**
	 * Power state from the State field of the 2059 reply; in study mode the power button studies
	 * this value as its code.
	 */
	int iOnOff = 0;
	
	clsDataManager dm17_RemoteTv;
	clsDataManager dm1018_SetInfraRedCode;
	clsDataManager dm2010_SendInfraRedCode;
	clsDataManager dm2012_GetInfraRedIdFromDevice;
	clsDataManager dm2059_GetRemoteDetail;

	/**
	 * Destroys every data manager made in onCreateView before the base class tears down the view;
	 * the null checks cover a view destroyed before they were created.
	 */
	public void onDestroyView ()
	{
		if (dm17_RemoteTv != null) dm17_RemoteTv.Destroy();
		if (dm1018_SetInfraRedCode != null) dm1018_SetInfraRedCode.Destroy();
		if (dm2010_SendInfraRedCode != null) dm2010_SendInfraRedCode.Destroy();
		if (dm2012_GetInfraRedIdFromDevice != null) dm2012_GetInfraRedIdFromDevice.Destroy();
		if (dm2059_GetRemoteDetail != null) dm2059_GetRemoteDetail.Destroy();

		super.onDestroyView();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_remote_tv, container, false); 
		TextView tv;
		ImageView img;
		CheckBox chk;

		DeviceId = bunArgs.getInt("DeviceId");
		IsStudy = bunArgs.containsKey("IsStudy");
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		final View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);

		// In study mode the title gets a translated Study suffix so the two modes are told apart
		// on screen.
		if (IsStudy)
		{
			tv.setText(clsMgrDevice_s.GetName(DeviceId) + " (" + clsGlobal.Kamus("Study") + ")");
		}
		else
		{
			tv.setText(clsMgrDevice_s.GetName(DeviceId));
		}

		img = (ImageView)Parent.findViewById(R.id.remote_tv_img_logo);
		img.setImageResource(clsMgrDevice_s.GetIcon(clsGlobal.dtDevice,DeviceId));

		// the first letter of the device type selects the remote skin
		switch (clsMgrDevice_s.GetType(DeviceId).charAt(0))
		{
		// Types starting with T and H share the TV images and differ only in the label, D uses the
		// DVD images, and any other first letter keeps the layout's default images and label.
		case 'T':
		{
			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_power);
			img.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_power));

			chk = (CheckBox)Parent.findViewById(R.id.remote_tv_btn_up_down);
			chk.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_tv_hide));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_top);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_top));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_bottom);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_bottom));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_left);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_left));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_right);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_right));

			tv = (TextView)Parent.findViewById(R.id.remote_tv_txt_remote_name);
			tv.setText(clsGlobal.Kamus("Remote Tv"));


		}
		break;

		case 'H':
		{
			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_power);
			img.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_power));

			chk = (CheckBox)Parent.findViewById(R.id.remote_tv_btn_up_down);
			chk.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_tv_hide));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_top);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_top));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_bottom);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_bottom));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_left);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_left));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_right);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_tv_right));

			tv = (TextView)Parent.findViewById(R.id.remote_tv_txt_remote_name);
			tv.setText(clsGlobal.Kamus("Remote HiFi"));
		}
		break;

		case 'D':
		{
			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_power);
			img.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_img_power_dvd));

			chk = (CheckBox)Parent.findViewById(R.id.remote_tv_btn_up_down);
			chk.setBackgroundResource(clsGlobal.GetImageId(R.drawable.list_selector_tv_hide_dvd));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_top);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_top));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_bottom);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_bottom));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_left);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_left));

			img = (ImageView)Parent.findViewById(R.id.remote_tv_btni_right);
			img.setImageResource(clsGlobal.GetImageId(R.drawable.list_selector_img_dvd_right));

			tv = (TextView)Parent.findViewById(R.id.remote_tv_txt_remote_name);
			tv.setText(clsGlobal.Kamus("Remote DVD"));
		}
		break;
		}

		// Only the managers for 1018, 2010, 2012 and 2059 get onUpdateData, matching the cases
		// handled in HandleMsg; the one for 17 gets no listener and no request.
		dm17_RemoteTv = new clsDataManager((short)17);
		dm1018_SetInfraRedCode = new clsDataManager((short)1018);
		dm1018_SetInfraRedCode.SetOnUpdateDataListener(onUpdateData);
		dm2010_SendInfraRedCode = new clsDataManager((short)2010);
		dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
		dm2012_GetInfraRedIdFromDevice = new clsDataManager((short)2012);
		dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);
		dm2059_GetRemoteDetail = new clsDataManager((short)2059);
		dm2059_GetRemoteDetail.SetOnUpdateDataListener(onUpdateData);

		Parent.findViewById(R.id.remote_tv_btn_up_down).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_power).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_0).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_1).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_2).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_3).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_4).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_5).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_6).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_7).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_8).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_9).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_left_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_left_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_right_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_right_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_right).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_left).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_top).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_bottom).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btnt_middle).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_program_up).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_program_down).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_volume_up).setOnClickListener(onClick);
		Parent.findViewById(R.id.remote_tv_btni_volume_down).setOnClickListener(onClick);
		// Panel shown or hidden by the up_down button in OnViewClick.
		ll = (LinearLayout)Parent.findViewById(R.id.ll_remote_tv);

		// The 2059 reply sets iOnOff and the 2012 reply supplies the infrared id that study
		// confirmations are matched against; the progress dialog stays until the 2012 reply or the
		// timeout hides it.
		dm2059_GetRemoteDetail.Set
		(
			new Object[]
			{
				new Object[]{bunArgs.getInt("DeviceId")}
			}
		);

		dm2012_GetInfraRedIdFromDevice.Set
		(
			new Object[]
			{
				new Object[]{DeviceId}
			}
		);

		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
		// Stamped with iTimer2, still 0 here; if no 2012 reply has bumped it within 5000 ms, the
		// 7618 case shows Failed and leaves the screen.
		PutHandleMessage(clsGlobal.CreateHandleMsg(7618, iTimer2), 5000);

		return Parent;
	}

	LinearLayout ll;

	/**
	 * Maps each button to a fixed infrared code: digits 1 to 9 give 5 to 13, 0 gives 15, the
	 * arrows give 25 to 28, and right_bottom gives 14.
	 */
	public void OnViewClick (View v)
	{
		switch (v.getId())
		{
		case R.id.remote_tv_btn_up_down:
		{
			if (ll.getVisibility() == View.VISIBLE)
			{
				ll.setVisibility(View.GONE);
			}
			else
			{
				ll.setVisibility(View.VISIBLE);
			}
		}
		break;

		case R.id.remote_tv_btni_power:
		{
			// In study mode the power button studies the current iOnOff and then resets it to 0;
			// with iOnOff 1 the first press learns code 1 shown as On and the next learns code 0
			// shown as Off. Outside study mode power always sends 0.
			if (IsStudy)
			{
				SendCmd(iOnOff);
				iOnOff = 0;
			}
			else
			{
				SendCmd(0);
			}
		}
		break;

		case R.id.remote_tv_btnt_1:
		{
			SendCmd(5);
		}
		break;

		case R.id.remote_tv_btnt_2:
		{
			SendCmd(6);
		}
		break;

		case R.id.remote_tv_btnt_3:
		{
			SendCmd(7);
		}
		break;

		case R.id.remote_tv_btnt_4:
		{
			SendCmd(8);
		}
		break;

		case R.id.remote_tv_btnt_5:
		{
			SendCmd(9);
		}
		break;

		case R.id.remote_tv_btnt_6:
		{
			SendCmd(10);
		}
		break;

		case R.id.remote_tv_btnt_7:
		{
			SendCmd(11);
		}
		break;

		case R.id.remote_tv_btnt_8:
		{
			SendCmd(12);
		}
		break;

		case R.id.remote_tv_btnt_9:
		{
			SendCmd(13);
		}
		break;

		case R.id.remote_tv_btnt_0:
		{
			SendCmd(15);
		}
		break;

		case R.id.remote_tv_btnt_left_top:
		{
			SendCmd(29);
		}
		break;

		case R.id.remote_tv_btni_top:
		{
			SendCmd(25);
		}
		break;

		case R.id.remote_tv_btnt_right_top:
		{
			SendCmd(37);
		}
		break;

		case R.id.remote_tv_btni_left:
		{
			SendCmd(27);
		}
		break;

		case R.id.remote_tv_btnt_middle:
		{
			SendCmd(32);
		}
		break;

		case R.id.remote_tv_btni_right:
		{
			SendCmd(28);
		}
		break;

		case R.id.remote_tv_btnt_left_bottom:
		{
			SendCmd(31);
		}
		break;

		case R.id.remote_tv_btni_bottom:
		{
			SendCmd(26);
		}
		break;

		case R.id.remote_tv_btnt_right_bottom:
		{
			SendCmd(14);
		}
		break;

		case R.id.remote_tv_btni_program_up:
		{
			SendCmd(35);
		}
		break;

		case R.id.remote_tv_btni_program_down:
		{
			SendCmd(36);
		}
		break;

		case R.id.remote_tv_btni_volume_up:
		{
			SendCmd(33);
		}
		break;

		case R.id.remote_tv_btni_volume_down:
		{
			SendCmd(34);
		}
		break;

		case R.id.action_bar_back_title_btni_back:
		case R.id.action_bar_back_title_txt_back:
		{
			GoBack();
			return;
		}
		}
	}

	/**
	 * In study mode it posts 1018 with DeviceId and the code, shows a waiting dialog and arms a
	 * 30000 ms timeout stamped with the freshly incremented iTimer. In normal mode it sends 2010
	 * unless the device state is 4, in which case only an information dialog appears and nothing
	 * is sent.
	 */
	void SendCmd (int InfraRedCode)
	{
		if (IsStudy)
		{
			iTimer++;
			StudyCode = (short)InfraRedCode;
			dm1018_SetInfraRedCode.Set
			(
				new Object[]
				{
					new Object[]{DeviceId,StudyCode}
				}
			);

			// Codes 0 and 1 come from the power button, so their dialog adds On or Off from
			// iOnOff, read before OnViewClick resets it.
			if (InfraRedCode <= 1)
			{
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065") + String.format(" (%s)",iOnOff == 0 ? clsGlobal.Kamus("Off") : clsGlobal.Kamus("On")));
			}
			else
			{
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065"));
			}
			PutHandleMessage(clsGlobal.CreateHandleMsg(7616, iTimer), 30000);
		}
		else
		{
			if (clsMgrDevice_s.GetState(DeviceId,clsGlobal.dtDevice) == 4)
			{
				clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00093"));
			}
			else
			{
				dm2010_SendInfraRedCode.Set
				(
					new Object[]
					{
						new Object[]{DeviceId,(short)InfraRedCode}
					}
				);
			}
		}
	}

	/**
	 * Reply branches skip a message whose arg1 is 20003, except 1019, which is checked only by
	 * InfraRedId and Code; every message then goes on to the base class.
	 */
	public void HandleMsg(Message msg)
	{
		clsDataTable dt;
		clsDataTable.DataRow dr;

		switch (msg.what)
		{
		case 2059:
		{
			if (msg.arg1 != 20003)
			{
				// State from the first row becomes the power code used in study mode.
				iOnOff = (int)(((clsDataTable)msg.obj).GetDataRows(0).GetData("State"));
			}
		}
		break;

		case 2012:
		{
			if (msg.arg1 != 20003)
			{
				// Bumping iTimer2 makes the pending 7618 timeout stale, so the load counts as
				// done.
				iTimer2++;
				clsGlobal.HideProgressDialog();
				InfraRedId = (long)(((clsDataTable)msg.obj).GetDataRows(0).GetData("InfraRedId"));
			}
		}
		break;

		case 1018:
		{
			if (msg.arg1 != 20003)
			{
				dt = (clsDataTable)msg.obj;
				// A SuccessFlag of B ends the wait with Info00061 and bumps iTimer so the 30 s
				// timeout no longer reports Failed.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("B"))
				{
					clsGlobal.HideProgressDialog();
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
					iTimer++;
				}
			}
		}
		break;

		case 1019:
		{
			dt = (clsDataTable)msg.obj;
			dr = dt.GetDataRows(0);
			// A confirmation counts only when both InfraRedId and Code match; after studying code
			// 25, a row with Code 25 and the stored InfraRedId shows Success and bumps iTimer,
			// while any other row is ignored and the timeout can still fire.
			if (InfraRedId == (long)dr.GetData("InfraRedId"))
			{
				if (StudyCode == (short)dr.GetData("Code"))
				{
					clsGlobal.HideProgressDialog();
					clsGlobal.Toast(clsGlobal.Kamus("Success"));
					iTimer++;
				}
			}
		}
		break;

		case 2010:
		{
			if (msg.arg1 != 20003)
			{
				dt = (clsDataTable)msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("B"))
				{
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
				}
			}
		}
		break;

		case 7616:
		{
			// Matches only when nothing has bumped iTimer since this timeout was armed; armed with
			// 3, a success or a new press moves iTimer to 4 and this message is ignored.
			if ((int)msg.obj == iTimer)
			{
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
			}
		}
		break;

		case 7618:
		{
			// A value still equal to iTimer2 means no 2012 reply came, so the screen gives up and
			// returns to the device menu.
			if ((int)msg.obj == iTimer2)
			{
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Failed"));
				GoBack();
			}
		}
		break;
		}

		super.HandleMsg(msg);
	}

	public void OnActionBarBack ()
	{
		GoBack();
	}

	/**
	 * Returns to the device menu, passing this device's type under DeviceType.
	 */
	void GoBack ()
	{
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType",clsMgrDevice_s.GetType(DeviceId));
		clsGlobal.ChangeFragment(R.id.frame_1_main,f);
	}
}
