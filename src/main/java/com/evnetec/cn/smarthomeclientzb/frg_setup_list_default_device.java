/*
 * Fetches the default device list with request 2076 and shows each row's channel, panid and
 * realdevicetype fields in a ListView. onCreateView binds a clsMyAdapter to the manager's dtData
 * and sends the request. HandleMsg parses the reply into that same table, refreshes the adapter
 * and shows an error label when nothing came back. Back always goes to frg_setup.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_setup_list_default_device extends clsMyFragment {
    clsMyAdapter adapter;
    clsDataManager dm2076_ListDefaultDevice;

    TextView tvError;

    //==============================================================================================
    @Override
    public void onDestroyView() {
        // Releases and nulls both objects so that nothing keeps referring to them after the view
        // is gone.
        if (adapter != null) {
            adapter.Destroy();
            adapter = null;
        }

        if (dm2076_ListDefaultDevice != null) {
            dm2076_ListDefaultDevice.Destroy();
            dm2076_ListDefaultDevice = null;
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_setup_list_default_device, container, false);

        clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
        View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
        clsGlobal.TranslateView(ActBarView);
        clsGlobal.actMain.getActionBar().show();
        ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
        ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);

        // set title label
        TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
        tv.setText(clsGlobal.Kamus("label00082"));

        //----------
        dm2076_ListDefaultDevice = new clsDataManager((short) 2076);
        dm2076_ListDefaultDevice.SetOnUpdateDataListener(onUpdateData);

        // Ids of the row text views, handed to clsMyAdapter with the data table and row layout.
        List<Integer> ViewIdHolder = new ArrayList<>();
        ViewIdHolder.add(R.id.row_setup_list_default_device_txt_channel);
        ViewIdHolder.add(R.id.row_setup_list_default_device_txt_panid);
        ViewIdHolder.add(R.id.row_setup_list_default_device_txt_realdevicetype);
        final ListView lv = (ListView) Parent.findViewById(R.id.setup_list_default_device_lv_list);

        // The adapter reads dm2076_ListDefaultDevice.dtData directly, so rows parsed into it by
        // HandleMsg appear after RefreshDisplay.
        adapter = new clsMyAdapter(lv, dm2076_ListDefaultDevice.dtData, 20002, R.layout.vw_row_setup_list_default_device, ViewIdHolder);
        tvError = (TextView) Parent.findViewById(R.id.setup_list_default_device_txt_error);
        // Sends the request with no parameters; the reply arrives in HandleMsg as message 2076.
        dm2076_ListDefaultDevice.Set(new Object[]{});
        return Parent;
    }

    //============================================================================================
    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_title_txt_back:
            case R.id.action_bar_back_title_btni_back:
                GoBack();
                break;

            default:
                break;
        }
    }

    @Override
    public void HandleMsg(Message msg) {
        switch (msg.what) {
            case 2076:
                // Skipped when arg1 is 20003; otherwise the reply is parsed into dtData using the
                // manager's iViewId and arg1.
                if (msg.arg1 != 20003) {
                    dm2076_ListDefaultDevice.ProcessPacketData(msg.obj, dm2076_ListDefaultDevice.iViewId, msg.arg1);
                    adapter.RefreshDisplay();
                    // An empty result shows Err00058 in the "forecolor" colour; otherwise the
                    // label is hidden and cleared.
                    if (dm2076_ListDefaultDevice.dtData.Count() == 0) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(clsGlobal.Kamus("Err00058"));
                        tvError.setTextColor(clsGlobal.mapColor.get("forecolor"));
                    } else {
                        tvError.setVisibility(View.GONE);
                        tvError.setText("");
                    }
                }
                break;
        }
        super.HandleMsg(msg);
    }


    //-----------------------------------------------------------------------
    @Override
    public void OnActionBarBack() {
        GoBack();
    }
    //======================================================================================

    void GoBack() {
        clsMyFragment f = new frg_setup();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
    }

    //======================================================================================
}
