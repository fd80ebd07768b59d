/*
 * Keeps device records in two places at once: the global clsGlobal.dtDevice table, and a nested
 * table stored in the "Device" column of each clsGlobal.dtRoom row. Add, Remove, Update, Clear and
 * the two-argument SetState write to both places to keep them in step, and they find the room
 * through the device's RoomId. The overloads that take a clsDataTable read or write only the table
 * they are given. Lookups by DeviceId return a fallback value (0, -1, "" or a clsGlobal.Kamus
 * text) when the id is absent, instead of failing. The other helpers turn state numbers and type
 * codes into colors, captions and drawable ids, set icon visibility on a row view, and build id
 * lists for spinners that start with -1.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class holds no state of its own; all data lives in the clsGlobal
 * tables or in the table passed in.
 */
public class clsMgrDevice_s {
    /**
     * Short form that fills RealDeviceId with -1 and RealDeviceType with 0.
     */
    static void AddToSpecificTable(int RoomId, int DeviceId,String DeviceType,String DeviceName,clsDataTable dt)
    {
        AddToSpecificTable(RoomId, DeviceId, DeviceType, DeviceName,dt, Long.valueOf(-1), (byte)0);
    }
    /**
     * Writes only into the given table, never into clsGlobal.dtDevice or a room. New rows always
     * start in DeviceState 3 and get no Channel value. PrimaryKey mirrors DeviceId because every
     * lookup in this class calls Find with a DeviceId.
     */
    static void AddToSpecificTable(int RoomId, int DeviceId,String DeviceType,String DeviceName, clsDataTable dt, Long RealDeviceId,byte RealDeviceType)
    {
        clsDataTable.DataRow drNew = dt.NewRow();

        drNew.SetData("PrimaryKey",DeviceId);
        drNew.SetData("DeviceId",DeviceId);
        drNew.SetData("DeviceType",DeviceType);
        drNew.SetData("DeviceName",DeviceName);
        drNew.SetData("DeviceState",3);
        drNew.SetData("RoomId",RoomId);
        drNew.SetData("RealDeviceId", RealDeviceId);
        drNew.SetData("RealDeviceType", RealDeviceType);

        dt.AddRows(drNew);
    }

    /**
     * Defaults are RealDeviceId -1, RealDeviceType 0, Channel 0 and DeviceState 3.
     */
    static void Add(int RoomId, int DeviceId,String DeviceType,String DeviceName){
        Add(RoomId, DeviceId, DeviceType, DeviceName, Long.valueOf(-1), (byte)0, (short)0, 3);
    }
    static void Add(int RoomId, int DeviceId,String DeviceType,String DeviceName,int DeviceState){
        Add(RoomId, DeviceId, DeviceType, DeviceName, Long.valueOf(-1), (byte)0, (short)0, DeviceState);
    }
    /**
     * Nothing is added when RoomId matches no room. The room's nested table keeps the row object
     * itself, while clsGlobal.dtDevice gets a Copy. The two rows are therefore separate objects,
     * and later state changes must be written to both (see SetState(int,int)).
     */
    static void Add(int RoomId, int DeviceId,String DeviceType,String DeviceName, Long RealDeviceId,byte RealDeviceType,short Channel, int DeviceState)
    {
        clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(RoomId);

        if (drRoom != null) {
            // A room gets its nested device table, built from schema 998, only when its first
            // device is added; later Adds to that room take the else branch.
            if (drRoom.GetData("Device") == null)
            {
                clsDataTable dtDevice = clsGlobal.CreateSpecificDataSchema(998);

                clsDataTable.DataRow drNew = dtDevice.NewRow();
                drNew.SetData("PrimaryKey",DeviceId);
                drNew.SetData("DeviceId",DeviceId);
                drNew.SetData("DeviceType",DeviceType);
                drNew.SetData("DeviceName",DeviceName);
                drNew.SetData("DeviceState",DeviceState);
                drNew.SetData("RoomId",RoomId);
                drNew.SetData("RealDeviceId", RealDeviceId);
                drNew.SetData("RealDeviceType", RealDeviceType);
                drNew.SetData("Channel",Channel);

                dtDevice.AddRows(drNew);
                clsGlobal.dtDevice.AddRows(drNew.Copy());

                drRoom.SetData("Device",dtDevice);
            }
            else
            {
                clsDataTable dtDevice = (clsDataTable) drRoom.GetData("Device");

                clsDataTable.DataRow drNew = dtDevice.NewRow();
                drNew.SetData("PrimaryKey",DeviceId);
                drNew.SetData("DeviceId",DeviceId);
                drNew.SetData("DeviceType",DeviceType);
                drNew.SetData("DeviceName",DeviceName);
                drNew.SetData("DeviceState",DeviceState);
                drNew.SetData("RoomId", RoomId);
                drNew.SetData("RealDeviceId", RealDeviceId);
                drNew.SetData("RealDeviceType", RealDeviceType);
                drNew.SetData("Channel", Channel);

                clsGlobal.dtDevice.AddRows(drNew.Copy());
                dtDevice.AddRows(drNew);
            }
        }
    }

