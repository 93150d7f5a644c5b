// Stand-in for the Android support library (android.support.v4.app.NotificationCompat): hands on to android.app.Notification.Builder; not the real library.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

@SuppressWarnings("deprecation")
public class NotificationCompat {
    public static final int PRIORITY_MAX = 2;

    private NotificationCompat() {
    }

    public static class Builder {
        /**
         * Each call goes straight to Notification.Builder, whose setPriority and setStyle, like
         * Notification.BigPictureStyle, need API 16. The support library's NotificationCompat
         * instead checks the platform version and skips what an older one lacks.
         */
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style == null ? null : style.platformStyle);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style platformStyle;

        Style(Notification.Style platformStyle) {
            this.platformStyle = platformStyle;
        }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style;

        public BigPictureStyle() {
            this(new Notification.BigPictureStyle());
        }

        private BigPictureStyle(Notification.BigPictureStyle style) {
            super(style);
            this.style = style;
        }

        public BigPictureStyle bigPicture(Bitmap bitmap) {
            style.bigPicture(bitmap);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence summaryText) {
            style.setSummaryText(summaryText);
            return this;
        }
    }
}
