/*
 * Keeps a local table of modes and the name of the active mode, using six data managers built with
 * ids 2013, 2014, 2015, 2028, 2029 and 2057. Their results are posted through one listener to this
 * object's handler, and HandleMsg runs on its looper thread. Add, edit and delete results start a
 * list request; the list result replaces dtMode, notifies the active fragment and then asks for
 * the active mode, whose answer updates ActiveMode through SetActiveModeLocally. The remaining
 * methods build spinner lists and read rows from dtMode.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class clsMgrMode
{
    public static clsMgrMode instance;
    public static clsMgrMode GetInstance()
    {
        if (instance == null) instance = new clsMgrMode();
        return instance;
    }

    /**
     * Destroys each manager, drops pending messages and clears instance so GetInstance rebuilds on
     * its next call.
     */
    public void onDestroy()
    {
        if (dm2014_ListMode != null) { dm2014_ListMode.Destroy(); dm2014_ListMode = null; }
        if (dm2013_AddMode != null) { dm2013_AddMode.Destroy(); dm2013_AddMode = null; }
        if (dm2015_DeleteMode != null) { dm2015_DeleteMode.Destroy(); dm2015_DeleteMode = null; }
        if (dm2028_SetActiveMode != null) { dm2028_SetActiveMode.Destroy(); dm2028_SetActiveMode = null; }
        if (dm2029_GetActiveMode != null) { dm2029_GetActiveMode.Destroy(); dm2029_GetActiveMode = null; }
        if (dm2057_EditMode != null) { dm2057_EditMode.Destroy(); dm2057_EditMode = null; }

        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    private clsDataManager dm2013_AddMode;
    private clsDataManager dm2014_ListMode;
    private clsDataManager dm2015_DeleteMode;
    private clsDataManager dm2028_SetActiveMode;
    private clsDataManager dm2029_GetActiveMode;
    private clsDataManager dm2057_EditMode;
    public clsDataTable dtMode;
    /**
     * Starts empty, so the first SetActiveMode with a non-empty name is never skipped by its
     * equality check.
     */
    public String ActiveMode = "";

    private clsMgrMode()
    {
        clsDataManager.UpdateDataListener udl = new clsDataManager.UpdateDataListener() {
            @Override
            public void OnUpdateData(clsDataManager dm, int UpdateType, Object objParam)
            {
                PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId, UpdateType, objParam, dm.iWindId));
            }
        };

        dm2013_AddMode = new clsDataManager((short)2013);
        dm2013_AddMode.SetOnUpdateDataListener(udl);
        dm2014_ListMode = new clsDataManager((short)2014);
        dm2014_ListMode.SetOnUpdateDataListener(udl);
        dm2015_DeleteMode = new clsDataManager((short)2015);
        dm2015_DeleteMode.SetOnUpdateDataListener(udl);
        dm2028_SetActiveMode = new clsDataManager((short)2028);
        dm2028_SetActiveMode.SetOnUpdateDataListener(udl);
        dm2029_GetActiveMode = new clsDataManager((short)2029);
        dm2029_GetActiveMode.SetOnUpdateDataListener(udl);
        dm2057_EditMode = new clsDataManager((short)2057);
        dm2057_EditMode.SetOnUpdateDataListener(udl);

        dtMode = clsGlobal.CreateSpecificDataSchema(2014);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            HandleMsg(msg);
        }
    };

    /**
     * Results whose update type in arg1 is 20003 are ignored in every case. For 2013, 2015 and
     * 2057 a 'Y' SuccessFlag in the first row requests a fresh list; otherwise the Kamus error
     * text is toasted.
     */
    private void HandleMsg(Message msg)
    {
        switch (msg.what) {
            case 2013:
            {
                if (msg.arg1 != 20003)
                {
                    if (((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                    {
                        RequestListMode();
                    }
                    else clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                }
                break;
            }
            case 2014:
                if (msg.arg1 != 20003)
                {
                    clsDataTable dt = (clsDataTable)msg.obj;
                    dtMode = dt.Copy();

                    if (clsGlobal.ActiveFragment != null) clsGlobal.ActiveFragment.OnUpdateMode();

                    // Chains the 2029 request after every list result, so the active mode is
                    // refreshed whenever the table is.
                    GetActiveMode();
                }
                break;
            case 2015:
            {
                if (msg.arg1 != 20003)
                {
                    if (((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                    {
                        RequestListMode();
                    }
                    else clsGlobal.Toast(clsGlobal.Kamus("Err00055"));
                }
                break;
            }
            case 2028:
            {
                if (msg.arg1 != 20003)
                {
                    // On success the active name is taken from the result row's ModeName, not from
                    // the SetActiveMode argument.
                    clsDataTable.DataRow dr = ((clsDataTable)msg.obj).GetDataRows(0);
                    if (dr.GetData("SuccessFlag").equals("Y"))
                        SetActiveModeLocally(dr.GetData("ModeName").toString());
                    else clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                }
                break;
            }
            case 2029:
                if (msg.arg1 != 20003)
                {
                    // Uses ModeName from the first row without checking SuccessFlag.
                    SetActiveModeLocally(((clsDataTable)msg.obj).GetDataRows(0).GetData("ModeName").toString());
                }
                break;
            case 2057:
            {
                if (msg.arg1 != 20003)
                {
                    if (((clsDataTable) msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
                        RequestListMode();
                    } else clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                }
                break;
            }
        }

        // The payload is destroyed here, which is why the 2014 case copies its table first.
        if ((msg.obj != null) && (msg.obj instanceof clsDataTable))
        {
            ((clsDataTable)msg.obj).Destroy();
        }
        msg.obj = null;
    }

    /**
     * Hands the fragment its own Copy of Param, so the fragment's table is separate from the one
     * this class holds.
     */
    private void SendResultToActiveFragment(int ViewId, clsDataTable Param)
    {
        if (clsGlobal.ActiveFragment != null)
            clsGlobal.ActiveFragment.PutHandleMessage(
                    clsGlobal.CreateHandleMsg(
                            ViewId, Param.Copy()));
    }

    public void RequestListMode()
    {
        dm2014_ListMode.Set(new Object[]{});
    }

    /**
     * Changes only dtMode, using the name as both PrimaryKey and ModeName; the next 2014 result
     * replaces it.
     */
    public void AddModeLocally(String ModeName)
    {
        clsDataTable.DataRow drNew = dtMode.NewRow();
        drNew.SetData("PrimaryKey", ModeName);
        drNew.SetData("ModeName", ModeName);
        dtMode.AddRows(drNew);
    }

    public void AddMode(String ModeName, String IsOverride)
    {
        dm2013_AddMode.UnsetAll();
        dm2013_AddMode.Set(new Object[][] {{ ModeName, IsOverride }});
    }

    public void EditMode(String ModeName, String IsOverride)
    {
        dm2057_EditMode.UnsetAll();
        dm2057_EditMode.Set(new Object[][] {{ ModeName, IsOverride }});
    }

    public void DeleteMode(String ModeName)
    {
        dm2015_DeleteMode.UnsetAll();
        dm2015_DeleteMode.Set(new Object[][] {{ ModeName }});
    }

    /**
     * Makes no request when ModeName already equals ActiveMode. ActiveMode itself changes only
     * when the 2028 result comes back with 'Y'.
     */
    public void SetActiveMode(String ModeName)
    {
        if (ActiveMode.equals(ModeName)) return;

        dm2028_SetActiveMode.UnsetAll();
        dm2028_SetActiveMode.Set(new Object[][] {{ ModeName }});
    }

    /**
     * Unlike the other requests, this passes a flat empty array rather than a one-row array.
     */
    public void GetActiveMode()
    {
        dm2029_GetActiveMode.UnsetAll();
        dm2029_GetActiveMode.Set(new Object[] {});
    }

    /**
     * Sets the name first so the fragment's OnActiveModeChanged reads the new value.
     */
    public void SetActiveModeLocally(String ModeName)
    {
        ActiveMode = ModeName;

        if (clsGlobal.ActiveFragment != null)
            clsGlobal.ActiveFragment.OnActiveModeChanged();
    }

    private void PutHandleMessage(Object[] obj)
    {
        PutHandleMessage(obj, 0);
    }

    private void PutHandleMessage(Object[] obj, long DelayMilis)
    {
        Map Header = (Map) obj[0];
        Message msg = handler.obtainMessage();
        msg.what = Integer.parseInt(Header.get("what").toString());
        msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
        msg.arg2 = Integer.parseInt(Header.get("WinId").toString());
        if (obj.length > 1) msg.obj = obj[1];
        if (DelayMilis == 0) handler.sendMessage(msg);
        else handler.sendMessageDelayed(msg, DelayMilis);
    }

    public List<String> GetSpinnerList()
    {
        ArrayList<String> x = new ArrayList<String>();
        for(int i = 0; i < dtMode.Count(); i++) x.add(dtMode.GetDataRows(i).GetData("ModeName").toString());
        return x;
    }

    public List<String> GetSpinnerListPlusNone()
    {
        // The leading empty entry stands for no mode. Example: with rows Normal and Sleep the list
        // is "", Normal, Sleep.
        ArrayList<String> x = new ArrayList<String>();
        x.add("");
        for(int i = 0; i < dtMode.Count(); i++) x.add(dtMode.GetDataRows(i).GetData("ModeName").toString());
        return x;
    }

    /**
     * Returns ModeFlag from the mode's row, or "D" when the row is missing or has no flag.
     */
    public String GetOverrideFlag(String ModeName)
    {
        clsDataTable.DataRow dr = dtMode.Find(ModeName);
        return (dr != null && dr.GetData("ModeFlag") != null) ? dr.GetData("ModeFlag").toString() : "D";
    }

    /**
     * Matches the three built-in names ignoring case and returns the Kamus text for the canonical
     * key, so "sleep" gives Kamus("Sleep"). Any other name is returned unchanged.
     */
    public String GetModeNameTranslation(String ModeName)
    {
        if (ModeName.equalsIgnoreCase("Normal")) ModeName = clsGlobal.Kamus("Normal");
        else if (ModeName.equalsIgnoreCase("Sleep")) ModeName = clsGlobal.Kamus("Sleep");
        else if (ModeName.equalsIgnoreCase("Security")) ModeName = clsGlobal.Kamus("Security");
        return ModeName;
    }
}
