/* Stand-in for Play services' GoogleApiClient: connecting always succeeds, on the main looper. */
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class q {

    private final List<s> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    q(List<s> callbacks) {
        this.callbacks = new ArrayList<>(callbacks);
    }

    /** Connects: posts a task on the main looper that marks the client connected and calls each callback's a(Bundle). */
    public void e() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        mainHandler.post(() -> {
            if (!connecting) {
                return; // disconnected meanwhile
            }
            connecting = false;
            connected = true;
            for (s callback : callbacks) {
                callback.a((Bundle) null);
            }
        });
    }

    /** Disconnects. */
    public void g() {
        connecting = false;
        connected = false;
    }

    /** Whether the client is connected. */
    public boolean i() {
        return connected;
    }
}
