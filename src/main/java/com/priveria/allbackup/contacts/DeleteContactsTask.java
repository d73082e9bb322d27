/*
 * Deletes all contacts through the activity's ContactsHelper in onBackground. The progress and
 * success message ids go to DialogTaskCallback, and once the task finishes the activity's count
 * line shows zero.
 */
package com.priveria.allbackup.contacts;

import android.app.Activity;
import android.text.Html;

import com.priveria.allbackup.DialogTaskCallback;
import com.priveria.allbackup.restore.R;

final class DeleteContactsTask extends DialogTaskCallback {
	 		 final DeleteContactsClickListener listener;

			DeleteContactsTask(DeleteContactsClickListener listener, Activity activity) {
	 			super(activity, R.string.contacts_deleting_messages, 
	 	       		   R.string.contacts_delete_messages_succeded);
				this.listener = listener;
			}

			 @Override
			public final void onBackground() {
			   	listener.activity.contactsHelper.deleteAll();
			}

			 @Override
			public final void onFinish() {
				super.onFinish();
			   	// isAlive is cleared in onDestroy, so the count view is only touched while the
			   	// activity still exists.
			   	if (listener.activity.isAlive)
			   		listener.activity.currentCountText.setText(Html.fromHtml(listener.activity.getString(R.string.current_count, listener.activity.getString(R.string.app_contact), 0)));
			}
}
