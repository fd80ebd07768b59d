/*
 * Keeps one cached table of RGB bulb groups and one of RGB bulbs, fills and changes them through
 * eight clsDataManager objects, and tells the active fragment when a table changes. All managers
 * share one listener that posts each result to a Handler, so HandleMsg runs on the handler's
 * thread. For list replies HandleMsg replaces or merges the cached table. For add, edit or delete
 * replies it checks the SuccessFlag and then either asks for a fresh list or shows a toast.
 * Lookups and icon drawing read only the cached tables, so they show the last list reply plus any
 * rows added locally.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class clsMgrRGBBulb {

	private clsDataManager dm2020_ListGroupRGBBulb;
	private clsDataManager dm2021_AddGroupRGBBulb;
	private clsDataManager dm2022_DeleteGroupRGBBulb;
	private clsDataManager dm2023_EditGroupRGBBulb;
	private clsDataManager dm2024_ListRGBBulb;
	private clsDataManager dm2025_ListRGBBulbByGroup;
	private clsDataManager dm2026_EditRGBBulb;
	private clsDataManager dm2027_DeleteRGBBulb;
	/**
	 * Cached group rows keyed by group id; each 2020 reply replaces the whole table, so rows
	 * changed here are lost on the next reload.
	 */
	public clsDataTable dtGroup;
	/**
	 * Cached bulb rows keyed by bulb id; each 2024 reply replaces the table and each 2025 reply
	 * merges into it.
	 */
	public clsDataTable dtRGBBulb;

	/**
	 * Shared instance; onDestroy sets it to null, so the next GetInstance call builds fresh
	 * managers and tables.
	 */
	public static clsMgrRGBBulb instance;

	/**
	 * Send type codes 0 to 3, turned into labels by GetGroupSendTypeDesc.
	 */
	public static final int SEND_TYPE_WHITE = 0;
	public static final int SEND_TYPE_SINGLE = 1;
	public static final int SEND_TYPE_GRADIENT = 2;
	public static final int SEND_TYPE_JUMP = 3;

	public static clsMgrRGBBulb GetInstance() {
		if (instance == null) {
			instance = new clsMgrRGBBulb();
		}
		return instance;
	}

	/**
	 * Destroys and drops each manager, then removes all pending handler messages so queued results
	 * are not handled after teardown; the cached tables are left as they are.
	 */
	public void onDestroy() {
		if (dm2020_ListGroupRGBBulb != null) {
			dm2020_ListGroupRGBBulb.Destroy();
			dm2020_ListGroupRGBBulb = null;
		}
		if (dm2021_AddGroupRGBBulb != null) {
			dm2021_AddGroupRGBBulb.Destroy();
			dm2021_AddGroupRGBBulb = null;
		}
		if (dm2022_DeleteGroupRGBBulb != null) {
			dm2022_DeleteGroupRGBBulb.Destroy();
			dm2022_DeleteGroupRGBBulb = null;
		}
		if (dm2023_EditGroupRGBBulb != null) {
			dm2023_EditGroupRGBBulb.Destroy();
			dm2023_EditGroupRGBBulb = null;
		}
		if (dm2024_ListRGBBulb != null) {
			dm2024_ListRGBBulb.Destroy();
			dm2024_ListRGBBulb = null;
		}
		if (dm2025_ListRGBBulbByGroup != null) {
			dm2025_ListRGBBulbByGroup.Destroy();
			dm2025_ListRGBBulbByGroup = null;
		}
		if (dm2026_EditRGBBulb != null) {
			dm2026_EditRGBBulb.Destroy();
			dm2026_EditRGBBulb = null;
		}
		if (dm2027_DeleteRGBBulb != null) {
			dm2027_DeleteRGBBulb.Destroy();
			dm2027_DeleteRGBBulb = null;
		}
		handler.removeCallbacksAndMessages(null);
		instance = null;
	}

	private clsMgrRGBBulb() {
		// Every manager gets this same listener, so the results of all eight requests go through
		// one handler and are told apart by msg.what.
		clsDataManager.UpdateDataListener udl = new clsDataManager.UpdateDataListener() {
			@Override
			public void OnUpdateData(clsDataManager dm, int UpdateType, Object objParam) {
				// PutHandleMessage expects element 0 to be a header map with what, UpdateType and
				// WinId keys, and an optional payload in element 1.
				PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId, UpdateType, objParam, dm.iWindId));
			}
		};

		dm2020_ListGroupRGBBulb = new clsDataManager((short) 2020);
		dm2020_ListGroupRGBBulb.SetOnUpdateDataListener(udl);

		dm2021_AddGroupRGBBulb = new clsDataManager((short) 2021);
		dm2021_AddGroupRGBBulb.SetOnUpdateDataListener(udl);
		dm2022_DeleteGroupRGBBulb = new clsDataManager((short) 2022);
		dm2022_DeleteGroupRGBBulb.SetOnUpdateDataListener(udl);
		dm2023_EditGroupRGBBulb = new clsDataManager((short) 2023);
		dm2023_EditGroupRGBBulb.SetOnUpdateDataListener(udl);
		dm2024_ListRGBBulb = new clsDataManager((short) 2024);
		dm2024_ListRGBBulb.SetOnUpdateDataListener(udl);
		dm2025_ListRGBBulbByGroup = new clsDataManager((short) 2025);
		dm2025_ListRGBBulbByGroup.SetOnUpdateDataListener(udl);
		dm2026_EditRGBBulb = new clsDataManager((short) 2026);
		dm2026_EditRGBBulb.SetOnUpdateDataListener(udl);
		dm2027_DeleteRGBBulb = new clsDataManager((short) 2027);
		dm2027_DeleteRGBBulb.SetOnUpdateDataListener(udl);

		// Empty tables with the 2020 and 2024 schemas, so lookups and icon drawing work before the
		// first reply arrives.
		dtGroup = clsGlobal.CreateSpecificDataSchema(2020);
		dtRGBBulb = clsGlobal.CreateSpecificDataSchema(2024);

	}

	private void PutHandleMessage(Object[] obj) {
		PutHandleMessage(obj, 0);
	}

	/**
	 * Each header value is parsed through toString, so it may be a number or a numeric string; a
	 * missing key throws NullPointerException. A delay of 0 sends at once, and any other value
	 * goes through sendMessageDelayed.
	 */
	private void PutHandleMessage(Object[] obj, long DelayMilis) {
		@SuppressWarnings("unchecked")
		Map<String, Object> Header = (Map<String, Object>) obj[0];
		Message msg = handler.obtainMessage();
		msg.what = Integer.parseInt(Header.get("what").toString());
		msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
		msg.arg2 = Integer.parseInt(Header.get("WinId").toString());
		if (obj.length > 1) {
			msg.obj = (Object) obj[1];
		}
		if (DelayMilis == 0) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, DelayMilis);
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that builds the
	 * instance, and every result is handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HandleMsg(msg);
		};
	};

	/**
	 * Dispatches on msg.what, whose cases match the codes passed to the manager constructors; each
	 * case does nothing when arg1 is 20003.
	 */
	private void HandleMsg(Message msg) {
		clsDataTable dt;

		switch (msg.what) {

		case 2020:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// Copied because the payload table is destroyed at the end of this method.
				dtGroup = dt.Copy();
				if (clsGlobal.ActiveFragment != null) {
					clsGlobal.ActiveFragment.OnUpdateGroupRGBBulb();
				}
			}
			break;

		case 2021:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// Only the first row's SuccessFlag is read; on Y the whole group list is requested
				// again and the following 2020 reply refreshes the cache.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					RequestListGroup();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
				}
			}
			break;

		case 2022:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					RequestListGroup();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00055"));
				}
			}
			break;

		case 2023:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					RequestListGroup();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
				}
			}
			break;

		case 2024:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				dtRGBBulb = dt.Copy();
				if (clsGlobal.ActiveFragment != null) {
					clsGlobal.ActiveFragment.OnUpdateRGBBulb();
				}
			}
			break;

		case 2025:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// One group's bulbs: merged into the cache by key, the other groups' rows stay.
				dt.CopyTo(dtRGBBulb);
				if (clsGlobal.ActiveFragment != null) {
					clsGlobal.ActiveFragment.OnUpdateRGBBulb();
				}
			}
			break;

		case 2026:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					// A successful bulb edit is followed by a full bulb list request (2024), not a
					// per-group one.
					RequestListRGBBulb();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
				}
			}
			break;

		case 2027:
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
					RequestListRGBBulb();
				} else {
					clsGlobal.Toast(clsGlobal.Kamus("Err00055"));
				}
			}
			break;
		}

		// Every table payload is destroyed after dispatch, skipped 20003 messages included, so no
		// cache may keep a reference to msg.obj.
		if (msg.obj != null) {
			if (msg.obj instanceof clsDataTable) {
				dt = (clsDataTable) msg.obj;
				dt.Destroy();
			}
		}
		msg.obj = null;

	}

	/**
	 * Sets an empty parameter array; unlike the add, edit and delete calls, it does not call
	 * UnsetAll first.
	 */
	public void RequestListGroup() {
		dm2020_ListGroupRGBBulb.Set(new Object[0]);
	}

	/**
	 * Each request's parameters sit in one nested array, here {GroupName, RoomId}; the reply comes
	 * back as case 2021.
	 */
	public void AddGroup(String GroupName, int RoomId) {
		dm2021_AddGroupRGBBulb.UnsetAll();
		dm2021_AddGroupRGBBulb.Set(new Object[] { new Object[] { GroupName, RoomId } });
	}

	/**
	 * Inserts a group row straight into the cache with State 0, without a request or a fragment
	 * notification; the row lasts until the next 2020 reply replaces dtGroup.
	 */
	public void AddGroupLocally(int GroupId, String GroupName, int RoomId) {

		clsDataTable.DataRow drNew = dtGroup.NewRow();
		drNew.SetData("PrimaryKey", GroupId);
		drNew.SetData("GroupId", GroupId);
		drNew.SetData("GroupName", GroupName);
		drNew.SetData("RoomId", RoomId);
		drNew.SetData("State", 0);
		dtGroup.AddRows(drNew);

	}

	/**
	 * Like AddGroupLocally but for dtRGBBulb, keyed by the bulb id; the next 2024 reply drops the
	 * row.
	 */
	public void AddRGBLedLocally(long RGBBulbId, String RGBBulbName, int State ,int GroupId, int RoomId) {

		clsDataTable.DataRow drNew = dtRGBBulb.NewRow();
		drNew.SetData("PrimaryKey", RGBBulbId);
		drNew.SetData("RGBLEDId", RGBBulbId);
		drNew.SetData("RGBLEDName", RGBBulbName);
		drNew.SetData("GroupId", GroupId);
		drNew.SetData("State", State);
		drNew.SetData("RoomId", RoomId);
		dtRGBBulb.AddRows(drNew);

	}

	public void DeleteGroup(int GroupId) {
		dm2022_DeleteGroupRGBBulb.UnsetAll();
		dm2022_DeleteGroupRGBBulb.Set(new Object[] { new Object[] { GroupId } });
	}

	public void EditGroup(int GroupId, String GroupName, int RoomId) {
		dm2023_EditGroupRGBBulb.UnsetAll();
		dm2023_EditGroupRGBBulb.Set(new Object[] { new Object[] { GroupId, GroupName, RoomId } });
	}

	public void RequestListRGBBulb() {
		dm2024_ListRGBBulb.Set(new Object[0]);
	}

	public void RequestListRGBBulb(int GroupId) {
		dm2025_ListRGBBulbByGroup.Set(new Object[] { new Object[] { GroupId } });
	}

	/**
	 * Wraps the one bulb in a Vector and sends its size first, so the parameter is {1, [{id, name,
	 * group, room}]}.
	 */
	public void EditRGBBulb(long RGBBulbId, String RGBBulbName, int GroupId, int RoomId) {
		dm2026_EditRGBBulb.UnsetAll();
		Vector vecParam = new Vector();
		vecParam.add(new Object[] { RGBBulbId, RGBBulbName, GroupId, RoomId });
		dm2026_EditRGBBulb.Set(new Object[] { new Object[] { vecParam.size(), vecParam } });
	}

	public void DeleteRGBBulb(long RGBBulbId) {
		dm2027_DeleteRGBBulb.UnsetAll();
		dm2027_DeleteRGBBulb.Set(new Object[] { new Object[] { RGBBulbId } });
	}

	/**
	 * Returns an empty string for an unknown group; group 1 gets a fixed label from
	 * clsGlobal.Kamus instead of its stored name.
	 */
	public String GetGroupName(int GroupId) {
		String result = "";
		clsDataTable.DataRow drFind = dtGroup.Find(GroupId);
		if (drFind != null) {
			if (GroupId == 1) {
				result = clsGlobal.Kamus("New LED RGB Group");
			} else {
				result = drFind.GetData("GroupName").toString();
			}
		}
		return result;
	}

	/**
	 * This int overload looks up a group, while GetRoomId(long) looks up a bulb; an int argument
	 * picks this one, so a bulb id must be passed as a long, e.g. GetRoomId(5L).
	 */
	public int GetRoomId(int GroupId) {
		int result = -1;
		clsDataTable.DataRow drFind = dtGroup.Find(GroupId);
		if (drFind != null) {
			// The cast unboxes the stored value and throws ClassCastException unless it is an
			// Integer.
			result = (int) drFind.GetData("RoomId");
		}
		return result;
	}

	/**
	 * Counts cached groups whose RoomId equals the argument; 0 when none match.
	 */
	public int GetGroupQtyByRoom(int RoomId) {
		int iCount = 0;
		List<clsDataTable.DataRow> li = dtGroup.Select("RoomId", RoomId);
		iCount = li.size();
		return iCount;
	}

	/**
	 * Returns -1 when the bulb is not in the cache.
	 */
	public int GetGroupId(long RGBBulbId) {
		int result = -1;
		clsDataTable.DataRow drFind = dtRGBBulb.Find(RGBBulbId);
		if (drFind != null) {
			result = (int) drFind.GetData("GroupId");
		}
		return result;
	}

	public int GetRoomId(long RGBBulbId) {
		int result = -1;
		clsDataTable.DataRow drFind = dtRGBBulb.Find(RGBBulbId);
		if (drFind != null) {
			result = (int) drFind.GetData("RoomId");
		}
		return result;
	}

	public String GetRGBBulbName(long RGBBulbId) {
		String result = "";
		clsDataTable.DataRow drFind = dtRGBBulb.Find(RGBBulbId);
		if (drFind != null) {
			result = drFind.GetData("RGBLEDName").toString();
		}
		return result;
	}

	/**
	 * Any code outside 0 to 3 yields an empty string.
	 */
	public String GetGroupSendTypeDesc(int iSendType) {
		String s = "";
		switch (iSendType) {
		case SEND_TYPE_WHITE:
			s = clsGlobal.Kamus("label00074");
			break;
		case SEND_TYPE_SINGLE:
			s = clsGlobal.Kamus("label00063");
			break;
		case SEND_TYPE_GRADIENT:
			s = clsGlobal.Kamus("label00065");
			break;
		case SEND_TYPE_JUMP:
			s = clsGlobal.Kamus("label00064");
			break;
		}
		return s;
	}
	
	public void DrawGroupIcon(int GroupId, View vParent) {
		DrawGroupIcon(GroupId, vParent, dtGroup, "State");
	}
	
	/**
	 * Reads any table and state column, so callers can draw rows that are not in the cache. States
	 * 0 to 3 only toggle the on overlay (visible for 1), then set the normal group icon and hide
	 * the inactive overlay. State 4 shows the new-group icon with the inactive overlay and returns
	 * early. Any other state leaves the on overlay unchanged. Nothing is drawn when the id is not
	 * found.
	 */
	public void DrawGroupIcon(int GroupId, View vParent, clsDataTable dtReference, String StateColumnName) {
		clsDataTable.DataRow dr = dtReference.Find(GroupId);
		if (dr != null) {
			ImageView imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_on);
			int DeviceState = (int) dr.GetData(StateColumnName);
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
				imgIcon.setVisibility(View.INVISIBLE);
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
				imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb_group_new));
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
				imgIcon.setVisibility(View.VISIBLE);
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_recognize);
				imgIcon.setVisibility(View.INVISIBLE);
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_low_bat);
				imgIcon.setVisibility(View.INVISIBLE);
				return;
			}
			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
			imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb_group));
			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
			imgIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	public void DrawRGBBulbIcon(long RGBBulbId, View vParent) {
		DrawRGBBulbIcon(RGBBulbId, vParent, dtRGBBulb, "State");
	}
	
	/**
	 * Follows the same state rules as DrawGroupIcon, using the bulb icons.
	 */
	public void DrawRGBBulbIcon(long RGBBulbId, View vParent, clsDataTable dtReference, String StateColumnName) {
		clsDataTable.DataRow dr = dtReference.Find(RGBBulbId);
		if (dr != null) {
			ImageView imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_on);
			int DeviceState = (int) dr.GetData(StateColumnName);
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
				imgIcon.setVisibility(View.INVISIBLE);
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
				imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb_new));
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
				imgIcon.setVisibility(View.VISIBLE);
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_recognize);
				imgIcon.setVisibility(View.INVISIBLE);
				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_low_bat);
				imgIcon.setVisibility(View.INVISIBLE);
				return;
			}
			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
			imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.home_rgb));
			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
			imgIcon.setVisibility(View.INVISIBLE);
		}
	}

}
