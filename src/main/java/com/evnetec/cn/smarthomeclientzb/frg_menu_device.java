package com.evnetec.cn.smarthomeclientzb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.thinker.camlib.CamLib;
import com.thinker.camlib.CamMsgListener;
import com.thinker.camlib.CamSearchedInfo;
import com.tutk.IOTC.st_LanSearchInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.message.BasicNameValuePair;

/**
 * Relies on bunArgs, the onClick and onUpdateData listeners, PutHandleMessage and the base
 * HandleMsg inherited from clsMyFragment. Code throughout takes charAt(0) of bunArgs "DeviceType",
 * so that string must be present and non-empty whenever this fragment is created.
 */
public class frg_menu_device extends clsMyFragment implements CamMsgListener {
	/**
	 * One request channel per server operation, each built in onCreateView with the numeric code
	 * shown in its name and destroyed in onDestroyView. A request goes out through Set with an
	 * Object[] whose layout is fixed per operation, and HandleMsg has a case with the same number
	 * for the channels whose replies it handles.
	 */
	clsDataManager dm4_EditRoom, dm2002_AddDevice, dm2003_DeleteDevice, dm2004_EditDevice, dm16_RemoteAc,
			dm17_RemoteTv, dm18_RemoteCurtain, dm19_RemoteOther, dm38_AddIpCamera, dm39_EditIpCamera,
			dm2009_SetInfraRedCode, dm2012_GetInfraRedIdFromDevice, dm2011_SetInfraRedIdToDevice, dm2054_SendInfraRedData,
			dm2051_DelConfByDevice, dm2030_GetACDetail,
			dm2059_GetTVDetail, dm2044_GetBrandList, dm2045_GetRemoteList, dm40_DetailIpCamera, dm2061_SendCameraControl,
			dm2116_GetIRFile, dm2117_SendTvDvdStb, dm2118_SendAc, dm2046_SearchRemote;
	/**
	 * dtAmazing is the filtered room copy shown in the grid; dtSearch holds the rows of the
	 * selector currently open; dtSearchByKeyword holds brand-model pairs from a keyword search;
	 * dtModel keeps the last model list, keyed by ItemId, so the test dialog can step between
	 * models.
	 */
	clsDataTable dtAmazing, dtSearch, dtSearchByKeyword, dtModel;
	/**
	 * Adapter of the brand or model selector list, replaced by each ShowListSelector call; the
	 * filter box filters its ItemName column, and onDestroyView destroys it.
	 */
	clsMyAdapter adapter;
	/**
	 * Adapter and list for the room-grouped device grid; SearchDevice refills the adapter from a
	 * filtered copy of the rooms and notifies it.
	 */
	CustomAmazingAdapter amzAdapter;
	AmazingListView amzListView;
	/**
	 * dlg is the main pop-up, dlg2 the selector or keyword-search pop-up, dlg3 the test-remote
	 * pop-up. Their builders run only while the field is null and dismiss listeners clear it, so
	 * at most one pop-up of each kind is tracked at a time.
	 */
	Dialog dlg, dlg2, dlg3;
	/**
	 * The icon frame last long-pressed by an admin; its tag, stored under its own view id, is the
	 * device id that menu actions and the rename, delete and IR dialogs read.
	 */
	View QuickViewClick;
	/**
	 * mQuickAction is the long-press menu for devices other than cameras, mQuickAction4 the camera
	 * menu, mQuickAction2 the type switcher opened from the action bar, and mQuickAction3 receives
	 * only the rename item. The second constructor argument is passed to QuickAction as given.
	 */
	private final QuickAction mQuickAction = new QuickAction(clsGlobal.actMain, 0);
	private final QuickAction mQuickAction2 = new QuickAction(clsGlobal.actMain, 1);
	private final QuickAction mQuickAction3 = new QuickAction(clsGlobal.actMain, 0);
	private final QuickAction mQuickAction4 = new QuickAction(clsGlobal.actMain, 1);
	/**
	 * Action ids for the device menus, dispatched by RighClickMenu. The type ids below reuse the
	 * same numbers without clashing, because they are added only to mQuickAction2, whose own
	 * listener reads them.
	 */
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
	private static final int ID_INFO = 3;
	private static final int ID_STUDY = 4;
	private static final int ID_IR = 5;
	private static final int ID_VIDEO = 6;
	private static final int ID_PHOTO = 7;
	private static final int ID_REBOOT = 8;
	private static final int ID_SCHEDULE = 9;
	private static final int ID_LOGHISTORY = 10;
	private static final int ID_MANAGE = 11;
	/**
	 * Type ids for the switcher; each one maps to a single DeviceType letter in the mQuickAction2
	 * listener.
	 */
	private static final int ID_LIGHT = 1;
	private static final int ID_SOCKET = 2;
	private static final int ID_CAMERA = 3;
	private static final int ID_AC = 4;
	private static final int ID_CURTAIN = 5;
	private static final int ID_TV = 6;
	private static final int ID_FAN = 7;
	private static final int ID_HIFI = 8;
	private static final int ID_DVD = 9;
	private static final int ID_STB = 10;
	private static final int ID_VALVE = 11;
	private static final int ID_WINDOW = 12;
	private static final int ID_PROJECTOR = 13;
	/**
	 * True while the open device or camera dialog adds a new item and false while it edits one;
	 * set by the three dialog builders and read by the yes handlers, by the camera type listener
	 * and when saving state for the scanner.
	 */
	boolean IsAdd = true;
	/**
	 * These widget fields point at the views of the most recently built dialog. Each builder
	 * reassigns them, so a handler that runs after its dialog has closed, such as the 2002 reply
	 * handler, still reads the last dialog's values.
	 */
	EditText etDeviceName, etCamIp, etCamUID, etCamUser, etCamPass, etSearch, etFilter;
	Spinner spnCamType, spnCamPosition, spnCamResolution, spRoom, spInfraRed, spBrand, spModel, spSource;
	List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
	WifiManager.MulticastLock lock;
	/**
	 * Cleared in onCreateView for letters that get no add button; both header binders read it so
	 * the add button stays hidden after a header is rebound.
	 */
	boolean ShowAddButton = true;
	TextView btntBrand, btntModel, tvTestTitle, btntNext, btntPrev;
	ImageView btniTestRemote, btniCurtainOpen, btniCurtainPause, btniCurtainClose;
	/**
	 * Brand and Model hold the chosen brand and model ids as text, set by the selector click or by
	 * the 2030/2059 detail reply, and are parsed with Integer.valueOf when saving, so they must be
	 * numeric by then. dirDevType is the device-type number sent with brand, model and search
	 * queries.
	 */
	String Brand = "", Model = "", KeyV = "", C3 = "", Mob = "", KeyVText = "", dirDevType = "";
	/**
	 * IsSearchMethod marks that brands came from a keyword search, so picking a brand chains
	 * straight into its models. IsBrand tells ShowListSelector and its click handler whether rows
	 * are brands or models. IsInit swallows the first callback of the source spinner.
	 * IsNullHandled stops the old selector's dismiss listener from clearing dlg2 after the model
	 * selector has replaced it.
	 */
	boolean IsSearchMethod = true, IsBrand, IsInit = true, IsNullHandled;
	/**
	 * Resolution codes offered by the camera dialog, filled in onCreateView and shown as pixel
	 * sizes by MyAdapter5; their order is the spinner order.
	 */
	List<Integer> listCameraResolution = new ArrayList<Integer>();

	/**
	 * Releases every request channel created in onCreateView, the main and selector pop-ups and
	 * the selector adapter before the base teardown; the null checks cover a view destroyed before
	 * those members were created.
	 */
	@Override
	public void onDestroyView() {
		if (dm4_EditRoom != null) {dm4_EditRoom.Destroy();}
		if (dm2002_AddDevice != null) {dm2002_AddDevice.Destroy();}
		if (dm2003_DeleteDevice != null) {dm2003_DeleteDevice.Destroy();}
		if (dm2004_EditDevice != null) {dm2004_EditDevice.Destroy();}
		if (dm16_RemoteAc != null) {dm16_RemoteAc.Destroy();}
		if (dm17_RemoteTv != null) {dm17_RemoteTv.Destroy();}
		if (dm18_RemoteCurtain != null) {dm18_RemoteCurtain.Destroy();}
		if (dm19_RemoteOther != null) {dm19_RemoteOther.Destroy();}
		if (dm38_AddIpCamera != null) {dm38_AddIpCamera.Destroy();}
		if (dm39_EditIpCamera != null) {dm39_EditIpCamera.Destroy();}
		if (dm40_DetailIpCamera != null) {dm40_DetailIpCamera.Destroy();}
		if (dm2012_GetInfraRedIdFromDevice != null) {dm2012_GetInfraRedIdFromDevice.Destroy();}
		if (dm2009_SetInfraRedCode != null) {dm2009_SetInfraRedCode.Destroy();}
		if (dm2011_SetInfraRedIdToDevice != null) {dm2011_SetInfraRedIdToDevice.Destroy();}
		if (dm2054_SendInfraRedData != null) {dm2054_SendInfraRedData.Destroy();}
		if (dm2051_DelConfByDevice != null) {dm2051_DelConfByDevice.Destroy();}
		if (dm2030_GetACDetail != null) {dm2030_GetACDetail.Destroy();}
		if (dm2059_GetTVDetail != null) {dm2059_GetTVDetail.Destroy();}
		if (dm2044_GetBrandList != null) {dm2044_GetBrandList.Destroy();}
		if (dm2045_GetRemoteList != null) {dm2045_GetRemoteList.Destroy();}
		if (dm2046_SearchRemote != null) {dm2046_SearchRemote.Destroy();}
		if (dm2061_SendCameraControl != null) {dm2061_SendCameraControl.Destroy();}
		if (dm2116_GetIRFile != null) {dm2116_GetIRFile.Destroy();}
		if (dm2117_SendTvDvdStb != null) {dm2117_SendTvDvdStb.Destroy();}
		if (dm2118_SendAc != null) {dm2118_SendAc.Destroy();}
		if (dlg != null) {dlg.dismiss();}
		if (dlg2 != null) {dlg2.dismiss();}
		if (adapter != null) {adapter.Destroy();}
		super.onDestroyView();
	}

