/*
 * Gates entry to MainActivity on two storage permissions. onCreate checks them with storageGranted
 * and either moves straight on or asks the system at once. The system's answer comes back through
 * onRequestPermissionsResult, which moves on only when every entry is granted. The allow button
 * repeats the same request, so a refusal leaves the screen waiting instead of closing it. openMain
 * is the single exit and always finishes this activity.
 */
package com.lanralix.app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanralix.app.R;

/**
 * Asks for storage read and write access, which downloads and auto wallpapers need. Once both are
 * granted (or already were) it opens MainActivity and finishes; after a refusal the allow button
 * asks again.
 */
public class PermissionActivity extends AppCompatActivity
{
    /**
     * Passed with both requests; the result handler never compares it, because this activity makes
     * no other permission request.
     */
    private static final int REQUEST_STORAGE = 100;

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Button allowButton = (Button)findViewById(R.id.button_permission_allow);
        allowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityCompat.requestPermissions(PermissionActivity.this, STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        });

        if (storageGranted())
        {
            openMain();
        }
        else
        {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array arrives when the request was interrupted; it is treated like a
        // refusal and the screen stays.
        if (grantResults.length == 0)
        {
            return;
        }
        // One denied entry is enough to stay here, for example read granted but write denied.
        for (int grantResult : grantResults)
        {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
        }
        openMain();
    }

    private boolean storageGranted()
    {
        for (String permission : STORAGE_PERMISSIONS)
        {
            // Both must be granted; the first one that is not ends the check with false.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    private void openMain()
    {
        startActivity(new Intent(PermissionActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }
}
