/*
 * Lists the multifunction buttons (devices of type B) grouped by room, and lets the user edit a
 * button's name, wizard, sirene and panic settings, or delete it. Tapping an icon calls Rename,
 * which opens a settings dialog and requests 2049 for that device. The 2049 reply is kept in
 * dm2049_GetWizardOfMB and fills the spinners. Later saves and the panic dialog resend fields from
 * its row 0. Each request goes through a clsDataManager built in onCreateView, and each reply
 * comes back through HandleMsg, keyed by the same command number. Delete is a two-step exchange:
 * 2051 fetches what depends on the device, and only after the user confirms does 2003 delete it.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class frg_multifunction_button2 extends clsMyFragment {

    /**
     * Action id of the single quick-action entry. RighClickMenu switches on it to run Delete.
     */
    private static final int ID_DELETE = 2;
    /**
     * Wizard ids backing spnWizard. onCreateView inserts -1 at index 0, and MyAdapter draws that
     * entry as "None".
     */
    List<Integer> liWizard;
    /**
     * Sirene ids backing spnSirene. MyAdapter3 draws -1 as "None" and -5555 as "All Sirens", and
     * draws any other value as a device name.
     */
    List<Integer> liSirene;
    Spinner spnWizard;
    Spinner spnSirene;
    EditText etDeviceName;
    Dialog dlg;
    /**
     * True while the name field still shows the prefilled name. The first click on the field
     * clears it and turns this false. Rename sets it back to true for each new dialog.
     */
    boolean FirstEntry = true;
    /**
     * One manager per command number. Each is created in onCreateView and destroyed in
     * onDestroyView, and all share the same onUpdateData listener, so their replies arrive in
     * HandleMsg keyed by that number.
     */
    clsDataManager dm2048_SetWizardToMB;
    clsDataManager dm2049_GetWizardOfMB;
    clsDataManager dm2004_EditDevice;
    clsDataManager dm2003_DeleteDevice;
    clsDataManager dm2094_SetSireneToMB;
    clsDataManager dm2095_GetSireneOfMB;
    clsDataManager dm2051_DelConfByDevice;
    /**
     * Built when the fragment object is constructed, so clsGlobal.actMain must already be set by
     * then.
     */
    private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain,
            0);
    /**
     * Icon frame that was last long-pressed. Its tag, keyed by its own id, holds the device id
     * that Delete and DeleteConfirmation read.
     */
    View QuickViewClick;
    CustomAmazingAdapter amzAdapter;
    AmazingListView amzListView;
    /**
     * Rooms with their device tables filtered down by SearchDevice. This is the data the list
     * adapter shows.
     */
    clsDataTable dtAmazing;

    Spinner spnPanicCon;
    LinearLayout llPanicCon;
    LinearLayout llPanicAddress;
    EditText etPanicAddress;
    CheckBox chkPanicFlag;
    Dialog dlg2;
    /**
     * Connection-type codes for spnPanicCon. ShowPanic refills the list with C and L each time it
     * runs, and MyAdapter2 reads it by position.
     */
    List<String> listPanicCon = new ArrayList<String>();

    @Override
    public void onDestroyView() {
        // Each manager and dialog is null-checked because onCreateView may not have run.
        // Dismissing the dialogs also runs their dismiss listeners, which clear dlg and dlg2.
        if (dm2048_SetWizardToMB != null) {
            dm2048_SetWizardToMB.Destroy();
        }
        if (dm2049_GetWizardOfMB != null) {
            dm2049_GetWizardOfMB.Destroy();
        }
        if (dm2004_EditDevice != null) {
            dm2004_EditDevice.Destroy();
        }
        if (dm2094_SetSireneToMB != null) {
            dm2094_SetSireneToMB.Destroy();
        }
        if (dm2095_GetSireneOfMB != null) {
            dm2095_GetSireneOfMB.Destroy();
        }
        if (dm2051_DelConfByDevice != null) {
            dm2051_DelConfByDevice.Destroy();
        }
        if (dm2003_DeleteDevice != null) {
            dm2003_DeleteDevice.Destroy();
        }
        if (dlg != null) {
            dlg.dismiss();
        }
        if (dlg2 != null) {
            dlg2.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the view, wires the action bar back and title clicks to onClick, creates the data
        // managers, and fills the list with type-B devices. The -1 "None" entry is added to the
        // wizard list here, before any dialog can bind a spinner to it.
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent;
        Parent = clsGlobal.Inflate(R.layout.frg_menu_device,
                container, false);
        clsGlobal.actMain.getActionBar().setCustomView(
                R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();

        ActBarView.findViewById(R.id.action_bar_back_title_btni_back)
                .setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back)
                .setOnClickListener(onClick);

        TextView tv = (TextView) ActBarView
                .findViewById(R.id.action_bar_back_title_txt_title);
        tv.setOnClickListener(onClick);
        tv.setText(clsGlobal.Kamus("Multifunction Button"));

        dm2048_SetWizardToMB = new clsDataManager((short) 2048);
        dm2048_SetWizardToMB.SetOnUpdateDataListener(onUpdateData);
        dm2049_GetWizardOfMB = new clsDataManager((short) 2049);
        dm2049_GetWizardOfMB.SetOnUpdateDataListener(onUpdateData);
        dm2004_EditDevice = new clsDataManager((short) 2004);
        dm2004_EditDevice.SetOnUpdateDataListener(onUpdateData);
        dm2094_SetSireneToMB = new clsDataManager((short) 2094);
        dm2094_SetSireneToMB.SetOnUpdateDataListener(onUpdateData);
        dm2095_GetSireneOfMB = new clsDataManager((short) 2095);
        dm2095_GetSireneOfMB.SetOnUpdateDataListener(onUpdateData);
        dm2051_DelConfByDevice = new clsDataManager((short) 2051);
        dm2051_DelConfByDevice.SetOnUpdateDataListener(onUpdateData);
        dm2003_DeleteDevice = new clsDataManager((short) 2003);
        dm2003_DeleteDevice.SetOnUpdateDataListener(onUpdateData);

        // Adds the single Delete entry. A pick is routed through RighClickMenu by its action id.
        ActionItem deleteItem = new ActionItem(ID_DELETE,
                clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
        mQuickAction.addActionItem(deleteItem);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                RighClickMenu(actionId);
            }
        });

        // Resets the Recognize flag of every type-B device to 0 in the global device table.
        // RedrawIcon toggles this flag when a 7636 message arrives.
        List<clsDataTable.DataRow> lidr = clsGlobal.dtDevice.Select("DeviceType",
                "B");
        for (int i = 0; i < lidr.size(); i++) {
            clsDataTable.DataRow dr = lidr.get(i);
            dr.SetData("Recognize", 0);
        }

        amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_device);
        View vwPin = LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView, false);
        amzListView.setPinnedHeaderView(vwPin);

        amzAdapter = new CustomAmazingAdapter();
        // The adapter first gets an empty schema so the list can attach, and SearchDevice then
        // replaces it with real data.
        dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
        // The third argument is true only when UserId matches ADMIN case-insensitively.
        amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
        amzListView.setAdapter(amzAdapter);
        amzListView.requestFocus();

        // Keeps only devices whose type contains "B". OnPushRequestViewId1 repeats this same call.
        SearchDevice("B");

        liWizard = clsMgrWizard_s.GetWizardListForSpinner();
        liWizard.add(0, -1);

        liSirene = clsMgrDevice_s.GetSirenListPlusNoneAndAll();

        return Parent;
    }

    /**
     * Dispatches the quick-action choice. Any id other than ID_DELETE is ignored.
     */
    void RighClickMenu(int actionId) {
        switch (actionId) {
            case ID_DELETE:
                Delete(QuickViewClick);
                break;
            default:
                break;
        }
    }

    /**
     * Sends 2051 with the device id read from the long-pressed icon. UnsetAll clears the previous
     * request first. The confirmation dialog is built only when the reply arrives in HandleMsg.
     */
    void Delete(View v) {
        dm2051_DelConfByDevice.UnsetAll();
        dm2051_DelConfByDevice.Set(new Object[]{v.getTag(v.getId())});
    }

    /**
     * Single click handler for the action bar, both dialogs and their buttons. Each case is keyed
     * by the view id that Rename, ShowPanic or DeleteConfirmation attached onClick to.
     */
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back: {
                GoBack();
                break;
            }
            case R.id.pop_up_delete_device2_btnt_no: {
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
            }
            // The yes button carries the device id that DeleteConfirmation tagged it with. This
            // sends the actual delete, 2003.
            case R.id.pop_up_delete_device2_btnt_yes: {
                dm2003_DeleteDevice.UnsetAll();
                dm2003_DeleteDevice.Set(new Object[]{v.getTag(v.getId())});
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
            }
            // Clears the name only on the first click after the dialog opens. Later clicks leave
            // any typed text alone.
            case R.id.pop_up_edit_multifunction_button_et_name: {
                if (FirstEntry) {
                    FirstEntry = !FirstEntry;
                    ((EditText) v).setText("");
                }
                break;
            }
            // ShowPanic does nothing until the 2049 reply for this device has been stored.
            case R.id.pop_up_edit_multifunction_button_btnt_set_panic: {
                ShowPanic();
                break;
            }
            case R.id.pop_up_edit_multifunction_button_btnt_no: {
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
            }
            case R.id.pop_up_edit_multifunction_button_btnt_yes: {
                //save nama, wizard dan sirene
                if (CekValidDevice()) {
                    // Rename tagged the yes button with the device id.
                    int DeviceId = (int) v.getTag(v.getId());
                    // Type and room are resent unchanged from clsMgrDevice_s, so only the name
                    // changes.
                    dm2004_EditDevice.UnsetAll();
                    dm2004_EditDevice.Set(new Object[]{DeviceId,
                            new Object[]{
                                    clsMgrDevice_s.GetType(DeviceId),
                                    etDeviceName.getText().toString(),
                                    clsMgrDevice_s.GetRoomId(DeviceId)
                            }});

                    // The panic flag, cloud flag and IP address are resent unchanged from row 0 of
                    // the last 2049 reply; until that reply for this device has arrived, only the
                    // name is saved. Only the wizard and the sirene come from this dialog.
                    if (dm2049_GetWizardOfMB.dtData.Count() > 0 && String.valueOf(DeviceId).equals(String.valueOf(dm2049_GetWizardOfMB.dtData.GetDataRows(0).GetData("DeviceId")))) {
                    clsDataTable.DataRow dr = dm2049_GetWizardOfMB.dtData.GetDataRows(0);
                    dm2048_SetWizardToMB.UnsetAll();
                    dm2048_SetWizardToMB.Set(
                            new Object[]{
                                    new Object[]{
                                            DeviceId,
                                            (Integer) spnWizard.getSelectedItem(),
                                            dr.GetData("PanicFlag"),
                                            dr.GetData("CloudFlag"),
                                            dr.GetData("IpAddress"),
                                            (Integer) spnSirene.getSelectedItem()
                                    }
                            });
                    }
                    // The dialog stays open when validation fails, so the user can correct the
                    // name.
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
                break;
            }
            case R.id.pop_up_edit_multifunction_button_as_panic_chk_panic_flag: {
                // Inputs are enabled only while the panic flag is checked. ShowPanic applies the
                // same rule from the stored PanicFlag.
                if (((CheckBox) v).isChecked()) {
                    spnPanicCon.setEnabled(true);
                    etPanicAddress.setEnabled(true);
                } else {
                    spnPanicCon.setEnabled(false);
                    etPanicAddress.setEnabled(false);
                }
                break;
            }
            case R.id.pop_up_edit_multifunction_button_as_panic_btnt_no: {
                if (dlg2 != null) {
                    dlg2.dismiss();
                }
                break;
            }
            case R.id.pop_up_edit_multifunction_button_as_panic_btnt_yes: {
                //lakukan save panic
                if (CekValidPanic()) {
                    // DeviceId, TemplateId and the sirene come from the last 2049 reply. Only the
                    // panic flag (A when checked, D otherwise), the connection type and the address
                    // come from this dialog.
                    clsDataTable.DataRow dr = dm2049_GetWizardOfMB.dtData.GetDataRows(0);
                    // When the 2048 reply reports success, HandleMsg requests 2049 again, so the
                    // stored row then reflects what was saved.
                    dm2048_SetWizardToMB.UnsetAll();
                    dm2048_SetWizardToMB.Set(
                            new Object[]{
                                    new Object[]{
                                            dr.GetData("DeviceId"),
                                            dr.GetData("TemplateId"),
                                            chkPanicFlag.isChecked()?"A":"D",
                                            spnPanicCon.getSelectedItem(),
                                            etPanicAddress.getText().toString(),
                                            dr.GetData("SireneDeviceId")
                                    }
                            });
                    if (dlg2 != null) {
                        dlg2.dismiss();
                    }
                }
                break;
            }

        }
    }

    /**
     * Handles replies by command number. Replies for 2048, 2049, 2004, 2095 and 2051 are skipped
     * when arg1 is 20003. Message 7636 has no such check, and every message is passed on to the
     * superclass at the end.
     */
    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 2048: {
                if (msg.arg1 != 20003) {
                    clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
                    if (dr.GetData("SuccessFlag").equals("Y")) {
                        // Re-reads the device's settings after a successful save, so the next save
                        // or panic dialog uses fresh values.
                        dm2049_GetWizardOfMB.Set(new Object[]{new Object[]{dr.GetData("DeviceId")}});
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                    }
                }
                break;
            }
            case 2049: {
                if (msg.arg1 != 20003) {
                    // The row is read from the raw reply. ProcessPacketData then stores the reply
                    // in the manager's dtData, where ShowPanic and the save branches look for it.
                    clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
                    dm2049_GetWizardOfMB.ProcessPacketData(msg.obj,
                            dm2049_GetWizardOfMB.iViewId, msg.arg1);
                    if (spnWizard != null) {
                        // The spinners exist only after Rename has built the dialog, hence the
                        // null checks. An id that is absent from the list shows "None" at index 0.
                        spnWizard.setSelection(Math.max(0, liWizard.indexOf((Integer) dr.GetData("TemplateId"))));
                    }
                    if (spnSirene != null) {
                        spnSirene.setSelection(Math.max(0, liSirene.indexOf((Integer) dr.GetData("SireneDeviceId"))));
                    }
                }
                break;
            }
            case 2004: {
                if (msg.arg1 != 20003) {
                    if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        // A successful rename makes the main activity request the room and device
                        // data again.
                        clsGlobal.actMain.RequestRoomDevice();
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
                    }
                }
                break;
            }
            case 2095: {
                if (msg.arg1 != 20003) {
                    // Only the sirene spinner is set from a 2095 reply. Example: a SireneDeviceId
                    // that is not in liSirene gives indexOf -1, which Math.max turns into index 0.
                    clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
                    dm2095_GetSireneOfMB.ProcessPacketData(msg.obj,
                            dm2095_GetSireneOfMB.iViewId, msg.arg1);
                    if (spnSirene != null) {
                        spnSirene.setSelection(Math.max(0, liSirene.indexOf((Integer) dr.GetData("SireneDeviceId"))));
                    }
                }
                break;
            }
            case 2051: {
                if (msg.arg1 != 20003) {
                    // The reply lists the entries tied to the device, and the user must confirm
                    // before 2003 is sent.
                    DeleteConfirmation((clsDataTable) msg.obj);
                }
                break;
            }
            case 7636: {
                // Toggles the Recognize flag of the device named in the message. RedrawIcon
                // ignores ids that are missing from the table or not of type B.
                clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
                RedrawIcon((int) dr.GetData("DeviceId"));
                break;
            }
        }
        super.HandleMsg(msg);
    }


    /**
     * Builds a confirm dialog listing each row of the 2051 reply with an icon and "name in room"
     * text. The dialog is skipped while another dialog held in dlg is open.
     */
    void DeleteConfirmation(clsDataTable dtDel) {
        if (dlg == null) {
            // Reads the id from the icon that was long-pressed, so QuickViewClick must still point
            // at the icon whose delete produced this reply.
            int DeviceId = (int) QuickViewClick.getTag(QuickViewClick.getId());
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device2);
            TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device2_txt_title);
            tv.setText(String.format(clsGlobal.Kamus("Delete Device2"),
                    clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))));

            LinearLayout ll = (LinearLayout) vw.findViewById(R.id.pop_up_delete_device2_ll_content);
            for (int i = 0; i < dtDel.Count(); i++) {
                clsDataTable.DataRow drDel = dtDel.GetDataRows(i);
                View vwRow = clsGlobal.Inflate(R.layout.vw_row_pop_up_delete_device2);
                if (drDel.GetData("DeviceType").equals("I")) {
                    ((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
                } else if (clsMgrDevice_s.GetTypeDesc(drDel.GetData("DeviceType").toString()).equals("")) {
                    ((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(
                            clsMgrSensor.GetInstance().GetSensorIcon(drDel.GetData("DeviceType").toString().getBytes()[0])
                    );
                } else {
                    ((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(
                            clsMgrDevice_s.GetIcon(drDel.GetData("DeviceType").toString()));
                }
                ((TextView) vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).
                        setText(String.format(clsGlobal.Kamus("DeviceRoom"),
                                drDel.GetData("DeviceName").toString(),
                                clsMgrRoom_s.GetName((int) drDel.GetData("RoomId"))));
                ll.addView(vwRow);
            }


            View vChild = vw.findViewById(R.id.pop_up_delete_device2_btnt_yes);
            // The device id travels on the yes button's tag, so OnViewClick can send 2003 without
            // other state.
            vChild.setTag(vChild.getId(), DeviceId);
            vChild.setOnClickListener(onClick);

            vw.findViewById(R.id.pop_up_delete_device2_btnt_no).setOnClickListener(onClick);

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            // Clearing dlg on dismiss lets Rename and DeleteConfirmation open a new dialog. Both
            // check dlg for null first.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Flips Recognize between 0 and 1 for a type-B device, then redraws the list. Example: a null
     * flag becomes 1, 0 becomes 1, and 1 or any other value becomes 0.
     */
    void RedrawIcon(int DeviceId) {
        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find((int) DeviceId);
        if (dr != null) {
            if (dr.GetData("DeviceType").equals("B")) {
                if (dr.GetData("Recognize") == null) {
                    dr.SetData("Recognize", 1);
                } else if (dr.GetData("Recognize").equals(0)) {
                    dr.SetData("Recognize", 1);
                } else {
                    dr.SetData("Recognize", 0);
                }
                if (amzAdapter != null) {
                    amzAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Opens the settings dialog for one device and then asks for its current settings with 2049.
     * The spinners start at index 0 and are moved to the real values when the 2049 reply reaches
     * HandleMsg. Nothing happens while another dialog is in dlg.
     */
    void Rename(int DeviceId) {
        if (dlg == null) {
            FirstEntry = true;

            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edit_multifunction_button);
            etDeviceName = (EditText) vw
                    .findViewById(R.id.pop_up_edit_multifunction_button_et_name);
            etDeviceName.setOnClickListener(onClick);

            TextView tvTitle = (TextView) vw
                    .findViewById(R.id.pop_up_edit_multifunction_button_txt_title);
            ImageView img = (ImageView) vw
                    .findViewById(R.id.pop_up_edit_multifunction_button_img_icon);
            img.setImageResource(clsGlobal.mapImage.get(
                    clsGlobal.mapDeviceIconByDeviceType.get("B")));
            TextView btnt = (TextView) vw
                    .findViewById(R.id.pop_up_edit_multifunction_button_btnt_yes);
            btnt.setOnClickListener(onClick);
            // OnViewClick reads this tag to know which device to save.
            btnt.setTag(btnt.getId(), DeviceId);

            vw.findViewById(R.id.pop_up_edit_multifunction_button_btnt_no)
                    .setOnClickListener(onClick);

            spnWizard = (Spinner) vw.findViewById(R.id.pop_up_edit_multifunction_button_spn_wizard);
            spnWizard.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3,
                    liWizard));
            // Index 0 is the -1 "None" entry added in onCreateView.
            spnWizard.setSelection(0);
            spnWizard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spnSirene = (Spinner) vw.findViewById(R.id.pop_up_edit_multifunction_button_spn_sirene);
            spnSirene.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3,
                    liSirene));
            spnSirene.setSelection(0);

            tvTitle.setText(clsGlobal.Kamus("Settings"));
            etDeviceName.setText(clsMgrDevice_s.GetName(DeviceId));

            TextView btnt1 = (TextView) vw
                    .findViewById(R.id.pop_up_edit_multifunction_button_btnt_set_panic);
            btnt1.setOnClickListener(onClick);

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });

            // Clearing first means row 0 can only come from this device's reply. Until that reply
            // arrives, ShowPanic refuses to open and the save branch sends only the name.
            dm2049_GetWizardOfMB.dtData.Clear();
            dm2049_GetWizardOfMB.Set(new Object[]{new Object[]{DeviceId}});
        }
    }

    /**
     * Opens the panic dialog, filled from row 0 of the stored 2049 reply. It needs that reply to
     * be present and dlg2 to be free. It can open on top of the settings dialog, because that one
     * is held in dlg.
     */
    void ShowPanic() {
        if (dlg2 == null && dm2049_GetWizardOfMB.dtData.Count() > 0) {
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_edit_multifunction_button_as_panic);

            TextView tvTitle = (TextView) vw
                    .findViewById(R.id.pop_up_edit_multifunction_button_as_panic_txt_title);
            ImageView img = (ImageView) vw
                    .findViewById(R.id.pop_up_edit_multifunction_button_as_panic_img_icon);
            img.setImageResource(clsGlobal.mapImage.get(
                    clsGlobal.mapDeviceIconByDeviceType.get("B")));
            TextView btnt = (TextView) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_btnt_yes);
            btnt.setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_btnt_no).setOnClickListener(onClick);

            tvTitle.setText(clsGlobal.Kamus("Panic"));

            llPanicAddress = (LinearLayout) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_ll_panic_address);
            llPanicCon = (LinearLayout) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_ll_panic_connection_type);

            chkPanicFlag = (CheckBox) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_chk_panic_flag);
            chkPanicFlag.setOnClickListener(onClick);

            // The list is cleared before adding C and L, so repeated openings do not append
            // duplicates.
            listPanicCon.clear();
            listPanicCon.add("C");
            listPanicCon.add("L");
            spnPanicCon = (Spinner) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_spn_panic_connection_type);
            spnPanicCon.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, listPanicCon));
            spnPanicCon.setSelection(0);

            etPanicAddress = (EditText) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_et_panic_address);

            // Reads row 0 from the 2049 reply to the request sent by Rename, which clears the data
            // first, so this dialog opens only once that reply has arrived.
            clsDataTable.DataRow dr = dm2049_GetWizardOfMB.dtData.GetDataRows(0);
            if (dr.GetData("PanicFlag").equals("A")) {
                chkPanicFlag.setChecked(true);
                spnPanicCon.setEnabled(true);
                etPanicAddress.setEnabled(true);
            } else {
                chkPanicFlag.setChecked(false);
                spnPanicCon.setEnabled(false);
                etPanicAddress.setEnabled(false);
            }
            // A CloudFlag that is neither C nor L gives indexOf -1, which falls back to index 0
            // (C).
            spnPanicCon.setSelection(Math.max(0, listPanicCon.indexOf(dr.GetData("CloudFlag").toString())));
            etPanicAddress.setText(dr.GetData("IpAddress").toString());

            // dlg2 is set back to null on dismiss, so the Set Panic button can open the dialog
            // again.
            dlg2 = clsGlobal.ShowCancelableDialog("", vw);
            dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    dlg2 = null;
                }
            });
        }
    }


    /**
     * Accepts a non-empty name of at most 40 characters. Example: a 41-character name shows
     * Err00050 filled with 40, brings up the keyboard, and returns false. An empty name shows
     * Err00015.
     */
    boolean CekValidDevice() {
        boolean IsValid = false;
        if (etDeviceName.getText() != null && !etDeviceName.getText().toString().equals("")) {
            if (etDeviceName.getText().toString().length() > 40) {
                clsGlobal.Toast(
                        String.format(clsGlobal.Kamus("Err00050"), 40));
                clsGlobal.ShowKeyboard(etDeviceName);
            } else {
                IsValid = true;
            }
        } else {
            clsGlobal.Toast(
                    String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        }
        return IsValid;
    }

    /**
     * Same rules as CekValidDevice, but for the panic address with a limit of 128 characters. The
     * checkbox is not consulted, so an address is required even when the panic flag is unchecked.
     */
    boolean CekValidPanic() {
        boolean IsValid = false;
        if (etPanicAddress.getText() != null && !etPanicAddress.getText().toString().equals("")) {
            if (etPanicAddress.getText().toString().length() > 128) {
                clsGlobal.Toast(
                        String.format(clsGlobal.Kamus("Err00050"), 128));
                clsGlobal.ShowKeyboard(etPanicAddress);
            } else {
                IsValid = true;
            }
        } else {
            clsGlobal.Toast(
                    String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etPanicAddress);
        }
        return IsValid;
    }


    /**
     * Last filter text passed to SearchDevice.
     */
    String query = "";

    /**
     * Rebuilds the list from a copy of the room table and keeps only device rows whose type
     * contains the query, ignoring case. Example: with query "B", a room holding types B and S
     * keeps only the B row, and a room with no match gets Device set to null. Nothing happens
     * before the adapter exists.
     */
    void SearchDevice(String query) {
        if (amzAdapter != null) {
            this.query = query;

            dtAmazing = clsGlobal.dtRoom.Copy();

            // Both loops run from the end, so deleting row j does not shift the rows still to be
            // visited.
            for (int i = dtAmazing.Count() - 1; i >= 0; i--) {
                clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
                Object obj = drAmazing.GetData("Device");
                if (obj != null) {
                    boolean IsFound = false;
                    clsDataTable dt = (clsDataTable) obj;
                    for (int j = dt.Count() - 1; j >= 0; j--) {
                        // This is a substring match, so any type containing the letter matches as
                        // well as an exact type.
                        if (dt.GetDataRows(j).GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())) {
                            IsFound = true;
                        } else {
                            dt.DeleteRows(j);
                        }
                    }
                    if (!IsFound) {
                        drAmazing.SetData("Device", null);
                    }
                }
            }

            // The new data is pushed to the adapter and then redrawn. The third argument again
            // depends on whether UserId is ADMIN.
            amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
            amzAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the list with the same type-B filter used at start-up.
     */
    @Override
    public void OnPushRequestViewId1() {
        SearchDevice("B");
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Returns to frg_main when the fragment arguments contain the key frg_main, and to frg_setting
     * otherwise.
     */
    void GoBack() {
        if (bunArgs.containsKey("frg_main")) {
            clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(),
                    2);
        } else {
            clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(),
                    2);
        }
    }

    //region CustomAmazingAdapter
    class CustomAmazingAdapter extends AmazingAdapter {
        /**
         * Sections as (title, rows) pairs from clsAmazingData.getAllData. Every position in the
         * list is a row index across all sections laid end to end.
         */
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        /**
         * Same as the three-argument form with IncludeSubNull false.
         */
        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
        }

        @Override
        public int getCount() {
            // Total rows across all sections. Example: section sizes 2 and 3 give a count of 5.
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            // Walks the sections, adding up sizes until the position falls inside one. Example:
            // with sizes 2 and 3, position 3 is row 1 of section 1. A position past the end gives
            // null.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return getAll().get(i).second.get(position - c);
                }
                c += getAll().get(i).second.size();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void onNextPageRequested(int page) {

        }

        @Override
        protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
            // Section headers are always hidden, so rooms are not labelled in the list.
            view.findViewById(R.id.ll_amazing_header_device).setVisibility(View.GONE);
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Each list row is one clsDevice whose liId holds several device ids, one child view
            // per id; -1 marks an empty slot that is kept but made invisible. A fresh row first
            // gets its children inflated with listeners, and the code below then sets tags, icons
            // and names.
            View res = convertView;

            clsDevice device = getItem(position);
            LinearLayout ll;

            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);

                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);

                    FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                    TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

                    // The click and long-click handlers read the device id from the icon's tag,
                    // which is set further down before the row is shown.
                    flIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Rename((int) v.getTag(v.getId()));
                        }
                    });
                    // Only ADMIN, compared case-insensitively here, gets the delete menu.
                    // The long press is consumed only when the menu is shown.
                    flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                                QuickViewClick = v;
                                mQuickAction.show(v);
                                return true;
                            }
                            return false;
                        }
                    });

                    // Width 0 with weight 1 gives each child an equal share of the row width.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);

                    ll.addView(v);
                }
            }

            // A row with no ids is hidden. A reused row that has no children gets them built here.
            // Otherwise the existing children are updated in place.
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);

                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
                        tvName.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
                        flIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Rename((int) v.getTag(v.getId()));
                            }
                        });
                        flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                                    QuickViewClick = v;
                                    mQuickAction.show(v);
                                    return true;
                                }
                                return false;
                            }
                        });

                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.weight = 1;
                        v.setLayoutParams(p);
                        // Padding slots keep their place in the row so the other icons stay
                        // aligned.
                        if (device.liId.get(i).equals(-1)) v.setVisibility(View.INVISIBLE);

                        ll.addView(v);
                    }
                } else {
                    // Children are matched to ids by index, so a reused row must have at least as
                    // many ids in liId as it has children.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        if (device.liId.get(i).equals(-1)) {
                            v.setVisibility(View.INVISIBLE);
                        } else {
                            v.setVisibility(View.VISIBLE);

                            FrameLayout flIcon = ((FrameLayout) v.findViewById(R.id.xstate_fl_icon));
                            TextView tvName = ((TextView) v.findViewById(R.id.amazing_row_child_device_txt_name));
                            flIcon.setTag(flIcon.getId(), device.liId.get(i));
                            tvName.setTag(tvName.getId(), device.liId.get(i));
                            clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
                            tvName.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
                        }
                    }
                }

                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // The pinned header is always hidden, to match bindSectionHeader.
            header.setVisibility(View.GONE);
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps the section into range and returns the position of its first row. Example:
            // with sizes 2 and 3, section 1 starts at 2. With no sections the result is 0.
            if (section < 0) section = 0;
            if (section >= getAll().size()) section = getAll().size() - 1;
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i) {
                    return c;
                }
                c += getAll().get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Inverse of getPositionForSection. A position past the last row returns -1.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return i;
                }
                c += getAll().get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            // Section titles are the first element of each pair, in list order.
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }
    }
    //endregion

    //region MyAdapter
    public class MyAdapter extends ArrayAdapter {

        /**
         * Draws wizard entries. The label and icon come from liWizard by position, so this adapter
         * must be given liWizard as its list.
         */
        public MyAdapter(
                Context ctx, int txtViewResourceId, List<Integer> objects) {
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
            // A new view is inflated on every call, and the same view is used for both the closed
            // spinner and its drop-down.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.custom_image_spinner_txt_main);
            ImageView left_icon = (ImageView) mySpinner
                    .findViewById(R.id.custom_image_spinner_img_left);
            // -1 is the "None" entry. Any other id is shown with its wizard name and the wizard
            // icon.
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
    //endregion

    //region MyAdapter2
    public class MyAdapter2 extends ArrayAdapter {

        public MyAdapter2(
                Context ctx, int txtViewResourceId, List<String> objects) {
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
         * Draws connection types from listPanicCon by position: C as Cloud, L as LAN.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.custom_textview_spinner_txt_main);
            // Only the first character is checked. Any other code leaves the text as the layout
            // defines it.
            switch (listPanicCon.get(position).toString().charAt(0)) {
                case 'C':
                    main_text.setText(clsGlobal.Kamus("Cloud"));
                    break;
                case 'L':
                    main_text.setText(clsGlobal.Kamus("LAN"));
                    break;
            }

            return mySpinner;
        }
    }
    //endregion

    //region MyAdapter3
    public class MyAdapter3 extends ArrayAdapter {

        public MyAdapter3(
                Context ctx, int txtViewResourceId, List<Integer> objects) {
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
         * Draws sirene entries from liSirene by position, so this adapter must be given liSirene
         * as its list.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.custom_image_spinner_txt_main);
            ImageView left_icon = (ImageView) mySpinner
                    .findViewById(R.id.custom_image_spinner_img_left);
            // -1 shows "None" with the cross icon, -5555 shows "All Sirens", and any other id
            // shows that device's name.
            if (liSirene.get(position).equals(-1)) {
                main_text.setText(clsGlobal.Kamus("None"));
                left_icon.setImageResource(R.drawable.delete_x);
            } else if (liSirene.get(position).equals(-5555)) {
                main_text.setText(clsGlobal.Kamus("All Sirens"));
                left_icon.setImageResource(R.drawable.home_sirene);
            } else {
                main_text.setText(clsMgrDevice_s.GetName(liSirene.get(position)));
                left_icon.setImageResource(R.drawable.home_sirene);
            }

            return mySpinner;
        }
    }
    //endregion
}
