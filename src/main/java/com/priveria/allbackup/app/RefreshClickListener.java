package com.priveria.allbackup.app;

import android.view.View;

/**
 * Passes every click to the fragment's refresh().
 */
final class RefreshClickListener implements android.view.View.OnClickListener {

	final AppFragment fragment;

	RefreshClickListener(AppFragment appfragment) {
		fragment = appfragment;
	}

	public final void onClick(View view) {
		fragment.refresh();
	}
}
