/*
 * Keeps one shared instance that caches sensor tables and sends sensor requests through ten
 * clsDataManager objects, each built with a numeric code. One update listener turns every manager
 * reply into an Android Message on a single Handler, and HandleMsg switches on that code. List
 * replies replace or merge into dtSensor, dtDeviceState, dtNotification and dtPanic. Set, delete
 * and edit replies check a SuccessFlag and either re-request the affected list or show a localized
 * error toast. Batched per-mode list requests count replies so the active fragment is refreshed
 * once per batch, and onDestroy releases the managers and clears the shared instance.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class clsMgrSensor {
	/**
	 * Sensor type codes held in a sensor row's "SensorType" column; GetSensorTypeDesc and
	 * GetSensorIcon switch on them, and any other byte falls to "Unknown Sensor" or the
	 * ic_launcher drawable.
	 */
	public static final byte ST_SMOKE_DETECTOR = (byte) 0x21;
	public static final byte ST_GAS_SENSOR = (byte) 0x22;
	public static final byte ST_MOTION_SENSOR = (byte) 0x23;
	public static final byte ST_TEMPERATURE_SENSOR = (byte) 0x24;
	public static final byte ST_CURTAIN_MONITORING = (byte) 0x25;
	public static final byte ST_SOUND_SENSOR = (byte) 0x26;
	public static final byte ST_MICROWAVE_AND_INFRARED_SENSOR = (byte) 0x27;
	public static final byte ST_PM25_SENSOR = (byte) 0x28;
	public static final byte ST_FORMALDEHYDE_SENSOR = (byte) 0x29;
	public static final byte ST_VIBRATION_SENSOR = (byte) 0x2A;
	public static final byte ST_MAGNETIC_SENSOR = (byte) 0x2B;

	/**
	 * Created on first GetInstance and set back to null by onDestroy, so the next GetInstance
	 * after a destroy builds fresh managers and empty tables.
	 */
	public static clsMgrSensor instance;

	public static clsMgrSensor GetInstance() {
		if (instance == null) {
			instance = new clsMgrSensor();
		}
		return instance;
	}

	/**
	 * Destroys and nulls each manager that is still set, then drops pending handler messages so no
	 * queued reply reaches HandleMsg after teardown, and finally clears the shared instance. Keep
	 * no reference to the old instance afterwards: its manager fields are null, so its request
	 * methods would throw NullPointerException.
	 */
	public void onDestroy() {
		if (dm2016_ListSensor != null) {
			dm2016_ListSensor.Destroy();
			dm2016_ListSensor = null;
		}
		if (dm2017_DeleteSensor != null) {
			dm2017_DeleteSensor.Destroy();
			dm2017_DeleteSensor = null;
		}
		if (dm2018_EditSensor != null) {
			dm2018_EditSensor.Destroy();
			dm2018_EditSensor = null;
		}
		if (dm2040_ListDevicePerMode != null) {
			dm2040_ListDevicePerMode.Destroy();
			dm2040_ListDevicePerMode = null;
		}
		if (dm2041_ListNotificationPerMode != null) {
			dm2041_ListNotificationPerMode.Destroy();
			dm2041_ListNotificationPerMode = null;
		}
		if (dm2043_SetDevicePerMode != null) {
			dm2043_SetDevicePerMode.Destroy();
			dm2043_SetDevicePerMode = null;
		}
		if (dm2033_SetNotificationPerMode != null) {
			dm2033_SetNotificationPerMode.Destroy();
			dm2033_SetNotificationPerMode = null;
		}
		if (dm2068_SetCameraPerMode != null) {
			dm2068_SetCameraPerMode.Destroy();
			dm2068_SetCameraPerMode = null;
		}
		if (dm2090_SetPanicPerMode != null) {
			dm2090_SetPanicPerMode.Destroy();
			dm2090_SetPanicPerMode = null;
		}
		if (dm2091_ListPanicPerMode != null) {
			dm2091_ListPanicPerMode.Destroy();
			dm2091_ListPanicPerMode = null;
		}

		// A null token removes every pending callback and message posted to this handler.
		handler.removeCallbacksAndMessages(null);
		instance = null;
	}

	/**
	 * One listener is attached to every manager. It wraps each update into a handler message built
	 * from the manager's iViewId, the update type, the payload and iWindId, so HandleMsg runs on
	 * the handler's looper thread rather than on the thread that called OnUpdateData.
	 */
	private clsMgrSensor() {
		clsDataManager.UpdateDataListener udl = new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(clsDataManager dm, int UpdateType,
					Object objParam) {
				PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId,
						UpdateType, objParam, dm.iWindId));
			}
		};

		// HandleMsg's case labels use the same numbers that are passed to these constructors.
		dm2016_ListSensor = new clsDataManager((short) 2016);
		dm2016_ListSensor.SetOnUpdateDataListener(udl);

		dm2017_DeleteSensor = new clsDataManager((short) 2017);
		dm2017_DeleteSensor.SetOnUpdateDataListener(udl);

		dm2018_EditSensor = new clsDataManager((short) 2018);
		dm2018_EditSensor.SetOnUpdateDataListener(udl);

		dm2040_ListDevicePerMode = new clsDataManager((short) 2040);
		dm2040_ListDevicePerMode.SetOnUpdateDataListener(udl);

		dm2041_ListNotificationPerMode = new clsDataManager((short) 2041);
		dm2041_ListNotificationPerMode.SetOnUpdateDataListener(udl);

		dm2043_SetDevicePerMode = new clsDataManager((short) 2043);
		dm2043_SetDevicePerMode.SetOnUpdateDataListener(udl);

		dm2033_SetNotificationPerMode = new clsDataManager((short) 2033);
		dm2033_SetNotificationPerMode.SetOnUpdateDataListener(udl);

		dm2068_SetCameraPerMode = new clsDataManager((short) 2068);
		dm2068_SetCameraPerMode.SetOnUpdateDataListener(udl);

		dm2090_SetPanicPerMode = new clsDataManager((short) 2090);
		dm2090_SetPanicPerMode.SetOnUpdateDataListener(udl);

		dm2091_ListPanicPerMode = new clsDataManager((short) 2091);
		dm2091_ListPanicPerMode.SetOnUpdateDataListener(udl);

		// Empty tables built from the list schemas. dtSensor is later swapped for a copy of each
		// list reply, while dtDeviceState, dtNotification and dtPanic are never reassigned and are
		// filled in place with CopyTo.
		dtSensor = clsGlobal.CreateSpecificDataSchema(2016);

		dtDeviceState = clsGlobal.CreateSpecificDataSchema(2040);

		dtNotification = clsGlobal.CreateSpecificDataSchema(2041);

		dtPanic = clsGlobal.CreateSpecificDataSchema(2091);
	}

	/**
	 * Each manager serves one request kind; all are created in the constructor and destroyed in
	 * onDestroy.
	 */
	private clsDataManager dm2016_ListSensor;
	private clsDataManager dm2017_DeleteSensor;
	private clsDataManager dm2018_EditSensor;
	private clsDataManager dm2040_ListDevicePerMode;
	private clsDataManager dm2041_ListNotificationPerMode;
	private clsDataManager dm2043_SetDevicePerMode;
	private clsDataManager dm2033_SetNotificationPerMode;
	private clsDataManager dm2068_SetCameraPerMode;
	private clsDataManager dm2090_SetPanicPerMode;
	private clsDataManager dm2091_ListPanicPerMode;

	/**
	 * Public caches filled from replies or by the ...Locally methods; the lookup methods below
	 * find rows in them by key.
	 */
	public clsDataTable dtSensor;
	public clsDataTable dtDeviceState;
	public clsDataTable dtNotification;
	public clsDataTable dtPanic;

	private void PutHandleMessage(Object[] obj) {
		PutHandleMessage(obj, 0);
	}

	/**
	 * obj[0] must be a map whose "what", "UpdateType" and "WinId" values print as integers,
	 * otherwise parseInt throws NumberFormatException. They become what, arg1 and arg2, and
	 * obj[1], when present, becomes msg.obj. A zero delay sends at once; any other value delays by
	 * that many milliseconds.
	 */
	private void PutHandleMessage(Object[] obj, long DelayMilis) {
		Map<String, Object> Header = (Map<String, Object>) obj[0];

		Message msg = handler.obtainMessage();
		msg.what = Integer.parseInt(Header.get("what").toString());
		msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
		msg.arg2 = Integer.parseInt(Header.get("WinId").toString());
		if (obj.length > 1)
			msg.obj = obj[1];

		if (DelayMilis == 0)
			handler.sendMessage(msg);
		else
			handler.sendMessageDelayed(msg, DelayMilis);
	}

	/**
	 * Built by a field initializer, so it exists before the constructor body attaches listeners.
	 * With no Looper argument it binds to the looper of the thread that first calls GetInstance.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			HandleMsg(msg);
		}
	};

	/**
	 * arg1 carries the update type, and every case reads the payload only when that type is not
	 * 20003. The payload table is destroyed after the switch in all cases, so a case that keeps
	 * data must copy it first: 2016 uses Copy, and the list cases use CopyTo into the cached
	 * tables.
	 */
	private void HandleMsg(Message msg) {
		clsDataTable dt;
		clsDataTable.DataRow dr;

		switch (msg.what) {
		case 2016: {
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// The copy survives the Destroy at the end of this method; the fragment is
				// notified only when one is active.
				dtSensor = dt.Copy();

				if (clsGlobal.ActiveFragment != null)
					clsGlobal.ActiveFragment.OnUpdateSensor();
			}
			break;
		}
		case 2017: {
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// A SuccessFlag of "Y" in row 0 of the delete reply triggers a fresh sensor list
				// so dtSensor reflects the deletion; any other value shows the localized Err00055
				// text.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y"))
					RequestListSensor();
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00055"));
			}
			break;
		}
		case 2018: {
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// An edit reply follows the same pattern as delete, but shows Err00053 on failure.
				if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y"))
					RequestListSensor();
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
			}
			break;
		}
		case 2033: {
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				dr = dt.GetDataRows(0);
				// The notification set reply echoes SensorId, ModeName and State, so only that one
				// mode/state pair is fetched again. The casts require those columns to hold Long,
				// String and Integer values, otherwise a ClassCastException is thrown.
				if (dr.GetData("SuccessFlag").equals("Y"))
					GetNotificationPerMode((long) dr.GetData("SensorId"),
							(String) dr.GetData("ModeName"),
							(int) dr.GetData("State"));
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
			}
			break;
		}
		case 2040: {
			if (msg.arg1 != 20003) {
				// Counted before the payload is read. The fragment refreshes only when the count
				// equals iSentDevice: for example, with 3 modes GetDeviceAllMode sets iSentDevice
				// to 6, and the refresh fires on the sixth counted reply. Replies of type 20003
				// are not counted.
				iRecDevice++;
				dt = (clsDataTable) msg.obj;
				// dtDeviceState is not cleared here. GetDeviceAllMode clears it before a batch,
				// and GetDevicePerMode deletes the one old row.
				dt.CopyTo(dtDeviceState);
				if (clsGlobal.ActiveFragment != null
						&& iRecDevice == iSentDevice)
					clsGlobal.ActiveFragment.OnUpdateSensor();
			}
			break;
		}
		case 2041: {
			if (msg.arg1 != 20003) {
				iRecNotification++;
				dt = (clsDataTable) msg.obj;
				dt.CopyTo(dtNotification);
				if (clsGlobal.ActiveFragment != null
						&& iRecNotification == iSentNotification)
					clsGlobal.ActiveFragment.OnUpdateSensor();
			}
			break;
		}
		case 2043: {
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				dr = dt.GetDataRows(0);
				// After a successful device set, GetDevicePerMode drops the cached row for that
				// key and requests it again.
				if (dr.GetData("SuccessFlag").equals("Y"))
					GetDevicePerMode((long) dr.GetData("SensorId"),
							(String) dr.GetData("ModeName"),
							(int) dr.GetData("State"));
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
			}
			break;
		}
		case 2068: {
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// A camera set reply is refreshed through the device list (2040); there is no
				// separate camera list.
				dr = dt.GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y"))
					GetDevicePerMode((long) dr.GetData("SensorId"),
							(String) dr.GetData("ModeName"),
							(int) dr.GetData("State"));
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
			}
			break;
		}
		case 2090: {
			if (msg.arg1 != 20003) {
				dt = (clsDataTable) msg.obj;
				// After a successful panic set, GetMFBPerMode reloads that pair into dtPanic
				// through list 2091.
				dr = dt.GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("Y"))
					GetMFBPerMode((long) dr.GetData("SensorId"),
							(String) dr.GetData("ModeName"),
							(int) dr.GetData("State"));
				else
					clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
			}
			break;
		}
		case 2091: {
			if (msg.arg1 != 20003) {
				// Uses the same counting scheme as case 2040, checked against iSentMFB.
				iRecMFB++;
				dt = (clsDataTable) msg.obj;
				dt.CopyTo(dtPanic);
				if (clsGlobal.ActiveFragment != null && iRecMFB == iSentMFB)
					clsGlobal.ActiveFragment.OnUpdateSensor();
			}
			break;
		}
		}

		// This runs for every message, including type-20003 updates and codes with no case.
		// Clearing msg.obj leaves the recycled Message holding no table.
		if (msg.obj != null && msg.obj instanceof clsDataTable)
			((clsDataTable) msg.obj).Destroy();
		msg.obj = null;
	}

	/**
	 * Sends the list request with an empty parameter array and, unlike the other requests, without
	 * calling UnsetAll first. The 2016 reply replaces dtSensor as a whole.
	 */
	public void RequestListSensor() {
		dm2016_ListSensor.Set(new Object[] {});
	}

	/**
	 * Adds a row straight into dtSensor without any request. PrimaryKey is set to SensorId so the
	 * lookups' Find(SensorId) can locate it. The next list reply replaces dtSensor entirely, so a
	 * local-only row remains only if that reply contains it.
	 */
	public void AddSensorLocally(long SensorId, String SensorName, int RoomId,
			byte SensorType) {
		clsDataTable.DataRow drNew = dtSensor.NewRow();
		drNew.SetData("PrimaryKey", SensorId);
		drNew.SetData("SensorId", SensorId);
		drNew.SetData("SensorName", SensorName);
		drNew.SetData("RoomId", RoomId);
		drNew.SetData("SensorType", SensorType);
		dtSensor.AddRows(drNew);
	}

	public void DeleteSensor(long SensorId) {
		// UnsetAll is called before every single-shot Set in this class. The parameters go in as
		// one inner array, one row per request.
		dm2017_DeleteSensor.UnsetAll();
		dm2017_DeleteSensor.Set(new Object[] { new Object[] { SensorId } });
	}

	/**
	 * Sends id, name and room as one row; a successful 2018 reply triggers RequestListSensor.
	 */
	public void EditSensor(long SensorId, String SensorName, int RoomId) {
		dm2018_EditSensor.UnsetAll();
		dm2018_EditSensor.Set(new Object[] { new Object[] { SensorId,
				SensorName, RoomId } });
	}

	/**
	 * Builds a dtDeviceState row keyed by the string "SensorId|ModeName|State", the same form
	 * GetDevicePerMode and GetOnOffNotCount pass to Find. For example, SensorId 5, mode "Home" and
	 * state 1 give "5|Home|1". The three nested tables hold fixed values.
	 */
	public void AddDeviceForSensorLocally(long SensorId, String ModeName,
			int SensorState) {
		clsDataTable.DataRow drNew = dtDeviceState.NewRow();
		clsDataTable dtGroupRGBLED;
		clsDataTable dtACDevice;
		clsDataTable dtDevice;
		clsDataTable dtColor;

		drNew.SetData("SensorId", SensorId);
		drNew.SetData("ModeName", ModeName);
		drNew.SetData("State", SensorState);
		drNew.SetData(
				"Primarykey",
				drNew.GetData("SensorId").toString() + "|"
						+ drNew.GetData("ModeName").toString() + "|"
						+ drNew.GetData("State").toString());

		// iNoData is fixed at 1 in every loop here, so each nested table gets exactly one row.
		// This group has State 1, and its single colour has Red 0xff (255) with Green and Blue 0.
		dtGroupRGBLED = clsGlobal.CreateSpecificDataSchema(20371);
		drNew.SetData("NoGroupRGBLED", dtGroupRGBLED);
		for (int i = 0, iNoData = 1; i < iNoData; i++) {
			clsDataTable.DataRow drNew2 = dtGroupRGBLED.NewRow();
			drNew2.SetData("GroupId", 1);
			drNew2.SetData("State", 1);
			drNew2.SetData("Type", 0);

			dtColor = clsGlobal.CreateSpecificDataSchema(203711);
			drNew2.SetData("NoColor", dtColor);
			for (int j = 0, iNoData2 = 1; j < iNoData2; j++) {
				clsDataTable.DataRow drNew3 = dtColor.NewRow();
				drNew3.SetData("Red", 0xff);
				drNew3.SetData("Green", 0);
				drNew3.SetData("Blue", 0);
				dtColor.AddRows(drNew3);
			}
			drNew2.SetData("PrimaryKey", drNew2.GetData("GroupId"));
			dtGroupRGBLED.AddRows(drNew2);
		}

		// One AC row with DeviceId 31 and every setting 1. GetOnOffNotCount counts it as on,
		// because its State is 1.
		dtACDevice = clsGlobal.CreateSpecificDataSchema(20372);
		drNew.SetData("NoACDevice", dtACDevice);
		for (int i = 0, iNoData = 1; i < iNoData; i++) {
			clsDataTable.DataRow drNew2 = dtACDevice.NewRow();
			drNew2.SetData("DeviceId", 31);
			drNew2.SetData("State", 1);
			drNew2.SetData("Mode", 1);
			drNew2.SetData("Temperature", 1);
			drNew2.SetData("FanSpeed", 1);
			drNew2.SetData("Swing", 1);
			drNew2.SetData("PrimaryKey", drNew2.GetData("DeviceId"));
			dtACDevice.AddRows(drNew2);
		}

		// One plain device row with DeviceId 27 and Command 0, which counts as off. For this key,
		// GetOnOffNotCount therefore returns iOn 2 and iOff 1.
		dtDevice = clsGlobal.CreateSpecificDataSchema(20373);
		drNew.SetData("NoDevice", dtDevice);
		for (int i = 0, iNoData = 1; i < iNoData; i++) {
			clsDataTable.DataRow drNew2 = dtDevice.NewRow();
			drNew2.SetData("DeviceId", 27);
			drNew2.SetData("Command", 0);
			drNew2.SetData("PrimaryKey", drNew2.GetData("DeviceId"));
			dtDevice.AddRows(drNew2);
		}
		dtDeviceState.AddRows(drNew);
	}

	/**
	 * Uses the same "id|mode|state" key. Levels 1 and 2 get one user each, and levels 3 to 5 get
	 * empty tables of the same schema, so GetOnOffNotCount reports iNotification 2 for this key.
	 */
	public void AddNotificationForSensorLocally(long SensorId, String ModeName,
			int SensorState) {
		clsDataTable.DataRow drNew = dtNotification.NewRow();
		clsDataTable dtUser1stLevel;
		clsDataTable dtUser2ndLevel;
		clsDataTable dtUser3rdLevel;
		clsDataTable dtUser4thLevel;
		clsDataTable dtUser5thLevel;

		drNew.SetData("SensorId", SensorId);
		drNew.SetData("ModeName", ModeName);
		drNew.SetData("State", SensorState);
		drNew.SetData(
				"Primarykey",
				drNew.GetData("SensorId").toString() + "|"
						+ drNew.GetData("ModeName").toString() + "|"
						+ drNew.GetData("State").toString());

		dtUser1stLevel = clsGlobal.CreateSpecificDataSchema(20411);
		drNew.SetData("NoUser1stLevel", dtUser1stLevel);
		for (int i = 0, iNoData = 1; i < iNoData; i++) {
			clsDataTable.DataRow drNew2 = dtUser1stLevel.NewRow();
			drNew2.SetData("UserId", "UserOne");
			drNew2.SetData("PrimaryKey", drNew2.GetData("UserId"));
			dtUser1stLevel.AddRows(drNew2);
		}

		dtUser2ndLevel = clsGlobal.CreateSpecificDataSchema(20411);
		drNew.SetData("NoUser2ndLevel", dtUser2ndLevel);
		for (int i = 0, iNoData = 1; i < iNoData; i++) {
			clsDataTable.DataRow drNew2 = dtUser2ndLevel.NewRow();
			drNew2.SetData("UserId", "UserTwo");
			drNew2.SetData("PrimaryKey", drNew2.GetData("UserId"));
			dtUser2ndLevel.AddRows(drNew2);
		}

		dtUser3rdLevel = clsGlobal.CreateSpecificDataSchema(20411);
		drNew.SetData("NoUser3rdLevel", dtUser3rdLevel);

		dtUser4thLevel = clsGlobal.CreateSpecificDataSchema(20411);
		drNew.SetData("NoUser4thLevel", dtUser4thLevel);

		dtUser5thLevel = clsGlobal.CreateSpecificDataSchema(20411);
		drNew.SetData("NoUser5thLevel", dtUser5thLevel);
		dtNotification.AddRows(drNew);
	}

	/**
	 * Expected and received counts of device-list replies. GetDeviceAllMode and GetDevicePerMode
	 * both reset them, so starting one discards the other's progress.
	 */
	private int iSentDevice;
	private int iRecDevice;

	/**
	 * Clears the cache and sends two requests per mode row in clsMgrMode's dtMode, for state 1 and
	 * then state 0; for example, 4 modes give 8 requests and iSentDevice 8. With no modes nothing
	 * is sent and iSentDevice is 0, and because a counted reply makes iRecDevice at least 1, no
	 * refresh follows. Each mode row's ModeName must be non-null for toString.
	 */
	public void GetDeviceAllMode(long SensorId) {
		clsDataTable.DataRow dr;
		dtDeviceState.Clear();
		iSentDevice = clsMgrMode.GetInstance().dtMode.Count() * 2;
		iRecDevice = 0;
		for (int i = 0; i < clsMgrMode.GetInstance().dtMode.Count(); i++) {
			dr = clsMgrMode.GetInstance().dtMode.GetDataRows(i);
			dm2040_ListDevicePerMode.Set(new Object[] { new Object[] {
					SensorId, dr.GetData("ModeName").toString(), 1 } });
			dm2040_ListDevicePerMode.Set(new Object[] { new Object[] {
					SensorId, dr.GetData("ModeName").toString(), 0 } });
		}
	}

	/**
	 * Deletes only the cached row for this key, for example "5|Away|0", leaving other modes in
	 * place, then sends one request. The reply is merged back into the table by CopyTo.
	 */
	public void GetDevicePerMode(long SensorId, String ModeName, int SensorState) {
		clsDataTable.DataRow dr;

		iSentDevice = 1;
		iRecDevice = 0;

		dr = dtDeviceState.Find(SensorId + "|" + ModeName + "|" + SensorState);
		if (dr != null) {
			dtDeviceState.DeleteRows(dr);
		}

		dm2040_ListDevicePerMode.UnsetAll();
		dm2040_ListDevicePerMode.Set(new Object[] { new Object[] { SensorId,
				ModeName, SensorState } });
	}

	/**
	 * Counters for notification-list replies (2041), used the same way as the device counters.
	 */
	private int iSentNotification;
	private int iRecNotification;

	/**
	 * Follows the same two-requests-per-mode scheme as GetDeviceAllMode, applied to
	 * dtNotification.
	 */
	public void GetNotificationAllMode(long SensorId) {
		clsDataTable.DataRow dr;
		dtNotification.Clear();
		iSentNotification = clsMgrMode.GetInstance().dtMode.Count() * 2;
		iRecNotification = 0;
		for (int i = 0; i < clsMgrMode.GetInstance().dtMode.Count(); i++) {
			dr = clsMgrMode.GetInstance().dtMode.GetDataRows(i);
			dm2041_ListNotificationPerMode.Set(new Object[] { new Object[] {
					SensorId, dr.GetData("ModeName").toString(), 1 } });
			dm2041_ListNotificationPerMode.Set(new Object[] { new Object[] {
					SensorId, dr.GetData("ModeName").toString(), 0 } });
		}
	}

	/**
	 * Resets the counters to one expected reply. Unlike GetDevicePerMode, it does not delete the
	 * cached row first.
	 */
	public void GetNotificationPerMode(long SensorId, String ModeName,
			int SensorState) {
		iSentNotification = 1;
		iRecNotification = 0;

		dm2041_ListNotificationPerMode.UnsetAll();
		dm2041_ListNotificationPerMode.Set(new Object[] { new Object[] {
				SensorId, ModeName, SensorState } });
	}

	/**
	 * Counters for panic-list replies (2091), which fill dtPanic.
	 */
	private int iSentMFB;
	private int iRecMFB;

	/**
	 * Follows the same two-requests-per-mode scheme as GetDeviceAllMode, applied to dtPanic.
	 */
	public void GetMFBAllMode(long SensorId) {
		clsDataTable.DataRow dr;
		dtPanic.Clear();
		iSentMFB = clsMgrMode.GetInstance().dtMode.Count() * 2;
		iRecMFB = 0;
		for (int i = 0; i < clsMgrMode.GetInstance().dtMode.Count(); i++) {
			dr = clsMgrMode.GetInstance().dtMode.GetDataRows(i);
			dm2091_ListPanicPerMode.Set(new Object[] { new Object[] { SensorId,
					dr.GetData("ModeName").toString(), 1 } });
			dm2091_ListPanicPerMode.Set(new Object[] { new Object[] { SensorId,
					dr.GetData("ModeName").toString(), 0 } });
		}
	}

	/**
	 * Sends a single panic-list request and expects one reply.
	 */
	public void GetMFBPerMode(long SensorId, String ModeName, int SensorState) {
		iSentMFB = 1;
		iRecMFB = 0;

		dm2091_ListPanicPerMode.UnsetAll();
		dm2091_ListPanicPerMode.Set(new Object[] { new Object[] { SensorId,
				ModeName, SensorState } });
	}

	/**
	 * Returns the empty string when the sensor is not in dtSensor.
	 */
	public String GetSensorName(long SensorId) {
		String strName;
		clsDataTable.DataRow drFind = dtSensor.Find(SensorId);
		if (drFind != null) {
			strName = drFind.GetData("SensorName").toString();
		} else
			strName = "";
		return strName;
	}

	/**
	 * Returns -1 when the sensor is missing. The cast requires RoomId to be stored as an Integer.
	 */
	public int GetRoomId(long SensorId) {
		int RoomId;
		clsDataTable.DataRow drFind = dtSensor.Find(SensorId);
		if (drFind != null) {
			RoomId = (int) drFind.GetData("RoomId");
		} else
			RoomId = -1;
		return RoomId;
	}

	/**
	 * Resolves the name through clsMgrRoom_s.GetName; returns the empty string when the sensor is
	 * missing.
	 */
	public String GetRoomName(long SensorId) {
		String strName;
		clsDataTable.DataRow drFind = dtSensor.Find(SensorId);
		if (drFind != null) {
			strName = clsMgrRoom_s.GetName((int) drFind.GetData("RoomId"));
		} else
			strName = "";
		return strName;
	}

	/**
	 * Returns a boxed Byte so a missing sensor can be reported as null; callers must check before
	 * unboxing.
	 */
	public Byte GetSensorType(long SensorId) {
		Byte SensorType;
		clsDataTable.DataRow drFind = dtSensor.Find(SensorId);
		if (drFind != null) {
			SensorType = (Byte) drFind.GetData("SensorType");
		} else
			SensorType = null;
		return SensorType;
	}

	/**
	 * Only 0 and 1 are mapped, to localized strings; any other state gives the empty string.
	 */
	public String GetSensorStateDescription(int State) {
		String strStatus;
		switch (State) {
		case 0:
			strStatus = clsGlobal.Kamus("Deactivate");
			break;
		case 1:
			strStatus = clsGlobal.Kamus("Activate");
			break;
		default:
			strStatus = "";
		}
		return strStatus;
	}

	/**
	 * Returns "Unknown Sensor" both for a missing sensor and for an unknown type code. The
	 * missing-sensor text is not passed through Kamus.
	 */
	public String GetSensorTypeDesc(long SensorId) {
		String strSensorDesc;
		clsDataTable.DataRow drFind = dtSensor.Find(SensorId);
		if (drFind != null) {
			strSensorDesc = GetSensorTypeDesc(((Byte) drFind.GetData("SensorType")).byteValue());
		} else
			strSensorDesc = "Unknown Sensor";
		return strSensorDesc;
	}

	/**
	 * Looks up each label through Kamus using its English text as the key.
	 */
	public String GetSensorTypeDesc(byte SensorType) {
		String strSensorDesc;
		switch (SensorType) {
		case ST_SMOKE_DETECTOR:
			strSensorDesc = clsGlobal.Kamus("Smoke Sensor");
			break;
		case ST_GAS_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Gas Sensor");
			break;
		case ST_MOTION_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Motion Sensor");
			break;
		case ST_TEMPERATURE_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Temperature Sensor");
			break;
		case ST_CURTAIN_MONITORING:
			strSensorDesc = clsGlobal.Kamus("Curtain Monitoring");
			break;
		case ST_SOUND_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Sound Sensor");
			break;
		case ST_MICROWAVE_AND_INFRARED_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Microwave & Infrared Sensor");
			break;
		case ST_PM25_SENSOR:
			strSensorDesc = clsGlobal.Kamus("PM2.5 Sensor");
			break;
		case ST_FORMALDEHYDE_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Formaldehyde Sensor");
			break;
		case ST_VIBRATION_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Vibration Sensor");
			break;
		case ST_MAGNETIC_SENSOR:
			strSensorDesc = clsGlobal.Kamus("Magnetic Sensor");
			break;
		default:
			strSensorDesc = "Unknown Sensor";
		}
		return strSensorDesc;
	}

	/**
	 * A missing sensor gives the ic_launcher drawable id; otherwise the result comes from the
	 * type-based overload in its normal state.
	 */
	public int GetSensorIcon(long SensorId) {
		int Icon;
		clsDataTable.DataRow drFind = dtSensor.Find(SensorId);
		if (drFind != null) {
			Icon = GetSensorIcon(((Byte) drFind.GetData("SensorType")).byteValue());
		} else
			Icon = R.drawable.ic_launcher;
		return Icon;
	}

	/**
	 * State 0 selects the normal, not the inactive, icon set.
	 */
	public int GetSensorIcon(byte SensorType) {
		return GetSensorIcon(SensorType, 0);
	}

	/**
	 * Only DeviceState 4 selects the "_inactive" drawables; every other value gives the normal
	 * set. Known types go through clsGlobal.GetImageId, while unknown types return the ic_launcher
	 * id directly.
	 */
	public int GetSensorIcon(byte SensorType, int DeviceState) {
		int Icon;
		switch (DeviceState) {
		case 4:
			switch (SensorType) {
			case ST_SMOKE_DETECTOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_smoke_inactive);
				break;
			case ST_GAS_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_gas_inactive);
				break;
			case ST_MOTION_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_motion_inactive);
				break;
			case ST_TEMPERATURE_SENSOR:
				Icon = clsGlobal
						.GetImageId(R.drawable.sensor_temperature_inactive);
				break;
			case ST_CURTAIN_MONITORING:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_curtain_inactive);
				break;
			case ST_SOUND_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_sound_inactive);
				break;
			case ST_MICROWAVE_AND_INFRARED_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_ir_inactive);
				break;
			case ST_PM25_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_pm_inactive);
				break;
			case ST_FORMALDEHYDE_SENSOR:
				Icon = clsGlobal
						.GetImageId(R.drawable.sensor_formaldehyde_inactive);
				break;
			case ST_VIBRATION_SENSOR:
				Icon = clsGlobal
						.GetImageId(R.drawable.sensor_vibration_inactive);
				break;
			case ST_MAGNETIC_SENSOR:
				Icon = clsGlobal
						.GetImageId(R.drawable.sensor_magnetik_inactive);
				break;
			default:
				Icon = R.drawable.ic_launcher;
				break;
			}
			break;
		default:
			switch (SensorType) {
			case ST_SMOKE_DETECTOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_smoke);
				break;
			case ST_GAS_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_gas);
				break;
			case ST_MOTION_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_motion);
				break;
			case ST_TEMPERATURE_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_temperature);
				break;
			case ST_CURTAIN_MONITORING:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_curtain);
				break;
			case ST_SOUND_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_sound);
				break;
			case ST_MICROWAVE_AND_INFRARED_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_ir);
				break;
			case ST_PM25_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_pm);
				break;
			case ST_FORMALDEHYDE_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_formaldehyde);
				break;
			case ST_VIBRATION_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_vibration);
				break;
			case ST_MAGNETIC_SENSOR:
				Icon = clsGlobal.GetImageId(R.drawable.sensor_magnetik);
				break;
			default:
				Icon = R.drawable.ic_launcher;
				break;
			}
		}
		return Icon;
	}

	/**
	 * Groups dtNotif rows by NotificationLevel 1 to 5 and wraps each UserId in a one-element
	 * array; rows with any other level are not sent. The payload is id, mode and state, followed
	 * by a count and a vector for each level. For example, users A and B at level 1 and C at level
	 * 3 give counts 2, 0, 1, 0, 0.
	 */
	public void SetNotificationPerMode(Long SensorId, String ModeName,
			int SensorState, clsDataTable dtNotif) {
		clsDataTable.DataRow dr;
		Object[] obj;
		Vector<Object[]> vecLvl1;
		Vector<Object[]> vecLvl2;
		Vector<Object[]> vecLvl3;
		Vector<Object[]> vecLvl4;
		Vector<Object[]> vecLvl5;
		List<clsDataTable.DataRow> lidr;

		dm2033_SetNotificationPerMode.UnsetAll();

		vecLvl1 = new Vector<Object[]>();
		vecLvl2 = new Vector<Object[]>();
		vecLvl3 = new Vector<Object[]>();
		vecLvl4 = new Vector<Object[]>();
		vecLvl5 = new Vector<Object[]>();

		lidr = dtNotif.Select("NotificationLevel", 1);
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			obj = new Object[] { dr.GetData("UserId") };
			vecLvl1.add(obj);
		}

		lidr = dtNotif.Select("NotificationLevel", 2);
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			obj = new Object[] { dr.GetData("UserId") };
			vecLvl2.add(obj);
		}

		lidr = dtNotif.Select("NotificationLevel", 3);
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			obj = new Object[] { dr.GetData("UserId") };
			vecLvl3.add(obj);
		}

		lidr = dtNotif.Select("NotificationLevel", 4);
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			obj = new Object[] { dr.GetData("UserId") };
			vecLvl4.add(obj);
		}

		lidr = dtNotif.Select("NotificationLevel", 5);
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			obj = new Object[] { dr.GetData("UserId") };
			vecLvl5.add(obj);
		}

		obj = new Object[] { SensorId, ModeName, SensorState, vecLvl1.size(),
				vecLvl1, vecLvl2.size(), vecLvl2, vecLvl3.size(), vecLvl3,
				vecLvl4.size(), vecLvl4, vecLvl5.size(), vecLvl5 };
		dm2033_SetNotificationPerMode.Set(new Object[] { obj });
	}

	/**
	 * RGB groups come from dtDevRGB rows of type "G", AC units from dtDevState rows of type "A",
	 * and the remaining dtDevState rows become plain devices. Rows whose DeviceState equals 2 are
	 * skipped in all three lists.
	 */
	public void SetDevicePerMode(Long SensorId, String ModeName,
			int SensorState, clsDataTable dtDevState, clsDataTable dtDevRGB) {
		Vector<Object[]> vecRGB;
		Vector<Object[]> vecAC;
		Vector<Object[]> vecDevice;
		clsDataTable.DataRow dr;
		Object[] obj, obj2, obj3;
		int j;
		List<clsDataTable.DataRow> lidr;

		dm2043_SetDevicePerMode.UnsetAll();

		vecRGB = new Vector<Object[]>();
		vecAC = new Vector<Object[]>();
		vecDevice = new Vector<Object[]>();

		lidr = dtDevRGB.Select("DeviceType", "G");
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			if (dr.GetData("DeviceState").equals(2)) {
			} else {
				if (dr.GetData("DeviceState").equals(1)) {
					Vector<Object[]> vecRGBColor = new Vector<Object[]>();
					// An active group's Command is pipe-separated: three leading integers, then a
					// colour count at index 3, then three integers per colour starting at index 4.
					// For example, "1|2|3|2|255|0|0|0|0|255" sends 1, 2, 3 and the colours
					// (255,0,0) and (0,0,255). Fewer than 4+3n parts throws
					// ArrayIndexOutOfBoundsException, and non-numeric parts throw
					// NumberFormatException.
					String[] s = dr.GetData("Command").toString().split("\\|");
					for (j = 0; j < Integer.valueOf(s[3]); j++) {
						obj3 = new Object[] {
								Integer.valueOf(s[(j * 3) + 4]),
								Integer.valueOf(s[(j * 3) + 5]),
								Integer.valueOf(s[(j * 3) + 6]) };
						vecRGBColor.add(obj3);
					}
					obj2 = new Object[] { dr.GetData("DeviceId"),
							dr.GetData("DeviceState"), Integer.valueOf(s[0]),
							Integer.valueOf(s[1]), Integer.valueOf(s[2]),
							vecRGBColor.size(), vecRGBColor };
				} else {
					// A group in any other state sends 0, 0x10, 0x10 and a colour count of 0, with
					// no colour vector, so this array is one element shorter than the active form.
					obj2 = new Object[] { dr.GetData("DeviceId"),
							dr.GetData("DeviceState"), 0, 0x10, 0x10, 0 };
				}
				vecRGB.add(obj2);
			}
		}

		lidr = dtDevState.Select("DeviceType", "A");
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			if (dr.GetData("DeviceState").equals(2)) {
			} else {
				if (dr.GetData("DeviceState").equals(1)) {
					// An active AC Command must hold at least four integer fields, such as
					// "1|24|2|0", which are sent in order; an inactive unit sends four zeros.
					String[] s = dr.GetData("Command").toString().split("\\|");
					obj2 = new Object[] { dr.GetData("DeviceId"),
							dr.GetData("DeviceState"), Integer.valueOf(s[0]),
							Integer.valueOf(s[1]), Integer.valueOf(s[2]),
							Integer.valueOf(s[3]) };
				} else {
					obj2 = new Object[] { dr.GetData("DeviceId"),
							dr.GetData("DeviceState"), 0, 0, 0, 0 };
				}
				vecAC.add(obj2);
			}
		}

		// Walks every dtDevState row and skips types A, G and M and state 2. Each remaining row
		// sends only its id and state. Camera rows of type M are sent by SetCameraPerMode instead.
		for (int i = 0; i < dtDevState.Count(); i++) {
			dr = dtDevState.GetDataRows(i);
			if (dr.GetData("DeviceType").equals("A")) {
			} else if (dr.GetData("DeviceType").equals("G")) {
			} else if (dr.GetData("DeviceType").equals("M")) {
			} else if (dr.GetData("DeviceState").equals(2)) {
			} else {
				obj2 = new Object[] { dr.GetData("DeviceId"),
						dr.GetData("DeviceState") };
				vecDevice.add(obj2);
			}
		}

		// Payload order: id, mode, state, then a count and a vector for RGB, AC and plain devices,
		// followed by a trailing -1.
		obj = new Object[] { SensorId, ModeName, SensorState, vecRGB.size(),
				vecRGB, vecAC.size(), vecAC, vecDevice.size(), vecDevice, -1 };
		dm2043_SetDevicePerMode.Set(new Object[] { obj });
	}

	/**
	 * Sends the type-"M" rows of dtDevState, skipping state 2. State 1 is sent as 1 and any other
	 * state as 2, followed by the first two Command fields as integers; for example, state 0 with
	 * Command "1|30" gives {id, 2, 1, 30}.
	 */
	public void SetCameraPerMode(Long SensorId, String ModeName,
			int SensorState, clsDataTable dtDevState) {
		Vector<Object[]> vecCamera;
		clsDataTable.DataRow dr;
		Object[] obj, obj2;
		List<clsDataTable.DataRow> lidr;

		dm2068_SetCameraPerMode.UnsetAll();

		vecCamera = new Vector<Object[]>();

		lidr = dtDevState.Select("DeviceType", "M");
		for (int i = 0; i < lidr.size(); i++) {
			dr = lidr.get(i);
			if (dr.GetData("DeviceState").equals(2)) {
			} else {
				String[] s = dr.GetData("Command").toString().split("\\|");
				obj2 = new Object[] {
						dr.GetData("DeviceId"),
						dr.GetData("DeviceState").equals(1) ? 1 : 2,
						Integer.valueOf(s[0]), Integer.valueOf(s[1]) };
				vecCamera.add(obj2);
			}
		}

		obj = new Object[] { SensorId, ModeName, SensorState, vecCamera.size(),
				vecCamera };
		dm2068_SetCameraPerMode.Set(new Object[] { obj });
	}

	/**
	 * Sends one flat row; a successful 2090 reply reloads this pair into dtPanic.
	 */
	public void SetPanicPerMode(Long SensorId, String ModeName,
			int SensorState, int SirenId, String SecurityAgent) {
		Object[] obj;

		dm2090_SetPanicPerMode.UnsetAll();

		obj = new Object[] { SensorId, ModeName, SensorState, SirenId,
				SecurityAgent };
		dm2090_SetPanicPerMode.Set(new Object[] { obj });

	}

	/**
	 * Summarises one "id|mode|state" key across three caches into a 7-element array: iOn, iOff,
	 * iNotification, iRecord, iSnapShot, iSirenId and SecurityAgent. Where a row is missing, the
	 * counts stay 0, the siren stays -1 and the agent stays the empty string.
	 */
	Object[] GetOnOffNotCount(long SensorId, String ModeName, int SensorState) {
		clsDataTable.DataRow drFind;
		int iOn = 0, iOff = 0, iNotification = 0, iRecord = 0, iSnapShot = 0, iSirenId = -1;
		String SecurityAgent = "";

		drFind = GetInstance().dtDeviceState.Find(SensorId + "|" + ModeName
				+ "|" + SensorState);
		if (drFind != null) {
			clsDataTable dt;
			clsDataTable.DataRow dr;

			// RGB groups and AC units are counted by State, plain devices by Command. Values other
			// than 0 or 1 count as neither, and equals(1) matches only an Integer, so a stored
			// Long or Byte never counts.
			if (drFind.GetData("NoGroupRGBLED") != null) {
				dt = (clsDataTable) drFind.GetData("NoGroupRGBLED");
				for (int i = 0; i < dt.Count(); i++) {
					dr = dt.GetDataRows(i);
					if (dr.GetData("State").equals(1))
						iOn++;
					if (dr.GetData("State").equals(0))
						iOff++;
				}
			}
			if (drFind.GetData("NoACDevice") != null) {
				dt = (clsDataTable) drFind.GetData("NoACDevice");
				for (int i = 0; i < dt.Count(); i++) {
					dr = dt.GetDataRows(i);
					if (dr.GetData("State").equals(1))
						iOn++;
					if (dr.GetData("State").equals(0))
						iOff++;
				}
			}
			if (drFind.GetData("NoDevice") != null) {
				dt = (clsDataTable) drFind.GetData("NoDevice");
				for (int i = 0; i < dt.Count(); i++) {
					dr = dt.GetDataRows(i);
					if (dr.GetData("Command").equals(1))
						iOn++;
					if (dr.GetData("Command").equals(0))
						iOff++;
				}
			}
			// Action 1 counts as a record and 2 as a snapshot. AddDeviceForSensorLocally creates
			// no NoIpCamera table, so the null check skips this block for such rows.
			if (drFind.GetData("NoIpCamera") != null) {
				dt = (clsDataTable) drFind.GetData("NoIpCamera");
				for (int i = 0; i < dt.Count(); i++) {
					dr = dt.GetDataRows(i);
					if (dr.GetData("Action").equals(1))
						iRecord++;
					else if (dr.GetData("Action").equals(2))
						iSnapShot++;
				}
			}
		}
		// Adds up the row counts of all five notification level tables.
		drFind = GetInstance().dtNotification.Find(SensorId + "|" + ModeName
				+ "|" + SensorState);
		if (drFind != null) {
			clsDataTable dt;
			if (drFind.GetData("NoUser1stLevel") != null) {
				dt = (clsDataTable) drFind.GetData("NoUser1stLevel");
				iNotification += dt.Count();
			}
			if (drFind.GetData("NoUser2ndLevel") != null) {
				dt = (clsDataTable) drFind.GetData("NoUser2ndLevel");
				iNotification += dt.Count();
			}
			if (drFind.GetData("NoUser3rdLevel") != null) {
				dt = (clsDataTable) drFind.GetData("NoUser3rdLevel");
				iNotification += dt.Count();
			}
			if (drFind.GetData("NoUser4thLevel") != null) {
				dt = (clsDataTable) drFind.GetData("NoUser4thLevel");
				iNotification += dt.Count();
			}
			if (drFind.GetData("NoUser5thLevel") != null) {
				dt = (clsDataTable) drFind.GetData("NoUser5thLevel");
				iNotification += dt.Count();
			}
		}
		// The panic row's DeviceId is returned as the siren id, together with its SecurityAgent.
		drFind = GetInstance().dtPanic.Find(SensorId + "|" + ModeName + "|"
				+ SensorState);
		if (drFind != null) {
			iSirenId = (int) drFind.GetData("DeviceId");
			SecurityAgent = (String) drFind.GetData("SecurityAgent");
		}

		Object[] o = new Object[] { iOn, iOff, iNotification, iRecord,
				iSnapShot, iSirenId, SecurityAgent };
		return o;
	}

	/**
	 * Changes only the State cell in dtSensor, does nothing for an unknown id, and redraws nothing
	 * by itself.
	 */
	public void SetState(long SensorId, int DeviceState) {
		clsDataTable.DataRow drDevice = dtSensor.Find(SensorId);
		if (drDevice != null) {
			drDevice.SetData("State", DeviceState);
		}
	}

	/**
	 * State 1 gives r_infrared_on; 0, 2, 3 and any unlisted value give r_infrared. The cast
	 * requires State to be non-null.
	 */
	public int GetIcon(long SensorId) {
		int result = clsGlobal.GetImageId(R.drawable.r_infrared);

		clsDataTable.DataRow dr = dtSensor.Find(SensorId);
		if (dr != null) {
			int DeviceState = (int) dr.GetData("State");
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

	/**
	 * Draws against dtSensor.
	 */
	public void DrawIcon(long DeviceId, View vParent) {
		DrawIcon(DeviceId, vParent, dtSensor);
	}

	/**
	 * vParent must contain the xstate_icon_on, _main, _inactive, _recognize and _low_bat views. A
	 * missing State is treated as 0, and only state 1 shows the on-indicator. A value outside 0 to
	 * 4 leaves that indicator's visibility unchanged and continues to the normal drawing.
	 */
	public void DrawIcon(long DeviceId, View vParent,
			clsDataTable dtReference) {
		clsDataTable.DataRow dr = dtReference.Find(DeviceId);
		if (dr != null) {
			ImageView imgIcon;
			int DeviceState;
			if (dr.GetData("State") == null)
				DeviceState = 0;
			else
				DeviceState = (int) dr.GetData("State");
			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_on);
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
			// An inactive sensor shows the inactive type icon and the inactive marker, hides the
			// recognize and battery views, and returns before the normal drawing below.
			case 4:
				imgIcon.setVisibility(View.INVISIBLE);

				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
				imgIcon.setImageResource(GetSensorIcon((Byte) dr.GetData("SensorType"), 4));

				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
				imgIcon.setVisibility(View.VISIBLE);

				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_recognize);
				imgIcon.setVisibility(View.INVISIBLE);

				imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_low_bat);
				imgIcon.setVisibility(View.INVISIBLE);
				return;
			}

			// The normal path uses state 0 icons and hides the inactive marker.
			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_main);
			imgIcon.setImageResource(GetSensorIcon(((Byte) dr.GetData("SensorType")).byteValue()));

			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_inactive);
			imgIcon.setVisibility(View.INVISIBLE);

			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_recognize);
			// Recognize 1 shows the marker and 0 hides it; a missing value counts as 0, and any
			// other value leaves the view as it was.
			if (dr.GetData("Recognize") == null)
				DeviceState = 0;
			else
				DeviceState = (int) dr.GetData("Recognize");
			switch (DeviceState) {
			case 0:
				imgIcon.setVisibility(View.INVISIBLE);
				break;
			case 1:
				imgIcon.setVisibility(View.VISIBLE);
				break;
			}

			imgIcon = (ImageView) vParent.findViewById(R.id.xstate_icon_low_bat);
			imgIcon.setVisibility(View.VISIBLE);
			// LowBatt 0 maps to batt_4, and 1 to 4 map to batt_0 to batt_3. Any other value leaves
			// the previous image in place while the view stays visible.
			if (dr.GetData("LowBatt") == null)
				DeviceState = 0;
			else
				DeviceState = (int) dr.GetData("LowBatt");
			switch (DeviceState) {
			case 0:
				imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.batt_4));
				break;
			case 1:
				imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.batt_0));
				break;
			case 2:
				imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.batt_1));
				break;
			case 3:
				imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.batt_2));
				break;
			case 4:
				imgIcon.setImageResource(clsGlobal.GetImageId(R.drawable.batt_3));
				break;
			}
		}
	}
}
