/*
 * Drives the app with Robolectric through the system setup screen, the settings menu, the health
 * menu and the notification service. Each test logs in through AppHarness, moves by clicking views
 * named by resource id, and asserts on view texts, toasts, dialogs and the parameter rows that
 * data managers record in mapKeys. OpenSettings and OpenSetup give the starting screens. Click,
 * ClickText and InDialog reach views on the screen or in the latest dialog, and Sent turns a data
 * manager's recorded calls into one ordered string. A call such as RunUntil(() -> false, ms) has a
 * condition that never holds, so it only waits out the time and its result is ignored.
 */
package com.evnetec.cn.smarthomeclientzb;

import static com.evnetec.cn.smarthomeclientzb.AppHarness.FindText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** System setup, settings, health and notifications. */
@RunWith(RobolectricTestRunner.class)
public class SetupSettingsTest {

	/**
	 * JUnit runs this after each test, pass or fail, so AppHarness.Stop is reached even when an
	 * assertion throws partway through a test.
	 */
	@After
	public void tearDown() {
		AppHarness.Stop();
	}

	// ---- system setup ----

	@Test
	public void systemSetupShowsTheControllerSettingsAndItsClockTicks() throws Exception {
		OpenSetup();
		// The fields fill in some time after the screen opens, so the whole set is polled as one
		// condition for up to 10 s. The time is matched only on its 12:00:0 prefix because a few
		// seconds may already have passed.
		assertTrue(AppHarness.RunUntil(() -> Text("setup_txt_server_firmware_version").equals("3.1.0.0")
				&& Text("setup_txt_controller_id").equals("1A2B / 15") && Text("setup_txt_price_per_kwh").equals("0.15")
				&& Text("setup_txt_motion_sensor_interval").equals("5") && Text("setup_txt_region").equals("中国")
				&& Text("setup_txt_cloud_id").equals("DEMO0001") && Text("setup_txt_date").equals("17 Dec 2026")
				&& Text("setup_txt_time").startsWith("12:00:0"), 10000));
		// Keeping the shown time and then waiting up to 3 s for a different text proves that the
		// clock label keeps updating while the screen is open.
		String first = Text("setup_txt_time");
		assertTrue(AppHarness.RunUntil(() -> !Text("setup_txt_time").equals(first), 3000));
	}

