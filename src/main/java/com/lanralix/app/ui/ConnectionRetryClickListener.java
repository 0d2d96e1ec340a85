/*
 * Retry action for a failed rating request's snackbar: a click calls rateWallpaper again with the
 * rating that the callback stored.
 */
package com.lanralix.app.ui;

import android.view.View;

public class ConnectionRetryClickListener implements View.OnClickListener {
    public final WallpaperRequestCallback callback;

    public ConnectionRetryClickListener(WallpaperRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.activity.rateWallpaper(callback.rating);
    }
}
