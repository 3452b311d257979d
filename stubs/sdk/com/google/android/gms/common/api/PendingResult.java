/*
 * Stand-in for Google Play services' PendingResult. The stand-in's calls finish at once, so the
 * result is ready when a callback is set.
 */

package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
