/* Stand-in for Play services' ResultCallback. */
package com.google.android.gms.common.api;

public interface z {

    void a(y result);
}