	/**
	 * Builds the action bar and the device grid, creates the request channels and menus, and
	 * prepares the room, IR, resolution and keyword-search data. SearchDevice needs amzAdapter, so
	 * the adapter is set up before the first filtering; when the view is created with the
	 * scanner's values, the camera dialog is reopened near the end, after listRoom and
	 * listCameraResolution are filled, because its spinners use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View Parent;
		
		Parent = clsGlobal.Inflate(R.layout.frg_menu_device, container, false);
		// Only 'K' uses the plain back-and-title bar with the fixed Door Lock title; every other
		// letter gets the bar with an arrow, whose title and arrow open the type switcher through
		// OnViewClick.
		switch (bunArgs.getString("DeviceType").charAt(0)) {
			case 'K':
				clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title);
				View ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
				clsGlobal.TranslateView(ActBarView);
				clsGlobal.actMain.getActionBar().show();
				ActBarView.findViewById(R.id.action_bar_back_title_btni_back).setOnClickListener(onClick);
				ActBarView.findViewById(R.id.action_bar_back_title_txt_back).setOnClickListener(onClick);
				TextView tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_txt_title);
				tv.setOnClickListener(onClick);
				tv.setText(clsGlobal.Kamus("Door Lock"));
				break;
			default:
				clsGlobal.actMain.getActionBar().setCustomView(R.layout.vw_action_bar_back_title_arrow);
				ActBarView = clsGlobal.actMain.getActionBar().getCustomView();
				clsGlobal.TranslateView(ActBarView);
				clsGlobal.actMain.getActionBar().show();
				ActBarView.findViewById(R.id.action_bar_back_title_arrow_btni_back).setOnClickListener(onClick);
				ActBarView.findViewById(R.id.action_bar_back_title_arrow_txt_back).setOnClickListener(onClick);
				ActBarView.findViewById(R.id.action_bar_back_title_arrow_btni_arrow).setOnClickListener(onClick);
				tv = (TextView) ActBarView.findViewById(R.id.action_bar_back_title_arrow_txt_title);
				tv.setOnClickListener(onClick);
				// The title is the translated description looked up for the type letter in
				// mapDeviceTypeDescByDeviceType.
				tv.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))));
				break;
		}

		// -----Initiate-Data-Sections-----
		dm4_EditRoom = new clsDataManager((short) 4);
		// Every channel gets the same onUpdateData listener; HandleMsg tells the replies apart by
		// msg.what.
		dm4_EditRoom.SetOnUpdateDataListener(onUpdateData);
		dm2002_AddDevice = new clsDataManager((short) 2002);
		dm2002_AddDevice.SetOnUpdateDataListener(onUpdateData);
		dm2003_DeleteDevice = new clsDataManager((short) 2003);
		dm2003_DeleteDevice.SetOnUpdateDataListener(onUpdateData);
		dm2004_EditDevice = new clsDataManager((short) 2004);
		dm2004_EditDevice.SetOnUpdateDataListener(onUpdateData);
		dm16_RemoteAc = new clsDataManager((short) 16);
		dm16_RemoteAc.SetOnUpdateDataListener(onUpdateData);
		dm17_RemoteTv = new clsDataManager((short) 17);
		dm17_RemoteTv.SetOnUpdateDataListener(onUpdateData);
		dm18_RemoteCurtain = new clsDataManager((short) 18);
		dm18_RemoteCurtain.SetOnUpdateDataListener(onUpdateData);
		dm19_RemoteOther = new clsDataManager((short) 19);
		dm19_RemoteOther.SetOnUpdateDataListener(onUpdateData);
		dm38_AddIpCamera = new clsDataManager((short) 38);
		dm38_AddIpCamera.SetOnUpdateDataListener(onUpdateData);
		dm39_EditIpCamera = new clsDataManager((short) 39);
		dm39_EditIpCamera.SetOnUpdateDataListener(onUpdateData);
		dm40_DetailIpCamera = new clsDataManager((short) 40);
		dm40_DetailIpCamera.SetOnUpdateDataListener(onUpdateData);
		dm2009_SetInfraRedCode = new clsDataManager((short) 2009);
		dm2009_SetInfraRedCode.SetOnUpdateDataListener(onUpdateData);
		dm2012_GetInfraRedIdFromDevice = new clsDataManager((short) 2012);
		dm2012_GetInfraRedIdFromDevice.SetOnUpdateDataListener(onUpdateData);
		dm2011_SetInfraRedIdToDevice = new clsDataManager((short) 2011);
		dm2011_SetInfraRedIdToDevice.SetOnUpdateDataListener(onUpdateData);
		dm2054_SendInfraRedData = new clsDataManager((short) 2054);
		dm2054_SendInfraRedData.SetOnUpdateDataListener(onUpdateData);
		dm2051_DelConfByDevice = new clsDataManager((short) 2051);
		dm2051_DelConfByDevice.SetOnUpdateDataListener(onUpdateData);
		dm2030_GetACDetail = new clsDataManager((short) 2030);
		dm2030_GetACDetail.SetOnUpdateDataListener(onUpdateData);
		dm2059_GetTVDetail = new clsDataManager((short) 2059);
		dm2059_GetTVDetail.SetOnUpdateDataListener(onUpdateData);
		dm2044_GetBrandList = new clsDataManager((short) 2044);
		dm2044_GetBrandList.SetOnUpdateDataListener(onUpdateData);
		dm2045_GetRemoteList = new clsDataManager((short) 2045);
		dm2045_GetRemoteList.SetOnUpdateDataListener(onUpdateData);
		dm2046_SearchRemote = new clsDataManager((short) 2046);
		dm2046_SearchRemote.SetOnUpdateDataListener(onUpdateData);
		dm2061_SendCameraControl = new clsDataManager((short) 2061);
		dm2061_SendCameraControl.SetOnUpdateDataListener(onUpdateData);
		dm2116_GetIRFile = new clsDataManager((short) 2116);
		dm2116_GetIRFile.SetOnUpdateDataListener(onUpdateData);
		dm2117_SendTvDvdStb = new clsDataManager((short) 2117);
		dm2117_SendTvDvdStb.SetOnUpdateDataListener(onUpdateData);
		dm2118_SendAc = new clsDataManager((short) 2118);
		dm2118_SendAc.SetOnUpdateDataListener(onUpdateData);
		// CamLib setup runs each time the view is created, so it is done before the camera
		// dialog's search button can start a search.
		InitCamLib();

		// -----Initiate-View-Sections-----
		amzListView = (AmazingListView) Parent.findViewById(R.id.lv_menu_device);
		// LayoutInflater.from is a static method, so the header is inflated with the main
		// activity's inflater whatever inflater1 holds; passing amzListView with false supplies
		// layout parameters without attaching the header.
		LayoutInflater inflater1 = clsGlobal.Inflater;
		View vwPin = inflater1.from(clsGlobal.actMain).inflate(
				R.layout.vw_amazing_header_device, amzListView, false);
		// For 'K', 'S', 'L', 'C', 'V' and 'W' the add button is removed from the pinned header and
		// ShowAddButton is cleared so section headers hide it as well; OnViewClick also does
		// nothing on add for these letters.
		switch (bunArgs.getString("DeviceType").toString().charAt(0)) {
			case 'K':
			case 'S':
			case 'L':
			case 'C':
			case 'V':
			case 'W':
				ShowAddButton = false;
				vwPin.findViewById(R.id.amazing_header_device_btni_add)
						.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		amzListView.setPinnedHeaderView(vwPin);
		amzAdapter = new CustomAmazingAdapter();
		// dtAmazing starts as an empty schema so the adapter has data before SearchDevice replaces
		// it; the last argument is true only when the user id equals ADMIN in any letter case.
		dtAmazing = clsGlobal.CreateSpecificDataSchema(1);
		amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
		amzListView.setAdapter(amzAdapter);
		amzListView.requestFocus();
		// ----------Contextual-Menu-Sections----------

		SearchDevice(bunArgs.getString("DeviceType"));

		// SearchDevice has just filtered the rooms by this type. The rename item reads Settings
		// for cameras ('M') and Rename otherwise, and the same ActionItem objects are then added
		// to several menus.
		ActionItem renameItem = new ActionItem(ID_RENAME, bunArgs.getString(
				"DeviceType").equals("M") ? clsGlobal.Kamus("Settings") : clsGlobal.Kamus("Rename"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_rename)));
		ActionItem deleteItem = new ActionItem(ID_DELETE, clsGlobal.Kamus("Delete"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_del)));
		ActionItem InfoItem = new ActionItem(ID_INFO, clsGlobal.Kamus("Info"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_info)));
		ActionItem StudyItem = new ActionItem(ID_STUDY, clsGlobal.Kamus("Study"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_study)));
		ActionItem IrItem = new ActionItem(ID_IR, clsGlobal.Kamus("IR"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_ir)));
		ActionItem VideoItem = new ActionItem(ID_VIDEO, clsGlobal.Kamus("Record"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_video)));
		ActionItem PhotoItem = new ActionItem(ID_PHOTO, clsGlobal.Kamus("SnapShot"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_photo)));
		ActionItem RebootItem = new ActionItem(ID_REBOOT, clsGlobal.Kamus("Reboot"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_reboot)));
		ActionItem ScheduleItem = new ActionItem(ID_SCHEDULE, clsGlobal.Kamus("Schedule"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_scheduler)));
		ActionItem LogItem = new ActionItem(ID_LOGHISTORY, clsGlobal.Kamus("Log"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_scheduler)));
		ActionItem ManageItem = new ActionItem(ID_MANAGE, clsGlobal.Kamus("Manage"),
				getResources().getDrawable(clsGlobal.GetImageId(R.drawable.operate_man)));

		// mQuickAction starts with rename and delete and gains type-specific items in the switch
		// below; the camera menu gets rename, delete, record, snapshot and reboot.
		mQuickAction.addActionItem(renameItem);
		mQuickAction.addActionItem(deleteItem);
		mQuickAction3.addActionItem(renameItem);
		mQuickAction4.addActionItem(renameItem);
		mQuickAction4.addActionItem(deleteItem);
		mQuickAction4.addActionItem(VideoItem);
		mQuickAction4.addActionItem(PhotoItem);
		mQuickAction4.addActionItem(RebootItem);
		// Info and Schedule are offered only for 'L' and 'S', the log and Manage only for 'K', Study and IR
		// for the IR types.
		switch (bunArgs.getString("DeviceType").charAt(0)) {
			case 'L':
			case 'S':
				mQuickAction.addActionItem(InfoItem);
				mQuickAction.addActionItem(ScheduleItem);
				break;
			case 'K':
				mQuickAction.addActionItem(LogItem);
				mQuickAction.addActionItem(ManageItem);
				break;
			case 'A':
			case 'D':
			case 'F':
			case 'H':
			case 'J':
			case 'T':
			case 'X':
				mQuickAction.addActionItem(StudyItem);
				mQuickAction.addActionItem(IrItem);
				break;
			default:
				break;
		}
		// setup the action item click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				RighClickMenu(actionId);
			}
		});
		// Every device menu forwards the chosen action id to RighClickMenu, which reads the device
		// from QuickViewClick, set by the long-press that opened the menu.
		mQuickAction3.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				RighClickMenu(actionId);
			}
		});
		mQuickAction4.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				RighClickMenu(actionId);
			}
		});
		// Light item
		ActionItem Light = new ActionItem(ID_LIGHT, clsGlobal.Kamus("Lamp"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("LSm")));
		// The switcher lists thirteen types; each icon comes from clsMgrDevice_s.GetIcon with the
		// type letter followed by Sm.
		mQuickAction2.addActionItem(Light);

		// Socket item
		ActionItem Socket = new ActionItem(ID_SOCKET, clsGlobal.Kamus("Socket"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("SSm")));
		mQuickAction2.addActionItem(Socket);
		// Camera item
		ActionItem Camera = new ActionItem(ID_CAMERA, clsGlobal.Kamus("Camera"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("MSm")));
		mQuickAction2.addActionItem(Camera);

		// AC item
		ActionItem AC = new ActionItem(ID_AC, clsGlobal.Kamus("AC"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("ASm")));
		mQuickAction2.addActionItem(AC);
		// Curtain item
		ActionItem Curtain = new ActionItem(ID_CURTAIN, clsGlobal.Kamus("Curtain"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("CSm")));
		mQuickAction2.addActionItem(Curtain);
		// TV item
		ActionItem TV = new ActionItem(ID_TV, clsGlobal.Kamus("Television"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("TSm")));
		mQuickAction2.addActionItem(TV);
		// Fan item
		ActionItem Fan = new ActionItem(ID_FAN, clsGlobal.Kamus("Fan"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("FSm")));
		mQuickAction2.addActionItem(Fan);
		// DVD item
		ActionItem DVD = new ActionItem(ID_DVD, clsGlobal.Kamus("DVD"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("DSm")));
		mQuickAction2.addActionItem(DVD);
		// HiFi item
		ActionItem HiFi = new ActionItem(ID_HIFI, clsGlobal.Kamus("HiFi"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("HSm")));
		mQuickAction2.addActionItem(HiFi);
		// STB item
		ActionItem STB = new ActionItem(ID_STB, clsGlobal.Kamus("STB"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("XSm")));
		mQuickAction2.addActionItem(STB);
		// Valve item
		ActionItem Valve = new ActionItem(ID_VALVE, clsGlobal.Kamus("Control Valves"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("VSm")));
		mQuickAction2.addActionItem(Valve);
		// Window item
		ActionItem Window = new ActionItem(ID_WINDOW, clsGlobal.Kamus("Window Jack"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("WSm")));
		mQuickAction2.addActionItem(Window);
		ActionItem Projector = new ActionItem(ID_PROJECTOR, clsGlobal.Kamus("Projector"),
				getResources().getDrawable(clsMgrDevice_s.GetIcon("JSm")));
		mQuickAction2.addActionItem(Projector);
		// setup the action item click listener
		mQuickAction2
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos,
											int actionId) {
						ActionItem actionItem = quickAction.getActionItem(pos);
						String DeviceType = "";
						// Picking the type already shown returns without navigating; any other
						// pick replaces this fragment with a new one for that letter. For example,
						// on the 'T' screen choosing Fan opens a new fragment with DeviceType "F".
						switch (actionId) {
							case ID_LIGHT:
								if (!bunArgs.getString("DeviceType").equals("L")) {
									DeviceType = "L";
								} else {
									return;
								}
								break;
							case ID_SOCKET:
								if (!bunArgs.getString("DeviceType").equals("S")) {
									DeviceType = "S";
								} else {
									return;
								}
								break;
							case ID_CAMERA:
								if (!bunArgs.getString("DeviceType").equals("M")) {
									DeviceType = "M";
								} else {
									return;
								}
								break;
							case ID_AC:
								if (!bunArgs.getString("DeviceType").equals("A")) {
									DeviceType = "A";
								} else {
									return;
								}
								break;
							case ID_CURTAIN:
								if (!bunArgs.getString("DeviceType").equals("C")) {
									DeviceType = "C";
								} else {
									return;
								}
								break;
							case ID_TV:
								if (!bunArgs.getString("DeviceType").equals("T")) {
									DeviceType = "T";
								} else {
									return;
								}
								break;
							case ID_FAN:
								if (!bunArgs.getString("DeviceType").equals("F")) {
									DeviceType = "F";
								} else {
									return;
								}
								break;
							case ID_HIFI:
								if (!bunArgs.getString("DeviceType").equals("H")) {
									DeviceType = "H";
								} else {
									return;
								}
								break;
							case ID_DVD:
								if (!bunArgs.getString("DeviceType").equals("D")) {
									DeviceType = "D";
								} else {
									return;
								}
								break;
							case ID_STB:
								if (!bunArgs.getString("DeviceType").equals("X")) {
									DeviceType = "X";
								} else {
									return;
								}
								break;
							case ID_VALVE:
								if (!bunArgs.getString("DeviceType").equals("V")) {
									DeviceType = "V";
								} else {
									return;
								}
								break;
							case ID_WINDOW:
								if (!bunArgs.getString("DeviceType").equals("W")) {
									DeviceType = "W";
								} else {
									return;
								}
								break;
							case ID_PROJECTOR:
								if (!bunArgs.getString("DeviceType").equals("J")) {
									DeviceType = "J";
								} else {
									return;
								}
								break;
							default:
								break;
						}
						// A new fragment is created rather than re-filtering this one, so
						// onCreateView rebuilds the action bar, menus and channels for the chosen
						// type.
						clsMyFragment f = new frg_menu_device();
						f.bunArgs.putString("DeviceType", DeviceType);
						clsGlobal.ChangeFragment(R.id.frame_1_main, f);
					}
				});
		mQuickAction2
				.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
		// ---------End-Contextual-Menu-----------
		listRoom.clear();
		// Room ids for the room spinners, skipping the room with id -999, which SearchDevice and
		// the header binders also treat apart.
		for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {
			if ((Integer) clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId") != -999) {
				listRoom.add((Integer) clsGlobal.dtRoom.GetDataRows(i).GetData("RoomId"));
			}
		}
		// IR ids as Long values in dtInfraRed order; MyAdapter4 shows an id of -1 as None, and the
		// attach dialog's yes button sends nothing for it.
		listInfraRed.clear();
		for (int i = 0; i < clsMgrInfraRed.GetInstance().dtInfraRed.Count(); i++) {
			listInfraRed.add((Long) clsMgrInfraRed.GetInstance().dtInfraRed.GetDataRows(i).GetData("InfraRedId"));
		}
		// Codes 12, 13, 15 and 11, which MyAdapter5 shows as 256 * 144, 384 * 216, 640 * 360 and
		// 1280 * 720; index 0 is the default selection in the camera dialog.
		listCameraResolution.add(12);
		listCameraResolution.add(13);
		listCameraResolution.add(15);
		listCameraResolution.add(11);

		// One row per brand-model pair returned by a keyword search from either source; brand
		// lists come from its distinct BrandId values and model lists from selecting the rows of
		// one brand.
		dtSearchByKeyword = new clsDataTable();
		dtSearchByKeyword.AddColumns("BrandId");
		dtSearchByKeyword.AddColumns("BrandName");
		dtSearchByKeyword.AddColumns("ModelId");
		dtSearchByKeyword.AddColumns("ModelName");
		// dirDevType goes into query URLs as text and is parsed back to an Integer for server
		// requests. Only 'A', 'T', 'X', 'D' and 'J' set it, the letters whose add and rename go
		// through the brand-and-model dialog.
		switch (bunArgs.getString("DeviceType").charAt(0)) {
			case 'A':
				dirDevType = "1";
				break;
			case 'T':
				dirDevType = "2";
				break;
			case 'X':
				dirDevType = "3";
				break;
			case 'D':
				dirDevType = "4";
				break;
			case 'J':
				dirDevType = "8";
				break;
			default:
				break;
		}
		// When bunArgs carries the frg_barcode_scanner key, the camera dialog is reopened with v
		// null, so AddOrRenameCamera fills it from RefId and the Camera entries, the same keys
		// OnViewClick stores before opening the scanner.
		if (bunArgs.containsKey("frg_barcode_scanner")) {
			AddOrRenameCamera(null, bunArgs.getBoolean("CameraIsAdd"));
		}
		switch (bunArgs.getString("DeviceType").charAt(0)) {
			case 'A':
				// 01 to 04 are octal literals equal to 1 to 4. iDevType is the third field of IR
				// file requests, and letters not listed keep the initial 1.
				iDevType = 01;
				break;
			case 'T':
				iDevType = 02;
				break;
			case 'X':
				iDevType = 03;
				break;
			case 'D':
				iDevType = 04;
				break;
			case 'J':
				iDevType = 8;
				break;
			default:
				break;
		}
		return Parent;
	}

	/**
	 * Device-type number sent with IR file requests; set per letter in onCreateView.
	 */
	int iDevType = 1;
	/**
	 * Runs the action picked from a device's long-press menu; every case that needs a device reads
	 * its id from the tag QuickViewClick stores under its own view id.
	 */
	void RighClickMenu(int ActionId) {
		switch (ActionId) {
			case ID_RENAME:
				// The brand-and-model types 'A', 'D', 'J', 'T' and 'X' rename through the remote
				// dialog, cameras through the camera dialog and the rest through the plain dialog;
				// QuickViewClick is passed as the anchor, so the dialogs read the device id from
				// its tag.
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'A':
					case 'D':
					case 'J':
					case 'T':
					case 'X':
						AddOrRenameRemoteDevice(QuickViewClick, false);
						break;
					case 'M':
						AddOrRenameCamera(QuickViewClick, false);
						break;
					default:
						AddOrRename(QuickViewClick, false);
						break;
				}

				break;
			case ID_DELETE:
				Delete(QuickViewClick);
				break;
			case ID_INFO:
				// The info screen gets a copy of bunArgs, so DeviceType travels along with the
				// added DeviceId.
				clsMyFragment f = new frg_info();
				f.bunArgs = new Bundle(bunArgs);
				f.bunArgs.putInt("DeviceId",
						(Integer) QuickViewClick.getTag(QuickViewClick.getId()));
				clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				break;
			case ID_STUDY:
				f = null;
				// Learning mode opens the remote screen for the type with IsStudy true; 'H' shares
				// the DVD screen, and letters not listed leave f null, so nothing opens.
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'A':
						f = new frg_remote_ac();
						break;
					case 'D':
						f = new frg_remote_dvd();
						break;
					case 'F':
						f = new frg_remote_fan();
						break;
					case 'H':
						f = new frg_remote_dvd();
						break;
					case 'J':
						f = new frg_remote_projector();
						break;
					case 'T':
						f = new frg_remote_tv();
						break;
					case 'X':
						f = new frg_remote_stb();
						break;
					default:
						break;
				}
				if (f != null) {
					f.bunArgs = new Bundle(bunArgs);
					f.bunArgs.putInt("DeviceId",
							(Integer) QuickViewClick.getTag(QuickViewClick.getId()));
					f.bunArgs.putBoolean("IsStudy", true);
					clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				}
				break;
			case ID_IR:
				AttachInfraRed();
				break;
			// Record and snapshot screens receive a copy of bunArgs plus the camera's DeviceId.
			case ID_VIDEO:
				f = new frg_camera_record();
				f.bunArgs = new Bundle(bunArgs);
				f.bunArgs.putInt("DeviceId", (Integer) QuickViewClick.getTag(QuickViewClick.getId()));
				clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				break;
			case ID_PHOTO:
				f = new frg_camera_snapshot();
				f.bunArgs = new Bundle(bunArgs);
				f.bunArgs.putInt("DeviceId", (Integer) QuickViewClick.getTag(QuickViewClick.getId()));
				clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				break;
			case ID_REBOOT:
				// Reboot waits for confirmation: only the yes button sends the camera control
				// request with the device id followed by 3 and 0, and either button closes the
				// shared confirmation dialog.
				View.OnClickListener onConfirmationClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.pop_up_confirmation_yes:
								dm2061_SendCameraControl.Set(new Object[]{
										new Object[]{
												(Integer) QuickViewClick.getTag(QuickViewClick.getId()),
												3, 0
										}
								});
								break;
							default:
								break;
						}
						clsGlobal.dlgConfirmation.dismiss();
					}
				};
				clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00089"), onConfirmationClick);
				break;
			case ID_SCHEDULE:
				// Unlike info, record and snapshot, the scheduler gets a fresh argument bundle
				// holding only DeviceId.
				f = new frg_device_scheduler();
				f.bunArgs.putInt("DeviceId",
						(Integer) QuickViewClick.getTag(QuickViewClick.getId()));
				clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				break;
			case ID_LOGHISTORY:
				// Log and manage are added to the menu only for 'K', and these inner switches
				// repeat that check; the log screen is opened with LogType "G".
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'K':
						f = new frg_setup_log();
						f.bunArgs.putString("LogType", "G");
						clsGlobal.ChangeFragment(R.id.frame_1_main, f);
						break;
				}
				break;
			case ID_MANAGE:
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'K':
						f = new frg_doorlock_notif();
						f.bunArgs.putInt("DeviceId",
								(Integer) QuickViewClick.getTag(QuickViewClick.getId()));
						clsGlobal.ChangeFragment(R.id.frame_1_main, f);
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Prepares the multicast lock used during camera search and initialises CamLib with the fixed
	 * settings below. The lock is not acquired here; the search button acquires it, and it is
	 * released when the search fails to start or when message 7616 ends the search.
	 */
	void InitCamLib() {
		WifiManager wm = (WifiManager) clsGlobal.actMain.getSystemService(Context.WIFI_SERVICE);
		lock = wm.createMulticastLock("test wifi");

		Integer port = new Integer(0);
		Integer size = new Integer(0);
		String license = "EFGBFFBJKDJIGEJIENGKFIEHHBMAHONDGJFPBACDBKJCLOLFCEAOCFOBHDLPJEKCAKMMLMCHOLMHACDDJJNIIJAD";
		String SERVER_IP = "203.0.113.10";
		int portStart = 18118;
		int portEnd = 30000;
		// portStart and portEnd give CamLib the range 18118 to 30000.
		CamLib.initIpcamLib(port, size, license, SERVER_IP, portStart, portEnd);
	}

	/**
	 * Dispatches clicks by view id for the action bar, room headers, grid icons and every pop-up
	 * built in this fragment. Dialog yes buttons carry a room or device id as a tag stored under
	 * their own view id, set when the dialog is built.
	 */
	@Override
	public void OnViewClick(View v) {
		switch (v.getId()) {
			// Back controls of both action bar layouts go to GoBack, which picks the parent screen
			// by type.
			case R.id.action_bar_back_title_txt_back:
			case R.id.action_bar_back_title_btni_back:
			case R.id.action_bar_back_title_arrow_txt_back:
			case R.id.action_bar_back_title_arrow_btni_back:
				GoBack();
				break;
			// Title and arrow show the type switcher anchored to the action bar's custom view.
			case R.id.action_bar_back_title_arrow_txt_title:
			case R.id.action_bar_back_title_arrow_btni_arrow:
				mQuickAction2.show(clsGlobal.actMain.getActionBar().getCustomView());
				break;
			// The header edit button carries its room id as tag.
			case R.id.amazing_header_device_btni_edit:
				RenameRoom(v);
				break;
			case R.id.amazing_header_device_btni_add:
				// The header add button is tagged with its room id. Letters without an add flow
				// fall into the empty group, and 'F', 'H' and any other letter use the plain
				// dialog.
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'A':
					case 'D':
					case 'J':
					case 'T':
					case 'X':
						AddOrRenameRemoteDevice(v, true);
						break;
					case 'M':
						AddOrRenameCamera(v, true);
						break;
					case 'K':
					case 'L':
					case 'S':
					case 'C':
					case 'V':
					case 'W':
						break;
					default:
						AddOrRename(v, true);
						break;
				}
				break;
			case R.id.pop_up_add_new_camera_btnt_scan:
				// Before leaving for the scanner, the dialog's values are copied into the
				// scanner's bundle with RefId from the button tag. Spinner items are Integers
				// saved as text and parsed back with Integer.valueOf when the dialog is restored.
				clsMyFragment f = new frg_barcode_scanner();
				f.bunArgs = new Bundle(bunArgs);
				f.bunArgs.putInt("RefId", (Integer) v.getTag(v.getId()));
				f.bunArgs.putString("CameraName", etDeviceName.getText().toString());
				f.bunArgs.putString("CameraUid", etCamUID.getText().toString());
				f.bunArgs.putString("CameraIp", etCamIp.getText().toString());
				f.bunArgs.putString("CameraType", spnCamType.getSelectedItem().toString());
				f.bunArgs.putString("CameraPosition", spnCamPosition.getSelectedItem().toString());
				f.bunArgs.putString("CameraResolution", spnCamResolution.getSelectedItem().toString());
				f.bunArgs.putString("CameraUser", etCamUser.getText().toString());
				f.bunArgs.putString("CameraPassword", etCamPass.getText().toString());
				f.bunArgs.putBoolean("CameraIsAdd", IsAdd);
				clsGlobal.ChangeFragment(R.id.frame_1_main, f);
				break;
			case R.id.pop_up_add_new_camera_btnt_search:
				// Camera search runs in two stages: a LAN search through MyCamera adds entries
				// holding only a UID to the cleared clsGlobal.camSearchList, then a CamLib search
				// runs under the multicast lock until message 7616, posted for 3000 ms later,
				// stops it and shows the list.
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Search"));
				clsGlobal.camSearchList.clear();
				MyCamera.init();
				st_LanSearchInfo[] liOldSearch = MyCamera.SearchLAN();
				if (liOldSearch != null) {
					for (st_LanSearchInfo info : liOldSearch) {
						CamSearchedInfo newInfo = new CamSearchedInfo();
						newInfo.id = new String(info.UID);
						clsGlobal.camSearchList.add(newInfo);
					}
				}
				MyCamera.uninit();
				lock.acquire();
				int re = CamLib.startSearchCam();
				// A negative start result releases the lock and stops the search at once, and no
				// 7616 message is posted.
				if (re < 0) {
					if (lock.isHeld())
						lock.release();
					CamLib.stopSearchCam();
					break;
				}
				PutHandleMessage(clsGlobal.CreateHandleMsg(7616), 3000L);
				break;
			// Cancel buttons of the camera dialog and both delete dialogs close dlg; its dismiss
			// listener then clears the field.
			case R.id.pop_up_add_new_camera_btnt_no:
			case R.id.pop_up_delete_device_btnt_no:
			case R.id.pop_up_delete_device2_btnt_no:
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case R.id.pop_up_add_new_camera_btnt_yes:
				// When CekValidDevice rejects the input it has already shown the error, and the
				// dialog stays open for correction. The add request carries name, room, UID, IP,
				// user, password, type, position and resolution in that order.
				if (CekValidDevice(true)) {
					if (IsAdd) {
						dm38_AddIpCamera.UnsetAll();
						dm38_AddIpCamera.Set(new Object[]{
								new Object[]{
										etDeviceName.getText().toString()
										, spRoom.getSelectedItem()
										, etCamUID.getText().toString()
										, etCamIp.getText().toString()
										, etCamUser.getText().toString()
										, etCamPass.getText().toString()
										, spnCamType.getSelectedItem()
										, spnCamPosition.getSelectedItem()
										, spnCamResolution.getSelectedItem()
								}
						});
					} else {
						// The edit request puts the device id, taken from the yes button tag,
						// first and the room last; the other fields keep the add order.
						dm39_EditIpCamera.UnsetAll();
						dm39_EditIpCamera.Set(new Object[]{
								new Object[]{
										(Integer) v.getTag(v.getId())
										, etDeviceName.getText().toString()
										, etCamUID.getText().toString()
										, etCamIp.getText().toString()
										, etCamUser.getText().toString()
										, etCamPass.getText().toString()
										, spnCamType.getSelectedItem()
										, spnCamPosition.getSelectedItem()
										, spnCamResolution.getSelectedItem()
										, spRoom.getSelectedItem()
								}
						});
					}
					// The dialog closes only after a request was queued, on either branch.
					if (dlg != null) {
						dlg.dismiss();
					}
				}
				break;
			case R.id.pop_up_add_new_device_et_name:
				// The first tap on the plain dialog's name field clears the suggested name.
				// FirstEntry is reset to true whenever a dialog is built, so this happens once per
				// dialog; name fields of the other dialogs have different ids and no case here.
				if (FirstEntry) {
					FirstEntry = !FirstEntry;
					((EditText) v).setText("");
				}
				break;
			case R.id.pop_up_add_new_device_btnt_no:
			case R.id.pop_up_rename_room_btnt_no:
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case R.id.pop_up_add_new_device_btnt_yes:
			case R.id.pop_up_add_new_remote_device_btnt_yes:
				// Shared by the plain and remote dialogs. Adding goes through SendAddToServer and
				// leaves IR binding to the 2002 reply; editing sends the rename with type, name
				// and room for the device id from the button tag. The progress dialog is closed by
				// the 2002 or 2004 reply.
				if (CekValidDevice(false)) {
					clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Waiting"));
					if (IsAdd) {
						SendAddToServer();
					} else {
						dm2004_EditDevice.UnsetAll();
						dm2004_EditDevice.Set(new Object[]{
								v.getTag(v.getId())
								, new Object[]{
										clsMgrDevice_s.GetType((Integer) v.getTag(v.getId()))
										, etDeviceName.getText().toString()
										, spRoom.getSelectedItem()
								}});
						switch (bunArgs.getString("DeviceType").toString().charAt(0)) {
							case 'A':
							case 'D':
							case 'J':
							case 'T':
							case 'X':
								// The IR binding sends IR id, device id, brand and model names,
								// Brand and Model as integers, source and language.
								// Integer.valueOf throws on non-numeric text, and CekValidDevice
								// checks only the button labels, so Brand and Model must have been
								// set by the selector or by the detail reply.
								dm2011_SetInfraRedIdToDevice.Set(new Object[]{
										new Object[]{
												spInfraRed.getSelectedItem()
												, v.getTag(v.getId())
												, btntBrand.getText().toString()
												, btntModel.getText().toString()
												, Integer.valueOf(Brand)
												, Integer.valueOf(Model)
												, spSource.getSelectedItem()
												, clsGlobal.LanguageId.toLowerCase()
										}
								});
								break;
							default:
								break;
						}
					}
					if (dlg != null) {
						dlg.dismiss();
					}
				}
				break;
			case R.id.pop_up_add_new_remote_device_btni_search:
				// The magnifier opens the keyword search; brands found that way lead straight to
				// their model list.
				IsSearchMethod = true;
				ShowSearchBrandRemote();
				break;
			case R.id.pop_up_add_new_remote_device_btnt_brand:
				// Source "1" loads brands over HTTP from brands.php: the grabber reports 2 with
				// newline-separated id;name lines, or -2 on failure, which posts 7619. Source "2"
				// asks the server through dm2044 and arms the 30 s timeout.
				IsSearchMethod = false;
				if (spSource.getSelectedItem().equals("1")) {
					final clsURLContentGrabber grabber = new clsURLContentGrabber(getActivity(),
							clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion,
							clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
					grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener() {
						@Override
						public void OnAppUpdate(int iRetUpdate, Object objParam) {
							switch (iRetUpdate) {
								case 2:
									try {
										// Each line must read id;name, since ShowListSelector
										// splits on the semicolon; a malformed line throws inside
										// this try before the selector is shown, so no list
										// appears.
										String[] list = grabber.ContentResult.split("\n");
										IsBrand = true;
										ShowListSelector(list);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									break;
								case -2:
									// A failed download only shows an error toast through 7619,
									// which also clears IsTestRemote.
									PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
									break;
								default:
									break;
							}
						}
					});
					grabber.GrabContent(String.format(clsGlobal.UrlDownloadRemote
							+ "brands.php?lang=%s&device_id=%s", clsGlobal.LanguageId.toLowerCase(), dirDevType));
				} else {
					clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
					// The timeout message carries iTimer4 so that a reply arriving in time cancels it
					PutHandleMessage(clsGlobal.CreateHandleMsg(7620, iTimer4), 30000L);
					dm2044_GetBrandList.Set(new Object[]{
							new Object[]{Integer.valueOf(dirDevType)
									, clsGlobal.LanguageId.toLowerCase()
							}
					});
				}
				break;
			case R.id.pop_up_add_new_remote_device_btnt_model:
				// Models can load only after a brand was picked, checked by the brand button no
				// longer showing the placeholder; the brand id comes from that button's tag.
				// Source "1" calls models.php, source "2" sends dm2045 under the same timeout.
				if (!btntBrand.getText().toString().equals(String.format("- %s -", clsGlobal.Kamus("Select")))) {
					if (spSource.getSelectedItem().equals("1")) {
						final clsURLContentGrabber grabber = new clsURLContentGrabber(getActivity(),
								clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion,
								clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
						grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener() {
							@Override
							public void OnAppUpdate(int iRetUpdate, Object objParam) {
								switch (iRetUpdate) {
									case 2:
										try {
											String[] list = grabber.ContentResult.split("\n");
											IsBrand = false;
											ShowListSelector(list);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										break;
									case -2:
										PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
										break;
									default:
										break;
								}
							}
						});
						grabber.GrabContent(String.format(clsGlobal.UrlDownloadRemote
								+ "models.php?lang=%s&brand_id=%s&device_id=%s", clsGlobal.LanguageId.toLowerCase(), btntBrand.getTag(btntBrand.getId()).toString(), dirDevType));
					} else {
						clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
						PutHandleMessage(clsGlobal.CreateHandleMsg(7620, iTimer4), 30000L);
						dm2045_GetRemoteList.Set(new Object[]{
								new Object[]{Integer.valueOf(btntBrand.getTag(btntBrand.getId()).toString())
										, Integer.valueOf(dirDevType)
										, clsGlobal.LanguageId.toLowerCase()
								}
						});
					}
				}
				break;
			case R.id.pop_up_add_new_remote_device_btni_test_remote:
				// Without a model, IsTestRemote is set and the model button's click is reused, so
				// the model list reply picks the first model and requests its IR file instead of
				// showing the selector. With a model, the IR file for brand, model and iDevType is
				// requested, and the 2116 reply opens the test dialog.
				if (btntModel.getTag(btntModel.getId()) == null) {
					IsTestRemote = true;
					OnViewClick(btntModel);
				} else {
					clsGlobal.ShowProgressDialog("Loading");
					dm2116_GetIRFile.Set(new Object[]{
							new Object[]{
									Integer.valueOf(btntBrand.getTag(btntBrand.getId()).toString()),
									Integer.valueOf(btntModel.getTag(btntModel.getId()).toString()),
									iDevType
							}
					});
				}
				break;
			case R.id.pop_up_add_new_remote_device_btnt_no:
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case R.id.pop_up_curtain_open:
				// Curtain buttons highlight the pressed one and send the device id from their tag,
				// with 1 from the open button, 2 from pause and 0 from close.
				btniCurtainOpen.setImageResource(R.drawable.cc_open_on);
				btniCurtainPause.setImageResource(R.drawable.cc_stop);
				btniCurtainClose.setImageResource(R.drawable.cc_close);
				dm18_RemoteCurtain.Set(new Object[]{
						new Object[]{
								v.getTag(v.getId())
								, 1
						}});
				break;
			case R.id.pop_up_curtain_pause:
				btniCurtainOpen.setImageResource(R.drawable.cc_open);
				btniCurtainPause.setImageResource(R.drawable.cc_stop_on);
				btniCurtainClose.setImageResource(R.drawable.cc_close);
				dm18_RemoteCurtain.Set(new Object[]{
						new Object[]{
								v.getTag(v.getId())
								, 2
						}});
				break;
			case R.id.pop_up_curtain_close:
				btniCurtainOpen.setImageResource(R.drawable.cc_open);
				btniCurtainPause.setImageResource(R.drawable.cc_stop);
				btniCurtainClose.setImageResource(R.drawable.cc_close_on);
				dm18_RemoteCurtain.Set(new Object[]{
						new Object[]{
								v.getTag(v.getId())
								, 0
						}});
				break;
			case R.id.pop_up_delete_device_btnt_yes:
			case R.id.pop_up_delete_device2_btnt_yes:
				// Both delete confirmations send the device id from the yes button tag; a
				// successful 2003 reply reloads rooms and devices.
				dm2003_DeleteDevice.UnsetAll();
				dm2003_DeleteDevice.Set(new Object[]{
						v.getTag(v.getId())
				});
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case R.id.pop_up_rename_room_btnt_yes:
				// Once CekValidRoom accepts the name, the rename sends the room id from the button
				// tag with "O" and the new name; the 4 reply updates the local room and re-filters
				// the grid.
				if (CekValidRoom()) {
					dm4_EditRoom.UnsetAll();
					dm4_EditRoom.Set(new Object[]{
							(Integer) v.getTag(v.getId())
							, new Object[]{
							"O"
							, etDeviceName.getText().toString()
					}
					});
					if (dlg != null) {
						dlg.dismiss();
					}
				}
				break;
			case R.id.pop_up_search_brand_remote_btnt_find:
				IsSearchMethod = true;
				dtSearchByKeyword.Clear();
				if (spSource.getSelectedItem().equals("1")) {
					final clsURLHttpRequestPost grabber = new clsURLHttpRequestPost(getActivity(),
							clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion,
							clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
					grabber.nameValuePairs.add(new BasicNameValuePair("keyword", etSearch.getText().toString()));
					grabber.SetOnUpdateDataListener(new clsURLHttpRequestPost.AppUpdaterListener() {
						@Override
						public void OnAppUpdate(int iRetUpdate, Object objParam) {
							switch (iRetUpdate) {
								case 2:
									try {
										// A reply that is blank after trimming shows Err00058, the
										// same message an empty dm2046 reply gives.
										if (grabber.ContentResult.trim().equals("")) {
											clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Err00058"));
										} else {
											String[] list = grabber.ContentResult.split("\n");
											for (String s : list) {
												String[] s2 = s.split(";");
												clsDataTable.DataRow drNew = dtSearchByKeyword.NewRow();
												drNew.SetData("BrandId", s2[0]);
												drNew.SetData("BrandName", s2[1]);
												drNew.SetData("ModelId", s2[2]);
												drNew.SetData("ModelName", s2[3]);
												dtSearchByKeyword.AddRows(drNew);
											}
											// One entry per BrandId becomes the brand list; the
											// model step later selects from dtSearchByKeyword by
											// the chosen BrandId.
											List<clsDataTable.DataRow> listDistinct = dtSearchByKeyword.Distinct("BrandId");
											IsBrand = true;
											String[] list2 = new String[listDistinct.size()];
											for (int i = 0; i < listDistinct.size(); i++) {
												clsDataTable.DataRow dr = listDistinct.get(i);
												list2[i] = dr.GetData("BrandId").toString() + ";" + dr.GetData("BrandName").toString();
											}
											ShowListSelector(list2);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									break;
								case -2:
									PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
									break;
								default:
									break;
							}
						}
					});
					grabber.GrabContent(String.format(clsGlobal.UrlDownloadRemote
							+ "search.php?lang=%s&device_id=%s", clsGlobal.LanguageId.toLowerCase(), dirDevType));
				} else {
					clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Loading"));
					PutHandleMessage(clsGlobal.CreateHandleMsg(7620, iTimer4), 30000L);
					dm2046_SearchRemote.Set(new Object[]{
							new Object[]{
									etSearch.getText().toString()
									, Integer.valueOf(dirDevType)
									, clsGlobal.LanguageId.toLowerCase()
							}
					});
				}
				// The search dialog closes right away, before any reply, which leaves dlg2 free
				// for the brand selector the reply opens.
				if (dlg2 != null) {
					dlg2.dismiss();
				}
				break;
			case R.id.pop_up_spinner_btnt_no:
				if (dlg != null) {
					dlg.dismiss();
				}
				break;
			case R.id.pop_up_spinner_btnt_yes:
				// The spinner holds Long ids, and -1 is the None entry, which sends nothing.
				// Otherwise the device from QuickViewClick is bound to the chosen IR id with a
				// two-field request, and the dialog closes in both cases.
				Long InfraRedId = (Long) spInfraRed.getSelectedItem();
				if (InfraRedId != -1) {
					dm2011_SetInfraRedIdToDevice.Set(new Object[]{
							new Object[]{
									(Integer) QuickViewClick.getTag(QuickViewClick.getId())
									, InfraRedId
							}
					});
				}
				if (dlg != null) {
					dlg.dismiss();

				}
				break;
			case R.id.pop_up_test_remote_ll_tombol_satu:
				// The four test buttons send fixed codes for the current type to the IR id
				// selected in the add or rename dialog: 'A' uses the seven-field AC request, while
				// 'D', 'J', 'T' and 'X' send a single short key code. ShowTestRemote sets each
				// button's label and icon per type.
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'A':
						dm2118_SendAc.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										1
										, 999
										, 27
										, 0
										, 0
										, 0
								}
						});
						break;
					case 'D':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 0
								}
						});
						break;
					case 'J':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 0
								}
						});
						break;
					case 'T':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 0
								}
						});
						break;
					case 'X':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 0
								}
						});
						break;
					default:
						break;
				}
				break;
			case R.id.pop_up_test_remote_ll_tombol_dua:
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'A':
						dm2118_SendAc.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										1
										, 0
										, 27
										, 3
										, 0
										, 3
								}
						});
						break;
					case 'D':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 34
								}
						});
						break;
					case 'J':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 13
								}
						});
						break;
					case 'T':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 33
								}
						});
						break;
					case 'X':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 13
								}
						});
						break;
					default:
						break;
				}
				break;
			case R.id.pop_up_test_remote_ll_tombol_tiga:
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'A':
						dm2118_SendAc.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										0
										, 999
										, 27
										, 0
										, 0
										, 0
								}
						});
						break;
					case 'D':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 37
								}
						});
						break;
					case 'J':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 23
								}
						});
						break;
					case 'T':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 29
								}
						});
						break;
					case 'X':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 23
								}
						});
						break;
					default:
						break;
				}
				break;
			case R.id.pop_up_test_remote_ll_tombol_empat:
				switch (bunArgs.getString("DeviceType").charAt(0)) {
					case 'A':
						dm2118_SendAc.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										1
										, 0
										, 27
										, 0
										, 0
										, 3
								}
						});
						break;
					case 'D':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 32
								}
						});
						break;
					case 'J':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 14
								}
						});
						break;
					case 'T':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 34
								}
						});
						break;
					case 'X':
						dm2117_SendTvDvdStb.Set(new Object[]{
								new Object[]{
										spInfraRed.getSelectedItem(),
										(short) 14
								}
						});
						break;
					default:
						break;
				}
				break;
			case R.id.pop_up_test_remote_btnt_previous:
				// Steps back in dtModel, finding the current model by its ItemId key, then updates
				// the title, model button and Model and fetches that model's IR file. The test
				// dialog stays open, since ShowTestRemote builds one only while dlg3 is null. For
				// example, with three models and the second selected, Position goes from 1 to 0
				// and the previous button is hidden.
				String ItemId = btntModel.getTag(btntModel.getId()).toString();
				int Position = dtModel.GetPos(ItemId);
				if (Position > 0) {
					Position--;
					clsDataTable.DataRow dr = dtModel.GetDataRows(Position);
					tvTestTitle.setText(btntBrand.getText().toString() + " - " + dr.GetData("ItemName").toString());
					btntModel.setTag(btntModel.getId(), dr.GetData("ItemId"));
					btntModel.setText(dr.GetData("ItemName").toString());
					Model = dr.GetData("ItemId").toString();
					clsGlobal.ShowProgressDialog("Loading");
					dm2116_GetIRFile.Set(new Object[]{
							new Object[]{
									Integer.valueOf(btntBrand.getTag(btntBrand.getId()).toString()),
									Integer.valueOf(btntModel.getTag(btntModel.getId()).toString()),
									iDevType
							}
					});
				}
				// Visibility is recomputed even when no step was taken, so both buttons match the
				// current position.
				btntPrev.setVisibility(Position > 0 ? View.VISIBLE : View.INVISIBLE);
				btntNext.setVisibility(Position == dtModel.Count() - 1 ? View.INVISIBLE : View.VISIBLE);
				break;
			case R.id.pop_up_test_remote_btnt_next:
				// Mirrors the previous button: at the last index nothing moves, so with three
				// models index 2 stays put and the next button is hidden.
				ItemId = btntModel.getTag(btntModel.getId()).toString();
				Position = dtModel.GetPos(ItemId);
				if (Position < dtModel.Count() - 1) {
					Position++;
					clsDataTable.DataRow dr = dtModel.GetDataRows(Position);
					tvTestTitle.setText(btntBrand.getText().toString() + " - " + dr.GetData("ItemName").toString());
					btntModel.setTag(btntModel.getId(), dr.GetData("ItemId"));
					btntModel.setText(dr.GetData("ItemName").toString());
					Model = dr.GetData("ItemId").toString();
					clsGlobal.ShowProgressDialog("Loading");
					dm2116_GetIRFile.Set(new Object[]{
							new Object[]{
									Integer.valueOf(btntBrand.getTag(btntBrand.getId()).toString()),
									Integer.valueOf(btntModel.getTag(btntModel.getId()).toString()),
									iDevType
							}
					});
				}
				btntPrev.setVisibility(Position > 0 ? View.VISIBLE : View.INVISIBLE);
				btntNext.setVisibility(Position == dtModel.Count() - 1 ? View.INVISIBLE : View.VISIBLE);
				break;
			case R.id.xstate_fl_icon:
				// A tap does nothing for a device whose state from clsMgrDevice_s.GetState is 4.
				// Otherwise it beeps and opens the control for the type: remote screens for IR
				// types, the curtain pop-up for 'C', 'V' and 'W', a state change for 'S', 'L' and
				// 'K', and a detail request for cameras whose reply opens the viewer.
				if (clsMgrDevice_s.GetState((Integer) v.getTag(v.getId()), clsGlobal.dtDevice) != 4) {
					clsGlobal.playBeep();
					switch (bunArgs.getString("DeviceType").charAt(0)) {
						case 'A':
							f = new frg_remote_ac3();
							f.bunArgs.putInt("DeviceId", (Integer) v.getTag(v.getId()));
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
						case 'T':
							f = new frg_remote_tv();
							f.bunArgs.putInt("DeviceId", (Integer) v.getTag(v.getId()));
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
						case 'C':
						case 'V':
						case 'W':
							ShowCurtainPopUp(v);
							break;
						case 'S':
						case 'L':
						case 'K':
							// The new state comes from clsMgrDevice_s.GetNextState for the
							// device's current entry in clsGlobal.dtDevice and is sent through
							// dm19.
							int NextState = clsMgrDevice_s.GetNextState((Integer) v.getTag(v.getId()),
									clsGlobal.dtDevice);
							dm19_RemoteOther.Set(new Object[]{
									new Object[]{
											(Integer) v.getTag(v.getId()),
											NextState
									}
							});
							break;
						case 'M':
							// IsOpenCamera and DeviceId tell the 40 reply to open the camera
							// screen for this id rather than fill the edit dialog.
							IsOpenCamera = true;
							DeviceId = (Integer) v.getTag(v.getId());
							dm40_DetailIpCamera
									.Set(new Object[]{
											new Object[]{
													v.getTag(v.getId())
											}});
							break;
						case 'D':
						case 'H':
							f = new frg_remote_dvd();
							f.bunArgs.putInt("DeviceId", (Integer) v.getTag(v.getId()));
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
						case 'J':
							f = new frg_remote_projector();
							f.bunArgs.putInt("DeviceId", (Integer) v.getTag(v.getId()));
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
						case 'X':
							f = new frg_remote_stb();
							f.bunArgs.putInt("DeviceId", (Integer) v.getTag(v.getId()));
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
						case 'F':
							f = new frg_remote_fan();
							f.bunArgs.putInt("DeviceId", (Integer) v.getTag(v.getId()));
							clsGlobal.ChangeFragment(R.id.frame_1_main, f);
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * IsOpenCamera chooses between opening a camera and filling the edit dialog when the 40 reply
	 * arrives; DeviceId is the camera to open; IsCamRestore lets the first type-spinner callback
	 * after a restore keep the restored user and password.
	 */
	boolean IsOpenCamera = false;
	int DeviceId = -1;
	boolean IsCamRestore;

	/**
	 * Builds the nested add request for one device: an outer pair of entry count and entry vector,
	 * whose single entry holds a real device id 0L, a real device type 0, the count of devices and
	 * a vector of type, name, room and channel 0. For example, adding type F named Fan2 to room 7
	 * sends [1, {[0L, 0, 1, {["F", "Fan2", 7, 0]}]}].
	 */
	void SendAddToServer() {
		Object[] oParamAll = new Object[2];
		Vector<Object[]> vecRealDevice = new Vector<Object[]>();
		Object[] oParam = new Object[4];
		Vector<Object[]> vecDevice = new Vector<Object[]>();
		Integer RoomId = (Integer) spRoom.getSelectedItem();
		long RealDeviceId = 0;
		Short RealDeviceType = 0;
		String DeviceType = bunArgs.getString("DeviceType"), DeviceName = etDeviceName
				.getText().toString();
		Short Channel = 0;
		oParam[0] = RealDeviceId;
		oParam[1] = RealDeviceType;
		oParam[3] = vecDevice;
		Object[] obLoop = {
				DeviceType, DeviceName, RoomId, Channel
		};
		vecDevice.add(obLoop);
		// Both counts are taken after their vectors are filled, so each is 1.
		oParam[2] = vecDevice.size();
		vecRealDevice.add(oParam);
		oParamAll[0] = vecRealDevice.size();
		oParamAll[1] = vecRealDevice;
		dm2002_AddDevice.UnsetAll();
		dm2002_AddDevice.Set(new Object[]{oParamAll});
	}

	boolean IsTestRemote;
	/**
	 * Token for the 30 s timeout: the 2044, 2045 and 2046 replies increment it, so a 7620 message
	 * armed with an older value no longer matches. For example, arming at 0 and receiving the
	 * reply makes it 1, and the later 7620 holding 0 is ignored.
	 */
	int iTimer4 = 0;

	/**
	 * Opens the open, pause and close pop-up for a curtain-style device, tagging the three buttons
	 * with its id.
	 */
	void ShowCurtainPopUp(View v) {
		if (dlg == null) {
			final int DeviceId = (Integer) v.getTag(v.getId());
			// A device in state 3 is sent 0, the value the close button sends, as the pop-up
			// opens.
			if (clsMgrDevice_s.GetState(DeviceId,
					clsGlobal.dtDevice) == 3) {
				dm18_RemoteCurtain.Set(new Object[]{
						new Object[]{
								DeviceId
								, 0
						}});
			}
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_curtain);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_curtain_txt_title);
			tvTitle.setText(clsMgrDevice_s.GetName(DeviceId));
			btniCurtainOpen = (ImageView) vw.findViewById(R.id.pop_up_curtain_open);
			btniCurtainOpen.setOnClickListener(onClick);
			btniCurtainOpen.setTag(btniCurtainOpen.getId(),
					Integer.valueOf(DeviceId));
			btniCurtainClose = (ImageView) vw.findViewById(R.id.pop_up_curtain_close);
			btniCurtainClose.setOnClickListener(onClick);
			btniCurtainClose.setTag(btniCurtainClose.getId(),
					Integer.valueOf(DeviceId));
			btniCurtainPause = (ImageView) vw.findViewById(R.id.pop_up_curtain_pause);
			btniCurtainPause.setOnClickListener(onClick);
			btniCurtainPause.setTag(btniCurtainPause.getId(),
					Integer.valueOf(DeviceId));
			// Like the other dlg builders, this runs only while dlg is null, and the dismiss
			// listener clears the field so the next dialog can open.
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	boolean FirstEntry = true;

	/**
	 * Opens the room rename dialog for the header's room id, prefilled with the room's name and
	 * icon; the yes button keeps the room id as its tag.
	 */
	void RenameRoom(View v) {
		if (dlg == null) {
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_rename_room);
			etDeviceName = (EditText) vw.findViewById(R.id.pop_up_rename_room_et_name);
			etDeviceName.setOnClickListener(onClick);
			int RoomIndex = clsGlobal.dtRoom.ColumnsCount();
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_rename_room_txt_title);
			tvTitle.setText(clsGlobal.Kamus("Rename Room"));
			etDeviceName.setText(clsMgrRoom_s.GetName((Integer) v.getTag(v.getId())));
			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_rename_room_img_icon);
			img.setImageResource(clsMgrRoom_s.GetIcon((Integer) v.getTag(v.getId())));
			View btnt = vw.findViewById(R.id.pop_up_rename_room_btnt_yes);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), v.getTag(v.getId()));
			vw.findViewById(R.id.pop_up_rename_room_btnt_no).setOnClickListener(onClick);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * For 'A', 'D', 'F', 'H', 'J', 'T' and 'X' a simple confirmation naming the device and its
	 * room is shown. Other types first send dm2051 with the device id, and its reply rows are
	 * listed by DeleteConfirmation before any delete is sent.
	 */
	void Delete(View v) {
		switch (bunArgs.getString("DeviceType").charAt(0)) {
			case 'A':
			case 'D':
			case 'F':
			case 'H':
			case 'J':
			case 'T':
			case 'X':
				if (dlg == null) {
					FirstEntry = true;
					View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device);
					TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_title);
					tv.setText(String.format(clsGlobal.Kamus("Delete Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))));
					TextView tv1 = (TextView) vw.findViewById(R.id.pop_up_delete_device_txt_content);
					tv1.setText(String.format(clsGlobal.Kamus("DeviceRoom"), clsMgrDevice_s.GetName((Integer) v.getTag(v.getId())), clsMgrDevice_s.GetRoomName((Integer) v.getTag(v.getId()))));
					View vChild = vw.findViewById(R.id.pop_up_delete_device_btnt_yes);
					vChild.setTag(vChild.getId(), v.getTag(v.getId()));
					vChild.setOnClickListener(onClick);
					vw.findViewById(R.id.pop_up_delete_device_btnt_no).setOnClickListener(onClick);
					dlg = clsGlobal.ShowCancelableDialog("", vw);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dlg = null;
						}
					});
				}
				break;
			default:
				// No dialog opens here; the 2051 reply handler calls DeleteConfirmation with the
				// returned rows.
				dm2051_DelConfByDevice.UnsetAll();
				dm2051_DelConfByDevice.Set(new Object[]{
						v.getTag(v.getId())
				});
				break;
		}
	}

	/**
	 * Lists the rows of the dm2051 reply, each with an icon and its name and room, above yes and
	 * no buttons.
	 */
	void DeleteConfirmation(clsDataTable dtDel) {
		if (dlg == null) {
			// The device id comes from QuickViewClick, which holds the long-pressed icon because
			// Delete is reached from the long-press menu.
			int DeviceId = (Integer) QuickViewClick.getTag(QuickViewClick.getId());
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_delete_device2);
			TextView tv = (TextView) vw.findViewById(R.id.pop_up_delete_device2_txt_title);
			tv.setText(String.format(clsGlobal.Kamus("Delete Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))));
			LinearLayout ll = (LinearLayout) vw.findViewById(R.id.pop_up_delete_device2_ll_content);
			for (int i = 0; i < dtDel.Count(); i++) {

				clsDataTable.DataRow drDel = dtDel.GetDataRows(i);
				View vwRow = clsGlobal.Inflate(R.layout.vw_row_pop_up_delete_device2);
				// Rows of type "I" get the infrared icon; a type with an empty description from
				// clsMgrDevice_s gets a sensor icon looked up by the first byte of its type text;
				// other types get their device icon.
				if (drDel.GetData("DeviceType").equals("I")) {
					((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
				} else if (clsMgrDevice_s.GetTypeDesc(drDel.GetData("DeviceType").toString()).equals("")) {
					((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrSensor.GetInstance()
							.GetSensorIcon((byte) drDel.GetData("DeviceType").toString().getBytes()[0]));
				} else {
					((ImageView) vwRow.findViewById(R.id.row_pop_up_delete_device2_img_devtypeicon)).setImageResource(clsMgrDevice_s.GetIcon(drDel.GetData("DeviceType").toString()));
				}
				((TextView) vwRow.findViewById(R.id.row_pop_up_delete_device2_txt_desc)).setText(String.format(clsGlobal.Kamus("DeviceRoom"), drDel.GetData("DeviceName").toString()
						, clsMgrRoom_s.GetName((Integer) drDel.GetData("RoomId"))));
				ll.addView(vwRow);
			}
			View vChild = vw
					.findViewById(R.id.pop_up_delete_device2_btnt_yes);
			vChild.setTag(vChild.getId(), DeviceId);
			vChild.setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_delete_device2_btnt_no).setOnClickListener(
					onClick);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * Plain dialog for types without brand and model. In add mode v is the header add button
	 * tagged with the room id; in rename mode v is QuickViewClick, tagged with the device id, and
	 * the device's IR binding is requested with dm2012 so its reply preselects the IR spinner.
	 */
	void AddOrRename(View v, boolean IsAdd) {
		if (dlg == null) {
			this.IsAdd = IsAdd;
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_device);
			etDeviceName = (EditText) vw.findViewById(R.id.pop_up_add_new_device_et_name);
			etDeviceName.setOnClickListener(onClick);
			spRoom = (Spinner) vw.findViewById(R.id.pop_up_add_new_device_spn_room);
			spRoom.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, listRoom));
			spInfraRed = (Spinner) vw.findViewById(R.id.pop_up_add_new_device_spn_infra_red);
			spInfraRed.setAdapter(new MyAdapter4(getActivity(), R.layout.vw_custom_textview_spinner2, listInfraRed));
			spInfraRed.setSelection(0);
			// Counts the devices of this type already in the room for the suggested name, so a
			// room with two such devices suggests the translated type description followed by 2.
			clsDataTable.DataRow dr = clsGlobal.dtRoom.Find((Integer) v.getTag(v.getId()));
			int DeviceCount = 0;
			if (dr != null) {
				if (dr.GetData("Device") != null) {
					for (int i = 0; i < ((clsDataTable) dr.GetData("Device")).Count(); i++) {
						if (((clsDataTable) dr.GetData("Device")).GetDataRows(i).GetData("DeviceType").equals(bunArgs.getString("DeviceType"))) {
							DeviceCount++;
						}
					}
				}
			}
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_add_new_device_txt_title);
			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_add_new_device_img_icon);
			img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get(bunArgs.getString("DeviceType"))));
			TextView btnt = (TextView) vw.findViewById(R.id.pop_up_add_new_device_btnt_yes);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), v.getTag(v.getId()));
			vw.findViewById(R.id.pop_up_add_new_device_btnt_no).setOnClickListener(onClick);
			// The add title and suggested name use the room from the tag, and the room spinner
			// starts on that room.
			if (IsAdd) {
				tvTitle.setText(String.format(clsGlobal.Kamus("Add Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))), clsMgrRoom_s.GetName((Integer) v.getTag(v.getId()))));
				etDeviceName.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))) + DeviceCount);
				spRoom.setSelection(listRoom.indexOf(v.getTag(v.getId())));
			} else {
				tvTitle.setText(String.format(clsGlobal.Kamus("Rename Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))), clsMgrRoom_s.GetName((Integer) v.getTag(v.getId()))));
				etDeviceName.setText(clsMgrDevice_s.GetName((Integer) QuickViewClick.getTag(QuickViewClick.getId())));
				dm2012_GetInfraRedIdFromDevice.Set(new Object[]{
						new Object[]{
								(Integer) QuickViewClick.getTag(QuickViewClick.getId())
						}
				});
				// In rename mode the IR row stays only for 'A', 'D', 'F', 'H', 'J', 'T' and 'X';
				// in add mode it stays as laid out.
				switch (bunArgs.getString("DeviceType").toString().charAt(0)) {
					case 'A':
					case 'D':
					case 'F':
					case 'H':
					case 'J':
					case 'T':
					case 'X':
						break;
					default:
						vw.findViewById(R.id.pop_up_add_new_device_ll_infra_red).setVisibility(View.GONE);
						break;
				}
				spRoom.setSelection(
						listRoom.indexOf(clsMgrDevice_s.GetRoomId((Integer) v.getTag(v.getId()))));
			}
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * Dialog for IR types with brand and model lookup: a source spinner, brand and model buttons
	 * that start at the placeholder with no tag, a search button and a test button. In rename mode
	 * it also requests the device's IR binding and its brand and model detail, 2030 for 'A' and
	 * 'F' and 2059 for 'D', 'J', 'T' and 'X'.
	 */
	void AddOrRenameRemoteDevice(View v, boolean IsAdd) {
		if (dlg == null) {
			this.IsAdd = IsAdd;
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_remote_device);
			etDeviceName = (EditText) vw.findViewById(R.id.pop_up_add_new_remote_device_et_name);
			etDeviceName.setOnClickListener(onClick);
			spRoom = (Spinner) vw.findViewById(R.id.pop_up_add_new_remote_device_spn_room);
			spRoom.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, listRoom));
			spInfraRed = (Spinner) vw.findViewById(R.id.pop_up_add_new_remote_device_spn_infra_red);
			spInfraRed.setAdapter(new MyAdapter4(getActivity(), R.layout.vw_custom_textview_spinner2, listInfraRed));
			spInfraRed.setSelection(0);
			// Source "1" loads lists over HTTP and "2" through server requests; MyAdapter8 shows
			// them as Internet and Local.
			listSource.clear();
			listSource.add("1");
			listSource.add("2");
			spSource = (Spinner) vw.findViewById(R.id.pop_up_add_new_remote_device_spn_source);
			spSource.setAdapter(new MyAdapter8(getActivity(), R.layout.vw_custom_textview_spinner2, listSource));
			spSource.setSelection(0);
			// Setting the adapter and selection leads to one selection callback; IsInit lets that
			// first call pass, and any later change of source resets brand, model and the test
			// button to their empty state.
			IsInit = true;
			spSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (IsInit) {
						IsInit = false;
					} else {
						btntBrand.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
						btntModel.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
						btntBrand.setTag(btntBrand.getId(), null);
						btntModel.setTag(btntModel.getId(), null);
						btniTestRemote.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			btntBrand = (TextView) vw.findViewById(R.id.pop_up_add_new_remote_device_btnt_brand);
			btntModel = (TextView) vw.findViewById(R.id.pop_up_add_new_remote_device_btnt_model);
			btntBrand.setOnClickListener(onClick);
			btntModel.setOnClickListener(onClick);
			btntBrand.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
			btntModel.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
			btntBrand.setTag(btntBrand.getId(), null);
			btntModel.setTag(btntModel.getId(), null);
			clsDataTable.DataRow dr = clsGlobal.dtRoom.Find((Integer) v.getTag(v.getId()));
			int DeviceCount = 0;
			if (dr != null) {
				if (dr.GetData("Device") != null) {
					for (int i = 0; i < ((clsDataTable) dr.GetData("Device")).Count(); i++) {
						if (((clsDataTable) dr.GetData("Device")).GetDataRows(i).GetData("DeviceType").equals(bunArgs.getString("DeviceType"))) {
							DeviceCount++;
						}
					}
				}
			}
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_add_new_remote_device_txt_title);
			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_add_new_remote_device_img_icon);
			img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get(bunArgs.getString("DeviceType"))));
			TextView btnt = (TextView) vw.findViewById(R.id.pop_up_add_new_remote_device_btnt_yes);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), v.getTag(v.getId()));
			vw.findViewById(R.id.pop_up_add_new_remote_device_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_add_new_remote_device_btni_search).setOnClickListener(onClick);
			btniTestRemote = (ImageView) vw.findViewById(R.id.pop_up_add_new_remote_device_btni_test_remote);
			btniTestRemote.setOnClickListener(onClick);
			// In add mode the room comes from the header button tag and the name is the type
			// description plus the room's count of this type, as in the plain dialog.
			if (IsAdd) {
				tvTitle.setText(String.format(clsGlobal.Kamus("Add Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))), clsMgrRoom_s.GetName((Integer) v.getTag(v.getId()))));
				etDeviceName.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))) + DeviceCount);
				spRoom.setSelection(listRoom.indexOf(v.getTag(v.getId())));
			} else {
				tvTitle.setText(String.format(clsGlobal.Kamus("Rename Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))), clsMgrRoom_s.GetName((Integer) v.getTag(v.getId()))));
				etDeviceName.setText(clsMgrDevice_s.GetName((Integer) QuickViewClick.getTag(QuickViewClick.getId())));
				dm2012_GetInfraRedIdFromDevice.Set(new Object[]{
						new Object[]{
								(Integer) QuickViewClick.getTag(QuickViewClick.getId())
						}
				});
				// The detail replies fill Brand, Model and both buttons, and show the test button
				// when any IR exists.
				switch (bunArgs.getString("DeviceType").toString().charAt(0)) {
					case 'A':
					case 'F':
						dm2030_GetACDetail.Set(new Object[]{
								new Object[]{
										(Integer) QuickViewClick.getTag(QuickViewClick.getId())
								}
						});
						break;
					case 'D':
					case 'J':
					case 'T':
					case 'X':
						dm2059_GetTVDetail.Set(new Object[]{
								new Object[]{
										(Integer) QuickViewClick.getTag(QuickViewClick.getId())
								}
						});
						break;
					case 'H':
						break;
					default:
						spInfraRed.setVisibility(View.GONE);
						break;
				}
				spRoom.setSelection(
						listRoom.indexOf(clsMgrDevice_s.GetRoomId((Integer) v.getTag(v.getId()))));
			}
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * Shows a filterable list of id;name items as brands or models, depending on IsBrand, and
	 * applies the pick to the remote dialog. In test mode it skips the dialog, takes the first
	 * model and requests its IR file. It does nothing while dlg2 is still set.
	 */
	void ShowListSelector(String[] liItems) {
		if (dlg2 == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_selector);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_selector_txt_title);
			tvTitle.setText(IsBrand ? clsGlobal.Kamus("Brand") : clsGlobal.Kamus("Model"));
			etFilter = (EditText) vw.findViewById(R.id.pop_up_selector_et_search);
			// Each keystroke filters the current selector adapter on the ItemName column.
			etFilter.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence cs, int start, int before, int count) {
					adapter.Filter(1, new String[]{"ItemName"}, cs);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Items are split on the semicolon into id and name; an item without one throws here,
			// before any dialog is shown, and the callers catch it.
			dtSearch = new clsDataTable();
			dtSearch.AddColumns("ItemId");
			dtSearch.AddColumns("ItemName");
			for (String s1 : liItems) {
				String[] s2 = s1.split(";");
				clsDataTable.DataRow drNew = dtSearch.NewRow();
				drNew.SetData("ItemId", s2[0]);
				drNew.SetData("ItemName", s2[1]);
				dtSearch.AddRows(drNew);
			}
			// A model list is also copied into dtModel, keyed by ItemId, so the test dialog can
			// step to the previous or next model.
			if (!IsBrand) {
				dtModel = new clsDataTable();
				dtModel.AddColumns("ItemId");
				dtModel.AddColumns("ItemName");
				dtModel.SetPrimaryKey("ItemId");
				dtSearch.CopyTo(dtModel);
			}
			List<Integer> ViewIdHolder = new ArrayList<Integer>();
			ViewIdHolder.add(R.id.row_selector_txt_item_name);
			ListView lv = (ListView) vw.findViewById(R.id.pop_up_selector_lv);
			// The adapter is rebuilt on every call, replacing the one the filter box uses.
			adapter = new clsMyAdapter(lv, dtSearch, 20000,
					R.layout.vw_row_selector, ViewIdHolder);
			adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
				@Override
				public void OnListViewItemClick(AdapterView<?> DataAdapter,
												View ItemView, View SubItemView, int Position,
												clsDataTable.DataRow drSelected) {
					switch (SubItemView.getId()) {
						case R.id.row_selector_txt_item_name:
							// Picking a brand stores its id in Brand and in the brand button's tag
							// and resets the model, because a model of the old brand no longer
							// applies.
							if (IsBrand) {
								Brand = drSelected.GetData("ItemId").toString();
								btntBrand.setText(drSelected.GetData("ItemName").toString());
								btntBrand.setTag(btntBrand.getId(), Brand);
								btntModel.setText(String.format("- %s -", clsGlobal.Kamus("Select")));
								btntModel.setTag(btntModel.getId(), null);
								// The test button appears only when at least one IR exists to send
								// through.
								btniTestRemote.setVisibility(listInfraRed.size() == 0 ? View.INVISIBLE : View.VISIBLE);
								dlg2.dismiss();
								// After a keyword search the brand pick chains straight into that
								// brand's models from dtSearchByKeyword: dlg2 is cleared so the
								// model list can open, and IsNullHandled keeps the old dialog's
								// dismiss listener from clearing dlg2 once the new selector is
								// assigned.
								if (IsSearchMethod) {
									List<clsDataTable.DataRow> liSelect = dtSearchByKeyword.Select(
											"BrandId", String.valueOf(Brand));
									IsBrand = false;
									String[] list2 = new String[liSelect.size()];
									for (int i = 0; i < liSelect.size(); i++) {
										clsDataTable.DataRow dr = liSelect.get(i);
										list2[i] = dr.GetData("ModelId").toString() + ";" + dr.GetData("ModelName").toString();
									}
									dlg2 = null;
									IsNullHandled = true;
									ShowListSelector(list2);
								}
							} else {
								// Picking a model stores its id in Model and in the model button's
								// tag and closes the selector.
								Model = drSelected.GetData("ItemId").toString();
								btntModel.setText(drSelected.GetData("ItemName").toString());
								btntModel.setTag(btntModel.getId(), Model);
								dlg2.dismiss();
							}
							break;
						default:
							break;
					}
				}
			});
			// Test mode shows no selector: row 0 of the new model list becomes the model and its
			// IR file is requested, so the 2116 reply opens the test dialog.
			if (IsTestRemote) {
				IsTestRemote = false;
				dlg2 = null;
				clsDataTable.DataRow drSelected = dtModel.GetDataRows(0);
				Model = drSelected.GetData("ItemId").toString();
				btntModel.setText(drSelected.GetData("ItemName").toString());
				btntModel.setTag(btntModel.getId(), Model);
				clsGlobal.ShowProgressDialog("Loading");
				dm2116_GetIRFile.Set(new Object[]{
						new Object[]{
								Integer.valueOf(btntBrand.getTag(btntBrand.getId()).toString()),
								Integer.valueOf(btntModel.getTag(btntModel.getId()).toString()),
								iDevType
						}
				});
			} else {
				// The selector is shown and assigned to dlg2 only outside test mode.
				dlg2 = clsGlobal.ShowCancelableDialog("", vw);
				dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Normally dismissal frees dlg2; after a chained brand pick the flag is
						// consumed once instead, leaving dlg2 pointing at the model selector.
						if (!IsNullHandled) {
							dlg2 = null;
						}
						IsNullHandled = false;
					}
				});
			}
		}
	}

	/**
	 * Opens a spinner of IR ids for the long-pressed device; the yes button binds the chosen one.
	 */
	void AttachInfraRed() {
		if (dlg == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_spinner);
			spInfraRed = (Spinner) vw.findViewById(R.id.pop_up_spinner_spn);
			vw.findViewById(R.id.pop_up_spinner_btnt_no).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_spinner_btnt_yes).setOnClickListener(onClick);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_spinner_txt_title);
			tvTitle.setText(
					String.format("%s%s%s", clsMgrDevice_s.GetName((Integer) QuickViewClick.getTag(QuickViewClick.getId())),
							" - ",
							clsGlobal.Kamus("Infra Red")));
			spInfraRed.setAdapter(new MyAdapter4(getActivity(), R.layout.vw_custom_textview_spinner2, listInfraRed));
			spInfraRed.setSelection(0);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
			// The device's current IR binding is requested after the dialog is up; the 2012 reply
			// preselects it in spInfraRed.
			dm2012_GetInfraRedIdFromDevice.Set(new Object[]{
					new Object[]{
							(Integer) QuickViewClick.getTag(QuickViewClick.getId())
					}
			});
		}
	}

	/**
	 * Builds three code entries, each holding a code number, the byte length of its text and the
	 * text's bytes, and sends them with device id, IR id, brand and the entry count through
	 * dm2009. Each text such as "0x05" is four bytes, so every length is 4 and the count is 3.
	 */
	void SetInfraRedCode(int DeviceId, long InfraId, String Brand, String ListCode) {
		Vector<Object[]> vecCode = new Vector<Object[]>();
		String strCode;
		byte[] bt;
		strCode = "0x05";
		bt = strCode.getBytes();
		// Each entry lists code number, byte length and bytes, in that order.
		Object[] obLoop = {
				(short) 5
				, (short) bt.length
				, bt
		};
		vecCode.add(obLoop);
		strCode = "0x06";
		bt = strCode.getBytes();
		Object[] obLoop1 = {
				(short) 6
				, (short) bt.length
				, bt
		};
		vecCode.add(obLoop1);
		strCode = "0x07";
		bt = strCode.getBytes();
		Object[] obLoop2 = {
				(short) 7
				, (short) bt.length
				, bt
		};
		vecCode.add(obLoop2);
		// The entry count is taken from the vector, so it matches the entries sent.
		dm2009_SetInfraRedCode.Set(new Object[]{
				new Object[]{
						DeviceId
						, InfraId
						, Brand
						, vecCode.size()
						, vecCode
				}});
	}

	/**
	 * Reads the text's bytes as one positive number and prints it as hex padded with zeros to at
	 * least 40 digits. For example, "AB" is bytes 0x41 and 0x42, which gives 36 zeros followed by
	 * 4142; text longer than 20 bytes gives more than 40 digits.
	 */
	public String toHex(String arg) {
		return String.format("%040x", new BigInteger(1, arg.getBytes()));
	}

	/**
	 * Camera add or edit dialog. With v null it restores the fields saved before the scanner
	 * opened; otherwise v is the header add button, tagged with a room id, or the long-pressed
	 * camera, tagged with a device id. RefId keeps that id and tags the yes, no, scan and search
	 * buttons.
	 */
	void AddOrRenameCamera(View v, boolean IsAdd) {
		if (dlg == null) {
			this.IsAdd = IsAdd;
			FirstEntry = true;
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_add_new_camera);
			etCamUID = (EditText) vw.findViewById(R.id.pop_up_add_new_camera_et_uid);
			etCamIp = (EditText) vw.findViewById(R.id.pop_up_add_new_camera_et_ip_address);
			etCamUser = (EditText) vw.findViewById(R.id.pop_up_add_new_camera_et_id);
			etCamPass = (EditText) vw.findViewById(R.id.pop_up_add_new_camera_et_password);
			etDeviceName = (EditText) vw.findViewById(R.id.pop_up_add_new_camera_et_name);
			spnCamType = (Spinner) vw.findViewById(R.id.pop_up_add_new_camera_spn_type);
			spnCamPosition = (Spinner) vw.findViewById(R.id.pop_up_add_new_camera_spn_position);
			spnCamResolution = (Spinner) vw.findViewById(R.id.pop_up_add_new_camera_spn_resolution);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_add_new_camera_txt_title);
			// Defaults for a new camera; restored values overwrite them below, and the 40 reply
			// overwrites them when editing.
			etCamIp.setText("192.168.2.8");
			etCamUser.setText("admin");
			etCamPass.setText("");

			spnCamType.setAdapter(new MyAdapter(getActivity(), R.layout.vw_custom_image_spinner3, clsGlobal.listCameraType));
			// Type index 1 is preselected; in add mode the type listener then sets user and
			// password for the chosen type.
			spnCamType.setSelection(1);
			spnCamType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// When adding, type value 0 gets password "admin" and other types an empty
					// one. Edits keep what case 40 filled in.
					// The first call after a rebuild from the scanner keeps the restored fields.
					if (IsCamRestore) {
						IsCamRestore = false;
					} else if (spnCamType.getSelectedItem().equals(0)) {
						if (frg_menu_device.this.IsAdd) {
							etCamUser.setText("admin");
							etCamPass.setText("admin");
						}
					} else {
						if (frg_menu_device.this.IsAdd) {
							etCamUser.setText("admin");
							etCamPass.setText("");
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			spnCamPosition.setAdapter(new MyAdapter2(getActivity(), R.layout.vw_custom_image_spinner3, clsGlobal.listCameraPosition));
			spnCamPosition.setSelection(0);
			// Resolution starts on index 0, code 12.
			spnCamResolution.setAdapter(new MyAdapter5(getActivity(), R.layout.vw_custom_image_spinner3, listCameraResolution));
			spnCamResolution.setSelection(0);
			spRoom = (Spinner) vw.findViewById(R.id.pop_up_add_new_camera_spn_room);
			spRoom.setAdapter(new MyAdapter3(getActivity(), R.layout.vw_custom_image_spinner3, listRoom));
			int RefId;
			// Restore path: IsCamRestore makes the type listener keep the restored user and
			// password on its first call, and each spinner is moved to the saved value parsed back
			// from text.
			if (v == null) {
				RefId = bunArgs.getInt("RefId");
				IsCamRestore = true;
				etDeviceName.setText(bunArgs.getString("CameraName"));
				etCamUID.setText(bunArgs.getString("CameraUid"));
				etCamIp.setText(bunArgs.getString("CameraIp"));
				etCamUser.setText(bunArgs.getString("CameraUser"));
				etCamPass.setText(bunArgs.getString("CameraPassword"));
				// With no UID the saved type is used; a UID starting with RCAM in any letter case
				// selects type index 1, and any other UID index 0.
				if (bunArgs.getString("CameraUid").equals("")) {
					spnCamType.setSelection(clsGlobal.listCameraType.indexOf(Integer.valueOf(bunArgs.getString("CameraType"))));
				} else if (bunArgs.getString("CameraUid").toUpperCase().startsWith("RCAM")) {
					spnCamType.setSelection(1);
				} else {
					spnCamType.setSelection(0);
				}
				spnCamPosition.setSelection(clsGlobal.listCameraPosition.indexOf(Integer.valueOf(bunArgs.getString("CameraPosition"))));
				spnCamResolution.setSelection(listCameraResolution.indexOf(Integer.valueOf(bunArgs.getString("CameraResolution"))));
			} else {
				// Normal path: the tag of v is the room id when adding and the device id when
				// editing.
				RefId = (Integer) v.getTag(v.getId());
				IsCamRestore = false;
			}
			int DeviceCount;
			etDeviceName.setOnClickListener(onClick);
			// In add mode the title names the room, the suggested name is the type description
			// plus the room's count of cameras, and the room spinner starts on that room; a
			// restored name is kept.
			if (IsAdd) {
				clsDataTable.DataRow dr = clsGlobal.dtRoom.Find(RefId);
				DeviceCount = 0;
				if (dr != null) {
					if (dr.GetData("Device") != null) {
						for (int i = 0; i < ((clsDataTable) dr.GetData("Device")).Count(); i++) {
							if (((clsDataTable) dr.GetData("Device")).GetDataRows(i).GetData("DeviceType").equals(bunArgs.getString("DeviceType"))) {
								DeviceCount++;
							}
						}
					}
				}
				tvTitle.setText(String.format(clsGlobal.Kamus("Add Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))), clsMgrRoom_s.GetName(RefId)));
				if (v != null) {
					etDeviceName.setText(clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType"))) + DeviceCount);
				}
				spRoom.setSelection(listRoom.indexOf(Integer.valueOf(RefId)));
			} else {
				tvTitle.setText(String.format(clsGlobal.Kamus("Rename Device2"), clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get(bunArgs.getString("DeviceType")))));
				if (v != null) {
					// In edit mode the camera detail is requested with IsOpenCamera false, so the
					// 40 reply fills UID, IP, user, password, type, position and resolution
					// instead of opening the viewer.
					IsOpenCamera = false;
					dm40_DetailIpCamera.Set(new Object[]{
							new Object[]{
									Integer.valueOf(RefId)
							}
					});
					etDeviceName.setText(clsMgrDevice_s.GetName(RefId));
				}
				spRoom.setSelection(
						listRoom.indexOf(clsMgrDevice_s.GetRoomId(RefId)));
			}
			ImageView img = (ImageView) vw.findViewById(R.id.pop_up_add_new_camera_img_icon);
			img.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapDeviceIconByDeviceType.get(bunArgs.getString("DeviceType"))));
			TextView btnt = (TextView) vw.findViewById(R.id.pop_up_add_new_camera_btnt_yes);
			btnt.setOnClickListener(onClick);
			// All four buttons carry RefId, which the yes handler and the scan handler read.
			btnt.setTag(btnt.getId(), RefId);
			btnt = (TextView) vw.findViewById(R.id.pop_up_add_new_camera_btnt_no);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), RefId);
			btnt = (TextView) vw.findViewById(R.id.pop_up_add_new_camera_btnt_scan);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), RefId);
			btnt = (TextView) vw.findViewById(R.id.pop_up_add_new_camera_btnt_search);
			btnt.setOnClickListener(onClick);
			btnt.setTag(btnt.getId(), RefId);
			dlg = clsGlobal.ShowCancelableDialog("", vw);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dlg = null;
				}
			});
		}
	}

	/**
	 * Accepts a room name of 1 to 40 characters; otherwise it shows a toast and the keyboard on
	 * the name field and returns false. For example, a 41-character name gets Err00050 formatted
	 * with 40.
	 */
	boolean CekValidRoom() {
		boolean IsValid = false;
		// The null test comes first, so the later length check never sees a null.
		if (etDeviceName.getText() == null
				|| etDeviceName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else if (etDeviceName.getText().toString().length() > 40) {
			clsGlobal.Toast(String.format(
					clsGlobal.Kamus("Err00050"),
					40));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else {
			IsValid = true;
		}
		return IsValid;
	}

	/**
	 * Same name rule as CekValidRoom. Cameras also need a UID of 1 to 20 characters and a
	 * non-empty IP, and brand-and-model types need brand and model buttons that are not empty or
	 * the placeholder. Early returns carry the still false IsValid.
	 */
	boolean CekValidDevice(boolean isCamera) {
		boolean IsValid = false;
		if (etDeviceName.getText() == null
				|| etDeviceName.getText().toString().equals("")) {
			clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else if (etDeviceName.getText().toString().length() > 40) {
			clsGlobal.Toast(String.format(
					clsGlobal.Kamus("Err00050"),
					40));
			clsGlobal.ShowKeyboard(etDeviceName);
		} else {
			// A 21-character UID gets Err00050 formatted with 20.
			if (isCamera) {
				if (etCamUID.getText() == null || etCamUID.getText().toString().equals("")) {
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
					clsGlobal.ShowKeyboard(etCamUID);
					return IsValid;
				} else if (etCamUID.getText().toString().length() > 20) {
					clsGlobal.Toast(String.format(
							clsGlobal.Kamus("Err00050"),
							20));
					clsGlobal.ShowKeyboard(etCamUID);
					return IsValid;
				} else if (etCamIp.getText() == null
						|| etCamIp.getText().toString().equals("")) {
					clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00015")));
					clsGlobal.ShowKeyboard(etCamIp);
					return IsValid;
				}
			}
			// A null btntBrand or btntModel, meaning the remote dialog was never built, skips that
			// check.
			switch (bunArgs.getString("DeviceType").toString().charAt(0)) {
				case 'A':
				case 'D':
				case 'J':
				case 'T':
				case 'X':
					if (btntBrand != null) {
						if (btntBrand.getText() == null
								|| btntBrand.getText().toString().equals("")
								|| btntBrand.getText().toString().equals(String.format("- %s -", clsGlobal.Kamus("Select")))) {
							clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00057")));
							return IsValid;
						}
					}
					if (btntModel != null) {
						if (btntModel.getText() == null
								|| btntModel.getText().toString().equals("")
								|| btntModel.getText().toString().equals(String.format("- %s -", clsGlobal.Kamus("Select")))) {
							clsGlobal.Toast(String.format(clsGlobal.Kamus("Err00057")));
							return IsValid;
						}
					}
					break;
				default:
					break;
			}
			IsValid = true;
		}
		return IsValid;
	}

	@Override
	public void cameraMsg(Message msg) {

	}

	/**
	 * Handles the replies and timers posted to this fragment by msg.what, then passes every
	 * message to the base handler. In each reply case, a message whose arg1 is 20003 is skipped
	 * without reading msg.obj.
	 */
	@Override
	public void HandleMsg(Message msg) {
		switch (msg.what) {
			// Room rename reply: on SuccessFlag Y the local room record is updated and the grid
			// re-filtered, so the header shows the new name.
			case 4:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					clsDataTable.DataRow dr = dt.GetDataRows(0);
					// Only the first row of the reply table is read.
					if (dr.GetData("SuccessFlag").equals("Y")) {
						clsMgrRoom_s.Update((Integer) dr.GetData("RoomId"), dr.GetData("RoomType").toString(),
								dr.GetData("RoomName").toString());
						SearchDevice(bunArgs.getString("DeviceType"));
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
					}
				}
				break;
			// Reply to the remote and toggle commands: SuccessFlag B shows Info00061; other flags
			// show nothing.
			case 18:
			case 19:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					if (dt.GetDataRows(0).GetData("SuccessFlag").equals("B")) {
						clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00061"));
					}
				}
				break;
			// Add reply: the progress dialog from the yes button is closed. On success,
			// brand-and-model types then bind IR, brand and model to the new DeviceId, using
			// widget fields that still point at the closed add dialog.
			case 2002:
				if (msg.arg1 != 20003) {
					clsGlobal.HideProgressDialog();
					clsDataTable dt = (clsDataTable) msg.obj;
					clsDataTable.DataRow dr = dt.GetDataRows(0);
					if (dr.GetData("SuccessFlag").equals("Y")) {
						// A DeviceId of 0 or less skips the binding.
						if ((Integer) dr.GetData("DeviceId") > 0) {
							switch (bunArgs.getString("DeviceType").toString().charAt(0)) {
								case 'A':
								case 'D':
								case 'J':
								case 'T':
								case 'X':
									dm2011_SetInfraRedIdToDevice.Set(new Object[]{
											new Object[]{
													spInfraRed.getSelectedItem()
													, dr.GetData("DeviceId")
													, btntBrand.getText().toString()
													, btntModel.getText().toString()
													, Integer.valueOf(Brand)
													, Integer.valueOf(Model)
													, spSource.getSelectedItem()
													, clsGlobal.LanguageId.toLowerCase()
											}
									});
									break;
								default:
									break;
							}
						}
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
					}
				}
				break;
			// Delete reply: success reloads rooms and devices through the main activity, otherwise
			// Err00019.
			case 2003:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.actMain.RequestRoomDevice();
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00019"));
					}
				}
				break;
			// Detail reply for remote devices: fills Brand and Model and the button texts and
			// tags, so saving without a new pick keeps the current remote.
			case 2030:
			case 2059:
				if (msg.arg1 != 20003) {
					clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
					Brand = dr.GetData("BrandId").toString();
					Model = dr.GetData("ModelId").toString();
					btntBrand.setTag(btntBrand.getId(), Brand);
					btntModel.setTag(btntModel.getId(), Model);
					btntBrand.setText(dr.GetData("Brand").toString());
					btntModel.setText(dr.GetData("RemoteCode").toString());
					// The test button shows only when at least one IR exists.
					btniTestRemote.setVisibility(listInfraRed.size() == 0 ? View.INVISIBLE : View.VISIBLE);
				}
				break;
			// Edit reply: closes the progress dialog, then reloads on success or shows Err00020.
			case 2004:
				if (msg.arg1 != 20003) {
					clsGlobal.HideProgressDialog();
					clsDataTable dt = (clsDataTable) msg.obj;
					if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.actMain.RequestRoomDevice();
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
					}
				}
				break;
			// IR binding or code reply: only failure is reported.
			case 2011:
			case 2009:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					if (!dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.Toast(clsGlobal.Kamus("Err00053"));
					}
				}
				break;
			// IR binding lookup reply: preselects the bound IR in spInfraRed.
			case 2012:
				if (msg.arg1 != 20003) {
					clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
					// indexOf matches only when the reply's InfraRedId is a Long equal to a list
					// entry, since Long.equals rejects other types.
					spInfraRed.setSelection(listInfraRed.indexOf(dr.GetData("InfraRedId")));
				}
				break;
			// Brand list reply: increments iTimer4 so the pending timeout no longer matches,
			// closes the progress dialog and shows the brands as BrandId;Brand items.
			case 2044:
				if (msg.arg1 != 20003) {
					iTimer4++;
					clsGlobal.HideProgressDialog();
					clsDataTable dt = (clsDataTable) msg.obj;
					try {
						String[] list = new String[dt.Count()];
						for (int i = 0; i < dt.Count(); i++) {
							clsDataTable.DataRow dr = dt.GetDataRows(i);
							list[i] = dr.GetData("BrandId").toString() + ";" + dr.GetData("Brand").toString();
						}
						IsBrand = true;
						ShowListSelector(list);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			// Model list reply: same timeout handling, with ModelId;RemoteModel items shown as
			// models, or the first one used in test mode.
			case 2045:
				if (msg.arg1 != 20003) {
					iTimer4++;
					clsGlobal.HideProgressDialog();
					clsDataTable dt = (clsDataTable) msg.obj;
					try {
						String[] list = new String[dt.Count()];
						for (int i = 0; i < dt.Count(); i++) {
							clsDataTable.DataRow dr = dt.GetDataRows(i);
							list[i] = dr.GetData("ModelId").toString() + ";" + dr.GetData("RemoteModel").toString();
						}
						IsBrand = false;
						ShowListSelector(list);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			// Camera detail reply, used both to open a camera and to fill the edit dialog.
			case 40:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					clsDataTable.DataRow dr = dt.GetDataRows(0);
					// IsOpenCamera, set by a grid tap, opens a viewer for the stored DeviceId; the
					// edit dialog clears it before asking.
					if (IsOpenCamera) {
						clsMyFragment f;
						// IpCamVersion 1 opens frg_camera and any other value frg_camera2.
						if (((Integer) dr.GetData("IpCamVersion")).equals(1)) {
							f = new frg_camera();
						} else {
							f = new frg_camera2();
						}
						f.bunArgs.putInt("DeviceId", DeviceId);
						clsGlobal.ChangeFragment(R.id.frame_1_main, f);
					} else {
						// In edit mode the dialog fields and spinners are set from the stored
						// camera; spinner indexes are found by value.
						etCamUID.setText(dr.GetData("UID").toString());
						etCamIp.setText(dr.GetData("IpAddressV4").toString());
						etCamUser.setText(dr.GetData("IpCamUserId").toString());
						etCamPass.setText(dr.GetData("IpCamPassword").toString());
						spnCamType.setSelection(clsGlobal.listCameraType.indexOf(dr.GetData("IpCamVersion")));
						spnCamPosition.setSelection(clsGlobal.listCameraPosition.indexOf(dr.GetData("IpCamPosition")));
						spnCamResolution.setSelection(listCameraResolution.indexOf(dr.GetData("IpCamResolution")));
					}
				}
				break;
			// Camera add reply: success reloads, ReasonFlag A gives Err00046 and other failures
			// Err00032.
			case 38:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					clsDataTable.DataRow dr = dt.GetDataRows(0);
					if (dr.GetData("SuccessFlag").equals("Y")) {
						clsGlobal.actMain.RequestRoomDevice();
					} else if (dr.GetData("ReasonFlag").equals("A")) {
						clsGlobal.Toast(clsGlobal.Kamus("Err00046"));
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00032"));
					}
				}
				break;
			// Camera edit reply: success reloads, failure gives Err00020.
			case 39:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						clsGlobal.actMain.RequestRoomDevice();
					} else {
						clsGlobal.Toast(clsGlobal.Kamus("Err00020"));
					}
				}
				break;
			// Keyword search reply through the server: increments iTimer4 and closes the progress
			// dialog, then fills dtSearchByKeyword and shows distinct brands as the HTTP path
			// does.
			case 2046:
				if (msg.arg1 != 20003) {
					iTimer4++;
					clsGlobal.HideProgressDialog();
					clsDataTable dt = (clsDataTable) msg.obj;
					// An empty result shows Err00058 and leaves the search tables untouched; the
					// timeout was already voided above.
					if (dt.Count() == 0) {
						clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Err00058"));
						break;
					}
					try {
						dtSearchByKeyword.Clear();
						for (int i = 0; i < dt.Count(); i++) {
							clsDataTable.DataRow dr = dt.GetDataRows(i);
							clsDataTable.DataRow drNew = dtSearchByKeyword.NewRow();
							drNew.SetData("BrandId", dr.GetData("BrandId").toString());
							drNew.SetData("BrandName", dr.GetData("Brand"));
							drNew.SetData("ModelId", dr.GetData("ModelId").toString());
							drNew.SetData("ModelName", dr.GetData("RemoteModel"));
							dtSearchByKeyword.AddRows(drNew);
						}
						// One entry per BrandId becomes the brand list; the chained model step
						// filters by the chosen brand.
						List<clsDataTable.DataRow> listDistinct = dtSearchByKeyword.Distinct("BrandId");
						IsBrand = true;
						String[] list2 = new String[listDistinct.size()];
						for (int i = 0; i < listDistinct.size(); i++) {
							clsDataTable.DataRow dr = listDistinct.get(i);
							list2[i] = dr.GetData("BrandId").toString() + ";" + dr.GetData("BrandName").toString();
						}
						ShowListSelector(list2);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			// Reply listing the rows tied to the device; DeleteConfirmation shows them before the
			// delete is sent.
			case 2051:
				if (msg.arg1 != 20003) {
					clsDataTable dt = (clsDataTable) msg.obj;
					DeleteConfirmation(dt);
				}
				break;
			// IR file reply: success opens the test dialog, or keeps the open one while stepping
			// between models; failure closes it.
			case 2116:
				if (msg.arg1 != 20003) {
					clsGlobal.HideProgressDialog();
					clsDataTable dt = (clsDataTable) msg.obj;
					if (dt.GetDataRows(0).GetData("SuccessFlag").equals("Y")) {
						ShowTestRemote();
					} else {
						// On failure the test dialog closes, so a failed step between models ends
						// the test.
						if (dlg3 != null) {
							dlg3.dismiss();
						}
					}
				}
				break;
			// End of camera search, posted 3000 ms after a successful start: closes the progress
			// dialog, releases the lock if held, stops CamLib search and lists what was found.
			case 7616:
				clsGlobal.HideProgressDialog();
				if (lock.isHeld())
					lock.release();
				CamLib.stopSearchCam();
				showSearchList();
				break;
			// HTTP failure from a URL grabber: test mode is cancelled and Err00047 shown.
			case 7619:
				IsTestRemote = false;
				clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
				break;
			// Timeout of a server list request: acts only when the message's token still equals
			// iTimer4, that is, when no reply has come since it was armed.
			case 7620:
				if ((Integer) msg.obj == iTimer4) {
					IsTestRemote = false;
					clsGlobal.HideProgressDialog();
					clsGlobal.Toast(clsGlobal.Kamus("Failed"));
				}
				break;
		}
		// Runs for every message, including the reply cases skipped by the arg1 test.
		super.HandleMsg(msg);
	}

	/**
	 * Grid adapter over sections of room key and device rows; positions run flat across sections.
	 * For example, with section sizes 2 and 3 the count is 5, position 3 is row 1 of section 1,
	 * section 1 starts at position 2, and position 5 belongs to no section.
	 */
	class CustomAmazingAdapter extends AmazingAdapter {
		/**
		 * Built by clsAmazingData.getAllData from the filtered room table; each pair is a section
		 * key and its rows.
		 */
		private List<Pair<String, List<clsDevice>>> all;

		public List<Pair<String, List<clsDevice>>> getAll() {
			return all;
		}

		/**
		 * Without the flag no dummy device is requested; onCreateView and SearchDevice use the
		 * three-argument form.
		 */
		public void setAll(clsDataTable dt, int DeviceSize) {
			setAll(dt, DeviceSize, false);
		}

		public void setAll(clsDataTable dt, int DeviceSize,
						   boolean AddDummyDevice) {
			all = clsAmazingData.getAllData(dt, DeviceSize, AddDummyDevice);
		}

		/**
		 * Sum of the row counts of all sections.
		 */
		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < getAll().size(); i++)
				res += getAll().get(i).second.size();
			return res;
		}

		/**
		 * Walks the sections, keeping the start offset in c, and returns the row at the offset
		 * within its section; a position past the end gives null.
		 */
		@Override
		public clsDevice getItem(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size())
					return getAll().get(i).second.get(position - c);
				c += getAll().get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		/**
		 * Binds the room header shown above the first row of a section. Add and edit buttons are
		 * tagged with the room id and shown only to admin users, never for room -999, and add also
		 * respects ShowAddButton.
		 */
		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			ImageView img = (ImageView) view.findViewById(R.id.amazing_header_device_img_room_icon);
			TextView lSectionTitle = (TextView) view.findViewById(R.id.amazing_header_device_txt_room_name);
			ImageView btniEdit = (ImageView) view.findViewById(R.id.amazing_header_device_btni_edit);
			ImageView btniAdd = (ImageView) view.findViewById(R.id.amazing_header_device_btni_add);
			// The key is split on the text '_'/, which as a regex has no special characters; limit
			// -1 keeps empty parts, and the first part is parsed as the room id.
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			if (displaySectionHeader) {
				img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
				img.setVisibility(View.VISIBLE);
				lSectionTitle.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
				lSectionTitle.setVisibility(View.VISIBLE);
				// Tags are set on every bind, so the buttons always carry the room of the section
				// being shown.
				if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
					btniAdd.setTag(btniAdd.getId(), Integer.valueOf(s[0]));
					btniEdit.setTag(btniEdit.getId(), Integer.valueOf(s[0]));
					btniAdd.setOnClickListener(onClick);
					btniEdit.setOnClickListener(onClick);
					if (Integer.valueOf(s[0]) == -999) {
						btniAdd.setVisibility(View.GONE);
						btniEdit.setVisibility(View.GONE);
					} else {
						btniAdd.setVisibility(ShowAddButton ? View.VISIBLE : View.GONE);
						btniEdit.setVisibility(View.VISIBLE);
					}
				} else {
					btniAdd.setVisibility(View.GONE);
					btniEdit.setVisibility(View.GONE);
				}
			} else {
				// Rows inside a section hide every header element.
				lSectionTitle.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				btniAdd.setVisibility(View.GONE);
				btniEdit.setVisibility(View.GONE);
			}
		}

		/**
		 * Binds the floating header for the section at the list's top and fades its title with the
		 * alpha the list passes.
		 */
		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			clsGlobal.TranslateView(header);
			String[] s = getSections()[getSectionForPosition(position)].split("'_'/", -1);
			ImageView img = (ImageView) header.findViewById(R.id.amazing_header_device_img_room_icon);
			TextView lSectionHeader = (TextView) header.findViewById(R.id.amazing_header_device_txt_room_name);
			ImageView btniEdit = (ImageView) header.findViewById(R.id.amazing_header_device_btni_edit);
			ImageView btniAdd = (ImageView) header.findViewById(R.id.amazing_header_device_btni_add);
			img.setImageResource(clsMgrRoom_s.GetIcon(Integer.valueOf(s[0])));
			lSectionHeader.setText(clsMgrRoom_s.GetName(Integer.valueOf(s[0])));
			// alpha << 24 places alpha in the colour's top byte, so 128 ORs in 0x80000000; OR-ing
			// can only raise bits.
			lSectionHeader.setTextColor(clsGlobal.mapColor.get("section_header_fc") | (alpha << 24));
			if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
				btniAdd.setTag(btniAdd.getId(), Integer.valueOf(s[0]));
				btniEdit.setTag(btniEdit.getId(), Integer.valueOf(s[0]));
				btniAdd.setOnClickListener(onClick);
				btniEdit.setOnClickListener(onClick);
				if (Integer.valueOf(s[0]) == -999) {
					btniAdd.setVisibility(View.GONE);
					btniEdit.setVisibility(View.GONE);
				} else {
					btniAdd.setVisibility(ShowAddButton ? View.VISIBLE : View.GONE);
					btniEdit.setVisibility(View.VISIBLE);
				}
			} else {
				btniAdd.setVisibility(View.GONE);
				btniEdit.setVisibility(View.GONE);
			}
		}

		/**
		 * Builds or rebinds one grid row of device cells. device.liId holds the ids for the row's
		 * cells; -1 marks an empty cell that stays INVISIBLE so it still takes its share of the
		 * width.
		 */
		@Override
		public View getAmazingView(int position, View convertView,
								   ViewGroup parent) {
			View res = convertView;
			clsDevice device = null;
			LinearLayout ll = null;
			View v = null;
			device = getItem(position);
			// A new row gets one cell per id, each with weight 1 so the cells share the width;
			// these cells have no tags yet and are bound by the rebind loop below, which sees a
			// row that now has cells.
			if (res == null) {
				res = clsGlobal.Inflate(R.layout.vw_amazing_row_device, null);
				ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
				for (int i = 0; i < device.liId.size(); i++) {
					v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
					FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
					TextView view = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
					flIcon.setOnClickListener(onClick);
					// Long-press menus are for admin users only: the pressed icon becomes
					// QuickViewClick, cameras get mQuickAction4 and others mQuickAction, and
					// returning false for other users leaves the press unconsumed.
					flIcon.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
								QuickViewClick = v;
								switch (clsMgrDevice_s.GetType((Integer) v.getTag(v.getId())).toString().charAt(0)) {
									case 'M':
										mQuickAction4.show(v);
										break;
									default:
										mQuickAction.show(v);
										break;
								}
							}
							return clsGlobal.UserId.toUpperCase().equals("ADMIN");
						}
					});
					// Zero width with weight 1 splits the row evenly among the cells.
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							0,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					p.weight = 1;
					v.setLayoutParams(p);
					ll.addView(v);
				}
			}
			ll = (LinearLayout) res.findViewById(R.id.ll_amazing_row_device_items);
			// A row with no ids is hidden entirely.
			if (device.liId.size() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				// A recycled row built for an empty id list has no cells, so they are created and
				// bound here in one pass.
				if (ll.getChildCount() == 0) {
					for (int i = 0; i < device.liId.size(); i++) {
						v = clsGlobal.Inflate(R.layout.vw_amazing_row_child_device, null);
						FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
						TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
						flIcon.setTag(flIcon.getId(), device.liId.get(i));
						tvName.setTag(tvName.getId(), device.liId.get(i));
						clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
						tvName.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
						flIcon.setOnClickListener(onClick);
						flIcon.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
									QuickViewClick = v;
									switch (clsMgrDevice_s.GetType((Integer) v.getTag(v.getId())).toString().charAt(0)) {
										case 'M':
											mQuickAction4.show(v);
											break;
										default:
											mQuickAction.show(v);
											break;
									}
								}

								return clsGlobal.UserId.toUpperCase().equals("ADMIN");
							}
						});
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
								0,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						p.weight = 1;
						v.setLayoutParams(p);
						// A filler id of -1 keeps an invisible cell for spacing.
						if ((Integer) device.liId.get(i) == -1) v.setVisibility(View.INVISIBLE);
						ll.addView(v);
					}
				} else {
					// Reused cells are rebound by index, which assumes the row has as many cells
					// as liId has ids; tags, icon and name are refreshed so a recycled row shows
					// the new devices.
					for (int i = 0; i < ll.getChildCount(); i++) {
						v = ll.getChildAt(i);
						if ((Integer) device.liId.get(i) == -1) {
							v.setVisibility(View.INVISIBLE);
						} else {
							v.setVisibility(View.VISIBLE);
							FrameLayout flIcon = (FrameLayout) v.findViewById(R.id.xstate_fl_icon);
							TextView tvName = (TextView) v.findViewById(R.id.amazing_row_child_device_txt_name);
							flIcon.setTag(flIcon.getId(), device.liId.get(i));
							tvName.setTag(tvName.getId(), device.liId.get(i));
							clsMgrDevice_s.DrawIcon(device.liId.get(i), v);
							tvName.setText(clsMgrDevice_s.GetName(device.liId.get(i)));
						}
					}
				}
				ll.setVisibility(View.VISIBLE);
			}

			return res;
		}

		/**
		 * Clamps the section into range before summing the sizes of earlier sections. With sizes 2
		 * and 3, section 5 is clamped to 1 and returns 2, and section -1 becomes 0 and returns 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			// With no sections the upper clamp makes section -1 and the loop runs zero times, so 0
			// is returned.
			if (section < 0)
				section = 0;
			if (section >= getAll().size())
				section = getAll().size() - 1;
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (section == i) {
					return c;
				}
				c += getAll().get(i).second.size();
			}

			return 0;
		}

		/**
		 * Returns the section whose range of positions holds the position, or -1 past the end.
		 */
		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < getAll().size(); i++) {
				if (position >= c && position < c + getAll().get(i).second.size()) {
					return i;
				}
				c += getAll().get(i).second.size();
			}
			return -1;
		}

		/**
		 * The section keys, in section order; the header binders split them to get room ids.
		 */
		@Override
		public String[] getSections() {
			String[] res = new String[getAll().size()];
			for (int i = 0; i < getAll().size(); i++) {
				res[i] = getAll().get(i).first;
			}

			return res;
		}

	}

	/**
	 * The action bar back goes through the same type-based choice as the back buttons.
	 */
	@Override
	public void OnActionBarBack() {
		GoBack();
	}

	/**
	 * Chooses the parent screen by type: IR remote types return to frg_menu_ir with MenuType "P",
	 * 'K' and 'V' to settings, and the rest to the main screen; each change passes 2 as the third
	 * argument.
	 */
	void GoBack() {
		switch (bunArgs.getString("DeviceType").charAt(0)) {
			case 'A':
			case 'D':
			case 'F':
			case 'H':
			case 'J':
			case 'T':
			case 'X':
				// f is declared inside this case and reused by the default branch, which Java
				// allows because case groups share the switch scope.
				clsMyFragment f = new frg_menu_ir();
				f.bunArgs.putString("MenuType", "P");
				clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
				break;
			case 'K':
			case 'V':
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting(), 2);
				break;
			default:
				f = new frg_main();
				clsGlobal.ChangeFragment(R.id.frame_1_main, f, 2);
				break;
		}
	}

	/**
	 * Re-filters the grid from the current rooms when the base class requests it.
	 */
	@Override
	public void OnPushRequestViewId1() {
		SearchDevice(bunArgs.getString("DeviceType"));
	}

	/**
	 * The last type filter passed to SearchDevice.
	 */
	String query = "";

	/**
	 * Refills the grid with rooms holding devices of the given type. It does nothing until
	 * amzAdapter exists, which is why onCreateView sets up the adapter first.
	 */
	void SearchDevice(String query) {
		if (amzAdapter != null) {
			this.query = query;
			// Works on a copy of clsGlobal.dtRoom, so row deletions affect only the table handed
			// to the adapter.
			dtAmazing = clsGlobal.dtRoom.Copy();
			// Rooms and devices are walked from the end, so deleting the row at the current index
			// does not shift rows still to be visited.
			for (int i = dtAmazing.Count() - 1; i >= 0; i--) {
				clsDataTable.DataRow drAmazing = dtAmazing.GetDataRows(i);
				Object obj = drAmazing.GetData("Device");
				if (obj != null) {
					boolean IsFound = false;
					clsDataTable dt = (clsDataTable) obj;
					for (int j = dt.Count() - 1; j >= 0; j--) {
						clsDataTable.DataRow dr = dt.GetDataRows(j);
						// The filter "S" keeps device types 'E', 'P' and 'S' rather than matching
						// by text.
						if (query.equals("S")) {
							switch (dr.GetData("DeviceType").toString().charAt(0)) {
								case 'E':
								case 'P':
								case 'S':
									IsFound = true;
									break;
								default:
									dt.DeleteRows(j);
									break;
							}
						} else {
							// Other filters keep devices whose type contains the filter in any
							// letter case, so "L" keeps type "L".
							if (dr.GetData("DeviceType").toString().toLowerCase().contains(query.toLowerCase())) {
								IsFound = true;
							} else {
								dt.DeleteRows(j);
							}
						}
					}
					// A room with devices but no match is removed when it is room -999 and
					// otherwise kept with no devices, so its header still shows; rooms whose
					// Device is already null are kept unchanged.
					if (!IsFound) {
						if (drAmazing.GetData("RoomId").equals(-999)) {
							dtAmazing.DeleteRows(drAmazing);
						} else {
							drAmazing.SetData("Device", null);
						}
					}
				}
			}
			// The admin flag is recomputed on every refill, like the first setAll in onCreateView.
			amzAdapter.setAll(dtAmazing, clsGlobal.AmazingItemPerRow, clsGlobal.UserId.toUpperCase().equals("ADMIN"));
			amzAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Redraws the grid so DrawIcon reflects new device states.
	 */
	@Override
	public void OnAutoUpdateDeviceState() {
		if (amzAdapter != null) {
			amzAdapter.notifyDataSetChanged();
		}
	}

    /*
     * Fungsi untuk menampilkan hasil pencarian
     */
	private void showSearchList() {
		// Shows the found cameras as UID and IP pairs in a list dialog; tapping one copies its UID
		// into the camera dialog's UID field. An empty search list shows nothing.
		Map<String, String> m;
		lists.clear();
		// Each map holds uid and ip, matching the from keys of the SimpleAdapter.
		if (clsGlobal.camSearchList.size() > 0) {

			for (int i = 0; i < clsGlobal.camSearchList.size(); i++) {
				m = new HashMap<String, String>();
				m.put("uid",
						new String(clsGlobal.camSearchList.get(i).id));
				m.put("ip",
						new String(clsGlobal.camSearchList.get(i).currect_ip));
				lists.add(m);
			}

			AlertDialog localAlertDialog = new AlertDialog.Builder(
					clsGlobal.actMain).create();

			localAlertDialog.setTitle("Search result");
			localAlertDialog.setIcon(android.R.drawable.ic_menu_more);

			LayoutInflater localLayoutInflater = localAlertDialog.getLayoutInflater();
			View localView = localLayoutInflater
					.inflate(R.layout.search_list, null);
			localAlertDialog.setView(localView);

			ListView localListView = (ListView) localView
					.findViewById(R.id.search_list);

			// SimpleAdapter places the uid and ip values into the tutk_uid and tutk_ip views of
			// each row.
			SimpleAdapter sa = new SimpleAdapter(clsGlobal.actMain,
					lists,
					R.layout.search_device, new String[]{"uid", "ip"}, new int[]{R.id.tutk_uid,
					R.id.tutk_ip});
			localListView.setAdapter(sa);

			// The tapped position indexes clsGlobal.camSearchList directly, which works because
			// lists was built from it in the same order.
			localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					CamSearchedInfo csi = clsGlobal.camSearchList.get(arg2);
					etCamUID.setText(csi.id);
					localAlertDialog.dismiss();
				}
			});
			localAlertDialog.show();
		}
	}

	/**
	 * Opens the keyword search pop-up in dlg2; its find button runs the search for the selected
	 * source.
	 */
	void ShowSearchBrandRemote() {
		if (dlg2 == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_search_brand_remote);
			etSearch = (EditText) vw.findViewById(R.id.pop_up_search_brand_remote_et_search);
			TextView tvTitle = (TextView) vw.findViewById(R.id.pop_up_search_brand_remote_txt_title);
			tvTitle.setText(clsGlobal.Kamus("label00087"));
			vw.findViewById(R.id.pop_up_search_brand_remote_btnt_find).setOnClickListener(onClick);
			dlg2 = clsGlobal.ShowCancelableDialog("", vw);
			dlg2.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(
						DialogInterface dialog) {
					dlg2 = null;
				}
			});
		}
	}

	/**
	 * Opens the test dialog titled with brand and model, with four test buttons and previous and
	 * next buttons for stepping through dtModel.
	 */
	void ShowTestRemote() {
		if (dlg3 == null) {
			View vw = clsGlobal.Inflate(R.layout.vw_pop_up_test_remote);
			tvTestTitle = (TextView) vw.findViewById(R.id.pop_up_test_remote_txt_title);
			tvTestTitle.setText(String.format("%s%s%s", btntBrand.getText().toString(), " - ", btntModel.getText().toString()));
			btntPrev = (TextView) vw.findViewById(R.id.pop_up_test_remote_btnt_previous);
			btntPrev.setOnClickListener(onClick);
			btntNext = (TextView) vw.findViewById(R.id.pop_up_test_remote_btnt_next);
			btntNext.setOnClickListener(onClick);
			// Stepping is offered only when more than one model is loaded; the buttons' visibility
			// comes from the current model's index.
			if (dtModel != null && dtModel.Count() > 1) {
				String ItemId = btntModel.getTag(btntModel.getId()).toString();
				int Position = dtModel.GetPos(ItemId);
				btntPrev.setVisibility(Position > 0 ? View.VISIBLE : View.INVISIBLE);
				btntNext.setVisibility(Position == dtModel.Count() - 1 ? View.INVISIBLE : View.VISIBLE);
			} else {
				btntPrev.setVisibility(View.INVISIBLE);
				btntNext.setVisibility(View.INVISIBLE);
			}
			vw.findViewById(R.id.pop_up_test_remote_ll_tombol_satu).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_test_remote_ll_tombol_dua).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_test_remote_ll_tombol_tiga).setOnClickListener(onClick);
			vw.findViewById(R.id.pop_up_test_remote_ll_tombol_empat).setOnClickListener(onClick);
			// Icons and labels per type; 'F', 'H' and other letters keep the layout's own content.
			switch (bunArgs.getString("DeviceType").toString().charAt(0)) {
				case 'A':
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_satu)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_poweron));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_dua)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_fanhigh));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_tiga)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_poweroff));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_empat)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_fanlow));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_satu)).setText(clsGlobal.Kamus("Power On"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_dua)).setText(clsGlobal.Kamus("Fan High"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_tiga)).setText(clsGlobal.Kamus("Power Off"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_empat)).setText(clsGlobal.Kamus("Fan Low"));
					break;
				case 'D':
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_satu)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_poweron));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_dua)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_mute));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_tiga)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_play));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_empat)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_menu));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_satu)).setText(clsGlobal.Kamus("Power"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_dua)).setText(clsGlobal.Kamus("Mute"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_tiga)).setText(clsGlobal.Kamus("Play"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_empat)).setText(clsGlobal.Kamus("Menu"));
					break;
				case 'J':
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_satu)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_poweron));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_dua)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_mute));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_tiga)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_play));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_empat)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_menu));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_satu)).setText(clsGlobal.Kamus("Power"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_dua)).setText(clsGlobal.Kamus("Mute"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_tiga)).setText(clsGlobal.Kamus("Play"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_empat)).setText(clsGlobal.Kamus("Menu"));
					break;
				case 'T':
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_satu)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_poweron));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_dua)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_volumeup));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_tiga)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_menu));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_empat)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_volumedown));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_satu)).setText(clsGlobal.Kamus("Power"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_dua)).setText(clsGlobal.Kamus("Vol Up"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_tiga)).setText(clsGlobal.Kamus("Menu"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_empat)).setText(clsGlobal.Kamus("Vol Down"));
					break;
				case 'X':
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_satu)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_poweron));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_dua)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_programup));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_tiga)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_menu));
					((ImageView) vw.findViewById(R.id.pop_up_test_remote_img_tombol_empat)).setImageResource(clsGlobal.GetImageId(R.drawable.remote_programdown));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_satu)).setText(clsGlobal.Kamus("Power"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_dua)).setText(clsGlobal.Kamus("Program Up"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_tiga)).setText(clsGlobal.Kamus("Menu"));
					((TextView) vw.findViewById(R.id.pop_up_test_remote_txt_tombol_empat)).setText(clsGlobal.Kamus("Program Down"));
					break;
				default:
					break;
			}
			// dlg3 stays set while open, so IR file replies during model stepping reuse this
			// dialog.
			dlg3 = clsGlobal.ShowCancelableDialog("", vw);
			dlg3.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(
						DialogInterface dialog) {
					dlg3 = null;
				}
			});
		}
	}

	/**
	 * Spinner adapter for camera types; labels come from clsGlobal.listCameraType, the same list
	 * the camera dialog passes in, through mapCameraTypeDescByCameraType. Items are Integers,
	 * which the type listener compares with equals(0).
	 */
	public class MyAdapter extends ArrayAdapter {
		public MyAdapter(Context ctx, int txtViewResourceId, List<Integer> objects) {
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

		/**
		 * A new view is inflated on every call, and the left icon is hidden.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			main_text.setText(clsGlobal.Kamus(clsGlobal.mapCameraTypeDescByCameraType.get(clsGlobal.listCameraType.get(position))));

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setVisibility(View.GONE);

			return mySpinner;
		}
	}

	/**
	 * Spinner adapter for camera positions, showing each position's translated label and its icon
	 * from mapImage.
	 */
	public class MyAdapter2 extends ArrayAdapter {
		public MyAdapter2(Context ctx, int txtViewResourceId, List<Integer> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			main_text.setText(clsGlobal.Kamus(clsGlobal.mapCameraPositionDescByCameraPosition.get(clsGlobal.listCameraPosition.get(position))));

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setImageResource(clsGlobal.mapImage.get(clsGlobal.mapCameraPositionIconByCameraPosition.get(clsGlobal.listCameraPosition.get(position))));

			return mySpinner;
		}
	}

	/**
	 * Spinner adapter for room ids from listRoom, showing each room's name and icon.
	 */
	public class MyAdapter3 extends ArrayAdapter {
		public MyAdapter3(Context ctx, int txtViewResourceId, List<Integer> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			main_text.setText(clsMgrRoom_s.GetName(listRoom.get(position)));

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setImageResource(clsMgrRoom_s.GetIcon(listRoom.get(position)));

			return mySpinner;
		}
	}

	/**
	 * Spinner adapter for IR ids; -1 is shown as None with a delete icon, any other id by its
	 * InfraRedName from dtInfraRed.
	 */
	public class MyAdapter4 extends ArrayAdapter {
		public MyAdapter4(Context ctx, int txtViewResourceId, List<Long> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			Long InfraId = listInfraRed.get(position);
			// An id other than -1 must exist in dtInfraRed, since Find's row is used directly.
			if (InfraId == -1) {
				main_text.setText(clsGlobal.Kamus("None"));
				left_icon.setImageResource(clsGlobal.GetImageId(R.drawable.delete_x));
			} else {
				main_text.setText((String) clsMgrInfraRed.GetInstance().dtInfraRed.Find(InfraId).GetData("InfraRedName"));
				left_icon.setImageResource(clsGlobal.GetImageId(R.drawable.r_infrared));
			}
			return mySpinner;
		}
	}

	/**
	 * listRoom and listInfraRed are filled in onCreateView and feed the room and IR spinners of
	 * every dialog.
	 */
	List<Integer> listRoom = new ArrayList<Integer>();
	List<Long> listInfraRed = new ArrayList<Long>();
	/**
	 * Backing lists for the brand and model spinner adapters MyAdapter6 and MyAdapter7.
	 */
	List<String> listBrand = new ArrayList<String>();
	List<String> listModel = new ArrayList<String>();
	/**
	 * Holds "1" and "2", refilled each time the remote dialog is built.
	 */
	List<String> listSource = new ArrayList<String>();

	/**
	 * Spinner adapter showing camera resolution codes as pixel sizes; for example, code 15 shows
	 * 640 * 360.
	 */
	public class MyAdapter5 extends ArrayAdapter {
		public MyAdapter5(Context ctx, int txtViewResourceId, List<Integer> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_image_spinner4, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_image_spinner_txt_main);
			String text = "";
			// Codes 0 to 18 each have a size, and any other code leaves the text empty.
			switch (listCameraResolution.get(position)) {
				case 0:
					text = "128 * 96";
					break;
				case 1:
					text = "160 * 128";
					break;
				case 2:
					text = "160 * 120";
					break;
				case 3:
					text = "176 * 144";
					break;
				case 4:
					text = "320 * 240";
					break;
				case 5:
					text = "352 * 288";
					break;
				case 6:
					text = "640 * 480";
					break;
				case 7:
					text = "704 * 576";
					break;
				case 8:
					text = "720 * 576";
					break;
				case 9:
					text = "800 * 600";
					break;
				case 10:
					text = "1024 * 768";
					break;
				case 11:
					text = "1280 * 720";
					break;
				case 12:
					text = "256 * 144";
					break;
				case 13:
					text = "384 * 216";
					break;
				case 14:
					text = "512 * 288";
					break;
				case 15:
					text = "640 * 360";
					break;
				case 16:
					text = "768 * 432";
					break;
				case 17:
					text = "896 * 504";
					break;
				case 18:
					text = "1024 * 576";
					break;
				default:
					break;
			}
			// Every code gets a text view, even when the text is empty.
			main_text.setText(text);

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.custom_image_spinner_img_left);
			left_icon.setVisibility(View.GONE);

			return mySpinner;
		}
	}

	/**
	 * Shows the brand strings of listBrand by position.
	 */
	public class MyAdapter6 extends ArrayAdapter {
		public MyAdapter6(Context ctx, int txtViewResourceId, List<String> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			main_text.setText(listBrand.get(position).toString());
			return mySpinner;
		}
	}

	/**
	 * Shows the model strings of listModel by position.
	 */
	public class MyAdapter7 extends ArrayAdapter {
		public MyAdapter7(Context ctx, int txtViewResourceId, List<String> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			main_text.setText(listModel.get(position).toString());
			return mySpinner;
		}
	}

	/**
	 * Source spinner adapter: "1" is labelled Internet and "2" Local, matching the HTTP and server
	 * branches in OnViewClick.
	 */
	public class MyAdapter8 extends ArrayAdapter {
		public MyAdapter8(Context ctx, int txtViewResourceId, List<String> objects) {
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
			View mySpinner = clsGlobal.Inflate(R.layout.vw_custom_textview_spinner2, parent, false);
			TextView main_text = (TextView) mySpinner.findViewById(R.id.custom_textview_spinner_txt_main);
			// Only the first character is checked, so other values get no label.
			switch (listSource.get(position).toString().charAt(0)) {
				case '1':
					main_text.setText(clsGlobal.Kamus("Internet"));
					break;
				case '2':
					main_text.setText(clsGlobal.Kamus("Local"));
					break;

				default:
					break;
			}
			return mySpinner;
		}
	}
}
