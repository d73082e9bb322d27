/*
 * Lazily builds one shared wrapper around the Firebase Analytics instance and logs named events
 * with empty parameter bundles. The four static strings are event names for callers to pass to
 * trackEvent.
 */
package com.priveria.allbackup;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker {
    private FirebaseAnalytics analytics;
    public static AnalyticsTracker instance;
    
    public static String requestEvent = "req_admob_native_ad";
    public static String loadEvent = "load_admob_native_ad";
    public static String showEvent = "show_admob_native_ad";
    public static String clickEvent = "click_admob_native_ad";

    private AnalyticsTracker(final Context context) {
        super();
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized AnalyticsTracker getInstance(final Context context) {
        if (instance == null) {
            // getInstance is synchronized so concurrent first calls create one tracker; the
            // context given on any later call is ignored.
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public final void trackEvent(final String event) {
        this.analytics.logEvent(event, new Bundle());
    }
}
