/*
 * Drives the app's messaging services directly with hand-built RemoteMessages and checks, through
 * Robolectric's notification shadow, which notifications get posted and what a tap on each one
 * starts. Each test first calls AppTestSupport.prepare and builds its image URLs from that support
 * server's files path, so the pictures in the notifications can be downloaded. The message helper
 * fills in the data keys every message shares, and tapIntent checks the title, text and picture
 * that follow from them, looking each notification up by the message id. The token test feeds both
 * token services and polls the server, and the last test builds the main screen and reads the log.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lanralix.app.services.FirebaseIDService;
import com.lanralix.app.services.NotifFirebaseMessagingService;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.UserActivity;
import com.lanralix.app.ui.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.UUID;

/** Issue 11: push messages become notifications, and the device token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The application Robolectric creates for the test; it supplies the notification manager and
     * the "status_app" preferences the service reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachMessageTypePostsANotificationWhoseTapOpensItsScreen() {
        AppTestSupport.prepare();
        String files = AppTestSupport.server().baseUrl() + "files/";
        // Created through Robolectric so the service has a context; onMessageReceived is then
        // called directly, with no messaging backend involved.
        NotifFirebaseMessagingService service = Robolectric.buildService(NotifFirebaseMessagingService.class).create().get();

        // The assertions below find each notification by its message id (1, 3, 2, 4), so the ids
        // must stay distinct: a repeated id would replace the earlier notification and the count
        // of 4 would fail.
        service.onMessageReceived(message("wallpaper", "1", files + "wallpapers/1_image.png", files + "users/1.png",
                "wallpaper_title", "Red Dawn", "wallpaper_comment", "true", "wallpaper_premium", "false",
                "wallpaper_trusted", "true", "wallpaper_comments", "3", "wallpaper_downloads", "9120",
                "wallpaper_image", files + "wallpapers/1_image.png", "wallpaper_user", "Ada Moreau"));
        service.onMessageReceived(message("category", "3", files + "categories/3.png", files + "users/1.png",
                "title_category", "Oceans", "image_category", files + "categories/3.png"));
        service.onMessageReceived(message("user", "2", files + "users/2.png", files + "users/2.png",
                "name_user", "Bruno Silva", "image_user", files + "users/2.png"));
        // this icon can't be had: the logo stands in for it
        service.onMessageReceived(message("link", "4", files + "sections/1.png", files + "users/999.png",
                "link", "https://example.org/news"));

        ShadowNotificationManager notifications = notifications();
        // Exactly one notification per message, including the link message whose icon URL points
        // at a user image that is not served.
        assertEquals(4, notifications.size());

        Intent wallpaper = tapIntent(1);
        assertEquals(WallpaperActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals(1, wallpaper.getIntExtra("id", 0));
        assertEquals("Red Dawn", wallpaper.getStringExtra("title"));
        assertEquals("notification", wallpaper.getStringExtra("from"));
        // The data carries "9120" as a string, yet the extra reads back as the int 9120, so the
        // service converts it.
        assertEquals(9120, wallpaper.getIntExtra("downloads", 0));
        // Starting the screen with the very intent from the notification proves its extras are
        // enough for the screen to open and set its title.
        WallpaperActivity wallpaperScreen = Robolectric.buildActivity(WallpaperActivity.class, wallpaper).setup().get();
        assertEquals("Red Dawn", wallpaperScreen.getSupportActionBar().getTitle());

        Intent category = tapIntent(3);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(3, category.getIntExtra("id", 0));
        assertEquals("Oceans", category.getStringExtra("title"));
        assertEquals("notification", category.getStringExtra("from"));
        CategoryActivity categoryScreen = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        assertEquals("Oceans", categoryScreen.getSupportActionBar().getTitle());

        Intent user = tapIntent(2);
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(2, user.getIntExtra("id", 0));
        assertEquals("notification", user.getStringExtra("from"));
        UserActivity userScreen = Robolectric.buildActivity(UserActivity.class, user).setup().get();
        // The user intent's extras are not checked for a name; the name is checked on the screen
        // that intent opens.
        assertEquals("Bruno Silva", ((TextView) userScreen.findViewById(R.id.text_view_profile_user_activity)).getText().toString());

        Intent link = tapIntent(4);
        // Link messages open no screen of the app: the tap is a plain view intent on the message's
        // link.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());
        assertNotNull(notifications.getNotification(4).getLargeIcon());
    }

    @Test
    public void nothingIsPostedWithNotificationsOffOrForAnUnknownType() {
        AppTestSupport.prepare();
        String files = AppTestSupport.server().baseUrl() + "files/";
        NotifFirebaseMessagingService service = Robolectric.buildService(NotifFirebaseMessagingService.class).create().get();

        // "offer" is not one of the handled types, and notifications are still on at this point,
        // so the zero count comes from the type alone.
        service.onMessageReceived(message("offer", "21", files + "sections/1.png", files + "users/1.png",
                "link", "https://example.org/offer"));
        assertEquals(0, notifications().size());

        // The service's switch is the string "false" under "notifications", not a boolean.
        app.getSharedPreferences("status_app", Context.MODE_PRIVATE).edit().putString("notifications", "false").commit();
        service.onMessageReceived(message("link", "22", files + "sections/1.png", files + "users/1.png",
                "link", "https://example.org/news"));
        // With notifications off, even a valid link message posts nothing.
        assertEquals(0, notifications().size());
    }

    @Test
    public void aNewTokenReachesTheServer() {
        AppTestSupport.prepare();
        // Random tokens keep this test's values apart from any token the server has already
        // received.
        String fromMessaging = UUID.randomUUID().toString();
        String fromInstanceId = UUID.randomUUID().toString();
        Robolectric.buildService(NotifFirebaseMessagingService.class).create().get().onNewToken(fromMessaging);
        Robolectric.buildService(FirebaseIDService.class).create().get().onNewToken(fromInstanceId);

        // The server is polled with waitFor, because a send may finish after onNewToken returns;
        // both tokens must arrive.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.server().tokens().contains(fromMessaging)
                && AppTestSupport.server().tokens().contains(fromInstanceId)));
    }

    @Test
    public void mainScreenSubscribesToWallpaperTopicAndLogsTheToken() {
        AppTestSupport.prepare();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity posted to the main thread during setup before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(log -> log.msg.equals("Subscribed to topic wallpaper")));
        // The tag must match exactly, spaces and dashes included; the expected message is the
        // token FirebaseInstanceId returns at the time of the assert.
        assertTrue(ShadowLog.getLogsForTag("MainActivity ----- : ").stream()
                .anyMatch(log -> log.msg.equals(FirebaseInstanceId.getInstance().getToken())));
    }

    private ShadowNotificationManager notifications() {
        // A new shadow on each call; it reflects every notification posted so far in this test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The intent a tap on notification id starts, after checking the notification shows the
     * message's title and text and the picture downloaded.
     */
    private Intent tapIntent(int id) {
        Notification notification = notifications().getNotification(id);
        // Title and text follow from message(), which sets "Title " + id and "Message " + id.
        assertEquals("Title " + id, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message " + id, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A non-null big picture shows the image URL was downloaded and decoded.
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        // A pending intent can hold a stack of intents; the last one is the screen shown on top
        // after the tap.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * extra holds keys and values alternately; an odd length throws ArrayIndexOutOfBoundsException
     * at extra[i + 1].
     */
    private static RemoteMessage message(String type, String id, String image, String icon, String... extra) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("id", id);
        data.putString("title", "Title " + id);
        data.putString("message", "Message " + id);
        data.putString("image", image);
        data.putString("icon", icon);
        for (int i = 0; i < extra.length; i += 2) {
            data.putString(extra[i], extra[i + 1]);
        }
        return new RemoteMessage(data);
    }
}
