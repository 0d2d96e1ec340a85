/*
 * Robolectric tests of the upload flow. Each test logs a fresh user in by registering through
 * ApiService and writing the id and token into AppStatusStore, reaches UploadActivity by tapping
 * MainActivity's fab, then fills in or breaks the form and checks both the toast shown and what
 * the server returns afterwards. Images are real PNGs written to the app's files directory, and
 * pick answers the screen's ACTION_PICK with a content URI that PickedImages resolves back to that
 * file. login must run before openUpload, because without a logged-in user the fab starts
 * LoginActivity and openUpload's assertion fails. Network work runs asynchronously, so tests poll
 * with AppTestSupport.waitFor, often until OkHttp's dispatcher reports no running calls.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import com.lanralix.app.ui.LoginActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.UploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.model.ApiResponse;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;
import okhttp3.OkHttpClient;

/** Issue 8: uploading a wallpaper from MainActivity's upload button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Authority that pick registers PickedImages under; the content URI pick builds uses the same
     * string, so the resolver routes it to that provider.
     */
    private static final String PICKED = "com.lanralix.app.test.picked";

    @Test
    public void portraitUploadLandsOnServerWithItsTags() throws IOException {
        // The username is unique to this test, so the fresh user owns no wallpapers yet and
        // exactly one should be listed after the upload.
        int user = login("uploader");
        UploadActivity upload = openUpload();
        // 1080x1920 is exactly the smallest size the resolution check accepts, so this image
        // passes every save check.
        pick(upload, image("portrait.png", 1080, 1920));
        ((EditText) upload.findViewById(R.id.edit_text_upload_title)).setText("Harbour at Dusk");
        tick(upload, R.id.recycle_view_selected_Color, "Blue");
        tick(upload, R.id.recycle_view_selected_category, "Oceans");

        upload.findViewById(R.id.button_save_upload).performClick();
        // The upload is asynchronous; the screen finishing marks its success, and waitFor's result
        // is asserted so a missed finish fails here.
        assertTrue(AppTestSupport.waitFor(upload::isFinishing));
        assertEquals(upload.getString(R.string.wallpaper_upload_success), ShadowToast.getTextOfLatestToast());

        List<Wallpaper> mine = api().getUserWallpapers(0, user).execute().body();
        assertEquals(1, mine.size());
        Wallpaper uploaded = mine.get(0);
        assertEquals("Harbour at Dusk", uploaded.getTitle());
        // The resolution is stored as width x height of the picked file, e.g. 1080 by 1920 gives
        // "1080x1920".
        assertEquals("1080x1920", uploaded.getResolution());
        // Colour 4 and category 3 are the server's ids for the ticked Blue and Oceans; colour 1 is
        // a different colour, which was not ticked, so the wallpaper must be absent from it,
        // showing tags are stored as chosen and not attached to every list.
        assertTrue(ids(api().getWallpapersByColor(0, 4).execute().body()).contains(uploaded.getId()));
        assertTrue(ids(api().getWallpapersByCategory(0, 3).execute().body()).contains(uploaded.getId()));
        assertFalse(ids(api().getWallpapersByColor(0, 1).execute().body()).contains(uploaded.getId()));
    }

    /** The save checks in their coded order, each refusing with its message and sending nothing. */
    @Test
    public void saveChecksRefuseEachBadForm() throws IOException {
        // Kept to prove at the end that none of the refused saves reached the server.
        int user = login("checker");
        UploadActivity upload = openUpload();
        EditText title = upload.findViewById(R.id.edit_text_upload_title);
        View save = upload.findViewById(R.id.button_save_upload);

        // Each step removes the cause of the previous refusal so the next check in order is
        // reached; " ab " is refused by the title check, the first one.
        title.setText(" ab ");
        save.performClick();
        assertEquals(upload.getString(R.string.edit_text_upload_title_error), ShadowToast.getTextOfLatestToast());

        // A valid title but no picked image yet reaches the image check.
        title.setText("Checked Title");
        save.performClick();
        assertEquals(upload.getString(R.string.image_upload_error), ShadowToast.getTextOfLatestToast());

        // With an image but no colour ticked, the colour-tag check refuses.
        pick(upload, image("portrait.png", 1080, 1920));
        save.performClick();
        assertEquals(upload.getString(R.string.color_tags_upload_error), ShadowToast.getTextOfLatestToast());

        // The Red tick stays for all later steps; picking again replaces the image, and 540x960 is
        // below the 1080x1920 minimum in both sides.
        tick(upload, R.id.recycle_view_selected_Color, "Red");
        pick(upload, image("small.png", 540, 960));
        save.performClick();
        assertEquals("Ahh! Wallpaper resolution should be at least 1080*1920", ShadowToast.getTextOfLatestToast());

        // 2000x2000 meets the minimum (2000 ≥ 1080 and 2000 ≥ 1920), so only the square check can
        // refuse it.
        pick(upload, image("square.png", 2000, 2000));
        save.performClick();
        assertEquals("Ahh! Square images are not allowed! ", ShadowToast.getTextOfLatestToast());

        // 2560x1920 meets the minimum (2560 ≥ 1080, 1920 ≥ 1920) and is not square, but is wider
        // than tall, so the landscape check refuses it.
        pick(upload, image("landscape.png", 2560, 1920));
        save.performClick();
        assertEquals("Ahh! Landscape images are not allowed here! ", ShadowToast.getTextOfLatestToast());

        // The Retrofit call factory is the OkHttpClient; its dispatcher shows whether any request,
        // an upload included, is still in flight before the server is checked.
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        assertTrue(AppTestSupport.waitFor(() -> http.dispatcher().runningCallsCount() == 0));
        // After every refusal the screen stays open, unlike the successful save, which finishes
        // it.
        assertFalse(upload.isFinishing());
        assertTrue(api().getUserWallpapers(0, user).execute().body().isEmpty());
    }

    /** The save checks read both tag lists, so save shows only once both have loaded. */
    @Test
    public void saveStaysHiddenWhileATagListFailsToLoad() throws Exception {
        // Logged in so the fab opens UploadActivity rather than LoginActivity.
        login("waiter");
        // Each round refuses one of the two tag-list endpoints while the other loads, so both
        // cases must keep save hidden.
        for (String refused : new String[]{"category/all/", "color/all/"}) {
            // The whole opening runs inside the block, so the tag list loads made by the new
            // screen meet the refused path; the block's result is the opened screen.
            UploadActivity upload = AppTestSupport.withRequestsRefused(refused, () -> {
                MainActivity main = openMain();
                main.findViewById(R.id.fab).performClick();
                UploadActivity opened = Robolectric.buildActivity(UploadActivity.class,
                        shadowOf(main).getNextStartedActivity()).setup().get();
                OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
                // A snackbar_text view appearing shows the failed load has been reported; waiting
                // for no running calls as well means the other list has finished too.
                assertTrue(AppTestSupport.waitFor(() -> http.dispatcher().runningCallsCount() == 0
                        && opened.findViewById(R.id.snackbar_text) != null));
                AppTestSupport.layout(opened);
                return opened;
            });
            // The refused path is the assertion message, so a failure tells which list was
            // refused.
            assertEquals(refused, View.GONE, upload.uploadButton.getVisibility());
        }
    }

    @Test
    public void loggedOutUploadEntriesOpenLogin() {
        // No login in this test, so the logged-out path is taken by both upload entries.
        MainActivity main = openMain();
        main.findViewById(R.id.fab).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_upload, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** The gallery's content provider: a picked image's DATA column is its file in the app's files. */
    public static class PickedImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(getContext().getFilesDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // image() always writes PNGs, so one type fits every picked file.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The upload only reads picked images, so the write operations just throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    private static ApiService api() {
        // A new service proxy from the shared client on every call; all of them go through the
        // same OkHttpClient the tests watch.
        return ApiClient.getClient().create(ApiService.class);
    }

    private static MainActivity openMain() {
        AppTestSupport.prepare();
        // Both storage permissions are granted before the activity is built, so it finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps MainActivity's upload button and opens the screen it starts, with tags loaded. */
    private static UploadActivity openUpload() {
        MainActivity main = openMain();
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Asserting the target here catches a logged-out start, which would open LoginActivity
        // instead.
        assertEquals(UploadActivity.class.getName(), intent.getComponent().getClassName());
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        // Colours load twice (once directly, once after the categories): wait for every call.
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        assertTrue(AppTestSupport.waitFor(() -> upload.categoryAdapter != null && upload.colorAdapter != null
                && http.dispatcher().runningCallsCount() == 0));
        // Laying out attaches the tag lists' rows, which tick searches through getChildCount;
        // without it no tag would be found.
        AppTestSupport.layout(upload);
        return upload;
    }

    /** Logs the user in as LoginActivity stores it; returns the user's id. */
    private static int login(String username) {
        AppTestSupport.prepare();
        ApiResponse answer;
        try {
            // The username doubles as the second argument; the answer's values carry the new
            // user's id and token by name.
            answer = api().register(username, username, "", "google", "").execute().body();
        } catch (IOException e) {
            // Turned into an AssertionError so callers need not declare IOException.
            throw new AssertionError(e);
        }
        AppStatusStore store = new AppStatusStore(RuntimeEnvironment.getApplication());
        for (ApiResponse.Value value : answer.getValues()) {
            if (value.getName().equals("id")) store.saveString("ID_USER", value.getValue());
            if (value.getName().equals("token")) store.saveString("TOKEN_USER", value.getValue());
        }
        store.saveString("LOGGED", "TRUE");
        // The id is read back from the store, so it is the exact value the app will see.
        return Integer.parseInt(store.getStatus("ID_USER"));
    }

    /**
     * Collects ids so membership is checked by id, not by Wallpaper object identity or equality.
     */
    private static List<Integer> ids(List<Wallpaper> wallpapers) {
        List<Integer> ids = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers) {
            ids.add(wallpaper.getId());
        }
        return ids;
    }

    /** Writes a real PNG of this size into the app's files. */
    private static String image(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A blank RGB image: only its width and height matter to the save checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // Only the name is returned, since the picked URI carries the name and PickedImages
        // resolves it against the files directory.
        return name;
    }

    /** Taps the pick button and answers the gallery's ACTION_PICK with the image's content URI. */
    private static void pick(UploadActivity upload, String name) {
        Robolectric.setupContentProvider(PickedImages.class, PICKED);
        upload.findViewById(R.id.fab_upload).performClick();
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        // Confirms the pick button started a gallery pick before its reply is faked.
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The reply goes back with the request's own intent, so the screen's onActivityResult sees
        // the request code it used.
        shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + PICKED + "/" + name)));
    }

    /** Taps the tag card with this title in one of the two tag lists. */
    private static void tick(UploadActivity upload, int listId, String title) {
        RecyclerView list = upload.findViewById(listId);
        // Only rows currently attached are searched; a tag scrolled out of the laid-out list ends
        // in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.text_view_item_category_item_select);
            if (text.getText().toString().equals(title)) {
                row.findViewById(R.id.card_view_category_item_select).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + title);
    }
}
