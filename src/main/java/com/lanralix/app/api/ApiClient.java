/*
 * Lazily builds one shared Retrofit on first use and hands that same instance to every caller, who
 * create ApiService from it. handleResponse is a shared error toast for answers that arrived but
 * were not successful.
 */
package com.lanralix.app.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanralix.app.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit the app talks to its server with. The server's base URL comes from the system
 * property "lanralix.api.url" (default http://localhost:8080/api/), read when the client is first
 * built. Callbacks run on the main looper.
 */
public class ApiClient {

    private static Retrofit retrofit;

    /**
     * synchronized so that two threads making the first call at once cannot build two clients;
     * later calls just return the stored one.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Connecting may take up to 30 seconds, and reading and writing up to 60 each, which
            // leaves room for large image uploads.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            // Posting callbacks to the main looper lets onResponse and onFailure touch views
            // directly.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("lanralix.api.url", "http://localhost:8080/api/"))
                    .client(okHttpClient)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Tells the user with a toast when the server answered with an error; does nothing otherwise.
     */
    public static void handleResponse(Activity activity, Response response) {
        // isSuccessful is true for codes 200 to 299. Any other code, such as 404 or 500, shows the
        // no_connexion text followed by the code in brackets.
        if (!response.isSuccessful()) {
            Toast.makeText(activity, activity.getString(R.string.no_connexion) + " (" + response.code() + ")", Toast.LENGTH_SHORT).show();
        }
    }
}
