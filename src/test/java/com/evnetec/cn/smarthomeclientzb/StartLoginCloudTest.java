/*
 * Robolectric tests drive the app from start-up through connecting to a controller on this
 * machine, the first-run slides, first-time controller setup, login, logout and reaching the home
 * through a cloud relay. Each test saves preferences with AppHarness.Prefs, starts the app,
 * sometimes sets the active network type, then works views by id and waits for fragments with
 * RunUntilScreen. Results are read from clsGlobal static fields, saved preferences, the latest
 * toast, open dialogs and the harness log. Prefs and Control come before Start, and Network always
 * follows Start.
 */
package com.evnetec.cn.smarthomeclientzb;

import static com.evnetec.cn.smarthomeclientzb.AppHarness.Log;
import static com.evnetec.cn.smarthomeclientzb.AppHarness.FindText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and connect, first run, first-time controller setup, login and cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginCloudTest {


	/**
	 * Stops the app and puts back the security level and the two harness flags that some tests
	 * change (firsttime Y, versionflag N), so the next test starts from the defaults.
	 */
	@After
	public void tearDown() throws Exception {
		AppHarness.Stop();
		clsGlobal.SecurityLevel = "L";
		AppHarness.Control("firsttime N");
		AppHarness.Control("versionflag Y");
	}

	// ---------------------------------------------------------------- start and connect

	@Test
	public void startHandshakesWithTheControllerAndOpensLogin() throws Exception {
		AppHarness.Hosts();
		// Clears the harness log so the Log() checks below see only lines from this test.
		CaptureLog();
		AppHarness.Prefs(AppHarness.PORT);
		AppHarness.Start();
		// not on Wi-Fi, but the controller address is on this machine: local
		Network(ConnectivityManager.TYPE_MOBILE);
		// The login fragment must appear within 15000 ms; the log must then hold a local handshake
		// line and the version message.
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 15000));
		assertTrue(Log().contains("local#"));
		assertTrue(Log().contains("msg 1 version"));
		assertFalse(clsGlobal.IsConnectedToCloud);
		// The expected text is looked up through Kamus, so the check follows whatever language the
		// app chose at start.
		assertTrue(AppHarness.Texts(AppHarness.Find("frame_1_main")).contains(clsGlobal.Kamus("Info00010")));
	}

	@Test
	public void versionMismatchShowsForceClose() throws Exception {
		AppHarness.Hosts();
		// With versionflag N the start must end on a dialog offering Force Close and Check Update,
		// with no connection kept.
		AppHarness.Control("versionflag N");
		AppHarness.Prefs(AppHarness.PORT);
		AppHarness.Start();
		assertTrue(AppHarness.RunUntil(() -> DialogTexts().contains(clsGlobal.Kamus("Force Close")), 15000));
		assertTrue(DialogTexts().contains(clsGlobal.Kamus("Check Update")));
		assertFalse(clsGlobal.IsConnected);
	}

	@Test
	public void wrongAddressEndsOnConnectionSettingsWhichSaveAndReconnect() throws Exception {
		AppHarness.Hosts();
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		p.edit().putString("V2LocalIpAddress", "127.0.0.2").commit();
		AppHarness.Start();
		Network(ConnectivityManager.TYPE_WIFI);
		assertTrue(AppHarness.RunUntilScreen(frg_04c_select_connection3.class, 15000));
		// The result is not asserted; the wait only lets the address field appear before SetText
		// casts it.
		AppHarness.RunUntil(() -> AppHarness.Find("select_connection3_et_ip") != null, 2000);

		// an empty address is refused with its message
		SetText("select_connection3_et_ip", "");
		AppHarness.Find("select_connection3_btnt_reconnect").performClick();
		assertEquals(clsGlobal.Kamus("Err00012"), ShadowToast.getTextOfLatestToast());
		assertTrue(clsGlobal.ActiveFragment instanceof frg_04c_select_connection3);

		// address, port, cloud id, a proxy of the list fetched from the web host, cloud user
		SetText("select_connection3_et_ip", "127.0.0.1");
		SetText("select_connection3_et_port", String.valueOf(AppHarness.PORT));
		SetText("select_connection3_et_cloud_id", "DEMO0001");
		SetText("select_connection3_et_cloud_user", "demo");
		AppHarness.Find("select_connection3_btnt_proxy").performClick();
		// Waits until the fetched proxy list holds exactly 2 entries and the latest dialog still
		// shows the entry "Demo Cloud CN".
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.dtProxy.Count() == 2 && ShownDialog() != null
				&& FindText(ShownDialog().getWindow().getDecorView(), "Demo Cloud CN") != null, 10000));
		FindText(ShownDialog().getWindow().getDecorView(), "Demo Cloud CN").performClick();
		assertEquals("Demo Cloud CN", ((TextView) AppHarness.Find("select_connection3_btnt_proxy")).getText().toString());
		AppHarness.Find("select_connection3_btnt_reconnect").performClick();

		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 15000));
		// Reconnecting must have saved every typed field, plus proxy id "2" and the company name
		// of the chosen entry.
		assertEquals("127.0.0.1", p.getString("V2LocalIpAddress", ""));
		assertEquals(String.valueOf(AppHarness.PORT), p.getString("V2LocalPort", ""));
		assertEquals("DEMO0001", p.getString("V2CloudId", ""));
		assertEquals("2", p.getString("V2CloudProxyId", ""));
		assertEquals("Demo Cloud CN", p.getString("V2CloudCompanyName", ""));
		assertEquals("demo", p.getString("V2CloudUser", ""));
	}

	@Test
	public void unansweredHandshakeTimesOutToConnectionSettings() throws Exception {
		AppHarness.Hosts();
		// A listener on a free port with a backlog of 5 accepts connections and never answers, so
		// the socket connects (IsConnected turns true) but the handshake never completes.
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// Accepted sockets stay referenced here and are never written to.
			List<Socket> liHeld = new ArrayList<Socket>();
			Thread t = new Thread(() -> {
				try {
					while (true)
						liHeld.add(ss.accept());
				} catch (Exception e) {
				}
			});
			// Daemon, so the accept loop cannot keep the JVM alive; closing ss at the end of the
			// try makes accept throw and the loop end.
			t.setDaemon(true);
			t.start();
			AppHarness.Prefs(ss.getLocalPort());
			AppHarness.Start();
			Network(ConnectivityManager.TYPE_WIFI);
			assertTrue(AppHarness.RunUntil(() -> clsGlobal.IsConnected, 10000));
			// A condition that is never true just runs the app for 500 ms before the screen is
			// checked.
			AppHarness.RunUntil(() -> false, 500);
			assertTrue(clsGlobal.ActiveFragment instanceof frg_03_init_connection_controller);
			// the 65 s limit of the local attempt
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
			// After the main looper is moved 66 s ahead, the app must give up, show connection
			// settings and drop the connection.
			assertTrue(AppHarness.RunUntilScreen(frg_04c_select_connection3.class, 5000));
			assertTrue(AppHarness.RunUntil(() -> !clsGlobal.IsConnected, 5000));
		}
	}

	// ---------------------------------------------------------------- first run

	@Test
	public void firstRunShowsSlidesAndCloudRegionThenConnects() throws Exception {
		AppHarness.Hosts();
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		p.edit().remove("IsFirstTime").commit();
		// a phone set to Indonesian with its country gets the Indonesian dictionary
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(new java.util.Locale("in", "ID"));
		try {
			AppHarness.Start();
		} finally {
			// Restored in finally so later tests keep the JVM default locale even if Start throws;
			// LanguageId has already been chosen by then.
			java.util.Locale.setDefault(before);
		}
		assertEquals("in", clsGlobal.LanguageId);
		assertTrue(AppHarness.RunUntilScreen(frg_01_welcome2.class, 10000));
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Find("viewpager") != null, 5000));
		assertTrue(AppHarness.Texts(AppHarness.Find("frame_1_main")).contains(clsGlobal.Kamus("Info00047")));
		((ViewPager) AppHarness.Find("viewpager")).setCurrentItem(2);
		assertTrue(AppHarness.RunUntil(() -> AppHarness.Find("slide3_v4_btnt_start") != null, 5000));
		AppHarness.Find("slide3_v4_btnt_start").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_select_client_cloud_region.class, 5000));
		AppHarness.RunUntil(() -> AppHarness.Find("select_client_cloud_region_btnt_yes") != null, 2000);
		// The flag is still absent before the region is confirmed and is stored as false by the
		// yes click.
		assertTrue(p.getBoolean("IsFirstTime", true));
		AppHarness.Find("select_client_cloud_region_btnt_yes").performClick();
		assertFalse(p.getBoolean("IsFirstTime", true));
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 15000));
	}

	// ---------------------------------------------------------------- first-time controller setup

	@Test
	public void firstTimeControllerSetupTellsTheControllerAndLogsIn() throws Exception {
		AppHarness.Hosts();
		CaptureLog();
		// firsttime Y has the harness controller take this start down the first-time setup path;
		// tearDown sets it back to N.
		AppHarness.Control("firsttime Y");
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_08_administrator_setting.class, 15000));
		WaitView("administrator_setting_et_password");
		SetText("administrator_setting_et_password", "secret12");
		Next();
		assertTrue(AppHarness.RunUntilScreen(frg_08a_select_server_cloud_region.class, 5000));
		Next();
		assertTrue(AppHarness.RunUntilScreen(frg_09_room_setting.class, 5000));
		WaitView("room_setting_row_et_room_name");
		SetText("room_setting_row_et_room_name", "Hall");
		Next();
		assertTrue(AppHarness.RunUntilScreen(frg_11_user_setting_confirmation.class, 5000));
		WaitView("user_setting_confirmation_btnt_yes").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_12_user_setting.class, 5000));
		WaitView("user_setting_et_user_id");
		SetText("user_setting_et_user_id", "paul");
		SetText("user_setting_et_user_name", "Paul");
		SetText("user_setting_et_password", "paul12");
		Next();
		assertTrue(AppHarness.RunUntilScreen(frg_14_system_setting_confirmation.class, 5000));
		Next();

		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 15000));
		assertTrue(clsGlobal.IsLoggedIn);
		// After setup the saved user is ADMIN with the administrator password typed on the first
		// screen.
		assertEquals("ADMIN", p.getString("V2CurrentUserId", ""));
		assertEquals("secret12", p.getString("V2CurrentPassword", ""));
		// LogLine returns the last log line holding "view 2007 "; it is passed as the assertion
		// message so a failure prints it, and the typed password, room and user must all appear in
		// it as quoted strings.
		String szSetup = LogLine("view 2007 ");
		assertTrue(szSetup, szSetup.contains("\"secret12\"") && szSetup.contains("\"Hall\"") && szSetup.contains("\"paul\""));
		assertTrue(Log().contains("msg 2 login user=ADMIN"));
	}

	@Test
	public void adminPasswordMustMeetTheSecurityLevel() throws Exception {
		AppHarness.Hosts();
		AppHarness.Control("firsttime Y");
		AppHarness.Prefs(AppHarness.PORT);
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_08_administrator_setting.class, 15000));
		WaitView("administrator_setting_et_password");
		// Set after the screen is shown; tearDown restores "L" by assigning the field directly.
		clsGlobal.setSecurityLevel("M");
		// Each pair is a typed password and its expected toast: empty, seven characters, eight
		// letters with no digit, and twenty characters whose message is Err00050 formatted with
		// 18.
		String[][] cases = { { "", clsGlobal.Kamus("Err00015") },
				{ "abc1234", clsDescription.Get("2", clsDescription.DType.Error_ChangePassword) },
				{ "abcdefgh", clsDescription.Get("3", clsDescription.DType.Error_ChangePassword) },
				{ "abcdefghij1234567890", String.format(clsGlobal.Kamus("Err00050"), 18) } };
		for (String[] c : cases) {
			SetText("administrator_setting_et_password", c[0]);
			Next();
			// c[0] is the assertion message, so a failure names the password that was tried.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			// Lets 200 ms pass so any navigation the click started would have happened before the
			// screen is checked.
			AppHarness.RunUntil(() -> false, 200);
			assertTrue(clsGlobal.ActiveFragment instanceof frg_08_administrator_setting);
		}
		// Eight characters mixing letters and digits pass, and the value lands in
		// clsGlobal.Password.
		SetText("administrator_setting_et_password", "abcd1234");
		Next();
		assertTrue(AppHarness.RunUntilScreen(frg_08a_select_server_cloud_region.class, 5000));
		assertEquals("abcd1234", clsGlobal.Password);
	}

	// ---------------------------------------------------------------- login

	@Test
	public void loginWithTypedUserOpensTheMainScreenWithItsData() throws Exception {
		AppHarness.Hosts();
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 15000));
		WaitView("login_et_user_id");
		SetText("login_et_user_id", "john");
		SetText("login_et_password", "1234");
		AppHarness.Find("login_btnt_login").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 15000));
		// Rooms arrive after the main screen opens, so the count is waited for separately.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.dtRoom.Count() > 0, 10000));
		assertEquals("john", clsGlobal.UserId);
		assertEquals("John Doe", clsGlobal.UserName);
		assertEquals("john", p.getString("V2CurrentUserId", ""));
		assertEquals("1234", p.getString("V2CurrentPassword", ""));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheControllersReason() throws Exception {
		AppHarness.Hosts();
		AppHarness.Prefs(AppHarness.PORT);
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 15000));
		WaitView("login_et_user_id");
		// With both fields empty the toast is Err00023; with only the user id filled it is
		// Err00015.
		AppHarness.Find("login_btnt_login").performClick();
		assertEquals(clsGlobal.Kamus("Err00023"), ShadowToast.getTextOfLatestToast());
		SetText("login_et_user_id", "john");
		AppHarness.Find("login_btnt_login").performClick();
		assertEquals(clsGlobal.Kamus("Err00015"), ShadowToast.getTextOfLatestToast());

		SetText("login_et_password", "wrong");
		AppHarness.Find("login_btnt_login").performClick();
		// A wrong password must show clsDescription login error 1 both in the status text and in
		// an open dialog, while staying on the login screen.
		String szReason = clsDescription.Get(1, clsDescription.DType.Error_Login);
		assertTrue(AppHarness.RunUntil(() -> szReason.equals(((TextView) AppHarness.Find("login_txt_status")).getText().toString()), 10000));
		assertTrue(DialogTexts().contains(szReason));
		assertFalse(clsGlobal.IsLoggedIn);
		assertTrue(clsGlobal.ActiveFragment instanceof frg_login);

		SetText("login_et_user_id", "nobody");
		AppHarness.Find("login_btnt_login").performClick();
		// The unknown user id "nobody" must show login error 0 instead.
		String szReason0 = clsDescription.Get(0, clsDescription.DType.Error_Login);
		assertTrue(AppHarness.RunUntil(() -> szReason0.equals(((TextView) AppHarness.Find("login_txt_status")).getText().toString()), 10000));
	}

	@Test
	public void savedUserWithAWrongPasswordFallsBackToLogin() throws Exception {
		AppHarness.Hosts();
		// Saved credentials make the app log in by itself through frg_login_progress; "mary" with
		// "0000" is refused and the login screen follows.
		AppHarness.Prefs(AppHarness.PORT).edit().putString("V2CurrentUserId", "mary").putString("V2CurrentPassword", "0000").commit();
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_login_progress.class, 15000));
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 10000));
		assertFalse(clsGlobal.IsLoggedIn);
	}

	@Test
	public void savedUserThatMustChangeItsPasswordIsAskedOnTheLoginScreen() throws Exception {
		AppHarness.Hosts();
		AppHarness.Prefs(AppHarness.PORT).edit().putString("V2CurrentUserId", "anna").putString("V2CurrentPassword", "4321").commit();
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_login_progress.class, 15000));
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 10000));
		WaitView("login_et_password");
		// After the fallback the login screen is filled with the saved user id; logging in again
		// with the same password opens a dialog with Info00013 and stays on login.
		assertEquals("anna", ((EditText) AppHarness.Find("login_et_user_id")).getText().toString());
		SetText("login_et_password", "4321");
		AppHarness.Find("login_btnt_login").performClick();
		assertTrue(AppHarness.RunUntil(() -> DialogTexts().contains(clsGlobal.Kamus("Info00013")), 10000));
		assertTrue(clsGlobal.ActiveFragment instanceof frg_login);
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void logoutFromTheSettingsReturnsToLogin() throws Exception {
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		AppHarness.LoggedIn("ADMIN", "admin");
		AppHarness.RunUntil(() -> FindText(AppHarness.Find("frame_1_main"), clsGlobal.Kamus("Settings")) != null, 5000);
		FindText(AppHarness.Find("frame_1_main"), clsGlobal.Kamus("Settings")).performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_setting.class, 5000));
		WaitView("setting_btni_logout").performClick();
		// The confirmation dialog is reached through clsGlobal.dlgConfirmation and its yes button
		// is clicked directly.
		clsGlobal.dlgConfirmation.findViewById(R.id.pop_up_confirmation_yes).performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 5000));
		// The default "x" proves the key was written as empty, not merely left missing.
		assertEquals("", p.getString("V2CurrentUserId", "x"));
		assertTrue(AppHarness.RunUntil(() -> !clsGlobal.IsConnected, 5000));
		assertFalse(clsGlobal.IsLoggedIn);
	}

	@Test
	public void loggedOutByTheControllerReturnsToLoginWithItsMessage() throws Exception {
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		AppHarness.LoggedIn("ADMIN", "admin");
		// The harness sends "msg 14 ADMIN A" to the logged-in app, which must return to login with
		// Info00006 and clear the saved user.
		AppHarness.Control("msg 14 ADMIN A");
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 10000));
		assertTrue(AppHarness.RunUntil(() -> DialogTexts().contains(clsGlobal.Kamus("Info00006")), 3000));
		assertEquals("", p.getString("V2CurrentUserId", "x"));

		WaitView("login_et_user_id");
		SetText("login_et_user_id", "ADMIN");
		SetText("login_et_password", "admin");
		AppHarness.Find("login_btnt_login").performClick();
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 15000));
		// After logging in again, "msg -72 2" must also return to login, this time with Info00007.
		AppHarness.Control("msg -72 2");
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 10000));
		assertTrue(AppHarness.RunUntil(() -> DialogTexts().contains(clsGlobal.Kamus("Info00007")), 3000));
	}

	// ---------------------------------------------------------------- cloud

	@Test
	public void savedCloudIdAndProxyReachTheHomeThroughTheRelay() throws Exception {
		AppHarness.Hosts();
		CaptureLog();
		CloudPrefs("192.168.2.8").edit().putString("V2CurrentUserId", "ADMIN").putString("V2CurrentPassword", "admin").commit();
		AppHarness.Start();
		Network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(AppHarness.RunUntilScreen(frg_main.class, 20000));
		assertTrue(clsGlobal.IsConnectedToCloud);
		assertTrue(Log().contains("cloud register cloudId=DEMO0001 user=demo"));
		// LogLine strips the leading tag, so "cloud#" at the start shows the login went through
		// the relay rather than "local#".
		assertTrue(LogLine("msg 2 login").startsWith("cloud#"));
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.dtRoom.Find(1) != null, 10000));
		assertEquals("Living Room", clsGlobal.dtRoom.Find(1).GetData("RoomName"));
	}

	@Test
	public void unreachableControllerOnWifiIsTriedAgainThenReachedThroughTheCloud() throws Exception {
		AppHarness.Hosts();
		CaptureLog();
		CloudPrefs("127.0.0.2");
		AppHarness.Start();
		Network(ConnectivityManager.TYPE_WIFI);
		assertTrue(AppHarness.RunUntilScreen(frg_login.class, 20000));
		assertTrue(clsGlobal.IsConnectedToCloud);
		assertTrue(LogLine("msg 1 version").startsWith("cloud#"));
	}

	/** Preferences with the controller at szLocalIp and a cloud id and proxy saved (the relay of the tests). */
	private static SharedPreferences CloudPrefs(String szLocalIp) {
		// Uses proxy id 1 and the relay's client port, and returns the same preferences so callers
		// can chain more edits.
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		p.edit().putString("V2LocalIpAddress", szLocalIp).putString("V2CloudId", "DEMO0001")
				.putString("V2CloudProxyId", "1").putString("V2CloudIpaddress", "127.0.0.1")
				.putString("V2CloudPortForClient", String.valueOf(AppHarness.CLOUD_PORT))
				.putString("V2CloudUser", "demo").putString("V2CloudPassword", "demo").commit();
		return p;
	}

	@Test
	public void droppedConnectionReconnectsLocallyFirst() throws Exception {
		AppHarness.Hosts();
		CaptureLog();
		AppHarness.LoggedIn("ADMIN", "admin");
		// Runs the app for 500 ms after login before the harness closes the connection.
		AppHarness.RunUntil(() -> false, 500);
		AppHarness.Control("close");
		// The Info00004 toast marks a finished reconnect; the user must stay logged in on the main
		// screen without the cloud.
		assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Info00004").equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(clsGlobal.IsLoggedIn);
		assertFalse(clsGlobal.IsConnectedToCloud);
		assertTrue(clsGlobal.ActiveFragment instanceof frg_main);
		// Exactly 2 local login lines for ADMIN: the first login and the one after the reconnect.
		assertEquals(2, Count(Log(), "local#", "msg 2 login user=ADMIN"));
	}

	@Test
	public void reconnectGoesThroughTheCloudLookupWhenLocalFails() throws Exception {
		CaptureLog();
		// The lookup answers with the relay's address, so the reconnect that fails locally must
		// end logged in through the cloud.
		HttpServer hs = LoggedInWithCloudLookup("127.0.0.1:" + AppHarness.CLOUD_PORT);
		try {
			AppHarness.Control("close");
			assertTrue(AppHarness.RunUntil(() -> clsGlobal.Kamus("Info00004").equals(ShadowToast.getTextOfLatestToast()), 20000));
		} finally {
			// Stopped with no delay in finally so the port is released even when the wait fails.
			hs.stop(0);
		}
		assertTrue(clsGlobal.IsLoggedIn);
		assertTrue(clsGlobal.IsConnectedToCloud);
		// LogLine returns "" when no line matches, so a non-empty result proves a relayed ADMIN
		// login was logged.
		assertTrue(LogLine("cloud#", "msg 2 login user=ADMIN").length() > 0);
		assertTrue(clsGlobal.ActiveFragment instanceof frg_main);
	}

	@Test
	public void reconnectFailingBothWaysEndsOnConnectionSettings() throws Exception {
		// The lookup names a port with no listener, so the cloud attempt fails as well and the app
		// must end on connection settings with Info00035, no longer reconnecting or logged in.
		HttpServer hs = LoggedInWithCloudLookup("127.0.0.1:" + DeadPort());
		try {
			AppHarness.Control("close");
			assertTrue(AppHarness.RunUntilScreen(frg_04c_select_connection3.class, 20000));
		} finally {
			hs.stop(0);
		}
		assertTrue(DialogTexts().contains(clsGlobal.Kamus("Info00035")));
		assertFalse(clsGlobal.IsReconnecting);
		assertFalse(clsGlobal.IsLoggedIn);
	}

	/**
	 * Logs in locally with a cloud id saved, then makes the local controller unreachable and has
	 * the cloud region's get_cloud.php (a server of this test) answer szAnswer.
	 */
	private static HttpServer LoggedInWithCloudLookup(String szAnswer) throws Exception {
		AppHarness.Hosts();
		SharedPreferences p = AppHarness.Prefs(AppHarness.PORT);
		p.edit().putString("V2CloudId", "DEMO0001").commit();
		AppHarness.LoggedIn("ADMIN", "admin");
		// let the saving of the proxy the controller names (2093) pass first
		AppHarness.RunUntil(() -> "Demo Cloud".equals(p.getString("V2CloudCompanyName", "")), 5000);
		// Binds to a free port with a backlog of 5; every path gets status 200 with szAnswer as
		// its UTF-8 body and exact length.
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
		hs.createContext("/", ex -> {
			byte[] b = szAnswer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		hs.start();
		// Points the app's cloud lookup at this server; the query ends with "cloudid=".
		clsGlobal.UrlGetIpServerFromCloud = "http://127.0.0.1:" + hs.getAddress().getPort() + "/get_cloud.php?cloudid=";
		// Both the live port and the saved V2LocalPort now name a port with no listener, so a
		// later local reconnect fails.
		clsGlobal.ServerPort = DeadPort();
		p.edit().putString("V2LocalPort", String.valueOf(clsGlobal.ServerPort)).commit();
		return hs;
	}

	private static int DeadPort() throws Exception {
		// Opens a free port, reads its number and closes the socket on return, leaving that port
		// without a listener.
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}

	// ---------------------------------------------------------------- helpers

	private static void CaptureLog() {
		AppHarness.ClearLog();
	}

	/** The last log line holding every part. */
	private static String LogLine(String... parts) {
		// Stays "" when no line matches; each later match overwrites it, so the last one wins, and
		// with no parts every line matches.
		String szFound = "";
		for (String s : Log().split("\n")) {
			boolean b = true;
			for (String part : parts)
				b &= s.contains(part);
			if (b)
				szFound = s.replaceFirst("^\\[standin\\] ", "");
		}
		return szFound;
	}

	/**
	 * Counts the lines holding every part; for example, two lines with both "local#" and "msg 2
	 * login user=ADMIN" give 2.
	 */
	private static int Count(String szLog, String... parts) {
		int n = 0;
		for (String s : szLog.split("\n")) {
			boolean b = true;
			for (String part : parts)
				b &= s.contains(part);
			if (b)
				n++;
		}
		return n;
	}

	/** The active network of the app as Wi-Fi or mobile. */
	private static void Network(int iType) {
		// A connected NetworkInfo of the given type, set as active on the ConnectivityManager of
		// both the application and clsGlobal.actMain.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, iType, 0, true, NetworkInfo.State.CONNECTED);
		for (Context ctx : new Context[] { RuntimeEnvironment.getApplication(), clsGlobal.actMain }) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ni);
		}
	}

	private static View WaitView(String szId) {
		// Waits up to 5000 ms for the view to exist and be shown, failing with its id, and returns
		// it so callers can chain performClick.
		assertTrue("no view " + szId, AppHarness.RunUntil(() -> AppHarness.Find(szId) != null && AppHarness.Find(szId).isShown(), 5000));
		return AppHarness.Find(szId);
	}

	/**
	 * Casts the found view to EditText, so the id must name an edit field that is already present.
	 */
	private static void SetText(String szId, String szText) {
		((EditText) AppHarness.Find(szId)).setText(szText);
	}

	private static void Next() {
		// Clicks the navigator's next button once it is shown.
		WaitView("navigator_back_next_imgb_next").performClick();
	}

	private static Dialog ShownDialog() {
		// Returns the latest dialog only while it is still open, otherwise null.
		Dialog dlg = ShadowDialog.getLatestDialog();
		return dlg != null && dlg.isShowing() ? dlg : null;
	}

	/** The texts of every dialog on screen. */
	private static List<String> DialogTexts() {
		// Gathers the texts of every shown dialog that is still open, giving an empty list when
		// there is none.
		List<String> li = new ArrayList<String>();
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			if (dlg.isShowing())
				li.addAll(AppHarness.Texts(dlg.getWindow().getDecorView()));
		return li;
	}

}
