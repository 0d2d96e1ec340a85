/*
 * Retry action shown when the rating request got an unsuccessful HTTP response: a click calls
 * rateWallpaper again with the callback's stored rating.
 */
package com.lanralix.app.ui;

import android.view.View;

public class ResponseRetryClickListener implements View.OnClickListener {
    public final WallpaperRequestCallback callback;

    public ResponseRetryClickListener(WallpaperRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.activity.rateWallpaper(callback.rating);
    }
}
