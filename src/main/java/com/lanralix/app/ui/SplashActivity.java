/*
 * Waits through the main thread's Handler instead of a blocking sleep, so the layout draws during
 * the pause; the posted Runnable then starts IntroActivity with the enter and exit animations.
 */
package com.lanralix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lanralix.app.R;

/**
 * Launcher screen. Shows the logo for a moment, then opens IntroActivity and finishes, so going
 * back never returns here.
 */
public class SplashActivity extends AppCompatActivity
{
    /**
     * Delay in milliseconds before the posted Runnable runs: 1500 means 1.5 seconds.
     */
    private static final long SPLASH_DELAY_MS = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            }
        }, SPLASH_DELAY_MS);
    }
}
