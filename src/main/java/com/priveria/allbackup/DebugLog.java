/*
 * Writes error logs through Log.e only while debugEnabled is set, which starts false.
 */
package com.priveria.allbackup;

import android.util.Log;

public final class DebugLog {
    protected static boolean debugEnabled = false;

    public static void logError(final String tag, final String text) {
        if (debugEnabled) {
            Log.e(tag, text);
        }
    }
}
