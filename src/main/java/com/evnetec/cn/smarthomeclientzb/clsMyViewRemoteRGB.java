/*
 * Builds an RGB bulb remote panel from one inflated layout. It has a spinner of send types 0 to 3
 * that decides which sections show, brightness and speed seek bars, a single-color picker, and a
 * 20-row color list edited through a pop-up picker dialog. Init finds the widgets and builds the
 * color table, then InitEvent forwards picker, spinner and seek bar events to the listeners given
 * to the SetOn methods; a listener still null is skipped. Callers read the current choice with the
 * Get methods and load a saved setting with SetDetail. List rows hold each color as an "R,G,B"
 * string, and an empty string means unset.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.List;

public class clsMyViewRemoteRGB extends RelativeLayout {
    Spinner spnType;
    /**
     * Send types offered by the spinner; Init fills it with 0 to 3, so each type's position in the
     * list equals its value.
     */
    List<Integer> liType = new ArrayList<Integer>();
    LinearLayout llBrightness;
    SeekBar sbBrightness;
    LinearLayout llSpeed;
    SeekBar sbSpeed;
    LinearLayout llSingleColor;
    /**
     * Both single-color pickers feed the same listeners, but GetSingleColor and SetDetail use only
     * clpSingle2.
     */
    ColorPicker clpSingle;
    com.chiralcode.colorpicker.ColorPicker clpSingle2;
    /**
     * Pickers of the pop-up dialog, rebound each time ShowColorPicker builds a new dialog; only
     * clpMulti2 is read when a color is confirmed.
     */
    com.larswerkman.holocolorpicker.ColorPicker clpMulti;
    com.chiralcode.colorpicker.ColorPicker clpMulti2;
    ListView lvMulti;
    clsMyAdapter adapter;
    /**
     * All three constructors call Init, so the layout and events are set up however the view is
     * created.
     */
    public clsMyViewRemoteRGB(Context context) {
        super(context);
        Init();
    }

    public clsMyViewRemoteRGB(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public clsMyViewRemoteRGB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    /**
     * Open color dialog, or null; the dismiss listener resets it so that ShowColorPicker builds a
     * fresh one next time.
     */
    Dialog dlg;
    TextView btntSend;
    clsDataTable dtColor;
    /**
     * Row whose pick button opened the dialog; the yes button writes the chosen color into this
     * row.
     */
    clsDataTable.DataRow drClick;
    /**
     * Read only inside InitColor, so a change takes effect at the next send-type switch.
     */
    boolean HideButtonSend = false;

    /**
     * Widgets are looked up before InitEvent runs at the end, because InitEvent attaches listeners
     * to these fields.
     */
    void Init(){
        final View Parent = clsGlobal.Inflate(R.layout.vw_remote_rgb_bulb);
        addView(Parent);
        // One listener is shared by the dialog's yes and no buttons, and OnViewClick tells them
        // apart by view id.
        onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnViewClick(v);
            }
        };
        spnType = (Spinner) Parent.findViewById(R.id.remote_rgb_bulb_spn_type);
        btntSend = (TextView) Parent.findViewById(R.id.remote_rgb_bulb_btnt_send);
        llBrightness = (LinearLayout) Parent.findViewById(R.id.remote_rgb_bulb_ll_brightness);
        sbBrightness = (SeekBar) Parent.findViewById(R.id.remote_rgb_bulb_sb_brightness);
        llSpeed = (LinearLayout) Parent.findViewById(R.id.remote_rgb_bulb_ll_speed);
        sbSpeed = (SeekBar) Parent.findViewById(R.id.remote_rgb_bulb_sb_speed);
        llSingleColor = (LinearLayout) Parent.findViewById(R.id.remote_rgb_bulb_ll_single_colors);
        clpSingle = (ColorPicker) Parent.findViewById(R.id.colo_picker_clp);
        clpSingle.setShowOldCenterColor(false);

        clpSingle2 = (com.chiralcode.colorpicker.ColorPicker) Parent.findViewById(R.id.colo_picker_clp2);

        // Clear leaves the new table empty before the loop, so it ends up with exactly 20 rows,
        // Sequence "1" to "20", each with an empty RGB.
        dtColor = new clsDataTable();
        dtColor.AddColumns("Sequence");
        dtColor.AddColumns("RGB");
        dtColor.SetPrimaryKey("Sequence");
        dtColor.Clear();
        // create 20 new row
        for (int i = 1; i <= 20; i++) {
            clsDataTable.DataRow drNew = dtColor.NewRow();
            drNew.SetData("Sequence", String.valueOf(i));
            drNew.SetData("RGB", "");
            dtColor.AddRows(drNew);
        }

        // View ids the adapter binds in each row, in this order: sequence text, color text, pick
        // button, clear button.
        List<Integer> ViewIdHolder = new ArrayList<Integer>();
        ViewIdHolder.add(R.id.remote_rgb_bulb_row_txt_sequence);
        ViewIdHolder.add(R.id.remote_rgb_bulb_row_txt_color);
        ViewIdHolder.add(R.id.remote_rgb_bulb_row_btnt_pick);
        ViewIdHolder.add(R.id.remote_rgb_bulb_row_btnt_clear);
        lvMulti = (ListView) Parent.findViewById(R.id.remote_rgb_bulb_lv_multiple_colors);
        adapter = new clsMyAdapter(lvMulti, dtColor, 20001, R.layout.vw_remote_rgb_bulb_row, ViewIdHolder);
        // Pick remembers the row and opens the dialog; clear sets the row's color back to empty
        // and redraws the list; clicks on other sub-views do nothing.
        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
                switch (SubItemView.getId()){
                    case R.id.remote_rgb_bulb_row_btnt_pick:
                        drClick = drSelected;
                        ShowColorPicker();
                        break;
                    case R.id.remote_rgb_bulb_row_btnt_clear:
                        drSelected.SetData("RGB", "");
                        adapter.RefreshDisplay();
                        break;
                }
            }
        });
        liType.clear();
        liType.add(0);
        liType.add(1);
        liType.add(2);
        liType.add(3);

        // Spinner items are the Integer values in liType, and MyAdapter turns them into labels.
        spnType.setAdapter(new MyAdapter(clsGlobal.actMain, R.layout.vw_custom_image_spinner4, liType));

        InitEvent();
    }

    View.OnClickListener onClick;
    /**
     * No only dismisses the dialog. Yes splits clpMulti2's packed ARGB int into bytes and stores
     * "R,G,B" on drClick. For example 0xFF336699 gives red 0x33 = 51, green 0x66 = 102 and blue
     * 0x99 = 153, stored as "51,102,153"; the alpha byte is not stored.
     */
    public void OnViewClick (View v){
        switch (v.getId()){
            case R.id.color_picker_btnt_no:
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
            case R.id.color_picker_btnt_yes: {
                int color = clpMulti2.getColor();
                int blue = color & 0xFF;
                int green = (color >> 8) & 0xFF;
                int red = (color >> 16) & 0xFF;
                int alpha = (color >> 24) & 0xFF;
                // drClick is set by the pick button before the dialog opens, so it names the row
                // that asked for this color.
                drClick.SetData("RGB", red + "," + green + "," + blue);
                adapter.RefreshDisplay();
                if (dlg != null) {
                    dlg.dismiss();
                }
                break;
            } }
    }

    // dialog to choose another color (for multiple color)
    void ShowColorPicker(){
        // A dialog is built only when none is open, so repeated pick clicks don't stack dialogs;
        // the picker fields are rebound to the new dialog's views.
        if (dlg == null) {
            View vw = clsGlobal.Inflate(R.layout.vw_pop_up_color_picker);
            TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_color_picker_txt_title);
            tvTitle.setText(clsGlobal.Kamus("Pick"));
            clpMulti = (ColorPicker) vw.findViewById(R.id.colo_picker_clp);
            clpMulti.setShowOldCenterColor(false);
            clpMulti2 = (com.chiralcode.colorpicker.ColorPicker) vw.findViewById(R.id.colo_picker_clp2);
            vw.findViewById(R.id.color_picker_btnt_yes).setOnClickListener(onClick);
            vw.findViewById(R.id.color_picker_btnt_no).setOnClickListener(onClick);
            dlg = clsGlobal.ShowCancelableDialog("", vw);
            // Clearing dlg on any dismiss, whether by button or by cancel, lets the next pick
            // build a new dialog.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dlg = null;
                }
            });
        }
    }

    /**
     * Callback types for the SetOn methods; change callbacks fire as a control moves, and the seek
     * bars' selected callbacks fire when the touch ends.
     */
    public interface OnSingleColorSelected {
        public void OnSingleColorSelected(int Color);
    }
    public interface OnSingleColorChange {
        public void OnSingleColorChange(int Color);
    }
    public interface OnSendTypeChange {
        public void OnSendTypeChange(int SendType);
    }
    public interface OnBrightnessChange {
        public void OnBrightnessChange(int Brightness);
    }
    public interface OnBrightnessSelected {
        public void OnBrightnessSelected(int Brightness);
    }
    public interface OnSpeedChange {
        public void OnSpeedChange(int Speed);
    }
    public interface OnSpeedSelected {
        public void OnSpeedSelected(int Speed);
    }

    /**
     * Registered listeners, null until set; every event path checks for null before calling one.
     */
    OnSingleColorSelected oscs    = null;
    OnSingleColorChange   oscc    = null;
    OnSendTypeChange      ostc    = null;
    OnBrightnessChange    obc     = null;
    OnBrightnessSelected  obs     = null;
    OnSpeedChange         ospc    = null;
    OnSpeedSelected       osps    = null;

    void InitEvent(){
        // Both single-color pickers report to the same oscs and oscc listeners, so a listener
        // can't tell which picker sent a color; clpSingle2 also logs each value.
        clpSingle.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // color selected
                if (oscs != null)
                    oscs.OnSingleColorSelected(color);
            }
        });

        clpSingle.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if(oscc != null)
                    oscc.OnSingleColorChange(color);
            }
        });

        clpSingle2.setOnColorSelectedListener(new com.chiralcode.colorpicker.ColorPicker.OnColorSelectedListener2() {
            @Override
            public void onColorSelected(int color) {
                clsGlobal.Log("ColorSelected = " + color);
                if (oscs != null)
                    oscs.OnSingleColorSelected(color);
            }
        });

        clpSingle2.setOnColorChangedListener(new com.chiralcode.colorpicker.ColorPicker.OnColorChangedListener2() {
            @Override
            public void onColorChanged(int color) {
                clsGlobal.Log("ColorChanged = " + color);
                if(oscc != null)
                    oscc.OnSingleColorChange(color);
            }
        });

        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // InitColor switches the layout before ostc is told, so that listener already sees
                // the sections for the new type.
                InitColor((Integer) spnType.getSelectedItem());
                if(ostc != null)
                    ostc.OnSendTypeChange((Integer) spnType.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Change callbacks pass the raw 0-based progress, while the Get methods and SetDetail work
        // with progress plus one; the selected callback sends the progress at touch release.
        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(obc != null)
                    obc.OnBrightnessChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(obs != null)
                    obs.OnBrightnessSelected(sbBrightness.getProgress());
            }
        });

        // Works the same way as brightness and reports the 0-based speed progress.
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(ospc != null)
                    ospc.OnSpeedChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(osps != null)
                    osps.OnSpeedSelected(sbSpeed.getProgress());
            }
        });
    }

    // show / hide color
    void InitColor(int iSendType){
        // Type 0 shows brightness only, type 1 adds the single-color picker, and types 2 and 3
        // show brightness, speed, the color list and the send button; any other value leaves the
        // visibility as it was.
        switch (iSendType){
            case 0:
                llBrightness.setVisibility(View.VISIBLE);
                llSpeed.setVisibility(View.GONE);
                llSingleColor.setVisibility(View.GONE);
                lvMulti.setVisibility(View.GONE);
                btntSend.setVisibility(View.GONE);
                break;
            case 1:
                llBrightness.setVisibility(View.VISIBLE);
                llSpeed.setVisibility(View.GONE);
                llSingleColor.setVisibility(View.VISIBLE);
                lvMulti.setVisibility(View.GONE);
                btntSend.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                llBrightness.setVisibility(View.VISIBLE);
                llSpeed.setVisibility(View.VISIBLE);
                llSingleColor.setVisibility(View.GONE);
                lvMulti.setVisibility(View.VISIBLE);
                btntSend.setVisibility(View.VISIBLE);
                break;
        }
        // Applied after the switch so that a hidden send button overrides the choice made by type.
        if(HideButtonSend)
            btntSend.setVisibility(View.GONE);
    }

    /**
     * Each setter replaces the previous listener, and passing null turns that event off.
     */
    public void SetOnSingleColorSelected(OnSingleColorSelected oscs){
        this.oscs = oscs;
    }

    public void SetOnOnSingleColorChange(OnSingleColorChange oscc){
        this.oscc = oscc;
    }

    public void SetOnSendTypeChange(OnSendTypeChange ostc){
        this.ostc = ostc;
    }

    public void SetOnBrightnessChange(OnBrightnessChange obc){
        this.obc = obc;
    }

    public void SetOnBrightnessSelected(OnBrightnessSelected obs){
        this.obs = obs;
    }

    public void SetOnSpeedChange(OnSpeedChange ospc){
        this.ospc = ospc;
    }

    public void SetOnSpeedSelected(OnSpeedSelected osps){
        this.osps = osps;
    }

    // getters
    int GetSendType(){
        // The spinner holds Integer items, so the selected item is the send type itself.
        return (Integer) spnType.getSelectedItem();
    }
    clsDataTable GetColors(){
        return dtColor;
    }
    int GetSingleColor(){
        return clpSingle2.getColor();
    }
    int GetBrightness(){
        // Progress is 0-based and brightness is 1-based: progress 4 returns 5, which undoes the
        // minus one in SetDetail.
        return sbBrightness.getProgress() + 1;
    }
    int GetSpeed(){
        // Same 1-based offset as brightness.
        return sbSpeed.getProgress() + 1;
    }
    // set detail data
    void SetSendType(int sendType){
        // indexOf turns the type into its spinner position; a type not in liType gives -1.
        spnType.setSelection(liType.indexOf(sendType));
    }
    void SetDetail(clsDataTable dt2070){
        // Only row 0 of dt2070 is read, and its Type, Brightness and Speed must be Integers; a
        // stored brightness of 5 sets progress 4, which GetBrightness turns back into 5.
        clsDataTable.DataRow dr           = dt2070.GetDataRows(0);
        int                  iSendType    = (Integer) dr.GetData("Type");
        int                  iIndexType   = liType.indexOf(iSendType);
        Object               obj;

        spnType.setSelection(iIndexType);
        sbBrightness.setProgress((Integer) dr.GetData("Brightness") - 1);
        sbSpeed.setProgress((Integer) dr.GetData("Speed") - 1);
        // NoColor is an optional table of rows with Integer Red, Green and Blue; without it only
        // the type, brightness and speed are restored.
        obj = dr.GetData("NoColor");
        if(obj != null){
            clsDataTable dtData = (clsDataTable) obj;
            switch (iSendType){
                case 0:
                    break;
                case 1: {
                    int R;
                    int G;
                    int B;
                    clsDataTable.DataRow drColor;
                    if(dtData.Count() > 0){
                        drColor = dtData.GetDataRows(0);
                        R = (Integer)drColor.GetData("Red");
                        G = (Integer)drColor.GetData("Green");
                        B = (Integer)drColor.GetData("Blue");
                        // Only the first color row is used, made opaque with alpha 255.
                        int RGB = Color.argb(255, R, G, B);
                        clpSingle2.setColor(RGB);
                    }
                    break;
                }
                case 3:
                case 2: {
                    int R;
                    int G;
                    int B;
                    clsDataTable.DataRow drColor;
                    clsDataTable.DataRow drNew;
                    // Overwrites rows 0 to Count-1 of dtColor with "R,G,B" strings, the same
                    // format the dialog writes: 255, 0, 128 becomes "255,0,128". Each index must
                    // exist among the 20 rows Init created, and later rows keep their earlier
                    // value.
                    for(int i = 0; i < dtData.Count(); i++){
                        drColor = dtData.GetDataRows(i);
                        R = (Integer) drColor.GetData("Red");
                        G = (Integer) drColor.GetData("Green");
                        B = (Integer) drColor.GetData("Blue");
                        drNew = dtColor.GetDataRows(i);
                        drNew.SetData("Sequence", String.valueOf((i + 1)));
                        drNew.SetData("RGB", String.format("%s,%s,%s", R, G, B));
                    }
                    adapter.RefreshDisplay();
                    break;
                }
            }
        }
    }
    void SetOnBtnSendClick(View.OnClickListener oc){
        // Send button clicks go straight to the caller's listener; this view adds no handling of
        // its own.
        btntSend.setOnClickListener(oc);
    }
    void HideButtonSend(boolean IsHide){
        HideButtonSend = IsHide;
    }

    /**
     * Spinner adapter that shows each send type as text from clsMgrRGBBulb's description lookup,
     * both in the closed spinner and in its dropdown.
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

            // The label comes from liType by position, the same list that was passed in as the
            // adapter's items.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
            clsMgrRGBBulb mgr = clsMgrRGBBulb.GetInstance();
            main_text.setText(mgr.GetGroupSendTypeDesc(liType.get(position)));
            return mySpinner;
        }

    }
}
