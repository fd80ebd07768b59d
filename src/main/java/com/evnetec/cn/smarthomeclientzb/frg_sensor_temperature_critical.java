/*
 * Sets a sensor's critical temperature together with a wizard choice and a set of ticked users.
 * onCreateView builds the user list over a copy of clsGlobal.dtUser, fills the wizard spinner and
 * requests code 2120. The reply fills the field in the current unit, selects the wizard and ticks
 * the listed users. Yes validates the field, converts it to tenths of a degree Celsius, and sends
 * code 2122 with the wizard and the ticked user ids. A reply flagged "Y", like No or back, returns
 * to the temperature screen with the sensor id and unit state. The checkbox converts the field
 * text between Celsius and Fahrenheit in place.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class frg_sensor_temperature_critical extends clsMyFragment {
    long SensorId;
    clsDataManager dm2120_GetTempDetail, dm2122_SaveCritical;
    EditText etTemp;
    TextView tvUnit;
    CheckBox chkCelcFarh;
    Spinner spnWizard;
    /**
     * Holds wizard ids in spinner order. onCreateView puts -1 at position 0 for "None", so a list
     * position equals a spinner position and indexOf maps an id back to a selection.
     */
    List<Integer> liWizard = new ArrayList<Integer>();
    /**
     * These are the rows behind the user list. A row's CheckMark is "A" when ticked and "I" when
     * unticked, and rows holding "A" when Yes is pressed are the ones sent.
     */
    clsDataTable dtUserTemp;
    clsMyAdapter adapter;

    @Override
    public void onDestroyView() {
        if (dm2120_GetTempDetail != null) {
            dm2120_GetTempDetail.Destroy();
            dm2120_GetTempDetail = null;
        }
        if (dm2122_SaveCritical != null) {
            dm2122_SaveCritical.Destroy();
            dm2122_SaveCritical = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_sensor_temperature_critical, container, false);

        SensorId = bunArgs.getLong("SensorId");

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_celcfarh);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_txt_back).setOnClickListener(onClick);
        chkCelcFarh = (CheckBox) ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_chk_celcfarh);
        chkCelcFarh.setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_celcfarh_txt_title);
        tv.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId));

        dm2120_GetTempDetail = new clsDataManager((short) 2120);
        dm2120_GetTempDetail.SetOnUpdateDataListener(onUpdateData);
        dm2122_SaveCritical = new clsDataManager((short) 2122);
        dm2122_SaveCritical.SetOnUpdateDataListener(onUpdateData);

        // The table comes from Copy() rather than being clsGlobal.dtUser itself. In this code,
        // CheckMark is written only on these copied rows.
        dtUserTemp = clsGlobal.dtUser.Copy();
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.mode_notification_row_ll_main);
        ViewIdHolder.add(R.id.mode_notification_row_chk_select);
        ViewIdHolder.add(R.id.mode_notification_row_img_icon);
        ViewIdHolder.add(R.id.mode_notification_row_txt_user_id);
        ViewIdHolder.add(R.id.mode_notification_row_txt_user_name);
        ListView lv = (ListView) Parent.findViewById(R.id.sensor_temperature_critical_lv_user_list);
        adapter = new clsMyAdapter(lv, dtUserTemp, 20001, R.layout.vw_mode_notification_row, ViewIdHolder);
        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
            @Override
            public void OnListViewItemClick(AdapterView<?> dataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
                CheckBox chk = null;
                // A tap anywhere else in the row flips its checkbox by hand. A tap on the checkbox
                // itself has already flipped it, so its state is just read. Either way, the row's
                // CheckMark then follows the box.
                switch (SubItemView.getId()) {
                    case R.id.mode_notification_row_ll_main:
                    case R.id.mode_notification_row_img_icon:
                    case R.id.mode_notification_row_txt_user_id:
                    case R.id.mode_notification_row_txt_user_name:
                        chk = (CheckBox) ItemView.findViewById(R.id.mode_notification_row_chk_select);
                        if (chk == null) return;
                        chk.setChecked(!chk.isChecked());
                        break;
                    case R.id.mode_notification_row_chk_select:
                        chk = (CheckBox) SubItemView;
                        break;
                }
                drSelected.SetData("CheckMark", chk.isChecked() ? "A" : "I");
            }
        });

        liWizard = clsMgrWizard_s.GetWizardListForSpinner();
        // Position 0 becomes -1, which MyAdapter draws as "None", and the selection starts there.
        liWizard.add(0, -1);
        spnWizard = (Spinner) Parent.findViewById(R.id.sensor_temperature_critical_spn_wizard);
        spnWizard.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liWizard));
        spnWizard.setSelection(0);

        etTemp = (EditText) Parent.findViewById(R.id.sensor_temperature_critical_et_temperature);
        tvUnit = (TextView) Parent.findViewById(R.id.sensor_temperature_critical_et_temperature_unit);
        Parent.findViewById(R.id.sensor_temperature_critical_btnt_yes).setOnClickListener(onClick);
        Parent.findViewById(R.id.sensor_temperature_critical_btnt_no).setOnClickListener(onClick);


        // The checkbox state comes from the opening screen. OnViewClick then sets the unit label
        // and hint, and converts nothing because the field is still empty.
        chkCelcFarh.setChecked(bunArgs.getBoolean("IsCelcius"));
        OnViewClick(chkCelcFarh);

        // The reply fills the field, the wizard and the ticked users; see HandleMsg.
        dm2120_GetTempDetail.Set(new Object[]{new Object[]{SensorId}});
        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_celcfarh_txt_back:
            case R.id.action_bar_back_title_celcfarh_btni_back:
                GoBack();
                break;
            case R.id.sensor_temperature_critical_btnt_no:
                GoBack();
                break;
            case R.id.sensor_temperature_critical_btnt_yes:
                // For invalid input, CekValid has already shown a toast and the keyboard, so
                // nothing is sent.
                if (CekValid() == false) break;

                Vector<Object[]> vecUser = new Vector<Object[]>();
                clsDataTable.DataRow dr;
                // Each ticked user becomes a one-element array holding its UserId; rows whose
                // CheckMark is null or "I" are skipped.
                for (int i = 0; i < dtUserTemp.Count(); i++) {
                    dr = dtUserTemp.GetDataRows(i);
                    if (dr.GetData("CheckMark") != null && dr.GetData("CheckMark").equals("A")) {
                        Object[] obLoop = {dr.GetData("UserId")};
                        vecUser.add(obLoop);
                    }
                }

                // Fahrenheit input is turned into Celsius first, then scaled to tenths and rounded
                // by "%.0f", so 77.0 °F gives 25.0 and then 250. CekValid limits input to 0–100 °C
                // or 32–212 °F, so the result lies in 0–1000 and fits a Short.
                Double temperature = Double.valueOf(etTemp.getText().toString());
                if (chkCelcFarh.isChecked()) temperature = ((temperature - 32) * 5d / 9d);
                temperature = temperature * 10d;
                Short val = Short.valueOf(String.format("%.0f", temperature));
                // The argument row order is: sensor id, critical value in tenths of °C, selected
                // wizard id (-1 for None), number of users, then the user vector.
                dm2122_SaveCritical.Set(new Object[]{new Object[]{SensorId, val, spnWizard.getSelectedItem(), vecUser.size(), vecUser}});
                break;
            case R.id.action_bar_back_title_celcfarh_chk_celcfarh:
                Double Celcius, Farentheit;
                // The checkbox has already changed when this runs. Unchecked therefore means the
                // field holds Fahrenheit to turn into Celsius, and checked means the reverse: 25.0
                // becomes 77.0, and 77.0 becomes 25.0. Locale.US keeps a decimal point so
                // Double.valueOf can read the text again.
                if (!chkCelcFarh.isChecked()) {
                    tvUnit.setText("°C");
                    etTemp.setHint("0-100");
                    if (etTemp.getText() != null && !etTemp.getText().toString().equals("")) {
                        Celcius = ((Double.valueOf(etTemp.getText().toString()) - 32) * 5d / 9d);
                        etTemp.setText(String.format(Locale.US, "%.1f", Celcius));
                    }
                } else {
                    tvUnit.setText("°F");
                    etTemp.setHint("32-212");
                    if (etTemp.getText() != null && !etTemp.getText().toString().equals("")) {
                        Farentheit = (Double.valueOf(etTemp.getText().toString()) * 9d / 5d) + 32;
                        etTemp.setText(String.format(Locale.US, "%.1f", Farentheit));
                    }
                }
                break;
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        clsDataTable dt;
        clsDataTable.DataRow dr, drFind;
        switch (msg.what) {
            case 2120:
                if (msg.arg1 == 20003) break;
                dt = (clsDataTable) msg.obj;
                dr = dt.GetDataRows(0);
                // TemperatureCritical is in tenths of °C, so 300 shows as 30.0, or as 86.0 when
                // the checkbox is set.
                if (!chkCelcFarh.isChecked()) {
                    etTemp.setText(String.format(Locale.US, "%.1f", (Short) dr.GetData("TemperatureCritical") * 1d / 10d));
                } else {
                    tvUnit.setText("°F");
                    Double Farentheit = ((((Short) dr.GetData("TemperatureCritical") * 1d / 10d) * 9d / 5d) + 32);
                    etTemp.setText(String.format(Locale.US, "%.1f", Farentheit));
                }
                // Selects the spinner position holding the returned wizard id.
                spnWizard.setSelection(liWizard.indexOf(dr.GetData("TemperatureCriticalWizard")));
                // Each user in the NoUserNotify table is looked up in dtUserTemp by UserId and
                // ticked. Ids not found are skipped, and other rows keep their current mark;
                // RefreshDisplay then redraws the checkboxes.
                clsDataTable dtTemp = (clsDataTable) dr.GetData("NoUserNotify");
                for (int i = 0; i < dtTemp.Count(); i++) {
                    dr = dtTemp.GetDataRows(i);
                    drFind = dtUserTemp.Find(dr.GetData("UserId"));
                    if (drFind != null) drFind.SetData("CheckMark", "A");
                }
                adapter.RefreshDisplay();
                break;

            case 2122:
                if (msg.arg1 == 20003)
                    break;
                dt = (clsDataTable) msg.obj;
                dr = dt.GetDataRows(0);
                // Only "Y" counts as success and leaves the screen. Any other flag shows a toast
                // and keeps the entered values.
                if (dr.GetData("SuccessFlag").equals("Y")) {
                    GoBack();
                } else {
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;
        }
        super.HandleMsg(msg);
    }

    /**
     * Empty text shows Err00015. Otherwise the value must lie within the inclusive range for the
     * unit shown, 0–100 °C or 32–212 °F, which matches the field hint. Unparsable text becomes
     * -1000, which falls outside both ranges and so reports Err00060 like any out-of-range number.
     */
    boolean CekValid() {
        boolean Valid = false;
        if (etTemp.getText() == null || etTemp.getText().toString().equals("")) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etTemp);
        } else {
            Valid = true;
            Double val;
            try {
                val = Double.valueOf(etTemp.getText().toString());
            } catch (NumberFormatException e) {
                val = -1000d;
            }
            if (!chkCelcFarh.isChecked()) {
                if (val < 0 || val > 100) {
                    clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00060")));
                    clsGlobal.ShowKeyboard(etTemp);
                    Valid = false;
                }
            } else {
                if (val < 32 || val > 212) {
                    clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00060")));
                    clsGlobal.ShowKeyboard(etTemp);
                    Valid = false;
                }
            }
        }
        return Valid;
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Reopens the temperature screen with the sensor id and checkbox state, so it shows the same
     * unit it was left in.
     */
    void GoBack() {
        clsMyFragment f = new frg_sensor_temperature();
        f.bunArgs.putLong("SensorId", SensorId);
        f.bunArgs.putBoolean("IsCelcius", chkCelcFarh.isChecked());
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }

    /**
     * Draws the wizard spinner by reading the outer liWizard, the same list given to the
     * constructor. An id of -1 shows "None" with the delete icon; any other id shows its name from
     * clsMgrWizard_s with the wizard icon.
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
            // Both the closed view and the drop-down rows come through here, and a fresh view is
            // inflated on every call rather than reusing convertView.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);

            if (liWizard.get(position).equals(-1)) {
                main_text.setText(clsGlobal.Kamus("None"));
                left_icon.setImageResource(R.drawable.delete_x);
            } else {
                main_text.setText(clsMgrWizard_s.GetName(liWizard.get(position)));
                left_icon.setImageResource(R.drawable.home_wizard);
            }

            return mySpinner;
        }
    }
}
