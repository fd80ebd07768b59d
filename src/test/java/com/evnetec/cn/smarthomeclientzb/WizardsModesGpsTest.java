/*
 * Drives the app end to end under Robolectric: each test logs in through AppHarness, taps through
 * real screens, dialogs and popups, then checks the request lines in the harness log, matched by
 * their "view N " prefix, together with the toasts, dialogs and field values that follow. The
 * private helpers at the end find views by id name, by shown text or by row position, and build
 * list rows straight from each adapter. Waits use AppHarness.RunUntil polling or Idle, because
 * replies come back asynchronously on the main looper.
 */
package com.evnetec.cn.smarthomeclientzb;

import static com.evnetec.cn.smarthomeclientzb.AppHarness.Log;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.WaitLog;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.LogLine;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.FindText;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.ClickPopupItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wizards, device schedules, home modes, sirens and buttons, GPS. */
@RunWith(RobolectricTestRunner.class)
public class WizardsModesGpsTest {


	/**
	 * Runs after every test, pass or fail, because the tests share static app state such as
	 * clsGlobal and the logged-in session.
	 */
	@After
	public void tearDown() {
		AppHarness.Stop();
	}

	// ---------------------------------------------------------------- wizards

	@Test
	public void wizardRunsFromTheMenuAfterTheConfirmation() throws Exception {
		// With this preference on, tapping a wizard icon opens a yes/no dialog before any run
		// request goes out.
		AppHarness.Prefs(AppHarness.PORT).edit().putBoolean("IsWizardNeedConfirmation", true).commit();
		Login();
		OpenWizards();
		assertTrue(AppHarness.Texts(AppHarness.Find("lv_menu_wizard")).contains("Movie Night"));
		IconOf("Movie Night", R.id.xstate_icon_main).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.Texts(dlg.getWindow().getDecorView()).contains("Activate Wizard Movie Night"));
		dlg.findViewById(R.id.pop_up_confirmation_yes).performClick();
		// Only the yes button sends the run request; Movie Night goes out as [2], the same value
		// its delete sends in a later test.
		assertTrue(WaitLog("view 25 "));
		assertTrue(LogLine("view 25 ").contains("[2]"));
	}

	@Test
	public void wizardIsAddedWithTimeDaysModeAndDeviceStates() throws Exception {
		Login();
		OpenWizards();
		AppHarness.Find("action_bar_back_title_add_btni_add").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard_add_edit2.class, 5000));
		((EditText) AppHarness.Find("menu_wizard_add_edit_et_wizard_name")).setText("Wake Up");
		// The schedule switch is turned on before the time and days are picked; the 6:45 chosen
		// below is expected in the request as 64500.
		AppHarness.Find("menu_wizard_add_edit_swt_schedule").performClick();
		AppHarness.Find("menu_wizard_add_edit_btni_repeat_time").performClick();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(6, 45);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.Find("menu_wizard_add_edit_btni_repeat_days").performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		ViewGroup llDays = (ViewGroup) dlg.findViewById(R.id.ll_wizard_add_edit_repeat_list);
		// Tapping rows 1 and 5 of the day list sets those two positions of the seven-character
		// mask, so the request carries "0100010".
		llDays.getChildAt(1).findViewById(R.id.ll_wizard_add_edit_repeat_row).performClick();
		llDays.getChildAt(5).findViewById(R.id.ll_wizard_add_edit_repeat_row).performClick();
		dlg.findViewById(R.id.pop_up_select_days_btnt_yes).performClick();
		Idle();
		AppHarness.Find("menu_wizard_add_edit_ll_mode").performClick();
		dlg = ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.pop_up_spinner_spn)).setSelection(2);
		dlg.findViewById(R.id.pop_up_spinner_btnt_yes).performClick();

		// the device states: a lamp on, another off, the AC on at 26 degrees, an RGB group on
		AppHarness.Find("menu_wizard_add_edit_ll_device").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_device_selector.class, 5000));
		RowItem("lv_device_selector_list2", "Ceiling Lamp").findViewById(R.id.amazing_row_child_device_chk_chk_on).performClick();
		RowItem("lv_device_selector_list2", "Reading Lamp").findViewById(R.id.amazing_row_child_device_chk_chk_off).performClick();
		// Each type tab refills lv_device_selector_list2, so Living AC can only be found after
		// switching to tab "A".
		SelectorTab("A").performClick();
		RowItem("lv_device_selector_list2", "Living AC").findViewById(R.id.amazing_row_child_device_chk_chk_on).performClick();
		dlg = ShadowDialog.getLatestDialog();
		// Ticking the AC's on box opens its remote dialog; after one tap of the top button and
		// yes, the row is expected to read Auto 26°C.
		dlg.findViewById(R.id.remote_ac3_btni_top).performClick();
		dlg.findViewById(R.id.pop_up_remote_ac2_btnt_yes).performClick();
		Idle();
		assertTrue(AppHarness.Texts(RowItem("lv_device_selector_list2", "Living AC")).contains("Auto 26°C"));
		// Groups sit in a separate list, lv_device_selector_list3, under tab "G"; their on box
		// also opens a dialog that must be confirmed.
		SelectorTab("G").performClick();
		RowItem("lv_device_selector_list3", "Bedroom Mood").findViewById(R.id.amazing_row_child_device_chk_chk_on).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_remote_rgb_bulb_btnt_yes).performClick();
		AppHarness.Find("action_bar_back_title_btni_back").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard_add_edit2.class, 5000));
		// The condition is never true, so RunUntil becomes a plain 200 ms wait for the screen to
		// refresh; its result is ignored.
		AppHarness.RunUntil(() -> false, 200);
		// The typed name must survive the trip to the device selector and back.
		assertEquals("Wake Up", ((EditText) AppHarness.Find("menu_wizard_add_edit_et_wizard_name")).getText().toString());
		// The counts trace the picks: Ceiling Lamp, Living AC and Bedroom Mood on make 3 On, and
		// Reading Lamp off makes 1 Off.
		assertTrue(AppHarness.Texts(Root()).contains("3 On"));
		assertTrue(AppHarness.Texts(Root()).contains("1 Off"));

		AppHarness.Find("menu_wizard_add_edit_btnt_yes").performClick();
		assertTrue(WaitLog("view 2034 "));
		String szLine = LogLine("view 2034 ");
		// The header carries the user and name, then 6:45 as 64500, the mask from days 1 and 5 and
		// the mode chosen at position 2; the bracketed rows after it hold the chosen device
		// states.
		assertTrue(szLine, szLine.contains("\"ADMIN\", \"Wake Up\", 1, 64500, \"A\", \"0100010\", \"Sleep\""));
		assertTrue(szLine, szLine.contains("[7, 1, 0, 10, 0, 0]"));
		assertTrue(szLine, szLine.contains("[2, 1, "));
		assertTrue(szLine, szLine.contains("[1, 1]") && szLine.contains("[2, 0]"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard.class, 5000));
		// After saving, the list screen requests the wizards again.
		assertTrue(WaitLog("view 2038 "));
	}

	@Test
	public void wizardIsModifiedFromItsLoadedStatesAndDeleted() throws Exception {
		Login();
		// in Chinese: the mode still goes to the controller by its name, not by its translation
		clsGlobal.SetLanguage("zh_CN");
		OpenWizards();
		// A long press on a wizard icon opens a popup whose item labels are looked up in the
		// current language through Kamus.
		IconOf("Leave Home", R.id.xstate_icon_main).performLongClick();
		ClickPopupItem(clsGlobal.Kamus("Modify"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard_add_edit2.class, 5000));
		// The counts come from the wizard's stored states, which load after the screen opens,
		// hence the wait: 4 devices on and 1 off.
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Texts(Root()).contains(String.format(clsGlobal.Kamus("Wizard On"), 4)), 5000));
		assertTrue(AppHarness.Texts(Root()).contains(String.format(clsGlobal.Kamus("Wizard Off"), 1)));
		AppHarness.Find("menu_wizard_add_edit_ll_device").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_device_selector.class, 5000));
		Idle();
		// The selector shows the loaded state with Reading Lamp's off box ticked; tapping it
		// removes that device from the wizard.
		assertTrue(((CheckBox) RowItem("lv_device_selector_list2", "Reading Lamp").findViewById(R.id.amazing_row_child_device_chk_chk_off)).isChecked());
		RowItem("lv_device_selector_list2", "Reading Lamp").findViewById(R.id.amazing_row_child_device_chk_chk_off).performClick();
		SelectorTab("A").performClick();
		assertTrue(AppHarness.Texts(RowItem("lv_device_selector_list2", "Living AC")).contains(clsGlobal.Kamus("Cool") + " 24°C"));
		AppHarness.Find("action_bar_back_title_btni_back").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard_add_edit2.class, 5000));
		Idle();
		assertTrue(AppHarness.Texts(Root()).contains(String.format(clsGlobal.Kamus("Wizard On"), 4)));
		// With Reading Lamp cleared, no Off count is shown at all, while the On count stays at 4.
		assertTrue(!AppHarness.Texts(Root()).contains(String.format(clsGlobal.Kamus("Wizard Off"), 1)));
		((EditText) AppHarness.Find("menu_wizard_add_edit_et_wizard_name")).setText("Away");
		AppHarness.Find("menu_wizard_add_edit_btnt_yes").performClick();
		assertTrue(WaitLog("view 2035 "));
		String szLine = LogLine("view 2035 ");
		// Unlike the add request, the modify line puts a number before the name, 3 here, and
		// carries the new name Away.
		assertTrue(szLine, szLine.contains("[3, \"Away\", 1, 120000, \"I\", \"0000000\", \"Security\", 1, "));
		assertTrue(szLine, szLine.contains("[7, 1, 1, 8, 2, 0]") && szLine.contains("[2, 1, 1, 80, 16, 1, "));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard.class, 5000));
		Idle();

		// the finger's long press opens the menu and does not also run the wizard
		AppHarness.TouchLongPress(IconOf("Movie Night", R.id.xstate_icon_main));
		assertFalse(Log().contains("view 25 "));
		ClickPopupItem(clsGlobal.Kamus("Delete"));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.Texts(dlg.getWindow().getDecorView()).contains("Movie Night"));
		// split gives one more piece for each occurrence of the prefix, so a count taken before
		// the delete lets the wait below detect a fresh list request.
		int iLists = Log().split("view 2038 ").length;
		dlg.findViewById(R.id.pop_up_delete_device_btnt_yes).performClick();
		assertTrue(WaitLog("view 2036 "));
		assertTrue(LogLine("view 2036 ").contains("[2]"));
		assertTrue(AppHarness.RunUntil(() -> Log().split("view 2038 ").length > iLists, 5000));
	}

	@Test
	public void wizardFailuresAreToldAndTheSaveCanBeRetried() throws Exception {
		Login();
		OpenWizards();
		// The test expects Good Morning to fail with a toast and Leave Home to get a busy reply
		// shown in an information dialog.
		IconOf("Good Morning", R.id.xstate_icon_main).performClick();
		assertTrue(AppHarness.RunUntil(() -> "Wizard failed, please try again".equals(ShadowToast.getTextOfLatestToast()), 5000));
		IconOf("Leave Home", R.id.xstate_icon_main).performClick();
		assertTrue(AppHarness.RunUntil(() -> InfoShown("The system is busy, please try again later"), 5000));
		// The busy dialog is dismissed so that it no longer counts as showing when later lookups
		// scan the shown dialogs.
		DialogWith(R.id.pop_up_information_txt_message).dismiss();

		IconOf("Good Morning", R.id.xstate_icon_main).performLongClick();
		ClickPopupItem("Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_delete_device_btnt_yes).performClick();
		assertTrue(AppHarness.RunUntil(() -> "Delete Wizard failed, please try again".equals(ShadowToast.getTextOfLatestToast()), 5000));

		AppHarness.Find("action_bar_back_title_add_btni_add").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard_add_edit2.class, 5000));
		Idle();
		AppHarness.Find("menu_wizard_add_edit_btnt_yes").performClick();
		// The empty-name check fires on the click itself, before any request, so the toast is read
		// without waiting.
		assertEquals("This field cannot be empty", ShadowToast.getTextOfLatestToast());
		((EditText) AppHarness.Find("menu_wizard_add_edit_et_wizard_name")).setText("Oops");
		// The outcome depends on the name: "Oops" is expected to fail the add and "Morning Tea" to
		// succeed, so the same screen serves for the retry.
		AppHarness.Find("menu_wizard_add_edit_btnt_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> "Add new Wizard failed, please try again".equals(ShadowToast.getTextOfLatestToast()), 5000));
		((EditText) AppHarness.Find("menu_wizard_add_edit_et_wizard_name")).setText("Morning Tea");
		AppHarness.Find("menu_wizard_add_edit_btnt_yes").performClick();
		// Success returns to the wizard list; the request is matched only by the quoted name.
		assertTrue(WaitLog("\"Morning Tea\""));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard.class, 5000));
		Idle();

		IconOf("Movie Night", R.id.xstate_icon_main).performLongClick();
		ClickPopupItem("Modify");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard_add_edit2.class, 5000));
		Idle();
		// Saving Movie Night unchanged is expected to fail as a modify, with its own toast text.
		AppHarness.Find("menu_wizard_add_edit_btnt_yes").performClick();
		assertTrue(AppHarness.RunUntil(() -> "Modify Wizard failed, please try again".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	// ---------------------------------------------------------------- device schedules

	@Test
	public void deviceSchedulesAreListedToggledDeletedAddedAndModified() throws Exception {
		Login();
		ClickRowText("lv_main_list", "Light");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		Idle();
		// Device icons sit under xstate_fl_icon instead of xstate_icon_main; their long-press
		// popup offers Schedule.
		IconOf("Ceiling Lamp", R.id.xstate_fl_icon).performLongClick();
		ClickPopupItem("Schedule");
		assertTrue(AppHarness.RunUntilScreen(frg_device_scheduler.class, 5000));
		// Opening the scheduler sends a 2099 request carrying [1], and the list then fills with
		// two schedules.
		assertTrue(WaitLog("view 2099 "));
		assertTrue(LogLine("view 2099 ").contains("[1]"));
		assertTrue(AppHarness.RunUntil(() -> ((android.widget.ListView) AppHarness.Find("device_scheduler_lv_schedule_list")).getAdapter().getCount() == 2, 5000));
		// Row texts are read in view order: the days, the time, then the state.
		assertEquals("[Everyday, 06:30 AM, On]", AppHarness.Texts(Row("device_scheduler_lv_schedule_list", 0)).toString());

		// Flipping row 1's switch sends that schedule again as a 2097 request, with its time
		// 230000 and the all-days mask "1111111".
		Row("device_scheduler_lv_schedule_list", 1).findViewById(R.id.row_device_scheduler_swt_on_off).performClick();
		assertTrue(WaitLog("view 2097 "));
		assertTrue(LogLine("view 2097 "), LogLine("view 2097 ").contains("[2, 1, 0, 230000, \"A\", \"1111111\"]"));
		// Deleting takes effect only after the confirmation yes; the request carries [1].
		Row("device_scheduler_lv_schedule_list", 0).findViewById(R.id.row_device_scheduler_img_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_confirmation_yes).performClick();
		assertTrue(WaitLog("view 2098 "));
		assertTrue(LogLine("view 2098 ").contains("[1]"));
		Idle();

		AppHarness.Find("device_scheduler_btnt_add").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_device_scheduler_add_edit.class, 5000));
		Idle();
		// On the new schedule both switches are flipped from their defaults before the time and
		// days are picked.
		AppHarness.Find("device_scheduler_add_edit_swt_on_off").performClick();
		AppHarness.Find("device_scheduler_add_edit_swt_active").performClick();
		AppHarness.Find("device_scheduler_add_edit_btni_repeat_time").performClick();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(7, 15);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Day 1 is picked by its checkbox and day 3 by its label, so both parts of a row must
		// toggle it; with 7:15 this gives 71500 and "0101000".
		Row("device_scheduler_add_edit_lv_days", 1).findViewById(R.id.row_days_chk_select).performClick();
		Row("device_scheduler_add_edit_lv_days", 3).findViewById(R.id.row_days_txt_day).performClick();
		AppHarness.Find("device_scheduler_add_edit_btnt_ok").performClick();
		assertTrue(WaitLog("view 2096 "));
		assertTrue(LogLine("view 2096 "), LogLine("view 2096 ").contains("[1, 1, 71500, \"A\", \"0101000\"]"));
		assertTrue(AppHarness.RunUntilScreen(frg_device_scheduler.class, 5000));
		// The list is read again after the add and still shows two rows.
		assertTrue(AppHarness.RunUntil(() -> ((android.widget.ListView) AppHarness.Find("device_scheduler_lv_schedule_list")).getAdapter().getCount() == 2, 5000));

		// Tapping row 0's time opens the everyday 06:30 schedule for editing, loaded with its
		// switch on.
		Row("device_scheduler_lv_schedule_list", 0).findViewById(R.id.row_device_scheduler_txt_time).performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_device_scheduler_add_edit.class, 5000));
		Idle();
		assertTrue(((CheckBox) AppHarness.Find("device_scheduler_add_edit_swt_on_off")).isChecked());
		AppHarness.Find("device_scheduler_add_edit_swt_on_off").performClick();
		// Unticking day 0 of the everyday mask gives "0111111", and 06:30 goes out as 63000.
		Row("device_scheduler_add_edit_lv_days", 0).findViewById(R.id.row_days_chk_select).performClick();
		AppHarness.Find("device_scheduler_add_edit_btnt_ok").performClick();
		// This polls because a 2097 line from the earlier switch flip is already in the log.
		assertTrue(AppHarness.RunUntil(() -> LogLine("view 2097 ").contains("[1, 1, 0, 63000, \"A\", \"0111111\"]"), 5000));
	}

	// ---------------------------------------------------------------- home modes

	@Test
	public void modesAreListedAddedModifiedAndOnlyOwnModesDeleted() throws Exception {
		Login();
		OpenSetting("setting_btni_mode", frg_menu_mode.class);
		// The four modes come from the mode list that Login waits for.
		assertTrue(AppHarness.Texts(AppHarness.Find("menu_mode_lv")).containsAll(java.util.Arrays.asList("Normal", "Sleep", "Security", "Away")));

		AppHarness.Find("action_bar_back_title_add_btni_add").performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		EditText et = (EditText) dlg.findViewById(R.id.pop_up_add_new_mode_et_name);
		// The add dialog proposes the default name Mode4, which is replaced by Party.
		assertEquals("Mode4", et.getText().toString());
		et.setText("Party");
		// Tapping the override label flips its checkbox; the add then goes out as ["Party", "A"].
		dlg.findViewById(R.id.pop_up_add_new_mode_txt_override).performClick();
		// Counted before the add so that the wait below sees the mode list being requested again.
		int iLists = Log().split("view 2014 ").length;
		dlg.findViewById(R.id.pop_up_add_new_mode_btnt_yes).performClick();
		assertTrue(WaitLog("view 2013 "));
		assertTrue(LogLine("view 2013 "), LogLine("view 2013 ").contains("[\"Party\", \"A\"]"));
		assertTrue(AppHarness.RunUntil(() -> Log().split("view 2014 ").length > iLists, 5000));
		Idle();

		IconOf("Security", R.id.xstate_icon_main).performLongClick();
		// Security offers Modify but no Delete, and its dialog locks the name and shows override
		// ticked.
		assertTrue(!PopupTexts().contains("Delete"));
		ClickPopupItem("Modify");
		dlg = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) dlg.findViewById(R.id.pop_up_add_new_mode_chk_override)).isChecked());
		assertTrue(!dlg.findViewById(R.id.pop_up_add_new_mode_et_name).isEnabled());
		// Flipping the ticked override box makes the modify go out as ["Security", "D"].
		dlg.findViewById(R.id.pop_up_add_new_mode_txt_override).performClick();
		dlg.findViewById(R.id.pop_up_add_new_mode_btnt_yes).performClick();
		assertTrue(WaitLog("view 2057 "));
		assertTrue(LogLine("view 2057 "), LogLine("view 2057 ").contains("[\"Security\", \"D\"]"));
		Idle();

		// Away, unlike Security, can be deleted; the confirmation dialog names it.
		IconOf("Away", R.id.xstate_icon_main).performLongClick();
		ClickPopupItem("Delete");
		dlg = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.Texts(dlg.getWindow().getDecorView()).contains("Away"));
		dlg.findViewById(R.id.pop_up_delete_device_btnt_yes).performClick();
		assertTrue(WaitLog("view 2015 "));
		assertTrue(LogLine("view 2015 "), LogLine("view 2015 ").contains("[\"Away\"]"));
	}

	// ---------------------------------------------------------------- sirens, buttons, door lock

	@Test
	public void sireneIsRenamedStoppedAndDeleted() throws Exception {
		Login();
		OpenSetting("setting_btni_sirene", frg_setting_sirene.class);
		// A plain tap on a siren icon opens its edit dialog, which handles both stopping and
		// renaming.
		IconOf("Hall Siren", R.id.xstate_fl_icon).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Stop sounding sends its own request at once, while the dialog stays open for the rename.
		dlg.findViewById(R.id.pop_up_edit_sirene_btnt_stop_sounding).performClick();
		assertTrue(WaitLog("view 19 "));
		assertTrue(LogLine("view 19 "), LogLine("view 19 ").contains("[17, 1]"));
		((EditText) dlg.findViewById(R.id.pop_up_edit_sirene_et_name)).setText("Hall Alarm");
		dlg.findViewById(R.id.pop_up_edit_sirene_btnt_yes).performClick();
		assertTrue(WaitLog("view 2004 "));
		// The rename request carries 17, the same value the stop request carried.
		assertTrue(LogLine("view 2004 "), LogLine("view 2004 ").contains("[17, \"Z\", \"Hall Alarm\", 1]"));
		Idle();
		// by the finger: the tap that ends the long press does not open the rename dialog
		AppHarness.TouchLongPress(IconOf("Hall Siren", R.id.xstate_fl_icon));
		// Delete then sends [17] after the confirmation.
		ClickPopupItem("Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_delete_device_btnt_yes).performClick();
		assertTrue(WaitLog("view 2003 "));
		assertTrue(LogLine("view 2003 ").contains("[17]"));
	}

	@Test
	public void multifunctionButtonSettingsAreReadAndSavedWithWizardSireneAndPanic() throws Exception {
		Login();
		OpenSetting("setting_btni_multifunction_button", frg_multifunction_button2.class);
		IconOf("Multifunction Button", R.id.xstate_fl_icon).performClick();
		// Opening the dialog sends a settings read (2049); the spinners fill only when the reply
		// arrives, hence the wait for wizard 1.
		assertTrue(WaitLog("view 2049 "));
		Dialog dlg = ShadowDialog.getLatestDialog();
		Spinner spnWizard = (Spinner) dlg.findViewById(R.id.pop_up_edit_multifunction_button_spn_wizard);
		Spinner spnSirene = (Spinner) dlg.findViewById(R.id.pop_up_edit_multifunction_button_spn_sirene);
		assertTrue(AppHarness.RunUntil(() -> Integer.valueOf(1).equals(spnWizard.getSelectedItem()), 5000));
		// Spinner items are raw numbers, so they are compared with boxed Integer values.
		assertEquals(17, spnSirene.getSelectedItem());
		((EditText) dlg.findViewById(R.id.pop_up_edit_multifunction_button_et_name)).setText("Door Button");
		spnWizard.setSelection(2);
		spnSirene.setSelection(1);
		// Yes sends two requests: the rename as 2004 and the settings as 2048, with wizard 2 taken
		// from spinner position 2.
		dlg.findViewById(R.id.pop_up_edit_multifunction_button_btnt_yes).performClick();
		assertTrue(WaitLog("view 2048 "));
		assertTrue(LogLine("view 2004 "), LogLine("view 2004 ").contains("[18, \"B\", \"Door Button\", 2]"));
		assertTrue(LogLine("view 2048 "), LogLine("view 2048 ").contains("[18, 2, \"A\", \"C\", \"127.0.0.1\", -5555]"));
		Idle();

		IconOf("Multifunction Button", R.id.xstate_fl_icon).performClick();
		// Waits for the settings read that this second open sends, counted across the whole log.
		assertTrue(AppHarness.RunUntil(() -> Log().split("view 2049 ").length > 3, 5000));
		Idle();
		// The edit dialog is found by its panic button; that button opens a second dialog showing
		// the panic settings as read back.
		DialogWith(R.id.pop_up_edit_multifunction_button_btnt_set_panic).findViewById(R.id.pop_up_edit_multifunction_button_btnt_set_panic).performClick();
		dlg = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) dlg.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_chk_panic_flag)).isChecked());
		assertEquals("C", ((Spinner) dlg.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_spn_panic_connection_type)).getSelectedItem());
		((Spinner) dlg.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_spn_panic_connection_type)).setSelection(1);
		EditText etAddress = (EditText) dlg.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_et_panic_address);
		assertEquals("127.0.0.1", etAddress.getText().toString());
		etAddress.setText("10.0.0.9");
		dlg.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_btnt_yes).performClick();
		// Saving the panic settings sends 2048 again with the new type and address, and with 17
		// last.
		assertTrue(AppHarness.RunUntil(() -> LogLine("view 2048 ").contains("[18, 1, \"A\", \"L\", \"10.0.0.9\", 17]"), 5000));

		// the controller tells that the button was pressed: its icon's identify mark flips
		Object objBefore = clsGlobal.dtDevice.Find(18).GetData("Recognize");
		// Recognize is captured first so that the wait can detect any change, whatever the values
		// are.
		AppHarness.Control("push 35 18|1");
		assertTrue(AppHarness.RunUntil(() -> !objBefore.equals(clsGlobal.dtDevice.Find(18).GetData("Recognize")), 5000));
	}

	@Test
	public void emergencyButtonPanicKeepsItsSirene() throws Exception {
		Login();
		OpenSetting("setting_btni_emergency_button", frg_emergency_button.class);
		// saved before the button's settings have come back: only the name goes out
		IconOf("Emergency Button", R.id.xstate_fl_icon).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		first.findViewById(R.id.pop_up_edit_multifunction_button_btnt_yes).performClick();
		assertTrue(WaitLog("view 2004 "));
		Idle();
		// No settings have arrived yet, so no 2048 line may follow the rename.
		assertFalse(Log().contains("view 2048 "));

		IconOf("Emergency Button", R.id.xstate_fl_icon).performClick();
		Spinner spnSirene = (Spinner) DialogWith(R.id.pop_up_edit_multifunction_button_spn_sirene).findViewById(R.id.pop_up_edit_multifunction_button_spn_sirene);
		// On the second open, the test waits until the settings reply sets the siren spinner to 17
		// before it opens the panic dialog.
		assertTrue(AppHarness.RunUntil(() -> Integer.valueOf(17).equals(spnSirene.getSelectedItem()), 5000));
		DialogWith(R.id.pop_up_edit_multifunction_button_btnt_set_panic).findViewById(R.id.pop_up_edit_multifunction_button_btnt_set_panic).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Flipping the panic box gives "D" in the third field, while siren 17 stays as the last
		// value.
		dlg.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_chk_panic_flag).performClick();
		dlg.findViewById(R.id.pop_up_edit_multifunction_button_as_panic_btnt_yes).performClick();
		assertTrue(WaitLog("view 2048 "));
		assertTrue(LogLine("view 2048 "), LogLine("view 2048 ").contains("[19, 1, \"D\", \"C\", \"127.0.0.1\", 17]"));
	}

	@Test
	public void doorLockNotifiesTheChosenSireneAndUsers() throws Exception {
		Login();
		OpenSetting("setting_btni_doorlock", frg_menu_device.class);
		// Door locks are listed on frg_menu_device; their popup offers Manage, which opens the
		// notification screen.
		IconOf("Front Door Lock", R.id.xstate_fl_icon).performLongClick();
		ClickPopupItem("Manage");
		assertTrue(AppHarness.RunUntilScreen(frg_doorlock_notif.class, 5000));
		Idle();
		Spinner spn = (Spinner) AppHarness.Find("doorlock_notif_spn_sirene");
		// There are two siren entries, and position 1 is expected to go out as 17.
		assertEquals(2, spn.getAdapter().getCount());
		spn.setSelection(1);
		// User 0 is picked by its checkbox and user 2 by tapping the name, which gives ADMIN and
		// mary.
		Row("doorlock_notif_lv", 0).findViewById(R.id.row_doorlock_notif_chk_select).performClick();
		Row("doorlock_notif_lv", 2).findViewById(R.id.row_doorlock_notif_txt_username).performClick();
		AppHarness.Find("doorlock_notif_btnt_apply").performClick();
		assertTrue(WaitLog("view 2115 "));
		assertTrue(LogLine("view 2115 "), LogLine("view 2115 ").contains("[14, 17, 2, [[\"ADMIN\"], [\"mary\"]]]"));
		// Apply returns to the device list.
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
	}

	// ---------------------------------------------------------------- GPS

	@Test
	public void homeIsSetHereAndTheGpsSettingsAreSavedReadBackAndActivated() throws Exception {
		Login();
		OpenSetting("setting_btni_gps", frg_setting_gps.class);
		// without a position the phone asks for the GPS; with one, home is set there
		AppHarness.Find("setting_gps_btnt_set_my_home").performClick();
		// Locate must come after this tap: with no position known yet, the information dialog
		// appears.
		Dialog dlg = DialogWith(R.id.pop_up_information_txt_message);
		assertTrue(AppHarness.Texts(dlg.getWindow().getDecorView()).contains("Please turn on you GPS"));
		dlg.dismiss();
		Locate(-6.25, 106.85);
		AppHarness.Find("setting_gps_btnt_set_my_home").performClick();
		assertTrue(WaitLog("view 2078 "));
		// The first save from frg_setting_gps carries only the position, with default settings and
		// an empty user list, and then opens frg_setting_gps2.
		assertTrue(LogLine("view 2078 "), LogLine("view 2078 ").contains("[-6.25, 106.85, 0, -1, 0, -1, 0, []]"));
		assertTrue(AppHarness.RunUntilScreen(frg_setting_gps2.class, 5000));

		// read back: on, 100 closer with Good Morning, 500 further with Leave Home, john within 3 km tells ADMIN
		EditText etCloser = (EditText) AppHarness.Find("setting_gps2_et_distance_closer");
		// The read-back arrives asynchronously, so the first field is polled; once it shows, the
		// other fields are read directly.
		assertTrue(AppHarness.RunUntil(() -> "100".equals(etCloser.getText().toString()), 5000));
		assertTrue(((CheckBox) AppHarness.Find("setting_gps2_chk_turn_on")).isChecked());
		assertEquals("500", ((EditText) AppHarness.Find("setting_gps2_et_distance_further")).getText().toString());
		// Wizard spinners hold numbers, so autoboxed ints match them.
		assertEquals(1, ((Spinner) AppHarness.Find("setting_gps2_spn_wizard_closer")).getSelectedItem());
		assertEquals(3, ((Spinner) AppHarness.Find("setting_gps2_spn_wizard_further")).getSelectedItem());
		// User rows are found by their tag, which is the user name.
		View vJohn = AppHarness.Find("setting_gps2_ll_user_list").findViewWithTag("john");
		assertEquals("3", ((EditText) vJohn.findViewById(R.id.row_setting_gps2_et_distance)).getText().toString());
		assertEquals("ADMIN", ((Spinner) vJohn.findViewById(R.id.row_setting_gps2_spn_user_to)).getSelectedItem());

		// The edits are closer 200, the further wizard at position 2, and mary at 5 reporting to
		// john at position 1; the request lists every user row in order.
		etCloser.setText("200");
		((Spinner) AppHarness.Find("setting_gps2_spn_wizard_further")).setSelection(2);
		View vMary = AppHarness.Find("setting_gps2_ll_user_list").findViewWithTag("mary");
		((EditText) vMary.findViewById(R.id.row_setting_gps2_et_distance)).setText("5");
		((Spinner) vMary.findViewById(R.id.row_setting_gps2_spn_user_to)).setSelection(1);
		// Counted before saving so that the later settings read can be detected.
		int iReads = Log().split("view 2077 ").length;
		AppHarness.Find("setting_gps2_btnt_set_my_home").performClick();
		// This polls because an earlier 2078 line with the first values is already logged.
		assertTrue(AppHarness.RunUntil(() -> LogLine("view 2078 ").contains("[-6.25, 106.85, 200, 1, 500, 2, 2, [[\"john\", 3, \"ADMIN\"], [\"mary\", 5, \"john\"]]]"), 5000));
		assertTrue(AppHarness.RunUntil(() -> "Success".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(AppHarness.RunUntil(() -> Log().split("view 2077 ").length > iReads, 5000));
		// the fields show again what the controller holds
		assertTrue(AppHarness.RunUntil(() -> "100".equals(etCloser.getText().toString()), 5000));

		// Unticking turn on sends ["N"] at once, without the save button, and hides the settings
		// block.
		AppHarness.Find("setting_gps2_chk_turn_on").performClick();
		assertTrue(AppHarness.RunUntil(() -> LogLine("view 2080 ").contains("[\"N\"]"), 5000));
		assertEquals(View.GONE, AppHarness.Find("setting_gps2_ll_hide").getVisibility());
	}

	@Test
	public void leavingTheGpsSettingsThatTheControllerHasNotSentSavesNothing() throws Exception {
		Login();
		OpenSetting("setting_btni_gps", frg_setting_gps.class);
		Locate(-6.25, 106.85);
		// The map gives the harness's reply for each view number; removing 2077 leaves the read
		// unanswered, and the finally block puts it back even if an assertion fails.
		java.util.Map<Integer, standin.HomeData.Table> views = AppHarness.StandinViews();
		standin.HomeData.Table t = views.remove(2077);
		try {
			int iReads = Log().split("view 2077 ").length;
			AppHarness.Find("setting_gps_btnt_set_my_home").performClick();
			assertTrue(AppHarness.RunUntilScreen(frg_setting_gps2.class, 5000));
			assertTrue(AppHarness.RunUntil(() -> Log().split("view 2077 ").length > iReads, 5000));
			// A 300 ms wait while the read is still unanswered.
			AppHarness.RunUntil(() -> false, 300);
		} finally {
			views.put(2077, t);
		}
		int iSaves = Log().split("view 2078 ").length;
		// Back is called on the active fragment directly; because no settings were received,
		// leaving must send no 2078 save.
		clsGlobal.ActiveFragment.OnActionBarBack();
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
		assertEquals(iSaves, Log().split("view 2078 ").length);
	}

	@Test
	public void presenceIsReportedEveryMinuteOnlyByTheUsersItIsActivatedFor() throws Exception {
		// The position is set before login so that presence reports can carry it.
		Locate(-6.3, 106.9);
		AppHarness.Hosts();
		AppHarness.ClearLog();
		AppHarness.LoggedIn("mary", "5678");
		// mary's settings read is awaited, then one more second passes, and mary must send no 2079
		// presence in that time.
		AppHarness.RunUntil(() -> Log().contains("view 2077 "), 5000);
		AppHarness.RunUntil(() -> false, 1000);
		assertTrue(!Log().contains("view 2079 "));
		// Stop ends mary's session before john logs in.
		AppHarness.Stop();

		AppHarness.LoggedIn("john", "1234");
		assertTrue(WaitLog("view 2079 "));
		assertTrue(LogLine("view 2079 "), LogLine("view 2079 ").contains("[-6.3, 106.9, \"john\"]"));
		// Moving the main looper clock forward by 61 s passes the one-minute period, so a second
		// 2079 line appears and split yields more than two pieces.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		assertTrue(AppHarness.RunUntil(() -> Log().split("view 2079 ").length > 2, 5000));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as ADMIN and starts reading what the controller stand-in receives. */
	private static act_main Login() throws Exception {
		AppHarness.Hosts();
		AppHarness.ClearLog();
		act_main a = AppHarness.LoggedIn("ADMIN", "admin");
		// Waits up to 10 s, without asserting, until templates, devices and modes have all loaded,
		// so the tests see filled lists.
		AppHarness.RunUntil(() -> clsGlobal.dtTemplate.Count() > 0 && clsGlobal.dtDevice.Count() > 0
				&& clsMgrMode.GetInstance().dtMode.Count() > 0, 10000);
		return a;
	}

	private static void OpenWizards() {
		// The Wizard row text is looked up through Kamus, so the menu is found in any language.
		ClickRowText("lv_main_list", clsGlobal.Kamus("Wizard"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_wizard.class, 5000));
		AppHarness.RunUntil(() -> false, 300);
	}

	/** Puts the phone at a place, as its GPS last knew it. */
	private static void Locate(double dLatitude, double dLongitude) {
		// Enables the GPS provider and sets its last known location on the shadow LocationManager;
		// the position stays the same until Locate is called again.
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location loc = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		loc.setLatitude(dLatitude);
		loc.setLongitude(dLongitude);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, loc);
	}

	/** Opens frg_setting from the main menu, then the screen behind one of its buttons. */
	private static void OpenSetting(String szButton, Class<?> screen) {
		ClickRowText("lv_main_list", "Settings");
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
		Idle();
		AppHarness.Find(szButton).performClick();
		assertTrue(AppHarness.RunUntilScreen(screen, 5000));
		// The fixed 300 ms wait lets the new screen draw before the tests look up its views.
		AppHarness.RunUntil(() -> false, 300);
	}

	/** The latest dialog shown that holds a view with the id. */
	private static Dialog DialogWith(int iId) {
		// Scans every dialog ever shown and keeps the last one that is still showing and holds the
		// id, so a newer match overrides an older one; if none is found, the test fails.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(iId) != null)
				found = d;
		if (found == null)
			throw new AssertionError("no dialog with " + iId);
		return found;
	}

	/** Whether an information dialog showing the text is open. */
	private static boolean InfoShown(String szText) {
		// Compares the exact message text; dialogs without the information text view are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.pop_up_information_txt_message) != null
					&& szText.equals(((TextView) d.findViewById(R.id.pop_up_information_txt_message)).getText().toString()))
				return true;
		return false;
	}

	private static java.util.List<String> PopupTexts() {
		// Reads the latest popup window recorded by the shadow application; its texts come in view
		// order.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return AppHarness.Texts(pw.getContentView());
	}

	private static void Idle() {
		// Runs the tasks queued on the paused main looper that are due now, without moving the
		// clock.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View Root() {
		// The activity's decor view holds every screen, so text searches cover the whole window.
		return clsGlobal.actMain.getWindow().getDecorView();
	}

	/** Clicks the text in the row of a list that shows it, drawn by the list's adapter (rows past the screen too). */
	private static void ClickRowText(String szList, String szText) {
		android.widget.ListView lv = (android.widget.ListView) AppHarness.Find(szList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows off screen
			// are found too; the first row holding the text wins.
			View v = FindText(lv.getAdapter().getView(i, null, lv), szText);
			if (v != null) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no row with " + szText + " in " + szList);
	}

	/** Row i of a list, drawn by the list's adapter. */
	private static View Row(String szList, int i) {
		android.widget.ListView lv = (android.widget.ListView) AppHarness.Find(szList);
		// Passing null as the convertView makes the adapter inflate a new row on each call, so two
		// calls return two different views.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The item (icon, name, ticks) named szName in an amazing list, drawn by the list's adapter. */
	private static View RowItem(String szList, String szName) {
		android.widget.ListView lv = (android.widget.ListView) AppHarness.Find(szList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = FindText(lv.getAdapter().getView(i, null, lv), szName);
			if (v != null)
				return (View) v.getParent();
		}
		throw new AssertionError("no item " + szName + " in " + szList);
	}

	/** The device type tab of frg_device_selector. */
	private static View SelectorTab(String szType) {
		ViewGroup ll = (ViewGroup) AppHarness.Find("device_selector_ll_menu");
		for (int i = 0; i < ll.getChildCount(); i++) {
			View v = ll.getChildAt(i).findViewById(R.id.child_device_selector_ll_main);
			// Each tab stores its type as a tag keyed by the tab's own view id.
			if (szType.equals(v.getTag(v.getId())))
				return v;
		}
		throw new AssertionError("no tab " + szType);
	}

	/** The view with the id beside the text szName (the icon of a list item). */
	private static View IconOf(String szName, int iId) {
		View v = FindText(Root(), szName);
		if (v == null)
			throw new AssertionError("no item " + szName + " in " + AppHarness.Texts(Root()));
		// The first view showing the name anywhere in the window is used, and the id is looked up
		// under its parent, so a name shown twice picks its first occurrence.
		return ((View) v.getParent()).findViewById(iId);
	}

}
