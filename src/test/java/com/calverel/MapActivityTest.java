/*
 * Tests the Map tab against StubServer. It covers which tags the Latest, My and Near views draw,
 * the settings menu and the map-type spinner, tagging the current position along with the checks
 * before it, the server's refusals of a tag, and the version check at start. Markers and circles
 * are read from the GoogleMap held by the tab's SupportMapFragment. Some tests use a
 * PausedExecutorService so the server can be swapped between two requests of one action.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

public class MapActivityTest extends AppRun {

	@Test
	public void latestTagsOwnWithTagIconOthersWithAHueEach() {
		server.addAccount("anna", "secret");
		server.addTag("bob", 40, 9, "b1");
		server.addTag("anna", 48, 9, "a1");
		server.addTag("carl", 42, 9, "Grüße");
		server.addTag("bob", 41, 9, "b2");
		start();
		login("anna", "secret");
		GoogleMap map = map();
		// Four tags give four markers, each with its own circle.
		assertEquals(4, map.getMarkers().size());
		assertEquals(4, map.getCircles().size());
		// Markers come newest first: the tag added last is at index 0 and the first one added is
		// at index 3.
		MarkerOptions bob2 = map.getMarkers().get(0), carl = map.getMarkers().get(1), anna = map.getMarkers().get(2), bob1 = map.getMarkers().get(3);
		assertEquals("bob", bob2.getTitle());
		assertEquals("b2", bob2.getSnippet());
		assertEquals(41, bob2.getPosition().latitude, 0);
		// Non-ASCII snippet text must come back from the server unchanged.
		assertEquals("Grüße", carl.getSnippet());
		assertEquals(R.drawable.tag, anna.getIcon().resourceId);
		// The own tag's circle (index 2) and a foreign one (index 0) have different fixed fill
		// colours.
		assertEquals(0x4017a017, map.getCircles().get(2).getFillColor());
		assertEquals(0x40ff0000, map.getCircles().get(0).getFillColor());
		assertEquals(500, map.getCircles().get(0).getRadius(), 0);
		// Foreign tags use a hue marker instead of a drawable, one hue per user. Both tags of one
		// user share the hue, and another user's hue differs.
		assertEquals(0, bob2.getIcon().resourceId);
		assertEquals(bob2.getIcon().hue, bob1.getIcon().hue, 0);
		assertTrue(bob2.getIcon().hue != carl.getIcon().hue);
		assertTrue(map.isMyLocationEnabled());
	}

	@Test
	public void menuButtonTogglesTheSettings() {
		start();
		MapActivity tab = mapTab();
		click(tab, R.id.button2);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.settings).getVisibility());
		assertEquals(string(R.string.buttonHitMenue), text(tab, R.id.button2));
		click(tab, R.id.button2);
		assertEquals(View.GONE, tab.findViewById(R.id.settings).getVisibility());
		assertEquals(string(R.string.buttonShowMenue), text(tab, R.id.button2));
	}

	@Test
	public void myTagsNeedALogin() {
		server.addAccount("anna", "secret");
		server.addTag("anna", 48, 9, "a1");
		server.addTag("bob", 40, 9, "b1");
		start();
		MapActivity tab = mapTab();
		click(tab, R.id.radio_My);
		assertEquals(string(R.string.infoMustLogin), toast());
		// Without a login, the My view is refused and Latest stays checked with both tags shown.
		assertTrue(((RadioButton) tab.findViewById(R.id.radio_Latest)).isChecked());
		assertEquals(2, map().getMarkers().size());

		login("anna", "secret");
		click(tab, R.id.radio_My);
		assertEquals(1, map().getMarkers().size());
		assertEquals("anna", map().getMarkers().get(0).getTitle());
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout3).getVisibility());
	}

	@Test
	public void nearTagsNeedGpsAndAPosition() {
		server.addTag("bob", 48.1, 9, "near");
		server.addTag("bob", 40, 9, "far");
		start();
		MapActivity tab = mapTab();
		// With GPS off, Near first asks through a dialog; the negative button dismisses it.
		gps(false);
		click(tab, R.id.radio_Near);
		assertEquals(string(R.string.infoGpsOff), dialog());
		assertTrue(((RadioButton) tab.findViewById(R.id.radio_Latest)).isChecked());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);

		gps(true);
		click(tab, R.id.radio_Near);
		// With GPS on but no fix yet, Near gives the position error instead.
		assertEquals(string(R.string.errorPosition), toast());
		assertTrue(((RadioButton) tab.findViewById(R.id.radio_Latest)).isChecked());

		position(48, 9);
		click(tab, R.id.radio_Near);
		// From the position 48, 9, only the tag at latitude 48.1 is shown; the one at 40 is left
		// out.
		assertEquals(1, map().getMarkers().size());
		assertEquals("near", map().getMarkers().get(0).getSnippet());
	}

	@Test
	public void layerSpinnerSetsTheMapType() {
		start();
		Spinner spinner = (Spinner) mapTab().findViewById(R.id.layers_spinner);
		int[] types = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
		for (int i = 0; i < 4; i++) {
			// Spinner entry k gives types[k-1] and entry 0 gives the last type, so the loop
			// selects entries 1, 2, 3 and 0 in turn.
			spinner.setSelection((i + 1) % 4);
			idle();
			assertEquals(types[i], map().getMapType());
		}
	}

	@Test
	public void tagMyPositionReloadsTheViewAndCountsInTheRanking() {
		server.addAccount("anna", "secret");
		start();
		login("anna", "secret");
		position(48, 9);
		MapActivity tab = mapTab();
		click(tab, R.id.button1);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayoutTag).getVisibility());
		// The position moves after the form opens, yet the tag is placed at 48 (the fix when the
		// button was pressed), as asserted below.
		position(50, 9);
		((EditText) tab.findViewById(R.id.markText)).setText("my place");
		tab.tagLocation(tab.findViewById(R.id.markText));
		idle();
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayoutTag).getVisibility());
		assertEquals(1, map().getMarkers().size());
		assertEquals("my place", map().getMarkers().get(0).getSnippet());
		assertEquals(48, map().getMarkers().get(0).getPosition().latitude, 0);
		assertEquals("", text(tab, R.id.markText));
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout3).getVisibility());

		start();
		// After a restart, the Ranking tab counts the new tag: the only row belongs to the user,
		// with one tag.
		assertEquals("1.      anna      (Tags = 1)", row(tab(2), 0));
	}

	@Test
	public void tagButtonChecksInOrder() {
		server.addAccount("anna", "secret");
		start();
		MapActivity tab = mapTab();
		// Each click meets a different state. No fix gives the position error. A fix without a
		// login gives the login error. With GPS off the GPS dialog opens, although the user is
		// still logged out.
		click(tab, R.id.button1);
		assertEquals(string(R.string.errorPosition), toast());
		position(48, 9);
		click(tab, R.id.button1);
		assertEquals(string(R.string.errorNotLogedIn), toast());

		gps(false);
		click(tab, R.id.button1);
		assertEquals(string(R.string.infoGpsOff), dialog());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		PackageInfo mocker = new PackageInfo();
		mocker.packageName = "org.example.mocker";
		mocker.applicationInfo = new ApplicationInfo();
		mocker.applicationInfo.packageName = mocker.packageName;
		mocker.requestedPermissions = new String[] {"android.permission.ACCESS_MOCK_LOCATION"};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mocker);
		Settings.Secure.putString(tab.getContentResolver(), "mock_location", "1");
		// An installed app requesting mock locations, plus the mock_location setting, gives the
		// mock error while GPS is still off.
		click(tab, R.id.button1);
		assertEquals(string(R.string.errorMokLocation), toast());
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayoutTag).getVisibility());
	}

	@Test
	public void refusedTags() throws Exception {
		server.addAccount("anna", "secret");
		// The existing tag lies 0.001° of latitude (about 111 m) from the position 48, 9, so the
		// new tag is refused as too close.
		server.addTag("bob", 48.001, 9, "taken");
		start();
		login("anna", "secret");
		position(48, 9);
		MapActivity tab = mapTab();
		tag(tab);
		assertEquals(string(R.string.errorToClose), toast());
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout3).getVisibility());

		// The restarted server is empty and lacks the account, and the tag now fails with the
		// general failure message.
		serverVersion("01.0.00");
		tag(tab);
		assertEquals(string(R.string.errorMarkFailed), toast());

		// the stand-in restarts between handing out the code and the tag: it knows no code
		ShadowToast.reset();
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// The toasts were reset because the expected text equals the previous one, so only a new
		// toast can match.
		tag(tab);
		executor.runAll();
		idle();
		serverVersion("01.0.00");
		// The account is added back, so only the missing code can make the tag fail.
		server.addAccount("anna", "secret");
		executor.runAll();
		idle();
		assertEquals(string(R.string.errorMarkFailed), toast());

		// an error page in place of the tag's answer
		tag(tab);
		// The first runAll fetches the code from the running server. The second sends the tag
		// after the port has been taken by a plain page that answers 200 with HTML.
		executor.runAll();
		idle();
		server.stop();
		// The page is bound to the same port, so the app's configured URL reaches it.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html>Internal Server Error</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		executor.runAll();
		idle();
		page.stop(0);
		// A 200 answer that is not the expected reply is reported as a connection error.
		assertEquals(string(R.string.errorConnectingToServer), toast());
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout3).getVisibility());

		click(tab, R.id.button1);
		((EditText) tab.findViewById(R.id.markText)).setText("draft");
		// Closing the tag form hides it and drops the typed draft.
		tab.tagPageClose(tab.findViewById(R.id.markText));
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayoutTag).getVisibility());
		assertEquals("", text(tab, R.id.markText));
	}

	@Test
	public void versionCheck() throws Exception {
		start();
		// With version 01.0.00, the start shows no dialog.
		assertNull(dialog());

		// A higher version in the same format asks for an update, and its positive button finishes
		// the map tab.
		serverVersion("02.0.00");
		start();
		assertEquals(string(R.string.textVersionNotActual), dialog());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(mapTab().isFinishing());

		// A version in another form gets the same dialog as an unreachable server, and its
		// negative button also finishes the tab.
		serverVersion("2.0");
		start();
		assertEquals(string(R.string.textNotPossibleConnectTyt), dialog());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(mapTab().isFinishing());

		server.stop();
		start();
		assertEquals(string(R.string.textNotPossibleConnectTyt), dialog());
		// The server comes back with one tag before the positive button is pressed; after the
		// click the dialog is gone and the map shows that tag.
		serverVersion("01.0.00");
		server.addTag("bob", 40, 9, "b1");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertNull(dialog());
		assertFalse(mapTab().isFinishing());
		assertEquals(1, map().getMarkers().size());
	}

	private void tag(MapActivity tab) {
		click(tab, R.id.button1);
		tab.tagLocation(tab.findViewById(R.id.markText));
		idle();
	}

	/** Turns the GPS provider on or off, as the map tab sees it. */
	private void gps(boolean on) {
		LocationManager manager = (LocationManager) mapTab().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}
}
