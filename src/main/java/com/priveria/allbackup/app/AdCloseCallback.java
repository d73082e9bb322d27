package com.priveria.allbackup.app;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

/**
 * Runs when the completion dialog closes. When adShown is false, it shows the interstitial if one is
 * loaded.
 */
final class AdCloseCallback implements DialogResultCallback {

	final BackupProgressHandler handler;

	AdCloseCallback(BackupProgressHandler progressHandler) {
		super();
		handler = progressHandler;
	}

	public final void onResult(boolean adShown) {
		if (!adShown) {
			// The null check must come before isLoaded().
			boolean interstitialLoaded = ((CrashApplication) handler.fragment.getActivity().getApplication())
					.interstitialAd != null
					&& (
					(CrashApplication) handler.fragment.getActivity().getApplication())
					.interstitialAd.isLoaded();
			if (interstitialLoaded)
				((CrashApplication) handler.fragment.getActivity().getApplication())
						.showAfterWorkInterstitial(null);
		}
	}
}
