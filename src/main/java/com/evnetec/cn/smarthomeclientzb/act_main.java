package com.evnetec.cn.smarthomeclientzb;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class act_main extends FragmentActivity {

	clsDataManager dm2001_ListRoomDevice;
	clsDataManager dm2003_DeleteDevice;
	clsDataManager dm2005_ListInfraRed;
	clsDataManager dm2038_ListTemplate;
	clsDataManager dm2050_ExecuteSpecificWizard;
	clsDataManager dm2077_GetGPSDetail;
	clsDataManager dm2079_SendGPSClientToServer;
	clsDataManager dm2093_GetProxy;
	clsDataManager dm20_ListTemplate;
	clsDataManager dm22_EditTemplate;
	clsDataManager dm25_ExecuteSpecificWizard;
	clsDataManager dm8_ListUser;
	BGWorker worker;
	boolean IsDestroyed = false;
	public String UID = "YOUR_DEVICE_UID";
	boolean IsGetGPSDetail = true;
	private Map<String, Integer> mapTest = new HashMap<>();
	// response text of the last cloud request
	String line = "";

	@Override
	protected void onDestroy() {
		IsDestroyed = true;
		super.onDestroy();
	}

	void Deinit() {
		clsGlobal.appSock.CloseSocket();

		if (dm2001_ListRoomDevice != null)
			dm2001_ListRoomDevice.Destroy();
		if (dm8_ListUser != null)
			dm8_ListUser.Destroy();
		if (dm20_ListTemplate != null)
			dm20_ListTemplate.Destroy();
		if (dm2038_ListTemplate != null)
			dm2038_ListTemplate.Destroy();
		if (dm25_ExecuteSpecificWizard != null)
			dm25_ExecuteSpecificWizard.Destroy();
		if (dm2050_ExecuteSpecificWizard != null)
			dm2050_ExecuteSpecificWizard.Destroy();
		if (dm2005_ListInfraRed != null)
			dm2005_ListInfraRed.Destroy();
		if (dm2077_GetGPSDetail != null)
			dm2077_GetGPSDetail.Destroy();
		if (dm2079_SendGPSClientToServer != null)
			dm2079_SendGPSClientToServer.Destroy();
		if (dm2003_DeleteDevice != null)
			dm2003_DeleteDevice.Destroy();
		if (dm22_EditTemplate != null)
			dm22_EditTemplate.Destroy();
		if (dm2093_GetProxy != null)
			dm2093_GetProxy.Destroy();

		clsGlobal.IsDestroyApp = true;
		long d = System.currentTimeMillis();
		// wait up to 3 seconds for the worker threads to stop
		while (clsGlobal.IsThrUpdateUiAlive || clsGlobal.IsThrReadAlive) {
			if ((System.currentTimeMillis() - d) < 3000)
				continue;
			else
				break;
		}
		clsGlobal.Log("Activity onDestroy" + (System.currentTimeMillis() - d)
				+ " ms");
		clsGlobal.ResetGlobalVariables();

		clsMgrInfraRed.GetInstance().onDestroy();
		clsMgrRGBBulb.GetInstance().onDestroy();
		clsMgrMode.GetInstance().onDestroy();
		clsMgrSensor.GetInstance().onDestroy();
		clsMgrCloud.GetInstance().onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		clsGlobal.actMain = this;
		clsGlobal.Inflater = getLayoutInflater();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// allow network access on the main thread
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		InitDirectory();

		// sharedPreferences store the local and cloud IP and their
		// connection port
		clsGlobal.pref = getApplicationContext().getSharedPreferences(
				"TrusIdSmartHomeClient", 0);

		hHandler = new HandlerClass();

		Init();
		clsDataManager.UpdateDataListener udl = new clsDataManager.UpdateDataListener() {
			@Override
			public void OnUpdateData(clsDataManager dm, int UpdateType,
					Object objParam) {
				PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId,
						UpdateType, objParam, dm.iWindId));
			}
		};

		if (dm2001_ListRoomDevice != null) {
			dm2001_ListRoomDevice.Destroy();
		}
		if (dm8_ListUser != null) {
			dm8_ListUser.Destroy();
		}
		if (dm20_ListTemplate != null) {
			dm20_ListTemplate.Destroy();
		}
		if (dm22_EditTemplate != null) {
			dm22_EditTemplate.Destroy();
		}
		if (dm25_ExecuteSpecificWizard != null) {
			dm25_ExecuteSpecificWizard.Destroy();
		}
		if (dm2005_ListInfraRed != null) {
			dm2005_ListInfraRed.Destroy();
		}
		if (dm2038_ListTemplate != null) {
			dm2038_ListTemplate.Destroy();
		}
		if (dm2050_ExecuteSpecificWizard != null) {
			dm2050_ExecuteSpecificWizard.Destroy();
		}
		if (dm2003_DeleteDevice != null) {
			dm2003_DeleteDevice.Destroy();
		}

		dm2001_ListRoomDevice = new clsDataManager((short) 2001);
		dm2001_ListRoomDevice.SetOnUpdateDataListener(udl);

		dm8_ListUser = new clsDataManager((short) 8);
		dm8_ListUser.SetOnUpdateDataListener(udl);

		dm20_ListTemplate = new clsDataManager((short) 20);
		dm20_ListTemplate.SetOnUpdateDataListener(udl);

		dm22_EditTemplate = new clsDataManager((short) 22);
		dm22_EditTemplate.SetOnUpdateDataListener(udl);

		dm25_ExecuteSpecificWizard = new clsDataManager((short) 25);
		dm25_ExecuteSpecificWizard.SetOnUpdateDataListener(udl);

		dm2005_ListInfraRed = new clsDataManager((short) 2005);
		dm2005_ListInfraRed.SetOnUpdateDataListener(udl);

		dm2038_ListTemplate = new clsDataManager((short) 2038);
		dm2038_ListTemplate.SetOnUpdateDataListener(udl);

		dm2050_ExecuteSpecificWizard = new clsDataManager((short) 2050);
		dm2050_ExecuteSpecificWizard.SetOnUpdateDataListener(udl);

		dm2077_GetGPSDetail = new clsDataManager((short) 2077);
		dm2077_GetGPSDetail.SetOnUpdateDataListener(udl);

		dm2079_SendGPSClientToServer = new clsDataManager((short) 2079);
		dm2079_SendGPSClientToServer.SetOnUpdateDataListener(udl);
		
		dm2093_GetProxy = new clsDataManager((short)2093) ;
		dm2093_GetProxy.SetOnUpdateDataListener(udl);

		dm2003_DeleteDevice = new clsDataManager((short) 2003);
		dm2003_DeleteDevice.SetOnUpdateDataListener(udl);

		if (savedInstanceState == null) {
			clsMyFragment f = new frg_03_init_connection_controller();
			f.bunArgs.putBoolean("IsWelcome", true);
			clsGlobal.ChangeFragment(R.id.frame_1_main, f);
		}

		if (clsServiceNotification.IsRunning == false) {
			// start notification service
			Intent service = new Intent(clsGlobal.actMain,
					clsServiceNotification.class);
			clsGlobal.actMain.startService(service);
		}
	}

	void InitDirectory() {
		clsGlobal.PathAppRoot = clsGlobal.GetAppDirectory();
		clsGlobal.PathDownload = "/sdcard/Download/";
		File theDir = new File(clsGlobal.PathDownload);
		if (!theDir.exists()) {
			theDir.mkdir();
		}
	}

	void Init() {
		if (clsGlobal.IsGlobalInitiated)
			return;
		InitVersion();
		clsGlobal.ResetGlobalVariables();
		clsGlobal.mapMainMenuIcon.clear();
		clsGlobal.mapMainMenuIcon.put("A", "mm_light");
		clsGlobal.mapMainMenuIcon.put("B", "mm_socket");
		clsGlobal.mapMainMenuIcon.put("C", "mm_camera");
		clsGlobal.mapMainMenuIcon.put("D", "home_air");
		clsGlobal.mapMainMenuIcon.put("E", "mm_curtain");
		clsGlobal.mapMainMenuIcon.put("F", "home_tv");
		clsGlobal.mapMainMenuIcon.put("G", "home_fanner");
		clsGlobal.mapMainMenuIcon.put("H", "mm_ordering");
		clsGlobal.mapMainMenuIcon.put("I", "mm_settings");
		clsGlobal.mapMainMenuIcon.put("J", "mm_help");
		clsGlobal.mapMainMenuIcon.put("K", "mm_wizard");
		clsGlobal.mapMainMenuIcon.put("L", "mm_help");
		clsGlobal.mapMainMenuIcon.put("M", "home_blood_pressure");
		clsGlobal.mapMainMenuIcon.put("N", "home_weight_scale");
		clsGlobal.mapMainMenuIcon.put("O", "mm_help");
		clsGlobal.mapMainMenuIcon.put("P", "mm_infrared");
		clsGlobal.mapMainMenuIcon.put("Q", "mm_health");
		clsGlobal.mapMainMenuIcon.put("R", "mm_sensor");
		clsGlobal.mapMainMenuIcon.put("S", "mm_rgb_group");

		clsGlobal.mapMainMenuDescByMainMenuId.clear();
		clsGlobal.mapMainMenuDescByMainMenuId.put("A", "Lamp");
		clsGlobal.mapMainMenuDescByMainMenuId.put("B", "Socket");
		clsGlobal.mapMainMenuDescByMainMenuId.put("C", "Camera");
		clsGlobal.mapMainMenuDescByMainMenuId.put("D", "AC");
		clsGlobal.mapMainMenuDescByMainMenuId.put("E", "Curtain");
		clsGlobal.mapMainMenuDescByMainMenuId.put("F", "Television");
		clsGlobal.mapMainMenuDescByMainMenuId.put("G", "Fan");
		clsGlobal.mapMainMenuDescByMainMenuId.put("H", "Online Shop");
		clsGlobal.mapMainMenuDescByMainMenuId.put("I", "Settings");
		clsGlobal.mapMainMenuDescByMainMenuId.put("J", "Help");
		clsGlobal.mapMainMenuDescByMainMenuId.put("K", "Wizard");
		clsGlobal.mapMainMenuDescByMainMenuId.put("L", "Logout");
		clsGlobal.mapMainMenuDescByMainMenuId.put("M", "Blood");
		clsGlobal.mapMainMenuDescByMainMenuId.put("N", "Weight");
		clsGlobal.mapMainMenuDescByMainMenuId.put("O", "Help");
		clsGlobal.mapMainMenuDescByMainMenuId.put("P", "IR Remote");
		clsGlobal.mapMainMenuDescByMainMenuId.put("Q", "Health");
		clsGlobal.mapMainMenuDescByMainMenuId.put("R", "Sensor");
		clsGlobal.mapMainMenuDescByMainMenuId.put("S", "RGB Bulb");

		clsGlobal.listRoomType.clear();
		clsGlobal.listRoomType.add("O");

		clsGlobal.mapRoomTypeDescByRoomType.clear();
		clsGlobal.mapRoomTypeDescByRoomType.put("O", "Room");

		clsGlobal.mapRoomIconByRoomType.clear();
		clsGlobal.mapRoomIconByRoomType.put("O", "r_room");
		clsGlobal.mapRoomIconByRoomType.put("Oe", "r_room");

		clsGlobal.listDeviceType.clear();
		clsGlobal.listDeviceType.add("L");
		clsGlobal.listDeviceType.add("S");
		clsGlobal.listDeviceType.add("A");
		clsGlobal.listDeviceType.add("C");
		clsGlobal.listDeviceType.add("T");
		clsGlobal.listDeviceType.add("M");
		clsGlobal.listDeviceType.add("F");
		clsGlobal.listDeviceType.add("H");
		clsGlobal.listDeviceType.add("D");
		clsGlobal.listDeviceType.add("E");
		clsGlobal.listDeviceType.add("P");
		clsGlobal.listDeviceType.add("B");
		clsGlobal.listDeviceType.add("X");
		clsGlobal.listDeviceType.add("Z");
		clsGlobal.listDeviceType.add("K");
		clsGlobal.listDeviceType.add("Y");
		clsGlobal.listDeviceType.add("V");
		clsGlobal.listDeviceType.add("W");
		clsGlobal.listDeviceType.add("J");

		clsGlobal.mapDeviceTypeDescByDeviceType.clear();
		clsGlobal.mapDeviceTypeDescByDeviceType.put("L", "Lamp");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("S", "Socket");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("A", "AC");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("C", "Curtain");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("T", "Television");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("M", "Camera");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("F", "Fan");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("H", "HiFi");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("D", "DVD");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("E", "Socket");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("P", "Socket");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("B", "Multifunction Button");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("X", "STB");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("Z", "Sirene");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("K", "Door Lock");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("Y", "Emergency Button");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("V", "Control Valves");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("W", "Window Jack");
		clsGlobal.mapDeviceTypeDescByDeviceType.put("J", "Projector");

		clsGlobal.mapDeviceIconByDeviceType.clear();
		clsGlobal.mapDeviceIconByDeviceType.put("L", "home_light");
		clsGlobal.mapDeviceIconByDeviceType.put("S", "home_socket");
		clsGlobal.mapDeviceIconByDeviceType.put("A", "home_air");
		clsGlobal.mapDeviceIconByDeviceType.put("C", "home_curtain");
		clsGlobal.mapDeviceIconByDeviceType.put("T", "home_tv");
		clsGlobal.mapDeviceIconByDeviceType.put("M", "home_camera");
		clsGlobal.mapDeviceIconByDeviceType.put("F", "home_fanner");
		clsGlobal.mapDeviceIconByDeviceType.put("H", "home_hifi");
		clsGlobal.mapDeviceIconByDeviceType.put("D", "home_dvd");
		clsGlobal.mapDeviceIconByDeviceType.put("E", "home_socketm");
		clsGlobal.mapDeviceIconByDeviceType.put("P", "home_socketpm");
		clsGlobal.mapDeviceIconByDeviceType.put("B", "home_multi");
		clsGlobal.mapDeviceIconByDeviceType.put("X", "home_stb");
		clsGlobal.mapDeviceIconByDeviceType.put("Z", "home_sirene");
		clsGlobal.mapDeviceIconByDeviceType.put("K", "home_doorlock");
		clsGlobal.mapDeviceIconByDeviceType.put("Y", "home_emergency");
		clsGlobal.mapDeviceIconByDeviceType.put("V", "home_valve");
		clsGlobal.mapDeviceIconByDeviceType.put("W", "home_windowjack");
		clsGlobal.mapDeviceIconByDeviceType.put("J", "home_projector");
		// icon variants, keyed by DeviceType + suffix
		clsGlobal.mapDeviceIconByDeviceType.put("LOn", "home_light");
		clsGlobal.mapDeviceIconByDeviceType.put("SOn", "home_socket");
		clsGlobal.mapDeviceIconByDeviceType.put("AOn", "home_air");
		clsGlobal.mapDeviceIconByDeviceType.put("COn", "home_curtain");
		clsGlobal.mapDeviceIconByDeviceType.put("TOn", "home_tv");
		clsGlobal.mapDeviceIconByDeviceType.put("MOn", "home_camera");
		clsGlobal.mapDeviceIconByDeviceType.put("FOn", "home_fanner");
		clsGlobal.mapDeviceIconByDeviceType.put("HOn", "home_hifi");
		clsGlobal.mapDeviceIconByDeviceType.put("DOn", "home_dvd");
		clsGlobal.mapDeviceIconByDeviceType.put("EOn", "home_socketm");
		clsGlobal.mapDeviceIconByDeviceType.put("POn", "home_socketpm");
		clsGlobal.mapDeviceIconByDeviceType.put("BOn", "home_multi");
		clsGlobal.mapDeviceIconByDeviceType.put("XOn", "home_stb");
		clsGlobal.mapDeviceIconByDeviceType.put("ZOn", "home_sirene");
		clsGlobal.mapDeviceIconByDeviceType.put("KOn", "home_doorlock");
		clsGlobal.mapDeviceIconByDeviceType.put("YOn", "home_emergency");
		clsGlobal.mapDeviceIconByDeviceType.put("VOn", "home_valve");
		clsGlobal.mapDeviceIconByDeviceType.put("WOn", "home_windowjack");
		clsGlobal.mapDeviceIconByDeviceType.put("JOn", "home_projector");
		clsGlobal.mapDeviceIconByDeviceType.put("LIg", "home_light");
		clsGlobal.mapDeviceIconByDeviceType.put("SIg", "home_socket");
		clsGlobal.mapDeviceIconByDeviceType.put("AIg", "home_air");
		clsGlobal.mapDeviceIconByDeviceType.put("CIg", "home_curtain");
		clsGlobal.mapDeviceIconByDeviceType.put("TIg", "home_tv");
		clsGlobal.mapDeviceIconByDeviceType.put("MIg", "home_camera");
		clsGlobal.mapDeviceIconByDeviceType.put("FIg", "home_fanner");
		clsGlobal.mapDeviceIconByDeviceType.put("HIg", "home_hifi");
		clsGlobal.mapDeviceIconByDeviceType.put("DIg", "home_dvd");
		clsGlobal.mapDeviceIconByDeviceType.put("EIg", "home_socketm");
		clsGlobal.mapDeviceIconByDeviceType.put("PIg", "home_socketpm");
		clsGlobal.mapDeviceIconByDeviceType.put("BIg", "home_multi");
		clsGlobal.mapDeviceIconByDeviceType.put("XIg", "home_stb");
		clsGlobal.mapDeviceIconByDeviceType.put("ZIg", "home_sirene");
		clsGlobal.mapDeviceIconByDeviceType.put("KIg", "home_doorlock");
		clsGlobal.mapDeviceIconByDeviceType.put("YIg", "home_emergency");
		clsGlobal.mapDeviceIconByDeviceType.put("VIg", "home_valve");
		clsGlobal.mapDeviceIconByDeviceType.put("WIg", "home_windowjack");
		clsGlobal.mapDeviceIconByDeviceType.put("JIg", "home_projector");
		clsGlobal.mapDeviceIconByDeviceType.put("LSp", "home_light");
		clsGlobal.mapDeviceIconByDeviceType.put("SSp", "home_socket");
		clsGlobal.mapDeviceIconByDeviceType.put("ASp", "home_air");
		clsGlobal.mapDeviceIconByDeviceType.put("CSp", "home_curtain");
		clsGlobal.mapDeviceIconByDeviceType.put("TSp", "home_tv");
		clsGlobal.mapDeviceIconByDeviceType.put("MSp", "home_camera");
		clsGlobal.mapDeviceIconByDeviceType.put("FSp", "home_fanner");
		clsGlobal.mapDeviceIconByDeviceType.put("HSp", "home_hifi");
		clsGlobal.mapDeviceIconByDeviceType.put("DSp", "home_dvd");
		clsGlobal.mapDeviceIconByDeviceType.put("ESp", "home_socketm");
		clsGlobal.mapDeviceIconByDeviceType.put("PSp", "home_socketpm");
		clsGlobal.mapDeviceIconByDeviceType.put("BSp", "home_multi");
		clsGlobal.mapDeviceIconByDeviceType.put("XSp", "home_stb");
		clsGlobal.mapDeviceIconByDeviceType.put("ZSp", "home_sirene");
		clsGlobal.mapDeviceIconByDeviceType.put("KSp", "home_doorlock");
		clsGlobal.mapDeviceIconByDeviceType.put("YSp", "home_emergency");
		clsGlobal.mapDeviceIconByDeviceType.put("VSp", "home_valve");
		clsGlobal.mapDeviceIconByDeviceType.put("WSp", "home_windowjack");
		clsGlobal.mapDeviceIconByDeviceType.put("JSp", "home_projector");

		// NEW
		clsGlobal.mapDeviceIconByDeviceType.put("LNe", "home_light_new");
		clsGlobal.mapDeviceIconByDeviceType.put("SNe", "home_socket_new");
		clsGlobal.mapDeviceIconByDeviceType.put("ANe", "home_air_new");
		clsGlobal.mapDeviceIconByDeviceType.put("CNe", "home_curtain_new");
		clsGlobal.mapDeviceIconByDeviceType.put("TNe", "home_tv_new");
		clsGlobal.mapDeviceIconByDeviceType.put("MNe", "home_camera");
		clsGlobal.mapDeviceIconByDeviceType.put("FNe", "home_fanner_new");
		clsGlobal.mapDeviceIconByDeviceType.put("HNe", "home_hifi_new");
		clsGlobal.mapDeviceIconByDeviceType.put("DNe", "home_dvd_new");
		clsGlobal.mapDeviceIconByDeviceType.put("ENe", "home_socketm_new");
		clsGlobal.mapDeviceIconByDeviceType.put("PNe", "home_socketpm_new");
		clsGlobal.mapDeviceIconByDeviceType.put("BNe", "home_multi_new");
		clsGlobal.mapDeviceIconByDeviceType.put("XNe", "home_stb_new");
		clsGlobal.mapDeviceIconByDeviceType.put("ZNe", "home_sirene_new");
		clsGlobal.mapDeviceIconByDeviceType.put("KNe", "home_doorlock_new");
		clsGlobal.mapDeviceIconByDeviceType.put("YNe", "home_emergency_new");
		clsGlobal.mapDeviceIconByDeviceType.put("VNe", "home_valve_new");
		clsGlobal.mapDeviceIconByDeviceType.put("WNe", "home_windowjack_new");
		clsGlobal.mapDeviceIconByDeviceType.put("JNe", "home_projector_new");

		// SMALL
		clsGlobal.mapDeviceIconByDeviceType.put("LSm", "home_light_small");
		clsGlobal.mapDeviceIconByDeviceType.put("SSm", "home_socket_small");
		clsGlobal.mapDeviceIconByDeviceType.put("ASm", "home_air_small");
		clsGlobal.mapDeviceIconByDeviceType.put("CSm", "home_curtain_small");
		clsGlobal.mapDeviceIconByDeviceType.put("TSm", "home_tv_small");
		clsGlobal.mapDeviceIconByDeviceType.put("MSm", "home_camera_small");
		clsGlobal.mapDeviceIconByDeviceType.put("FSm", "home_fanner_small");
		clsGlobal.mapDeviceIconByDeviceType.put("HSm", "home_hifi_small");
		clsGlobal.mapDeviceIconByDeviceType.put("DSm", "home_dvd_small");
		clsGlobal.mapDeviceIconByDeviceType.put("ESm", "home_socketm_small");
		clsGlobal.mapDeviceIconByDeviceType.put("PSm", "home_socketpm_small");
		clsGlobal.mapDeviceIconByDeviceType.put("BSm", "home_multi_small");
		clsGlobal.mapDeviceIconByDeviceType.put("XSm", "home_stb_small");
		clsGlobal.mapDeviceIconByDeviceType.put("ZSm", "home_sirene_small");
		clsGlobal.mapDeviceIconByDeviceType.put("KSm", "home_doorlock_small");
		clsGlobal.mapDeviceIconByDeviceType.put("YSm", "home_emergency_small");
		clsGlobal.mapDeviceIconByDeviceType.put("VSm", "home_valve_small");
		clsGlobal.mapDeviceIconByDeviceType.put("WSm", "home_windowjack_small");
		clsGlobal.mapDeviceIconByDeviceType.put("JSm", "home_projector_small");

		// CAMERA
		clsGlobal.mapDeviceIconByDeviceType.put("LCam",
				"list_selector_img_camera_light");
		clsGlobal.mapDeviceIconByDeviceType.put("SCam",
				"list_selector_img_camera_socket");
		clsGlobal.mapDeviceIconByDeviceType.put("ACam",
				"list_selector_img_camera_air");
		clsGlobal.mapDeviceIconByDeviceType.put("CCam",
				"list_selector_img_camera_curtain");
		clsGlobal.mapDeviceIconByDeviceType.put("TCam",
				"list_selector_img_camera_tv");
		clsGlobal.mapDeviceIconByDeviceType.put("MCam",
				"list_selector_img_camera_camera");
		clsGlobal.mapDeviceIconByDeviceType.put("FCam",
				"list_selector_img_camera_fanner");
		clsGlobal.mapDeviceIconByDeviceType.put("HCam",
				"list_selector_img_camera_hifi");
		clsGlobal.mapDeviceIconByDeviceType.put("DCam",
				"list_selector_img_camera_dvd");
		clsGlobal.mapDeviceIconByDeviceType.put("ECam",
				"list_selector_img_camera_socketm");
		clsGlobal.mapDeviceIconByDeviceType.put("PCam",
				"list_selector_img_camera_socketpm");
		clsGlobal.mapDeviceIconByDeviceType.put("BCam",
				"list_selector_img_camera_multi");
		clsGlobal.mapDeviceIconByDeviceType.put("XCam",
				"list_selector_img_camera_stb");
		clsGlobal.mapDeviceIconByDeviceType.put("ZCam",
				"list_selector_img_camera_sirene");
		clsGlobal.mapDeviceIconByDeviceType.put("KCam",
				"list_selector_img_camera_doorlock");
		clsGlobal.mapDeviceIconByDeviceType.put("YCam",
				"list_selector_img_camera_emergency");
		clsGlobal.mapDeviceIconByDeviceType.put("VCam",
				"list_selector_img_camera_valve");
		clsGlobal.mapDeviceIconByDeviceType.put("WCam",
				"list_selector_img_camera_windowjack");
		clsGlobal.mapDeviceIconByDeviceType.put("JCam",
				"list_selector_img_camera_projector");

		clsGlobal.mapWizardIcon.clear();
		clsGlobal.mapWizardIcon.put(1, "list_selector_wizard");
		clsGlobal.mapWizardIcon.put(11, "list_selector_wizard_timer");

		clsGlobal.listWizardIcon.clear();
		clsGlobal.listWizardIcon.add(1);

		clsGlobal.listCameraType.clear();
		clsGlobal.listCameraType.add(1);
		clsGlobal.listCameraType.add(2);

		clsGlobal.mapCameraTypeDescByCameraType.clear();
		clsGlobal.mapCameraTypeDescByCameraType.put(1, "Cam1");
		clsGlobal.mapCameraTypeDescByCameraType.put(2, "Cam2");

		clsGlobal.listCameraPosition.clear();
		clsGlobal.listCameraPosition.add(1);
		clsGlobal.listCameraPosition.add(2);

		clsGlobal.mapCameraPositionDescByCameraPosition.clear();
		clsGlobal.mapCameraPositionDescByCameraPosition.put(1, "Normal");
		clsGlobal.mapCameraPositionDescByCameraPosition.put(2, "Reverse");

		clsGlobal.mapCameraPositionIconByCameraPosition.clear();
		clsGlobal.mapCameraPositionIconByCameraPosition.put(1, "camera_floor");
		clsGlobal.mapCameraPositionIconByCameraPosition
				.put(2, "camera_reverse");

		clsDescription.Init();

		InitPacketStructure();
		InitMasterTable();
		InitTheme();
		InitDefaultLanguage();
		InitIpAddress();

		String s = (String)clsGlobal.GetPref("UrlCloudRegion", "") ;
		InitCloudRegion(s);

		clsGlobal.AmazingItemPerRow = Integer.valueOf(getResources().getString(
				R.string.amazing_list_item_per_row_count));

		clsGlobal.IsWizardNeedConfirmation = clsGlobal.pref.getBoolean(
				"IsWizardNeedConfirmation", false);

		clsGlobal.IsGlobalInitiated = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		clsGlobal.Log("Activity onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		clsGlobal.Log("Activity onResume");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		clsGlobal.actMain = this;
		clsGlobal.Inflater = getLayoutInflater();
		clsGlobal.Log("Activity onPostResume");
		clsGlobal.IsSaveInstanceState = false;
		if (clsGlobal.vecPendingFragmentTransaction.size() > 0) {
			// only the last pending transaction is applied
			Object[] obj = clsGlobal.vecPendingFragmentTransaction
					.get(clsGlobal.vecPendingFragmentTransaction.size() - 1);
			int i = Integer.valueOf(obj[0].toString());
			clsGlobal.ChangeFragment(i, (Fragment) obj[1]);

			clsGlobal.vecPendingFragmentTransaction.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		clsGlobal.Log("Activity onPause");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		clsGlobal.IsSaveInstanceState = true;
		if (clsGlobal.IsBackToWifiSelection) {
			clsGlobal.BackToWifiSelection();
		}
		clsGlobal.IsBackToWifiSelection = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		clsGlobal.Log("Activity onStop");
	}

	AsyncRequestHTTP aReqHttp;

	private static class HandlerClass extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (clsGlobal.actMain == null) {
				return;
			}
			if (clsGlobal.actMain.IsDestroyed)
				return;
			clsGlobal.actMain.HandleMsg(msg);
		}
	};

	HandlerClass hHandler;

	public void HandleMsg(Message msg) {
		switch (msg.what) {
		case 8:
			clsGlobal.dtUser.Clear();
			((clsDataTable) msg.obj).CopyTo(clsGlobal.dtUser);
			if (clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnUpdateUser();
			}
			break;
		case 20:
		case 2038:
			clsGlobal.dtTemplate.Clear();
			((clsDataTable) msg.obj).CopyTo(clsGlobal.dtTemplate);
			if (clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnUpdateTemplate();
			}
			break;
		case 22:
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				if (dr.GetData("SuccessFlag").equals("N")) {
					// revert the schedule status toggle
					clsDataTable.DataRow drTemplate = clsGlobal.dtTemplate.Find(dr
							.GetData("TemplateId"));
					if (drTemplate != null) {
						drTemplate.SetData("TemplateScheduleStatus",
								drTemplate.GetData("TemplateScheduleStatus")
										.toString().equals("A") ? "I" : "A");
					}
					clsGlobal.Toast(clsGlobal.Kamus(clsGlobal.Kamus("Err00039")));
				}
			}
			break;
		case 25:
			if (msg.arg1 != 20003) {
				clsDataTable dt = (clsDataTable)msg.obj ;
				clsDataTable.DataRow dr = dt.GetDataRows(0) ;
				if (dr.GetData("SuccessFlag").equals("Y")) {
					PutHandleMessage(clsGlobal.CreateHandleMsg(7620), 5000);
				} else if (dr.GetData("SuccessFlag").equals("N")) {
					clsGlobal.Toast(clsGlobal.Kamus("Info00002"));
				} else if (dr.GetData("SuccessFlag").equals("B")) {
					clsGlobal.ShowInformationDialog(clsGlobal
							.Kamus("Info00061"));
				}
			}
			break;
		case 53: {
			clsDataTable dtAutoUpdate = (clsDataTable) msg.obj;
			for (int i = 0; i < dtAutoUpdate.Count(); i++) {
				clsDataTable.DataRow dr = dtAutoUpdate.GetDataRows(i);
				clsMgrDevice_s.SetState((Integer) dr.GetData("DeviceId"),
						(Integer) dr.GetData("DeviceState"));
			}

			if (clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnAutoUpdateDeviceState();
			}
			break;
		}
		case 54:
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow drPrep = ((clsDataTable) msg.obj)
						.GetDataRows(0);
				if (drPrep.GetData("SuccessFlag").equals("Y")) {
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00071"));
				} else {
					clsGlobal.ShowInformationDialog(clsGlobal.Kamus("Info00072"));
				}
			}
			break;
		case 1026: {
			clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
			byte ack = (Byte) dr.GetData("AckFlags");
			switch (ack) {
			case 11:
				clsGlobal.Toast(clsGlobal.Kamus("Info00069"));
				break;
			}
			break;
		}
		case 2001:
			clsGlobal.dtRoom.Clear();
			// pull updated room data
			((clsDataTable) msg.obj).CopyTo(clsGlobal.dtRoom);
			// clear device table, update devices list
			clsGlobal.dtDevice.Clear();
			for (int i = 0; i < clsGlobal.dtRoom.Count(); i++) {
				clsDataTable.DataRow dr = clsGlobal.dtRoom.GetDataRows(i);
				if (dr.GetData("Device") == null)
					continue;
				clsDataTable dtThis = (clsDataTable) dr.GetData("Device");
				for (int j = 0; j < dtThis.Count(); j++) {
					clsDataTable.DataRow drSource = dtThis.GetDataRows(j);

					if (drSource.GetData("DeviceType") != null
							&& drSource.GetData("DeviceType").equals("") == false) {
						// find the existing device row
						clsDataTable.DataRow drFind = clsGlobal.dtDevice.Find(drSource
								.GetData("PrimaryKey"));

						// create new data row, if needed
						boolean IsExist = true;
						if (drFind == null) {
							IsExist = false;
							drFind = clsGlobal.dtDevice.NewRow();
						}
						for (int z = 0; z < dtThis.ColumnsCount(); z++) {
							String ColumnName = dtThis.GetColumnName(z);
							if (drSource.GetData(ColumnName) instanceof clsDataTable) {
								drFind.SetData(ColumnName,
										((clsDataTable) drSource
												.GetData(ColumnName)).Copy());
							} else {
								drFind.SetData(ColumnName,
										drSource.GetData(ColumnName));
							}
						}
						if (!IsExist) {
							clsGlobal.dtDevice.AddRows(drFind);
						}
					} else {
						dm2003_DeleteDevice.UnsetAll();
						dm2003_DeleteDevice.Set(new Object[] { drSource
								.GetData("DeviceId") });
					}
				}
			}
			// move room -999 to the end of the list
			if (clsGlobal.dtRoom.Find(-999) != null) {
				int iFrom = clsGlobal.dtRoom.GetPos(-999);
				if (iFrom < clsGlobal.dtRoom.Count() - 1) {
					clsGlobal.dtRoom.SwapRows(iFrom,
							(clsGlobal.dtRoom.Count() - 1));
				}
			}

			if (clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnPushRequestViewId1();
			}
			clsGlobal.HideProgressDialog();
			break;
		case 2005:
			clsGlobal.dtInfraRed.Clear();
			((clsDataTable) msg.obj).CopyTo(clsGlobal.dtInfraRed);
			if (clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnUpdateInfraRed();
			}
			break;
		case 2006: {
			clsDataTable dtAutoUpdate = (clsDataTable) msg.obj;
			for (int i = 0; i < dtAutoUpdate.Count(); i++) {
				clsDataTable.DataRow dr = dtAutoUpdate.GetDataRows(i);
				clsMgrDevice_s.Add((Integer) dr.GetData("RoomId"),
						(Integer) dr.GetData("DeviceId"),
						(String) dr.GetData("DeviceType"),
						(String) dr.GetData("DeviceName"),
						(Long) dr.GetData("RealDeviceId"),
						(Byte) dr.GetData("RealDeviceType"), (short) 0,
						(Integer) dr.GetData("DeviceState"));
			}
			if (dtAutoUpdate.Count() > 0 && clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnPushRequestViewId1();
			}
			break;
		}
		case 2042: {
			clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
			StringBuilder builder = new StringBuilder();
			builder.append(clsGlobal.DateConverter((Integer) dr.GetData("Date")));
			builder.append(" ");
			builder.append(clsGlobal.TimeConverter((Integer) dr.GetData("Time")));
			builder.append("\n");
			builder.append("%s");
			clsGlobal.ShowInformationDialog(String.format(
					builder.toString(),
					clsGlobal.GetSensorMessages(clsMgrRoom_s.GetName((Integer) dr
							.GetData("RoomId")), (Byte) dr
							.GetData("SensorType"), (String) dr
							.GetData("SensorName"), (Integer) dr.GetData("State"))));
			break;
		}
		// state update for infrared, sensor or RGB bulb device
		case 2058: {
			clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
			clsDataTable.DataRow drFind = clsMgrInfraRed.GetInstance().dtInfraRed
					.Find(dr.GetData("DeviceId"));
			if (drFind != null) {
				drFind.SetData("State", dr.GetData("State"));
				drFind.SetData("LowBatt", dr.GetData("LowBatt"));
				break;
			}
			drFind = clsMgrSensor.GetInstance().dtSensor.Find(dr
					.GetData("DeviceId"));
			if (drFind != null) {
				drFind.SetData("State", dr.GetData("State"));
				drFind.SetData("LowBatt", dr.GetData("LowBatt"));
				break;
			}
			drFind = clsMgrRGBBulb.GetInstance().dtRGBBulb.Find(dr
					.GetData("DeviceId"));
			if (drFind != null) {
				drFind.SetData("State", dr.GetData("State"));
				break;
			}

			break;
		}
		case 2071: {
			clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
			clsDataTable.DataRow drFind = clsMgrRGBBulb.GetInstance().dtGroup.Find(dr
					.GetData("GroupId"));
			if (drFind != null) {
				drFind.SetData("State", dr.GetData("State"));
			}
			break;
		}
		case 2077:
			if (msg.arg1 != 20003 && IsGetGPSDetail == true) {
				IsGetGPSDetail = false;
				clsDataTable dt = (clsDataTable) msg.obj;
				clsDataTable.DataRow dr = dt.GetDataRows(0);

				if(dr.GetData("Activate").equals("Y")){
					if(clsGlobal.UserId.equalsIgnoreCase("ADMIN")){
						SendGPSClientToServer();
						break;
					}

					if (dr.GetData("NoUser") != null) {
						clsDataTable dtUser = (clsDataTable) dr.GetData("NoUser") ;
						for(int i=0;i<dtUser.Count();i++){
							clsDataTable.DataRow drUser = dtUser.GetDataRows(i);
							if(clsGlobal.UserId.equalsIgnoreCase(drUser.GetData("UserId").toString())){
								SendGPSClientToServer();
								break;
							}
						}
					}
				}
			}
			break;
		case 2085: {
			clsDataTable dt = (clsDataTable) msg.obj;
			clsDataTable.DataRow dr = dt.GetDataRows(0);
			if(dr.GetData("AckFlags").equals("A"))
			{
				clsGlobal.ShowInformationDialog(
						String.format(clsGlobal.Kamus("Info00085"),dr.GetData("UserId").toString(),dr.GetData("Length").toString())) ;
			}
			break;
		}
		case 2093:
			if (msg.arg1 != 20003) {
				clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
				if (!dr.GetData("Id").equals(-1)) {
					clsGlobal.SavePref("V2CloudProxyId", dr.GetData("Id").toString());
					clsGlobal.appSock.ExecuteInternalCommand(7658, "");
				}
			}
			break;
		case 2999: {
			clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
			clsGlobal.ShowInformationDialog((String) dr.GetData("TestString"));
			break;
		}
		case 7615:
			clsGlobal.ForceKillBackToWifiSelection(clsGlobal.Kamus("Info00035"));
			break;
		case 7616:
			if (clsGlobal.IsReconnectAllowed && clsGlobal.IsReconnecting) {
				clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00003"));
				clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7611));
			}
			break;
		case 7621:
			SendGPSClientToServer();
			break;
		case 7626:
			clsGlobal.ForceKillBackToLogin(clsGlobal.Kamus("Info00006"));
			break;
		case 7628:
			RequestRoomDevice();
			break;
		case 7629:
			RequestTemplate();
			break;
		case 7630:
			clsGlobal.ForceKillBackToLogin(clsGlobal.Kamus("Info00007"));
			break;
		case 7635:
			clsGlobal.IsReconnecting = false;
			clsGlobal.HideProgressDialog();
			clsGlobal.Toast(clsGlobal.Kamus("Info00004"));
			break;
		case 7636: {
			clsDataTable.DataRow dr = ((clsDataTable) msg.obj).GetDataRows(0);
			clsDataTable.DataRow drDevice = clsGlobal.dtDevice.Find(dr.GetData("DeviceId"));
			if (drDevice != null) {
				drDevice.SetData("DeviceState", dr.GetData("DeviceState"));
				try {
					// keep the device copy inside the room table in sync
					clsDataTable.DataRow drRoom = clsGlobal.dtRoom.Find(drDevice.GetData("RoomId"));
					Object obj = drRoom.GetData("Device");
					if (obj != null) {
						clsDataTable.DataRow drRoomDevice = ((clsDataTable) obj).Find(dr.GetData("DeviceId"));
						if (drRoomDevice != null) {
							drRoomDevice.SetData("DeviceState", dr.GetData("DeviceState"));
						}
					}
				} catch (Exception e) {
				}
				if (clsGlobal.ActiveFragment != null) {
					clsGlobal.ActiveFragment.OnAutoUpdateDeviceState();
				}
			}
			break;
		}
		case 7639: {
			View.OnClickListener onConfirmationClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.pop_up_confirmation_yes:
						String Url = v.getTag().toString();
						clsMyFragment f = new frg_web_view();
						f.bunArgs.putString("Url", Url.replace("index.html", clsGlobal.LanguageId));
						clsGlobal.ChangeFragment(R.id.frame_1_main, f);
						break;
					}
					clsGlobal.dlgConfirmation.dismiss();
				}
			};
			if (!clsGlobal.IsAlreadyShowVersionDiffReminder) {
				clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Information"),
						clsGlobal.Kamus("Info00043"), onConfirmationClick,
						clsGlobal.Kamus("Get Manual"), clsGlobal.Kamus("Ok"),
						msg.obj, true);
				clsGlobal.IsAlreadyShowVersionDiffReminder = true;
			}
			break;
		}
		case 7642:
			ConnectToCloudId();
			break;
		case 7643:
			clsGlobal.IsReconnecting = false;
			clsGlobal.HideProgressDialog();
			clsGlobal.Toast(clsGlobal.Kamus("Info00050"));
			clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7615));
			break;
		case 7652:
			RequestInfraRed();
			clsMgrInfraRed.GetInstance().RequestListInfraRed();
			break;
		case 7653:
			clsMgrRGBBulb.GetInstance().RequestListGroup();
			clsMgrRGBBulb.GetInstance().RequestListRGBBulb();
			break;
		case 7654:
			clsMgrSensor.GetInstance().RequestListSensor();
			break;
		case 7655:
			clsMgrMode.GetInstance().GetActiveMode();
			break;
		case 7658: {
			final clsURLContentGrabber grabber = new clsURLContentGrabber(this,
					clsGlobal.ClientMajorVersion,
					clsGlobal.ClientMinorVersion,
					clsGlobal.ClientBuildVersion,
					clsGlobal.ClientRevisionVersion, false);
			grabber.SetOnUpdateDataListener(new clsURLContentGrabber.AppUpdaterListener() {
				
				@Override
				public void OnAppUpdate(int iRetUpdate, Object objParam) {
					switch (iRetUpdate) {
					case 2:
						try {
							clsGlobal.dtProxy.Clear();
							String[] list = grabber.ContentResult.split("\n");
							for(String s : list){
								String[] s2 = s.split("\\|", -1);
								clsDataTable.DataRow drNew = clsGlobal.dtProxy.NewRow();
								drNew.SetData("ProxyId", s2[0]);
								drNew.SetData("CountryCode", s2[1]);
								drNew.SetData("CompanyName", s2[2]);
								drNew.SetData("Type", s2[3]);
								drNew.SetData("Payment", s2[4]);
								drNew.SetData("IpAddress", s2[5]);
								drNew.SetData("PortForClient", s2[6]);
								drNew.SetData("PortForServer", s2[7]);
								drNew.SetData("URLCloudForClient", s2[8]);
								drNew.SetData("URLCloudForServer", s2[9]);
								drNew.SetData("PrimaryKey", s2[0]);
								clsGlobal.dtProxy.AddRows(drNew);
							}
							if(clsGlobal.dtProxy.Count()>0){
								clsDataTable.DataRow dr = clsGlobal.dtProxy.Find((String) clsGlobal.GetPref("V2CloudProxyId", "-1"));
								if(dr!=null){
									clsGlobal.SaveConnectionSetting(
											(String) clsGlobal.GetPref("V2LocalIpAddress", "192.168.2.8"),
											(String) clsGlobal.GetPref("V2LocalPort", "9999"),
											(String) clsGlobal.GetPref("V2CloudId", ""),
											(String) clsGlobal.GetPref("V2CloudProxyId", "-1"),
											dr.GetData("CountryCode").toString(),
											dr.GetData("CompanyName").toString(),
											dr.GetData("Type").toString(),
											dr.GetData("Payment").toString(),
											dr.GetData("IpAddress").toString(),
											dr.GetData("PortForClient").toString(),
											dr.GetData("PortForServer").toString(),
											dr.GetData("URLCloudForClient").toString(),
											dr.GetData("URLCloudForServer").toString(),
											(String) clsGlobal.GetPref("V2CloudUser", "-1"),
											(String) clsGlobal.GetPref("V2CloudPassword", "-1"));	
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			});
			String URLReq = String.format(
					clsGlobal.UrlProxyList);
			grabber.GrabContent(URLReq);
			break;
		}
		}
		// release the data table carried by the message
		if (msg.obj != null && msg.obj instanceof clsDataTable) {
			((clsDataTable) msg.obj).Destroy();
		}
		msg.obj = null;
	}

	public void PutHandleMessage(Object[] obj) {
		PutHandleMessage(obj, 0);
	}

	public void PutHandleMessage(Object[] obj, long DelayMilis) {
		@SuppressWarnings("unchecked")
		Map<String, Object> Header = (Map<String, Object>) obj[0];
		Message msg = hHandler.obtainMessage();

		msg.what = Integer.parseInt(Header.get("what").toString());
		msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
		msg.arg2 = Integer.parseInt(Header.get("WinId").toString());

		if (obj.length > 1) {
			msg.obj = obj[1];
		}

		if (DelayMilis == 0l) {
			hHandler.sendMessage(msg);
		} else {
			hHandler.sendMessageDelayed(msg, DelayMilis);
		}
	}

	@Override
	public void onBackPressed() {
		clsGlobal.HideProgressDialog();
		if (clsGlobal.ActiveFragment instanceof frg_login
				|| clsGlobal.ActiveFragment instanceof frg_08_administrator_setting
				|| clsGlobal.ActiveFragment instanceof frg_01_welcome2
				|| clsGlobal.ActiveFragment instanceof frg_03_init_connection_controller
				|| clsGlobal.ActiveFragment instanceof frg_select_client_cloud_region
				|| clsGlobal.ActiveFragment instanceof frg_04c_select_connection3) {

			View.OnClickListener onConfirmationClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.pop_up_confirmation_yes:
						clsGlobal.actMain.Deinit();
						finish();
						break;
					}
					clsGlobal.dlgConfirmation.dismiss();
				}
			};
			clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00008"),
					clsGlobal.Kamus("Info00009"), onConfirmationClick);
		} else {
			// chain to active fragment's OnActionBarBack function
			if (clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnActionBarBack();
			}
		}
	}

	public void InitIpAddress() {
		clsGlobal.listCloudId.clear();
		String s = (String) clsGlobal.GetPref("listCloudId", "");
		if (!s.equals("")) {
			String[] sCloudId = s.split("'_'/");
			for (String s2 : sCloudId) {
				clsGlobal.listCloudId.add(s2);
			}
		}

		// If the key does not exist, or if the preferences can not be loaded,
		// return the default value given
		clsGlobal.ServerIpAddress = (String) clsGlobal.GetPref("V2LocalIpAddress",
				clsGlobal.ServerIpAddress);
		clsGlobal.ServerPort = clsGlobal.GetPref("V2LocalPort", "").equals("") ? clsGlobal.ServerPort
				: Integer.valueOf(clsGlobal.GetPref("V2LocalPort", "").toString());
		clsGlobal.CloudIpAddress = (String) clsGlobal.GetPref("V2CloudIpaddress",
				clsGlobal.CloudIpAddress);
		clsGlobal.CloudPort = clsGlobal.GetPref("V2CloudPortForClient", "").equals("") ? clsGlobal.CloudPort
				: Integer.valueOf(clsGlobal.GetPref("V2CloudPortForClient", "")
						.toString());
		clsGlobal.CloudId = (String) clsGlobal.GetPref("V2CloudId", clsGlobal.CloudId);
	}

	public void InitCloudIdAlias() {
		clsGlobal.dtCloudId.Clear();
		String s = (String) clsGlobal.GetPref("CloudIdAlias", "");
		if (!s.equals("")) {
			String[] sCloudId = s.split("'_'/");
			for (int i = 0; i < sCloudId.length; i++) {
				String[] s2 = sCloudId[i].split("\\|", -1);
				try {
					clsDataTable.DataRow drNew = clsGlobal.dtCloudId.NewRow();
					drNew.SetData("PrimaryKey", s2[0]);
					drNew.SetData("CloudId", s2[0]);
					drNew.SetData("Alias", s2[1]);
					drNew.SetData("ProxyId", s2[2]);
					drNew.SetData("CountryCode", s2[3]);
					drNew.SetData("CompanyName", s2[4]);
					drNew.SetData("Type", s2[5]);
					drNew.SetData("Payment", s2[6]);
					drNew.SetData("IpAddress", s2[7]);
					drNew.SetData("PortForClient", s2[8]);
					drNew.SetData("PortForServer", s2[9]);
					drNew.SetData("URLCloudForClient", s2[10]);
					drNew.SetData("URLCloudForServer", s2[11]);
					clsGlobal.dtCloudId.AddRows(drNew);
				} catch (Exception e) {
					continue;
				}
			}
		}
		if (clsGlobal.dtCloudId.Find(clsGlobal.CloudId)==null){
			if(clsGlobal.dtCloudId.Count()>0){
				clsGlobal.CloudId = clsGlobal.dtCloudId.GetDataRows(0).GetData("CloudId").toString();
			} else {
				clsGlobal.CloudId = "";
			}
		}
	}

	public void InitCloudRegion(String UrlCloudRegion) {
		String s = "http://region.example/";
		clsGlobal.UrlCloudRegionClient = s + "cn";
		clsGlobal.UrlCheckClientVersion = s + "cn" + "/" + "3" + "/" 
				+ "1" + "/clientversion/index.html";
		clsGlobal.UrlDownloadApkClient = s + "cn" + "/" + "3" + "/" 
				+ "1" + "/clientversion/HomeClient.apk";
		clsGlobal.UrlBanner = s + "cn" + "/" + "3" + "/" 
				+ "1" + "/toppage/";
		clsGlobal.UrlGetIpServerFromCloud = s + "cn" + "/" + "3" + "/" 
				+ "1" + "/cloud/get_cloud.php?cloudid=";
		clsGlobal.UrlDownloadRemote = "http://ircodes.example:443/";
		clsGlobal.UrlProxyList = "http://cloudlist.example:443/zb/";
		
		clsGlobal.SavePref("UrlCloudRegion", s);
	}

	public void InitMasterTable() {
		clsGlobal.dtRoom = clsGlobal.CreateSpecificDataSchema(1);
		clsGlobal.dtRoomTemp = clsGlobal.CreateSpecificDataSchema(1);
		clsGlobal.dtDevice = clsGlobal.CreateSpecificDataSchema(998);
		clsGlobal.dtDeviceTypeList = clsGlobal.CreateSpecificDataSchema(998);
		clsGlobal.dtDeviceTemp = clsGlobal.CreateSpecificDataSchema(998);
		clsGlobal.dtUser = clsGlobal.CreateSpecificDataSchema(8);
		clsGlobal.dtUserTemp = clsGlobal.CreateSpecificDataSchema(8);

		clsGlobal.dtTemplate = clsGlobal.CreateSpecificDataSchema(2038);
		clsGlobal.dtTemplateTemp = clsGlobal.CreateSpecificDataSchema(2038);

		clsGlobal.dtMenu = clsGlobal.CreateSpecificDataSchema(996);

		clsGlobal.dtInfraRed = clsGlobal.CreateSpecificDataSchema(2005);

		clsGlobal.dtCloudId = clsGlobal.CreateSpecificDataSchema(10000);
		clsGlobal.dtProxy = clsGlobal.CreateSpecificDataSchema(10001);
		
		clsGlobal.dtRoom.Clear();
		clsGlobal.dtRoomTemp.Clear();

		clsGlobal.dtUser.Clear();
		clsGlobal.dtUserTemp.Clear();

		clsGlobal.dtDevice.Clear();
		clsGlobal.dtDeviceTemp.Clear();

		clsGlobal.dtTemplate.Clear();
		clsGlobal.dtTemplateTemp.Clear();

		clsGlobal.dtMenu.Clear();

		clsGlobal.dtDeviceTypeList.Clear();

		clsGlobal.dtInfraRed.Clear();

		clsDataTable.DataRow drNew = clsGlobal.dtMenu.NewRow();
		drNew.SetData("PrimaryKey", 0);
		drNew.SetData("MainMenuId1", "A");
		drNew.SetData("MainMenuId2", "B");
		drNew.SetData("MainMenuId3", "C");
		clsGlobal.dtMenu.AddRows(drNew);

		drNew = clsGlobal.dtMenu.NewRow();
		drNew.SetData("PrimaryKey", 1);
		drNew.SetData("MainMenuId1", "R");
		drNew.SetData("MainMenuId2", "S");
		drNew.SetData("MainMenuId3", "P");
		clsGlobal.dtMenu.AddRows(drNew);

		drNew = clsGlobal.dtMenu.NewRow();
		drNew.SetData("PrimaryKey", 2);
		drNew.SetData("MainMenuId1", "E");
		drNew.SetData("MainMenuId2", "K");
		drNew.SetData("MainMenuId3", "H");
		clsGlobal.dtMenu.AddRows(drNew);

		drNew = clsGlobal.dtMenu.NewRow();
		drNew.SetData("PrimaryKey", 4);
		drNew.SetData("MainMenuId1", "Q");
		drNew.SetData("MainMenuId2", "O");
		drNew.SetData("MainMenuId3", "I");

		clsGlobal.dtMenu.AddRows(drNew);

		// set static devices
		clsMgrDevice_s.AddToSpecificTable(1, 1, "L", "", clsGlobal.dtDeviceTypeList); // Light
		clsMgrDevice_s.AddToSpecificTable(1, 2, "S", "", clsGlobal.dtDeviceTypeList); // Socket
		clsMgrDevice_s.AddToSpecificTable(1, 3,  "A", "", clsGlobal.dtDeviceTypeList); // Air
		clsMgrDevice_s.AddToSpecificTable(1, 4,  "C", "", clsGlobal.dtDeviceTypeList); // Curtain
		clsMgrDevice_s.AddToSpecificTable(1, 5,  "T", "", clsGlobal.dtDeviceTypeList); // Tv
		clsMgrDevice_s.AddToSpecificTable(1, 7,  "F", "", clsGlobal.dtDeviceTypeList); // fan
		clsMgrDevice_s.AddToSpecificTable(1, 9,  "D", "", clsGlobal.dtDeviceTypeList); // DVD
		clsMgrDevice_s.AddToSpecificTable(1, 10,  "X", "", clsGlobal.dtDeviceTypeList); // stb
		clsMgrDevice_s.AddToSpecificTable(1, 11,  "V", "", clsGlobal.dtDeviceTypeList); // Control Valve
		clsMgrDevice_s.AddToSpecificTable(1, 12, "W", "", clsGlobal.dtDeviceTypeList); // Window Jack
		clsMgrDevice_s.AddToSpecificTable(1, 12, "J", "", clsGlobal.dtDeviceTypeList); // Projector
	}

	public static void InitPacketStructure() {
		clsGlobal.mapPacketbyViewId.clear();

		String[] xxx = clsGlobal.GetPacketStructureList();
		for (String s : xxx) {
			String[] s2 = s.split("'_'/", -1);
			clsPacketStructure Ps = new clsPacketStructure();
			Ps.ViewId = Short.parseShort(s2[0]);

			if (s2[1].trim().equals("")) {
				Ps.UpdateId = -1;
			} else {
				Ps.UpdateId = Short.parseShort(s2[1]);
			}

			if (s2[2].trim().equals("Y")) {
				Ps.Encrypted = true;
			}

			String[] s3;
			int i;

			if (s2[3].trim().equals("N")) {
				Ps.NoParemeter = true;
			} else if (s2[3].trim().equals("") == false) {
				s3 = s2[3].split(":", -1);

				String[] s4;
				if (s3[0].trim().equals("") == false) {
					s4 = s3[0].split(",");
					Ps.ViewKeyLength = new int[s4.length];
					for (i = 0; i < s4.length; i++) {
						Ps.ViewKeyLength[i] = Short.parseShort(s4[i].trim());
					}
				}

				if (s3.length > 1) {
					for (i = 1; i < s3.length; i++) {
						s4 = s3[i].split(",");
						int[] LoopKey = new int[s4.length];

						for (int j = 0; j < s4.length; j++) {
							if (s4[j].equals("")) {
								continue;
							}
							LoopKey[j] = Short.parseShort(s4[j].trim());
						}

						Ps.ViewKeyLoopLength.add(LoopKey);
					}
				}
			}

			if (s2[4].trim().equals("") == false) {
				s3 = s2[4].split(",");
				Ps.UpdateKeyLength = new int[s3.length];
				for (i = 0; i < s3.length; i++) {
					Ps.UpdateKeyLength[i] = Short.parseShort(s3[i].trim());
				}
			}

			if (s2[5].trim().equals("Y")) {
				Ps.RefreshOnReconnect = true;
			}

			clsGlobal.mapPacketbyViewId.put(Ps.ViewId, Ps);

			if (Ps.UpdateId != -1) {
				clsGlobal.mapPacketbyUpdateId.put(Ps.UpdateId, Ps.ViewId);
			}
		}
	}

	public void RequestRoomDevice() {
		clsGlobal.ShowProgressDialog(clsGlobal.Kamus("Info00001"));
		dm2001_ListRoomDevice.Set(new Object[] { new Object[] { clsGlobal.UserId } });
	}

	public void RequestUser() {
		dm8_ListUser.Set(new Object[0]);
	}

	public void RequestTemplate() {
		dm2038_ListTemplate.Set(new Object[] { new Object[] { clsGlobal.UserId } });
	}

	public void RequestInfraRed() {
		if (clsGlobal.UserId.toUpperCase().equals("ADMIN")) {
			dm2005_ListInfraRed.Set(new Object[] { new Object[0] });
		}
	}

	public void RequestBannerImage() {
		clsGlobal.listBanner.clear();
		worker = new BGWorker();
		worker.execute(clsGlobal.UrlBanner + clsGlobal.LanguageId + "/topindex.php");
	}

	public void RequestGPSDetail() {
		IsGetGPSDetail = true;
		dm2077_GetGPSDetail.Set(new Object[0]);
	}

	public void SendGPSClientToServer() {
		if (clsGlobal.IsLoggedIn) {
			clsGPSTracker gps = new clsGPSTracker(clsGlobal.actMain);
			if (gps.canGetLocation()) {
				dm2079_SendGPSClientToServer.Set(new Object[] { new Object[] {
						gps.getLatitude(), gps.getLongitude(), clsGlobal.UserId } });
			}
			// send the position again in one minute
			PutHandleMessage(clsGlobal.CreateHandleMsg(7621), 60000L);
		}
	}

	public void RequestProxyId() {
		dm2093_GetProxy.Set(new Object[0]);
	}

	public void StopBannerImage() {
		clsGlobal.listBanner.clear();
		if (worker != null) {
			worker.cancel(true);
		}
	}

	private void InitDefaultLanguage() {
		clsGlobal.mapCountryIdByName.clear();

		clsGlobal.mapCountryIdByName.put("简体中文", "zh_CN");
		clsGlobal.mapCountryIdByName.put("繁體中文", "zh_TW");
		clsGlobal.mapCountryIdByName.put("English", "en");
		clsGlobal.mapCountryIdByName.put("Bahasa", "in");
		/*
		 * its like a waterfall condition
		 * From top to down, evaluate all condition. Once there be a true condition, apply it
		 */
		if (clsGlobal.pref.getBoolean("IsFirstTime", true)) {
			if (Locale.getDefault().getLanguage().equals("en"))
				clsGlobal.SetLanguage("en");

			else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
				clsGlobal.SetLanguage("zh_TW");

			else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
				clsGlobal.SetLanguage("zh_CN");
			
			else if (Locale.getDefault().getLanguage().equals("in") || Locale.getDefault().getLanguage().equals("id"))
				clsGlobal.SetLanguage("in");
			
			else 		// DEFAULT LANGUAGE IS ENGLISH
				clsGlobal.SetLanguage("en");
		} else {
			clsGlobal.SetLanguage(clsGlobal.pref.getString("DefaultLanguageId", "en"));
		}
	}

	void ConnectToCloudId() {
		aReqHttp = new AsyncRequestHTTP(2);
		aReqHttp.execute(clsGlobal.UrlGetIpServerFromCloud + android.net.Uri.encode(clsGlobal.CloudId));
	}

	public class AsyncRequestHTTP extends AsyncTask<String, Integer, Double> {
		int iType = 0;

		public AsyncRequestHTTP(int iType) {
			this.iType = iType;
		}

		@Override
		protected Double doInBackground(String... params) {
			httpRequest(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			if (line.equals("")) {
				clsGlobal
						.PutMessageIn(clsMsgComp
								.MsgInternalCmd(7643));
			} else {
				try {
					// response is "ip:port"
					String[] s = line.split(":");
					clsGlobal.CloudIpAddress = s[0];
					clsGlobal.CloudPort = Integer.valueOf(s[1]);

					clsGlobal.SavePref("V2CloudIpaddress",
							clsGlobal.CloudIpAddress);
					clsGlobal.SavePref("V2CloudPortForClient", String.valueOf(clsGlobal.CloudPort));

					clsGlobal.IsConnectedToCloud = true;
					clsGlobal
							.PutMessageIn(clsMsgComp
									.MsgInternalCmd(7603));
				} catch (Exception e) {
					clsGlobal
							.PutMessageIn(clsMsgComp
									.MsgInternalCmd(7643));
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		public void httpRequest(String szURL) {
			line = "";
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpclient.execute(new HttpGet(
						szURL));

				InputStream inputStream = httpResponse.getEntity().getContent();

				if (inputStream != null) {
					convertInputStreamToString(inputStream);
				}

			} catch (Exception e) {
				Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}

		private void convertInputStreamToString(InputStream inputStream)
				throws IOException {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			line = "";
			String read;
			try {
				while ((read = bufferedReader.readLine()) != null)
					line += read;
			} finally {
				inputStream.close();
			}
		}
	}

	public class BGWorker extends AsyncTask<String, Void, String[]> {
		private String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}

		@Override
		protected String[] doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String[] result;
			try {
				HttpResponse response = httpclient.execute(new HttpGet(params[0]));
				HttpEntity et = response.getEntity();
				result = convertStreamToString(et.getContent()).split("\n");
				// every line after the first is "imageUrl|extra"
				int i = 1;
				while (i < result.length) {
					String[] s2 = result[i].split("\\|");
					URL urls = new URL(s2[0]);
					URLConnection conn = urls.openConnection();
					File file = new File(clsGlobal.PathAppRoot + "/img" + i);
					FileOutputStream fos = new FileOutputStream(file);
					InputStream is = null;
					try {
						is = conn.getInputStream();
						byte[] byteBuffer = new byte[4096];
						int n;
						while ((n = is.read(byteBuffer)) != -1) {
							if (n > 0) {
								fos.write(byteBuffer, 0, n);
							}
						}
						fos.flush();
					} finally {
						try {
							fos.close();
						} finally {
							if (is != null)
								is.close();
						}
					}
					if (isCancelled()) {
						clsGlobal.listBanner.clear();
						return result;
					}
					String banner;
					if (s2.length > 1) {
						banner = file.getAbsolutePath() + "'_'/" + s2[1];
					} else {
						banner = file.getAbsolutePath() + "'_'/";
					}
					if (!clsGlobal.listBanner.contains(banner)) {
						clsGlobal.listBanner.add(banner);
					}
					i++;
				}
				return result;
			} catch (Exception e) {
				result = null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			onPostExecute(new String[] { "gagal" });
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isCancelled()) {
				clsGlobal.listBanner.clear();
			} else if (clsGlobal.listBanner.size() > 0 && clsGlobal.ActiveFragment != null) {
				clsGlobal.ActiveFragment.OnRetrieveBannerImage();
			}
		}
	}

	void InitVersion() {
		String[] version = getString(R.string.app_version).split("\\.");
		clsGlobal.ClientMajorVersion = Short.parseShort(version[0]);
		clsGlobal.ClientMinorVersion = Short.parseShort(version[1]);
		clsGlobal.ClientBuildVersion = Short.parseShort(version[2]);
		clsGlobal.ClientRevisionVersion = Short.parseShort(version[3]);
	}

	void InitTheme() {
		clsGlobal.listTheme.clear();
		clsGlobal.listTheme.add("Light");
		clsGlobal.listTheme.add("Dark");

		clsGlobal.listColor.clear();
		try {
			Field[] fields = Class
					.forName(getPackageName() + ".R$color")
					.getDeclaredFields();
			for (Field field : fields) {
				String colorName = field.getName();
				if (colorName.endsWith("_dark"))
					continue;
				clsGlobal.listColor.add(colorName);
			}
		} catch (Exception e) {
		}

		clsGlobal.listImage.clear();
		try {
			Field[] fields = Class
					.forName(getPackageName() + ".R$drawable")
					.getDeclaredFields();
			for (Field field : fields) {
				String drawableName = field.getName();
				if (drawableName.endsWith("_dark"))
					continue;
				clsGlobal.listImage.add(drawableName);
			}
		} catch (Exception e) {
		}
		clsGlobal.setTheme(clsGlobal.pref.getString("Theme", "Light"), false);
	}

}
