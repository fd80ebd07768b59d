/*
 * Robolectric tests of the main screen and of operating and managing devices, rooms and users,
 * each checking the requests the controller logged and the toasts, dialogs and views that follow.
 * setUp resets the hosts and clears the log, each test logs in itself, and tearDown stops the
 * harness. The helpers find views by resource name, resolving to the showing dialog before the
 * activity, by tag through Tagged, or by exact text, and most of them run the app for 100 ms so
 * clicks take effect. Requests and Sent filter the log by view number; an empty Requests result
 * shows that nothing was sent after a refused input. Validation is checked through the last toast
 * text, compared with the app's own translated strings from clsGlobal.Kamus.
 */
package com.evnetec.cn.smarthomeclientzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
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
 * The main screen, operating and managing devices, rooms and users, run through
 * act_main against the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDevicesRoomsUsersTest {


	@Before
	public void setUp() throws Exception {
		// Clearing the log before every test makes Requests count only this test's entries.
		AppHarness.Hosts();
		AppHarness.ClearLog();
	}

	@After
	public void tearDown() {
		// @After runs even after a failure, so each test gets a fresh start.
		AppHarness.Stop();
	}

	// ---- helpers ----

	/** The controller's log lines of requests for the view ("... view 19 key=19_5 win=50 params=[1, 0] ..."). */
	private static String Requests(int iView) {
		// The match needs " view N key=", so view 19 does not also catch 190 or 2019. The result
		// is "" when nothing matched, and "".split("\n") still has length 1, so counts taken this
		// way start at 1.
		StringBuilder sb = new StringBuilder();
		for (String s : AppHarness.Log().split("\n"))
			if (s.contains(" view " + iView + " key="))
				sb.append(s).append('\n');
		return sb.toString();
	}

	/** Waits for the controller to receive the request with these parameters. */
	private static void Sent(int iView, String szParams) {
		// The space after the params means the list must end there, so [1, 0] does not match a
		// longer list that begins the same way.
		if (!AppHarness.RunUntil(() -> Requests(iView).contains("params=" + szParams + " "), 5000))
			fail("no request " + iView + " " + szParams + " in:\n" + Requests(iView));
	}

	private static View Root() {
		return clsGlobal.actMain.getWindow().getDecorView();
	}

	private static String Screen() {
		return String.join(" | ", AppHarness.Texts(Root()));
	}

	private static void Wait(long ms) {
		AppHarness.RunUntil(() -> false, ms);
	}

	/**
	 * Collect walks depth-first, and the root is included.
	 */
	private static void Collect(View v, int id, List<View> li) {
		if (v.getId() == id)
			li.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Collect(((ViewGroup) v).getChildAt(i), id, li);
	}

	/** The view with the id whose tag (keyed by that id) is the given id, e.g. a device icon. */
	private static View Tagged(View root, int id, Object tag) {
		// The tag is read with the id as its key, and isShown skips hidden or detached copies of
		// the same row.
		List<View> li = new ArrayList<View>();
		Collect(root, id, li);
		for (View v : li)
			if (tag.equals(v.getTag(id)) && v.isShown())
				return v;
		return null;
	}

	private static View Icon(int iDeviceId) {
		// The boxed Integer must equal the tag, so a tag of another number type would not match.
		return Tagged(Root(), R.id.xstate_fl_icon, iDeviceId);
	}

	private static View FindText(View v, String szText) {
		// Only an exact match of the whole text counts, and the first one found depth-first wins.
		if (v instanceof TextView && szText.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = FindText(((ViewGroup) v).getChildAt(i), szText);
				if (r != null)
					return r;
			}
		return null;
	}

	/** Clicks the item of the open quick-action pop-up that shows the title. */
	private static void Action(String szTitle) {
		// The pop-up comes from Robolectric's record of the latest PopupWindow, which may be an
		// old one, so it must still be showing.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no pop-up menu", pw != null && pw.isShowing());
		View v = FindText(pw.getContentView(), szTitle);
		assertNotNull("no item " + szTitle, v);
		((View) v.getParent()).performClick();
		Wait(100);
	}

	private static Dialog Dlg() {
		// Waiting first lets a dialog opened by the previous click appear; a dismissed latest
		// dialog gives null.
		Wait(100);
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String DlgText() {
		Dialog d = Dlg();
		return d == null ? "" : String.join(" | ", AppHarness.Texts(d.getWindow().getDecorView()));
	}

	private static void Click(String szId) {
		// Dlg is called up to three times here, and each call runs the app for another 100 ms.
		View v = Dlg() != null && Dlg().findViewById(Id(szId)) != null ? Dlg().findViewById(Id(szId)) : AppHarness.Find(szId);
		assertNotNull("no view " + szId, v);
		v.performClick();
		Wait(100);
	}

	private static void Type(String szId, String szText) {
		// The text goes into the dialog's view when one is showing; otherwise the activity's view
		// is used.
		View v = Dlg() != null && Dlg().findViewById(Id(szId)) != null ? Dlg().findViewById(Id(szId)) : AppHarness.Find(szId);
		((EditText) v).setText(szText);
	}

	private static int Id(String szName) {
		// The id is looked up by name in the app package's resources.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(szName, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	private static String Toast() {
		String s = ShadowToast.getTextOfLatestToast();
		return s == null ? "" : s;
	}

	/** Clicks the main menu item of the row and column (as the user taps its label). */
	private static void MainMenu(int iRow, int iColumn) {
		ListView lv = (ListView) AppHarness.Find("lv_main_list");
		// getView with no view to reuse builds a fresh row, not the one shown on screen, so this
		// works only if getView sets the labels' click listeners.
		View row = lv.getAdapter().getView(iRow, null, lv);
		row.findViewById(Id("main_txt_name" + iColumn)).performClick();
	}

	private static void OpenDevices(int iRow, int iColumn) {
		MainMenu(iRow, iColumn);
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 3000));
		Wait(300);
	}

	private static void OpenSettings() {
		// Row 3, column 3 of the grid is the Settings item.
		MainMenu(3, 3);
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 3000));
	}

	// ---- main screen ----

	@Test
	public void mainMenuItemsOpenTheirScreens() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		String s = Screen();
		assertTrue(s, s.contains("Light") && s.contains("Socket") && s.contains("Camera"));
		// main_txt_name2 is found in the visible first row, where it is the Socket item.
		AppHarness.Find("main_txt_name2").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_device.class, 3000));
		assertEquals("S", clsGlobal.ActiveFragment.bunArgs.getString("DeviceType"));
		// the socket list also keeps the metering sockets (E, P)
		assertTrue(AppHarness.RunUntil(() -> Screen().contains("Kitchen Socket"), 3000));
		assertTrue(Screen().contains("Heater Socket") && !Screen().contains("Ceiling Lamp"));
		clsGlobal.actMain.onBackPressed();
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 3000));
		// every other item of the grid, row by row
		Class<?>[][] screens = {
				{ frg_menu_device.class, frg_menu_device.class, frg_menu_device.class },
				{ frg_menu_sensor.class, frg_menu_rgb_bulb_main.class, frg_menu_ir.class },
				{ frg_menu_device.class, frg_menu_wizard.class, frg_web_view.class },
				{ frg_menu_ir.class, frg_help.class, frg_setting.class } };
		for (int r = 0; r < 4; r++)
			for (int c = 1; c <= 3; c++) {
				// Row 0, column 2 is skipped because the Socket item was already checked above.
				if (r == 0 && c == 2)
					continue;
				MainMenu(r, c);
				Class<?> cls = screens[r][c - 1];
				assertTrue(r + "," + c + ": " + clsGlobal.ActiveFragment, AppHarness.RunUntilScreen(cls, 3000));
				Wait(200);
				// Going back means swapping frg_main in directly rather than pressing back.
				clsGlobal.ChangeFragment(R.id.frame_1_main, new frg_main(), 2);
				assertTrue(AppHarness.RunUntilScreen(frg_main.class, 3000));
			}
	}

	@Test
	public void adminPagesTheModesAndTheControllersModeIsShown() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		// The active mode comes from the controller after login, so it is polled.
		assertTrue(AppHarness.RunUntil(() -> "Normal".equals(clsMgrMode.GetInstance().ActiveMode), 3000));
		clsMyViewPager2 vp = (clsMyViewPager2) AppHarness.Find("main_vp_mode");
		assertEquals(0, vp.getCurrentItem());
		assertEquals(View.INVISIBLE, AppHarness.Find("main_ll_previous").getVisibility());
		AppHarness.Find("main_ll_next").performClick();
		// Next sends the mode of the next page and moves the pager once the mode changes.
		Sent(2028, "[\"Sleep\"]");
		assertTrue(AppHarness.RunUntil(() -> "Sleep".equals(clsMgrMode.GetInstance().ActiveMode), 3000));
		assertEquals(1, vp.getCurrentItem());
		assertEquals(View.VISIBLE, AppHarness.Find("main_ll_previous").getVisibility());
		// the controller asks the app to read the active mode again: it is still Normal there
		AppHarness.Control("msg 15 8");
		assertTrue(AppHarness.RunUntil(() -> vp.getCurrentItem() == 0, 3000));
		assertEquals("Normal", clsMgrMode.GetInstance().ActiveMode);
	}

	@Test
	public void otherUsersCannotPageTheModes() throws Exception {
		AppHarness.LoggedIn("john", "1234");
		// Only the ADMIN gets the paging arrows and a pager with paging enabled.
		assertEquals(View.INVISIBLE, AppHarness.Find("main_ll_next").getVisibility());
		assertEquals(View.INVISIBLE, AppHarness.Find("main_ll_previous").getVisibility());
		assertFalse(((clsMyViewPager2) AppHarness.Find("main_vp_mode")).IsPagingEnabled);
	}

	@Test
	public void bannersComeFromTheWebHost() throws Exception {
		clsGlobal.listBanner.clear(); // as in a fresh process
		AppHarness.LoggedIn("ADMIN", "admin");
		// Both the banner list and the slider's fragments must reach two entries, because the
		// slider is rebuilt after the list loads.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.listBanner.size() == 2 && ((frg_main) clsGlobal.ActiveFragment).frgSlider.listf.size() == 2, 15000));
		frg_slider_v4 slider = ((frg_main) clsGlobal.ActiveFragment).frgSlider;
		assertEquals(0, slider.listf.get(0).getArguments().getInt("index"));
		// A stored banner ends with a separator followed by the page it leads to.
		assertTrue(clsGlobal.listBanner.get(0).endsWith("'_'/http://shop.example/"));
		// the first banner leads to its page, the second has none
		List<View> li = new ArrayList<View>();
		assertTrue(AppHarness.RunUntil(() -> {
			// The list is rebuilt on every poll, because the banner views are replaced when the
			// slider redraws.
			li.clear();
			Collect(Root(), R.id.banner_img_banner, li);
			// The two banners must differ in having a click listener, so exactly one of them leads
			// somewhere.
			return li.size() == 2 && li.get(0).hasOnClickListeners() != li.get(1).hasOnClickListeners();
		}, 3000));
		(li.get(0).hasOnClickListeners() ? li.get(0) : li.get(1)).performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_web_view.class, 3000));
		assertEquals("http://shop.example/", clsGlobal.ActiveFragment.bunArgs.getString("Url"));
	}

	@Test
	public void withoutBannersFromTheWebHostTheBuiltInOnesStay() throws Exception {
		// Saved credentials let Start reach frg_main without going through the login screen.
		AppHarness.Prefs(AppHarness.PORT).edit().putString("V2CurrentUserId", "ADMIN").putString("V2CurrentPassword", "admin").commit();
		clsGlobal.listBanner.clear(); // as in a fresh process
		AppHarness.Start();
		// the region's banner page is missing
		clsGlobal.UrlBanner = "http://region.example/none/";
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 20000));
		// the banner request has ended (the web log may be another run's: ports 80/443 are shared)
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.actMain.worker != null
				&& clsGlobal.actMain.worker.getStatus() == android.os.AsyncTask.Status.FINISHED, 10000));
		Wait(1000);
		List<Fragment> li = ((frg_main) clsGlobal.ActiveFragment).frgSlider.listf;
		// The three built-in banners stay, starting with banner1_en, and no banner is stored.
		assertEquals(3, li.size());
		assertEquals("banner1_en", li.get(0).getArguments().getString("Image"));
		assertEquals(0, clsGlobal.listBanner.size());
	}

	// ---- operate devices ----

	@Test
	public void tapTogglesALampAndStatePushesRedrawTheIcons() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		assertTrue(Screen().contains("Ceiling Lamp"));
		// Icon(1) finds the state icon of device 1, the Ceiling Lamp.
		assertEquals(View.VISIBLE, Icon(1).findViewById(R.id.xstate_icon_on).getVisibility());
		Icon(1).performClick();
		// Tapping a lamp that is on sends state 0 for device 1.
		Sent(19, "[1, 0]");
		AppHarness.Control("push 35 1 | 0");
		assertTrue(AppHarness.RunUntil(() -> Icon(1).findViewById(R.id.xstate_icon_on).getVisibility() == View.INVISIBLE, 3000));
		assertEquals(View.INVISIBLE, Icon(2).findViewById(R.id.xstate_icon_on).getVisibility());
		// Push 53 with device 2 and 1 turns device 2's icon on, in the same way that push 35 turns
		// device 1's icon off.
		AppHarness.Control("push 53 2 | 1");
		assertTrue(AppHarness.RunUntil(() -> Icon(2).findViewById(R.id.xstate_icon_on).getVisibility() == View.VISIBLE, 3000));
		// Push 2006 adds device 24 as a lamp named Porch Lamp, and the list shows it without a
		// reload request.
		AppHarness.Control("push 2006 1 | 24 | L | Porch Lamp | -1 | 0 | 1");
		assertTrue(AppHarness.RunUntil(() -> Icon(24) != null, 3000));
		assertTrue(Screen().contains("Porch Lamp"));
	}

	@Test
	public void aTapSendsTheNextStateAndAnInactiveDeviceIgnoresIt() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		// off -> on, never-known state (3) -> off
		Icon(2).performClick();
		Sent(19, "[2, 1]");
		ListView lv = (ListView) AppHarness.Find("lv_menu_device");
		// Scrolling to the end makes the list build device 21's row, which Icon needs because it
		// only returns shown views.
		lv.setSelection(lv.getCount() - 1);
		assertTrue(AppHarness.RunUntil(() -> Icon(21) != null, 3000));
		Icon(21).performClick();
		// Device 21's state has never been known, and a tap on it sends 0.
		Sent(19, "[21, 0]");
		// state 4: taps are ignored
		AppHarness.Control("push 35 2 | 4");
		assertTrue(AppHarness.RunUntil(() -> clsMgrDevice_s.GetState(2, clsGlobal.dtDevice) == 4, 3000));
		// The request count is taken after the state change, so it counts only what was sent
		// before.
		int n = Requests(19).split("\n").length;
		Icon(2).performClick();
		Wait(1000);
		// The same count after the tap shows that state 4 sent nothing.
		assertEquals(n, Requests(19).split("\n").length);
	}

	@Test
	public void curtainPopUpOpensPausesAndCloses() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		// switch the list to curtains from the title's type menu
		AppHarness.Find("action_bar_back_title_arrow_txt_title").performClick();
		Action(clsGlobal.Kamus("Curtain"));
		// The list switches in place; the type argument changes to "C" and curtain 6 appears.
		assertTrue(AppHarness.RunUntil(() -> "C".equals(clsGlobal.ActiveFragment.bunArgs.getString("DeviceType")) && Icon(6) != null, 3000));
		Icon(6).performClick();
		assertTrue(DlgText().contains("Living Curtain"));
		// Open, pause and close send 1, 2 and 0 for curtain 6.
		Click("pop_up_curtain_open");
		Sent(18, "[6, 1]");
		Click("pop_up_curtain_pause");
		Sent(18, "[6, 2]");
		Click("pop_up_curtain_close");
		Sent(18, "[6, 0]");
		// Curtain 6 gets no Info00061 reply; the window jack below does.
		assertFalse(DlgText().contains(clsGlobal.Kamus("Info00061")));
	}

	@Test
	public void windowJackFromTheTypeMenuAndItsBusyReply() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		AppHarness.Find("action_bar_back_title_arrow_txt_title").performClick();
		Action(clsGlobal.Kamus("Window Jack"));
		assertTrue(AppHarness.RunUntil(() -> "W".equals(clsGlobal.ActiveFragment.bunArgs.getString("DeviceType")), 3000));
		assertTrue(AppHarness.RunUntil(() -> Icon(16) != null, 3000));
		Icon(16).performClick();
		Click("pop_up_curtain_close");
		Sent(18, "[16, 0]");
		// the controller answers that the window jack is busy
		assertTrue(AppHarness.RunUntil(() -> DlgText().contains(clsGlobal.Kamus("Info00061")), 3000));
	}

	@Test
	public void doorLockFromTheSettingsIsToggled() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenSettings();
		Click("setting_btni_doorlock");
		// The door lock button opens the device list, where lock 14 is shown.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.ActiveFragment instanceof frg_menu_device && Icon(14) != null, 3000));
		assertTrue(Screen().contains(clsGlobal.Kamus("Door Lock")));
		Icon(14).performClick();
		Sent(19, "[14, 1]");
	}

	// ---- manage devices ----

	@Test
	public void adminRenamesMovesAndDeletesADevice() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		// the finger's long press opens the menu without also toggling the lamp
		AppHarness.TouchLongPress(Icon(1));
		Action(clsGlobal.Kamus("Rename"));
		assertEquals("Ceiling Lamp", ((EditText) Dlg().findViewById(R.id.pop_up_add_new_device_et_name)).getText().toString());
		Type("pop_up_add_new_device_et_name", "Hall Lamp");
		Spinner sp = (Spinner) Dlg().findViewById(R.id.pop_up_add_new_device_spn_room);
		sp.setSelection(1);
		Click("pop_up_add_new_device_btnt_yes");
		// The rename sends device 1, type "L", the new name and room 2, from spinner position 1.
		Sent(2004, "[1, \"L\", \"Hall Lamp\", 2]");
		assertEquals("", Requests(19));
		// the lists are read again
		assertTrue(AppHarness.RunUntil(() -> Requests(2001).split("\n").length >= 2, 3000));

		Icon(2).performLongClick();
		Action(clsGlobal.Kamus("Delete"));
		// Delete first asks what uses device 2, and the dialog that follows lists that.
		Sent(2051, "[2]");
		assertTrue(AppHarness.RunUntil(() -> DlgText().contains("Multifunction Button"), 3000));
		Click("pop_up_delete_device2_btnt_yes");
		Sent(2003, "[2]");
		// The reload count rises to three after the deletion.
		assertTrue(AppHarness.RunUntil(() -> Requests(2001).split("\n").length >= 3, 3000));
	}

	@Test
	public void adminAddsAFanToARoom() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		AppHarness.Find("action_bar_back_title_arrow_txt_title").performClick();
		Action(clsGlobal.Kamus("Fan"));
		assertTrue(AppHarness.RunUntil(() -> "F".equals(clsGlobal.ActiveFragment.bunArgs.getString("DeviceType")), 3000));
		Wait(300);
		assertTrue(Screen().contains("Bedroom Fan"));
		// the add button of the Bedroom header
		Tagged(Root(), R.id.amazing_header_device_btni_add, 2).performClick();
		Type("pop_up_add_new_device_et_name", "Ceiling Fan");
		Click("pop_up_add_new_device_btnt_yes");
		// An add sends a nested list in which the new fan has type "F", its name, room 2 and a 0.
		Sent(2002, "[1, [[0, 0, 1, [[\"F\", \"Ceiling Fan\", 2, 0]]]]]");
		// the controller announces the new device
		AppHarness.Control("push 2006 2 | 22 | F | Ceiling Fan | -1 | 0 | 0");
		assertTrue(AppHarness.RunUntil(() -> Screen().contains("Ceiling Fan"), 3000));
	}

	@Test
	public void deviceNamesAreCheckedAndOnlyTheAdminManagesDevices() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		Icon(1).performLongClick();
		Action(clsGlobal.Kamus("Rename"));
		Type("pop_up_add_new_device_et_name", "");
		Click("pop_up_add_new_device_btnt_yes");
		// An empty name is refused with Err00015.
		assertEquals(clsGlobal.Kamus("Err00015"), Toast());
		Type("pop_up_add_new_device_et_name", "12345678901234567890123456789012345678901");
		Click("pop_up_add_new_device_btnt_yes");
		// 41 characters exceed the 40 allowed, and the toast fills 40 into Err00050.
		assertEquals(String.format(clsGlobal.Kamus("Err00050"), 40), Toast());
		Wait(500);
		// Neither refused name was sent.
		assertEquals("", Requests(2004));
		// The harness is stopped before logging in as another user in the same test.
		AppHarness.Stop();

		AppHarness.LoggedIn("john", "1234");
		OpenDevices(0, 1);
		PopupWindow pwBefore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Icon(1).performLongClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A long press by a user who is not the ADMIN opens no new pop-up.
		assertTrue(pw == pwBefore || pw == null || !pw.isShowing());
		// No room header offers its edit button to this user.
		assertNull(Tagged(Root(), R.id.amazing_header_device_btni_edit, 1));
	}

	@Test
	public void zigbeeDeviceAddedByIdAndChannelTypedOrScanned() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenSettings();
		Click("setting_btni_add_device");
		assertTrue(AppHarness.RunUntilScreen(frg_setting_add_device.class, 3000));
		Type("setting_add_device_et_id", "2711");
		Type("setting_add_device_et_channel", "01");
		Click("setting_add_device_btnt_yes");
		// The id and channel are sent as typed, as strings.
		Sent(2069, "[\"2711\", \"01\"]");
		assertTrue(AppHarness.RunUntil(() -> Toast().equals(clsGlobal.Kamus("Success")), 3000));
		// the id read by the barcode scanner: characters 16-19 the id, 20-21 the channel
		Click("setting_add_device_btnt_scan");
		assertTrue(AppHarness.RunUntilScreen(frg_barcode_scanner.class, 3000));
		// The trailing "07" of the scanned text ends up in neither field.
		Scan("ZB00000000000000ABCD0207");
		assertTrue("" + clsGlobal.ActiveFragment, AppHarness.RunUntilScreen(frg_setting_add_device.class, 3000));
		assertEquals("ABCD", ((EditText) AppHarness.Find("setting_add_device_et_id")).getText().toString());
		assertEquals("02", ((EditText) AppHarness.Find("setting_add_device_et_channel")).getText().toString());
	}

	@Test
	public void invalidZigbeeIdsAreRefused() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenSettings();
		Click("setting_btni_add_device");
		assertTrue(AppHarness.RunUntilScreen(frg_setting_add_device.class, 3000));
		Type("setting_add_device_et_channel", "01");
		Type("setting_add_device_et_id", "");
		Click("setting_add_device_btnt_yes");
		// Each refused input leaves its own toast, checked straight after the click.
		assertEquals(clsGlobal.Kamus("Err00015"), Toast());
		Type("setting_add_device_et_id", "2710");
		Click("setting_add_device_btnt_yes");
		// "2710" is refused with a message that begins with Err00054 and has more text after it.
		assertTrue(Toast().startsWith(clsGlobal.Kamus("Err00054")));
		Type("setting_add_device_et_id", "G1");
		Click("setting_add_device_btnt_yes");
		// "G1" is refused with Err00060.
		assertEquals(clsGlobal.Kamus("Err00060"), Toast());
		Type("setting_add_device_et_id", "12345");
		Click("setting_add_device_btnt_yes");
		// The id allows 4 characters and the channel allows 2.
		assertEquals(String.format(clsGlobal.Kamus("Err00050"), 4), Toast());
		Type("setting_add_device_et_id", "ABCD");
		Type("setting_add_device_et_channel", "012");
		Click("setting_add_device_btnt_yes");
		assertEquals(String.format(clsGlobal.Kamus("Err00050"), 2), Toast());
		Wait(500);
		// None of the refused inputs reached the controller.
		assertEquals("", Requests(2069));
	}

	/** Shows the barcode scanner a QR code of the text, as the phone camera would. */
	private static void Scan(String szText) throws Exception {
		Wait(300);
		frg_barcode_scanner f = (frg_barcode_scanner) clsGlobal.ActiveFragment;
		// The camera is read from the fragment's private field by reflection, because the shadow
		// needs that exact object.
		java.lang.reflect.Field fCam = frg_barcode_scanner.class.getDeclaredField("mCamera");
		fCam.setAccessible(true);
		android.hardware.Camera cam = (android.hardware.Camera) fCam.get(f);
		List<View> li = new ArrayList<View>();
		CollectAll(Root(), li);
		for (View v : li)
			if (v instanceof CameraPreview)
				shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		assertTrue("not previewing", shadowOf(cam).isPreviewing());
		android.hardware.Camera.Size size = cam.getParameters().getPreviewSize();
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(szText,
				com.google.zxing.BarcodeFormat.QR_CODE, Math.min(size.width, size.height), Math.min(size.width, size.height));
		// One byte per pixel forms a grey frame; set modules are 0 (black) and everything else,
		// including the area outside the code, is 255 (white).
		byte[] b = new byte[size.width * size.height];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				b[y * size.width + x] = (byte) (x < m.getWidth() && y < m.getHeight() && m.get(x, y) ? 0 : 255);
		// The frame goes to the callback the scanner registered, as a camera frame would.
		shadowOf(cam).invokePreviewCallback(b);
	}

	private static void CollectAll(View v, List<View> li) {
		// Unlike Collect, CollectAll keeps every view, so CameraPreview can be found by its class.
		li.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				CollectAll(((ViewGroup) v).getChildAt(i), li);
	}

	// ---- rooms ----

	private static void OpenRooms() {
		OpenSettings();
		Click("ll_setting_room");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_room.class, 3000));
		// The pause lets the room list fill.
		Wait(300);
	}

	private static View Room(int iRoomId) {
		// Rooms are tagged with their id on the main icon.
		return Tagged(Root(), R.id.xstate_icon_main, iRoomId);
	}

	@Test
	public void roomsAreAddedRenamedAndDeleted() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenRooms();
		assertTrue(Screen().contains("Living Room") && Screen().contains("Kitchen"));
		Click("action_bar_back_title_add_btni_add");
		Type("pop_up_add_new_device_et_name", "Garage");
		Click("pop_up_add_new_device_btnt_yes");
		// A new room sends the fixed "O" and its name; the controller gives it id 4.
		Sent(2, "[\"O\", \"Garage\"]");
		assertTrue(AppHarness.RunUntil(() -> Room(4) != null && Screen().contains("Garage"), 3000));

		// A tap on a room opens its pop-up.
		Room(4).performClick();
		Action(clsGlobal.Kamus("Rename"));
		assertEquals("Garage", ((EditText) Dlg().findViewById(R.id.pop_up_add_new_device_et_name)).getText().toString());
		Type("pop_up_add_new_device_et_name", "Workshop");
		Click("pop_up_add_new_device_btnt_yes");
		Sent(4, "[4, \"O\", \"Workshop\"]");
		assertTrue(AppHarness.RunUntil(() -> Screen().contains("Workshop") && !Screen().contains("Garage"), 3000));

		Room(4).performClick();
		Action(clsGlobal.Kamus("Delete"));
		// Delete first asks what uses room 4, and the confirmation dialog follows.
		Sent(2114, "[4]");
		assertTrue(AppHarness.RunUntil(() -> DlgText().contains("Workshop"), 3000));
		Click("pop_up_delete_room_btnt_yes");
		Sent(3, "[4]");
		assertTrue(AppHarness.RunUntil(() -> Room(4) == null && !Screen().contains("Workshop"), 3000));
		// The room is also gone from the app's room table.
		assertNull(clsGlobal.dtRoom.Find(4));
	}

	@Test
	public void aRoomInUseIsNotDeletedAndRoomNamesAreChecked() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenRooms();
		Room(1).performClick();
		Action(clsGlobal.Kamus("Delete"));
		Sent(2114, "[1]");
		// the list of what still uses the room; its button only closes the list
		assertTrue(AppHarness.RunUntil(() -> DlgText().contains(clsGlobal.Kamus("Err00052")), 3000));
		// The in-use list counts devices by type, here one lamp.
		assertTrue(DlgText().contains("1 " + clsMgrDevice_s.GetTypeDesc("L")));
		Click("pop_up_delete_room2_btnt_yes");
		Wait(500);
		// No delete request was sent, and room 1 stays in the table.
		assertEquals("", Requests(3));
		assertNotNull(clsGlobal.dtRoom.Find(1));

		Click("action_bar_back_title_add_btni_add");
		Type("pop_up_add_new_device_et_name", "");
		Click("pop_up_add_new_device_btnt_yes");
		assertEquals(clsGlobal.Kamus("Err00015"), Toast());
		Type("pop_up_add_new_device_et_name", "12345678901234567890123456789012345678901");
		Click("pop_up_add_new_device_btnt_yes");
		assertEquals(String.format(clsGlobal.Kamus("Err00050"), 40), Toast());
		Type("pop_up_add_new_device_et_name", "1234567890123456789012345678901234567890");
		Click("pop_up_add_new_device_btnt_yes");
		// Exactly 40 characters are accepted and sent.
		Sent(2, "[\"O\", \"1234567890123456789012345678901234567890\"]");
	}

	@Test
	public void aRoomIsRenamedFromTheHeaderOfTheDeviceList() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenDevices(0, 1);
		// Tag 2 picks the Bedroom header's edit button.
		Tagged(Root(), R.id.amazing_header_device_btni_edit, 2).performClick();
		assertEquals("Bedroom", ((EditText) Dlg().findViewById(R.id.pop_up_rename_room_et_name)).getText().toString());
		Type("pop_up_rename_room_et_name", "Guest Room");
		Click("pop_up_rename_room_btnt_yes");
		Sent(4, "[2, \"O\", \"Guest Room\"]");
		assertTrue(AppHarness.RunUntil(() -> Screen().contains("Guest Room") && !Screen().contains("Bedroom"), 3000));
		// The rename updates the name that clsMgrRoom_s keeps as well as the list.
		assertEquals("Guest Room", clsMgrRoom_s.GetName(2));
	}

	// ---- users ----

	private static void OpenUsers() {
		OpenSettings();
		Click("ll_setting_user");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user.class, 3000));
		// The pause lets the user list fill.
		Wait(300);
	}

	private static View User(String szUserId) {
		// Users are tagged with their id string.
		return Tagged(Root(), R.id.xstate_icon_main, szUserId);
	}

	/** The room check boxes of the user screen, by room name. */
	private static android.widget.CheckBox RoomBox(String szRoom) {
		// Every child of the room layout is cast to TextView and, on a match, to CheckBox; null
		// means no box has that name.
		ViewGroup ll = (ViewGroup) AppHarness.Find("menu_user_add_edit_ll_room");
		for (int i = 0; i < ll.getChildCount(); i++)
			if (((TextView) ll.getChildAt(i)).getText().toString().equals(szRoom))
				return (android.widget.CheckBox) ll.getChildAt(i);
		return null;
	}

	@Test
	public void usersAreListedModifiedWithTheirRoomsAddedAndDeleted() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenUsers();
		assertTrue(User("john") != null && User("mary") != null && User("ADMIN") != null);
		// modify john: his rooms come from the controller (31)
		User("john").performClick();
		Action(clsGlobal.Kamus("Modify"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user_add_edit.class, 3000));
		Sent(31, "[\"john\"]");
		// The boxes are ticked from the controller's reply, so they are polled.
		assertTrue(AppHarness.RunUntil(() -> RoomBox("Kitchen") != null && RoomBox("Kitchen").isChecked(), 3000));
		assertTrue(RoomBox("Living Room").isChecked());
		assertFalse(RoomBox("Bedroom").isChecked());
		assertEquals("John Doe", ((EditText) AppHarness.Find("menu_user_add_edit_et_user_name")).getText().toString());
		Type("menu_user_add_edit_et_user_name", "Johnny");
		Type("menu_user_add_edit_et_password", "123456");
		RoomBox("Kitchen").setChecked(false);
		Click("menu_user_add_edit_btnt_save");
		// Saving sends the name and password first, then the rooms as a separate request.
		Sent(32, "[\"john\", \"Johnny\", \"123456\"]");
		Sent(14, "[\"john\", 3, [[1, \"A\"], [2, \"I\"], [3, \"I\"]]]");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user.class, 3000));

		// add a user who may use the bedroom
		Click("action_bar_back_title_add_btni_add");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user_add_edit.class, 3000));
		// A new user starts with no rooms ticked.
		assertFalse(RoomBox("Living Room").isChecked());
		Type("menu_user_add_edit_et_user_id", "paul");
		Type("menu_user_add_edit_et_user_name", "Paul Doe");
		Type("menu_user_add_edit_et_password", "secret1");
		RoomBox("Bedroom").setChecked(true);
		Click("menu_user_add_edit_btnt_save");
		Sent(9, "[\"paul\", \"Paul Doe\", \"secret1\"]");
		Sent(14, "[\"paul\", 3, [[1, \"I\"], [2, \"A\"], [3, \"I\"]]]");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user.class, 3000));
		Wait(300);

		// delete mary after the confirmation; the list is read again
		int n = Requests(8).split("\n").length;
		User("mary").performClick();
		Action(clsGlobal.Kamus("Delete"));
		assertTrue(DlgText().contains("mary"));
		Click("pop_up_delete_device_btnt_yes");
		// Delete sends the user id only after the confirmation.
		Sent(10, "[\"mary\"]");
		assertTrue(AppHarness.RunUntil(() -> Requests(8).split("\n").length > n, 3000));
	}

	@Test
	public void theAdminCannotBeDeletedAndNewUsersAreChecked() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenUsers();
		User("ADMIN").performClick();
		Action(clsGlobal.Kamus("Delete"));
		// Deleting the ADMIN shows a toast and opens no dialog.
		assertEquals(clsGlobal.Kamus("Info00045"), Toast());
		assertNull(Dlg());

		Click("action_bar_back_title_add_btni_add");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user_add_edit.class, 3000));
		Type("menu_user_add_edit_et_user_name", "Somebody");
		Type("menu_user_add_edit_et_password", "secret1");
		Click("menu_user_add_edit_btnt_save");
		// A missing user id is refused with Err00023.
		assertEquals(clsGlobal.Kamus("Err00023"), Toast());
		// user ids are told apart without case
		Type("menu_user_add_edit_et_user_id", "JOHN");
		Click("menu_user_add_edit_btnt_save");
		// JOHN is refused with Err00022 as a duplicate of john.
		assertEquals(clsGlobal.Kamus("Err00022"), Toast());
		Type("menu_user_add_edit_et_user_id", "somebody");
		Type("menu_user_add_edit_et_password", "abc");
		Click("menu_user_add_edit_btnt_save");
		// A three-letter password is refused with Err00001 before anything is sent.
		assertEquals(clsGlobal.Kamus("Err00001"), Toast());
		Wait(500);
		assertEquals("", Requests(9));

		// the ADMIN may use every room: no rooms to choose, none sent
		clsGlobal.actMain.onBackPressed();
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user.class, 3000));
		Wait(300);
		User("ADMIN").performClick();
		Action(clsGlobal.Kamus("Modify"));
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user_add_edit.class, 3000));
		// The room boxes are hidden when editing the ADMIN.
		assertFalse(AppHarness.Find("menu_user_add_edit_ll_room").isShown());
		Type("menu_user_add_edit_et_user_name", "The Administrator");
		Type("menu_user_add_edit_et_password", "admin1");
		Click("menu_user_add_edit_btnt_save");
		Sent(32, "[\"ADMIN\", \"The Administrator\", \"admin1\"]");
		assertTrue(AppHarness.RunUntilScreen(frg_menu_user.class, 3000));
		// No 14 request means no rooms were sent for the ADMIN.
		assertEquals("", Requests(14));
	}

	@Test
	public void ownPasswordIsChangedFromTheSettings() throws Exception {
		AppHarness.LoggedIn("john", "1234");
		OpenSettings();
		Click("setting_btni_password");
		// The password dialog shows the user id.
		assertTrue(DlgText().contains("john"));
		Type("pop_up_change_password_et_old_password", "1234");
		Type("pop_up_change_password_et_new_password", "abc");
		Click("pop_up_change_password_yes");
		// A three-letter new password is refused in the app before any request.
		assertEquals(clsGlobal.Kamus("Err00001"), Toast());
		Type("pop_up_change_password_et_new_password", "Reject1");
		Click("pop_up_change_password_yes");
		Sent(11, "[\"john\", \"1234\", \"Reject1\"]");
		// the controller's reason
		assertTrue(AppHarness.RunUntil(() -> Toast().equals(clsGlobal.Kamus("Err00006")), 3000));
		// After the controller refuses, the password held in memory stays the old one.
		assertEquals("1234", clsGlobal.Password);

		Click("setting_btni_password");
		Type("pop_up_change_password_et_old_password", "1234");
		Type("pop_up_change_password_et_new_password", "abcdef");
		Click("pop_up_change_password_yes");
		Sent(11, "[\"john\", \"1234\", \"abcdef\"]");
		assertTrue(AppHarness.RunUntil(() -> Toast().equals(clsGlobal.Kamus("Info00019")), 3000));
		assertEquals("abcdef", clsGlobal.Password);
		// The accepted password is also saved to the preferences used for the next start.
		assertEquals("abcdef", AppHarness.Prefs(AppHarness.PORT).getString("V2CurrentPassword", ""));
	}

	@Test
	public void userProfileIsReadAndItsPhoneAndEmailChecked() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		OpenSettings();
		Click("setting_btni_user_profile");
		assertTrue(AppHarness.RunUntilScreen(frg_user_profile.class, 3000));
		Sent(50, "[\"ADMIN\"]");
		// The profile is read with request 50, and its height shows with a unit.
		assertTrue(AppHarness.RunUntil(() -> Screen().contains("172 cm"), 3000));
		assertTrue(Screen().contains("admin@home.example"));

		Click("user_profile_ll_phone_number");
		Type("pop_up_edittext_et", "0811-000");
		Click("pop_up_edittext_btnt_yes");
		// A phone number with a dash is refused with Err00060 before it is sent.
		assertEquals(clsGlobal.Kamus("Err00060"), Toast());
		Type("pop_up_edittext_et", "+628110001112");
		Click("pop_up_edittext_btnt_yes");
		// A change sends the whole profile with the new phone number and the unchanged fields.
		Sent(49, "[\"ADMIN\", 1, 1, 172, 19850315, \"+628110001112\", \"admin@home.example\"]");
		// saved: the profile is read again
		assertTrue(AppHarness.RunUntil(() -> Requests(50).split("\n").length >= 2, 3000));

		Click("user_profile_ll_email");
		Type("pop_up_edittext_et", "admin@");
		Click("pop_up_edittext_btnt_yes");
		assertEquals(clsGlobal.Kamus("Err00060"), Toast());
		Type("pop_up_edittext_et", "fail@home.example");
		Click("pop_up_edittext_btnt_yes");
		// The second save still carries the phone number from the reload, not the one typed
		// before.
		Sent(49, "[\"ADMIN\", 1, 1, 172, 19850315, \"+62 811 000 111\", \"fail@home.example\"]");
		// the controller did not save it
		assertTrue(AppHarness.RunUntil(() -> Toast().equals(clsGlobal.Kamus("Err00053")), 3000));

		Click("user_profile_ll_height");
		Type("pop_up_edittext_et", "20");
		Click("pop_up_edittext_btnt_yes");
		// A height of 20 is refused, and the toast appends the allowed range of 50 to 300.
		assertEquals(clsGlobal.Kamus("Err00054") + " 50 - 300", Toast());
	}
}
