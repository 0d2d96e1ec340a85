/*
 * Turns incoming push data messages into system notifications and registers refreshed push tokens
 * with the server. onMessageReceived reads the shared keys (id, title, message, image, icon) and
 * checks the stored notifications switch. It then uses the type key to pick one of four builders,
 * for links, categories, users or wallpapers. Each builder downloads the big picture and large
 * icon through downloadBitmap, makes sure the shared channel exists on Android O and later, wraps
 * its target intent in a back stack, and posts the notification under the numeric id. onNewToken
 * and sendTokenToServer queue the token registration and only log the outcome.
 */
package com.lanralix.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanralix.app.R;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.UserActivity;
import com.lanralix.app.ui.WallpaperActivity;

import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.ApiResponse;
import app.prefs.AppStatusStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * FirebaseMessagingService calls this off the main thread, which is why the builders can
     * download bitmaps synchronously.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // These keys are read for every type. A key missing from the payload reads as null, and a
        // null image or icon only makes the builder fall back: no big picture, and the logo as the
        // large icon.
        String type = remoteMessage.getData().get("type");
        String id = remoteMessage.getData().get("id");
        String title = remoteMessage.getData().get("title");
        String image = remoteMessage.getData().get("image");
        String icon = remoteMessage.getData().get("icon");
        String message = remoteMessage.getData().get("message");
        AppStatusStore mPrefs = new AppStatusStore(getApplicationContext());
        // Any stored value other than the exact string "false" counts as enabled. Only "false"
        // suppresses every type.
        Boolean isNotifications = mPrefs.getStatus("notifications").equals("false") ? false : true;
        if (isNotifications) {
            // The type key must be present, because equals is called on it. A value other than
            // wallpaper, category, user or link matches no branch, and the message is dropped
            // without a notification.
            if (type.equals("wallpaper")) {
                // Wallpaper messages carry the whole wallpaper record. These strings pass
                // unchanged to showWallpaperNotification, which parses some of them.
                String wTitle = remoteMessage.getData().get("wallpaper_title");
                String wSize = remoteMessage.getData().get("wallpaper_size");
                String wSets = remoteMessage.getData().get("wallpaper_sets");
                String wReview = remoteMessage.getData().get("wallpaper_review");
                String wdownloads = remoteMessage.getData().get("wallpaper_downloads");
                String wResolution = remoteMessage.getData().get("wallpaper_resolution");
                String wColor = remoteMessage.getData().get("wallpaper_color");
                String wUser = remoteMessage.getData().get("wallpaper_user");
                String wComment = remoteMessage.getData().get("wallpaper_comment");
                String wType = remoteMessage.getData().get("wallpaper_type");
                String wExtenstion = remoteMessage.getData().get("wallpaper_extension");
                String wThumbnail = remoteMessage.getData().get("wallpaper_thumbnail");
                String wImage = remoteMessage.getData().get("wallpaper_image");
                String wwallpaper = remoteMessage.getData().get("wallpaper_wallpaper");
                String wUserImage = remoteMessage.getData().get("wallpaper_userimage");
                String wCreated = remoteMessage.getData().get("wallpaper_created");
                String wComments = remoteMessage.getData().get("wallpaper_comments");
                String wPremium = remoteMessage.getData().get("wallpaper_premium");
                String wTrusted = remoteMessage.getData().get("wallpaper_trusted");
                showWallpaperNotification(id, title, image, icon, message, wTitle, wSize, wSets, wReview, wdownloads, wResolution, wColor, wUser,
                        wComment, wType, wExtenstion, wThumbnail, wImage, wwallpaper, wUserImage, wCreated, wComments, wPremium, wTrusted);

            } else if (type.equals("category")) {
                // Category and user messages use their own title and image keys for the screen
                // they open, separate from the notification's own title and image.
                String catName = remoteMessage.getData().get("title_category");
                String catImage = remoteMessage.getData().get("image_category");
                showCategoryNotification(id, title, image, icon, message, catName, catImage);
            } else if (type.equals("user")) {
                String name = remoteMessage.getData().get("name_user");
                String imageUser = remoteMessage.getData().get("image_user");
                showUserNotification(id, title, image, icon, message, name, imageUser);
            } else if (type.equals("link")) {
                // The link becomes the data URI of an ACTION_VIEW intent, so any app that handles
                // its scheme can open it.
                String link = remoteMessage.getData().get("link");
                showLinkNotification(id, title, image, icon, message, link);
            }
        }


    }

    /**
     * Posts a notification that opens the link with ACTION_VIEW, behind MainActivity's declared
     * parent chain. The id must parse as an int because it doubles as the notification id.
     */
    public final void showLinkNotification(String id, String title, String image, String icon, String message, String link) {
        // Both downloads block this thread before anything is posted. A failed or non-image
        // download yields null, and the checks further down handle that.
        Bitmap imageIcon = downloadBitmap(image);
        Bitmap Icon = downloadBitmap(icon);
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(link));

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, webIntent, 0);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // Messages with the same id replace each other's notification. For example, two link
        // messages with id "42" both post under 42, so only the later one stays visible. A
        // non-numeric id throws NumberFormatException before anything is posted.
        int objectId = Integer.parseInt(id);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on Android O and later. The channel is registered again on every
        // message, but an id that already exists does not create a second channel. The system
        // keeps the user's settings for an existing channel, so importance, lights and vibration
        // take effect only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Below Android O the channel id is ignored and the builder's own settings apply.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notifBuilder.setSmallIcon(R.drawable.logo);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        // The downloaded icon is used when present; otherwise the logo decoded above is used, so a
        // large icon is set in both cases.
        if (Icon != null) {
            notifBuilder.setLargeIcon(Icon);
        } else {
            notifBuilder.setLargeIcon(largeIcon);
        }
        // Without a downloaded image, the notification keeps the default style with no big
        // picture.
        if (imageIcon != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(imageIcon);
            notifBuilder.setStyle(bigPictureStyle);
        }
        // addParentStack places the parents declared for MainActivity in the manifest ahead of the
        // target intent. Back from the opened screen then walks that chain.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(webIntent);
        // Every builder asks for request code 0 with FLAG_UPDATE_CURRENT. Intents that compare
        // equal therefore share one PendingIntent, and the newest extras overwrite the older ones.
        // Link intents differ from each other by their data URI.
        PendingIntent resultPendingIntent = stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(objectId, notifBuilder.build());
    }

    /**
     * Posts a notification that opens CategoryActivity for the category id, passing the category
     * name and image and marking the launch as coming from a notification.
     */
    public final void showCategoryNotification(String id, String title, String image, String icon, String message, String catName, String catImage) {
        Bitmap imageIcon = downloadBitmap(image);
        Bitmap Icon = downloadBitmap(icon);
        Intent notificationIntent = new Intent(this, CategoryActivity.class);
        // The current time as the action makes each intent differ from earlier ones. Because of
        // that, request code 0 with FLAG_UPDATE_CURRENT does not overwrite the extras of a
        // notification still on screen. Two messages in the same millisecond would still share
        // one.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        // The id is parsed twice, once for this extra and once as the notification id, so the
        // screen receives an int and the same number identifies the notification.
        notificationIntent.putExtra("id", Integer.parseInt(id));
        notificationIntent.putExtra("title", catName);
        notificationIntent.putExtra("image", catImage);
        notificationIntent.putExtra("from", "notification");
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        int objectId = Integer.parseInt(id);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From here on, the channel setup, builder and back stack match showLinkNotification; only
        // the target intent differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notifBuilder.setSmallIcon(R.drawable.logo);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        if (Icon != null) {
            notifBuilder.setLargeIcon(Icon);
        } else {
            notifBuilder.setLargeIcon(largeIcon);
        }
        if (imageIcon != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(imageIcon);
            notifBuilder.setStyle(bigPictureStyle);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent = stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(objectId, notifBuilder.build());
    }

    /**
     * Posts a notification that opens WallpaperActivity, with the wallpaper's fields as extras for
     * that screen. It follows the same steps as the category builder.
     */
    public final void showWallpaperNotification(String id, String title, String image, String icon, String message, String wTitle, String wSize, String wSets, String wReview, String wdownloads, String wResolution, String wColor,
                                           String wUser, String wComment, String wType, String wExtenstion, String wThumbnail, String wImage, String wwallpaper, String wUserImage, String wCreated, String wComments, String wPremium, String wTrusted) {
        Bitmap imageIcon = downloadBitmap(image);
        Bitmap Icon = downloadBitmap(icon);
        Intent notificationIntent = new Intent(this, WallpaperActivity.class);
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra("id", Integer.parseInt(id));
        notificationIntent.putExtra("title", wTitle);
        notificationIntent.putExtra("from", "notification");
        notificationIntent.putExtra("image", wImage);
        // Only the exact string "true" yields true; "True", "1" or any other value gives false.
        // The key must be present, because equals is called on its value.
        if (wComment.equals("true")) {
            notificationIntent.putExtra("comment", true);

        } else {
            notificationIntent.putExtra("comment", false);
        }
        // Same rule as comment: only the exact string "true" yields true, and the key must be
        // present.
        if (wPremium.equals("true")) {
            notificationIntent.putExtra("premium", true);
        } else {
            notificationIntent.putExtra("premium", false);

        }
        // Same rule again: only the exact string "true" yields true, and the key must be present.
        if (wTrusted.equals("true")) {
            notificationIntent.putExtra("trusted", true);
        } else {
            notificationIntent.putExtra("trusted", false);

        }

        // These fields pass through as strings without any checks.
        notificationIntent.putExtra("wallpaper", wwallpaper);
        notificationIntent.putExtra("thumbnail", wThumbnail);
        notificationIntent.putExtra("color", wColor);
        notificationIntent.putExtra("resolution", wResolution);
        notificationIntent.putExtra("size", wSize);
        notificationIntent.putExtra("user", wUser);
        notificationIntent.putExtra("userimage", wUserImage);
        // Both comments and downloads go out as ints, so both keys must hold plain decimal
        // numbers. For example, "15" becomes 15, while "1.5k" or an empty value throws
        // NumberFormatException and no notification is posted.
        notificationIntent.putExtra("comments", Integer.parseInt(wComments));
        notificationIntent.putExtra("type", wType);
        notificationIntent.putExtra("extension", wExtenstion);
        notificationIntent.putExtra("downloads", Integer.parseInt(wdownloads));

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        int objectId = Integer.parseInt(id);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notifBuilder.setSmallIcon(R.drawable.logo);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        if (Icon != null) {
            notifBuilder.setLargeIcon(Icon);
        } else {
            notifBuilder.setLargeIcon(largeIcon);
        }
        if (imageIcon != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(imageIcon);
            notifBuilder.setStyle(bigPictureStyle);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent = stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(objectId, notifBuilder.build());
    }

    /**
     * Logs the refreshed token and registers it the same way FirebaseIDService does. The value
     * passed in is what reaches the server.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(TAG, "NOW " + s);
        sendTokenToServer(s);

    }

    private final static String TAG = "FCM Service";
    /**
     * All four notification types post to this one channel, so on Android O and later the user can
     * only mute them together. A new id here would register a separate channel beside the old one.
     */
    private final static String CHANNEL_ID = "my_channel_01";

    /**
     * Posts a notification that opens UserActivity for the user id, with the name and image as
     * extras. For example, type "user" with id "7" posts notification 7, and tapping it starts
     * UserActivity with id 7 behind MainActivity's parent chain.
     */
    public final void showUserNotification(String id, String title, String image, String icon, String message, String name, String userImage) {
        Bitmap imageIcon = downloadBitmap(image);
        Bitmap Icon = downloadBitmap(icon);
        Intent notificationIntent = new Intent(this, UserActivity.class);
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra("id", Integer.parseInt(id));
        notificationIntent.putExtra("name", name);
        notificationIntent.putExtra("image", userImage);
        notificationIntent.putExtra("from", "notification");
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        int objectId = Integer.parseInt(id);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        notifBuilder.setSmallIcon(R.drawable.logo);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) message);
        if (Icon != null) {
            notifBuilder.setLargeIcon(Icon);
        } else {
            notifBuilder.setLargeIcon(largeIcon);
        }
        if (imageIcon != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(imageIcon);
            notifBuilder.setStyle(bigPictureStyle);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent = stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(objectId, notifBuilder.build());
    }

    /**
     * Fetches the URL synchronously and decodes it into a Bitmap, returning null on any failure so
     * that callers can fall back. It blocks the calling thread for the whole transfer, which suits
     * onMessageReceived's background thread.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            // instrument wraps the connection for Firebase Performance Monitoring request tracing.
            // The cast below needs an http or https URL; any other scheme throws
            // ClassCastException, which the outer catch turns into null.
            URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            HttpURLConnection httpconn = (HttpURLConnection) conn;
            httpconn.setDoInput(true);
            httpconn.connect();
            // Try-with-resources closes the stream, and the finally disconnects even when decoding
            // fails. decodeStream itself returns null for data that is not an image.
            try (InputStream inputstream = httpconn.getInputStream()) {
                return BitmapFactory.decodeStream(inputstream);
            } finally {
                httpconn.disconnect();
            }
        } catch (Exception e) {
            // Reached for a null or malformed URL, a connection error, or an HTTP error status,
            // where getInputStream throws IOException.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Queues the registration asynchronously and returns at once. The callbacks only log, so a
     * failed registration is not retried here.
     */
    public final void sendTokenToServer(String token) {

        ApiClient.getClient().create(ApiService.class).registerToken(token).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A response without a body, such as an error status, logs nothing.
                if (response.body() != null) {
                    Log.e(TAG, "Alex : " + response.body().getMessage());

                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.e(TAG, "Alex : " + t.getMessage());
            }
        });
    }
}
