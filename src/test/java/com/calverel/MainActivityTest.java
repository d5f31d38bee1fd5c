package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppRun {

	@Test
	public void startShowsFourTabsEndingOnMap() {
		start();
		assertEquals(4, MainActivity.tabHost.getTabWidget().getTabCount());
		assertEquals("Map", MainActivity.tabHost.getCurrentTabTag());
		assertTrue(main.getCurrentActivity() instanceof MapActivity);
		for (String tag : new String[] {"Login", "Info", "Ranking", "Map"}) {
			assertNotNull(tag, main.getLocalActivityManager().getActivity(tag));
		}
		LoginActivity login = tab(0);
		assertNotNull(login.findViewById(R.id.username));
	}
}
