/*
 * Shows the log entries for one chosen day, limited to a start hour, an end hour and a log type.
 * Changing the date or either hour spinner sends a new request through the 2100 data manager. That
 * request carries the day as yyyyMMdd plus the two selected hours. Each reply reaches HandleMsg,
 * which loads the rows into the list adapter and then applies the chosen type filter again.
 * Changing the type only refilters rows already held and never requests new data. IsFirst keeps
 * the spinner callbacks silent until the first reply is handled, and GoBack picks the return
 * screen from the optional LogType argument.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * bunArgs, read for the optional LogType argument in onCreateView and GoBack, is inherited from
 * clsMyFragment.
 */
public class frg_setup_log extends clsMyFragment {
    clsMyAdapter adapter;
    clsDataManager dm2100_GetLog;

    Spinner spnStartTime, spnEndTime, spnType;
    TextView tvDate;

    /**
     * Filled with the hours 0 to 23 in onCreateView, so a spinner position equals the hour it
     * shows; both hour spinners and MyAdapter read this one list.
     */
    List<Integer> liTime = new ArrayList<Integer>();
    /**
     * The order of these codes matters: onCreateView selects index 6 for Door Lock, which only
     * works while G stays seventh after Z, A, B, C, D and F.
     */
    List<String> liType = new ArrayList<String>();
    /**
     * Stays true until HandleMsg processes the first reply, so spinner selections made during
     * setup send no requests and apply no filters.
     */
    boolean IsFirst = true;

    @Override
    public void onDestroyView() {
        // Both objects are created only in onCreateView, so the null checks cover a view torn down
        // before they exist.
        if (dm2100_GetLog != null)
            dm2100_GetLog.Destroy();
        if (adapter != null)
            adapter.Destroy();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View Parent = clsGlobal.Inflate(R.layout.frg_setup_log, container, false);

        // Action Bar
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("label00102"));

        // HandleMsg handles replies under msg.what 2100, the same number given here.
        dm2100_GetLog = new clsDataManager((short)2100);
        dm2100_GetLog.SetOnUpdateDataListener(onUpdateData);

        // Adds one entry per hour, so position 0 holds 0 and position 23 holds 23.
        liTime.add(0);
        liTime.add(1);
        liTime.add(2);
        liTime.add(3);
        liTime.add(4);
        liTime.add(5);
        liTime.add(6);
        liTime.add(7);
        liTime.add(8);
        liTime.add(9);
        liTime.add(10);
        liTime.add(11);
        liTime.add(12);
        liTime.add(13);
        liTime.add(14);
        liTime.add(15);
        liTime.add(16);
        liTime.add(17);
        liTime.add(18);
        liTime.add(19);
        liTime.add(20);
        liTime.add(21);
        liTime.add(22);
        liTime.add(23);

        // Z=Show All, A=User, B=Device, C=Wizard, D=Sensor, F=User Profile, G=Door Lock
        liType.add("Z");
        liType.add("A");
        liType.add("B");
        liType.add("C");
        liType.add("D");
        liType.add("F");
        liType.add("G");

