/*
 * Negative button of the file-name dialog; does nothing, since AlertDialog buttons close the
 * dialog themselves.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener{

	final AppLinksFragment owner;
	CancelClickListener(AppLinksFragment owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}

}
