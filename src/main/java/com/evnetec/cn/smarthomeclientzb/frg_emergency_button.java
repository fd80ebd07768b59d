/*
 * Lists the emergency-button devices (type "Y") by room and lets the user edit, configure or
 * delete them. onCreateView builds the list and creates one clsDataManager per request code, and
 * HandleMsg handles the replies by those same codes. Tapping an icon opens the Settings dialog
 * through Rename, which requests the 2049 row for that device. That row fills the template and
 * siren spinners, feeds the Panic dialog, and is sent back through 2048 when either dialog is
 * saved. An ADMIN long press opens a delete menu. It sends 2051, shows the affected rows in a
 * confirmation, and sends 2003 on yes.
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

/**
 * Extends clsMyFragment, whose OnViewClick, HandleMsg, onClick, onUpdateData and bunArgs members
 * are used here. The dialogs, spinners and cached 2049 row are per-fragment state shared across
 * the callbacks below.
 */
public class frg_emergency_button extends clsMyFragment{
    AmazingListView amzListView;
    CustomAmazingAdapter amzAdapter;
    /**
     * Set to true each time Rename opens the Settings dialog. The first tap on the name field then
     * clears it once.
     */
    boolean FirstEntry = true;
    /**
     * dlg holds either the Settings dialog or the delete confirmation, and each opener checks for
     * null, so only one can be open at a time. dlg2 holds the Panic dialog. Each dismiss listener
     * sets its field back to null.
     */
    Dialog dlg,dlg2;
    private static final int ID_DELETE 		= 2;
    /**
     * A single popup menu shared by every icon. Its only item is the delete entry added in
     * onCreateView.
     */
    private final QuickAction mQuickAction	= new QuickAction(clsGlobal.actMain,0);
    /**
     * The icon last long-pressed by an ADMIN. Delete and DeleteConfirmation read the device id
     * from its tag, keyed by its own view id.
     */
    View QuickViewClick;

    /**
     * Rebuilt by SearchDevice from a copy of clsGlobal.dtRoom, filtered down to matching devices,
     * then handed to the adapter.
     */
    clsDataTable dtAmazing;

    /**
     * Connection-type codes for the Panic spinner. ShowPanic refills it with the single code "C",
     * and MyAdapter2 maps codes to labels.
     */
    List<String> listPanicCon = new ArrayList<String>();
    /**
     * Spinner backing lists of ids. liWizard gets -1 prepended for "None". liSirene comes with its
     * "None" and "All Sirens" entries already included.
     */
    List<Integer> liWizard,liSirene;
    EditText etDeviceName,etPanicAddress;
    LinearLayout llPanicAddress,llPanicCon;
    Spinner spnPanicCon,spnSirene,spnWizard;
    CheckBox chkPanicFlag;

    /**
     * Each manager is bound to one numeric request code in onCreateView. HandleMsg switches on
     * those same codes for the replies.
     */
    clsDataManager dm2048_SetWizardToMB,dm2049_GetWizardOfMB,dm2004_EditDevice;
    clsDataManager dm2094_SetSireneToMB,dm2095_GetSireneOfMB;
    clsDataManager dm2051_DelConfByDevice,dm2003_DeleteDevice;
    /**
     * Keeps the last filter passed to SearchDevice.
     */
    String query = "";
    @Override
    public void onDestroyView() {
        // Releases every manager created in onCreateView and dismisses any open dialog before the
        // view goes away. The null checks allow for fields that were never assigned.
        if(dm2048_SetWizardToMB != null){
            dm2048_SetWizardToMB.Destroy();
        }
        if(dm2049_GetWizardOfMB != null){
            dm2049_GetWizardOfMB.Destroy();
        }
        if(dm2004_EditDevice != null){
            dm2004_EditDevice.Destroy();
        }
        if(dm2094_SetSireneToMB != null){
            dm2094_SetSireneToMB.Destroy();
        }
        if(dm2095_GetSireneOfMB != null){
            dm2095_GetSireneOfMB.Destroy();
        }
        if(dm2051_DelConfByDevice != null){
            dm2051_DelConfByDevice.Destroy();
        }
        if(dm2003_DeleteDevice != null){
            dm2003_DeleteDevice.Destroy();
        }
        if(dlg != null){
            dlg.dismiss();
        }
        if(dlg2 != null){
            dlg2.dismiss();
        }
        super.onDestroyView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The device-menu layout is reused for this screen. Its list is filled only with type "Y"
        // devices.
        View Parent = clsGlobal.Inflate(R.layout.frg_menu_device, container, false);

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        // Back icon, back text and title all route to the shared onClick. Only the two back ids
        // have a case in OnViewClick, so tapping the title does nothing there.
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setOnClickListener(onClick);
        tv.setText(clsGlobal.Kamus("Emergency Button"));

        // All seven managers share onUpdateData. Their replies reach HandleMsg, which tells them
        // apart by msg.what.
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

        // The action id ID_DELETE is what RighClickMenu switches on when the item is picked.
        ActionItem deleteItem 	= new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
        mQuickAction.addActionItem(deleteItem);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {@Override public void onItemClick(QuickAction quickAction, int pos, final int actionId) {RighClickMenu(actionId);}});

