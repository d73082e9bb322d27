/*
 * Button handler that opens a browser app so the user can look at the restored bookmarks; it only
 * reads the activity's fileMode.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The restore-completed dialog's view button: opens Chrome after a Chrome restore (fileMode 1),
 * otherwise the default browser. A failure to open either is printed and swallowed.
 */
final class ViewBookmarksListener implements DialogInterface.OnClickListener {
	
	final BookmarkActivity activity;
	
	
	ViewBookmarksListener(BookmarkActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			Intent intent;
			if (activity.fileMode == 1) {
				// getLaunchIntentForPackage returns null when the package has no launcher entry,
				// so the start below then fails into the catch.
				intent = activity.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
			} else {
				intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
