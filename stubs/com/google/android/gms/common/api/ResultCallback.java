// Stand-in for Google Play services' result callback; results arrive on the main looper.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
