/*
 * Plain int constants rather than an enum, compared and stored as ints.
 */
package com.priveria.allbackup.restore;

/**
 * Which banner network is the screen's default: none yet, AdMob or Facebook
 * (MultiAdviewActionBarActivity.defaultMode).
 */
final class BannerNetwork {
    static final int DEFAULT = 0;
    static final int ADMOB = 1;
    static final int FACEBOOK = 2;
}
