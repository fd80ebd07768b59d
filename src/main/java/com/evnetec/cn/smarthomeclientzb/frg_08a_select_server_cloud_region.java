/*
 * Lets the user choose the cloud region server during setup. The spinner holds one-letter codes.
 * MyAdapter turns each code into a display name, and the selection listener turns it into a URL
 * written straight into clsGlobal.UrlCloudRegionServer, so the choice takes effect at once and
 * Next only moves on to room setup. Back, from the bar or the action bar, returns to the
 * administrator password screen.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_08a_select_server_cloud_region extends clsMyFragment {

    frg_navigator_back_next frgBackNext;

    /**
     * Region codes shown by the spinner; MyAdapter, as an inner class, reads this same list by
     * position.
     */
    List<String> li = new ArrayList<>();

    Spinner spn;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View Parent = clsGlobal.Inflate(R.layout.frg_08a_select_server_cloud_region, container, false);

        frgBackNext = new frg_navigator_back_next();
        frgBackNext.InitButton(onClick, onClick);
        frgBackNext.bunArgs.putString("BackText", clsGlobal.Kamus("Admin"));
        frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("Settings Room"));
        clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);

        spn = Parent.findViewById(R.id.select_server_cloud_region_spn_cloud_region);
        // Cleared first so that recreating the view does not add the codes twice.
        li.clear();
        li.add("A");
        spn.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, li));
        // Preselects the entry whose URL equals the current global; an unmatched URL leaves the
        // spinner's default selection.
        if (clsGlobal.UrlCloudRegionServer.equals("http://cloud-region-a.example/cn/3/1"))
        {
            spn.setSelection(0);
        }
        else if (clsGlobal.UrlCloudRegionServer.equals("http://cloud-region-b.example/cn/3/1"))
        {
            spn.setSelection(1);
        }
        else if (clsGlobal.UrlCloudRegionServer.equals("http://cloud-region-c.example/cn/3/1"))
        {
            spn.setSelection(2);
        }

        // Runs whenever the spinner's selection changes, keeping the global URL in step with what
        // is shown.
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                switch(spn.getSelectedItem().toString().charAt(0)){
                    // Only the first character of the selected code matters: 'A' maps to the
                    // region a URL, 'B' to region b and 'C' to region c.
                    case 'A':
                        clsGlobal.UrlCloudRegionServer = "http://cloud-region-a.example/cn/3/1";
                        break;
                    case 'B':
                        clsGlobal.UrlCloudRegionServer = "http://cloud-region-b.example/cn/3/1";
                        break;
                    case 'C':
                        clsGlobal.UrlCloudRegionServer = "http://cloud-region-c.example/cn/3/1";
                        break;
                    // An unknown code leaves the current URL unchanged.
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        return Parent;
    }


    @Override
    public void OnViewClick(View v) {
        switch (v.getId())
        {
            case R.id.navigator_back_next_imgb_back:
            {
                GoBack();
                break;
            }
            case R.id.navigator_back_next_imgb_next:
            {
                // Nothing is saved here because the listener has already updated the global URL.
                clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_09_room_setting());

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
        // Uses the same three-argument ChangeFragment call as the administrator screen's own Back.
        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_08_administrator_setting(), 2);

    }


    /**
     * Spinner adapter whose closed view and drop-down views are both built by getCustomView.
     */
    public class MyAdapter extends ArrayAdapter {

        public MyAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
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
            // A fresh view is inflated on every call; convertView is not reused.
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
            TextView main_text = mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
            String text = "";
            // Maps the code at this position to a label, so 'A' shows 中国 and 'C' shows Malaysia;
            // any other code shows an empty label.
            switch(li.get(position).charAt(0)){
                case 'A':
                    text = "中国";
                    break;
                case 'B':
                    text = "Indonesia";
                    break;
                case 'C':
                    text = "Malaysia";
                    break;
                default:

            }
            main_text.setText(text);

            return mySpinner;
        }
    }
}
