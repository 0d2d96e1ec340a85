/*
 * When the send button is pressed, builds a mailto intent from the trimmed text of the message
 * field, with the app name as subject. Failures are reported with Toasty error toasts and leave
 * the typed text in place.
 */
package com.lanralix.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanralix.app.R;

import es.dmoral.toasty.Toasty;

/**
 * Contact screen: the written message is handed to an e-mail app, addressed to
 * R.string.support_email. An empty message is refused.
 */
public class SupportActivity extends AppCompatActivity {

    public EditText messageEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messageEditText = findViewById(R.id.edit_text_support_message);
        Button sendButton = findViewById(R.id.button_support_send);
        sendButton.setOnClickListener(v -> sendMessage());
    }

    public final void sendMessage() {
        // Trimmed first, so a message of only spaces or newlines counts as empty and is not sent.
        String message = messageEditText.getText().toString().trim();
        if (message.isEmpty()) {
            Toasty.error(this, getString(R.string.support_message_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto: URI limits the candidates to apps that handle e-mail
        // addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // When no app handles the intent, startActivity throws; the user gets a toast and the
        // screen stays open.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toasty.error(this, getString(R.string.support_no_mail_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
