/*
 * Shows a back control and a next control whose click actions come from the host through
 * InitButton, which has to be called before onCreateView because the listeners are attached there.
 * A side whose listener is null is hidden, and optional "BackText" and "NextText" arguments set
 * the labels. Taps on a label go through OnViewClick to the same listener as its image.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_navigator_back_next extends clsMyFragment
{
	ImageView btnBack;
	ImageView btnNext;
	TextView tvBack;
	TextView tvNext;
	View.OnClickListener BackListener;
	View.OnClickListener NextListener;

	////////////////////////////

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_navigator_back_next, container, false);

		btnBack = (ImageView)Parent.findViewById(R.id.navigator_back_next_imgb_back);
		btnNext = (ImageView)Parent.findViewById(R.id.navigator_back_next_imgb_next);
		tvBack = (TextView)Parent.findViewById(R.id.navigator_back_next_txt_back);
		tvNext = (TextView)Parent.findViewById(R.id.navigator_back_next_txt_next);

		// Hiding the parent layouts hides each image and its label together.
		LinearLayout llBack = (LinearLayout)btnBack.getParent();
		LinearLayout llNext = (LinearLayout)btnNext.getParent();

		tvBack.setOnClickListener(onClick);
		tvNext.setOnClickListener(onClick);

		/////////////////////////////////////

		btnBack.setOnClickListener(BackListener);
		// A null listener leaves that image without a click handler, and its side is hidden below.
		btnNext.setOnClickListener(NextListener);

		/////////////////////////////////////

		if ( BackListener == null ) llBack.setVisibility(View.INVISIBLE);

		if ( NextListener == null ) llNext.setVisibility(View.INVISIBLE);

		if ( bunArgs.containsKey("BackText") ) tvBack.setText(bunArgs.getString("BackText"));
		if ( bunArgs.containsKey("NextText") ) tvNext.setText(bunArgs.getString("NextText"));

		return Parent;
	}

	////////////////////////////

	@Override
	public void OnViewClick(View v)
	{
		switch (v.getId())
		{
			case R.id.navigator_back_next_txt_back:
				// A label tap calls the image's listener with the image as the view, so one
				// handler serves both; a hidden side cannot receive the tap.
				BackListener.onClick(btnBack);
				break;

			case R.id.navigator_back_next_txt_next:
				NextListener.onClick(btnNext);
				break;
		}
	}

	public void InitButton(View.OnClickListener BackListener, View.OnClickListener NextListener)
	{
		this.BackListener = BackListener;
		this.NextListener = NextListener;
	}

	/**
	 * Works only after onCreateView, because tvBack is assigned there.
	 */
	public void UpdateBackText(String Text) { tvBack.setText(Text); }

	public void UpdateNextText(String Text) { tvNext.setText(Text); }
}