        // Every "Y" device in the global device table starts with Recognize set to 0. RedrawIcon
        // later toggles it.
        List<clsDataTable.DataRow> lidr =  clsGlobal.dtDevice.Select("DeviceType", "Y");
        for(int i = 0;i<lidr.size();i++){
            clsDataTable.DataRow dr = lidr.get(i);
            dr.SetData("Recognize", 0);
        }
        amzListView = (AmazingListView)Parent.findViewById(R.id.lv_menu_device);
        LayoutInflater inflater1 = clsGlobal.Inflater;
        View vwPin = LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView, false);
        amzListView.setPinnedHeaderView(vwPin);
        amzAdapter = new CustomAmazingAdapter();
        // The adapter first gets an empty schema so it can be attached to the list before
        // SearchDevice supplies the filtered rooms.
        dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
        // The third argument is true only when the user id is ADMIN, compared case-insensitively.
        // It is passed through to clsAmazingData.getAllData as IncludeSubNull.
        amzAdapter.setAll(dtAmazing,clsGlobal.AmazingItemPerRow,clsGlobal.UserId.toUpperCase().equals("ADMIN"));
        amzListView.setAdapter(amzAdapter);
        amzListView.requestFocus();

        // The filter "Y" keeps only devices whose type contains "y" in any case.
        SearchDevice("Y");
        // Index 0 becomes -1. MyAdapter draws it as "None", and HandleMsg falls back to it when a
        // template id is not in the list.
        liWizard = clsMgrWizard_s.GetWizardListForSpinner();
        liWizard.add(0,-1);
        // MyAdapter3 draws -1 as "None" and -5555 as "All Sirens". Any other value is a siren
        // device id.
        liSirene = clsMgrDevice_s.GetSirenListPlusNoneAndAll();
        return Parent;
    }
    /**
     * Runs when an item in the long-press menu is picked. Delete is the only action, and it acts
     * on the icon stored in QuickViewClick.
     */
    void RighClickMenu(int actionId){
        switch (actionId) {
            case ID_DELETE:
                Delete(QuickViewClick);
                break;
        }
    }

    /**
     * Only sends 2051 for the device tagged on v. The confirmation dialog opens later, when
     * HandleMsg receives the 2051 reply.
     */
    void Delete(View v){
        dm2051_DelConfByDevice.UnsetAll();
        // UnsetAll comes first so this request carries only this device id.
        dm2051_DelConfByDevice.Set(new Object[]{v.getTag(v.getId())});
    }
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
            case R.id.pop_up_delete_device2_btnt_no:
                if(dlg != null){
                    dlg.dismiss();
                }
                break;
            // The yes button's tag holds the device id that DeleteConfirmation took from
            // QuickViewClick, so 2003 deletes that device. The dialog closes without waiting for
            // the reply.
            case R.id.pop_up_delete_device2_btnt_yes:
                dm2003_DeleteDevice.UnsetAll();
                dm2003_DeleteDevice.Set(new Object[]{v.getTag(v.getId())});
                if(dlg != null){
                    dlg.dismiss();
                }
                break;
            // The name field starts with the current device name. The first tap in each dialog
            // session wipes it so a new name can be typed at once.
            case R.id.pop_up_edit_multifunction_button_et_name:
                if(FirstEntry){
                    FirstEntry = !FirstEntry;
                    ((EditText)v).setText("");
                }
                break;
            case R.id.pop_up_edit_multifunction_button_btnt_set_panic:
                ShowPanic();
                break;
            case R.id.pop_up_edit_multifunction_button_btnt_no:
                if(dlg != null){
                    dlg.dismiss();
                }
                break;
            case R.id.pop_up_edit_multifunction_button_btnt_yes: {
                if(CekValidDevice() == false){
                    break;
                }
                // Rename tagged this button with the device id, so the save goes to the device
                // whose dialog is open.
                int DeviceId = (Integer) v.getTag(v.getId());
                dm2004_EditDevice.UnsetAll();
                // The 2004 edit sends the device's current type and room back unchanged, with only
                // the name taken from the field. HandleMsg refreshes the room and device data when
                // the reply reports success.
                dm2004_EditDevice.Set(
                        new Object[]{
                                DeviceId,
                                new Object[]{
                                        clsMgrDevice_s.GetType(DeviceId),
                                        etDeviceName.getText().toString(),
                                        clsMgrDevice_s.GetRoomId(DeviceId)}}
                );


                // Row 0 of the 2049 data is the reply Rename() asked for when it opened this dialog.
                // Until that reply for this device has arrived, only the name is saved. Its panic
                // flag, cloud flag and address are sent back unchanged, so this save changes only
                // the template and the siren.
                if(dm2049_GetWizardOfMB.dtData.Count() > 0 && String.valueOf(DeviceId).equals(String.valueOf(dm2049_GetWizardOfMB.dtData.GetDataRows(0).GetData("DeviceId")))){
                clsDataTable.DataRow dr = dm2049_GetWizardOfMB.dtData.GetDataRows(0);
                dm2048_SetWizardToMB.UnsetAll();
                dm2048_SetWizardToMB.Set(
                        new Object[]{
                                new Object[]{
                                        DeviceId,
                                        (Integer)spnWizard.getSelectedItem(),
                                        dr.GetData("PanicFlag"),
                                        dr.GetData("CloudFlag"),
                                        dr.GetData("IpAddress"),
                                        (Integer)spnSirene.getSelectedItem()}}
                );
                }

                // Reached only after validation passes. A failed check leaves the dialog open so
                // the name can be corrected.
                if(dlg != null){
                    dlg.dismiss();
                }
                break;
            }
            case R.id.pop_up_edit_multifunction_button_as_panic_chk_panic_flag:
                // Keeps the connection spinner and address field enabled only while panic is
                // checked, the same rule ShowPanic applies when it loads the row.
                if(((CheckBox)v).isChecked()){
                    spnPanicCon.setEnabled(true);
                    etPanicAddress.setEnabled(true);
                }else{
                    spnPanicCon.setEnabled(false);
                    etPanicAddress.setEnabled(false);
                }
                break;
            case R.id.pop_up_edit_multifunction_button_as_panic_btnt_no:
                if(dlg2 != null){
                    dlg2.dismiss();
                }
                break;
            // CekValidPanic needs a non-empty address of at most 128 characters, whether or not
            // the panic box is checked.
            case R.id.pop_up_edit_multifunction_button_as_panic_btnt_yes: {
                if(CekValidPanic() == false){
                    break;
                }
                // Device id, template and sirene come from the loaded 2049 row. Only the panic fields are
                // replaced: "A" when the box is checked, "D" when not, plus the connection type
                // and the address.
                clsDataTable.DataRow dr = dm2049_GetWizardOfMB.dtData.GetDataRows(0);
                // This goes through the same 2048 request as the Settings save. Its success reply
                // in HandleMsg re-requests 2049, so the cached row picks up the new panic values.
                dm2048_SetWizardToMB.UnsetAll();
                dm2048_SetWizardToMB.Set(
                        new Object[]{
                                new Object[]{
                                        dr.GetData("DeviceId"),
                                        dr.GetData("TemplateId"),
                                        chkPanicFlag.isChecked()?"A":"D",
                                        spnPanicCon.getSelectedItem(),
                                        etPanicAddress.getText().toString(),
                                        dr.GetData("SireneDeviceId")}}
                );
                if(dlg2 != null){
                    dlg2.dismiss();
                }
                break;
            }
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 2004:
                // A reply with SuccessFlag "Y" triggers RequestRoomDevice so the list picks up the
                // new name. Any other flag shows the Err00020 message.
                if(msg.arg1 == 20003){break;}
                if(((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")){
                    clsGlobal.actMain.RequestRoomDevice();
                }
                else{
                    clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
                }
                break;
            case 2048:
                if(msg.arg1 == 20003){break;}
                // The DeviceId read from this reply is the device that was just written.
                clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                if(dr.GetData("SuccessFlag").equals("Y")){
                    // Re-reading the device's 2049 row after a successful write keeps the cached
                    // row, and the spinners set from it, matching what was saved.
                    dm2049_GetWizardOfMB.Set(
                            new Object[]{
                                    new Object[]{
                                            dr.GetData("DeviceId")
                                    }
                            }
                    );
                }else{
                    clsGlobal.Toast(clsGlobal.Kamus("Failed"));
                }
                break;
            case 2049:
                if(msg.arg1 == 20003){break;}
                // Row 0 of the reply supplies the template and siren ids for the spinners.
                // ProcessPacketData then stores the reply in dm2049_GetWizardOfMB.dtData, which
                // ShowPanic and the save buttons read.
                dr = ((clsDataTable)msg.obj).GetDataRows(0);
                dm2049_GetWizardOfMB.ProcessPacketData(msg.obj,dm2049_GetWizardOfMB.iViewId,msg.arg1);
                // spnWizard is null until the first Rename. After that it keeps pointing at the
                // last dialog's spinner, even once the dialog is closed.
                if(spnWizard != null){
                    // indexOf turns the stored template id back into a spinner position. A
                    // template of -1, or one no longer listed, lands on "None" at index 0.
                    spnWizard.setSelection(Math.max(0, liWizard.indexOf((Integer)dr.GetData("TemplateId"))));
                }
                if(spnSirene != null){
                    // As with templates, a siren id not in liSirene falls back to index 0. For
                    // example, indexOf returns -1 and Math.max(0, -1) gives 0.
                    spnSirene.setSelection(Math.max(0, liSirene.indexOf((Integer)dr.GetData("SireneDeviceId"))));
                }
                break;
            case 2051:
                if(msg.arg1 == 20003){break;}
                DeleteConfirmation((clsDataTable)msg.obj);
                break;
            // Sets only the siren spinner from a 2095 reply, with the same fallback to index 0.
            case 2095:
                if(msg.arg1 == 20003){break;}
                dr = ((clsDataTable)msg.obj).GetDataRows(0);
                dm2095_GetSireneOfMB.ProcessPacketData(msg.obj,dm2095_GetSireneOfMB.iViewId,msg.arg1);
                if(spnSirene != null){
                    spnSirene.setSelection(Math.max(0, liSirene.indexOf((Integer)dr.GetData("SireneDeviceId"))));
                }
                break;
            // Message 7636 carries a device id whose Recognize flag RedrawIcon toggles.
            case 7636:
                RedrawIcon((int)((clsDataTable)msg.obj).GetDataRows(0).GetData("DeviceId"));
                break;
        }
        super.HandleMsg(msg);
    }
    /**
     * Builds the delete confirmation from the 2051 reply. Each returned row becomes one line
     * showing an icon plus the device name and its room. Nothing happens while dlg is already
     * open.
     */
    void DeleteConfirmation(clsDataTable dtDel){
        if(dlg == null){
            // The id comes from the icon that was long-pressed, not from the reply, and is tagged
            // onto the yes button below.
            int DeviceId = (Integer) QuickViewClick.getTag(QuickViewClick.getId());
            View vw			= clsGlobal.Inflate(R.layout.vw_pop_up_delete_device2);
            TextView tv 	= (TextView)vw.findViewById(R.id.pop_up_delete_device2_txt_title);
            // The title fills in the type description that bunArgs' "DeviceType" maps to,
            // translated.
            tv.setText(String.format(clsGlobal.Kamus("Delete Device2"),clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))));
            LinearLayout ll = (LinearLayout)vw.findViewById(R.id.pop_up_delete_device2_ll_content);
            // An empty reply still opens the dialog, with no rows listed.
            for(int i = 0;i<dtDel.Count();i++){
                clsDataTable.DataRow drDel = dtDel.GetDataRows(i);
                View vwRow 	= clsGlobal.Inflate(R.layout.vw_row_pop_up_delete_device2);
                // Icon choice: "I" uses the infrared image. A type with no description in
                // clsMgrDevice_s uses the sensor icon for the type's first byte. Any other type
                // uses clsMgrDevice_s.GetIcon.
                if(((clsDataTable.DataRow)drDel).GetData("DeviceType").equals("I")){
                    ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
                }
                else if(clsMgrDevice_s.GetTypeDesc(((clsDataTable.DataRow)drDel).GetData("DeviceType").toString()).equals("")){
                    ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrSensor.GetInstance().GetSensorIcon(((clsDataTable.DataRow)drDel).GetData("DeviceType").toString().getBytes()[0]));
                }
                else{
                    ((ImageView)vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrDevice_s.GetIcon(((clsDataTable.DataRow)drDel).GetData("DeviceType").toString()));
                }
                ((TextView)vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format(clsGlobal.Kamus("DeviceRoom"), drDel.GetData("DeviceName").toString(),clsMgrRoom_s.GetName((int)drDel.GetData("RoomId"))));
                ll.addView(vwRow);
            }
            View vChild = vw.findViewById(R.id.pop_up_delete_device2_btnt_yes);
            vChild.setTag(vChild.getId(),DeviceId);
            vChild.setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_delete_device2_btnt_no).setOnClickListener(onClick);
            // Clearing dlg on dismiss is what lets the next Rename or DeleteConfirmation open a
            // dialog.
            dlg = clsGlobal.ShowCancelableDialog("", vw);dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }
    /**
     * Toggles the Recognize flag of one "Y" device between 0 and 1 and redraws the list. A missing
     * flag becomes 1, for example null → 1, 0 → 1, 1 → 0. Unknown ids and other device types are
     * ignored.
     */
    void RedrawIcon(int DeviceId){
        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
        if(dr != null && dr.GetData("DeviceType").equals("Y")){
            // Any value other than 0, including one stored as a different type, falls to the else
            // and becomes 0.
            if(dr.GetData("Recognize") == null){
                dr.SetData("Recognize", 1);
            }
            else{
                if(dr.GetData("Recognize").equals(0)){
                    dr.SetData("Recognize", 1);
                }
                else{
                    dr.SetData("Recognize", 0);
                }
            }
            if(amzAdapter != null){
                amzAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the Settings dialog for one device, with its name, a template spinner and a siren
     * spinner, then asks for its 2049 row. The spinners stay on index 0 until HandleMsg applies
     * that reply.
     */
    void Rename(int DeviceId){
        if(dlg == null){
            // Reset per dialog, so the first tap on the name field clears it again.
            FirstEntry = true;
            View vw			= clsGlobal.Inflate(R.layout.vw_pop_up_edit_multifunction_button);
            etDeviceName 	= (EditText)vw.findViewById(R.id.pop_up_edit_multifunction_button_et_name);
            etDeviceName.setOnClickListener(onClick);
            TextView tvTitle= (TextView)vw.findViewById(R.id.pop_up_edit_multifunction_button_txt_title);
            ImageView img 	= (ImageView)vw.findViewById(R.id.pop_up_edit_multifunction_button_img_icon);
            img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get("Y")));
            TextView btnt 	= (TextView) vw.findViewById(R.id.pop_up_edit_multifunction_button_btnt_yes);
            btnt.setOnClickListener(onClick);
            // The save handler reads the device id back from this tag.
            btnt.setTag(btnt.getId(),DeviceId);
            vw.findViewById(R.id.pop_up_edit_multifunction_button_btnt_no).setOnClickListener(onClick);

            // These spinners are stored in fields so HandleMsg and the save button can reach them
            // after this method returns.
            spnWizard = (Spinner)vw.findViewById(R.id.pop_up_edit_multifunction_button_spn_wizard);
            spnWizard.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, liWizard));
            spnWizard.setSelection(0);
            spnWizard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}@Override public void onNothingSelected(AdapterView<?> arg0) {}});
            spnSirene = (Spinner)vw.findViewById(R.id.pop_up_edit_multifunction_button_spn_sirene);
            spnSirene.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, liSirene));
            spnSirene.setSelection(0);

            tvTitle.setText(clsGlobal.Kamus("Settings"));
            // The field shows the device's current name, and FirstEntry clears it on the first
            // tap.
            etDeviceName.setText(clsMgrDevice_s.GetName(DeviceId));
            TextView btnt1 = (TextView)vw.findViewById(R.id.pop_up_edit_multifunction_button_btnt_set_panic);
            btnt1.setOnClickListener(onClick);
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
            // Clearing the cached row before the request keeps the previous device's row from
            // being saved or shown while this reply is pending.
            dm2049_GetWizardOfMB.dtData.Clear();
            dm2049_GetWizardOfMB.Set(
                    new Object[]{
                            new Object[]{
                                    DeviceId
                            }
                    }
            );

        }
    }
    /**
     * This reads the 2049 row cached for the device whose Settings dialog is open. Rename clears
     * it, so nothing opens until that reply has arrived.
     */
    void ShowPanic(){
        // Requires no Panic dialog open and a cached 2049 row. Otherwise the button does nothing.
        if(dlg2 == null && dm2049_GetWizardOfMB.dtData.Count() > 0){
            View vw				= clsGlobal.Inflate(R.layout.vw_pop_up_edit_multifunction_button_as_panic);
            TextView tvTitle	= (TextView)vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_txt_title);
            ImageView img 		= (ImageView)vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_img_icon);
            img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get("Y")));
            TextView btnt 		= (TextView) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_btnt_yes);
            btnt.setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_btnt_no).setOnClickListener(onClick);
            tvTitle.setText(clsGlobal.Kamus("Panic"));

            llPanicAddress			= (LinearLayout) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_ll_panic_address);
            llPanicCon				= (LinearLayout) vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_ll_panic_connection_type);
            chkPanicFlag			= (CheckBox)vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_chk_panic_flag);
            chkPanicFlag.setOnClickListener(onClick);
            // The list is rebuilt each time, so only the "C" option is ever offered.
            listPanicCon.clear();
            listPanicCon.add("C");
            spnPanicCon = (Spinner)vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_spn_panic_connection_type);
            spnPanicCon.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, listPanicCon));
            spnPanicCon.setSelection(0);
            etPanicAddress 	= (EditText)vw.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_et_panic_address);
            clsDataTable.DataRow dr = dm2049_GetWizardOfMB.dtData.GetDataRows(0);
            // A PanicFlag of "A" means checked, matching the "A"/"D" that the Panic save sends.
            // Any other value shows unchecked, with connection and address disabled.
            if(dr.GetData("PanicFlag").equals("A")){
                chkPanicFlag.setChecked(true);
                spnPanicCon.setEnabled(true);
                etPanicAddress.setEnabled(true);
            }
            else{
                chkPanicFlag.setChecked(false);
                spnPanicCon.setEnabled(false);
                etPanicAddress.setEnabled(false);
            }
            // A CloudFlag not in listPanicCon, such as "L", selects index 0.
            spnPanicCon.setSelection(Math.max(0, listPanicCon.indexOf(dr.GetData("CloudFlag").toString())));
            etPanicAddress.setText(dr.GetData("IpAddress").toString());

            // The Panic dialog is tracked in dlg2, separate from dlg, so it can open on top of the
            // Settings dialog.
            dlg2 = clsGlobal.ShowCancelableDialog("", vw);
            dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg2 = null;
                }
            });
        }
    }

    /**
     * Accepts names of 1 to 40 characters. A failure shows a translated error and opens the
     * keyboard on the field; for example, a 41-character name gets Err00050 filled with 40 and
     * returns false.
     */
    boolean CekValidDevice(){
        boolean res = false;
        if(etDeviceName.getText() == null || etDeviceName.getText().toString().equals("")){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        }
        else if(etDeviceName.getText().toString().length() > 40){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"),40));
            clsGlobal.ShowKeyboard(etDeviceName);

        }
        else{
            res = true;
        }
        return res;
    }
    /**
     * Same checks as CekValidDevice, applied to the panic address with a limit of 128.
     */
    boolean CekValidPanic(){
        boolean res = false;
        if(etPanicAddress.getText() == null || etPanicAddress.getText().toString().equals("")){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etPanicAddress);
        }
        else if(etPanicAddress.getText().toString().length() > 128){
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"),128));
            clsGlobal.ShowKeyboard(etPanicAddress);

        }
        else{
            res = true;
        }
        return res;
    }
    /**
     * Rebuilds the list from a copy of the global room table. Each room keeps only devices whose
     * DeviceType contains the query, ignoring case. A room with none left gets its Device table
     * set to null. Does nothing before the adapter exists.
     */
    void SearchDevice(String query){
        if(amzAdapter != null){
            this.query = query;
            // Rows are deleted from this copy, not from clsGlobal.dtRoom directly.
            dtAmazing 	= clsGlobal.dtRoom.Copy();
            // Both loops run backwards so deleting row j does not shift rows still to be visited.
            for(int i = dtAmazing.Count()-1;i>=0;i--){
                clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
                Object obj = ((clsDataTable.DataRow)drAmazing).GetData("Device");
                if(obj != null){
                    boolean IsFound = false;
                    clsDataTable dt = (clsDataTable)obj;
                    // Example with query "Y": devices of type "Y" stay, while types such as "I"
                    // are deleted from this room's table.
                    for(int j = dt.Count()-1;j>=0;j--){
                        if(dt.GetDataRows(j).GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())){
                            IsFound = true;
                        }
                        else{
                            dt.DeleteRows(j);
                        }
                    }
                    // A room's table stays non-null only if it held at least one match.
                    if(!IsFound){
                        drAmazing.SetData("Device", null);
                    }
                }
            }
            // The same ADMIN flag as in onCreateView is passed here.
            amzAdapter.setAll(dtAmazing,clsGlobal.AmazingItemPerRow,clsGlobal.UserId.toUpperCase().equals("ADMIN"));
            amzAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void OnPushRequestViewId1(){
        SearchDevice("Y");
    }
    @Override
    public void OnActionBarBack() {
        this.GoBack();
    }
    /**
     * Returns to frg_main when the arguments hold the "frg_main" key, otherwise to frg_setting.
     */
    void GoBack(){
        if(bunArgs.containsKey("frg_main")){
            clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
        }
        else{
            clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
        }
    }
    /**
     * Adapter for the sectioned list. all holds one pair per section (title, rows of clsDevice),
     * and list positions are counted straight through all sections in order. Each clsDevice row
     * shows one icon per entry in liId.
     */
    class CustomAmazingAdapter extends AmazingAdapter {
        /**
         * Set only through setAll. Every position method below walks it, so getCount and its
         * helpers need setAll to have been called first.
         */
        private List<Pair<String, List<clsDevice>>> all;
        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }
        public void setAll(clsDataTable dt, int ItemCount) {
            this.setAll(dt,ItemCount,false);
        }
        /**
         * clsAmazingData.getAllData turns the room table into sections, using ItemCount and
         * IncludeSubNull.
         */
        public void setAll(clsDataTable dt, int ItemCount,boolean IncludeSubNull) {
            this.all = clsAmazingData.getAllData(dt, ItemCount,IncludeSubNull);
        }
        /**
         * The total number of rows across all sections. Section sizes 2 and 3, for example, give
         * 5.
         */
        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++)
                res += getAll().get(i).second.size();
            return res;
        }
        /**
         * Maps a flat position to its section and row. With section sizes 2 and 3, position 3
         * skips the first section (c becomes 2) and returns row 1 of the second. Positions past
         * the end return null.
         */
        @Override
        public clsDevice getItem(int position) {
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size())
                    return  getAll().get(i).second.get(position - c);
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
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            ((View)view.findViewById(R.id.ll_amazing_header_device)).setVisibility(View.GONE);
        }
        /**
         * Builds or reuses one row of device icons. Each icon is tagged with its device id, keyed
         * by the view's own id, for the click (Rename) and long-press (delete menu) handlers. An
         * id of -1 keeps its slot as an invisible placeholder so the remaining icons stay aligned.
         */
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            // A new row gets one child per liId entry, each with weight 1 in the row's
            // LinearLayout. Tags, icons and names are filled by the refresh branch further down.
            if (res == null){
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
                LinearLayout ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
                clsDevice device = getItem(position);
                for(int i = 0;i<device.liId.size();i++){
                    View v	= clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                    FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
                    TextView view = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
                    // The click reads the device id tag that is set later in this method.
                    flIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Rename((int) v.getTag(v.getId()));
                        }
                    });
                    flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The delete menu appears only for ADMIN, compared case-insensitively.
                            // For ADMIN the long press is consumed, so no click follows it.
                            if(clsGlobal.UserId.toUpperCase().equals("ADMIN")){
                                QuickViewClick = v;
                                mQuickAction.show(v);
                                return true;
                            }
                            return false;
                        }
                    });
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams
                            (
                                    0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            // Runs for new and recycled rows alike and fills in the current row's devices.
            LinearLayout ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
            clsDevice device = getItem(position);
            // A row with no ids hides its whole icon strip.
            if(device.liId.size() == 0){
                ll.setVisibility(View.GONE);
            }
            else{
                // This branch builds the children and fills them in one pass. It runs when the
                // view holds no children yet, for example a recycled view first built for an empty
                // row.
                if(ll.getChildCount() == 0){
                    for(int i = 0;i<device.liId.size();i++){
                        View v	= clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                        FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
                        TextView view = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
                        flIcon.setTag(flIcon.getId(),device.liId.get(i));
                        view.setTag(view.getId(),device.liId.get(i));
                        clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
                        view.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
                        flIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Rename((int) v.getTag(v.getId()));
                            }
                        });
                        flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if(clsGlobal.UserId.toUpperCase().equals("ADMIN")){
                                    QuickViewClick = v;
                                    mQuickAction.show(v);
                                    return true;
                                }
                                return false;
                            }
                        });
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams
                                (
                                        0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                        p.weight = 1;
                        v.setLayoutParams(p);
                        // The placeholder for -1 keeps its weight, so the visible icons keep the
                        // same width and position.
                        if(device.liId.get(i).equals(-1)) v.setVisibility(View.INVISIBLE);
                        ll.addView(v);
                    }
                }
                else{
                    // Reuses the existing children in order. liId must have at least as many
                    // entries as the row has children, or get(i) will throw.
                    for(int i = 0;i<ll.getChildCount();i++){
                        View v = ll.getChildAt(i);
                        if(device.liId.get(i).equals(-1)){
                            v.setVisibility(View.INVISIBLE);
                        }
                        else{
                            v.setVisibility(View.VISIBLE);
                            FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
                            TextView view = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
                            flIcon.setTag(flIcon.getId(),device.liId.get(i));
                            view.setTag(view.getId(),device.liId.get(i));
                            clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
                            view.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
                        }
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }
        /**
         * Returns the first flat position of a section, clamping the index into range. With sizes
         * 2 and 3, section 1 gives 2, and section 7 is clamped to 1 and also gives 2.
         */
        @Override
        public int getPositionForSection(int section) {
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
        /**
         * The reverse of getPositionForSection. With sizes 2 and 3, position 4 gives section 1,
         * and positions past the end give -1.
         */
        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return i;
                }
                c += getAll().get(i).second.size();
            }
            return -1;
        }
        /**
         * Section titles in list order, taken from the first element of each pair.
         */
        @Override
        public String[] getSections() {
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++)
                res[i] = getAll().get(i).first;
            return res;
        }
        /**
         * The pinned header is hidden for every position, and bindSectionHeader hides each row's
         * section header, so the rooms show without headings.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha){
            header.setVisibility(View.GONE);
        }
    }
    /**
     * Spinner adapter for liWizard. Both the closed and dropdown views inflate a fresh layout
     * every time and read liWizard by position.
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
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);
            // The -1 that onCreateView puts at index 0 shows as "None" with a delete icon. Other
            // ids show their template name.
            if(liWizard.get(position).equals(-1)){
                main_text.setText(clsGlobal.Kamus("None"));
                left_icon.setImageResource(R.drawable.delete_x);
            }
            else{
                main_text.setText(clsMgrWizard_s.GetName((int)liWizard.get(position)));
                left_icon.setImageResource(R.drawable.home_wizard);
            }
            return mySpinner;
        }
    }
    /**
     * Spinner adapter for listPanicCon, mapping connection codes to translated labels.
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
            // Only the first character is checked. A code other than "C" or "L" leaves the
            // layout's default text.
            switch(listPanicCon.get(position).toString().charAt(0)){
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
    /**
     * Spinner adapter for liSirene. Like MyAdapter, it inflates a new view every time.
     */
    public class MyAdapter3 extends ArrayAdapter {
        public MyAdapter3(Context ctx, int txtViewResourceId, List<Integer> objects) {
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
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);
            // -1 shows "None" and -5555 shows "All Sirens". Any other value is treated as a device
            // id and shows that siren's name.
            if(liSirene.get(position).equals(-1)){
                main_text.setText(clsGlobal.Kamus("None"));
                left_icon.setImageResource(R.drawable.delete_x);
            }
            else if(liSirene.get(position).equals(-5555)){
                main_text.setText(clsGlobal.Kamus("All Sirens"));
                left_icon.setImageResource(R.drawable.home_sirene);
            }
            else{
                main_text.setText(clsMgrDevice_s.GetName((int)liSirene.get(position)));
                left_icon.setImageResource(R.drawable.home_sirene);
            }
            return mySpinner;
        }
    }

}
