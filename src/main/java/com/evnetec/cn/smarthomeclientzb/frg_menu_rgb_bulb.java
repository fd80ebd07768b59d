/*
 * Shows RGB bulbs grouped into sections in a pinned-header list, and lets the ADMIN user rename,
 * delete or reset a bulb from a popup on its icon. SearchDevice copies the group and bulb tables
 * held by the clsMgrRGBBulb singleton into dtAmazing: one section row per group, with its bulbs in
 * a nested table. It then hands that table to CustomAmazingAdapter, which lays the bulbs out side
 * by side in each list row. Each bulb icon carries its id as a view tag, and the icon last clicked
 * is kept in QuickViewClick so that the rename, delete and reset paths can read the id later.
 * Dialogs share the single dlg field, so only one is open at a time; reset requests go out through
 * dm2073_Reset, and code 2073 is handled in HandleMsg.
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

public class frg_menu_rgb_bulb extends clsMyFragment {

    CustomAmazingAdapter amzAdapter;
    AmazingListView amzListView;
    /**
     * Sends reset requests for one bulb at a time and is created with the same code, 2073, that
     * HandleMsg answers. It is built in onCreateView and released in onDestroyView.
     */
    clsDataManager dm2073_Reset;
    /**
     * Schema-992 table rebuilt by SearchDevice, with one row per shown group; each row holds that
     * group's bulbs in its Item column.
     */
    clsDataTable dtAmazing;
    /**
     * The open rename or delete dialog, or null. Each dialog's dismiss listener clears this field,
     * and the null checks in Delete and AddOrRename keep a second dialog from opening over the
     * first.
     */
    Dialog dlg;

    /**
     * Popup offering Rename, Delete and Reset; it is shown only for the ADMIN user, on a click or
     * a long click of a bulb icon.
     */
    private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);
    private static final int ID_RENAME = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_RESET = 9;
    EditText etDeviceName;
    Spinner spGroup;
    /**
     * The bulb icon the popup was last shown for. Its tag, keyed by its own view id, holds the
     * bulb id that rename, delete and reset act on.
     */
    View QuickViewClick;
    /**
     * Group ids offered in the rename spinner. They are filled in onCreateView from the manager's
     * group table and leave out group 1.
     */
    List<Integer> listGroup;

    /**
     * IsAdd selects what the dialog's Yes button does, and FirstEntry makes the first tap on the
     * name field clear it, once per dialog.
     */
    boolean IsAdd = true, ShowAddButton = true, FirstEntry = true;
    int DeviceId = -1;

    public frg_menu_rgb_bulb() {
        super();
        listGroup = new ArrayList<Integer>();
    }

    @Override
    public void onDestroyView() {
        // Closes any open dialog and releases the reset data manager before the view goes away.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        if (dm2073_Reset != null) {
            dm2073_Reset.Destroy();
            dm2073_Reset = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets up the back-and-title action bar. The back icon, the back text and the title share
        // the onClick listener, and OnViewClick handles the two back ids.
        View Parent = clsGlobal.Inflate(R.layout.frg_menu_rgb_bulb, container, false);
        clsGlobal.actMain.getActionBar()
                .setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setOnClickListener(onClick);
        tv.setText(clsGlobal.Kamus("RGB Bulb"));

        dm2073_Reset = new clsDataManager((short) 2073);
        dm2073_Reset.SetOnUpdateDataListener(onUpdateData);

        amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_device);
        // Pinned header inflated against the list. Its edit and add buttons are hidden here, and
        // again each time a header is bound or configured below.
        View vwPin = LayoutInflater.from(clsGlobal.actMain).inflate(
                R.layout.vw_amazing_header_device, amzListView, false);
        vwPin.findViewById(R.id.amazing_header_device_btni_edit).setVisibility(
                View.GONE);
        vwPin.findViewById(R.id.amazing_header_device_btni_add).setVisibility(
                View.GONE);
        amzListView.setPinnedHeaderView(vwPin);

        // Column names the adapter reads from dtAmazing: SectionId and SectionName for each group;
        // the last two name the id and item columns passed on to clsAmazingData.getAllData.
        amzAdapter = new CustomAmazingAdapter("SectionId", "SectionName", "RGBLEDId", "Item");
        // The third argument is true only when the upper-cased user id is "ADMIN".
        amzAdapter.setAll(dtAmazing = clsGlobal.CreateSpecificDataSchema(992), clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
        amzListView.setAdapter(amzAdapter);

        amzListView.requestFocus();

        // Must run after the adapter and dtAmazing are set, because SearchDevice does nothing
        // while amzAdapter is null and it clears dtAmazing.
        SearchDevice();

        ActionItem renameItem = new ActionItem(ID_RENAME, clsGlobal.Kamus("Rename"),
                getResources().getDrawable(clsGlobal.GetImageId(
                        R.drawable.operate_rename)));
        ActionItem deleteItem = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"),
                getResources().getDrawable(clsGlobal.GetImageId(
                        R.drawable.operate_del)));
        ActionItem ResetItem = new ActionItem(ID_RESET, clsGlobal.Kamus("Reset"),
                getResources().getDrawable(clsGlobal.GetImageId(
                        R.drawable.operate_reset)));

        mQuickAction.addActionItem(renameItem);
        mQuickAction.addActionItem(deleteItem);
        mQuickAction.addActionItem(ResetItem);

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos,
                                    int actionId) {
                quickAction.getActionItem(pos);

                // Rename and delete open their dialogs at once. Reset first asks for confirmation,
                // and only the Yes button sends the request.
                switch (actionId) {
                    case ID_RENAME:
                        AddOrRename(QuickViewClick, false);
                        break;
                    case ID_DELETE:
                        Delete(QuickViewClick);
                        break;
                    case ID_RESET: {
                        View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.pop_up_confirmation_yes:
                                        // Sends the bulb id as a one-element row inside a
                                        // one-element list. The confirmation dialog is dismissed
                                        // whichever button was pressed.
                                        dm2073_Reset.Set(new Object[]{new Object[]{QuickViewClick.getTag(QuickViewClick.getId())}});
                                        break;
                                }
                                clsGlobal.dlgConfirmation.dismiss();
                            }
                        };
                        clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00073"), onConfirmationClick);

                        break;
                    }
                }
            }
        });

        mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Group 1 is left out of the spinner choices, so a rename can only assign one of the other
        // groups.
        listGroup.clear();
        for (int i = 0; i < clsMgrRGBBulb.GetInstance().dtGroup.Count(); i++) {
            clsDataTable.DataRow dr = clsMgrRGBBulb.GetInstance().dtGroup.GetDataRows(i);
            if ((int) dr.GetData("GroupId") != 1)
                listGroup.add((int) dr.GetData("GroupId"));
        }

        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        // Dispatches clicks by view id, coming from the action bar, the two dialogs and the bulb
        // icons.
        switch (v.getId()) {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
            case R.id.pop_up_add_new_device_et_name:
                // Clears the name only on the first tap after a dialog opens. A rename dialog's
                // prefilled name therefore disappears once, and later taps keep whatever has been
                // typed.
                if (FirstEntry) {
                    FirstEntry = !FirstEntry;
                    ((EditText) v).setText("");
                }
                break;
            case R.id.pop_up_add_new_device_btnt_no:
            case R.id.pop_up_delete_device_btnt_no:
                if (dlg != null)
                    dlg.dismiss();
                break;
            case R.id.pop_up_add_new_device_btnt_yes:
                // Yes in the add/rename dialog. Once CekValid passes, only the rename path (IsAdd
                // false) writes through the manager, and it keeps the bulb's current room id. A
                // valid entry closes the dialog on either path.
                if (CekValid()) {
                    if (!IsAdd) {
                        long RGBBulbId = (long) QuickViewClick.getTag(QuickViewClick.getId());
                        clsMgrRGBBulb.GetInstance().EditRGBBulb(RGBBulbId, etDeviceName.getText().toString(),
                                (int) spGroup.getSelectedItem(),clsMgrRGBBulb.GetInstance().GetRoomId(RGBBulbId));
                    }

                    if (dlg != null)
                        dlg.dismiss();
                }
                break;
            case R.id.pop_up_delete_device_btnt_yes:
                // Deletes the bulb whose id is tagged on the icon the popup was last shown for.
                clsMgrRGBBulb.GetInstance().DeleteRGBBulb((long) QuickViewClick.getTag(QuickViewClick.getId()));
                if (dlg != null)
                    dlg.dismiss();
                break;
            // A plain click on a bulb icon opens the popup only for the ADMIN user, compared
            // case-insensitively through upper-casing; for any other user nothing happens.
            case R.id.xstate_fl_icon:
                if (clsGlobal.UserId.toUpperCase().equals("ADMIN"))
                {
                    QuickViewClick = v;
                    mQuickAction.show(v);
                    break;
                }
        }
    }

    /**
     * Opens a confirmation dialog titled Delete that shows the bulb's name. Its Yes and No buttons
     * are handled in OnViewClick, and nothing opens while another dialog is showing.
     */
    void Delete(View v) {
        if (dlg == null) {
            FirstEntry = true;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
            TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_title);
            tv.setText(clsGlobal.Kamus("Delete"));
            TextView tvContent = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_content);
            tvContent.setText(clsMgrRGBBulb.GetInstance().GetRGBBulbName((long) v.getTag(v.getId())));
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

    /**
     * Builds the name-and-group dialog for the bulb whose id is tagged on v. The parameter shadows
     * the field, so it is copied to this.IsAdd for the Yes handler. The spinner starts at the
     * bulb's current group, looked up by its index in listGroup.
     */
    void AddOrRename(View v, final boolean IsAdd) {
        if (dlg == null) {
            Long RGBBulbId = (long) v.getTag(v.getId());
            this.IsAdd = IsAdd;
            FirstEntry = true;
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);
            etDeviceName = (EditText) vw.findViewById(R.id.pop_up_add_new_device_et_name);
            etDeviceName.setOnClickListener(onClick);

            spGroup = (Spinner) vw.findViewById(R.id.pop_up_add_new_device_spn_room);
            spGroup.setAdapter(new MyAdapter3(getActivity(),
                    R.layout.vw_custom_image_spinner3, listGroup));
            spGroup.setSelection(listGroup.indexOf(clsMgrRGBBulb.GetInstance().
                    GetGroupId(RGBBulbId)));
            // The infrared section of the shared layout is hidden, and the room label is retitled
            // Group.
            LinearLayout LL = ((LinearLayout) vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red));

            LL.setVisibility(View.GONE);
            ((TextView) vw.findViewById(R.id.pop_up_add_new_device_txt_room_name)).setText(clsGlobal.Kamus("Group"));

            TextView tvTitle = ((TextView) vw.findViewById(R.id.pop_up_add_new_device_txt_title));
            ImageView img = (ImageView) vw.findViewById(R.id.pop_up_add_new_device_img_icon);
            img.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb));
            vw.findViewById(R.id.pop_up_add_new_device_btnt_yes).setOnClickListener(onClick);
            vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);
            if (IsAdd)
                tvTitle.setText(clsGlobal.Kamus("Add"));
            else {
                tvTitle.setText(clsGlobal.Kamus("Modify"));
                etDeviceName.setText(clsMgrRGBBulb.GetInstance()
                        .GetRGBBulbName(RGBBulbId));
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
     * Accepts a non-empty name of at most 128 characters when a group is selected. Otherwise it
     * shows the matching toast, reopens the keyboard for name errors and returns false; a
     * 129-character name, for example, gives the Err00050 text filled with 128.
     */
    boolean CekValid() {
        if (etDeviceName.getText() != null
                && !etDeviceName.getText().toString().equals("")) {
            if (etDeviceName.getText().toString().length() > 128) {
                clsGlobal.Toast(String.format(clsGlobal
                        .Kamus("Err00050"), 128));
                clsGlobal.ShowKeyboard(etDeviceName);

            } else {


                if (spGroup.getSelectedItem() == null || spGroup.getSelectedItem().equals(""))
                {
                    clsGlobal.Toast(String.format(clsGlobal
                            .Kamus("Info00088"), clsGlobal.Kamus("Group")));
                } else
                    return true;
            }
        } else {
            clsGlobal.Toast(String.format(clsGlobal
                    .Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        }

        return false;
    }

    /**
     * Runs the same name checks as CekValid, but with a 40-character limit and no group check.
     */
    boolean CekValidRoom() {
        if (etDeviceName.getText() != null
                && !etDeviceName.getText().toString().equals("")) {

            if (etDeviceName.getText().toString().length() > 40) {
                clsGlobal.Toast(String.format(clsGlobal
                        .Kamus("Err00050"), 40));
                clsGlobal.ShowKeyboard(etDeviceName);

            } else
                return true;
        } else {
            clsGlobal.Toast(String.format(clsGlobal
                    .Kamus("Err00015")));
            clsGlobal.ShowKeyboard(etDeviceName);
        }

        return false;
    }

    /**
     * Spinner adapter over group ids. It shows each id as its group name with the group icon, both
     * in the closed spinner and in its drop-down.
     */
    public class MyAdapter3 extends ArrayAdapter<Integer> {

        public MyAdapter3(Context ctx, int txtViewResourceId,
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

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call rather than reusing convertView, and reads the
            // group id from the fragment's listGroup at the same position.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.custom_image_spinner_txt_main);

            main_text.setText(clsMgrRGBBulb.GetInstance().GetGroupName(listGroup.get(position)));

            ImageView left_icon = (ImageView) mySpinner
                    .findViewById(R.id.custom_image_spinner_img_left);
            left_icon.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb_group));
            return mySpinner;
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        // Code 2073 is the reset reply: SuccessFlag Y in the first row returns to frg_main, any
        // other flag shows Err00053, and arg1 20003 skips both. Code 2058 only redraws the list.
        // Every message is then passed on to the base class.
        switch (msg.what) {
            case 2073:
                if (msg.arg1 != 20003) {
                    if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
                    else {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                    }
                }
                break;

            case 2058:
                amzAdapter.notifyDataSetChanged();
                break;

        }
        super.HandleMsg(msg);
    }

    /**
     * Flattens the sections in all into one position range. Section i covers the positions that
     * follow the rows of sections 0 to i-1, and each position is one row of bulbs.
     */
    class CustomAmazingAdapter extends AmazingAdapter {



        /**
         * Pairs of section key and row list, built by clsAmazingData.getAllData from a data table.
         * The field is null until setAll runs.
         */
        private List<Pair<String, List<clsDevice>>> all;
        private String SectionId = "", SectionName = "", ItemId = "", ItemFieldName = "";

        public CustomAmazingAdapter(String sectionId, String sectionName, String itemId, String itemFieldName) {
            SectionId = sectionId;
            SectionName = sectionName;
            ItemId = itemId;
            ItemFieldName = itemFieldName;
        }

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        /**
         * Replaces the whole section list. SearchDevice calls notifyDataSetChanged after this so
         * the list redraws.
         */
        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull, SectionId, SectionName, ItemId, ItemFieldName);
        }

        @Override
        public int getCount() {
            // Counts rows, not bulbs: sections of 2 and 3 rows give 5.
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            // Walks the sections while c holds the first position of each one. With sections of 2
            // and 3 rows, position 3 falls in section 1 (c = 2) and returns that section's row 1;
            // a position past the end gives null.
            int c = 0;
            for (int i = 0; i < getAll().size(); i++) {
                if (position >= c && position < c + getAll().get(i).second.size()) {
                    return (clsDevice) getAll().get(i).second.get(position - c);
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
        public View getAmazingView(final int position, View convertView,
                                   ViewGroup parent) {
            View res = convertView;

            final clsDevice device = getItem(position);

            // Rows are recycled. A new view gets one blank child per id, and the code below fills
            // in tags, icons and names for new and reused views alike.
            LinearLayout ll = null;
            if (res == null) {
                res = clsGlobal.Inflate(
                        R.layout.vw_amazing_row_device, null);
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(
                            R.layout.vw_amazing_row_child_device, null);
                    FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                    final TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                    flIcon.setOnClickListener(onClick);
                    flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (clsGlobal.UserId.toUpperCase().equals("ADMIN"))
                            {
                                QuickViewClick = v;
                                mQuickAction.show(v);
                            }
                            return false;
                        }
                    });

                    // Zero width with weight 1 makes the slots share the row width evenly.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
            // A row without ids hides its container. A container with no children, such as one
            // recycled from an empty row, gets its children built and filled here; otherwise the
            // existing children are refilled in place.
            if (device.liId.size() == 0)
                ll.setVisibility(View.GONE);
            else {

                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(
                                R.layout.vw_amazing_row_child_device, null);
                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                        final TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tv.setTag(tv.getId(), device.liId.get(i));

                        clsMgrRGBBulb.GetInstance().DrawRGBBulbIcon((long) device.liId.get(i), v);
                        tv.setText(clsMgrRGBBulb.GetInstance()
                                .GetRGBBulbName((long) device.liId.get(i)));
                        flIcon.setOnClickListener(onClick);
                        flIcon.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (clsGlobal.UserId.toUpperCase().equals("ADMIN"))
                                {
                                    QuickViewClick = v;
                                    mQuickAction.show(v);
                                }
                                return false;
                            }
                        });
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.weight = 1;
                        v.setLayoutParams(p);
                        ll.addView(v);

                        // Children whose id is -1 are made INVISIBLE, which, unlike GONE, keeps
                        // their weighted width so the other icons stay in their places.
                        if (device.liId.get(i).equals((long) -1))
                            v.setVisibility(View.INVISIBLE);
                    }
                } else
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        if (device.liId.get(i).equals((long) -1))
                            v.setVisibility(View.INVISIBLE);
                        else {
                            v.setVisibility(View.VISIBLE);
                            FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                            final TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
                            flIcon.setTag(flIcon.getId(), device.liId.get(i));
                            tv.setTag(tv.getId(), device.liId.get(i));

                            clsMgrRGBBulb.GetInstance().DrawRGBBulbIcon((long) device.liId.get(i), v);
                            tv.setText(clsMgrRGBBulb.GetInstance()
                                    .GetRGBBulbName((long) device.liId.get(i)));

                        }
                    }
                ll.setVisibility(View.VISIBLE);
            }

            return res;
        }

        @Override
        protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
            ImageView img = (ImageView) view
                    .findViewById(R.id.amazing_header_device_img_room_icon);
            TextView lSectionTitle = (TextView) view
                    .findViewById(R.id.amazing_header_device_txt_room_name);
            ImageView btniEdit = (ImageView) view
                    .findViewById(R.id.amazing_header_device_btni_edit);
            ImageView btniAdd = (ImageView) view
                    .findViewById(R.id.amazing_header_device_btni_add);
            btniAdd.setVisibility(View.GONE);
            btniEdit.setVisibility(View.GONE);
            // Splits the section key on its separator and parses the first piece as the group id
            // whose name is shown.
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            if (displaySectionHeader) {
                img.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb_group));
                img.setVisibility(View.VISIBLE);

                lSectionTitle.setText(clsMgrRGBBulb.GetInstance().GetGroupName(Integer.valueOf(s[0])));
                lSectionTitle.setVisibility(View.VISIBLE);
            } else {

                lSectionTitle.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            }
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            clsGlobal.TranslateView(header);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);

            ImageView img = (ImageView) header
                    .findViewById(R.id.amazing_header_device_img_room_icon);
            TextView lSectionHeader = (TextView) header
                    .findViewById(R.id.amazing_header_device_txt_room_name);
            ImageView btniEdit = (ImageView) header
                    .findViewById(R.id.amazing_header_device_btni_edit);
            ImageView btniAdd = (ImageView) header
                    .findViewById(R.id.amazing_header_device_btni_add);
            btniAdd.setVisibility(View.GONE);
            btniEdit.setVisibility(View.GONE);

            img.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb_group));
            lSectionHeader.setText(clsMgrRGBBulb.GetInstance().GetGroupName(Integer.valueOf(s[0])));
            // ORs the fade alpha into the top byte of the stored header colour; alpha 128 puts
            // 0x80 there when that byte starts at zero.
            lSectionHeader.setTextColor(clsGlobal.mapColor
                    .get("section_header_fc") | (alpha << 24));
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps the section into range and returns the position of its first row. With
            // sections of 2, 3 and 1 rows, section 2 gives 5, and section 9 is clamped to 2. With
            // no sections the loop does not run and 0 is returned.
            if (section < 0)
                section = 0;
            if (section >= getAll().size())
                section = getAll().size() - 1;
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
            // Returns the index of the section holding the position, or -1 when the position lies
            // past the last row.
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
            // Section keys in order; these are the same strings the header binders split.
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Back returns to the RGB bulb group fragment.
     */
    void GoBack() {
        clsMyFragment f = new frg_menu_group_rgb_bulb();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }

    @Override
    public void OnUpdateRGBBulb() {
        SearchDevice();
    }

    /**
     * Builds one section row per group, in the manager's table order. Each row is keyed by GroupId
     * and stores, in Item, a fresh schema-2024 table holding copies of the bulbs whose GroupId
     * matches.
     */
    void SearchDevice() {
        if (amzAdapter != null) {
            clsDataTable dt = clsMgrRGBBulb.GetInstance().dtRGBBulb;
            dtAmazing.Clear();
            for (int i = 0; i < clsMgrRGBBulb.GetInstance().dtGroup.Count(); i++) {
                clsDataTable.DataRow dr = clsMgrRGBBulb.GetInstance().dtGroup.GetDataRows(i);
                clsDataTable.DataRow drNew = dtAmazing.NewRow();
                drNew.SetData("PrimaryKey", dr.GetData("GroupId"));
                drNew.SetData("SectionId", dr.GetData("GroupId"));
                drNew.SetData("SectionType", "x");
                drNew.SetData("SectionName", dr.GetData("GroupName"));
                clsDataTable dtSelect = clsGlobal.CreateSpecificDataSchema(2024);
                drNew.SetData("Item", dtSelect);
                List<clsDataTable.DataRow> liSelect = dt.Select("GroupId", dr.GetData("GroupId"));
                if (liSelect.size() > 0)
                    for (clsDataTable.DataRow dr2 : liSelect)
                        dtSelect.AddRows(dr2.Copy());
                // group 1 is only listed when it contains bulbs
                else if (drNew.GetData("SectionId").equals(1))
                    continue;

                dtAmazing.AddRows(drNew);
            }

            // move group 1 to the last section
            if (dtAmazing.Find(1) != null) {
                // Swaps rather than moves, so the row that was last takes group 1's old place;
                // sections [1, A, B, C] become [C, A, B, 1].
                int iFrom = dtAmazing.GetPos(1);
                if (iFrom < dtAmazing.Count() - 1)
                    dtAmazing.SwapRows(iFrom, dtAmazing.Count() - 1);
            }
            // Passes the same ADMIN flag as onCreateView, then redraws the list.
            amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
            amzAdapter.notifyDataSetChanged();
        }
    }
}
