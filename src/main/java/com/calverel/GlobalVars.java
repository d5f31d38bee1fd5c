/*
 * Holds session values as static Strings, shared by every activity in the process and read and
 * written through paired static getters and setters. They cover login credentials, login and
 * location flags, league fields, and the last known coordinates. Because every field is static,
 * the state does not depend on any Application instance and lasts until the process ends. Each
 * field starts as an empty string, and callers compare against "" to mean "not set".
 */
package com.calverel;

import android.app.Application;

public class GlobalVars extends Application {
	
	/**
	 * An empty username means nobody is signed in; LoginActivity shows its welcome section only
	 * when this is non-empty.
	 */
	private static String user_name = "";
	private static String user_password = "";
	private static String location_set = "";
	/**
	 * Holds the text "true" after a successful login; it is compared as a string, not as a
	 * boolean.
	 */
	private static String logged_in = "";
	private static String selected_user = "";
	private static String liga_aktive = "";
	private static String liga_users = "";
	private static String liga_changed = "";
	/**
	 * Coordinates are kept as text; InfoActivity asks the server for a URL only when at least one
	 * of them is non-empty.
	 */
	private static String latitude_value = "";
	private static String longitude_value = "";

    public static String getUsername(){
        return user_name;
    }

    public static void setUsername(String userName_in){
    	user_name = userName_in;
    }
    
    public static String getPassword(){
        return user_password;
    }

    public static void setPassword(String password_in){
    	user_password = password_in;
    }
    
    public static String getLocationIsSet(){
        return location_set;
    }

    public static void setLocationIsSet(String set_in){
    	location_set = set_in;
    }
    
    public static String getLoggedIn(){
        return logged_in;
    }

    public static void setLoggedIn(String loggedin_in){
    	logged_in = loggedin_in;
    }
    
    public static String getSelectedUser(){
        return selected_user;
    }

    public static void setSelectedUser(String selected_user_in){
    	selected_user = selected_user_in;
    }
    
    public static String getLigaAktive(){
        return liga_aktive;
    }

    public static void setLigaAktive(String aktive){
    	liga_aktive = aktive;
    }
    
    public static String getLigaUsers(){
        return liga_users;
    }

    public static void setLigaUsers(String users){
    	liga_users = users;
    }
    
    public static String getLigaChanged(){
        return liga_changed;
    }

    public static void setLigaChanged(String changed){
    	liga_changed = changed;
    }
    
    public static String getLatitude(){
        return latitude_value;
    }

    public static void setLatitude(String value){
    	latitude_value = value;
    }
    
    public static String getLongitude(){
        return longitude_value;
    }

    public static void setLongitude(String value){
    	longitude_value = value;
    }
}
