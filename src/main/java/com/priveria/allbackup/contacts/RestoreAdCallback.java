/*
 * Holds the MainHandler so both the immediate path and RestoreAdListener reach the same activity.
 * When the interstitial is shown, this callback does nothing more and the listener opens contacts
 * on close.
 */
package com.priveria.allbackup.contacts;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

/**
 * Runs after the pre-view ad step and opens contacts exactly once, either now or when a later
 * interstitial closes.
 */
final class RestoreAdCallback implements DialogResultCallback {
	 		 final MainHandler handler;
	 		 RestoreAdCallback(MainHandler handler) {
	 			this.handler = handler;
	 		 }

	 		@Override
	 		public final void onResult(boolean isShown) {
	 			// Opens contacts now if an ad was shown or no after-work interstitial could be
	 			// shown.
	 			if (isShown || !((CrashApplication) handler.activity.getApplication()).showAfterWorkInterstitial(new RestoreAdListener(this))) {
	 				main.openContacts(handler.activity);
	 			}
	 		} 
}
