/*
 * Switches fragments when action-bar tabs change: the selected tab's fragment is added on first
 * use and shown after that, and the unselected one is hidden. Each callback commits its own
 * transaction from the activity's fragment manager instead of the one passed in.
 */
package com.priveria.allbackup.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.priveria.allbackup.restore.R;

final class FragmentTabListener implements ActionBar.TabListener {
    final AppsMain appsMain;
    private Fragment fragment;

    public FragmentTabListener(AppsMain activity, Fragment fragment) {
		this.appsMain = activity;
		this.fragment = fragment;
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	} 
	
	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab tags must be Integers, or this cast fails.
		appsMain.selectedTab = (Integer)tab.getTag();
		ft = appsMain.getSupportFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			ft.add(R.id.fragment_place, fragment);
		} else {
			ft.show(fragment);
			fragment.onResume();
		}
		ft.commit();
	} 

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft = appsMain.getSupportFragmentManager().beginTransaction();
		ft.hide(fragment);
		ft.commit();
	} 
}
