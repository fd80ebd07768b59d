/*
 * Robolectric tests that start act_main through AppHarness: after Prefs it must reach
 * frg_03_init_connection_controller within 2000 ms, and logging in as ADMIN must set
 * clsGlobal.IsLoggedIn.
 */
package com.evnetec.cn.smarthomeclientzb;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		AppHarness.Stop();
	}

	@Test
	public void actMainOpensTheConnectionScreen() {
		AppHarness.Prefs(AppHarness.PORT);
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_03_init_connection_controller.class, 2000));
	}

	@Test
	public void savedUserLogsInToTheMainScreen() throws Exception {
		AppHarness.LoggedIn("ADMIN", "admin");
		assertTrue(clsGlobal.IsLoggedIn);
	}
}
