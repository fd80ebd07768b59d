/*
 * Lets the user pick, room by room, which camera devices should record or take a snapshot, and
 * with what duration and slot, then hands those picks back to the sensor edit screen. On creation
 * it copies the global device table into dtdev1 and restores earlier picks from a device state row
 * into its DeviceState and Command fields. It then lists devices whose DeviceType contains M
 * through CustomAmazingAdapter. Ticking a type M row's first box opens a record pop-up and its
 * second box a snapshot pop-up; each pop-up asks data manager 40 for the camera's details, and
 * HandleMsg turns the reply into slot choices. The pop-up's confirm button writes "duration|slot"
 * into the row's Command, and GoBack stores dtdev1 through clsMgrSensor before it reopens
 * frg_menu_sensor_edit3.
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * dtdev1 is the working table that every checkbox and pop-up edits and that GoBack saves, while
 * dtAmazing only supplies the list's sections and rows.
 */
public class frg_camera_selector extends clsMyFragment {

    CustomAmazingAdapter amzAdapter;
    AmazingListView amzListView;
    clsDataTable dtAmazing;
    clsDataTable dtdev1;
    /**
     * One pop-up is shared by record and snapshot. While it is non-null, ShowRecord and
     * ShowSnapShot build no second one.
     */
    Dialog dlg;
    Spinner spnDuration;
    Spinner spnPosition;
    /**
     * These lists back MyAdapter and MyAdapter2. Those adapters read the fields by position, so
     * the spinner text follows whatever the lists hold at draw time.
     */
    List<Integer> liDuration = new ArrayList<Integer>();
    List<Integer> liPosition = new ArrayList<Integer>();
    /**
     * Built with id 40, the same number HandleMsg switches on for the camera detail reply.
     */
    clsDataManager dm40_DetailIpCamera;
    /**
     * ShowRecord sets this to true and ShowSnapShot sets it to false. The confirm button reads it
     * to choose the Command format.
     */
    boolean IsRecord = true;

    @Override
    public void onDestroyView() {
        // Releases the pop-up and both tables before the view goes away. dm40_DetailIpCamera is
        // destroyed but keeps its reference.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;
        }
        if (dtAmazing != null) {
            dtAmazing.Destroy();
            dtAmazing = null;
        }
        if (dtdev1 != null) {
            dtdev1.Destroy();
            dtdev1 = null;
        }
        if (dm40_DetailIpCamera != null) {
            dm40_DetailIpCamera.Destroy();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_camera_selector, container, false);

