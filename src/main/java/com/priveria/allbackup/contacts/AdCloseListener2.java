package com.priveria.allbackup.contacts;

import com.google.android.gms.ads.AdListener;

/**
 * Opens the contacts app once the after-work interstitial is closed.
 */
final class AdCloseListener2 extends AdListener {
	 		 final AdCloseCallback owner;
	 		 AdCloseListener2(AdCloseCallback owner) {
	 			this.owner = owner;
	 		 }
	 		 
	 		 @Override
	 		public final void onAdClosed() {
	 			super.onAdClosed();
	 			main.openContacts(owner.activity.activity);
	 		} 
}
