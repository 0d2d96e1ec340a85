/*
 * Worker body for the daily wallpaper job. It delegates to WAlarm.setRandomWallpaper, and a false
 * answer shuts the schedule down.
 */
package com.lanralix.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanralix.app.services.WAlarm;

import app.prefs.AppStatusStore;

/**
 * The periodic work, tagged "auto", that MainActivity's daily-wallpaper dialog schedules: each run
 * sets a random downloaded wallpaper as the WAlarm alarm does. With nothing downloaded it cancels
 * the "auto" work and clears DAILY_WALL, as the alarm cancels itself.
 */
public class RefreshDataWorker extends Worker {

    public RefreshDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // true means a wallpaper was set; the periodic work then runs again at its next interval.
        if (WAlarm.setRandomWallpaper(getApplicationContext())) {
            return Result.success();
        }
        // Cancelling by tag stops later runs. Clearing DAILY_WALL afterwards keeps the stored
        // setting in step with there being no scheduled work.
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("auto");
        new AppStatusStore(getApplicationContext()).saveBoolean("DAILY_WALL", false);
        return Result.failure();
    }
}
