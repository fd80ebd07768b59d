/*
 * Collects the users to create besides ADMIN. The form fields and the room check boxes built from
 * pref "RoomSetting" feed AddUser, which appends a line to pref "UserSetting" once CekValid
 * passes. GetRoomSetting and GetUserSetting parse those prefs and are static, so
 * frg_14_system_setting_confirmation reads them too. The back/next bar sends both of its buttons
 * to OnViewClick, where Next first adds any user still typed in the form.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * First-time setup: the users besides ADMIN, each with an id, a name, a password and the rooms of
 * pref "RoomSetting" it may use. They are kept in pref "UserSetting", one user a line:
 * UserId'_'/UserName'_'/Password'_'/RoomId,RoomId... frg_14_system_setting_confirmation sends
 * them to the controller.
 */
public class frg_12_user_setting extends clsMyFragment {

	frg_navigator_back_next frgBackNext;

	EditText etUserId;
	EditText etUserName;
	EditText etPassword;
	CheckBox chkPassword;
	LinearLayout llRoom;
	TextView tvUserList;

	public frg_12_user_setting() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_12_user_setting, container, false);

		((TextView) Parent.findViewById(R.id.user_setting_txt_title)).setText(clsGlobal.Kamus("User Setup"));
		((TextView) Parent.findViewById(R.id.user_setting_txt_user_id)).setText(clsGlobal.Kamus("User Id"));
		((TextView) Parent.findViewById(R.id.user_setting_txt_user_name)).setText(clsGlobal.Kamus("Name"));
		((TextView) Parent.findViewById(R.id.user_setting_txt_password)).setText(clsGlobal.Kamus("Password"));
		((TextView) Parent.findViewById(R.id.user_setting_txt_room)).setText(clsGlobal.Kamus("label00030"));

		etUserId = (EditText) Parent.findViewById(R.id.user_setting_et_user_id);
		etUserName = (EditText) Parent.findViewById(R.id.user_setting_et_user_name);
		etPassword = (EditText) Parent.findViewById(R.id.user_setting_et_password);
		chkPassword = (CheckBox) Parent.findViewById(R.id.user_setting_chk_password);
		chkPassword.setText(clsGlobal.Kamus("Show Password"));
		chkPassword.setOnClickListener(onClick);
		llRoom = (LinearLayout) Parent.findViewById(R.id.user_setting_ll_room);
		tvUserList = (TextView) Parent.findViewById(R.id.user_setting_txt_user_list);

		TextView btnt = (TextView) Parent.findViewById(R.id.user_setting_btnt_add);
		btnt.setText(clsGlobal.Kamus("Add User"));
		btnt.setOnClickListener(onClick);

		// Rooms are built before the list is shown, and both read the prefs afresh each time the
		// view is created.
		InitRoom();
		ShowUserList();

		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(onClick, onClick);
		frgBackNext.bunArgs.putString("BackText", clsGlobal.Kamus("User Setup"));
		frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("Next"));
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

		return Parent;
	}

	/**
	 * One check box per room of pref "RoomSetting" (RoomId'_'/RoomType'_'/RoomName a line), its
	 * tag the room id.
	 */
	void InitRoom() {
		llRoom.removeAllViews();
		List<String[]> liRoom = GetRoomSetting();
		// With no rooms, a note is shown instead. AddUser skips it because it only reads CheckBox
		// children, so a user added then gets an empty room list.
		if (liRoom.size() == 0) {
			TextView tv = new TextView(getActivity());
			tv.setText(clsGlobal.Kamus("label00039"));
			llRoom.addView(tv);
		}
		for (String[] s : liRoom) {
			CheckBox chk = new CheckBox(getActivity());
			chk.setText(s[2]);
			// The tag holds the room id as an Integer, which AddUser writes back with toString. A
			// room id that is not a number makes Integer.valueOf throw here.
			chk.setTag(Integer.valueOf(s[0]));
			// Every room starts ticked, so a user gets all rooms unless their boxes are cleared.
			chk.setChecked(true);
			llRoom.addView(chk);
		}
	}

	static List<String[]> GetRoomSetting() {
		List<String[]> li = new ArrayList<String[]>();
		String s = clsGlobal.pref.getString("RoomSetting", "");
		if (!s.equals("")) {
			for (String s1 : s.split("\n")) {
				// The -1 limit keeps trailing empty fields, so "3'_'/1'_'/" still gives three
				// fields with an empty name. Lines with fewer than three fields are skipped.
				String[] s3 = s1.split("'_'/", -1);
				if (s3.length >= 3) li.add(s3);
			}
		}
		return li;
	}

	/**
	 * The users of pref "UserSetting", each as {UserId, UserName, Password, "RoomId,RoomId..."}.
	 */
	static List<String[]> GetUserSetting() {
		List<String[]> li = new ArrayList<String[]>();
		String s = clsGlobal.pref.getString("UserSetting", "");
		if (!s.equals("")) {
			for (String s1 : s.split("\n")) {
				String[] s3 = s1.split("'_'/", -1);
				// An empty room field survives the split: "bob'_'/Bob'_'/pw'_'/" gives four
				// fields, the last "", which Save in frg_14_system_setting_confirmation reads as
				// no rooms.
				if (s3.length >= 4) li.add(s3);
			}
		}
		return li;
	}

	void ShowUserList() {
		String s = "";
		for (String[] sUser : GetUserSetting()) {
			// Newlines go only between entries, so with no users the list text is empty.
			if (!s.equals("")) s += "\n";
			s += sUser[0] + " - " + sUser[1];
		}
		tvUserList.setText(s);
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.user_setting_chk_password:
			if (chkPassword.isChecked())
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			else
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			break;
		case R.id.user_setting_btnt_add:
			if (CekValid()) {
				AddUser();
			}
			break;
		case R.id.navigator_back_next_imgb_back:
			GoBack();
			break;
		case R.id.navigator_back_next_imgb_next:
			// A user still typed in the form is added first; an empty form goes on as it is.
			if (etUserId.getText().toString().trim().equals("")
					&& etUserName.getText().toString().equals("")
					&& etPassword.getText().toString().equals("")) {
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_14_system_setting_confirmation(), 1);
			} else if (CekValid()) {
				AddUser();
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_14_system_setting_confirmation(), 1);
			}
			break;
		}
	}

	void AddUser() {
		String szRooms = "";
		// Ticked rooms are joined in layout order, so rooms 3 and 7 ticked give "3,7".
		for (int i = 0; i < llRoom.getChildCount(); i++) {
			View vw = llRoom.getChildAt(i);
			if (vw instanceof CheckBox && ((CheckBox) vw).isChecked()) {
				if (!szRooms.equals("")) szRooms += ",";
				szRooms += vw.getTag().toString();
			}
		}
		String s = clsGlobal.pref.getString("UserSetting", "");
		// The separator is added only when users already exist, so the pref never starts with a
		// blank line.
		if (!s.equals("")) s += "\n";
		s += etUserId.getText().toString().trim() + "'_'/" + etUserName.getText().toString()
				+ "'_'/" + etPassword.getText().toString() + "'_'/" + szRooms;
		clsGlobal.SavePref("UserSetting", s);

		// The form is emptied, but the room check boxes keep their state for the next user.
		etUserId.setText("");
		etUserName.setText("");
		etPassword.setText("");
		ShowUserList();
	}

	boolean CekValid() {
		// Checks run in order and stop at the first failure, which is toasted and focuses the id
		// field: empty id, id over 24 characters, the reserved ADMIN in any case, an id already
		// saved ignoring case (Bob clashes with bob), then the name and password checks of
		// frg_menu_user_add_edit.
		String szUserId = etUserId.getText().toString().trim();
		if (szUserId.equals("")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00023"));
			clsGlobal.ShowKeyboard(etUserId);
			return false;
		}
		if (szUserId.length() > 24) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 24));
			clsGlobal.ShowKeyboard(etUserId);
			return false;
		}
		if (szUserId.toUpperCase().equals("ADMIN")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00022"));
			clsGlobal.ShowKeyboard(etUserId);
			return false;
		}
		for (String[] sUser : GetUserSetting()) {
			if (sUser[0].toUpperCase().equals(szUserId.toUpperCase())) {
				clsGlobal.Toast(clsGlobal.Kamus("Err00017"));
				clsGlobal.ShowKeyboard(etUserId);
				return false;
			}
		}
		return frg_menu_user_add_edit.CekNameAndPassword(etUserName, etPassword);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_11_user_setting_confirmation(), 2);
	}
}
