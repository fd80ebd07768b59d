/*
 * Records the phone's current GPS position as the home location and then moves on to the detailed
 * GPS settings screen. The set-home button reads the position through clsGPSTracker and sends it
 * in a 2078 request through dm2078_SetGPSDetail. HandleMsg reads the 2078 reply: a SuccessFlag of
 * Y swaps the main frame to frg_setting_gps2, and any other value shows a toast. Both back
 * controls return to frg_setting. The manager exists only between onCreateView and onDestroyView.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Vector;

public class frg_setting_gps extends clsMyFragment
{
	/**
	 * Set in onCreateView and destroyed in onDestroyView. The null check there covers a view that
	 * was never created.
	 */
	clsDataManager dm2078_SetGPSDetail;
	
	public frg_setting_gps()
	{
		
	}
	
	@Override
	public void onDestroyView() 
	{
		if (dm2078_SetGPSDetail != null)
		{
			dm2078_SetGPSDetail.Destroy();
		}
		
	    super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
	    View Parent = clsGlobal.Inflate(R.layout.frg_setting_gps, container, false);
		
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setOnClickListener(onClick);
        tv.setText(clsGlobal.Kamus("GPS"));
        
        /////////////////
		// data manager
		/////////////////
    	dm2078_SetGPSDetail = new clsDataManager((short) 2078);
    	dm2078_SetGPSDetail.SetOnUpdateDataListener(onUpdateData);
		
		Parent.findViewById(R.id.setting_gps_btnt_set_my_home).setOnClickListener(onClick);
		
		TextView tv1 = (TextView) Parent.findViewById(R.id.setting_gps_txt_msg);
		// The layout's text is used as a format pattern, and its placeholder is filled with the
		// translated "Set My Home" label.
		tv1.setText(String.format(tv1.getText().toString(), clsGlobal.Kamus("Set My Home")));
		
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.setting_gps_btnt_set_my_home:
			{
				clsGPSTracker gps = new clsGPSTracker(clsGlobal.actMain);
		        
		        // check if GPS enabled		
		        if (gps.canGetLocation())
		        {		
		        	Vector<Object[]> vecUser = new Vector<Object[]>();
		        	
		        	// Sends one row of eight values in the same slots that frg_setting_gps2.Save
		        	// fills. Those slots are latitude, longitude, closer distance, closer wizard,
		        	// further distance, further wizard, user count and user vector. Here the
		        	// distances are 0 and the wizards are -1, the id that frg_setting_gps2 shows
		        	// as None. The vector is always empty, so the count is 0.
		        	dm2078_SetGPSDetail.Set(new Object[] {
		        			new Object[] {
		        					gps.getLatitude(),
		        					gps.getLongitude(),
		        					0,
		        					-1,
		        					0,
		        					-1,
		        					vecUser.size(),
		        					vecUser
		        			}
		        	});
		        }
		        else
		        {
		            // can't get location
		            // GPS or Network is not enabled
		        	clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00084"));
		        }
		        
				break;
			}
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
			{
				GoBack();
				break;
			}
		}
	}
	
	@Override
	public void HandleMsg(android.os.Message msg)
	{
		switch (msg.what)
		{
		    case 2078:
		    {
		    	// Replies with arg1 20003 skip row parsing, but super.HandleMsg still runs.
		    	if (msg.arg1 != 20003)
		    	{
		    		clsDataTable dt = (clsDataTable) msg.obj;
		    		clsDataTable.DataRow dr = dt.GetDataRows(0);
		    		if (dr.GetData("SuccessFlag").equals("Y") == true)
		    		{
		    			clsMyFragment f = new frg_setting_gps2();
						clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		    		}
		    		else
		    		{
		    			clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
		    		}
		    	}
		    	
		    	break;
		    }
		}
		
		super.HandleMsg(msg);
	}
	
	void GoBack()
	{
		clsMyFragment f = new frg_setting();
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
	}
	
	@Override
	public void OnActionBarBack()
	{
		GoBack();
	}
}
