package com.calverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
}
