/*
 * Turns messages from the bookmark list screen into dialog calls: 0 shows the waiting dialog, 1
 * removes it, and other codes are ignored.
 */
package com.priveria.allbackup.bookmarks;

import android.os.Handler;
import android.os.Message;

import com.priveria.allbackup.restore.R;

final class AllBookmarksHandler extends Handler {
	
	final AllBookmarksActivity activity;
	
	
	AllBookmarksHandler(AllBookmarksActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.showDialog(R.string.waiting);
		} else if (msg.what == 1) {
			activity.removeDialog(R.string.waiting);
		}
	}
	
	
}
