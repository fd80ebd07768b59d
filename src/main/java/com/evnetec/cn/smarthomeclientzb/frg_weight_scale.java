/*
 * Builds the health screen with placeholder weight and BMR values and sends request 50 for the
 * logged-in user straight away. HandleMsg then replaces the name-only profile line with either a
 * prompt or the gender, height and birth date. The profile button opens frg_user_profile with the
 * frg_weight_scale flag set. Start shows a notice only when no scale is paired. Back goes to
 * frg_main.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Health menu: weight, BMR and weight history, with the user's profile (request 50, as
 * frg_user_profile reads it) that they are reckoned from; the profile screen is opened from here
 * and comes back here. A weighing comes from a paired Bluetooth scale; Start only checks that one
 * is paired, as nothing in the app reads such a scale yet.
 */
public class frg_weight_scale extends clsMyFragment {

	/**
	 * Created in onCreateView and destroyed in onDestroyView; it is the screen's only request.
	 */
	clsDataManager dm50_GetUserProfile;
	TextView tvProfile;

	@Override
	public void onDestroyView() {
		if (dm50_GetUserProfile != null) dm50_GetUserProfile.Destroy();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_weight_scale, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Weight"));

		((TextView) Parent.findViewById(R.id.weight_scale_txt_weight)).setText(clsGlobal.Kamus("Weight") + " (kg)");
		((TextView) Parent.findViewById(R.id.weight_scale_txt_weight_value)).setText("-");
		((TextView) Parent.findViewById(R.id.weight_scale_txt_bmr)).setText(clsGlobal.Kamus("BMR"));
		((TextView) Parent.findViewById(R.id.weight_scale_txt_bmr_value)).setText("-");
		((TextView) Parent.findViewById(R.id.weight_scale_txt_history)).setText(clsGlobal.Kamus("Weight History"));
		((TextView) Parent.findViewById(R.id.weight_scale_txt_history_list)).setText(clsGlobal.Kamus("Err00058"));
		tvProfile = (TextView) Parent.findViewById(R.id.weight_scale_txt_profile);
		// Only the name shows until the answer arrives, and it stays that way if the answer is
		// 20003 or empty.
		tvProfile.setText(clsGlobal.UserName);

		TextView btnt = (TextView) Parent.findViewById(R.id.weight_scale_btnt_user_profile);
		btnt.setText(clsGlobal.Kamus("User Profile"));
		btnt.setOnClickListener(onClick);
		btnt = (TextView) Parent.findViewById(R.id.weight_scale_btnt_start);
		btnt.setText(clsGlobal.Kamus("Start"));
		btnt.setOnClickListener(onClick);

		dm50_GetUserProfile = new clsDataManager((short) 50);
		dm50_GetUserProfile.SetOnUpdateDataListener(onUpdateData);
		// The profile is asked for by clsGlobal.UserId, the logged-in user.
		dm50_GetUserProfile.Set(new Object[]{clsGlobal.UserId});

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.weight_scale_btnt_user_profile:
			ShowUserProfile();
			break;
		case R.id.weight_scale_btnt_start:
			// The pairing check belongs to frg_blood_pressure; when a scale is paired, the click
			// does nothing further.
			if (!frg_blood_pressure.IsBluetoothPaired()) {
				clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00062"));
			}
			break;
		}
	}

	void ShowUserProfile() {
		clsMyFragment f = new frg_user_profile();
		// The flag key is this class's name; its value is not read here.
		f.bunArgs.putBoolean("frg_weight_scale", true);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 50:
			// Answers with arg1 20003 and empty tables are both skipped, leaving the profile text
			// unchanged.
			if (msg.arg1 != 20003 && ((clsDataTable) msg.obj).Count() > 0) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				// A Height of -1 means the user has no profile yet (see frg_user_profile).
				if ((int) dr.GetData("Height") == -1) {
					tvProfile.setText(clsGlobal.Kamus("Info00064"));
				} else {
					// Sex 1 shows Male and any other value shows Female; the integer BirthDate
					// goes through DateConverter.
					tvProfile.setText(clsGlobal.UserName
							+ "\n" + clsGlobal.Kamus("Gender") + " : " + ((int) dr.GetData("Sex") == 1 ? clsGlobal.Kamus("Male") : clsGlobal.Kamus("Female"))
							+ "\n" + clsGlobal.Kamus("Height") + " : " + (int) dr.GetData("Height") + " cm"
							+ "\n" + clsGlobal.Kamus("Birth Date") + " : " + clsGlobal.DateConverter((int) dr.GetData("BirthDate")));
				}
			}
			break;
		}
		// Every message reaches the base class once the cases here have run.
		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
	}
}
