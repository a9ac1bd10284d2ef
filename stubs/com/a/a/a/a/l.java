/* Stand-in for the billing helper's IabResult: the answer to a billing call. */
package com.a.a.a.a;

public class l {

    private final int response;
    private final String message;

    /** response 0 is success. */
    public l(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean b() {
        return response == 0;
    }

    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        return "Billing result " + response + ": " + message;
    }
}
