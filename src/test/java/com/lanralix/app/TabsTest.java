/*
 * Drives MainActivity's seven tabs under Robolectric and checks each list against what the test
 * server answers at the same paths, read directly with Gson. Each test starts a fresh MainActivity
 * with storage granted, waits until a list is visible, and lays the window out so its rows are
 * bound. It then compares bound titles, adapter view types, row widths and started intents. The
 * Latest tab's rows keep one order (feed row, categories row, then wallpapers with an ad row after
 * every eighth), and several checks find rows by adapter position from that order. Helpers tap
 * tabs, tap views with real touch events, trigger a refresh and parse the server's answers.
 */
package com.lanralix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.MainActivity;
import com.lanralix.app.ui.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.adapter.WallpaperAdapter;
import app.follow.CategoriesFragment;
import app.follow.FavoritesFragment;
import app.follow.HomeFragment;
import app.follow.RandomWallpapersFragment;
import app.model.Category;
import app.model.GridSpanSizeLookup;
import app.model.Wallpaper;
import app.prefs.FavoritesStore;

/**
 * Issue 5, the tabs: Latest (rows, slides, ads, paging, refresh, retry), Popular, Random,
 * Favorites and the tab bar, all driven from MainActivity against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
// A tall phone window, so the rows looked at (up to the Latest tab's first ad row) are laid out:
// the window lays itself out again at its own size after AppTestSupport.layout.
public class TabsTest {

    /**
     * Action bar titles by tab index, in the tab bar's order; index 5 is Favorites, which the
     * favourites test opens.
     */
    private static final String[] TITLES = {"Latest", "Popular", "Follow", "Random", "Categories", "Favorites", "Me"};

    @Test
    public void latestTabShowsSlidesCategoriesCreatedWallpapersAndAdRows_slideTapOpensItsTarget() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recycle_view_home_fragment);
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(main);

        // Feed row, categories row, then 20 posts with an ad row after every 8th post.
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) types.append(adapter.getItemViewType(i));
        // View types are joined as digits: 2 feed, 4 categories, 1 wallpaper, 5 ad. Twenty
        // wallpapers starting at position 2 put ad rows at 10 and 19, which makes 24 rows in all.
        assertEquals("24" + "11111111" + "5" + "11111111" + "5" + "1111", types.toString());

        List<String> shown = AppTestSupport.texts(list, R.id.text_view_wallpaper_item_title);
        List<String> created = titles(server("wallpaper/all/created/0/"));
        assertTrue(shown.size() >= 4);
        // Only the rows actually bound are compared, as a prefix of the server's created-order
        // page 0.
        assertEquals(created.subList(0, shown.size()), shown);
        List<String> categories = AppTestSupport.texts(list, R.id.text_view_item_category_title);
        assertFalse(categories.isEmpty());
        // The categories row shows the first categories from category/all/, in server order.
        assertEquals(titles(server("category/all/")).subList(0, categories.size()), categories);

        List<Map<String, Object>> slides = server("slide/all/");
        ViewPager pager = main.findViewById(R.id.view_pager_slide);
        ViewGroup indicator = main.findViewById(R.id.view_pager_indicator);
        // The pager has one page per slide, and the indicator has one dot per slide.
        assertEquals(slides.size(), pager.getAdapter().getCount());
        assertEquals(slides.size(), indicator.getChildCount());
        // The pager opens on the middle slide; the stand-in's is a category slide.
        Map<String, Object> middle = slides.get(slides.size() / 2);
        // With n slides the middle index is n / 2, for example 2 for 5 slides. Checking the
        // slide's type first makes the test fail plainly if that slide is not a category slide.
        assertEquals("category", middle.get("type"));
        // A down/up touch in the pager's middle taps the current slide. The started intent's "id"
        // extra must equal that slide's category id.
        Intent opened = tapAndGetStarted(main, pager);
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id(middle.get("category")), ((Number) opened.getExtras().get("id")).intValue());

        // Jumping to slide 0 without animation and laying out again puts that slide under the next
        // tap; it is expected to open a wallpaper.
        pager.setCurrentItem(0, false);
        AppTestSupport.layout(main);
        opened = tapAndGetStarted(main, pager);
        assertEquals(WallpaperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id(slides.get(0).get("wallpaper")), ((Number) opened.getExtras().get("id")).intValue());

        // The ad row after the 8th post takes the whole row and shows the plain ad.
        assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(10).itemView.getWidth());
        assertTrue(AppTestSupport.texts(list, R.id.native_ad_title).contains(main.getString(R.string.FACEBOOK_ADS_NATIVE_PLACEMENT_ID)));

        // The tab's view built again over the loaded rows keeps the ad row on the whole row.
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(0);
        // Detaching and attaching the fragment destroys and rebuilds its view over the rows
        // already loaded, so the rebuilt list must set up full-width ad rows again.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        AppTestSupport.layout(main);
        RecyclerView rebuilt = home.getView().findViewById(R.id.recycle_view_home_fragment);
        assertEquals(rebuilt.getWidth(), rebuilt.findViewHolderForAdapterPosition(10).itemView.getWidth());
        // Position 8 is a wallpaper, so it takes half the width of the two-column grid.
        assertEquals(rebuilt.getWidth() / 2, rebuilt.findViewHolderForAdapterPosition(8).itemView.getWidth());
    }

    @Test
    public void latestTabLoadsNextPageOnScrollingDown_pullToRefreshStartsAgain() throws Exception {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(0);
        RecyclerView list = main.findViewById(R.id.recycle_view_home_fragment);
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(main);
        int firstCount = list.getAdapter().getItemCount();
        // A short scroll far from the list's end loads nothing.
        list.scrollBy(0, 50);
        assertEquals(View.GONE, home.getView().findViewById(R.id.relative_layout_load_more).getVisibility());

        // Scrolling far past the end makes the next page load; the wait ends once rows have been
        // added.
        list.scrollBy(0, 100000);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > firstCount));
        AppTestSupport.layout(main);
        List<String> page1 = titles(server("wallpaper/all/created/1/"));
        // last skips entries that are not one-column, so the newest wallpaper must be the last one
        // from created page 1.
        assertEquals(page1.get(page1.size() - 1), last(home.items).getTitle());

        // Calls the refresh listener directly. The wait needs the list shown with exactly the
        // first load's row count, which means paging restarted from page 0.
        pullToRefresh(main.findViewById(R.id.swipe_refreshl_home_fragment));
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() == firstCount));
        List<String> page0 = titles(server("wallpaper/all/created/0/"));
        assertEquals(page0.get(page0.size() - 1), last(home.items).getTitle());
        // Refreshing reloads the categories too, in server order.
        assertEquals(titles(server("category/all/")), titlesOf(home.contentItems));
    }

    @Test
    public void latestTabShowsRetryAfterFailedLoad_retryLoads() throws Exception {
        // The start and the wait for the error view run while the server cannot be reached. The
        // lambda hands back the activity, and the rest of the test expects the server to answer
        // again.
        MainActivity main = AppTestSupport.withServerUnreachable(() -> {
            MainActivity m = startMain();
            View error = m.findViewById(R.id.linear_layout_page_error);
            assertTrue(AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE));
            return m;
        });
        RecyclerView list = main.findViewById(R.id.recycle_view_home_fragment);
        // The failed load leaves the list hidden behind the error view.
        assertEquals(View.GONE, list.getVisibility());

        // Try again reloads the first page: the error view must become GONE and the titles must
        // match created page 0.
        main.findViewById(R.id.button_try_again).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(main);
        assertEquals(View.GONE, main.findViewById(R.id.linear_layout_page_error).getVisibility());
        List<String> shown = AppTestSupport.texts(list, R.id.text_view_wallpaper_item_title);
        assertFalse(shown.isEmpty());
        assertEquals(titles(server("wallpaper/all/created/0/")).subList(0, shown.size()), shown);
    }

    @Test
    public void popularTabPagesMostDownloadedWallpapers_cardOpensWallpaper() throws Exception {
        MainActivity main = startMain();
        // Tab 1 is Popular. Its list is ordered by downloads and has no header rows, so its first
        // ad row is at position 8 and position 7 is a wallpaper.
        tapTab(main, 1);
        RecyclerView list = main.findViewById(R.id.recycle_view_popular_fragment);
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(main);

        List<Map<String, Object>> page0 = server("wallpaper/all/downloads/0/");
        List<String> shown = AppTestSupport.texts(list, R.id.text_view_wallpaper_item_title);
        assertTrue(shown.size() >= 4);
        assertEquals(titles(page0).subList(0, shown.size()), shown);
        // The ad row after the 8th wallpaper takes the whole row, a wallpaper half of it.
        assertEquals(5, list.getAdapter().getItemViewType(8));
        assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(8).itemView.getWidth());
        assertEquals(list.getWidth() / 2, list.findViewHolderForAdapterPosition(7).itemView.getWidth());

        // Cleared so the intent read below is the one the card tap started, not an earlier one.
        shadowOf(main).clearNextStartedActivities();
        // The click goes to the card's inner layout, and the "id" extra must match the first
        // wallpaper on downloads page 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_layout_wallpaper_item_global).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id(page0.get(0)), ((Number) opened.getExtras().get("id")).intValue());

        int firstCount = list.getAdapter().getItemCount();
        list.scrollBy(0, 100000);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > firstCount));
        // After the next page loads, scrolling one more screen height brings the added rows into
        // view, so the last bound title must come from downloads page 1.
        list.scrollBy(0, list.getHeight());
        AppTestSupport.layout(main);
        List<String> page1 = titles(server("wallpaper/all/downloads/1/"));
        List<String> bottom = AppTestSupport.texts(list, R.id.text_view_wallpaper_item_title);
        assertTrue(page1.contains(bottom.get(bottom.size() - 1)));
    }

    @Test
    public void randomTabShowsWholeRandomPagesOfWallpapers() throws Exception {
        MainActivity main = startMain();
        // Tab 3 is Random.
        tapTab(main, 3);
        RandomWallpapersFragment random = (RandomWallpapersFragment) main.pagerAdapter.getItem(3);
        RecyclerView list = main.findViewById(R.id.recycle_view_random_fragment);
        assertTrue(AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(main);
        assertFalse(AppTestSupport.texts(list, R.id.text_view_wallpaper_item_title).isEmpty());
        // Counts every entry, including those whose column count is not 1; the wait only needs the
        // list to grow after the scroll to the end.
        int firstCount = random.wallpapers.size();
        list.scrollBy(0, 100000);
        assertTrue(AppTestSupport.waitFor(() -> random.wallpapers.size() > firstCount));

        // Each block of 20 is one whole page of the "downloads" order from pages 0-130.
        List<List<String>> pages = new ArrayList<>();
        // Fetches every downloads page from 0 to 130, the range the random pages are expected to
        // come from.
        for (int p = 0; p <= 130; p++) pages.add(titles(server("wallpaper/all/downloads/" + p + "/")));
        List<String> loaded = new ArrayList<>();
        // Only one-column entries count as wallpapers; two pages of 20 give 40.
        for (Wallpaper w : random.wallpapers) if (w.getColumns() == 1) loaded.add(w.getTitle());
        assertEquals(40, loaded.size());
        assertTrue(pages.contains(loaded.subList(0, 20)));
        assertTrue(pages.contains(loaded.subList(20, 40)));
        // Not the plain paging from page 0 (a random draw gives that once in 131 * 131 starts).
        assertFalse(loaded.subList(0, 20).equals(pages.get(0)) && loaded.subList(20, 40).equals(pages.get(1)));
    }

    @Test
    public void heartedWallpaperShowsInFavoritesAfterRestart_unfavouritingThereRemovesIt() {
        ActivityController<MainActivity> first = startMainController();
        MainActivity main = first.get();
        RecyclerView latest = main.findViewById(R.id.recycle_view_home_fragment);
        assertTrue(AppTestSupport.waitFor(() -> latest.getVisibility() == View.VISIBLE));
        AppTestSupport.layout(main);
        // Position 2 is the first wallpaper, after the feed row and the categories row. Its title
        // is kept and its heart is tapped.
        View row = latest.findViewHolderForAdapterPosition(2).itemView;
        String title = AppTestSupport.texts(row, R.id.text_view_wallpaper_item_title).get(0);
        row.findViewById(R.id.image_view_fav_wallpaper_item).performClick();

        // Tab 5 is Favorites, and it must show exactly the hearted wallpaper.
        tapTab(main, 5);
        AppTestSupport.layout(main);
        RecyclerView favorites = main.findViewById(R.id.recycle_view_favorites_fragment);
        assertEquals(List.of(title), AppTestSupport.texts(favorites, R.id.text_view_wallpaper_item_title));
        // The first activity is destroyed before a new one starts, so the favourite must come from
        // storage rather than from the old screen.
        first.pause().stop().destroy();

        MainActivity again = startMain();
        tapTab(again, 5);
        AppTestSupport.layout(again);
        RecyclerView kept = again.findViewById(R.id.recycle_view_favorites_fragment);
        assertEquals(List.of(title), AppTestSupport.texts(kept, R.id.text_view_wallpaper_item_title));
        // Un-hearting the row in Favorites removes it from the list and also empties the
        // FavoritesStore.
        kept.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view_fav_wallpaper_item).performClick();
        AppTestSupport.layout(again);
        assertTrue(AppTestSupport.texts(kept, R.id.text_view_wallpaper_item_title).isEmpty());
        assertTrue(new FavoritesStore(RuntimeEnvironment.getApplication()).getFavorites().isEmpty());
    }

    /** A pager marks its first page visible before that page's view exists. */
    @Test
    public void pageShownBeforeItsViewExistsLoadsOnceTheViewIsBuilt() {
        MainActivity main = startMain();
        // Each entry pairs a view id in the page with the visibility it should have once loaded;
        // Favorites is expected to show its empty image.
        int[][] pages = {{R.id.recycle_view_categories_fragment, View.VISIBLE},
                {R.id.recycle_view_random_fragment, View.VISIBLE}, {R.id.image_view_empty, View.VISIBLE}};
        Fragment[] fragments = {new CategoriesFragment(), new RandomWallpapersFragment(), new FavoritesFragment()};
        for (int i = 0; i < fragments.length; i++) {
            Fragment page = fragments[i];
            // Marked visible before the fragment is added, so the hint arrives while it has no
            // view. The wait passes only if the page loads once its view is built.
            page.setUserVisibleHint(true);
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            int[] shown = pages[i];
            // The fragment's class name is the failure message, naming the page that never loaded.
            assertTrue(page.getClass().getSimpleName(), AppTestSupport.waitFor(() ->
                    page.getView().findViewById(shown[0]).getVisibility() == shown[1]));
        }
    }

    @Test
    public void aNullEntryInAWallpaperListBindsAsAnEmptyRow() {
        MainActivity main = startMain();
        List<Wallpaper> items = new ArrayList<>();
        // A single null entry: binding it must leave the title empty rather than throw.
        items.add(null);
        WallpaperAdapter adapter = new WallpaperAdapter(items, null, main);
        RecyclerView list = main.findViewById(R.id.recycle_view_home_fragment);
        // The holder is created and bound directly, with the list used only as the parent, so no
        // layout or scrolling is involved.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.text_view_wallpaper_item_title)).getText().toString());
    }

    @Test
    public void tappingATabShowsItsPageAndTitle() {
        MainActivity main = startMain();
        // Visits tabs 1 to 6 and ends on 0, so the Latest tab is also checked after leaving it,
        // not only as the starting tab.
        for (int i : new int[]{1, 2, 3, 4, 5, 6, 0}) {
            tapTab(main, i);
            assertEquals(i, main.viewPager.getCurrentItem());
            // The shown page's fragment must also be marked visible to the user.
            assertTrue(main.pagerAdapter.getItem(i).getUserVisibleHint());
            assertEquals(TITLES[i], main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void gridSpanSizeLookupGivesEveryAdIntervalPlusOnethPositionTheFullRow() {
        GridSpanSizeLookup phone = new GridSpanSizeLookup(false, 8);
        GridSpanSizeLookup tablet = new GridSpanSizeLookup(true, 8);
        for (int position = 0; position < 30; position++) {
            // With interval 8, every position where (position + 1) % 9 == 0 spans the whole row,
            // which below 30 means 8, 17 and 26. A full row is 2 spans on a phone and 4 on a
            // tablet; every other position takes 1.
            boolean adRow = position == 8 || position == 17 || position == 26;
            assertEquals(adRow ? 2 : 1, phone.getSpanSize(position));
            assertEquals(adRow ? 4 : 1, tablet.getSpanSize(position));
        }
        // Interval 3 repeats every 4 positions, so position 3 takes the full row and position 4
        // does not.
        assertEquals(2, new GridSpanSizeLookup(false, 3).getSpanSize(3));
        assertEquals(1, new GridSpanSizeLookup(false, 3).getSpanSize(4));
    }

    // ---- helpers ----

    private static ActivityController<MainActivity> startMainController() {
        // Grants storage, builds MainActivity through setup() and lays it out. The controller is
        // returned so a test can later pause, stop and destroy that activity.
        AppTestSupport.prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        AppTestSupport.layout(controller.get());
        return controller;
    }

    private static MainActivity startMain() {
        return startMainController().get();
    }

    /** Taps the tab bar's tab for this page. */
    private static void tapTab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.ntb_horizontal)).getChildAt(index).performClick();
        // Idles the main looper so the work the click queued runs before the caller checks the
        // page and title.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap in the middle of the view; returns the screen it started. */
    private static Intent tapAndGetStarted(MainActivity main, View view) {
        // Cleared first, so a null result means the tap started nothing, rather than an older
        // intent being returned.
        shadowOf(main).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // A down and an up at one point, 50 ms apart, so the view reads a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * What a completed pull-down does: SwipeRefreshLayout hands it to the listener the screen set
     * (under Robolectric the spinner's settling animation, whose end makes that call, never ends).
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is absent, and a listener that
        // was never set makes the call below throw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** What the stand-in answers at this path, read directly. */
    private static List<Map<String, Object>> server(String path) throws Exception {
        // Opens the base URL plus the path and parses the JSON array with Gson into maps;
        // try-with-resources closes the reader. Gson yields JSON numbers as Double, which is why
        // id reads them through Number.
        try (Reader reader = new InputStreamReader(new URL(AppTestSupport.server().baseUrl() + path).openStream(),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        }
    }

    private static List<String> titles(List<Map<String, Object>> items) {
        List<String> titles = new ArrayList<>();
        // An item without a "title" key adds null.
        for (Map<String, Object> item : items) titles.add((String) item.get("title"));
        return titles;
    }

    private static List<String> titlesOf(List<Category> categories) {
        List<String> titles = new ArrayList<>();
        for (Category category : categories) titles.add(category.getTitle());
        return titles;
    }

    private static int id(Object item) {
        // Gson gives an id such as 7 as the Double 7.0, so the value is read as a Number and cut
        // to an int.
        return ((Number) ((Map<?, ?>) item).get("id")).intValue();
    }

    private static Wallpaper last(List<Wallpaper> items) {
        // Walks back from the end to the last one-column entry. If there is none it returns null,
        // and the caller's getTitle throws.
        for (int i = items.size() - 1; i >= 0; i--) if (items.get(i).getColumns() == 1) return items.get(i);
        return null;
    }
}
