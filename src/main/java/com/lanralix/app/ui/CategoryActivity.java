/*
 * Shows a paged grid of wallpapers for one category, which arrives through intent extras, by
 * making Retrofit calls to getWallpapersByCategory. loadItems makes the first request and switches
 * between the list, the empty image and the error layout. The scroll listener calls
 * requestNextPage near the end of the list, and canLoadMore keeps to one page request at a time.
 * Both loaders share currentPage, items and adCounter, and with native ads on they insert a
 * placeholder after every adInterval real items, which the grid's span lookup stretches across a
 * whole row. Refresh and retry reset that shared state before reloading.
 */
package com.lanralix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanralix.app.R;

import app.adapter.WallpaperAdapter;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.FeedItem;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryActivity extends AppCompatActivity{

    /**
     * Category sent with every page request, read from the "id" extra.
     */
    public int categoryId;
    public String title;
    /**
     * Value of the "from" extra; when it is not null, back and up navigation open MainActivity
     * instead of returning to the previous screen.
     */
    public String fromScreen;
    public GridLayoutManager gridLayoutManager;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout loadMoreLayout;
    public ImageView emptyImageView;
    public LinearLayout errorLayout;
    public Button tryAgainButton;
    public WallpaperAdapter adapter;

    /**
     * Scroll metrics, recomputed on each downward scroll to decide whether the end of the list is
     * visible.
     */
    public int visibleItemCount;
    public int totalItemCount;
    public int firstVisibleItem;
    /**
     * Zero-based page sent to the API; it advances only after a successful non-empty page, so an
     * empty or failed page is asked for again on the next request.
     */
    public Integer currentPage = 0;
    public Boolean hasLoaded = false;
    /**
     * Cleared when a next-page request starts and set again only after a non-empty page, so an
     * empty or failed page stops paging until refresh or retry.
     */
    public boolean canLoadMore = true;
    /**
     * Backing list handed to the adapter; it holds real wallpapers and ad placeholders, so adapter
     * positions count both.
     */
    public List<Wallpaper> items = new ArrayList<>();
    public List<FeedItem> extraItems = new ArrayList<>();
    /**
     * Real items added since the last placeholder; it carries over between pages, so ad spacing
     * stays even across page boundaries.
     */
    public Integer adCounter = 0;
    /**
     * Number of real items between placeholders: 8 unless native ads are enabled in resources,
     * which then supply the value.
     */
    public Integer adInterval = 8;
    public Boolean adsEnabled=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Bundle extras = getIntent().getExtras();
        categoryId = extras.getInt("id");
        title = extras.getString("title");
        fromScreen = extras.getString("from");
        extras.getString("image");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setTitle(title);
        // Order matters: setupViews creates the recycler view, adapter and layouts that
        // setupListeners and loadItems use.
        setupAds();
        setupViews();
        setupListeners();
        loadItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same two paths as onBackPressed; returning true marks the event
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (fromScreen != null) {
                    startActivity(new Intent(CategoryActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                    finish();
                } else {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                }
                return (true);
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        // Without a "from" extra this is a normal back with a slide animation; otherwise
        // MainActivity is started and this activity finishes.
        if (fromScreen == null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        } else {
            startActivity(new Intent(CategoryActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            finish();
        }
    }

    public final void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so upward scrolls and calls with dy of zero
                // never start paging.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // Fires when the last item is on screen, e.g. 20 items with 6 visible
                        // starting at position 14 gives 6 + 14 = 20 >= 20; the count includes ad
                        // placeholders.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Clearing the flag before the request stops further scroll events
                            // from firing duplicate requests for the same page.
                            canLoadMore = false;
                            requestNextPage();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 with adCounter at 0, so the first placeholder again
                // follows adInterval real items and the span lookup stays aligned.
                adCounter = 0;
                currentPage = 0;
                canLoadMore = true;
                extraItems.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadItems();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does the same reset as refresh before reloading from the first page.
                currentPage = 0;
                adCounter = 0;
                canLoadMore = true;
                extraItems.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadItems();
            }
        });
    }

    public final void setupViews() {
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        AppStatusStore tinyDB = new AppStatusStore(getApplicationContext());
        // A "TRUE" subscription status turns native ad placeholders off even when resources enable
        // them.
        if(tinyDB.getStatus("SUBSCRIBED").equals("TRUE")) {
            adsEnabled = false;
        }

        findViewById(R.id.relative_layout_category_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refreshl_category_activity);
        emptyImageView = (ImageView) findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_category_activity);
        loadMoreLayout = (RelativeLayout) findViewById(R.id.relative_layout_load_more);
        errorLayout = (LinearLayout) findViewById(R.id.linear_layout_page_error);
        tryAgainButton = (Button) findViewById(R.id.button_try_again);

        // Used as built only on phones with ads on; every other branch replaces it with a new
        // manager.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, LinearLayoutManager.VERTICAL, false);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (adsEnabled) {
            // Ad rows span the full width of the grid
            if (isTablet) {
                gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4, LinearLayoutManager.VERTICAL, false);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With adInterval 8, positions 8, 17, 26... give (position + 1) % 9 == 0
                        // and span all 4 columns; those are the indexes where the loaders add
                        // placeholders, starting from an empty list.
                        return (position + 1) % (adInterval + 1) == 0 ? 4 : 1;
                    }
                });
            } else {
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Same rule for the 2-column phone grid, e.g. with adInterval 8 the
                        // placeholder at position 8 takes both columns.
                        return (position + 1) % (adInterval + 1) == 0 ? 2 : 1;
                    }
                });
            }
        } else {

            if (isTablet) {
                gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4, LinearLayoutManager.VERTICAL, false);
            } else {
                gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, LinearLayoutManager.VERTICAL, false);
            }
        }

        // The adapter gets the items list itself, so both loaders update the grid by adding to
        // items and calling notifyDataSetChanged.
        adapter = new WallpaperAdapter(items, null, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    public final void requestNextPage() {
        // Shows the footer spinner; unlike loadItems this path leaves the list, empty and error
        // views as they are.
        loadMoreLayout.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(ApiService.class).getWallpapersByCategory(currentPage, categoryId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (response.isSuccessful()) {
                    // An empty page leaves canLoadMore false, which ends paging for this list.
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));
                            if (adsEnabled) {
                                adCounter++;
                                // Insert a native ad placeholder after every adInterval items
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    // An empty Wallpaper with columns set to 5 is added as the ad
                                    // entry; its index matches the full-width span lookup in
                                    // setupViews.
                                    Wallpaper adItem = new Wallpaper();
                                    adItem.setColumns(5);
                                    items.add(adItem);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        currentPage++;
                        canLoadMore = true;
                    }
                }
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // A failure only hides the footer; canLoadMore stays false, so scrolling does not
                // retry until refresh or the retry button.
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    public final void loadItems() {
        // Hides all three content views and shows the refresh spinner until the first page either
        // fills the list, shows the empty image or shows the error layout.
        recyclerView.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getClient().create(ApiService.class).getWallpapersByCategory(currentPage, categoryId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // Every response reaches handleResponse before the success check, including
                // unsuccessful ones.
                ApiClient.handleResponse(CategoryActivity.this, response);
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            items.add(response.body().get(i));
                            if (adsEnabled) {
                                adCounter++;
                                // Insert a native ad placeholder after every adInterval items
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper adItem = new Wallpaper();
                                    adItem.setColumns(5);
                                    items.add(adItem);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        currentPage++;
                        // The list starts with canLoadMore true and callers reset it before
                        // reloading, so this path does not set it.
                        hasLoaded = true;
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImageView.setVisibility(View.GONE);
                    } else {
                        // A successful but empty first page shows the empty image instead of the
                        // grid.
                        recyclerView.setVisibility(View.GONE);
                        emptyImageView.setVisibility(View.VISIBLE);
                    }
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // A non-successful response shows the error layout with its retry button.
                    recyclerView.setVisibility(View.GONE);
                    emptyImageView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // Network or parsing failures show the same error layout as an unsuccessful
                // response.
                recyclerView.setVisibility(View.GONE);
                emptyImageView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Loads the banner only for users without a "TRUE" subscription status and only when the
     * banner resource is "true".
     */
    public final void setupAds() {
        AppStatusStore tinyDB = new AppStatusStore(getApplicationContext());
        if(tinyDB.getStatus("SUBSCRIBED").equals("TRUE")) {
            return ;
        }

        if (getString(R.string.AD_MOB_ENABLED_BANNER).equals("true")) {
            final AdView adView = (AdView) findViewById(R.id.adView);
            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice("96BC95D5F402291BBD9C273FD2A0FD2E");
            adView.loadAd(adRequestBuilder.build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner becomes visible only after an ad loads, so a failed load leaves
                    // it as the layout set it.
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
