/*
 * A one-screen page viewer: onCreate loads the policy address from resources into the WebView, and
 * the action bar's up arrow closes the screen instead of navigating to a parent.
 */
package com.lanralix.app.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanralix.app.R;

/**
 * Shows the privacy policy page (R.string.policy_privacy_url) in a WebView.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView policyWebView = findViewById(R.id.web_view_policy);
        // Links open inside this screen rather than in a browser.
        policyWebView.setWebViewClient(new WebViewClient());
        policyWebView.loadUrl(getString(R.string.policy_privacy_url));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes, which returns to whatever screen started this one; other
        // items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
