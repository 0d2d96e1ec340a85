/*
 * Runs the app's account flows under Robolectric: signing in through LoginActivity, signing out
 * from the drawer header, the Me and Follow tabs, and UserActivity profiles with their follow
 * button and follower and following dialogs. Tests drive the UI with clicks and explicit layout
 * passes, then compare what is shown with answers fetched straight from ApiService and formatted
 * by MeFragment.formatCount, as the screens show them. Network results arrive asynchronously, so
 * checks on them are polled with AppTestSupport.waitFor. Names get a time-based suffix so that
 * each run registers a new account on the shared server.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import com.lanralix.app.ui.ColorActivity;
import com.lanralix.app.ui.LoginActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.UserActivity;
import com.lanralix.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import app.adapter.WallpaperAdapter;
import app.follow.MeFragment;
import app.model.ApiResponse;
import app.model.Publisher;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;

/** Issue 7: login, logout, the Me tab, user profiles; and the Follow tab of issue 5. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Keys that logout must blank; "LOGGED" is checked on its own beside them.
     */
    private static final String[] ACCOUNT_KEYS = {"ID_USER", "SALT_USER", "TOKEN_USER", "NAME_USER",
            "TYPE_USER", "USERN_USER", "IMAGE_USER"};

    @Test
    public void loginFromDrawerHeaderStoresAccountAndRefreshesHeaderFollowAndMeTabs() throws Exception {
        AppTestSupport.prepare();
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        // Before login the header shows the login prompt and the Me tab shows its guest layout.
        assertEquals("Please login", activity.navUserNameView.getText().toString());
        assertEquals(View.VISIBLE, activity.meFragment.getView().findViewById(R.id.linear_layout_me_fragment_me).getVisibility());

        // The click only fires an intent; loginFrom picks it up and completes the sign-in.
        activity.loginButton.performClick();
        String name = unique("Nora Quill");
        loginFrom(main, name, R.id.button_login_google, () -> { });

        AppStatusStore store = store();
        // The id must be digits only, since later steps pass it to Integer.parseInt.
        assertTrue(store.getStatus("ID_USER").matches("\\d+"));
        assertFalse(store.getStatus("SALT_USER").isEmpty());
        assertFalse(store.getStatus("TOKEN_USER").isEmpty());
        assertEquals(name, store.getStatus("NAME_USER"));
        assertEquals("google", store.getStatus("TYPE_USER"));
        // The username is the name lowercased with spaces removed: "Nora Quill 21i3v9" becomes
        // "noraquill21i3v9".
        assertEquals(name.toLowerCase().replace(" ", ""), store.getStatus("USERN_USER"));
        assertTrue(store.getStatus("IMAGE_USER").startsWith("http"));
        assertEquals("TRUE", store.getStatus("LOGGED"));

        assertEquals(name, activity.navUserNameView.getText().toString());
        assertEquals(View.VISIBLE, activity.logoutButton.getVisibility());
        assertEquals(View.GONE, activity.loginButton.getVisibility());
        assertFalse(activity.loginRequested);
        View me = activity.meFragment.getView();
        View follow = activity.mainFragment.getView();
        assertEquals(View.GONE, me.findViewById(R.id.linear_layout_me_fragment_me).getVisibility());
        assertEquals(name, ((TextView) me.findViewById(R.id.text_view_profile_me_fragment)).getText().toString());
        assertEquals(View.GONE, follow.findViewById(R.id.linear_layout_follow_fragment_me).getVisibility());
        // A new account has no wallpapers and follows nobody: both tabs load and show their empty image.
        assertTrue(AppTestSupport.waitFor(() -> me.findViewById(R.id.image_view_empty).getVisibility() == View.VISIBLE
                && follow.findViewById(R.id.imageView_empty_follow).getVisibility() == View.VISIBLE));
    }

    @Test
    public void loginRefusesBlankNameAndFacebookSignInShowsFacebookIcon() {
        AppTestSupport.prepare();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_login_name)).setText("   ");
        login.findViewById(R.id.button_login_google).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", store().getStatus("LOGGED"));

        String name = unique("Finn Holt");
        submitLogin(login, name, R.id.button_login_facebook);
        assertEquals("facebook", store().getStatus("TYPE_USER"));
        // A new MainActivity reads the stored sign-in type when it starts to choose which icon to
        // show.
        MainActivity main = startMain().get();
        assertEquals(View.VISIBLE, main.facebookIconView.getVisibility());
        assertEquals(View.GONE, main.googleIconView.getVisibility());
    }

    @Test
    public void logoutFromDrawerHeaderClearsAccountAndRefreshesBothTabs() {
        AppTestSupport.prepare();
        String name = unique("Lena Marsh");
        // Signing in before startMain makes MainActivity start in the logged-in state.
        signIn(name);
        MainActivity main = startMain().get();
        assertEquals(name, main.navUserNameView.getText().toString());
        View me = main.meFragment.getView();
        View follow = main.mainFragment.getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.relative_layout_me_fragment).getVisibility());

        main.logoutButton.performClick();

        // Each key is named in the assertion so a failure shows which one was left set.
        for (String key : ACCOUNT_KEYS) {
            assertEquals(key, "", store().getStatus(key));
        }
        assertEquals("", store().getStatus("LOGGED"));
        assertEquals("Please login", main.navUserNameView.getText().toString());
        assertEquals(View.VISIBLE, main.loginButton.getVisibility());
        assertEquals(View.GONE, main.logoutButton.getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.linear_layout_me_fragment_me).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.relative_layout_me_fragment).getVisibility());
        assertEquals(View.VISIBLE, follow.findViewById(R.id.linear_layout_follow_fragment_me).getVisibility());
        assertEquals(View.GONE, follow.findViewById(R.id.relative_layout_follow_fragment).getVisibility());
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meTabShowsGuestLoginThenProfileCountsOwnWallpapersPagedAndFollowLists() throws Exception {
        AppTestSupport.prepare();
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        // Position 6 is the Me tab in this pager; the layout pass after it lets isShown report
        // real visibility.
        activity.viewPager.setCurrentItem(6);
        AppTestSupport.layout(activity);
        View me = activity.meFragment.getView();
        assertTrue(me.findViewById(R.id.button_login_nav_me_fragment).isShown());
        me.findViewById(R.id.button_login_nav_me_fragment).performClick();
        // "Ada" registers as the seeded user "ada" (trusted, with many wallpapers).
        loginFrom(main, "Ada", R.id.button_login_google, () -> { });
        // Read after the login so later API calls use the id the server gave.
        int id = Integer.parseInt(store().getStatus("ID_USER"));

        assertTrue(me.findViewById(R.id.relative_layout_me_fragment).isShown());
        assertEquals("Ada Moreau", ((TextView) me.findViewById(R.id.text_view_profile_me_fragment)).getText().toString());
        // Stats come straight from the API so the expected texts match whatever the server holds.
        ApiResponse stats = api().getUser(id, -1).execute().body();
        TextView wallpaperCount = me.findViewById(R.id.text_view_wallpaper_count_fragmenet_me);
        // The count arrives asynchronously, so it is polled; the other counts are set by the time
        // it matches.
        assertTrue(AppTestSupport.waitFor(() -> wallpaperCount.getText().toString().equals(value(stats, "wallpapers"))));
        assertEquals(value(stats, "followers"), text(me, R.id.text_view_followers_count_fragmenet_me));
        assertEquals(value(stats, "followings"), text(me, R.id.text_view_following_count_fragmenet_me));
        assertEquals(View.VISIBLE, me.findViewById(R.id.image_view_me_fragement_trusted).getVisibility());

        RecyclerView list = me.findViewById(R.id.recycle_view_me_fragment);
        // Checks the Me tab's list for paging, authorship and no repeats.
        assertPagesOfUser(activity, list, "Ada Moreau");

        me.findViewById(R.id.linear_layout_me_fragment_followers).performClick();
        // With no previous dialog, any AlertDialog is accepted.
        ListView followers = userListDialog(null);
        assertEquals(names(api().getFollowers(id).execute().body()), AppTestSupport.texts(followers, R.id.text_view_name_item_user));
        // Kept so the followings wait below can tell the new dialog from this one.
        Dialog followersDialog = ShadowDialog.getLatestDialog();
        followers.getChildAt(0).performClick();
        // Tapping a row opens UserActivity with that row's name as the "name" extra.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(AppTestSupport.texts(followers, R.id.text_view_name_item_user).get(0), profile.getStringExtra("name"));

        me.findViewById(R.id.linear_layout_me_fragment_followings).performClick();
        // Passing the followers dialog makes the wait skip it while it is still the latest dialog.
        ListView followings = userListDialog(followersDialog);
        assertEquals(names(api().getFollowings(id).execute().body()), AppTestSupport.texts(followings, R.id.text_view_name_item_user));
    }

    @Test
    public void formatCountShortensLargeCountsWithOneDecimal() {
        // Paired with the expected texts by index: 1500 gives "1.5k", 12345 gives "12k", 999_999
        // gives "999k" rather than rounding up, and Long.MAX_VALUE gives "9.2E"; negatives mirror
        // the positives.
        long[] values = {0, 999, 1000, 1500, 12345, 999_999, 1_500_000, -1500, Long.MAX_VALUE, Long.MIN_VALUE};
        String[] shown = {"0", "999", "1k", "1.5k", "12k", "999k", "1.5M", "-1.5k", "9.2E", "-9.2E"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(shown[i], MeFragment.formatCount(values[i]));
            // Both screens must format counts the same way.
            assertEquals(shown[i], UserActivity.formatCount(values[i]));
        }
    }

    @Test
    public void userProfileShowsCountsPagedWallpapersAndFollowLists() throws Exception {
        AppTestSupport.prepare();
        // Opened the way a list tap would open it, with id 3 and the trusted flag set.
        UserActivity user = openProfile(3, "Chiara Rossi", true);
        assertEquals("Chiara Rossi", user.nameText.getText().toString());
        assertEquals(View.VISIBLE, user.trustedBadge.getVisibility());
        ApiResponse stats = api().getUser(3, -1).execute().body();
        // Polled until the follow state and the counts have both loaded.
        assertTrue(AppTestSupport.waitFor(() -> user.followButton.getText().toString().equals("Follow")
                && value(stats, "followers").equals(user.followersCountText.getText().toString())));
        assertEquals(value(stats, "followings"), user.followingCountText.getText().toString());
        assertEquals(value(stats, "wallpapers"), user.wallpapersCountText.getText().toString());
        assertPagesOfUser(user, user.recyclerView, "Chiara Rossi");

        user.followersLayout.performClick();
        ListView followers = userListDialog(null);
        List<Publisher> expected = api().getFollowers(3).execute().body();
        assertEquals(names(expected), AppTestSupport.texts(followers, R.id.text_view_name_item_user));
        Dialog followersDialog = ShadowDialog.getLatestDialog();
        // Ada, a follower, is trusted: her row shows the badge and no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        followers.getChildAt(0).performClick();
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        // The started profile must carry the tapped follower's id.
        assertEquals((int) expected.get(0).getId(), next.getIntExtra("id", -1));

        user.followingLayout.performClick();
        ListView followings = userListDialog(followersDialog);
        assertEquals(names(api().getFollowings(3).execute().body()), AppTestSupport.texts(followings, R.id.text_view_name_item_user));
    }

    @Test
    public void followThenUnfollowTogglesLabelAndFollowerCount() {
        AppTestSupport.prepare();
        // A fresh account follows nobody, so the button starts at "Follow".
        signIn(unique("Omar Reyes"));
        UserActivity user = openProfile(5, "Emi Tanaka", false);
        // Waits for the button to be enabled as well, so the click below is not ignored.
        assertTrue(AppTestSupport.waitFor(() -> user.followButton.getText().toString().equals("Follow")
                && user.followButton.isEnabled()));
        // Parsing works only while the count is under 1000, which formatCount shows as plain
        // digits.
        int followers = Integer.parseInt(user.followersCountText.getText().toString());

        user.followButton.performClick();
        assertTrue(AppTestSupport.waitFor(() -> user.followButton.getText().toString().equals("UnFollow")));
        // Following adds one to the shown count without reopening the profile.
        assertEquals(String.valueOf(followers + 1), user.followersCountText.getText().toString());

        user.followButton.performClick();
        assertTrue(AppTestSupport.waitFor(() -> user.followButton.getText().toString().equals("Follow")));
        assertEquals(String.valueOf(followers), user.followersCountText.getText().toString());

        // Past 999 the count shows shortened, and following counts on from the number.
        Set<String> extra = new HashSet<>();
        // Adds fake follower pairs with negative follower ids, unlike the digit-only ids accounts
        // get, until user 5 has 1499 followers; with 3 real followers that is 1496 pairs.
        for (int i = 1; i <= 1499 - followers; i++) extra.add("-" + i + ":5");
        serverFollows(follows -> follows.addAll(extra));
        try {
            UserActivity popular = openProfile(5, "Emi Tanaka", false);
            // 1499 shows as "1.4k", so the next follow must lift it to exactly 1500, shown as
            // "1.5k".
            assertTrue(AppTestSupport.waitFor(() -> popular.followersCountText.getText().toString().equals("1.4k")
                    && popular.followButton.isEnabled()));
            popular.followButton.performClick();
            assertTrue(AppTestSupport.waitFor(() -> popular.followButton.getText().toString().equals("UnFollow")));
            assertEquals("1.5k", popular.followersCountText.getText().toString());
        } finally {
            serverFollows(follows -> follows.removeAll(extra));
        }
    }

    @Test
    public void followNeedsLoginAndIsHiddenOnOwnProfile() {
        AppTestSupport.prepare();
        // Without a login, tapping follow opens LoginActivity instead of following.
        UserActivity stranger = openProfile(1, "Ada Moreau", true);
        assertTrue(AppTestSupport.waitFor(() -> stranger.followButton.getText().toString().equals("Follow")));
        stranger.followButton.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(stranger).getNextStartedActivity().getComponent().getClassName());

        String name = unique("Ivy Lund");
        signIn(name);
        // On the user's own profile the follow button is hidden, and a new account has no
        // wallpapers, so the empty image shows.
        UserActivity own = openProfile(Integer.parseInt(store().getStatus("ID_USER")), name, false);
        assertEquals(View.GONE, own.followButton.getVisibility());
        assertTrue(AppTestSupport.waitFor(() -> own.emptyImage.getVisibility() == View.VISIBLE));
    }

    @Test
    public void followTabShowsLoginWhenLoggedOutThenFollowedAuthorsAndTheirWallpapersPaged() throws Exception {
        AppTestSupport.prepare();
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        // Position 2 is the Follow tab in this pager.
        activity.viewPager.setCurrentItem(2);
        AppTestSupport.layout(activity);
        View follow = activity.mainFragment.getView();
        assertTrue(follow.findViewById(R.id.button_login_nav_follow_fragment).isShown());
        assertFalse(follow.findViewById(R.id.relative_layout_follow_fragment).isShown());
        follow.findViewById(R.id.button_login_nav_follow_fragment).performClick();
        // The tab's login button marks the activity as waiting for a login.
        assertTrue(activity.loginRequested);

        loginFrom(main, unique("Theo Park"), R.id.button_login_google, () -> {
            // While LoginActivity is on screen, the new account follows Chiara (user 3).
            AppStatusStore store = store();
            // The follow is made before MainActivity resumes, so the tab's reload after the login
            // sees it; code 200 means the server accepted it.
            assertEquals(Integer.valueOf(200), api().follow(3, Integer.parseInt(store.getStatus("ID_USER")),
                    store.getStatus("TOKEN_USER")).execute().body().getCode());
        });

        assertTrue(follow.findViewById(R.id.relative_layout_follow_fragment).isShown());
        RecyclerView list = follow.findViewById(R.id.recycle_view_follow_fragment);
        // More than 20 rows means the followings header plus a first page of wallpapers.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 20));
        AppTestSupport.layout(activity);
        AppTestSupport.layout(activity);
        // View type 3 at the top is the followings header row.
        assertEquals(3, list.getAdapter().getItemViewType(0));
        assertEquals(List.of("Chiara Rossi"), AppTestSupport.texts(list, R.id.text_view_follow_itme_label));
        assertPagesOfUser(activity, list, "Chiara Rossi");

        // Scrolling back to the top binds the header, whose horizontal strip holds the followed
        // authors.
        list.scrollToPosition(0);
        AppTestSupport.layout(activity);
        RecyclerView strip = list.findViewById(R.id.recycle_view_follow_items);
        strip.getChildAt(0).findViewById(R.id.image_view_follow_iten).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping an author's image in the strip opens that author's profile, here Chiara with id
        // 3.
        assertEquals(3, profile.getIntExtra("id", -1));
    }

    @Test
    public void followTabStillLoadsTheWallpapersWhenTheAuthorsRequestIsRefused() throws Exception {
        AppTestSupport.prepare();
        signIn(unique("Rae Lowe"));
        AppStatusStore store = store();
        api().follow(3, Integer.parseInt(store.getStatus("ID_USER")), store.getStatus("TOKEN_USER")).execute();
        // Requests to "user/followings/" are refused while the block runs; the wallpapers must
        // still load.
        AppTestSupport.withRequestsRefused("user/followings/", () -> {
            MainActivity activity = startMain().get();
            activity.viewPager.setCurrentItem(2);
            RecyclerView list = activity.mainFragment.getView().findViewById(R.id.recycle_view_follow_fragment);
            assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 20));
            // Without authors there is no header, so the first row is a wallpaper of view type 1.
            assertEquals(1, list.getAdapter().getItemViewType(0));
            return null;
        });
    }

    @Test
    public void profileRetryAfterARefusedProfileShowsTheFirstWallpapersAgain() throws Exception {
        // The profile is opened while "user/get/" is refused; the wallpaper list still becomes
        // visible.
        UserActivity user = AppTestSupport.withRequestsRefused("user/get/", () -> {
            UserActivity refused = openProfile(3, "Chiara Rossi", true);
            assertTrue(AppTestSupport.waitFor(() -> refused.recyclerView.getVisibility() == View.VISIBLE));
            return refused;
        });
        ApiResponse stats = api().getUser(3, -1).execute().body();
        // The snackbar's action retries, now with the profile request allowed.
        user.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(AppTestSupport.waitFor(() -> user.followersCountText.getText().toString().equals(value(stats, "followers"))
                && !user.swipeRefresh.isRefreshing()));
        // Page 0 of user 3's wallpapers must again head the list after the retry.
        assertEquals(api().getUserWallpapers(0, 3).execute().body().get(0).getId(), user.wallpaperItems.get(0).getId());
    }

    /** With ads on, a tablet's 4-column grids give header and ad rows all 4 columns. */
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1900dp")
    public void tabletGridsGiveHeaderAndAdRowsTheWholeRow() throws Exception {
        AppTestSupport.prepare();
        // "Ada" is the seeded user 1, who follows Chiara.
        signIn("Ada");
        MainActivity main = startMain().get();
        main.viewPager.setCurrentItem(2);
        // In the Follow list the header is row 0 and the first ad follows 8 wallpapers at row 9.
        assertWholeRow(main, main.mainFragment.getView().findViewById(R.id.recycle_view_follow_fragment), 0, 9);
        main.viewPager.setCurrentItem(6);
        // The Me and colour lists have no header, so 8 wallpapers fill rows 0 to 7 and the ad is
        // row 8.
        assertWholeRow(main, main.meFragment.getView().findViewById(R.id.recycle_view_me_fragment), 8);
        Intent blue = new Intent(RuntimeEnvironment.getApplication(), ColorActivity.class)
                .putExtra("id", 4).putExtra("title", "Blue").putExtra("color", "#2196F3");
        ColorActivity colour = Robolectric.buildActivity(ColorActivity.class, blue).setup().get();
        assertWholeRow(colour, colour.findViewById(R.id.recycle_view_color_activity), 8);
    }

    // ---- helpers ----

    private static void assertWholeRow(android.app.Activity activity, RecyclerView list, int... positions) {
        // Waits for more than 10 rows so every position checked is bound.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 10));
        AppTestSupport.layout(activity);
        for (int position : positions) {
            // A whole-row item is as wide as the list.
            assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(position).itemView.getWidth());
        }
        // The row after the first whole-row item is an ordinary cell, a quarter of the width in 4
        // columns.
        assertEquals(list.getWidth() / 4, list.findViewHolderForAdapterPosition(positions[0] + 1).itemView.getWidth());
    }

    /** Changes the server stand-in's follower:followed pairs, as a crowd of followers would. */
    @SuppressWarnings("unchecked")
    private static void serverFollows(Consumer<Set<String>> change) {
        StandInServer server = AppTestSupport.server();
        try {
            // Reads StandInServer's private "follows" set by reflection.
            Field field = StandInServer.class.getDeclaredField("follows");
            field.setAccessible(true);
            // Changes the set while holding the server object's monitor.
            synchronized (server) {
                change.accept((Set<String>) field.get(server));
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test rather than passing quietly.
            throw new AssertionError(e);
        }
    }

    /**
     * Unlike Runnable, a step may throw checked exceptions, such as those from Retrofit's execute.
     */
    private interface Step {
        void run() throws Exception;
    }

    private static String unique(String name) {
        // Appends System.nanoTime in base 36, so 123456789 would add " 21i3v9"; repeated runs
        // against the same server then get new accounts.
        return name + " " + Long.toString(System.nanoTime(), 36);
    }

    private static AppStatusStore store() {
        // A new store on the application context reads what the app itself wrote.
        return new AppStatusStore(RuntimeEnvironment.getApplication());
    }

    private static ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    private static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lays the activity out so its views have sizes and isShown works.
        AppTestSupport.layout(main.get());
        return main;
    }

    /** Types the name, taps the button and waits until the server's answer finishes the screen. */
    private static void submitLogin(LoginActivity login, String name, int button) {
        ((EditText) login.findViewById(R.id.edit_text_login_name)).setText(name);
        login.findViewById(button).performClick();
        // Polled because the screen finishes only when the server's answer arrives.
        assertTrue(AppTestSupport.waitFor(login::isFinishing));
    }

    private static void signIn(String name) {
        // Signs in on a LoginActivity of its own, with no MainActivity involved.
        submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, R.id.button_login_google);
    }

    /** Follows MainActivity's intent to LoginActivity, signs in there, and comes back to MainActivity. */
    private static void loginFrom(ActivityController<MainActivity> main, String name, int button, Step whileAway)
            throws Exception {
        // MainActivity must have fired an intent for LoginActivity; that same intent starts the
        // login screen below.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing first follows the lifecycle a real trip to the login screen would take.
        main.pause();
        submitLogin(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), name, button);
        // Runs while MainActivity is still paused, before it can react to the new account.
        whileAway.run();
        // The checks that follow loginFrom rely on MainActivity updating its header and tabs once
        // resumed.
        main.resume();
        AppTestSupport.layout(main.get());
    }

    private static UserActivity openProfile(int id, String name, boolean trusted) {
        // The extras are those a list row passes; the image URL points at the local server's port.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("id", id).putExtra("name", name).putExtra("trusted", trusted)
                .putExtra("image", "http://127.0.0.1:" + AppTestSupport.server().port() + "/api/files/users/" + id + ".png");
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        AppTestSupport.layout(user);
        return user;
    }

    /**
     * The list's first page holds only this author's wallpapers (ads every 8), scrolling to the end
     * adds the next page, and no wallpaper shows twice.
     */
    private static void assertPagesOfUser(android.app.Activity activity, RecyclerView list, String author) {
        WallpaperAdapter adapter = (WallpaperAdapter) list.getAdapter();
        // At least 20 wallpapers counts as the first page having arrived.
        assertTrue(AppTestSupport.waitFor(() -> wallpapers(adapter).size() >= 20));
        AppTestSupport.layout(activity);
        int firstPage = wallpapers(adapter).size();
        // Only the bound rows carry author texts, so this checks the first screenful.
        for (String user : AppTestSupport.texts(list, R.id.text_view_wallpaper_item_user)) {
            assertEquals(author, user);
        }
        // A large scroll reaches the end of the list, which requests the next page.
        list.scrollBy(0, 1_000_000);
        assertTrue(AppTestSupport.waitFor(() -> wallpapers(adapter).size() >= firstPage + 20));
        AppTestSupport.layout(activity);
        List<Integer> ids = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers(adapter)) {
            assertEquals(author, wallpaper.getUser());
            ids.add(wallpaper.getId());
        }
        // Equal sizes mean no wallpaper id repeats across the pages.
        assertEquals("no wallpaper twice", ids.size(), new HashSet<>(ids).size());
    }

    /** The adapter's wallpaper rows (ads and the followings header left out). */
    private static List<Wallpaper> wallpapers(WallpaperAdapter adapter) {
        List<Wallpaper> found = new ArrayList<>();
        for (Wallpaper wallpaper : adapter.wallpapers) {
            // Only rows with columns 1 are wallpapers; ad rows and the followings header use other
            // values.
            if (wallpaper.getColumns() == 1) {
                found.add(wallpaper);
            }
        }
        return found;
    }

    /** Waits for a users dialog other than the previous one, lays it out and returns its list. */
    private static ListView userListDialog(Dialog previous) {
        // Polled because dialogs open after their list request returns.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != previous));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        // A width of exactly 1000 and a height of at most 1800 make the ListView create rows;
        // without layout it has no children.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1000, decor.getMeasuredHeight());
        ListView list = dialog.findViewById(R.id.user_rows);
        // At least one row must exist, since callers read and tap the first one.
        assertTrue(list.getChildCount() > 0);
        return list;
    }

    private static List<String> names(List<Publisher> users) {
        List<String> names = new ArrayList<>();
        for (Publisher user : users) {
            names.add(user.getName());
        }
        return names;
    }

    private static String value(ApiResponse response, String name) {
        for (int i = 0; i < response.getValues().size(); i++) {
            if (response.getValues().get(i).getName().equals(name)) {
                // Formats the raw number as the screens do, so values compare as shown text.
                return MeFragment.formatCount(Long.parseLong(response.getValues().get(i).getValue()));
            }
        }
        // A missing stat fails the test instead of comparing against nothing.
        throw new AssertionError("no value " + name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
