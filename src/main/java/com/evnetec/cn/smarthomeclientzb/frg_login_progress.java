package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a status line while logging in with the current user id and password. It then opens the
 * main screen or returns to login, depending on the reply.
 */
public class frg_login_progress  extends clsMyFragment{

	TextView tvStatus;
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View Parent;
		Parent = clsGlobal.Inflate(R.layout.frg_login_progress, container, false);

		tvStatus = (TextView) Parent.findViewById(R.id.login_progress_txt_status);
		tvStatus.setText(clsGlobal.Kamus("Login") + " ... ");
		
		clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password,"A");
		
		return Parent;
	}


	@Override
	public void HandleMsg(Message msg) {
		switch(msg.what)
		{
		// login accepted
		case 7607:
			Log.i("bubun", "sukses");
			// Credentials are saved only after the controller accepts them.
			clsGlobal.SaveCurrentUser(clsGlobal.UserId, clsGlobal.Password);
			clsMyFragment f = new frg_main();
			f.bunArgs.putBoolean("IsRequestBanner", true);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
			clsGlobal.RequestInitData();
			
			break;
		// login rejected
		case 7610:
		// All listed rejection codes lead back to the login screen, as does a login that must
		// change its password first (7608, 7609: frg_login asks for it). Other codes change no
		// screen here, and every message then reaches the base handler.
		case 7608:
		case 7609:
		case 7659:
		case 7660:
		case 7661:
		case 7662:
			Log.i("bubun", "gagal");
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_login());
			break;
		}
		super.HandleMsg(msg);
	}

}
