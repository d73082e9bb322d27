/*
 * Package-private fields let classes in this package set and read the row's views directly. owner
 * is fixed at construction, so code handling the row can reach the ArchivedAppsFragment.
 */
package com.priveria.allbackup.app;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's child views together with the fragment that owns the list.
 */
public final class ArchiveRowHolder {
	TextView versionView;
	TextView sizeView;
	TextView dateView;
	TextView statusView;
	TextView nameView;
	ImageView icon;
	CheckBox checkBox;
	final ArchivedAppsFragment owner;

	public ArchiveRowHolder(ArchivedAppsFragment fragment) {
		this.owner = fragment;
	}
}
