/*
 * Lets the user choose a low, medium or high security level and sends it through data manager 13;
 * the stored level changes only after a reply with SuccessFlag "Y". onCreateView loads any stored
 * SecurityLevel preference into clsGlobal and checks the matching radio button. The Yes button
 * records the checked radio id in iSentLevelId and sends the level letter. HandleMsg then either
 * stores that level and returns to frg_setup, or shows a toast and resets the radio buttons.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

public class frg_07_security_level_setting extends clsMyFragment {
	
	/**
	 * Created for each view and destroyed in onDestroyView, so replies for messages of code 13
	 * arrive only while the view exists.
	 */
	clsDataManager dm13_SetSecurityLevel;
	
	RadioGroup rgSecurityLevel ;
	
	/**
	 * The radio id captured at send time, so a successful reply stores the level that was actually
	 * sent even if the user changes the radio button while waiting.
	 */
	int iSentLevelId;
	
	@Override
	public void onDestroyView() {
		
		if( dm13_SetSecurityLevel != null )
			dm13_SetSecurityLevel.Destroy();
		
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_07_security_level_setting,  container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsGlobal.Kamus("Security Level"));

		dm13_SetSecurityLevel = new clsDataManager((short) 13);
		dm13_SetSecurityLevel.SetOnUpdateDataListener(onUpdateData);

		rgSecurityLevel = (RadioGroup) Parent.findViewById(R.id.security_level_setting_rdg_level_group);
		
		
		Parent.findViewById(R.id.security_level_setting_btnt_yes).setOnClickListener(onClick);
		
		// A stored preference replaces the in-memory level; if this throws, the exception is
		// printed and the current level stays.
		if (clsGlobal.pref.contains("SecurityLevel")) {
			try {
				
				clsGlobal.setSecurityLevel(clsGlobal.pref.getString("SecurityLevel", "L"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The first letter of the level picks the radio button; an unknown letter shows low.
		switch (clsGlobal.getSecurityLevel().charAt(0)) {
		case 'H':
			rgSecurityLevel.check(R.id.security_level_setting_rdo_high);
			break;
		case 'L':
			rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
			break;
		case 'M':
			rgSecurityLevel.check(R.id.security_level_setting_rdo_medium);
			break;
		default:
			rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
			break;
		}
		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.security_level_setting_btnt_yes:
			int iSelected = rgSecurityLevel.getCheckedRadioButtonId();
			// Low is also sent when no radio button is checked, since getCheckedRadioButtonId then
			// returns -1.
			String SecLevel= "L";
			switch(iSelected){
			case R.id.security_level_setting_rdo_low:
				SecLevel= "L";
				break;
			case R.id.security_level_setting_rdo_medium:
				SecLevel= "M";
				break;
			case R.id.security_level_setting_rdo_high:
				SecLevel= "H";
				break;
			
			}
			iSentLevelId = iSelected;
			dm13_SetSecurityLevel.UnsetAll();
			// The request carries one row with a single field, the level letter.
			dm13_SetSecurityLevel.Set(new Object[] { new Object[] { SecLevel} });

			break;
		// The next arrow sets the level only on the client, with no request to the device, then
		// opens the administrator setting screen; with no radio checked the level stays as it was.
		case R.id.navigator_back_next_imgb_next:
			iSelected = rgSecurityLevel.getCheckedRadioButtonId();
			switch(iSelected){
			case R.id.security_level_setting_rdo_low:
				clsGlobal.setSecurityLevel("L");
				break;
			case R.id.security_level_setting_rdo_medium:
				clsGlobal.setSecurityLevel("M");
				break;
			case R.id.security_level_setting_rdo_high:
				clsGlobal.setSecurityLevel("H");
				break;
			
			}
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_08_administrator_setting());
			break;
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;

		}
	}

	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 13:
			// Replies with arg1 20003 are skipped; other replies are read from the first row of
			// the returned table.
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow drNew = ((clsDataTable) msg.obj).GetDataRows(0);
				// On "Y" the level that was sent becomes the stored level. On any other value,
				// the radio group is reset to the last stored level so the screen matches it.
				if (drNew.GetData("SuccessFlag").equals("Y")) {
					
					int iSelected = iSentLevelId;
					switch(iSelected){
					case R.id.security_level_setting_rdo_low:
						clsGlobal.setSecurityLevel("L");
						break;
					case R.id.security_level_setting_rdo_medium:
						clsGlobal.setSecurityLevel("M");
						break;
					case R.id.security_level_setting_rdo_high:
						clsGlobal.setSecurityLevel("H");
						break;
					
					}
					
					GoBack();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00037"));
					
					switch (clsGlobal.getSecurityLevel().charAt(0)) {
					case 'H':
						rgSecurityLevel.check(R.id.security_level_setting_rdo_high);
						break;
					case 'L':
						rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
						break;
					case 'M':
						rgSecurityLevel.check(R.id.security_level_setting_rdo_medium);
						break;
					default:
						rgSecurityLevel.check(R.id.security_level_setting_rdo_low);
						break;
					}
					
				}
			}
			break;
		}

		super.HandleMsg(msg);
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setup());
	}
}
