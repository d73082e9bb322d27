/*
 * Caches one row's three text views, so getView looks them up only once per inflated row.
 */
package com.priveria.allbackup.calllogs;

import android.widget.TextView;

final class ConversationViewHolder {
	TextView itemsView;
	TextView nameView;
	TextView numberView;
	final ConversationAdapter adapter;

	ConversationViewHolder(ConversationAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
