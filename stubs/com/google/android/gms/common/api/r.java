/* Stand-in for Play services' GoogleApiClient.Builder. */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class r {

    private final List<s> callbacks = new ArrayList<>();

    /** The stand-in needs no context. */
    public r(Context context) {
    }

    /** Adds connection callbacks. */
    public r a(s connectionCallbacks) {
        callbacks.add(connectionCallbacks);
        return this;
    }

    /** The stand-in never fails to connect, so the failure listener is never called and not kept. */
    public r a(t failedListener) {
        return this;
    }

    /** The stand-in serves every API, so which ones are asked for changes nothing. */
    public r a(a api) {
        return this;
    }

    /** Builds the client. */
    public q b() {
        return new q(callbacks);
    }
}
