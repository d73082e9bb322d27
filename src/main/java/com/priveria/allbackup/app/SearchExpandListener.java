/*
 * Allows the search menu item to expand and collapse by returning true from both callbacks, and
 * does nothing else.
 */
package com.priveria.allbackup.app;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

final class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final AppsMain appsMain;

    SearchExpandListener(AppsMain activity) {
		appsMain = activity;
	}

	@Override
	public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }
}
