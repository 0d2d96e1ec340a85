package com.lanralix.app.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.lanralix.app.R;

import app.prefs.AppStatusStore;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

/**
 * Each alarm sets a random file from the download folder as the wallpaper. With no folder or no
 * files, it cancels itself and clears DAILY_WALL.
 */
public class WAlarm extends BroadcastReceiver {


    public AppStatusStore prefs;

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, WAlarm.class);
        // This cancels only because it matches the scheduled PendingIntent: same receiver and
        // request code 0. Intent flags take no part in matching.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);


    }

    public void scheduleAlarm(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent(context, WAlarm.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);


        AppStatusStore prefs = new AppStatusStore(context.getApplicationContext());
        Log.e("Intent is", "is " + prefs.readInt("autoWallpaperTime"));

        // Intervals: 0 is 3,600,000 ms, 1 is 86,400,000 ms, and 2 is 604,800,000 ms, still under
        // the int limit of 2,147,483,647. Other values schedule nothing. The first alarm fires
        // right away.
        if (prefs.readInt("autoWallpaperTime") == 0) {
            if (am != null) //every hour
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60, pendingIntent);
        } else if (prefs.readInt("autoWallpaperTime") == 1) {
            if (am != null)  //every 24 hours
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60 * 24, pendingIntent);

        } else if (prefs.readInt("autoWallpaperTime") == 2) {
            if (am != null)  //every 7 days
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent);

        }


    }


    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    ":wallpaper_alarm");
            // The timeout only bounds this lock; it is released once the work below is done.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }


        prefs = new AppStatusStore(context.getApplicationContext());

        // Returning here skips the shutdown, even when setting the wallpaper failed.
        if (setRandomWallpaper(context)) {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            return;
        }

        cancelAlarm(context);
        Toasty.error(context, "Download some wallpapers before enabling auto wallpapers!", Toast.LENGTH_SHORT).show();
        prefs.saveBoolean("DAILY_WALL", false);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();

    }

    /**
     * Sets a random file from the download folder as the home, lock or both wallpapers, by the
     * stored autoWallpaperOption. Returns false, having set nothing, when there is no folder or no
     * files. The alarm and RefreshDataWorker both run this.
     */
    public static boolean setRandomWallpaper(Context context) {
        AppStatusStore prefs = new AppStatusStore(context.getApplicationContext());

        // The folder name is appended with no separator, so DownloadFolder must begin with one.
        File wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + context.getString(R.string.DownloadFolder));


        File[] files = wallpaperDirectory.listFiles();
        Log.e("Check", "is " + (files != null ? files.length : 0));
        // A missing folder gives null and goes straight to the false below.
        if (files != null) {
            try {


                Bitmap bitmap;
                int v = new Random().nextInt(files.length);
                BitmapFactory.Options opt = new BitmapFactory.Options();
// Get the bitmap of a randomly picked downloaded wallpaper
                Bitmap decoded = BitmapFactory.decodeFile(files[v].getAbsolutePath(), opt);
                // A file that does not decode sets nothing this time, like a failed set below.
                if (decoded == null) return true;
                bitmap = Bitmap.createBitmap(decoded);
// Actually set the wallpaper
                WallpaperManager wm = WallpaperManager.getInstance(context.getApplicationContext());
                // Both steps evaluate to 1.0.
                wm.setWallpaperOffsetSteps(1 / (float) (1.0), 1 / (float) (1.0));
                try {
                    // 0 uses the one-argument setBitmap. 1 sets home only and 2 lock only; both do
                    // nothing below API 24.
                    if (prefs.readInt("autoWallpaperOption") == 0) {

                        wm.setBitmap(
                                bitmap);
                    } else if (prefs.readInt("autoWallpaperOption") == 1) {


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            wm.setBitmap(
                                    bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                        }
                    } else if (prefs.readInt("autoWallpaperOption") == 2) {


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            wm.setBitmap(
                                    bitmap, null, true, WallpaperManager.FLAG_LOCK);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("CHN", Calendar.getInstance().getTime().toString());
                return true;
            } catch (IllegalArgumentException e) {
                // An empty folder lands here and reports nothing set
            }
        }
        return false;
    }
}
