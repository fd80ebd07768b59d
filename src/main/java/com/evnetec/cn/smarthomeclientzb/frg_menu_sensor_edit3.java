/*
 * Shows, for one sensor in one mode, the actions tied to its activate (state 1) and deactivate
 * (state 0) events, and lets an ADMIN user edit them. onCreateView reads SensorId and ModeName
 * from bunArgs, binds the header and twelve summary TextViews, then calls UpdateDisplay, which
 * fills them from clsMgrSensor counts; OnUpdateSensor repeats that refresh. Tapping a row opens a
 * selector fragment with a copy of the arguments plus the chosen SensorState, except the MFB rows,
 * which open a siren and security-agent dialog. That dialog's yes button saves through
 * SetPanicPerMode, and a semaphore keeps UpdateDisplay from running before the views are bound.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Semaphore;

public class frg_menu_sensor_edit3 extends clsMyFragment {

    /**
     * Read from bunArgs in onCreateView and passed on to every manager call and to the fragment
     * opened by GoBack.
     */
    long SensorId;

    String ModeName;
    /**
     * Non-null only while the panic dialog is open; the dismiss listener in ShowPanic sets it back
     * to null.
     */
    Dialog dlg;
    TextView tvDeviceOn, tvDeviceOff, tvNotification,
            tvCameraRecord, tvCameraSnapShot, tvMFB;
    TextView tvDeviceOnDeactivate, tvDeviceOffDeactivate, tvNotificationDeactivate,
            tvCameraRecordDeactivate, tvCameraSnapShotDeactivate, tvMFBDeactivate;
    /**
     * Created with the dialog in ShowPanic; the yes button reads the chosen siren id from it.
     */
    Spinner spnSiren;
    EditText etSecurityAgent;
    /**
     * Siren ids from clsMgrDevice_s, backing the spinner; MyAdapter shows -1 as None and -5555 as
     * All Sirens.
     */
    List<Integer> liSiren;
    /**
     * One permit, held by onCreateView while views are bound and by UpdateDisplay while it writes
     * them, so a refresh waits for binding to finish.
     */
    Semaphore smpUpdateDisplay=new Semaphore(1);

    @Override
    public void onDestroyView() {
        // Closes an open dialog so it does not outlive the view; its dismiss listener also clears
        // dlg.
        if (dlg != null) dlg.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Taken before any view field is set and released just before UpdateDisplay, which
            // then takes the permit itself.
            smpUpdateDisplay.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_menu_sensor_edit3, container, false);
        SensorId = bunArgs.getLong("SensorId");
        ModeName = bunArgs.getString("ModeName");
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        // Both the back icon and the back text in the action bar go to OnViewClick, which calls
        // GoBack for either id.
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick); //back link bar
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("Detail"));

        TextView tv1 = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_sensor_mode);
        tv1.setText(clsGlobal.Kamus("Mode") + " : "
                + clsMgrMode.GetInstance().GetModeNameTranslation(ModeName));
        TextView tv2 = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_sensor_name);
        tv2.setText(clsMgrSensor.GetInstance().GetSensorName(SensorId));

        TextView tv3 = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_sensor_room);
        tv3.setText(clsMgrSensor.GetInstance().GetRoomName(SensorId));

        ImageView img = (ImageView) Parent.findViewById(R.id.menu_sensor_edit3_img_sensor_icon);
        img.setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(SensorId));

        //activate
        tvDeviceOn = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_device_on);
        tvDeviceOff = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_device_off);
        tvNotification = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_notification_count);
        tvCameraRecord = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_camera_record);
        tvCameraSnapShot = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_camera_snapshot);
        tvMFB = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_mfb);

        //deactivate
        tvDeviceOnDeactivate = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_device_on_deactivate);
        tvDeviceOffDeactivate = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_device_off_deactivate);
        tvNotificationDeactivate = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_notification_count_deactivate);
        tvCameraRecordDeactivate = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_camera_record_deactivate);
        tvCameraSnapShotDeactivate = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_camera_snapshot_deactivate);
        tvMFBDeactivate = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_mfb_deactivate);
        // Only a user id equal to ADMIN, ignoring case, gets click listeners on the rows; other
        // users get the edit buttons hidden and rows that do nothing on tap.
        if (clsGlobal.UserId.equalsIgnoreCase("ADMIN")) {
            Parent.findViewById(R.id.menu_sensor_edit3_ll_notification).setOnClickListener(onClick);
            Parent.findViewById(R.id.menu_sensor_edit3_ll_device).setOnClickListener(onClick);
            Parent.findViewById(R.id.menu_sensor_edit3_ll_camera).setOnClickListener(onClick);
            Parent.findViewById(R.id.menu_sensor_edit3_ll_mfb).setOnClickListener(onClick);
            Parent.findViewById(R.id.menu_sensor_edit3_ll_notification_deactivate).setOnClickListener(onClick);
            Parent.findViewById(R.id.menu_sensor_edit3_ll_device_deactivate).setOnClickListener(onClick);
            Parent.findViewById(R.id.menu_sensor_edit3_ll_camera_deactivate).setOnClickListener(onClick);
            Parent.findViewById(R.id.menu_sensor_edit3_ll_mfb_deactivate).setOnClickListener(onClick);
        } else {
            Parent.findViewById(R.id.menu_sensor_edit3_btni_device).setVisibility(View.GONE);
            Parent.findViewById(R.id.menu_sensor_edit3_btni_device_deactivate).setVisibility(View.GONE);
            Parent.findViewById(R.id.menu_sensor_edit3_btni_notification).setVisibility(View.GONE);
            Parent.findViewById(R.id.menu_sensor_edit3_btni_notification_deactivate).setVisibility(View.GONE);
            Parent.findViewById(R.id.menu_sensor_edit3_btni_camera).setVisibility(View.GONE);
            Parent.findViewById(R.id.menu_sensor_edit3_btni_camera_deactivate).setVisibility(View.GONE);
            Parent.findViewById(R.id.menu_sensor_edit3_btni_mfb).setVisibility(View.GONE);
            Parent.findViewById(R.id.menu_sensor_edit3_btni_mfb_deactivate).setVisibility(View.GONE);

        }
        // The sensor type changes the layout: type 42 hides the whole deactivate section, type 43
        // keeps both sections but titles them On Opened and On Closed; every other type keeps the
        // default titles.
        switch (clsMgrSensor.GetInstance().GetSensorType(SensorId)) {
            case 42:
                Parent.findViewById(R.id.menu_sensor_edit3_ll_deactivate).setVisibility(View.GONE);
                break;
            case 43:
                TextView tv4 = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_title_activate);
                tv4.setText(clsGlobal.Kamus("On Opened"));
                TextView tv5 = (TextView) Parent.findViewById(R.id.menu_sensor_edit3_txt_title_deactivate);
                tv5.setText(clsGlobal.Kamus("On Closed"));
                break;
        }

        // Must be filled before the dialog can open, since ShowPanic builds its adapter and
        // selection from this list.
        liSiren = clsMgrDevice_s.GetSirenListPlusNoneAndAll();
        smpUpdateDisplay.release();
        // Runs after release so it can take the permit; if it were called while onCreateView still
        // held it, it would block for good.
        UpdateDisplay();
        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        // Activate rows pass SensorState 1 and deactivate rows pass 0; the selector fragments use
        // it to tell which event they edit.
        switch (v.getId()) {
            case R.id.menu_sensor_edit3_ll_device:
                clsMyFragment frg;
                frg = new frg_device_selector();
                // Copies the arguments so SensorId and ModeName carry forward while the added keys
                // stay out of this fragment's own bunArgs.
                frg.bunArgs = new Bundle(bunArgs);
                frg.bunArgs.putInt("SensorState", 1);
                // The device and camera selectors also get this flag; the notification screen does
                // not.
                frg.bunArgs.putBoolean("frg_menu_sensor_edit3", true);
                clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
                break;
            case R.id.menu_sensor_edit3_ll_notification:
                frg = new frg_mode_notification();
                frg.bunArgs = new Bundle(bunArgs);
                frg.bunArgs.putInt("SensorState", 1);
                clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
                break;
            case R.id.menu_sensor_edit3_ll_camera:
                frg = new frg_camera_selector();
                frg.bunArgs = new Bundle(bunArgs);
                frg.bunArgs.putInt("SensorState", 1);
                frg.bunArgs.putBoolean("frg_menu_sensor_edit3", true);
                clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
                break;
            case R.id.menu_sensor_edit3_ll_mfb:
                // The tag set in UpdateDisplay holds the current siren id and the security-agent
                // text, which seed the dialog.
                Object[] o = (Object[]) tvMFB.getTag(tvMFB.getId());
                ShowPanic((Integer) o[0], 1, o[1].toString());
                break;
            case R.id.menu_sensor_edit3_ll_device_deactivate:
                frg = new frg_device_selector();
                frg.bunArgs = new Bundle(bunArgs);
                frg.bunArgs.putInt("SensorState", 0);
                frg.bunArgs.putBoolean("frg_menu_sensor_edit3", true);
                clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
                break;
            case R.id.menu_sensor_edit3_ll_notification_deactivate:
                frg = new frg_mode_notification();
                frg.bunArgs = new Bundle(bunArgs);
                frg.bunArgs.putInt("SensorState", 0);
                clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
                break;
            case R.id.menu_sensor_edit3_ll_camera_deactivate:
                frg = new frg_camera_selector();
                frg.bunArgs = new Bundle(bunArgs);
                frg.bunArgs.putInt("SensorState", 0);
                frg.bunArgs.putBoolean("frg_menu_sensor_edit3", true);
                clsGlobal.ChangeFragment(R.id.frame_1_main, frg, 2);
                break;
            case R.id.menu_sensor_edit3_ll_mfb_deactivate:
                o = (Object[]) tvMFBDeactivate.getTag(tvMFBDeactivate.getId());
                ShowPanic((Integer) o[0], 0, o[1].toString());
                break;


            case R.id.action_bar_back_title_txt_back: //back link in bar
            case R.id.action_bar_back_title_btni_back: //back image button
                GoBack();
                break;
            case R.id.pop_up_sensor_panic_btnt_no:
                if (dlg != null) dlg.dismiss();
                break;
            case R.id.pop_up_sensor_panic_btnt_yes:
                // The SensorState saved here comes from the yes button's tag, set in ShowPanic, so
                // the save goes to the event whose row was tapped.
                Integer SirenId = (Integer) spnSiren.getSelectedItem();
                clsMgrSensor.GetInstance().SetPanicPerMode(SensorId, ModeName, (Integer) v.getTag(v.getId()),
                        (Integer) spnSiren.getSelectedItem(), etSecurityAgent.getText().toString());
                if (dlg != null) dlg.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the panic dialog only when none is open, so a second tap while it shows
     * does nothing. The yes button keeps SensorState as a tag for OnViewClick to read when saving.
     */
    void ShowPanic(int CurrentSirenId, int SensorState, String SecurityAgent) {
        if (dlg == null) {
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_sensor_panic);
            spnSiren = (Spinner) vw.findViewById(R.id.pop_up_sensor_panic_spn);
            etSecurityAgent = (EditText) vw.findViewById(R.id.pop_up_sensor_panic_et_security_agent);
            etSecurityAgent.setText(SecurityAgent);
            vw.findViewById(R.id.pop_up_sensor_panic_btnt_no).setOnClickListener(onClick);
            TextView btnt = (TextView) vw.findViewById(R.id.pop_up_sensor_panic_btnt_yes);
            btnt.setOnClickListener(onClick);
            btnt.setTag(btnt.getId(), SensorState);
            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_sensor_panic_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Panic"));

            spnSiren.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liSiren));

            // Select the current siren
            spnSiren.setSelection(liSiren.indexOf(CurrentSirenId));
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            // Clearing dlg on dismiss, whether by button, cancel or onDestroyView, lets the next
            // tap build a new dialog.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }

            });
        }
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Returns to frg_menu_sensor_edit2 with only SensorId, so ModeName is not passed back.
     */
    void GoBack() {
        clsMyFragment frg;
        frg = new frg_menu_sensor_edit2();
        frg.bunArgs.putLong("SensorId", SensorId);
        clsGlobal.ChangeFragment(R.id.frame_1_main, frg);
    }

    @Override
    public void OnUpdateSensor() {
        UpdateDisplay();
    }

    /**
     * Refreshes both sections from GetOnOffNotCount, called once with state 1 and once with state
     * 0. In each array, indexes 0 to 4 are the device-on, device-off, user-notification, record
     * and snapshot counts, index 5 is the siren id and index 6 is the security-agent text.
     */
    void UpdateDisplay() {
        try {
            smpUpdateDisplay.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Object[] iCount;
        // activate panic
        // 1 = activate
        // 0 = deactivate
        iCount = clsMgrSensor.GetInstance().GetOnOffNotCount(SensorId, ModeName, 1);
        // The %,d pattern adds grouping separators for the default locale, so 1234 shows as "1,234
        // On".
        tvDeviceOn.setText(String.format("%,d %s", iCount[0], clsGlobal.Kamus("On")));
        tvDeviceOff.setText(String.format("%,d %s", iCount[1], clsGlobal.Kamus("Off")));
        tvNotification.setText(String.format("%,d %s", iCount[2], clsGlobal.Kamus("User")));
        tvCameraRecord.setText(String.format("%,d %s", iCount[3], clsGlobal.Kamus("Record")));
        tvCameraSnapShot.setText(String.format("%,d %s", iCount[4], clsGlobal.Kamus("SnapShot")));

        // With no agent text the row shows only the siren name; otherwise it shows the agent text,
        // a comma, then the siren name.
        if (iCount[6].equals(""))
            tvMFB.setText(String.format("%s",
                    clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer) iCount[5])));
        else
            tvMFB.setText(String.format("%s,%s", iCount[6].toString(),
                    clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer) iCount[5])));
        // Stores the siren id and agent text on the view so a tap on the MFB row can open the
        // dialog with these values.
        tvMFB.setTag(tvMFB.getId(), new Object[]{iCount[5], iCount[6]});


        // deactivate panic
        // 1 = activate
        // 0 = deactivate
        iCount = clsMgrSensor.GetInstance().GetOnOffNotCount(SensorId, ModeName, 0);
        tvDeviceOnDeactivate.setText(String.format("%,d %s", iCount[0], clsGlobal.Kamus("On")));
        tvDeviceOffDeactivate.setText(String.format("%,d %s", iCount[1], clsGlobal.Kamus("Off")));
        tvNotificationDeactivate.setText(String.format("%,d %s", iCount[2], clsGlobal.Kamus("User")));
        tvCameraRecordDeactivate.setText(String.format("%,d %s", iCount[3], clsGlobal.Kamus("Record")));
        tvCameraSnapShotDeactivate.setText(String.format("%,d %s", iCount[4], clsGlobal.Kamus("SnapShot")));
        if (iCount[6].equals("")) tvMFBDeactivate.setText(String.format("%s",
                clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer) iCount[5])));
        else
            tvMFBDeactivate.setText(String.format("%s,%s", iCount[6].toString(),
                    clsMgrDevice_s.GetNameIfNotFoundReturnStringNone((Integer) iCount[5])));
        tvMFBDeactivate.setTag(tvMFBDeactivate.getId(), new Object[]{iCount[5], iCount[6]});
        // Frees the permit for the next refresh; a second OnUpdateSensor arriving meanwhile waits
        // here until this one ends.
        smpUpdateDisplay.release();
    }

    /**
     * Spinner adapter over siren ids that draws the same icon-and-text row for both the closed
     * spinner and its drop-down list.
     */
    public class MyAdapter extends ArrayAdapter {
        public MyAdapter(Context ctx, int txtViewResourceId,
                         List<Integer> objects) {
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

        /**
         * Inflates a new row on every call without reusing convertView, and reads the id from
         * liSiren, the same list given to the constructor. For -1 it shows None with a delete
         * icon, for -5555 it shows All Sirens, and otherwise it shows the device name looked up by
         * id.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
            if (liSiren.get(position).equals(-1)) {
                main_text.setText(clsGlobal.Kamus("None"));
                left_icon.setImageResource(R.drawable.delete_x);
            } else if (liSiren.get(position).equals(-5555)) {
                main_text.setText(clsGlobal.Kamus("All Sirens"));
                left_icon.setImageResource(R.drawable.home_sirene);
            } else {
                main_text.setText(clsMgrDevice_s.GetName(liSiren.get(position)));
                left_icon.setImageResource(R.drawable.home_sirene);
            }

            return mySpinner;
        }
    }
}