    /**
     * The room is found through the RoomId of the global row. A device missing from
     * clsGlobal.dtDevice is left untouched even if a room table still holds it. If the room is
     * gone, the global row is still removed.
     */
    static void Remove(int DeviceId)
    {
        clsDataTable.DataRow drDevice = clsGlobal.dtDevice.Find(DeviceId);
        if (drDevice != null)
        {
            clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(drDevice.GetData("RoomId"));
            if (drRoom != null)
            {
                if (drRoom.GetData("Device") != null)
                {
                    clsDataTable dtDevice = (clsDataTable)drRoom.GetData("Device");
                    dtDevice.Remove(DeviceId);
                }
            }
            clsGlobal.dtDevice.Remove(DeviceId);
        }
    }

    /**
     * Rooms keep their emptied nested tables, so the next Add to such a room uses the
     * existing-table branch rather than building a new table.
     */
    static void Clear()
    {
        clsGlobal.dtDevice.Clear();

        for (int i = 0; i < clsGlobal.dtRoom.Count(); i++)
        {
            clsDataTable.DataRow drRoom = clsGlobal.dtRoom.GetDataRows(i);

            if (drRoom.GetData("Device") != null)
            {
                clsDataTable dtDevice = (clsDataTable)drRoom.GetData("Device");
                dtDevice.Clear();
            }
        }
    }

    /**
     * Edits the room's row first, then brings clsGlobal.dtDevice in line. The room comparison
     * below works because drDevice is the separate global copy and still holds the old RoomId
     * after drFind was changed.
     */
    static void Update(int DeviceId, String DeviceType,String DeviceName,int RoomId)
    {
        clsDataTable.DataRow drDevice = clsGlobal.dtDevice.Find(DeviceId);

        if (drDevice != null)
        {
            clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(drDevice.GetData("RoomId"));
            if (drRoom.GetData("Device") != null)
            {
                clsDataTable dtDevice = (clsDataTable)drRoom.GetData("Device");
                clsDataTable.DataRow drFind = dtDevice.Find(DeviceId);
                if (drFind != null)
                {
                    drFind.SetData("PrimaryKey",DeviceId);
                    drFind.SetData("DeviceId",DeviceId);
                    drFind.SetData("DeviceType",DeviceType);
                    drFind.SetData("DeviceName",DeviceName);
                    drFind.SetData("RoomId", RoomId);

                    // Moved to another room: re-add under the new room instead of updating in place
                    if ((int)drDevice.GetData("RoomId") != RoomId)
                    {
                        // Order matters here. drFind is read for RealDeviceId, RealDeviceType and
                        // DeviceState before it leaves the old room's table. The global row is
                        // removed before Add inserts a fresh copy under the new room. Channel is
                        // re-added as 0.
                        clsGlobal.dtDevice.Remove(DeviceId);
                        Add(RoomId, DeviceId, DeviceType, DeviceName, (Long)drFind.GetData("RealDeviceId"), (byte)drFind.GetData("RealDeviceType"),(short)0,(int)drFind.GetData("DeviceState"));
                        dtDevice.Remove(DeviceId);
                    }
                    else
                    {
                        // Same room: the edited room row is handed to UpdateRows on the global
                        // table.
                        clsGlobal.dtDevice.UpdateRows(drFind);
                    }
                }
            }
        }
    }

