/* Stand-in for the support library's NotificationCompat: its Builder hands on to android.app.Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

public final class NotificationCompat {

    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final int PRIORITY_MIN = Notification.PRIORITY_MIN;

    /** From API 26 every notification needs a channel; all of this app's go to this one. */
    private static final String CHANNEL_ID = "launchify";

    private NotificationCompat() {
    }

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context) {
            // On API 26 and up, this stub registers a channel named with the app's label, at
            // default importance, every time a Builder is made, and builds on it. The support
            // library's Builder(Context) creates no channel and leaves the channel id unset.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** Sets the small icon. */
        public Builder setSmallIcon(int iconId) {
            builder.setSmallIcon(iconId);
            return this;
        }

        /** Sets the custom content view. */
        public Builder setContent(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** Sets the intent sent when the notification is tapped. */
        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Sets the title. */
        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Sets the text. */
        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Sets the priority (PRIORITY_HIGH, PRIORITY_MIN). */
        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Whether a tap dismisses the notification. */
        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Builds the notification. */
        public Notification build() {
            return builder.build();
        }
    }
}
