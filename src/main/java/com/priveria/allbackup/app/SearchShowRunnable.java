/*
 * Makes the activity's search bar visible; SearchFocusListener posts it with a delay when the
 * search field loses focus.
 */
package com.priveria.allbackup.app;

import android.view.View;

final class SearchShowRunnable implements Runnable {
    final SearchFocusListener listener;

    SearchShowRunnable(SearchFocusListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.appsMain.searchBar.setVisibility(View.VISIBLE);
	}
}
