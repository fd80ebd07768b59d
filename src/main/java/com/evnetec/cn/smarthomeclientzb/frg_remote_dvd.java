/*
 * Shows an infrared remote for the device in bunArgs under "DeviceId". It has a power button, a
 * digit pad, direction and corner keys and volume keys, each mapped to a fixed infrared code. In
 * normal use a press sends that code through manager 2010. When bunArgs holds the key "IsStudy", a
 * press instead asks manager 1018 to study that code and waits up to 30 s for a 1018 or 1019
 * reply. onCreateView loads the power state (2059) and the device's infrared id (2012), and leaves
 * the screen if the id does not arrive within 5 s. HandleMsg handles all replies and timeouts,
 * using iTimer and iTimer2 as counters that stale timeout messages fail to match.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_dvd extends clsMyFragment {
    /**
     * Code of the study request in progress. It is -1 until the first study press and is matched
     * against the "Code" column of 1019 rows.
     */
    short StudyCode;
    int DeviceId = 0;
    /**
     * Switches every key press between sending its code and studying it.
     */
    boolean IsStudy = false;
    long InfraRedId = 0;
    /**
     * Counter for the 30 s study timeout. It is bumped when a study starts and again when one
     * succeeds, so a 7616 message posted with an older value is ignored.
     */
    int iTimer = 0;
    /**
     * Counter for the 5 s infrared-id timeout. The 2012 reply bumps it from 0 to 1, so the pending
     * 7618 message no longer matches.
     */
    int iTimer2 = 0;
    /**
     * Power state from the 2059 reply. In study mode it decides whether the power key studies code
     * 0 or code 1.
     */
    int iOnOff = 0;
    LinearLayout ll;
    clsDataManager dm17_RemoteTv, dm1018_SetInfraRedCode, dm2010_SendInfraRedCode, dm2012_GetInfraRedIdFromDevice, dm2059_GetRemoteDetail;


    public frg_remote_dvd() {
        StudyCode = -1;
    }

    @Override
    public void onDestroyView() {
        // Each manager is released only if onCreateView got far enough to create it.
        if (dm17_RemoteTv != null)
            dm17_RemoteTv.Destroy();
        if (dm1018_SetInfraRedCode != null)
            dm1018_SetInfraRedCode.Destroy();
        if (dm2010_SendInfraRedCode != null)
            dm2010_SendInfraRedCode.Destroy();
        if (dm2012_GetInfraRedIdFromDevice != null)
            dm2012_GetInfraRedIdFromDevice.Destroy();
        if (dm2059_GetRemoteDetail != null)
            dm2059_GetRemoteDetail.Destroy();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent;
        View ActBarView;
        ImageView img;

        TextView tv;
        Parent = clsGlobal.Inflate(R.layout.frg_remote_dvd, container, false);
        // Cached here for SendCmd and GoBack.
        DeviceId = bunArgs.getInt("DeviceId");
        // Only the presence of the key counts, whatever value it holds.
        IsStudy = bunArgs.containsKey("IsStudy");
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);

        tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        // In study mode the title gets the translated "Study" word in brackets after the device
        // name.
        if (IsStudy)
            tv.setText(String.format("%s (%s)", clsMgrDevice_s.GetName(DeviceId), clsGlobal.Kamus("Study")));
        else
            tv.setText(clsMgrDevice_s.GetName(DeviceId));

        img = (ImageView) Parent.findViewById(R.id.remote_dvd_img_logo);

        dm17_RemoteTv = new clsDataManager((short) 17);
        // Only 1018, 2010, 2012 and 2059 get the onUpdateData listener, and HandleMsg has a
        // matching case for each; manager 17 gets none.
        dm1018_SetInfraRedCode = new clsDataManager((short) 1018);
        dm1018_SetInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2010_SendInfraRedCode = new clsDataManager((short) 2010);
        dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2012_GetInfraRedIdFromDevice = new clsDataManager((short) 2012);
        dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);
        dm2059_GetRemoteDetail = new clsDataManager((short) 2059);
        dm2059_GetRemoteDetail.SetOnUpdateDataListener(onUpdateData);

        // All keys share onClick, so OnViewClick tells them apart by view id.
        Parent.findViewById(R.id.remote_dvd_btn_up_down).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btni_power).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_0).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_1).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_2).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_3).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_4).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_5).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_6).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_7).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_8).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_9).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_left_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_left_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_right_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_right_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btni_right).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btni_left).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btni_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btni_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btnt_middle).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btni_volume_up).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_dvd_btni_volume_down).setOnClickListener(onClick);

        // Container that the up/down button shows or hides.
        ll = (LinearLayout) Parent.findViewById(R.id.ll_remote_stb);
        // The reply sets iOnOff, which the power key uses in study mode.
        dm2059_GetRemoteDetail.Set(new Object[]{
                new Object[]{bunArgs.getInt("DeviceId")}
        });

        // The progress dialog stays up until the 2012 reply or the 7618 timeout hides it.
        dm2012_GetInfraRedIdFromDevice.Set(new Object[]{
                new Object[]{DeviceId}
        });
        clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));

        // leave the screen if the infrared id does not arrive in time
        PutHandleMessage(clsGlobal.CreateHandleMsg(7618, iTimer2), 5000);

        return Parent;
    }

    @Override
    public void OnViewClick(View v) {

        switch (v.getId()) {
            case R.id.remote_dvd_btni_power:
                // In study mode the power key studies code iOnOff and then resets iOnOff to 0.
                // After a 2059 State of 1, the first press studies code 1 with an "On" dialog and
                // every later press studies code 0 with "Off". Outside study mode it always sends
                // code 0.
                if (IsStudy) {
                    SendCmd(iOnOff);
                    iOnOff = 0;
                } else
                    SendCmd(0);
                break;
            case R.id.remote_dvd_btn_up_down:
                // Toggles between VISIBLE and GONE, so the hidden space collapses.
                if (ll.getVisibility() == View.VISIBLE)
                    ll.setVisibility(View.GONE);
                else
                    ll.setVisibility(View.VISIBLE);
                break;
            // Key labels do not equal their codes: digit 1 sends 21 and digit 0 sends 2. Each key
            // uses the same code for sending and for studying.
            case R.id.remote_dvd_btnt_1:
                SendCmd(21);
                break;
            case R.id.remote_dvd_btnt_2:
                SendCmd(20);
                break;
            case R.id.remote_dvd_btnt_3:
                SendCmd(37);
                break;
            case R.id.remote_dvd_btnt_4:
                SendCmd(36);
                break;
            case R.id.remote_dvd_btnt_5:
                SendCmd(23);
                break;
            case R.id.remote_dvd_btnt_6:
                SendCmd(24);
                break;
            case R.id.remote_dvd_btnt_7:
                SendCmd(19);
                break;
            case R.id.remote_dvd_btnt_8:
                SendCmd(25);
                break;
            case R.id.remote_dvd_btnt_9:
                SendCmd(22);
                break;
            case R.id.remote_dvd_btnt_0:
                SendCmd(2);
                break;
            case R.id.remote_dvd_btnt_left_top:
                SendCmd(32);
                break;
            case R.id.remote_dvd_btni_top:
                SendCmd(28);
                break;
            case R.id.remote_dvd_btnt_right_top:
                SendCmd(34);
                break;
            case R.id.remote_dvd_btni_left:
                SendCmd(30);
                break;
            case R.id.remote_dvd_btnt_middle:
                SendCmd(35);
                break;
            case R.id.remote_dvd_btni_right:
                SendCmd(31);
                break;
            case R.id.remote_dvd_btnt_left_bottom:
                SendCmd(26);
                break;
            case R.id.remote_dvd_btni_bottom:
                SendCmd(29);
                break;
            case R.id.remote_dvd_btnt_right_bottom:
                SendCmd(17);
                break;
            case R.id.remote_dvd_btni_volume_up:
                SendCmd(4);
                break;
            case R.id.remote_dvd_btni_volume_down:
                SendCmd(5);
                break;
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
        }
    }

    /**
     * Study mode skips the state-4 check and never uses 2010. Normal mode shows Info00093 and
     * sends nothing when the device's state in clsGlobal.dtDevice is 4.
     */
    void SendCmd(int InfraRedCode) {
        if (IsStudy) {
            // iTimer is bumped before posting, so this study's 7616 message carries a fresh value.
            // From 0 it becomes 1; if a matching 1019 then raises it to 2, the timeout sees 1 != 2
            // and stays silent. A second study press before the timeout also makes the first one
            // stale.
            iTimer++;
            StudyCode = (short) InfraRedCode;
            dm1018_SetInfraRedCode.Set(new Object[]{
                    new Object[]{DeviceId, StudyCode}
            });
            // Codes up to 1 come only from the power key here, so only they get an On/Off suffix,
            // read from iOnOff at call time.
            if (InfraRedCode <= 1)
                clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065") + String.format(" (%s)", iOnOff == 0 ? clsGlobal.Kamus("Off") : clsGlobal.Kamus("On")));
            else
                clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065"));
            PutHandleMessage(clsGlobal.CreateHandleMsg(7616, iTimer), 30000);
        } else if (clsMgrDevice_s.GetState(DeviceId, clsGlobal.dtDevice) == 4) {
            clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00093"));
        } else {
            // The code is narrowed to short, the same type StudyCode uses when studying.
            dm2010_SendInfraRedCode.Set(new Object[]{
                    new Object[]{DeviceId, (short) InfraRedCode}
            });
        }
    }


    @Override
    public void HandleMsg(Message msg) {
        clsDataTable dt;
        clsDataTable.DataRow dr;

        switch (msg.what) {
            case 1018:
                // Replies with arg1 20003 are ignored here, as in the 2010, 2012 and 2059 cases;
                // 1019 has no such check.
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    // Only flag "B" closes the dialog and bumps iTimer; otherwise the dialog stays
                    // until 1019 or the 30 s timeout, which can still report Failed.
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.HideProgressDialog();
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                        iTimer++;
                    }
                }
                break;
            case 2010:
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    // A 2010 reply with flag "B" only shows Info00061; sending involves no dialog
                    // or timer.
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                    }
                }
                break;
            case 1019:
                dt = (clsDataTable) msg.obj;
                dr = dt.GetDataRows(0);
                // A 1019 row counts only when both its infrared id and its code equal the ones
                // held here; the casts unbox, so values are compared. A match bumps iTimer, which
                // disarms the pending 7616 timeout.
                if (InfraRedId == (Long) dr.GetData("InfraRedId") && StudyCode == (Short) dr.GetData("Code")) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Success"));
                    iTimer++;
                }
                break;
            case 2012:
                if (msg.arg1 != 20003) {
                    // Bumping here disarms the 7618 timeout posted in onCreateView.
                    iTimer2++;
                    clsGlobal.HideProgressDialog();
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    InfraRedId = (Long) dr.GetData("InfraRedId");
                }
                break;
            case 2059:
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    // The cast expects the "State" column to hold an Integer.
                    iOnOff = (Integer) dr.GetData("State");
                }
                break;
            case 7616:
                // Reports Failed only when nothing has bumped iTimer since this study started.
                if ((Integer) msg.obj == iTimer) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;
            case 7618:
                // With no 2012 reply within 5 s, iTimer2 is still 0 and matches, so the screen
                // reports Failed and returns to the menu.
                if ((Integer) msg.obj == iTimer2) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                    GoBack();
                }
                break;


        }
        // Every message, handled here or not, is also passed on to the base class.
        super.HandleMsg(msg);
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Returns to the device menu for this device's type, as reported by clsMgrDevice_s.
     */
    void GoBack() {
        clsMyFragment f = new frg_menu_device();
        f.bunArgs.putString("DeviceType", clsMgrDevice_s.GetType(DeviceId));
        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
    }

}
