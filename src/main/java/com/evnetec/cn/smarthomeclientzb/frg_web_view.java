/*
 * Sets up the shared action bar with back controls, loads the page into a WebView with JavaScript
 * on, and tears the WebView down when the view goes. The frg_help key in bunArgs is read twice,
 * once for the title and once for where back goes; only whether the key is present matters, not
 * its value.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of bunArgs "Url" in a WebView. Back returns to frg_help when bunArgs holds
 * "frg_help", otherwise to frg_main.
 */
public class frg_web_view extends clsMyFragment {

	WebView wv;

	@Override
	public void onDestroyView() {
		if (wv != null) {
			// Loading stops before destroy, and the field is cleared so later calls skip a
			// destroyed view.
			wv.stopLoading();
			wv.destroy();
			wv = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_web_view, container, false);

		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
		TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		// Without frg_help the title is left blank.
		tv.setText(bunArgs.containsKey("frg_help") ? clsGlobal.Kamus("Help") : "");

		wv = (WebView) Parent.findViewById(R.id.web_view_wv_page);
		wv.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view rather than in a browser.
		wv.setWebViewClient(new WebViewClient());
		// A missing Url loads an empty string.
		wv.loadUrl(bunArgs.getString("Url", ""));

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_title_txt_back:
		case R.id.action_bar_back_title_btni_back:
			GoBack();
			break;
		}
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	void GoBack() {
		if (bunArgs.containsKey("frg_help")) {
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_help(), 2);
		} else {
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
		}
	}
}
