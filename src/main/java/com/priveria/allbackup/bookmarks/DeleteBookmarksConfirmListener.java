/*
 * OK handler of the first delete prompt. It deletes nothing itself; it opens the second
 * confirmation, whose dialog id is the delete-confirm string.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DeleteBookmarksConfirmListener implements DialogInterface.OnClickListener {
	
	final BookmarkActivity activity;
	
	
	DeleteBookmarksConfirmListener(BookmarkActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showDialog(R.string.bookmarks_delete_confirm_text);
	}
	
	
}
