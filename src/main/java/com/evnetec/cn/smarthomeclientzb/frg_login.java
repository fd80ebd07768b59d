/*
 * Drives login from the form through clsGlobal.LoginToController and reacts to the replies that
 * reach HandleMsg. Login either logs in at once or first asks for a socket and waits for 7604
 * under IsWaitingConnection. The change-password pop-up built by ChangePassword shares dlg,
 * etOldPass, etNewPass and chkShowNew with OnViewClick and with the reply to request 11. A
 * successful reply finishes the login through LoginSuccess, the static step
 * frg_14_system_setting_confirmation also uses.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Login screen: user id and password, sent with LoginToController. When the socket is closed it is
 * opened first (7603) and the login goes out on 7604. A login that the controller accepts with a
 * password change demanded (7608 first login, 7609 expired) asks for the new password (request 11)
 * before going on; success goes on as frg_login_progress does.
 */
public class frg_login extends clsMyFragment {

	EditText etUserId;
	EditText etPassword;
	CheckBox chkShowPassword;
	TextView tvStatus;

	/**
	 * Fields of the change-password pop-up, set by ChangePassword and valid only while it is
	 * shown.
	 */
	EditText etOldPass;
	EditText etNewPass;
	CheckBox chkShowNew;
	/**
	 * Non-null while the pop-up is open; its dismiss listener and the request-11 success path both
	 * set it back to null.
	 */
	Dialog dlg;

	clsDataManager dm11_ChgPsw;

	/**
	 * Set while this screen waits for the socket it asked for (7603), so only that 7604 logs in.
	 */
	boolean IsWaitingConnection = false;

