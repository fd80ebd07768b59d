package com.evnetec.cn.smarthomeclientzb;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evnetec.sh.clsChineseSimplified;
import com.evnetec.sh.clsChineseTraditional;
import com.evnetec.sh.clsEnglish;
import com.evnetec.sh.clsIndonesia;
import com.thinker.camlib.CamSearchedInfo;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's state and helpers, shared by every screen: the activity and application, the tables
 * the replies fill, the lookups act_main builds, the socket queues with their locks, connection
 * settings, preferences, dialogs, the dictionary and the theme.
 */
public class clsGlobal {

	// ---- activity, application, screens ----
	public static act_main actMain;
	public static appSocket appSock;
	public static clsMyFragment ActiveFragment;
	public static LayoutInflater Inflater;
	public static SharedPreferences pref;
	public static Dialog dlgConfirmation;
	static Dialog dlgProgress;
	static TextView tvProgress;
	// fragment transactions asked for while the activity state is saved: {containerId, fragment}
	public static Vector<Object[]> vecPendingFragmentTransaction = new Vector<Object[]>();

	// ---- tables ----
	public static clsDataTable dtRoom = CreateSpecificDataSchema(1);
	public static clsDataTable dtRoomTemp = CreateSpecificDataSchema(1);
	public static clsDataTable dtDevice = CreateSpecificDataSchema(998);
	public static clsDataTable dtDeviceTemp = CreateSpecificDataSchema(998);
	public static clsDataTable dtDeviceTypeList = CreateSpecificDataSchema(998);
	public static clsDataTable dtDeviceWizard = CreateSpecificDataSchema(998);
	public static clsDataTable dtUser = CreateSpecificDataSchema(8);
	public static clsDataTable dtUserTemp = CreateSpecificDataSchema(8);
	public static clsDataTable dtTemplate = CreateSpecificDataSchema(2038);
	public static clsDataTable dtTemplateTemp = CreateSpecificDataSchema(2038);
	public static clsDataTable dtMenu = CreateSpecificDataSchema(996);
	public static clsDataTable dtInfraRed = CreateSpecificDataSchema(2005);
	public static clsDataTable dtCloudId = CreateSpecificDataSchema(10000);
	public static clsDataTable dtProxy = CreateSpecificDataSchema(10001);

	// ---- lookups (filled by act_main) ----
	public static HashMap<String, String> mapMainMenuIcon = new HashMap<String, String>();
	public static HashMap<String, String> mapMainMenuDescByMainMenuId = new HashMap<String, String>();
	public static ArrayList<String> listRoomType = new ArrayList<String>();
	public static HashMap<String, String> mapRoomTypeDescByRoomType = new HashMap<String, String>();
	public static HashMap<String, String> mapRoomIconByRoomType = new HashMap<String, String>();
	public static ArrayList<String> listDeviceType = new ArrayList<String>();
	public static HashMap<String, String> mapDeviceTypeDescByDeviceType = new HashMap<String, String>();
	public static HashMap<String, String> mapDeviceIconByDeviceType = new HashMap<String, String>();
	public static HashMap<Integer, String> mapWizardIcon = new HashMap<Integer, String>();
	public static ArrayList<Integer> listWizardIcon = new ArrayList<Integer>();
	public static ArrayList<Integer> listCameraType = new ArrayList<Integer>();
	public static HashMap<Integer, String> mapCameraTypeDescByCameraType = new HashMap<Integer, String>();
	public static ArrayList<Integer> listCameraPosition = new ArrayList<Integer>();
	public static HashMap<Integer, String> mapCameraPositionDescByCameraPosition = new HashMap<Integer, String>();
	public static HashMap<Integer, String> mapCameraPositionIconByCameraPosition = new HashMap<Integer, String>();
	public static HashMap<String, String> mapCountryIdByName = new HashMap<String, String>();
	public static ArrayList<String> listCloudId = new ArrayList<String>();
	public static ArrayList<String> listBanner = new ArrayList<String>();
	public static ArrayList<CamSearchedInfo> camSearchList = new ArrayList<CamSearchedInfo>();
	// theme: names of the drawables/colours (without the _dark ones) and the ids/colour values
	// of the current theme by name
	public static ArrayList<String> listTheme = new ArrayList<String>();
	public static ArrayList<String> listImage = new ArrayList<String>();
	public static ArrayList<String> listColor = new ArrayList<String>();
	public static HashMap<String, Integer> mapImage = new HashMap<String, Integer>();
	public static HashMap<String, Integer> mapColor = new HashMap<String, Integer>();
	public static String Theme = "Light";

	// ---- requests and replies ----
	public static HashMap<Short, clsPacketStructure> mapPacketbyViewId = new HashMap<Short, clsPacketStructure>();
	public static HashMap<Short, Short> mapPacketbyUpdateId = new HashMap<Short, Short>();
	public static Vector<clsDataManager> vecDMDistribution = new Vector<clsDataManager>();
	public static HashMap<String, Object> mapSetUnsetKey = new HashMap<String, Object>();
	public static LinkedList<byte[]> lnkSend = new LinkedList<byte[]>();
	public static LinkedList<byte[]> lnkReceive = new LinkedList<byte[]>();
	public static LinkedList<byte[]> lnkUpdateManager = new LinkedList<byte[]>();
	public static Semaphore smpSendLock = new Semaphore(1);
	public static Semaphore smpReceiveLock = new Semaphore(1);
	public static Semaphore smpUpdateManager = new Semaphore(1);
	public static int iRecvHeartBeat = 0;

