/* Stand-in for the support library's AlertDialog.Builder: hands on to android.app.AlertDialog.Builder. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class t {

    private final android.app.AlertDialog.Builder builder;

    public t(Context context, int theme) {
        builder = new android.app.AlertDialog.Builder(context, theme);
    }

    /** Sets the message from a string resource. */
    public t a(int messageId) {
        builder.setMessage(messageId);
        return this;
    }

    /** Sets the message. */
    public t b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** Sets the positive button. */
    public t a(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    /** Sets the positive button. */
    public t a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** Sets the negative button. */
    public t b(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    /** Sets the negative button. */
    public t b(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** Creates the dialog, shows it and returns it. */
    public android.app.AlertDialog c() {
        return builder.show();
    }
}
