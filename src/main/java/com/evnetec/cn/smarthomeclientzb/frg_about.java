/*
 * Builds the about screen, which shows the client and server version numbers. Each number is read
 * from four clsGlobal fields and joined into a dotted string when the view is created.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frg_about extends clsMyFragment {
	TextView tvVersionClient;
	TextView tvVersionSystem;
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		final View Parent = clsGlobal.Inflate(R.layout.frg_about, container, false);
		tvVersionClient = ((TextView) Parent.findViewById(R.id.about_txt_client_version));
		tvVersionSystem = ((TextView) Parent.findViewById(R.id.about_txt_system_version));
		// InitData must run after both TextViews are looked up, because it writes into them
		// directly.
		InitData();
		return Parent;
	}
	
	void InitData(){
		String Msg = String.valueOf(clsGlobal.ClientMajorVersion) + "." + String.valueOf(clsGlobal.ClientMinorVersion) + "." + String.valueOf(clsGlobal.ClientBuildVersion) + "." + String.valueOf(clsGlobal.ClientRevisionVersion);
		tvVersionClient.setText(Msg);
		Msg = String.valueOf(clsGlobal.ServerMajorVersion) + "." + String.valueOf(clsGlobal.ServerMinorVersion) + "." + String.valueOf(clsGlobal.ServerBuildVersion) + "." + String.valueOf(clsGlobal.ServerRevisionVersion);
		tvVersionSystem.setText(Msg);
	}
	
	@Override
    public void OnActionBarBack(){
		GoBack();
	}

    /**
     * Back from this screen always goes to the settings screen, frg_setting.
     */
    void GoBack(){clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);}

}
