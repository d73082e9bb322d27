/*
 * Handles OK on the first delete-contacts prompt by showing a second managed dialog, keyed by
 * contacts_delete_confirm_text, whose positive button performs the deletion.
 */
package com.priveria.allbackup.contacts;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	 		 final main activity;
	 		 DeleteConfirmListener(main activity) {
	 			this.activity = activity;
	 		 }

			@Override
			public final void onClick(DialogInterface arg0, int arg1) {
            	 activity.showDialog(R.string.contacts_delete_confirm_text);	}
}
