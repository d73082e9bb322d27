// Stand-in for the Google Mobile Ads SDK's ad request: holds nothing, as no ad server is asked.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code every load reports: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The device ID is ignored, so the request carries nothing.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
