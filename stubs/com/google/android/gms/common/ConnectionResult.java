/* Stand-in for the Google Play services API (no registry serves it): only the members MapActivity calls. */
package com.google.android.gms.common;

/** Why a connection to the services failed. */
public class ConnectionResult {
}
