/*
 * Lets the user choose, room by room, which devices and RGB bulb groups a stored scene turns on or
 * off, and with which air-conditioner settings or bulb colour command. onCreateView copies the
 * global device table into dtdev1 and builds dtdevRGB from the RGB groups, sets every row to state
 * 2, then lays the saved reference state over both copies. The menu row and the left type list
 * call SearchDevice, which filters rooms into the first sectioned list, or SearchDevice2, which
 * fills the group list. The check boxes in those lists edit DeviceState and Command in the two
 * copies, and can open a single popup whose Yes button turns the remote's settings into a
 * pipe-separated command string. GoBack, reached by every back or cancel path, hands both tables
 * to the sensor manager or to the wizard and replaces this fragment.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.ArrayList;
import java.util.List;

public class frg_device_selector extends clsMyFragment {

    Dialog dlg2;
    /**
     * Each remote view is created fresh by its Show method and is read by OnViewClick when that
     * popup's Yes button is pressed.
     */
    clsMyViewRemoteAC myRemoteAc;
    clsMyViewRemoteRGB myRemoteRGB;
    /**
     * Working copy of the global device table. The plain-device check boxes, the AC popup and the
     * restored reference state all write DeviceState and Command here, and GoBack hands this table
     * on.
     */
    clsDataTable dtdev1;
    /**
     * One row per RGB group except group 1, built in onCreateView; the group list's check boxes
     * and the RGB popup edit it, and GoBack hands it on together with dtdev1.
     */
    clsDataTable dtdevRGB;
    clsMyAdapter adapterDevice;
    /**
     * Rows of the left type list: a copy of the global type list plus one extra "G" row that opens
     * the group view.
     */
    clsDataTable dtMenuDevice;
    LinearLayout llmenu;
    AmazingListView amzListView;
    AmazingListView amzListView2;
    CustomAmazingAdapter amzAdapter;
    CustomAmazingAdapter2 amzAdapter2;
    /**
     * Room table currently shown in amzListView; SearchDevice replaces it with a freshly filtered
     * copy on every call.
     */
    clsDataTable dtAmazing;
    /**
     * Section table of the group list; SearchDevice2 clears and refills this same object rather
     * than replacing it.
     */
    clsDataTable dtAmazing2;
    int GroupId;
    /**
     * The one open popup, or null. Both Show methods return early while it is set, and each
     * dismiss listener clears it, so at most one remote popup exists at a time.
     */
    Dialog dlg;

    @Override
    public void onDestroyView() {

        // Releases the list adapter, closes any popup and destroys each table this fragment built,
        // then calls the base last. Each field is nulled after release so a second pass skips it.
        if (adapterDevice != null) {
            adapterDevice.Destroy();
            adapterDevice = null;
        }

        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        if (dtAmazing != null) {
            dtAmazing.Destroy();
            dtAmazing = null;
        }
        if (dtAmazing2 != null) {
            dtAmazing2.Destroy();
            dtAmazing2 = null;
        }
        if (dtMenuDevice != null) {
            dtMenuDevice.Destroy();
            dtMenuDevice = null;
        }
        if (dtdev1 != null) {
            dtdev1.Destroy();
            dtdev1 = null;
        }
        if (dtdevRGB != null) {
            dtdevRGB.Destroy();
            dtdevRGB = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The fragment layout holds the left type list, the two sectioned lists and the menu row
        // wired up below.
        View Parent = clsGlobal.Inflate(R.layout.frg_device_selector, container, false);

        // Swaps the activity's action bar to the back-title bar; both its back image and its back
        // text route to GoBack through OnViewClick.
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("Device"));

        // Edits go to this copy, so the global table stays unchanged until GoBack passes the copy
        // on.
        dtdev1 = clsGlobal.dtDevice.Copy();
        // Schema 998 gives the row layout into which each RGB group is added as a "G" row.
        dtdevRGB = clsGlobal.CreateSpecificDataSchema(998);
        for (int i = 0; i < clsMgrRGBBulb.GetInstance().dtGroup.Count(); i++) {
            clsDataTable.DataRow dr = clsMgrRGBBulb.GetInstance().dtGroup.GetDataRows(i);
            // Group 1 gets no row here, and SearchDevice2 leaves it out too, so the group list
            // never shows a row that Find in dtdevRGB would miss.
            if (dr.GetData("GroupId").equals(1)) {
                continue;
            }
            clsMgrDevice_s.AddToSpecificTable(((Integer) dr.GetData("RoomId")).intValue(), ((Integer) dr.GetData("GroupId")).intValue(), "G", dr.GetData("GroupName").toString(), dtdevRGB);
        }
        // Both copies start at state 2, the same value a row goes back to when its ticked box is
        // cleared, so nothing is switched on or off until the reference state or the user says so.
        clsMgrDevice_s.ResetState(dtdev1, 2);
        clsMgrDevice_s.ResetState(dtdevRGB, 2);

        // The reference state comes from the sensor manager when opened from the sensor editor,
        // looked up by a key such as "12|Away|1" built from SensorId, ModeName and SensorState;
        // otherwise it is the first row of the wizard's state table.
        clsDataTable.DataRow drStateReff = null;
        if (bunArgs.containsKey("frg_menu_sensor_edit3") == true) {
            drStateReff = clsMgrSensor.GetInstance().dtDeviceState.Find(String.format("%s|%s|%s", bunArgs.getLong("SensorId"), bunArgs.getString("ModeName"), bunArgs.getInt("SensorState")));
        } else {
            drStateReff = clsMgrWizard_s.dtDeviceState.GetDataRows(0);
        }
        // With no reference row found, both tables keep state 2 for every row.
        if (drStateReff != null) {
            // Restores each saved RGB group: its state, and for state 1 its command rebuilt in the
            // same layout OnViewClick writes.
            Object obj = drStateReff.GetData("NoGroupRGBLED");
            if (obj != null) {
                clsDataTable dt = (clsDataTable) obj;
                for (int j = 0; j < dt.Count(); j++) {
                    clsDataTable.DataRow dr2 = dt.GetDataRows(j);
                    clsDataTable.DataRow drFind = dtdevRGB.Find(dr2.GetData("GroupId"));
                    // Prefix "Type|Brightness|Speed|", for example "2|80|5|". If the saved row has
                    // no NoColor table, the command stays this prefix with its trailing pipe.
                    String s = String.format("%s|%s|%s|", dr2.GetData("Type"), dr2.GetData("Brightness"), dr2.GetData("Speed"));
                    if (drFind != null) {
                        drFind.SetData("DeviceState", dr2.GetData("State"));
                        // Only an "on" group keeps a command; any other state clears it.
                        if (((Integer) drFind.GetData("DeviceState")).intValue() == 1) {
                            Object obj2 = dr2.GetData("NoColor");
                            if (obj2 != null) {
                                clsDataTable dtCol = (clsDataTable) obj2;
                                String sColor = "";
                                for (int k = 0; k < dtCol.Count(); k++) {
                                    clsDataTable.DataRow drCol = dtCol.GetDataRows(k);
                                    sColor += String.format("%s|%s|%s|", drCol.GetData("Red").toString(), drCol.GetData("Green").toString(), drCol.GetData("Blue").toString());
                                }
                                // Drops the last separator, so two colours give "255|0|0|0|0|255"
                                // and not a string ending in a pipe.
                                if (sColor.endsWith("|") == true) {
                                    sColor = sColor.substring(0, sColor.length() - 1);
                                }
                                // Completes the command, for example "2|80|5|" plus
                                // "2|255|0|0|0|0|255".
                                s += String.format("%s|%s", dtCol.Count(), sColor);
                            }
                            drFind.SetData("Command", s);
                        } else {
                            drFind.SetData("Command", null);
                        }
                    }
                }
            }
            // Restores AC devices in dtdev1. An "on" device gets
            // "Mode|Temperature|FanSpeed|Swing", for example "1|8|2|0", which the list shows as
            // "Cool 24°C".
            obj = drStateReff.GetData("NoACDevice");
            if (obj != null) {
                clsDataTable dt = (clsDataTable) obj;
                for (int j = 0; j < dt.Count(); j++) {
                    clsDataTable.DataRow dr2 = dt.GetDataRows(j);
                    clsDataTable.DataRow drFind = dtdev1.Find(dr2.GetData("DeviceId"));
                    if (drFind != null) {
                        drFind.SetData("DeviceState", dr2.GetData("State"));
                        if (((Integer) drFind.GetData("DeviceState")).intValue() == 1) {
                            drFind.SetData("Command", String.format("%s|%s|%s|%s", dr2.GetData("Mode").toString(), dr2.GetData("Temperature").toString(), dr2.GetData("FanSpeed").toString(), dr2.GetData("Swing").toString()));
                        } else {
                            drFind.SetData("Command", null);
                        }
                    }
                }
            }
            // Plain devices only carry 0 or 1 in Command, applied through SetState; any other
            // value leaves the row at state 2.
            obj = drStateReff.GetData("NoDevice");
            if (obj != null) {
                clsDataTable dt = (clsDataTable) obj;
                for (int j = 0; j < dt.Count(); j++) {
                    clsDataTable.DataRow dr2 = dt.GetDataRows(j);
                    if (dr2.GetData("Command").equals(0)) {
                        clsMgrDevice_s.SetState(((Integer) dr2.GetData("DeviceId")).intValue(), 0, dtdev1);
                    } else if (dr2.GetData("Command").equals(1)) {
                        clsMgrDevice_s.SetState(((Integer) dr2.GetData("DeviceId")).intValue(), 1, dtdev1);
                    }
                }
            }
        }
        // Appends the "G" entry so the left list offers the group view next to the device types.
        dtMenuDevice = clsGlobal.dtDeviceTypeList.Copy();
        clsMgrDevice_s.AddToSpecificTable(1, 10, "G", "", dtMenuDevice);

        // Only clicks on the row icon are passed to the listener below, which switches on that
        // subview's id.
        final List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.pop_up_select_device_wizard_list1_row_img_icon);

        ListView lv = (ListView) Parent.findViewById(
                R.id.lv_device_selector_list1);
        // The left list draws dtMenuDevice with the room-row layout; 20001 is passed through to
        // clsMyAdapter as it stands.
        adapterDevice = new clsMyAdapter(
                lv,
                dtMenuDevice,
                20001,
                R.layout.vw_pop_up_select_device_wizard_list_room_row,
                ViewIdHolder);

        adapterDevice.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {

            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter,
                                            View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
                // Unlike the menu row, a click here does not move the tick in llmenu.
                switch (SubItemView.getId()) {
                    case R.id.pop_up_select_device_wizard_list1_row_img_icon:
                        switch (drSelected.GetData("DeviceType").toString().charAt(0)) {
                            case 'G':
                                SearchDevice2();
                                break;
                            default:
                                SearchDevice(drSelected.GetData("DeviceType").toString());
                                break;
                        }
                        break;
                }
            }

        });

        // The pinned header uses the same layout as the section headers, with room name and On/Off
        // labels.
        amzListView = (AmazingListView) Parent.findViewById(R.id.lv_device_selector_list2);
        amzListView.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk, amzListView, false));
        amzAdapter = new CustomAmazingAdapter();
        // An empty table of schema 1 is bound first so the adapter has data before the first
        // SearchDevice call replaces it.
        dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
        amzAdapter.setAll(dtAmazing, 1, false);
        amzListView.setAdapter(amzAdapter);
        amzListView.requestFocus();

        amzListView2 = (AmazingListView) Parent.findViewById(R.id.lv_device_selector_list3);
        amzListView2.setPinnedHeaderView(LayoutInflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk, amzListView2, false));
        // These field names tell clsAmazingData which columns of dtAmazing2 hold the section id,
        // the section name, the item id and the nested item table.
        amzAdapter2 = new CustomAmazingAdapter2("SectionId", "SectionName", "GroupId", "Item");
        dtAmazing2 = clsGlobal.CreateSpecificDataSchema(992);
        amzAdapter2.setAll(dtAmazing2, 1, false);
        amzListView2.setAdapter(amzAdapter2);

        llmenu = (LinearLayout) Parent.findViewById(R.id.device_selector_ll_menu);
        // Types whose first letter is one of B, E, F, H, K, M, P, Y or Z get no menu button; every
        // other type in the global list gets one.
        for (String s : clsGlobal.listDeviceType) {
            switch (s.charAt(0)) {
                case 'B':
                case 'E':
                case 'F':
                case 'H':
                case 'K':
                case 'M':
                case 'P':
                case 'Y':
                case 'Z':
                    break;
                default:
                    AddMenu(s);
                    break;
            }
        }
        // "G" is not taken from the type list; its button is always added last, after the device
        // types.
        AddMenu("G");
        // The fragment opens on the "L" device list with the "L" button ticked.
        SearchDevice("L");
        SelectMenu("L");
        return Parent;
    }

    /**
     * Builds one menu button with icon and caption. The group button uses the RGB group image and
     * title; all others take caption and icon from the device manager.
     */
    void AddMenu(String DeviceType) {
        String MenuName = "";
        int ImgResourId;
        switch (DeviceType.charAt(0)) {
            case 'G':
                MenuName = clsGlobal.Kamus("RGB Bulb");
                ImgResourId = clsGlobal.GetImageId(R.drawable.home_rgb_group);
                break;
            default:
                MenuName = clsMgrDevice_s.GetTypeDesc(DeviceType);
                ImgResourId = clsMgrDevice_s.GetIcon(DeviceType);
                break;
        }

        View vw = clsGlobal.Inflate(R.layout.vw_child_device_selector);

        ImageView img = (ImageView) vw.findViewById(R.id.child_device_selector_img_device_icon);
        img.setImageResource(ImgResourId);

        TextView tv = (TextView) vw.findViewById(R.id.child_device_selector_txt_device_name);
        tv.setText(MenuName);

        LinearLayout ll = (LinearLayout) vw.findViewById(R.id.child_device_selector_ll_main);
        ll.setOnClickListener(onClick);
        // The type is stored under the layout's own id as key; OnViewClick and SelectMenu read it
        // back with that same key.
        ll.setTag(ll.getId(), DeviceType);
        llmenu.addView(vw);
    }

    /**
     * Shows the tick only on the button whose stored type equals the argument and hides it on the
     * rest; INVISIBLE keeps each button's size, so the row does not shift.
     */
    void SelectMenu(String DeviceType) {
        for (int i = 0; i < llmenu.getChildCount(); i++) {
            View vw = llmenu.getChildAt(i);
            ImageView img = (ImageView) vw.findViewById(R.id.child_device_selector_img_device_ticked);
            LinearLayout ll = (LinearLayout) vw.findViewById(R.id.child_device_selector_ll_main);
            String deviceType = (String) ll.getTag(ll.getId());
            if (deviceType.equals(DeviceType)) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Has no handling of its own and passes every message to the base class.
     */
    @Override
    public void HandleMsg(Message msg) {

        int what = msg.what;

        super.HandleMsg(msg);

    }

    /**
     * One handler for every view wired to the shared onClick listener: back, menu buttons and the
     * Yes/No buttons of both popups.
     */
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
            // A menu button switches lists by the type stored in its tag, then moves the tick to
            // it.
            case R.id.child_device_selector_ll_main:
                String DeviceType = (String) v.getTag(v.getId());
                switch (DeviceType.charAt(0)) {
                    case 'G':
                        SearchDevice2();
                        break;
                    default:
                        SearchDevice(DeviceType);
                        break;
                }
                SelectMenu(DeviceType);
                break;

            // The RGB popup's Yes button writes the picked settings into the group row chosen when
            // the popup opened, then closes the popup.
            case R.id.pop_up_remote_rgb_bulb_btnt_yes:
                clsDataTable.DataRow dr = dtdevRGB.Find(DeviceIdClicked);
                if (dr != null) {
                    int i, r, g, b;
                    String s = "";
                    switch (myRemoteRGB.GetSendType()) {
                        // Send type 0 carries no colours, so the colour count field is 0.
                        case 0:
                            s = String.format("%s|%s|%S|0", myRemoteRGB.GetSendType(), myRemoteRGB.GetBrightness(), myRemoteRGB.GetSpeed());
                            break;
                        case 1:
                            int rgb = myRemoteRGB.GetSingleColor();
                            // For rgb 0xFF336699 the shifts give r 51, g 102 and b 153, and the
                            // command becomes "1|80|5|1|51|102|153" for brightness 80 and speed 5.
                            i = rgb >> 24 & 0xFF;
                            r = rgb >> 16 & 0xFF; // Convert to int on the fly because of masking
                            g = rgb >> 8 & 0xFF;  // and type conversion.
                            b = rgb & 0xFF;

                            s = String.format("%s|%s|%s|1|%s|%s|%s", myRemoteRGB.GetSendType(), myRemoteRGB.GetBrightness(), myRemoteRGB.GetSpeed(), r, g, b);
                            break;
                        // Types 2 and 3 send every non-empty colour slot; each slot holds "r,g,b"
                        // text that is split and rejoined with pipes.
                        case 2:
                        case 3:
                            String sColor = "";
                            int iCount = 0;
                            for (i = 0; i < myRemoteRGB.dtColor.Count(); i++) {
                                String ARGB = myRemoteRGB.dtColor.GetDataRows(i).GetData("RGB").toString();
                                // Empty slots are skipped and not counted, so three slots with one
                                // blank give a count of 2.
                                if (!ARGB.isEmpty()) {
                                    iCount++;
                                    String rgbs[] = ARGB.split(",");
                                    r = Integer.parseInt(rgbs[0]);
                                    g = Integer.parseInt(rgbs[1]);
                                    b = Integer.parseInt(rgbs[2]);
                                    sColor += r + "|" + g + "|" + b + "|";
                                }
                            }
                            if (sColor.endsWith("|") == true) {
                                sColor = sColor.substring(0, sColor.length() - 1);
                            }
                            // Layout "Type|Brightness|Speed|Count|colours", for example
                            // "2|80|5|2|255|0|0|0|0|255".
                            s = String.format("%s|%s|%s|%s|%s", myRemoteRGB.GetSendType(), myRemoteRGB.GetBrightness(), myRemoteRGB.GetSpeed(), iCount, sColor);
                            break;
                    }
                    // Redrawing the group list shows the new command's send type under the group
                    // name.
                    dr.SetData("Command", s);
                    amzAdapter2.notifyDataSetChanged();
                }
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
                break;
            case R.id.pop_up_remote_rgb_bulb_btnt_no:
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
                break;

            // The AC popup's Yes button stores the remote's four values in the device row chosen
            // when the popup opened.
            case R.id.pop_up_remote_ac2_btnt_yes:
                dr = dtdev1.Find(DeviceIdClicked);
                if (dr != null) {
                    dr.SetData("Command", String.format("%s|%s|%s|%s", myRemoteAc.Mode, myRemoteAc.Temperature, myRemoteAc.FanSpeed, myRemoteAc.AirSwing));
                }
                // Redraw is needed for the row to show the new mode and temperature text.
                amzAdapter.notifyDataSetChanged();
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
                break;
            case R.id.pop_up_remote_ac2_btnt_no:
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
                break;
        }
    }

    /**
     * Id of the row whose popup is open, set by both Show methods and read by the Yes handlers;
     * the AC id refers to dtdev1, the RGB id to dtdevRGB.
     */
    int DeviceIdClicked = -1;

    /**
     * Opens the AC remote for one device. If the popup is dismissed without Yes, the row keeps
     * state 1 and whatever command it had.
     */
    void ShowRemoteAC(int DeviceId) {
        if (dlg != null) {
            return;
        }
        DeviceIdClicked = DeviceId;
        View vw = clsGlobal.Inflate(R.layout.vw_pop_up_remote_ac2);
        TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_remote_ac2_txt_title);
        tvTitle.setText(clsMgrDevice_s.GetName(DeviceId));
        vw.findViewById(R.id.pop_up_remote_ac2_btnt_yes).setOnClickListener(onClick);
        // The No button is hidden, so the popup's own Yes button is the in-popup way to close it.
        vw.findViewById(R.id.pop_up_remote_ac2_btnt_no).setVisibility(View.GONE);

        LinearLayout ll = (LinearLayout) vw.findViewById(R.id.pop_up_remote_ac2_ll);
        myRemoteAc = new clsMyViewRemoteAC(clsGlobal.actMain);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myRemoteAc.setLayoutParams(params);
        // The callback ignores every change; values are read only when Yes is pressed.
        myRemoteAc.SetEventCallBack(new clsMyViewRemoteAC.EventCallBack() {
            @Override
            public void OnEventCallBack(int ChangeFlag, int value) {
                switch (ChangeFlag) {
                    default:
                        break;
                }
            }
        });
        ll.addView(myRemoteAc);
        dlg = clsGlobal.ShowCancelableDialog("", vw, false);
        // Clearing dlg on dismiss, whatever closed the popup, lets the next popup open.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dlg = null;
            }
        });
    }

    /**
     * Opens the RGB remote for one group, titled with the translated "Pick" rather than the group
     * name.
     */
    void ShowRemoteRGBBulb(int DeviceId) {
        if (dlg != null) {
            return;
        }
        DeviceIdClicked = DeviceId;
        View vw = clsGlobal.Inflate(R.layout.vw_pop_up_remote_rgb_bulb);
        TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_remote_rgb_bulb_txt_title);
        tvTitle.setText(clsGlobal.Kamus("Pick"));

        LinearLayout ll = (LinearLayout) vw.findViewById(R.id.pop_up_remote_rgb_bulb_ll);
        myRemoteRGB = new clsMyViewRemoteRGB(clsGlobal.actMain);
        // The remote's own send button is hidden; the command is only built by the popup's Yes
        // handler.
        myRemoteRGB.HideButtonSend(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        myRemoteRGB.setLayoutParams(params);
        ll.addView(myRemoteRGB);

        vw.findViewById(R.id.pop_up_remote_rgb_bulb_btnt_yes).setOnClickListener(onClick);
        vw.findViewById(R.id.pop_up_remote_rgb_bulb_btnt_no).setOnClickListener(onClick);
        // The No button gets a listener but is then hidden.
        vw.findViewById(R.id.pop_up_remote_rgb_bulb_btnt_no).setVisibility(View.GONE);

        dlg = clsGlobal.ShowCancelableDialog("", vw);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dlg = null;
            }
        });
    }


    /**
     * Shows the device list and fills it with rooms whose devices match the query.
     */
    void SearchDevice(String query) {
        amzListView.setVisibility(View.VISIBLE);
        amzListView2.setVisibility(View.GONE);
        if (amzAdapter != null) {
            // Starts from a fresh copy of the room table on every call and filters that copy.
            dtAmazing = clsGlobal.dtRoom.Copy();
            // Rooms and devices are walked from the end so that DeleteRows does not shift rows not
            // yet visited.
            for (int i = dtAmazing.Count() - 1; i >= 0; i--) {
                clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
                Object obj = drAmazing.GetData("Device");
                if (obj != null) {
                    boolean IsFound = false;
                    clsDataTable dt = (clsDataTable) obj;
                    for (int j = dt.Count() - 1; j >= 0; j--) {
                        clsDataTable.DataRow dr = dt.GetDataRows(j);
                        // Query "S" keeps types S, E and P. Any other query keeps devices whose
                        // type contains the query ignoring case, so a one-letter query also
                        // matches longer type strings that contain that letter.
                        switch (query.charAt(0)) {
                            case 'S':
                                switch (dr.GetData("DeviceType").toString().charAt(0)) {
                                    case 'S':
                                    case 'E':
                                    case 'P':
                                        // Rows in state 3 are dropped in either case.
                                        if (dr.GetData("DeviceState").equals(3) == false) {
                                            IsFound = true;
                                        } else {
                                            dt.DeleteRows(j);
                                        }
                                        break;
                                    default:
                                        dt.DeleteRows(j);
                                        break;
                                }
                                break;
                            default:
                                if (dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()) == true && dr.GetData("DeviceState").equals(3) == false) {
                                    IsFound = true;
                                } else {
                                    dt.DeleteRows(j);
                                }
                                break;
                        }
                    }
                    // A room with no kept device gets a null Device table.
                    if (IsFound == false) {
                        drAmazing.SetData("Device", null);
                    }
                }
            }
            // The adapter rebuilds its sections from the filtered copy; the redraw then reads
            // states from dtdev1 by id.
            amzAdapter.setAll(dtAmazing, 1, false);
            amzAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the group sections from the global group table, with one section per room except
     * RoomId -999, even when a room has no group. Group 1 is left out, as it has no row in
     * dtdevRGB. Ticks and commands are read from dtdevRGB by id when rows are drawn.
     */
    void SearchDevice2() {
        // Shows the group list and hides the device list; the reverse of SearchDevice.
        amzListView.setVisibility(View.GONE);
        amzListView2.setVisibility(View.VISIBLE);
        if (amzAdapter2 != null) {
            clsDataTable dt = clsMgrRGBBulb.GetInstance().dtGroup;
            // Clearing rather than replacing keeps the table object that the adapter and
            // onDestroyView refer to.
            dtAmazing2.Clear();
            for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {
                clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
                if (dr.GetData("RoomId").equals(-999) == true) {
                    continue;
                }
                clsDataTable.DataRow drNew = dtAmazing2.NewRow();
                drNew.SetData("PrimaryKey", dr.GetData("RoomId"));
                drNew.SetData("SectionId", dr.GetData("RoomId"));
                drNew.SetData("SectionType", dr.GetData("RoomType"));
                drNew.SetData("SectionName", dr.GetData("RoomName"));

                // Each section carries its own item table of schema 2020, filled below with copies
                // of that room's groups.
                clsDataTable liSelect = clsGlobal.CreateSpecificDataSchema(2020);
                drNew.SetData("Item", liSelect);
                dtAmazing2.AddRows(drNew);

                List<clsDataTable.DataRow> li = dt.Select("RoomId", dr.GetData("RoomId"));
                if (li.size() > 0) {
                    for (clsDataTable.DataRow dr2 : li) {
                        if (dr2.GetData("GroupId").equals(1)) {
                            continue;
                        }
                        liSelect.AddRows(dr2.Copy());
                    }
                }
            }
            amzAdapter2.setAll(dtAmazing2, 1, false);
            amzAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    @Override
    public void OnActionBarCancel() {
        GoBack();
    }

    /**
     * Saving does nothing beyond the check, which always passes; the selection is handed on in
     * GoBack.
     */
    @Override
    public void OnActionBarSave() {
        if (CekValid() == false) {
            return;
        }
    }

    /**
     * Every exit, including back and cancel, hands both working tables on and replaces this
     * fragment with the one that opened it.
     */
    void GoBack() {

        // Opened from the sensor editor: the selection is stored as that sensor's mode state, and
        // the editor is reopened with a copy of the same arguments.
        if (bunArgs.containsKey("frg_menu_sensor_edit3") == true) {
            clsMgrSensor.GetInstance().SetDevicePerMode(bunArgs.getLong("SensorId"), bunArgs.getString("ModeName"), bunArgs.getInt("SensorState"), dtdev1, dtdevRGB);
            clsMyFragment f = new frg_menu_sensor_edit3();
            f.bunArgs = new Bundle(bunArgs);
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        } else {
            // Otherwise the wizard gets both tables back, and the extra "frg_device_selector" flag
            // tells its edit screen where it was reopened from.
            clsMgrWizard_s.ReinsertdtDevice(dtdev1, dtdevRGB);
            clsMyFragment f = new frg_menu_wizard_add_edit2();
            f.bunArgs = new Bundle(bunArgs);
            f.bunArgs.putBoolean("frg_device_selector", true);
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }
    }

    boolean CekValid() {
        return true;
    }

    /**
     * Sectioned adapter for rooms and their plain devices. It flattens its room sections into one
     * position range: with sections of sizes 2 and 3, positions 0-1 are section 0 and 2-4 are
     * section 1.
     */
    class CustomAmazingAdapter extends AmazingAdapter {
        /**
         * Pairs of section key and item list; set only by setAll, so the count and lookup methods
         * need setAll to have run first.
         */
        private List<Pair<String, List<clsDevice>>> all;

        public CustomAmazingAdapter() {
            super();
        }

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        /**
         * Rebuilds the sections from the table; the caller must still call notifyDataSetChanged
         * for the list to redraw.
         */
        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
        }

        /**
         * Total items across all sections, for example 2 + 3 = 5.
         */
        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        /**
         * Walks the sections keeping the running start c; position 3 with sizes 2 and 3 falls in
         * section 1 at index 3 - 2 = 1. A position past the end returns null.
         */
        @Override
        public clsDevice getItem(int position) {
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

        /**
         * Each item is one row of device cells, one per id in liId, laid side by side with equal
         * weight.
         */
        @Override
        public View getAmazingView(int position, View convertView,
                                   ViewGroup parent) {
            View res = convertView;

            clsDevice device = getItem(position);
            LinearLayout ll;
            // A new row view gets one cell per device with its check-box listeners; the cells are
            // then bound below like those of a reused row.
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk, null);
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);
                    TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                    LinearLayout llCommand = (LinearLayout) v.findViewById(R.id.amazing_row_child_device_chk_ll_command);
                    // Only devices whose type starts with 'A' show the command line holding mode
                    // and temperature.
                    switch (clsMgrDevice_s.GetType(device.liId.get(i)).charAt(0)) {
                        case 'A':
                            llCommand.setVisibility(View.VISIBLE);
                            break;
                        default:
                            llCommand.setVisibility(View.GONE);
                            break;
                    }
                    // The listener reads the device id from the box's tag, which the binding below
                    // sets on every draw, so a reused row acts on the device it now shows.
                    v.findViewById(R.id.amazing_row_child_device_chk_chk_on).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int DeviceId = (int) v.getTag(v.getId());
                            clsDataTable.DataRow drFind = dtdev1.Find(DeviceId);
                            if (drFind != null) {
                                // Ticking "on" sets state 1 and, for an AC device, opens the AC
                                // popup to pick its command.
                                if (((CheckBox) v).isChecked()) {
                                    drFind.SetData("DeviceState", 1);
                                    if (drFind.GetData("DeviceType").equals("A")) {
                                        ShowRemoteAC(DeviceId);
                                    }
                                } else {
                                    // Clearing "on" returns the device to state 2 and drops its
                                    // command, but only if it was on.
                                    if (((Integer) drFind.GetData("DeviceState")).intValue() == 1) {
                                        drFind.SetData("DeviceState", 2);
                                        drFind.SetData("Command", null);
                                    }
                                }
                                // The redraw sets both boxes from the stored state, which is what
                                // clears the other box when one is ticked.
                                amzAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    v.findViewById(R.id.amazing_row_child_device_chk_chk_off).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int DeviceId = (int) v.getTag(v.getId());
                            clsDataTable.DataRow drFind = dtdev1.Find(DeviceId);
                            if (drFind != null) {
                                if (((CheckBox) v).isChecked()) {
                                    // Ticking "off" sets state 0 with no command; clearing it
                                    // returns an off device to state 2.
                                    drFind.SetData("DeviceState", 0);
                                    drFind.SetData("Command", null);
                                } else {
                                    if (((Integer) drFind.GetData("DeviceState")).intValue() == 0) {
                                        drFind.SetData("DeviceState", 2);
                                        drFind.SetData("Command", null);
                                    }
                                }
                                amzAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1.0f;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);
            // A room item with no devices hides its cell area.
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                // Reached when a reused row view has no cells yet, which happens when it was first
                // built for an item with an empty id list.
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);

                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);

                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                        TextView tvCommand = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_command);
                        LinearLayout llCommand = (LinearLayout) v.findViewById(R.id.amazing_row_child_device_chk_ll_command);

                        // Both boxes are derived from one state: "on" is ticked for state 1, "off"
                        // for state 0, and neither for any other value such as 2.
                        View vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 1);

                        vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 0);

                        // The icon and name carry the device id under their own view ids as tag
                        // keys.
                        flIcon.setTag(flIcon.getId(), device.liId.get(i));

                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        clsMgrDevice_s.DrawIcon(device.liId.get(i), v, dtdev1);

                        clsDataTable.DataRow dr = dtdev1.Find(device.liId.get(i));
                        if (dr != null) {
                            tvName.setText(dr.GetData("DeviceName").toString());
                            switch (dr.GetData("DeviceType").toString().charAt(0)) {
                                case 'A':
                                    llCommand.setVisibility(View.VISIBLE);
                                    if (dr.GetData("Command") == null) {
                                        tvCommand.setText("");
                                    } else {
                                        // The stored command is "Mode|Temperature|FanSpeed|Swing";
                                        // only the first two fields are shown.
                                        String[] s = dr.GetData("Command").toString().split("\\|");
                                        String Mode = "";
                                        // Mode digits 0 to 4 map to Auto, Cool, Fan, Dry and Heat;
                                        // any other first character leaves the mode text empty.
                                        switch (s[0].charAt(0)) {
                                            case '0':
                                                Mode = clsGlobal.Kamus("Auto");
                                                break;
                                            case '1':
                                                Mode = clsGlobal.Kamus("Cool");
                                                break;
                                            case '2':
                                                Mode = clsGlobal.Kamus("Fan");
                                                break;
                                            case '3':
                                                Mode = clsGlobal.Kamus("Dry");
                                                break;
                                            case '4':
                                                Mode = clsGlobal.Kamus("Heat");
                                                break;
                                        }
                                        // The stored temperature is added to 16, so "1|8|2|0" is
                                        // shown as "Cool 24°C".
                                        tvCommand.setText(String.format("%s %s°C", Mode, 16 + Integer.valueOf(s[1])));
                                    }
                                    break;
                                default:
                                    llCommand.setVisibility(View.GONE);
                                    break;
                            }
                        }

                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.weight = 1.0f;
                        v.setLayoutParams(p);
                        ll.addView(v);
                    }
                } else {
                    // A reused row keeps its cells and listeners and only rebinds each cell to the
                    // device at the same index of the new item.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);

                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                        TextView tvCommand = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_command);
                        LinearLayout llCommand = (LinearLayout) v.findViewById(R.id.amazing_row_child_device_chk_ll_command);

                        View vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 1);

                        vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 0);

                        flIcon.setTag(flIcon.getId(), device.liId.get(i));

                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        clsMgrDevice_s.DrawIcon(device.liId.get(i), v, dtdev1);

                        clsDataTable.DataRow dr = dtdev1.Find(device.liId.get(i));
                        if (dr != null) {
                            tvName.setText(dr.GetData("DeviceName").toString());
                            switch (dr.GetData("DeviceType").toString().charAt(0)) {
                                case 'A':
                                    llCommand.setVisibility(View.VISIBLE);
                                    if (dr.GetData("Command") == null) {
                                        tvCommand.setText("");
                                    } else {
                                        String[] s = dr.GetData("Command").toString().split("\\|");
                                        String Mode = "";
                                        switch (s[0].charAt(0)) {
                                            case '0':
                                                Mode = clsGlobal.Kamus("Auto");
                                                break;
                                            case '1':
                                                Mode = clsGlobal.Kamus("Cool");
                                                break;
                                            case '2':
                                                Mode = clsGlobal.Kamus("Fan");
                                                break;
                                            case '3':
                                                Mode = clsGlobal.Kamus("Dry");
                                                break;
                                            case '4':
                                                Mode = clsGlobal.Kamus("Heat");
                                                break;
                                        }
                                        tvCommand.setText(String.format("%s %s°C", Mode, 16 + Integer.valueOf(s[1])));
                                    }
                                    break;
                                default:
                                    llCommand.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }

        /**
         * Draws a section header inline; when not displayed, its icon, room name and On/Off labels
         * are all hidden.
         */
        @Override
        protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
            ImageView img = (ImageView) view.findViewById(R.id.amazing_header_device_chk_img_room_icon);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_room_name);
            TextView lSectionTitle2 = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_on);
            TextView lSectionTitle3 = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_off);
            // The first part of the section key, split on the literal "'_'/", is parsed as the
            // room id whose name is shown.
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            if (displaySectionHeader) {
                img.setVisibility(View.VISIBLE);
                lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
                lSectionTitle.setVisibility(View.VISIBLE);
                lSectionTitle2.setText(clsGlobal.Kamus("On"));
                lSectionTitle2.setVisibility(View.VISIBLE);
                lSectionTitle3.setText(clsGlobal.Kamus("Off"));
                lSectionTitle3.setVisibility(View.VISIBLE);
            } else {
                lSectionTitle.setVisibility(View.GONE);
                lSectionTitle2.setVisibility(View.GONE);
                lSectionTitle3.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the pinned header for the section of the given position and fades its three texts
         * with alpha.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            clsGlobal.TranslateView(header);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            ImageView view = (ImageView) header.findViewById(R.id.amazing_header_device_chk_img_room_icon);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_room_name);
            TextView lSectionTitle2 = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_on);
            TextView lSectionTitle3 = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_off);
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            // Alpha is shifted into the top byte and or-ed onto the stored colour; with a stored
            // colour whose top byte is zero, alpha 255 gives full opacity and 128 about half.
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
            lSectionTitle2.setText(clsGlobal.Kamus("On"));
            lSectionTitle2.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
            lSectionTitle3.setText(clsGlobal.Kamus("Off"));
            lSectionTitle3.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
        }

        /**
         * Clamps the section into range and returns its first flat position; with sizes 2 and 3,
         * section 1 gives 2, and section 5 is clamped to 1 and also gives 2.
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
         * Inverse of getPositionForSection: position 4 with sizes 2 and 3 gives section 1; a
         * position beyond all items gives -1.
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
         * Returns the raw section keys in order; the header methods split them to get the room id.
         */
        @Override
        public String[] getSections() {
            String[] res = new String[getAll().size()];
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }

    }

    /**
     * Same sectioning and position arithmetic as CustomAmazingAdapter, but fed from dtAmazing2 and
     * bound to dtdevRGB, so each cell is an RGB group instead of a device.
     */
    class CustomAmazingAdapter2 extends AmazingAdapter {
        private List<Pair<String, List<clsDevice>>> all;
        /**
         * Column names handed to clsAmazingData, set once by the constructor.
         */
        private String SectionId = "", SectionName = "", ItemId = "", ItemFieldName = "";

        public CustomAmazingAdapter2(String sectionId, String sectionName, String itemId, String itemFieldName) {
            this.SectionId = sectionId;
            this.SectionName = sectionName;
            this.ItemId = itemId;
            this.ItemFieldName = itemFieldName;
        }

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        /**
         * Unlike the device adapter, passes the four column names so clsAmazingData reads the
         * group section table.
         */
        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            this.all = clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull, this.SectionId, this.SectionName, this.ItemId, this.ItemFieldName);
        }

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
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

        /**
         * Builds and binds group cells like CustomAmazingAdapter, but states come from dtdevRGB
         * and the command line always shows the send type.
         */
        @Override
        public View getAmazingView(int position, View convertView,
                                   ViewGroup parent) {
            View res = convertView;

            clsDevice device = getItem(position);
            LinearLayout ll;
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk, null);
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);
                    TextView tv = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                    TextView tvCommand = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_command);
                    // Listeners read the group id from the tag set at bind time and act on
                    // dtdevRGB.
                    v.findViewById(R.id.amazing_row_child_device_chk_chk_on).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int DeviceId = (int) v.getTag(v.getId());
                            clsDataTable.DataRow drFind = dtdevRGB.Find(DeviceId);
                            if (drFind != null) {
                                if (((CheckBox) v).isChecked()) {
                                    // For a "G" row the popup is opened before state 1 is set; if
                                    // a popup is already open it returns early, and the state is
                                    // still set.
                                    if (drFind.GetData("DeviceType").equals("G")) {
                                        ShowRemoteRGBBulb(DeviceId);
                                        drFind.SetData("DeviceState", 1);
                                    }
                                } else {
                                    // Clearing "on" returns a group that was on to state 2 and
                                    // drops its command.
                                    if (((Integer) drFind.GetData("DeviceState")).intValue() == 1) {
                                        drFind.SetData("DeviceState", 2);
                                        drFind.SetData("Command", null);
                                    }
                                }
                                amzAdapter2.notifyDataSetChanged();
                            }
                        }
                    });
                    v.findViewById(R.id.amazing_row_child_device_chk_chk_off).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int DeviceId = (int) v.getTag(v.getId());
                            clsDataTable.DataRow drFind = dtdevRGB.Find(DeviceId);
                            if (drFind != null) {
                                if (((CheckBox) v).isChecked()) {
                                    // Ticking "off" sets state 0 with no command for a "G" row;
                                    // clearing it returns an off group to state 2.
                                    if (drFind.GetData("DeviceType").equals("G")) {
                                        drFind.SetData("DeviceState", 0);
                                        drFind.SetData("Command", null);
                                    }
                                } else {
                                    if (((Integer) drFind.GetData("DeviceState")).intValue() == 0) {
                                        drFind.SetData("DeviceState", 2);
                                        drFind.SetData("Command", null);
                                    }
                                }
                                amzAdapter2.notifyDataSetChanged();
                            }
                        }
                    });

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1.0f;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }
            // Cells are drawn with the same split as CustomAmazingAdapter: hidden for an empty id
            // list, built without listeners into a reused empty row, or rebound in place.
            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);

                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);

                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                        TextView tvCommand = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_command);

                        View vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdevRGB) == 1);

                        vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdevRGB) == 0);

                        flIcon.setTag(flIcon.getId(), device.liId.get(i));

                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        // The group icon is drawn from the row's DeviceState column in dtdevRGB.
                        clsMgrRGBBulb.GetInstance().DrawGroupIcon(device.liId.get(i), v, dtdevRGB, "DeviceState");

                        clsDataTable.DataRow dr = dtdevRGB.Find(device.liId.get(i));
                        if (dr != null) {
                            tvName.setText(dr.GetData("DeviceName").toString());
                            if (dr.GetData("Command") == null) {
                                tvCommand.setText("");
                            } else {
                                // Only the first field, the send type, is shown; for
                                // "2|80|5|2|..." the text is the description of send type 2.
                                String[] s = dr.GetData("Command").toString().split("\\|");
                                tvCommand.setText(clsMgrRGBBulb.GetInstance().GetGroupSendTypeDesc(Integer.valueOf(s[0])));
                            }
                        }

                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.weight = 1.0f;
                        v.setLayoutParams(p);
                        ll.addView(v);
                    }
                } else {
                    // A reused row keeps its cells and listeners and rebinds each cell to the
                    // group at the same index.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);
                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);

                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                        TextView tvCommand = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_command);

                        View vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdevRGB) == 1);

                        vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdevRGB) == 0);

                        flIcon.setTag(flIcon.getId(), device.liId.get(i));

                        tvName.setTag(tvName.getId(), device.liId.get(i));
                        clsMgrRGBBulb.GetInstance().DrawGroupIcon(device.liId.get(i), v, dtdevRGB, "DeviceState");

                        clsDataTable.DataRow dr = dtdevRGB.Find(device.liId.get(i));
                        if (dr != null) {
                            tvName.setText(dr.GetData("DeviceName").toString());
                            if (dr.GetData("Command") == null) {
                                tvCommand.setText("");
                            } else {
                                String[] s = dr.GetData("Command").toString().split("\\|");
                                tvCommand.setText(clsMgrRGBBulb.GetInstance().GetGroupSendTypeDesc(Integer.valueOf(s[0])));
                            }
                        }
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }

        /**
         * Same header binding as the device adapter: the room name from the first part of the
         * section key, plus translated On/Off labels.
         */
        @Override
        protected void bindSectionHeader(View view, int position,
                                         boolean displaySectionHeader) {
            ImageView img = (ImageView) view.findViewById(R.id.amazing_header_device_chk_img_room_icon);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_room_name);
            TextView lSectionTitle2 = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_on);
            TextView lSectionTitle3 = (TextView) view.findViewById(R.id.amazing_header_device_chk_txt_off);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            if (displaySectionHeader) {
                img.setVisibility(View.VISIBLE);
                lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
                lSectionTitle.setVisibility(View.VISIBLE);
                lSectionTitle2.setText(clsGlobal.Kamus("On"));
                lSectionTitle2.setVisibility(View.VISIBLE);
                lSectionTitle3.setText(clsGlobal.Kamus("Off"));
                lSectionTitle3.setVisibility(View.VISIBLE);
            } else {
                lSectionTitle.setVisibility(View.GONE);
                lSectionTitle2.setVisibility(View.GONE);
                lSectionTitle3.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            }
        }

        /**
         * Same pinned-header fading as the device adapter, applied to the group list.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            clsGlobal.TranslateView(header);
            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            ImageView view = (ImageView) header.findViewById(R.id.amazing_header_device_chk_img_room_icon);
            TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_room_name);
            TextView lSectionTitle2 = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_on);
            TextView lSectionTitle3 = (TextView) header.findViewById(R.id.amazing_header_device_chk_txt_off);
            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
            lSectionTitle2.setText(clsGlobal.Kamus("On"));
            lSectionTitle2.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
            lSectionTitle3.setText(clsGlobal.Kamus("Off"));
            lSectionTitle3.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
        }

        /**
         * Clamps and maps a section to its first flat position, as in the device adapter.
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
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }

    }

    /**
     * Spinner adapter that draws each position as a wizard icon.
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
         * Both the spinner view and each drop-down entry build a fresh view on every call, without
         * reusing convertView.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner2, parent, false);

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner2_img_left);
            // The image is found through three lookups: position to wizard icon name, name to icon
            // key, key to image resource.
            left_icon.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapWizardIcon.get(clsGlobal.listWizardIcon.get(position))));

            return mySpinner;
        }
    }
}
