/*
 * Drives the app's list screens under Robolectric against the shared server and checks that what
 * they show matches what the server returns. Each test builds the intent the way the app does and
 * starts the activity with Robolectric. It then runs the main looper with waitFor until the
 * network results arrive, and calls layout so RecyclerViews bind rows before texts reads them.
 * Expected values come straight from the server through server(), and titles and id pull fields
 * out of the parsed JSON maps. Offline cases use withServerUnreachable, which swaps the app's
 * client only while its lambda runs, so later retries reach the real server.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.ColorActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.SearchActivity;
import com.lanralix.app.ui.SectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.prefs.AppStatusStore;

/**
 * Issue 5, the list screens: the Categories tab, CategoryActivity, ColorActivity, SearchActivity
 * and SectionActivity, started as the app starts them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * The Categories tab is shown by clicking the fifth child (index 4) of the ntb_horizontal bar.
     * Its list holds one item more than the server's categories: adapter position 1 opens
     * categories.get(0), and the native ad sits on the card at position 2.
     */
    @Test
    public void categoriesTabShowsColoursAndCategoriesFromServer_tapsOpenTheirScreens_adSlotShowsPlainAd() throws Exception {
        MainActivity main = startMain();
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(4).performClick();
        RecyclerView list = main.findViewById(R.id.recycle_view_categories_fragment);
        List<Map<String, Object>> categories = server("category/all/");
        // For example, 6 categories from the server means the wait ends once the adapter reports 7
        // items.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 + categories.size()));
        // Lays out again now that data has arrived; the layout in startMain ran before any rows
        // existed.
        AppTestSupport.layout(main);

        RecyclerView strip = main.findViewById(R.id.recycle_view_color_items);
        List<Map<String, Object>> colours = server("color/all/");
        List<String> shownColours = AppTestSupport.texts(strip, R.id.text_view_item_color_item);
        assertTrue(shownColours.size() >= 3);
        // Only rows that fit on screen are bound, so the shown titles are compared with a prefix
        // of the server's list of the same length; requiring at least three keeps the check from
        // being empty.
        assertEquals(titles(colours).subList(0, shownColours.size()), shownColours);
        List<String> shownCategories = AppTestSupport.texts(list, R.id.text_view_item_category_title);
        assertTrue(shownCategories.size() >= 3);
        assertEquals(titles(categories).subList(0, shownCategories.size()), shownCategories);

        // Drops intents queued earlier, so the next getNextStartedActivity returns what this click
        // started.
        shadowOf(main).clearNextStartedActivities();
        // In the colour strip, adapter positions line up directly with the server's colours:
        // position 1 is colours.get(1), with no leading item as in the category list.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toColour = shadowOf(main).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), toColour.getComponent().getClassName());
        assertEquals(id(colours.get(1)), toColour.getIntExtra("id", -1));
        assertEquals(colours.get(1).get("title"), toColour.getStringExtra("title"));
        // The colour's code travels in the "color" extra, next to its id and title.
        assertEquals(colours.get(1).get("code"), toColour.getStringExtra("color"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view_item_category).performClick();
        Intent toCategory = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), toCategory.getComponent().getClassName());
        assertEquals(id(categories.get(0)), toCategory.getIntExtra("id", -1));
        assertEquals(categories.get(0).get("title"), toCategory.getStringExtra("title"));

        // Only the card at position 2 carries the native ad, and it shows the plain ad.
        View ad = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adview);
        // The ad becomes visible only after its load completes, so this polls the looper instead
        // of checking once.
        assertTrue(AppTestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE));
        // Lays out again so the ad's headline TextView counts as shown for texts().
        AppTestSupport.layout(main);
        assertEquals(List.of(main.getString(R.string.admob_native_ad)),
                AppTestSupport.texts(ad, R.id.text_view_native_ad_headline));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adview).getVisibility());

        // The ad's holder reused for another card hides the ad; back at position 2 it shows the
        // loaded ad at once, with no new request.
        RecyclerView.ViewHolder adHolder = list.findViewHolderForAdapterPosition(2);
        // bindViewHolder is called directly on the same holder, with no layout pass, so the checks
        // see only what the adapter's bind does to a reused view.
        list.getAdapter().bindViewHolder(adHolder, 3);
        assertEquals(View.GONE, ad.getVisibility());
        list.getAdapter().bindViewHolder(adHolder, 2);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    /**
     * The category id 1 is fixed in the path after the page, so page 0 is
     * "wallpaper/category/0/1/". Up only finishes the screen, starting nothing.
     */
    @Test
    public void categoryActivityPagesTheCategorysWallpapersWithBanner_upGoesBack() throws Exception {
        Intent intent = screen(CategoryActivity.class).putExtra("id", 1).putExtra("title", "Mountains");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("Mountains", activity.getSupportActionBar().getTitle());
        assertPagedGrid(activity, R.id.recycle_view_category_activity, "wallpaper/category/%d/1/");
        assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Started with from=notification, the screen must finish and start MainActivity for both ways
     * out; the first pass uses Up, the second the back key.
     */
    @Test
    public void categoryActivityFromNotification_upAndBackOpenMainActivity() {
        for (boolean up : new boolean[]{true, false}) {
            Intent intent = screen(CategoryActivity.class).putExtra("id", 2).putExtra("title", "Forests")
                    .putExtra("image", "").putExtra("from", "notification");
            // Each pass builds a new activity, so its started-intent queue holds only that pass's
            // intent.
            CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
            if (up) shadowOf(activity).clickMenuItem(android.R.id.home);
            else activity.onBackPressed();
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void colorActivityPagesTheColoursWallpapersUnderBarsTintedFromTheColour() throws Exception {
        Intent intent = screen(ColorActivity.class).putExtra("id", 4).putExtra("title", "Blue").putExtra("color", "#2196F3");
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
        assertEquals("Blue", activity.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#2196F3"), actionBarColor(activity));
        // Status bar and page: each channel of the colour scaled by 0.8.
        int darker = Color.rgb(Math.round(0x21 * 0.8f), Math.round(0x96 * 0.8f), Math.round(0xF3 * 0.8f));
        assertEquals(darker, activity.getWindow().getStatusBarColor());
        assertEquals(darker, ((ColorDrawable) activity.findViewById(R.id.relative_layout_color_activity).getBackground()).getColor());
        assertPagedGrid(activity, R.id.recycle_view_color_activity, "wallpaper/color/%d/4/");
        assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        // White would vanish under white texts: the title "white" or the code #ffffff tints grey.
        for (String[] white : new String[][]{{"WHITE", "#FAFAFA"}, {"Snow", "#FFFFFF"}}) {
            Intent w = screen(ColorActivity.class).putExtra("id", 99).putExtra("title", white[0]).putExtra("color", white[1]);
            ColorActivity grey = Robolectric.buildActivity(ColorActivity.class, w).setup().get();
            assertEquals(Color.parseColor("#DDDDDD"), actionBarColor(grey));
        }
    }

    @Test
    public void toolbarSearchOpensSearchActivityWhichPagesTheMatches() throws Exception {
        MainActivity main = startMain();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Expands the toolbar's search view; its text field is found by the tag "search_src_text",
        // and IME_ACTION_SEARCH submits what it holds.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        EditText field = main.findViewById(R.id.search_view).findViewWithTag("search_src_text");
        assertTrue(field.isShown());
        field.setText("lake");
        shadowOf(main).clearNextStartedActivities();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("lake", intent.getStringExtra("query"));

        // The intent MainActivity started is reused, so SearchActivity sees exactly the extras
        // that were sent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("lake", search.getSupportActionBar().getTitle());
        // For search, the page goes in the path and the query in a parameter: page 0 is
        // "wallpaper/search/0/?query=lake".
        assertPagedGrid(search, R.id.recycle_view_search_activity, "wallpaper/search/%d/?query=lake");
        assertTrue(AppTestSupport.waitFor(() -> search.findViewById(R.id.adView).getVisibility() == View.VISIBLE));
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }

    /**
     * The server returns nothing for this query. The empty image must show while both the list and
     * the error panel stay gone, which tells an empty answer apart from a failed one.
     */
    @Test
    public void searchWithNoResultsShowsTheEmptyImageNotAnError() {
        Intent intent = screen(SearchActivity.class).putExtra("query", "no such wallpaper xyz");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View empty = search.findViewById(R.id.image_view_empty);
        assertTrue(AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, search.findViewById(R.id.recycle_view_search_activity).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.linear_layout_page_error).getVisibility());
    }

    @Test
    public void listScreensShowRetryWhenOffline_retryLoadsThePage() throws Exception {
        // Each call starts one screen offline and then retries it online; the activity class is
        // taken from the intent's component.
        assertRetry(screen(CategoryActivity.class).putExtra("id", 3).putExtra("title", "Oceans"), R.id.recycle_view_category_activity);
        assertRetry(screen(ColorActivity.class).putExtra("id", 1).putExtra("title", "Red").putExtra("color", "#F44336"), R.id.recycle_view_color_activity);
        assertRetry(screen(SearchActivity.class).putExtra("query", "river"), R.id.recycle_view_search_activity);
        assertRetry(screen(SectionActivity.class).putExtra("id", 2).putExtra("title", "City"), R.id.recycle_view_section_activity);
        // The Categories tab too.
        MainActivity main = AppTestSupport.withServerUnreachable(() -> {
            MainActivity m = startMain();
            ((ViewGroup) m.findViewById(R.id.ntb_horizontal)).getChildAt(4).performClick();
            assertTrue(AppTestSupport.waitFor(() -> m.findViewById(R.id.relative_layout_categories_fragment)
                    .findViewById(R.id.linear_layout_page_error).getVisibility() == View.VISIBLE));
            return m;
        });
        View tab = main.findViewById(R.id.relative_layout_categories_fragment);
        tab.findViewById(R.id.button_try_again).performClick();
        RecyclerView list = tab.findViewById(R.id.recycle_view_categories_fragment);
        // server() can be called inside this BooleanSupplier because it throws no checked
        // exception.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 + server("category/all/").size()));
        assertEquals(View.GONE, tab.findViewById(R.id.linear_layout_page_error).getVisibility());
    }

    /**
     * SUBSCRIBED=TRUE is saved before any screen is built. Each grid must then reach at least 20
     * items, enough to pass position 8, where the ad row (type 5) appears for others, with every
     * item of type 1 and the banner gone.
     */
    @Test
    public void subscribedUserSeesNoBannerAndNoAdRowsInTheListScreens() {
        AppTestSupport.prepare();
        new AppStatusStore(RuntimeEnvironment.getApplication()).saveString("SUBSCRIBED", "TRUE");
        AppCompatActivity[] screens = {
                Robolectric.buildActivity(CategoryActivity.class, screen(CategoryActivity.class).putExtra("id", 1).putExtra("title", "Mountains")).setup().get(),
                Robolectric.buildActivity(ColorActivity.class, screen(ColorActivity.class).putExtra("id", 4).putExtra("title", "Blue").putExtra("color", "#2196F3")).setup().get(),
                Robolectric.buildActivity(SearchActivity.class, screen(SearchActivity.class).putExtra("query", "lake")).setup().get()};
        int[] lists = {R.id.recycle_view_category_activity, R.id.recycle_view_color_activity, R.id.recycle_view_search_activity};
        for (int i = 0; i < screens.length; i++) {
            RecyclerView list = screens[i].findViewById(lists[i]);
            assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 20));
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) assertEquals(1, list.getAdapter().getItemViewType(p));
            assertEquals(View.GONE, screens[i].findViewById(R.id.adView).getVisibility());
        }
    }

    /**
     * Unlike the Categories tab, positions here match the server's list directly: position 1 opens
     * categories.get(1). The full title list is compared, not a prefix, so every category must be
     * bound after layout.
     */
    @Test
    public void sectionActivityListsTheSectionsCategories_cardOpensCategoryActivity() throws Exception {
        Intent intent = screen(SectionActivity.class).putExtra("id", 2).putExtra("title", "City");
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        assertEquals("City", section.getSupportActionBar().getTitle());
        RecyclerView list = section.findViewById(R.id.recycle_view_section_activity);
        List<Map<String, Object>> categories = server("category/by/section/2/");
        assertFalse(categories.isEmpty());
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(section);
        assertEquals(titles(categories), AppTestSupport.texts(list, R.id.text_view_item_category_item));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(section).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id(categories.get(1)), opened.getIntExtra("id", -1));
        assertEquals(categories.get(1).get("title"), opened.getStringExtra("title"));
    }

    // ---- helpers ----

    private static Intent screen(Class<? extends Activity> screen) {
        // prepare comes first, so the server is running and its URL property is set before any
        // activity is built from this intent.
        AppTestSupport.prepare();
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static MainActivity startMain() {
        AppTestSupport.prepare();
        // Both storage permissions are granted on the application before MainActivity is built;
        // the single layout afterwards gives the views their sizes before the tests click them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        AppTestSupport.layout(main);
        return main;
    }

    /**
     * The grid shows page 0 of the server's list (pathFormat takes the page) with an ad row after
     * the 8th wallpaper, and scrolling down appends page 1.
     */
    private static void assertPagedGrid(Activity activity, int listId, String pathFormat) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(activity);
        // For CategoryActivity with id 1, String.format(pathFormat, 0) gives
        // "wallpaper/category/0/1/".
        List<String> page0 = titles(server(String.format(pathFormat, 0)));
        List<String> shown = AppTestSupport.texts(list, R.id.text_view_wallpaper_item_title);
        assertTrue(shown.size() >= 4);
        assertEquals(page0.subList(0, shown.size()), shown);
        // Positions 0 to 7 hold the first eight wallpapers, so position 8, the ninth item, must be
        // the ad row's view type 5.
        assertEquals(5, list.getAdapter().getItemViewType(8));

        // The count is taken before scrolling, so the wait below detects the rows that page 1
        // appends.
        int firstCount = list.getAdapter().getItemCount();
        // A distance far larger than the content scrolls to the end of the grid, which must bring
        // on the request for page 1.
        list.scrollBy(0, 100000);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > firstCount));
        // Scrolling to the last position and laying out binds the final row, so texts() can read
        // it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.layout(activity);
        List<String> bottom = AppTestSupport.texts(list, R.id.text_view_wallpaper_item_title);
        // Only the last shown title is checked against page 1, since the rows above it may still
        // come from page 0.
        assertTrue(titles(server(String.format(pathFormat, 1))).contains(bottom.get(bottom.size() - 1)));
    }

    /** Started offline, the screen shows the error panel; its retry button then loads the list. */
    private static void assertRetry(Intent intent, int listId) throws Exception {
        // The activity is built inside the lambda, so its first load uses the unreachable client.
        // The same object is used after the live client is back, so the retry click goes to the
        // server.
        Activity activity = AppTestSupport.withServerUnreachable(() -> {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            assertTrue(AppTestSupport.waitFor(() -> a.findViewById(R.id.linear_layout_page_error).getVisibility() == View.VISIBLE));
            return a;
        });
        RecyclerView list = activity.findViewById(listId);
        // While the error panel shows, the list stays gone; the retry must make it visible with at
        // least one item.
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(R.id.button_try_again).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_page_error).getVisibility());
    }

    /** The colour the action bar is drawn in. */
    private static int actionBarColor(Activity activity) throws Exception {
        View container = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        // getDeclaredField looks only in the container's own runtime class, and setAccessible
        // opens the private field for reading.
        Field background = container.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(container)).getColor();
    }

    /** What the stand-in answers at this path, read directly. */
    private static List<Map<String, Object>> server(String path) {
        // Reads with URL.openStream, not through ApiClient, so the answer is unaffected by
        // withClient swaps. Gson turns JSON numbers inside Map<String, Object> into Double, which
        // is why id() goes through Number.
        try (Reader reader = new InputStreamReader(new URL(AppTestSupport.server().baseUrl() + path).openStream(),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            // Wrapping in AssertionError turns a failed fetch into a test failure and lets lambdas
            // call this without handling checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static List<String> titles(List<Map<String, Object>> items) {
        List<String> titles = new ArrayList<>();
        // Items without a "title" key add null, which makes the list comparisons fail.
        for (Map<String, Object> item : items) titles.add((String) item.get("title"));
        return titles;
    }

    private static int id(Map<String, Object> item) {
        // A parsed id such as 3.0 becomes 3, matching the int extra the screens put in their
        // intents.
        return ((Number) item.get("id")).intValue();
    }
}
