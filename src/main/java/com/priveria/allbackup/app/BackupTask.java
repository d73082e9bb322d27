/*
 * Copies the selected apps' APK files into category folder 5 on a background thread and, on rooted
 * devices, also copies each app's data directory there. onPreExecute builds a horizontal progress
 * dialog sized to the app list; the work loop then handles the apps in order, reporting through a
 * BackupProgressForwarder. For each new APK the static archivedPackages map and
 * ArchivedAppsFragment.count are updated, and needsReload is set so the archive list reloads. An
 * optional per-package cap deletes one existing backup before a new one is recorded. Any uncaught
 * exception turns into handler message 100, and the root shell is closed on every path.
 */
package com.priveria.allbackup.app;

import android.app.ProgressDialog;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.NativeAdCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BackupTask extends BaseAsyncTask {

	private List<InstalledPackageInfo> apps;
	private ProgressCallback progressCallback;
	final AppFragment fragment;

	public BackupTask(AppFragment appfragment, List list) {
		super();
		progressCallback = new BackupProgressForwarder(this);
		fragment = appfragment;
		apps = list;
	}

	private Void doBackup() {
		try {
			// delete the older files
			int maxBackups = fragment.sortSettings.getMaxBackupFilesApk();

			// Listed once before the loop and only when a cap is set, so APKs written during this
			// batch are not part of it.
			ArrayList<DocumentFile> backupFiles = new ArrayList<DocumentFile>();
			if (maxBackups > 0) {
				PackageUtils
						.collectApks(BackupUtils.getCategoryFolder(fragment.context, 5), backupFiles);
			}
			// Set before any copying, so the archive list reloads even if the batch fails partway.
			ArchivedAppsFragment.needsReload = true;
			DocumentFile deviceFile = BackupUtils.getCategoryFolder(
					fragment.context, 5);

			if (BackupUtils.isDeviceRooted()) {
				// A single root shell serves the whole batch and is closed after it, also after an
				// error.
				RootShell.getInstance().getStdout();
			}

			for (int i = 0; i < apps.size(); i++) {
				InstalledPackageInfo info = apps.get(i);
				// delete apks that matches packagename
				DocumentFile archDeletable = deviceFile.findFile(info.packageName + ".apk");
				if (archDeletable != null && archDeletable.exists()) {
					archDeletable.delete();
				}

				// Backup apk
				String apkName = info.label.replaceAll("/", " ") + "_" + info.versionName + ".apk";
				boolean exists = false;
				DocumentFile backupApk = deviceFile.findFile(apkName);
				if (backupApk != null && backupApk.exists()) {
					exists = true;
				}
				// When a file with this name already exists, the copy and the map update are
				// skipped, but the data backup below still runs.
				if (!exists) {
					try {
						backupApk = deviceFile.createFile("application/vnd.android.package-archive",
								apkName.replace(".apk", ""));

						if (backupApk != null && backupApk.exists()) {
							if (PackageUtils.copyUriToFile(fragment.context, Uri.fromFile(new File(info.apkPath)), backupApk)) {

								List<BackupPackageInfo> deletables = null;
								if (maxBackups > 0) {
									deletables = PackageUtils.findBackupsFor(fragment.context, info.packageName, backupFiles);
									// Example: cap 3 with three backups found, so the first one
									// returned is deleted before this version is recorded; its map
									// entry is removed only if the delete succeeds.
									if (deletables.size() >= maxBackups) {
										if (deletables.get(0).file.delete()) {
											AppFragment.archivedPackages.remove(deletables.get(0).packageName + deletables.get(0).versionCode);
										}
									}
								}

								BackupPackageInfo pkgInfo = new BackupPackageInfo();
								pkgInfo.packageName = info.packageName;
								pkgInfo.versionCode = info.versionCode;
								pkgInfo.versionName = info.versionName;
								pkgInfo.file = backupApk;

								// An existing entry for the same package and version code is kept,
								// not replaced by the new file.
								if (!AppFragment.archivedPackages // add to archivedPackages
										.containsKey(info.packageName + info.versionCode)) {
									AppFragment.archivedPackages.put(info.packageName + info.versionCode, pkgInfo);
								}
								ArchivedAppsFragment.count = AppFragment.archivedPackages.size();
							}
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				// Backup data
				if (BackupUtils.isDeviceRooted()) {	// rooted
					RootShell shell = RootShell.getInstance();
					String packageName = info.packageName;
					String dataTarget = BackupUtils.getFilePath(deviceFile) + "/" + info.packageName;
					// Runs only when the app's data directory exists. Any earlier copy at the
					// target is removed first, because cp -r into an existing directory would nest
					// the source inside it.
					if (new File("/data/data/" + packageName).exists()) {
						if (new File(dataTarget).exists()) {
							shell.execute("cd /data/data/com.priveria.allbackup.restore/files",
									String.format("rm -r -f %s", dataTarget));
						}
						String dataSource = "/data/data/" + packageName;
						shell.execute("cd /data/data/com.priveria.allbackup.restore/files",
								"busybox cp -r -f " + dataSource + " " + dataTarget);
						// lib and cache are not kept in the backup
						shell.execute("cd /data/data/com.priveria.allbackup.restore/files",
								String.format("rm -r -f %s %s", dataTarget + "/lib", dataTarget + "/cache"));
					}
				}
				// Reports the label of the next app, so the last app sends no progress and
				// onComplete follows; three apps give two onProgress calls.
				if (i + 1 < apps.size())
					progressCallback.onProgress(apps.get(i + 1).label);
			}
			progressCallback.onComplete();

		} catch (Exception ex) {
			// Any exception that reaches here skips onComplete; message 100 with arg1 1 closes the
			// progress dialog and reports the failure instead.
			ex.printStackTrace();
			fragment.handler.sendMessage(fragment.handler.obtainMessage(100, 1, 0));
		} finally {
			// Runs after both success and failure, so the shell opened for the batch never
			// outlives it.
			RootShell.close();
		}

		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doBackup();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// apps must not be empty, since apps.get(0) supplies the first message. The bar's max is
		// the number of apps.
		fragment.progressTotal = apps.size();
		fragment.progressDone = 0;
		fragment.progressDialog = new ProgressDialog(
				fragment.getActivity());
		fragment.progressDialog.setMessage(fragment.getString(
				R.string.apk_backuping, apps.get(0).label));
		fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fragment.progressDialog.setMax(fragment.progressTotal);
		fragment.progressDialog.setProgress(0);
		fragment.progressDialog.setCancelable(false);
		fragment.progressDialog.show();
		NativeAdCache.getInstance(fragment.context).loadAd();
	}
}
