/*
 * Lists archived APK backups with the same full-list and shown-list filtering scheme as the
 * installed-apps list, driven by the fragment's search query. Each row gets its icon through
 * ArchivedAppsFragment.showIcon using the backup file's path. A status text compares the backup's
 * version code with the version code of the installed package. The shown list is what getCount,
 * getItem and getView read.
 */
package com.priveria.allbackup.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import java.util.ArrayList;
import java.util.List;

public final class ArchiveListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<BackupPackageInfo> allItems;
	/**
	 * Identical to allItems until a non-empty search query produces a new filtered list.
	 */
	private List<BackupPackageInfo> shownItems;
	final ArchivedAppsFragment appFragment;

	public ArchiveListAdapter(ArchivedAppsFragment fragment,
	                          Context context, List items) {
		super();
		appFragment = fragment;
		this.context = context;
		inflater = LayoutInflater.from(context);
		allItems = items;
		shownItems = items;
	}

	public int getCount() {
		return shownItems.size();
	}

	public Object getItem(int i) {
		return shownItems.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ArchiveRowHolder holder;
		// Views are inflated and their subviews looked up only for new rows; recycled rows reuse
		// the holder stored as the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.uninstall_list_item, null);
			holder = new ArchiveRowHolder(appFragment);
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.nameView = (TextView) view
					.findViewById(R.id.app_title);
			holder.dateView = (TextView) view
					.findViewById(R.id.app_last_modified);
			holder.sizeView = (TextView) view
					.findViewById(R.id.app_size);
			holder.checkBox = (CheckBox) view
					.findViewById(R.id.checkBox);
			holder.versionView = (TextView) view
					.findViewById(R.id.app_version);
			holder.statusView = (TextView) view
					.findViewById(R.id.app_archived);
			view.setTag(holder);
		} else {
			holder = (ArchiveRowHolder) view.getTag();
		}
		view.setId(i);
		// The icon is resolved from the file path of the backup's DocumentFile, not from the
		// package name.
		String fileUri = BackupUtils.getFilePath(shownItems.get(i).file);
		ArchivedAppsFragment.showIcon(appFragment, fileUri, holder.icon);
		if (shownItems.get(i).label != null) {
			holder.nameView.setText(shownItems.get(i).label);
		} else {
			// Reset so a recycled row does not keep the previous entry's name.
			holder.nameView.setText("");
		}
		holder.versionView.setText(shownItems.get(i).versionName);
		holder.dateView.setText(shownItems.get(i).installDate);
		holder.sizeView.setText(shownItems.get(i).sizeText);
		holder.checkBox.setChecked(shownItems.get(i).selected);
		// Equality is tested first; -1 is treated as not installed and clears the text. Otherwise,
		// for example, installed 12 against backup 10 shows the old-version text in gray, and
		// installed 8 against backup 10 shows the new-version text in red.
		int apkVersion = PackageUtils.findVersionCode(shownItems.get(i).packageName);
		if (apkVersion == shownItems.get(i).versionCode) {
			holder.statusView.setText(R.string.installed);
			holder.statusView.setTextColor(context.getResources()
					.getColor(R.color.light_red));
		} else if (apkVersion == -1) {
			holder.statusView.setText("");
		} else if (apkVersion > shownItems.get(i).versionCode) {
			holder.statusView.setText(R.string.apk_old_version);
			holder.statusView.setTextColor(context.getResources()
					.getColor(R.color.gray));
		} else if (apkVersion < shownItems.get(i).versionCode) {
			holder.statusView.setText(R.string.apk_new_version);
			holder.statusView.setTextColor(context.getResources()
					.getColor(R.color.red));
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		// Same rule as the installed list: empty query shows all, otherwise a case-insensitive
		// label substring match, which needs non-null labels.
		if (TextUtils.isEmpty(appFragment.searchQuery)) {
			shownItems = allItems;
		} else {
			List<BackupPackageInfo> newList = new ArrayList<BackupPackageInfo>();
			for (BackupPackageInfo info : allItems) {
				String query = appFragment.searchQuery;
				if (info.label.toUpperCase()
						.contains(query.toUpperCase()))
					newList.add(info);
			}

			shownItems = newList;
		}
		super.notifyDataSetChanged();
	}
}
