/*
 * Hosts the installed-apps and archived-apps fragments as two action-bar tabs, each switched by a
 * FragmentTabListener, and shows their counts in the tab titles. The counts come from static
 * fields kept by AppFragment and ArchivedAppsFragment, and updateTabTitles reads them on resume
 * and when AppFragment's package receiver fires. The activity also wires the search action view,
 * maps Up to the main screen, and opens a Flurry session on each start that closes on stop.
 */
package com.priveria.allbackup.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.priveria.allbackup.restore.AdviewActionBarActivity;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.main;
import com.flurry.android.FlurryAgent;

public class AppsMain extends AdviewActionBarActivity {
	  Handler handler = new Handler();
	  int selectedTab = 0;
	  View searchBar;
	  int searchState;
	  
	  private ActionBar.Tab installedTab;
	  private ActionBar.Tab archivedTab;
	  
	  /**
	   * Needs the tabs built in onCreate. Example: with 42 installed apps, the title is the
	   * installed label followed by "(42)".
	   */
	  public final void updateTabTitles() {
	    installedTab.setText(getString(R.string.app_installed) + "("+AppFragment.installedCount+")");
	    archivedTab.setText(getString(R.string.app_archived) + "("+ArchivedAppsFragment.count+")");
	  }
	  
	  private SearchView searchView;
	  private MenuItem searchMenuItem;
	  
		/**
		 * Back first collapses an open search field; only a later press leaves the screen.
		 */
		@Override
		public void onBackPressed() {
			if (searchView != null && !searchView.isIconified()) {
				MenuItemCompat.collapseActionView(searchMenuItem);
			} else
				super.onBackPressed();
		}
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apps_main);
		// The ad loads below Honeycomb, or when BackupUtils reports no social app installed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !BackupUtils.isSocialAppInstalled(
					getApplicationContext())) {
			loadAd();
		}
		AppFragment apps = new AppFragment();
		ArchivedAppsFragment iapps = new ArchivedAppsFragment();
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Tags 0 and 1 mark the tab order. The first text has no count until updateTabTitles runs
		// in onResume.
		installedTab = actionBar.newTab().setText(getString(R.string.app_installed)).setTabListener(
					new FragmentTabListener(this,apps)).setTag(0);
		archivedTab = actionBar.newTab().setText(getString(R.string.app_archived)).setTabListener(
					new FragmentTabListener(this,iapps)).setTag(1);
		actionBar.addTab(installedTab);
		actionBar.addTab(archivedTab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.app_main_menu, menu); 
		searchMenuItem = menu.findItem(R.id.menu_search);
	    searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
	    searchView.clearFocus();
	    // Both listeners are given this activity, so search focus and expand events can reach it.
	    searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
	    MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.menu_search),
	            new SearchExpandListener(this));
	    return true;
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	 
	}
	  
	@Override
	public void onResume() {
	    super.onResume();

	    updateTabTitles();
	  }

	  @Override
	  public void onStart() {
	    super.onStart();

	    // Paired with onEndSession in onStop, so each session spans one visible period of the
	    // screen.
	    FlurryAgent.onStartSession(this);
	  }


	@Override
	public void onStop() {
	    super.onStop();

	    FlurryAgent.onEndSession(this);
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    if (item.getItemId() == R.id.menu_settings) {
	    	Intent intent = new Intent(this, AppLinksActivity.class);
	    	startActivity(intent);
	        handled = true;
	    } else if (item.getItemId() == android.R.id.home) {  
	    	 // CLEAR_TOP returns to an existing main instance and closes the activities above it
	    	 // in the task.
	    	 Intent intent = new Intent(this, main.class);  
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	 startActivity(intent);
	         handled = true;
	    } else {
	        handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	
	    return true;
	}
}
