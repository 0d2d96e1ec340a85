/*
 * Robolectric tests of WallpaperActivity, reached as a user reaches it: openFromCategory shows
 * CategoryActivity for a category id, taps the card with the given title and builds the screen
 * from the intent that tap started. Each test then drives the screen (stars, snackbar retry,
 * download button, favourite toggle, comment rows) and checks the views, started intents, toasts
 * and, through ApiService, what the server holds. The tests depend on the server's seeded data:
 * titles, ids such as 12 for Snow Peak, authors and comments. Tests that rate call login first,
 * since the rating is sent with the token stored in AppStatusStore.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.GoProActivity;
import com.lanralix.app.ui.UserActivity;
import com.lanralix.app.ui.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.model.ApiResponse;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;
import app.prefs.FavoritesStore;

/** Issue 6: the wallpaper screen, opened from a category list, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @Test
    public void openFromListShowsDataAndAuthorOpensProfile() throws IOException {
        // Size and download count are compared with the list's own copy of wallpaper 1, while
        // title, resolution and author are checked literally.
        WallpaperActivity screen = openFromCategory(1, "Red Dawn");
        Wallpaper listed = null;
        // Searches category 1's first page for id 1; listed stays null if it is not there, which
        // the next assertion catches.
        for (Wallpaper item : api().getWallpapersByCategory(0, 1).execute().body()) {
            if (item.getId() == 1) listed = item;
        }
        assertNotNull(listed);
        assertEquals("Red Dawn", screen.getSupportActionBar().getTitle());
        assertEquals("Red Dawn", text(screen, R.id.text_view_wallpaper_activity_title));
        assertEquals(listed.getSize(), text(screen, R.id.text_view_wallpaper_activity_size));
        assertEquals("540x960", text(screen, R.id.text_view_wallpaper_activity_resolution));
        assertEquals(String.valueOf(listed.getDownloads()), text(screen, R.id.text_view_wallpaper_activity_downloads));
        assertEquals("Ada Moreau", text(screen, R.id.text_view_wallpaper_activity_user));
        // isShown, not just visibility, so the badge and all its parents must be visible.
        assertTrue(screen.findViewById(R.id.image_view_wallpaper_activity_trusted).isShown());

        screen.findViewById(R.id.linear_layout_wallpaper_activity_user).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the author's id, name, image and trusted flag taken from the
        // wallpaper.
        assertEquals(1, profile.getIntExtra("id", 0));
        assertEquals("Ada Moreau", profile.getStringExtra("name"));
        assertEquals(listed.getUserImage(), profile.getStringExtra("image"));
        assertTrue(profile.getBooleanExtra("trusted", false));
    }

    @Test
    public void ratingTwiceChangesTheAverageOnServerAndScreen() throws IOException {
        // Rating needs a logged-in user's token, so the registered user is stored first.
        login("emi");
        WallpaperActivity screen = openFromCategory(1, "Snow Peak");
        RatingBar bar = screen.findViewById(R.id.rating_bar_wallpaper_activity);

        // Snow Peak is wallpaper 12 with no earlier ratings, so one rating of 2 makes the average
        // 2.0.
        touchStars(bar, 2);
        // The rate call is asynchronous; the screen's text changing marks it done before the
        // server is queried directly.
        assertTrue(AppTestSupport.waitFor(() -> "2.0".equals(text(screen, R.id.text_view_wallpaper_activity_rate))));
        assertEquals("2.0", serverRate(12));
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());

        // If the second rating were counted as another one the average would be (2 + 4) / 2 = 3.0;
        // 4.0 shows it replaced this user's earlier rating.
        touchStars(bar, 4);
        assertTrue(AppTestSupport.waitFor(() -> "4.0".equals(text(screen, R.id.text_view_wallpaper_activity_rate))));
        assertEquals("4.0", serverRate(12));
        assertEquals("Your rating has been updated", ShadowToast.getTextOfLatestToast());
    }

    /** The server refuses a stale token: the red snackbar's retry sends the same rating again. */
    @Test
    public void refusedRatingShowsSnackbarAndRetryResendsIt() throws IOException {
        // The real token is kept so it can be put back before the retry.
        String token = login("chiara");
        // Stored before the screen opens, so the rating call carries the stale token and is
        // refused.
        new AppStatusStore(RuntimeEnvironment.getApplication()).saveString("TOKEN_USER", "expired");
        WallpaperActivity screen = openFromCategory(6, "Black Coupe");

        touchStars(screen.findViewById(R.id.rating_bar_wallpaper_activity), 3);
        String noConnexion = screen.getString(R.string.no_connexion);
        // Searched from the decor view, which holds the snackbar as well as the screen's layout;
        // only a shown view with the no_connexion text counts.
        assertTrue(AppTestSupport.waitFor(() -> find(screen.getWindow().getDecorView(), R.id.snackbar_text, noConnexion) != null));
        // Black Coupe is wallpaper 19; the refused rating left it unrated, so the average is still
        // 0.0.
        assertEquals("0.0", serverRate(19));

        // The real token goes back into the store after the failure, so the retry reaching 3.0
        // proves it reads the token afresh rather than reusing the refused one.
        new AppStatusStore(RuntimeEnvironment.getApplication()).saveString("TOKEN_USER", token);
        View retry = find(screen.getWindow().getDecorView(), R.id.snackbar_action, screen.getString(R.string.retry));
        retry.performClick();
        assertTrue(AppTestSupport.waitFor(() -> "3.0".equals(text(screen, R.id.text_view_wallpaper_activity_rate))));
        assertEquals("3.0", serverRate(19));
    }

    @Test
    public void commentsShowHiddenTextAndRowOpensCommenter() {
        WallpaperActivity screen = openFromCategory(1, "Red Dawn");
        RecyclerView list = screen.findViewById(R.id.recycle_view_wallpaper_activity_comments);
        // Wallpaper 1 has three comments; the list is laid out only after all arrived, so its rows
        // are attached for the searches below.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3));
        AppTestSupport.layout(screen);

        List<String> contents = AppTestSupport.texts(list, R.id.text_view_content_item_comment);
        // One comment is shown with the comment_hidden text in place of its content, which must
        // not appear anywhere in the list.
        assertTrue(contents.contains(screen.getString(R.string.comment_hidden)));
        assertTrue(contents.contains("Those colours are amazing!"));
        assertFalse(contents.contains("Spam spam spam"));

        // rowOf finds the row by its shown author name, and the click goes to the whole row.
        rowOf(list, R.id.text_view_name_item_comment, "Bruno Silva").performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("id", 0));
        assertEquals("Bruno Silva", profile.getStringExtra("name"));
        // The default is true, so only an explicit false extra passes.
        assertFalse(profile.getBooleanExtra("trusted", true));
    }

    @Test
    public void downloadSavesFileWhereAutoWallpaperLooksAndCountsIt() {
        WallpaperActivity screen = openFromCategory(6, "Red Racer");
        // The count shown before the tap; a finished download must show exactly one more.
        int before = screen.downloads;
        // The file is named after the wallpaper's id, Red Racer being 8, inside the folder formed
        // by the public Downloads path and the DownloadFolder string.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + screen.getString(R.string.DownloadFolder), "8.png");

        screen.findViewById(R.id.button_wallpaper_activity_download).performClick();
        assertTrue(AppTestSupport.waitFor(() -> String.valueOf(before + 1)
                .equals(text(screen, R.id.text_view_wallpaper_activity_downloads))));
        // length() is 0 for a missing file, so this checks both that it exists and that it has
        // content.
        assertTrue(file.length() > 0);
        assertEquals(screen.getString(R.string.wallpaper_download_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumDownloadWhileUnsubscribedOpensGoPro() {
        // Golden Hour (wallpaper 5) is premium, and no subscription is owned, so the download must
        // not start.
        WallpaperActivity screen = openFromCategory(1, "Golden Hour");
        screen.findViewById(R.id.button_wallpaper_activity_download).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoProActivity.class.getName(), next.getComponent().getClassName());
        // The same path the download test writes to, here for id 5: no file may be made.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + screen.getString(R.string.DownloadFolder), "5.png").exists());
    }

    @Test
    public void favouriteToggleAddsAndRemovesFromTheListsStore() {
        WallpaperActivity screen = openFromCategory(2, "Pine Forest");
        // Reads the same app storage the screen writes its favourites to.
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        View fav = screen.findViewById(R.id.image_view_wallpaper_activity_fav);

        fav.performClick();
        assertEquals(1, store.getFavorites().size());
        // Boxed so assertEquals compares the stored Integer id as an object.
        assertEquals(Integer.valueOf(4), store.getFavorites().get(0).getId());
        assertEquals("Pine Forest", store.getFavorites().get(0).getTitle());
        // A second tap on the same view removes the entry, leaving the store empty.
        fav.performClick();
        assertTrue(store.getFavorites().isEmpty());
    }

    // ---- helpers ----

    private static ApiService api() {
        // prepare runs here too, so login can call api() before any screen is opened.
        AppTestSupport.prepare();
        return ApiClient.getClient().create(ApiService.class);
    }

    /** Opens CategoryActivity as the category lists do and clicks the card with this title. */
    private static WallpaperActivity openFromCategory(int categoryId, String title) {
        AppTestSupport.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // The extras a category list sends: the category id to load and a title for the bar.
        Intent intent = new Intent(app, CategoryActivity.class).putExtra("id", categoryId).putExtra("title", "Category");
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView cards = list.findViewById(R.id.recycle_view_category_activity);
        // More than three cards must have loaded before a title is searched for.
        assertTrue(AppTestSupport.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 3));
        // Laying out attaches the cards, which rowOf searches by child index.
        AppTestSupport.layout(list);
        rowOf(cards, R.id.text_view_wallpaper_item_title, title)
                .findViewById(R.id.linear_layout_wallpaper_item_global).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());
        // setup runs the full create-start-resume sequence on the intent the card tap started.
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();
        // Laid out so views have sizes, which touchStars needs to aim at a star.
        AppTestSupport.layout(screen);
        return screen;
    }

    /** Logs the seeded user in as LoginActivity does (the server hands out the token); returns it. */
    private static String login(String username) throws IOException {
        // Registering answers with the new user's values by name, among them id and token.
        ApiResponse answer = api().register(username, username, "", "google", "").execute().body();
        AppStatusStore store = new AppStatusStore(RuntimeEnvironment.getApplication());
        for (ApiResponse.Value value : answer.getValues()) {
            if (value.getName().equals("id")) store.saveString("ID_USER", value.getValue());
            if (value.getName().equals("token")) store.saveString("TOKEN_USER", value.getValue());
        }
        store.saveString("LOGGED", "TRUE");
        // The token is read back from the store, so it is exactly what the screen sends.
        return store.getStatus("TOKEN_USER");
    }

    private static String serverRate(int id) throws IOException {
        // The first value of the rate answer is the average as text, e.g. "2.0".
        return api().getRate(id).execute().body().getValues().get(0).getValue();
    }

    /** A finger tap on the middle of the given star. */
    private static void touchStars(RatingBar bar, int stars) {
        // Width left for the stars; it is 0 when the screen was not laid out, which the next line
        // refuses.
        int inner = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        assertTrue(inner > 0);
        // With 5 stars, left padding 10 and inner width 500, stars = 2 gives 10 + 500 × 1.5 / 5 =
        // 160, the middle of the second star.
        float x = bar.getPaddingLeft() + inner * (stars - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap rather than a drag; the RatingBar
        // sets its rating from the touch position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(WallpaperActivity screen, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list row holding a shown TextView with this id and text. */
    private static View rowOf(RecyclerView list, int id, String text) {
        // Only attached rows are searched, so the list must be laid out first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), id, text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View find(View view, int id, String text) {
        // Depth-first search; a view counts only if it is shown with exactly this text, so hidden
        // views with the same text are skipped and the first match wins.
        if (view.getId() == id && view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
