/*
 * Shows a ranked list of users fetched from a server, in one of three modes: a paged world
 * ranking, a league built from a saved list of user names, or a name search. Each mode runs an
 * AsyncTask whose doInBackground calls ServerInterface and whose onPostExecute parses the
 * marked-up reply into display rows in list, after which setValuesToListVew rebuilds the ListView
 * adapter. The league mode flag and the league names are kept in the activity's SharedPreferences
 * and mirrored into GlobalVars, which the tasks and handlers read. The fields loading and rangNr
 * are shared by the scroll listener and the ranking tasks to gate and position paging. A progress
 * overlay shown before each list load is hidden by that load's onPostExecute.
 */
package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankingActivity extends Activity {

	/**
	 * True while the search panel is shown; rankSearchMenu and rankLeagueMenu keep this and
	 * showHidLeague from both being true at once.
	 */
	boolean showHidSearch = false;
	boolean showHidLeague = false;
	/**
	 * Display rows for the ListView; full loads replace it with a new list, while
	 * addNextUserRanking appends to it, so paging relies on it still holding the rows already
	 * shown.
	 */
	ArrayList<String> list = new ArrayList<String>();
	ListView listview;
	/**
	 * Set by searchUser on the UI thread before addSearchedUsers starts; that task reads it in its
	 * background step.
	 */
	String searchForUser = "";
	/**
	 * When false, the next setValuesToListVew renders without the medal images; that method sets
	 * it back to true after every render.
	 */
	boolean winnerColor = true;
	Handler handler;
	Runnable runnable;
	/**
	 * Offset of the last ranking page requested: 0 after addUserRanking, raised by 100 for each
	 * addNextUserRanking, and lowered again when a page adds no rows.
	 */
	int rangNr = 0;

	/**
	 * Gates scroll paging: only a world ranking load sets it true, the league and search tasks set
	 * it false so their lists never fetch world pages, and onScroll clears it before starting a
	 * page so one threshold hit starts one request.
	 */
	private boolean loading = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_layout);

		//get liga_active true:false and liga-users
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Both preferences are strings; league mode is on only when "liga" equals "true", so a
		// missing value, which reads as the empty default, means world ranking.
		String ligaActive = settings.getString("liga", "");
		String ligaUsers = settings.getString("ligaUsers", "");
		// Copied into GlobalVars so the tasks and click handlers read the same values without
		// reopening preferences.
		GlobalVars.setLigaAktive(ligaActive);
		GlobalVars.setLigaUsers(ligaUsers);

		//Init top rank
		if (ligaActive.equals("true")) {
			RadioButton SelectedLigaYour = (RadioButton) findViewById(R.id.radio_your);
			SelectedLigaYour.setChecked(true);
		} else {
			RadioButton SelectedLigaWorld = (RadioButton) findViewById(R.id.radio_world);
			SelectedLigaWorld.setChecked(true);
		}

		//set ligaUsers in field
		EditText ligaUsersFild = (EditText) findViewById(R.id.textLiga);
		ligaUsersFild.setText(ligaUsers);

		//Init progress
		RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
		// Stays visible until the list task started below hides it in its onPostExecute.
		progressReload.setVisibility(View.VISIBLE);

		//disable background buttons
		progressReload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// An empty username means nobody is logged in; the user's own rank and the league both
		// need a login.
		String username = GlobalVars.getUsername();

		//Check if user login
		if (!"".equals(username))
		{
			//get rang of user
			if (!ligaActive.equals("true"))
			{
				// Only in world mode, because in league mode getLeague writes the user's league
				// position into the same rakUser field.
				addRankingUser getRank = new addRankingUser();
				getRank.execute((Void) null);	
			}		
		}
		else
		{	
			//clear rang text
			TextView text = (TextView) findViewById(R.id.rakUser);
			text.setText("");
			RadioButton SelectedLigaWorld = (RadioButton) findViewById(R.id.radio_world);
			SelectedLigaWorld.setChecked(true);
		}

		listview = (ListView)findViewById(R.id.label);
		
		//add ranking list
		if (ligaActive.equals("true") && !"".equals(username))
		{
			// The league list needs both a logged-in user and league mode on; otherwise, including
			// a saved "true" with no login, the first world page loads.
			getLeague getLigaUsers = new getLeague();
			getLigaUsers.execute((Void) null);
		}
		else
		{
			addUserRanking getUsers = new addUserRanking();
			getUsers.execute((Void) null);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				TextView textRang = (TextView) view.findViewById(R.id.label);
				// Rows are joined with six spaces. A ranking row "12.      name      (tags = 7)"
				// splits into three parts with the name second, while a search row "name
				// (tags = 7)" splits into two with the name first.
				String [] userNameSelect = textRang.getText().toString().split("      ");
				
				if(userNameSelect.length < 3) GlobalVars.setSelectedUser(userNameSelect[0]);
				else GlobalVars.setSelectedUser(userNameSelect[1]);
				
				//change tab to detailview
				MainActivity.tabHost.setCurrentTab(3);
			}  
		});

		//activate load more rank item
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row reaches rangNr + 100. With rangNr 0, for
				// example, firstVisibleItem 90 and visibleItemCount 10 give 100. The match must be
				// exact, and the loading flag stops repeated scroll callbacks at that point from
				// starting more than one request.
				if ((firstVisibleItem + visibleItemCount) == (rangNr + 100))
				{
					if(loading)
					{
						loading = false;
						RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
						progressReload.setVisibility(View.VISIBLE);

						//add next ranking users
						addNextUserRanking loadUser = new addNextUserRanking();
						loadUser.execute((Void) null);							
					}
				}

			}
		});

		//disable background buttons
		RelativeLayout disBachgroundLiga = (RelativeLayout) findViewById(R.id.relativeLayoutLiga);
		disBachgroundLiga.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		//disable background buttons
		RelativeLayout settingsLeague = (RelativeLayout) findViewById(R.id.settingsLeague);
		settingsLeague.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Shows the ranking hint for 5000 ms.
		showInfiError("info", R.string.infoRankingUsers, 5000);
	}

	/**
	 * Search user menu
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void rankSearchMenu(View view)
	{
		RelativeLayout mainLayoutSearch = (RelativeLayout) findViewById(R.id.settingsSearch);
		RelativeLayout mainLayoutLeague = (RelativeLayout) findViewById(R.id.settingsLeague);

		// The search and league panels exclude each other: opening one hides the other and clears
		// its flag, so at most one is visible.
		if(showHidSearch)
		{
			//hide settings
			mainLayoutSearch.setVisibility(View.GONE);
			showHidSearch = false;

			//close Keyboard
			InputMethodManager mgr = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		else
		{
			//show settings
			mainLayoutSearch.setVisibility(View.VISIBLE);
			showHidSearch = true;

			//hide settings
			mainLayoutLeague.setVisibility(View.GONE);
			showHidLeague = false;
		}
	}

	/**
	 * Liga menu
	 * @param view
	 */
	public void rankLeagueMenu(View view)
	{
		RelativeLayout mainLayoutSearch = (RelativeLayout) findViewById(R.id.settingsSearch);
		RelativeLayout mainLayoutLeague = (RelativeLayout) findViewById(R.id.settingsLeague);

		if(showHidLeague)
		{
			//hide settings
			mainLayoutLeague.setVisibility(View.GONE);
			showHidLeague = false;
		}
		else
		{
			//show settings
			mainLayoutLeague.setVisibility(View.VISIBLE);
			showHidLeague = true;

			//hide settings
			mainLayoutSearch.setVisibility(View.GONE);
			showHidSearch = false;
		}
	}

	/**
	 * Show Liga Input
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void showLiga(View view)
	{
		// League editing needs a login. The field is refilled from GlobalVars, so it shows the
		// last saved names and not edits left in a popup closed without saving.
		if(!GlobalVars.getUsername().equals(""))
		{
			//add ligaUsers in Input Field
			EditText ligaUsersFild = (EditText) findViewById(R.id.textLiga);
			ligaUsersFild.setText(GlobalVars.getLigaUsers());

			//show input liga
			RelativeLayout poppupLiga = (RelativeLayout) findViewById(R.id.relativeLayoutLiga);
			poppupLiga.setVisibility(View.VISIBLE);

			//close Keyboard
			InputMethodManager mgr = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		else
		{
			showInfiError("error", R.string.infoRankingMustLogin, 5000);
		}
	}

	/**
	 * Liga input close
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void ligaPageClose(View view)
	{
		//hide input liga
		RelativeLayout poppupLiga = (RelativeLayout) findViewById(R.id.relativeLayoutLiga);
		poppupLiga.setVisibility(View.GONE);

		//close Keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);	
	}

	/**
	 * Save Liga
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void saveLiga(View view)
	{
		//close Keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);

		//get selected users in list
		EditText ligaUsers = (EditText) findViewById(R.id.textLiga);
		String stringLigaUsers = ligaUsers.getText().toString();

		//hide input liga
		RelativeLayout poppupLiga = (RelativeLayout) findViewById(R.id.relativeLayoutLiga);
		poppupLiga.setVisibility(View.GONE);

		//Save users permanently
		stringLigaUsers = stringLigaUsers.replaceAll( "\\s+", "" );
		SaveLigaPermanently(stringLigaUsers);

		//Connect to server if set active
		RadioButton SelectedLiga = (RadioButton) findViewById(R.id.radio_your); 
		// The names are saved in either mode, but the league reloads only if league mode is
		// selected and a user is logged in. In world mode the new names are used when league mode
		// is next chosen.
		if (SelectedLiga.isChecked() && !"".equals(GlobalVars.getUsername()))
		{
			RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
			progressReload.setVisibility(View.VISIBLE);

			// Set before each reload caused by a settings change, here and in
			// onRadioButtonClicked.
			GlobalVars.setLigaChanged("true");
			getLeague getLigaUsers = new getLeague();
			getLigaUsers.execute((Void) null);
		}
	}

	/*
	 * Save ligaUsers Permanently
	 */
	@SuppressWarnings("deprecation")
	private void SaveLigaPermanently(String userNames)
	{
		// commit writes synchronously before returning. GlobalVars is updated as well, because
		// getLeague builds its request from GlobalVars.getLigaUsers.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ligaUsers", userNames);
		editor.commit();
		GlobalVars.setLigaUsers(userNames);
	}

	/**
	 * liga - settings radio button
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void onRadioButtonClicked(View view)
	{

		// Called for both radio buttons; work is done only for the button that is now checked.
		boolean checked = ((RadioButton) view).isChecked();
		switch(view.getId())
		{
		case R.id.radio_world:
			if (checked)
			{
				//Init progress
				RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
				progressReload.setVisibility(View.VISIBLE);

				GlobalVars.setLigaChanged("true");

				//get rang of user
				String username = GlobalVars.getUsername();
				//Check if user login
				if (!"".equals(username))
				{
					// The world choice is saved only for a logged-in user. Without a login the
					// preference keeps its old value, yet onCreate still opens in world mode
					// because it requires a login for the league.
					SaveLigaActivePermanently("false");

					//get rang of user
					addRankingUser getRank = new addRankingUser();
					getRank.execute((Void) null);

				}
				else
				{	
					//clear rang text
					TextView text = (TextView) findViewById(R.id.rakUser);
					text.setText("");		
				}

				// The world ranking reloads whether or not a user is logged in, and this task
				// hides the progress overlay shown above.
				addUserRanking getUsers = new addUserRanking();
				getUsers.execute((Void) null);

				//hide liga settings
				RelativeLayout mainLayoutLeague = (RelativeLayout) findViewById(R.id.settingsLeague);
				mainLayoutLeague.setVisibility(View.GONE);
				showHidLeague = false;
			}
			break;

		case R.id.radio_your:
			if (checked)
			{

				//Check if user login
				if (!GlobalVars.getUsername().equals(""))
				{
					RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
					progressReload.setVisibility(View.VISIBLE);
					GlobalVars.setLigaChanged("true");

					//Save is liga active
					SaveLigaActivePermanently("true");

					getLeague getLigaUsers = new getLeague();
					getLigaUsers.execute((Void) null);

					//hide liga settings
					RelativeLayout mainLayoutLeague = (RelativeLayout) findViewById(R.id.settingsLeague);
					mainLayoutLeague.setVisibility(View.GONE);
					showHidLeague = false;
				}
				else
				{
					RadioButton SelectedLigaWorld = (RadioButton) findViewById(R.id.radio_world); 
					SelectedLigaWorld.setChecked(true);
					showInfiError("error", R.string.infoRankingMustLogin, 5000);
				}
			}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void SaveLigaActivePermanently(String status)
	{
		// Works like SaveLigaPermanently for the mode flag: "true" or "false" goes to preferences
		// and to GlobalVars, which searchUser checks.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("liga", status);
		editor.commit();
		GlobalVars.setLigaAktive(status);
	}

	/**
	 * Search Users - Button
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void searchUser(View view)
	{
		//get searched user name
		EditText searchForUserEditText = (EditText) findViewById(R.id.editTextSeach);
		searchForUser = searchForUserEditText.getText().toString();

		//hide settings sesearch
		RelativeLayout mainLayoutSearch = (RelativeLayout) findViewById(R.id.settingsSearch);
		mainLayoutSearch.setVisibility(View.GONE);
		showHidSearch = false;

		//close Keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);

		//Init progress
		RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
		progressReload.setVisibility(View.VISIBLE);

		// A non-empty name runs the search with the medals turned off. An empty name reloads the
		// list for the current mode, as onCreate would.
		if(!searchForUser.equals(""))
		{
			winnerColor = false;
			addSearchedUsers addUsers = new addSearchedUsers();
			addUsers.execute((Void) null);
		}
		else
		{
			if(GlobalVars.getLigaAktive().equals("true") && !"".equals(GlobalVars.getUsername()))
			{
				getLeague getLigaUsers = new getLeague();
				getLigaUsers.execute((Void) null);
			}
			else
			{
				addUserRanking getUsers = new addUserRanking();
				getUsers.execute((Void) null);
			}
		}
	}

	/*
	 * AddValues to List View
	 */
	public void setValuesToListVew()
	{
		// The three medal drawables are handed to CustomList with the rows. Search results, whose
		// rows carry no rank number, get an empty array instead.
		Integer [] imageId = {R.drawable.gold, R.drawable.silver, R.drawable.browns};
		if(!winnerColor) imageId = new Integer[0];
		// Reset right after it is read, so the flag affects only one render.
		winnerColor = true;

		String[] rows = list.toArray(new String[list.size()]);

		CustomList adapter = new CustomList(RankingActivity.this, rows, imageId);
		// A new adapter is built from the whole list on every call, including after a page is
		// appended.
		listview.setAdapter(adapter);
	}


	/***************************SERVER-CONNECTORS***************************/
	/*
	 * get league users
	 */
	private class getLeague extends AsyncTask {
		@Override
		protected String doInBackground(Object... params) {

			// League results are not paged, so scroll paging is switched off.
			loading = false;

			// The request payload is the username, a semicolon, then the saved league names
			// exactly as stored.
			String consend = GlobalVars.getUsername() + ";" + GlobalVars.getLigaUsers();
			return ServerInterface.GetLigaUsers(consend);
		}

		@Override
		protected void onPostExecute(final Object objResult) {

			if (objResult != null && objResult instanceof String) {
				try {
					list = new ArrayList<String>();

					// The reply is wrapped in comment markers and its entries end in "<br />".
					// "<!--a<-tags->5<br />b<-tags->3<br />-->" yields the entries "a<-tags->5"
					// and "b<-tags->3". Each entry splits on "<-tags->" into a name and a count,
					// and entries without exactly two parts are skipped.
					String result = ((String) objResult).replace("<!--", "");
					String[] userTagsColect = result.replace("<br />-->", "").split("<br />");

					//for sort
					List<Entity> entities = new ArrayList<Entity>();

					for (int i = 0; i < userTagsColect.length; i++) {
						String[] treeUserTags = userTagsColect[i].split("<-tags->");
						if(treeUserTags.length == 2)
						{
							// A non-numeric count throws here; the catch below ends the parsing,
							// and setValuesToListVew is not reached.
							int key =Integer.valueOf(treeUserTags[1]);
							entities.add(new Entity(treeUserTags[0], key));
						}
					}

					// The league is sorted on the client, by the reverse of Entity's natural
					// ordering, while the world ranking keeps the order the server sends.
					Comparator<Entity> comparator =Collections.reverseOrder();
					Collections.sort(entities,comparator);

					String tagText = getString(R.string.tagText);
					int ligaRang = 1;
					String rangUser = "";

					// Ranks start at 1 in sorted order. When the logged-in user's row is reached,
					// its rank goes to rakUser: third of five shows "3".
					for (Entity entity : entities) {
						if (entity.name.equals(GlobalVars.getUsername())){
							rangUser = String.valueOf(ligaRang);
							TextView text = (TextView) findViewById(R.id.rakUser);
							text.setText(rangUser);
						}
						list.add(ligaRang + ".      "+ entity.name + "      (" + tagText + " = " + entity.num + ")");
						ligaRang ++;
					}

					setValuesToListVew();

					// If the user is not in the league reply, the rank field is cleared so it does
					// not keep an old world rank.
					if(rangUser.equals("")) {
						TextView text = (TextView) findViewById(R.id.rakUser);
						text.setText("");
					}

				} catch (Exception e) {
				}

			} else {
				String errorConnectingToServer = getString(R.string.errorConnectingToServer);
				Toast.makeText(RankingActivity.this, errorConnectingToServer, Toast.LENGTH_LONG).show();
			}

			RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
			progressReload.setVisibility(View.GONE);
		}
	}

	/*
	 * Add next ranking users
	 */
	private class addNextUserRanking extends AsyncTask {
		@Override
		protected String doInBackground(Object... params) {
			// The offset is raised before the request, so the second page asks for offset 100 and
			// its rows are numbered from 101.
			rangNr = rangNr + 100;
			return ServerInterface.GetUserRanking(rangNr);
		}

		@Override
		protected void onPostExecute(final Object objResult) {

			if (objResult != null && objResult instanceof String) {
				try
				{
					String result = (String) objResult;
					String[] splitResult = result.replace("<!--", "").replace("<br />-->", "").split("<br />");
					String tagText = getString(R.string.tagText);
					// Numbering continues from the offset: with rangNr 100 the first entry is 101,
					// and a malformed entry still uses up a number.
					int rank = rangNr;

					for (int i = 0; i < splitResult.length; i++) 
					{
						rank = rank + 1;
						String[] userTags = splitResult[i].split("<-tags->");	
						if(userTags.length == 2)
						{
							list.add(rank + ".      "+ userTags[0] + "      (" + tagText + " = " + userTags[1] + ")");
						}
					}

					setValuesToListVew();

				} catch (Exception e) {}


			} else {
				String errorConnectingToServer = getString(R.string.errorConnectingToServer);
				Toast.makeText(RankingActivity.this, errorConnectingToServer, Toast.LENGTH_LONG).show();
			}

			//scroll to rank item
			listview.setSelection(rangNr);
			// A page that added no rows takes the offset back, so the next scroll to the end asks
			// for it again.
			if (list.size() <= rangNr) rangNr = rangNr - 100;

			RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
			progressReload.setVisibility(View.GONE);

			// Paging is re-armed even after a failed or unparsable response, so the next scroll to
			// the threshold retries from the same offset.
			loading = true;
		}
	}

	/*
	 * Add Users Ranking
	 */
	private class addUserRanking extends AsyncTask {
		@Override
		protected String doInBackground(Object... params) {

			// A full reload starts paging again from offset 0.
			rangNr = 0;
			return ServerInterface.GetUserRanking(rangNr);
		}

		@Override
		protected void onPostExecute(final Object objResult) {

			if (objResult != null && objResult instanceof String) {
				try
				{
					// Replaced rather than cleared, so earlier rows are dropped and later pages
					// append to this new list.
					list = new ArrayList<String>();

					String result = (String) objResult;
					String[] splitResult = result.replace("<!--", "").replace("<br />-->", "").split("<br />");
					String tagText = getString(R.string.tagText);
					int rank = 0;

					for (int i = 0; i < splitResult.length; i++) 
					{
						// rank rises before the format check, so a skipped entry leaves a gap in
						// the numbering.
						rank = rank + 1;
						String[] userTags = splitResult[i].split("<-tags->");
						if(userTags.length == 2)
						{
							list.add(rank + ".      "+ userTags[0] + "      (" + tagText + " = " + userTags[1] + ")");
						}
					}

					setValuesToListVew();

				} catch (Exception e) {}

			} else {
				String errorConnectingToServer = getString(R.string.errorConnectingToServer);
				Toast.makeText(RankingActivity.this, errorConnectingToServer, Toast.LENGTH_LONG).show();
			}

			RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
			progressReload.setVisibility(View.GONE);

			// Only the world ranking arms paging, and it does so even after a failed response.
			loading = true;
		}
	}

	/*
	 * Add Searched Users
	 */
	private class addSearchedUsers extends AsyncTask {
		@Override
		protected String doInBackground(Object... params) {
			// Search results are not paged.
			loading = false;
			return ServerInterface.SearchUser(searchForUser);
		}



		@Override
		protected void onPostExecute(final Object objResult) {

			if (objResult != null && objResult instanceof String) {
				try
				{
					list = new ArrayList<String>();

					String result = (String) objResult;
					String[] splitResult = result.replace("<!--", "").replace("<br />-->", "").split("<br />");
					String tagText = getString(R.string.tagText);

					for (int i = 0; i < splitResult.length; i++) 
					{
						String[] userTags = splitResult[i].split("<-tags->");	
						if(userTags.length == 2)
						{
							// There is no rank prefix here, so onItemClick finds the name as the
							// first of two parts.
							list.add(userTags[0] + "      (" + tagText + " = " + userTags[1] + ")");
						}
					}

					setValuesToListVew();

				} catch (Exception e) {
				}

			} else {
				String errorConnectingToServer = getString(R.string.errorConnectingToServer);
				Toast.makeText(RankingActivity.this, errorConnectingToServer, Toast.LENGTH_LONG).show();
			}

			RelativeLayout progressReload = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
			progressReload.setVisibility(View.GONE);
		}
	}

	/*
	 * get rang of user
	 */
	private class addRankingUser extends AsyncTask {
		/**
		 * This task does not touch the progress overlay; the list task started alongside it hides
		 * the overlay.
		 */
		@Override
		protected String doInBackground(Object... params) {
			String username = GlobalVars.getUsername();
			return ServerInterface.GetRankingUser(username);
		}

		@Override
		protected void onPostExecute(final Object objResult) {

			if (objResult != null && objResult instanceof String) {
				try {

					String result = (String) objResult;
					// The whole reply, with its comment markers removed, is the rank text; an
					// empty reply shows the rankToHigh string.
					result = result.replace("<!--", "").replace("-->", "");

					if(result.equals("")) {
						result = getString(R.string.rankToHigh);
					}	

					//Write in text View
					TextView text = (TextView) findViewById(R.id.rakUser);
					text.setText(result);

				} catch (Exception e) {
				}

			} else {
				String errorConnectingToServer = getString(R.string.errorConnectingToServer);
				Toast.makeText(RankingActivity.this, errorConnectingToServer, Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * Goxad URL
	 */
	private class getGoxadUrl extends AsyncTask {
		@Override
		protected String doInBackground(Object... params) {
			// Sends the latitude and longitude from GlobalVars; goxadDE starts this task only when
			// at least one of them is non-empty.
			return ServerInterface.GetUrlGoxad(GlobalVars.getLatitude(), GlobalVars.getLongitude());
		}

		@Override
		protected void onPostExecute(final Object objResult) {

			if (objResult != null && objResult instanceof String) {
				try {

					String result = (String) objResult;
					result = result.replace("<!--", "").replace("-->", "");

					// A non-empty reply is opened as a URL through an ACTION_VIEW intent. An empty
					// reply or a failed request falls back to the urlToGoXad resource.
					if(!result.equals("")) {

						Uri uriUrl = Uri.parse(result);

						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);	
					}
					else
					{
						String urlToGoXad = getString(R.string.urlToGoXad);
						Uri uriUrl = Uri.parse(urlToGoXad);
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);
					}

				} catch (Exception e) {
				}

			} else {
				String urlToGoXad = getString(R.string.urlToGoXad);
				Uri uriUrl = Uri.parse(urlToGoXad);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		}
	}

	/***************************VIEW CONTROLLED***************************/

	/**
	 * Click on goxad link
	 * @param view
	 */
	public void goxadDE(View view)
	{

		// The server lookup is skipped only when both coordinates are empty strings; if one is
		// set, the lookup still runs.
		if(GlobalVars.getLatitude().equals("") && GlobalVars.getLongitude().equals(""))
		{
			String urlToGoXad = getString(R.string.urlToGoXad);
			Uri uriUrl = Uri.parse(urlToGoXad);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}
		else
		{
			getGoxadUrl getUrl = new getGoxadUrl();
			getUrl.execute((Void) null);
		}
	}

	public void onBackPressed()
	{
		// Back asks for confirmation. The dialog cannot be cancelled, so a button must be pressed,
		// and only the positive button finishes the activity.
		new AlertDialog.Builder(this)
		.setMessage( R.string.stringConformExit)
		.setCancelable( false )
		.setPositiveButton( R.string.conformExitYes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		})
		.setNegativeButton( R.string.conformExitNo, null )
		.show();

	}

	public void showInfiError(String type, int text, int time) {
		//cancel pending hide of the info box
		try {
			// Cancels the hide left by the previous message so it cannot hide this one early. A
			// message at 0 ms with 5000 and another at 3000 ms would otherwise vanish at 5000 ms.
			// On the first call handler is null, so the call throws NullPointerException and the
			// catch ignores it.
			handler.removeCallbacks(runnable);
		} catch (Exception e) {
		}

		//set image by type
		ImageView InfoIcon = (ImageView) findViewById(R.id.imageViewInfo);
		// Any type other than "info" gets the failure icon.
		if(type.equals("info"))
		{
			InfoIcon.setImageResource(R.drawable.infotext);
		}
		else
		{
			InfoIcon.setImageResource(R.drawable.failed);
		}


		final TextView InfoTextView = (TextView) findViewById(R.id.infoText);
		InfoTextView.setText( text );
		final RelativeLayout InfoLayout = (RelativeLayout) findViewById(R.id.infoUsers);
		InfoLayout.setVisibility(View.VISIBLE);
		// Raised above its sibling views so the box is not drawn behind them.
		InfoLayout.bringToFront();

		// The new Handler and Runnable are kept in fields so that the next call can cancel this
		// hide.
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				InfoLayout.setVisibility(View.GONE);
			}
		};

		handler.postDelayed(runnable, time);
	}
}
