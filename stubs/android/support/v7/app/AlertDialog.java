/* Stand-in for the support library's AlertDialog: only its Builder, which is the same builder as t. */
package android.support.v7.app;

import android.content.Context;

public final class AlertDialog {

    private AlertDialog() {
    }

    public static class Builder extends t {

        public Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}
