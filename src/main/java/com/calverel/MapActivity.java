/*
 * Shows a map of tagged positions fetched from a server and lets a logged-in user tag the device's
 * current position with a short text. Location updates from a Play Services location client are
 * stored in GlobalVars. The tag button copies the last fix into fields and opens a panel;
 * submitting the panel fetches a code, transforms it and sends it with the stored credentials and
 * position through ServerInterface. Each marker load is a background task that parses a delimited
 * reply and draws markers and circles; the loading overlay is shown before the task and hidden in
 * its onPostExecute. latestCheckBox records the active load mode, so later reloads and rejected
 * radio choices return to it, and a version check at creation can end the activity.
 */
package com.calverel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener, 
															 GooglePlayServicesClient.ConnectionCallbacks,
															 GooglePlayServicesClient.OnConnectionFailedListener,
															 LocationListener{
	
	/**
	 * Stays null until setUpMapIfNeeded obtains it from the map fragment; the radio handlers and
	 * onResume check it before drawing.
	 */
	private GoogleMap mMap;
    /**
     * Created lazily on the first resume, connected in onResume and disconnected in onPause; its
     * last location feeds both the tag flow and the nearby search.
     */
    private LocationClient mLocationClient;
    
    /**
     * Position captured as decimal strings when the tag button opens the panel; setMarker sends
     * these later, so the submitted position is the one from opening time, not from submission
     * time.
     */
    String Latitude = "";
	String Longitude = "";
	/**
	 * Position captured when the nearby radio is chosen; addMarkersToMapNear sends it as the
	 * centre of the search.
	 */
	String LatitudeMarker = "";
	String LongitudeMarker = "";
	/**
	 * Holds the transformed code written by getSecureCode and read by setMarker on its worker
	 * thread.
	 */
	String resultCode;
	String msg;
	
	/**
	 * Tag text field, looked up again when the panel is submitted or closed; setMarker reads its
	 * text when sending.
	 */
	private EditText markText = null;
	
	/**
	 * Must match the settings panel's visibility; HidMenu toggles both, and the radio handlers set
	 * it to false whenever they hide the panel.
	 */
	boolean showHidMenu = false;
	/**
	 * Active load mode, one of radio_Latest, radio_My, radio_Near or no_radio; resetCheckbox and
	 * the reload after a successful tag both branch on it.
	 */
	String latestCheckBox = "radio_Latest";
	
	/**
	 * Compared by exact string equality with the version reply in getVersion.
	 */
	String tytVersion = "01.0.00";
	
	Button btnClosePopup;
	Button btnSetArea;
	
	/**
	 * Asks for high-accuracy updates about every 5000 ms and allows them to arrive as often as
	 * every 16 ms.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
	        .setInterval(5000)         // 5 seconds
	        .setFastestInterval(16)    // 16 ms
	        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	/**
	 * Marker hues in degrees, each between 0 and 355, passed to
	 * BitmapDescriptorFactory.defaultMarker; usrColore gives the n-th distinct user of a load the
	 * n-th entry, so the first user is drawn at hue 240 and the second at 60.
	 */
	int[] colors = {240,60,120,180,300,0,30,90,150,210,270,330,45,105,165,225,285,345,15,75,
			135,195,255,315,50,110,170,230,290,350,35,95,155,215,275,335,20,80,140,200,260,
			320,5,65,125,185,245,305,55,115,175,235,295,355,40,100,160,220,280,340,25,85,
			145,205,265,325,10,70,130,190,250,310,60,120,180,240,300,0,30,90,150,210,270,
			330,45,105,165,225,285,345,15,75,135,195,255,315,50,110,170,230,290,350,35,95,
			155,215,275,335,20,80,140,200,260,320,5,65,125,185,245,305,55,115,175,235,295,
			355,40,100,160,220,280,340,25,85,145,205,265,325,10,70,130,190,250,310,60,120,
			180,240,300,0,30,90,150,210,270,330,45,105,165,225,285,345,15,75,135,195,255,
			315,50,110,170,230,290,350,35,95,155,215,275,335,20,80,140,200,260,320,5,65,
			125,185,245,305,55,115,175,235,295,355,40,100,160,220,280,340,25,85,145,205,
			265,325,10,70,130,190,250,310,60,120,180,240,300,0,30,90,150,210,270,
			330,45,105,165,225,285,345,15,75,135,195,255,315,50,110,170,230,290,350,35,95,
			155,215,275,335,20,80,140,200,260,320,5,65,125,185,245,305,55,115,175,235,295,
			355,40,100,160,220,280,340,25,85,145,205,265,325,10,70,130,190,250,310,60,120,
			180,240,300,0,30,90,150,210,270,330,45,105,165,225,285,345,15,75,135,195,255,
			315,50,110,170,230,290,350,35,95,155,215,275,335,20,80,140,200,260,320,5,65,
			125,185,245,305,55,115,175,235,295,355,40,100,160,220,280,340,25,85,145,205,
			265,325,10,70,130,190,250,310};
	
	/**
	 * Parallel to colors: users[i] is the user that received colors[i] in the current load, and
	 * null slots are free. Each marker task replaces the array and resets colorID after drawing.
	 */
	String[] users = new String[colors.length];
	/**
	 * Next free slot in users and colors; it grows by one for each new user and is reset to 0
	 * after each load.
	 */
	int colorID = 0;
	
	/**
	 * Wires the layer spinner, the tag and menu buttons and the two overlays, then starts the
	 * version check; the map and location client are set up later in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		
		// Each spinner entry is a layer name from R.array.layers_array; a selection goes through
		// onItemSelected to setLayer, which matches it against the map-type string resources.
		Spinner spinner = (Spinner) findViewById(R.id.layers_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.layers_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		
		// Kept final so the tag button's listener can check the GPS provider on each click.
		final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		
		// Checks run in a fixed order, and the tag panel opens only when all pass: no
		// mock-location block, GPS on, client connected with a last fix, GlobalVars reporting a
		// set position, and a username. Each failure shows a toast or the GPS dialog instead.
		Button btnOpen = (Button) findViewById(R.id.button1);
		btnOpen.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				// Counts installed apps that request ACCESS_MOCK_LOCATION, leaving out this
				// package and any app flagged as a system or updated system app.
				int badMakePermission = 0;
				PackageManager packageManager = getPackageManager();
		        List<ApplicationInfo> listOfApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

		        for(ApplicationInfo appInfo : listOfApplications){
		            try {
		                // GET_PERMISSIONS fills requestedPermissions; an app that requests none
		                // leaves it null, and the check below skips that app.
		                PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
		                String[] permissions = packageInfo.requestedPermissions;
		                if (permissions != null) {
			                for (int i = 0; i < permissions.length; i++) {
			                	if(permissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !appInfo.packageName.equals(getPackageName()))
			                	{
			                		// Both system flags are masked together, so an app is counted
			                		// only when neither flag is set.
			                		if ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0)
			                		{
			                			// it is a mocker app.
			                			badMakePermission += 1;
			                		}
			                	}
			                }
		                }

		            }
		            catch(PackageManager.NameNotFoundException e)   {
		                // A package removed between listing and lookup throws
		                // NameNotFoundException; it is logged and the scan continues.
		                Log.e("Got exception " + e.getMessage(), "");
		            }               	
		        }
		        
		        // Tagging is blocked only when both hold: at least one counted app exists and the
		        // secure mock_location setting is not the string 0. Either condition alone lets
		        // the click continue.
		        if ( badMakePermission > 0 && (!Settings.Secure.getString(getContentResolver(), "mock_location").equals("0")) )
		        {
		        	Toast.makeText(MapActivity.this, R.string.errorMokLocation, Toast.LENGTH_LONG).show();
		        }
		        else if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
		        {              
		            buildAlertMessageNoGps();
				} 
				else if ((mLocationClient != null) && (mLocationClient.isConnected()))
				{
					
					// A connected client can still have no fix yet; that case falls through to the
					// errorPosition toast below.
					if (mLocationClient.getLastLocation() != null)
					{
						Latitude = String.valueOf(mLocationClient.getLastLocation().getLatitude());
						Longitude = String.valueOf(mLocationClient.getLastLocation().getLongitude());
							
						// onLocationChanged sets this flag to true when an update arrives in this
						// activity.
						String locationIsSet = GlobalVars.getLocationIsSet();
						String userName = GlobalVars.getUsername();
						
						// Putting the literal first means a null from GlobalVars takes the error
						// branch instead of throwing.
						if (!"true".equals(locationIsSet))
						{
							Toast.makeText(MapActivity.this, R.string.errorPosition, Toast.LENGTH_LONG).show()	;
						}
						else if ("".equals(userName))
						{
							Toast.makeText(MapActivity.this, R.string.errorNotLogedIn, Toast.LENGTH_LONG).show();
						}
						else
						{
							// relativeLayoutTag is the tag panel; it stays open until tagPageClose
							// or tagLocation hides it.
							RelativeLayout disBachground = (RelativeLayout) findViewById(R.id.relativeLayoutTag);
					        disBachground.setVisibility(View.VISIBLE);	
						}
					}
					else
					{
						Toast.makeText(MapActivity.this, R.string.errorPosition, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					
					Toast.makeText(MapActivity.this, R.string.errorPosition, Toast.LENGTH_LONG).show();
				}
			    
			}
		});
		
		// Opens and closes the settings panel that holds the radio buttons.
		Button btnOpenMenu = (Button) findViewById(R.id.button2);
		btnOpenMenu.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				HidMenu();
			}
		});
		
		// The empty listeners make the tag panel and the loading overlay clickable, so taps on
		// them are consumed instead of reaching the map and controls behind them.
		RelativeLayout disBachground = (RelativeLayout) findViewById(R.id.relativeLayoutTag);
        disBachground.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				}
		});
        RelativeLayout disBachgroundLoad = (RelativeLayout) findViewById(R.id.relativeLayout3);
        disBachgroundLoad.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				}
		});
        
        // Runs once per creation; the retry button in notPossibleToConnect starts it again.
        new getVersion().execute((Void[]) null);
	}
	
	/**
	 * Toggles the settings panel and swaps the button label between show and hide, keeping
	 * showHidMenu in step with the panel.
	 */
	public void HidMenu()
	{
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.settings);
		final Button menuButton = (Button) findViewById(R.id.button2);
		
		if(showHidMenu)
		{
			mainLayout.setVisibility(View.GONE);
			showHidMenu = false;
			menuButton.setText(R.string.buttonShowMenue);
		}
		else
		{	
			mainLayout.setVisibility(View.VISIBLE);
			showHidMenu = true;
			menuButton.setText(R.string.buttonHitMenue);
		}
	}
	
	/**
	 * Reacts to flags left in GlobalVars by other screens. The branches are ordered: a fresh login
	 * is handled before a selected user, which is handled before a changed liga flag. Each branch
	 * clears its flags, so a given flag triggers one reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// The client has to exist before connect is called, so it is created first.
		setUpLocationClientIfNeeded();
		mLocationClient.connect();
		
		if (mMap != null)
		{
			
			final String loggedIn = GlobalVars.getLoggedIn();
			final String selectedUser = GlobalVars.getSelectedUser();
			final String ligaChanged = GlobalVars.getLigaChanged();
			
			if (loggedIn.equals("true"))
			{
				GlobalVars.setLigaChanged("");
				GlobalVars.setLoggedIn("");
				
				RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
	        	relativeLayout3.setVisibility(View.VISIBLE);
				mMap.clear();
				new addMarkersToMapLatest().execute((Void[]) null);
				
				final RadioButton radioLatest = (RadioButton) findViewById(R.id.radio_Latest);
				radioLatest.setChecked(true);
				latestCheckBox = "radio_Latest";
			}
			else if (!selectedUser.equals(""))
			{
				// selectedUser itself is not cleared here; addMarkersToMapSelectedUser clears it
				// when it reads the name, which keeps the next resume from repeating this load.
				GlobalVars.setLigaChanged("");
				
				RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
	        	relativeLayout3.setVisibility(View.VISIBLE);
				mMap.clear();
				new addMarkersToMapSelectedUser().execute((Void[]) null);
				
				// No radio matches a single user's markers, so the group is cleared and no_radio
				// recorded; resetCheckbox then clears the group, and a successful tag falls back
				// to the latest view.
				final RadioGroup group = (RadioGroup) findViewById(R.id.radio_selectionTag);
        		group.clearCheck();
        		latestCheckBox = "no_radio";
			}
			else if (ligaChanged.equals("true"))
			{
				GlobalVars.setLigaChanged("");
				
				RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
	        	relativeLayout3.setVisibility(View.VISIBLE);
				mMap.clear();
				new addMarkersToMapLatest().execute((Void[]) null);
				
				final RadioButton radioLatest = (RadioButton) findViewById(R.id.radio_Latest);
				radioLatest.setChecked(true);
				latestCheckBox = "radio_Latest";
			}
		}
	}
	
	/**
	 * Disconnects the client while paused; onResume connects it again, and onConnected then
	 * requests updates again.
	 */
	@Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }
	
	/**
	 * Obtains the map once. On success it turns on the my-location layer, starts a latest load
	 * behind the loading overlay and places the camera at latitude 48, longitude 9, zoom 4. If the
	 * fragment has no map yet, mMap stays null and the next resume tries again.
	 */
	private void setUpMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) {
	        mMap = ((SupportMapFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.map)).getMap();
	        // Check if we were successful in obtaining the map.
	        if (mMap != null) {
	        	mMap.setMyLocationEnabled(true);
	        	RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
	        	relativeLayout3.setVisibility(View.VISIBLE);
	        	new addMarkersToMapLatest().execute((Void[]) null);
	        	
	        	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48, 9), 4));
	        }
	    }
	}
	
	/**
	 * This activity is passed as both the connection callback and the failure listener; of those
	 * callbacks only onConnected has a body.
	 */
	private void setUpLocationClientIfNeeded() {
	    if (mLocationClient == null) {
	        mLocationClient = new LocationClient(
	                getApplicationContext(),
	                this,  // GooglePlayServicesClient.ConnectionCallbacks
	                this); // GooglePlayServicesClient.OnConnectionFailedListener
	    }
	}

	/**
	 * Returns false with a short toast when no map exists, so setLayer ignores selections made
	 * before the map is ready.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * The item's text is passed on; the spinner also reports its initial selection, which goes
	 * through the same path.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		setLayer((String) parent.getItemAtPosition(pos));
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
	
	/**
	 * Sets the map type matching the given layer name.
	 * @param layerName The name of the selected layer.
	 */
	private void setLayer(String layerName) {
		if (checkReady()) {
			if (layerName.equals(getString(R.string.normal))) {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			else if (layerName.equals(getString(R.string.hybrid))) {
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			else if (layerName.equals(getString(R.string.satellite))) {
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
			else if (layerName.equals(getString(R.string.terrain))) {
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}
			else {
				// An unmatched name leaves the current map type as it is and is only logged.
				Log.i("LDA", "Error setting layer with name " + layerName);
			}
		}
	}
	
	// RadioButton Listener
			public void onRadioButtonClicked(View view) {
			
			    // Handles the radio buttons in the settings panel. A choice is accepted only if
			    // its preconditions hold; a rejected choice calls resetCheckbox, so the visible
			    // selection returns to the mode stored in latestCheckBox.
			    boolean checked = ((RadioButton) view).isChecked();
			    
			    switch(view.getId()) {
			    case R.id.radio_Latest:
			    	if (checked)
			    	{
			    		// With no map the mode is still recorded as latest, but nothing loads and
			    		// the panel stays open.
			    		if (mMap != null)
						{
				        	RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
				        	relativeLayout3.setVisibility(View.VISIBLE);
							mMap.clear();
							new addMarkersToMapLatest().execute((Void[]) null);
							
							final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.settings);
					        final Button menuButton = (Button) findViewById(R.id.button2);
					        
					        mainLayout.setVisibility(View.GONE);
							showHidMenu = false;
							menuButton.setText(R.string.buttonShowMenue);
						}
			    	
			    		latestCheckBox = "radio_Latest";
			    	}
			        break;
			    case R.id.radio_My:
			        if (checked)
			        {
			        	// Without a username the choice is refused and the earlier selection
			        	// restored; the panel closes in both cases.
			        	String userName = GlobalVars.getUsername();
						if ("".equals(userName))
						{
							Toast.makeText(MapActivity.this, R.string.infoMustLogin, Toast.LENGTH_LONG).show();
							resetCheckbox();
						}
			        	else
			        	{
			        		if (mMap != null)
			        		{
			        			RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
			        			relativeLayout3.setVisibility(View.VISIBLE);
								mMap.clear();
								new addMarkersToMapMy().execute((Void[]) null);
							}
			        	
			        		latestCheckBox = "radio_My";
			        	}
			        	
			        	final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.settings);
				        final Button menuButton = (Button) findViewById(R.id.button2);
				        
				        mainLayout.setVisibility(View.GONE);
						showHidMenu = false;
						menuButton.setText(R.string.buttonShowMenue);
			    	}
			        break;
			    case R.id.radio_Near:
			        if (checked)
			        {
			        	final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
			        	
			        	// Unlike the other branches, the panel closes only when GPS is on; with
			        	// GPS off the settings dialog opens and the panel stays visible.
			        	if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
			        	{
				            buildAlertMessageNoGps();
				            resetCheckbox();
			            }
			        	else
			        	{
			        		if ((mLocationClient != null) && (mLocationClient.isConnected()))
							{
			        			if (mLocationClient.getLastLocation() != null)
								{									
									// The position is taken at selection time, so the nearby
									// search uses where the device was when the radio was picked.
									LatitudeMarker = String.valueOf(mLocationClient.getLastLocation().getLatitude());
									LongitudeMarker = String.valueOf(mLocationClient.getLastLocation().getLongitude());
										
									String locationIsSet = GlobalVars.getLocationIsSet();
									
									// As with the tag button, a fix from the client is refused
									// until GlobalVars reports a set location.
									if (!"true".equals(locationIsSet))
									{
										Toast.makeText(MapActivity.this, R.string.errorPosition, Toast.LENGTH_LONG).show(); 
										resetCheckbox();
									}
									else
									{
										if (mMap != null)
								        {
											RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
											relativeLayout3.setVisibility(View.VISIBLE);
								        	mMap.clear();
								        	new addMarkersToMapNear().execute((Void[]) null);
								        }
										
										latestCheckBox = "radio_Near";

								    }
								}
								else
								{
									Toast.makeText(MapActivity.this, R.string.errorPosition, Toast.LENGTH_LONG).show(); 
									resetCheckbox();
								}
							}
							else
							{
								Toast.makeText(MapActivity.this, R.string.errorPosition, Toast.LENGTH_LONG).show(); 
								resetCheckbox();
							}
			        		
			        		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.settings);
					        final Button menuButton = (Button) findViewById(R.id.button2);
					        
					        mainLayout.setVisibility(View.GONE);
							showHidMenu = false;
							menuButton.setText(R.string.buttonShowMenue);
			        		
			            }
			        	
			    	}
			        break;
        }
		
	}
	
	/**
	 * Restores the radio group to the mode named in latestCheckBox; any other value, such as
	 * no_radio, clears the group. Checking one radio in a RadioGroup unchecks the others, so one
	 * call per branch is enough.
	 */
	private void resetCheckbox()
	{
		if(latestCheckBox.equals("radio_Latest"))
		{
			final RadioButton radioLatest = (RadioButton) findViewById(R.id.radio_Latest);
        	radioLatest.setChecked(true);
		}
		else if (latestCheckBox.equals("radio_My"))
		{
			final RadioButton radioMy = (RadioButton) findViewById(R.id.radio_My);
			radioMy.setChecked(true);
		}
		else if (latestCheckBox.equals("radio_Near"))
		{
			final RadioButton radioNear = (RadioButton) findViewById(R.id.radio_Near);
			radioNear.setChecked(true);
		}
		else
		{
			final RadioGroup group = (RadioGroup) findViewById(R.id.radio_selectionTag);
    		group.clearCheck();
		}
	}
	
	/**
	 * A dialog that cannot be cancelled by tapping outside it: yes opens the system
	 * location-source settings, and no closes it. The calling handler does not wait for the
	 * answer.
	 */
	private void buildAlertMessageNoGps() {

	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.infoGpsOff)
	           .setCancelable(false)
	           .setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
	               public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                   startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	               }
	           })
	           .setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                    dialog.cancel();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Cancels tagging: hides the panel, closes the keyboard for the clicked view's window and
	 * empties the text field.
	 */
	public void tagPageClose(View view)
	{
		RelativeLayout disBachground = (RelativeLayout) findViewById(R.id.relativeLayoutTag);
        disBachground.setVisibility(View.GONE);
        
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		markText = (EditText) findViewById(R.id.markText);
		markText.setText("");
	}
	
	/**
	 * Submits a tag through two chained tasks: getSecureCode fetches and transforms a code, then
	 * setMarker sends it. The loading overlay shown here is hidden by whichever task ends the
	 * chain, including a marker reload after success.
	 */
	public void tagLocation (View view)
	{
		RelativeLayout disBachground = (RelativeLayout) findViewById(R.id.relativeLayoutTag);
        disBachground.setVisibility(View.GONE);
        
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        
		// markText has to be set before the chain starts, because setMarker reads its text when it
		// sends.
		markText = (EditText) findViewById(R.id.markText);
		
		RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
    	relativeLayout3.setVisibility(View.VISIBLE);
		
		new getSecureCode().execute((Void[]) null);
	}
	
	/**
	 * Updates are requested each time the client connects, which includes the reconnect after
	 * every onPause.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}
	
	/**
	 * Publishes the client's last location to GlobalVars, where the tag button and the nearby
	 * radio check the set flag. The location argument is not used. The flag is set before the
	 * coordinates, so if reading the last location throws, the flag stays true and the coordinates
	 * keep their earlier values.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		try {
				
			GlobalVars.setLocationIsSet("true");
			GlobalVars.setLatitude(String.valueOf(mLocationClient.getLastLocation().getLatitude()));
			GlobalVars.setLongitude(String.valueOf(mLocationClient.getLastLocation().getLongitude()));
				
		}
		catch (Exception err)
		{
			
		}
	}
	
	/**
	 * Returns the hue for a user, giving the next colors entry to a user the first time they
	 * appear in the current load. Example: in a fresh load userA gets colors[0]=240 and colorID
	 * becomes 1, userB gets 60 and colorID becomes 2, and userA again finds index 0 and gets 240.
	 * Hues stay stable only within one load, because each task resets users and colorID.
	 */
	public int usrColore(String user)
	{
		int returnValue = 0;
		
		// Unused slots are null, so contains matches only users assigned in this load.
		if (Arrays.asList(users).contains(user))
		{
			returnValue = colors[Arrays.asList(users).indexOf(user)];
		}
		else
		{
			users[colorID] = user;
			returnValue = colors[colorID];
			colorID +=1;
		}
		
		return returnValue;
	}
	
	/**
	 * Back asks for confirmation; only yes finishes the activity, and no just closes the dialog
	 * because its listener is null.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
	    .setMessage(R.string.stringConformExit)
	    .setCancelable(false)
	    .setPositiveButton(R.string.conformExitYes, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   finish();
	           }
	    })
	    .setNegativeButton(R.string.conformExitNo, null)
	    .show();
	}
	
	/**
	 * Shown when the server reports a different well-formed version. Its only button finishes the
	 * activity, and the dialog cannot be cancelled.
	 */
	private void notActualVersion()
	{
		new AlertDialog.Builder(this)
	    .setMessage(R.string.textVersionNotActual)
	    .setCancelable(false)
	    .setPositiveButton(R.string.versionNotActualClose, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   finish();
	           }
	    })
	    .show();
	}
	
	/**
	 * Retry repeats the version check and, when a map exists, clears it and reloads the latest
	 * markers.
	 */
	private void notPossibleToConnect()
	{
		new AlertDialog.Builder(this)
	    .setMessage(R.string.textNotPossibleConnectTyt)
	    .setCancelable(false)
	    .setPositiveButton(R.string.notPossibleConnectTytRetry, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   // The version check and the reload run independently, and each may show its own
	        	   // dialog or toast.
	        	   new getVersion().execute((Void[]) null);
	        	   if (mMap != null)
					{
						RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
			    		relativeLayout3.setVisibility(View.VISIBLE);
						mMap.clear();
						new addMarkersToMapLatest().execute((Void[]) null);
					}
	           }
	    })
	    .setNegativeButton(R.string.notPossibleConnectTytClose, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   finish();
	           }
	    }).show();
	}

	/**
	 * Fetches the latest locations of all users and draws them. The three sibling tasks below
	 * parse and draw the same way; they differ in which ServerInterface call supplies the data.
	 */
	private class addMarkersToMapLatest extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread; onPostExecute runs on the UI thread, where the map and
			// views are touched.
			return ServerInterface.GetAllLocationsLatest();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed and gets a toast; the text <!----> means an
			// empty list and draws nothing. In every case the loading overlay is hidden at the
			// end.
			if (result != null) {
				if (!result.equals("<!---->"))
				{
					String userID = "";
					String markText = "";
					String username = GlobalVars.getUsername();
					
					// Split result
					result = result.replace("<!--", "");
					result = result.replace("<br />-->", "");
					// After both replacements, <!--u1<->48.1<->9.2<->hi<br />u2<->47.0<->8.5<br
					// />--> becomes u1<->48.1<->9.2<->hi<br />u2<->47.0<->8.5, which splits into
					// two records; the second record has no text field.
					String[] records = result.split("<br />");
					for (int i=0; i<records.length; i++)
					{
						try
						{
							// Fields are user, latitude, longitude and optional text. A record
							// with too few fields or a non-numeric coordinate throws and is
							// skipped by the empty catch, and the other records are still drawn.
							String[] Marker = records[i].split("<->");
							
							userID = Marker[0];
							
							if(Marker.length > 3) { markText = Marker[3];}
							else { markText = "";}
							
							double markerLatitude = Double.parseDouble(Marker[1]);
							double markerLongitude = Double.parseDouble(Marker[2]);
			    			
							// The logged-in user's own tags get the tag drawable and a green
							// circle; other users get a hue from usrColore and a red circle. Both
							// circles have a 500 m radius and a fully transparent stroke, and the
							// leading 0x40 byte of the fill is its alpha, about a quarter opaque.
							if(username.equals(Marker[0]))
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.tag))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x4017a017)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
							else
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.defaultMarker(usrColore(Marker[0])))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x40ff0000)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
						}catch(Exception err){}
					}
										
					// Resetting after drawing makes the next load start assigning hues from
					// colors[0] again.
					users = new String[colors.length];
					colorID = 0;
				}
		        	
			}
			else {
				Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
			}
			
			RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        	relativeLayout3.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Loads locations for the username held in GlobalVars through GetAllLocationsMy, reading the
	 * name on the worker thread; parsing and drawing match addMarkersToMapLatest.
	 */
	private class addMarkersToMapMy extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String userName = GlobalVars.getUsername();
			return ServerInterface.GetAllLocationsMy(userName);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (!result.equals("<!---->"))
				{
					String userID = "";
					String markText = "";
					String username = GlobalVars.getUsername();
					
					// Split result
					result = result.replace("<!--", "");
					result = result.replace("<br />-->", "");
					String[] records = result.split("<br />");
					for (int i=0; i<records.length; i++)
					{
						try
						{
							String[] Marker = records[i].split("<->");
							
							userID = Marker[0];
														
							if(Marker.length > 3) { markText = Marker[3];}
							else { markText = "";}
							
							double markerLatitude = Double.parseDouble(Marker[1]);
			    			double markerLongitude = Double.parseDouble(Marker[2]);
			    			
							if(username.equals(Marker[0]))
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.tag))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x4017a017)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
							else
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.defaultMarker(usrColore(Marker[0])))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x40ff0000)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
						}catch(Exception err){}
					}
										
					users = new String[colors.length];
					colorID = 0;
				}   	
			}
			else {
				Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
			}
			RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        	relativeLayout3.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Sends LatitudeMarker and LongitudeMarker, captured when the nearby radio was chosen, to
	 * GetAllLocationsNear; parsing and drawing match addMarkersToMapLatest.
	 */
	private class addMarkersToMapNear extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return ServerInterface.GetAllLocationsNear(LatitudeMarker, LongitudeMarker);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (!result.equals("<!---->"))
				{
					String userID = "";
					String markText = "";
					String username = GlobalVars.getUsername();
					
					// Split result
					result = result.replace("<!--", "");
					result = result.replace("<br />-->", "");
					String[] records = result.split("<br />");
					for (int i=0; i<records.length; i++)
					{
						try
						{
							String[] Marker = records[i].split("<->");
							
							userID = Marker[0];
							
							if(Marker.length > 3) { markText = Marker[3];}
							else { markText = "";}
							
							double markerLatitude = Double.parseDouble(Marker[1]);
			    			double markerLongitude = Double.parseDouble(Marker[2]);
			    			
							if(username.equals(Marker[0]))
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.tag))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x4017a017)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
							else
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.defaultMarker(usrColore(Marker[0])))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x40ff0000)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
						}catch(Exception err){}
					}
										
					users = new String[colors.length];
					colorID = 0;
				}
		        	
			}
			else {
				Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
			}
			RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        	relativeLayout3.setVisibility(View.GONE);
			
		}
	}
	
	private class addMarkersToMapSelectedUser extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The selected user is read and then cleared before the request, so onResume does not
			// take the selected-user branch again. Markers are drawn as the user's own only when
			// this name equals the logged-in username.
			String userName = GlobalVars.getSelectedUser();
			GlobalVars.setSelectedUser("");
			return ServerInterface.GetAllLocationsMy(userName);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (!result.equals("<!---->"))
				{
					String userID = "";
					String markText = "";
					String username = GlobalVars.getUsername();
					
					// Split result
					result = result.replace("<!--", "");
					result = result.replace("<br />-->", "");
					String[] records = result.split("<br />");
					for (int i=0; i<records.length; i++)
					{
						try
						{
							String[] Marker = records[i].split("<->");
							
							userID = Marker[0];
														
							if(Marker.length > 3) { markText = Marker[3];}
							else { markText = "";}
							
							double markerLatitude = Double.parseDouble(Marker[1]);
			    			double markerLongitude = Double.parseDouble(Marker[2]);
			    			
							if(username.equals(Marker[0]))
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.tag))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x4017a017)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
							else
							{
								mMap.addMarker(new MarkerOptions()
								.position(new LatLng(markerLatitude,markerLongitude))
								.title(userID)
								.snippet(markText)
								.icon(BitmapDescriptorFactory.defaultMarker(usrColore(Marker[0])))
								);
								
								CircleOptions circleOptions = new CircleOptions()
									.center(new LatLng(markerLatitude,markerLongitude))
									.radius(500) // In meters
									.fillColor(0x40ff0000)
									.strokeColor(0x00000000)
									.strokeWidth(2);
								
								mMap.addCircle(circleOptions);
							}
						}catch(Exception err){}
					}
										
					users = new String[colors.length];
					colorID = 0;
				}   	
			}
			else {
				Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
			}
			RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        	relativeLayout3.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Fetches a numeric code wrapped in <!-- and -->, applies a fixed arithmetic transform and, on
	 * success, starts setMarker. Any failure, including a reply that is not a number, hides the
	 * overlay and shows the connection error.
	 */
	private class getSecureCode extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return ServerInterface.GetSecureCode();
		}

		@Override
		protected void onPostExecute(String objResult) {

			if (objResult != null) {
				
				try
				{
					resultCode = objResult;
					resultCode = resultCode.replace("<!--", "");
					resultCode = resultCode.replace("-->", "");
					
					// Long arithmetic in which division truncates. Example: 348000 / 348 = 1000,
					// minus 73 is 927, times 503 is 466281, plus 4 gives 466285.
					long calculatedCode = (((Long.valueOf(resultCode) / 348) - 73) * 503) + 4;
					resultCode = String.valueOf(calculatedCode);
					
					new setMarker().execute((Void[]) null);
				}
				catch(Exception err)
				{
					RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
					relativeLayout3.setVisibility(View.GONE);
					Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
				}
				
			}
			else {
				RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
				relativeLayout3.setVisibility(View.GONE);
				Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
			}
        	
		}
	}
	
	/**
	 * Sends the transformed code, the stored username and password, the position captured when the
	 * panel opened and the tag text, then acts on the server's answer.
	 */
	private class setMarker extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			
			String userName = GlobalVars.getUsername();
			String userPassword = GlobalVars.getPassword();
			String stringMarkText = markText.getText().toString();
			
			return ServerInterface.setMarkerToMap(resultCode,
												  userName,
												  userPassword,
												  Latitude,
												  Longitude,
												  stringMarkText);
		}

		@Override
		protected void onPostExecute(String newPosition) {

			if (newPosition != null) {
				
				// On success the overlay stays up, because the reload started below hides it when
				// it finishes. The reload follows the active mode, and no_radio falls back to
				// latest and checks that radio.
				if(newPosition.equals("<!--passed-->"))
				{
					markText = (EditText) findViewById(R.id.markText);
					markText.setText("");
					
					// Clearing first keeps the old markers and circles from piling up under the
					// reloaded ones.
					mMap.clear();
					
					if (latestCheckBox.equals("radio_Latest"))
					{
						new addMarkersToMapLatest().execute((Void[]) null);
					}
					else if (latestCheckBox.equals("radio_My"))
					{
						new addMarkersToMapMy().execute((Void[]) null);
					}
					else if (latestCheckBox.equals("radio_Near"))
					{
						new addMarkersToMapNear().execute((Void[]) null);
					}
					else
					{
						latestCheckBox = "radio_Latest";
						resetCheckbox();
						new addMarkersToMapLatest().execute((Void[]) null);
					}
					
				}
				else if (newPosition.equals("<!--failedUser-->") || newPosition.equals("<!--failedCode-->"))
				{
					// A rejected user or code shows the mark-failed toast; the text field keeps
					// its content, so the user can submit again.
					Toast.makeText(MapActivity.this, R.string.errorMarkFailed, Toast.LENGTH_LONG).show();
					RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
					relativeLayout3.setVisibility(View.GONE);
				}
				else if (newPosition.equals("<!--failedLocation-->"))
				{
					// A failedLocation answer gets its own message, errorToClose.
					Toast.makeText(MapActivity.this, R.string.errorToClose, Toast.LENGTH_LONG).show();
					RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
					relativeLayout3.setVisibility(View.GONE);
				}
				else
				{
					// Any other answer, such as an error page, is handled like a failed connection.
					Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
					RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
					relativeLayout3.setVisibility(View.GONE);
				}
			}
			else {
				Toast.makeText(MapActivity.this, R.string.errorConnectingToServer, Toast.LENGTH_LONG).show();
				RelativeLayout relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
				relativeLayout3.setVisibility(View.GONE);
			}
        	
		}
	}
	
	/**
	 * Fetches the current version wrapped in <!-- and -->. A reply that matches the pattern and
	 * differs from tytVersion opens the outdated dialog; a reply that does not match, or no reply,
	 * opens the retry dialog; an equal version does nothing.
	 */
	private class getVersion extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return ServerInterface.GetActualVersion();
		}

		@Override
		protected void onPostExecute(String newVersion) {

			if (newVersion != null) {
				
				newVersion = newVersion.replace("<!--", "");
				newVersion = newVersion.replace("-->", "");
				
		        // Creates a Pattern with some rules to be used in comparison
		        String regex = "\\d{2}(.)\\d{1}(.)\\d{2}";
				// Each (.) matches any single character, so 01.0.00 and 01-0-00 both match, while
				// 1.0.00 does not, because two leading digits are required.
				Pattern p= Pattern.compile(regex);
						
				//we match the pattern with the entered string
				Matcher m = p.matcher(newVersion);

				// a well-formed version that differs from this one means the app is outdated
				if(m.matches())
				{ 
					if(!newVersion.equals(tytVersion))
					{
						notActualVersion();
					}
				}
				else
				{
					notPossibleToConnect();
				}
			}
			else {
				notPossibleToConnect();
			}
        	
		}
	}
	

}
