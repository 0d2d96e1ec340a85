/*
 * Walks the app's start as one run under Robolectric. Each screen is built from the intent the
 * previous one started, so the splash screen's timed hand-off, the intro's skip button and the
 * main screen's first load are checked in that order. Storage permissions are granted before any
 * screen exists. The run ends by printing the Latest list's wallpaper titles and checking that the
 * tab bar is on screen.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.ui.IntroActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The app's start: SplashActivity, IntroActivity (skip, storage granted), then MainActivity with
 * its seven tabs and the Latest tab's wallpapers from the server stand-in. The README's start
 * command runs this test and prints what the first tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsThroughIntroToMainShowingLatestWallpapers() {
        AppTestSupport.prepare();
        // Granted before any screen is built, so neither the intro nor the main screen meets a
        // storage permission that is not yet held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds, which runs the splash screen's delayed
        // start of the next screen. If the delay is longer than that, no intent has been started,
        // toIntro is null and the next check throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toIntro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        intro.findViewById(R.id.linear_layout_skip).performClick();
        Intent toMain = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(7, main.pagerAdapter.getCount());
        assertEquals("Latest", main.getSupportActionBar().getTitle());
        AppTestSupport.layout(main);
        RecyclerView latest = main.findViewById(R.id.recycle_view_home_fragment);
        // Polls until the Latest list has an adapter with more than three rows. The second layout
        // then binds those rows so their title views can be read.
        assertTrue(AppTestSupport.waitFor(() -> latest.getAdapter() != null
                && latest.getAdapter().getItemCount() > 3));
        AppTestSupport.layout(main);

        List<String> titles = AppTestSupport.texts(latest, R.id.text_view_wallpaper_item_title);
        assertFalse(titles.isEmpty());
        System.out.println("Latest tab shows " + titles.size() + " wallpapers from the server stand-in:");
        for (String title : titles) {
            System.out.println("  " + title);
        }
        View tabBar = main.findViewById(R.id.ntb_horizontal);
        assertTrue(tabBar.isShown());
    }
}
