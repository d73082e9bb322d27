// Stand-in for Google Play services' pending result: setResultCallback delivers the result on the
// main looper; await() gives it on the calling thread.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    void setResultCallback(ResultCallback<? super R> callback);

    R await();
}
