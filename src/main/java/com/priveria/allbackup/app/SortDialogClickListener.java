/*
 * Applies the sort chosen in a dialog: the clicked index is used as the sort type, and the choice
 * is then saved in the settings.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;

final class SortDialogClickListener implements DialogInterface.OnClickListener {
    final ArchivedAppsFragment owner;

    SortDialogClickListener(ArchivedAppsFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		PackageUtils.sortBackups(owner.items, item);
		owner.adapter.notifyDataSetChanged();
		dialog.dismiss();
		owner.settings.setApkSortType(item);
	}
}
