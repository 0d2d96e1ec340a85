/*
 * Sends a refreshed push registration token to the server through the app's Retrofit ApiService,
 * then logs the server's message or the failure reason.
 */
package com.lanralix.app.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs the current instance token, then sends the value passed to onNewToken to the server.
 */
public class FirebaseIDService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseIDService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token read here is only logged. The server receives the value Firebase passed in as
        // s.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "NOW " + refreshedToken);
        sendTokenToServer(s);
    }

    public final void sendTokenToServer(String token) {

        // The call is queued and returns at once, so onNewToken finishes before any reply arrives.
        // Nothing retries a failed registration.
        ApiClient.getClient().create(ApiService.class).registerToken(token).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A null result from response.body() is ignored.
                if (response.body() != null) {
                    Log.e(TAG, "Alex : " + response.body().getMessage());
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network errors and replies that cannot be read land here and are only logged.
                Log.e(TAG, "Alex : " + t.getMessage());
            }
        });
    }
}
