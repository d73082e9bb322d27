/*
 * Installs a list of backed-up APKs in the background and shows a horizontal progress dialog that
 * RestoreHandler updates. After each successful step the next item is published. The loop stops at
 * the first install that fails, and in that case onPostExecute hands every APK in the list to the
 * system installer.
 */
package com.priveria.allbackup.app;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import java.util.ArrayList;
import java.util.List;

final class RestoreTask extends
		BaseAsyncTask {
    final ArchivedAppsFragment owner;
	ProgressDialog progressDialog;
    /**
     * RestoreHandler reads and changes these on the main thread.
     */
    int total, done;  // for progress dialog widget
    private List<BackupPackageInfo> items = new ArrayList<BackupPackageInfo>();	// backups to restore
    private Handler handler;

	public RestoreTask(ArchivedAppsFragment fragment, List items) {
		super();
		handler = new RestoreHandler(this);
		this.owner = fragment;
		this.items = items;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		int res = 0;
		boolean install;
		int ver;
		String name;
		
		// On rooted devices this opens the su shell before the installs start; installApk is given
		// the same singleton.
		if (BackupUtils.isDeviceRooted())
			RootShell.getInstance().getStdout();

		for (int i = 0; i < items.size(); ++i) {
			install = true;
			ver = items.get(i).versionCode; 
			name = items.get(i).packageName; 
			// a newer version of the same package later in the list is installed instead
			for (int j = i + 1; j < items.size(); ++j) {
				if (items.get(j).packageName.equals(name)) {
					// E.g. for [pkg v3, pkg v5], v3 is skipped with result 0 and v5 is installed
					// when its turn comes.
					if (items.get(j).versionCode > ver) {
						install = false;
						break;
					}
				}
			}

			if (install) {
				res = PackageUtils.installApk(RootShell.getInstance(), 
						items.get(i).packageName, items.get(i).file);
			} else
				res = 0;
			
			if (res != 0) {
				break;
			} else {
				// The next item is published, so the dialog names what installs next; the last
				// item publishes nothing.
				if (i + 1 < items.size())
					publishProgress(items.get(i+1));
			}
		}
		
		RootShell.close(); // closes the shell if one is open
		
		return Integer.valueOf(res);
	}

    @Override
	protected final void onPostExecute(Object voids) {
		Integer result = (Integer) voids;
		super.onPostExecute(result);
		
		handler.sendMessage(handler.obtainMessage(102));
		if (result.intValue() != 0) {
			for (int i = 0; i < items.size(); ++i) {
				DocumentFile apkFile = items.get(i).file;
				PackageUtils.openApkInstaller(owner.context, apkFile);
			}
		}
		owner.adapter.notifyDataSetChanged();
	}

    @Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// here we show the progress dialog
		
		done = 0;
		total = items.size();
		progressDialog = new ProgressDialog(owner.getActivity());
		// Needs a non-empty list, since get(0) throws otherwise.
		progressDialog.setMessage(owner.getString(R.string.apk_restoring, items.get(0).label));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(total);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();    				
	}

    @Override
	protected final void onProgressUpdate(Object[] values) {
		BackupPackageInfo item = (BackupPackageInfo) values[0];
		handler.sendMessage(handler.obtainMessage(1, item.label));
	}	
}
