/*
 * First-run screen that inflates its layout and places a back/next navigator in
 * frame_1_1_back_next, with empty back text and the localized "Language" text on next. Both the
 * navigator's back button and the action-bar back replace the main frame with the welcome screen,
 * passing 2 to ChangeFragment.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class frg_02_01_first_time_app extends clsMyFragment
{
	frg_navigator_back_next frgBackNext;
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_02_01_first_time_app, container, false);

		frgBackNext = new frg_navigator_back_next();
		frgBackNext.InitButton(null, onClick);
		
		// The labels go into the navigator's arguments before ChangeFragment attaches it.
		frgBackNext.bunArgs.putString("BackText", "");
		frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("Language"));
		
		clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);
		
		return Parent;
	}
	
	@Override
	public void OnViewClick(View v)
	{
		switch(v.getId())
		{
		case R.id.navigator_back_next_imgb_back:				
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome(),2);
			break;
		// Other view ids, including the next button, are ignored here.
		default:
			break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	void GoBack()
	{
		clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_01_welcome(),2);
	}
}
