/*
 * Click listener that ignores which view was clicked and always cycles the selection of the
 * AppFragment it was built with.
 */
package com.priveria.allbackup.app;

import android.view.View;

/**
 * Passes every click to AppFragment.cycleSelectState.
 */
final class AppSelectClickListener implements android.view.View.OnClickListener {

	final AppFragment fragment;

	AppSelectClickListener(AppFragment appfragment) {
		fragment = appfragment;
	}

	public final void onClick(View view) {
		AppFragment.cycleSelectState(fragment);
	}
}
