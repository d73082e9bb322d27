/*
 * Passed to showAfterWorkInterstitial by RestoreAdCallback; it reaches the activity through
 * owner.handler once the parent's onAdClosed has run.
 */
package com.priveria.allbackup.contacts;

import com.google.android.gms.ads.AdListener;

/**
 * Opens the contacts app once the after-work interstitial is closed.
 */
final class RestoreAdListener extends AdListener {
	 		 final RestoreAdCallback owner;
	 		 RestoreAdListener(RestoreAdCallback owner) {
	 			this.owner = owner;
	 		 }
	 		 
	 		 @Override
	 		public final void onAdClosed() {
	 			super.onAdClosed();
	 			main.openContacts(owner.handler.activity);
	 		} 
}
