/*
 * Shows RGB bulb groups under room sections in a list with pinned headers, and lets an ADMIN user
 * add, rename and delete groups, rename rooms, and open a group's remote screen. SearchDevice
 * rebuilds dtAmazing from clsGlobal.dtRoom and the clsMgrRGBBulb group table. CustomAmazingAdapter
 * turns that table into sections whose rows each hold several weighted group cells. Clicks on
 * header buttons, cells and dialog buttons all reach OnViewClick by view id; a long press picks a
 * QuickAction menu and keeps the pressed cell in QuickViewClick for the chosen action. Only one
 * dialog is open at a time through dlg, and group and room edits go to clsMgrRGBBulb or
 * dm4_EditRoom; HandleMsg and the update callbacks rebuild the list afterwards.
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

public class frg_menu_group_rgb_bulb extends clsMyFragment {
    /**
     * The one open dialog. Each dialog's dismiss listener sets it back to null, and every opener
     * checks for null first, so a second tap while a dialog is up opens nothing.
     */
    Dialog dlg;
    /**
     * Created in onCreateView with 4 and destroyed in onDestroyView; the rename room dialog sends
     * its new name through it.
     */
    clsDataManager dm4_EditRoom;
    AmazingListView amzListView;
    CustomAmazingAdapter amzAdapter;
    /**
     * Room sections built by SearchDevice; each row carries that room's groups in its "Item"
     * table.
     */
    clsDataTable dtAmazing;
    Spinner spRoom;
    /**
     * Shared by the add/rename group dialog and the rename room dialog. CekValid and CekValidRoom
     * read whichever field was assigned last, so they only make sense while that dialog is open.
     */
    EditText etDeviceName;
    private static final int ID_RENAME = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_MANAGE = 3;
    /**
     * Full rename, delete and manage menu for a long-pressed group cell.
     */
    private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);
    /**
     * Manage-only menu, shown instead of the full one when the pressed cell's tag equals 1.
     */
    private final QuickAction mQuickAction2 = new QuickAction(clsGlobal.actMain, 0);
    /**
     * Set by AddOrRename; the dialog's yes button uses it to choose between AddGroup and
     * EditGroup.
     */
    boolean IsAdd = true;
    /**
     * Cell last long-pressed by an ADMIN user. Rename, Delete and the delete confirmation read the
     * group id from its tag, so it must stay set until the dialog closes.
     */
    View QuickViewClick;
    /**
     * Read by both header binders to show or hide the add button; nothing shown here sets it to
     * false.
     */
    boolean ShowAddButton = true;
    /**
     * True while the name field still holds its prefilled text. The first tap on the field clears
     * the text and flips this to false; each dialog opener sets it back to true.
     */
    boolean FirstEntry = true;
    /**
     * Room ids offered by the spinner in the group dialog, in dtRoom order, without the -999 room.
     */
    List<Integer> listRoom = new ArrayList<>();

    @Override
    public void onDestroyView() {
        // Closes any open dialog and releases the room data manager before the view goes away,
        // then nulls both so a later onCreateView starts fresh.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }

        if (dm4_EditRoom != null) {
            dm4_EditRoom.Destroy();
            dm4_EditRoom = null;
        }

        super.onDestroyView();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_menu_group_rgb_bulb, container, false);

        //==========================================================================================

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        // The action bar gets the back-and-title layout; both the back icon and the back text end
        // in GoBack through OnViewClick.
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("Group"));

        //==========================================================================================

        dm4_EditRoom = new clsDataManager((short) 4);
        // Room renames sent from the rename room dialog go through this manager.
        dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);

        //==========================================================================================

        amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_device);
        // The pinned header uses the same layout as the section headers, so bindSectionHeader and
        // configurePinnedHeader look up the same view ids on it.
        View vwPin = LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device, amzListView, false);
        amzListView.setPinnedHeaderView(vwPin);
        // Column names handed to clsAmazingData.getAllData on every setAll; "Item" is the per-room
        // table that SearchDevice fills.
        amzAdapter = new CustomAmazingAdapter("SectionId", "SectionName", "GroupId", "Item");

        //==========================================================================================

        dtAmazing = clsGlobal.CreateSpecificDataSchema(992);
        // IncludeSubNull is true when the upper-cased UserId is "ADMIN", the same comparison the
        // long-press and header checks use.
        amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
        // The adapter starts on the empty schema table; SearchDevice below fills it.
        amzListView.setAdapter(amzAdapter);

        amzListView.requestFocus();

        // Before this point amzAdapter was null, so any earlier SearchDevice call did nothing;
        // this call builds the first real list.
        SearchDevice();

        //==========================================================================================

        ActionItem actRename = new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
        ActionItem actDelete = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
        ActionItem actManage = new ActionItem(ID_MANAGE, clsGlobal.Kamus("Manage"), getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_man)));

        // actManage goes into both menus; mQuickAction lists rename, delete and manage in that
        // order.
        mQuickAction.addActionItem(actRename);
        mQuickAction.addActionItem(actDelete);
        mQuickAction.addActionItem(actManage);

        mQuickAction2.addActionItem(actManage);

        // Rename reuses the add dialog in edit mode and Delete asks for confirmation, both on the
        // cell kept in QuickViewClick; Manage opens frg_menu_rgb_bulb.
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);
                switch (actionId) {
                    case ID_RENAME:
                        AddOrRename(QuickViewClick, false);
                        break;

                    case ID_DELETE:
                        Delete(QuickViewClick);
                        break;

                    case ID_MANAGE:
                        clsMyFragment f = new frg_menu_rgb_bulb();
                        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
                        break;
                }
            }
        });

        mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // The manage-only menu reacts to ID_MANAGE alone, with the same navigation as the full
        // menu.
        mQuickAction2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);
                switch (actionId) {
                    case ID_MANAGE:
                        clsMyFragment f = new frg_menu_rgb_bulb();
                        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
                        break;
                }
            }
        });

        //==========================================================================================

        listRoom.clear();
        // Rebuilt on each onCreateView so the spinner follows the current room table. The -999
        // room is left out, so a group cannot be moved into it from the dialog.
        for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {
            if (((Integer) clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId")).intValue() != -999) {
                listRoom.add((Integer) clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId"));
            }
        }

        return Parent;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void OnViewClick(View v) {
        // Each case keys on the id of the clicked view. The yes buttons read the id they act on
        // from their own tag, put there when their dialog was built.
        switch (v.getId()) {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;

            case R.id.action_bar_back_title_edit_btni_edit:
                clsMyFragment f = new frg_menu_rgb_bulb();
                clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
                break;

            case R.id.amazing_header_device_btni_edit:
                RenameRoom(v);
                break;

            case R.id.amazing_header_device_btni_add:
                AddOrRename(v, true);
                break;

            case R.id.pop_up_add_new_device_et_name:
                // Only the first tap after a dialog opens clears the prefilled name; later taps
                // leave typed text alone.
                if (FirstEntry) {
                    FirstEntry = !FirstEntry;
                    ((EditText) v).setText("");
                }
                break;

            case R.id.pop_up_add_new_device_btnt_no:
            case R.id.pop_up_delete_device_btnt_no:
            case R.id.pop_up_rename_room_btnt_no:
                // All no buttons only dismiss; the dismiss listener then clears dlg.
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;

            case R.id.pop_up_add_new_device_btnt_yes:
                // When CekValid fails the dialog stays open for another try. In edit mode the
                // button's tag is the group id; in both modes the group's room is the spinner
                // selection.
                if (CekValid()) {
                    if (IsAdd) {
                        clsMgrRGBBulb.GetInstance().AddGroup(etDeviceName.getText().toString(), (Integer) spRoom.getSelectedItem());
                    } else {
                        clsMgrRGBBulb.GetInstance().EditGroup((Integer) v.getTag(v.getId()), etDeviceName.getText().toString(), (Integer) spRoom.getSelectedItem());
                    }

                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
                break;

            case R.id.pop_up_delete_device_btnt_yes:
                // The group id comes from the long-pressed cell, which QuickViewClick still holds
                // while the confirm dialog is up.
                clsMgrRGBBulb.GetInstance().DeleteGroup((Integer) QuickViewClick.getTag(QuickViewClick.getId()));
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;

            case R.id.pop_up_rename_room_btnt_yes:
                // The tag is the room id copied from the header edit button. UnsetAll clears
                // earlier entries first, so only this one rename is set on the manager.
                if (CekValidRoom()) {
                    dm4_EditRoom.UnsetAll();
                    dm4_EditRoom.Set(new Object[]{(Integer) v.getTag(v.getId()), new Object[]{"O", etDeviceName.getText().toString()}});
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
                break;

            case R.id.xstate_fl_icon:
                // Opens the remote screen for the tapped group, passing the cell's group id as the
                // "GroupId" argument.
                f = new frg_remote_rgb_bulb();
                f.bunArgs.putInt("GroupId", (Integer) v.getTag(v.getId()));
                clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
                break;
        }
    }

    //==============================================================================================

    void Delete(View v) {
        // Opens the delete confirmation showing the name of the group tagged on v. The yes button
        // deletes the group on QuickViewClick, which is the same view when this is called from the
        // menu.
        if (dlg == null) {
            FirstEntry = true;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
            TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_title);
            tv.setText(clsGlobal.Kamus("Delete"));
            tv = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_content);
            tv.setText(clsMgrRGBBulb.GetInstance().GetGroupName((int) v.getTag(v.getId())));
            vw.findViewById(R.id.pop_up_delete_device_btnt_yes).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    //==============================================================================================

    void AddOrRename(View v, boolean IsAdd) {
        // In add mode v is a header add button tagged with a room id, so GroupId holds that room
        // id: the spinner preselects that room, and the suggested name is the "Group" text
        // followed by the room's group count, so a room with 2 groups gets that text plus 2. In
        // rename mode v is a group cell, and the name and room come from that group.
        if (dlg == null) {
            int DeviceCount;

            int GroupId = (int) v.getTag(v.getId());
            this.IsAdd = IsAdd;
            FirstEntry = true;

            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);

            //----------------------------------------------------------------------------------

            etDeviceName = (EditText) vw.findViewById(R.id.pop_up_add_new_device_et_name);
            etDeviceName.setOnClickListener(onClick);

            //----------------------------------------------------------------------------------

            spRoom = (Spinner) vw.findViewById(R.id.pop_up_add_new_device_spn_room);
            // The spinner lists the ids in listRoom and shows each room's name and icon through
            // MyAdapter3.
            spRoom.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, listRoom));

            //----------------------------------------------------------------------------------

            LinearLayout ll = (LinearLayout) vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red);
            // The layout is shared with other device dialogs; its infra-red section is hidden for
            // groups.
            ll.setVisibility(View.GONE);

            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_add_new_device_txt_title);
            ImageView img = (ImageView) vw.findViewById(R.id.pop_up_add_new_device_img_icon);
            img.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb_group));

            //----------------------------------------------------------------------------------

            TextView btnt = (TextView) vw.findViewById(R.id.pop_up_add_new_device_btnt_yes);
            btnt.setOnClickListener(onClick);
            // The id is stored on the yes button under the button's own id, the key OnViewClick
            // reads it back with.
            btnt.setTag(btnt.getId(), GroupId);
            vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);

            //======================================================================================

            if (IsAdd) {
                tvTitle.setText(String.format(clsGlobal.Kamus("Add1"), clsGlobal.Kamus("RGB Group")));
                DeviceCount = clsMgrRGBBulb.GetInstance().GetGroupQtyByRoom((Integer) v.getTag(v.getId()));
                etDeviceName.setText(clsGlobal.Kamus("Group") + DeviceCount);
                // listRoom.indexOf returns -1 when the room id is not in listRoom.
                spRoom.setSelection(listRoom.indexOf(GroupId));
            } else {
                tvTitle.setText(String.format(clsGlobal.Kamus("Modify1"), clsGlobal.Kamus("RGB Group")));
                etDeviceName.setText(clsMgrRGBBulb.GetInstance().GetGroupName(GroupId));
                // The spinner starts on the room the group currently belongs to, looked up through
                // GetRoomId.
                spRoom.setSelection(listRoom.indexOf(clsMgrRGBBulb.GetInstance().GetRoomId(GroupId)));
            }

            //======================================================================================

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            // Clearing dlg on dismiss, whether by a button or by cancel, lets the next opener show
            // a new dialog.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    //==============================================================================================

    void RenameRoom(View v) {
        // Opens the rename dialog for the room tagged on the header edit button v, filled with the
        // room's current name and icon. The room id is copied onto the yes button's tag for
        // OnViewClick.
        if (dlg == null) {
            FirstEntry = true;

            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_rename_room);

            //----------------------------------------------------------------------------------

            etDeviceName = (EditText) vw.findViewById(R.id.pop_up_rename_room_et_name);
            etDeviceName.setOnClickListener(onClick);

            //----------------------------------------------------------------------------------

            clsGlobal.dtRoom.ColumnsCount();

            //----------------------------------------------------------------------------------

            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_rename_room_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Rename Room"));
            etDeviceName.setText(clsMgrRoom_s.GetName((int) v.getTag(v.getId())));

            //----------------------------------------------------------------------------------

            ImageView img = (ImageView) vw.findViewById(R.id.pop_up_rename_room_img_icon);
            img.setImageResource(clsMgrRoom_s.GetIcon((int) v.getTag(v.getId())));

            //----------------------------------------------------------------------------------

            View btnYes = vw.findViewById(R.id.pop_up_rename_room_btnt_yes);
            btnYes.setOnClickListener(onClick);
            btnYes.setTag(btnYes.getId(), v.getTag(v.getId()));
            vw.findViewById(R.id.pop_up_rename_room_btnt_no).setOnClickListener(onClick);

            //======================================================================================

            dlg = clsGlobal.ShowCancelableDialog("", vw);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    //==============================================================================================

    boolean CekValid() {
        // Accepts a non-empty group name of at most 128 characters; otherwise it shows a message,
        // raises the keyboard on the field and returns false. A 128-character name passes and a
        // 129-character one fails.
        boolean Valid = false;

        if ((etDeviceName.getText() == null)
                || etDeviceName.getText().toString().equals("")) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        } else if (etDeviceName.getText().toString().length() > 128) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 128));
            clsGlobal.ShowKeyboard(etDeviceName);
        } else {
            Valid = true;
        }

        return Valid;
    }

    //==============================================================================================

    boolean CekValidRoom() {
        // Same checks as CekValid with a limit of 40 characters for room names, so a 41-character
        // name fails.
        boolean Valid = false;

        if ((etDeviceName.getText() == null)
                || etDeviceName.getText().toString().equals("")) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        } else if (etDeviceName.getText().toString().length() > 40) {
            clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050"), 40));
            clsGlobal.ShowKeyboard(etDeviceName);
        } else {
            Valid = true;
        }

        return Valid;
    }

    //==============================================================================================

    @Override
    public void HandleMsg(Message msg) {
        // 2071 only redraws the current rows. 4 carries a clsDataTable whose first row reports the
        // room update result.
        switch (msg.what) {
            case 2071:
                amzAdapter.notifyDataSetChanged();
                break;
            case 4:
                // A message with arg1 20003 is skipped; any other one is read from row 0, so the
                // table must have at least one row.
                if (msg.arg1 != 20003) {
                    clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
                    // On "Y" the room is updated with the returned id, type and name, and the list
                    // is rebuilt so the headers show it; any other flag shows Err00032.
                    if (dr.GetData("SuccessFlag").equals("Y")) {
                        clsMgrRoom_s.Update((Integer) dr.GetData("RoomId"), dr.GetData("RoomType").toString(), dr.GetData("RoomName").toString());
                        SearchDevice();
                    } else {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
                    }
                }
                break;
        }

        // Every message, handled here or not, is also passed to the base class.
        super.HandleMsg(msg);
    }

    //==============================================================================================

    void SearchDevice() {
        // Does nothing until onCreateView has made the adapter. For each room in dtRoom it builds
        // one section row whose "Item" table holds that room's rows from dtGroup, then hands
        // dtAmazing to the adapter and refreshes it.
        if (amzAdapter != null) {
            clsDataTable dtRow;
            clsDataTable.DataRow drRoom, drRGB, drNew;

            //==========================================================================================

            clsDataTable dtGroup = clsMgrRGBBulb.GetInstance().dtGroup;

            // Cleared first, so repeated calls replace the sections rather than adding to them.
            dtAmazing.Clear();

            for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {
                drRoom = clsGlobal.dtRoom.GetDataRows(i);

                drNew = dtAmazing.NewRow();

                drNew.SetData("PrimaryKey", drRoom.GetData("RoomId"));
                drNew.SetData("SectionId", drRoom.GetData("RoomId"));
                drNew.SetData("SectionType", drRoom.GetData("RoomType"));
                drNew.SetData("SectionName", drRoom.GetData("RoomName"));
                // Each section gets its own item table of schema 2020, filled with a Copy() of
                // each of the room's group rows.
                dtRow = clsGlobal.CreateSpecificDataSchema(2020);
                drNew.SetData("Item", dtRow);

                List<clsDataTable.DataRow> liSelect = dtGroup.Select("RoomId", drRoom.GetData("RoomId"));
                if (liSelect.size() > 0) {
                    for (clsDataTable.DataRow dr2 : liSelect) {
                        dtRow.AddRows(dr2.Copy());
                    }
                }

                // The -999 room is listed only when it has groups and its first group has at least
                // one bulb in dtRGBBulb; every other room is listed even with no groups. A -999
                // room whose first group has no bulbs is skipped even if a later group has some.
                if (drRoom.GetData("RoomId").equals(-999)) {
                    if (liSelect.size() > 0) {
                        drRGB = liSelect.get(0);
                        List<clsDataTable.DataRow> liRGB = clsMgrRGBBulb.GetInstance().dtRGBBulb.Select("GroupId", drRGB.GetData("GroupId"));
                        if ((liRGB.size() > 0)) {
                            dtAmazing.AddRows(drNew);
                        }
                    }
                } else {
                    dtAmazing.AddRows(drNew);
                }
            }

            // Recomputes the sections from the new rows; ADMIN users get IncludeSubNull true. The
            // notify after it makes the list redraw with them.
            amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
            amzAdapter.notifyDataSetChanged();
        }
    }

    //==============================================================================================

    @Override
    public void OnActionBarBack() {
        // The action bar back action ends in the same place as the back buttons.
        GoBack();
    }

    //==============================================================================================

    void GoBack() {
        // Always goes to frg_menu_rgb_bulb_main in frame_1_main.
        clsMyFragment f = new frg_menu_rgb_bulb_main();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }

    //==============================================================================================

    @Override
    public void OnUpdateGroupRGBBulb() {
        // Group data changed, so the whole list is rebuilt from the tables.
        SearchDevice();
    }

    //==============================================================================================

    @Override
    public void OnPushRequestViewId1() {
        // Rebuilds the whole list, as OnUpdateGroupRGBBulb does.
        SearchDevice();
    }

    //==============================================================================================

    class CustomAmazingAdapter extends AmazingAdapter {
        /**
         * Column names passed to clsAmazingData.getAllData on each setAll; fixed in the
         * constructor.
         */
        private String SectionId = "";
        private String SectionName = "";
        private String ItemId = "";
        private String ItemFieldName = "";

        /**
         * One pair per section: first is the section key, second is that section's rows.
         */
        private List<Pair<String, List<clsDevice>>> all;

        //--------------------------------------------------------------------------------------

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        //--------------------------------------------------------------------------------------

        public CustomAmazingAdapter(String sectionId, String sectionName, String itemId, String itemFieldName) {
            super();
            SectionId = sectionId;
            SectionName = sectionName;
            ItemId = itemId;
            ItemFieldName = itemFieldName;
        }

        //--------------------------------------------------------------------------------------

        public void setAll(clsDataTable dt, int ItemCount) {
            // Without the flag, IncludeSubNull is false.
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            // The list only redraws after notifyDataSetChanged, which SearchDevice calls right
            // after.
            all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull, SectionId, SectionName, ItemId, ItemFieldName);
        }

        //--------------------------------------------------------------------------------------

        @Override
        public int getCount() {
            // Sums the row counts of all sections; sections of 2 and 3 rows give 5.
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += (getAll().get(i).second).size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            // Keeps c as the first position of each section. With sizes 2 and 3, position 3 is not
            // in [0,2) but is in [2,5), so it returns row 1 of section 1; a position past the end
            // returns null.
            clsDevice res = null;

            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + (getAll().get(i).second).size()) {
                    res = (getAll().get(i).second).get(position - c);
                    break;
                }
                c += (getAll().get(i).second).size();
            }

            return res;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change when the sections are rebuilt.
            return position;
        }

        @SuppressWarnings("EmptyMethod")
        @Override
        protected void onNextPageRequested(int page) {

        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // A fresh row gets one child cell per id in device.liId, with click and long-click
            // listeners but no tag or name yet. The container is then non-empty, so the update
            // branch below fills those cells in on the same call.
            View res = convertView;

            clsDevice device = getItem(position);

            //======================================================================================

            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
                LinearLayout ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
                for (int i = 0; i < device.liId.size(); i++) {
                    //--------------------------------------

                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);

                    //--------------------------------------

                    FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                    TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

                    //--------------------------------------

                    flIcon.setOnClickListener(onClick);
                    flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public boolean onLongClick(View v) {
                            // Only ADMIN users get a menu; returning true consumes the press
                            // either way, so no click follows it.
                            if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                                QuickViewClick = v;
                                // A cell tagged 1 gets the manage-only menu; every other group
                                // gets rename, delete and manage.
                                if (v.getTag(v.getId()).equals(1)) {
                                    mQuickAction2.show(v);
                                } else {
                                    mQuickAction.show(v);
                                }
                            }
                            return true;
                        }
                    });

                    //--------------------------------------

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Zero width with weight 1 splits the row evenly among its cells.
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);

                    //--------------------------------------
                }
            }

            //======================================================================================

            LinearLayout ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
            // A row with no ids hides its cell container entirely.
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                // Reached only for a recycled view that has no cells yet, since fresh rows were
                // given cells above; these cells get their tags, icon and name at once.
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        //--------------------------------------

                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);

                        //--------------------------------------

                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

                        //--------------------------------------

                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));

                        clsMgrRGBBulb.GetInstance().DrawGroupIcon((int) device.liId.get(i), v);

                        tvName.setText(clsMgrRGBBulb.GetInstance().GetGroupName((int) device.liId.get(i)));

                        flIcon.setOnClickListener(onClick);
                        flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public boolean onLongClick(View v) {
                                if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                                    QuickViewClick = v;
                                    if (v.getTag(v.getId()).equals(1)) {
                                        mQuickAction2.show(v);
                                    } else {
                                        mQuickAction.show(v);
                                    }
                                }
                                return true;
                            }
                        });

                        //--------------------------------------

                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.weight = 1;
                        v.setLayoutParams(p);
                        ll.addView(v);

                        //--------------------------------------

                        if (device.liId.get(i).equals(-1)) {
                            // An id of -1 marks an empty slot. INVISIBLE keeps its share of the
                            // width, so the other cells stay aligned with full rows.
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Reuses the existing cells by index, so device.liId needs at least as many
                    // entries as the container has children. Each cell is shown or hidden again
                    // because a recycled cell may have been hidden for an earlier row.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        //--------------------------------------

                        View v = ll.getChildAt(i);

                        //--------------------------------------

                        if (device.liId.get(i).equals(-1)) {
                            v.setVisibility(View.INVISIBLE);
                        } else {
                            v.setVisibility(View.VISIBLE);

                            FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                            TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);

                            // Group id stored under the view's own id, as in the branch above.
                            flIcon.setTag(flIcon.getId(), device.liId.get(i));
                            tvName.setTag(tvName.getId(), device.liId.get(i));

                            clsMgrRGBBulb.GetInstance().DrawGroupIcon((int) device.liId.get(i), v);

                            tvName.setText(clsMgrRGBBulb.GetInstance().GetGroupName((int) device.liId.get(i)));
                        }
                    }
                }
                // Shown again because a recycled row may have been hidden while it held an empty
                // item list.
                ll.setVisibility(View.VISIBLE);
            }

            //======================================================================================

            return res;
        }

        //--------------------------------------------------------------------------------------

        @Override
        protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
            // Shows the room icon, name and the ADMIN buttons only when displaySectionHeader is
            // set; otherwise hides all four views.
            ImageView img = (ImageView) view.findViewById(R.id.amazing_header_device_img_room_icon);

            TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_txt_room_name);
            ImageView btniEdit = (ImageView) view.findViewById(R.id.amazing_header_device_btni_edit);
            ImageView btniAdd = (ImageView) view.findViewById(R.id.amazing_header_device_btni_add);

            // The limit -1 keeps trailing empty parts; s[0] is parsed as an integer, so each
            // section key must start with the room id.
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);

            if (displaySectionHeader) {
                img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
                img.setVisibility(View.VISIBLE);

                lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
                lSectionTitle.setVisibility(View.VISIBLE);

                // Both buttons carry the room id for OnViewClick. The -999 room never shows them,
                // and the add button also depends on ShowAddButton.
                if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                    btniAdd.setTag(btniAdd.getId(), Integer.valueOf(s[0]));
                    btniEdit.setTag(btniEdit.getId(), Integer.valueOf(s[0]));

                    btniAdd.setOnClickListener(onClick);
                    btniEdit.setOnClickListener(onClick);

                    if (Integer.valueOf(s[0]) == -999) {
                        btniAdd.setVisibility(View.GONE);
                        btniEdit.setVisibility(View.GONE);
                    } else {
                        if (ShowAddButton) {
                            btniAdd.setVisibility(View.VISIBLE);
                        } else {
                            btniAdd.setVisibility(View.GONE);
                        }

                        btniEdit.setVisibility(View.VISIBLE);
                    }
                } else {
                    btniAdd.setVisibility(View.GONE);
                    btniEdit.setVisibility(View.GONE);
                }
            } else {
                lSectionTitle.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                btniAdd.setVisibility(View.GONE);
                btniEdit.setVisibility(View.GONE);
            }
        }

        //--------------------------------------------------------------------------------------

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // Rebinds the pinned header to the section of the given position each time the list
            // calls it; unlike bindSectionHeader it always shows the icon and name.
            clsGlobal.TranslateView(header);

            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);

            ImageView img = (ImageView) header.findViewById(R.id.amazing_header_device_img_room_icon);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_device_txt_room_name);
            ImageView btniEdit = (ImageView) header.findViewById(R.id.amazing_header_device_btni_edit);
            ImageView btniAdd = (ImageView) header.findViewById(R.id.amazing_header_device_btni_add);

            img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));

            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            // The alpha is ORed into the top byte, so the fade only shows when the stored color's
            // top byte is zero: alpha 128 then gives 0x80 there, while a stored 0xFF stays fully
            // opaque.
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));

            if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
                btniAdd.setTag(btniAdd.getId(), Integer.valueOf(s[0]));
                btniEdit.setTag(btniEdit.getId(), Integer.valueOf(s[0]));

                btniAdd.setOnClickListener(onClick);
                btniEdit.setOnClickListener(onClick);

                if (Integer.valueOf(s[0]) == -999) {
                    btniAdd.setVisibility(View.GONE);
                    btniEdit.setVisibility(View.GONE);
                } else {
                    if (ShowAddButton) {
                        btniAdd.setVisibility(View.VISIBLE);
                    } else {
                        btniAdd.setVisibility(View.GONE);
                    }

                    btniEdit.setVisibility(View.VISIBLE);
                }
            } else {
                btniAdd.setVisibility(View.GONE);
                btniEdit.setVisibility(View.GONE);
            }
        }

        //--------------------------------------------------------------------------------------

        @Override
        public int getPositionForSection(int section) {
            // Clamps section into range: with sizes 2 and 3, section 5 becomes 1 and returns 2,
            // and section -1 becomes 0 and returns 0. With no sections the loop never runs and 0
            // is returned.
            if (section < 0) {
                section = 0;
            }

            if (section >= getAll().size()) {
                section = getAll().size() - 1;
            }

            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (section == i) {
                    return c;
                }
                c += (getAll().get(i).second).size();
            }

            return 0;
        }

        //--------------------------------------------------------------------------------------

        @Override
        public int getSectionForPosition(int position) {
            // With sizes 2 and 3, position 4 falls in [2,5) and gives section 1; position 5 fits
            // no section and gives -1.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + (getAll().get(i).second).size()) {
                    return i;
                }
                c += (getAll().get(i).second).size();
            }
            return -1;
        }

        //--------------------------------------------------------------------------------------

        @Override
        public String[] getSections() {
            // Section keys in section order; the header binders index into this by
            // getSectionForPosition.
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }

    }

    /**
     * Spinner adapter over room ids; the closed spinner and its drop-down both show the room's
     * name and icon through getCustomView.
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
         * Inflates a new view on every call and ignores convertView; the room id comes from
         * listRoom by position, the same list handed to this adapter in AddOrRename.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            //----------------------------------------------------------------------------------
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            main_text.setText(clsMgrRoom_s.GetName(listRoom.get(position)));
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
            left_icon.setImageResource(clsMgrRoom_s.GetIcon(listRoom.get(position)));
            //----------------------------------------------------------------------------------
            return mySpinner;
        }
    }

}
