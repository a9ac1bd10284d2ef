/* Stand-in for Play services' Status: the result of a call. */
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Whether the call succeeded. */
    public boolean isSuccess() {
        // Negative codes, success in Play services, fail here.
        return code == 0;
    }

    /** The status code, 0 on success. */
    public int getStatusCode() {
        return code;
    }

    /** The status message, or null. */
    public String getStatusMessage() {
        return message;
    }
}
