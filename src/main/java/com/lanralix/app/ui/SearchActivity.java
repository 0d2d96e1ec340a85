/*
 * Shows a two- or four-column grid of wallpapers matching a search query passed in the launching
 * intent, with optional native-ad placeholders mixed into the list and an optional banner ad.
 * onCreate loads the banner, reads the query, builds the views and listeners, then fetches the
 * first page through loadFirstPage. Scrolling near the end calls loadMore for the following pages.
 * Both callbacks append to the shared items list shown by the adapter and advance page after each
 * non-empty result. Pull-to-refresh and the retry button reset page, adCounter and the lists
 * before loading from page zero again.
 */
package com.lanralix.app.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class SearchActivity extends AppCompatActivity {

    public RelativeLayout loadMoreLayout;
    public RecyclerView recyclerView;
    public WallpaperAdapter adapter;
    public GridLayoutManager layoutManager;
    public String query;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout errorLayout;
    public ImageView emptyImage;
    /**
     * Scroll metrics refreshed on each downward scroll event and compared to decide when the end
     * of the grid is near.
     */
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    public Button retryButton;
    /**
     * Index of the next page to request, starting at zero; it grows by one only after a
     * successful, non-empty page.
     */
    public Integer page = 0;
    public Boolean loading;
    /**
     * Guards against overlapping next-page requests: the scroll listener clears it before calling
     * loadMore, and only a successful non-empty page sets it back, so an empty or failed page
     * stops paging until refresh or retry.
     */
    public boolean canLoadMore = true;
    // The pending next-page request; a refresh cancels it, so its page joins no new list.
    public Call<List<Wallpaper>> moreCall;
    /**
     * Backing list for the adapter: the load callbacks append wallpapers and ad placeholders here,
     * then notify the adapter.
     */
    public List<Wallpaper> items = new ArrayList<>();
    public List<FeedItem> sections = new ArrayList<>();
    /**
     * Real wallpapers added since the last ad placeholder. It carries across pages, so the spacing
     * of ads does not restart at each page boundary.
     */
    public Integer adCounter = 0;
    /**
     * Default spacing between ads, replaced in initViews by a resource value when native ads are
     * enabled.
     */
    public Integer adInterval = 8;
    public Boolean adsEnabled = false;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        loadBannerAd();
        // Requires the launching intent to carry extras with a "query" entry; the value is used
        // both as the title and as the search term on every request.
        query = getIntent().getExtras().getString("query");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(query);

        initViews();
        setupListeners();
        loadFirstPage();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts like back and plays the same slide animation.
        if (id == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    public final void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger paging.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();

                    // Example: the first visible position is 10 and 6 items are visible out of 16,
                    // so 10 + 6 >= 16 and the next page is requested.
                    if (canLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        // Cleared before the request starts, so further scroll events during the
                        // request don't enqueue duplicates.
                        canLoadMore = false;
                        loadMore();
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (moreCall != null) moreCall.cancel();
                // Resetting adCounter along with the list keeps placeholders at the positions that
                // the span lookup in initViews expects.
                adCounter = 0;
                page = 0;
                canLoadMore = true;
                sections.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadFirstPage();
            }
        });


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as refresh, but there is no pending next-page call to cancel here,
                // because the retry button only appears after the first page fails.
                adCounter = 0;
                page = 0;
                canLoadMore = true;
                sections.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadFirstPage();
            }
        });

    }


    public final void initViews() {

        // Native ads and their interval come from string resources; the interval string must parse
        // as an integer.
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        //CHECK USER STATUS, IF BASIC VERSION WE SHOW ADS, IF NOT, NO ADS
        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());
        // A stored subscribed status overrides the resource setting and turns native ads off.
        if(appStatusStore.getStatus("SUBSCRIBED").equals("TRUE")){
            adsEnabled = false;
        }

        RelativeLayout activityMainLayout = (RelativeLayout) findViewById(R.id.relative_layout_search_activity);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refreshl_search_activity);
        emptyImage = (ImageView) findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_search_activity);
        loadMoreLayout = (RelativeLayout) findViewById(R.id.relative_layout_load_more);
        errorLayout = (LinearLayout) findViewById(R.id.linear_layout_page_error);
        retryButton = (Button) findViewById(R.id.button_try_again);
        // Default two-column manager. Every branch below replaces it, except the phone-with-ads
        // branch, which only attaches a span lookup.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if(adsEnabled){

            // An ad item spans the whole row
            if(isTablet) {
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // A placeholder follows every adInterval wallpapers, so ads sit at
                        // positions adInterval, 2·adInterval+1 and so on. With adInterval 8,
                        // position 8 gives (8+1) % 9 == 0 and spans the full row of 4, while
                        // positions 0 to 7 take one column each.
                        return (position + 1) % (adInterval + 1) == 0 ? 4 : 1;
                    }
                });
            }else {
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Same rule for the two-column phone grid: matching positions span both
                        // columns.
                        return (position + 1) % (adInterval + 1) == 0 ? 2 : 1;
                    }
                });
            }
        }else {

            if(isTablet){
                layoutManager = new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
            }else {
                layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
            }

        }

        // The adapter is given the items list that both load callbacks append to.
        adapter = new WallpaperAdapter(items, null, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

    }



    /**
     * Fetches the page at the current index and shows the footer spinner; the call is kept in
     * moreCall so a refresh can cancel it.
     */
    public final void loadMore() {

        loadMoreLayout.setVisibility(View.VISIBLE);

        moreCall = ApiClient.getClient().create(ApiService.class)
                .searchWallpapers(page, query);
        moreCall.enqueue(new Callback<List<Wallpaper>>() {
                    @Override
                    public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {

                        if (response.isSuccessful()) {
                            // An empty page leaves canLoadMore false, so no further pages are
                            // requested.
                            if (response.body().size() != 0) {

                                for (int i = 0; i < response.body().size(); i++) {
                                    items.add(response.body().get(i));

                                    // The same interleaving as in loadFirstPage: after each
                                    // adInterval wallpapers, one placeholder is appended and the
                                    // counter restarts.
                                    if (adsEnabled){
                                        adCounter++;
                                        if (adCounter == adInterval) {
                                            adCounter = 0;
                                            // Placeholder item where a native ad is shown
                                            Wallpaper adItem = new Wallpaper();
                                            adItem.setColumns(5);
                                            items.add(adItem);
                                        }

                                    }

                                }
                                adapter.notifyDataSetChanged();
                                // Advanced only here and in loadFirstPage, so a failed or empty
                                // request asks for the same page next time.
                                page++;
                                canLoadMore = true;
                            }
                        }
                        loadMoreLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                        // On failure the footer is hidden and canLoadMore stays false.
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });

    }



    /**
     * Loads the page at the current index, which is zero at launch and after a reset. It hides
     * content, the empty image and the error view while the refresh spinner runs. This call is not
     * stored, so a refresh cannot cancel it.
     */
    public final void loadFirstPage() {
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        ApiClient.getClient().create(ApiService.class)
                .searchWallpapers(page, query)
                .enqueue(new Callback<List<Wallpaper>>() {
                    @Override
                    public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {

                        // Runs for every first-page response, before its success status is
                        // checked.
                        ApiClient.handleResponse(SearchActivity.this, response);

                        if (response.isSuccessful()) {
                            // A successful but empty result shows the empty image instead of the
                            // grid.
                            if (response.body().size() != 0) {

                                for (int i = 0; i < response.body().size(); i++) {
                                    items.add(response.body().get(i));

                                    if (adsEnabled){
                                        adCounter++;
                                        if (adCounter == adInterval) {
                                            adCounter = 0;
                                            // Placeholder item where a native ad is shown
                                            Wallpaper adItem = new Wallpaper();
                                            adItem.setColumns(5);
                                            items.add(adItem);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                page++;
                                loading = true;

                                recyclerView.setVisibility(View.VISIBLE);
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                            errorLayout.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        // The spinner stops on every response path, and also in onFailure.
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }
                });

    }

    /**
     * Loads the banner unless the user is subscribed or the banner resource flag is not "true".
     */
    public final void loadBannerAd(){

        //CHECK USER STATUS, IF BASIC VERSION WE SHOW ADS, IF NOT, NO ADS
        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());
        if(appStatusStore.getStatus("SUBSCRIBED").equals("TRUE")){
            return;
        }

        if(getString(R.string.AD_MOB_ENABLED_BANNER).equals("true")){

            final AdView mAdView = (AdView) findViewById(R.id.adView);

            AdRequest mAdRequest = new AdRequest.Builder().build();

            mAdView.loadAd(mAdRequest);
            // The AdView becomes visible only once an ad has loaded, so a failed load leaves it in
            // its layout-defined state.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

        }

    }



}
