package com.cyrotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LauncherActivityTest extends AppTest {

	@Test
	public void skipLoginRunsTheStartChainToTheHomeScreen() {
		start(LauncherActivity.class);
		tap("forcelogin_close");
		assertEquals(MainActivity.class, top().getClass());
		assertTrue(screen(), screen().contains("Lightning Deal"));
	}
}
