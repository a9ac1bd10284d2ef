/* Stand-in for Play services' GoogleApiClient: connecting always succeeds, on the main looper. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks isConnecting and blockingConnect of Play services' client.
 */
public class GoogleApiClient {

    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = new ArrayList<>(callbacks);
    }

    /** Connects: posts a task on the main looper that marks the client connected and calls each callback's onConnected. */
    public void connect() {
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
            for (ConnectionCallbacks callback : callbacks) {
                // onConnectionSuspended is never called, since nothing here drops a connection.
                callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {

        void onConnectionSuspended(int cause);

        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        /** The stand-in needs no context. */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            callbacks.add(connectionCallbacks);
            return this;
        }

        /** The stand-in never fails to connect, so the failure listener is never called and not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener failedListener) {
            return this;
        }

        /** The stand-in serves every API, so which ones are asked for changes nothing. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            // Builds even when no API was added; Play services' build() throws then.
            return new GoogleApiClient(callbacks);
        }
    }
}
