/*
 * Lets the user set the LAN server IP and port, pick a cloud id from a stored list, and pick a
 * cloud proxy from a list that is downloaded once. It then saves all of these and opens the
 * connection controller screen. onCreateView fills the fields from clsGlobal values and stored
 * preferences. The first proxy tap runs GetProxyList, whose callback parses the download into the
 * shared clsGlobal.dtProxy and posts message 7620 or 7619 to HandleMsg, which opens the picker or
 * shows a toast. Both pickers share dlg2, so only one can be open at a time.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_04c_select_connection3 extends clsMyFragment {

	EditText etWifiIp, etWifiPort, etFilter, etCloudId, etCloudUser, etCloudPassword;
	/**
	 * Its tag, keyed by its own view id, holds the chosen proxy id; GoBack reads it to find the
	 * proxy row.
	 */
	TextView btntProxy;
	Dialog dlg, dlg2;
	/**
	 * Rows for the cloud id picker only; the proxy picker builds a local table of the same name
	 * and leaves this field alone.
	 */
	clsDataTable dtSearch;
	/**
	 * adapter drives the cloud id picker and is filtered by etFilter; adapter2 drives the proxy
	 * picker.
	 */
	clsMyAdapter adapter, adapter2;
	/**
	 * Stays true until a download yields at least one proxy; after that, taps reuse
	 * clsGlobal.dtProxy without downloading again.
	 */
	boolean IsFirstTime = true;
	boolean IsBrand;

	@Override
	public void onDestroyView() {
		// Open pickers are dismissed with the view, so they never refer to views that no longer
		// exist.
		if (dlg != null)
			dlg.dismiss();
		if (dlg2 != null)
			dlg2.dismiss();
		if (adapter2 != null)
			adapter2.Destroy();

		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View Parent = clsGlobal.Inflate(R.layout.frg_04c_select_connection3, container, false);

		TextView tvVersion = (TextView) Parent.findViewById(R.id.select_connection3_txt_version);
		tvVersion.setText("Version " + (int) clsGlobal.ClientMajorVersion + "." + (int) clsGlobal.ClientMinorVersion + "." + clsGlobal.ClientBuildVersion + "." + clsGlobal.ClientRevisionVersion);
		
		etWifiIp = (EditText) Parent.findViewById(R.id.select_connection3_et_ip);
		etWifiPort = (EditText) Parent.findViewById(R.id.select_connection3_et_port);
		etCloudId = (EditText) Parent.findViewById(R.id.select_connection3_et_cloud_id);
		etCloudUser = (EditText) Parent.findViewById(R.id.select_connection3_et_cloud_user);
		etCloudPassword = (EditText) Parent.findViewById(R.id.select_connection3_et_cloud_password);
		btntProxy = (TextView) Parent.findViewById(R.id.select_connection3_btnt_proxy);

		Parent.findViewById(R.id.select_connection3_btnt_reconnect).setOnClickListener(onClick);
		Parent.findViewById(R.id.select_connection3_btnt_cloud_log).setOnClickListener(onClick);
		btntProxy.setOnClickListener(onClick);
		btntProxy.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
		// -1 means no proxy is chosen; the stored-preference check below may replace it.
		btntProxy.setTag(btntProxy.getId(), -1);
		
		etWifiIp.setText(clsGlobal.ServerIpAddress);
		etWifiPort.setText(String.valueOf(clsGlobal.ServerPort));
		etCloudId.setText(clsGlobal.CloudId);
		
		
		// With a stored proxy, the saved company name becomes the label and the stored id becomes
		// the tag, a String, while the no-proxy tag is the Integer -1.
		if (clsGlobal.GetPref("V2CloudProxyId", "-1").equals("-1")) {
			btntProxy.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
			btntProxy.setTag(btntProxy.getId(), -1);
		} else {
			btntProxy.setText((String) clsGlobal.GetPref("V2CloudCompanyName", ""));
			btntProxy.setTag(btntProxy.getId(), clsGlobal.GetPref("V2CloudProxyId", "-1"));
		}
		
		etCloudUser.setText((String) clsGlobal.GetPref("V2CloudUser", ""));
		etCloudPassword.setText((String) clsGlobal.GetPref("V2CloudPassword", ""));

		return Parent;
	}

	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
		case R.id.select_connection3_btnt_cloud_log:
			// The stored list is separated by ';', and each entry gets its index as a prefix so
			// the picker can split it into ItemId and ItemName. For example, "abc;def" becomes
			// "0;abc" and "1;def". An empty stored list opens no picker.
			String s=(String)clsGlobal.GetPref("V2CloudIdList","");
			if(!s.equals("")){
				String[] s2=s.split(";");
				String[] list2=new String[s2.length];
				for(int i=0;i<list2.length;i++){
					list2[i]=String.valueOf(i)+";"+s2[i];
				}
				ShowListSelector(list2);
			}
			break;
			
		case R.id.select_connection3_btnt_proxy:
			// The first tap downloads the list, and HandleMsg opens the picker once rows arrive;
			// later taps open it straight away.
			if (IsFirstTime == true)
				GetProxyList();
			else
				ShowListSelector();
			break;
		case R.id.select_connection3_btnt_reconnect:
			// Only the reconnect button checks the IP and port; the action-bar back path calls
			// GoBack without CekValid.
			if (CekValid())
				GoBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void HandleMsg(Message msg) {
		
		// 7619 and 7620 are the failure and success codes that GetProxyList's callback posts;
		// super.HandleMsg still runs for every message.
		switch (msg.what) {
		case 7619:
			clsGlobal.Toast(clsGlobal.Kamus("Err00047"));// fail to download proxy list.			
			break;
		case 7620:
			IsFirstTime = false;
			ShowListSelector();
			break;
		}

		super.HandleMsg(msg);
	}

	/**
	 * Downloads the proxy list, tagged with the client version numbers. The listener handles
	 * result -2 as a failure and result 2 as data to parse; it ignores every other result code.
	 */
	void GetProxyList() {

		clsURLContentGrabber grabber = new clsURLContentGrabber(getActivity()
				, clsGlobal.ClientMajorVersion
				, clsGlobal.ClientMinorVersion
				, clsGlobal.ClientBuildVersion
				, clsGlobal.ClientRevisionVersion);

		grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener() {

			@Override
			public void OnAppUpdate(int iRetUpdate, Object objParam) {

				switch (iRetUpdate) {
				case -2:
					PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
					break;
				case 2:

					try {
						clsDataTable.DataRow drNew;
						// Clearing first keeps a retried download from adding duplicate rows. If
						// an exception occurs mid-parse, the rows already added stay and 7619 is
						// posted.
						clsGlobal.dtProxy.Clear();
						String[] list = grabber.ContentResult.split("\n");
						String[] s2;
						for (String s : list) {
							// Each line needs 10 '|'-separated fields. The -1 limit keeps trailing
							// empty fields, so "a|...|" still yields all 10. A blank or shorter
							// line is skipped.
							s2 = s.split("\\|", -1);
							if (s2.length < 10)
								continue;
							drNew = clsGlobal.dtProxy.NewRow();
							drNew.SetData("ProxyId", s2[0]);
							drNew.SetData("CountryCode", s2[1]);
							drNew.SetData("CompanyName", s2[2]);
							drNew.SetData("Type", s2[3]);
							drNew.SetData("Payment", s2[4]);
							drNew.SetData("IpAddress", s2[5]);
							drNew.SetData("PortForClient", s2[6]);
							drNew.SetData("PortForServer", s2[7]);
							drNew.SetData("URLCloudForClient", s2[8]);
							drNew.SetData("URLCloudForServer", s2[9]);
							// ProxyId is also stored as PrimaryKey; GoBack passes the tagged proxy
							// id to dtProxy.Find.
							drNew.SetData("PrimaryKey", s2[0]);
							clsGlobal.dtProxy.AddRows(drNew);
						}

						// A download with no valid lines counts as a failure, so IsFirstTime stays
						// true and the next tap downloads again.
						PutHandleMessage(clsGlobal.CreateHandleMsg(clsGlobal.dtProxy.Count() > 0 ? 7620 : 7619));
					} catch (Exception e) {
						e.printStackTrace();
						PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
					}

					break;
				}
			}
		});

		grabber.GrabContent(String.format(clsGlobal.UrlProxyList));
	}

	/**
	 * Builds the proxy picker from clsGlobal.dtProxy and does nothing while a picker is open. Each
	 * row is copied into schema 10001, plus three display columns: country name, a payment label
	 * and a type label.
	 */
	void ShowListSelector() {
		if (dlg2 == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_selector);

			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_selector_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Cloud"));

			vw.findViewById(R.id.pop_up_selector_et_search).setVisibility(View.GONE);

			clsDataTable dtSearch = clsGlobal.CreateSpecificDataSchema(10001);
			dtSearch.AddColumns("CountryCodeStr");
			dtSearch.AddColumns("TypeStr");
			dtSearch.AddColumns("PaymentStr");

			clsDataTable.DataRow dr, drNew;
			for (int i = 0; i < clsGlobal.dtProxy.Count(); i++) {
				dr = clsGlobal.dtProxy.GetDataRows(i);
				drNew = dtSearch.NewRow();

				drNew.SetData("PrimaryKey", dr.GetData("ProxyId"));
				drNew.SetData("ProxyId", dr.GetData("ProxyId"));
				drNew.SetData("CountryCode", dr.GetData("CountryCode"));
				drNew.SetData("CompanyName", dr.GetData("CompanyName"));
				drNew.SetData("Type", dr.GetData("Type"));
				drNew.SetData("Payment", dr.GetData("Payment"));
				drNew.SetData("IpAddress", dr.GetData("IpAddress"));
				drNew.SetData("PortForClient", dr.GetData("PortForClient"));
				drNew.SetData("PortForServer", dr.GetData("PortForServer"));
				drNew.SetData("URLCloudForClient", dr.GetData("URLCloudForClient"));
				drNew.SetData("URLCloudForServer", dr.GetData("URLCloudForServer"));

				drNew.SetData("CountryCodeStr", clsGlobal.GetCountryName(dr.GetData("CountryCode").toString()));
				// Payment "1" shows Free and any other value shows Paid; Type "1" shows label00089
				// and any other value shows label00088.
				drNew.SetData("PaymentStr", dr.GetData("Payment").equals("1") ? clsGlobal.Kamus("Free") : clsGlobal.Kamus("Paid"));
				drNew.SetData("TypeStr", dr.GetData("Type").equals("1") ? clsGlobal.Kamus("label00089") : clsGlobal.Kamus("label00088"));

				dtSearch.AddRows(drNew);
			}

			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.row_proxy_txt_company_name);
			ViewIdHolder.add(R.id.row_proxy_txt_country_name);
			ViewIdHolder.add(R.id.row_proxy_txt_payment);
			ViewIdHolder.add(R.id.row_proxy_txt_type);

			ListView lv = (ListView) vw.findViewById(R.id.pop_up_selector_lv);

			adapter2 = new clsMyAdapter(
					lv
					, dtSearch
					, 20000
					, R.layout.vw_row_proxy
					, ViewIdHolder);

			// Tapping any of the four text views in a row picks that proxy: the company name
			// becomes the label, the id becomes the tag, and the picker closes.
			adapter2.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {

				@Override
				public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
					switch (SubItemView.getId()) {
					case R.id.row_proxy_txt_company_name:
					case R.id.row_proxy_txt_country_name:
					case R.id.row_proxy_txt_type:
					case R.id.row_proxy_txt_payment:

						
						btntProxy.setText(drSelected.GetData("CompanyName").toString());
						btntProxy.setTag(btntProxy.getId(), drSelected.GetData("ProxyId"));
						dlg2.dismiss();
						
						break;
					}
				}
			});

			dlg2 = clsGlobal.ShowCancelableDialog("", vw);
			// Clearing dlg2 on every dismiss, including a cancel, lets a later tap open a picker
			// again; without it the null check would block every later picker.
			dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg2 = null;
				}
			});

		}
	}

	/**
	 * Checks only that the IP and port are not empty, IP first, and not their format. On the first
	 * empty field it shows a toast and opens the keyboard on that field.
	 */
	boolean CekValid() {
		boolean bRet = false;

		String szIPAddress = etWifiIp.getText().toString();

		if (szIPAddress.length() <= 0) {
			clsGlobal.Toast(clsGlobal.Kamus("Err00012"));
			clsGlobal.ShowKeyboard(etWifiIp);
		} else {
			String szPort = etWifiPort.getText().toString();

			if (szPort.length() <= 0) {
				clsGlobal.Toast(clsGlobal.Kamus("Err00013"));
				clsGlobal.ShowKeyboard(etWifiPort);

			} else{
				bRet = true;
			}
		}

		return bRet;
	}

	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * When the tagged id matches a row in clsGlobal.dtProxy, that row's fields are saved.
	 * Otherwise, when no proxy was chosen or the list was not downloaded during this screen's use,
	 * the stored V2Cloud preferences are passed back, so the earlier proxy is kept.
	 */
	void GoBack() {
		
		clsDataTable.DataRow dr;
		dr = clsGlobal.dtProxy.Find(btntProxy.getTag(btntProxy.getId()));
		
		
		if (dr!= null) {
			clsGlobal.SaveConnectionSetting(etWifiIp.getText().toString()
					, etWifiPort.getText().toString()
					, etCloudId.getText().toString()
					, dr.GetData("ProxyId").toString()
					, dr.GetData("CountryCode").toString()
					, dr.GetData("CompanyName").toString()
					, dr.GetData("Type").toString()
					, dr.GetData("Payment").toString()
					, dr.GetData("IpAddress").toString()
					, dr.GetData("PortForClient").toString()
					, dr.GetData("PortForServer").toString()
					, dr.GetData("URLCloudForClient").toString()
					, dr.GetData("URLCloudForServer").toString()
					, etCloudUser.getText().toString()
					, etCloudPassword.getText().toString());
		} else {
			//v2 from pref
			clsGlobal.SaveConnectionSetting(etWifiIp.getText().toString()
					, etWifiPort.getText().toString()
					, etCloudId.getText().toString()
					, (String) clsGlobal.GetPref("V2CloudProxyId", "-1")
					, (String) clsGlobal.GetPref("V2CloudCountryCode", "")
					, (String) clsGlobal.GetPref("V2CloudCompanyName", "")
					, (String) clsGlobal.GetPref("V2CloudType", "")
					, (String) clsGlobal.GetPref("V2CloudPayment", "")
					, (String) clsGlobal.GetPref("V2CloudIpaddress", "")
					, (String) clsGlobal.GetPref("V2CloudPortForClient", "")
					, (String) clsGlobal.GetPref("V2CloudPortForServer", "")
					, (String) clsGlobal.GetPref("V2CloudURLCloudForClient", "")
					, (String) clsGlobal.GetPref("V2CloudURLCloudForServer", "")
					, etCloudUser.getText().toString()
					, etCloudPassword.getText().toString());
		}
		clsMyFragment f = new frg_03_init_connection_controller();
		// The next screen gets a copy of this fragment's arguments, plus IsWelcome=false and a
		// flag naming this screen as the caller.
		f.bunArgs = new Bundle(this.bunArgs);
		f.bunArgs.putBoolean("IsWelcome", false);
		f.bunArgs.putBoolean("frg_04c_select_connection3", true);
		clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);

	}
	/**
	 * Cloud id picker; each item must have the form "index;name". The search box filters the
	 * ItemName column, and a tap puts the chosen name in etCloudId and closes the picker.
	 */
	void ShowListSelector(final String[] liItems) {
		if (dlg2 == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_selector);

			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_selector_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Cloud Id"));
			
			etFilter = (EditText) vw.findViewById(R.id.pop_up_selector_et_search);
			etFilter.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					adapter.Filter(1, new String[] { "ItemName" }, cs);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
						
			dtSearch = new clsDataTable();
			dtSearch.AddColumns("ItemId");
			dtSearch.AddColumns("ItemName");
			clsDataTable.DataRow drNew;
			String[] s2;
			for(String s1:liItems){
				// Index 0 becomes ItemId and index 1 becomes ItemName; the entries built in
				// OnViewClick always hold one ';' from their index prefix.
				s2=s1.split(";");			
				drNew = dtSearch.NewRow();
				drNew.SetData("ItemId", s2[0]);
				drNew.SetData("ItemName", s2[1]);
				dtSearch.AddRows(drNew);
			}
			
			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.row_selector_txt_item_name);
			
			ListView lv = (ListView) vw.findViewById(R.id.pop_up_selector_lv);

			adapter = new clsMyAdapter(
					lv
					, dtSearch
					, 20000
					, R.layout.vw_row_selector
					, ViewIdHolder);

			adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {

				@Override
				public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
					switch (SubItemView.getId()) {
					case R.id.row_selector_txt_item_name:
						etCloudId.setText(drSelected.GetData("ItemName").toString());
						dlg2.dismiss();
						break;
					}
				}
			});

			dlg2 = clsGlobal.ShowCancelableDialog("", vw);
			dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg2 = null;
				}
			});

		}
	}

}