	// ---- flags ----
	public static boolean IsGlobalInitiated = false;
	public static boolean IsSaveInstanceState = false;
	public static boolean IsBackToWifiSelection = false;
	public static boolean IsDestroyApp = false;
	public static boolean IsConnected = false;
	public static boolean IsConnectedToCloud = false;
	public static boolean IsUsingOldCloud = false;
	public static boolean IsLoggedIn = false;
	public static boolean IsReconnectAllowed = false;
	public static boolean IsReconnecting = false;
	public static boolean IsThrHeartBeatAlive = false;
	public static boolean IsThrReceiveAlive = false;
	public static boolean IsThrSendAlive = false;
	public static boolean IsThrReadAlive = false;
	public static boolean IsThrUpdateUiAlive = false;
	public static boolean IsAlreadyShowForceKill = false;
	public static boolean IsForceKillDone = false;
	public static boolean IsAlreadyShowVersionDiffReminder = false;
	public static boolean IsWizardNeedConfirmation = false;

	// ---- versions ----
	public static short ClientMajorVersion = 0;
	public static short ClientMinorVersion = 0;
	public static int ClientBuildVersion = 0;
	public static int ClientRevisionVersion = 0;
	public static short ServerMajorVersion = 0;
	public static short ServerMinorVersion = 0;
	public static int ServerBuildVersion = 0;
	public static int ServerRevisionVersion = 0;

	// ---- connection, user ----
	public static String ServerIpAddress = "192.168.2.8";
	public static int ServerPort = 9999;
	public static String CloudIpAddress = "";
	public static int CloudPort = 0;
	public static String CloudId = "";
	public static int CloudServerId = 0;
	public static int CloudConnectionId = 0;
	public static String UserId = "";
	public static String UserName = "";
	public static String Password = "";
	static String SecurityLevel = "L";
	public static String LanguageId = "en";
	public static String LanguageName = "English";
	public static int AmazingItemPerRow = 3;

	// ---- URLs (act_main.InitCloudRegion sets them again from the region) ----
	public static String UrlCloudRegionClient = "http://region.example/cn";
	public static String UrlCloudRegionServer = "http://region-a.example/cn/3/1";
	public static String UrlCheckClientVersion = "http://region.example/cn/3/1/clientversion/index.html";
	public static String UrlDownloadApkClient = "http://region.example/cn/3/1/clientversion/HomeClient.apk";
	public static String UrlBanner = "http://region.example/cn/3/1/toppage/";
	public static String UrlGetIpServerFromCloud = "http://region.example/cn/3/1/cloud/get_cloud.php?cloudid=";
	public static String UrlDownloadRemote = "http://ircodes.example:443/";
	public static String UrlProxyList = "http://cloudlist.example:443/zb/";

	// ---- paths ----
	public static String PathAppRoot = "";
	public static String PathDownload = "/sdcard/Download/";

	// ---- screens ----

	public static void ChangeFragment(int ContainerId, Fragment f) {
		ChangeFragment(ContainerId, f, 0);
	}

	/**
	 * Replaces the fragment of the container; Animation 1 opens forward, 2 goes back. While the
	 * activity state is saved the change waits in vecPendingFragmentTransaction, which act_main
	 * applies on resume.
	 */
	public static void ChangeFragment(int ContainerId, Fragment f, int Animation) {
		if (f == null || actMain == null)
			return;
		if (IsSaveInstanceState) {
			vecPendingFragmentTransaction.add(new Object[] { ContainerId, f });
			return;
		}
		if (f instanceof clsMyFragment && !f.isAdded()) {
			try {
				f.setArguments(((clsMyFragment) f).bunArgs);
			} catch (IllegalStateException e) {
				Log(e.getMessage());
			}
		}
		FragmentTransaction ft = actMain.getFragmentManager().beginTransaction();
		switch (Animation) {
		case 1:
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			break;
		case 2:
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			break;
		}
		ft.replace(ContainerId, f);
		ft.commit();
		if (ContainerId == R.id.frame_1_main && f instanceof clsMyFragment) {
			ActiveFragment = (clsMyFragment) f;
		}
	}

	public static void RemoveFragment(int ContainerId) {
		if (actMain == null)
			return;
		FragmentManager fm = actMain.getFragmentManager();
		Fragment f = fm.findFragmentById(ContainerId);
		if (f != null) {
			fm.beginTransaction().remove(f).commit();
		}
	}

	public static View Inflate(int LayoutId) {
		return Inflate(LayoutId, null, false);
	}

	public static View Inflate(int LayoutId, ViewGroup Root) {
		return Inflate(LayoutId, Root, Root != null);
	}

	/** Inflates the layout and translates its texts. */
	public static View Inflate(int LayoutId, ViewGroup Root, boolean AttachToRoot) {
		LayoutInflater inflater = Inflater != null ? Inflater : LayoutInflater.from(actMain);
		View vw = inflater.inflate(LayoutId, Root, AttachToRoot);
		TranslateView(vw);
		return vw;
	}

	// ---- handler messages: {header map with what, UpdateType, WinId; payload} ----

	public static Object[] CreateHandleMsg(int What) {
		return CreateHandleMsg(What, 0, null, 0);
	}

	public static Object[] CreateHandleMsg(int What, Object Param) {
		return CreateHandleMsg(What, 0, Param, 0);
	}

	public static Object[] CreateHandleMsg(int What, int UpdateType, Object Param, int WinId) {
		Map<String, Object> Header = new HashMap<String, Object>();
		Header.put("what", What);
		Header.put("UpdateType", UpdateType);
		Header.put("WinId", WinId);
		return new Object[] { Header, Param };
	}

	// ---- table layouts ----

