/*
 * Robolectric tests that drive the app's IR blaster settings, IR device dialogs, IR remote screens
 * and RGB bulb and group menus through act_main, then check the requests the controller logged and
 * how the views redraw after pushes sent with AppHarness.Control. Every test begins with Login,
 * which clears the log and waits until both the IR and RGB bulb tables hold rows, and tearDown
 * stops the harness afterwards. The helpers find list rows by their visible text and reach a row's
 * state icon or header button through that text's parent view, so they depend on the row layouts.
 * Request checks poll for up to five seconds rather than reading the log once, because replies and
 * redraws arrive on later looper turns.
 */
package com.evnetec.cn.smarthomeclientzb;

import static com.evnetec.cn.smarthomeclientzb.AppHarness.Log;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.WaitLog;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.LogLine;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.FindText;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.ClickPopupItem;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.TouchLongPress;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** IR blasters and IR devices, IR remotes, RGB bulbs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InfraRedRgbTest {


	@After
	public void tearDown() {
		// @After runs even when a test fails, so Stop is reached after every test and the next one
		// starts from a fresh app.
		AppHarness.Stop();
	}

	// ---------------------------------------------------------------- IR blasters

	@Test
	public void blasterListedByRoomIsRenamedAndMovedAndItsRoomRenamed() throws Exception {
		// Login and the menu helpers each block until their screen is up, so the list read next
		// already holds the blasters.
		Login();
		OpenInfraRedSettings();
		List<String> liTexts = AppHarness.Texts(AppHarness.Find("lv_menu_device"));
		// The three order checks together show that each blaster sits under its own room header
		// and that the Bedroom section follows the Living Room one.
		assertTrue(liTexts.indexOf("Living IR") > liTexts.indexOf("Living Room"));
		assertTrue(liTexts.indexOf("Bedroom IR") > liTexts.indexOf("Bedroom"));
		assertTrue(liTexts.indexOf("Bedroom") > liTexts.indexOf("Living IR"));

		// A long click on the state icon opens the quick-action pop-up, and ClickPopupItem then
		// picks an entry by its title.
		IconOf("Living IR").performLongClick();
		ClickPopupItem("Rename");
		Dialog dlg = ShadowDialog.getLatestDialog();
		EditText et = (EditText) dlg.findViewById(R.id.pop_up_add_new_device_et_name);
		// The rename dialog opens with the blaster's current name already filled in.
		assertEquals("Living IR", et.getText().toString());
		et.setText("Hall IR");
		((android.widget.Spinner) dlg.findViewById(R.id.pop_up_add_new_device_spn_room)).setSelection(1);
		dlg.findViewById(R.id.pop_up_add_new_device_btnt_yes).performClick();
		// The params are the blaster 101, the new name and the room picked at spinner position 1,
		// which is sent as room 2.
		AssertLog("view 2019 ", "params=[101, \"Hall IR\", 2]");
		// Searching for "view 2005 " from the index of the first "view 2019 " entry only finds a
		// reload sent after the rename, so the one sent at login does not count.
		assertTrue(AppHarness.RunUntil(() -> Log().indexOf("view 2005 ", Log().indexOf("view 2019 ")) > 0, 5000));

		HeaderButton("Bedroom", R.id.amazing_header_device_btni_edit).performClick();
		dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pop_up_rename_room_et_name)).setText("Guest Room");
		dlg.findViewById(R.id.pop_up_rename_room_btnt_yes).performClick();
		// The room rename sends room 2, the fixed "O" and the new name.
		AssertLog("view 4 ", "params=[2, \"O\", \"Guest Room\"]");
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Texts(AppHarness.Find("lv_menu_device")).contains("Guest Room"), 5000));
	}

	@Test
	public void irDeviceAddedWithBlasterBrandAndModelFromTheControllerAndTested() throws Exception {
		Login();
		OpenDeviceType("Television");
		// The add button of the Living Room header opens the new remote device dialog.
		HeaderButton("Living Room", R.id.amazing_header_device_btni_add).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((android.widget.Spinner) dlg.findViewById(R.id.pop_up_add_new_remote_device_spn_source)).setSelection(1);
		// A condition that never holds keeps the app running for the full 200 ms, so work posted
		// by the source selection finishes before the brand button is used.
		AppHarness.RunUntil(() -> false, 200);
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_brand).performClick();
		// The brand button opens a second dialog, so the wait is for a latest dialog other than
		// the add dialog.
		assertTrue(AppHarness.RunUntil(() -> ShadowDialog.getLatestDialog() != dlg, 5000));
		ClickDialogText("Visiona");
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_model).performClick();
		// The model list is requested first, and the 500 ms pause lets its reply fill the dialog
		// before a model is picked.
		assertTrue(WaitLog("view 2045 "));
		AppHarness.RunUntil(() -> false, 500);
		ClickDialogText("AC-200");
		// The chosen model shows on the model button of the add dialog.
		assertEquals("AC-200", ((TextView) dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_model)).getText().toString());

		dlg.findViewById(R.id.pop_up_add_new_remote_device_btni_test_remote).performClick();
		assertTrue(WaitLog("view 2116 "));
		// The test dialog is built after the 2116 reply, so the wait is for its second key to
		// exist.
		assertTrue(AppHarness.RunUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_test_remote_ll_tombol_dua) != null, 5000));
		Dialog dlgTest = ShadowDialog.getLatestDialog();
		dlgTest.findViewById(R.id.pop_up_test_remote_ll_tombol_dua).performClick();
		// Pressing the second key sends a 2117 request holding the blaster 101 and the value 33.
		AssertLog("view 2117 ", "[101, 33]");
		// Next is hidden at this point, so Previous is the only way to move to another model.
		assertEquals(View.INVISIBLE, dlgTest.findViewById(R.id.pop_up_test_remote_btnt_next).getVisibility());
		dlgTest.findViewById(R.id.pop_up_test_remote_btnt_previous).performClick();
		// Previous asks for another model, and its reply retitles the dialog to AC-100.
		AssertLog("view 2116 ", "params=[2, 11, 2]");
		assertEquals("Visiona - AC-100", ((TextView) dlgTest.findViewById(R.id.pop_up_test_remote_txt_title)).getText().toString());
		// Dismissing the test dialog leaves the add dialog open with the model that the test
		// dialog stepped to.
		dlgTest.dismiss();

		((EditText) dlg.findViewById(R.id.pop_up_add_new_remote_device_et_name)).setText("Hall TV");
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_yes).performClick();
		// The save carries AC-100, not the AC-200 picked from the list, because stepping back in
		// the test dialog replaced the model.
		AssertLog("view 2011 ", "[101, 22, \"Visiona\", \"AC-100\", 2, 11, \"2\"");
	}

	@Test
	public void blasterIdentifiedThenDeletedAfterTheListOfDevicesUsingIt() throws Exception {
		Login();
		OpenInfraRedSettings();
		IconOf("Living IR").performLongClick();
		ClickPopupItem("Identify");
		AssertLog("view 2072 ", "params=[101]");
		View vRecognize = IconOf("Living IR").findViewById(R.id.xstate_icon_recognize);
		assertEquals(View.INVISIBLE, vRecognize.getVisibility());
		AppHarness.Control("push 2056");
		assertTrue(AppHarness.RunUntil(() -> IconOf("Living IR").findViewById(R.id.xstate_icon_recognize).getVisibility() == View.VISIBLE, 5000));
		AppHarness.Control("push 2058 101 | 0 | 0");
		assertTrue(AppHarness.RunUntil(() -> IconOf("Living IR").findViewById(R.id.xstate_icon_on).getVisibility() == View.INVISIBLE, 5000));
		AppHarness.Control("msg 15 5");
		assertTrue(AppHarness.RunUntil(() -> IconOf("Living IR").findViewById(R.id.xstate_icon_on).getVisibility() == View.VISIBLE, 5000));

		IconOf("Bedroom IR").performLongClick();
		ClickPopupItem("Delete");
		assertTrue(WaitLog("view 2052 "));
		assertTrue(AppHarness.RunUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_delete_device2_btnt_yes) != null, 5000));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.Texts(dlg.getWindow().getDecorView()).toString().contains("Projector"));
		assertTrue(!Log().contains("view 2008 "));
		dlg.findViewById(R.id.pop_up_delete_device2_btnt_yes).performClick();
		AssertLog("view 2008 ", "params=[102]");
		assertTrue(AppHarness.RunUntil(() -> Log().indexOf("view 2005 ", Log().indexOf("view 2008 ")) > 0, 5000));
	}

	@Test
	public void irDeviceEditedKeepsItsBrandModelAndTestsItsCodes() throws Exception {
		Login();
		OpenDeviceType("Television");
		IconOf("Living TV").performLongClick();
		ClickPopupItem("Rename");
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView tvModel = (TextView) dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_model);
		// The existing device's brand and model load after the dialog opens, so the model text is
		// polled.
		assertTrue(AppHarness.RunUntil(() -> tvModel.getText().toString().equals("TV-200"), 5000));
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btni_test_remote).performClick();
		assertTrue(AppHarness.RunUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_test_remote_ll_tombol_satu) != null, 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_test_remote_ll_tombol_satu).performClick();
		// Key one sends blaster 101 with the value 0.
		AssertLog("view 2117 ", "[101, 0]");
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) dlg.findViewById(R.id.pop_up_add_new_remote_device_et_name)).setText("Big TV");
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_yes).performClick();
		// Waiting for the 2011 entry first ensures that both save requests have arrived before
		// their params are checked.
		assertTrue(WaitLog("view 2011 "));
		AssertLog("view 2004 ", "params=[8, \"T\", \"Big TV\", 1]");
		// The edit keeps the brand and model read from the controller while the rename goes out
		// separately as a 2004 request.
		AssertLog("view 2011 ", "[101, 8, \"Visiona\", \"TV-200\", 2, 21, \"1\"");
	}

	@Test
	public void irDeviceBrandAndModelFromTheWebHostListsAndKeywordSearch() throws Exception {
		Login();
		OpenDeviceType("Television");
		HeaderButton("Bedroom", R.id.amazing_header_device_btni_add).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView tvModel = (TextView) dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_model);
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_brand).performClick();
		// ClickDialogText waits up to 15 seconds, long enough for the brand list to come from the
		// web host.
		ClickDialogText("Visiona");
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_model).performClick();
		ClickDialogText("TV-300");
		assertEquals("TV-300", tvModel.getText().toString());

		// The search dialog finds brands by keyword, and picking one leads straight on to its
		// model list.
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btni_search).performClick();
		Dialog dlgSearch = ShadowDialog.getLatestDialog();
		((EditText) dlgSearch.findViewById(R.id.pop_up_search_brand_remote_et_search)).setText("Sonora");
		dlgSearch.findViewById(R.id.pop_up_search_brand_remote_btnt_find).performClick();
		ClickDialogText("Sonora");
		ClickDialogText("DVD-10");
		// The model from the search replaces the TV-300 picked earlier.
		assertEquals("DVD-10", tvModel.getText().toString());

		dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_yes).performClick();
		AssertLog("view 2011 ", "[101, 22, \"Sonora\", \"DVD-10\", 3, 31, \"1\"");
	}

	@Test
	public void acEditedTestsItsCodesThroughTheAcTest() throws Exception {
		Login();
		OpenDeviceType("AC");
		IconOf("Living AC").performLongClick();
		ClickPopupItem("Rename");
		Dialog dlg = ShadowDialog.getLatestDialog();
		TextView tvBrand = (TextView) dlg.findViewById(R.id.pop_up_add_new_remote_device_btnt_brand);
		assertTrue(AppHarness.RunUntil(() -> tvBrand.getText().toString().equals("Acme"), 5000));
		dlg.findViewById(R.id.pop_up_add_new_remote_device_btni_test_remote).performClick();
		// Testing an AC asks for codes with the params 1, 11, 1.
		AssertLog("view 2116 ", "params=[1, 11, 1]");
		assertTrue(AppHarness.RunUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_test_remote_ll_tombol_satu) != null, 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_test_remote_ll_tombol_satu).performClick();
		// For an AC, key one sends a 2118 request with seven values instead of the 2117 request
		// that other devices use.
		AssertLog("view 2118 ", "params=[101, 1, 999, 27, 0, 0, 0]");
	}

	// ---------------------------------------------------------------- IR remotes

	@Test
	public void remoteKeySendsItsCodeAndAnInactiveDeviceIsRefused() throws Exception {
		Login();
		OpenDeviceType("Television");
		IconOf("Living TV").performClick();
		// A short tap on the icon opens the remote itself, whereas a long press opens the menu.
		assertTrue(AppHarness.RunUntilScreen(frg_remote_tv.class, 5000));
		assertTrue(WaitLog("view 2012 "));
		AppHarness.Find("remote_tv_btni_volume_up").performClick();
		// Volume up sends device 8 with the value 33.
		AssertLog("view 2010 ", "params=[8, 33]");

		AppHarness.Control("push 35 8 | 4");
		// Push 35 sets device 8 to state 4, and the test waits until the device table holds that
		// state.
		assertTrue(AppHarness.RunUntil(() -> clsMgrDevice_s.GetState(8, clsGlobal.dtDevice) == 4, 5000));
		// split yields one more piece than there are "view 2010 " entries (for example two entries
		// give three pieces), so an equal count afterwards means no request was sent.
		int iSent = Log().split("view 2010 ").length;
		AppHarness.Find("remote_tv_btni_volume_down").performClick();
		AppHarness.RunUntil(() -> false, 500);
		assertEquals(iSent, Log().split("view 2010 ").length);
		// The refused key shows a dialog with the Info00093 text instead of sending anything.
		assertTrue(AppHarness.Texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(clsGlobal.Kamus("Info00093")));
	}

	@Test
	public void studyFromTheDeviceMenuLearnsACodeConfirmedByPushOrTimesOut() throws Exception {
		Login();
		OpenDeviceType("Television");
		IconOf("Living TV").performLongClick();
		ClickPopupItem("Study");
		assertTrue(AppHarness.RunUntilScreen(frg_remote_tv.class, 5000));
		// The keys are pressed only after the 2012 request, and the 300 ms pause that follows lets
		// its reply arrive first.
		assertTrue(WaitLog("view 2012 "));
		AppHarness.RunUntil(() -> false, 300);
		AppHarness.Find("remote_tv_btni_volume_up").performClick();
		// In study mode a key sends a 1018 request instead of 2010, with the same device and
		// value.
		AssertLog("view 1018 ", "params=[8, 33]");
		// the controller's answer to the request leaves "Study in progress" up until the code comes
		AppHarness.RunUntil(() -> false, 500);
		assertTrue(clsGlobal.dlgProgress != null && clsGlobal.dlgProgress.isShowing());
		AppHarness.Control("push 1019 101 | 33");
		// Push 1019 confirms the value 33 that was asked for, which shows the Success toast and
		// clears dlgProgress.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Success").equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(clsGlobal.dlgProgress == null);
		// Resetting the toasts lets the next part check that no toast at all appears.
		ShadowToast.reset();

		AppHarness.Find("remote_tv_btni_volume_down").performClick();
		AssertLog("view 1018 ", "params=[8, 34]");
		// The push confirms 33 while 34 was the last value sent, and no toast follows within 500
		// ms.
		AppHarness.Control("push 1019 101 | 33");
		AppHarness.RunUntil(() -> false, 500);
		assertEquals(0, ShadowToast.shownToastCount());
		// Moving the main looper's clock 31 seconds ahead runs the delayed timeout without any
		// real wait, and it shows Failed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(clsGlobal.Kamus("Failed"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acStudyLearnsTheKeysCodeConfirmedByPushOrTimesOut() throws Exception {
		Login();
		OpenDeviceType("AC");
		IconOf("Living AC").performLongClick();
		ClickPopupItem("Study");
		assertTrue(AppHarness.RunUntilScreen(frg_remote_ac.class, 5000));
		// In study mode the title adds the translated word Study in brackets after the device
		// name.
		assertEquals("Living AC (" + clsGlobal.Kamus("Study") + ")", ((TextView) AppHarness.Find("action_bar_back_title_txt_title")).getText().toString());
		assertTrue(WaitLog("view 2012 "));
		AppHarness.RunUntil(() -> false, 300);
		AppHarness.Find("remote_ac_btni_top").performClick();
		// The AC's top key studies the value 2 for device 7.
		AssertLog("view 1018 ", "params=[7, 2]");
		AppHarness.Control("push 1019 101 | 2");
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Success").equals(ShadowToast.getTextOfLatestToast()), 5000));
		AppHarness.Find("remote_ac_btnt_mode").performClick();
		AssertLog("view 1018 ", "params=[7, 6]");
		// The mode key's study gets no push, so only the timeout ends it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(clsGlobal.Kamus("Failed"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acRemoteShowsTheControllerSettingsAndSendsTheWholeState() throws Exception {
		Login();
		OpenDeviceType("AC");
		IconOf("Living AC").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_remote_ac3.class, 5000));
		TextView tvTemp = (TextView) AppHarness.Find("remote_ac3_txt_temperature");
		// The temperature comes from the controller's settings, so it is polled until 24 shows.
		assertTrue(AppHarness.RunUntil(() -> tvTemp.getText().toString().equals("24"), 5000));
		AppHarness.Find("remote_ac3_btni_top").performClick();
		assertEquals("25", tvTemp.getText().toString());
		// Top raises the temperature to 25 and sends the whole AC state as seven values in one
		// 2031 request.
		AssertLog("view 2031 ", "params=[7, 1, 1, 9, 2, 0, 5]");
		AppHarness.Find("remote_ac3_btni_power").performClick();
		// Power sends the full state again with the second value changed from 1 to 0.
		AssertLog("view 2031 ", "params=[7, 0, 1, 9, 2, 0, 0]");
	}

	@Test
	public void dvdStbProjectorAndFanRemotesSendTheirKeys() throws Exception {
		Login();
		OpenDeviceType("DVD");
		// OpenRemote waits for the progress dialog to close before it presses the key.
		OpenRemote("DVD Player", frg_remote_dvd.class, "remote_dvd_btni_volume_up");
		AssertLog("view 2010 ", "params=[9, 4]");
		SwitchDeviceType("STB");
		OpenRemote("Set-top Box", frg_remote_stb.class, "remote_stb_btni_program_up");
		AssertLog("view 2010 ", "params=[10, 13]");
		// digits 1 and 2 have codes of their own, not the power button's 0 and 1
		AppHarness.Find("remote_stb_btnt_1").performClick();
		// The STB digits 1 and 2 send the values 10 and 11.
		AssertLog("view 2010 ", "params=[10, 10]");
		AppHarness.Find("remote_stb_btnt_2").performClick();
		AssertLog("view 2010 ", "params=[10, 11]");
		SwitchDeviceType("Projector");
		OpenRemote("Projector", frg_remote_projector.class, "remote_projector_btni_volume_up");
		AssertLog("view 2010 ", "params=[11, 16]");
		SwitchDeviceType("HiFi");
		// HiFi reuses the DVD remote screen but sends its own device 20.
		OpenRemote("HiFi", frg_remote_dvd.class, "remote_dvd_btni_volume_up");
		AssertLog("view 2010 ", "params=[20, 4]");
		SwitchDeviceType("Fan");
		OpenRemote("Bedroom Fan", frg_remote_fan.class, "remote_fan_btni_power");
		AssertLog("view 2010 ", "params=[12, 1]");

		AppHarness.Find("action_bar_back_title_btni_back").performClick();
		// Back returns from the remote to the device list, and the 300 ms pause lets the list
		// redraw before the icon is looked up.
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		IconOf("Bedroom Fan").performLongClick();
		ClickPopupItem("Rename");
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pop_up_add_new_device_et_name)).setText("Ceiling Fan");
		dlg.findViewById(R.id.pop_up_add_new_device_btnt_yes).performClick();
		// Renaming a fan sends type "F", while the room stays at 2.
		AssertLog("view 2004 ", "params=[12, \"F\", \"Ceiling Fan\", 2]");
	}

	@Test
	public void irBlasterAttachedToADeviceFromItsMenu() throws Exception {
		Login();
		OpenDeviceType("Projector");
		IconOf("Projector").performLongClick();
		ClickPopupItem("IR");
		// The IR item first asks for the blasters usable by device 11.
		AssertLog("view 2012 ", "params=[11]");
		Dialog dlg = ShadowDialog.getLatestDialog();
		android.widget.Spinner sp = (android.widget.Spinner) dlg.findViewById(R.id.pop_up_spinner_spn);
		// The spinner items are Long blaster ids, and the controller's reply preselects 101.
		assertTrue(AppHarness.RunUntil(() -> Long.valueOf(101).equals(sp.getSelectedItem()), 5000));
		sp.setSelection(1);
		dlg.findViewById(R.id.pop_up_spinner_btnt_yes).performClick();
		// Choosing position 1 attaches blaster 102 to device 11.
		AssertLog("view 2011 ", "params=[11, 102]");
	}

	// ---------------------------------------------------------------- RGB bulbs

	@Test
	public void bulbsListedOnceByRoomAreRenamedMovedDeletedAndReset() throws Exception {
		Login();
		OpenRgbBulbs();
		List<String> liTexts = AppHarness.Texts(AppHarness.Find("lv_menu_device"));
		// Each bulb and each room header appears only once in the list.
		assertEquals(1, Collections.frequency(liTexts, "Sofa Bulb"));
		assertEquals(1, Collections.frequency(liTexts, "Living Room"));
		assertTrue(liTexts.indexOf("Bed Bulb") > liTexts.indexOf("Bedroom"));

		// A real touch long press is used, and the active fragment check shows the menu opened
		// without leaving frg_menu_rgb_bulb_main.
		TouchLongPress(IconOf("Sofa Bulb"));
		assertTrue(clsGlobal.ActiveFragment instanceof frg_menu_rgb_bulb_main);
		ClickPopupItem("Rename");
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pop_up_add_new_device_et_name)).setText("Desk Bulb");
		((android.widget.Spinner) dlg.findViewById(R.id.pop_up_add_new_device_spn_room)).setSelection(1);
		dlg.findViewById(R.id.pop_up_add_new_device_btnt_yes).performClick();
		// A rename sends a list of bulbs with a single entry: bulb 301, its new name, and the two
		// values 1 and 2.
		AssertLog("view 2026 ", "params=[1, [[301, \"Desk Bulb\", 1, 2]]]");

		IconOf("Bed Bulb").performLongClick();
		ClickPopupItem("Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_delete_device_btnt_yes).performClick();
		// The delete is sent only after the confirmation dialog's Yes, with bulb 303.
		AssertLog("view 2027 ", "params=[303]");

		HeaderButton("Living Room", R.id.amazing_header_device_btni_edit).performClick();
		dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pop_up_rename_room_et_name)).setText("Lounge");
		dlg.findViewById(R.id.pop_up_rename_room_btnt_yes).performClick();
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Texts(AppHarness.Find("lv_menu_device")).contains("Lounge"), 5000));

		IconOf("Shelf Bulb").performLongClick();
		ClickPopupItem("Reset");
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_confirmation_yes).performClick();
		// Reset sends bulb 302 and then returns the app to frg_main.
		AssertLog("view 2073 ", "params=[302]");
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 5000));
	}

	@Test
	public void groupsAreAddedRenamedDeletedAndGetTheirBulbs() throws Exception {
		Login();
		OpenRgbBulbs();
		// The add button of the bulb list opens the group list instead of an add dialog.
		AppHarness.Find("action_bar_back_title_add_btni_add").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_group_rgb_bulb.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		assertTrue(AppHarness.Texts(AppHarness.Find("lv_menu_device")).contains("Bedroom Mood"));

		HeaderButton("Kitchen", R.id.amazing_header_device_btni_add).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pop_up_add_new_device_et_name)).setText("Kitchen Glow");
		dlg.findViewById(R.id.pop_up_add_new_device_btnt_yes).performClick();
		// A new group sends its name and the room of the header used, here Kitchen as 3.
		AssertLog("view 2021 ", "params=[\"Kitchen Glow\", 3]");
		// The group list reload (2020) is only counted when it comes after the add.
		assertTrue(AppHarness.RunUntil(() -> Log().indexOf("view 2020 ", Log().indexOf("view 2021 ")) > 0, 5000));

		TouchLongPress(IconOf("Bedroom Mood"));
		// The touch long press has to leave the group list active for the pop-up to belong to it.
		assertTrue(clsGlobal.ActiveFragment instanceof frg_menu_group_rgb_bulb);
		ClickPopupItem("Rename");
		dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pop_up_add_new_device_et_name)).setText("Night Mood");
		dlg.findViewById(R.id.pop_up_add_new_device_btnt_yes).performClick();
		AssertLog("view 2023 ", "params=[2, \"Night Mood\", 2]");

		IconOf("Bedroom Mood").performLongClick();
		ClickPopupItem("Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_delete_device_btnt_yes).performClick();
		// Delete sends only the group id, 2.
		AssertLog("view 2022 ", "params=[2]");

		IconOf("Bedroom Mood").performLongClick();
		ClickPopupItem("Manage");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_rgb_bulb.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		// On the bulb list opened through Manage, a short tap already opens the pop-up.
		IconOf("Bed Bulb").performClick();
		ClickPopupItem("Rename");
		dlg = ShadowDialog.getLatestDialog();
		android.widget.Spinner spGroup = (android.widget.Spinner) dlg.findViewById(R.id.pop_up_add_new_device_spn_room);
		spGroup.setSelection(0);
		// The spinner holds Integer group ids, so the id at position 0 is read back and built into
		// the expected params.
		int iGroup = (Integer) spGroup.getSelectedItem();
		dlg.findViewById(R.id.pop_up_add_new_device_btnt_yes).performClick();
		AssertLog("view 2026 ", "params=[1, [[303, \"Bed Bulb\", " + iGroup + ", 2]]]");
	}

	@Test
	public void groupRemoteShowsItsStateAndSendsColoursBrightnessAndPower() throws Exception {
		Login();
		OpenRgbBulbs();
		AppHarness.Find("action_bar_back_title_add_btni_add").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_group_rgb_bulb.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		IconOf("Bedroom Mood").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_remote_rgb_bulb.class, 5000));
		// Opening a group's remote asks for group 2's state.
		AssertLog("view 2070 ", "params=[2]");
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Find("remote_rgb_bulb_spn_type") != null, 5000));
		AppHarness.RunUntil(() -> false, 300);
		android.widget.SeekBar sb = (android.widget.SeekBar) AppHarness.Find("remote_rgb_bulb_sb_brightness");
		// The bar shows one below the brightness sent, so progress 79 goes with the 80 in the
		// requests that follow.
		assertEquals(79, sb.getProgress());

		AppHarness.Find("remote_rgb_bulb_btni_power").performClick();
		// Each power press sends the whole group state and flips the second value, 0 then back to
		// 1.
		AssertLog("view 2032 ", "params=[2, 0, 1, 80, 16, 1, ");
		AppHarness.Find("remote_rgb_bulb_btni_power").performClick();
		AssertLog("view 2032 ", "params=[2, 1, 1, 80, 16, 1, ");

		((android.widget.Spinner) AppHarness.Find("remote_rgb_bulb_spn_type")).setSelection(2);
		// Type position 2 shows the row holding the pick button; the result of this wait is not
		// asserted, and the next line needs the button.
		AppHarness.RunUntil(() -> AppHarness.Find("remote_rgb_bulb_row_btnt_pick") != null, 3000);
		AppHarness.Find("remote_rgb_bulb_row_btnt_pick").performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((com.chiralcode.colorpicker.ColorPicker) dlg.findViewById(R.id.colo_picker_clp2)).setColor(0xFF336699);
		dlg.findViewById(R.id.color_picker_btnt_yes).performClick();
		AppHarness.Find("remote_rgb_bulb_btnt_send").performClick();
		// The picked colour 0xFF336699 goes out as its red, green and blue bytes: 0x33 = 51, 0x66
		// = 102, 0x99 = 153.
		AssertLog("view 2032 ", "params=[2, 1, 2, 80, 16, 1, [[51, 102, 153]]]");
	}

	@Test
	public void statePushesRedrawAndOneBulbHasItsOwnRemote() throws Exception {
		Login();
		OpenRgbBulbs();
		assertEquals(View.VISIBLE, IconOf("Sofa Bulb").findViewById(R.id.xstate_icon_on).getVisibility());
		// Push 2058 for bulb 301 with zeros turns its on icon off.
		AppHarness.Control("push 2058 301 | 0 | 0");
		assertTrue(AppHarness.RunUntil(() -> IconOf("Sofa Bulb").findViewById(R.id.xstate_icon_on).getVisibility() == View.INVISIBLE, 5000));

		IconOf("Sofa Bulb").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_remote_rgb_bulb_for_single_rgb.class, 5000));
		// One bulb gets its own remote screen, which asks for the state of bulb 301 alone.
		AssertLog("view 2103 ", "params=[301]");
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Find("remote_rgb_bulb_sb_brightness") != null, 5000));
		AppHarness.RunUntil(() -> false, 300);
		// the wheel that shows is the one whose colour is sent
		assertFalse(AppHarness.Find("colo_picker_clp").isShown());
		View vWheel = AppHarness.Find("colo_picker_clp2");
		// Down, move and up go to the right edge at half height, each with a fresh timestamp, and
		// 300 ms after each one lets the app handle it.
		for (int iAction : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP }) {
			long t = android.os.SystemClock.uptimeMillis();
			vWheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, iAction, vWheel.getWidth() - 1, vWheel.getHeight() / 2f, 0));
			AppHarness.RunUntil(() -> false, 300);
		}
		// The touched point of the wheel is sent as pure red in a 2102 request.
		AssertLog("view 2102 ", "params=[301, 1, 1, 80, 16, 1, [[255, 0, 0]]]");
		((android.widget.SeekBar) AppHarness.Find("remote_rgb_bulb_sb_brightness")).setProgress(49);
		// Progress 49 sends brightness 50, following the progress + 1 rule.
		AssertLog("view 2104 ", "params=[301, 50, 16]");
		// the bar's end is 100, the top of the bulb's range
		AppHarness.RunUntil(() -> false, 300);
		android.widget.SeekBar sb = (android.widget.SeekBar) AppHarness.Find("remote_rgb_bulb_sb_brightness");
		sb.setProgress(sb.getMax());
		// Setting the bar to its end sends 100.
		AssertLog("view 2104 ", "params=[301, 100, 16]");
		AppHarness.Find("remote_rgb_bulb_btni_power").performClick();
		// Power keeps the brightness of 100 and sets the second value to 0.
		AssertLog("view 2102 ", "params=[301, 0, 1, 100, 16, 1, ");

		AppHarness.Find("action_bar_back_title_btni_back").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_rgb_bulb_main.class, 5000));
		AppHarness.Find("action_bar_back_title_add_btni_add").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_group_rgb_bulb.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		// The group's icon starts off, and push 2071 for group 2 with 1 turns it on.
		assertEquals(View.INVISIBLE, IconOf("Bedroom Mood").findViewById(R.id.xstate_icon_on).getVisibility());
		AppHarness.Control("push 2071 2 | 1");
		assertTrue(AppHarness.RunUntil(() -> IconOf("Bedroom Mood").findViewById(R.id.xstate_icon_on).getVisibility() == View.VISIBLE, 5000));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as ADMIN and starts reading what the controller stand-in receives. */
	private static act_main Login() throws Exception {
		// The log is cleared before login, so the checks see only requests from this test.
		AppHarness.Hosts();
		AppHarness.ClearLog();
		act_main a = AppHarness.LoggedIn("ADMIN", "admin");
		// The IR and bulb tables fill asynchronously after login; this wait's result is not
		// asserted, and later finds fail if the rows never come.
		AppHarness.RunUntil(() -> clsMgrInfraRed.GetInstance().dtInfraRed.Count() > 0 && clsMgrRGBBulb.GetInstance().dtRGBBulb.Count() > 0, 10000);
		return a;
	}

	private static void OpenInfraRedSettings() {
		ClickText("Settings");
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
		AppHarness.Find("ll_setting_infra_red").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_infra_red2.class, 5000));
		// The pause lets the blaster list fill after the screen changes.
		AppHarness.RunUntil(() -> false, 300);
	}

	private static void ClickText(String szText) {
		// ClickText searches the whole activity window, and the first exact match in tree order
		// wins.
		View v = FindText(clsGlobal.actMain.getWindow().getDecorView(), szText);
		if (v == null)
			throw new AssertionError("no text " + szText + " in " + AppHarness.Texts(clsGlobal.actMain.getWindow().getDecorView()));
		v.performClick();
	}

	/** The state icon (xstate_fl_icon) of the list item named szName. */
	private static View IconOf(String szName) {
		View v = FindText(clsGlobal.actMain.getWindow().getDecorView(), szName);
		if (v == null)
			throw new AssertionError("no item " + szName);
		// The text view and the icon share a row, so the lookup goes through the text's parent.
		return ((View) v.getParent()).findViewById(R.id.xstate_fl_icon);
	}

	/** Opens frg_menu_device for a device type from the main menu's IR remote list. */
	private static void OpenDeviceType(String szType) {
		ClickText("IR Remote");
		AppHarness.RunUntil(() -> false, 500);
		((View) FindText(AppHarness.Find("lv_menu_ir"), szType).getParent()).findViewById(R.id.xstate_icon_main).performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
	}

	/** A button of the section header of a room. */
	private static View HeaderButton(String szRoom, int iId) {
		View v = FindText(AppHarness.Find("lv_menu_device"), szRoom);
		if (v == null)
			throw new AssertionError("no room " + szRoom + " in " + AppHarness.Texts(AppHarness.Find("lv_menu_device")));
		// The button lives in the same header view as the room's text, so its parent is searched.
		return ((View) v.getParent()).findViewById(iId);
	}

	/** Clicks a text in the showing dialog that holds it, waiting for it to appear. */
	private static void ClickDialogText(String szText) {
		// A single-element array lets the lambda store the view it found, because a lambda cannot
		// assign a local variable.
		View[] v = new View[1];
		AppHarness.RunUntil(() -> (v[0] = FindInDialogs(szText)) != null, 15000);
		if (v[0] == null)
			throw new AssertionError("no text " + szText + " in " + AppHarness.Texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		v[0].performClick();
		// The 200 ms after the click gives the dialog time to close and apply the choice.
		AppHarness.RunUntil(() -> false, 200);
	}

	private static View FindInDialogs(String szText) {
		List<Dialog> li = ShadowDialog.getShownDialogs();
		// Dialogs are walked from newest to oldest and dismissed ones are skipped, so a nested
		// list is searched before the dialog that opened it.
		for (int i = li.size() - 1; i >= 0; i--)
			if (li.get(i).isShowing()) {
				View v = FindText(li.get(i).getWindow().getDecorView(), szText);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Waits until the controller's last log line of szView holds szPart. */
	private static void AssertLog(String szView, String szPart) {
		// On a timeout the error shows the line that was actually logged.
		if (!AppHarness.RunUntil(() -> LogLine(szView).contains(szPart), 5000))
			throw new AssertionError("expected " + szPart + " in: " + LogLine(szView));
	}

	private static void OpenRgbBulbs() {
		ClickText("RGB Bulb");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_rgb_bulb_main.class, 5000));
		// The pause lets the bulb list fill before any lookup.
		AppHarness.RunUntil(() -> false, 300);
	}

	/** Switches frg_menu_device to another device type through its title menu. */
	private static void SwitchDeviceType(String szType) {
		AppHarness.Find("action_bar_back_title_btni_back").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		// The title's arrow opens a pop-up of device types, and picking one redraws the list in
		// place.
		AppHarness.Find("action_bar_back_title_arrow_btni_arrow").performClick();
		ClickPopupItem(szType);
		AppHarness.RunUntil(() -> false, 500);
	}

	/** Taps a device of the list, waits for its remote and its IR blaster, then presses a key. */
	private static void OpenRemote(String szDevice, Class<?> clsRemote, String szKey) {
		IconOf(szDevice).performClick();
		assertTrue(AppHarness.RunUntilScreen(clsRemote, 5000));
		// The remote asks for its IR blaster behind a progress dialog; the wait's result is not
		// asserted, so the key is pressed even after five seconds.
		AppHarness.RunUntil(() -> clsGlobal.dlgProgress == null || !clsGlobal.dlgProgress.isShowing(), 5000);
		AppHarness.Find(szKey).performClick();
	}
}
