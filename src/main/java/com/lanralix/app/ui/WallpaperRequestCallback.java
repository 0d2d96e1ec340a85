package com.lanralix.app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.lanralix.app.R;
import app.model.ApiResponse;

import p.b_2;
import p.d_2;
import p.l_2;

/**
 * Callback for a rating request. It keeps the rating so either retry listener can resend the same
 * value.
 */
public class WallpaperRequestCallback implements d_2<ApiResponse> {
    public final WallpaperActivity activity;
    public final float rating;

    public WallpaperRequestCallback(WallpaperActivity activity, float rating) {
        this.activity = activity;
        this.rating = rating;
    }

    @Override
    public void a(b_2<ApiResponse> call, Throwable t) {
        Snackbar snackbar = Snackbar
                .a(WallpaperActivity.getRootView(activity), activity.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                .a(activity.getResources().getString(R.string.retry), new ConnectionRetryClickListener(this));
        snackbar.f(Color.RED);
        View sbView = snackbar.g();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.l();
    }

    @Override
    public void a(b_2<ApiResponse> call, l_2<ApiResponse> response) {
        // Shows the server's message and reloads the rating so the display reflects the new vote.
        if (response.b()) {
            int code = response.a().getCode();
            i.a.a.d_2.c(activity, response.a().getMessage(), Toast.LENGTH_SHORT).show();
            activity.loadRating();
        } else {
            // An unsuccessful response gets the same snackbar and retry as a network failure.
            Snackbar snackbar = Snackbar
                    .a(WallpaperActivity.getRootView(activity), activity.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                    .a(activity.getResources().getString(R.string.retry), new ResponseRetryClickListener(this));
            snackbar.f(Color.RED);
            View sbView = snackbar.g();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.l();
        }
    }
}
