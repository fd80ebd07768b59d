/*
 * Runs the add-user and edit-user form. onCreateView reads the arguments and sets up four request
 * managers that all report to onUpdateData. In edit mode it also fills the fields from the cached
 * user table and asks for the user's room permissions. Save sends request 9 or 32 only after
 * CekValid passes, and HandleMsg then chains the answers. A successful 9 or 32 goes on to
 * SetPermission and request 14, except for ADMIN, and a successful 14 ends in Done. Room
 * permissions live on the rows of clsGlobal.dtRoom, which InitRoom reads and SetPermission and the
 * answer to 31 write.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

/**
 * Adds a user (bunArgs IsAddUserId true) or modifies the user of bunArgs UserId: id, name,
 * password and the rooms it may use, kept as RoomPermission ("A" may use, "I" may not) on the rows
 * of clsGlobal.dtRoom. Requests: 9 add user and 32 modify user {UserId, UserName, Password},
 * then 14 room permissions {UserId; count, rows {RoomId, Permission}}; 31 {UserId} reads a user's
 * permissions back (rows RoomId, RoomPermission).
 */
public class frg_menu_user_add_edit extends clsMyFragment {

	/**
	 * Each manager is built with its request number, and HandleMsg switches on the same numbers to
	 * tell their answers apart.
	 */
	clsDataManager dm9_AddUser, dm14_SetUserPermission, dm31_GetUserPermission, dm32_EditUser;

	boolean IsAdd = true;
	/**
	 * This starts as the argument's id, but Save overwrites it with the trimmed field text, so the
	 * ADMIN check and request 14 use the id that was actually saved.
	 */
	String UserId = "";

	EditText etUserId;
	EditText etUserName;
	EditText etPassword;
	CheckBox chkPassword;
	LinearLayout llRoom;

	@Override
	public void onDestroyView() {
		// The managers exist only once onCreateView has run, hence the null checks.
		if (dm9_AddUser != null) dm9_AddUser.Destroy();
		if (dm14_SetUserPermission != null) dm14_SetUserPermission.Destroy();
		if (dm31_GetUserPermission != null) dm31_GetUserPermission.Destroy();
		if (dm32_EditUser != null) dm32_EditUser.Destroy();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_menu_user_add_edit, container, false);

