package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The last page of the first-run welcome slider (frg_01_welcome2): its start button goes on to the
 * cloud region choice, which ends the first run.
 */
public class frg_slide3_v4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_slide3_v4, container, false);
		((TextView) Parent.findViewById(R.id.slide3_v4_txt_title)).setText(clsGlobal.Kamus("Welcome"));
		TextView btnt = (TextView) Parent.findViewById(R.id.slide3_v4_btnt_start);
		btnt.setText(clsGlobal.Kamus("Info00049"));
		btnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_select_client_cloud_region());
			}
		});
		return Parent;
	}
}
