/*
 * Tests the Info tab and the position link shared by Info and Ranking. The help page loaded
 * follows the default locale. Loads from one external site's pages open a browser, while a local
 * asset opens nothing. The link opens the server's URL for the current position, or a fixed URL
 * when there is no position or no server.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class InfoActivityTest extends AppRun {

	@After
	public void englishAgain() {
		// Locale.setDefault is JVM-wide, so the language test's change would otherwise carry into
		// later tests.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void infoPageByLanguage() throws Exception {
		start();
		assertEquals("file:///android_asset/index_en.html", shadowOf((WebView) tab(1).findViewById(R.id.webInfo1)).getLastLoadedUrl());
		assertTrue(main.getAssets().open("index_en.html").available() > 0);

		Locale.setDefault(Locale.GERMANY);
		// A new start builds a fresh MainActivity, so the Info tab reads the German locale anew.
		start();
		assertEquals("file:///android_asset/index_de.html", shadowOf((WebView) tab(1).findViewById(R.id.webInfo1)).getLastLoadedUrl());
		assertTrue(main.getAssets().open("index_de.html").available() > 0);
	}

	@Test
	public void facebookLinksOpenTheBrowser() {
		start();
		WebView web = (WebView) tab(1).findViewById(R.id.webInfo1);
		shadowOf(web).getWebViewClient().onLoadResource(web, "https://www.facebook.com/sharer/x");
		assertEquals("https://www.facebook.com/sharer/x", browsed());
		shadowOf(web).getWebViewClient().onLoadResource(web, "https://m.facebook.com/dialog/plugin.optin?x=1");
		assertTrue(browsed().startsWith("https://www.facebook.com/"));
		shadowOf(web).getWebViewClient().onLoadResource(web, "file:///android_asset/style.css");
		// After browsed() has consumed the earlier intents, an asset load must leave the queue of
		// started activities empty.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void goxadLinkOpensTheServersUrlForThePosition() {
		start();
		InfoActivity info = tab(1);
		RankingActivity ranking = tab(2);
		String fixed = string(R.string.urlToGoXad);
		info.goxadDE(null);
		assertEquals(fixed, browsed());
		ranking.goxadDE(null);
		assertEquals(fixed, browsed());

		tab(3);
		// Once a GPS fix exists, both tabs' links end with latitude/longitude, here 48.5/9.25.
		position(48.5, 9.25);
		info.goxadDE(null);
		idle();
		assertTrue(browsed().endsWith("48.5/9.25"));
		ranking.goxadDE(null);
		idle();
		assertTrue(browsed().endsWith("48.5/9.25"));

		// With the server stopped, both links fall back to the fixed URL even though a position is
		// known.
		server.stop();
		info.goxadDE(null);
		idle();
		assertEquals(fixed, browsed());
		ranking.goxadDE(null);
		idle();
		assertEquals(fixed, browsed());
	}

	/** The URL of the browser the app opened last. */
	private static String browsed() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
