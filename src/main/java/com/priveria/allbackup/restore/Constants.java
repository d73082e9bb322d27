package com.priveria.allbackup.restore;

/**
 * The banner modes of States, as the ad listeners name them.
 */
final class Constants {
    static final int ADMOB = States.ADMOB;
    static final int FACEBOOK = States.FACEBOOK;
}
