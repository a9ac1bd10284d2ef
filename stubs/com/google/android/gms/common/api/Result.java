/* Stand-in for Play services' Result: what a pending call answers. */
package com.google.android.gms.common.api;

/**
 * Lacks Result's getStatus.
 */
public interface Result {
}
