/*
 * Screen that turns a typed name into an account. login checks the name, derives a username and
 * sends both to register. On a 200 code, saveAccount copies the reply's values into AppStatusStore
 * and the screen closes. The progress dialog is shown before the request and dismissed in both
 * callbacks, so every way out of the request hides it. ApiClient delivers callbacks on the main
 * thread, which lets them touch dialogs and toasts directly.
 */
package com.lanralix.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanralix.app.R;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;

import app.model.ApiResponse;
import app.prefs.AppStatusStore;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign in with Google or Facebook. The sign-in services are not part of this build: the typed name
 * stands in for the account they would return, and is registered with the server, which answers
 * with the account's values.
 */
public class LoginActivity extends AppCompatActivity {

    public EditText nameEditText;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameEditText = (EditText) findViewById(R.id.edit_text_login_name);
        Button googleButton = (Button) findViewById(R.id.button_login_google);
        Button facebookButton = (Button) findViewById(R.id.button_login_facebook);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type string goes to the server as the account type and comes back as
                // TYPE_USER.
                login("google");
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login("facebook");
            }
        });
    }

    /**
     * Registers the typed name under the given account type and stores what the server returns.
     */
    public void login(final String type) {
        String name = nameEditText.getText().toString().trim();
        // trim runs first, so a name made only of spaces counts as empty and no request is sent.
        if (name.isEmpty()) {
            Toasty.error(LoginActivity.this, getResources().getString(R.string.login_name_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Lower-cases the name and removes all whitespace, so "Ann Lee" becomes "annlee". Names
        // that differ only in case or spacing map to the same username, and so to the same server
        // user.
        String username = name.toLowerCase().replaceAll("\\s+", "");
        // Indeterminate; the dialog is kept in a field so both callbacks can dismiss it.
        progressDialog = ProgressDialog.show(LoginActivity.this, null, getResources().getString(R.string.operation_progress), true);
        ApiClient.getClient().create(ApiService.class)
                .register(name, username, username, type, "")
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        progressDialog.dismiss();
                        // Both checks are needed: a non-2xx answer has no parsed body, and a 2xx
                        // answer can still carry a code other than 200.
                        if (response.isSuccessful() && response.body().getCode() == 200) {
                            saveAccount(response.body());
                            // Uses the application context because finish follows at once and the
                            // toast has to outlive this activity.
                            Toasty.success(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toasty.error(LoginActivity.this, getResources().getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        // Reached on network errors and on replies that cannot be parsed; it shows
                        // the same message as a refused reply.
                        Toasty.error(LoginActivity.this, getResources().getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Stores the returned values under the keys the app reads, then marks the user logged in.
     */
    public void saveAccount(ApiResponse account) {
        AppStatusStore store = new AppStatusStore(getApplicationContext());
        // Names not matched below are ignored, and a name repeated in the reply keeps its last
        // value.
        for (int i = 0; i < account.getValues().size(); i++) {
            String name = account.getValues().get(i).getName();
            String value = account.getValues().get(i).getValue();
            if (name.equals("id")) store.saveString("ID_USER", value);
            if (name.equals("salt")) store.saveString("SALT_USER", value);
            if (name.equals("token")) store.saveString("TOKEN_USER", value);
            if (name.equals("name")) store.saveString("NAME_USER", value);
            if (name.equals("type")) store.saveString("TYPE_USER", value);
            if (name.equals("username")) store.saveString("USERN_USER", value);
            if (name.equals("image")) store.saveString("IMAGE_USER", value);
        }
        // Written last, after all account values, so LOGGED reads "TRUE" only once they are
        // stored; it is a string, read back with getStatus.
        store.saveString("LOGGED", "TRUE");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Treats the toolbar's up arrow like the back key, then plays the slide animations
            // instead of the default transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
