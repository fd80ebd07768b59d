/*
 * Shows the RGB bulbs grouped by room in a sectioned list with a pinned header. Admin users can
 * long-press a bulb to rename, delete or reset it, and can rename a room from its section header.
 * A tap on a bulb opens its single-bulb remote screen. onCreateView sets up the action bar, the
 * two data managers and the adapter, then calls SearchDevice, which rebuilds dtAmazing from
 * clsGlobal.dtRoom and the bulb table. Button ids wired to onClick are dispatched in OnViewClick,
 * and HandleMsg reacts to results by msg.what. All dialogs share the dlg field, so only one can be
 * open at a time.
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
import android.widget.ArrayAdapter;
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

public class frg_menu_rgb_bulb_main extends clsMyFragment {
    /**
     * Sectioned adapter fed from dtAmazing. SearchDevice rebuilds it whenever rooms or bulbs
     * change.
     */
    CustomAmazingAdapter amzAdapter;
    /**
     * One row per room section. Its Item column holds a table of that room's bulb rows, and it is
     * filled only by SearchDevice.
     */
    clsDataTable dtAmazing;
    AmazingListView amzListView;
    /**
     * Action ids given to each ActionItem and matched again in the quick action listener's switch.
     */
    private static final int ID_RENAME = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_MANAGE = 3;
    private static final int ID_RESET = 9;
    /**
     * A single menu is shared by every bulb tile. It is built when the field is initialised, so
     * clsGlobal.actMain must already exist when the fragment is constructed.
     */
    private final QuickAction mQuickAction 	= new QuickAction(clsGlobal.actMain, QuickAction.HORIZONTAL);
    /**
     * The one open dialog. Delete, AddOrRename and RenameRoom do nothing while it is non-null, and
     * each dismiss listener sets it back to null so the next dialog can open.
     */
    Dialog dlg;
    /**
     * Shared by the bulb dialog and the room-rename dialog. The dialog opened last owns it, and
     * CekValid and CekValidRoom read whichever one that is.
     */
    EditText etDeviceName;
    Spinner spnRoom;
    /**
     * Set by AddOrRename. On confirm, only the false (rename) path sends an edit to the bulb
     * manager.
     */
    boolean IsAdd = true;
    /**
     * The icon view last long-pressed by an admin. Its tag, stored under its own id, is the bulb
     * id as a Long, and delete, rename and reset all read it.
     */
    View QuickViewClick;
    /**
     * Decides, for admin users in sections other than -999, whether the header add button is
     * shown.
     */
    boolean ShowAddButton = false;
    /**
     * Makes the first tap on the name field clear its text. Each dialog opener resets it to true.
     */
    boolean FirstEntry = true;
    int DeviceId = -1;
    /**
     * Sends room renames. HandleMsg case 4 reads a result row with SuccessFlag, RoomId, RoomType
     * and RoomName.
     */
    clsDataManager dm4_EditRoom;

    /**
     * Sends bulb resets. HandleMsg case 2073 checks SuccessFlag in the result.
     */
    clsDataManager dm2073_Reset;
    @Override
    public void onDestroyView() {
        // Closes any open dialog and destroys both data managers before the view goes away.
        // Nulling the fields keeps a repeated call harmless, and onCreateView creates fresh
        // managers.
        if(dlg != null) { dlg.dismiss(); dlg = null; }
        if(dm2073_Reset != null) { dm2073_Reset.Destroy(); dm2073_Reset = null; }
        if(dm4_EditRoom != null) { dm4_EditRoom.Destroy(); dm4_EditRoom = null; }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View Parent = clsGlobal.Inflate(R.layout.frg_menu_rgb_bulb_main, container, false);
            // Replaces the action bar with the back/title/add layout. Back text, back icon and
            // title all go back to the main screen, and the add icon, showing the group image,
            // opens the bulb group screen.
            clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_add);
            View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
            clsGlobal.TranslateView(ActBarView);
            clsGlobal.actMain.getActionBar().show();
            ActBarView.findViewById(R.id.action_bar_back_title_add_btni_back).setOnClickListener(onClick);
            ActBarView.findViewById(R.id.action_bar_back_title_add_txt_back).setOnClickListener(onClick);
            TextView tv = (TextView)ActBarView.findViewById(R.id.action_bar_back_title_add_txt_title);
            tv.setOnClickListener(onClick);
            tv.setText(clsGlobal.Kamus("RGB Bulb"));
            ImageView img = (ImageView)ActBarView.findViewById(R.id.action_bar_back_title_add_btni_add);
            img.setOnClickListener(onClick);
            img.setImageResource(R.drawable.operate_group);

            // Both managers are created anew on each view creation and are released in
            // onDestroyView.
            dm4_EditRoom					= new clsDataManager((short)4);
            dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);

            dm2073_Reset					= new clsDataManager((short)2073);
            dm2073_Reset.SetOnUpdateDataListener(onUpdateData);

            amzListView = (AmazingListView)Parent.findViewById(R.id.lv_menu_device);
            LayoutInflater globalInflater = clsGlobal.Inflater;
            // Pinned header template for the list. Its add button is hidden here, while
            // configurePinnedHeader sets the edit and add buttons again for each section.
            View vwPin = LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView, false);
            vwPin.findViewById(R.id.amazing_header_device_btni_add).setVisibility(View.GONE);
            amzListView.setPinnedHeaderView(vwPin);
            // Column names the adapter uses to read section ids, section names, item ids and the
            // nested item table from dtAmazing.
            amzAdapter = new CustomAmazingAdapter(
                    "SectionId"
                    , "SectionName"
                    , "RGBLEDId"
                    , "Item"
            );
            // Empty table with schema 992. SearchDevice fills it, and setAll is called again there
            // with the filled rows.
            dtAmazing = clsGlobal.CreateSpecificDataSchema(992);
            // Sub-null entries are included only when the upper-cased UserId is "ADMIN".
            amzAdapter.setAll(
                    dtAmazing
                    , clsGlobal.AmazingItemPerRow
                    , clsGlobal.UserId.toUpperCase().equals("ADMIN")
            );
            amzListView.setAdapter(amzAdapter);
            amzListView.requestFocus();
            // Must come after the adapter is set, because SearchDevice does nothing while
            // amzAdapter is null.
            SearchDevice();

            ActionItem renameItem			= new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
            ActionItem deleteItem 			= new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
            ActionItem manageItem 			= new ActionItem(ID_MANAGE, clsGlobal.Kamus("Group"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_group)));
            ActionItem ResetItem 			= new ActionItem(ID_RESET, clsGlobal.Kamus("Reset"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_reset)));
            // The menu shows rename, delete and reset, in that order.
            mQuickAction.addActionItem(renameItem);
            mQuickAction.addActionItem(deleteItem);
            mQuickAction.addActionItem(ResetItem);
            // Dispatches on actionId. QuickViewClick was set by the long-press handler just before
            // the menu was shown, so it names the bulb being acted on.
            mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                    ActionItem actionItem = quickAction.getActionItem(pos);

                    switch (actionId) {
                        case ID_DELETE:
                            Delete(QuickViewClick);
                            break;
                        case ID_RENAME:
                            AddOrRename(QuickViewClick, false);
                            break;
                        case ID_MANAGE:
                            clsMyFragment f = new frg_menu_group_rgb_bulb();
                            clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
                            break;
                        case ID_RESET:
                            // Reset asks for confirmation first. Yes sends the reset, and any
                            // button on the dialog closes it.
                            View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.pop_up_confirmation_yes:
                                            // The payload is an outer array holding one inner
                                            // array, and that inner array holds the bulb id from
                                            // QuickViewClick's tag.
                                            dm2073_Reset.Set(new Object[]{
                                                    new Object[]{
                                                            QuickViewClick.getTag(QuickViewClick.getId())
                                                    }
                                            });
                                            break;
                                        default:
                                            break;
                                    }
                                    // Runs for yes and for every other button, so the confirmation
                                    // dialog always closes.
                                    clsGlobal.dlgConfirmation.dismiss();
                                }
                            };
                            clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00073"), onConfirmationClick);
                            break;
                    }
                }
            });

            mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            // listRoom outlives the view, so it is cleared before each rebuild to avoid duplicate
            // rooms. Room -999 is left out, so it can never be picked in the room spinner.
            listRoom.clear();
            for(int i=0;i<clsGlobal.dtRoom.Count();i++){
                // RoomId is cast to Integer. A null value would fail while unboxing for the
                // comparison.
                if ((Integer) clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId") != -999) {
                    listRoom.add((Integer) clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId"));
                }
            }

            return Parent;
    }
    /**
     * Handles every view whose click listener is onClick, choosing the action by view id.
     */
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            // The header edit button carries its room id as its tag, so RenameRoom knows which
            // room to edit.
            case R.id.amazing_header_device_btni_edit:
                RenameRoom(v);
                break;
            case R.id.action_bar_back_title_add_txt_back :
            case R.id.action_bar_back_title_add_btni_back : {
                GoBack();
                break;
            }
            case R.id.action_bar_back_title_add_btni_add : {
                clsMyFragment f = new frg_menu_group_rgb_bulb();
                clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
                break;
            }
            case R.id.pop_up_add_new_device_et_name :
            {
                // Clears the prefilled name only on the first tap after a dialog opens. Later taps
                // leave the text as it is.
                if(FirstEntry == true) {
                    FirstEntry = !FirstEntry;
                    ((EditText)v).setText("");
                }
                break;
            }
            case R.id.pop_up_add_new_device_btnt_yes :
            {
                // The dialog stays open when validation fails, so the user can fix the input. When
                // IsAdd is true, nothing is sent.
                if(CekValid() == true) {
                    if(!IsAdd) {
                        // Keeps the bulb's current group id and takes the new room id from the
                        // spinner. The cast to int unboxes the Integer held by listRoom.
                        long RGBBulbId = (Long)QuickViewClick.getTag(QuickViewClick.getId());
                        clsMgrRGBBulb.GetInstance().EditRGBBulb(
                                RGBBulbId
                                , etDeviceName.getText().toString()
                                , clsMgrRGBBulb.GetInstance().GetGroupId(RGBBulbId)
                                , (int)spnRoom.getSelectedItem()
                        );
                    }
                    if(dlg != null) { dlg.dismiss(); }
                }
                break;
            }
            case R.id.pop_up_rename_room_btnt_yes :
            {
                if(CekValidRoom() == true) {
                    // UnsetAll is called before Set on every rename. The payload is the room id,
                    // copied onto this button by RenameRoom, plus an inner array of the "O" marker
                    // and the new name.
                    dm4_EditRoom.UnsetAll();
                    dm4_EditRoom.Set(new Object[]{
                            (int)v.getTag(v.getId())
                            , new Object[]{
                            "O"
                            , etDeviceName.getText().toString()
                    }
                    });
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
                break;
            }
            case R.id.pop_up_delete_device_btnt_yes : {
                // Deletes the bulb whose icon was long-pressed. The dialog was opened from the
                // same QuickViewClick.
                clsMgrRGBBulb.GetInstance().DeleteRGBBulb((Long)QuickViewClick.getTag(QuickViewClick.getId()));
                if(dlg != null) { dlg.dismiss(); }
                break;
            }
            case R.id.pop_up_add_new_device_btnt_no :
            case R.id.pop_up_delete_device_btnt_no :
            case R.id.pop_up_rename_room_btnt_no :
            {
                if(dlg != null) { dlg.dismiss(); }
                break;
            }
            // The icon's tag holds the bulb id, which the remote screen receives as the RGBLEDId
            // argument.
            case R.id.xstate_fl_icon :
            {
                clsMyFragment f = new frg_remote_rgb_bulb_for_single_rgb();
                f.bunArgs.putLong("RGBLEDId", (Long)v.getTag(v.getId()));
                clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens a yes/no dialog showing the bulb's name. v must be an icon view whose tag, under its
     * own id, is a Long bulb id.
     */
    void Delete(View v) {
        if(dlg == null) {
            FirstEntry = true;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);

            TextView tv = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_title);
            tv.setText(clsGlobal.Kamus("Delete"));

            TextView tvContent = (TextView)vw.findViewById(R.id.pop_up_delete_device_txt_content);
            tvContent.setText(clsMgrRGBBulb.GetInstance().GetRGBBulbName((long)v.getTag(v.getId())));

            View btn = vw.findViewById(R.id.pop_up_delete_device_btnt_yes);
            btn.setOnClickListener(onClick);

            btn = vw.findViewById(R.id.pop_up_delete_device_btnt_no);
            btn.setOnClickListener(onClick);

            // The dismiss listener below is the only place that clears dlg for this dialog, so
            // later dialogs are blocked until this one closes.
            dlg = clsGlobal.ShowCancelableDialog("", vw);

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * The IsAdd parameter shadows the field, so the mode is copied to this.IsAdd for the confirm
     * handler. v must carry a Long bulb id as its tag.
     */
    void AddOrRename(View v, boolean IsAdd) {
        if(dlg == null) {
            Long RGBBulbId = (Long)v.getTag(v.getId());
            this.IsAdd = IsAdd;
            FirstEntry = true;

            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);
            etDeviceName = (EditText)vw.findViewById(R.id.pop_up_add_new_device_et_name);
            etDeviceName.setOnClickListener(onClick);

            spnRoom = (Spinner)vw.findViewById(R.id.pop_up_add_new_device_spn_room);
            // The spinner lists listRoom, and the selection jumps to the bulb's current room by
            // its index in that list.
            spnRoom.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, listRoom));
            spnRoom.setSelection(listRoom.indexOf(clsMgrRGBBulb.GetInstance().GetRoomId(RGBBulbId)));

            // The infra-red options in the shared add-device layout are hidden for bulbs.
            LinearLayout ll = (LinearLayout)vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red);
            ll.setVisibility(View.GONE);

            TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_add_new_device_txt_title);

            ImageView img = (ImageView)vw.findViewById(R.id.pop_up_add_new_device_img_icon);
            img.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb));

            View btn = vw.findViewById(R.id.pop_up_add_new_device_btnt_yes);
            btn.setOnClickListener(onClick);
            btn = vw.findViewById(R.id.pop_up_add_new_device_btnt_no);
            btn.setOnClickListener(onClick);

            // Only the rename mode prefills the name, so the first tap on the field (see
            // FirstEntry) clears it for retyping.
            if(IsAdd == true) {
                tvTitle.setText(clsGlobal.Kamus("Add"));
            }
            else {
                tvTitle.setText(clsGlobal.Kamus("Modify"));
                etDeviceName.setText(clsMgrRGBBulb.GetInstance().GetRGBBulbName(RGBBulbId));
            }
            dlg = clsGlobal.ShowCancelableDialog("", vw);

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Opens the room-rename dialog. v is a section header edit button whose tag is the Integer
     * room id.
     */
    void RenameRoom(View v) {
        if(dlg == null) {
            FirstEntry = true;

            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_rename_room);
            etDeviceName = (EditText)vw.findViewById(R.id.pop_up_rename_room_et_name);
            etDeviceName.setOnClickListener(onClick);

            clsGlobal.dtRoom.ColumnsCount();

            TextView tvTitle = (TextView)vw.findViewById(R.id.pop_up_rename_room_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Rename Room"));
            // Prefills the current room name and icon from clsMgrRoom_s.
            etDeviceName.setText(clsMgrRoom_s.GetName((int)v.getTag(v.getId())));

            ImageView img = (ImageView)vw.findViewById(R.id.pop_up_rename_room_img_icon);
            img.setImageResource(clsMgrRoom_s.GetIcon((int)v.getTag(v.getId())));

            View btn = vw.findViewById(R.id.pop_up_rename_room_btnt_yes);
            btn.setOnClickListener(onClick);
            // Copies the room id onto the yes button, so OnViewClick can build the edit without
            // any other state.
            btn.setTag(btn.getId(), v.getTag(v.getId()));
            btn = vw.findViewById(R.id.pop_up_rename_room_btnt_no);
            btn.setOnClickListener(onClick);

            dlg = clsGlobal.ShowCancelableDialog("", vw);

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Checks in order: empty name, then a name longer than 128 characters, then no room selected.
     * The first failure shows a toast and returns false. For example, a 130-character name gives
     * Err00050 formatted with 128, and the keyboard reopens on the field.
     */
    boolean CekValid() {
        boolean res = false;

        if(etDeviceName.getText() == null || etDeviceName.getText().toString().equals("")) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        }
        else if(etDeviceName.getText().toString().length() > 128) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 128));
            clsGlobal.ShowKeyboard(etDeviceName);
        }
        else if(spnRoom.getSelectedItem() == null || spnRoom.getSelectedItem().equals("")) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Info00088"), clsGlobal.Kamus("Group")));
        }
        else
            res = true;

        return res;
    }

    /**
     * Same checks as CekValid but with a 40-character limit and no room check. For example, a
     * 41-character name fails and 40 passes.
     */
    boolean CekValidRoom() {
        boolean res = false;

        if(etDeviceName.getText() == null || etDeviceName.getText().toString().equals("")) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        }
        else if(etDeviceName.getText().toString().length() > 40) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
            clsGlobal.ShowKeyboard(etDeviceName);
        }
        else
            res = true;

        return res;
    }

    /**
     * Results with arg1 20003 are ignored. Otherwise the first row of the returned table decides
     * success, and every message is still passed on to super.
     */
    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            // Redraws the rows without rebuilding dtAmazing.
            case 2058: {
                amzAdapter.notifyDataSetChanged();
                break;
            }
            case 4: {
                if(msg.arg1 != 20003) {
                    clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                    if(dr.GetData("SuccessFlag").equals("Y")) {
                        // Updates the cached room before SearchDevice, so the rebuilt headers and
                        // spinner show the new name.
                        clsMgrRoom_s.Update((Integer)dr.GetData("RoomId"), dr.GetData("RoomType").toString(), dr.GetData("RoomName").toString());
                        SearchDevice();
                    }
                    else
                        clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
                }
                break;
            }
            case 2073: {
                if(msg.arg1 != 20003) {
                    // A successful reset leaves this screen and returns to the main fragment.
                    if(((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
                    }
                    else
                        clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                }
                break;
            }
        }
        super.HandleMsg(msg);
    }

    /**
     * Rebuilds dtAmazing from the rooms. Each room yields a section row keyed by its RoomId, whose
     * Item table holds the bulb rows selected for that room.
     */
    void SearchDevice() {
        // Does nothing until onCreateView has built the adapter, which guards early
        // OnUpdateRGBBulb calls.
        if(amzAdapter != null) {
            clsDataTable dtSelect;
            clsDataTable dtRGBBulb = clsMgrRGBBulb.GetInstance().dtRGBBulb;

            dtAmazing.Clear();
            for(int i=0;i<clsGlobal.dtRoom.Count();i++) {
                clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
                clsDataTable.DataRow drNew = dtAmazing.NewRow();
                drNew.SetData("PrimaryKey", dr.GetData("RoomId"));
                drNew.SetData("SectionId", dr.GetData("RoomId"));
                drNew.SetData("SectionType", "x");
                drNew.SetData("SectionName", "");
                // Each section gets its own fresh 2024 table, so sections never share item rows.
                dtSelect = clsGlobal.CreateSpecificDataSchema(2024);
                drNew.SetData("Item", dtSelect);

                // Selects the bulb rows whose RoomId equals this room's id, and adds copies of
                // them to the section.
                List<clsDataTable.DataRow> liSelect = dtRGBBulb.Select("RoomId", dr.GetData("RoomId"));
                if(liSelect.size() > 0) {
                    for (clsDataTable.DataRow drSelect : liSelect) {
                        dtSelect.AddRows(drSelect.Copy());
                    }
                }
                else {
                    // An empty room whose SectionId equals Integer 1 is dropped, while other empty
                    // rooms keep a section. For example, rooms 1 and 2 with no bulbs yield only
                    // section 2.
                    if (drNew.GetData("SectionId").equals(1)) {
                        continue;
                    }
                }
                dtAmazing.AddRows(drNew);
            }

            // Move the -999 room section to the end of the list
            if (dtAmazing.Find(-999) != null) {
                // SwapRows exchanges the two rows, so the old last row takes the -999 row's old
                // place. For example, [-999, 3, 5] becomes [5, 3, -999]. When -999 is already
                // last, nothing changes.
                int iFrom = dtAmazing.GetPos(-999);
                if (iFrom < dtAmazing.Count() - 1)
                    dtAmazing.SwapRows(iFrom, dtAmazing.Count() - 1);
            }

            // Admin users get sub-null entries, matching the setAll call in onCreateView.
            amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
            amzAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Replaces this fragment with the main screen. Both back buttons and the action bar back use
     * this.
     */
    void GoBack() {
        clsMyFragment f = new frg_main();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }

    @Override
    public void OnUpdateRGBBulb() {
        SearchDevice();
    }

    /**
     * Flattens sections into one list of rows. Each clsDevice is one row, and its liId holds the
     * bulb ids drawn side by side. Every position-to-section lookup below walks the section sizes
     * in order.
     */
    class CustomAmazingAdapter extends AmazingAdapter {
        /**
         * Pairs of a section key string with that section's rows, as built by
         * clsAmazingData.getAllData.
         */
        private List<Pair<String, List<clsDevice>>> all;
        public List<Pair<String, List<clsDevice>>> getAll() { return all; }

        private String SectionId = "";
        private String SectionName = "";
        private String ItemId = "";
        private String ItemFieldName = "";

        public CustomAmazingAdapter(String sectionId, String sectionName, String itemId, String itemFieldName) {
            SectionId = sectionId;
            SectionName = sectionName;
            ItemId = itemId;
            ItemFieldName = itemFieldName;
        }

        public void setAll(clsDataTable dt, int ItemCount) { setAll(dt, ItemCount, false); }
        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all = clsAmazingData.getAllData(
                    dt
                    , ItemCount
                    , IncludeSubNull
                    , SectionId
                    , SectionName
                    , ItemId
                    , ItemFieldName
            );
        }

        /**
         * Total rows across all sections. For example, sections of 2 and 3 rows give 5.
         */
        public int getCount() {
            int res = 0;
            for(int i=0;i<getAll().size();i++)
                res += getAll().get(i).second.size();

            return res;
        }

        /**
         * Subtracts each section's size until the position falls inside one. For example, sizes
         * [2, 3] and position 3 give section 1, row 1. Out-of-range positions return null.
         */
        public clsDevice getItem(int position) {
            clsDevice res = null;
            int c = 0;
            for(int i=0;i<getAll().size();i++) {
                if(position >= c && position < c + getAll().get(i).second.size()) {
                    res = getAll().get(i).second.get(position - c);
                    break;
                }
                else
                    c += getAll().get(i).second.size();
            }

            return res;
        }

        public long getItemId(int position) { return position; }

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            clsDevice device = getItem(position);

            LinearLayout ll;
            // A freshly inflated row gets one child per liId entry, each with equal weight, but
            // without tags. Because it now has children, the update branch below fills in tags,
            // icons and names.
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
                ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
                for(int i=0;i<device.liId.size();i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                    FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
                    TextView view = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);
                    flIcon.setOnClickListener(onClick);
                    flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                                QuickViewClick = v;
                                mQuickAction.show(v);
                            }
                            return true;
                        }
                    });
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }

            // Looked up again because a recycled convertView skips the inflation block above.
            ll = (LinearLayout)res.findViewById(R.id.ll_amazing_row_device_items);
            // A row with no bulb ids is hidden. The view is made visible again at the end of the
            // other branch, since it may be recycled.
            if(device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            }
            else {
                // Builds the children for a view that has none yet, such as a recycled row that
                // was inflated while empty.
                if(ll.getChildCount() == 0) {
                    for(int i=0;i<device.liId.size();i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
                        FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
                        TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);

                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));

                        clsMgrRGBBulb.GetInstance().DrawRGBBulbIcon(device.liId.get(i), v);

                        tvName.setText(clsMgrRGBBulb.GetInstance().GetRGBBulbName(device.liId.get(i)));
                        flIcon.setOnClickListener(onClick);
                        flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if(clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                                    QuickViewClick = v;
                                    mQuickAction.show(v);
                                }
                                return true;
                            }
                        });
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.weight = 1;
                        v.setLayoutParams(p);
                        ll.addView(v);

                        // An id of -1 keeps its slot, so the other tiles keep their width, but is
                        // drawn invisible.
                        if((long) device.liId.get(i) == -1)
                            v.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    // Reuses the existing children by index. This needs liId to be at least as
                    // long as the child count, or get(i) throws.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        // Padding slots are only hidden, so their old tags stay on them.
                        if ((long) device.liId.get(i) == -1)
                            v.setVisibility(View.INVISIBLE);
                        else {
                            v.setVisibility(View.VISIBLE);
                            FrameLayout flIcon = (FrameLayout)v.findViewById(R.id.xstate_fl_icon);
                            TextView tvName = (TextView)v.findViewById(R.id.amazing_row_child_device_txt_name);

                            flIcon.setTag(flIcon.getId(), device.liId.get(i));
                            tvName.setTag(tvName.getId(), device.liId.get(i));

                            clsMgrRGBBulb.GetInstance().DrawRGBBulbIcon(device.liId.get(i), v);

                            tvName.setText(clsMgrRGBBulb.GetInstance().GetRGBBulbName(device.liId.get(i)));
                        }
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }

            return res;
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            ImageView img = (ImageView)view.findViewById(R.id.amazing_header_device_img_room_icon);
            TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_device_txt_room_name);
            ImageView btniEdit = (ImageView)view.findViewById(R.id.amazing_header_device_btni_edit);
            ImageView btniAdd = (ImageView)view.findViewById(R.id.amazing_header_device_btni_add);

            String s = getSections()[getSectionForPosition(position)];
            String[] Split = s.split("\'_\'/", -1);
            
            // Headers inside the list show only at a section's first row. Otherwise every part is
            // hidden.
            if (displaySectionHeader) {
                img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(Split[0])));
                img.setVisibility(View.VISIBLE);
                lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(Split[0])));
                lSectionTitle.setVisibility(View.VISIBLE);
                if(clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                    btniAdd.setTag(btniAdd.getId(), Integer.valueOf(Split[0]));
                    btniEdit.setTag(btniEdit.getId(), Integer.valueOf(Split[0]));
                    btniAdd.setOnClickListener(onClick);
                    btniEdit.setOnClickListener(onClick);
                    // The -999 section never shows edit or add buttons, even for admin users.
                    if (Integer.valueOf(Split[0]) == -999) {
                        btniAdd.setVisibility(View.GONE);
                        btniEdit.setVisibility(View.GONE);
                    }
                    else {
                        if (ShowAddButton)
                            btniAdd.setVisibility(View.VISIBLE);
                        else
                            btniAdd.setVisibility(View.GONE);
                        btniEdit.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    btniAdd.setVisibility(View.GONE);
                    btniEdit.setVisibility(View.GONE);
                }
            } 	else {
                lSectionTitle.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                btniAdd.setVisibility(View.GONE);
                btniEdit.setVisibility(View.GONE);
            }
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            View v = header;
            clsGlobal.TranslateView(v);
            String s =  getSections()[getSectionForPosition(position)];
            String[] Split = s.split("\'_\'/", -1);
            ImageView img = (ImageView)header.findViewById(R.id.amazing_header_device_img_room_icon);
            TextView lSectionHeader = (TextView)v.findViewById(R.id.amazing_header_device_txt_room_name);
            ImageView btniEdit = (ImageView)v.findViewById(R.id.amazing_header_device_btni_edit);
            ImageView btniAdd = (ImageView)v.findViewById(R.id.amazing_header_device_btni_add);
            img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(Split[0])));
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(Split[0])));
            // Puts alpha into the top byte of the color. For example, alpha 128 with base
            // 0x00336699 gives 0x80336699. A base color whose alpha byte is already set keeps
            // those bits, because OR cannot clear them.
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
            if(clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                btniAdd.setTag(btniAdd.getId(), Integer.valueOf(Split[0]));
                btniEdit.setTag(btniEdit.getId(), Integer.valueOf(Split[0]));
                btniAdd.setOnClickListener(onClick);
                btniEdit.setOnClickListener(onClick);
                if (Integer.valueOf(Split[0]) == -999) {
                    btniAdd.setVisibility(View.GONE);
                    btniEdit.setVisibility(View.GONE);
                }
                else {
                    if (ShowAddButton)
                        btniAdd.setVisibility(View.VISIBLE);
                    else
                        btniAdd.setVisibility(View.GONE);
                    btniEdit.setVisibility(View.VISIBLE);
                }
            }
            else {
                btniAdd.setVisibility(View.GONE);
                btniEdit.setVisibility(View.GONE);
            }
        }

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

        @Override
        public String[] getSections() {
            String[] res = new String[getAll().size()];
            for(int i=0;i<getAll().size();i++)
                res[i] = getAll().get(i).first;
            return res;
        }
    }

    /**
     * Room ids offered by the room spinner, without -999. onCreateView rebuilds this list.
     */
    List<Integer> listRoom =new ArrayList<Integer>();
    /**
     * Room spinner adapter. It reads the fragment's listRoom directly, which is the same list
     * AddOrRename passes in, and shows each room's name and icon.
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
        /**
         * Inflates a new view on every call, ignoring convertView. The closed spinner and its
         * drop-down share this layout.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            main_text.setText(clsMgrRoom_s.GetName(listRoom.get(position)));
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
            left_icon.setImageResource(clsMgrRoom_s.GetIcon(listRoom.get(position)));

            return mySpinner;
        }
    }
}
