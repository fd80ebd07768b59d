/*
 * Shows one device's live readings, usage history and editable power and price settings, for the
 * device whose DeviceId is in bunArgs. onCreateView builds one data manager per numeric request
 * code, all sharing onUpdateData, and sends the first requests through Set. HandleMsg switches on
 * message what values that match those same codes: it writes readings into the text views, and it
 * copies history rows into dtChart, which both DrawChart and the list adapter read. A write
 * request (2082 for power, 2087 for price, 2084 for reset) is followed on success by a matching
 * read request, so the screen shows the stored value. The popup fields dlg, etPopup and IsWatt are
 * shared between ShowWatt, ShowPrice and the Yes and No branches of OnViewClick.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quinncurtis.chart2dandroid.ChartTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request and reply here carries the DeviceId integer from bunArgs, so bunArgs must hold
 * that key before onCreateView runs.
 */
public class frg_info extends clsMyFragment {
	/**
	 * Each manager is created in onCreateView with the number in its name and released in
	 * onDestroyView, so adding a manager means touching both places.
	 */
	clsDataManager dm1008_GetDeviceInfo;
    clsDataManager dm1012_GetDeviceChart;
    clsDataManager dm1017_ResetChart;
    clsDataManager dm2081_GetDeviceChart;
    clsDataManager dm2082_SetDeviceWatt;
    clsDataManager dm2083_GetDeviceWatt;
    clsDataManager dm2084_ResetChart;
    clsDataManager dm2087_SetDevicePrice;
    clsDataManager dm2088_GetDevicePrice;
    clsDataManager dm2124_GetDeviceWatt;

    clsMyAdapter adapter;

    /**
     * DeviceWatt is set from replies 2083 or 2124 and prefills the power popup. CurrentWatt is set
     * from reply 1011. ConsumeWatt is only displayed, as kwH.
     */
    Double DeviceWatt = 0.0;
    Double CurrentWatt = 0.0;
    Double ConsumeWatt = 0.0;

    /**
     * These are the codes behind the three spinners: period H, D, W or M; value 1 for kWh or 2 for
     * money; graph G for chart or T for table. Spinner positions index these lists, so the
     * adapters and the bundle restore in onCreateView depend on their order.
     */
    List<String> liPeriod = new ArrayList<String>();
    List<Integer> liValue = new ArrayList<Integer>();
    List<String> liGraph = new ArrayList<String>();
    LinearLayout llChart, llTable;
    Spinner spnPeriod, spnValue, spnGraph;
    TextView tvVoltage, tvCurrent, tvPower, tvPrice, tvConsume, tvVoltCurr;

    /**
     * At most one popup exists at a time. dlg is non-null while a popup is shown, and its dismiss
     * listener sets it back to null. etPopup and IsWatt describe that popup for the Yes button.
     */
    Dialog dlg;
    EditText etPopup;
    boolean IsWatt = false;

    /**
     * Holds the history rows that both the list adapter and DrawChart read. Replies are copied
     * into this one instance instead of replacing it, so the adapter, which was built on it, keeps
     * seeing the current rows.
     */
    clsDataTable dtChart;
	
	/**
	 * Releases every manager and the list adapter before the base class tears the view down. The
	 * null checks let this run even if onCreateView never got as far as creating them.
	 */
	@Override
	public void onDestroyView(){
		if(dm1008_GetDeviceInfo != null)dm1008_GetDeviceInfo.Destroy();
        if(dm1012_GetDeviceChart != null)dm1012_GetDeviceChart.Destroy();
        if(dm1017_ResetChart != null)dm1017_ResetChart.Destroy();
        if(dm2081_GetDeviceChart != null)dm2081_GetDeviceChart.Destroy();
        if(dm2082_SetDeviceWatt != null)dm2082_SetDeviceWatt.Destroy();
        if(dm2083_GetDeviceWatt != null)dm2083_GetDeviceWatt.Destroy();
        if(dm2084_ResetChart != null)dm2084_ResetChart.Destroy();
        if(dm2087_SetDevicePrice != null)dm2087_SetDevicePrice.Destroy();
        if(dm2088_GetDevicePrice != null)dm2088_GetDevicePrice.Destroy();
        if(dm2124_GetDeviceWatt != null)dm2124_GetDeviceWatt.Destroy();

        if(adapter != null)adapter.Destroy();

        super.onDestroyView();
	}

