/*
 * View references for one app row (icon, title, subtitle), plus the fragment that owns the list.
 */
package com.priveria.allbackup.app;

import android.widget.ImageView;
import android.widget.TextView;

public final class AppLinkViewHolder {
	final AppLinksFragment owner;
	public AppLinkViewHolder(AppLinksFragment owner){
		this.owner=owner;
	}
	ImageView iconView;
	TextView titleText;
	TextView subtitleText;

}
