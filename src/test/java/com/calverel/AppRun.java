package com.calverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

import server.StubServer;

/**
 * Runs the app from MainActivity against the server stand-in, started in-process on a free port
 * that calverel.serverUrl points the app at; the stand-in starts anew, empty, for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	static int port;
	static StubServer server;
	MainActivity main;

	@Before
	public void startServer() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		if (port == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			System.setProperty("calverel.serverUrl", "http://127.0.0.1:" + port + "/serverMark.php");
		}
		serverVersion("01.0.00");
		GlobalVars.setSelectedUser("");
		GlobalVars.setLigaChanged("");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the stand-in anew, empty, answering getVersion with the given version. */
	void serverVersion(String version) throws IOException {
		if (server != null) server.stop();
		server = new StubServer(port, version);
		server.start();
	}

	MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Switches to the tab and returns its activity. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(int index) {
		MainActivity.tabHost.setCurrentTab(index);
		idle();
		return (T) main.getCurrentActivity();
	}

	/** Logs in through the Login tab, as a user types and taps. */
	LoginActivity login(String user, String password) {
		LoginActivity login = tab(0);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.button1);
		return login;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Row i of the Ranking tab's list. */
	static String row(Activity ranking, int i) {
		return (String) ((ListView) ranking.findViewById(R.id.label)).getAdapter().getItem(i);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the dialog shown last, or null when none shows. */
	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	MapActivity mapTab() {
		return (MapActivity) main.getLocalActivityManager().getActivity("Map");
	}

	GoogleMap map() {
		return ((SupportMapFragment) mapTab().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The GPS provider reports this position. */
	static void position(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}
}
