/*
 * Presents a projector remote with power, digit, direction, corner and volume buttons. Each button
 * sends a fixed infrared code through SendCmd, or, when the arguments hold an IsStudy key, asks
 * the device to learn that code. On creation it requests remote details and the infrared id for
 * DeviceId. It also arms a 5-second check that returns to the device menu unless a 2012 reply
 * raises iTimer2 first. The 2059 reply seeds iOnOff from the device's State column. Study attempts
 * share iTimer with a 30-second timeout, and HandleMsg compares 1019 rows against the stored
 * InfraRedId and StudyCode.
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

public class frg_remote_projector extends clsMyFragment {
    clsDataManager dm17_RemoteTv;
    clsDataManager dm1018_SetInfraRedCode;
    clsDataManager dm2010_SendInfraRedCode;
    clsDataManager dm2012_GetInfraRedIdFromDevice;
    /**
     * Its reply supplies the State value used as the first study power code.
     */
    clsDataManager dm2059_GetRemoteDetail;

    int DeviceId = 0;

    LinearLayout ll;

    /**
     * Set by the mere presence of the IsStudy key in the arguments, whatever value it holds.
     */
    boolean IsStudy = false;

    /**
     * Latest study code; -1 before any attempt, so 1019 rows carrying a real code cannot match
     * until one is sent.
     */
    short StudyCode = -1;
    /**
     * 0 until an accepted 2012 reply stores the device's infrared id; 1019 rows are compared
     * against it.
     */
    long InfraRedId = 0;
    /**
     * Raised on each attempt and on each matching or flagged reply; a 7616 timeout acts only if it
     * still carries the current value.
     */
    int iTimer = 0;
    /**
     * 0 when the 7618 timeout is scheduled; the first accepted 2012 reply makes it 1, which
     * disarms that timeout.
     */
    int iTimer2 = 0;
    /**
     * Loaded from the State column of the 2059 reply; only the first study press of power uses it,
     * because later presses find it reset to 0.
     */
    int iOnOff = 0;

    @Override
    public void onDestroyView() {
        // The null checks cover a view destroyed before onCreateView built the managers.
        if (dm17_RemoteTv != null) dm17_RemoteTv.Destroy();
        if (dm1018_SetInfraRedCode != null) dm1018_SetInfraRedCode.Destroy();
        if (dm2010_SendInfraRedCode != null) dm2010_SendInfraRedCode.Destroy();
        if (dm2012_GetInfraRedIdFromDevice != null) dm2012_GetInfraRedIdFromDevice.Destroy();
        if (dm2059_GetRemoteDetail != null) dm2059_GetRemoteDetail.Destroy();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_remote_projector, container, false);

        // Bundle.getInt gives 0 when DeviceId is absent.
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
            tv.setText(clsMgrDevice_s.GetName(DeviceId) + " (" + clsGlobal.Kamus("Study") + ")");
        } else
            tv.setText(clsMgrDevice_s.GetName(DeviceId));

        ImageView imgRemoteLogo = (ImageView) Parent.findViewById(R.id.remote_projector_img_logo);

        dm17_RemoteTv = new clsDataManager((short) 17);
        // Listeners are attached before the two Set calls below, so the replies have somewhere to
        // go.
        dm1018_SetInfraRedCode = new clsDataManager((short) 1018);
        dm1018_SetInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2010_SendInfraRedCode = new clsDataManager((short) 2010);
        dm2010_SendInfraRedCode.SetOnUpdateDataListener(onUpdateData);
        dm2012_GetInfraRedIdFromDevice = new clsDataManager((short) 2012);
        dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);
        dm2059_GetRemoteDetail = new clsDataManager((short) 2059);
        dm2059_GetRemoteDetail.SetOnUpdateDataListener(onUpdateData);

        Parent.findViewById(R.id.remote_projector_btn_up_down).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btni_power).setOnClickListener(onClick);

        // Every button shares the onClick listener; OnViewClick maps each id to its code.
        Parent.findViewById(R.id.remote_projector_btnt_0).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_1).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_2).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_3).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_4).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_5).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_6).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_7).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_8).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_9).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_left_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_left_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_right_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_right_bottom).setOnClickListener(onClick);

        Parent.findViewById(R.id.remote_projector_btni_right).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btni_left).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btni_top).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btni_bottom).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btnt_middle).setOnClickListener(onClick);

        Parent.findViewById(R.id.remote_projector_btni_volume_up).setOnClickListener(onClick);
        Parent.findViewById(R.id.remote_projector_btni_volume_down).setOnClickListener(onClick);

        // The panel toggled by the up/down button is the layout with id ll_remote_stb.
        ll = (LinearLayout) Parent.findViewById(R.id.ll_remote_stb);
        // Two separate requests: 2059 brings the State for iOnOff, 2012 brings the infrared id.
        // Only 2012 disarms the load timeout.
        dm2059_GetRemoteDetail.Set(new Object[]{new Object[]{bunArgs.getInt("DeviceId")}});
        dm2012_GetInfraRedIdFromDevice.Set(new Object[]{new Object[]{DeviceId}});
        clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
        // Give up and leave the screen if the infrared id does not arrive in time
        PutHandleMessage(clsGlobal.CreateHandleMsg(7618, iTimer2), 5000);

        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.remote_projector_btni_power:
                if (IsStudy) {
                    SendCmd(iOnOff);
                    // After one study press iOnOff is set back to 0. Outside study mode, power
                    // always sends code 0.
                    iOnOff = 0;
                } else
                    SendCmd(0);
                break;
            case R.id.remote_projector_btn_up_down:
                if (ll.getVisibility() == View.VISIBLE)
                    ll.setVisibility(View.GONE);
                else
                    ll.setVisibility(View.VISIBLE);
                break;

            // The codes are not the button digits: 1 sends 2, 2 sends 3, 3 sends 1 and 0 sends 18.
            // Each value reaches SendCmd unchanged.
            case R.id.remote_projector_btnt_1:
                SendCmd(2);
                break;
            case R.id.remote_projector_btnt_2:
                SendCmd(3);
                break;
            case R.id.remote_projector_btnt_3:
                SendCmd(1);
                break;
            case R.id.remote_projector_btnt_4:
                SendCmd(4);
                break;
            case R.id.remote_projector_btnt_5:
                SendCmd(5);
                break;
            case R.id.remote_projector_btnt_6:
                SendCmd(15);
                break;
            case R.id.remote_projector_btnt_7:
                SendCmd(14);
                break;
            case R.id.remote_projector_btnt_8:
                SendCmd(21);
                break;
            case R.id.remote_projector_btnt_9:
                SendCmd(19);
                break;
            case R.id.remote_projector_btnt_0:
                SendCmd(18);
                break;
            // The corner and direction buttons form a grid: top row 6, 7, 20; middle row 9, 11,
            // 10; bottom row 12, 8, 13.
            case R.id.remote_projector_btnt_left_top:
                SendCmd(6);
                break;
            case R.id.remote_projector_btni_top:
                SendCmd(7);
                break;
            case R.id.remote_projector_btnt_right_top:
                SendCmd(20);
                break;
            case R.id.remote_projector_btni_left:
                SendCmd(9);
                break;
            case R.id.remote_projector_btnt_middle:
                SendCmd(11);
                break;
            case R.id.remote_projector_btni_right:
                SendCmd(10);
                break;
            case R.id.remote_projector_btnt_left_bottom:
                SendCmd(12);
                break;
            case R.id.remote_projector_btni_bottom:
                SendCmd(8);
                break;
            case R.id.remote_projector_btnt_right_bottom:
                SendCmd(13);
                break;
            // The volume buttons send 16 (up) and 17 (down).
            case R.id.remote_projector_btni_volume_up:
                SendCmd(16);
                break;
            case R.id.remote_projector_btni_volume_down:
                SendCmd(17);
                break;
            case R.id.action_bar_back_title_btni_back:
            case R.id.action_bar_back_title_txt_back:
                GoBack();
                break;

        }
    }

    /**
     * In study mode it stores the code, asks for it via 1018, shows a waiting dialog and arms a
     * 30-second timeout tagged with the new iTimer. Otherwise it sends via 2010, unless the device
     * state is 4. Example: iTimer 0 becomes 1 and the timeout carries 1; if no match arrives, the
     * 7616 case sees 1 equal to 1 and shows Failed.
     */
    void SendCmd(int InfraRedCode) {

        if (IsStudy) {
            iTimer++;
            StudyCode = (short) InfraRedCode;
            dm1018_SetInfraRedCode.Set(new Object[]{new Object[]{DeviceId, StudyCode}});

            // Codes 0 and 1 both get the suffix, and its word comes from iOnOff rather than the
            // code. Button 3 sends code 1 while iOnOff is usually 0, so its dialog shows Off.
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
                // Success needs both the stored InfraRedId and StudyCode to equal the row's
                // values. A row arriving before the 2012 reply is compared against 0.
                if ((InfraRedId == (Long) dr.GetData("InfraRedId")) && (StudyCode == (Short) dr.GetData("Code"))) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Success"));
                    // Raising iTimer makes the pending 7616 timeout stale, so no Failed toast
                    // follows the success.
                    iTimer++;

                }
                break;

            case 2012:
                // Replies with arg1 20003 are skipped, so the load timeout stays armed and may
                // still close the screen.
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
                    // A SuccessFlag of "B" ends the study attempt with an information dialog and
                    // cancels its timeout in the same way.
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.HideProgressDialog();
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                        iTimer++;
                    }
                }
                break;

            case 7616:
                // msg.obj holds the counter value passed when scheduling; any later attempt or
                // success makes it differ.
                if (((Integer) msg.obj) == iTimer) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;

            case 2010:
                // In send mode a "B" flag shows the same information dialog. No progress dialog
                // was opened for sending, so none is hidden.
                if (msg.arg1 != 20003) {
                    dt = (clsDataTable) msg.obj;
                    dr = dt.GetDataRows(0);
                    if (dr.GetData("SuccessFlag").equals("B")) {
                        clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
                    }
                }
                break;
            case 7618:
                // On a match the load timed out: the dialog closes, Failed is shown and the screen
                // returns to the device menu.
                if (((Integer) msg.obj) == iTimer2) {
                    clsGlobal.HideProgressDialog();
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                    GoBack();
                }
                break;
            case 2059:
                if (msg.arg1 != 20003) {
                    // The State column is cast to Integer and becomes the study power code, unless
                    // arg1 is 20003.
                    iOnOff = (Integer) ((clsDataTable) msg.obj).GetDataRows(0).GetData("State");
                }
                break;
        }
        // Every message is also passed to the base class after the cases above.
        super.HandleMsg(msg);
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    void GoBack() {
        // The menu is opened with the device's own type from clsMgrDevice_s instead of a fixed
        // value.
        clsMyFragment f = new frg_menu_device();
        f.bunArgs.putString("DeviceType", clsMgrDevice_s.GetType(DeviceId));
        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
    }
}
