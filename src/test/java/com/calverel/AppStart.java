/*
 * Starts MainActivity under Robolectric and prints what the app shows after start-up: the server
 * URL, the tab count and current tab, the map's markers and circles, any showing dialog, the
 * Ranking rows, the labels of the two Login buttons and the latest toast. It makes no assertions,
 * so it reports this state without checking it.
 */
package com.calverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: runs the app from MainActivity against the server that calverel.serverUrl
 * names, and prints what its tabs show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		// AsyncTasks run inline on the calling thread, so the server requests made during start-up
		// have run by the time the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling delivers the posted results of those requests, so the tabs show loaded data
		// before anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Server: " + ServerInterface.SERVER_URL);
		System.out.println("Tabs: " + MainActivity.tabHost.getTabWidget().getTabCount() + ", current: " + MainActivity.tabHost.getCurrentTabTag());
		MapActivity map = (MapActivity) main.getLocalActivityManager().getActivity("Map");
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		System.out.println("Map: " + googleMap.getMarkers().size() + " tags, " + googleMap.getCircles().size() + " circles");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}
		RankingActivity ranking = (RankingActivity) main.getLocalActivityManager().getActivity("Ranking");
		ListView list = (ListView) ranking.findViewById(R.id.label);
		System.out.println("Ranking:");
		// The adapter is checked on every pass because the list may have none yet; in that case no
		// rows are printed.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + list.getAdapter().getItem(i));
		}
		LoginActivity login = (LoginActivity) main.getLocalActivityManager().getActivity("Login");
		System.out.println("Login: " + ((TextView) login.findViewById(R.id.button1)).getText() + " / "
				+ ((TextView) login.findViewById(R.id.button2)).getText());
		System.out.println("Last message: " + ShadowToast.getTextOfLatestToast());
	}
}
