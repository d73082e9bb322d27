/*
 * Called when the file-name dialog is cancelled, such as by the back key; it does nothing, and no
 * file is written.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener{

	final AppLinksFragment owner;
	CancelListener(AppLinksFragment owner) {
		this.owner = owner;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		
	}

}
