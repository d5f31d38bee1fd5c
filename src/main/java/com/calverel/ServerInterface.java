/*
 * Builds form-encoded request bodies for one HTTP endpoint and posts each through
 * executeHttpRequest, which returns the whole response body as a single string. Each public method
 * starts its body with a "proc=" value and adds its URL-encoded parameters. The two location
 * queries that read GlobalVars switch to a league variant of the procedure when a league is
 * active. Apart from the server URL, no state is kept between calls, and each request opens a new
 * connection.
 */
package com.calverel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ServerInterface {
	
	/**
	 * The URL is read once, when the class is initialized, from the system property
	 * calverel.serverUrl, so setting the property later has no effect.
	 */
	public final static String SERVER_URL = System.getProperty("calverel.serverUrl", "http://server.example/serverMark.php");

	public static String createAccount(String secureCode, String user, String pw){
		String data = "proc=" + URLEncoder.encode("register") + "&user=" + URLEncoder.encode(user) + "&pw=" + URLEncoder.encode(pw) + "&code=" + URLEncoder.encode(secureCode);
		return executeHttpRequest(data);
	}
	public static String loginAccount(String user, String pw){
		String data = "proc=" + URLEncoder.encode("login") + "&user=" + URLEncoder.encode(user) + "&pw=" + URLEncoder.encode(pw);
		return executeHttpRequest(data);
	}
	public static String GetAllLocationsLatest(){
		String data = null;
		// Puts the user's own name first, then the league users, joined by a semicolon; for
		// example "u1" and "u2;u3" give "u1;u2;u3".
		String users = GlobalVars.getUsername() + ";" + GlobalVars.getLigaUsers();
		String ligaAktive = GlobalVars.getLigaAktive();
		
		// The league procedure is used only when the flag is exactly the string "true" and a user
		// name is set; otherwise the global procedure is sent and the users list is dropped.
		if(ligaAktive.equals("true") && !GlobalVars.getUsername().equals("")){
			data = "proc=" + URLEncoder.encode("getAllLocationsLiga") + 
					"&users=" + URLEncoder.encode(users);
		}
		else{
			data = "proc=" + URLEncoder.encode("getAllLocations");
		}
		return executeHttpRequest(data);
	}
	public static String GetAllLocationsMy(String user){
		String data = "proc=" + URLEncoder.encode("getAllLocationsMy") + 
						"&user=" + URLEncoder.encode(user);
		return executeHttpRequest(data);
	}
	public static String GetAllLocationsNear(String lat, String lon){
		String data = null;
		String users = GlobalVars.getUsername() + ";" + GlobalVars.getLigaUsers();
		String ligaAktive = GlobalVars.getLigaAktive();
		
		// Uses the same rule for choosing the league procedure as GetAllLocationsLatest, and
		// latitude and longitude are sent in both branches.
		if(ligaAktive.equals("true") && !GlobalVars.getUsername().equals("")){
			data = "proc=" + URLEncoder.encode("getAllLocationsNearLiga") + 
					"&lat=" + URLEncoder.encode(lat) +
					"&lon=" + URLEncoder.encode(lon) +
					"&users=" + URLEncoder.encode(users);
		}else {			
			data = "proc=" + URLEncoder.encode("getAllLocationsNear") + 
							"&lat=" + URLEncoder.encode(lat) +
							"&lon=" + URLEncoder.encode(lon);
		}
		return executeHttpRequest(data);
	}
	
	public static String GetSecureCode(){
		String data = "proc=" + URLEncoder.encode("markCode");
		return executeHttpRequest(data);
	}
	public static String setMarkerToMap(String secureCode, String user, String pw, String lat, String lon, String markText){
		String data = "proc=" + URLEncoder.encode("markTerritory") + 
						"&code=" + URLEncoder.encode(secureCode) +
						"&user=" + URLEncoder.encode(user) + 
						"&pw=" + URLEncoder.encode(pw) +
						"&lat=" + URLEncoder.encode(lat) +
						"&lon=" + URLEncoder.encode(lon) +
						"&text=" + URLEncoder.encode(markText);
		return executeHttpRequest(data);
	}
	
	public static String GetUserRanking(int rangNr){
		String data = "proc=" + URLEncoder.encode("getRanking") +
						"&rangNr=" + rangNr;
		return executeHttpRequest(data);
	}
	
	public static String GetRankingUser(String user){
		String data = "proc=" + URLEncoder.encode("getRankUser") + 
				"&user=" + URLEncoder.encode(user);
		return executeHttpRequest(data);
	}
	
	public static String SearchUser(String user){
		String data = "proc=" + URLEncoder.encode("getSearchUser") + 
								"&user=" + URLEncoder.encode(user);
		return executeHttpRequest(data);
	}
	
	public static String GetLigaUsers(String users){
		String data = "proc=" + URLEncoder.encode("getLigaUser") + 
				"&users=" + URLEncoder.encode(users);
		return executeHttpRequest(data);
	}
	
	public static String GetUrlGoxad(String lat, String lon){
		String data = "proc=" + URLEncoder.encode("getUrl") + 
						"&lat=" + URLEncoder.encode(lat) +
						"&lon=" + URLEncoder.encode(lon);
		return executeHttpRequest(data);
	}

	public static String GetActualVersion(){
		String data = "proc=" + URLEncoder.encode("getVersion");
		return executeHttpRequest(data);
	}
	
	// Posts the form data to the server and returns the response lines joined, or null on I/O failure
	private static String executeHttpRequest(String data){
		String returnCode = "";
		URL url;
		try {
			url = new URL(SERVER_URL);
			URLConnection connection = url.openConnection();
	
			connection.setDoInput (true);
			connection.setDoOutput (true);
			connection.setUseCaches (false);
			// Both limits are 60*1000 ms, or 60 seconds; passing either throws a
			// SocketTimeoutException, which is an IOException, so the method returns null.
			connection.setConnectTimeout(60*1000);
			connection.setReadTimeout(60*1000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
			DataOutputStream printout;
			printout = new DataOutputStream(connection.getOutputStream());
			// writeBytes writes only the low byte of each char; after URL-encoding the body is
			// ASCII, so each char becomes one byte.
			printout.writeBytes(data);
			printout.flush ();
			// The whole body is written and the stream closed before getInputStream is called, so
			// the request is complete before the reply is read.
			printout.close ();
			   
			BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String str;
			// readLine strips line terminators, so a reply of "a\nb" becomes "ab", and an empty
			// body returns "".
			while ( null != ((str = input.readLine()))){   
				returnCode = returnCode+str;
			}
			input.close();

			return returnCode;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
