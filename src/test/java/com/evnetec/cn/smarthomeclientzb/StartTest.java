package com.evnetec.cn.smarthomeclientzb;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void actMainOpensTheConnectionScreen() {
		AppHarness.Prefs(9999);
		AppHarness.Start();
		assertTrue(AppHarness.RunUntilScreen(frg_03_init_connection_controller.class, 2000));
	}
}
