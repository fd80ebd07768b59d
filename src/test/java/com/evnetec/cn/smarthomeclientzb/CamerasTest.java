/*
 * Drives the app under Robolectric through its camera features: live view, gallery, presets, the
 * device and wizard overlays, adding and editing cameras, LAN search, barcode scanning,
 * recordings, snapshots, reboot and cloud storage. Each test logs in through AppHarness, moves
 * between screens by clicking views found by resource name, tag or shown text, and then checks the
 * request lines the harness logs (matched by substrings such as "view 38 ") or files written under
 * the harness SD card. Waits go through AppHarness.RunUntil, and a condition of () -> false serves
 * as a plain pause that keeps the app running for the given milliseconds. After each test the
 * harness is stopped and the SD card tree removed.
 */
package com.evnetec.cn.smarthomeclientzb;

import static com.evnetec.cn.smarthomeclientzb.AppHarness.Log;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.WaitLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Live view and gallery; camera management, recordings, snapshots, cloud and scanner. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	/**
	 * Folder that the recording, snapshot and cloud storage downloads are checked in, by file name
	 * and length.
	 */
	static final File fDownload = AppHarness.DOWNLOAD;

	@After
	public void tearDown() {
		// The harness is stopped before its SD card tree is deleted, so each test starts with no
		// snapshots or downloads and Snapshots() counts from zero.
		AppHarness.Stop();
		DeleteTree(AppHarness.SDCARD);
	}

	// ------------------------------------------------------------------ live view, gallery

	@Test
	public void tappingTheCameraOpensItsLiveViewAndTheGalleryShowsASnapshot() throws Exception {
		Login();
		OpenCameraList();
		// Device 13 is the camera that every test here works on; clicking its icon should log a
		// view 40 request before the live view opens.
		assertTrue(Click(DeviceIcon(13)));
		assertTrue(WaitLog("view 40 "));
		assertTrue(AppHarness.RunUntilScreen(frg_camera2.class, 10000));
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Find("camera_progress").getVisibility() == View.GONE, 10000));
		// one connection, one start of the video
		AppHarness.RunUntil(() -> false, 300);
		// Counts "playVideo" entries under the CamLib tag; a second start of the video would make
		// this 2.
		int iPlays = 0;
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("CamLib"))
			if (i.msg.startsWith("playVideo"))
				iPlays++;
		assertEquals(1, iPlays);
		// The capture writes one file into SmartHomeSnapshot, and Snapshots() pauses before
		// listing so the write has landed.
		Click(AppHarness.Find("camera_ll_capture"));
		assertEquals(1, Snapshots().length);
		Click(AppHarness.Find("camera_ll_media"));
		assertTrue(AppHarness.RunUntilScreen(frg_gallery.class, 5000));
		assertEquals(1, ((ListView) AppHarness.Find("gallery_listview")).getCount());
		// back from the gallery to the live view, and from there to the camera list
		clsGlobal.ActiveFragment.OnActionBarBack();
		assertTrue(AppHarness.RunUntilScreen(frg_camera2.class, 5000));
		Click(AppHarness.Find("btnBack"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		// The list must show device 13's icon again after coming back.
		assertTrue(AppHarness.RunUntil(() -> DeviceIcon(13) != null, 5000));
	}

	@Test
	public void aVersionOneCameraOpensTheTutkLiveView() throws Exception {
		Login();
		// The row array is edited in place, so index 4 (IpCamVersion) and index 3 (the password,
		// as the assertion below shows) change what the app reads for this camera.
		String[] row = CameraRow();
		String szOld = row[4], szOldPassword = row[3];
		// Version "1" makes the app open frg_camera rather than frg_camera2.
		row[4] = "1";
		row[3] = "Admin1";
		try {
			OpenCameraList();
			Click(DeviceIcon(13));
			assertTrue(AppHarness.RunUntilScreen(frg_camera.class, 10000));
			// the password goes to the camera as the controller holds it
			assertTrue(AppHarness.RunUntil(() -> ((frg_camera) clsGlobal.ActiveFragment).camera != null, 5000));
			assertEquals("Admin1", ((frg_camera) clsGlobal.ActiveFragment).camera.getPassword());
		} finally {
			// Restored whether or not the assertions above pass.
			row[4] = szOld;
			row[3] = szOldPassword;
		}
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Find("camera_progress").getVisibility() == View.GONE, 10000));
		AppHarness.RunUntil(() -> false, 500);
		// Cleared so that only the IOTC entries from the pan click and the mute row below are
		// counted.
		ShadowLog.clear();
		// The Button with id 1 is the top pan button.
		for (View v : Views(AppHarness.Find("rlCamera")))
			if (v instanceof android.widget.Button && v.getId() == 1)
				Click(v);
		Click(AppHarness.Find("camera_ll_mute"));
		List<String> li = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("IOTC"))
			li.add(i.msg);
		// Exactly two IOTC entries: a type 4097 control message, then startListening once the mute
		// row is clicked; the list text is the failure message.
		assertTrue(li.toString(), li.size() == 2 && li.get(0).startsWith("sendIOCtrl channel 0 type 4097 ") && li.get(1).equals("startListening channel 0"));
		Click(AppHarness.Find("camera_ll_capture"));
		assertEquals(1, Snapshots().length);
		Click(AppHarness.Find("camera_ll_media"));
		assertTrue(AppHarness.RunUntilScreen(frg_gallery.class, 5000));
		// Back from the gallery returns to frg_camera, not frg_camera2.
		clsGlobal.ActiveFragment.OnActionBarBack();
		assertTrue(AppHarness.RunUntilScreen(frg_camera.class, 5000));
	}

	@Test
	public void aPresetSavedToASlotCanBeLoaded() throws Exception {
		Login();
		OpenLiveView();
		Click(AppHarness.Find("camera_ll_save_pos"));
		// Slot returns null when no shown slot has the text "2", and Click(null) then returns
		// false.
		assertTrue(Click(Slot("2")));
		assertTrue(WaitLog("view 2061 "));
		// Log() is the whole log text, so this checks the argument list of the view 2061 request.
		assertTrue(Log().contains("[13, 4, 2]"));
		AppHarness.RunUntil(() -> false, 500);
		Click(AppHarness.Find("camera_ll_load"));
		List<String> li = new ArrayList<>();
		// Collects the texts of every shown slot row in the load dialog, in view order.
		for (View v : Views(Root()))
			if (v.getId() == Id("amazing_row_child_slot_camera_txt_slot") && v.isShown())
				li.add(((TextView) v).getText().toString());
		// slots 1 and 3 saved on the camera (SlotStatus of 40), 2 saved now
		assertEquals(List.of("1", "2", "3"), li);
		Click(Slot("3"));
		// Loading slot 3 logs the argument list [13, 5, 3].
		assertTrue(WaitLog("[13, 5, 3]"));
	}

	@Test
	public void panMuteAndSpeakDriveTheCamera() throws Exception {
		Login();
		OpenLiveView();
		// Cleared so the asserted list holds only CamLib entries from the steps below.
		ShadowLog.clear();
		// pan: pressed moves (top is 1), released stops
		View top = null;
		for (View v : Views(AppHarness.Find("rlCamera")))
			if (v instanceof android.widget.Button && v.getId() == 1)
				top = v;
		assertNotNull(top);
		// A press then a release of the same button; with the other steps it yields the exact
		// entry list below.
		top.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		top.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		// muted at start: the row unmutes (listen), the box mutes again
		Click(AppHarness.Find("camera_ll_mute"));
		Click(AppHarness.Find("camera_chk_mute"));
		Click(AppHarness.Find("camera_ll_speak"));
		List<String> li = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("CamLib"))
			li.add(i.msg);
		// assertEquals on lists checks order as well, so each step must log in this sequence and
		// nothing else.
		assertEquals(List.of("ptzControl 1 0", "ptzControl 0 0", "ptzControl 3 0", "playAudio 10", "stopAudio", "startSpeak 10"), li);
	}

	@Test
	public void devicesChosenForTheOverlayAreOperatedAndKeptForTheUser() throws Exception {
		Login();
		OpenLiveView();
		Click(AppHarness.Find("camera_ll_set_device"));
		// The device picker dialog; its checkboxes carry the device id as a tag.
		View dlg = DialogView();
		// tick the TV Socket (device 3) among the sockets the dialog lists first
		assertTrue(ClickTag(dlg, "amazing_row_child_device_chk2_chk_on", 3));
		// DialogView is fetched again after the tick so the latest dialog is used.
		Click(Find(DialogView(), "pop_up_select_device_wizard_btnt_yes"));
		// The option menu entry is the translated description of device type "S".
		String szSocket = clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get("S"));
		assertTrue(ClickText(AppHarness.Find("llOptionMenu"), szSocket));
		assertTrue(ClickTag(Root(), "xstate_fl_icon", 3));
		assertTrue(WaitLog("view 19 "));
		// The view 19 request for the tapped socket must start its arguments with device id 3.
		assertTrue(LogLine("view 19 ").contains("[3, "));
		// the choice is kept: the next live view shows the Socket entry again
		Click(AppHarness.Find("btnBack"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		// The choice is stored per user as "id,id'_'/" per device; one device 3 gives "3,3'_'/".
		assertEquals("3,3'_'/", clsGlobal.GetPrefPerUser("CameraSetDevice", ""));
		AppHarness.RunUntil(() -> DeviceIcon(13) != null, 5000);
		Click(DeviceIcon(13));
		assertTrue(AppHarness.RunUntilScreen(frg_camera2.class, 10000));
		assertTrue(AppHarness.Texts(AppHarness.Find("llOptionMenu")).contains(szSocket));
	}

	@Test
	public void theOverlayOperatesCurtainsAcAndIrDevicesChosenBefore() throws Exception {
		Login();
		// chosen in an earlier live view: Living Curtain (6), Living AC (7), Living TV (8)
		clsGlobal.SavePrefPerUser("CameraSetDevice", "6,6'_'/7,7'_'/8,8'_'/");
		OpenLiveView();
		View menu = AppHarness.Find("llOptionMenu");
		assertTrue(ClickText(menu, clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get("C"))));
		assertTrue(ClickTag(Root(), "xstate_fl_icon", 6));
		// The curtain dialog's open button should log a view 18 request with [6, 1].
		Click(Find(DialogView(), "pop_up_curtain_open"));
		assertTrue(WaitLog("view 18 "));
		assertTrue(LogLine("view 18 ").contains("[6, 1]"));
		// The curtain dialog is cancelled before the next menu entry is clicked.
		ShadowDialog.getLatestDialog().cancel();
		assertTrue(ClickText(menu, clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get("A"))));
		assertTrue(ClickTag(Root(), "xstate_fl_icon", 7));
		assertTrue(WaitLog("view 2031 "));
		// Tapping AC device 7 logs view 2031 with the full argument list given here.
		assertTrue(LogLine("view 2031 ").contains("[7, 0, 999, 0, 0, 0, 0]"));
		assertTrue(ClickText(menu, clsGlobal.Kamus(clsGlobal.mapDeviceTypeDescByDeviceType.get("T"))));
		assertTrue(ClickTag(Root(), "xstate_fl_icon", 8));
		assertTrue(WaitLog("view 2010 "));
		// Tapping IR device 8 logs view 2010 with [8, 0].
		assertTrue(LogLine("view 2010 ").contains("[8, 0]"));
	}

	@Test
	public void theWizardOverlayRunsAWizardAndTellsWhenItFails() throws Exception {
		Login();
		OpenLiveView();
		Click(AppHarness.Find("camera_ll_wizard"));
		// The wizard icons are tagged by wizard id; this taps wizard 1.
		assertTrue(ClickTag(Root(), "xstate_icon_main", 1));
		assertTrue(WaitLog("view 2050 "));
		// The toast text is polled for up to 5 s and must equal the translation of Info00002.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Info00002").equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void theGalleryDeletesThePreviewedSnapshot() throws Exception {
		Login();
		OpenLiveView();
		Click(AppHarness.Find("camera_ll_capture"));
		Click(AppHarness.Find("camera_ll_media"));
		assertTrue(AppHarness.RunUntilScreen(frg_gallery.class, 5000));
		// delete with nothing previewed keeps the file
		Click(AppHarness.Find("gallery_img_delete"));
		Click(Find(DialogView(), "pop_up_confirmation_yes"));
		assertEquals(1, Snapshots().length);
		// Tapping the row preview loads the snapshot into the preview image as a BitmapDrawable.
		Click(Find(Root(), "gallery_row_image_preview"));
		assertTrue(((android.widget.ImageView) AppHarness.Find("gallery_img_preview")).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		Click(AppHarness.Find("gallery_img_delete"));
		Click(Find(DialogView(), "pop_up_confirmation_yes"));
		// With a snapshot previewed, deleting removes both the file and its gallery row.
		assertEquals(0, Snapshots().length);
		assertEquals(0, ((ListView) AppHarness.Find("gallery_listview")).getCount());
	}

	// ------------------------------------------------------------------ camera management

	@Test
	public void aCameraAddedWithATypedUidIsSentToTheController() throws Exception {
		Login();
		OpenCameraList();
		View dlg = OpenAddDialog();
		SetText(dlg, "pop_up_add_new_camera_et_name", "Garden Camera");
		SetText(dlg, "pop_up_add_new_camera_et_uid", "DEMOCAM0000000000002");
		Click(Find(dlg, "pop_up_add_new_camera_btnt_yes"));
		assertTrue(WaitLog("view 38 "));
		String s = LogLine("view 38 ");
		// Name, a 1, the typed UID, then an IP and a user name that were not typed in the dialog.
		assertTrue(s, s.contains("\"Garden Camera\", 1, \"DEMOCAM0000000000002\", \"192.168.2.8\", \"admin\""));
		// the reply reloads the rooms and devices
		assertTrue(WaitLogAfter("view 2001 ", s));
	}

	@Test
	public void aCameraNeedsANewUidOfAtMostTwentyCharacters() throws Exception {
		Login();
		OpenCameraList();
		View dlg = OpenAddDialog();
		// An empty UID is refused with Err00015 before any request is sent.
		Click(Find(dlg, "pop_up_add_new_camera_btnt_yes"));
		assertEquals(clsGlobal.Kamus("Err00015"), ShadowToast.getTextOfLatestToast());
		// "DEMOCAM" plus fourteen digits is 21 characters, one over the limit of 20 passed to
		// Err00050.
		SetText(dlg, "pop_up_add_new_camera_et_uid", "DEMOCAM00000000000001");
		Click(Find(dlg, "pop_up_add_new_camera_btnt_yes"));
		assertEquals(String.format(clsGlobal.Kamus("Err00050"), 20), ShadowToast.getTextOfLatestToast());
		AppHarness.RunUntil(() -> false, 500);
		// Neither refused attempt may have logged a view 38 request.
		assertFalse(Log().contains("view 38 "));
		// a UID the controller already has
		SetText(dlg, "pop_up_add_new_camera_et_uid", "DEMOCAM0000000000001");
		Click(Find(dlg, "pop_up_add_new_camera_btnt_yes"));
		// This UID is 20 characters, so it passes the length check; the Err00046 toast is polled
		// for up to 5 s.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Err00046").equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void editingACameraShowsItsSettingsAndSendsTheChange() throws Exception {
		Login();
		OpenCameraList();
		// A long press opens a popup menu; its Settings entry opens the camera dialog filled for
		// device 13.
		LongPressMenu(DeviceIcon(13), clsGlobal.Kamus("Settings"));
		View dlg = DialogView();
		// The UID field fills in later, so it is polled rather than read at once.
		assertTrue(AppHarness.RunUntil(() -> Text(dlg, "pop_up_add_new_camera_et_uid").equals("DEMOCAM0000000000001"), 5000));
		assertEquals("127.0.0.1", Text(dlg, "pop_up_add_new_camera_et_ip_address"));
		assertEquals("Front Camera", Text(dlg, "pop_up_add_new_camera_et_name"));
		SetText(dlg, "pop_up_add_new_camera_et_name", "Porch Camera");
		Click(Find(dlg, "pop_up_add_new_camera_btnt_yes"));
		assertTrue(WaitLog("view 39 "));
		// The view 39 request begins with device id 13 and then the edited name, UID and IP.
		assertTrue(LogLine("view 39 ").contains("[13, \"Porch Camera\", \"DEMOCAM0000000000001\", \"127.0.0.1\""));
	}

	@Test
	public void aLanSearchFillsTheUidOfTheCameraPicked() throws Exception {
		Login();
		OpenCameraList();
		View dlg = OpenAddDialog();
		Click(Find(dlg, "pop_up_add_new_camera_btnt_search"));
		// A 3.5 s pause for the LAN search to finish and show its result dialog.
		AppHarness.RunUntil(() -> false, 3500);
		View vSearch = DialogView();
		ListView lv = (ListView) Find(vSearch, "search_list");
		// Two cameras are found; picking position 1 copies its UID into the add dialog fetched
		// before the search.
		assertEquals(2, lv.getCount());
		shadowOf(lv).performItemClick(1);
		AppHarness.RunUntil(() -> false, 200);
		assertEquals("DEMOCAM0000000000002", Text(dlg, "pop_up_add_new_camera_et_uid"));
	}

	@Test
	public void theBarcodeScannerReadsTheUidIntoTheCameraDialog() throws Exception {
		Login();
		OpenCameraList();
		View dlg = OpenAddDialog();
		SetText(dlg, "pop_up_add_new_camera_et_name", "Garden Camera");
		SetText(dlg, "pop_up_add_new_camera_et_ip_address", "10.0.0.7");
		Click(Find(dlg, "pop_up_add_new_camera_btnt_scan"));
		assertTrue(AppHarness.RunUntilScreen(frg_barcode_scanner.class, 5000));
		frg_barcode_scanner f = (frg_barcode_scanner) clsGlobal.ActiveFragment;
		// The camera is held in the private field mCamera, so it is read by reflection.
		java.lang.reflect.Field fCam = frg_barcode_scanner.class.getDeclaredField("mCamera");
		fCam.setAccessible(true);
		android.hardware.Camera cam = (android.hardware.Camera) fCam.get(f);
		assertNotNull(cam);
		// the phone starts the preview on its surface, then hands frames to the scanner
		for (View v : Views(Root()))
			if (v instanceof CameraPreview)
				shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		assertTrue(shadowOf(cam).isPreviewing());
		android.hardware.Camera.Size size = cam.getParameters().getPreviewSize();
		// A frame of zero bytes holds no QR code, so the scanner must stay on screen.
		shadowOf(cam).invokePreviewCallback(new byte[size.width * size.height]);
		assertTrue(clsGlobal.ActiveFragment == f);
		// Only the text before the tab becomes the UID, as the check on the reopened dialog shows.
		shadowOf(cam).invokePreviewCallback(QrFrame("RCAM0000000000000009\tx", size.width, size.height));
		// After a decode the app returns to the device list and reopens the add dialog with the
		// name and IP typed before the scan.
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		View dlg2 = DialogView();
		assertEquals("RCAM0000000000000009", Text(dlg2, "pop_up_add_new_camera_et_uid"));
		assertEquals("Garden Camera", Text(dlg2, "pop_up_add_new_camera_et_name"));
		assertEquals("10.0.0.7", Text(dlg2, "pop_up_add_new_camera_et_ip_address"));
	}

	@Test
	public void recordingsAreListedRecordedDownloadedDeletedAndUploaded() throws Exception {
		Login();
		OpenCameraList();
		LongPressMenu(DeviceIcon(13), clsGlobal.Kamus("Record"));
		assertTrue(AppHarness.RunUntilScreen(frg_camera_record.class, 5000));
		ListView lv = (ListView) AppHarness.Find("camera_record_lv");
		// Two recordings are listed for device 13.
		assertTrue(AppHarness.RunUntil(() -> lv.getCount() == 2, 5000));
		// record for the chosen duration
		Click(AppHarness.Find("camera_record_btnt_manual"));
		// The manual record button logs the argument list [13, 1, 15].
		assertTrue(WaitLog("[13, 1, 15]"));
		// download from the camera's get_record.cgi (local network)
		assertTrue(AppHarness.RunUntil(() -> RowView(lv, 0, "row_camera_record_img_download") != null, 3000));
		Click(RowView(lv, 0, "row_camera_record_img_download"));
		File f = new File(fDownload, "rec_20261217_0800.avi");
		// The local download is written to the download folder under the recording's name.
		assertTrue(AppHarness.RunUntil(() -> f.length() > 0, 10000));
		// upload to the cloud: not there yet (2110), so it is sent (2107)
		Click(RowView(lv, 0, "row_camera_record_img_upload"));
		assertTrue(WaitLog("view 2107 "));
		assertTrue(LogLine("view 2107 ").contains("[13, \"/sd/record\", \"rec_20261217_0800.avi\", \"rec_20261217_0800.avi\"]"));
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Success").equals(ShadowToast.getTextOfLatestToast()), 5000));
		// already in the cloud: kept both under the name the controller suggests (2111)
		Click(RowView(lv, 1, "row_camera_record_img_upload"));
		// The dialog for a file already in the cloud offers to keep both.
		Click(Find(DialogView(), "pop_up_saving_file_btnt_keep_both_file"));
		assertTrue(WaitLog("view 2111 "));
		// The name the controller suggests, with "_1" added, must appear in the log.
		assertTrue(WaitLog("\"rec_20261217_0800_1.avi\"]"));
		// delete after confirmation, then the list is read again
		Click(RowView(lv, 1, "row_camera_record_img_delete"));
		Click(Find(DialogView(), "pop_up_confirmation_yes"));
		assertTrue(WaitLog("view 2064 "));
		// Deleting row 1 names the second recording, rec_20261217_0900.avi.
		assertTrue(LogLine("view 2064 ").contains("[13, \"rec_20261217_0900.avi\"]"));
	}

	@Test
	public void throughTheCloudARecordingIsDownloadedFromTheController() throws Exception {
		// Instead of Login, the cloud settings are written to the preferences before the app
		// starts.
		AppHarness.Hosts();
		AppHarness.ClearLog();
		AppHarness.Prefs(AppHarness.PORT).edit().putString("V2LocalIpAddress", "192.168.2.8").putString("V2CloudId", "DEMO0001")
				.putString("V2CloudProxyId", "1").putString("V2CloudIpaddress", "127.0.0.1")
				.putString("V2CloudPortForClient", String.valueOf(AppHarness.CLOUD_PORT))
				.putString("V2CloudUser", "demo").putString("V2CloudPassword", "demo")
				.putString("V2CurrentUserId", "ADMIN").putString("V2CurrentPassword", "admin").commit();
		AppHarness.Start();
		// Both the application and the main activity report a connected mobile network.
		android.net.NetworkInfo ni = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED);
		for (android.content.Context ctx : new android.content.Context[] { RuntimeEnvironment.getApplication(), clsGlobal.actMain })
			shadowOf((android.net.ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 20000));
		assertTrue(clsGlobal.IsConnectedToCloud);
		// The result is ignored; later steps fail if the devices have not loaded.
		AppHarness.RunUntil(() -> clsGlobal.dtDevice.Count() > 0, 10000);
		OpenCameraList();
		LongPressMenu(DeviceIcon(13), clsGlobal.Kamus("Record"));
		assertTrue(AppHarness.RunUntilScreen(frg_camera_record.class, 5000));
		ListView lv = (ListView) AppHarness.Find("camera_record_lv");
		assertTrue(AppHarness.RunUntil(() -> lv.getCount() == 2 && RowView(lv, 0, "row_camera_record_img_download") != null, 5000));
		Click(RowView(lv, 0, "row_camera_record_img_download"));
		// Through the cloud the download becomes a view 2063 request, and the file then arrives
		// with 13 bytes.
		assertTrue(WaitLog("view 2063 "));
		assertTrue(LogLine("view 2063 ").contains("[13, \"/sd/record\", \"rec_20261217_0800.avi\"]"));
		File f = new File(fDownload, "rec_20261217_0800.avi");
		assertTrue(AppHarness.RunUntil(() -> f.length() == 13, 5000));
		// the download time-out no longer fires once the file has arrived
		ShadowToast.reset();
		// Six minutes of main looper time let any pending time-out run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertFalse(ShadowToast.showedToast(clsGlobal.Kamus("Err00047")));
	}

	@Test
	public void snapshotsAreListedTakenDownloadedAndDeleted() throws Exception {
		Login();
		OpenCameraList();
		LongPressMenu(DeviceIcon(13), clsGlobal.Kamus("SnapShot"));
		assertTrue(AppHarness.RunUntilScreen(frg_camera_snapshot.class, 5000));
		ListView lv = (ListView) AppHarness.Find("camera_snapshot_lv");
		// One snapshot is listed for device 13.
		assertTrue(AppHarness.RunUntil(() -> lv.getCount() == 1, 5000));
		Click(AppHarness.Find("camera_snapshot_btnt_manual"));
		// The manual snapshot button logs the argument list [13, 2, 0].
		assertTrue(WaitLog("[13, 2, 0]"));
		assertTrue(AppHarness.RunUntil(() -> RowView(lv, 0, "row_camera_snapshot_img_download") != null, 3000));
		Click(RowView(lv, 0, "row_camera_snapshot_img_download"));
		File f = new File(fDownload, "snap_20261217_0805.jpg");
		// The downloaded snapshot must be 67 bytes.
		assertTrue(AppHarness.RunUntil(() -> f.length() == 67, 5000));
		// A dialog names the downloaded file.
		assertTrue(AppHarness.Texts(DialogView()).toString().contains("snap_20261217_0805.jpg"));
		Click(RowView(lv, 0, "row_camera_snapshot_img_delete"));
		Click(Find(DialogView(), "pop_up_confirmation_yes"));
		assertTrue(WaitLog("view 2067 "));
		assertTrue(LogLine("view 2067 ").contains("[13, \"snap_20261217_0805.jpg\"]"));
		// the download time-out no longer fires once the file has arrived
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertFalse(ShadowToast.showedToast(clsGlobal.Kamus("Err00047")));
	}

	@Test
	public void rebootingACameraAsksFirst() throws Exception {
		Login();
		OpenCameraList();
		LongPressMenu(DeviceIcon(13), clsGlobal.Kamus("Reboot"));
		// The reboot entry shows a confirmation dialog with the translation of Info00089.
		assertEquals(clsGlobal.Kamus("Info00089"), Text(DialogView(), "pop_up_confirmation_txt_message"));
		Click(Find(DialogView(), "pop_up_confirmation_yes"));
		// Only after confirming is [13, 3, 0] logged.
		assertTrue(WaitLog("[13, 3, 0]"));
	}

	@Test
	public void cloudStorageListsDownloadsAndDeletesFiles() throws Exception {
		Login();
		// The main list's rows are built by its adapter, so ClickRowText is used rather than
		// ClickText.
		ClickRowText("lv_main_list", clsGlobal.Kamus("Settings"));
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
		Click(AppHarness.Find("setting_btni_cloud_storage"));
		assertTrue(AppHarness.RunUntilScreen(frg_cloud_storage.class, 5000));
		ListView lv = (ListView) AppHarness.Find("cloud_storage_lv");
		assertTrue(AppHarness.RunUntil(() -> lv.getCount() == 1 && RowView(lv, 0, "row_cloud_storage_img_download") != null, 5000));
		Click(RowView(lv, 0, "row_cloud_storage_img_download"));
		File f = new File(fDownload, "rec_20261216_2000.avi");
		assertTrue(AppHarness.RunUntil(() -> f.length() == 13, 5000));
		assertEquals(clsGlobal.Kamus("Success"), ShadowToast.getTextOfLatestToast());
		// with no download folder the file cannot be made, and the download is said to fail
		DeleteTree(fDownload);
		Click(RowView(lv, 0, "row_cloud_storage_img_download"));
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Failed").equals(ShadowToast.getTextOfLatestToast()), 5000));
		Click(RowView(lv, 0, "row_cloud_storage_img_delete"));
		Click(Find(DialogView(), "pop_up_confirmation_yes"));
		assertTrue(WaitLog("view 2109 "));
		// a successful delete reads the list again
		assertTrue(WaitLogAfter("view 2106 ", LogLine("view 2109 ")));
	}

	// ------------------------------------------------------------------ helpers

	private static void Login() throws Exception {
		// The log is cleared before logging in, so later log checks see only this test's requests.
		AppHarness.Hosts();
		AppHarness.ClearLog();
		AppHarness.LoggedIn("ADMIN", "admin");
		// Waits until the device and template tables are both filled; the result is ignored and
		// later steps fail if they are not.
		AppHarness.RunUntil(() -> clsGlobal.dtDevice.Count() > 0 && clsGlobal.dtTemplate.Count() > 0, 10000);
	}

	/** Waits for szPart in the log after the line szAfter. */
	private static boolean WaitLogAfter(String szPart, String szAfter) {
		return AppHarness.RunUntil(() -> {
			String s = Log();
			// Searches from the end of the first occurrence of szAfter; an empty szAfter, as an
			// unmatched LogLine gives, starts the search at 0.
			return s.indexOf(szPart, s.indexOf(szAfter) + szAfter.length()) >= 0;
		}, 5000);
	}

	/**
	 * First log line holding szPart, or "" so a caller's contains check fails without an
	 * exception.
	 */
	private static String LogLine(String szPart) {
		for (String s : Log().split("\n"))
			if (s.contains(szPart))
				return s;
		return "";
	}

	/** The row of view 40 in the stand-in's data (its UID, ..., IpCamVersion at 4). */
	private static String[] CameraRow() throws Exception {
		// Row 0 of view 40's rows; the caller edits the returned array.
		return AppHarness.StandinViews().get(40).liRows.get(0);
	}

	private static void OpenCameraList() {
		// The main screen entry is matched by the translated text of "Camera".
		assertTrue(ClickText(Root(), clsGlobal.Kamus("Camera")));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> DeviceIcon(13) != null, 5000));
	}

	private static void OpenLiveView() {
		OpenCameraList();
		Click(DeviceIcon(13));
		assertTrue(AppHarness.RunUntilScreen(frg_camera2.class, 10000));
		// The hidden progress bar marks the live view as ready.
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Find("camera_progress").getVisibility() == View.GONE, 10000));
	}

	private static View OpenAddDialog() {
		assertTrue(Click(Find(Root(), "amazing_header_device_btni_add")));
		View dlg = DialogView();
		// The UID field confirms the latest dialog is the camera dialog.
		assertNotNull(Find(dlg, "pop_up_add_new_camera_et_uid"));
		return dlg;
	}

	private static void LongPressMenu(View v, String szItem) {
		assertNotNull(v);
		v.performLongClick();
		// Pause so the popup window exists before it is read.
		AppHarness.RunUntil(() -> false, 200);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(ClickText(pop, szItem));
	}

	private static File[] Snapshots() {
		AppHarness.RunUntil(() -> false, 300);
		// listFiles gives null when the folder is missing, which is returned as an empty array so
		// the count is 0.
		File[] f = new File(AppHarness.SDCARD, "SmartHomeSnapshot").listFiles();
		return f == null ? new File[0] : f;
	}

	/** A grey (Y800) preview frame showing the QR code of szText. */
	private static byte[] QrFrame(String szText, int w, int h) throws Exception {
		// The code is drawn at the size of the shorter side at the top-left; with w 640 and h 480
		// it fills a 480 by 480 square and the rest stays 255.
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(szText,
				com.google.zxing.BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
		// One byte per pixel in row-major order, index y * w + x, with dark modules 0 and
		// everything else 255.
		byte[] b = new byte[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b[y * w + x] = (byte) (x < m.getWidth() && y < m.getHeight() && m.get(x, y) ? 0 : 255);
		return b;
	}

	private static View Root() {
		// The main activity's decor view, which holds all of its content.
		return clsGlobal.actMain.getWindow().getDecorView();
	}

	private static View DialogView() {
		// Short pause so a dialog opened by the last click exists; with no dialog the result is
		// null, which Find passes on as null.
		AppHarness.RunUntil(() -> false, 100);
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : d.getWindow().getDecorView();
	}

	/** The icon of a device in the device list (its tag, keyed by its id, is the device id). */
	private static View DeviceIcon(int iDeviceId) {
		return FindTag(Root(), "xstate_fl_icon", iDeviceId);
	}

	private static View FindTag(View root, String szId, Object tag) {
		int id = Id(szId);
		for (View v : Views(root))
			if (v.getId() == id && tag.equals(v.getTag(id)) && v.isShown())
				return v;
		return null;
	}

	private static boolean ClickTag(View root, String szId, Object tag) {
		// Returns false when no view matches, as Click(null) does.
		return Click(FindTag(root, szId, tag));
	}

	private static View Slot(String szSlot) {
		for (View v : Views(Root()))
			if (v.getId() == Id("amazing_row_child_slot_camera_txt_slot") && v.isShown()
					&& ((TextView) v).getText().toString().equals(szSlot))
				return v;
		return null;
	}

	/** The view szId inside the row at position of a list (rows are laid out on demand). */
	private static View RowView(ListView lv, int position, String szId) {
		// Measuring and laying out the list at 1000 by 2000 makes it create the rows that fit.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1000, 2000);
		// Turns an adapter position into a child index; a row not laid out gives null.
		int i = position - lv.getFirstVisiblePosition();
		if (i < 0 || i >= lv.getChildCount())
			return null;
		return lv.getChildAt(i).findViewById(Id(szId));
	}

	private static int Id(String szName) {
		// Resource id looked up by name; an unknown name gives 0.
		return clsGlobal.actMain.getResources().getIdentifier(szName, "id", clsGlobal.actMain.getPackageName());
	}

	private static View Find(View root, String szId) {
		return root == null ? null : root.findViewById(Id(szId));
	}

	private static String Text(View root, String szId) {
		return ((TextView) Find(root, szId)).getText().toString();
	}

	private static void SetText(View root, String szId, String szText) {
		((EditText) Find(root, szId)).setText(szText);
	}

	private static List<View> Views(View v) {
		List<View> out = new ArrayList<>();
		// Parent first, then its children depth-first.
		Collect(v, out);
		return out;
	}

	private static void Collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static boolean Click(View v) {
		if (v == null)
			return false;
		// performClick returns true only if a click listener ran; the 300 ms pause lets the app
		// react before the caller checks.
		boolean b = v.performClick();
		AppHarness.RunUntil(() -> false, 300);
		return b;
	}

	/** Clicks the shown text, or the nearest parent of it that listens for clicks. */
	private static boolean ClickText(View root, String szText) {
		for (View v : Views(root))
			if (v instanceof TextView && szText.equals(((TextView) v).getText().toString()) && v.isShown()) {
				View c = v;
				// Walks up to the nearest ancestor with a click listener; if none has one, the
				// text view itself is clicked.
				while (!c.hasOnClickListeners() && c.getParent() instanceof View)
					c = (View) c.getParent();
				return Click(c.hasOnClickListeners() ? c : v);
			}
		return false;
	}

	/** Clicks the text in a row of a list, drawn by the list's adapter. */
	private static void ClickRowText(String szList, String szText) {
		ListView lv = (ListView) AppHarness.Find(szList);
		// Each row is built fresh through getView(i, null, lv), so rows not on screen are searched
		// too; the first match is clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			for (View v : Views(lv.getAdapter().getView(i, null, lv)))
				if (v instanceof TextView && szText.equals(((TextView) v).getText().toString())) {
					Click(v);
					return;
				}
		throw new AssertionError("no row with " + szText + " in " + szList);
	}

	private static void DeleteTree(File f) {
		// listFiles is null for a plain file or a missing path, which ends the recursion; children
		// go first because a folder must be empty to delete.
		File[] li = f.listFiles();
		if (li != null)
			for (File c : li)
				DeleteTree(c);
		f.delete();
	}
}