    /**
     * States 0, 1 and 2 each pick their own color key. State 3, state 4 and any other value fall
     * back to the off color. An unknown id also gets the off color, because GetState returns 0 for
     * it.
     */
    public static int GetStateColor(int DeviceId, clsDataTable dt)
    {
        int intValue;
        switch (GetState(DeviceId, dt))
        {
            case 0:
                intValue = clsGlobal.mapColor.get("device_state_off");
                break;
            case 1:
                intValue = clsGlobal.mapColor.get("device_state_on");
                break;
            case 2:
                intValue = clsGlobal.mapColor.get("device_state_ignore");
                break;
            default:
                intValue = clsGlobal.mapColor.get("device_state_off");
                break;
        }
        return intValue;
    }
    /**
     * The state comes from the given table, but the type always comes from clsGlobal.dtDevice.
     */
    public static String GetStateDesc(int DeviceId, clsDataTable dt)
    {
        return GetStateDesc(GetState(DeviceId, dt), GetType(DeviceId));
    }
    public static String GetStateDesc(int DeviceState, int DeviceId){
        return GetStateDesc(DeviceState, GetType(DeviceId));
    }
    /**
     * Type "C" uses the Open/Close words and every other type uses On/Off. State 2 gives the
     * Ignore text whatever the type, and states such as 3 or 4 give an empty string. An unknown
     * device has type "", so it falls to On/Off.
     */
    public static String GetStateDesc(int DeviceState, String DeviceType)
    {
        String s;
        switch (DeviceState)
        {
            case 1:
                if (DeviceType.equals("C"))
                {
                    s= clsGlobal.Kamus("Open");
                }
                else
                {
                    s= clsGlobal.Kamus("On");
                }
                break;
            case 0:
                if (DeviceType.equals("C"))
                {
                    s= clsGlobal.Kamus("Close");
                }
                else
                {
                    s= clsGlobal.Kamus("Off");
                }
                break;
            case 2:
                s=clsGlobal.Kamus("Ignore");
                break;
            default:
                s= "";
                break;
        }
        return s;
    }
    /**
     * A missing id returns 0, the same as a device in state 0, so callers cannot tell the two
     * apart.
     */
    public static int GetState(int DeviceId, clsDataTable dt)
    {
        int result = 0;
        clsDataTable.DataRow dr = dt.Find(DeviceId);
        if (dr != null)
        {
            result = (int)dr.GetData("DeviceState");
        }

        return result;
    }
    /**
     * 0 goes to 1, and 1 and 3 go to 0. State 2, state 4 and any other value also give 0, because
     * NextState starts at 0.
     */
    public static int GetNextState(int DeviceId, clsDataTable dt)
    {
        int CurrentState = GetState(DeviceId, dt);
        int NextState=0;

        switch (CurrentState)
        {
            case 0:
                NextState = 1;
                break;
            case 1:
                NextState = 0;
                break;
            case 3:
                NextState = 0;
                break;
        }

        return NextState;
    }
    /**
     * Writes only to the given table; SetState(int,int) is the form that keeps the global and room
     * rows in step.
     */
    public static void SetState(int DeviceId, int DeviceState, clsDataTable dt)
    {
        clsDataTable.DataRow dr = dt.Find(DeviceId);
        if (dr != null)
        {
            dr.SetData("DeviceState",DeviceState);
        }
    }
    /**
     * Updates both copies: first the global row, then the matching row in the room's nested table,
     * which is found through the global row's RoomId.
     */
    static void SetState(int DeviceId,int DeviceState)
    {
        clsDataTable.DataRow drDevice = clsGlobal.dtDevice.Find(DeviceId);
        if (drDevice != null)
        {
            drDevice.SetData("DeviceState",DeviceState);

            clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(drDevice.GetData("RoomId"));

            if (drRoom.GetData("Device") != null)
            {
                clsDataTable dtDevice = (clsDataTable)drRoom.GetData("Device");
                clsDataTable.DataRow drFind = dtDevice.Find(DeviceId);
                if (drFind != null)
                {
                    drFind.SetData("DeviceState",DeviceState);
                }
            }
        }
    }

    /**
     * Cycles 0 to 2, 2 to 1 and 1 to 0, so three calls return a device to where it started. States
     * 3 and 4 are left unchanged, and only the given table is written.
     */
    static void RotateWizardState(clsDataTable dt,int DeviceId)
    {
        int DeviceState = GetState(DeviceId, dt);
        switch (DeviceState)
        {
            case 0:
                SetState(DeviceId, 2, dt);
                break;
            case 1:
                SetState(DeviceId, 0, dt);
                break;
            case 2:
                SetState(DeviceId, 1, dt);
                break;
        }
    }
    /**
     * Writes the same result GetNextState returns for states 0, 1 and 3: 0 becomes 1, and 1 and 3
     * become 0. Unlike GetNextState, states 2 and 4 are left as they are rather than set to 0.
     */
    static void RotateState(clsDataTable dt, int DeviceId)
    {
        int DeviceState = GetState(DeviceId, dt);
        switch (DeviceState)
        {
            case 0:
                SetState(DeviceId, 1, dt);
                break;
            case 1:
                SetState(DeviceId, 0, dt);
                break;
            case 3:
                SetState(DeviceId, 0, dt);
                break;
        }
    }
    public static void ResetState(clsDataTable dt)
    {
        ResetState(dt, 0);
    }
    /**
     * Overwrites DeviceState on every row of dt, whatever the device type; an empty table is left
     * as it is.
     */
    public static void ResetState(clsDataTable dt, int DeviceState)
    {
        for (int i = 0; i < dt.Count(); i++)
        {
            clsDataTable.DataRow dr = dt.GetDataRows(i);
            dr.SetData("DeviceState",DeviceState);
        }
    }

