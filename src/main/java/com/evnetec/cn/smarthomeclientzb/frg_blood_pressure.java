/*
 * Builds the screen's labels, "-" placeholders and a back-and-title action bar. Clicks on either
 * back control or on Start all arrive in OnViewClick, which routes back to GoBack and Start to
 * IsBluetoothPaired.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Health menu: blood pressure (systolic, diastolic, pulse) and its history. A measurement comes
 * from a paired Bluetooth meter; Start only checks that one is paired, as nothing in the app
 * reads such a meter yet.
 */
public class frg_blood_pressure extends clsMyFragment {

	TextView tvInfo;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_blood_pressure, container, false);

		// The action bar's custom view is replaced each time this view is created, so its
		// listeners are set on the new bar here.
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Blood Pressure"));

		tvInfo = (TextView) Parent.findViewById(R.id.blood_pressure_txt_info);
		tvInfo.setText(clsGlobal.Kamus("label00062"));
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_systolic)).setText(clsGlobal.Kamus("Systolic") + " (mmHg)");
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_diastolic)).setText(clsGlobal.Kamus("Diastolic") + " (mmHg)");
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_pulse)).setText(clsGlobal.Kamus("Pulse") + " (bpm)");
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_systolic_value)).setText("-");
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_diastolic_value)).setText("-");
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_pulse_value)).setText("-");
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_history)).setText(clsGlobal.Kamus("label00066"));
		((TextView) Parent.findViewById(R.id.blood_pressure_txt_history_list)).setText(clsGlobal.Kamus("Err00058"));

		TextView btnt = (TextView) Parent.findViewById(R.id.blood_pressure_btnt_start);
		btnt.setText(clsGlobal.Kamus("Start"));
		btnt.setOnClickListener(onClick);

		return Parent;
	}

	/**
	 * True when the phone has a Bluetooth device paired.
	 */
	static boolean IsBluetoothPaired() {
		try {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			// The short-circuit order matters. A null adapter means the device has no Bluetooth,
			// and a disabled adapter counts as not paired. getBondedDevices is checked for null
			// before its size, and a bonded device of any kind counts.
			return ba != null && ba.isEnabled() && ba.getBondedDevices() != null && ba.getBondedDevices().size() > 0;
		} catch (Exception e) {
			clsGlobal.Log("Bluetooth : " + e.getMessage());
			return false;
		}
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		case R.id.blood_pressure_btnt_start:
			// Without a paired device an information dialog is shown; with one, the info text is
			// set back to the same label as at start.
			if (!IsBluetoothPaired()) {
				clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00062"));
			} else {
				tvInfo.setText(clsGlobal.Kamus("label00062"));
			}
			break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		// Back always returns to frg_main.
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
	}
}
