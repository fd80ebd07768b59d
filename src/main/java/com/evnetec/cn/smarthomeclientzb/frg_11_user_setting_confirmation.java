/*
 * Asks whether to set up users after room setup. Yes opens the user setting screen. No opens the
 * system setting confirmation with a flag recording that it came from here. Back, from the bar or
 * the action bar, returns to room setup.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frg_11_user_setting_confirmation extends clsMyFragment {

    frg_navigator_back_next frgBackNext;



    public frg_11_user_setting_confirmation() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View Parent = clsGlobal.Inflate(R.layout.frg_11_user_setting_confirmation, container, false);


        TextView btnt = Parent.findViewById(R.id.user_setting_confirmation_btnt_yes);
        btnt.setOnClickListener(onClick);

        btnt = Parent.findViewById(R.id.user_setting_confirmation_btnt_no);
        btnt.setOnClickListener(onClick);


        frgBackNext = new frg_navigator_back_next();
        frgBackNext.InitButton(onClick, null);

        // The back label reads Devices when any device exists, but GoBack always opens room setup.
        if (clsGlobal.dtDevice.Count()>0) {
            frgBackNext.bunArgs.putString("BackText", clsGlobal.Kamus("Devices"));
        }
        else
        {
            frgBackNext.bunArgs.putString("BackText", clsGlobal.Kamus("Settings Room"));
        }
        // The Next label is empty; this screen moves on through its yes and no buttons instead.
        frgBackNext.bunArgs.putString("NextText", "");
        clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);


        return Parent;
    }


    @Override
    public void OnViewClick(View v) {
        switch (v.getId())
        {
            case R.id.user_setting_confirmation_btnt_yes:
            {
                // Show user setting
                clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_12_user_setting());

                break;
            }
            case R.id.user_setting_confirmation_btnt_no:
            {
                clsMyFragment f = new frg_14_system_setting_confirmation();
                // The flag is put into the new fragment's bunArgs before ChangeFragment, so that
                // screen can tell it was opened from here.
                f.bunArgs.putBoolean("frg_11_user_setting_confirmation", true);
                clsGlobal.ChangeFragment(R.id.frame_1_main, f, 1);
                break;
            }
            case R.id.navigator_back_next_imgb_back:
            {
                GoBack();

                break;
            }
        }
    }



    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    void GoBack()
    {
        // Uses the two-argument ChangeFragment, unlike the Back of the other screens, which pass
        // 2.
        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_09_room_setting());
    }
}
