/*
 * Shows a help page from the app's assets in a WebView, choosing German or English by device
 * language, and sends certain links out to external apps. A WebViewClient watches every resource
 * the page loads, stops Facebook loads and hands them to an ACTION_VIEW intent instead. The
 * goxadDE click handler opens a fixed URL from resources when no coordinates are stored in
 * GlobalVars. Otherwise it runs getGoxadUrl, which asks the server for a URL on a worker thread
 * and opens the result on the UI thread.
 */
package com.calverel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class InfoActivity extends Activity {
	
    private WebView webViewInfo1;
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.info_layout);

	    // getDisplayLanguage names the language in the default locale's own language, so a German
	    // device yields "Deutsch" and any other language falls back to the English page.
	    String lang = Locale.getDefault().getDisplayLanguage();
	    
	    webViewInfo1 = (WebView) findViewById(R.id.webInfo1);
	    webViewInfo1.getSettings().setJavaScriptEnabled(true);
	    webViewInfo1.setVerticalScrollBarEnabled(false);
	    webViewInfo1.setBackgroundColor(Color.TRANSPARENT);
	    if (lang.equals("Deutsch")){
	    	webViewInfo1.loadUrl("file:///android_asset/index_de.html");
	    }
	    else{
	    	webViewInfo1.loadUrl("file:///android_asset/index_en.html");
	    }
	    webViewInfo1.setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            
	            // Drops the WebView cache after every finished page, including files on disk
	            // because the argument is true.
	            view.clearCache(true);
	        }
	        @Override
	        public void onLoadResource(WebView view, String url) {
	            // onLoadResource is called for embedded frames too; loading the plugin opt-in
	            // dialog is stopped and a fixed page opens in an external app instead.
	            if (url.contains("https://m.facebook.com/dialog/plugin.optin")){
	            	view.stopLoading();
	            	
	                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/CalveRel"));
	                startActivity(intent);
	                view.canGoBack();
	            }
	            else if (url.contains("https://www.facebook.com/")){
	            	view.stopLoading();
	            	
	            	System.out.println(url);
	            	
	                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                startActivity(intent);
	                view.canGoBack();
	            }
	        }
		});
	}
	
	// super is not called, so back never finishes the activity directly; only the "yes" button of
	// the non-cancelable dialog does.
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
	
	public void goxadDE(View view){
		// The fixed fallback URL is used only when both coordinates are empty; if either is set,
		// the server is asked.
		if (GlobalVars.getLatitude().equals("") && GlobalVars.getLongitude().equals(""))	{
			String urlToGoXad = getString(R.string.urlToGoXad);
			Uri uriUrl = Uri.parse(urlToGoXad);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}
		else{
			new getGoxadUrl().execute((Void[])null); 
		}
	}
	
    // Raw AsyncTask: doInBackground runs the network call off the UI thread, and onPostExecute
    // receives its String result on the UI thread.
    private class getGoxadUrl extends AsyncTask { 
        @Override
        protected String doInBackground(Object... params) {
                       return ServerInterface.GetUrlGoxad(GlobalVars.getLatitude(), GlobalVars.getLongitude());
        }
       
        @Override
        protected void onPostExecute(Object objResult) {
	       if (objResult!=null && objResult instanceof String){
               String result = (String) objResult;
               // The server wraps its answer in HTML comment markers; stripping both turns
               // "<!--U-->" into "U".
               result = result.replace("<!--", "");
               result = result.replace("-->", "");
               try{
            	   // An empty answer after stripping falls back to the fixed resource URL;
            	   // exceptions from parsing or launching are swallowed inside this try.
            	   if (!result.equals("")){
            		   Uri uriUrl = Uri.parse(result);
            		   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            		   startActivity(launchBrowser);
            	   }
            	   else{
            		   String urlToGoXad = getString(R.string.urlToGoXad);
            		   Uri uriUrl = Uri.parse(urlToGoXad);
            		   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            		   startActivity(launchBrowser);
            	   }
            	
               }
               catch (Exception e){
               }
            }
            else{
     		   // A null or non-String result means the request failed, so the fixed URL is opened
     		   // instead.
     		   String urlToGoXad = getString(R.string.urlToGoXad);
     		   Uri uriUrl = Uri.parse(urlToGoXad);
     		   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
     		   startActivity(launchBrowser);
            }
        }
    }
}
