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
 * "text ID VALUE", "tap TEXT", "hold TEXT" (a long press; both also take an ID), "back", "show",
 * "quit" (ID is a view id name of the layouts, TEXT a text shown on the screen, its pop-up menu
 * or dialog, or in a row that scrolling its list brings up).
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
		android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing())
			texts += " || dialog " + dlg.getClass().getSimpleName() + ": " + String.join(" | ", AppHarness.Texts(dlg.getWindow().getDecorView()));
		System.out.println("== SCREEN " + (shown == null ? "none" : shown.getClass().getSimpleName()) + ": " + texts);
	}

	/** The shown text view with this text: in the popup menu or dialog on top, else on the screen. */
	static View Shown(String text) {
		android.widget.PopupWindow pw = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View v = pw != null && pw.isShowing() ? AppHarness.FindText(pw.getContentView(), text) : null;
		if (v == null && dlg != null && dlg.isShowing()) v = AppHarness.FindText(dlg.getWindow().getDecorView(), text);
		if (v == null) v = AppHarness.FindText(clsGlobal.actMain.getWindow().getDecorView(), text);
		return v != null ? v : Scrolled(clsGlobal.actMain.getWindow().getDecorView(), text);
	}

	/** Scrolls the lists on the screen, as a finger would, until a row shows the text. */
	static View Scrolled(View root, String text) {
		if (root instanceof android.widget.ListView && root.isShown()) {
			android.widget.ListView lv = (android.widget.ListView) root;
			for (int i = 0; i < lv.getCount(); i++) {
				lv.setSelection(i);
				AppHarness.RunUntil(() -> false, 50);
				View v = AppHarness.FindText(lv, text);
				if (v != null) return v;
			}
		} else if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = Scrolled(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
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
			case "tap":
			case "hold":
				View t = v != null && s.length == 2 ? v : Shown(line.trim().split(" ", 2)[1]);
				// a name under an icon: the finger lands on the tile, whose icon takes the touch
				android.view.ViewGroup tile = t != null && !t.isClickable() && t.getParent() instanceof android.view.ViewGroup ? (android.view.ViewGroup) t.getParent() : null;
				for (int i = 0; tile != null && i < tile.getChildCount(); i++)
					if (tile.getChildAt(i).hasOnClickListeners()) {
						t = tile.getChildAt(i);
						break;
					}
				while (t != null && !(s[0].equals("tap") ? t.isClickable() : t.isLongClickable()) && t.getParent() instanceof View
						&& !(t.getParent() instanceof android.widget.AdapterView))
					t = (View) t.getParent();
				if (t == null) System.out.println("no text shown: " + line);
				else if (s[0].equals("hold")) t.performLongClick();
				else if (t.isClickable() || !(t.getParent() instanceof android.widget.AdapterView)) t.performClick();
				else {
					android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) t.getParent();
					av.performItemClick(t, av.getPositionForView(t), av.getItemIdAtPosition(av.getPositionForView(t)));
				}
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