	/**
	 * The spinner listeners registered below call ResetChart, which uses dtChart and adapter.
	 * Those two are only assigned near the end of this method, so no selection callback may run
	 * before it returns.
	 */
	@Override
	public View onCreateView(LayoutInflater _Inflater, ViewGroup _Parent, Bundle _savedInstanceState){
		super.onCreateView(_Inflater, _Parent, _savedInstanceState);
		View Parent = clsGlobal.Inflate(R.layout.frg_info, _Parent, false);
				
		clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
		View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
		clsGlobal.TranslateView(ActBarView);
		clsGlobal.actMain.getActionBar().show();
		ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
		ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
		tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")));

        // All managers report to the same onUpdateData listener. The switch in HandleMsg tells the
        // replies apart by the same numbers, read from message what.
        dm1008_GetDeviceInfo = new clsDataManager((short)1008);
        dm1008_GetDeviceInfo.SetOnUpdateDataListener(onUpdateData);
        dm1012_GetDeviceChart = new clsDataManager((short)1012);
        dm1012_GetDeviceChart.SetOnUpdateDataListener(onUpdateData);
        dm1017_ResetChart = new clsDataManager((short)1017);
        dm1017_ResetChart.SetOnUpdateDataListener(onUpdateData);
        dm2081_GetDeviceChart = new clsDataManager((short)2081);
        dm2081_GetDeviceChart.SetOnUpdateDataListener(onUpdateData);
        dm2082_SetDeviceWatt = new clsDataManager((short)2082);
        dm2082_SetDeviceWatt.SetOnUpdateDataListener(onUpdateData);
        dm2083_GetDeviceWatt = new clsDataManager((short)2083);
        dm2083_GetDeviceWatt.SetOnUpdateDataListener(onUpdateData);
        dm2084_ResetChart = new clsDataManager((short)2084);
        dm2084_ResetChart.SetOnUpdateDataListener(onUpdateData);
        dm2087_SetDevicePrice = new clsDataManager((short)2087);
        dm2087_SetDevicePrice.SetOnUpdateDataListener(onUpdateData);
        dm2088_GetDevicePrice = new clsDataManager((short)2088);
        dm2088_GetDevicePrice.SetOnUpdateDataListener(onUpdateData);
        dm2124_GetDeviceWatt = new clsDataManager((short)2124);
        dm2124_GetDeviceWatt.SetOnUpdateDataListener(onUpdateData);

        llChart = (LinearLayout)Parent.findViewById(R.id.info_ll_chart);
        llTable = (LinearLayout)Parent.findViewById(R.id.info_ll_table);
        spnPeriod = (Spinner)Parent.findViewById(R.id.info_spn_period);
        spnValue = (Spinner)Parent.findViewById(R.id.info_spn_value);
        spnGraph = (Spinner)Parent.findViewById(R.id.info_spn_graph);
        tvVoltage = (TextView)Parent.findViewById(R.id.info_txt_voltage);
        tvCurrent = (TextView)Parent.findViewById(R.id.info_txt_current);
        tvPower = (TextView)Parent.findViewById(R.id.info_txt_power);
        tvPrice = (TextView)Parent.findViewById(R.id.info_txt_price);
        tvConsume = (TextView)Parent.findViewById(R.id.info_txt_consume);
        tvVoltCurr = (TextView)Parent.findViewById(R.id.info_txt_voltcurr);

        ((TextView)Parent.findViewById(R.id.info_txt_voltcurr_caption)).setText(String.format("%s/%s", clsGlobal.Kamus("Voltage"), clsGlobal.Kamus("Current")));

        Parent.findViewById(R.id.info_btnt_reset).setOnClickListener(onClick);
        // Only the first letter of the device type is checked. L, P and S show the set-power
        // button and wire its click. E hides the button but keeps its space. Any other letter
        // leaves the layout as it is.
        switch (clsMgrDevice_s.GetType(bunArgs.getInt("DeviceId")).charAt(0)) {
            case 'L':
            case 'P':
            case 'S':
                Parent.findViewById(R.id.info_btnt_set_watt).setVisibility(View.VISIBLE);
                Parent.findViewById(R.id.info_btnt_set_watt).setOnClickListener(onClick);
                break;

            case 'E':
                Parent.findViewById(R.id.info_btnt_set_watt).setVisibility(View.INVISIBLE);
                break;
        }
        Parent.findViewById(R.id.info_btnt_set_price).setOnClickListener(onClick);
        llChart.setOnClickListener(onClick);

        // These lists are fields that outlive a rebuilt view, so they are cleared before being
        // refilled. Without the clear, a second onCreateView on the same instance would list every
        // option twice.
        liPeriod.clear();
        liPeriod.add("H");
        liPeriod.add("D");
        liPeriod.add("W");
        liPeriod.add("M");
        liValue.clear();
        liValue.add(1);
        liValue.add(2);
        liGraph.clear();
        liGraph.add("G");
        liGraph.add("T");
        spnPeriod.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liPeriod));
        spnValue.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_image_spinner3, liValue));
        spnGraph.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, liGraph));

        // A new period empties the chart and table at once, then requests history for that code.
        // For example, picking W sends DeviceId together with "W".
        spnPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ResetChart();
                dm2081_GetDeviceChart.Set(bunArgs.getInt("DeviceId"), spnPeriod.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Switching between kWh and money needs no new data: the chart is redrawn from the rows
        // already held in dtChart.
        spnValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                DrawChart(dtChart);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The graph and the table share the same space and only one is visible. GONE is used so
        // the hidden one takes up no room.
        spnGraph.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (spnGraph.getSelectedItem().toString().charAt(0)) {
                    case 'G':
                        llChart.setVisibility(View.VISIBLE);
                        llTable.setVisibility(View.GONE);
                        break;

                    case 'T':
                        llChart.setVisibility(View.GONE);
                        llTable.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The device info request is always sent. Its reply, 1008, is only checked for
        // SuccessFlag.
        dm1008_GetDeviceInfo.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
        // When the bundle holds frg_info_chart_only, the earlier spinner choices are restored by
        // looking up their positions. For example, Period "D" gives position 1 and Value 2 gives
        // position 1. Otherwise each spinner starts at its first entry.
        if(bunArgs.containsKey("frg_info_chart_only")) {
            spnPeriod.setSelection(liPeriod.indexOf(bunArgs.getString("Period")));
            spnValue.setSelection(liValue.indexOf(bunArgs.getInt("Value")));
            spnGraph.setSelection(liGraph.indexOf(bunArgs.getString("Graph")));
        } else {
            spnPeriod.setSelection(0);
            spnValue.setSelection(0);
            spnGraph.setSelection(0);
        }

        // The schema for code 2081 is used for history from either source. The adapter binds the
        // three row views in this order: date, kWh, price.
        dtChart = clsGlobal.CreateSpecificDataSchema(2081);
        List<Integer> ViewIdHolder =  new ArrayList<Integer>();
        ViewIdHolder.add(R.id.info_row_txt_datetime);
        ViewIdHolder.add(R.id.info_row_txt_kwh);
        ViewIdHolder.add(R.id.info_row_txt_price);

        ListView lv = (ListView)Parent.findViewById(R.id.info_lv);
        adapter = new clsMyAdapter(lv, dtChart, 20000, R.layout.vw_info_row, ViewIdHolder);

        // The header row reuses the row view ids. Its tags are cleared and its texts are replaced
        // with translated captions.
        LinearLayout ll = (LinearLayout) Parent.findViewById(R.id.info_ll_header);
        TextView tv1 = (TextView) ll.findViewById(R.id.info_row_txt_datetime);
        tv1.setTag(null);
        tv1.setText(clsGlobal.Kamus("Date"));

        TextView tv2 = (TextView) ll.findViewById(R.id.info_row_txt_kwh);
        tv2.setTag(null);
        tv2.setText(clsGlobal.Kamus("KWH"));

        TextView tv3 = (TextView) ll.findViewById(R.id.info_row_txt_price);
        tv3.setTag(null);
        tv3.setText(clsGlobal.Kamus("Cost"));

        // E and P devices read power through 2124, whose reply also carries voltage and current,
        // so the volt/current row is shown. L and S devices use 2083, whose handler reads no
        // voltage or current, so that row is removed from the layout.
        switch (clsMgrDevice_s.GetType(bunArgs.getInt("DeviceId")).charAt(0)) {
            case 'E':
            case 'P':
                dm2124_GetDeviceWatt.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
                Parent.findViewById(R.id.info_ll_voltcurr).setVisibility(View.VISIBLE);
                break;

            case 'L':
            case 'S':
                dm2083_GetDeviceWatt.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
                Parent.findViewById(R.id.info_ll_voltcurr).setVisibility(View.GONE);
                break;
        }

		return Parent;
	}
	
	/**
	 * Handles clicks from the action bar, the screen buttons and the popup buttons; each of them
	 * was wired to the shared onClick.
	 */
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
			case R.id.info_btnt_set_watt:
				ShowWatt();
				break;

			case R.id.info_btnt_set_price:
				ShowPrice();
                break;

            case R.id.info_btnt_reset:
                // Asks for the device history to be reset. A successful 2084 reply then triggers a
                // fresh history request for the selected period.
                dm2084_ResetChart.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
                break;

			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
				GoBack();
				break;

			case R.id.pop_up_edittext_btnt_no:
				if (dlg != null)
					dlg.dismiss();
				break;

			case R.id.pop_up_edittext_btnt_yes:
				// Empty or unparsable input is refused and the keyboard is reopened. The dialog stays open.
				if (etPopup.getText() == null || etPopup.getText().toString().equals("")) {
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
					clsGlobal.ShowKeyboard(etPopup);
				} else {
                    // Double.valueOf accepts text such as "12.5" or "-3". Text such as "12,5"
                    // throws, shows the same error, and the break leaves the switch with the popup
                    // still open.
                    Double Result;
                    try {
                        Result = Double.valueOf(etPopup.getText().toString());
                    } catch (NumberFormatException e) {
                        clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
                        clsGlobal.ShowKeyboard(etPopup);
                        break;
                    }
					// IsWatt was set when the popup opened, so the value goes to 2082 for power or
					// 2087 for price. For example, 0.25 entered in the price popup sends
					// {DeviceId, 0.25} through 2087.
					if (IsWatt) {
                        dm2082_SetDeviceWatt.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId"), Result}});
                    }
					else
						dm2087_SetDevicePrice.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId"), Result}});
					// Dismissing runs the listener that clears dlg, which lets the next ShowWatt
					// or ShowPrice call open a new popup.
					if (dlg != null)
						dlg.dismiss();
				}
				break;
		}
	}

	/**
	 * Updates the screen from replies keyed by message what. For every code except 1009, 1010,
	 * 1011, 1012 and 2081, a reply whose arg1 is 20003 is ignored. Every message is passed to the
	 * base class afterwards.
	 */
	@Override
	public void HandleMsg(Message _msg){

		switch (_msg.what) {
            case 1008:
                if(_msg.arg1 != 20003) {
                    // Only SuccessFlag in the first row is checked. Any value other than "Y" shows
                    // a failure toast.
                    if (!((clsDataTable) _msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                        clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;

            // No manager in this class is built with 1009, 1010 or 1011. Each value is cast to
            // Double and shown with its unit, so 220.0 becomes "220.0 V".
            case 1009:
                clsDataTable.DataRow dr1009 = ((clsDataTable)_msg.obj).GetDataRows(0);
                tvVoltage.setText(((Double)dr1009.GetData("Voltage")).toString() + " V");
                break;

            case 1010:
                clsDataTable.DataRow dr1010 = ((clsDataTable)_msg.obj).GetDataRows(0);
                tvCurrent.setText(((Double)dr1010.GetData("Current")).toString() + " A");
                break;

            case 1011:
                clsDataTable.DataRow dr = ((clsDataTable)_msg.obj).GetDataRows(0);
                // Both this case and the 2083 and 2124 cases write tvPower, so whichever reply
                // arrives last is what the user sees.
                CurrentWatt = (Double)dr.GetData("Power");
                tvPower.setText(String.format("%s W", CurrentWatt.toString()));
                break;

            case 1012:
            case 2081:
                // The rows are cleared and then copied into the same dtChart instance, so the
                // adapter bound to it sees the new rows. The chart is then rebuilt and the list
                // redrawn.
                dtChart.Clear();
                ((clsDataTable)_msg.obj).CopyTo(dtChart);
                DrawChart(dtChart);
                adapter.RefreshDisplay();
                break;

            case 1017:
            case 2084:
                if(_msg.arg1 != 20003) {
                    // On success, history is read again for the currently selected period, so the
                    // chart reflects the reset. On failure, only a toast is shown.
                    if (((clsDataTable) _msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        dm2081_GetDeviceChart.Set(bunArgs.getInt("DeviceId"), spnPeriod.getSelectedItem());
                    } else
                        clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;

            case 2082:
                if(_msg.arg1 != 20003) {
                    // A successful power write is followed by a read-back, so tvPower and
                    // DeviceWatt show the stored value. A failed write is not reported.
                    if (((clsDataTable) _msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        dm2083_GetDeviceWatt.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
                    }
                }
                break;

            case 2083:
                if(_msg.arg1 != 20003) {
                    clsDataTable.DataRow dr1083 = ((clsDataTable) _msg.obj).GetDataRows(0);
                    // DeviceWatt from this reply is what ShowWatt later puts into the popup.
                    DeviceWatt = (Double) dr1083.GetData("Watt");
                    ConsumeWatt = (Double) dr1083.GetData("Consume");
                    tvPower.setText(String.format("%s W", DeviceWatt.toString()));
                    tvConsume.setText(String.format("%s kwH", ConsumeWatt.toString()));
                }
                break;

            case 2087:
                if(_msg.arg1 != 20003) {
                    if (((clsDataTable) _msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        dm2088_GetDevicePrice.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
                    }
                }
                break;

            case 2088:
                if(_msg.arg1 != 20003) {
                    clsDataTable.DataRow dr2088 = ((clsDataTable) _msg.obj).GetDataRows(0);
                    // A price of 0.25 shows as "0.25/KWh". ShowPrice strips that "/KWh" suffix to
                    // prefill its popup, so the two formats must stay in step.
                    tvPrice.setText(String.format("%s/KWh", dr2088.GetData("Price").toString()));
                }
                break;

            case 2124:
                if(_msg.arg1 != 20003) {
                    clsDataTable.DataRow dr2124 = ((clsDataTable) _msg.obj).GetDataRows(0);
                    DeviceWatt = (Double)dr2124.GetData("Watt");
                    ConsumeWatt = (Double)dr2124.GetData("Consume");
                    tvPower.setText(String.format("%s W", DeviceWatt.toString()));
                    tvConsume.setText(String.format("%s kwH", ConsumeWatt.toString()));
                    // Voltage 230.0 and current 0.5 show as "230.0 V/0.5 A".
                    tvVoltCurr.setText(String.format("%s V/%s A", ((Double)dr2124.GetData("Voltage")).toString(), ((Double)dr2124.GetData("Current")).toString()));
                }
                break;
        }
				
		super.HandleMsg(_msg);
	}

	/**
	 * Turns period codes into translated labels. The adapter is constructed with
	 * vw_custom_image_spinner3, but every row, closed or dropped down, is inflated fresh from
	 * vw_custom_textview_spinner2, and convertView is ignored.
	 */
	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context context, int txtViewResourceId, List<String> objects) {
			super(context, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView,ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);

			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
            // Reads liPeriod directly rather than through getItem. It is the same list passed to
            // super, so the positions match. A code outside H, D, W and M gets an empty label.
            switch (liPeriod.get(position).charAt(0)) {
				case 'H':
					text = clsGlobal.Kamus("Hchart");
					break;
				case 'D':
					text = clsGlobal.Kamus("Dchart");
					break;
				case 'W':
					text = clsGlobal.Kamus("Wchart");
					break;
				case 'M':
					text = clsGlobal.Kamus("Mchart");
					break;
			}
			main_text.setText(text);
			
			return mySpinner;
		}
	}
	/**
	 * Same pattern for the value spinner: 1 gets the KWH label, 2 gets the Dollar label, and any
	 * other number gets an empty label.
	 */
	public class MyAdapter2 extends ArrayAdapter {
		public MyAdapter2(Context context, int txtViewResourceId, List<Integer> objects) {
			super(context, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView,ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);

			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
			switch (liValue.get(position))
			{
                case 1:
					text = clsGlobal.Kamus("KWH");
					break;
				case 2:
					text = clsGlobal.Kamus("Dollar");
					break;
			}
			main_text.setText(text);
			
			return mySpinner;
		}
	}
	/**
	 * Same pattern for the graph spinner: G gets the Graph label, T gets the Table label.
	 */
	public class MyAdapter3 extends ArrayAdapter {
		public MyAdapter3(Context context, int txtViewResourceId, List<String> objects) {
			super(context, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView,ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);

			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			String text = "";
			switch (liGraph.get(position).charAt(0)) {
				case 'G':
					text = clsGlobal.Kamus("Graph");
					break;
				case 'T':
					text = clsGlobal.Kamus("Table");
					break;
			}
			main_text.setText(text);

			return mySpinner;
		}
	}

    /**
     * Opens the power popup only when no popup is open. It sets IsWatt so that Yes sends through
     * 2082. The field is prefilled with DeviceWatt, which reads "0.0" until a 2083 or 2124 reply
     * arrives.
     */
    void ShowWatt() {
        if (dlg == null) {
            IsWatt = true;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edittext);
            etPopup = (EditText) vw.findViewById(R.id.pop_up_edittext_et);
            etPopup.setInputType(8194);
            vw.findViewById(R.id.pop_up_edittext_btnt_no).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_edittext_btnt_yes).setOnClickListener(onClick);

            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_edittext_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Power"));
            etPopup.setText(String.valueOf(DeviceWatt));

            // The dismiss listener clears dlg, which is what reopens the guard above for the next
            // popup.
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Opens the price popup only when no popup is open; IsWatt is false, so Yes sends through
     * 2087. The field is prefilled from the shown price, so "0.25/KWh" becomes "0.25".
     */
    void ShowPrice() {
        if (dlg == null) {
            IsWatt = false;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edittext);
            etPopup = (EditText) vw.findViewById(R.id.pop_up_edittext_et);
            etPopup.setInputType(8194);
            vw.findViewById(R.id.pop_up_edittext_btnt_no).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_edittext_btnt_yes).setOnClickListener(onClick);

            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_edittext_txt_title);
            tvTitle.setText(clsGlobal.Kamus("PricePerKWH"));
            etPopup.setText(tvPrice.getText().toString().replace("/KWh", ""));

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Replaces any existing chart with a new cvLineChart, built from the rows and the selected
     * value and period codes. A null argument leaves the chart untouched. The local dtChart hides
     * the field of the same name.
     */
    void DrawChart(Object odtChart) {
        if (odtChart != null) {
            clsDataTable dtChart = (clsDataTable) odtChart;
            if (llChart != null) {
                llChart.removeAllViews();
                LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cvLineChart cvCandle = new cvLineChart(getActivity(), dtChart, "", (Integer)spnValue.getSelectedItem(), (String)spnPeriod.getSelectedItem());
                cvCandle.setLayoutParams(chartParams);
                // A click on the chart opens the full-screen chart fragment. It passes a copy of
                // bunArgs plus the current Period, Value and Graph choices, which are the keys
                // onCreateView reads back when the bundle holds frg_info_chart_only.
                cvCandle.addTouchEventListener(new ChartTouchListener() {
                    public Object clone() {return null;}
                    public void touchPressed(MotionEvent mev) {}
                    public void touchClicked(MotionEvent mev) {
                        llChart.removeAllViews();
                        clsMyFragment f = new frg_info_chart_only();
                        // Copying the Bundle keeps the added keys out of this fragment's own
                        // bundle.
                        f.bunArgs = new Bundle(bunArgs);
                        f.bunArgs.putString("Period", (String)spnPeriod.getSelectedItem());
                        f.bunArgs.putInt("Value", (Integer)spnValue.getSelectedItem());
                        f.bunArgs.putString("Graph", (String)spnGraph.getSelectedItem());
                        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                    }
                    public void touchReleased(MotionEvent mev) {}
                    public void touchDragged(MotionEvent mev) {}
                    public void touchMoved(MotionEvent mev) {}
                });
                llChart.addView(cvCandle);
            }
        }
    }

    /**
     * Empties the rows, draws a blank chart and refreshes the table before new history arrives, so
     * the previous period's data is not shown in the meantime.
     */
    void ResetChart() {
        dtChart.Clear();
        DrawChart(dtChart);
        adapter.RefreshDisplay();
    }

	@Override
	public void OnActionBarBack() {		
		GoBack();
	}
	
	/**
	 * Returns to the device menu and passes only DeviceType. It relies on the new fragment's
	 * bunArgs already existing, since the Bundle is written into, not created.
	 */
	void GoBack(){
		clsMyFragment f = new frg_menu_device();
		f.bunArgs.putString("DeviceType", bunArgs.getString("DeviceType"));

		clsGlobal.ChangeFragment(R.id.frame_1_main, f);
	}
}
