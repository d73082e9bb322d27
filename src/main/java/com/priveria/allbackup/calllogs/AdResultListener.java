/*
 * Decides how to reach the call log viewer after a dialog result.
 */
package com.priveria.allbackup.calllogs;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class AdResultListener implements DialogResultCallback {
	final ProgressHandler handler;

	AdResultListener(ProgressHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onResult(boolean value) {
		// The viewer opens at once when value is true or when showAfterWorkInterstitial returns
		// false. Otherwise AdCloseListener opens it after the ad closes.
		if (value || !((CrashApplication) this.handler.activity.getApplication())
				.showAfterWorkInterstitial(new AdCloseListener(this)))
			this.handler.activity.viewCallLogs();
	}
}
