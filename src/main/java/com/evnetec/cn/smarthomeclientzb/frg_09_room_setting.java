/*
 * Edits the list of rooms, each a row with a type spinner and a name field. The list is kept in
 * three places: the row views in llData, clsGlobal.dtRoom and the "RoomSetting" preference string.
 * onCreateView rebuilds dtRoom from the preference, then queues message 7616, whose handler builds
 * one row per room in InitData once the back/next bar is visible. SavePref writes the rows back to
 * dtRoom and the preference, keyed by each row view's id, which also serves as RoomId. The last
 * child of llData is not a room row: rows are inserted before it and SavePref skips it.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

public class frg_09_room_setting extends clsMyFragment {

    LinearLayout llData;
    frg_navigator_back_next frgBackNext;

    /**
     * Makes SavePref run once per fragment instance. Next and Back save before replacing the
     * fragment, and without this flag onDestroyView would save again from the same rows.
     */
    boolean AlreadySavePref = false;


    /**
     * Row count, raised by AddNewRoom and InitData and lowered by DeleteRoom.
     */
    int iRoomNum = 0;



    public frg_09_room_setting() {
    }


    @Override
    public void onDestroyView() {
        SavePref();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View Parent = clsGlobal.Inflate(R.layout.frg_09_room_setting, container, false);

        llData = Parent.findViewById(R.id.llRoomData);

        // Cleared so that reloading the preference does not stack rooms onto rows left from an
        // earlier visit.
        clsGlobal.dtRoom.Clear();

        if (clsGlobal.pref.contains("RoomSetting")) {
            String LoadData = clsGlobal.pref.getString("RoomSetting", "");
            if (!LoadData.equals("")) {
                // The format is one room per line, with the fields id, type and name joined by
                // '_'/. The -1 limit keeps trailing empty fields, so "42'_'/T'_'/" yields ["42",
                // "T", ""] and an empty name still reads as the third field.
                String[] s = LoadData.split("\n");
                for (String s1 : s) {
                    String[] s3 = s1.split("'_'/", -1);
                    if (s3.length >= 2) {
                        clsDataTable.DataRow drNew = clsGlobal.dtRoom.NewRow();
                        // The id becomes both the primary key and RoomId; Find is later called
                        // with this id as a string to match rows to views.
                        drNew.SetData("PrimaryKey", Integer.valueOf(s3[0]));

                        drNew.SetData("RoomId", Integer.valueOf(s3[0]));
                        drNew.SetData("RoomType", s3[1]);
                        drNew.SetData("RoomName", s3[2]);

                        clsGlobal.dtRoom.AddRows(drNew);
                    }
                }
            }
        }


        frgBackNext = new frg_navigator_back_next();
        frgBackNext.InitButton(onClick, onClick);

        frgBackNext.bunArgs.putString("BackText", clsGlobal.Kamus("Admin"));

        frgBackNext.bunArgs.putString("NextText", clsGlobal.Kamus("User Setup"));
        clsGlobal.ChangeFragment(R.id.frame_1_1_back_next, frgBackNext);


        TextView btnt = (TextView)Parent.findViewById(R.id.room_setting_btnt_add);
        btnt.setOnClickListener(onClick);


        // Rows are not built here; message 7616 triggers InitData from HandleMsg.
        PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 100);

        return Parent;
    }

    @Override
    public void HandleMsg(Message msg) {
        switch(msg.what)
        {
            case 7616:
            {
                // Wait until the back/next bar is rendered, then call InitData()
                if (frgBackNext.isVisible() == false){
                    PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 100);
                    break;
                }

                InitData();

                break;
            }
            default:
                break;
        }

        // The base handler still sees every message, including 7616.
        super.HandleMsg(msg);
    }


    @Override
    public void OnViewClick(View v) {
        switch (v.getId())
        {
            case R.id.room_setting_btnt_add:
            {
                AddNewRoom();

                break;
            }
            case R.id.navigator_back_next_imgb_back:
            {
                GoBack();
                break;
            }
            case R.id.navigator_back_next_imgb_next:
            {
                if (CekValid()) {
                    SavePref();

                    clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_11_user_setting_confirmation(), 1);
                }

                break;
            }
            case R.id.room_setting_row_img_delete:
            {
                // The delete icon's grandparent is the row view, whose id is the room id, so this
                // relies on the row layout's nesting.
                View vParent =  (View)v.getParent();
                View vpParent =  (View)vParent.getParent();
                DeleteRoom(vpParent.getId());

                break;
            }

        }
    }



    /**
     * Adds an empty row with a random id. The matching dtRoom row is only created later by
     * SavePref, when Find does not know this id.
     */
    public void AddNewRoom()
    {
        Random test = new Random();
        int uuid = Math.abs(test.nextInt());

        iRoomNum++;

        View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.vw_room_setting_row, null);
        newRow.setId(uuid);
        Spinner spn = newRow.findViewById(R.id.room_setting_row_spn_room_type);
        spn.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner, clsGlobal.listRoomType));

        ImageView btnDelete = newRow.findViewById(R.id.room_setting_row_img_delete);
        btnDelete.setOnClickListener(onClick);

        // Inserting at childCount-1 keeps the non-room last child at the end.
        llData.addView(newRow, llData.getChildCount()-1);

        CheckllData();
    }


    /**
     * Removes both the row view and its dtRoom row; the preference string only changes on the next
     * SavePref.
     */
    public void DeleteRoom(int iRoomId)
    {
        // Delete data row
        View vRow = llData.findViewById(iRoomId);
        llData.removeView(vRow);


        CheckllData();

        // Delete data table
        clsDataTable.DataRow drFind = clsGlobal.dtRoom.Find(String.valueOf(iRoomId));
        if (drFind != null)
        {
            clsGlobal.dtRoom.DeleteRows(drFind);
        }


        iRoomNum--;
    }




    public void CheckllData()
    {
        frgBackNext.UpdateNextText(clsGlobal.Kamus("User Setup"));
    }




    /**
     * Builds one row per dtRoom row and uses RoomId as the view id so SavePref can find the row
     * again. When dtRoom is empty it adds one empty row so the list is never blank.
     */
    public void InitData()
    {
        for (int i=0; i<clsGlobal.dtRoom.Count(); i++)
        {
            iRoomNum++;

            clsDataTable.DataRow drRoom = clsGlobal.dtRoom.GetDataRows(i);


            View newRow = LayoutInflater.from(getActivity()).inflate(R.layout.vw_room_setting_row, null);
            newRow.setId(((Integer)drRoom.GetData("RoomId")).intValue());


            // Spinner Room Type
            Spinner spRoom = newRow.findViewById(R.id.room_setting_row_spn_room_type);
            spRoom.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner, clsGlobal.listRoomType));

            // The spinner index is the room type's position in clsGlobal.listRoomType, the same
            // list the adapter draws from.
            spRoom.setSelection(clsGlobal.listRoomType.indexOf((String)drRoom.GetData("RoomType")));


            // EditText Room Name
            EditText etRoomName = newRow.findViewById(R.id.room_setting_row_et_room_name);
            etRoomName.setText((String)drRoom.GetData("RoomName"));

            ImageView btnDelete = newRow.findViewById(R.id.room_setting_row_img_delete);
            btnDelete.setOnClickListener(onClick);

            llData.addView(newRow, llData.getChildCount()-1);

            CheckllData();
        }

        if (clsGlobal.dtRoom.Count() == 0)
        {
            AddNewRoom();
        }

    }


    /**
     * Walks every room row, either updating the dtRoom row with that row's id or inserting a new
     * one, and joins the rows into the preference string. For example, two rows with ids 7 and 9
     * give "7'_'/T'_'/A\n9'_'/U'_'/B"; with no rows the saved string is empty.
     */
    void SavePref()
    {
        if (AlreadySavePref == false) {
            AlreadySavePref = true;

            String SaveData = "";

            for (int i =0 ; i < llData.getChildCount()-1; i++)
            {
                View vRow = llData.getChildAt(i);

                Spinner spType = vRow.findViewById(R.id.room_setting_row_spn_room_type);
                EditText etName = vRow.findViewById(R.id.room_setting_row_et_room_name);

                // Stores the spinner's selected item as text, which is the room type value from
                // listRoomType.
                String szType = String.valueOf(spType.getSelectedItem());

                // Insert/Update ke dt
                clsDataTable.DataRow drFind = clsGlobal.dtRoom.Find(String.valueOf(vRow.getId()));
                if (drFind == null) {
                    clsDataTable.DataRow newRow = clsGlobal.dtRoom.NewRow();

                    newRow.SetData("PrimaryKey", vRow.getId());

                    newRow.SetData("RoomId", vRow.getId());

                    newRow.SetData("RoomType", szType);

                    newRow.SetData("RoomName", etName.getText().toString());

                    SaveData += String.valueOf(vRow.getId()) + "'_'/" + szType + "'_'/" + etName.getText().toString();

                    clsGlobal.dtRoom.AddRows(newRow);
                }
                else
                {
                    drFind.SetData("RoomType", szType);
                    drFind.SetData("RoomName", etName.getText().toString());

                    SaveData += drFind.GetData("RoomId").toString() + "'_'/" + szType + "'_'/" + etName.getText().toString();
                }

                // Rows run up to index childCount-2, so this puts a newline between rows but none
                // after the last.
                if (i < llData.getChildCount()-2)
                {
                    SaveData += "\n";
                }
            }

            clsGlobal.SavePref("RoomSetting", SaveData);
        }
    }




    /**
     * Checks every child, including the non-room last one, which passes because CekValid(View)
     * accepts any view without a name field. The first invalid row stops the loop.
     */
    boolean CekValid()
    {
        // Validasi Seluruh Row
        for (int i =0 ; i < llData.getChildCount(); i++)
        {
            View vRow = llData.getChildAt(i);

            if (CekValid(vRow) == false){
                return false;
            }
        }

        return true;
    }


    /**
     * A row is valid when its name is non-empty and at most 40 characters long. For example, a
     * 41-character name shows Err00050 formatted with 40 and focuses that field.
     */
    boolean CekValid(View Parent)
    {
        // Cek Room Name
        EditText et = Parent.findViewById(R.id.room_setting_row_et_room_name);
        if (et != null)
        {
            if (et.getText() == null || et.getText().toString().equals(""))
            {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));

                clsGlobal.ShowKeyboard(et);

                return false;
            }
            else if (et.getText().toString().length() > 40)
            {
                clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00050") ,  40  ));

                clsGlobal.ShowKeyboard(et);

                return false;
            }
        }


        return true;

    }



    @Override
    public void OnActionBarBack() {
        GoBack();
    }

    /**
     * Saves before going to the administrator screen; onDestroyView then skips a second save
     * because of AlreadySavePref.
     */
    void GoBack()
    {
        SavePref();

        clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_08_administrator_setting(), 2);
    }



    /**
     * Draws each room type from clsGlobal.listRoomType by position, not from the adapter's own
     * items, so it must be given that same list. The label is the type's description passed
     * through Kamus, and the icon comes from clsMgrRoom_s.GetIcon.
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
            getActivity().getLayoutInflater();
            View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner3, parent, false);
            TextView main_text = mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
            main_text.setText(clsGlobal.Kamus(clsGlobal.mapRoomTypeDescByRoomType.get(clsGlobal.listRoomType.get(position))));

            ImageView left_icon = (ImageView)mySpinner.findViewById(R.id.custom_image_spinner_img_left);
            left_icon.setImageResource(clsMgrRoom_s.GetIcon(clsGlobal.listRoomType.get(position)));

            return mySpinner;
        }
    }

}
