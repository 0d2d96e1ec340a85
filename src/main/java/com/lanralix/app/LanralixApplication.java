/*
 * Application subclass whose only job is to have WorkManager initialised before any activity or
 * worker asks for its instance.
 */
package com.lanralix.app;

import android.app.Application;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

/**
 * Starts WorkManager, which MainActivity's daily-wallpaper dialog and RefreshDataWorker use, the
 * way the manifest's start-up provider does on a device. Robolectric, the app's host, creates a
 * manifest's content providers only when something first resolves them, so that provider never
 * runs here. AppInitializer runs each initializer once per process, so where the provider has
 * already run, this does nothing.
 */
public class LanralixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run in onCreate, before any WorkManager.getInstance call, because getInstance
        // throws when WorkManager has not been initialised.
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
    }
}
