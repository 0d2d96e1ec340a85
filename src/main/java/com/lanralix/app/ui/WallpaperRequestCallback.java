/*
 * Retrofit callback for a rating request that keeps the activity and the rating it sent, so either
 * retry path can resend the same value. On success it toasts the server's message and reloads the
 * rating. A transport failure or an unsuccessful HTTP response shows an indefinite snackbar whose
 * Retry calls rateWallpaper again.
 */
package com.lanralix.app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.lanralix.app.R;
import app.model.ApiResponse;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperRequestCallback implements Callback<ApiResponse> {
    /**
     * Source of resources and the root view, and target of the retry and reload calls.
     */
    public final WallpaperActivity activity;
    /**
     * Value that both retry listeners pass to rateWallpaper again.
     */
    public final float rating;

    public WallpaperRequestCallback(WallpaperActivity activity, float rating) {
        this.activity = activity;
        this.rating = rating;
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {
        Snackbar snackbar = Snackbar
                .make(WallpaperActivity.getRootView(activity), activity.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getResources().getString(R.string.retry), new ConnectionRetryClickListener(this));
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        // HTTP 2xx: the server's message is shown and loadRating refreshes the displayed rating;
        // any other status gets the retry snackbar.
        if (response.isSuccessful()) {
            int code = response.body().getCode();
            Toasty.success(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
            activity.loadRating();
        } else {
            Snackbar snackbar = Snackbar
                    .make(WallpaperActivity.getRootView(activity), activity.getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                    .setAction(activity.getResources().getString(R.string.retry), new ResponseRetryClickListener(this));
            snackbar.setActionTextColor(Color.RED);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }
}