        // Puts the back-and-title layout in the action bar. The back icon and the back text both
        // use onClick, and OnViewClick handles their ids by calling GoBack.
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv=(TextView)ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("Camera"));

        // ShowRecord and ShowSnapShot send requests through this manager, one per opened pop-up.
        dm40_DetailIpCamera = new clsDataManager((short) 40);
        dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);

        // The fragment's edits are made on this copy, and GoBack passes it to SetCameraPerMode.
        // ResetState is called with 2, the value the checkbox handlers store when neither Record
        // nor SnapShot is ticked.
        dtdev1 = clsGlobal.dtDevice.Copy();
        clsMgrDevice_s.ResetState(dtdev1, 2);
        //RESTORE
        if (bunArgs.containsKey("frg_menu_sensor_edit3")) {
            //PILIH SENSOR YG SEDANG DIPILIH
            clsDataTable.DataRow drStateReff = clsMgrSensor.GetInstance().dtDeviceState.Find(bunArgs.getLong("SensorId") + "|" + bunArgs.getString("ModeName") + "|" + bunArgs.getInt("SensorState"));
            // The state row is found by the key "SensorId|ModeName|SensorState" built from the
            // arguments; for example, sensor 12, mode Home and state 1 give "12|Home|1". A missing
            // row or a null NoIpCamera table leaves every device as ResetState left it.
            if (drStateReff != null) {
                Object obj = drStateReff.GetData("NoIpCamera");
                if (obj != null) {
                    clsDataTable dt = (clsDataTable) obj;
                    // Each saved camera entry marks its device. Action 1 becomes DeviceState 1
                    // (Record ticked), and any other Action becomes 0 (SnapShot ticked). Command
                    // is rebuilt as Duration|SlotId, so 30 and 2 give "30|2". Entries whose
                    // DeviceId is not in dtdev1 are skipped.
                    for (int j = 0; j < dt.Count(); j++) {
                        clsDataTable.DataRow dr2 = dt.GetDataRows(j);
                        clsDataTable.DataRow drFind = dtdev1.Find(dr2.GetData("DeviceId"));
                        if (drFind != null) {
                            drFind.SetData("DeviceState", dr2.GetData("Action").equals(Integer.valueOf(1)) ? 1 : 0);
                            drFind.SetData("Command", String.format("%s|%s", dr2.GetData("Duration").toString(), dr2.GetData("SlotId").toString()));
                        }
                    }

                }
            }
        } else {
            //PILIH SENSOR DEFAULT
            clsDataTable.DataRow drStateReff = clsMgrWizard_s.dtDeviceState.GetDataRows(0);
            // Without the frg_menu_sensor_edit3 argument, the first row of the wizard's device
            // state table is the source, restored the same way as above.
            if (drStateReff != null) {
                Object obj = drStateReff.GetData("NoIpCamera");
                if (obj != null) {
                    clsDataTable dt = (clsDataTable) obj;
                    for (int j = 0; j < dt.Count(); j++) {
                        clsDataTable.DataRow dr2 = dt.GetDataRows(j);
                        clsDataTable.DataRow drFind = dtdev1.Find(dr2.GetData("DeviceId"));
                        if (drFind != null) {
                            drFind.SetData("DeviceState", dr2.GetData("Action").equals(Integer.valueOf(1)) ? 1 : 0);
                            drFind.SetData("Command", String.format("%s|%s", dr2.GetData("Duration").toString(), dr2.GetData("SlotId").toString()));
                        }
                    }

                }
            }
        }

        amzListView = (AmazingListView) Parent.findViewById(R.id.lv_device_selector_list2);
        amzListView.setPinnedHeaderView(clsGlobal.Inflater.from(clsGlobal.actMain).inflate(R.layout.vw_amazing_header_device_chk3, amzListView, false));
        amzAdapter = new CustomAmazingAdapter();

        // The adapter gets data from CreateSpecificDataSchema(1) before the list is attached.
        // SearchDevice does nothing while amzAdapter is null, so it has to run after the adapter
        // is created.
        dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
        amzAdapter.setAll(dtAmazing, 1, false);
        amzListView.setAdapter(amzAdapter);
        amzListView.requestFocus();
        // Narrows the list to devices whose type contains M; see SearchDevice.
        SearchDevice("M");
        return Parent;
    }

    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 40:
                // A reply whose arg1 is 20003 is ignored, and the slot list keeps what it held.
                if (msg.arg1 != 20003) {
                    clsDataTable dt = (clsDataTable) msg.obj;

                    // SlotStatus is a pipe-separated list: a "1" at index i makes slot i+1
                    // selectable, and 0 always comes first and shows as None. For "1|0|1" the list
                    // becomes [0, 1, 3].
                    String[] s = dt.GetDataRows(0).GetData("SlotStatus").toString().split("\\|");

                    liPosition.clear();
                    liPosition.add(0);
                    for (int i = 0; i < s.length; i++) {
                        if (s[i].equals("1")) {
                            liPosition.add(i + 1);
                        }
                    }
                    // spnPosition stays null until a pop-up has been built. The new adapter and
                    // selection 0 reset the choice to None once the reply lands.
                    if (spnPosition != null) {
                        spnPosition.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liPosition));
                        spnPosition.setSelection(0);
                    }
                }
                break;
        }

        super.HandleMsg(msg);
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;

            // The No button is hidden in both pop-ups, so this case only runs if that button is
            // shown.
            case R.id.pop_up_cam_record_btnt_no:
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
                break;
            case R.id.pop_up_cam_record_btnt_yes:
                // The device id comes from the tag that ShowRecord or ShowSnapShot stored under
                // the button's own id. Record writes "duration|slot", so 45 and slot 2 give
                // "45|2". SnapShot writes "0|slot", and the 0 in the first part tells the row to
                // show the slot alone.
                int DeviceId = (Integer) v.getTag(v.getId());
                clsDataTable.DataRow dr = dtdev1.Find(DeviceId);
                if (dr != null) {
                    if (IsRecord) {
                        dr.SetData("Command", String.format("%s|%s", spnDuration.getSelectedItem().toString(), spnPosition.getSelectedItem().toString()));
                    } else {
                        dr.SetData("Command", String.format("%s|%s", "0", spnPosition.getSelectedItem().toString()));
                    }
                }
                // Refreshing the list shows the new Command text under the device.
                amzAdapter.notifyDataSetChanged();
                if (dlg != null) {
                    dlg.dismiss();
                    dlg = null;
                }
                break;
        }
    }

    /**
     * Builds the record pop-up for one camera, but only when none is open. Duration choices are
     * fixed at 15, 30, 45, 60 and 90 seconds, and the slot choices hold only None until HandleMsg
     * fills them from the detail reply. The dismiss listener clears dlg so a later tick can build
     * a new pop-up, and the last Set call asks manager 40 for this camera's details.
     */
    void ShowRecord(int DeviceId) {
        IsRecord = true;
        if (dlg == null) {
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_cam_record);
            spnDuration=(Spinner)vw.findViewById(R.id.pop_up_cam_record_spn_duration);
            View v=vw.findViewById(R.id.pop_up_cam_record_btnt_yes);
            v.setOnClickListener(onClick);
            // The id is stored on each button under that button's view id, which is the key
            // OnViewClick reads back.
            v.setTag(v.getId(),DeviceId);

            v=vw.findViewById(R.id.pop_up_cam_record_btnt_no);
            v.setVisibility(View.GONE);
            v.setOnClickListener(onClick);
            v.setTag(v.getId(),DeviceId);

            TextView tvTitle=(TextView)vw.findViewById(R.id.pop_up_cam_record_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Record"));

            liDuration.clear();
            liDuration.add(15);
            liDuration.add(30);
            liDuration.add(45);
            liDuration.add(60);
            liDuration.add(90);
            spnDuration.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_textview_spinner2, liDuration));
            spnDuration.setSelection(0);

            liPosition.clear();
            liPosition.add(0);
            spnPosition=(Spinner)vw.findViewById(R.id.pop_up_cam_record_spn_position);
            spnPosition.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liPosition));

            dlg = clsGlobal.ShowCancelableDialog("", vw, false);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });

            dm40_DetailIpCamera.Set(new Object[]{new Object[]{DeviceId}});
        }
    }

    /**
     * Builds the same pop-up as ShowRecord with the duration row hidden and IsRecord false, so the
     * confirm button writes 0 as the duration. Slots are filled the same way, through manager 40
     * and HandleMsg.
     */
    void ShowSnapShot(int DeviceId) {
        IsRecord = false;
        if (dlg == null) {
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_cam_record);
            vw.findViewById(R.id.pop_up_cam_record_ll_duration).setVisibility(View.GONE);

            View v=vw.findViewById(R.id.pop_up_cam_record_btnt_yes);
            v.setOnClickListener(onClick);
            v.setTag(v.getId(),DeviceId);

            v=vw.findViewById(R.id.pop_up_cam_record_btnt_no);
            v.setVisibility(View.GONE);
            v.setOnClickListener(onClick);
            v.setTag(v.getId(),DeviceId);

            TextView tvTitle=(TextView)vw.findViewById(R.id.pop_up_cam_record_txt_title);
            tvTitle.setText(clsGlobal.Kamus("SnapShot"));

            liPosition.clear();
            liPosition.add(0);
            spnPosition=(Spinner)vw.findViewById(R.id.pop_up_cam_record_spn_position);
            spnPosition.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_textview_spinner2, liPosition));

            dlg = clsGlobal.ShowCancelableDialog("", vw, false);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });

            dm40_DetailIpCamera.Set(new Object[]{new Object[]{DeviceId}});
        }
    }

    /**
     * Rebuilds the list from a copy of the room table, keeping in each room only the devices that
     * match query and whose DeviceState is not 3. A query starting with S keeps types starting
     * with E, P or S. Any other query keeps types that contain it, ignoring case, so "M" keeps
     * every type containing m. Rooms left with no match get a null Device table. query needs at
     * least one character, because charAt(0) is read.
     */
    void SearchDevice(String query) {
        if (amzAdapter!=null) {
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
                        clsDataTable.DataRow dr = dt.GetDataRows(j);
                        switch (query.charAt(0)) {
                            case 'S':
                                switch (dr.GetData("DeviceType").toString().charAt(0)) {
                                    case 'E':
                                    case 'P':
                                    case 'S':
                                        if (!dr.GetData("DeviceState").equals(3)) {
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
                                if (dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase()) && !dr.GetData("DeviceState").equals(3)) {
                                    IsFound = true;
                                } else {
                                    dt.DeleteRows(j);
                                }
                                break;
                        }
                    }
                    if (!IsFound) {
                        drAmazing.SetData("Device", null);
                    }
                }
            }
            // Sections and rows are regenerated from the filtered table before the list redraws.
            amzAdapter.setAll(dtAmazing, 1, false);
            amzAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void OnActionBarBack()
    {
        GoBack();
    }

    @Override
    public void OnActionBarCancel()
    {
        GoBack();
    }

    @Override
    public void OnActionBarSave()
    {
        // Only the validity check runs here, and CekValid always returns true. The picks are saved
        // in GoBack.
        if (!CekValid())return;
    }

    /**
     * Stores dtdev1 as the camera picks for the sensor id, mode name and sensor state in the
     * arguments. It then reopens frg_menu_sensor_edit3 with a new Bundle holding the same
     * arguments. If the fragment was opened without that argument, neither step happens and going
     * back does nothing here.
     */
    void GoBack()
    {
        //SAVE CAMERA STATE
        if (bunArgs.containsKey("frg_menu_sensor_edit3")) {
            clsMgrSensor.GetInstance().SetCameraPerMode(bunArgs.getLong("SensorId"), bunArgs.getString("ModeName"), bunArgs.getInt("SensorState"), dtdev1);
            clsMyFragment f = new frg_menu_sensor_edit3();
            f.bunArgs = new Bundle(bunArgs);
            clsGlobal.ChangeFragment(R.id.frame_1_main, f);
        }
    }

    boolean CekValid(){
        return true;
    }


    /**
     * Flattens sections, each a room key paired with its clsDevice list, into one run of
     * positions: first the items of the first section, then those of the next, and so on.
     * getCount, getItem, getSectionForPosition and getPositionForSection all walk the same running
     * sums.
     */
    class CustomAmazingAdapter extends AmazingAdapter
    {

        /**
         * clsAmazingData.getAllData fills this field, and every lookup below reads it, so setAll
         * must run before the list asks for rows.
         */
        private List<Pair<String, List<clsDevice>>> all;

        public List<Pair<String, List<clsDevice>>> getAll() {
            return all;
        }

        /**
         * Shorthand for setAll with IncludeSubNull false.
         */
        public void setAll(clsDataTable dt, int ItemCount) {
            setAll(dt, ItemCount, false);
        }

        public void setAll(clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
            all=clsAmazingData.getAllData(dt, ItemCount, IncludeSubNull);
        }

        @Override
        public int getCount() {
            // The row total is the sum of all section sizes; sections of 2 and 3 devices give 5.
            int res = 0;
            for (int i = 0; i < getAll().size(); i++) {
                res += getAll().get(i).second.size();
            }
            return res;
        }

        @Override
        public clsDevice getItem(int position) {
            // c holds the first position of the current section. With sizes 2 and 3, position 3
            // falls in section 1 at index 3 - 2 = 1. A position past the end returns null.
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
        public View getAmazingView(final int position, View convertView, ViewGroup parent) {
            View res = convertView;

            clsDevice device = getItem(position);

            LinearLayout ll;
            if (res == null) {
                res = clsGlobal.Inflate(R.layout.vw_amazing_row_device_chk, null);

                // The listeners read the device id from the box's tag at click time instead of
                // capturing it, so a recycled row can serve another device once the tags below are
                // rebound.
                ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);
                for (int i = 0; i < device.liId.size(); i++) {
                    View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);
                    TextView view;
                    view = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);

                    v.findViewById(R.id.amazing_row_child_device_chk_chk_on).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ticking Record sets DeviceState 1 and, for type M, opens the record
                            // pop-up. Unticking resets the state to 2 and drops Command, but only
                            // while DeviceState is still 1.
                            int DeviceId = (Integer) v.getTag(v.getId());

                            clsDataTable.DataRow drFind = dtdev1.Find(DeviceId);
                            if (drFind != null) {
                                if (((CheckBox) v).isChecked()) {
                                    drFind.SetData("DeviceState", 1);
                                    if (drFind.GetData("DeviceType").equals("M")) {
                                        ShowRecord(DeviceId);
                                    }
                                } else {
                                    if ((Integer) drFind.GetData("DeviceState") == 1) {
                                        drFind.SetData("DeviceState", 2);
                                        drFind.SetData("Command", null);
                                    }
                                }
                                // Redrawing the list sets both boxes again from
                                // clsMgrDevice_s.GetState and updates the command text.
                                amzAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    v.findViewById(R.id.amazing_row_child_device_chk_chk_off).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the Record box: ticking sets DeviceState 0 and opens the
                            // snapshot pop-up for type M. Unticking resets the state to 2 and
                            // clears Command only while the state is still 0.
                            int DeviceId = (Integer) v.getTag(v.getId());
                            clsDataTable.DataRow drFind = dtdev1.Find(DeviceId);
                            if (drFind != null) {
                                if (((CheckBox) v).isChecked()) {
                                    drFind.SetData("DeviceState", 0);
                                    if (drFind.GetData("DeviceType").equals("M")) {
                                        ShowSnapShot(DeviceId);
                                    }
                                } else {
                                    if ((Integer) drFind.GetData("DeviceState") == 0) {
                                        drFind.SetData("DeviceState", 2);
                                        drFind.SetData("Command", null);
                                    }
                                }
                                amzAdapter.notifyDataSetChanged();

                            }
                        }
                    });

                    // Zero width with weight 1 splits the row evenly among its child views.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1f;
                    v.setLayoutParams(p);
                    ll.addView(v);
                }
            }


            ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items_chk);
            // A device with no ids hides its child area entirely.
            if (device.liId.size() == 0) {
                ll.setVisibility(View.GONE);
            } else {
                // Builds and binds the children when the row has none yet.
                if (ll.getChildCount() == 0) {
                    for (int i = 0; i < device.liId.size(); i++) {
                        View v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device_chk, null);

                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                        TextView tvCommand = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_command);
                        LinearLayout layout;
                        layout = (LinearLayout) v.findViewById(R.id.amazing_row_child_device_chk_ll_command);

                        View vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
                        // Each box is tagged with the device id under its own view id, the key the
                        // click listeners read. A box is ticked only when GetState returns 1
                        // (Record) or 0 (SnapShot), so state 2 leaves both boxes empty.
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 1);

                        vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 0);

                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));


                        // Draw icon
                        clsMgrDevice_s.DrawIcon(device.liId.get(i), v, dtdev1);

                        // Command is shown in readable form: "15|3" becomes "15 Second, 3", "0|3"
                        // becomes just "3", a slot of 0 shows None, and a null Command shows
                        // nothing. Command must contain a pipe, because s[1] is read.
                        clsDataTable.DataRow dr = dtdev1.Find(device.liId.get(i));
                        if (dr != null) {
                            tvName.setText(dr.GetData("DeviceName").toString());

                            if (dr.GetData("Command") == null) {
                                tvCommand.setText("");
                            } else {
                                String[] s = dr.GetData("Command").toString().split("\\|");
                                //0|3 > None, Slot 3
                                //15|3 > 15 Second, Slot 3
                                if (s[0].equalsIgnoreCase("0")) {
                                    tvCommand.setText(String.format("%s", s[1].equalsIgnoreCase("0") ? clsGlobal.Kamus("None") : s[1]));
                                } else {
                                    tvCommand.setText(String.format("%s %s, %s", s[0], clsGlobal.Kamus("Second"), s[1].equalsIgnoreCase("0") ? clsGlobal.Kamus("None") : s[1]));
                                }
                            }
                        }

                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.weight = 1f;
                        v.setLayoutParams(p);
                        ll.addView(v);
                    }
                } else {
                    // Rebinds the existing children in order, pairing child i with entry i of
                    // device.liId, so the child count has to match the device's ids.
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        View v = ll.getChildAt(i);

                        FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
                        TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_name);
                        TextView tvCommand = (TextView) v.findViewById(R.id.amazing_row_child_device_chk_txt_command);
                        LinearLayout layout;
                        layout = (LinearLayout) v.findViewById(R.id.amazing_row_child_device_chk_ll_command);

                        View vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_on);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 1);

                        vw = v.findViewById(R.id.amazing_row_child_device_chk_chk_off);
                        vw.setTag(vw.getId(), device.liId.get(i));
                        ((CheckBox) vw).setChecked(clsMgrDevice_s.GetState(device.liId.get(i), dtdev1) == 0);

                        flIcon.setTag(flIcon.getId(), device.liId.get(i));
                        tvName.setTag(tvName.getId(), device.liId.get(i));

                        // Draw icon
                        clsMgrDevice_s.DrawIcon(device.liId.get(i), v, dtdev1);

                        clsDataTable.DataRow dr = dtdev1.Find(device.liId.get(i));
                        if (dr != null) {
                            tvName.setText(dr.GetData("DeviceName").toString());

                            if (dr.GetData("Command") == null) {
                                tvCommand.setText("");
                            } else {
                                String[] s = dr.GetData("Command").toString().split("\\|");
                                //0|3 > None, Slot 3
                                //15|3 > 15 Second, Slot 3
                                if (s[0].equalsIgnoreCase("0")) {
                                    tvCommand.setText(String.format("%s", s[1].equalsIgnoreCase("0") ? clsGlobal.Kamus("None") : s[1]));
                                } else {
                                    tvCommand.setText(String.format("%s %s, %s", s[0], clsGlobal.Kamus("Second"), s[1].equalsIgnoreCase("0") ? clsGlobal.Kamus("None") : s[1]));
                                }
                            }
                        }
                    }
                }
                // The child area is shown again, since an earlier use of a recycled row may have
                // hidden it.
                ll.setVisibility(View.VISIBLE);
            }
            return res;
        }

        @Override
        protected void bindSectionHeader(View view, final int position, final boolean displaySectionHeader) {
            ImageView img=(ImageView)view.findViewById(R.id.amazing_header_device_chk_img_room_icon);
            TextView lSectionTitle = (TextView)view.findViewById(R.id.amazing_header_device_chk_txt_room_name);
            TextView lSectionTitle2 = (TextView)view.findViewById(R.id.amazing_header_device_chk_txt_on);
            TextView lSectionTitle3 = (TextView)view.findViewById(R.id.amazing_header_device_chk_txt_off);

            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            if (displaySectionHeader) {
                img.setVisibility(View.VISIBLE);

                lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
                lSectionTitle.setVisibility(View.VISIBLE);
                lSectionTitle2.setText(clsGlobal.Kamus("Record"));
                lSectionTitle2.setVisibility(View.VISIBLE);
                lSectionTitle3.setText(clsGlobal.Kamus("SnapShot"));
                lSectionTitle3.setVisibility(View.VISIBLE);
            } else {
                lSectionTitle.setVisibility(View.GONE);
                lSectionTitle2.setVisibility(View.GONE);
                lSectionTitle3.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            }
        }

        @Override
        public void configurePinnedHeader(final View header, final int position, final int alpha) {
            clsGlobal.TranslateView(header);

            String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
            ImageView view=(ImageView)header.findViewById(R.id.amazing_header_device_chk_img_room_icon);
            TextView lSectionHeader = (TextView)header.findViewById(R.id.amazing_header_device_chk_txt_room_name);
            TextView lSectionTitle2 = (TextView)header.findViewById(R.id.amazing_header_device_chk_txt_on);
            TextView lSectionTitle3 = (TextView)header.findViewById(R.id.amazing_header_device_chk_txt_off);

            lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
            lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc")|(alpha << 24));
            lSectionTitle2.setText(clsGlobal.Kamus("Record"));
            lSectionTitle2.setTextColor(clsGlobal.mapColor.get("section_header_fc")|(alpha << 24));
            lSectionTitle3.setText(clsGlobal.Kamus("SnapShot"));
            lSectionTitle3.setTextColor(clsGlobal.mapColor.get("section_header_fc")|(alpha << 24));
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
            for (int i = 0; i < getAll().size(); i++) {
                res[i] = getAll().get(i).first;
            }
            return res;
        }
    }

    /**
     * Spinner adapter for durations. The closed view and the drop-down both inflate a new row on
     * every call and ignore the recycled view. The text is read from the liDuration field, and the
     * translated unit follows with no space, so 15 shows as "15" followed by Kamus("Second").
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

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);

            String text = "";
            text = String.format("%s%s", liDuration.get(position).toString(), clsGlobal.Kamus("Second"));

            main_text.setText(text);
            return mySpinner;
        }
    }

    /**
     * Works like MyAdapter for slots read from the liPosition field: 0 shows the translated None,
     * and any other number shows as itself.
     */
    public class MyAdapter2 extends ArrayAdapter {

        public MyAdapter2(Context ctx, int txtViewResourceId, List<Integer> objects) {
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

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);

            String text = "";
            switch (liPosition.get(position)) {
                case 0:
                    text = clsGlobal.Kamus("None");
                    break;
                default:
                    text = liPosition.get(position).toString();
                    break;
            }
            main_text.setText(text);
            return mySpinner;
        }
    }

}
