package com.priveria.allbackup.contacts;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

/**
 * Runs after the pre-view ad step and opens contacts exactly once, either now or when a later
 * interstitial closes.
 */
final class AdCloseCallback implements DialogResultCallback {
	 		 final MainHandler activity;
	 		 AdCloseCallback(MainHandler activity2) {
	 			activity = activity2;
	 		 }

	 		@Override
	 		public final void onResult(boolean isShown) {
	 			// Opens contacts now if an ad was shown or no after-work interstitial could be
	 			// shown.
	 			if (isShown || !((CrashApplication) activity.activity.getApplication()).showAfterWorkInterstitial(new AdCloseListener2(this))) {
	 				main.openContacts(activity.activity);
	 			}
	 		} 
}
