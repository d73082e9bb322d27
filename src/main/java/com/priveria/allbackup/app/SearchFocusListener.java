/*
 * Hides the search bar while the search field has focus; when focus is lost with searchState 1,
 * SearchShowRunnable shows the bar again after 50 ms.
 */
package com.priveria.allbackup.app;

import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {
    final AppsMain appsMain;

    SearchFocusListener(AppsMain activity) {
		appsMain = activity;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			if (appsMain.searchBar != null) {
				appsMain.searchBar.setVisibility(View.GONE);
			}
		} else {
			if (appsMain.searchBar != null) {
				if (appsMain.searchState == 1) {
					appsMain.handler.postDelayed(new SearchShowRunnable(this), 50);
				}
			}
		}
	}
}
