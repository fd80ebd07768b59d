/*
 * Lists the schedules of one device, whose id comes from the fragment arguments, and lets the user
 * add, edit, switch on or off, or delete them. The adapter is bound directly to the data table of
 * the 2099 manager, so each list reply processed in HandleMsg fills the rows on screen. Modify
 * (2097) and delete (2098) replies both trigger a fresh 2099 request whatever their outcome, and a
 * failure also shows a toast. Adding and editing hand off to frg_device_scheduler_add_edit through
 * its arguments.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_device_scheduler extends clsMyFragment {
    clsDataManager dm2097_ModifySchedule, dm2098_DeleteSchedule, dm2099_ListSchedule;
    clsMyAdapter adapter;
    /**
     * Set once from the arguments in onCreateView and sent with every list, modify, add, edit and
     * back-navigation call.
     */
    int DeviceId;

    @Override
    public void onDestroyView() {
        // Each field is nulled after Destroy so a second call skips it.
        if (adapter != null) {
            adapter.Destroy();
            adapter = null;
        }
        if (dm2097_ModifySchedule != null) {
            dm2097_ModifySchedule.Destroy();
            dm2097_ModifySchedule = null;
        }
        if (dm2098_DeleteSchedule != null) {
            dm2098_DeleteSchedule.Destroy();
            dm2098_DeleteSchedule = null;
        }
        if (dm2099_ListSchedule != null) {
            dm2099_ListSchedule.Destroy();
            dm2099_ListSchedule = null;
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.frg_device_scheduler, container, false);

        // Callers must put DeviceId in the arguments; Bundle.getInt yields 0 when the key is
        // absent.
        DeviceId = bunArgs.getInt("DeviceId");

        //set action bar custom view
        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsMgrDevice_s.GetName(DeviceId));

        //init data access
        dm2097_ModifySchedule = new clsDataManager((short) 2097);
        dm2097_ModifySchedule.SetOnUpdateDataListener(onUpdateData);

        dm2098_DeleteSchedule = new clsDataManager((short) 2098);
        dm2098_DeleteSchedule.SetOnUpdateDataListener(onUpdateData);

        dm2099_ListSchedule = new clsDataManager((short) 2099);
        dm2099_ListSchedule.SetOnUpdateDataListener(onUpdateData);

        //init adapter
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.row_device_scheduler_img_delete);
        ViewIdHolder.add(R.id.row_device_scheduler_swt_on_off);
        ViewIdHolder.add(R.id.row_device_scheduler_txt_days);
        ViewIdHolder.add(R.id.row_device_scheduler_txt_time);
        ViewIdHolder.add(R.id.row_device_scheduler_txt_command);

        ListView lv = (ListView) Parent.findViewById(R.id.device_scheduler_lv_schedule_list);
        // Bound to the manager's own dtData, which ProcessPacketData fills on each 2099 reply, so
        // no copy step is needed.
        adapter = new clsMyAdapter(lv, dm2099_ListSchedule.dtData, 20001, R.layout.vw_row_device_scheduler, ViewIdHolder);
        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
                switch (SubItemView.getId()) {
                    case R.id.row_device_scheduler_img_delete:
                        View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs for both buttons and casts the tag to int, so each button
                                // must carry the schedule id; the row's ScheduleId is handed to
                                // ShowConfirmationDialog below for that purpose.
                                int ScheduleId = (int) v.getTag();
                                switch (v.getId()) {
                                    case R.id.pop_up_confirmation_yes:
                                        // Only Yes sends the delete; both buttons close the
                                        // dialog.
                                        dm2098_DeleteSchedule.Set(new Object[]{new Object[]{ScheduleId}});
                                        break;
                                }
                                clsGlobal.dlgConfirmation.dismiss();
                            }
                        };

                        clsGlobal.ShowConfirmationDialog((String) clsGlobal.Kamus("Info00082"), onConfirmationClick, (int) drSelected.GetData("ScheduleId"));
                        break;

                    case R.id.row_device_scheduler_txt_days:
                    case R.id.row_device_scheduler_txt_time:
                    case R.id.row_device_scheduler_txt_command:
                        // Passes every field of the row so the editor opens pre-filled; a real
                        // ScheduleId is sent here, unlike the -1 sent by the add button.
                        clsMyFragment f = new frg_device_scheduler_add_edit();
                        f.bunArgs.putInt("DeviceId", DeviceId);
                        f.bunArgs.putInt("ScheduleId", (int) drSelected.GetData("ScheduleId"));
                        f.bunArgs.putInt("Command", (int) drSelected.GetData("Command"));
                        f.bunArgs.putInt("Schedule", (int) drSelected.GetData("Schedule"));
                        f.bunArgs.putString("ScheduleStatus", (String) drSelected.GetData("ScheduleStatus"));
                        f.bunArgs.putString("Repeat", (String) drSelected.GetData("Repeat"));
                        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                        break;

                    case R.id.row_device_scheduler_swt_on_off:
                        CheckBox chk = (CheckBox) SubItemView;
                        dm2097_ModifySchedule.Set(new Object[]{new Object[]{drSelected.GetData("ScheduleId"),
                                DeviceId,
                                drSelected.GetData("Command"),
                                drSelected.GetData("Schedule"),
                                chk.isChecked() ? "A" : "I",
                                drSelected.GetData("Repeat")}});
                        break;

                }
            }
        });

        Parent.findViewById(R.id.device_scheduler_btnt_add).setOnClickListener(onClick);

        // First load of the list; its reply is handled under case 2099.
        dm2099_ListSchedule.Set(new Object[]{new Object[]{DeviceId}});
        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.device_scheduler_btnt_add:
                // Opens the editor with only DeviceId and a ScheduleId of -1, and no other row
                // fields.
                clsMyFragment f = new frg_device_scheduler_add_edit();
                f.bunArgs.putInt("DeviceId", DeviceId);
                f.bunArgs.putInt("ScheduleId", -1);
                clsGlobal.ChangeFragment(R.id.frame_1_main, f);
                break;

            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        int WHAT = msg.what;
        switch (WHAT) {
            case 2097:
                // Replies with arg1 20003 are ignored here, as in the other cases.
                if (msg.arg1 != 20003) {
                    clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
                    // The list is requested again before the flag is checked, so a failed change
                    // is followed by a reload as well.
                    dm2099_ListSchedule.Set(new Object[]{new Object[]{DeviceId}});
                    // This reply marks success with the string Y.
                    if (!dr.GetData("SuccessFlag").equals("Y")) {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                    }
                }
                break;

            case 2098:
                if (msg.arg1 != 20003) {
                    clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
                    dm2099_ListSchedule.Set(new Object[]{new Object[]{DeviceId}});
                    if (!dr.GetData("SuccessFlag").equals("Y")) {
                        clsGlobal.Toast(clsGlobal.Kamus("Err00055"));
                    }
                }
                break;

            case 2099:
                if (msg.arg1 != 20003) {
                    // Parses the reply into dtData, the table the adapter shows, then redraws the
                    // list.
                    dm2099_ListSchedule.ProcessPacketData(msg.obj, dm2099_ListSchedule.iViewId, msg.arg1);
                    adapter.RefreshDisplay();
                }
                break;

        }

        // The base handler runs after every case, including unmatched ones.
        super.HandleMsg(msg);
    }

    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Returns to frg_menu_device, passing the device's type looked up from DeviceId.
     */
    void GoBack() {
        clsMyFragment f = new frg_menu_device();
        f.bunArgs.putString("DeviceType", clsMgrDevice_s.GetType(DeviceId));
        clsGlobal.ChangeFragment(R.id.frame_1_main, f);
    }
}
