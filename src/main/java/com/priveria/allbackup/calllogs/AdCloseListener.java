package com.priveria.allbackup.calllogs;

import com.google.android.gms.ads.AdListener;

final class AdCloseListener extends AdListener {
	final AdResultListener holder;

	AdCloseListener(AdResultListener holder) {
		super();

		this.holder = holder;
	}

	@Override
	public final void onAdClosed() {
		this.holder.holder.activity.viewCallLogs();
	}
}
