/*
 * Shows a fan remote screen for one device. It either sends infrared codes to the device or, when
 * opened with an IsStudy argument, asks the device to learn codes one at a time. On creation it
 * requests the device's infrared id and schedules a 5-second check. An accepted 2012 reply stores
 * the id and raises iTimer2 so that check does nothing; otherwise the screen shows Failed and
 * returns to the device menu. The power button goes through SendCmd, which either starts a study
 * attempt guarded by a 30-second check keyed to iTimer or sends the code directly. HandleMsg
 * matches replies against the shared fields InfraRedId, StudyCode, iTimer and iTimer2.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_remote_fan extends clsMyFragment {

    clsDataManager dm16_RemoteAc;
    clsDataManager dm1018_SetInfraRedCode;
    clsDataManager dm2010_SendInfraRedCode;
    clsDataManager dm2012_GetInfraRedIdFromDevice;

    LinearLayout ll;

    /**
     * True whenever the arguments contain the IsStudy key, whatever its value; it decides between
     * learning and sending in both OnViewClick and SendCmd.
     */
    boolean IsStudy = false;
    /**
     * Study attempt counter: each attempt, each matching 1019 row and each flagged 1018 reply
     * increments it, so a 7616 timeout carrying an older value is ignored.
     */
    int iTimer = 0;

    /**
     * Code of the latest study attempt, compared with the Code column of 1019 rows; -1 until the
     * first attempt.
     */
    short StudyCode = -1;
    /**
     * 0 when the 7618 load timeout is scheduled; the first accepted 2012 reply makes it 1, so the
     * timeout then finds no match and the screen stays open.
     */
    int iTimer2 = 0;
    /**
     * Filled from the 2012 reply; until then it is 0, so a 1019 row can only match if its id is
     * also 0.
     */
    long InfraRedId = 0;
    /**
     * Study-mode power code, starting at 0 and alternating 0, 1, 0, ... with each press.
     */
    int iOnOff = 0;

    int DeviceId = 0;

    @Override
    public void onDestroyView() {
        // The null checks cover a view destroyed before onCreateView built the managers.
        if (dm16_RemoteAc != null) dm16_RemoteAc.Destroy();
        if (dm1018_SetInfraRedCode != null) dm1018_SetInfraRedCode.Destroy();
        if (dm2010_SendInfraRedCode != null) dm2010_SendInfraRedCode.Destroy();
        if (dm2012_GetInfraRedIdFromDevice != null) dm2012_GetInfraRedIdFromDevice.Destroy();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_remote_fan, container, false);
        // Bundle.getInt yields 0 when DeviceId is absent, and that 0 then goes into every request.
        DeviceId = bunArgs.getInt("DeviceId");
        IsStudy = bunArgs.containsKey("IsStudy");

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = (View) clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        if (IsStudy) {

            tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")) + " (" + clsGlobal.Kamus("Study") + ")");
        } else
            tv.setText(clsMgrDevice_s.GetName(bunArgs.getInt("DeviceId")));

        dm16_RemoteAc = new clsDataManager((short) 16);

        // Listeners are attached here, before the 2012 request further down is sent.
        dm1018_SetInfraRedCode = new clsDataManager((short) 1018);
        dm1018_SetInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2010_SendInfraRedCode = new clsDataManager((short) 2010);
        dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2012_GetInfraRedIdFromDevice = new clsDataManager((short) 2012);
        dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);

        Parent.findViewById(R.id.remote_fan_btn_up_down).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_fan_btni_power).setOnClickListener(onClick);


        ll = (LinearLayout) Parent.findViewById(R.id.ll_remote_fan);
        // The request parameters are one row holding only DeviceId.
        dm2012_GetInfraRedIdFromDevice.Set(new Object[]{new Object[]{DeviceId}});
        clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
        // Give up and leave the screen if the infrared id does not arrive in time
        PutHandleMessage(clsGlobal.CreateHandleMsg(7618, iTimer2), 5000);

        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.remote_fan_btni_power:
                if (IsStudy) {
                    SendCmd(iOnOff);
                    // Toggled after sending, so SendCmd's label still reads the code just sent:
                    // the first press studies 0 shown as Off, the second studies 1 shown as On.
                    iOnOff = (iOnOff == 0 ? 1 : 0);
                } else {
                    // Outside study mode the code is the device's next state looked up in
                    // clsGlobal.dtDevice, not a fixed number.
                    SendCmd(clsMgrDevice_s.GetNextState(DeviceId, clsGlobal.dtDevice));
                }

                break;
            case R.id.remote_fan_btn_up_down:
                if (ll.getVisibility() == View.VISIBLE)
                    ll.setVisibility(View.GONE);
                else
                    ll.setVisibility(View.VISIBLE);
                break;
            case R.id.action_bar_back_title_btni_back:
            case R.id.action_bar_back_title_txt_back:
                GoBack();
                break;
        }
    }

    /**
     * In study mode it records the code, asks for it via 1018, shows a waiting dialog and arms a
     * timeout tagged with the new iTimer. Otherwise it sends the code via 2010, unless the device
     * state is 4. Example: iTimer goes from 2 to 3 and the timeout carries 3; a matching 1019
     * raises iTimer to 4, so the timeout is ignored.
     */
    void SendCmd(int InfraRedCode) {
        if (IsStudy) {
            iTimer++;
            StudyCode = (short) InfraRedCode;
            dm1018_SetInfraRedCode.Set(new Object[]{new Object[]{DeviceId, StudyCode}});

            // Only codes 0 and 1 get the Off/On suffix, chosen from iOnOff, which at this point
            // still equals the code sent.
            if (InfraRedCode <= 1) {
                clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065") + String.format(" (%s)", ((iOnOff == 0) ? clsGlobal.Kamus("Off") : clsGlobal.Kamus("On"))));
            } else {
                clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00065"));
            }
            // Study attempt fails unless a matching code is reported before this fires
            PutHandleMessage(clsGlobal.CreateHandleMsg(7616, iTimer), 30000);
        } else {
            // A device state of 4 blocks sending and only shows an information dialog.
            if (clsMgrDevice_s.GetState(DeviceId, clsGlobal.dtDevice) == 4) {
                clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00093"));
            } else
                dm2010_SendInfraRedCode.Set(new Object[]{new Object[]{DeviceId, (short) InfraRedCode}});
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 1019:
                clsDataTable dt = (clsDataTable) msg.obj;
                clsDataTable.DataRow dr = dt.GetDataRows(0);
                // Success needs both InfraRedId and Code to match; raising iTimer cancels the
                // pending 7616 timeout.
                if ((InfraRedId == (Long) dr.GetData("InfraRedId")) && (StudyCode == (Short) dr.GetData("Code"))) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Success"));
                    iTimer++;
                }
                break;

            case 2012:
                // Replies with arg1 20003 skip the data row and leave the load timeout armed.
                if (msg.arg1 != 20003) {
                    iTimer2++;
                    clsGlobal.HideProgressDialog();
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    InfraRedId = (Long) dr.GetData("InfraRedId");
                }
                break;
            case 1018:
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    // A SuccessFlag of "B" ends the study attempt early with an information dialog
                    // and also cancels its timeout.
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.HideProgressDialog();
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                        iTimer++;
                    }
                }
                break;

            case 7616:
                // msg.obj holds the counter value passed when scheduling; only the latest attempt,
                // with no success since, reports Failed.
                if (((Integer) msg.obj) == iTimer) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;

            case 2010:
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                    }
                }
                break;
            case 7618:
                // Same tagging for the load timeout; on a match the screen also leaves through
                // GoBack.
                if (((Integer) msg.obj) == iTimer2) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                    GoBack();
                }
                break;

        }
        // Every message, handled here or not, is also passed to the base class.
        super.HandleMsg(msg);
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    void GoBack() {
        // Returns to the device menu with DeviceType fixed to "F".
        clsMyFragment f = new frg_menu_device();
        f.bunArgs.putString("DeviceType", "F");
        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
    }
}
