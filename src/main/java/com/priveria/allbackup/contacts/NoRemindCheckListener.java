/*
 * Checkbox in the backup-completed dialog. Ticking it turns the upload reminder preference off,
 * and unticking turns it back on, because the stored value is the inverse.
 */
package com.priveria.allbackup.contacts;

import android.widget.CompoundButton;

final class NoRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
	 		 final main activity;
	 		 NoRemindCheckListener(main activity) {
	 			this.activity = activity;
	 		 }
	 		 
	 		@Override
	 		public final void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				activity.preferences.setShowUploadRemind(!isChecked);
			}
}
