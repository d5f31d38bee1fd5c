package com.calverel;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

public class MainActivity extends TabActivity {
	static TabHost   tabHost;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
      
        GlobalVars.setUsername("");
        GlobalVars.setPassword("");
        GlobalVars.setLocationIsSet("");
        GlobalVars.setLoggedIn("");
        GlobalVars.setLatitude("");
        GlobalVars.setLongitude("");

      
        tabHost = getTabHost(); 
      
       // create name of tabs
	   String tabNameLogin = getString(R.string.tabNameLogin);
       // create Intent and tabspecification to add as a new Tab
       TabHost.TabSpec  loginpec  = tabHost.newTabSpec(tabNameLogin);
       loginpec.setIndicator(tabNameLogin, getResources().getDrawable(R.drawable.icon_login_tab));
       // specify a new Intent
       Intent loginIntent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       loginpec.setContent(loginIntent); 
      
       // create name of tabs
       String tabNameInfo = getString(R.string.tabNameInfo);
       // create Intent and tabspecification to add as a new Tab
       TabHost.TabSpec infopec  = tabHost.newTabSpec(tabNameInfo);
       infopec.setIndicator(tabNameInfo, getResources().getDrawable(R.drawable.icon_info_tab));
       // specify a new Intent
       Intent infoIntent = new Intent(this, InfoActivity.class);
       infopec.setContent(infoIntent);
      
       // create name of tabs
       String tabNameRanking = getString(R.string.tabNameRanking);
       // create Intent and tabspecification to add as a new Tab
       TabHost.TabSpec rankingpec  = tabHost.newTabSpec(tabNameRanking);
       rankingpec.setIndicator(tabNameRanking, getResources().getDrawable(R.drawable.icon_ranking_tab));
       // specify a new Intent
       Intent rankingIntent = new Intent(this, RankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       rankingpec.setContent(rankingIntent);
      
       // create name of tabs
       String tabNameMap = getString(R.string.tabNameMap);
       // create Intent and tabspecification to add as a new Tab
       TabHost.TabSpec mappec  = tabHost.newTabSpec(tabNameMap);
       mappec.setIndicator(tabNameMap, getResources().getDrawable(R.drawable.icon_map_tab));
       // specify a new Intent
       Intent mapIntent = new Intent(this, MapActivity.class);
       mappec.setContent(mapIntent);
      
       // add specified tab to the tabhost 
       tabHost.addTab(loginpec);
       tabHost.addTab(infopec);
       tabHost.addTab(rankingpec);
       tabHost.addTab(mappec);
       
       // Select each tab in turn, ending on the map tab (zero based values)
       tabHost.setCurrentTab(1);
       tabHost.setCurrentTab(2);
       tabHost.setCurrentTab(3);
       
     //TabChangeListener
	   tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
           @Override
           public void onTabChanged(String tabId) {
        	   View view = MainActivity.this.getCurrentFocus();

        	   //Check if no view has focus:
        	   if (view != null) {
                   InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                   mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        	   }
           }
      });
   }
}
