/*
 * Checks how the user enters the app, and MainActivity's drawer, toolbar items and back key, plus
 * SupportActivity and PolicyActivity. Each test reads what a screen started from Robolectric's
 * started-activity queue, where each getNextStartedActivity call removes one intent, and reads
 * dialogs through ShadowDialog. startMain builds MainActivity after prepare() and advances the
 * looper one second. selectDrawerItem and settlesClosed step the drawer's slide by hand, and
 * clickPromptButton opens the rate prompt with back and presses one button. Flags saved through
 * AppStatusStore, such as LOGGED and NOT_RATE, last for the rest of a test and change what later
 * screens do.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanralix.app.ui.GoProActivity;
import com.lanralix.app.ui.IntroActivity;
import com.lanralix.app.ui.LoginActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.PermissionActivity;
import com.lanralix.app.ui.PolicyActivity;
import com.lanralix.app.ui.SearchActivity;
import com.lanralix.app.ui.SettingsActivity;
import com.lanralix.app.ui.SupportActivity;
import com.lanralix.app.ui.UploadActivity;

import app.prefs.AppStatusStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 12: the way in, MainActivity's drawer, toolbar and back key, SupportActivity, PolicyActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The store-page address for the app's package, expected at the end of the share text and as
     * the rate fallback.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.lanralix.app";

    @Test
    public void introSlideTapsAdvanceThenLeadThroughPermissionToMain() {
        AppTestSupport.prepare();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppTestSupport.layout(intro);
        ViewPager pager = intro.findViewById(R.id.view_pager_slide);
        // The first tap moves from slide 0 to slide 1 and starts nothing; the second tap, on the
        // last slide, leaves the intro.
        tap(pager);
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // The last slide leaves like skip: storage is not granted, so PermissionActivity comes next.
        tap(pager);
        Intent toPermission = shadowOf(intro).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), toPermission.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, toPermission).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        shadowOf(permission).getNextStartedActivity(); // the system's permission prompt
        // With the prompt's intent removed, nothing else has been started, so the screen is
        // waiting for the result.
        assertNull(shadowOf(permission).getNextStartedActivity());

        // A refusal stays on the screen; granting both opens MainActivity.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertNull(shadowOf(permission).getNextStartedActivity());
        // Both permissions are also granted on the application before {0, 0} is reported, so the
        // permission state and the reported result agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(MainActivity.class.getName(),
                shadowOf(permission).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permission.isFinishing());
    }

    /**
     * Each item is selected with the drawer opened afresh. Share must start a chooser wrapping
     * ACTION_SEND, and rate a market VIEW intent. Upload leads to LoginActivity until LOGGED=TRUE
     * is saved, then to UploadActivity. Exit starts nothing and finishes MainActivity.
     */
    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        MainActivity main = startMain();
        assertStarts(SettingsActivity.class, selectDrawerItem(main, R.id.nav_settings));
        assertStarts(SupportActivity.class, selectDrawerItem(main, R.id.nav_help));
        assertStarts(PolicyActivity.class, selectDrawerItem(main, R.id.nav_policy));
        assertStarts(GoProActivity.class, selectDrawerItem(main, R.id.nav_go_pro));

        Intent chooser = selectDrawerItem(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_PAGE));

        Intent rate = selectDrawerItem(main, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lanralix.app", rate.getDataString());

        // Upload: the login gate first, then the upload screen once logged in.
        assertStarts(LoginActivity.class, selectDrawerItem(main, R.id.nav_upload));
        // loginRequested is a field on MainActivity, read directly to confirm that the gate was
        // raised.
        assertTrue(main.loginRequested);
        new AppStatusStore(main).saveString("LOGGED", "TRUE");
        assertStarts(UploadActivity.class, selectDrawerItem(main, R.id.nav_upload));

        assertNull(selectDrawerItem(main, R.id.nav_exit));
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateFallsBackToTheStorePageWhenNothingHandlesMarketLinks() {
        MainActivity main = startMain();
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, Robolectric refuses to start an intent that nothing resolves.
        // The web page is the only one given a handler, so the market link has none and rate must
        // fall back.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);

        Intent rate = selectDrawerItem(main, R.id.nav_rate);
        assertEquals(STORE_PAGE, rate.getDataString());
        // Nothing else is queued after the web page intent, so rate started only that one.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchItemOpensSearchViewAndSubmittedQueryOpensSearchActivity() {
        MainActivity main = startMain();
        // searchView is MainActivity's field; it stays hidden until the toolbar's search item
        // expands it.
        assertFalse(main.searchView.isShown());
        toolbar(main).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(main.searchView.isShown());

        EditText field = main.searchView.findViewWithTag("search_src_text");
        field.setText("forest");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertStarts(SearchActivity.class, search);
        assertEquals("forest", search.getStringExtra("query"));

        // A result handed back to the screen, as voice search's is, goes past billing's check.
        main.onActivityResult(9999, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void proItemShowsTheSubscribeDialogLeadingToGoPro() {
        MainActivity main = startMain();
        // With nothing saved in the store, the pro item is visible. Its dialog's text_view_go_pro
        // click must both dismiss the dialog and start GoProActivity.
        assertTrue(toolbar(main).getMenu().findItem(R.id.action_pro).isVisible());
        toolbar(main).getMenu().performIdentifierAction(R.id.action_pro, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.text_view_go_pro).performClick();
        assertFalse(dialog.isShowing());
        assertStarts(GoProActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backClosesSearchViewThenDrawerThenShowsRatePrompt() {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        toolbar(main).getMenu().performIdentifierAction(R.id.action_search, 0);
        // false opens the drawer without animation, so it is open at once and the first back finds
        // both the search view and the drawer open.
        drawer.openDrawer(GravityCompat.START, false);

        main.onBackPressed();
        assertFalse(main.searchView.isShown());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        main.onBackPressed();
        // Closing animates, so settlesClosed steps it; the prompt must not appear on this back,
        // only on the next.
        assertTrue(settlesClosed(drawer));
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog && prompt.isShowing());
        // The third back only shows the prompt; the screen stays until one of its buttons is
        // pressed.
        assertFalse(main.isFinishing());
    }

    @Test
    public void ratePromptChoices() {
        AppTestSupport.prepare();
        AppStatusStore store = new AppStatusStore(RuntimeEnvironment.getApplication());

        // Rate Now stores NOT_RATE, opens the store page and leaves.
        MainActivity main = startMain();
        clickPromptButton(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("TRUE", store.getStatus("NOT_RATE"));
        assertEquals("market://details?id=com.lanralix.app",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());

        // Later stores nothing and leaves.
        store.remove("NOT_RATE");
        main = startMain();
        clickPromptButton(main, DialogInterface.BUTTON_NEGATIVE);
        // Passes for any stored value other than "TRUE".
        assertFalse(store.getStatus("NOT_RATE").equals("TRUE"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());

        // Don't ask again stores NOT_RATE without the store page; the next back leaves with no prompt.
        main = startMain();
        clickPromptButton(main, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("TRUE", store.getStatus("NOT_RATE"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Clears the latest dialog, so the null check below sees only what the last MainActivity
        // shows.
        ShadowDialog.reset();
        main = startMain();
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void supportSendsTheMessageToAMailAppAndRefusesAnEmptyOne() {
        AppTestSupport.prepare();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        EditText message = support.findViewById(R.id.edit_text_support_message);
        View send = support.findViewById(R.id.button_support_send);

        // A message of spaces only counts as empty: no intent is started and the empty-message
        // toast appears.
        message.setText("  ");
        send.performClick();
        assertNull(shadowOf(support).getNextStartedActivity());
        assertEquals(support.getString(R.string.support_message_empty), ShadowToast.getTextOfLatestToast());

        message.setText("The upload button does nothing");
        send.performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is support_email in a mailto: URI, and the message goes unchanged into
        // EXTRA_TEXT.
        assertEquals("mailto:" + support.getString(R.string.support_email), mail.getDataString());
        assertEquals("The upload button does nothing", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void policyShowsThePrivacyPolicyPage() {
        AppTestSupport.prepare();
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        WebView webView = policy.findViewById(R.id.web_view_policy);
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        assertEquals(policy.getString(R.string.policy_privacy_url), shadowOf(webView).getLastLoadedUrl());
    }

    private static MainActivity startMain() {
        AppTestSupport.prepare();
        // Built with Robolectric's default intent and no layout; idling afterwards runs work
        // posted during startup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static Toolbar toolbar(MainActivity main) {
        return main.findViewById(R.id.toolbar);
    }

    /** Opens the drawer, selects the item, checks the drawer closed; returns what it started. */
    private static Intent selectDrawerItem(MainActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // performIdentifierAction returns true only when the item exists and was handled; the
        // drawer must then close by itself.
        assertTrue(main.navigationView.getMenu().performIdentifierAction(itemId, 0));
        assertTrue(settlesClosed(drawer));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the drawer's slide frame by frame (nothing draws here); true once it has closed. */
    private static boolean settlesClosed(DrawerLayout drawer) {
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // At most 100 frames of 16 ms, about 1.6 s of looper time. computeScroll is what a
            // draw pass would call to move the slide forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    private static void clickPromptButton(MainActivity main, int which) {
        // Back opens the prompt only when the search view and drawer are closed and NOT_RATE is
        // not "TRUE", as on a freshly started MainActivity.
        main.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        prompt.getButton(which).performClick();
        // Idling lets the button's dismissal and any start it triggers finish before the checks
        // run.
        idle();
        assertFalse(prompt.isShowing());
    }

    private static void assertStarts(Class<? extends Activity> expected, Intent started) {
        assertNotNull(started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Down and up land at the same point (100, 100) 50 ms apart, so the pager sees a short
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock one second, running everything due in that window,
        // including delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
