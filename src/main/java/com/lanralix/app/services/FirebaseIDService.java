package com.lanralix.app.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.lanralix.core.api.ApiClient;
import com.lanralix.core.api.ApiService;
import app.model.ApiResponse;

import p.b_2;
import p.d_2;
import p.l_2;

/**
 * Logs the current instance token, then sends the value passed to b to the server.
 */
public class FirebaseIDService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseIDService";

    @Override
    public void b(String s) {
        super.b(s);
        String refreshedToken = FirebaseInstanceId.getInstance().c();
        Log.e(TAG, "NOW " + refreshedToken);
        // The argument s is what gets registered; refreshedToken is only logged.
        sendTokenToServer(s);
    }

    public final void sendTokenToServer(String token) {

        ApiClient.getClient().a(ApiService.class).registerToken(token).a(new d_2<ApiResponse>() {
            @Override
            public void a(b_2<ApiResponse> call, l_2<ApiResponse> response) {
                // A null result from response.a() is ignored.
                if (response.a() != null) {
                    Log.e(TAG, "Alex : " + response.a().getMessage());
                }

            }

            @Override
            public void a(b_2<ApiResponse> call, Throwable t) {
                Log.e(TAG, "Alex : " + t.getMessage());
            }
        });
    }
}