        spnStartTime = (Spinner) Parent.findViewById(R.id.setup_log_spn_start_time);
        // Both hour spinners share liTime, so a selected item is the hour as an Integer and is
        // sent as is in each request.
        spnStartTime.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liTime));

        spnEndTime = (Spinner) Parent.findViewById(R.id.setup_log_spn_end_time);
        spnEndTime.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liTime));

        spnType = (Spinner) Parent.findViewById(R.id.setup_log_spn_type);
        spnType.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liType));

        // The default range is the whole day: start at position 0 (hour 0) and end at
        // liTime.size() - 1, which is 24 - 1 = 23.
        spnStartTime.setSelection(0);
        spnEndTime.setSelection(liTime.size() - 1);
        spnType.setSelection(0);

        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.row_setup_log_txt_by_user);
        ViewIdHolder.add(R.id.row_setup_log_txt_detail);
        ViewIdHolder.add(R.id.row_setup_log_txt_log_type);
        ViewIdHolder.add(R.id.row_setup_log_txt_time);

        ListView lv = (ListView) Parent.findViewById(R.id.setup_log_lv);
        // The list is bound to dm2100_GetLog.dtData, so a reply loaded by ProcessPacketData
        // appears only after HandleMsg calls UpdateFilterTable and RefreshDisplay.
        adapter = new clsMyAdapter(lv, dm2100_GetLog.dtData, 20000, R.layout.vw_row_setup_log, ViewIdHolder);

        Parent.findViewById(R.id.setup_log_ll_date).setOnClickListener(onClick);
        tvDate = (TextView) Parent.findViewById(R.id.setup_log_txt_date);
        // cal holds the day used in every request and must be set before any listener or the date
        // dialog reads it; Calendar months start at zero, so March gives 2 and is shown and sent
        // as 3.
        cal = Calendar.getInstance();
        tvDate.setText(clsGlobal.DateConverter(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH)));


        // Each request reads cal and both spinners again, so changing one hour keeps the other
        // hour and the chosen date.
        spnStartTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adView, View view, int i, long l) {
                // Skipped before the first reply, so selection callbacks during setup do not start
                // a second request alongside the initial one below.
                if (!IsFirst) {
                    dm2100_GetLog.Set(new Object[]{
                            new Object[] {
                                    clsGlobal.ConvertDateToyyyyMMdd(
                                            cal.get(Calendar.YEAR),
                                            cal.get(Calendar.MONTH) + 1,
                                            cal.get(Calendar.DAY_OF_MONTH)),
                                    spnStartTime.getSelectedItem(),
                                    spnEndTime.getSelectedItem()
                            }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnEndTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adView, View view, int i, long l) {
                if (!IsFirst) {
                    dm2100_GetLog.Set(new Object[]{
                            new Object[] {
                                    clsGlobal.ConvertDateToyyyyMMdd(
                                            cal.get(Calendar.YEAR),
                                            cal.get(Calendar.MONTH) + 1,
                                            cal.get(Calendar.DAY_OF_MONTH)),
                                    spnStartTime.getSelectedItem(),
                                    spnEndTime.getSelectedItem()
                            }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adView, View view, int i, long l) {
                if (!IsFirst) {
                    // The Z (show all) choice passes an empty value instead of its letter; every
                    // other choice passes its one-letter code as the LogType filter value.
                    if (spnType.getSelectedItem().toString().equalsIgnoreCase("Z")) {
                        adapter.Filter(1, new String[] {"LogType"}, "");
                    } else {
                        adapter.Filter(1, new String[] {"LogType"}, spnType.getSelectedItem().toString());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Opening with a LogType starting with G preselects Door Lock; any other letter leaves
        // Show All. The listener ignores this selection while IsFirst is true, so the filter first
        // takes effect when HandleMsg reads spnType after the first reply.
        if (bunArgs.containsKey("LogType")) {
            switch (bunArgs.getString("LogType").charAt(0)) {
                case 'G':
                    spnType.setSelection(6); // Door Lock
                    break;
            }
        }

        // The initial request covers today from hour 0 to hour 23, using the default spinner
        // selections made above.
        dm2100_GetLog.Set(new Object[] {
                new Object[] {
                    clsGlobal.ConvertDateToyyyyMMdd(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DAY_OF_MONTH)),
                    spnStartTime.getSelectedItem(),
                    spnEndTime.getSelectedItem()
                }
        });

        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.setup_log_ll_date:
                // DatePickerDialog takes a zero-based month, so cal's month is passed unchanged
                // here, while the label and the request add one.
                DatePickerDialog dpiDlg = new DatePickerDialog(clsGlobal.actMain, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dpiDlg.show();
                break;
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
        }
    }

    /**
     * Shared by onCreateView, the three listeners and the date dialog, so every request uses the
     * date the user last picked.
     */
    Calendar cal;

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Keeps the current hour, minute and second and changes only the date.
                    cal.set(year, monthOfYear, dayOfMonth, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                    tvDate.setText(clsGlobal.DateConverter(year, (monthOfYear + 1), dayOfMonth));

                    // Unlike the spinner listeners, this is not guarded by IsFirst, so picking a
                    // date always sends a request.
                    dm2100_GetLog.Set(new Object[]{
                            new Object[] {
                                    clsGlobal.ConvertDateToyyyyMMdd(
                                            cal.get(Calendar.YEAR),
                                            cal.get(Calendar.MONTH) + 1,
                                            cal.get(Calendar.DAY_OF_MONTH)),
                                    spnStartTime.getSelectedItem(),
                                    spnEndTime.getSelectedItem()
                            }
                    });
                }
            };

    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 2100:
                switch (msg.arg1) {
                    // A reply with arg1 20003 is dropped without processing, and IsFirst stays as
                    // it was.
                    case 20003:
                        break;

                    default:
                        // Clearing IsFirst here enables the spinner listeners once the first data
                        // has been handled.
                        IsFirst = false;
                        dm2100_GetLog.ProcessPacketData(msg.obj, dm2100_GetLog.iViewId, msg.arg1);
                        adapter.UpdateFilterTable();
                        adapter.RefreshDisplay();

                        // The type filter is applied after every load so the chosen type still
                        // holds over the newly loaded rows.
                        if (spnType.getSelectedItem().toString().equalsIgnoreCase("Z")) {
                            adapter.Filter(1, new String[] {"LogType"}, "");
                        } else {
                            adapter.Filter(1, new String[] {"LogType"}, spnType.getSelectedItem().toString());
                        }
                        break;
                }
                break;

            case 7616:
                // Message 7616 only reapplies the current type filter to the rows already held,
                // with no new request.
                if (spnType.getSelectedItem().toString().equalsIgnoreCase("Z")) {
                    adapter.Filter(1, new String[] {"LogType"}, "");
                } else {
                    adapter.Filter(1, new String[] {"LogType"}, spnType.getSelectedItem().toString());
                }
                break;
        }
    }

    /**
     * Shows each hour as its number followed by ":00", for example 7 as "7:00", in both the closed
     * spinner and its drop-down list.
     */
    public class MyAdapter extends ArrayAdapter {
        public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is never reused.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
            main_text.setText(liTime.get(position).toString() + ":00");
            return mySpinner;
        }
    }

    /**
     * Shows each one-letter type code as a translated label from clsGlobal.Kamus, in both the
     * closed spinner and its drop-down list.
     */
    public class MyAdapter2 extends ArrayAdapter {
        public MyAdapter2(Context ctx, int txtViewResourceId, List<String> objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
            // A code with no matching case keeps the text the layout gives the TextView.
            switch (liType.get(position).toString().charAt(0)) {
                case 'Z':
                    main_text.setText(clsGlobal.Kamus("Show All"));
                    break;
                case 'A':
                    main_text.setText(clsGlobal.Kamus("User"));
                    break;
                case 'B':
                    main_text.setText(clsGlobal.Kamus("Device"));
                    break;
                case 'C':
                    main_text.setText(clsGlobal.Kamus("Wizard"));
                    break;
                case 'D':
                    main_text.setText(clsGlobal.Kamus("Sensor"));
                    break;
                case 'F':
                    main_text.setText(clsGlobal.Kamus("User Profile"));
                    break;
                case 'G':
                    main_text.setText(clsGlobal.Kamus("Door Lock"));
                    break;
            }
            return mySpinner;
        }
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * A screen opened with LogType returns to the device menu; otherwise it returns to the setup
     * screen.
     */
    void GoBack() {
        if (bunArgs.containsKey("LogType")) {
            clsMyFragment f = new frg_menu_device();
            switch (bunArgs.getString("LogType").charAt(0)) {
                case 'G':
                    // Returning from the Door Lock log passes DeviceType K to the device menu.
                    f.bunArgs.putString("DeviceType", "K");
                    break;
            }

            clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
        } else {
            clsMyFragment f = new frg_setup();
            clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
        }
    }
}
