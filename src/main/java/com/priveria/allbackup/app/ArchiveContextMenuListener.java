/*
 * Builds the long-press menu for one archive row, with a custom header showing the archive's icon
 * and label, followed by three fixed actions. The row is found from the list position in the menu
 * info. The icon goes through ArchivedAppsFragment.showIcon, so a cached bitmap is reused when
 * there is one, and otherwise the icon is loaded from the archive file by its path.
 */
package com.priveria.allbackup.app;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

final class ArchiveContextMenuListener implements View.OnCreateContextMenuListener {
    final ArchivedAppsFragment owner;

    ArchiveContextMenuListener(ArchivedAppsFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // ArchivedAppsFragment registers this listener on its ListView, and long presses there
        // report AdapterContextMenuInfo, which is why this cast holds.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LayoutInflater inflater = LayoutInflater.from(owner.getActivity());
        // The header is inflated without a parent because the menu takes it as its header view.
        View titleView = inflater.inflate(R.layout.install_menu_title, null, false);
        ImageView icon = (ImageView) titleView.findViewById(R.id.icon);
        
        // info.position indexes the list view, whose items must be BackupPackageInfo.
        BackupPackageInfo line = (BackupPackageInfo) owner.listView.getItemAtPosition(info.position);
        ArchivedAppsFragment.showIcon(owner, BackupUtils.getFilePath(line.file), icon);
        
        TextView name = (TextView) titleView.findViewById(R.id.name);
        name.setText(line.label);
        menu.setHeaderView(titleView);
        // Item ids are 1 for install, 2 for delete and 3 for share. The selection handler must use
        // the same ids.
        menu.add(ContextMenu.NONE, 1, ContextMenu.NONE,
                R.string.install);
        menu.add(ContextMenu.NONE, 2,
                ContextMenu.NONE, R.string.delete);
        // The literal 0 stands in the same places as ContextMenu.NONE above, which has the value
        // 0, so this item is added exactly like the other two.
        menu.add(0, 3, 0, R.string.share);
    }
}
