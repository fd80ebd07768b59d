package com.evnetec.cn.smarthomeclientzb;

import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: brings up the stand-in hosts of stubs/, then has Robolectric (the Android host here)
 * build act_main with the controller setting on 127.0.0.1, keeps its main looper running and
 * prints each screen it reaches. Lines on standard input act as the user: "click ID",
 * "text ID VALUE", "back", "show", "quit" (ID is a view id name of the layouts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) throws Exception {
		standin.Hosts.Start(false);
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	static Object shown;
	static String shownTexts = "";

	@Test
	public void run() throws Exception {
		AppHarness.Prefs(Integer.getInteger("standin.port", 9999));
		if (Boolean.getBoolean("app.firstRun")) AppHarness.Prefs(9999).edit().remove("IsFirstTime").commit();
		AppHarness.Start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		final long[] settle = {0};
		AppHarness.RunUntil(() -> {
			try {
				if (clsGlobal.ActiveFragment != shown) {
					shown = clsGlobal.ActiveFragment;
					settle[0] = System.currentTimeMillis() + 1500;
				} else if (settle[0] != 0 && System.currentTimeMillis() > settle[0]) {
					settle[0] = 0;
					Print();
				}
				while (in.ready()) {
					if (!Command(in.readLine())) return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}, Long.MAX_VALUE / 2);
	}

	static void Print() {
		View v = shown == null ? null : ((clsMyFragment) shown).getView();
		String texts = String.join(" | ", AppHarness.Texts(v));
		System.out.println("== SCREEN " + (shown == null ? "none" : shown.getClass().getSimpleName()) + ": " + texts);
	}

	static boolean Command(String line) {
		if (line == null || line.trim().equals("quit")) return false;
		String[] s = line.trim().split(" ", 3);
		View v = s.length > 1 ? AppHarness.Find(s[1]) : null;
		switch (s[0]) {
			case "click":
				if (v != null) v.performClick(); else System.out.println("no view " + s[1]);
				break;
			case "text":
				if (v instanceof TextView) ((TextView) v).setText(s.length > 2 ? s[2] : ""); else System.out.println("no text view " + s[1]);
				break;
			case "back":
				clsGlobal.actMain.onBackPressed();
				break;
			case "show":
				Print();
				break;
		}
		return true;
	}
}
