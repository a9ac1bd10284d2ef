/* Stand-in for Play services' PendingResult: hands its Status to a callback on the main looper. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Lacks await and cancel of Play services' PendingResult.
 */
public final class PendingResult {

    private final Status status;

    public PendingResult(Status status) {
        this.status = status;
    }

    /** Posts the status to the callback on the main looper. */
    public void setResultCallback(final ResultCallback<? super Status> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(status));
    }
}
