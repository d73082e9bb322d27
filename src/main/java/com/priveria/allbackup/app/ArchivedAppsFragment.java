/*
 * Shows the APK backups in one folder and lets the user select, install, delete or share them. It
 * starts with category folder 5, and a folder picker can change it. onCreateView binds the views
 * and scans currentFolder, which fills items, and the adapter draws them. After every selection
 * change the code calls notifyDataSetChanged and then updateButtons, so the rows and the button
 * labels always agree. Install uses a RestoreTask on rooted devices and the system installer
 * otherwise. Delete goes through a confirmation dialog whose listeners receive this fragment.
 * needsReload is static and public, so other code can force a rescan on the next onResume.
 */
package com.priveria.allbackup.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allbackup.DebugLog;
import com.priveria.allbackup.MyFileManager;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the APK archives found in a folder and lets the user select, install, delete or share
 * them. Icons are read from the archive files through the image loader base class.
 */
public final class ArchivedAppsFragment extends ImageLoaderFragment implements SearchView.OnCloseListener,
		SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private SearchView searchView;
	/**
	 * Package-private because the context-menu code looks up rows in it by position.
	 */
	ListView listView;
	private Button deleteButton, installButton;
	/**
	 * Fetched in onAttach. onOptionsItemSelected reads the saved APK sort order from it to
	 * preselect the sort dialog.
	 */
	AppPreferences settings;
	private TextView folderText;
	/**
	 * Created along with the fragment and attached to listView in onCreateView, so every row
	 * shares one menu builder.
	 */
	private final View.OnCreateContextMenuListener contextMenuListener = new ArchiveContextMenuListener(this);
	/**
	 * Set in onAttach to the application context, not the activity. loadDrawable and the installer
	 * launches use it.
	 */
	Context context;

	/**
	 * Public and static, so it can be set outside this instance. onResume rescans currentFolder
	 * while it is true, and loadFolder resets it.
	 */
	public static boolean needsReload = false;
	public DocumentFile currentFolder;
	/**
	 * True from onCreate until onDestroy, and onCreateView sets it to true again.
	 */
	boolean created = false;
	Button emptyButton;
	/**
	 * The adapter receives this same list object in onCreateView, so edits to it appear after
	 * notifyDataSetChanged. Each item keeps its own selection in its selected flag.
	 */
	List<BackupPackageInfo> items;
	/**
	 * 0 means nothing selected, 1 means items whose package has no version code, and 2 means all.
	 * Only cycleSelectState advances it.
	 */
	int selectState = 0;
	/**
	 * Its image tracks selectState: select_no for 0, select_some for 1 and select_all for 2.
	 */
	ImageView selectAllIcon;
	/**
	 * Written only by onQueryTextChange, and this class never reads it itself.
	 */
	String searchQuery;
	/**
	 * Created in onCreateView. Every path that calls notifyDataSetChanged on it needs the view to
	 * exist first.
	 */
	ArchiveListAdapter adapter;

	public static int count = 0;

	public ArchivedAppsFragment() {
		super();
		items = new ArrayList<BackupPackageInfo>();
	}

	/**
	 * Shows the selected count in both button labels, for example "Install(3)". With no selection
	 * both buttons are disabled and show plain labels. The buttons are bound in onCreateView, so
	 * this must not run before it.
	 */
	final void updateButtons() {
		// The count is recomputed by walking items on every call, so it stays correct after any
		// kind of selection change: a tap, a cycle or a rescan.
		int selectedCount = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selected) {
				selectedCount++;
			}
		}
		if (selectedCount > 0) {
			installButton.setEnabled(true);
			installButton.setText(getString(R.string.install) + "(" + selectedCount + ")");
			deleteButton.setText(getString(R.string.delete) + "(" + selectedCount + ")");
			deleteButton.setEnabled(true);
		} else {
			installButton.setEnabled(false);
			// Setting the text by resource id drops the count suffix that the branch above added.
			installButton.setText(R.string.install);
			deleteButton.setEnabled(false);
			deleteButton.setText(R.string.delete);
		}
	}

	/**
	 * Shows the folder path, starts the scan and then clears needsReload, so onResume does not
	 * scan the same folder again.
	 */
	private void loadFolder(DocumentFile folder) {
		// The same getFilePath text is what onActivityResult later compares with the folder the
		// picker returns.
		folderText.setText(BackupUtils.getFilePath(folder));
		ScanTask scanTask = new ScanTask(this);
		scanTask.executeTask(new DocumentFile[]{folder});
		needsReload = false;
	}

	/**
	 * The chosen path comes back to onActivityResult under request code 10.
	 */
	static void openFolderPicker(ArchivedAppsFragment fragment, String path) {
		Intent intent = new Intent(fragment.getActivity(), MyFileManager.class);
		// The current path and a select_folder flag go to the picker as extras, and
		// onActivityResult reads the picked path back from the same file key.
		intent.putExtra("file", path);
		intent.putExtra("select_folder", true);
		fragment.startActivityForResult(intent, 10);
	}

	// Uses a cached bitmap when available, otherwise starts loading the icon
	static void showIcon(ArchivedAppsFragment fragment, String path, ImageView view) {
		// A soft cache entry may have been cleared by the collector or its bitmap recycled. Both
		// are checked because drawing a recycled bitmap throws.
		if (fragment.memoryCache.get(path) != null) {
			view.setImageBitmap(fragment.memoryCache.get(path));
		} else if (fragment.softCache.containsKey(path) && fragment.softCache.get(path).get() != null
				&& !fragment.softCache.get(path).get().isRecycled()) {
			view.setImageBitmap(fragment.softCache.get(path).get());
		} else {
			// display comes from ImageLoaderFragment. The loadDrawable that this class overrides
			// is what turns an archive path into an icon.
			fragment.display(path, view);
		}
	}

	/**
	 * Only sets every item's selected flag. No view is touched, so the caller must redraw the list
	 * and call updateButtons.
	 */
	private void selectAll(boolean select) {
		if (select) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).selected = true;
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).selected = false;
			}
		}
	}

	/**
	 * Returns a new list in the order of items. Later selection changes do not add to it or remove
	 * from it, although its elements are the same objects as in items.
	 */
	private List<BackupPackageInfo> getSelectedItems() {
		List<BackupPackageInfo> res = new ArrayList<BackupPackageInfo>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selected)
				res.add(items.get(i));
		}
		return res;
	}

	// Cycles the selection: none -> not yet installed -> all -> none
	static void cycleSelectState(ArchivedAppsFragment fragment) {
		// Any other value leaves the selection as it is, but the list and buttons are still
		// refreshed.
		if (fragment.selectState == 0) {
			fragment.selectState = 1;
			// Any rows picked by hand are overwritten, because selectNotInstalled assigns every
			// item's flag.
			fragment.selectNotInstalled();
			fragment.selectAllIcon.setImageResource(R.drawable.select_some);
		} else if (fragment.selectState == 1) {
			fragment.selectState = 2;
			fragment.selectAll(true);
			fragment.selectAllIcon.setImageResource(R.drawable.select_all);
		} else if (fragment.selectState == 2) {
			// Going from state 2 back to 0 clears every flag, so rows picked by hand are dropped
			// as well.
			fragment.selectAll(false);
			fragment.selectState = 0;
			fragment.selectAllIcon.setImageResource(R.drawable.select_no);
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.updateButtons();
	}

	/**
	 * An item is selected exactly when findVersionCode returns -1 for its package. Any other code
	 * deselects it.
	 */
	final void selectNotInstalled() {
		for (int i = 0; i < items.size(); i++) {
			// One lookup per item on the calling thread, so each cycle into state 1 costs one
			// findVersionCode call per row.
			int code = PackageUtils.findVersionCode(items.get(i).packageName);
			if (code != -1) {
				items.get(i).selected = false;
			} else {
				items.get(i).selected = true;
			}
		}
	}

	@Override
	public final Drawable loadDrawable(String data) {
		// Reads the application context stored in onAttach, so the fragment must have been
		// attached before any icon loads.
		Context context = this.context;
		PackageManager packageManager = context.getPackageManager();
		Drawable icon = null;

		// With flags 0 only basic package data is parsed. A file that cannot be read as an APK
		// gives null, and then no icon.
		PackageInfo info = packageManager.getPackageArchiveInfo(data, 0);
		if (info == null) {
			return null;
		}
		// Both source paths must point at the archive, otherwise loadIcon has no file to read the
		// resources from.
		info.applicationInfo.sourceDir = data;
		info.applicationInfo.publicSourceDir = data;

		Drawable l = info.applicationInfo.loadIcon(packageManager);
		if (l != null) {
			icon = l;
		} else {
			// The logo is tried only when loadIcon returns null.
			l = info.applicationInfo.loadLogo(packageManager);
			if (l != null) {
				icon = l;
			}
		}
		// Only bitmap icons are checked for size. Any other kind of drawable is returned as it was
		// loaded.
		if (icon != null && icon instanceof BitmapDrawable) {

			BitmapDrawable drawable = (BitmapDrawable) icon;
			Bitmap image = drawable.getBitmap();

			// 147456 is 192*192*4, the size of a 192x192 bitmap at 4 bytes per pixel. A 512x512
			// icon of that kind uses 1048576 bytes and is scaled to 192x192, without filtering and
			// without keeping the aspect ratio.
			if ((image.getRowBytes()) * (image.getHeight()) > 147456) {
				Bitmap r = Bitmap.createScaledBitmap(image, 192, 192, false);

				DebugLog.logError("loadBitmap", "need scale " + image.getWidth() + "x" + image.getHeight() + " c="
						+ image.getByteCount());

				// Built with the app resources, so the new drawable takes the device's display
				// density.
				icon = new BitmapDrawable(context.getResources(), r);
			}
		}
		return icon;
	}

	/*********************************************************
	 * UI and event handlers
	 *********************************************************/

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 is handled. An empty "file" extra, or the same folder picked again,
		// causes no rescan.
		if (resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("file");
			if (TextUtils.isEmpty(filePath)) {
				return;
			}
			switch (requestCode) {
			case 10:
				// Compared as path strings. A different folder replaces currentFolder, and
				// onResume also uses that folder whenever needsReload is set.
				if (!BackupUtils.getFilePath(currentFolder).equals(filePath)) {
					currentFolder = DocumentFile.fromFile(new File(filePath));
					loadFolder(currentFolder);
				}
			}
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// This context is used later by loadDrawable and the install calls. settings is fetched
		// here, before onCreateView runs.
		context = activity.getApplicationContext();
		settings = AppPreferences.getInstance(context);
	}

	@Override
	public final void onClick(View v) {
		// On a rooted device one RestoreTask restores all selected items. Otherwise one installer
		// is opened per selected APK.
		if (v.getId() == R.id.backupBtn) {
			if (BackupUtils.isDeviceRooted()) {
				RestoreTask task = new RestoreTask(this, getSelectedItems());
				task.execute();
			} else {
				for (int i = 0; i < items.size(); i++) {
					if(items.get(i).selected) {
						DocumentFile file = items.get(i).file;
						PackageUtils.openApkInstaller(context,file);
					}
				}
			}
		} else if (v.getId() == R.id.deleteBtn) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.delete).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getString(R.string.delete_backup_confirm_text))
					.setPositiveButton(android.R.string.ok, new DeleteSelectedListener(this))
					.setNegativeButton(android.R.string.cancel, null).create().show();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView clear and collapse itself as it normally does.
		return false;
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row is looked up through listView, the same way the menu header was built, so the
		// action applies to the row the header showed.
		BackupPackageInfo file = (BackupPackageInfo) listView.getItemAtPosition(info.position);

		// Ids 1, 2 and 3 install, delete and share the long-pressed entry. Any other id is still
		// reported as handled.
		switch (item.getItemId()) {
		case 1:

			DocumentFile applicationBackupFile = file.file;
			if (BackupUtils.isDeviceRooted()) {
				RestoreTask task = null;
				List<BackupPackageInfo> singleItemList = new ArrayList<BackupPackageInfo>();
				singleItemList.add(file);
				// A one-item list, so the rooted path reuses the same RestoreTask that handles a
				// multi-selection.
				task = new RestoreTask(this, singleItemList);
				task.execute();
			} else {
				PackageUtils.openApkInstaller(context, applicationBackupFile);
			}
			return true;
		case 2:
			// position, path and the item are captured now for DeleteConfirmListener, which runs
			// only after OK is pressed.
			final int position = info.position;
			final DocumentFile path = file.file;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.delete).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getString(R.string.delete_backup_confirm_text, items.get(info.position).file))
					.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, path, position, file))
					.setNegativeButton(android.R.string.cancel, null).create().show();

			return true;
		case 3:
			Uri u = file.file.getUri();
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_STREAM, u);
			// The archive is offered as application/zip through a chooser.
			i.setType("application/zip");
			startActivity((Intent.createChooser(i, getText(R.string.share))));
			return true;
		}
		return true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment does not receive onCreateOptionsMenu and
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
		created = true;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Nothing is inflated here. The method only looks up menu_search in a menu built elsewhere
		// and makes this fragment the search listener.
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.appinstall_main, container, false);
		created = true;
		folderText = (TextView) v.findViewById(R.id.textFolder);
		emptyButton = (Button) v.findViewById(R.id.empty);
		emptyButton.setOnClickListener(new EmptyButtonClickListener(this));
		folderText.setOnClickListener(new FolderClickListener(this));
		listView = (ListView) v.findViewById(R.id.installed_apps_listview);
		adapter = new ArchiveListAdapter(this, getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A cache color hint of 0 is transparent, so the list does not paint a solid color behind
		// rows while scrolling.
		listView.setCacheColorHint(0);
		listView.setOnCreateContextMenuListener(contextMenuListener);
		// The install button has the id backupBtn, and onClick tells the two buttons apart by id.
		installButton = (Button) v.findViewById(R.id.backupBtn);
		installButton.setOnClickListener(this);
		deleteButton = (Button) v.findViewById(R.id.deleteBtn);
		deleteButton.setOnClickListener(this);
		selectAllIcon = (ImageView) v.findViewById(R.id.selectCheckBox);
		selectAllIcon.setOnClickListener(new ArchiveSelectClickListener(this));
		// Scanning of category folder 5 starts as soon as the view exists. currentFolder is set
		// here so onActivityResult and onResume have a folder to compare and reload.
		currentFolder = BackupUtils.getCategoryFolder(context, 5);
		loadFolder(currentFolder);
		return v;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		created = false;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
		BackupPackageInfo file = (BackupPackageInfo) arg0.getItemAtPosition(pos);
		// Tapping a row only toggles its selection. Install and delete act on the whole selection.
		file.selected = !file.selected;
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// Id 2 applies the same rule as selection state 1 without changing selectState. Every item
		// is reported as handled.
		case 2:
			selectNotInstalled();
			adapter.notifyDataSetChanged();
			updateButtons();
			break;
		case R.id.menu_sort:
			new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_sort)
					.setSingleChoiceItems(R.array.sort_list, settings.getApkSortType(), new SortDialogClickListener(this))
					.show();
			break;
		}

		return true;
	}

	@Override
	public final boolean onQueryTextChange(String text) {
		// Only stores the query and redraws the list.
		searchQuery = text;
		adapter.notifyDataSetChanged();
		// Returning false leaves the SearchView's default handling of text changes in place.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView carry out its default submit action.
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The buttons are refreshed first because items and their flags may have changed while the
		// fragment was paused.
		updateButtons();
		// Rescans only when needsReload was set. Otherwise it just redraws so that changes made to
		// items show up.
		if (needsReload) {
			loadFolder(currentFolder);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