	@Test
	public void theClockRowsOpenTheirPickers() throws Exception {
		OpenSetup();
		assertTrue(AppHarness.RunUntil(() -> Text("setup_txt_date").equals("17 Dec 2026"), 10000));
		Click("setup_txt_date");
		android.app.DatePickerDialog dpi = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month of DatePickerDialog.updateDate is zero-based, so (2027, 0, 5) is 5 January
		// 2027. DateConverter takes a one-based month, which is why the expected text is built
		// with month 1.
		dpi.updateDate(2027, 0, 5);
		dpi.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.DateConverter(2027, 1, 5).equals(Text("setup_txt_date")), 2000));
		Click("setup_btni_time");
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.ikovac.timepickerwithseconds.view.MyTimePickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void controllerIdIsRenewedAfterConfirmation() throws Exception {
		frg_setup f = OpenSetup();
		// The screen must first have read the current controller id, 1, so that the renewed id can
		// be compared with it.
		assertTrue(AppHarness.RunUntil(() -> f.ControllerId == 1, 5000));
		Click("setup_btnt_controller_id");
		InDialog("pop_up_confirmation_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Info00054").equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A mapKeys value is an array of the rows sent under one key. This takes the first value's
		// first row, which is itself an Object[], and reads its first field as the new id.
		int cid = (Integer) ((Object[]) f.dm30_SetControllerId.mapKeys.values().iterator().next()[0])[0];
		assertTrue(cid != 1 && cid >= 0 && cid <= 2047);
	}

	@Test
	public void motionSensorIntervalTakesOnly10To250() throws Exception {
		frg_setup f = OpenSetup();
		assertTrue(AppHarness.RunUntil(() -> Text("setup_txt_motion_sensor_interval").equals("5"), 5000));
		Click("setup_ll_motion_sensor_interval");
		TextView et = (TextView) InDialog("pop_up_change_motion_sensor_interval_et_interval");
		// The dialog opens holding the current interval, 5.
		assertEquals("5", Text(et));
		// Each value is rejected in turn: 9 is below the range, 251 is above it, and the
		// eleven-digit value is larger than any int. Each one must give the Err00060 toast and
		// keep f.dlg showing.
		for (String bad : new String[] { "9", "251", "99999999999" }) {
			et.setText(bad);
			InDialog("pop_up_change_motion_sensor_interval_btnt_yes").performClick();
			assertEquals(clsGlobal.Kamus("Err00060"), ShadowToast.getTextOfLatestToast());
			assertTrue(f.dlg != null && f.dlg.isShowing());
		}
		// 250 is the upper bound and must be accepted. Sent then shows a single row with 250,
		// which proves that none of the rejected values was sent.
		et.setText("250");
		InDialog("pop_up_change_motion_sensor_interval_btnt_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Success").equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("[[250]]", Sent(f.dm2098_SetMotSenInterval));
	}

	@Test
	public void priceRegionAndServerStatusGoToTheController() throws Exception {
		frg_setup f = OpenSetup();
		assertTrue(AppHarness.RunUntil(() -> Text("setup_txt_price_per_kwh").equals("0.15") && Text("setup_txt_region").equals("中国"), 5000));
		// a price of 1000 or more is shown grouped, and Yes on the untouched field saves it
		((TextView) AppHarness.Find("setup_txt_price_per_kwh")).setText(String.format("%,.2f", 1234.5));
		Click("setup_ll_price");
		InDialog("pop_up_change_price_per_kwh_btnt_yes").performClick();
		assertEquals("[[1234.5]]", Sent(f.dm1015_SetPricePerKwh));
		AppHarness.RunUntil(() -> false, 500);
		Click("setup_ll_price");
		// Clicking the price field clears it, so the next Yes finds an empty value and must answer
		// with the Err00015 toast instead of sending.
		TextView et = (TextView) InDialog("pop_up_change_price_per_kwh_et_price");
		et.performClick();
		assertEquals("", Text(et));
		InDialog("pop_up_change_price_per_kwh_btnt_yes").performClick();
		assertEquals(clsGlobal.Kamus("Err00015"), ShadowToast.getTextOfLatestToast());
		et.setText("1234.5");
		((TextView) AppHarness.Find("setup_txt_price_per_kwh")).setText("");
		InDialog("pop_up_change_price_per_kwh_btnt_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> Text("setup_txt_price_per_kwh").equals("0.15"), 5000));
		// Sent still reads [[1234.5]] after the second save because it merges a row that repeats
		// the one just before it, so sending the same price twice shows up once.
		assertEquals("[[1234.5]]", Sent(f.dm1015_SetPricePerKwh));

		Click("setup_ll_region");
		((TextView) AppHarness.Find("setup_txt_region")).setText("");
		InDialog("pop_up_spinner_btnt_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> Text("setup_txt_region").equals("中国"), 5000));
		assertEquals("[[http://region-a.example/cn/3/1]]", Sent(f.dm51_SetServerRegion));

		Click("setup_ll_server_status");
		// The status dialog fills in asynchronously, so its joined text is polled until the
		// translated state line appears.
		assertTrue(AppHarness.RunUntil(() -> DialogText().contains(clsGlobal.Kamus("State") + " : " + clsGlobal.Kamus("Connected")), 5000));
		assertTrue(DialogText().contains("17 Dec 2026"));
	}

	@Test
	public void cloudIdRegistersThroughAProxyFromTheWebList() throws Exception {
		frg_setup f = OpenSetup();
		Click("setup_btnt_cloud_id");
		// The proxy button shows the stored proxy name once the dialog has loaded it, and by then
		// the proxy list must hold exactly 2 entries.
		assertTrue(AppHarness.RunUntil(() -> Text(InDialog("pop_up_setup_update_cloud_btnt_proxy")).equals("Indonesia"), 10000));
		assertEquals(2, clsGlobal.dtProxy.Count());
		assertEquals("demo", Text(InDialog("pop_up_setup_update_cloud_et_user_id")));
		assertTrue(f.chkAuthentication.isChecked());
		// a stored proxy with a password but no user still asks for authentication
		String key = f.dm2093_GetProxy.mapKeys.keySet().iterator().next();
		AppHarness.Control("push 2093 key=" + key + " 1 |  | secret | Indonesia");
		assertTrue(AppHarness.RunUntil(() -> Text(f.etPassword).equals("secret"), 5000));
		assertTrue(f.chkAuthentication.isChecked() && f.etUserId.isEnabled());
		f.etUserId.setText("demo");
		// Picks another proxy from the list. The 200 ms wait lets the selection reach btntProxy
		// before it is checked.
		InDialog("pop_up_setup_update_cloud_btnt_proxy").performClick();
		ClickText("Demo Cloud CN");
		AppHarness.RunUntil(() -> false, 200);
		assertEquals("Demo Cloud CN", Text(f.btntProxy));
		f.dlg.findViewById(Id("pop_up_setup_update_cloud_btnt_yes")).performClick();
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Success").equals(ShadowToast.getTextOfLatestToast()), 5000));
		// In the first recorded SetProxy row, field 0 must be the long value 2 and field 8 the
		// user id typed above.
		Object[] row = (Object[]) f.dm2092_SetProxy.mapKeys.values().iterator().next()[0];
		assertEquals(2L, row[0]);
		assertEquals("demo", row[8]);
	}

	@Test
	public void databaseIsBackedUpRestoredAndDeleted() throws Exception {
		OpenSetup();
		Click("setup_btnt_backup");
		// Saving under the default name must answer with the Info00027 toast.
		InDialog("pop_up_database_save_yes").performClick();
		assertEquals(clsGlobal.Kamus("Info00027"), ShadowToast.getTextOfLatestToast());
		// The named backup must be a byte-for-byte copy of the controller's data file at its
		// default path.
		File file = Backup("home1.bak");
		assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(standin.Controller.DefaultDataPath()).toPath())));
		File file2 = Backup("home2.bak");

		Click("setup_btnt_delete_backup");
		ClickText("home2.bak");
		// No must leave the chosen file in place.
		InDialog("pop_up_confirmation_no").performClick();
		assertTrue(file2.exists());
		Click("setup_btnt_delete_backup");
		ClickText("home2.bak");
		InDialog("pop_up_confirmation_yes").performClick();
		// Yes removes only home2.bak and then shows the Info00052 dialog, which the next click
		// closes.
		assertTrue(DialogText().contains(clsGlobal.Kamus("Info00052")));
		assertTrue(!file2.exists() && file.exists());
		InDialog("pop_up_confirmation_yes").performClick();

		// a backup gone before its restore is confirmed is not sent as an empty image
		Click("setup_btnt_restore");
		ClickText("home1.bak");
		// The backup is renamed away after it has been chosen but before the restore is confirmed.
		// Clearing the log first means that only log lines from this attempt are checked.
		File moved = new File(file.getPath() + ".away");
		assertTrue(file.renameTo(moved));
		AppHarness.ClearLog();
		InDialog("pop_up_confirmation_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Failed").equals(ShadowToast.getTextOfLatestToast()), 5000));
		AppHarness.RunUntil(() -> false, 500);
		// Waits another 500 ms so that a late send would still show in the log before it is
		// checked. The file is then renamed back for the next restore.
		assertFalse(AppHarness.Log().contains("msg 13 restore"));
		assertTrue(moved.renameTo(file));

		// a restore the controller refuses only tells so
		AppHarness.Control("msg 13 N");
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Info00024").equals(ShadowToast.getTextOfLatestToast()), 5000));
		Click("setup_btnt_restore");
		ClickText("home1.bak");
		InDialog("pop_up_confirmation_yes").performClick();
		// The confirmed restore ends in the Info00044 dialog, and its Yes leads back to the login
		// screen.
		assertTrue(AppHarness.RunUntil(() -> DialogText().contains(clsGlobal.Kamus("Info00044")), 5000));
		InDialog("pop_up_confirmation_yes").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 5000));
	}

	@Test
	public void securityLevelIsSetAndShownOnTheSetupScreen() throws Exception {
		OpenSetup();
		// Chooses the level that differs from the current one so that the change can be seen. A
		// current H gives M, and anything else gives H.
		String level = clsGlobal.getSecurityLevel().equals("H") ? "M" : "H";
		Click("setup_ll_security_level");
		assertTrue(AppHarness.RunUntilScreen(frg_07_security_level_setting.class, 5000));
		Click(level.equals("H") ? "security_level_setting_rdo_high" : "security_level_setting_rdo_medium");
		Click("security_level_setting_btnt_yes");
		assertTrue(AppHarness.RunUntilScreen(frg_setup.class, 5000));
		assertEquals(level, clsGlobal.getSecurityLevel());
		// The setup screen must show the translated name of the new level.
		assertEquals(clsGlobal.Kamus(level.equals("H") ? "High" : "Medium"), Text("setup_txt_security_level"));
	}

	@Test
	public void automaticRefreshShowsTheStoredSettingAndSendsOnlyTheUsersChoices() throws Exception {
		OpenSetup();
		Click("setup_ll_automatic_refresh");
		assertTrue(AppHarness.RunUntilScreen(frg_automatic_refresh.class, 5000));
		frg_automatic_refresh f = (frg_automatic_refresh) clsGlobal.ActiveFragment;
		// Waits for the stored on state, then another second so that the spinner and the detail
		// layout settle.
		assertTrue(AppHarness.RunUntil(() -> f.chkOnOff.isChecked(), 5000));
		AppHarness.RunUntil(() -> false, 1000);
		// The stored interval, 5, is selected, and llHide is visible while the switch is on.
		assertEquals(Integer.valueOf(5), f.spnLastTransaction.getSelectedItem());
		assertEquals(View.VISIBLE, f.llHide.getVisibility());
		// the controller reports automatic refresh off: showing it must not turn it on
		String key = f.dm1014_GetAutoRefreshFreq.mapKeys.keySet().iterator().next();
		AppHarness.Control("push 1014 key=" + key + " D | 1");
		assertTrue(AppHarness.RunUntil(() -> !f.chkOnOff.isChecked(), 5000));
		AppHarness.RunUntil(() -> false, 1000);
		assertEquals(View.GONE, f.llHide.getVisibility());
		// The empty list proves that displaying the off state sent nothing.
		assertEquals("[]", Sent(f.dm1013_SetAutoRefreshFreq));
		Click("automatic_refresh_chk_turn_on");
		AppHarness.RunUntil(() -> false, 300);
		assertEquals(View.VISIBLE, f.llHide.getVisibility());
		// Turning the switch on by hand sends exactly one row.
		assertEquals("[[A, 1]]", Sent(f.dm1013_SetAutoRefreshFreq));
		Click("automatic_refresh_chk_turn_on");
		Click("automatic_refresh_btnt_manual");
		AppHarness.RunUntil(() -> false, 300);
		// Turning it off and then choosing manual add two rows. Sent orders rows by their key's
		// number, so the rows read in the order the choices were made.
		assertEquals("[[A, 1], [D, 1], [M, 0]]", Sent(f.dm1013_SetAutoRefreshFreq));
		assertEquals(View.GONE, f.llHide.getVisibility());
	}

	@Test
	public void defaultDeviceListShowsTheControllersDevices() throws Exception {
		OpenSetup();
		Click("setup_ll_list_default_device");
		assertTrue(AppHarness.RunUntilScreen(frg_setup_list_default_device.class, 5000));
		// The list texts are read flat, three per row: two rows, one switch and one socket.
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Texts(AppHarness.Find("setup_list_default_device_lv_list"))
				.equals(Arrays.asList("15", "1A2B", clsGlobal.Kamus("ZMSwitch1"), "15", "1A2B", clsGlobal.Kamus("ZMSocket1"))), 5000));
		// The error text stays hidden when the list loads.
		assertEquals(View.GONE, AppHarness.Find("setup_list_default_device_txt_error").getVisibility());
	}

	@Test
	public void logIsReadByDateAndHoursAndFilteredByKind() throws Exception {
		OpenSetup();
		Click("setup_ll_log");
		assertTrue(AppHarness.RunUntilScreen(frg_setup_log.class, 5000));
		frg_setup_log f = (frg_setup_log) clsGlobal.ActiveFragment;
		// Three log entries arrive first. Type selection 1 then filters them to the single entry
		// whose Detail is checked.
		assertTrue(AppHarness.RunUntil(() -> f.adapter.getCount() == 3, 5000));
		f.spnType.setSelection(1);
		AppHarness.RunUntil(() -> false, 300);
		assertEquals(1, f.adapter.getCount());
		assertEquals("Ceiling Lamp on", f.adapter.getItem(0).GetData("Detail"));
		// Start-hour position 8 is chosen before the date, so the request for the new date carries
		// the same hours.
		f.spnStartTime.setSelection(8);
		Click("setup_log_ll_date");
		android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 11 is zero-based, so this is 1 December 2026, which matches DateConverter(2026,
		// 12, 1).
		d.updateDate(2026, 11, 1);
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.RunUntil(() -> false, 500);
		assertEquals(clsGlobal.DateConverter(2026, 12, 1), Text("setup_log_txt_date"));
		String sent = Sent(f.dm2100_GetLog);
		// Each log request is a row of date as yyyymmdd, start hour and end hour. The first
		// request uses today's date, from Today, and the second uses 20261201. The sent text
		// serves as the failure message.
		assertTrue(sent, sent.contains("[" + Today() + ", 8, 23]") && sent.contains("[20261201, 8, 23]"));
		// The kind filter is still applied to the entries read for the new date.
		assertEquals(1, f.adapter.getCount());
	}

	// ---- settings ----

	@Test
	public void settingsButtonsOpenTheirScreens() throws Exception {
		OpenSettings();
		// Each row is a button id followed by the screen it must open. A String in the second
		// place instead means the device menu opened for that device type. A third element is an
		// alternative screen class.
		Object[][] buttons = { { "setting_btni_rooms", frg_menu_room.class }, { "ll_setting_user", frg_menu_user.class },
				{ "ll_setting_system", frg_setup.class }, { "ll_setting_infra_red", frg_menu_infra_red2.class },
				{ "setting_btni_mode", frg_menu_mode.class }, { "setting_btni_multifunction_button", frg_multifunction_button2.class },
				{ "setting_btni_emergency_button", frg_emergency_button.class }, { "setting_btni_add_device", frg_setting_add_device.class },
				{ "setting_btni_sirene", frg_setting_sirene.class }, { "setting_btni_cloud_storage", frg_cloud_storage.class },
				{ "setting_btni_user_profile", frg_user_profile.class },
				// GPS: the set-up screen or, once set up, the settings screen (the controller's 2077 reply decides)
				{ "setting_btni_gps", frg_setting_gps.class, frg_setting_gps2.class },
				{ "setting_btni_doorlock", "K" }, { "setting_btni_valve", "V" }, { "setting_btni_windowjack", "W" } };
		for (Object[] b : buttons) {
			Click((String) b[0]);
			if (b[1] instanceof String) {
				// Device buttons all open frg_menu_device, so the type passed in bunArgs is what
				// tells them apart.
				assertTrue((String) b[0], AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
				assertEquals(b[1], clsGlobal.ActiveFragment.bunArgs.getString("DeviceType"));
			} else
				assertTrue((String) b[0], AppHarness.RunUntil(() -> clsGlobal.ActiveFragment.getClass() == b[1]
						|| b.length > 2 && clsGlobal.ActiveFragment.getClass() == b[2], 5000));
			AppHarness.RunUntil(() -> false, 500);
			// Returns straight to a new settings screen instead of using back, so every button
			// starts from the same screen.
			clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_setting());
			assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
		}
		Click("setting_btni_logout");
		// Logging out asks for confirmation, and Yes must end on the login screen.
		InDialog("pop_up_confirmation_yes").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 5000));
	}

	@Test
	public void languageChangesTheOpenScreensAndIsKept() throws Exception {
		OpenSettings();
		Click("setting_btni_language");
		android.widget.Spinner spn = (android.widget.Spinner) InDialog("language_setting_spn_country");
		// English is selected at first. Position 0 is Bahasa, and selecting it must switch
		// LanguageId and relabel the open screen at once.
		assertEquals("English", spn.getSelectedItem());
		spn.setSelection(0);
		AppHarness.RunUntil(() -> false, 500);
		assertEquals("Bahasa", spn.getSelectedItem());
		assertEquals("in", clsGlobal.LanguageId);
		assertEquals("Pengaturan", Text("action_bar_back_title_txt_title"));
		assertEquals("Tentang", Text("setting_btni_about"));
		assertEquals("Bahasa", Text("setting_btni_language"));

		// Stopping and logging in again checks that the language survives a new session. The menu
		// entry is then found by its Indonesian text.
		AppHarness.Stop();
		AppHarness.LoggedIn("ADMIN", "admin");
		assertEquals("in", clsGlobal.LanguageId);
		ClickMenu("Pengaturan");
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
	}

	@Test
	public void aboutShowsTheVersionsAndUpdateCheckDownloadsANewerClient() throws Exception {
		OpenSettings();
		Click("setting_btni_about");
		// The client version is built from its four parts joined with dots, in the same form as
		// the dialog.
		String version = clsGlobal.ClientMajorVersion + "." + clsGlobal.ClientMinorVersion + "." + clsGlobal.ClientBuildVersion + "."
				+ clsGlobal.ClientRevisionVersion;
		assertEquals(version, Text(InDialog("pop_up_about_txt_client_version")));
		assertEquals(clsGlobal.ServerMajorVersion + "." + clsGlobal.ServerMinorVersion + "." + clsGlobal.ServerBuildVersion + "."
				+ clsGlobal.ServerRevisionVersion, Text(InDialog("pop_up_about_txt_system_version")));
		InDialog("pop_up_about_btnt_yes").performClick();

		// the version page announces 2.1.0.0, this client's own version
		assertEquals("2.1.0.0", version);
		Click("setting_btni_check_update");
		// The client already has the announced version, so the check ends with the Err00048 toast.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Err00048").equals(ShadowToast.getTextOfLatestToast()), 10000));

		String url = clsGlobal.UrlCheckClientVersion;
		// Pointing the check at a page that does not exist must give the Err00047 toast. The
		// address is put back afterwards so the next check reaches the real page.
		clsGlobal.UrlCheckClientVersion = url.replace("index.html", "missing.html");
		Click("setting_btni_check_update");
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Err00047").equals(ShadowToast.getTextOfLatestToast()), 10000));
		clsGlobal.UrlCheckClientVersion = url;

		clsGlobal.ClientMinorVersion = 0;
		File apk = new File(AppHarness.DOWNLOAD, "DynaHome.apk");
		apk.delete();
		Click("setting_btni_check_update");
		assertTrue(AppHarness.RunUntil(() -> DialogText().contains(clsGlobal.Kamus("Info00058")), 10000));
		InDialog("pop_up_confirmation_yes").performClick();
		// After Yes, the download ends by starting a view intent. The intent must point at the
		// downloaded file, and the file must not be empty.
		assertTrue(AppHarness.RunUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		android.content.Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_VIEW, i.getAction());
		assertEquals(apk.getAbsolutePath(), i.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void helpShowsTopicsAndTheManualAndTheBannerOpensItsTarget() throws Exception {
		OpenSettings();
		Click("setting_btni_help");
		assertTrue(AppHarness.RunUntilScreen(frg_help.class, 5000));
		ListView lv = (ListView) AppHarness.Find("lv_help");
		// The help list has nine topics. The wait lets its rows lay out so that getChildAt returns
		// views.
		assertEquals(9, lv.getCount());
		AppHarness.RunUntil(() -> false, 300);
		assertEquals(clsGlobal.Kamus("Device Menu"), Text(lv.getChildAt(1).findViewById(Id("help_row_txt_header"))));
		// The image in the second row opens the pop_up_help_img dialog.
		lv.getChildAt(1).findViewById(Id("help_row_img")).performClick();
		android.widget.ImageView img = (android.widget.ImageView) InDialog("pop_up_help_img");
		assertTrue(img != null && ShadowDialog.getLatestDialog().isShowing());

		Click("help_btnt_get_manual");
		assertTrue(AppHarness.RunUntilScreen(frg_web_view.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		android.webkit.WebView wv = (android.webkit.WebView) AppHarness.Find("web_view_wv_page");
		// The manual opens in the web view under the Help title. Back goes first to help and then
		// to the main screen.
		assertEquals("http://docs.smarthome.example/cn/3/1/clientmanual/en", Shadows.shadowOf(wv).getLastLoadedUrl());
		assertEquals(clsGlobal.Kamus("Help"), Text("action_bar_back_title_txt_title"));
		Click("action_bar_back_title_btni_back");
		assertTrue(AppHarness.RunUntilScreen(frg_help.class, 5000));
		Click("action_bar_back_title_btni_back");
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 5000));

		// the banner that names a target opens it in the web view
		assertTrue(AppHarness.RunUntil(() -> FindClickableImage(clsGlobal.actMain.getWindow().getDecorView()) != null, 15000));
		FindClickableImage(clsGlobal.actMain.getWindow().getDecorView()).performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_web_view.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
		wv = (android.webkit.WebView) AppHarness.Find("web_view_wv_page");
		assertEquals("http://shop.example/", Shadows.shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void messageCenterListsTheControllersMessages() throws Exception {
		OpenSettings();
		Click("setting_btni_message_center");
		assertTrue(AppHarness.RunUntilScreen(frg_message_center.class, 5000));
		frg_message_center f = (frg_message_center) clsGlobal.ActiveFragment;
		// Two messages are expected. Clicking one opens a dialog that shows its date and a line
		// made of room, device name and message text.
		assertTrue(AppHarness.RunUntil(() -> f.adapter.getCount() == 2, 5000));
		AppHarness.RunUntil(() -> false, 300);
		ClickText("Hall Motion");
		assertTrue(DialogText(), DialogText().contains("17 Dec 2026") && DialogText().contains("Living Room - Hall Motion : " + clsGlobal.Kamus("Info00081")));
		// The error text stays hidden when messages load.
		assertEquals(View.GONE, AppHarness.Find("message_center_txt_error").getVisibility());
	}

	// ---- health ----

	@Test
	public void healthMenuOpensBloodPressureAndWeightScale() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		ClickMenu(clsGlobal.Kamus("Health"));
		// The health menu opens frg_menu_ir with the Health title.
		assertTrue(AppHarness.RunUntilScreen(frg_menu_ir.class, 5000));
		assertEquals(clsGlobal.Kamus("Health"), Text("action_bar_back_title_txt_title"));
		ClickHealthItem("Blood");
		assertTrue(AppHarness.RunUntilScreen(frg_blood_pressure.class, 5000));
		assertEquals(clsGlobal.Kamus("Blood Pressure"), Text("action_bar_back_title_txt_title"));
		assertEquals(clsGlobal.Kamus("Systolic") + " (mmHg)", Text("blood_pressure_txt_systolic"));
		// No reading has been taken yet, so the systolic value shows "-", and Start opens the
		// Info00062 dialog.
		assertEquals("-", Text("blood_pressure_txt_systolic_value"));
		Click("blood_pressure_btnt_start");
		assertTrue(DialogText().contains(clsGlobal.Kamus("Info00062")));
		Click("action_bar_back_title_btni_back");
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 5000));

		ClickMenu(clsGlobal.Kamus("Health"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_ir.class, 5000));
		ClickHealthItem("Weight");
		assertTrue(AppHarness.RunUntilScreen(frg_weight_scale.class, 5000));
		// The weight profile text begins with the user name and includes the 172 cm height once it
		// loads.
		assertTrue(AppHarness.RunUntil(() -> Text("weight_scale_txt_profile").contains(clsGlobal.Kamus("Height") + " : 172 cm"), 5000));
		assertTrue(Text("weight_scale_txt_profile").startsWith(clsGlobal.UserName));
		Click("weight_scale_btnt_user_profile");
		assertTrue(AppHarness.RunUntilScreen(frg_user_profile.class, 5000));
		Click("action_bar_back_title_btni_back");
		// Back from the user profile returns to the weight scale and not to the main screen.
		assertTrue(AppHarness.RunUntilScreen(frg_weight_scale.class, 5000));
	}

	// ---- notifications ----

	@Test
	public void notificationServiceShowsTheWebHostsNotifications() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		// Logging in starts the notification service, and its intent is taken from the
		// application's started-service queue.
		android.content.Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(clsServiceNotification.class.getName(), started.getComponent().getClassName());
		// Building the service from the started intent runs it with the same intent that login
		// used.
		org.robolectric.android.controller.ServiceController<clsServiceNotification> sc = Robolectric.buildService(clsServiceNotification.class, started);
		try {
			// create and then startCommand with flags 0 and start id 1 perform the start that the
			// system would make.
			sc.create().startCommand(0, 1);
			android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			assertTrue(AppHarness.RunUntil(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1, 10000));
			android.app.Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
			// The notification text joins the web host's fields with spaces, and tapping the
			// notification opens act_main.
			assertEquals("Kitchen Kitchen Smoke Smoke detected 2026-12-17 12:00:00", Shadows.shadowOf(n).getContentText().toString());
			assertEquals(act_main.class.getName(), Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			// The service stores the device's build id under V2BuildNumber in the preferences for
			// the port.
			assertEquals(android.os.Build.ID, AppHarness.Prefs(AppHarness.PORT).getString("V2BuildNumber", ""));
			// the alarm starts it again every 15 s; a start while it runs adds no second poller
			android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
					.getSystemService(android.content.Context.ALARM_SERVICE);
			org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(am).getNextScheduledAlarm();
			// The repeating alarm has an interval of 15000 ms and targets a service intent.
			assertEquals(15000, alarm.getIntervalMs());
			assertTrue(Shadows.shadowOf(alarm.operation).isServiceIntent());
			// A second start, id 2, followed by a 2 s wait must still leave exactly one
			// notification.
			sc.startCommand(0, 2);
			AppHarness.RunUntil(() -> false, 2000);
			assertEquals(1, Shadows.shadowOf(nm).getAllNotifications().size());
		} finally {
			// Destroying in finally ends the service even when an assertion above has failed.
			sc.destroy();
		}
	}

	// ---- helpers ----

	static frg_setup OpenSetup() throws Exception {
		// Builds on OpenSettings, so every setup test begins with a fresh ADMIN login.
		OpenSettings();
		Click("setting_btni_system");
		assertTrue(AppHarness.RunUntilScreen(frg_setup.class, 5000));
		return (frg_setup) clsGlobal.ActiveFragment;
	}

	static frg_setting OpenSettings() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		// The menu entry is looked up by its translated text, so it is found in whatever language
		// is active.
		ClickMenu(clsGlobal.Kamus("Settings"));
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
		return (frg_setting) clsGlobal.ActiveFragment;
	}

	/** Saves a backup under the name through the backup pop-up and returns its file. */
	static File Backup(String name) {
		// The save pop-up takes the name, answers with the Info00051 dialog, and its Yes closes
		// it. The file is expected under the backupsystem folder of PathAppRoot.
		Click("setup_btnt_backup");
		((TextView) InDialog("pop_up_database_save_et_file_name")).setText(name);
		InDialog("pop_up_database_save_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> DialogText().contains(clsGlobal.Kamus("Info00051")), 5000));
		InDialog("pop_up_confirmation_yes").performClick();
		return new File(clsGlobal.PathAppRoot + "/backupsystem/" + name);
	}

	/** Clicks a main-menu item, scrolling the menu list until the item shows. */
	static void ClickMenu(String text) {
		ListView lv = (ListView) AppHarness.Find("lv_main_list");
		// A ListView holds views only for the rows it shows, so the loop selects each position in
		// turn and waits 200 ms for layout before searching.
		for (int i = 0; i < lv.getCount(); i++) {
			lv.setSelection(i);
			AppHarness.RunUntil(() -> false, 200);
			View v = FindText(lv, text);
			if (v != null) {
				v.performClick();
				return;
			}
		}
		// Reached only when no position brought the text into view.
		throw new AssertionError("no menu item " + text);
	}

	/** Clicks the icon of a health-menu item named by its main-menu description. */
	static void ClickHealthItem(String desc) {
		// The wait lets the health list lay out. The icon is searched for in the row that holds
		// the name, which is the name's parent.
		AppHarness.RunUntil(() -> false, 300);
		View name = FindText(AppHarness.Find("lv_menu_ir"), clsGlobal.Kamus(desc));
		((View) name.getParent()).findViewById(Id("xstate_icon_main")).performClick();
	}

	/** Lets the queued work run (dismiss listeners, layout), then clicks the view on the screen. */
	static void Click(String id) {
		AppHarness.RunUntil(() -> false, 200);
		AppHarness.Find(id).performClick();
	}

	/** Clicks the first visible text view showing the text, in the latest dialog or else on the screen. */
	static void ClickText(String text) {
		// A showing dialog is searched first, and the main window only when the dialog lacks the
		// text.
		AppHarness.RunUntil(() -> false, 300);
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() ? FindText(d.getWindow().getDecorView(), text) : null;
		if (v == null)
			v = FindText(clsGlobal.actMain.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no view shows " + text);
		// A list row without its own click listener is clicked through the AdapterView with its
		// position and id, so the list's item-click handler receives the right row.
		if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> av = (AdapterView<?>) v.getParent();
			int pos = av.getPositionForView(v);
			av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
		} else
			v.performClick();
	}

	/**
	 * The parameter rows a data manager has sent, in the order sent; a row sent again at once
	 * counts once (the host's spinner may report one selection twice).
	 */
	static String Sent(clsDataManager dm) {
		List<String> keys = new ArrayList<>(dm.mapKeys.keySet());
		// Keys are ordered by the number after their first '_'. Ordering by number puts "x_9"
		// before "x_10", which ordering by string would reverse. A key with no number after '_'
		// would throw here.
		keys.sort(Comparator.comparingInt(k -> Integer.parseInt(k.substring(k.indexOf('_') + 1))));
		List<String> out = new ArrayList<>();
		for (String k : keys)
			for (Object o : dm.mapKeys.get(k)) {
				// Rows that are arrays are printed deeply, so [A, 1] reads as such rather than as
				// an array reference.
				String row = o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o);
				// Only a row equal to the one just before it is dropped. For example, [A,1],
				// [A,1], [D,1], [A,1] gives [[A, 1], [D, 1], [A, 1]].
				if (out.isEmpty() || !out.get(out.size() - 1).equals(row))
					out.add(row);
			}
		return out.toString();
	}

	static int Today() {
		Calendar c = Calendar.getInstance();
		// Builds yyyymmdd. Calendar months are zero-based, hence the + 1: 17 December 2026 gives
		// 2026*10000 + 12*100 + 17 = 20261217.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	static String Text(String id) {
		return Text(AppHarness.Find(id));
	}

	static String Text(View v) {
		// A missing view gives "" instead of throwing, so polled conditions can run before the
		// view exists. A view that is not a TextView would fail the cast.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** The texts of the latest dialog while it shows, joined. */
	static String DialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog is showing, so contains checks stay false until the dialog
		// appears. The texts are joined with "|".
		return d == null || !d.isShowing() ? "" : String.join("|", AppHarness.Texts(d.getWindow().getDecorView()));
	}

	/** An image on the screen that reacts to a click (a banner with a target). */
	static View FindClickableImage(View v) {
		// The search is depth-first and skips any subtree that is not visible. A banner image
		// without a click listener is passed over.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == Id("banner_img_banner") && v.hasOnClickListeners())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = FindClickableImage(((ViewGroup) v).getChildAt(i));
				if (r != null)
					return r;
			}
		return null;
	}

	static int Id(String name) {
		// getIdentifier returns 0 for an unknown name.
		return clsGlobal.actMain.getResources().getIdentifier(name, "id", clsGlobal.actMain.getPackageName());
	}

	static View InDialog(String id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Unlike DialogText, this does not check that the latest dialog is still showing, so it
		// can reach views of a dialog that has already been dismissed.
		return d == null ? null : d.findViewById(Id(id));
	}
}
