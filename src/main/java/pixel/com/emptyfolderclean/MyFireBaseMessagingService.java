/*
 * Turns each incoming Firebase push into a single system notification. onMessageReceived reads the
 * message, title, image and url keys from the data payload and passes them to showNotification.
 * showNotification builds an intent back to MainActivity carrying that url and a position of -1,
 * optionally downloads a big picture, and posts the result. Every push reuses notification id 1
 * and PendingIntent request code 0, so a newer push replaces the one on screen and its extras
 * overwrite those of the earlier pending intent.
 */
package pixel.com.emptyfolderclean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import pixel.com.emptyfolderclean.activity.MainActivity;


public class MyFireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "Firebase";



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i(TAG, "From: " + remoteMessage.getFrom());
        // Only the data map is read; a key that is absent comes back as null, and a null message
        // means nothing is shown.
        Map<String, String> data = remoteMessage.getData();

        Log.i(TAG, "data: "+data.toString());
        String message = data.get("message");
        String title = data.get("title");

        String image = data.get("image");
        String url=data.get("url");
        showNotification(this, title, message,image,url);
    }

    /**
     * Does nothing when message is null. Any failure is caught and printed, so one bad push never
     * crashes the service; a picture that can't be fetched is only left out.
     */
    void showNotification(Context context, String title, String message,String image,String url) {


        if (message != null) {
            try {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("position", -1);
                intent.putExtra("url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setFlags replaces every flag set so far, so after this line only CLEAR_TOP and
                // SINGLE_TOP are on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // With request code 0 and FLAG_UPDATE_CURRENT, each push updates the same pending
                // intent in place, so tapping any shown notification delivers the url of the
                // latest push.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id means notify replaces the current notification rather than adding a
                // second one.
                final int notificationId = 1;
                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                bigStyle.setBigContentTitle(title);
                bigStyle.setSummaryText(message);

                // A null or empty image key skips the download; the expanded view then shows only
                // the big title and summary text.
                if (image != null && !image.equals("")) {
                    // The download blocks inside this call, and try-with-resources closes the
                    // stream even when decoding throws.
                    try (InputStream in = (InputStream) new URL(image).getContent()) {
                        bigStyle.bigPicture(BitmapFactory.decodeStream(in));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Notification notification = new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_clean_notification)
                        .setContentIntent(pendingIntent)
                        .setCategory(Notification.CATEGORY_PROMO)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                        .setStyle(bigStyle)
                        .build();
                // AUTO_CANCEL removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                //set default sound, lights and vibration
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notificationManager.notify(notificationId, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
