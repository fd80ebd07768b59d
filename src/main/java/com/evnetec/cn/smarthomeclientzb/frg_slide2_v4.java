/*
 * Inflates the page and sets only its title, from the Kamus string Info00048; it fills no info
 * text and handles no input.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The second page of the first-run welcome slider (frg_01_welcome2).
 */
public class frg_slide2_v4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_slide2_v4, container, false);
		((TextView) Parent.findViewById(R.id.slide2_v4_txt_title)).setText(clsGlobal.Kamus("Info00048"));
		return Parent;
	}
}
