package com.evnetec.cn.smarthomeclientzb;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test and launcher helper: starts act_main under Robolectric the way Android would, with the
 * controller setting pointed at this machine, and runs its main looper in step with real time
 * while the app's socket threads talk to the controller stand-in.
 */
public class AppHarness {

	public static ActivityController<act_main> controller;
	/** Ports of the stand-ins the tests start (the README's start uses 9999...); STANDIN_TEST_PORT moves them. */
	public static final int PORT = System.getenv("STANDIN_TEST_PORT") == null ? 19999 : Integer.parseInt(System.getenv("STANDIN_TEST_PORT")),
			CLOUD_PORT = PORT - 1, CONTROL_PORT = PORT - 2;

	/**
	 * Starts the stand-in hosts once per JVM: Robolectric may load this class in more than one
	 * sandbox, so the flag is a system property and later calls reach the running ones.
	 */
	public static void Hosts() throws Exception {
		if (System.getProperty("standin.inproc") != null) return;
		System.setProperty("standin.inproc", "Y");
		standin.Controller.log = new java.io.PrintStream(bosLog, true);
		standin.Controller.Start(PORT, CLOUD_PORT, CONTROL_PORT, standin.Controller.DefaultDataPath(), false);
		standin.WebHost.Start(standin.WebHost.DefaultPorts(), standin.WebHost.DefaultRoot());
	}

	/** What the controller stand-in logged since ClearLog: one line per request, with its decoded parameters. */
	static final java.io.ByteArrayOutputStream bosLog = new java.io.ByteArrayOutputStream();

	public static void ClearLog() {
		synchronized (bosLog) {
			bosLog.reset();
		}
	}

	public static String Log() {
		synchronized (bosLog) {
			return bosLog.toString();
		}
	}

	/** Runs the app until the controller stand-in has logged a line containing the text. */
	public static boolean WaitLog(String szPart) {
		return RunUntil(() -> Log().contains(szPart), 5000);
	}

	/** The last line of the controller's log containing the text. */
	public static String LogLine(String szPart) {
		String szFound = "";
		for (String s : Log().split("\n"))
			if (s.contains(szPart))
				szFound = s;
		return szFound;
	}

	/** The first shown text view under v whose text is szText. */
	public static View FindText(View v, String szText) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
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

	/** Clicks the item of the showing pop-up menu whose title is shown. */
	public static void ClickPopupItem(String szTitle) {
		android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pw == null || !pw.isShowing())
			throw new AssertionError("no pop-up menu");
		View v = FindText(pw.getContentView(), szTitle);
		if (v == null)
			throw new AssertionError("no menu item " + szTitle + " in " + Texts(pw.getContentView()));
		((View) v.getParent()).performClick();
	}

	/** Holds a finger on the view past the long-press timeout and lifts it, as a user does. */
	public static void TouchLongPress(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		RunUntil(() -> false, 300);
	}

	/** Sends one command to the controller stand-in's control port and returns its answer line. */
	public static String Control(String command) throws Exception {
		try (java.net.Socket s = new java.net.Socket("127.0.0.1", CONTROL_PORT)) {
			s.getOutputStream().write((command + "\n").getBytes("UTF-8"));
			return new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
		}
	}

	/** Starts the app with a saved user, so it logs in by itself, and waits for the main screen. */
	/** The controller stand-in's data, by view id; a test may change a view's rows for a while. */
	public static java.util.Map<Integer, standin.HomeData.Table> StandinViews() throws Exception {
		java.lang.reflect.Field f = standin.Controller.class.getDeclaredField("hd");
		f.setAccessible(true);
		return ((standin.HomeData) f.get(null)).mapViews;
	}

	public static act_main LoggedIn(String user, String password) throws Exception {
		Hosts();
		Prefs(PORT).edit().putString("V2CurrentUserId", user).putString("V2CurrentPassword", password).commit();
		act_main a = Start();
		if (!RunUntilScreen(frg_main.class, 20000)) throw new AssertionError("no main screen: " + clsGlobal.ActiveFragment);
		return a;
	}

	/** Ends the app as its exit does, so the next test starts from a fresh state. */
	public static void Stop() {
		if (controller != null) {
			clsGlobal.actMain.Deinit();
			controller = null;
		}
	}

	/** Preferences act_main reads at start: first run done, controller on 127.0.0.1:port. */
	public static SharedPreferences Prefs(int port) {
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("TrusIdSmartHomeClient", 0);
		p.edit().putBoolean("IsFirstTime", false)
				.putString("V2LocalIpAddress", "127.0.0.1")
				.putString("V2LocalPort", String.valueOf(port)).commit();
		return p;
	}

	/** The phone's /sdcard, mapped to the project's folder: snapshots go under it, downloads into Download/. */
	public static final java.io.File SDCARD = new java.io.File("sdcard"), DOWNLOAD = new java.io.File(SDCARD, "Download");

	/** Builds act_main as Android does, on a phone storage that holds sdcard/ and sdcard/Download/. */
	public static act_main Start() {
		DOWNLOAD.mkdirs();
		controller = Robolectric.buildActivity(act_main.class).setup();
		clsGlobal.PathDownload = DOWNLOAD.getAbsolutePath() + "/";
		return controller.get();
	}

	/** Runs the main looper, advancing its clock with real time, until the condition holds. */
	public static boolean RunUntil(BooleanSupplier until, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
			last = now;
			if (until.getAsBoolean()) return true;
			if (now > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static boolean RunUntilScreen(Class<?> screen, long timeoutMs) {
		return RunUntil(() -> screen.isInstance(clsGlobal.ActiveFragment), timeoutMs);
	}

	/** The texts a screen shows, in view order. */
	public static List<String> Texts(View v) {
		List<String> out = new ArrayList<>();
		CollectTexts(v, out);
		return out;
	}

	static void CollectTexts(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s != null && s.length() > 0) out.add(s.toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) CollectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	public static View Find(String idName) {
		int id = clsGlobal.actMain.getResources().getIdentifier(idName, "id", clsGlobal.actMain.getPackageName());
		View root = clsGlobal.actMain.getWindow().getDecorView();
		return root.findViewById(id);
	}
}