    /**
     * Returns "" for an unknown id, which GetStateDesc then treats as a type other than "C".
     */
    public static String GetType(int DeviceId)
    {
        String result = "";
        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
        if (dr != null)
        {
            result = dr.GetData("DeviceType").toString();
        }
        return result;
    }

    public static String GetTypeDesc(int DeviceId)
    {
        String result = "";

        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
        if (dr != null)
        {
            // Two-step lookup: the type code is mapped to a description key, and that key is
            // passed through clsGlobal.Kamus.
            result = clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(dr.GetData("DeviceType").toString()));
        }
        return result;
    }

    /**
     * Unlike the id overload, this one checks the map first and returns "" for an unmapped type.
     */
    public static String GetTypeDesc(String DeviceType)
    {
        String result = "";

        if (clsGlobal.mapDeviceTypeDescByDeviceType.containsKey(DeviceType))
        {
            result = clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(DeviceType));
        }
        return result;
    }

    /**
     * -5555 is the pseudo id that GetSirenListPlusNoneAndAll puts in its list; it gets the "All
     * Sirens" text instead of a table lookup. Unknown ids give "".
     */
    public static String GetName(int DeviceId)
    {
        String s;
        switch (DeviceId)
        {
            case -5555:
                s= clsGlobal.Kamus("All Sirens");
                break;
            default:
                s= "";
                clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
                if (dr != null)
                {
                    s= dr.GetData("DeviceName").toString();
                }
                break;
        }
        return s;
    }

    /**
     * Same as GetName, except that an unknown id, including the -1 entry at the head of the
     * spinner lists, gives the "None" text.
     */
    public static String GetNameIfNotFoundReturnStringNone(int DeviceId)
    {
        String s;
        switch (DeviceId)
        {
            case -5555:
                s= clsGlobal.Kamus("All Sirens");
                break;
            default:
                s= clsGlobal.Kamus("None");
                clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
                if (dr != null)
                {
                    s= dr.GetData("DeviceName").toString();
                }
                break;
        }
        return s;
    }

    /**
     * Empty string for an unknown device; otherwise the room's name comes from
     * clsMgrRoom_s.GetName using the stored RoomId.
     */
    public static String GetRoomName(int DeviceId)
    {
        String result = "";

        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
        if (dr != null)
        {
            result = clsMgrRoom_s.GetName((int)dr.GetData("RoomId"));
        }
        return result;
    }

    /**
     * Returns -1 when the device is unknown.
     */
    public static int GetRoomId(int DeviceId)
    {
        int result = -1;

        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
        if (dr != null)
        {
            result = (int)dr.GetData("RoomId");
        }
        return result;
    }

    /**
     * Returns Long -1 when the device is unknown, the same value Add stores when no real device id
     * is given.
     */
    public static Long GetRealDeviceId(int DeviceId)
    {
        Long result = Long.valueOf(-1);

        clsDataTable.DataRow dr = clsGlobal.dtDevice.Find(DeviceId);
        if (dr != null)
        {
            result = (Long)dr.GetData("RealDeviceId");
        }
        return result;
    }

    /**
     * Builds the icon key from the type plus a state suffix. For type "C", state 0 looks up "C", 1
     * looks up "COn", 2 "CIg" and 3 "CNe". State 4, any other value and an unknown id return -1
     * rather than a drawable.
     */
    public static int GetIcon(clsDataTable dt, int DeviceId)
    {
        int result = -1;

        clsDataTable.DataRow dr = dt.Find(DeviceId);
        if (dr != null)
        {
            int DeviceState = (int)dr.GetData("DeviceState");
            switch (DeviceState)
            {
                case 0:
                    result = GetIcon(dr.GetData("DeviceType").toString());
                    break;
                case 1:
                    result = GetIcon(dr.GetData("DeviceType").toString() + "On");
                    break;
                case 2:
                    result = GetIcon(dr.GetData("DeviceType").toString() + "Ig");
                    break;
                case 3:
                    result = GetIcon(dr.GetData("DeviceType").toString() + "Ne");
                    break;
            }
        }

        return result;
    }

    /**
     * The type key is mapped to an image name through mapDeviceIconByDeviceType, then the image
     * name to a drawable id through mapImage. A key missing from the first map falls back to the
     * launcher icon.
     */
    public static int GetIcon(String DeviceType)
    {
        int i = R.drawable.ic_launcher;

        if (clsGlobal.mapDeviceIconByDeviceType.containsKey(DeviceType))
        {
            i = clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get(DeviceType));
        }
        return i;
    }
    public static void DrawIcon(int DeviceId, View vParent)
    {
        DrawIcon(DeviceId, vParent, clsGlobal.dtDevice);
    }
    /**
     * vParent must contain the xstate_icon_* views. Type "M" only sets the main icon. Every other
     * type also sets the on, inactive, recognize and low-battery indicators.
     */
    public static void DrawIcon(int DeviceId, View vParent,clsDataTable dtReference)
    {
        clsDataTable.DataRow dr = dtReference.Find(DeviceId);
        if (dr != null)
        {
            if (dr.GetData("DeviceType").equals("M"))
            {
                ImageView imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_main));
                imgIcon.setImageResource(GetIcon(dr.GetData("DeviceType").toString()));
            }
            else
            {
                ImageView imgIcon = ((ImageView) vParent.findViewById(R.id.xstate_icon_on));
                // Only state 1 shows the on indicator. States 2 and 3 hide it as 0 does, and state
                // 4 hides it and takes its own early-return path.
                int DeviceState = (int)dr.GetData("DeviceState");
                switch (DeviceState)
                {
                    case 0:
                        imgIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        imgIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        imgIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        imgIcon.setVisibility(View.INVISIBLE);
                        break;
                    // State 4 draws the "Ne" variant of the main icon and shows the inactive
                    // marker. It then returns, so the shared code below cannot overwrite the main
                    // icon or hide the inactive marker.
                    case 4:
                        imgIcon.setVisibility(View.INVISIBLE);

                        imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_main));
                        imgIcon.setImageResource(GetIcon(dr.GetData("DeviceType").toString() + "Ne"));

                        imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_inactive));
                        imgIcon.setVisibility(View.VISIBLE);

                        imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_recognize));
                        imgIcon.setVisibility(View.INVISIBLE);

                        imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_low_bat));
                        imgIcon.setVisibility(View.INVISIBLE);
                        return;
                }

                // States 0 to 3 and any other value show the plain type icon here; unlike
                // GetIcon(dt, id), state 3 gets no "Ne" suffix.
                imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_main));
                imgIcon.setImageResource(GetIcon(dr.GetData("DeviceType").toString()));

                imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_inactive));
                imgIcon.setVisibility(View.INVISIBLE);

                imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_recognize));

                int Recognize=0;
                // Add never sets Recognize, so a null value is treated as 0.
                if(dr.GetData("Recognize")==null){
                    Recognize=0;
                }else{
                    Recognize=(int)dr.GetData("Recognize");
                }
                // Values other than 0 or 1 leave the recognize view's visibility as it was.
                switch (Recognize)
                {
                    case 0:
                        imgIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        imgIcon.setVisibility(View.VISIBLE);
                        break;
                }

                imgIcon = ((ImageView)vParent.findViewById(R.id.xstate_icon_low_bat));
                // The low-battery marker is always hidden on this path.
                imgIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps the numeric RealDeviceType code to a clsGlobal.Kamus key. Codes 44, 45 and 46 share one
     * key, and any unlisted code gives "".
     */
    public static String GetRealDeviceTypeDesc(byte RealDeviceType)
    {
        String s;
        switch (RealDeviceType)
        {
            case 1:
                s= clsGlobal.Kamus("ZMSwitch1");
                break;
            case 2:
                s= clsGlobal.Kamus("ZMSwitch2");
                break;
            case 3:
                s= clsGlobal.Kamus("ZMSwitch3");
                break;
            case 4:
                s= clsGlobal.Kamus("ZMSocket1");
                break;
            case 11:
                s= clsGlobal.Kamus("ZMSocketPortable");
                break;
            case 5:
                s= clsGlobal.Kamus("ZMSwitch1IRMotion");
                break;
            case 6:
                s= clsGlobal.Kamus("ZMSwitch2IRMotion");
                break;
            case 7:
                s= clsGlobal.Kamus("ZMSwitch3IRMotion");
                break;
            case 16:
                s= clsGlobal.Kamus("ZMSwitch3Motion");
                break;
            case 8:
                s = clsGlobal.Kamus("ZMSocket1WithMeter");
                break;
            case 20:
                s= clsGlobal.Kamus("ZMIR");
                break;
            case 21:
                s= clsGlobal.Kamus("ZMCurtain");
                break;
            case 22:
                s= clsGlobal.Kamus("ZMRGBLed");
                break;
            case 33:
                s= clsGlobal.Kamus("ZMSmoke");
                break;
            case 34:
                s= clsGlobal.Kamus("ZMCombustGas");
                break;
            case 35:
                s= clsGlobal.Kamus("ZMMotion");
                break;
            case 36:
                s= clsGlobal.Kamus("ZMHumidity");
                break;
            case 43:
                s= clsGlobal.Kamus("ZMDoorMagnetic");
                break;
            case 42:
                s= clsGlobal.Kamus("ZMVibration");
                break;
            case 50:
                s= clsGlobal.Kamus("Sirene");
                break;
            case 44:
                s= clsGlobal.Kamus("Multifunction Button");
                break;
            case 45:
                s= clsGlobal.Kamus("Multifunction Button");
                break;
            case 46:
                s= clsGlobal.Kamus("Multifunction Button");
                break;
            case 47:
                s= clsGlobal.Kamus("Emergency Button");
                break;
            case 49:
                s= clsGlobal.Kamus("Door Lock");
                break;
            default:
                s= "";
                break;
        }
        return s;
    }

    /**
     * The leading -1 is the "none" entry, which GetNameIfNotFoundReturnStringNone shows as the
     * None text. The ids that follow are the type "B" rows only, in the row order of
     * clsGlobal.dtDevice.
     */
    public static List<Integer> GetMFBListForSpinnerPlusNone()
    {
        List<Integer> li = new ArrayList<Integer>();
        li.add(-1);

        for (int i = 0; i < clsGlobal.dtDevice.Count(); i++)
        {
            clsDataTable.DataRow dr = clsGlobal.dtDevice.GetDataRows(i);
            if(dr.GetData("DeviceType").equals("B"))
                li.add((int)dr.GetData("DeviceId"));
        }
        return li;
    }

    /**
     * Same as above but also takes type "Y" rows. Both types are collected in one pass, so they
     * stay interleaved in table order.
     */
    public static List<Integer> GetMFBAndEmergencyBtnListForSpinnerPlusNone()
    {
        List<Integer> li = new ArrayList<Integer>();
        li.add(-1);

        for (int i = 0; i < clsGlobal.dtDevice.Count(); i++)
        {
            clsDataTable.DataRow dr = clsGlobal.dtDevice.GetDataRows(i);
            if (dr.GetData("DeviceType").equals("B") || dr.GetData("DeviceType").equals("Y"))
            {
                li.add((int)dr.GetData("DeviceId"));
            }
        }
        return li;
    }

    /**
     * General form: -1 first, then every id whose DeviceType equals the argument. A null argument
     * matches nothing, because equals is called on the row's value.
     */
    public static List<Integer> GetDeviceListPlusNone(String DeviceType)
    {
        List<Integer> li = new ArrayList<Integer>();
        li.add(-1);

        for (int i = 0; i < clsGlobal.dtDevice.Count(); i++)
        {
            clsDataTable.DataRow dr = clsGlobal.dtDevice.GetDataRows(i);
            if (dr.GetData("DeviceType").equals(DeviceType))
                li.add((int)dr.GetData("DeviceId"));
        }
        return li;
    }

    /**
     * Entries are -1, then the -5555 pseudo id that GetName shows as All Sirens, then every type
     * "Z" device in table order.
     */
    public static List<Integer> GetSirenListPlusNoneAndAll()
    {
        List<Integer> li = new ArrayList<Integer>();
        li.add(-1);
        li.add(-5555);

        for (int i = 0; i < clsGlobal.dtDevice.Count(); i++)
        {
            clsDataTable.DataRow dr = clsGlobal.dtDevice.GetDataRows(i);
            if (dr.GetData("DeviceType").equals("Z"))
                li.add((int)dr.GetData("DeviceId"));
        }
        return li;
    }
}
