/*
 * Shows one sensor's temperature, humidity, critical and target readings, and lets the user switch
 * the display between Celsius and Fahrenheit. onCreateView wires the action bar and two data
 * managers, then requests code 2120 for the sensor. HandleMsg passes the 2120 reply, and the 2123
 * reply that the refresh button triggers, to UpdateUI. UpdateUI keeps the latest raw values in
 * fields so a unit toggle can redraw them without a new request. Tapping the critical or target
 * row opens its editing screen with the sensor id and the checkbox state, so that screen starts in
 * the same unit.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_sensor_temperature extends clsMyFragment {
    long SensorId;
    TextView txtTemperature, txtHumidity, txtCritical, txtTarget;
    LinearLayout llHeader;
    CheckBox chkCelcFarh;
    /**
     * These are the last raw readings, in tenths (235 means 23.5). They start at 0, so anything
     * drawn before the first reply shows 0.0.
     */
    Short Celcius = 0, Critical = 0, Target = 0, Humidity = 0;

    /**
     * Each manager is bound to one request code: 2120 loads all four values and 2123 is the
     * refresh. Both report through the same onUpdateData listener, and onDestroyView releases
     * them.
     */
    clsDataManager dm2120_GetTempDetail, dm2123_UpdateTemp;

    @Override
    public void onDestroyView() {
        // The null checks and the nulling let a repeated call skip managers already destroyed.
        if (dm2120_GetTempDetail != null) {
            dm2120_GetTempDetail.Destroy();
            dm2120_GetTempDetail = null;
        }
        if (dm2123_UpdateTemp != null) {
            dm2123_UpdateTemp.Destroy();
            dm2123_UpdateTemp = null;
        }
        super.onDestroyView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_sensor_temperature, container, false);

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
        dm2123_UpdateTemp = new clsDataManager((short) 2123);
        dm2123_UpdateTemp.SetOnUpdateDataListener(onUpdateData);

        Parent.findViewById(R.id.sensor_temperature_ll_header).setOnClickListener(onClick);
        Parent.findViewById(R.id.sensor_temperature_ll_critical).setOnClickListener(onClick);
        Parent.findViewById(R.id.sensor_temperature_ll_target).setOnClickListener(onClick);
        Parent.findViewById(R.id.sensor_temperature_btni_refresh).setOnClickListener(onClick);

        txtTemperature = (TextView) Parent.findViewById(R.id.sensor_temperature_txt_temperature);
        txtHumidity = (TextView) Parent.findViewById(R.id.sensor_temperature_txt_humidity);
        txtCritical = (TextView) Parent.findViewById(R.id.sensor_temperature_txt_critical);
        txtTarget = (TextView) Parent.findViewById(R.id.sensor_temperature_txt_target);
        llHeader = (LinearLayout) Parent.findViewById(R.id.sensor_temperature_ll_header);

        // This key is present when coming back from the critical or target screen. The checkbox
        // state is restored, and OnViewClick redraws the stored values (still zero here) in that
        // unit until the 2120 reply arrives.
        if (bunArgs.containsKey("IsCelcius")) {
            chkCelcFarh.setChecked(bunArgs.getBoolean("IsCelcius"));
            OnViewClick(chkCelcFarh);
        }

        // The payload is an array holding one argument row, which here is just the sensor id.
        dm2120_GetTempDetail.Set(new Object[]{new Object[]{SensorId}});
        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_celcfarh_chk_celcfarh:
                // Humidity is passed as -1 so its text, which has no unit, is left alone. The
                // stored temperature, critical and target values are redrawn in the unit the
                // checkbox now shows.
                UpdateUI(Celcius, (short) -1, Critical, Target);
                break;
            case R.id.action_bar_back_title_celcfarh_txt_back:
            case R.id.action_bar_back_title_celcfarh_btni_back:
                GoBack();
                break;
            case R.id.sensor_temperature_ll_critical:
                clsMyFragment f = new frg_sensor_temperature_critical();
                f.bunArgs.putLong("SensorId", SensorId);
                f.bunArgs.putBoolean("IsCelcius", chkCelcFarh.isChecked());
                clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                break;
            case R.id.sensor_temperature_ll_target:
                f = new frg_sensor_temperature_target();
                f.bunArgs.putLong("SensorId", SensorId);
                f.bunArgs.putBoolean("IsCelcius", chkCelcFarh.isChecked());
                clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                break;
            case R.id.sensor_temperature_btni_refresh:
                // The 2123 reply refreshes only temperature and humidity; see HandleMsg.
                dm2123_UpdateTemp.Set(new Object[]{new Object[]{SensorId}});
                break;
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        clsDataTable dt;
        clsDataTable.DataRow dr;
        switch (msg.what) {
            case 2120:
                // A reply with arg1 20003 is dropped without touching the screen, but the message
                // still reaches super.HandleMsg.
                if (msg.arg1 == 20003) break;
                dt = (clsDataTable) msg.obj;
                dr = dt.GetDataRows(0);

                UpdateUI((Short) dr.GetData("Temperature"), (Short) dr.GetData("Humidity"), (Short) dr.GetData("TemperatureCritical"), (Short) dr.GetData("TemperatureTarget"));
                break;

            case 2123:
                if (msg.arg1 == 20003) break;
                dt = (clsDataTable) msg.obj;
                dr = dt.GetDataRows(0);

                // Critical and target are passed as -1 so the refresh keeps their stored values
                // and their text.
                UpdateUI((Short) dr.GetData("Temperature"), (Short) dr.GetData("Humidity"), (short) -1, (short) -1);
                break;

        }
        super.HandleMsg(msg);
    }

    /**
     * A humidity, critical or target argument below zero means "keep the stored value and the
     * current text". Celc is stored and used as given, even when negative. A null Short throws on
     * unboxing.
     */
    void UpdateUI(Short Celc, Short Humi, Short Crit, Short Targ) {
        Celcius = Celc;
        if (Crit >= 0) Critical = Crit;
        if (Targ >= 0) Target = Targ;
        if (Humi >= 0) Humidity = Humi;

        // Thresholds are in tenths: 300 (30.0 °C) or more gives red, 250 gives orange, 200 gives
        // green, and anything lower, including negatives, gives blue. The Fahrenheit setting does
        // not change the colour.
        if (Celc >= 300) {
            llHeader.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.temperature_red));
        } else if (Celc >= 250) {
            llHeader.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.temperature_orange));
        } else if (Celc >= 200) {
            llHeader.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.temperature_green));
        } else {
            llHeader.setBackgroundColor(clsGlobal.GetThemeColorId(R.color.temperature_blue));
        }

        Double Farentheit;
        if (chkCelcFarh.isChecked() == false) {
            // This uses a default-locale format with grouping and one decimal, so 235 becomes
            // "23.5°C".
            txtTemperature.setText(String.format("%,.1f°C", Celc * 1d / 10d));
            if (Crit >= 0) txtCritical.setText(String.format("%,.1f°C", Crit * 1d / 10d));
            if (Targ >= 0) txtTarget.setText(String.format("%,.1f°C", Targ * 1d / 10d));
        } else {
            // The value is converted from tenths to degrees, then F = C × 9/5 + 32, so 250 gives
            // 25.0 and shows "77.0°F".
            Farentheit = ((Celc * 1d / 10d) * 9d / 5d) + 32;
            txtTemperature.setText(String.format("%,.1f°F", Farentheit));
            if (Crit >= 0) {
                Farentheit = ((Crit * 1d / 10d) * 9d / 5d) + 32;
                txtCritical.setText(String.format("%,.1f°F", Farentheit));
            }
            if (Targ >= 0) {
                Farentheit = ((Targ * 1d / 10d) * 9d / 5d) + 32;
                txtTarget.setText(String.format("%,.1f°F", Farentheit));
            }
        }
        // Humidity is also in tenths and ignores the unit, so 456 shows "45.6%"; the %% writes a
        // literal percent sign.
        if (Humi >= 0)
            txtHumidity.setText(String.format("%,.1f%%", Humi * 1d / 10d));
    }
    @Override
    public void OnActionBarBack() {
        GoBack();
    }
    /**
     * Returns to the sensor menu. OnActionBarBack and both back views in the custom bar end here.
     */
    void GoBack() {
        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_menu_sensor(), 2);
    }
}
