/*
 * Shows the most downloaded wallpapers in a grid that loads when the tab is first shown and pages
 * further as the user scrolls down. loadWallpapers fetches the current page and switches between
 * the list, the empty image and the error layout; loadMoreWallpapers appends later pages behind a
 * footer; both pass results to addPage, which inserts ad rows and advances page. The fields page,
 * hasMore, adCounter and the wallpapers list are shared by these callbacks, and reload resets them
 * together. initViews must run before initListeners, because the listeners use the views and
 * layout manager it sets up.
 */
package com.lanralix.app.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralix.app.R;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import app.adapter.WallpaperAdapter;
import app.model.FeedItem;
import app.model.GridSpanSizeLookup;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Popular tab: the most downloaded wallpapers (order "downloads"), paged from page 0, with an ad
 * row after every adInterval wallpapers when ads are on.
 */
public class PopularFragment extends Fragment {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView emptyImage;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout loadMoreLayout;
    private LinearLayout errorLayout;
    private Button retryButton;
    private WallpaperAdapter adapter;

    /**
     * Next page to request; addPage advances it only after rows arrive, so an empty or failed page
     * is requested again next time.
     */
    private Integer page = 0;
    private boolean hasMore = true;
    /**
     * Set once a first page has rows and never cleared here, so later visibility changes do not
     * fetch again.
     */
    private Boolean loaded = false;
    private List<Wallpaper> wallpapers = new ArrayList<>();
    private List<FeedItem> slides = new ArrayList<>();
    /**
     * Wallpapers added since the last ad row; it carries over from one page to the next.
     */
    private Integer adCounter = 0;
    /**
     * Kept at 8 unless the native-ads resource is "true" and supplies its own interval.
     */
    private Integer adInterval = 8;
    private Boolean adsEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        initViews();
        initListeners();
        // Shown before its view existed: the load skipped then runs now.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark a page visible before its view exists; onCreateView loads it then.
        if (rootView == null) return;
        // Loads when the tab is first shown, and again until a first page has arrived.
        if (isVisibleToUser && !loaded) loadWallpapers();
    }

    private void initViews() {
        // Only the exact string "true" turns ads on; any other value leaves them off with interval
        // 8.
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            // Integer.parseInt throws NumberFormatException if this resource is not a plain
            // integer.
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        // A subscription turns ads off whatever the resource says.
        if (new AppStatusStore(getActivity().getApplicationContext()).getStatus("SUBSCRIBED").equals("TRUE")) {
            adsEnabled = false;
        }

        swipeRefresh = rootView.findViewById(R.id.swipe_refreshl_popular_fragment);
        emptyImage = rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_popular_fragment);
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = rootView.findViewById(R.id.button_try_again);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Four columns on tablets and two on phones.
        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), isTablet ? 4 : 2, GridLayoutManager.VERTICAL, false);
        // The span lookup is installed only with ads on; without it every row takes one cell.
        if (adsEnabled) gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(isTablet, adInterval));

        // The adapter is given the same list objects that addPage and reload change, so those
        // methods must call notifyDataSetChanged afterwards.
        adapter = new WallpaperAdapter(wallpapers, slides, getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    // The end of the list is on screen: ask for the next page once.
                    if (hasMore && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        // Cleared before the request so further scroll events send no second
                        // request; a non-empty page sets it back to true.
                        hasMore = false;
                        loadMoreWallpapers();
                    }
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * Starts again from page 0 with an empty list and the ad spacing restarted.
     */
    private void reload() {
        // Page, ad spacing and the list are reset before loading, so page 0 is fetched into an
        // empty list.
        page = 0;
        adCounter = 0;
        hasMore = true;
        wallpapers.clear();
        // Notifying here removes the old rows from the grid before the new page arrives.
        adapter.notifyDataSetChanged();
        loadWallpapers();
    }

    /**
     * Adds the page's wallpapers to the list, with an ad row after every adInterval wallpapers.
     */
    private void addPage(List<Wallpaper> pageItems) {
        // With adInterval 8 and adCounter at 0, a 20-item page gets ads after its 8th and 16th
        // wallpapers, giving 22 rows and leaving adCounter at 4, so the next page's first ad
        // follows its 4th wallpaper.
        for (int i = 0; i < pageItems.size(); i++) {
            wallpapers.add(pageItems.get(i));
            if (adsEnabled) {
                adCounter++;
                if (adCounter == adInterval) {
                    adCounter = 0;
                    // view type 5 is shown as a native ad
                    Wallpaper adItem = new Wallpaper();
                    adItem.setColumns(5);
                    wallpapers.add(adItem);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Advances by one per page whatever the page's size.
        page++;
    }

    private void loadWallpapers() {
        // The list, empty image and error layout are all hidden while the refresh spinner shows.
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        // Requests the given page in "downloads" order.
        ApiClient.getClient().create(ApiService.class).getWallpapers("downloads", page).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                ApiClient.handleResponse(getActivity(), response);
                if (response.isSuccessful()) {
                    // A successful but empty first page shows the empty image instead of the list.
                    if (response.body().size() != 0) {
                        addPage(response.body());
                        loaded = true;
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
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // A network failure shows the same error layout as an unsuccessful status.
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void loadMoreWallpapers() {
        // The footer shows only while the request is in flight; both callbacks hide it again.
        loadMoreLayout.setVisibility(View.VISIBLE);

        ApiClient.getClient().create(ApiService.class).getWallpapers("downloads", page).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // An empty or failed page leaves hasMore false, which ends paging until a refresh.
                if (response.isSuccessful() && response.body().size() != 0) {
                    addPage(response.body());
                    hasMore = true;
                }
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }
}
