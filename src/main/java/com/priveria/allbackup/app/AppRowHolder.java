/*
 * Package-private fields let AppListAdapter and other classes in this package set and read the
 * row's views directly. fragment is fixed at construction and leads back to the owning
 * AppFragment.
 */
package com.priveria.allbackup.app;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one AppListAdapter row, kept in the row's tag so a reused row skips findViewById.
 */
public final class AppRowHolder {

	ImageView icon;
	TextView title;
	TextView version;
	TextView archived;
	TextView lastModified;
	TextView size;
	CheckBox checkBox;
	final AppFragment fragment;

	public AppRowHolder(AppFragment appfragment) {
		fragment = appfragment;
	}
}
