/*
 * Shows an air-conditioner remote for the device whose id is in bunArgs under "DeviceId", built
 * from a clsMyViewRemoteAC panel and a power button. onCreateView asks for the device's infrared
 * id (2012) and its current AC settings (2030). If the 2012 reply does not come within 5 s, the
 * screen reports Failed and returns to the device menu. Each panel change or power press goes
 * through SendCmd, which sends the whole AC state with a change flag through manager 2031.
 * HandleMsg handles replies and timeouts by code, and the iTimer and iTimer2 counters let a
 * delayed timeout message tell whether its reply already arrived.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_ac3 extends clsMyFragment {
    /**
     * Starts at -1 and is compared with the "Code" column of a 1019 row; only an equal value
     * counts as a match.
     */
    short StudyCode;
    /**
     * Power state sent in every 2031 request. It is loaded from the 2030 "State" column and
     * flipped by SendCmd when ChangeFlag is 0.
     */
    int iOnOff;
    boolean IsStudy = false;
    long InfraRedId = 0;
    /**
     * Counter for 7616 timeouts: a timeout message carries the value this had when it was posted,
     * and it is ignored once a reply has bumped the counter.
     */
    int iTimer = 0;
    /**
     * Same scheme for the 7618 timeout on the infrared id: the 2012 reply bumps it from 0 to 1, so
     * the pending 5 s message no longer matches.
     */
    int iTimer2 = 0;
    clsMyViewRemoteAC myRemoteAc;
    LinearLayout ll;
    clsDataManager dm16_RemoteAc, dm2030_GetACDetail, dm2031_SendInfraRedAc, dm2012_GetInfraRedIdFromDevice;

    public frg_remote_ac3() {
        StudyCode = -1;
        iOnOff = 0;
    }

    @Override
    public void onDestroyView() {
        // Each manager is released only if onCreateView got far enough to create it.
        if (dm16_RemoteAc != null)
            dm16_RemoteAc.Destroy();
        if (dm2030_GetACDetail != null)
            dm2030_GetACDetail.Destroy();
        if (dm2031_SendInfraRedAc != null)
            dm2031_SendInfraRedAc.Destroy();
        if (dm2012_GetInfraRedIdFromDevice != null)
            dm2012_GetInfraRedIdFromDevice.Destroy();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent;
        View ActBarView;
        TextView tv;

        Parent = clsGlobal.Inflate(R.layout.frg_remote_ac3, container, false);

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);

        tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")));

        // Managers 2030, 2031 and 2012 share the onUpdateData listener, and HandleMsg has a case
        // for each of these codes; manager 16 gets no listener.
        dm16_RemoteAc = new clsDataManager((short) 16);
        dm2030_GetACDetail = new clsDataManager((short) 2030);
        dm2030_GetACDetail.SetOnUpdateDataListener(onUpdateData);
        dm2031_SendInfraRedAc = new clsDataManager((short) 2031);
        dm2031_SendInfraRedAc.SetOnUpdateDataListener(onUpdateData);
        dm2012_GetInfraRedIdFromDevice = new clsDataManager((short) 2012);
        dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);

        Parent.findViewById(R.id.remote_ac3_btn_up_down).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_ac3_btni_power).setOnClickListener(onClick);

        // The request carries one row holding only the device id. The progress dialog stays up
        // until the 2012 reply or the timeout hides it.
        dm2012_GetInfraRedIdFromDevice.Set(new Object[]{
                new Object[]{bunArgs.getInt("DeviceId")}
        });
        clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));

        // leave the screen if the infrared id does not arrive in time
        PutHandleMessage(clsGlobal.CreateHandleMsg(7618, iTimer2), 5000);

        // The AC panel is added in code into this container, which the up/down button shows or
        // hides.
        ll = (LinearLayout) Parent.findViewById(R.id.remote_ac3_ll);
        myRemoteAc = new clsMyViewRemoteAC(clsGlobal.actMain);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myRemoteAc.setLayoutParams(params);

        // SendCmd reads mode, temperature, fan speed and swing straight from the panel, so only
        // the change flag is passed on.
        myRemoteAc.SetEventCallBack(new clsMyViewRemoteAC.EventCallBack() {
            @Override
            public void OnEventCallBack(int ChangeFlag, int value) {
                SendCmd(ChangeFlag);
            }
        });
        ll.addView(myRemoteAc);

        // The 2030 reply fills the panel and iOnOff, so the first power press toggles from the
        // device's reported state.
        dm2030_GetACDetail.Set(new Object[]{
                new Object[]{bunArgs.getInt("DeviceId")}
        });
        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        int i = 0;

        switch (v.getId()) {
            case R.id.remote_ac3_btni_power:
                if (IsStudy) {
                    SendCmd(iOnOff);
                    if (iOnOff == 0)
                        i = 1;
                    iOnOff = i;
                } else {
                    // ChangeFlag 0 makes SendCmd flip iOnOff: with iOnOff 1 from the 2030 reply,
                    // one press sends state 0 and the next sends 1.
                    SendCmd(0);
                }
                break;
            case R.id.remote_ac3_btn_up_down:
                // Toggles the panel between VISIBLE and GONE, so the space it took collapses while
                // it is hidden.
                if (ll.getVisibility() == View.VISIBLE)
                    ll.setVisibility(View.GONE);
                else
                    ll.setVisibility(View.VISIBLE);
                break;
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
        }
    }

    /**
     * Shows Info00093 and sends nothing when the device's state in clsGlobal.dtDevice is 4.
     * Otherwise the whole AC state goes out in one row, in the order device id, power, mode,
     * temperature, fan speed, swing, change flag.
     */
    void SendCmd(int ChangeFlag) {
        if (clsMgrDevice_s.GetState(bunArgs.getInt("DeviceId"), clsGlobal.dtDevice) == 4) {
            clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00093"));
        } else {
            // Only flag 0 flips the power bit; any other flag resends the current iOnOff
            // unchanged.
            if (ChangeFlag == 0) {
                if (iOnOff == 0)
                    iOnOff = 1;
                else
                    iOnOff = 0;
            }
            dm2031_SendInfraRedAc.Set(new Object[]{
                    new Object[]{bunArgs.getInt("DeviceId"), iOnOff, myRemoteAc.Mode, myRemoteAc.Temperature, myRemoteAc.FanSpeed, myRemoteAc.AirSwing, ChangeFlag}
            });
        }
    }


    @Override
    public void HandleMsg(Message msg) {
        clsDataTable dt;
        clsDataTable.DataRow dr;

        switch (msg.what) {
            case 1018:
                // Replies with arg1 20003 are skipped here and in the 2012, 2030 and 2031 cases.
                if (msg.arg1 != 20003) {
                    clsGlobal.HideProgressDialog();

                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    // Flag "B" shows Info00061 and bumps iTimer, so a pending 7616 timeout no
                    // longer reports Failed.
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.HideProgressDialog();
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                        iTimer++;
                    }
                }
                break;
            case 1019:
                dt = (clsDataTable) msg.obj;
                dr = dt.GetDataRows(0);
                // A 1019 row counts only when both its infrared id and its code equal the ones
                // held here. The Long and Short casts unbox, so values are compared, not
                // references.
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
            case 2030:
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    // The casts expect every column to hold an Integer; the temperature setter
                    // also takes a second argument of 2.
                    iOnOff = (Integer) dr.GetData("State");
                    myRemoteAc.SetMode((Integer) dr.GetData("Mode"));
                    myRemoteAc.SetTemperature((Integer) dr.GetData("Temperature"), 2);
                    myRemoteAc.SetFanSpeed((Integer) dr.GetData("FanSpeed"));
                    myRemoteAc.SetSwing((Integer) dr.GetData("Swing"));
                }
                break;
            case 2031:
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                    }
                }
                break;
            case 7616:
                // Reports Failed only when no reply has bumped iTimer since this timeout was
                // posted.
                if ((Integer) msg.obj == iTimer) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;

            case 7618:
                // With no 2012 reply within 5 s, iTimer2 is still 0 and matches the posted value,
                // so the screen reports Failed and returns to the menu.
                if ((Integer) msg.obj == iTimer2) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                    GoBack();
                }
                break;
            default:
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
     * Replaces the main frame with the device menu for device type "A".
     */
    void GoBack() {
        clsMyFragment f = new frg_menu_device();
        f.bunArgs.putString("DeviceType", "A");
        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
    }

}
