/*
 * Builds the long-press menu for a row of the AppFragment list. The row is looked up by the
 * position in the menu info, its icon and label go into an inflated header, and five actions are
 * added. The item ids are the only link between this menu and the code that handles a choice, so
 * both must use the same numbers.
 */
package com.priveria.allbackup.app;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

/**
 * Builds the long-press menu for an installed app, with a header showing its icon and label.
 */
final class InstalledAppContextMenuListener implements View.OnCreateContextMenuListener {
    final AppFragment fragment;

    InstalledAppContextMenuListener(AppFragment appfragment) {
        fragment = appfragment;
    }

    public final void onCreateContextMenu(ContextMenu contextmenu,
                                          View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        // Long presses on an AdapterView report AdapterContextMenuInfo. On any other view this
        // cast would fail.
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        // This cast assumes every row in listView is an InstalledPackageInfo.
        InstalledPackageInfo installedpackageinfo = (InstalledPackageInfo) fragment.listView
                .getItemAtPosition(adaptercontextmenuinfo.position);
        // Inflated without a parent because the menu takes it as its header.
        // ArchiveContextMenuListener uses the same install_menu_title layout for archives.
        View headerView = LayoutInflater.from(fragment.getActivity()).inflate(
                R.layout.install_menu_title, null, false);
        ImageView headerIcon = (ImageView) headerView.findViewById(R.id.icon);
        // For installed apps, the icon is keyed by package name.
        fragment.display(installedpackageinfo.packageName, headerIcon);
        TextView namePackage = ((TextView) headerView.findViewById(R.id.name));
        // Without a label, the name view keeps its layout default.
        if (installedpackageinfo.label != null) {
            namePackage.setText(installedpackageinfo.label);
        }
        contextmenu.setHeaderView(headerView);
        // Item ids 1 to 5 identify the chosen action. Order 0 for all items keeps them in the
        // order they are added.
        contextmenu.add(0, 1, 0, R.string.backup);
        contextmenu.add(0, 2, 0, R.string.launch);
        contextmenu.add(0, 3, 0, R.string.uninstall);
        contextmenu.add(0, 4, 0, R.string.details);
        contextmenu.add(0, 5, 0, R.string.share);
    }
}
