/*
 * Shows the color picker layout in the main frame and keeps its ColorPicker view in clp; no clicks
 * are handled, and back leads to frg_main.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.larswerkman.holocolorpicker.ColorPicker;

public class frg_color_picker extends clsMyFragment {
    ColorPicker clp;

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View Parent = clsGlobal.Inflate(R.layout.vw_pop_up_color_picker, container, false);

        clp=(ColorPicker)Parent.findViewById(R.id.colo_picker_clp);

        return Parent;
    }

    @Override
    public void OnViewClick(View v) {
        // No view ids are matched, so clicks routed here have no effect.
        switch (v.getId()) {
        }
    }
    @Override
    public void OnActionBarBack(){
        GoBack();
    }
    void GoBack() {
        clsMyFragment f = new frg_main();
        clsGlobal.ChangeFragment(R.id.frame_1_main, f,2);
    }
}