	@Override
	public void onDestroyView() {
		if (dm11_ChgPsw != null) dm11_ChgPsw.Destroy();
		// Dismissing an open pop-up here runs its dismiss listener, so leaving the screen
		// mid-change also sends 7612.
		if (dlg != null) dlg.dismiss();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_login, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Login"));

		((TextView) Parent.findViewById(R.id.login_txt_user_id)).setText(clsGlobal.Kamus("User Id"));
		((TextView) Parent.findViewById(R.id.login_txt_password)).setText(clsGlobal.Kamus("Password"));
		tvStatus = (TextView) Parent.findViewById(R.id.login_txt_status);
		tvStatus.setText(clsGlobal.Kamus("Info00010"));

		etUserId = (EditText) Parent.findViewById(R.id.login_et_user_id);
		etPassword = (EditText) Parent.findViewById(R.id.login_et_password);
		chkShowPassword = (CheckBox) Parent.findViewById(R.id.login_chk_show_password);
		chkShowPassword.setText(clsGlobal.Kamus("Show Password"));
		chkShowPassword.setOnClickListener(onClick);

		TextView btnt = (TextView) Parent.findViewById(R.id.login_btnt_login);
		btnt.setText(clsGlobal.Kamus("Login"));
		btnt.setOnClickListener(onClick);

		// The last user that logged in is offered again; the password is not.
		etUserId.setText(clsGlobal.GetPref("V2CurrentUserId", "").toString());

		// Request 11 carries the password change, and its reply comes back to HandleMsg as message
		// 11.
		dm11_ChgPsw = new clsDataManager((short) 11);
		dm11_ChgPsw.SetOnUpdateDataListener(onUpdateData);

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.login_chk_show_password:
			if (chkShowPassword.isChecked())
				etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			else
				etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// Changing the transformation moves the cursor, so it is put back at the end of the
			// text.
			etPassword.setSelection(etPassword.getText().length());
			break;
		case R.id.login_btnt_login:
			if (CekValid()) {
				// Only the id is trimmed. Both values go into clsGlobal first because the 7604
				// path, the pop-up and LoginSuccess read them from there.
				clsGlobal.UserId = etUserId.getText().toString().trim();
				clsGlobal.Password = etPassword.getText().toString();
				Login();
			}
			break;
		case R.id.change_password_chk_new_password:
			if (chkShowNew.isChecked())
				etNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			else
				etNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
			break;
		case R.id.pop_up_change_password_yes:
			if (CekValidChangePassword()) {
				dm11_ChgPsw.UnsetAll();
				// The record is user id, old password and new password. The user id is the one
				// just used to log in, not a field of the pop-up.
				dm11_ChgPsw.Set(new Object[]{new Object[]{
						clsGlobal.UserId,
						etOldPass.getText().toString(),
						etNewPass.getText().toString()}});
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
			}
			break;
		case R.id.pop_up_change_password_no:
			// Without the new password the login is not finished: the connection is dropped and
			// the screen stays.
			if (dlg != null) dlg.dismiss();
			break;
		}
	}

	boolean CekValid() {
		// A null text counts as empty, the same as blank input. The password is not trimmed, so a
		// single space passes.
		if (etUserId.getText() == null || etUserId.getText().toString().trim().equals("")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00023"));
			clsGlobal.ShowKeyboard(etUserId);
			return false;
		}
		if (etPassword.getText() == null || etPassword.getText().toString().equals("")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00015"));
			clsGlobal.ShowKeyboard(etPassword);
			return false;
		}
		return true;
	}

	void Login() {
		tvStatus.setText(clsGlobal.Kamus("Login") + " ... ");
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Login") + " ... ");
		if (clsGlobal.IsConnected) {
			clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password, "A");
		} else {
			// appSocket answers 7604 (connected) or 7605 (failed) to this screen.
			IsWaitingConnection = true;
			clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7603));
		}
	}

	/**
	 * What frg_login_progress does after an accepted login (the first-time setup ends here too).
	 */
	static void LoginSuccess() {
		clsGlobal.HideProgressDialog();
		// The current UserId and Password are saved before frg_main loads, so after a password
		// change the new one is stored.
		clsGlobal.SaveCurrentUser(clsGlobal.UserId, clsGlobal.Password);
		clsMyFragment f = new frg_main();
		f.bunArgs.putBoolean("IsRequestBanner", true);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		// Init data is requested only after frg_main has been put in place.
		clsGlobal.RequestInitData();
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 7604:
			if (IsWaitingConnection) {
				// The flag is cleared before logging in, so a second 7604 cannot send the login
				// twice.
				IsWaitingConnection = false;
				clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password, "A");
			}
			break;
		case 7605:
			// A failed connect also ends the wait, so a later 7604 is ignored until Login asks
			// again.
			IsWaitingConnection = false;
			clsGlobal.HideProgressDialog();
			tvStatus.setText(clsGlobal.Kamus("Info00011"));
			clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00011"));
			break;
		case 7607:
			LoginSuccess();
			break;
		case 7608:
		case 7609:
			clsGlobal.HideProgressDialog();
			// The reason text also becomes the pop-up title; an empty one falls back to the Change
			// Password label.
			tvStatus.setText(msg.obj != null ? msg.obj.toString() : "");
			ChangePassword(msg.obj != null ? msg.obj.toString() : "");
			break;
		case 7610:
		case 7659:
		case 7660:
		case 7661:
		case 7662:
			// The reason text comes from clsDescription through appSocket.
			clsGlobal.HideProgressDialog();
			String szReason = msg.obj != null ? msg.obj.toString() : "";
			if (szReason.equals("")) szReason = clsGlobal.Kamus("Err00043");
			tvStatus.setText(szReason);
			clsGlobal.ShowInformationDialog(szReason);
			break;
		case 7626:
			clsGlobal.HideProgressDialog();
			clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00006"));
			break;
		case 7630:
			clsGlobal.HideProgressDialog();
			clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00007"));
			break;
		case 11:
			clsGlobal.HideProgressDialog();
			// An arg1 of 20003 only hides the progress dialog, and the pop-up stays open for
			// another try.
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y")) {
					clsGlobal.Toast(clsGlobal.Kamus("Info00019"));
					// The new password replaces the login one before LoginSuccess saves it, and
					// clsMgrUser_s gets the same pair.
					clsGlobal.Password = etNewPass.getText().toString();
					clsMgrUser_s.Update(clsGlobal.UserId, clsGlobal.Password);
					if (dlg != null) {
						// The dismiss listener is removed first, so closing the pop-up on this
						// successful path does not send 7612.
						dlg.setOnDismissListener(null);
						dlg.dismiss();
						dlg = null;
					}
					LoginSuccess();
				} else {
					// A refusal maps the reply's ReasonFlag to an error text and leaves the pop-up
					// open.
					clsGlobal.Toast(clsDescription.Get(dr.GetData("ReasonFlag"), clsDescription.DType.Error_ChangePassword));
				}
			}
			break;
		}
		super.HandleMsg(msg);
	}

	/**
	 * The pop-up of frg_setting's password change, shown after a login that must change it.
	 */
	void ChangePassword(String szReason) {
		// A repeated 7608 or 7609 while the pop-up is open leaves the existing one as it is.
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_change_password_from_setting);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_change_password_txt_title);
			tvTitle.setText(szReason.equals("") ? clsGlobal.Kamus("Change Password") : szReason);
			TextView tvUser = (TextView) vw.findViewById(R.id.pop_up_change_password_txt_user_id);
			tvUser.setText(clsGlobal.UserId);

			etNewPass = (EditText) vw.findViewById(R.id.pop_up_change_password_et_new_password);
			etOldPass = (EditText) vw.findViewById(R.id.pop_up_change_password_et_old_password);
			// The old password is filled in from the login just tried.
			etOldPass.setText(clsGlobal.Password);
			chkShowNew = (CheckBox) vw.findViewById(R.id.change_password_chk_new_password);
			chkShowNew.setOnClickListener(onClick);

			vw.findViewById(R.id.pop_up_change_password_yes).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_change_password_no).setOnClickListener(onClick);

			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
					// Closed without a new password: the controller's session is given up.
					clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7612));
					tvStatus.setText(clsGlobal.Kamus("Info00010"));
				}
			});
		}
	}

	/**
	 * The checks of frg_setting.CekValidChangePassword.
	 */
	boolean CekValidChangePassword() {
		// Checks stop at the first failure: empty new password, old password over 18 characters,
		// new password over 18 characters, then complexity for the first letter of the security
		// level. An empty old password is not checked here.
		if (etNewPass.getText() == null || etNewPass.getText().toString().equals("")) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00015"));
			clsGlobal.ShowKeyboard(etNewPass);
			return false;
		} else if (etOldPass.getText().toString().length() > 18) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 18));
			clsGlobal.ShowKeyboard(etOldPass);
			return false;
		} else if (etNewPass.getText().toString().length() > 18) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 18));
			clsGlobal.ShowKeyboard(etNewPass);
			return false;
		} else {
			String result = clsGlobal.CheckPasswordComplexity(clsGlobal.getSecurityLevel().charAt(0), etNewPass.getText().toString()).toString();
			// CheckPasswordComplexity answers "Z" when the password passes; any other code is
			// turned into a message by clsDescription.
			if (!result.equals("Z")) {
				clsGlobal.Toast(clsDescription.Get(result, clsDescription.DType.Error_ChangePassword));
				clsGlobal.ShowKeyboard(etNewPass);
				return false;
			}
		}
		return true;
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * The login screen is where the app starts for a user: back asks to quit, as act_main does.
	 */
	void GoBack() {
		clsGlobal.actMain.onBackPressed();
	}
}
