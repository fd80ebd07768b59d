/*
 * Splash screen that inflates its layout and posts message 7616 to itself after 3000 ms. When the
 * message arrives, the "IsFirstTime" preference (true when unset) chooses between the welcome
 * slider and the controller-connection screen.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class frg_01_welcome extends clsMyFragment
{
	String line = "";
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_01_welcome, container, false);
		
		PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 3000L);		
		
		return Parent;
	}	
	
	@Override
	public void HandleMsg(Message msg)
	{
		switch(msg.what)
		{
		case 7616:
	    	if(clsGlobal.pref.getBoolean("IsFirstTime", true))
			{
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome2());
			}
			else
			{				
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_03_init_connection_controller());
			}
			break;			
		}	
		// The base class also receives every message after the switch, including 7616.
		super.HandleMsg(msg);
	}

}
