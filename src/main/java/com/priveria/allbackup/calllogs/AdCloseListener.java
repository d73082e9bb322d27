/*
 * Ad listener that opens the call log viewer on the handler's activity once the interstitial ad is
 * closed.
 */
package com.priveria.allbackup.calllogs;

import com.google.android.gms.ads.AdListener;

final class AdCloseListener extends AdListener {
	final AdResultListener resultListener;

	AdCloseListener(AdResultListener resultListener) {
		super();

		this.resultListener = resultListener;
	}

	@Override
	public final void onAdClosed() {
		this.resultListener.handler.activity.viewCallLogs();
	}
}
