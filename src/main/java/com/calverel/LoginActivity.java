/*
 * Runs the login, registration and logout screen by toggling three stacked layouts:
 * relativeLayout1 is the login form, relativeLayout2 the signed-in welcome section, and
 * relativeLayout3 a loading overlay shown while a request is in flight. Login runs SetLogin
 * directly. Registration first needs consent in a dialog; then getSecureCode fetches and
 * transforms a code, and only after that does it start SetAccount with the entered credentials. On
 * success both paths copy the credentials into GlobalVars, save or clear the remember-me
 * preferences according to checkBox1, show the welcome section and switch MainActivity's tab host
 * to tab 3. Server replies are markers in HTML comment syntax such as "<!--passed-->".
 */
package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends Activity {
	
	/**
	 * Transformed security code written by getSecureCode and read by SetAccount; SetAccount is
	 * only started after it has been assigned.
	 */
	String resultCode;
	/**
	 * Both input fields are looked up again at each use, so these fields just keep the most recent
	 * lookup.
	 */
	EditText userNameInput;
	EditText passwordInput;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.login_layout);
	    
	    // Create OnClickListener for Login Button
	    Button button = (Button) findViewById(R.id.button1);
	    button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
                // The overlay is shown before the request starts; SetLogin.onPostExecute hides it
                // again on every outcome.
                RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.relativeLayout3);
                loadingPanel.setVisibility(View.VISIBLE);    
                
	    	new SetLogin().execute((Void[])null); 
	        }
	    });
	    
	    // Create OnClickListener for Register Button
	    Button button2 = (Button) findViewById(R.id.button2);
	    button2.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Registration does not start here; the consent dialog must be confirmed first.
	        	acceptPublicTags();
	        }
	    });
	    
	    // Create OnClickListener for LogOut Button
	    Button button3 = (Button) findViewById(R.id.button3);
	    button3.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Logout();
	        }
	    });
	    
	    
		// GlobalVars outlives this activity, so a username already in the session shows the
		// welcome section instead of the login form.
		String username = GlobalVars.getUsername();

	    if(!"".equals(username)){
	    	RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
	    	relativeLayout.setVisibility(RelativeLayout.GONE);
	    	relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
	    	relativeLayout.setVisibility(RelativeLayout.VISIBLE);
	    	// change to welcome username textview
	        String welcomeText = getString(R.string.welcomeText);
	        String welcomeTextString = welcomeText + " " + username;
	        TextView t = (TextView)findViewById(R.id.textView3);
		    t.setText(welcomeTextString);
	    }
	    
	    // *** Load check if we want to store Username and Password
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // getPreferences uses a file private to this activity. The flag is "true" only after
        // SavePermanently and "" after deletePermanently, with a default of "0" if never written,
        // so only an explicit save restores credentials.
        String rememberMe_permanently = settings.getString("setRememberMe", "0");
        if (rememberMe_permanently.equals("true")){
      	  String username_permanently = settings.getString("setUsername", "0");
      	  String password_permanently = settings.getString("setPassword", "0");
      	  
	    	// Restored credentials go straight into GlobalVars and the welcome section is shown
	    	// without any server check.
	    	GlobalVars.setUsername(username_permanently);
	    	GlobalVars.setPassword(password_permanently);
	    	
	    	RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
	    	relativeLayout.setVisibility(RelativeLayout.GONE);
	    	relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
	    	relativeLayout.setVisibility(RelativeLayout.VISIBLE);
	    	// change to welcome username textview
	        String welcomeText = getString(R.string.welcomeText);
	        String welcomeTextString = welcomeText + " " + username_permanently;
	        TextView t = (TextView)findViewById(R.id.textView3);
		    t.setText(welcomeTextString);
      }
      else{
    	  // Any flag value other than "true" wipes the stored keys, leaving them as empty strings.
    	  deletePermanently();
      }
	    
        //Do nothing if layer in loading mode is clicked (avoid storno);
        final RelativeLayout disBachgroundLoad = (RelativeLayout) findViewById(R.id.relativeLayout3);
        // The empty listener makes the overlay consume taps, so controls beneath it can't be used
        // while a request is pending.
        disBachgroundLoad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            }
        });
	}
	
    /**
     * First step of registration: fetches a numeric code on a worker thread, transforms it on the
     * UI thread, then chains SetAccount.
     */
    private class getSecureCode extends AsyncTask { 
        @Override
        protected String doInBackground(Object... params) {
                       return ServerInterface.GetSecureCode();
        }
       
        @Override
        protected void onPostExecute(Object objResult) {
	       if (objResult!=null && objResult instanceof String){
	           try{
	               resultCode = (String) objResult;
	           
	               // Strips the HTML comment markers so that only the digits remain for parsing.
	               resultCode = resultCode.replace("<!--", "");
	               resultCode = resultCode.replace("-->", "");
	           
	               // Long arithmetic with truncating division: divide by 348, subtract 73,
	               // multiply by 503, add 4. For a reply of "<!--348000-->": 348000/348 = 1000,
	               // 1000 - 73 = 927, 927 * 503 = 466281, plus 4 gives 466285. A non-numeric reply
	               // makes Long.valueOf throw, which lands in the catch below.
	               long resultCode_long = ((Long.valueOf(resultCode)/348) - 73)*503 + 4;
	               
                   resultCode = String.valueOf(resultCode_long);
                   // The overlay stays visible here; SetAccount.onPostExecute is what hides it.
                   new SetAccount().execute((Void[])null);
                   
	           }catch(Exception e){
	        	    // The chain stops on a parse failure, so this branch must hide the overlay
	        	    // itself or it would stay up and block the screen.
	        	    RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.relativeLayout3);
  	                loadingPanel.setVisibility(View.GONE);  
  	                
  	                String errorText = getString(R.string.errorConnectingToServer);
                    Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
                    toast.show();
	           }
            }
            else{
            	
                // A null or non-String result means the request failed; the overlay is hidden and
                // a connection error is shown.
                RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.relativeLayout3);
                loadingPanel.setVisibility(View.GONE);  
	        	
                String errorText = getString(R.string.errorConnectingToServer);
                Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
    
    /**
     * Second step of registration: sends the transformed code together with the entered username
     * and password, then maps the reply marker to a UI outcome.
     */
    private class SetAccount extends AsyncTask { 
        @Override
        protected String doInBackground(Object... params) {
        	userNameInput = (EditText) findViewById(R.id.username);
        	String username = userNameInput.getText().toString();
        	
        	passwordInput = (EditText) findViewById(R.id.password);
        	String password = passwordInput.getText().toString();
        	
        	return ServerInterface.createAccount(resultCode, username, password);
        }
       
        @Override
        protected void onPostExecute(Object objResult) {
  	        if (objResult!=null && objResult instanceof String){
  	            String result = (String) objResult;
  	            // Exact comparison: the reply must be exactly this marker, with no surrounding
  	            // whitespace.
  	            if (result.equals("<!--passed-->")){ 
  	            	
  	               	// The credentials stored in the session are read again from the fields, not
  	               	// taken from the values sent in doInBackground.
  	               	userNameInput = (EditText) findViewById(R.id.username);
  	                String username = userNameInput.getText().toString();
  	                GlobalVars.setUsername(username);
  	            	
  	                passwordInput = (EditText) findViewById(R.id.password);
  	                String password = passwordInput.getText().toString();
  	                GlobalVars.setPassword(password);
  	                
  	                // *** Store Username and Password Permanently
  				    CheckBox checkBoxView = (CheckBox) findViewById(R.id.checkBox1);
  				    // Checked saves the pair to preferences; unchecked clears any pair saved
  				    // earlier.
  				    if (checkBoxView.isChecked()){
  				  	  SavePermanently(username, password);
  				    }
  				    else{
  				  	  deletePermanently();
  				    }
  				     
  				    // *** switch to the account section
  	            	RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
  	 				   relativeLayout.setVisibility(RelativeLayout.GONE);
  	 				   relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
  	 				   relativeLayout.setVisibility(RelativeLayout.VISIBLE);
  	 				   // change to welcome username textview
  	 				   String welcomeText = getString(R.string.welcomeText);
  	 				   String welcomeTextString = welcomeText + " " + username;
  	 				   TextView t = (TextView)findViewById(R.id.textView3);
  					   t.setText(welcomeTextString);
  					   
  					   // hide keyboard
  					   EditText et = (EditText)findViewById(R.id.username);
                       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                       // Hides the soft keyboard using the username field's window token before
                       // the tab switch.
                       imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                       
                       // Index 3 is the fourth tab MainActivity adds; tabHost is a static field
                       // there, assigned before the tabs are created.
                       MainActivity.tabHost.setCurrentTab(3);
  	            }
  	            else if (result.equals("<!--failed1-->"))
  	            {
  	            	// The failedN markers map to specific messages: failed1 name taken, failed2
  	            	// name too short, failed3 password too short, failed4 wrong security code.
  	            	String errorText = getString(R.string.errorNameAlreadyInUse);
  	                Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
  	                toast.show();
  	            }
  	            else if (result.equals("<!--failed2-->"))
  	            {
  	            	String errorText = getString(R.string.errorNameToShort);
  	                Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
  	                toast.show();
  	            }
  	            else if (result.equals("<!--failed3-->"))
  	            {
  	            	String errorText = getString(R.string.errorPasswordToShort);
  	                Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
  	                toast.show();
  	            }
  	            else if (result.equals("<!--failed4-->"))
  	            {
  	            	String errorText = getString(R.string.errorWrongSecurityCode);
  	                Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
  	                toast.show();
  	            }
  	            else{
  	            	// Any other reply text gets the generic login error.
  	            	Toast toast = Toast.makeText(LoginActivity.this, R.string.errorLoginDefault, Toast.LENGTH_LONG);
  	                toast.show();
  	            }
  	        }
  	        else{
	        	
                String errorText = getString(R.string.errorConnectingToServer);
                Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
                toast.show();
  	        }
  	          
  	        // This runs after every branch, so the overlay is hidden whether the account was
  	        // created, rejected or the connection failed.
  	        RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.relativeLayout3);
  	             
  	        loadingPanel.setVisibility(View.GONE); 
  	    }
	}
	
    /**
     * Login request: sends the entered credentials and reads the reply the way SetAccount does,
     * but with a single failure marker.
     */
    private class SetLogin extends AsyncTask { 
        @Override
        protected String doInBackground(Object... params) {
        	userNameInput = (EditText) findViewById(R.id.username);
        	String username = userNameInput.getText().toString();
        	
        	passwordInput = (EditText) findViewById(R.id.password);
        	String password = passwordInput.getText().toString();
        	   	
        	return ServerInterface.loginAccount(username, password);
        }
       
        @Override
        protected void onPostExecute(Object objResult) {
  	        if (objResult!=null && objResult instanceof String){
  	            String result = (String) objResult;
  			   if (result.equals("<!--passed-->")){ 
  				  	               	
  			       userNameInput = (EditText) findViewById(R.id.username);
  	               String username = userNameInput.getText().toString();
  				   GlobalVars.setUsername(username);
  				  	               	
  				   passwordInput = (EditText) findViewById(R.id.password);
  				   String password = passwordInput.getText().toString();
  				   GlobalVars.setPassword(password);
  				  	               
  				   // *** Store Username and Password Permanently
  				   CheckBox checkBoxView = (CheckBox) findViewById(R.id.checkBox1);
  				   if (checkBoxView.isChecked()){
  				       SavePermanently(username, password);
  				   }
  				   else{
  				       deletePermanently();
  				   }
  				   
  				   // *** switch to the account section
  				   RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
  				   relativeLayout.setVisibility(RelativeLayout.GONE);
   				   relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
   				   relativeLayout.setVisibility(RelativeLayout.VISIBLE);
   				   
   				   // change to welcome username textview
   				   String welcomeText = getString(R.string.welcomeText);
   				   String welcomeTextString = welcomeText + " " + username;
   				   TextView t = (TextView)findViewById(R.id.textView3);
   				   t.setText(welcomeTextString);
  				   // Only this successful-login path sets the flag; the registration success path
  				   // leaves it unchanged.
  				   GlobalVars.setLoggedIn("true");
  				   
  				   // hide keyboard
  				   EditText et = (EditText)findViewById(R.id.username);
                   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                   
                   MainActivity.tabHost.setCurrentTab(3);
  				  	                 
  			   }
  			   else if (result.equals("<!--failed-->")){
  				   // "<!--failed-->" means wrong credentials; any other unexpected text falls
  				   // through to the generic message.
  				   String errorText = getString(R.string.errorWrongLogin);
  	               Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
  	               toast.show();
  			   }
  			   else{
  				   Toast toast = Toast.makeText(LoginActivity.this, R.string.errorLoginDefault, Toast.LENGTH_LONG);
  	               toast.show();
  			   }
  	        }
  	        else{
	        	
                String errorText = getString(R.string.errorConnectingToServer);
                Toast toast = Toast.makeText(LoginActivity.this, errorText, Toast.LENGTH_LONG);
                toast.show();
  	        }
   		   
  	        // Hidden after every outcome, matching the show in the login button's listener.
  	        RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.relativeLayout3);
  	        loadingPanel.setVisibility(View.GONE);
  	    }
	}
    
	/**
	 * Non-cancelable consent dialog. The positive button shows the overlay and launches
	 * getSecureCode; the negative button only closes the dialog.
	 */
	private void acceptPublicTags(){
    	new AlertDialog.Builder(this)
    	      .setMessage(R.string.textAcceptPublicTags)
    	      .setCancelable(false)
    	      .setPositiveButton(R.string.buttonAcceptPublicTags, new DialogInterface.OnClickListener() { 
    	          public void onClick(DialogInterface dialog, int id) {  
                      RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.relativeLayout3);
                      loadingPanel.setVisibility(View.VISIBLE);
    	    		  new getSecureCode().execute((Void[])null); 
    	          }  
    	      })  
    	      .setNegativeButton(R.string.buttonNotAcceptPublicTags, null)
    	      .show();
    	
		return;
    }
	
	/**
	 * Returns to the login form and clears the input fields, the checkbox, the session credentials
	 * and the saved preferences.
	 */
	private void Logout(){
		// *** switch back to the login section
    	RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
    	relativeLayout.setVisibility(RelativeLayout.VISIBLE);
    	relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
    	relativeLayout.setVisibility(RelativeLayout.GONE);
    	
    	//clear fields
	    userNameInput = (EditText) findViewById(R.id.username);
        userNameInput.setText("");
        
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setText("");
        
        CheckBox checkBoxView = (CheckBox) findViewById(R.id.checkBox1);
	    if(checkBoxView.isChecked()){
	      // Setting the negation of a checked box simply unchecks it; an unchecked box is left
	      // alone.
	      checkBoxView.setChecked(!checkBoxView.isChecked());
	    }
    	
        GlobalVars.setUsername("");
        GlobalVars.setPassword("");
        // Clearing the stored pair here means the next onCreate does not restore the user who
        // logged out.
        deletePermanently();
        GlobalVars.setLoggedIn("true");
	}

    /**
     * Writes the flag and the credentials under the keys onCreate reads; each save overwrites
     * them, and commit writes synchronously.
     */
    private void SavePermanently(String savedUserName, String savedPassword){
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("setRememberMe", "true");
        editor.putString("setUsername", savedUserName);
        editor.putString("setPassword", savedPassword);

        // Commit the edits!
        editor.commit();
    }
    
    /**
     * Writes empty strings instead of removing the keys, so onCreate's "0" defaults apply only to
     * keys that were never written.
     */
    private void deletePermanently(){
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("setRememberMe", "");
        editor.putString("setUsername", "");
        editor.putString("setPassword", "");
        
        // Commit the edits!
        editor.commit();
    }
	
	/**
	 * Same confirmation as the info tab: super is not called, and only "yes" in the non-cancelable
	 * dialog finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
  	      .setMessage(R.string.stringConformExit)  
  	      .setCancelable(false)  
  	      .setPositiveButton(R.string.conformExitYes, new DialogInterface.OnClickListener() {  
  	          public void onClick(DialogInterface dialog, int id) {  
  	        	  finish();  
  	          }  
  	      })  
  	      .setNegativeButton(R.string.conformExitNo, null)  
  	      .show();
		return;
	}
}
