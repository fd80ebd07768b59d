/*
 * Welcome slider screen that fills a frg_slider_v4 with three slide fragments, with auto-scroll
 * off, and places it in frame_1_1_welcome. On teardown it clears the slider's items, removes
 * whatever fragment occupies that frame, pops the activity's back stack and drops the slider
 * reference.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class frg_01_welcome2 extends clsMyFragment
{
	frg_slider_v4 f;
	
	@Override
	public void onDestroyView()
	{
		// f is set only in onCreateView, so this relies on the view having been created first.
		f.clearItem();
				
		FragmentManager fm = clsGlobal.actMain.getSupportFragmentManager();
        Fragment frg;
        
        
        frg = fm.findFragmentById(R.id.frame_1_1_welcome);
        
        if (frg != null) {
            // Allowing state loss keeps the removal from throwing when the activity state has
            // already been saved.
            fm.beginTransaction().remove(frg).commitAllowingStateLoss();
        }
        
        try {
        // popBackStack is asynchronous, so the count is not reduced inside the loop, and one pop
        // is queued per entry present at the start.
        for(int i =0; i<clsGlobal.actMain.getSupportFragmentManager().getBackStackEntryCount(); i++)
        {
        	clsGlobal.actMain.getSupportFragmentManager().popBackStack();
        } 
        } catch (IllegalStateException e) {
        	// The activity state is already saved; the back stack cannot be popped now.
        }
        
        f = null;        
        
		super.onDestroyView();		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_01_welcome2, container, false);
		
		f = new frg_slider_v4();
		
		f.IsAutoScroll = false;
        
        f.addItem(new frg_slide1_v4());
        f.addItem(new frg_slide2_v4());
        f.addItem(new frg_slide3_v4());
        // The slider goes through the activity's fragment manager, not a child manager, which is
        // why onDestroyView removes it from there.
        clsGlobal.actMain.getSupportFragmentManager().beginTransaction()
		.replace(R.id.frame_1_1_welcome, f).commit();
		
		return Parent;
	}
	
	@Override
	public void OnActionBarBack() {
		GoBack();
	}
	
	void GoBack()
	{
		
	}
}
