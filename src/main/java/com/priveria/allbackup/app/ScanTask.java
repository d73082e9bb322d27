/*
 * Scans a backup folder for APK files in the background and builds a BackupPackageInfo for each
 * one that can be read. onPreExecute clears the fragment's list and the shared archived-package
 * map and shows a wait dialog. Each entry is published as it is found and added to the list on the
 * UI thread. onPostExecute dismisses the dialog, sorts by the saved sort type and updates the
 * count, the empty button and the tab titles.
 */
package com.priveria.allbackup.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.provider.DocumentFile;
import android.util.DisplayMetrics;
import android.view.View;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ScanTask extends
		BaseAsyncTask {
    final ArchivedAppsFragment owner;
	private ProgressDialog progressDialog;
    private BackupCallback listener;  // it's notifying us when adds any backup

	ScanTask(ArchivedAppsFragment fragment) {
		listener = new ScanProgressListener(this);
		this.owner = fragment;
	}

	/**
	 * Expects the backup folder as the first argument and always returns null, because the results
	 * travel through progress updates.
	 */
	private Void scanFiles(DocumentFile... voids) {
		try {
			DocumentFile backupPath = voids[0];
			Context context = owner.context;
	        
	        // get apk files
	        
	    	PackageManager packageManager = context.getPackageManager();
	        List<DocumentFile> apks = new ArrayList<DocumentFile>();
	        
	        PackageUtils.collectApks(backupPath, apks);
	        DisplayMetrics metrics;
	        
	        try {
	        	metrics = new DisplayMetrics();
	        	metrics.setToDefaults();
	            for (DocumentFile apk : apks) {
	            	try {
	            		String apkPath = BackupUtils.getFilePath(apk);
	            		// If the archive cannot be parsed this is null, and the resulting
	            		// exception is caught below so that only this file is skipped.
	            		PackageInfo pinfo = packageManager.getPackageArchiveInfo(apkPath, 0);
	            		
	            		BackupPackageInfo backupPackageInfo = new BackupPackageInfo();
	            		backupPackageInfo.label = "";
	            		backupPackageInfo.packageName = pinfo.packageName;
	            		backupPackageInfo.versionCode = pinfo.versionCode;
	            		backupPackageInfo.versionName = pinfo.versionName;
	            		backupPackageInfo.file = apk;
	            		backupPackageInfo.lastModified = apk.lastModified();
	            		backupPackageInfo.installDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(backupPackageInfo.lastModified));
	            		backupPackageInfo.apkSize = apk.length();
	            		backupPackageInfo.sizeText = PackageUtils.formatSize(backupPackageInfo.apkSize);
	                    // The entry is published before its label is loaded, so it is added with
	                    // an empty label and the label is filled in on the same object afterwards.
	                    if (listener != null)
	                    	listener.onBackupFound(backupPackageInfo);

	            		// Pointing both source paths at the archive lets loadLabel read the label
	            		// from the APK itself rather than from an installed app.
	            		pinfo.applicationInfo.sourceDir = apkPath;
	            		pinfo.applicationInfo.publicSourceDir = apkPath;
	                    
	                    CharSequence label = pinfo.applicationInfo.loadLabel(packageManager);	                  
	                    if (label != null)
	                    	backupPackageInfo.label = label.toString();
					} catch (Exception e) {
						e.printStackTrace(); // something wrong, continue with another file
					}
	            }

			} catch (Exception e) {
				e.printStackTrace();
			}
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... voids) {
		// The argument array must be a DocumentFile[] at runtime for this cast to succeed.
		return scanFiles((DocumentFile[]) voids);
	}

	@Override
	protected final void onPostExecute(Object voids) {
		super.onPostExecute(voids);
		if (owner.created && !owner.getActivity().isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// The list was cleared and then refilled through progress updates, so an empty list
			// here means that no readable APK was found.
			if (owner.items == null || owner.items.size() == 0) {
				owner.emptyButton.setVisibility(View.VISIBLE);
			} else {
				owner.emptyButton.setVisibility(View.GONE);
			}
			PackageUtils.sortBackups(owner.items, owner.settings.getApkSortType()); // refresh order
			ArchivedAppsFragment.count = owner.items.size();
			owner.adapter.notifyDataSetChanged();
			AppsMain activity = (AppsMain) owner.getActivity();
			activity.updateTabTitles();
		}
	}

    @Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// on PreExecute() - we show the progress dialog
		// and clear the list of found backups
		owner.emptyButton.setVisibility(View.GONE);
		owner.items.clear();
		AppFragment.archivedPackages.clear();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(owner.getActivity());
			progressDialog.setMessage(owner.context.getString(R.string.waiting));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

    @Override
	protected final void onProgressUpdate(Object[] values) {
		BackupPackageInfo item = (BackupPackageInfo) values[0];
		owner.items.add(item);
		owner.adapter.notifyDataSetChanged();
		
		// Keyed by package name plus version code, e.g. pkg with version 12 becomes pkg12; a
		// duplicate key replaces the earlier entry.
		AppFragment.archivedPackages.put(item.packageName + item.versionCode, item);
	}
}
