/*
 * Caches one drive_file_row's views so DriveFileAdapter can rebind a recycled row without looking
 * them up again.
 */
package com.priveria.allbackup.restore;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class DriveFileViewHolder {
	ImageView icon;
	TextView date;
	TextView title;
	TextView size;
	CheckBox checkBox;
	final DriveFileAdapter owner;
	DriveFileViewHolder(DriveFileAdapter adapter) {
		super();
		this.owner = adapter;
	}
}
