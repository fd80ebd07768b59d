/*
 * Drives the main activity through its sensor screens and the energy information of a lamp or
 * socket, then checks both what appears on screen and what requests the app queued. Each test logs
 * in through AppHarness, clicks or taps real views, and waits with AppHarness.RunUntil or
 * RunUntilScreen for pushes and replies to be handled. Sent reads requests back from the data
 * managers in clsGlobal.vecDMDistribution, leaving out any that existed before the test started,
 * and Show turns their parameters into bracketed strings. Text, Cell, Icon and Popup find views by
 * the text they show, so they only work once that text is on screen.
 */
package com.evnetec.cn.smarthomeclientzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sensors (list, rename/move, delete, reset/identify, what each state does per mode, history,
 * temperature, alarm push) and the energy information of a lamp or socket, run through
 * act_main against the controller stand-in. What the app sent is read from the requests its data
 * managers keep (mapKeys), what it shows from the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorsEnergyTest {

	/** Spinners report a selection on their next layout, as on a device, not inside setSelection. */
	@Before
	public void setUp() {
		// Set before the activity is built so every spinner in the test uses this selection
		// behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Snapshot of the managers that already exist, so Sent later reports only requests made
		// during this test.
		liOld = new ArrayList<>(clsGlobal.vecDMDistribution);
	}

	/** Managers left by an earlier test's last screen (its activity is not torn down). */
	static List<clsDataManager> liOld = new ArrayList<>();

	@After
	public void tearDown() {
		// Stops the harness first and clears the spinner property afterwards, so the next test
		// starts with its own setting.
		AppHarness.Stop();
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	// ------------------------------------------------------------------ sensors

	@Test
	public void sensorsAreListedByRoomThenRenamedMovedDeletedResetAndIdentified() throws Exception {
		OpenSensors("ADMIN", "admin");
		// Each room is followed by its sensors, so this order checks both the grouping and the
		// order within each room.
		assertEquals(Arrays.asList("Living Room", "Hall Motion", "Front Door Contact", "Bedroom", "Bedroom Climate",
				"Window Vibration", "Kitchen", "Kitchen Smoke", "Kitchen Gas"), AppHarness.Texts(Root()).subList(0, 9));
		// state 1 lights the on mark; LowBatt 1 shows the emptiest battery
		assertEquals(View.VISIBLE, Cell("Hall Motion", R.id.xstate_icon_on).findViewById(R.id.xstate_icon_on).getVisibility());
		assertEquals(View.INVISIBLE, Cell("Front Door Contact", R.id.xstate_icon_on).findViewById(R.id.xstate_icon_on).getVisibility());
		assertEquals(clsGlobal.GetImageId(R.drawable.batt_0), Battery("Front Door Contact"));
		// a state push (2058) redraws the sensor
		AppHarness.Control("push 2058 205 | 1 | 0");
		// The push only gets drawn after the looper has handled it, so this polls for up to 5000
		// ms instead of asserting at once.
		assertTrue(AppHarness.RunUntil(() -> Battery("Front Door Contact") == clsGlobal.GetImageId(R.drawable.batt_4), 5000));
		assertEquals(View.VISIBLE, Cell("Front Door Contact", R.id.xstate_icon_on).findViewById(R.id.xstate_icon_on).getVisibility());

		Click(Icon("Hall Motion"));
		Popup("Rename");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Hall Motion", ((TextView) d.findViewById(R.id.pop_up_add_new_device_et_name)).getText().toString());
		((TextView) d.findViewById(R.id.pop_up_add_new_device_et_name)).setText("Hall PIR");
		((Spinner) d.findViewById(R.id.pop_up_add_new_device_spn_room)).setSelection(1);
		Click(d.findViewById(R.id.pop_up_add_new_device_btnt_yes));
		// Index 1 of the room spinner is the room that goes into the rename request, next to the
		// new name.
		assertEquals("[[[203, Hall PIR, 2]]]", Sent(2018).toString());

		Click(Icon("Kitchen Gas"));
		Popup("Delete");
		// Delete first shows a second dialog listing the linked device. Texts reads that dialog's
		// own decor view because it is not inside Root.
		assertTrue(AppHarness.RunUntil(() -> ShadowDialog.getLatestDialog() != d
				&& AppHarness.Texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Ceiling Lamp at Living Room"), 5000));
		// Nothing is sent until the confirmation is accepted.
		assertTrue(Sent(2017).isEmpty());
		Click(ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_delete_device2_btnt_yes));
		assertEquals("[[[202]]]", Sent(2017).toString());

		Click(Icon("Kitchen Gas"));
		Popup("Identify");
		assertEquals("[[[202]]]", Sent(2072).toString());
		// The identify mark stays hidden after the request and only appears once push 2056 names
		// the sensor.
		assertEquals(View.INVISIBLE, Cell("Kitchen Gas", R.id.xstate_icon_recognize).findViewById(R.id.xstate_icon_recognize).getVisibility());
		AppHarness.Control("push 2056 202");
		assertTrue(AppHarness.RunUntil(() -> Cell("Kitchen Gas", R.id.xstate_icon_recognize)
				.findViewById(R.id.xstate_icon_recognize).getVisibility() == View.VISIBLE, 5000));
		Click(Icon("Kitchen Gas"));
		Popup("Reset");
		// Reset also waits for a confirmation before its request goes out.
		assertTrue(Sent(2073).isEmpty());
		Click(ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_confirmation_yes));
		assertEquals("[[[202]]]", Sent(2073).toString());
	}

	@Test
	public void eachModeShowsWhatTheSensorStatesDoAndSavesEachPart() throws Exception {
		OpenSensors("ADMIN", "admin");
		Click(Icon("Hall Motion"));
		Popup("Manage");
		List<String> liShown = Arrays.asList("Normal", "On : 4/4 - Off : 0/0", "Notification : 2/2", "Record : 1/1 - SnapShot : 0/0",
				"Panic : Hall Siren/Hall Siren", "Motion Sensor", "Living Room");
		// The assertion message carries the current screen texts, so a failure shows what was
		// actually displayed.
		assertTrue(AppHarness.Texts(Root()).toString(), AppHarness.RunUntil(() -> AppHarness.Texts(Root()).containsAll(liShown), 5000));

		Click(AppHarness.Find("row_menu_sensor_edit2_txt_mode_name"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_sensor_edit3.class, 5000));
		List<String> t = AppHarness.Texts(Root());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("Mode : Normal", "4 On", "0 Off", "2 User", "1 Record", "Hall Siren")));

		// devices to switch: the Ceiling Lamp goes from on to off
		Click(AppHarness.Find("menu_sensor_edit3_ll_device"));
		assertTrue(AppHarness.RunUntilScreen(frg_device_selector.class, 5000));
		// Ticking the off box of the lamp moves it from the on side to the off side of this mode.
		Click(Cell("Ceiling Lamp", R.id.amazing_row_child_device_chk_chk_off).findViewById(R.id.amazing_row_child_device_chk_chk_off));
		Back(frg_menu_sensor_edit3.class);
		// Only the start and the end of the request are asserted; its middle part is not checked.
		assertTrue(Sent(2043).toString(), Sent(2043).get(0).startsWith("[[203, Normal, 1, "));
		assertTrue(Sent(2043).toString(), Sent(2043).get(0).endsWith(", 2, [[1, 0], [17, 1]], -1]]"));

		// users to notify: Mary on the 3rd level (ADMIN is on the 1st, John on the 2nd)
		Click(AppHarness.Find("menu_sensor_edit3_ll_notification"));
		assertTrue(AppHarness.RunUntilScreen(frg_mode_notification.class, 5000));
		Click(AppHarness.Find("mode_notification_btnt_3"));
		// After level 3 is chosen, the user from level 2 is no longer a visible row, so Text finds
		// nothing.
		assertNull(Text(Root(), "John Doe"));
		Click(Cell("Mary Doe", R.id.mode_notification_row_chk_select).findViewById(R.id.mode_notification_row_chk_select));
		Back(frg_menu_sensor_edit3.class);
		assertEquals("[[[203, Normal, 1, 1, [[ADMIN]], 1, [[john]], 1, [[mary]], 0, [], 0, []]]]", Sent(2033).toString());

		// camera: a snapshot into the slot the camera offers (slots 1 and 3 are free)
		Click(AppHarness.Find("menu_sensor_edit3_ll_camera"));
		assertTrue(AppHarness.RunUntilScreen(frg_camera_selector.class, 5000));
		Click(Cell("Front Camera", R.id.amazing_row_child_device_chk_chk_off).findViewById(R.id.amazing_row_child_device_chk_chk_off));
		Spinner spn = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_cam_record_spn_position);
		// The slot spinner is filled only after the camera's reply, and selection index 2 becomes
		// slot 3 in the request below.
		assertTrue(AppHarness.RunUntil(() -> spn.getCount() == 3, 5000));
		spn.setSelection(2);
		Click(ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_cam_record_btnt_yes));
		Back(frg_menu_sensor_edit3.class);
		assertEquals("[[[203, Normal, 1, 1, [[13, 2, 0, 3]]]]]", Sent(2068).toString());

		// panic: siren and security agent
		Click(AppHarness.Find("menu_sensor_edit3_ll_mfb"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Hall Siren", ((TextView) ((Spinner) d.findViewById(R.id.pop_up_sensor_panic_spn)).getSelectedView()
				.findViewById(R.id.custom_image_spinner_txt_main)).getText().toString());
		((TextView) d.findViewById(R.id.pop_up_sensor_panic_et_security_agent)).setText("Guard");
		Click(d.findViewById(R.id.pop_up_sensor_panic_btnt_yes));
		// The security agent text is sent as typed, after the siren's id.
		assertEquals("[[[203, Normal, 1, 17, Guard]]]", Sent(2090).toString());
	}

	@Test
	public void snapshotChosenBeforeTheCameraAnswersGoesToNoSlot() throws Exception {
		OpenSensors("ADMIN", "admin");
		Click(Icon("Hall Motion"));
		Popup("Manage");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_sensor_edit2.class, 5000));
		Click(AppHarness.Find("row_menu_sensor_edit2_txt_mode_name"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_sensor_edit3.class, 5000));
		Click(AppHarness.Find("menu_sensor_edit3_ll_camera"));
		assertTrue(AppHarness.RunUntilScreen(frg_camera_selector.class, 5000));
		// no looper turn between the tick and Yes: the camera detail (40) has not been handled
		Cell("Front Camera", R.id.amazing_row_child_device_chk_chk_off).findViewById(R.id.amazing_row_child_device_chk_chk_off).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_cam_record_btnt_yes).performClick();
		Back(frg_menu_sensor_edit3.class);
		assertEquals("[[[203, Normal, 1, 1, [[13, 2, 0, 0]]]]]", Sent(2068).toString());
	}

	@Test
	public void temperatureShowsInCelsiusOrFahrenheitAndSavesCriticalAndTarget() throws Exception {
		OpenSensors("ADMIN", "admin");
		Click(Icon("Bedroom Climate"));
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "24.5°C") != null, 5000));
		// The screen shows critical 35.0°C, target 22.0°C and humidity 55.0%, each read alongside
		// the 24.5°C reading.
		assertTrue(AppHarness.Texts(Root()).containsAll(Arrays.asList("35.0°C", "22.0°C", "55.0%")));
		// 245 tenths of a degree lie in the green band, 20 to 25 °C
		assertEquals(clsGlobal.GetThemeColorId(R.color.temperature_green),
				((ColorDrawable) AppHarness.Find("sensor_temperature_ll_header").getBackground()).getColor());
		Click(AppHarness.Find("action_bar_back_title_celcfarh_chk_celcfarh"));
		// Each value is converted with °F = °C × 9/5 + 32. For example, 24.5 × 1.8 + 32 = 76.1 and
		// 35 × 1.8 + 32 = 95.0.
		assertTrue(AppHarness.Texts(Root()).containsAll(Arrays.asList("76.1°F", "95.0°F", "71.6°F")));
		Click(AppHarness.Find("sensor_temperature_btni_refresh"));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "76.3°F") != null && Text(Root(), "54.0%") != null, 5000));

		// the critical screen opens in Fahrenheit too; 104 °F is saved as 400 tenths of a degree Celsius
		Click(AppHarness.Find("sensor_temperature_ll_critical"));
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature_critical.class, 5000));
		TextView et = (TextView) AppHarness.Find("sensor_temperature_critical_et_temperature");
		// The field opens in the unit the previous screen was using, so it shows 95.0 and not
		// 35.0.
		assertTrue(AppHarness.RunUntil(() -> et.getText().toString().equals("95.0"), 5000));
		et.setText("104");
		// The request is checked right after performClick, with no looper turn, so it must already
		// be queued during the click.
		AppHarness.Find("sensor_temperature_critical_btnt_yes").performClick();
		// The typed Fahrenheit is saved in tenths of °C: (104 − 32) × 5/9 = 40.0 °C, which is sent
		// as 400.
		assertEquals("[[[204, 400, 3, 1, [[ADMIN]]]]]", Sent(2122).toString());
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature.class, 5000));

		Click(AppHarness.Find("sensor_temperature_ll_target"));
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature_target.class, 5000));
		TextView et2 = (TextView) AppHarness.Find("sensor_temperature_target_et_temperature");
		assertTrue(AppHarness.RunUntil(() -> et2.getText().toString().equals("71.6"), 5000));
		et2.setText("77");
		AppHarness.Find("sensor_temperature_target_btnt_yes").performClick();
		// (77 − 32) × 5/9 = 25.0 °C, which is sent as 250.
		assertEquals("[[[204, 250, 1]]]", Sent(2121).toString());
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "76.1°F") != null, 5000));

		// a reading below zero is kept, so switching the unit shows it and not the older one
		clsDataTable dt = new clsDataTable();
		clsDataTable.DataRow dr = dt.NewRow();
		dr.SetData("Temperature", (short) -50);
		dr.SetData("Humidity", (short) 550);
		dt.AddRows(dr);
		Message msg = Message.obtain();
		msg.what = 2123;
		msg.obj = dt;
		((frg_sensor_temperature) clsGlobal.ActiveFragment).HandleMsg(msg);
		assertNotNull(Text(Root(), "23.0°F"));
		Click(AppHarness.Find("action_bar_back_title_celcfarh_chk_celcfarh"));
		// Switching back to Celsius shows the new negative reading, not the 24.5 that was shown
		// earlier.
		assertNotNull(Text(Root(), "-5.0°C"));
	}

	@Test
	public void temperatureOutsideTheRangeOfItsUnitIsRefused() throws Exception {
		OpenSensors("ADMIN", "admin");
		Click(Icon("Bedroom Climate"));
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature.class, 5000));
		Click(AppHarness.Find("sensor_temperature_ll_critical"));
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature_critical.class, 5000));
		TextView et = (TextView) AppHarness.Find("sensor_temperature_critical_et_temperature");
		assertTrue(AppHarness.RunUntil(() -> et.getText().toString().equals("35.0"), 5000));
		et.setText("101");
		Click(AppHarness.Find("sensor_temperature_critical_btnt_yes"));
		// 101 is refused in Celsius with one message, and an empty field gets a different one.
		assertEquals(clsGlobal.Kamus("Err00060"), ShadowToast.getTextOfLatestToast());
		et.setText("");
		Click(AppHarness.Find("sensor_temperature_critical_btnt_yes"));
		assertEquals(clsGlobal.Kamus("Err00015"), ShadowToast.getTextOfLatestToast());
		// in Fahrenheit 101 is allowed, 213 is not
		Click(AppHarness.Find("action_bar_back_title_celcfarh_chk_celcfarh"));
		et.setText("213");
		// The toast is cleared first because the earlier 101 refusal showed the same text, so
		// without this the assertion could pass on the old toast.
		ShadowToast.reset();
		Click(AppHarness.Find("sensor_temperature_critical_btnt_yes"));
		assertEquals(clsGlobal.Kamus("Err00060"), ShadowToast.getTextOfLatestToast());
		// No refused value has produced a request so far.
		assertTrue(Sent(2122).isEmpty());
		et.setText("101");
		AppHarness.Find("sensor_temperature_critical_btnt_yes").performClick();
		// (101 − 32) × 5/9 = 38.33 °C, which is saved as 383 tenths.
		assertEquals("[[[204, 383, 3, 1, [[ADMIN]]]]]", Sent(2122).toString());
	}

	@Test
	public void historyComesInPagesOfOneHundred() throws Exception {
		OpenSensors("ADMIN", "admin");
		Click(Icon("Kitchen Gas"));
		Popup("Manage");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_sensor_edit2.class, 5000));
		Click(AppHarness.Find("menu_sensor_edit2_btnt_history"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_sensor_history.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "2026-12-17 07:45:10") != null, 5000));
		View more = AppHarness.Find("menu_sensor_history_btnt_more");
		// The first page is asked for from sequence 0. The button stays disabled because that
		// reply is shorter than a full page.
		assertEquals("[[[202, 0]]]", Sent(2075).toString());
		assertFalse(more.isEnabled());

		// a full page of 100 lets the user ask for the next one, after the last Sequence
		frg_menu_sensor_history f = (frg_menu_sensor_history) clsGlobal.ActiveFragment;
		// Replying with 100 rows numbered 500 down to 401 leaves exactly those 100 rows in the
		// table and enables the button.
		f.HandleMsg(HistoryPage(20001, 500, 100));
		assertTrue(more.isEnabled());
		assertEquals(100, f.dm2075_History.dtData.Count());
		Click(more);
		// The next page is asked for from 401, the lowest Sequence held.
		assertTrue(Sent(2075).toString(), Sent(2075).contains("[[202, 401]]"));
		// The reply adds 3 rows, making 103. Because that page is short, the button is disabled
		// again.
		assertTrue(AppHarness.RunUntil(() -> f.dm2075_History.dtData.Count() == 103, 5000));
		assertFalse(more.isEnabled());
	}

	@Test
	public void sensorAlarmPushShowsItsDialog() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		Dialog before = ShadowDialog.getLatestDialog();
		AppHarness.Control("push 2042");
		assertTrue(AppHarness.RunUntil(() -> ShadowDialog.getLatestDialog() != before, 5000));
		// The message has the alarm time on its first line, then room, sensor name and the text
		// from clsGlobal.Kamus.
		assertEquals("17 Dec 2026 12:00:00\nKitchen - Kitchen Smoke : " + clsGlobal.Kamus("Info00079"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_up_information_txt_message)).getText().toString());
	}

	@Test
	public void onlyAdminGetsTheSensorMenusButAnyoneSeesTheTemperature() throws Exception {
		OpenSensors("john", "1234");
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Click(Icon("Hall Motion"));
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// For a user who is not admin, a click opens no new quick action menu: either none exists,
		// it is the earlier one, or it is not showing.
		assertTrue(pw == before || pw == null || !pw.isShowing());
		Click(Icon("Bedroom Climate"));
		assertTrue(AppHarness.RunUntilScreen(frg_sensor_temperature.class, 5000));
	}

	@Test
	public void vibrationSensorHasOnlyTheActivateSide() throws Exception {
		OpenSensors("ADMIN", "admin");
		Click(Icon("Window Vibration"));
		Popup("Manage");
		// This sensor shows single counts with no second figure after a slash, unlike the motion
		// sensor.
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "On : 4 - Off : 0") != null && Text(Root(), "Panic : Hall Siren") != null, 5000));
		Click(AppHarness.Find("row_menu_sensor_edit2_txt_mode_name"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_sensor_edit3.class, 5000));
		// The deactivate section is removed from the layout, not just hidden.
		assertEquals(View.GONE, AppHarness.Find("menu_sensor_edit3_ll_deactivate").getVisibility());
	}

	// ------------------------------------------------------------------ energy information

	@Test
	public void energyInformationOfAMeteringSocket() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		Click(Text(Root(), clsGlobal.Kamus("Socket")));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "Heater Socket") != null, 5000));
		// The quick action menu of a device opens on a long click.
		Icon("Heater Socket").performLongClick();
		Popup("Info");
		assertTrue(AppHarness.RunUntilScreen(frg_info.class, 5000));
		frg_info fi = (frg_info) clsGlobal.ActiveFragment;
		// type P reads through 2124: watt, consumption, voltage and current; the chart opens by hour
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "220.0 V/0.16 A") != null && fi.dtChart.Count() == 6, 5000));
		assertTrue(AppHarness.Texts(Root()).containsAll(Arrays.asList("35.5 W", "12.75 kwH", clsGlobal.Kamus("Hchart"))));
		assertEquals("[[[5]]]", Sent(1008).toString());
		// The chart is one child view of llChart.
		assertEquals(1, fi.llChart.getChildCount());

		// live pushes
		AppHarness.Control("push 1009");
		AppHarness.Control("push 1010");
		AppHarness.Control("push 1011");
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Texts(Root()).containsAll(Arrays.asList("221.5 V", "0.18 A", "39.8 W")), 5000));

		// by day, week and month
		for (String p : new String[] { "D", "W", "M" }) {
			// Selecting by index in liPeriod goes through the real spinner selection switched on
			// in setUp.
			fi.spnPeriod.setSelection(fi.liPeriod.indexOf(p));
			// The month view has 4 rows; the day and week views have 7.
			int rows = p.equals("M") ? 4 : 7;
			assertTrue(p, AppHarness.RunUntil(() -> fi.dtChart.Count() == rows && fi.llChart.getChildCount() == 1, 5000));
			// Each period is requested with the device id followed by the period letter.
			assertTrue(Sent(2081).contains("[5, " + p + "]"));
		}

		Click(AppHarness.Find("info_btnt_set_watt"));
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog is pre-filled with the current watt value.
		assertEquals("35.5", ((TextView) d.findViewById(R.id.pop_up_edittext_et)).getText().toString());
		((TextView) d.findViewById(R.id.pop_up_edittext_et)).setText("60");
		Click(d.findViewById(R.id.pop_up_edittext_btnt_yes));
		// The typed integer is sent as a decimal number.
		assertEquals("[[[5, 60.0]]]", Sent(2082).toString());
		// The displayed reading stays at 35.5 W after the set.
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "35.5 W") != null, 5000));

		Click(AppHarness.Find("info_btnt_set_price"));
		d = ShadowDialog.getLatestDialog();
		// a lone decimal point is refused like an empty field
		((TextView) d.findViewById(R.id.pop_up_edittext_et)).setText(".");
		// "." counts as empty and gets the same message, and no request is made.
		Click(d.findViewById(R.id.pop_up_edittext_btnt_yes));
		assertEquals(clsGlobal.Kamus("Err00015"), ShadowToast.getTextOfLatestToast());
		assertTrue(Sent(2087).isEmpty());
		((TextView) d.findViewById(R.id.pop_up_edittext_et)).setText("0.2");
		Click(d.findViewById(R.id.pop_up_edittext_btnt_yes));
		assertEquals("[[[5, 0.2]]]", Sent(2087).toString());
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "0.15/KWh") != null, 5000));

		int asked = Sent(2081).size();
		Click(AppHarness.Find("info_btnt_reset"));
		assertEquals("[[[5]]]", Sent(2084).toString());
		// Reset sends one request and then asks for the chart once more.
		assertTrue(AppHarness.RunUntil(() -> Sent(2081).size() == asked + 1, 5000));

		// the chart full screen, and back with the same selections
		Tap(fi.llChart.getChildAt(0));
		assertTrue(AppHarness.RunUntilScreen(frg_info_chart_only.class, 5000));
		frg_info_chart_only fc = (frg_info_chart_only) clsGlobal.ActiveFragment;
		assertTrue(AppHarness.RunUntil(() -> fc.LL.getChildCount() == 1, 5000));
		Tap(fc.LL.getChildAt(0));
		assertTrue(AppHarness.RunUntilScreen(frg_info.class, 5000));
		frg_info fi2 = (frg_info) clsGlobal.ActiveFragment;
		// Coming back from full screen keeps the month period, so 4 rows are reloaded.
		assertTrue(AppHarness.RunUntil(() -> fi2.dtChart.Count() == 4, 5000));
		assertEquals("M", fi2.spnPeriod.getSelectedItem());
	}

	@Test
	public void lampInformationReadsWattWithoutVoltage() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		Click(Text(Root(), clsGlobal.Kamus("Lamp")));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "Ceiling Lamp") != null, 5000));
		Icon("Ceiling Lamp").performLongClick();
		Popup("Info");
		assertTrue(AppHarness.RunUntilScreen(frg_info.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "12.75 kwH") != null, 5000));
		// The lamp's energy is read through 2083, and the 2124 voltage and current request is
		// never made.
		assertEquals("[[[1]]]", Sent(2083).toString());
		assertTrue(Sent(2124).isEmpty());
		assertEquals(View.GONE, AppHarness.Find("info_ll_voltcurr").getVisibility());
		assertEquals(View.VISIBLE, AppHarness.Find("info_btnt_set_watt").getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	static void OpenSensors(String user, String password) throws Exception {
		// Logs in, opens the sensor menu through its displayed label, and waits until a known
		// sensor is listed.
		AppHarness.LoggedIn(user, password);
		Click(Text(Root(), clsGlobal.Kamus("Sensor")));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_sensor.class, 5000));
		assertTrue(AppHarness.RunUntil(() -> Text(Root(), "Hall Motion") != null, 5000));
	}

	/** A reply page of the sensor history as the controller sends it: Sequence counting down. */
	static Message HistoryPage(int updateType, int firstSequence, int rows) {
		// Rows count down from firstSequence. For example, 500 with 100 rows gives Sequences 500
		// to 401. what is fixed at 2075 and arg1 carries updateType.
		clsDataTable dt = new clsDataTable();
		for (int i = 0; i < rows; i++) {
			clsDataTable.DataRow dr = dt.NewRow();
			dr.SetData("Sequence", firstSequence - i);
			dr.SetData("DateTimeStr", "2026-12-01 00:00:00");
			dr.SetData("ModeName", "Normal");
			dr.SetData("State", "Activate");
			dt.AddRows(dr);
		}
		Message msg = Message.obtain();
		msg.what = 2075;
		msg.arg1 = updateType;
		msg.obj = dt;
		return msg;
	}

	/** The parameters of the requests of this view id that the app's managers keep. */
	static List<String> Sent(int viewId) {
		// Returns one string per kept request. List.toString adds the outer bracket pair, and Show
		// adds one pair for each nested array or list.
		List<String> li = new ArrayList<>();
		// Iterates over a copy, and managers recorded in liOld are skipped.
		for (clsDataManager dm : new ArrayList<>(clsGlobal.vecDMDistribution))
			if (dm != null && dm.iViewId == viewId && !liOld.contains(dm))
				for (Object[] o : dm.mapKeys.values()) li.add(Show(o));
		return li;
	}

	static String Show(Object o) {
		// Arrays are turned into lists so both kinds are printed the same way.
		if (o instanceof Object[]) o = Arrays.asList((Object[]) o);
		// Anything that is not a list is printed with String.valueOf, so null becomes "null".
		if (!(o instanceof List)) return String.valueOf(o);
		StringBuilder sb = new StringBuilder("[");
		// The separator is added only once the builder holds more than the "[", which puts it
		// between elements. For example, {5, {"D"}} becomes "[5, [D]]".
		for (Object e : (List<?>) o) sb.append(sb.length() > 1 ? ", " : "").append(Show(e));
		return sb.append("]").toString();
	}

	static View Root() {
		// Covers only the activity window. Dialogs and popups have their own windows and are
		// searched separately.
		return clsGlobal.actMain.getWindow().getDecorView();
	}

	static void Back(Class<?> screen) {
		Click(AppHarness.Find("action_bar_back_title_btni_back"));
		assertTrue(AppHarness.RunUntilScreen(screen, 5000));
		// Gives queued messages half a second to run before the caller reads Sent.
		AppHarness.RunUntil(() -> false, 500);
	}

	/** Clicks the item of the quick action menu now shown. */
	static void Popup(String title) {
		// The latest popup must be showing, otherwise the assertion fails before any click is
		// made.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw != null && pw.isShowing());
		// Clicks the parent of the text, which is the menu item's row.
		Click((View) Text(pw.getContentView(), clsGlobal.Kamus(title)).getParent());
	}

	/** The innermost view around the shown text that holds a view of this id. */
	static View Cell(String name, int id) {
		View v = Text(Root(), name);
		while (v != null && v.findViewById(id) == null) v = (View) v.getParent();
		return v;
	}

	static View Icon(String name) {
		return Cell(name, R.id.xstate_fl_icon).findViewById(R.id.xstate_fl_icon);
	}

	static int Battery(String name) {
		ImageView img = (ImageView) Cell(name, R.id.xstate_icon_low_bat).findViewById(R.id.xstate_icon_low_bat);
		// Returns the resource the battery drawable was built from, so it can be compared with
		// clsGlobal.GetImageId.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	static View Text(View v, String s) {
		// Subtrees that are not VISIBLE are skipped entirely, so hidden texts are never found.
		if (v == null || v.getVisibility() != View.VISIBLE) return null;
		// The match must equal the whole text exactly.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Searches depth first in child order and returns the first match.
				View r = Text(((ViewGroup) v).getChildAt(i), s);
				if (r != null) return r;
			}
		return null;
	}

	static void Click(View v) {
		assertNotNull(v);
		// The click happens at once, then the looper runs for 300 ms so handlers and replies are
		// processed.
		v.performClick();
		AppHarness.RunUntil(() -> false, 300);
	}

	static void Tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Sends a down and an up at (10, 10), 50 ms apart. No looper turn follows, so callers must
		// wait themselves.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
