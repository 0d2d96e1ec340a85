/*
 * Checks how the stored subscription state drives the screens: buying through Go Pro with an
 * unpaid or a paid billing answer, what the drawer and toolbar show for each state, the ad rows
 * and banner in a category list, and when the consent form is built. Each test builds fresh
 * activities with Robolectric. It reads the outcome from AppStatusStore's "SUBSCRIBED" status,
 * menu item visibility, adapter view types and messages logged under one tag. A shared reset runs
 * before and after every test, so billing and consent state never carry over between tests.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.GoProActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.SplashActivity;

import app.prefs.AppStatusStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 10: Go Pro and the subscription state, the ads unsubscribed users see, and consent. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Log tag whose messages consentLogs collects. The consent form's opened event and the consent
     * status reached are read from these messages, not from the screen.
     */
    private static final String CONSENT_TAG = "MainActivity ----- : ";

    /**
     * Runs both before and after each test. Billing answers unsubscribed and consent is UNKNOWN,
     * so a test that subscribes cannot leave a later test seeing a paid user.
     */
    @Before
    @After
    public void unpaidStoreAndUnknownConsent() {
        BillingProcessor.setTestSubscribed(false);
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    @Test
    public void unpaidPurchaseLeavesSubscribedFalseAndGoProVisible() {
        AppTestSupport.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The stored status is a string, compared here as "FALSE" and later as "TRUE".
        assertEquals("FALSE", subscribed());

        // Opens Go Pro through the drawer's own menu action, then builds GoProActivity from the
        // intent MainActivity started.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_go_pro, 0);
        Intent toGoPro = shadowOf(main).getNextStartedActivity();
        GoProActivity goPro = Robolectric.buildActivity(GoProActivity.class, toGoPro).setup().get();
        idle();
        goPro.findViewById(R.id.text_view_go_pro).performClick();
        idle();
        assertEquals("FALSE", subscribed());
        // An unpaid purchase neither starts another screen nor closes Go Pro.
        assertNull(shadowOf(goPro).getNextStartedActivity());
        assertFalse(goPro.isFinishing());

        // A second MainActivity reads the stored state again. Go Pro stays offered in the drawer
        // and the toolbar, and the daily wallpaper item stays hidden.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Menu drawer = main.navigationView.getMenu();
        assertTrue(drawer.findItem(R.id.nav_go_pro).isVisible());
        assertFalse(drawer.findItem(R.id.daily_wallpaper).isVisible());
        assertTrue(toolbarMenu(main).findItem(R.id.action_pro).isVisible());
    }

    @Test
    public void paidPurchaseSubscribesRestartsThroughSplashAndHidesGoProAndAds() {
        AppTestSupport.prepare();
        // Set before Go Pro is built, so its purchase click gets a subscribed answer.
        BillingProcessor.setTestSubscribed(true);
        GoProActivity goPro = Robolectric.buildActivity(GoProActivity.class).setup().get();
        idle();
        goPro.findViewById(R.id.text_view_go_pro).performClick();
        idle();
        assertEquals("TRUE", subscribed());
        // A paid purchase starts SplashActivity, restarting the app, and finishes Go Pro.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(goPro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(goPro.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("TRUE", subscribed());
        Menu drawer = main.navigationView.getMenu();
        assertFalse(drawer.findItem(R.id.nav_go_pro).isVisible());
        assertTrue(drawer.findItem(R.id.daily_wallpaper).isVisible());
        assertFalse(toolbarMenu(main).findItem(R.id.action_pro).isVisible());
        // The daily wallpaper item is visible here and hidden in the unpaid test; its action shows
        // MainActivity's dailyWallpaperDialog.
        drawer.performIdentifierAction(R.id.daily_wallpaper, 0);
        assertTrue(main.dailyWallpaperDialog.isShowing());

        CategoryActivity category = openCategory();
        // For a subscriber the banner is GONE, no row has the ad view type and no native ad title
        // is bound.
        assertEquals(View.GONE, category.findViewById(R.id.adView).getVisibility());
        assertTrue(adRowPositions(category).isEmpty());
        assertTrue(AppTestSupport.texts(category.recyclerView, R.id.native_ad_title).isEmpty());
    }

    @Test
    public void unsubscribedListShowsAnAdRowAfterAdIntervalWallpapersAndTheBanner() {
        AppTestSupport.prepare();
        CategoryActivity category = openCategory();
        // With an interval of 8, the first ad row sits at position 8 and every ad row has
        // (position + 1) % 9 == 0, for example 8, 17, 26: eight wallpapers, then one ad.
        assertEquals(8, category.adInterval.intValue());
        List<Integer> adRows = adRowPositions(category);
        assertEquals(8, adRows.get(0).intValue());
        for (int position : adRows) {
            assertEquals(0, (position + 1) % 9);
        }
        // Scrolling to the first ad row gets it bound. Its native ad title is expected to read the
        // placement id string resource.
        category.recyclerView.scrollToPosition(8);
        idle();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(category.recyclerView, R.id.native_ad_title)
                .contains(category.getString(R.string.FACEBOOK_ADS_NATIVE_PLACEMENT_ID))));
        assertEquals(View.VISIBLE, category.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void consentFormIsBuiltAndShownOnlyWhileConsentIsUnknown() {
        AppTestSupport.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With consent UNKNOWN (set by the reset), the form is built and its opened event is
        // logged.
        assertNotNull(main.consentForm);
        assertTrue(consentLogs().contains("onConsentFormOpened"));

        // Logs are cleared so that only the second start's messages are checked.
        ShadowLog.clear();
        ConsentInformation.getInstance(main).setConsentStatus(ConsentStatus.PERSONALIZED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With PERSONALIZED already stored, the new MainActivity builds no form and logs the
        // status instead.
        assertNull(main.consentForm);
        List<String> logs = consentLogs();
        assertTrue(logs.contains("PERSONALIZED"));
        assertFalse(logs.contains("onConsentFormOpened"));
    }

    /** Opens a category as the category lists do (its id and title) and waits for its first page. */
    private static CategoryActivity openCategory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
        intent.putExtra("id", 1);
        intent.putExtra("title", "Mountains");
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // Waits for more than nine entries, so positions up to and past the first ad row at 8
        // exist before layout binds them.
        assertTrue(AppTestSupport.waitFor(() -> category.items.size() > 9));
        AppTestSupport.layout(category);
        return category;
    }

    /**
     * Collects the adapter positions whose view type is 5, the type these tests treat as an ad
     * row; an empty result means the list has no ad rows.
     */
    private static List<Integer> adRowPositions(CategoryActivity category) {
        RecyclerView.Adapter<?> adapter = category.recyclerView.getAdapter();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 5) {
                positions.add(i);
            }
        }
        return positions;
    }

    private static Menu toolbarMenu(MainActivity main) {
        // Toolbar items such as action_pro are read from the Toolbar view's own menu.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Reads the "SUBSCRIBED" status through a new AppStatusStore on the application context, so it
     * sees what the screens saved.
     */
    private static String subscribed() {
        return new AppStatusStore(RuntimeEnvironment.getApplication()).getStatus("SUBSCRIBED");
    }

    /**
     * Keeps only the message text of each entry logged under CONSENT_TAG.
     */
    private static List<String> consentLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CONSENT_TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Advances the main looper's clock by one second, so work the screens posted or delayed runs
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
