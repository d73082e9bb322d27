// Stand-in for the Facebook Audience Network SDK's ad error. The only error here is "no fill".
package com.facebook.ads;

/**
 * No getErrorCode or getErrorMessage here, unlike the SDK.
 */
public final class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