		// A missing IsAddUserId key means add mode.
		IsAdd = bunArgs.getBoolean("IsAddUserId", true);
		UserId = bunArgs.getString("UserId", "");

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus(IsAdd ? "Add User" : "Edit User"));

		((TextView) Parent.findViewById(R.id.menu_user_add_edit_txt_user_id)).setText(clsGlobal.Kamus("User Id"));
		((TextView) Parent.findViewById(R.id.menu_user_add_edit_txt_user_name)).setText(clsGlobal.Kamus("Name"));
		((TextView) Parent.findViewById(R.id.menu_user_add_edit_txt_password)).setText(clsGlobal.Kamus("Password"));
		((TextView) Parent.findViewById(R.id.menu_user_add_edit_txt_room)).setText(clsGlobal.Kamus("User Id Rights"));

		etUserId = (EditText) Parent.findViewById(R.id.menu_user_add_edit_et_user_id);
		etUserName = (EditText) Parent.findViewById(R.id.menu_user_add_edit_et_user_name);
		etPassword = (EditText) Parent.findViewById(R.id.menu_user_add_edit_et_password);
		chkPassword = (CheckBox) Parent.findViewById(R.id.menu_user_add_edit_chk_password);
		chkPassword.setText(clsGlobal.Kamus("Show Password"));
		chkPassword.setOnClickListener(onClick);
		llRoom = (LinearLayout) Parent.findViewById(R.id.menu_user_add_edit_ll_room);

		TextView btnt = (TextView) Parent.findViewById(R.id.menu_user_add_edit_btnt_save);
		btnt.setText(clsGlobal.Kamus("Save"));
		btnt.setOnClickListener(onClick);

		dm9_AddUser = new clsDataManager((short) 9);
		dm9_AddUser.SetOnUpdateDataListener(onUpdateData);
		dm14_SetUserPermission = new clsDataManager((short) 14);
		dm14_SetUserPermission.SetOnUpdateDataListener(onUpdateData);
		dm31_GetUserPermission = new clsDataManager((short) 31);
		dm31_GetUserPermission.SetOnUpdateDataListener(onUpdateData);
		dm32_EditUser = new clsDataManager((short) 32);
		dm32_EditUser.SetOnUpdateDataListener(onUpdateData);

		if (IsAdd) {
			// A new user starts with no room; frg_menu_user resets the rooms only for a modify.
			clsMgrRoom_s.ResetRoomPermission("I");
		} else {
			etUserId.setText(UserId);
			// In edit mode the id cannot be changed, though CekValid still reads it from this
			// field.
			etUserId.setEnabled(false);
			clsDataTable.DataRow dr = clsGlobal.dtUser.Find(UserId);
			// Without a cached row the name and password stay empty, and CekNameAndPassword will
			// then refuse to save until they are typed.
			if (dr != null) {
				if (dr.GetData("UserName") != null) etUserName.setText(dr.GetData("UserName").toString());
				if (dr.GetData("Password") != null) etPassword.setText(dr.GetData("Password").toString());
			}
			// The answer, handled in case 31, rewrites the permissions in dtRoom and rebuilds the
			// check boxes.
			dm31_GetUserPermission.Set(new Object[]{UserId});
		}

		// ADMIN may use every room, so it has no rooms to choose.
		if (!IsAdd && UserId.toUpperCase().equals("ADMIN")) {
			Parent.findViewById(R.id.menu_user_add_edit_txt_room).setVisibility(View.GONE);
			llRoom.setVisibility(View.GONE);
		}
		// The boxes are built at once from dtRoom's current values; for ADMIN they are built but
		// stay hidden.
		InitRoom();

		return Parent;
	}

	/**
	 * One check box per room of clsGlobal.dtRoom (not the "New Device(s)" room -999), checked when
	 * its RoomPermission is "A"; its tag is the room id.
	 */
	void InitRoom() {
		// Clearing first keeps the rebuild after answer 31 from doubling the list.
		llRoom.removeAllViews();
		for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {
			clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
			// The id is an Integer and is stored as the tag, and SetPermission casts it back.
			int RoomId = (Integer) dr.GetData("RoomId");
			if (RoomId == -999) continue;
			CheckBox chk = new CheckBox(getActivity());
			chk.setText(clsMgrRoom_s.GetName(RoomId));
			chk.setTag(RoomId);
			Object objPermission = dr.GetData("RoomPermission");
			// A null value, or any value other than "A", leaves the box unchecked.
			chk.setChecked(objPermission != null && objPermission.toString().equals("A"));
			llRoom.addView(chk);
		}
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.menu_user_add_edit_chk_password:
			if (chkPassword.isChecked())
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			else
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			break;
		case R.id.menu_user_add_edit_btnt_save:
			if (CekValid()) {
				// Trimmed the same way CekValid checks it, so " bob " is saved as "bob"; the name
				// and password are sent untrimmed.
				UserId = etUserId.getText().toString().trim();
				// Set receives a one-element array whose element is this row {UserId, UserName,
				// Password}.
				Object[] objParam = {UserId, etUserName.getText().toString(), etPassword.getText().toString()};
				// The dialog stays up until Done or one of the failure branches in HandleMsg hides
				// it.
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
				if (IsAdd) {
					dm9_AddUser.UnsetAll();
					dm9_AddUser.Set(new Object[]{objParam});
				} else {
					dm32_EditUser.UnsetAll();
					dm32_EditUser.Set(new Object[]{objParam});
				}
			}
			break;
		}
	}

	/**
	 * Walks the boxes in list order. It writes each choice into dtRoom so the cache matches the
	 * screen, and sends them all in one request 14. For example, room 1 checked and room 2
	 * unchecked gives {UserId, 2, [{1,"A"},{2,"I"}]}. It relies on every child of llRoom being a
	 * CheckBox, which InitRoom ensures.
	 */
	void SetPermission() {
		Vector<Object[]> vecRoom = new Vector<Object[]>();
		for (int i = 0; i < llRoom.getChildCount(); i++) {
			CheckBox chk = (CheckBox) llRoom.getChildAt(i);
			String szPermission = chk.isChecked() ? "A" : "I";
			clsMgrRoom_s.SetRoomPermission((Integer) chk.getTag(), szPermission);
			vecRoom.add(new Object[]{chk.getTag(), szPermission});
		}
		dm14_SetUserPermission.UnsetAll();
		dm14_SetUserPermission.Set(new Object[]{new Object[]{UserId, vecRoom.size(), vecRoom}});
	}

	/**
	 * The shared success end of both chains: it hides the progress dialog, calls RequestUser on
	 * the main activity and returns to frg_menu_user.
	 */
	void Done() {
		clsGlobal.HideProgressDialog();
		clsGlobal.actMain.RequestUser();
		GoBack();
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 9:
		case 32:
			// Answers with arg1 20003 are skipped; any other answer is read as a table whose first
			// row holds SuccessFlag.
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					// The case-insensitive ADMIN check matches the hidden room list, so no request
					// 14 is sent for ADMIN.
					if (UserId.toUpperCase().equals("ADMIN")) {
						Done();
					} else {
						SetPermission();
					}
				} else {
					clsGlobal.HideProgressDialog();
					// An add failure shows Err00022, the same text as a duplicate id in CekValid;
					// a modify failure shows Err00034.
					clsGlobal.Toast(clsGlobal.Kamus(msg.what == 9 ? "Err00022" : "Err00034"));
				}
			}
			break;
		case 14:
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					Done();
				} else {
					clsGlobal.HideProgressDialog();
					// The user is saved; the rooms can be set later from this screen.
					View.OnClickListener onConfirmationClick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.pop_up_confirmation_yes:
								Done();
								break;
							}
							clsGlobal.dlgConfirmation.dismiss();
						}
					};
					// Yes leaves through Done. Every button dismisses the dialog, so any other
					// choice keeps this screen as it is.
					clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Err00035"), onConfirmationClick);
				}
			}
			break;
		case 31:
			if (msg.arg1 != 20003) {
				clsDataTable dt = (clsDataTable) msg.obj;
				for (int i = 0; i < dt.Count(); i++) {
					clsDataTable.DataRow dr = dt.GetDataRows(i);
					Object objPermission = dr.GetData("RoomPermission");
					// A row without RoomPermission counts as "A"; rooms missing from the answer
					// keep their earlier value.
					clsMgrRoom_s.SetRoomPermission((Integer) dr.GetData("RoomId"), objPermission == null ? "A" : objPermission.toString());
				}
				InitRoom();
			}
			break;
		}
		super.HandleMsg(msg);
	}

	boolean CekValid() {
		String szUserId = etUserId.getText().toString().trim();
		// The id is trimmed first, so an id of only spaces counts as empty.
		if (szUserId.equals("")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00023"));
			clsGlobal.ShowKeyboard(etUserId);
			return false;
		}
		// Err00050 is a format string that takes the limit, here 24 characters.
		if (szUserId.length() > 24) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 24));
			clsGlobal.ShowKeyboard(etUserId);
			return false;
		}
		// user ids are compared without case, as the first-time user setting and the ADMIN checks do
		for (int i = 0; IsAdd && i < clsGlobal.dtUser.Count(); i++)
			if (clsGlobal.dtUser.GetDataRows(i).GetData("UserId").toString().equalsIgnoreCase(szUserId)) {
				// Reached only when adding, because IsAdd is part of the loop condition, so an
				// edit never matches its own row.
				clsGlobal.Toast(clsGlobal.Kamus("Err00022"));
				clsGlobal.ShowKeyboard(etUserId);
				return false;
			}
		return CekNameAndPassword(etUserName, etPassword);
	}

	/** The user name and password rules that the first-time user setting shares. */
	static boolean CekNameAndPassword(EditText etUserName, EditText etPassword) {
		// The name is not trimmed, so a name of only spaces passes this check; the limits are 128
		// characters for the name and 18 for the password.
		if (etUserName.getText().toString().equals("")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00015"));
			clsGlobal.ShowKeyboard(etUserName);
			return false;
		}
		if (etUserName.getText().toString().length() > 128) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 128));
			clsGlobal.ShowKeyboard(etUserName);
			return false;
		}
		String szPassword = etPassword.getText().toString();
		if (szPassword.equals("")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00015"));
			clsGlobal.ShowKeyboard(etPassword);
			return false;
		}
		if (szPassword.length() > 18) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 18));
			clsGlobal.ShowKeyboard(etPassword);
			return false;
		}
		// The check is keyed by the first character of the security level; "Z" means the password
		// passes, and any other code selects the error text shown.
		String errVal = clsGlobal.CheckPasswordComplexity(clsGlobal.getSecurityLevel().charAt(0), szPassword).toString();
		if (!errVal.equals("Z")) {
			clsGlobal.Toast(clsDescription.Get(errVal, clsDescription.DType.Error_ChangePassword));
			clsGlobal.ShowKeyboard(etPassword);
			return false;
		}
		return true;
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_menu_user(), 2);
	}
}
