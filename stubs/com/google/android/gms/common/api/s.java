/* Stand-in for Play services' GoogleApiClient.ConnectionCallbacks. */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface s {

    /** The connection was suspended. */
    void a(int cause);

    /** The client is connected. */
    void a(Bundle connectionHint);
}
