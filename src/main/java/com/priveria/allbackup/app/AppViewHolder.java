package com.priveria.allbackup.app;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's child views together with the fragment that owns the list.
 */
public final class AppViewHolder {
	TextView packageView;
	TextView dateView;
	TextView sizeView;
	TextView versionView;
	TextView nameView;
	ImageView icon;
	CheckBox checkBox;
	final ArchivedAppsFragment owner;

	public AppViewHolder(ArchivedAppsFragment fragment) {
		this.owner = fragment;
	}
}
