/*
 * Loads installed packages on a background thread, skipping system apps that were never updated,
 * and publishes each as an InstalledPackageInfo so the list fills row by row. onPreExecute clears
 * the static appList and shows a cancelable wait dialog. onProgressUpdate appends each package on
 * the main thread and refreshes the adapter. onPostExecute dismisses the dialog, records the
 * count, sorts by the saved sort type, refreshes once more and asks the activity to update its tab
 * titles. Within this task, appList is changed only from these main-thread callbacks.
 */
package com.priveria.allbackup.app;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.restore.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class LoadAppsTask extends BaseAsyncTask {

    private ProgressDialog dialog;

    final AppFragment fragment;

    LoadAppsTask(AppFragment appfragment) {
        super();
        fragment = appfragment;
    }

    private Void loadInstalledApps() {
        try {
            List<PackageInfo> packageList = fragment.packageManager.getInstalledPackages(0);
            for (PackageInfo info : packageList) {
                // skip system apps that have not been updated
                if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        && ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
                    continue;
                }
                InstalledPackageInfo pkg = new InstalledPackageInfo();
                pkg.label = info.applicationInfo.loadLabel(fragment.packageManager).toString();
                pkg.packageName = info.packageName;
                pkg.versionName = info.versionName;
                pkg.versionCode = info.versionCode;
                pkg.apkPath = info.applicationInfo.publicSourceDir;
                // Only updated system apps reach this point with FLAG_SYSTEM set, so they are the
                // ones marked as system.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    pkg.isSystem = true;
                }
                pkg.apkSize = new File(pkg.apkPath).length();
                pkg.sizeText = PackageUtils.formatSize(pkg.apkSize);
                // Starts as the APK file's modification time; on Gingerbread and later it is
                // replaced by the first install time.
                long timestamp = new File(pkg.apkPath).lastModified();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    timestamp = info.firstInstallTime;
                }
                // The pattern keeps minute resolution and formats in the device's default time
                // zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                pkg.lastModified = timestamp;
                pkg.installDate = dateFormat.format(new Date(timestamp));
                // A one-element array per package; onProgressUpdate reads only index 0.
                publishProgress(new InstalledPackageInfo[]{pkg});
            }

        } catch (Exception ex) {
            // An exception ends the loop early; packages already published stay in the list and
            // onPostExecute still runs.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInstalledApps();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Leaving early here also leaves the dialog showing and the list unsorted.
        if (!fragment.isAlive)
            return;
        if (fragment.getActivity().isFinishing())
            return;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The count is taken before sorting, from everything appended by onProgressUpdate.
        AppFragment.installedCount = AppFragment.appList.size();
        PackageUtils.sortInstalled(AppFragment.appList, fragment.sortSettings.getAppSortType());
        fragment.adapter.notifyDataSetChanged();
        ((AppsMain) fragment.getActivity()).updateTabTitles();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppFragment.appList.clear();
        if (dialog == null) {
            dialog = new ProgressDialog(fragment.getActivity());
            dialog.setMessage(fragment.context.getString(R.string.waiting));
            dialog.setCancelable(true);
        }
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        InstalledPackageInfo[] values0 = (InstalledPackageInfo[]) values;
        // Packages published after the fragment is gone are dropped.
        if (fragment.isAlive) {
            InstalledPackageInfo pkg = values0[0];
            AppFragment.appList.add(pkg);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
