/*
 * Summarises the pending setup from the prefs of frg_12_user_setting. On Next it turns them into
 * one record for a clsDataManager bound to request 2007. The reply and, after success, the login
 * replies all arrive in HandleMsg. IsSaving stays set from the first Next until a failed reply, so
 * repeated taps send one request.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

/**
 * Last step of the first-time controller setup. Next hands the controller, in one request 2007
 * (PacketStructure433 "1,64,128:1,128:1,128:24:24,128,64"):
 * security level, ADMIN password, ADMIN name;
 * count + rooms {RoomId, RoomType, RoomName} (pref "RoomSetting");
 * count + devices {DeviceType, DeviceName} (none are set up here: 0 and an empty loop);
 * count + room permissions {UserId, RoomId};
 * count + users {UserId, UserName, Password} (pref "UserSetting", see frg_12_user_setting).
 * The reply's SuccessFlag "Y" clears both prefs and ADMIN is logged in, ending on frg_main as
 * frg_login_progress does.
 */
public class frg_14_system_setting_confirmation extends clsMyFragment {

	frg_navigator_back_next frgBackNext;
	clsDataManager dm2007_FirstTimeSetup;
	boolean IsSaving = false;

	public frg_14_system_setting_confirmation() {
	}

	@Override
	public void onDestroyView() {
		// The manager is created in onCreateView, so it is null if the view was never built.
		if (dm2007_FirstTimeSetup != null) dm2007_FirstTimeSetup.Destroy();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_14_system_setting_confirmation, container, false);

		((TextView) Parent.findViewById(R.id.system_setting_confirmation_txt_title)).setText(clsGlobal.Kamus("label00037"));
		((TextView) Parent.findViewById(R.id.system_setting_confirmation_txt_info)).setText(clsGlobal.Kamus("label00031"));
		((TextView) Parent.findViewById(R.id.system_setting_confirmation_txt_info2)).setText(clsGlobal.Kamus("label00032"));

		List<String[]> liRoom = frg_12_user_setting.GetRoomSetting();
		List<String[]> liUser = frg_12_user_setting.GetUserSetting();
		String szLevel = clsGlobal.getSecurityLevel();
		// Only the first letter picks the label; any other letter leaves the stored level text as
		// it is.
		switch (szLevel.charAt(0)) {
		case 'L':
			szLevel = clsGlobal.Kamus("Low");
			break;
		case 'M':
			szLevel = clsGlobal.Kamus("Medium");
			break;
		case 'H':
			szLevel = clsGlobal.Kamus("High");
			break;
		}
		String szSummary = clsGlobal.Kamus("Security Level") + " : " + szLevel
				+ "\n" + clsGlobal.Kamus("Admin") + " : " + clsGlobal.UserId
				+ "\n" + String.format(clsGlobal.Kamus("TotalRoom"), liRoom.size());
		// Each room is listed by its name field, indented under the count.
		for (String[] s : liRoom) szSummary += "\n    " + s[2];
		szSummary += "\n" + clsGlobal.Kamus("User") + " :";
		for (String[] s : liUser) szSummary += "\n    " + s[0] + " - " + s[1];
		((TextView) Parent.findViewById(R.id.system_setting_confirmation_txt_summary)).setText(szSummary);

		dm2007_FirstTimeSetup = new clsDataManager((short) 2007);
		dm2007_FirstTimeSetup.SetOnUpdateDataListener(onUpdateData);

		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(onClick, onClick);
		frgBackNext.bunArgs.putString("BackText", clsGlobal.Kamus("User Setup"));
		frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("Next"));
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.navigator_back_next_imgb_back:
			GoBack();
			break;
		case R.id.navigator_back_next_imgb_next:
			if (!IsSaving) {
				IsSaving = true;
				Save();
			}
			break;
		}
	}

	void Save() {
		Vector<Object[]> vecRoom = new Vector<Object[]>();
		for (String[] s : frg_12_user_setting.GetRoomSetting()) {
			// The room id goes out as an Integer while type and name stay strings, in the order
			// RoomId, RoomType, RoomName.
			vecRoom.add(new Object[]{Integer.valueOf(s[0]), s[1], s[2]});
		}
		Vector<Object[]> vecDevice = new Vector<Object[]>();
		Vector<Object[]> vecPermission = new Vector<Object[]>();
		Vector<Object[]> vecUser = new Vector<Object[]>();
		for (String[] s : frg_12_user_setting.GetUserSetting()) {
			vecUser.add(new Object[]{s[0], s[1], s[2]});
			// An empty room field is skipped because "".split(",") yields one empty string, which
			// Integer.valueOf would reject.
			if (!s[3].equals("")) {
				for (String szRoomId : s[3].split(",")) {
					// One permission row per user and room: user bob with "3,7" gives {bob, 3} and
					// {bob, 7}.
					vecPermission.add(new Object[]{s[0], Integer.valueOf(szRoomId)});
				}
			}
		}

		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00018"));
		dm2007_FirstTimeSetup.UnsetAll();
		// The ADMIN fields come first, and each count is placed just before its vector, in the
		// packet's order.
		dm2007_FirstTimeSetup.Set(new Object[]{new Object[]{
				clsGlobal.getSecurityLevel(),
				clsGlobal.Password,
				clsGlobal.UserName,
				vecRoom.size(), vecRoom,
				vecDevice.size(), vecDevice,
				vecPermission.size(), vecPermission,
				vecUser.size(), vecUser}});
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 2007:
			// An arg1 of 20003 counts as failure without reading msg.obj; otherwise the first
			// row's SuccessFlag decides.
			if (msg.arg1 != 20003 && ((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
				clsGlobal.SavePref("RoomSetting", "");
				clsGlobal.SavePref("UserSetting", "");
				// The prefs are emptied only after the controller accepts, so a failed save keeps
				// the setup for another try. The login reuses the password already held in
				// clsGlobal.Password.
				clsGlobal.UserId = "ADMIN";
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("label00041"));
				clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password, "A");
			} else {
				// Resetting IsSaving lets Next send again.
				IsSaving = false;
				clsGlobal.HideProgressDialog();
				clsGlobal.Toast(clsGlobal.Kamus("Err00018"));
			}
			break;
		case 7607:
		case 7608:
		case 7609:
			// Here a demanded password change (7608, 7609) does not open frg_login's pop-up; all
			// three codes go straight to LoginSuccess.
			frg_login.LoginSuccess();
			break;
		case 7610:
		case 7659:
		case 7660:
		case 7661:
		case 7662:
			// A refused login leaves the setup and opens the login screen with the reason, or with
			// Err00043 when there is none.
			clsGlobal.HideProgressDialog();
			clsGlobal.ShowInformationDialog(msg.obj != null ? msg.obj.toString() : clsGlobal.Kamus("Err00043"));
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_login());
			break;
		}
		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		// The key's presence, not its value, picks frg_11_user_setting_confirmation over
		// frg_12_user_setting as the way back.
		if (bunArgs.containsKey("frg_11_user_setting_confirmation")) {
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_11_user_setting_confirmation(), 2);
		} else {
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_12_user_setting(), 2);
		}
	}
}
