/*
 * Handles a pick in the app sort dialog by reordering the shared static AppFragment.appList and
 * storing the choice in the fragment's sortSettings.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;

final class AppSortClickListener implements DialogInterface.OnClickListener {
    final AppFragment fragment;

    AppSortClickListener(AppFragment appfragment) {
        fragment = appfragment;
    }

    /**
     * i is the chosen sort order. The list is sorted and redrawn, and the order is then saved, so
     * the next load in LoadAppsTask sorts the same way.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        PackageUtils.sortInstalled(AppFragment.appList, i);
        fragment.adapter.notifyDataSetChanged();
        // The dialog closes right after the pick, so a single tap both chooses and confirms.
        dialoginterface.dismiss();
        fragment.sortSettings.setAppSortType(i);
    }
}
