/*
 * Checks with Robolectric that the messaging service ignores a data message lacking "message", and
 * posts notification 1 for one holding both title and message. The posted notification is checked
 * for its title and text from the data, the clean-notification small icon and a content intent
 * that starts MainActivity.
 */
package pixel.com.emptyfolderclean;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import pixel.com.emptyfolderclean.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {

    @Test
    public void dataMessagePostsNotificationOneAndNoMessagePostsNothing() {
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        // The shadow records each notification posted through the real manager, so the test can
        // count and read them.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // The same map is reused: the second message replaces the title and adds "message".
        Map<String, String> data = new HashMap<>();
        data.put("title", "Only a title");
        service.onMessageReceived(new RemoteMessage("sender", data));
        assertEquals(0, notifications.size());

        data.put("title", "Clean up");
        data.put("message", "12 empty folders found");
        service.onMessageReceived(new RemoteMessage("sender", data));
        // Looked up by id 1; a notification posted under any other id leaves this null and fails
        // the test.
        Notification notification = notifications.getNotification(1);
        assertEquals("Clean up", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("12 empty folders found", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_clean_notification, notification.getSmallIcon().getResId());
        // The PendingIntent's shadow keeps the Intent it was made from, whose component names the
        // activity that opens.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
