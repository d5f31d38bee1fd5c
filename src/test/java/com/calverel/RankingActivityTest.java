/*
 * Tests the Ranking tab against StubServer, filled through tags(). It covers the world list with
 * medal images and the own rank, paging by a hundred rows, the league of chosen users with its
 * effect on the map and its survival across starts, name search, and picking a row to show that
 * user's tags on the map. Rows are read from the ListView adapter, and images from the row views
 * that the adapter builds.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;

import java.time.Duration;

public class RankingActivityTest extends AppRun {

	@Test
	public void worldRankingWithMedalsAndOwnRank() {
		server.addAccount("dora", "secret");
		server.addAccount("zed", "secret");
		// Counts 3, 4, 2, 1 sort to 4, 3, 2, 1. The user with four tags is row 0 with gold, and
		// the account with one tag is row 3, rank 4, with no medal.
		tags("anna", 3);
		tags("bob", 4);
		tags("carl", 2);
		tags("dora", 1);
		start();
		RankingActivity tab = tab(2);
		assertEquals("1.      bob      (Tags = 4)", row(tab, 0));
		assertEquals("4.      dora      (Tags = 1)", row(tab, 3));
		assertEquals(R.drawable.gold, image(tab, 0));
		assertEquals(R.drawable.silver, image(tab, 1));
		assertEquals(R.drawable.browns, image(tab, 2));
		assertEquals(0, image(tab, 3));
		// Without a login, the own-rank field is empty.
		assertEquals("", text(tab, R.id.rakUser));
		assertEquals(string(R.string.infoRankingUsers), text(tab, R.id.infoText));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.infoUsers).getVisibility());
		// The info banner hides itself after a delay, and idling the looper for five seconds runs
		// that timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, tab.findViewById(R.id.infoUsers).getVisibility());

		login("dora", "secret");
		click(tab, R.id.radio_world);
		assertEquals("4", text(tab, R.id.rakUser));
		// The second account has no tags and so appears in no row; its rank field shows the
		// rankToHigh text.
		login("zed", "secret");
		click(tab, R.id.radio_world);
		assertEquals(string(R.string.rankToHigh), text(tab, R.id.rakUser));
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayoutProgress).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextHundred() {
		for (int i = 0; i < 150; i++) {
			// The first 100 users get two tags and the rest one, so user100 is the first row of
			// the second page, at rank 101.
			tags(String.format("user%03d", i), i < 100 ? 2 : 1);
		}
		start();
		RankingActivity tab = tab(2);
		ListView list = (ListView) tab.findViewById(R.id.label);
		assertEquals(100, list.getAdapter().getCount());
		// Selecting the last loaded row, index 99, loads the next page and brings the count to
		// 150.
		list.setSelection(99);
		idle();
		assertEquals(150, list.getAdapter().getCount());
		assertEquals("101.      user100      (Tags = 1)", row(tab, 100));
		assertEquals(0, image(tab, 100));
	}

	@Test
	public void leagueNeedsALogin() {
		start();
		RankingActivity tab = tab(2);
		tab.showLiga(tab.findViewById(R.id.rakUser));
		assertEquals(View.GONE, tab.findViewById(R.id.relativeLayoutLiga).getVisibility());
		assertEquals(string(R.string.infoRankingMustLogin), text(tab, R.id.infoText));
		// Without a login, the league editor stays hidden and the info area shows the must-login
		// text with the failed image.
		assertEquals(R.drawable.failed, shadowOf(((ImageView) tab.findViewById(R.id.imageViewInfo)).getDrawable()).getCreatedFromResId());

		click(tab, R.id.radio_your);
		// The league button falls back to world, and no league becomes active.
		assertTrue(((RadioButton) tab.findViewById(R.id.radio_world)).isChecked());
		assertEquals("", GlobalVars.getLigaAktive());
	}

	@Test
	public void leagueRankingIsKeptAndShownOnTheMap() {
		server.addAccount("anna", "secret");
		tags("anna", 2);
		tags("bob", 3);
		tags("carl", 1);
		tags("dora", 5);
		start();
		((CheckBox) tab(0).findViewById(R.id.checkBox1)).setChecked(true);
		login("anna", "secret");
		RankingActivity tab = tab(2);
		click(tab, R.id.radio_your);
		// With no league users saved yet, the league list holds only the logged-in user.
		assertEquals(1, ((ListView) tab.findViewById(R.id.label)).getAdapter().getCount());
		tab.showLiga(tab.findViewById(R.id.rakUser));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayoutLiga).getVisibility());
		((EditText) tab.findViewById(R.id.textLiga)).setText(" carl ; bob");
		// Spaces around names and the separator are dropped when saving. The league then ranks the
		// two chosen users with the logged-in one by tags: 3, 2, 1.
		tab.saveLiga(tab.findViewById(R.id.textLiga));
		idle();
		assertEquals("carl;bob", GlobalVars.getLigaUsers());
		assertEquals("1.      bob      (Tags = 3)", row(tab, 0));
		assertEquals("2.      anna      (Tags = 2)", row(tab, 1));
		assertEquals("3.      carl      (Tags = 1)", row(tab, 2));
		// Within the league, the logged-in user ranks second of three.
		assertEquals("2", text(tab, R.id.rakUser));

		tab(3);
		// The map shows only league users' tags: 2 + 3 + 1 = 6 markers, none from the user outside
		// the league.
		assertEquals(6, map().getMarkers().size());
		for (MarkerOptions marker : map().getMarkers()) {
			assertFalse(marker.getTitle().equals("dora"));
		}
		// League tags lie at latitudes 30.0 to 30.5 and the other user's from 30.6 on. From 30.8,
		// Near shows the tag at 30.5 and then one at 30.4.
		position(30.8, 9);
		click(mapTab(), R.id.radio_Near);
		assertEquals(2, map().getMarkers().size());
		assertEquals("carl", map().getMarkers().get(0).getTitle());
		assertEquals("bob", map().getMarkers().get(1).getTitle());

		start();
		tab = tab(2);
		// Remember-me was ticked, so after the restart the league choice and its users come back.
		assertTrue(((RadioButton) tab.findViewById(R.id.radio_your)).isChecked());
		assertEquals("carl;bob", text(tab, R.id.textLiga));
		assertEquals("3.      carl      (Tags = 1)", row(tab, 2));
		assertEquals(6, map().getMarkers().size());

		click(tab, R.id.radio_world);
		assertEquals("1.      dora      (Tags = 5)", row(tab, 0));
		// Back in the world list, 5, 3 and 2 tags put the own rank at 3, and the map shows all 11
		// tags.
		assertEquals("3", text(tab, R.id.rakUser));
		tab(3);
		assertEquals(11, map().getMarkers().size());
	}

	@Test
	public void searchShowsMatchingNamesWithoutMedals() {
		tags("bob", 3);
		tags("bobby", 1);
		tags("anna", 2);
		start();
		RankingActivity tab = tab(2);
		search(tab, "bob");
		// Search rows drop the rank prefix and the medal, and list only the matching names.
		assertEquals("bob      (Tags = 3)", row(tab, 0));
		assertEquals("bobby      (Tags = 1)", row(tab, 1));
		assertEquals(2, ((ListView) tab.findViewById(R.id.label)).getAdapter().getCount());
		assertEquals(0, image(tab, 0));

		tab.rankSearchMenu(tab.findViewById(R.id.rakUser));
		// Pressing the search menu twice opens and then closes the search settings.
		tab.rankSearchMenu(tab.findViewById(R.id.rakUser));
		assertEquals(View.GONE, tab.findViewById(R.id.settingsSearch).getVisibility());
		// An empty search brings back the full ranked list with medals.
		search(tab, "");
		assertEquals("2.      anna      (Tags = 2)", row(tab, 1));
		assertEquals(R.drawable.gold, image(tab, 0));
	}

	@Test
	public void pickingAUserShowsOnlyTheirTagsOnTheMap() {
		tags("anna", 2);
		tags("bob", 1);
		start();
		RankingActivity tab = tab(2);
		// Picking row 1 switches to the Map tab showing only that user's one tag.
		pick(tab, 1);
		assertEquals("Map", MainActivity.tabHost.getCurrentTabTag());
		assertEquals(1, map().getMarkers().size());
		assertEquals("bob", map().getMarkers().get(0).getTitle());

		tab = tab(2);
		search(tab, "ann");
		pick(tab, 0);
		assertEquals(2, map().getMarkers().size());
		assertEquals("anna", map().getMarkers().get(0).getTitle());
		assertEquals("anna", map().getMarkers().get(1).getTitle());
		// Showing a picked user leaves the Latest view unchecked.
		assertFalse(((RadioButton) mapTab().findViewById(R.id.radio_Latest)).isChecked());
	}

	/**
	 * Counts every tag added across tags() calls, so each tag gets its own latitude.
	 */
	private int placed;

	/** Gives the user count tags, 10 km apart from all others. */
	private void tags(String user, int count) {
		for (int i = 0; i < count; i++, placed++) {
			// Latitude grows by 0.1° (about 11 km) per tag; for example, the third tag added lands
			// at 30.2.
			server.addTag(user, 30 + placed * 0.1, 9, user + i);
		}
	}

	private static void search(RankingActivity tab, String name) {
		tab.rankSearchMenu(tab.findViewById(R.id.rakUser));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.settingsSearch).getVisibility());
		((EditText) tab.findViewById(R.id.editTextSeach)).setText(name);
		tab.searchUser(tab.findViewById(R.id.editTextSeach));
		idle();
		assertEquals(View.GONE, tab.findViewById(R.id.settingsSearch).getVisibility());
	}

	private static void pick(RankingActivity tab, int position) {
		ListView list = (ListView) tab.findViewById(R.id.label);
		// The row view is built by the adapter, so the click carries a real row, with the position
		// also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The resource of the image on row i, or 0 without one. */
	private static int image(RankingActivity tab, int i) {
		ListView list = (ListView) tab.findViewById(R.id.label);
		Drawable image = ((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.img)).getDrawable();
		// A row without setImageResource has no drawable and counts as 0; otherwise the resource
		// it was created from is returned.
		return image == null ? 0 : shadowOf(image).getCreatedFromResId();
	}
}
