/*
 * Shows a local notification when an alarm broadcast arrives, taking the id, title, text, icon and
 * optional image from the intent extras. Without a "url" extra the notification is posted at once,
 * as a big picture if image bytes are present. With a URL, an AsyncTask downloads the image off
 * the main thread and posts the same kind of notification when the download finishes, falling back
 * to plain text if the download fails. In both cases notifyID is the notification id and the
 * PendingIntent request code, and tapping the notification opens the app's launch activity.
 */
package com.pribevan.mars.LocalNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the intent carries extras; missing int extras read as 0.
        int notifyID        = intent.getExtras().getInt("notifyID");
        String title        = intent.getExtras().getString("title");
        String msg          = intent.getExtras().getString("msg");
        int iconID          = intent.getExtras().getInt("iconID");
        byte[] imageData    = intent.getExtras().getByteArray("image");
        String packageName  = context.getPackageName();
        // Defaults to "", so intents built without a URL extra, as RegisterNotify and
        // RegisterNotifyWithImage build them, take the immediate path.
        String urlString    = intent.getExtras().getString("url", "");

        if (urlString.equals("") == true) {
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null != nManager) {
                // Using notifyID as the request code keeps a separate tap intent for each
                // notification.
                PendingIntent pi = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(packageName), Intent.FLAG_ACTIVITY_NEW_TASK);

                NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true).setSmallIcon(iconID).setContentIntent(pi);

                // The big-picture style and maximum priority apply only when image bytes are
                // present and non-empty.
                if (null != imageData && imageData.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(msg);
                    nb.setStyle(bigPicture);
                    nb.setPriority(NotificationCompat.PRIORITY_MAX);
                }

                // Posting again with the same notifyID replaces a notification already shown under
                // that id.
                nManager.notify(notifyID, nb.build());
            }
        }
        else {
            // The notification appears only after the download finishes in onPostExecute.
            new loadURLImage(context, intent).execute();
        }

    }

    /**
     * Copies every value it needs from the intent in its constructor, and doInBackground reads the
     * URL from imageURL, not from the execute arguments.
     */
    private class loadURLImage extends AsyncTask<String, Void, Bitmap> {

        private int     notifyID    = 0;
        private String  title       = "";
        private String  msg         = "";
        private int     iconID      = 0;
        private String  imageURL    = "";
        private Context cxt         = null;

        public loadURLImage (Context context, Intent intent) {
            cxt         = context;
            notifyID    = intent.getExtras().getInt("notifyID");
            title       = intent.getExtras().getString("title");
            msg         = intent.getExtras().getString("msg");
            iconID      = intent.getExtras().getInt("iconID");
            imageURL    = intent.getExtras().getString("url");
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            HttpURLConnection connection = null;
            try {
                // A malformed URL or an I/O error is printed and the method falls through to
                // return null.
                URL url = new URL(imageURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream; decodeStream yields null for data it
                // cannot decode as an image.
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the connection is always released.
                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bp) {
            super.onPostExecute(bp);

            NotificationManager nManager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null != nManager) {
                PendingIntent pi = PendingIntent.getActivity(cxt, notifyID, cxt.getPackageManager().getLaunchIntentForPackage(cxt.getPackageName()), Intent.FLAG_ACTIVITY_NEW_TASK);

                NotificationCompat.Builder nb = new NotificationCompat.Builder(cxt).setContentTitle(title).setContentText(msg).setWhen(System.currentTimeMillis()).setAutoCancel(true).setSmallIcon(iconID).setContentIntent(pi);

                if (null != bp) {
                    NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle().bigPicture(bp).setSummaryText(msg);
                    nb.setStyle(bigPicture);
                    nb.setPriority(NotificationCompat.PRIORITY_MAX);
                }

                nManager.notify(notifyID, nb.build());
            }
        }
    }
}
