/*
 * Short-lived started service that hands scheduling to WAlarm and ends within the same start
 * command.
 */
package com.lanralix.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the auto-wallpaper switch in SettingsActivity: schedules the WAlarm alarm for the
 * stored autoWallpaperTime, then stops itself.
 */
public class AutoWallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WAlarm wAlarm = new WAlarm();
        wAlarm.scheduleAlarm(this);
        // With startId, stopSelf stops the service only if no later start request has arrived.
        // START_NOT_STICKY means the system does not restart it after killing it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