	static clsDataTable NewTable(String PrimaryKey, String... Columns) {
		clsDataTable dt = new clsDataTable();
		for (String s : Columns)
			dt.AddColumns(s);
		if (PrimaryKey != null)
			dt.SetPrimaryKey(PrimaryKey);
		return dt;
	}

	/**
	 * An empty table with the columns the code fills and reads for that id: reply ids keep the
	 * reply's columns, ids 990-998 are the lists and amazing lists the screens build, 10000/10001
	 * the cloud id and proxy lists. Tables keyed by an id column find rows by that id; the rest go
	 * by their "PrimaryKey" column.
	 */
	public static clsDataTable CreateSpecificDataSchema(int Id) {
		switch (Id) {
		case 1: // rooms, each with its devices (998) in "Device"
			return NewTable("RoomId", "RoomId", "RoomType", "RoomName", "RoomPermission", "Device");
		case 8: // users
			return NewTable("UserId", "UserId", "UserName", "Password", "Room#");
		case 990: // camera slots
			return NewTable(null, "SlotId", "SlotStatus");
		case 991: // items of an amazing section
			return NewTable(null, "ItemId", "ItemName");
		case 992: // amazing sections, items in "Item"
			return NewTable(null, "SectionId", "SectionType", "SectionName", "Item");
		case 993: // infra red groups
			return NewTable(null, "InfraId", "InfraType", "InfraName", "InfraRed");
		case 994: // wizard groups
			return NewTable(null, "WizardGroupId", "WizardGroupType", "WizardGroupName", "Wizard");
		case 995: // user groups
			return NewTable(null, "UserGroupId", "UserGroupType", "UserGroupName", "User");
		case 996: // main menu, three ids a row
			return NewTable(null, "MainMenuId1", "MainMenuId2", "MainMenuId3");
		case 997: // homes, rooms in "Room"
			return NewTable(null, "HomeId", "HomeType", "HomeName", "Room");
		case 998: // devices
			return NewTable("DeviceId", "DeviceId", "DeviceType", "DeviceName", "DeviceState", "RoomId",
					"RealDeviceId", "RealDeviceType", "Channel", "Recognize", "LowBatt", "Command");
		case 2005: // infra red devices
			return NewTable("InfraRedId", "InfraRedId", "InfraRedName", "RoomId", "State", "LowBatt",
					"Recognize");
		case 2014: // modes
			return NewTable("ModeName", "ModeName", "ModeFlag");
		case 2016: // sensors
			return NewTable("SensorId", "SensorId", "SensorName", "SensorType", "RoomId", "State",
					"LowBatt", "Recognize");
		case 2020: // RGB bulb groups
			return NewTable("GroupId", "GroupId", "GroupName", "RoomId", "State");
		case 2024: // RGB bulbs
			return NewTable("RGBLEDId", "RGBLEDId", "RGBLEDName", "GroupId", "RoomId", "State");
		case 2037: // wizard device states, one row of three tables
			return NewTable(null, "NoGroupRGBLED", "NoACDevice", "NoDevice");
		case 20371: // RGB groups of a wizard, colours (203711) in "NoColor"
			return NewTable(null, "GroupId", "State", "Type", "Brightness", "Speed", "NoColor");
		case 203711: // colours
			return NewTable(null, "Red", "Green", "Blue");
		case 20372: // AC devices of a wizard
			return NewTable(null, "DeviceId", "State", "Mode", "Temperature", "FanSpeed", "Swing");
		case 20373: // other devices of a wizard
			return NewTable(null, "DeviceId", "State", "Command");
		case 2038: // wizards (templates)
			return NewTable("TemplateId", "TemplateId", "TemplateName", "TemplateIcon",
					"TemplateScheduleStatus", "TemplateSchedule", "TemplateRepeat", "TemplateModeName");
		case 2040: // devices per sensor mode, keyed "SensorId|ModeName|State"
			return NewTable(null, "SensorId", "ModeName", "State", "NoGroupRGBLED", "NoACDevice",
					"NoDevice");
		case 2041: // notified users per sensor mode, keyed "SensorId|ModeName|State"
			return NewTable(null, "SensorId", "ModeName", "State", "NoUser1stLevel", "NoUser2ndLevel",
					"NoUser3rdLevel", "NoUser4thLevel", "NoUser5thLevel");
		case 20411: // users of one notification level
			return NewTable(null, "UserId");
		case 2062: // camera video files
			return NewTable(null, "FileName", "DateTimeStr", "Size", "Duration", "FilePath");
		case 2065: // camera snapshots
			return NewTable(null, "FileName", "DateTimeStr", "Size");
		case 2081: // power chart
			return NewTable(null, "Date", "KWh", "Price");
		case 2091: // panic buttons per sensor mode, keyed "SensorId|ModeName|State"
			return NewTable(null, "SensorId", "ModeName", "State", "DeviceId");
		case 2106: // cloud storage files
			return NewTable(null, "FileName", "DateTimeStr", "Size", "File");
		case 10000: // cloud ids used before
			return NewTable("CloudId", "CloudId", "Alias", "ProxyId", "CountryCode", "CompanyName", "Type",
					"Payment", "IpAddress", "PortForClient", "PortForServer", "URLCloudForClient",
					"URLCloudForServer");
		case 10001: // proxies
			return NewTable("ProxyId", "ProxyId", "CompanyName", "CountryCodeStr", "PaymentStr", "TypeStr",
					"CountryCode", "Type", "Payment", "IpAddress", "PortForClient", "PortForServer",
					"URLCloudForClient", "URLCloudForServer");
		default:
			return new clsDataTable();
		}
	}

