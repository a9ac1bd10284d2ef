/* Stand-in for Play services' PendingResult: hands its Status to a callback on the main looper. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class w {

    private final Status status;

    public w(Status status) {
        this.status = status;
    }

    /** Posts the status to the callback on the main looper. */
    public void a(final z callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(status));
    }
}
