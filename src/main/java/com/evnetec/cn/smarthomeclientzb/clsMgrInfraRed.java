/*
 * Keeps a local table of infra-red entries and turns its rows into icon choices for the UI, using
 * four data managers built with ids 2005, 2008, 2019 and 1022. All four report through one
 * listener that packs each result into an Android Message and posts it to this object's handler,
 * so result handling in HandleMsg runs on that handler's looper thread. Delete, edit and clear
 * results only start a fresh list request, and the list result replaces dtInfraRed and notifies
 * the active fragment. GetIcon and DrawIcon read the State and Recognize columns of rows in that
 * table.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

public class clsMgrInfraRed
{
    public static clsMgrInfraRed instance;
    /**
     * Creates the instance on first call. Because onDestroy sets instance back to null, a later
     * call builds a new object with new managers and a fresh 2005-schema table.
     */
    public static clsMgrInfraRed GetInstance()
    {
        if (instance == null) instance = new clsMgrInfraRed();
        return instance;
    }

    /**
     * Destroys and nulls each manager, then drops every queued or delayed message so no HandleMsg
     * runs against the destroyed managers. Clearing instance makes GetInstance rebuild on its next
     * call.
     */
    public void onDestroy()
    {
        if (dm2005_ListInfraRed != null) { dm2005_ListInfraRed.Destroy(); dm2005_ListInfraRed = null; }
        if (dm2008_DeleteInfraRed != null) { dm2008_DeleteInfraRed.Destroy(); dm2008_DeleteInfraRed = null; }
        if (dm2019_EditInfraRed != null) { dm2019_EditInfraRed.Destroy(); dm2019_EditInfraRed = null; }
        if (dm1022_ClearInfraRed != null) { dm1022_ClearInfraRed.Destroy(); dm1022_ClearInfraRed = null; }

        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    private clsDataManager dm2005_ListInfraRed;
    private clsDataManager dm2008_DeleteInfraRed;
    private clsDataManager dm2019_EditInfraRed;
    private clsDataManager dm1022_ClearInfraRed;
    /**
     * Replaced wholesale by a copy of each 2005 result whose update type is not 20003; the lookups
     * and DrawIcon's default overload read it.
     */
    public clsDataTable dtInfraRed;

    private clsMgrInfraRed()
    {
        // One listener serves all four managers: it repackages each update with the manager's view
        // id, update type, payload and window id and posts it to the handler.
        clsDataManager.UpdateDataListener udl = new clsDataManager.UpdateDataListener() {
            @Override
            public void OnUpdateData(clsDataManager dm, int UpdateType, Object objParam)
            {
                PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId, UpdateType, objParam, dm.iWindId));
            }
        };

        // Each id here is a value HandleMsg switches on; a new manager needs a matching case there
        // and a Destroy in onDestroy.
        dm2005_ListInfraRed = new clsDataManager((short)2005);
        dm2005_ListInfraRed.SetOnUpdateDataListener(udl);
        dm2008_DeleteInfraRed = new clsDataManager((short)2008);
        dm2008_DeleteInfraRed.SetOnUpdateDataListener(udl);
        dm2019_EditInfraRed = new clsDataManager((short)2019);
        dm2019_EditInfraRed.SetOnUpdateDataListener(udl);
        dm1022_ClearInfraRed = new clsDataManager((short)1022);
        dm1022_ClearInfraRed.SetOnUpdateDataListener(udl);

        dtInfraRed = clsGlobal.CreateSpecificDataSchema(2005);
    }

    /**
     * Java runs field initializers before the constructor body, so the handler exists before any
     * listener can post. The no-argument Handler binds to the looper of the thread that first
     * calls GetInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            HandleMsg(msg);
        }
    };

    private void PutHandleMessage(Object[] obj)
    {
        PutHandleMessage(obj, 0);
    }

    /**
     * obj[0] must be a Map whose 'what', 'UpdateType' and 'WinId' values parse as ints; they
     * become what, arg1 and arg2, and an optional obj[1] becomes the payload. A DelayMilis of 0
     * posts at once.
     */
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

    /**
     * Skips any result whose update type in arg1 is 20003. For 1022, 2008 and 2019 it reads
     * SuccessFlag from the first row: 'Y' requests a fresh list, anything else toasts the Kamus
     * text for the error key.
     */
    private void HandleMsg(Message msg)
    {
        switch (msg.what) {
            case 1022:
                if (msg.arg1 != 20003)
                {
                    if (((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                    {
                        RequestListInfraRed();
                    }
                    else clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                }
                break;
            case 2005:
                if (msg.arg1 != 20003)
                {
                    clsDataTable dt = (clsDataTable) msg.obj;
                    // The payload is destroyed at the end of this method, so the table is copied
                    // before it is kept.
                    dtInfraRed = dt.Copy();

                    if (clsGlobal.ActiveFragment != null)
                        clsGlobal.ActiveFragment.OnUpdateInfraRed();
                }
                break;
            case 2008:
                if (msg.arg1 != 20003)
                {
                    if (((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                    {
                        RequestListInfraRed();
                    }
                    else clsGlobal.Toast(clsGlobal.Kamus("Err00055"));
                }
                break;
            case 2019:
                if (msg.arg1 != 20003)
                {
                    if (((clsDataTable)msg.obj).GetDataRows(0).GetData("SuccessFlag").equals("Y"))
                    {
                        RequestListInfraRed();
                    }
                    else clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
                }
                break;
        }

        // Runs after every message, matched or not, releasing the result table; anything kept past
        // this point must be copied first.
        if ((msg.obj != null) && (msg.obj instanceof clsDataTable))
        {
            ((clsDataTable)msg.obj).Destroy();
        }
        msg.obj = null;
    }

    public void RequestListInfraRed()
    {
        dm2005_ListInfraRed.Set(new Object[]{});
    }

    /**
     * Changes only the local table; the next 2005 result replaces the whole table, so the row
     * lasts until then. PrimaryKey and InfraRedId both hold the id that the lookups pass to Find.
     */
    public void AddInfraRedLocally(long InfraRedId, String InfraRedName, int RoomId)
    {
        clsDataTable.DataRow drNew = dtInfraRed.NewRow();
        drNew.SetData("PrimaryKey", InfraRedId);
        drNew.SetData("InfraRedId", InfraRedId);
        drNew.SetData("InfraRedName", InfraRedName);
        drNew.SetData("RoomId", RoomId);
        dtInfraRed.AddRows(drNew);
    }

    /**
     * UnsetAll clears earlier arguments so the manager holds only this one-row request. dtInfraRed
     * changes only through the list refresh that a 'Y' result starts.
     */
    public void DeleteInfraRed(long InfraRedId)
    {
        dm2008_DeleteInfraRed.UnsetAll();
        dm2008_DeleteInfraRed.Set(new Object[][] { { InfraRedId } });
    }

    public void EditInfraRed(long InfraRedId, String InfraRedName, int RoomId)
    {
        dm2019_EditInfraRed.UnsetAll();
        dm2019_EditInfraRed.Set(new Object[][] { { InfraRedId, InfraRedName, RoomId } });
    }

    public void ClearInfraRed(long InfraRedId)
    {
        dm1022_ClearInfraRed.UnsetAll();
        dm1022_ClearInfraRed.Set(new Object[][] { { InfraRedId } });
    }

    public String GetInfraRedName(long InfraRedId)
    {
        clsDataTable.DataRow drFind = dtInfraRed.Find(InfraRedId);
        return (drFind != null) ? drFind.GetData("InfraRedName").toString() : "";
    }

    /**
     * Returns -1 when the id has no row; otherwise RoomId is unboxed from an Integer, as
     * AddInfraRedLocally stores it.
     */
    public int GetRoomId(long InfraRedId)
    {
        clsDataTable.DataRow drFind = dtInfraRed.Find(InfraRedId);
        return (drFind != null) ? (Integer) drFind.GetData("RoomId") : -1;
    }

    /**
     * Changes only the local row and ignores unknown ids; GetIcon and DrawIcon see it on their
     * next call.
     */
    public void SetState(long InfraRedId, int DeviceState)
    {
        clsDataTable.DataRow drDevice = dtInfraRed.Find(InfraRedId);
        if (drDevice != null) drDevice.SetData("State", DeviceState);
    }

    /**
     * Only State 1 gives r_infrared_on; a missing row, a null State (read as 0) and every other
     * value give the plain image.
     */
    public int GetIcon(long InfraRedId)
    {
        int result = clsGlobal.GetImageId(R.drawable.r_infrared);
        clsDataTable.DataRow dr = dtInfraRed.Find(InfraRedId);
        if(dr != null) {
            // Set/Unset image on device icon
            int DeviceState = 0;
            if (dr.GetData("State") != null) DeviceState = (int) dr.GetData("State");
            switch (DeviceState) {
                case 0:
                    result = clsGlobal.GetImageId(R.drawable.r_infrared);
                    break;
                case 1:
                    result = clsGlobal.GetImageId(R.drawable.r_infrared_on);
                    break;
                case 2:
                    result = clsGlobal.GetImageId(R.drawable.r_infrared);
                    break;
                case 3:
                    result = clsGlobal.GetImageId(R.drawable.r_infrared);
                    break;
            }
        }
        return result;
    }

    public void DrawIcon(long DeviceId, View vParent)
    {
        DrawIcon(DeviceId, vParent, dtInfraRed);
    }

    /**
     * Lets callers draw from a table other than dtInfraRed; an id with no row leaves the view
     * unchanged.
     */
    public void DrawIcon(long DeviceId, View vParent, clsDataTable dtReference)
    {
        clsDataTable.DataRow dr = dtReference.Find(DeviceId);
        if(dr != null) {
            // Set/Unset image on device icon
            ImageView imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_on);
            int DeviceState = 0;
            if (dr.GetData("State") == null) DeviceState = 0;
            else DeviceState = (int) dr.GetData("State");
            // State 1 shows the on overlay and 0, 2 and 3 hide it; state 4 draws the inactive look
            // and returns early. Other values leave the on overlay as it was and fall through to
            // the drawing below.
            switch (DeviceState) {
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
                case 4:
                    // inactive device
                    imgIcon.setVisibility(View.INVISIBLE);
                    imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
                    imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared_inactive));
                    imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
                    imgIcon.setVisibility(View.VISIBLE);
                    imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_recognize);
                    imgIcon.setVisibility(View.INVISIBLE);
                    imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_low_bat);
                    imgIcon.setVisibility(View.INVISIBLE);
                    return;
            }

            // Resets the main image and hides the inactive overlay, undoing an earlier state-4
            // drawing of the same view.
            imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
            imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
            imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
            imgIcon.setVisibility(View.INVISIBLE);

            imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_recognize);
            int Recognize = 0;
            if (dr.GetData("Recognize") == null) Recognize = 0;
            else Recognize = (int) dr.GetData("Recognize");
            // Recognize 1 shows the overlay, null or 0 hides it, and any other value leaves it
            // unchanged.
            switch (Recognize) {
                case 0:
                    imgIcon.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    imgIcon.setVisibility(View.VISIBLE);
                    break;
            }

            imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_low_bat);
            imgIcon.setVisibility(View.INVISIBLE);
        }
    }
}