	// ---- protocol ----

	public static String[] GetPacketStructureList() {
		return com.evnetec.sh.clsGlobal.PacketStructure433;
	}

	/*
	 * View data (msg 6, also -74/-75), after the short viewId at offset: text key (short length +
	 * UTF-8, the request's key, "" for a push), int UpdateType (20003 = no data), int WinId (the
	 * request's, 0 for a push), then one self-describing table: short columnCount, the column names
	 * as texts, a text naming the key column ("" = none), int rowCount, then each row's values, one
	 * per column, tagged ('N' null, 'B' byte, 'S' short, 'I' int, 'L' long, 'F' float, 'D' double,
	 * 'Z' boolean, 'T' text, 'Y' int length + bytes, 'X' a nested table of the same layout).
	 * Returns {key, table, UpdateType, WinId}, or null when the data does not parse.
	 */
	public static Object[] ParsingPacketData(byte[] data, int offset, byte msgId, short viewId) {
		try {
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.position(offset);
			String szKey = clsMsgComp.ReadText(bb);
			int UpdateType = bb.getInt();
			int WinId = bb.getInt();
			clsDataTable dt = clsMsgComp.ReadTable(bb);
			return new Object[] { szKey, dt, UpdateType, WinId };
		} catch (RuntimeException e) {
			Log("ParsingPacketData " + viewId + " (msg " + msgId + ") : " + e);
			return null;
		}
	}

	static final byte[] btKey = "EvneSmartHomeZB1".getBytes(java.nio.charset.Charset.forName("US-ASCII"));

