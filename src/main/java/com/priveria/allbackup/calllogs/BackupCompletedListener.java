/*
 * Decides when the call log backup-completed dialog appears: at once, or after an after-work
 * interstitial closes.
 */
package com.priveria.allbackup.calllogs;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;
import com.google.android.gms.ads.AdListener;

/**
 * Runs after the backup-completed notice. If an interstitial is shown, the completion dialog waits
 * until it closes; otherwise it shows now. Either way it shows only while the upload reminder is
 * on.
 */
final class BackupCompletedListener implements DialogResultCallback {
	final ProgressHandler handler;

	BackupCompletedListener(ProgressHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void onResult(boolean value) {
		// Example: value false with showAfterWorkInterstitial returning true defers show to
		// onAdClosed; value true, or false with the ad call returning false, shows now. With value
		// true the ad is never requested.
		if (value || !((CrashApplication) this.handler.activity.getApplication())
				.showAfterWorkInterstitial(new AdListener() {
					@Override
					public void onAdClosed() {
						show();
					}
				}))
			show();
	}

	final void show() {
		// active is checked at show time, so a screen that went inactive while the ad was up gets
		// no dialog.
		if (this.handler.activity.active && this.handler.activity.backupPrefs.isShowUploadRemind())
			this.handler.activity.showDialog(R.string.calllogs_backup_completed);
	}
}
