/*
 * Tests the Login tab against StubServer. A correct login shows the welcome view, stores the
 * credentials in GlobalVars and switches to the Map tab. Wrong passwords, an unreachable server
 * and invalid registrations each show their error toast and leave no user logged in. The login
 * survives a restart only when remember-me is ticked, and logout clears the form, the stored login
 * and the own-tag icon on the map.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LoginActivityTest extends AppRun {

	@Test
	public void loginShowsWelcomeAndSwitchesToMap() {
		server.addAccount("anna", "secret");
		server.addTag("anna", 48.1, 9.2, "home");
		start();
		LoginActivity login = login("anna", "secret");
		assertEquals("Welcome anna", text(login, R.id.textView3));
		assertEquals(View.VISIBLE, login.findViewById(R.id.relativeLayout2).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.relativeLayout3).getVisibility());
		assertEquals("anna", GlobalVars.getUsername());
		assertEquals("secret", GlobalVars.getPassword());
		assertEquals("Map", MainActivity.tabHost.getCurrentTabTag());
		// The user's own tag uses the tag drawable, which shows that the map was reloaded for the
		// logged-in user.
		assertEquals(R.drawable.tag, map().getMarkers().get(0).getIcon().resourceId);
	}

	@Test
	public void loginFailures() throws Exception {
		server.addAccount("anna", "secret");
		start();
		LoginActivity login = login("anna", "wrong");
		assertEquals(string(R.string.errorWrongLogin), toast());
		assertEquals("", GlobalVars.getUsername());
		assertEquals(View.GONE, login.findViewById(R.id.relativeLayout3).getVisibility());

		server.stop();
		// Same fields and same button, but no server: the failure now reads as a connection error,
		// and the login form stays visible.
		click(login, R.id.button1);
		assertEquals(string(R.string.errorConnectingToServer), toast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.relativeLayout1).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.relativeLayout3).getVisibility());
	}

	@Test
	public void rememberMeKeepsTheLoginAcrossStarts() {
		server.addAccount("anna", "secret");
		start();
		login("anna", "secret");
		// Without remember-me, a new start comes back to the login form with no user name.
		start();
		assertEquals(View.VISIBLE, tab(0).findViewById(R.id.relativeLayout1).getVisibility());
		assertEquals("", GlobalVars.getUsername());

		((CheckBox) tab(0).findViewById(R.id.checkBox1)).setChecked(true);
		login("anna", "secret");
		start();
		// With the box ticked before login, the next start opens directly on the welcome view.
		assertEquals("Welcome anna", text(tab(0), R.id.textView3));
		assertEquals("anna", GlobalVars.getUsername());
		assertEquals("secret", GlobalVars.getPassword());
	}

	@Test
	public void registerLogsIn() {
		start();
		LoginActivity login = register("newby", "secret");
		assertEquals("Welcome newby", text(login, R.id.textView3));
		assertEquals("newby", GlobalVars.getUsername());
		assertEquals("Map", MainActivity.tabHost.getCurrentTabTag());
		// the stand-in took the account
		assertEquals(View.VISIBLE, login("newby", "secret").findViewById(R.id.relativeLayout2).getVisibility());
	}

	@Test
	public void registerFailures() throws Exception {
		server.addAccount("anna", "secret");
		start();
		register("anna", "secret");
		assertEquals(string(R.string.errorNameAlreadyInUse), toast());
		// Two letters are too short for a name, and two letters are too short for a password, as
		// the next call shows.
		register("an", "secret");
		assertEquals(string(R.string.errorNameToShort), toast());
		register("newby", "pw");
		assertEquals(string(R.string.errorPasswordToShort), toast());
		assertEquals("", GlobalVars.getUsername());

		// the stand-in restarts between handing out the code and the registration: it knows no code
		PausedExecutorService executor = new PausedExecutorService();
		// Each runAll runs only the tasks queued so far. The first run fetches the code, idle
		// delivers it and queues the registration, and the server restart falls between the two
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		LoginActivity login = register("newby", "secret");
		executor.runAll();
		idle();
		// serverVersion replaces the server with an empty one, which has no code and no accounts.
		serverVersion("01.0.00");
		executor.runAll();
		idle();
		assertEquals(string(R.string.errorWrongSecurityCode), toast());
		assertEquals(View.GONE, login.findViewById(R.id.relativeLayout3).getVisibility());

		// The executor stays paused for the rest of the test, so each request still needs runAll
		// and idle.
		server.stop();
		register("newby", "secret");
		executor.runAll();
		idle();
		assertEquals(string(R.string.errorConnectingToServer), toast());
		assertEquals(View.GONE, login.findViewById(R.id.relativeLayout3).getVisibility());
	}

	@Test
	public void logoutClearsTheFormAndTheStoredLogin() {
		server.addAccount("anna", "secret");
		// One foreign tag and one own tag are added, so the icon check after logout covers the
		// user's own tag.
		server.addTag("bob", 40, 9, "x");
		server.addTag("anna", 48, 9, "y");
		start();
		((CheckBox) tab(0).findViewById(R.id.checkBox1)).setChecked(true);
		login("anna", "secret");
		LoginActivity login = tab(0);
		click(login, R.id.button3);
		assertEquals(View.VISIBLE, login.findViewById(R.id.relativeLayout1).getVisibility());
		assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertTrue(!((CheckBox) login.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("", GlobalVars.getUsername());

		// The markers are cleared so that the two counted after reselecting the Map tab come from
		// a reload. resourceId 0 shows the own tag no longer uses the tag drawable.
		map().clear();
		tab(3);
		assertEquals(2, map().getMarkers().size());
		assertEquals(0, map().getMarkers().get(0).getIcon().resourceId);
		start();
		assertEquals(View.VISIBLE, tab(0).findViewById(R.id.relativeLayout1).getVisibility());
	}

	/** Taps Register with the name and password typed, and accepts the dialog. */
	private LoginActivity register(String user, String password) {
		LoginActivity login = tab(0);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.button2);
		// Register first asks for acceptance that tags are public; the positive button then sends
		// the registration.
		assertEquals(string(R.string.textAcceptPublicTags), dialog());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		return login;
	}
}