	public static byte[] EncryptData(byte[] data) {
		return Crypt(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] DecryptData(byte[] data) {
		return Crypt(Cipher.DECRYPT_MODE, data);
	}

	static byte[] Crypt(int Mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Mode, new SecretKeySpec(btKey, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log("Crypt : " + e);
			return new byte[0];
		}
	}

	/** Queues a received frame (or an internal command) for the reader thread. */
	public static void PutMessageIn(byte[] data) {
		Offer(lnkReceive, smpReceiveLock, data);
	}

	/** Queues a frame for the sender thread. */
	public static void PutMessageOut(byte[] data) {
		Offer(lnkSend, smpSendLock, data);
	}

	static void Offer(LinkedList<byte[]> lnk, Semaphore smp, byte[] data) {
		if (data == null)
			return;
		try {
			smp.acquire();
			try {
				lnk.offerLast(data);
			} finally {
				smp.release();
			}
		} catch (InterruptedException e) {
			Log(e.getMessage());
		}
	}

	public static void LoginToController(String UserId, String Password, String Flag) {
		PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 2,
				new Object[] { clsMsgComp.FixedString(UserId, 24), clsMsgComp.FixedString(Password, 64),
						clsMsgComp.FixedString(Flag, 1) }, true));
	}

	/** The lists a fresh login needs. */
	public static void RequestInitData() {
		if (actMain != null) {
			actMain.RequestRoomDevice();
			actMain.RequestUser();
			actMain.RequestTemplate();
			actMain.RequestInfraRed();
			actMain.RequestGPSDetail();
			actMain.RequestProxyId();
		}
		clsMgrInfraRed.GetInstance().RequestListInfraRed();
		clsMgrRGBBulb.GetInstance().RequestListGroup();
		clsMgrRGBBulb.GetInstance().RequestListRGBBulb();
		clsMgrSensor.GetInstance().RequestListSensor();
		clsMgrMode.GetInstance().RequestListMode();
		clsMgrMode.GetInstance().GetActiveMode();
	}

	// ---- logout and forced returns ----

	/** Forgets the saved user, closes the connection and goes to the login screen. */
	public static void Logout() {
		HideProgressDialog();
		IsLoggedIn = false;
		IsReconnectAllowed = false;
		IsReconnecting = false;
		SaveCurrentUser("", "");
		Password = "";
		PutMessageIn(clsMsgComp.MsgInternalCmd(7612));
		ChangeFragment(R.id.frame_1_main, new frg_login());
	}

	public static void ShowLogoutDialog() {
		View.OnClickListener onConfirmationClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.pop_up_confirmation_yes) {
					Logout();
				}
				dlgConfirmation.dismiss();
			}
		};
		ShowConfirmationDialog(Kamus("Logout"), Kamus("Info00037"), onConfirmationClick);
	}

	/** The controller ended this login (the connection is already closed): tell why, log in again. */
	public static void ForceKillBackToLogin(String Message) {
		if (dlgConfirmation != null && dlgConfirmation.isShowing())
			dlgConfirmation.dismiss();
		HideProgressDialog();
		IsLoggedIn = false;
		IsReconnectAllowed = false;
		IsReconnecting = false;
		SaveCurrentUser("", "");
		ChangeFragment(R.id.frame_1_main, new frg_login());
		ShowInformationDialog(Message);
	}

	/** The connection is lost: tell why and go to the connection settings. */
	public static void ForceKillBackToWifiSelection(String Message) {
		if (dlgConfirmation != null && dlgConfirmation.isShowing())
			dlgConfirmation.dismiss();
		ShowInformationDialog(Message);
		BackToWifiSelection();
	}

	public static void BackToWifiSelection() {
		HideProgressDialog();
		IsLoggedIn = false;
		IsReconnecting = false;
		PutMessageIn(clsMsgComp.MsgInternalCmd(7612));
		ChangeFragment(R.id.frame_1_main, new frg_04c_select_connection3());
	}

	// ---- dictionary ----

	static JSONObject jsonEnglish;
	static JSONObject jsonLanguage;

	static JSONObject Dictionary(String Id) {
		String s;
		if ("zh_CN".equals(Id))
			s = clsChineseSimplified.strChnSimplified;
		else if ("zh_TW".equals(Id))
			s = clsChineseTraditional.strChnTraditional;
		else if ("in".equals(Id))
			s = clsIndonesia.strIndo;
		else
			s = clsEnglish.strEng;
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			Log("Dictionary " + Id + " : " + e);
			return new JSONObject();
		}
	}

	/** The text of the key in the current language, else in English, else the key itself. */
	public static String Kamus(String Key) {
		if (Key == null)
			return "";
		if (jsonEnglish == null)
			jsonEnglish = Dictionary("en");
		if (jsonLanguage == null)
			jsonLanguage = Dictionary(LanguageId);
		String s = jsonLanguage.optString(Key, null);
		if (s == null)
			s = jsonEnglish.optString(Key, null);
		return s == null ? Key : s;
	}

	public static void SetLanguage(String Id) {
		if (Id == null || Id.equals(""))
			Id = "en";
		LanguageId = Id;
		for (Map.Entry<String, String> e : mapCountryIdByName.entrySet()) {
			if (Id.equals(e.getValue()))
				LanguageName = e.getKey();
		}
		jsonLanguage = Dictionary(Id);
		SavePref("DefaultLanguageId", Id);
	}

	// key and shown text of each translated view: {textKey, text, hintKey, hint}
	static WeakHashMap<TextView, String[]> mapTranslated = new WeakHashMap<TextView, String[]>();

	/**
	 * Translates the texts and hints of the view and everything under it. The texts are keys;
	 * the key of a view translated before is kept, so the view can be translated again into
	 * another language as long as its text was not changed meanwhile. Typed text is left alone.
	 */
	public static void TranslateView(View vw) {
		if (vw == null)
			return;
		if (vw instanceof TextView) {
			TextView tv = (TextView) vw;
			String[] s = mapTranslated.get(tv);
			if (s == null)
				s = new String[4];
			if (!(tv instanceof EditText) && tv.getText() != null && tv.getText().length() > 0) {
				String szText = tv.getText().toString();
				String szKey = szText.equals(s[1]) && s[0] != null ? s[0] : szText;
				String szNew = Kamus(szKey);
				if (!szNew.equals(szText))
					tv.setText(szNew);
				s[0] = szKey;
				s[1] = szNew;
			}
			if (tv.getHint() != null && tv.getHint().length() > 0) {
				String szHint = tv.getHint().toString();
				String szKey = szHint.equals(s[3]) && s[2] != null ? s[2] : szHint;
				String szNew = Kamus(szKey);
				if (!szNew.equals(szHint))
					tv.setHint(szNew);
				s[2] = szKey;
				s[3] = szNew;
			}
			mapTranslated.put(tv, s);
		}
		if (vw instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) vw;
			for (int i = 0; i < vg.getChildCount(); i++)
				TranslateView(vg.getChildAt(i));
		}
	}

	/** Translates everything on screen (action bar and fragments) and tells the active screen. */
	public static void TranslateAllFragment() {
		if (actMain == null)
			return;
		TranslateView(actMain.getWindow().getDecorView());
		if (ActiveFragment != null)
			ActiveFragment.OnLanguageChanged();
	}

	// ---- theme ----

	/** Fills mapImage/mapColor from listImage/listColor, the _dark variants for the Dark theme. */
	public static void setTheme(String Theme, boolean IsSave) {
		if (Theme == null || Theme.equals(""))
			Theme = "Light";
		clsGlobal.Theme = Theme;
		boolean IsDark = Theme.equals("Dark");
		mapImage.clear();
		for (String s : listImage) {
			Integer id = IsDark ? ResourceId(R.drawable.class, s + "_dark") : null;
			if (id == null)
				id = ResourceId(R.drawable.class, s);
			if (id != null)
				mapImage.put(s, id);
		}
		mapColor.clear();
		for (String s : listColor) {
			Integer id = IsDark ? ResourceId(R.color.class, s + "_dark") : null;
			if (id == null)
				id = ResourceId(R.color.class, s);
			if (id != null && actMain != null) {
				try {
					mapColor.put(s, actMain.getResources().getColor(id));
				} catch (Resources.NotFoundException e) {
					Log(e.getMessage());
				}
			}
		}
		if (IsSave)
			SavePrefPerUser("Theme", Theme);
	}

	static Integer ResourceId(Class<?> cls, String Name) {
		try {
			return cls.getField(Name).getInt(null);
		} catch (Exception e) {
			return null;
		}
	}

	static String ResourceName(int ResId) {
		try {
			return actMain.getResources().getResourceEntryName(ResId);
		} catch (Exception e) {
			return null;
		}
	}

	/** The drawable of the current theme for a drawable id. */
	public static int GetImageId(int ResId) {
		String s = ResourceName(ResId);
		Integer id = s == null ? null : mapImage.get(s);
		return id == null ? ResId : id;
	}

	/** The colour value of the current theme for a colour id. */
	public static int GetThemeColorId(int ResId) {
		String s = ResourceName(ResId);
		Integer c = s == null ? null : mapColor.get(s);
		if (c != null)
			return c;
		return actMain.getResources().getColor(ResId);
	}

	// ---- preferences ----

	public static Object GetPref(String Key, Object DefaultValue) {
		if (pref == null)
			return DefaultValue;
		Object o = pref.getAll().get(Key);
		return o == null ? DefaultValue : o;
	}

	public static void SavePref(String Key, Object Value) {
		if (pref == null)
			return;
		SharedPreferences.Editor editor = pref.edit();
		if (Value instanceof Boolean)
			editor.putBoolean(Key, (Boolean) Value);
		else if (Value instanceof Integer)
			editor.putInt(Key, (Integer) Value);
		else if (Value instanceof Long)
			editor.putLong(Key, (Long) Value);
		else if (Value instanceof Float)
			editor.putFloat(Key, (Float) Value);
		else if (Value == null)
			editor.remove(Key);
		else
			editor.putString(Key, Value.toString());
		editor.commit();
	}

	public static Object GetPrefPerUser(String Key, Object DefaultValue) {
		return GetPref(UserId + "_" + Key, DefaultValue);
	}

	public static void SavePrefPerUser(String Key, Object Value) {
		SavePref(UserId + "_" + Key, Value);
	}

	/** The user logged in automatically next time ("" for none). */
	public static void SaveCurrentUser(String UserId, String Password) {
		SavePref("V2CurrentUserId", UserId);
		SavePref("V2CurrentPassword", Password);
	}

	/**
	 * Saves the local controller address, the cloud id and the chosen proxy under the V2 keys and
	 * uses them from now on; a new cloud id joins the list of ids used before (V2CloudIdList).
	 */
	public static void SaveConnectionSetting(String LocalIpAddress, String LocalPort, String CloudId,
			String ProxyId, String CountryCode, String CompanyName, String Type, String Payment,
			String IpAddress, String PortForClient, String PortForServer, String URLCloudForClient,
			String URLCloudForServer, String CloudUser, String CloudPassword) {
		SavePref("V2LocalIpAddress", LocalIpAddress);
		SavePref("V2LocalPort", LocalPort);
		SavePref("V2CloudId", CloudId);
		SavePref("V2CloudProxyId", ProxyId);
		SavePref("V2CloudCountryCode", CountryCode);
		SavePref("V2CloudCompanyName", CompanyName);
		SavePref("V2CloudType", Type);
		SavePref("V2CloudPayment", Payment);
		SavePref("V2CloudIpaddress", IpAddress);
		SavePref("V2CloudPortForClient", PortForClient);
		SavePref("V2CloudPortForServer", PortForServer);
		SavePref("V2CloudURLCloudForClient", URLCloudForClient);
		SavePref("V2CloudURLCloudForServer", URLCloudForServer);
		SavePref("V2CloudUser", CloudUser);
		SavePref("V2CloudPassword", CloudPassword);

		if (CloudId != null && !CloudId.trim().equals("")) {
			String s = (String) GetPref("V2CloudIdList", "");
			boolean IsExist = false;
			for (String s2 : s.split(";"))
				if (s2.equals(CloudId))
					IsExist = true;
			if (!IsExist)
				SavePref("V2CloudIdList", s.equals("") ? CloudId : s + ";" + CloudId);
		}

		if (LocalIpAddress != null && !LocalIpAddress.equals(""))
			ServerIpAddress = LocalIpAddress;
		ServerPort = ParsePort(LocalPort, ServerPort);
		clsGlobal.CloudId = CloudId == null ? "" : CloudId;
		if (IpAddress != null && !IpAddress.equals(""))
			CloudIpAddress = IpAddress;
		CloudPort = ParsePort(PortForClient, CloudPort);
	}

	static int ParsePort(String s, int Default) {
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return Default;
		}
	}

	// ---- security ----

	public static String getSecurityLevel() {
		return SecurityLevel;
	}

	public static void setSecurityLevel(String Level) {
		if (Level == null || Level.equals(""))
			return;
		SecurityLevel = Level;
		SavePref("SecurityLevel", Level);
	}

	/**
	 * Checks a password against a security level (L: 6 characters; M: 8, letters and digits; H:
	 * 10, digits and both cases). "Z" when it passes, else the failed rule as an Error_ChangePassword
	 * code of clsDescription: "1" under 6, "2" under 8, "3" not alphanumeric, "4" under 10, "5" no
	 * capital and small letter.
	 */
	public static String CheckPasswordComplexity(Character Level, String Password) {
		if (Password == null)
			Password = "";
		boolean IsDigit = false, IsLetter = false, IsUpper = false, IsLower = false;
		for (char c : Password.toCharArray()) {
			if (Character.isDigit(c))
				IsDigit = true;
			if (Character.isLetter(c))
				IsLetter = true;
			if (Character.isUpperCase(c))
				IsUpper = true;
			if (Character.isLowerCase(c))
				IsLower = true;
		}
		switch (Level == null ? 'L' : Character.toUpperCase(Level)) {
		case 'H':
			if (Password.length() < 10)
				return "4";
			if (!IsDigit || !IsLetter)
				return "3";
			if (!IsUpper || !IsLower)
				return "5";
			return "Z";
		case 'M':
			if (Password.length() < 8)
				return "2";
			if (!IsDigit || !IsLetter)
				return "3";
			return "Z";
		default:
			if (Password.length() < 6)
				return "1";
			return "Z";
		}
	}

	// ---- dialogs ----

	static Dialog NewDialog(View vw, boolean Cancelable) {
		Dialog dlg = new Dialog(actMain);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(vw);
		dlg.setCancelable(Cancelable);
		return dlg;
	}

	public static Dialog ShowConfirmationDialog(String Message, View.OnClickListener onClick) {
		return ShowConfirmationDialog(Kamus("Confirmation"), Message, onClick, Kamus("Yes"), Kamus("No"), null,
				true);
	}

	public static Dialog ShowConfirmationDialog(String Message, View.OnClickListener onClick, Object Tag) {
		return ShowConfirmationDialog(Kamus("Confirmation"), Message, onClick, Kamus("Yes"), Kamus("No"), Tag,
				true);
	}

	public static Dialog ShowConfirmationDialog(String Title, String Message, View.OnClickListener onClick) {
		return ShowConfirmationDialog(Title, Message, onClick, Kamus("Yes"), Kamus("No"), null, true);
	}

	public static Dialog ShowConfirmationDialog(String Title, String Message, View.OnClickListener onClick,
			String YesText, String NoText, boolean Cancelable) {
		return ShowConfirmationDialog(Title, Message, onClick, YesText, NoText, null, Cancelable);
	}

	/**
	 * A yes/no dialog kept in dlgConfirmation; both buttons call onClick (which dismisses it) and
	 * carry Tag. An empty NoText hides the no button.
	 */
	public static Dialog ShowConfirmationDialog(String Title, String Message, View.OnClickListener onClick,
			String YesText, String NoText, Object Tag, boolean Cancelable) {
		if (dlgConfirmation != null && dlgConfirmation.isShowing())
			dlgConfirmation.dismiss();
		View vw = Inflate(R.layout.pop_up_confirmation);
		((TextView) vw.findViewById(R.id.pop_up_confirmation_txt_title)).setText(Title);
		((TextView) vw.findViewById(R.id.pop_up_confirmation_txt_message)).setText(Message);
		TextView tvYes = (TextView) vw.findViewById(R.id.pop_up_confirmation_yes);
		TextView tvNo = (TextView) vw.findViewById(R.id.pop_up_confirmation_no);
		tvYes.setText(YesText);
		tvYes.setTag(Tag);
		tvYes.setOnClickListener(onClick);
		tvNo.setText(NoText);
		tvNo.setTag(Tag);
		tvNo.setOnClickListener(onClick);
		if (NoText == null || NoText.equals(""))
			tvNo.setVisibility(View.GONE);
		dlgConfirmation = NewDialog(vw, Cancelable);
		dlgConfirmation.show();
		return dlgConfirmation;
	}

	public static Dialog ShowInformationDialog(String Message) {
		if (actMain == null)
			return null;
		View vw = Inflate(R.layout.pop_up_information);
		((TextView) vw.findViewById(R.id.pop_up_information_txt_title)).setText(Kamus("Information"));
		((TextView) vw.findViewById(R.id.pop_up_information_txt_message)).setText(Message);
		TextView tvOk = (TextView) vw.findViewById(R.id.pop_up_information_btnt_ok);
		tvOk.setText(Kamus("Ok"));
		final Dialog dlg = NewDialog(vw, true);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
		return dlg;
	}

	public static Dialog ShowCancelableDialog(String Title, View vw) {
		return ShowCancelableDialog(Title, vw, true);
	}

	/** Shows the caller's view as a dialog. */
	public static Dialog ShowCancelableDialog(String Title, View vw, boolean Cancelable) {
		Dialog dlg = new Dialog(actMain);
		if (Title == null || Title.equals(""))
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		else
			dlg.setTitle(Title);
		dlg.setContentView(vw);
		dlg.setCancelable(Cancelable);
		dlg.show();
		return dlg;
	}

	public static void ShowProgressDialog(String Message) {
		if (actMain == null)
			return;
		if (dlgProgress != null && dlgProgress.isShowing()) {
			tvProgress.setText(Message);
			return;
		}
		View vw = Inflate(R.layout.pop_up_progress);
		tvProgress = (TextView) vw.findViewById(R.id.pop_up_progress_txt_message);
		tvProgress.setText(Message);
		dlgProgress = NewDialog(vw, false);
		dlgProgress.show();
	}

	public static void HideProgressDialog() {
		if (dlgProgress != null) {
			try {
				dlgProgress.dismiss();
			} catch (Exception e) {
				Log(e.getMessage());
			}
			dlgProgress = null;
		}
	}

	public static void Toast(final String Message) {
		if (actMain == null)
			return;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			actMain.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast(Message);
				}
			});
			return;
		}
		android.widget.Toast.makeText(actMain, Message, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void ShowKeyboard(View vw) {
		if (vw == null || actMain == null)
			return;
		vw.requestFocus();
		InputMethodManager imm = (InputMethodManager) actMain.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(vw, InputMethodManager.SHOW_IMPLICIT);
	}

	// ---- converters ----

	static final String[] szMonth = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
			"Nov", "Dec" };

	/** yyyyMMdd as "dd Mon yyyy". */
	public static String DateConverter(int Date) {
		return DateConverter(Date / 10000, (Date / 100) % 100, Date % 100);
	}

	/** Month 1-12. */
	public static String DateConverter(int Year, int Month, int Day) {
		String szMon = Month >= 1 && Month <= 12 ? Kamus(szMonth[Month - 1]) : String.valueOf(Month);
		return String.format(Locale.US, "%02d %s %04d", Day, szMon, Year);
	}

	/** HHmmss as "HH:mm:ss". */
	public static String TimeConverter(int Time) {
		return String.format(Locale.US, "%02d:%02d:%02d", Time / 10000, (Time / 100) % 100, Time % 100);
	}

	/** HHmmss as "hh:mm AM". */
	public static String TimeConverterAMPM(int Time) {
		return TimeConverterAMPM(Time / 10000, (Time / 100) % 100);
	}

	public static String TimeConverterAMPM(int Hour, int Minute) {
		return String.format(Locale.US, "%02d:%02d %s", Hour12(Hour), Minute, Hour < 12 ? "AM" : "PM");
	}

	public static String TimeConverterAMPMWithSeconds(int Hour, int Minute, int Second) {
		return String.format(Locale.US, "%02d:%02d:%02d %s", Hour12(Hour), Minute, Second,
				Hour < 12 ? "AM" : "PM");
	}

	static int Hour12(int Hour) {
		int h = Hour % 12;
		return h == 0 ? 12 : h;
	}

	/** Month 1-12; gives yyyyMMdd. */
	public static int ConvertDateToyyyyMMdd(int Year, int Month, int Day) {
		return Year * 10000 + Month * 100 + Day;
	}

	public static Date ConvertIntToDate(int yyyyMMdd) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(yyyyMMdd / 10000, (yyyyMMdd / 100) % 100 - 1, yyyyMMdd % 100);
		return cal.getTime();
	}

	static final String[] szDay = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/** Seven 0/1 flags from Sunday to Saturday as a day list ("Everyday", "Weekday"...). */
	public static String CreateRepeatDays(String Repeat) {
		if (Repeat == null)
			return "";
		if (Repeat.startsWith("1111111"))
			return Kamus("Everyday");
		if (Repeat.startsWith("0111110"))
			return Kamus("Weekday");
		if (Repeat.startsWith("1000001"))
			return Kamus("Weekend");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7 && i < Repeat.length(); i++) {
			if (Repeat.charAt(i) == '1') {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(Kamus(szDay[i]));
			}
		}
		return sb.toString();
	}

	public static String CalculateSizeInByte(int Size) {
		if (Size < 1024)
			return Size + " B";
		if (Size < 1024 * 1024)
			return String.format(Locale.US, "%.1f KB", Size / 1024.0);
		if (Size < 1024 * 1024 * 1024)
			return String.format(Locale.US, "%.1f MB", Size / (1024.0 * 1024));
		return String.format(Locale.US, "%.1f GB", Size / (1024.0 * 1024 * 1024));
	}

	// ---- misc ----

	/** The text of a sensor alarm: room, sensor and what it detected. */
	public static String GetSensorMessages(String RoomName, byte SensorType, String SensorName, int State) {
		String szEvent;
		switch (SensorType) {
		case clsMgrSensor.ST_SMOKE_DETECTOR:
			szEvent = Kamus("Info00079");
			break;
		case clsMgrSensor.ST_GAS_SENSOR:
			szEvent = Kamus("Info00080");
			break;
		case clsMgrSensor.ST_MOTION_SENSOR:
			szEvent = Kamus("Info00081");
			break;
		default:
			szEvent = State == 1 ? Kamus("Activate") : Kamus("Deactivate");
			break;
		}
		return String.format("%s - %s : %s", RoomName, SensorName, szEvent);
	}

	/** Country name of a country code, in the current language. */
	public static String GetCountryName(String CountryCode) {
		if (CountryCode == null)
			return "";
		Locale lang = LanguageId.contains("_") ? new Locale(LanguageId.split("_")[0], LanguageId.split("_")[1])
				: new Locale(LanguageId);
		String s = new Locale("", CountryCode.trim()).getDisplayCountry(lang);
		return s == null || s.equals("") ? CountryCode : s;
	}

	/** Min to Max inclusive. */
	public static int Random(int Min, int Max) {
		return Min + new java.util.Random().nextInt(Max - Min + 1);
	}

	public static void playBeep() {
		try {
			final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			tg.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					tg.release();
				}
			}, 200);
		} catch (RuntimeException e) {
			Log(e.getMessage());
		}
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int ResId, int ReqWidth, int ReqHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, ResId, opt);
		opt.inSampleSize = calculateInSampleSize(opt, ReqWidth, ReqHeight);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, ResId, opt);
	}

	/** The largest power of two that keeps the image at least the requested size. */
	public static int calculateInSampleSize(BitmapFactory.Options opt, int ReqWidth, int ReqHeight) {
		int iSample = 1;
		if (ReqWidth <= 0 || ReqHeight <= 0)
			return iSample;
		int HalfHeight = opt.outHeight / 2;
		int HalfWidth = opt.outWidth / 2;
		while ((HalfHeight / iSample) >= ReqHeight && (HalfWidth / iSample) >= ReqWidth)
			iSample *= 2;
		return iSample;
	}

	public static String GetAppDirectory() {
		return actMain.getFilesDir().getAbsolutePath();
	}

	/** Back to the state before any activity started (kept: the managers and the lookups). */
	public static void ResetGlobalVariables() {
		IsGlobalInitiated = false;
		IsDestroyApp = false;
		IsConnected = false;
		IsConnectedToCloud = false;
		IsLoggedIn = false;
		IsReconnecting = false;
		IsReconnectAllowed = false;
		IsAlreadyShowForceKill = false;
		IsForceKillDone = false;
		IsAlreadyShowVersionDiffReminder = false;
		iRecvHeartBeat = 0;
		UserId = "";
		UserName = "";
		Password = "";
		vecPendingFragmentTransaction.clear();
		mapSetUnsetKey.clear();
		ClearQueue(lnkSend, smpSendLock);
		ClearQueue(lnkReceive, smpReceiveLock);
		ClearQueue(lnkUpdateManager, smpUpdateManager);
	}

	static void ClearQueue(LinkedList<byte[]> lnk, Semaphore smp) {
		try {
			smp.acquire();
			try {
				lnk.clear();
			} finally {
				smp.release();
			}
		} catch (InterruptedException e) {
			Log(e.getMessage());
		}
	}

	public static void Log(String Message) {
		android.util.Log.d("SmartHomeClient", Message == null ? "null" : Message);
	}
}
