/*
 * Tests MainActivity's tab host. After start there are four tabs (Login, Info, Ranking, Map) with
 * Map current. The soft keyboard closes when the tab changes, and the back key on every tab asks
 * for confirmation before that tab activity finishes.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
		assertEquals("Login", MainActivity.tabHost.getCurrentTabTag());
		assertEquals(View.VISIBLE, login.findViewById(R.id.relativeLayout1).getVisibility());
	}

	@Test
	public void changingTabHidesTheKeyboard() {
		start();
		View name = tab(0).findViewById(R.id.username);
		name.requestFocus();
		// The name field is made the host's current focus and the keyboard is shown for it, so
		// switching to tab 2 must hide that keyboard.
		shadowOf((Activity) main).setCurrentFocus(name);
		InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(name, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		tab(2);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void backOnEveryTabAsksToConfirmExit() {
		start();
		for (int i = 0; i < 4; i++) {
			Activity tab = tab(i);
			tab.onBackPressed();
			assertEquals(string(R.string.stringConformExit), dialog());
			// The negative button keeps the tab running. A second back press answered with the
			// positive button then finishes it.
			clickDialog(AlertDialog.BUTTON_NEGATIVE);
			assertFalse(tab.isFinishing());
			tab.onBackPressed();
			clickDialog(AlertDialog.BUTTON_POSITIVE);
			assertTrue(tab.isFinishing());
		}
	}
}
