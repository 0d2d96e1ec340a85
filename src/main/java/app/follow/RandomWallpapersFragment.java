/*
 * Shows a grid of wallpapers that the API returns page by page for the "downloads" argument. Every
 * page after the first is picked at random from a pool of page numbers 0 to 130. onCreateView
 * builds the pool, the views and the listeners, and a load starts once the fragment is visible and
 * nothing has loaded yet. loadWallpapers fills the grid and then shows the list, the empty image
 * or the error panel. Scrolling to the end calls loadMoreWallpapers, which appends the next page.
 * When ads are on, a placeholder with columns 5 goes in after every adInterval real items, and the
 * nested WallpaperAdapter uses each item's columns value as its view type.
 */
package app.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.lanralix.app.R;
import com.lanralix.app.ui.WallpaperActivity;
import com.lanralix.app.ui.view.ClickableViewPager;

import app.adapter.CategoryAdapter;
import app.adapter.FollowingAdapter;
import app.adapter.SlideAdapter;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.Category;
import app.model.FeedItem;
import app.model.GridSpanSizeLookup;
import app.model.Publisher;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;
import app.prefs.FavoritesStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fragment and its adapter hold the same wallpapers and slides list objects. Clearing those
 * lists here and calling notifyDataSetChanged therefore empties the grid directly.
 */
public class RandomWallpapersFragment extends Fragment {

    /**
     * This page number is sent with the next request. initRandomPool replaces the starting 0
     * before any request is made, and each successful non-empty page draws a new one.
     */
    public Integer randomPage = 0;
    /**
     * These are refreshed from the layout manager on each downward scroll and used only for the
     * end-of-list test.
     */
    public int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * This gates paging so that only one next-page request is in flight. It is set false just
     * before loadMoreWallpapers runs and set true again only after a successful non-empty page. An
     * empty page or a failure therefore stops paging until the user refreshes or retries.
     */
    public boolean hasMore = true;
    /**
     * Holds the page numbers 0 to 130 that initRandomPool adds. Pages are drawn by random index
     * with replacement, so the same page can be requested more than once.
     */
    public ArrayList<Integer> randomPool = new ArrayList<>();
    public Random random = new Random();

    public View rootView;
    public RecyclerView recyclerView;
    /**
     * Holds both the real wallpapers and the ad placeholders, whose columns value is 5. Because
     * the adapter reads this same object, any change must be followed by a notify call.
     */
    public List<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * This list is passed to the adapter for slide items (view type 2). The fragment itself only
     * clears it.
     */
    public List<FeedItem> slides = new ArrayList<>();
    public GridLayoutManager gridLayoutManager;
    public WallpaperAdapter adapter;
    /**
     * Counts real items since the last ad placeholder and is not reset between pages, so ad
     * spacing continues across page boundaries. Example with an interval of 8 and 10-item pages:
     * the first ad follows item 8, leaving the counter at 2, and the next ad follows item 6 of the
     * second page.
     */
    public Integer adCounter = 0;
    /**
     * The default of 8 applies only while native ads are off. initViews replaces it with the value
     * from the string resource when the flag is "true".
     */
    public Integer adInterval = 8;
    /**
     * Ends up true only when the resource flag is "true" and the stored subscription status is not
     * "TRUE".
     */
    public Boolean adsEnabled = false;
    public RelativeLayout loadMoreLayout;
    public LinearLayout errorLayout;
    public Button retryButton;
    public ImageView emptyImage;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set true only after the first page comes back non-empty. An empty or failed response leaves
     * it false, so the next time the page becomes visible the load is tried again.
     */
    public Boolean loaded = false;
    // The pending next-page request; a refresh cancels it, so its page joins no new list.
    private Call<List<Wallpaper>> moreCall;

    /**
     * initViews must run before initListeners, because the listeners are attached to the views it
     * looks up. initRandomPool runs before any load, so the first request already uses a randomly
     * drawn page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_random, container, false);
        initRandomPool();
        initViews();
        initListeners();
        // Shown before its view existed: the load skipped then runs now.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;
    }

    /**
     * Starts a load only when the page becomes visible and nothing has loaded yet. Becoming hidden
     * changes nothing, and an earlier response is not discarded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark a page visible before its view exists; onCreateView loads it then.
        if (rootView == null) return;
        if (isVisibleToUser) {
            if (!loaded) loadWallpapers();
        }
    }

    /**
     * Requires initViews to have run first, since recyclerView, swipeRefresh, retryButton and
     * adapter must not be null here.
     */
    public final void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger paging. Upward scrolls and the dy of 0 from
                // layout passes are ignored.
                if (dy > 0) {

                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    if (hasMore) {
                        // Fires when the last visible position reaches the end of the list.
                        // Example: 20 items, first visible at 14 and 6 children on screen gives 14
                        // + 6 = 20, which is at least 20, so the next page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request starts, so further scroll events during
                            // the fetch cannot queue duplicate requests.
                            hasMore = false;
                            loadMoreWallpapers();
                        }
                    }
                }
            }
        });

        // Resets all paging state and reloads from a newly drawn page.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (moreCall != null) moreCall.cancel();
                randomPage = 0;
                // The pool is cleared before initRandomPool refills it, which keeps it at 131
                // entries. The refill also draws the first page number again.
                randomPool.clear();
                initRandomPool();
                // Ad spacing restarts from the first item of the new list.
                adCounter = 0;
                hasMore = true;
                slides.clear();
                wallpapers.clear();
                // The adapter is told about the empty list before the fetch starts, so it does not
                // keep showing positions that no longer exist while the request runs.
                adapter.notifyDataSetChanged();
                loadWallpapers();
            }
        });

        // Performs the same reset as the refresh listener, except that it does not cancel a
        // pending next-page call.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomPage = 0;
                randomPool.clear();
                initRandomPool();
                adCounter = 0;
                hasMore = true;
                slides.clear();
                wallpapers.clear();
                adapter.notifyDataSetChanged();
                loadWallpapers();
            }
        });
    }

    public final void initViews() {
        // The flag must be exactly the string "true". Any other value leaves ads off and keeps the
        // default interval of 8.
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            // The interval resource must hold an integer string. Otherwise Integer.parseInt throws
            // NumberFormatException while the view is being built.
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        AppStatusStore appStatusStore = new AppStatusStore(getActivity().getApplicationContext());
        // This check runs after the resource check, so a subscribed user never sees ads whatever
        // the resource flag says.
        if (appStatusStore.getStatus("SUBSCRIBED").equals("TRUE")) {
            adsEnabled = false;
        }

        RelativeLayout relativeLayoutRandomFragment = rootView.findViewById(R.id.relative_layout_random_fragment);

        swipeRefresh = rootView.findViewById(R.id.swipe_refreshl_random_fragment);
        emptyImage = rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_random_fragment);
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = rootView.findViewById(R.id.button_try_again);

        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets get a 4-column grid and other devices 2 columns, chosen from a boolean resource.
        gridLayoutManager = isTablet ? new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false) : new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        // Span sizes are customised only when ads are on. Otherwise each item uses
        // GridLayoutManager's default span size of 1.
        if (adsEnabled) gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(isTablet, adInterval));

        // Passes the fragment's own wallpapers and slides list objects, which the adapter stores
        // by reference.
        adapter = new WallpaperAdapter(wallpapers, slides, getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Shows the footer spinner, requests randomPage and appends the results to the current list.
     * It assumes hasMore was cleared by the caller, and it resets that flag only on a non-empty
     * success.
     */
    public final void loadMoreWallpapers() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = apiService.getWallpapers("downloads", randomPage);
        moreCall = call;
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (response.isSuccessful()) {
                    // An empty page skips the whole block. That leaves hasMore false and stops
                    // further scroll paging.
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            wallpapers.add(response.body().get(i));
                            // Here the counter moves only while ads are on. Each time it reaches
                            // adInterval, one placeholder follows the item just added.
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
                        // Draws the page for the next scroll-triggered request, but only after a
                        // page has been taken in.
                        randomPage = randomPool.get(random.nextInt(randomPool.size()));
                        hasMore = true;
                    }
                }
                // The footer is hidden after every response, whether it succeeded or not.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // On failure hasMore stays false, so scrolling requests nothing more until a
                // refresh or retry resets it.
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the first page and appends it to wallpapers without clearing it. Callers start with an
     * empty list: either the initial state, or the refresh and retry listeners, which clear it
     * first.
     */
    public final void loadWallpapers() {
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = apiService.getWallpapers("downloads", randomPage);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // The response goes to ApiClient.handleResponse together with the activity before
                // this method checks it.
                ApiClient.handleResponse(getActivity(), response);
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            wallpapers.add(response.body().get(i));
                            // The counter advances for every item, but it is compared with
                            // adInterval and reset only when ads are on.
                            adCounter++;
                            if (adsEnabled) {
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
                        // After the first page, the next page number is drawn so that scroll
                        // paging continues from a random page.
                        randomPage = randomPool.get(random.nextInt(randomPool.size()));
                        // Only a non-empty first page counts as loaded. This stops
                        // setUserVisibleHint from loading again.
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
                // The refresh spinner is stopped on every response path, as well as in onFailure.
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

    // pages are requested in random order from a fixed range
    public final void initRandomPool() {
        // Adds page numbers 0 to 130, 131 entries in total, on top of whatever the pool already
        // holds.
        for (int i = 0; i < 131; i++) {
            randomPool.add(i);
        }
        // random.nextInt(size) returns a value from 0 to size - 1, so the index is always valid
        // for a non-empty pool.
        randomPage = randomPool.get(random.nextInt(randomPool.size()));
    }

    /**
     * Builds one row per entry in the shared wallpapers list and takes the view type from each
     * entry's columns value: 1 wallpaper, 2 slides, 3 followings, 4 categories, 5 native ad. View
     * types 2 to 4 draw on the slides, followings and categories fields instead of the entry
     * itself.
     */
    public static class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<Wallpaper> wallpapers = new ArrayList<>();
        public List<FeedItem> slides = new ArrayList<>();
        public List<Publisher> followings;
        public List<Category> categories = new ArrayList<>();
        public LinearLayoutManager categoriesLayoutManager;
        public CategoryAdapter categoriesAdapter;
        public Activity context;
        public LinearLayoutManager followingsLayoutManager;
        public FollowingAdapter followingsAdapter;
        public SlideAdapter slideAdapter;

        /**
         * When true, unfavoriting a wallpaper also removes it from the list. It defaults to false
         * and is not changed in the fragment.
         */
        public boolean removeOnUnfavorite = false;

        public WallpaperAdapter(List<Wallpaper> getwallpapers, List<FeedItem> getslides, Activity getcontext) {
            this.wallpapers = getwallpapers;
            this.slides = getslides;
            this.context = getcontext;
        }

        /**
         * This holder is non-static so it can use the adapter's context. Its constructor starts an
         * ad request, so every holder that is created loads its own ad, and rebinding a recycled
         * holder does not load a new one.
         */
        public class NativeAdViewHolder extends RecyclerView.ViewHolder {

            public NativeAd nativeAd;
            public LinearLayout adView;
            public LinearLayout adContainer;

            public NativeAdViewHolder(View getview) {
                super(getview);
                loadAd(getview);
            }

            public final void loadAd(View getview) {
                // The placement id is read from a string resource.
                nativeAd = new NativeAd(context, context.getString(R.string.FACEBOOK_ADS_NATIVE_PLACEMENT_ID));
                nativeAd.setAdListener(new NativeAdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("WALLPAPERADAPTER", "Native ad failed to load: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d("WALLPAPERADAPTER", "Native ad is loaded and ready to be displayed!");

                        // Ignores a load callback for any ad object other than the one this holder
                        // last created.
                        if (nativeAd == null || nativeAd != ad) {
                            return;
                        }
                        bindAd(nativeAd, getview);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d("WALLPAPERADAPTER", "Native ad clicked!");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d("WALLPAPERADAPTER", "Native ad impression logged!");
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        Log.e("WALLPAPERADAPTER", "Native ad finished downloading all assets.");
                    }
                });
                nativeAd.loadAd();
            }

            public final void bindAd(NativeAd nativeAd, View getview) {
                // Any earlier view registration for the ad is cleared before it is bound to new
                // views.
                nativeAd.unregisterView();

                adContainer = getview.findViewById(R.id.native_ad_container);

                int adViewLayout = R.layout.native_ad_layout_1;
                LayoutInflater inflater = LayoutInflater.from(context);
                // The layout is inflated without being attached and then added once through
                // addView, so it sits in the container a single time.
                adView = (LinearLayout) inflater.inflate(adViewLayout, adContainer, false);
                adContainer.addView(adView);

                LinearLayout adChoicesContainer = getview.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // Index 0 puts the AdChoices view first in its container.
                adChoicesContainer.addView(adChoicesView, 0);

                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Only the title and the call-to-action button are registered as clickable.
                List< View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }
        }

        /**
         * Looks up the item's views once per holder so that binding does not search for them
         * again.
         */
        public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout itemLayout, globalLayout;
            public TextView titleText, userText, reviewText;
            public ImageView wallpaperImage, favIcon, premiumIcon;
            public RelativeLayout itemContainer;

            public WallpaperViewHolder(View getview) {
                super(getview);

                favIcon = getview.findViewById(R.id.image_view_fav_wallpaper_item);
                premiumIcon = getview.findViewById(R.id.image_view_item_wallpaper_premium);
                reviewText = getview.findViewById(R.id.text_view_review_wallpaper_item);
                globalLayout = getview.findViewById(R.id.linear_layout_wallpaper_item_global);
                itemLayout = getview.findViewById(R.id.linear_layout_wallpaper_item);
                userText = getview.findViewById(R.id.text_view_wallpaper_item_user);
                titleText = getview.findViewById(R.id.text_view_wallpaper_item_title);
                wallpaperImage = getview.findViewById(R.id.image_view_wallpaper_item);
                itemContainer = getview.findViewById(R.id.relative_layout_wallpaper_item);
            }

        }

        public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

            public final RecyclerView categoriesList;

            public CategoriesViewHolder(View getview) {
                super(getview);

                categoriesList = getview.findViewById(R.id.recycle_view_categories_items);
            }


        }

        public static class FollowingsViewHolder extends RecyclerView.ViewHolder {

            public final RecyclerView followingsList;

            public FollowingsViewHolder(View getview) {
                super(getview);

                followingsList = getview.findViewById(R.id.recycle_view_follow_items);
            }
        }

        public class SlideViewHolder extends RecyclerView.ViewHolder {

            public final ViewPagerIndicator indicator;
            public final ClickableViewPager slidePager;

            public SlideViewHolder(View getview) {
                super(getview);

                indicator = getview.findViewById(R.id.view_pager_indicator);
                slidePager = getview.findViewById(R.id.view_pager_slide);
            }
        }

        /**
         * The count includes the ad placeholders, so positions index the wallpapers list directly.
         */
        @Override
        public int getItemCount() {
            return wallpapers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is drawn as a plain wallpaper. Every other entry's columns value
            // becomes its view type, which is how the placeholders with columns 5 become ad rows.
            return wallpapers.get(position) == null ? 1 : wallpapers.get(position).getColumns();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            switch (viewType) {
                case 1: {
                    View getview = inflater.inflate(R.layout.item_wallpaper, parent, false);
                    viewHolder = new WallpaperViewHolder(getview);
                    break;
                }
                case 2: {
                    View getview = inflater.inflate(R.layout.item_slide, parent, false);
                    viewHolder = new SlideViewHolder(getview);
                    break;
                }
                case 3: {
                    View getview = inflater.inflate(R.layout.item_followings, parent, false);
                    viewHolder = new FollowingsViewHolder(getview);
                    break;
                }
                case 4: {
                    View getview = inflater.inflate(R.layout.item_categories, parent, false);
                    viewHolder = new CategoriesViewHolder(getview);
                    break;
                }
                case 5: {
                    View getview = inflater.inflate(R.layout.item_facebook_ads, parent, false);
                    viewHolder = new NativeAdViewHolder(getview);
                    break;
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Branches on the same type getItemViewType returns, so each cast below matches the
            // holder onCreateViewHolder built for that type.
            switch (getItemViewType(position)) {
                case 1:
                    final WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
                    // Color.parseColor throws IllegalArgumentException on a malformed string, and
                    // a null color throws on trim. The catch sets both backgrounds to a fixed
                    // fallback color in either case.
                    try {
                        wallpaperViewHolder.itemContainer.setBackgroundColor(Color.parseColor(wallpapers.get(position).getColor().trim()));
                        wallpaperViewHolder.itemLayout.setBackgroundColor(Color.parseColor(wallpapers.get(position).getColor().trim()));
                    } catch (Exception e) {
                        wallpaperViewHolder.itemContainer.setBackgroundColor(Color.parseColor("#966561"));
                        wallpaperViewHolder.itemLayout.setBackgroundColor(Color.parseColor("#966561"));
                    }
                    wallpaperViewHolder.titleText.setText(wallpapers.get(position).getTitle());
                    wallpaperViewHolder.userText.setText(wallpapers.get(position).getUser());
                    Glide.with(context.getApplicationContext()).load(wallpapers.get(position).getThumbnail()).placeholder(R.drawable.placeholder).into(wallpaperViewHolder.wallpaperImage);
                    // Visibility is changed only when the flag is non-null. A null flag leaves the
                    // view as it was.
                    if (wallpapers.get(position).getReview() != null) {
                        if (wallpapers.get(position).getReview()) {
                            wallpaperViewHolder.reviewText.setVisibility(View.VISIBLE);
                        } else {
                            wallpaperViewHolder.reviewText.setVisibility(View.GONE);
                        }
                    }

                    if (wallpapers.get(position).getPremium() != null) {
                        if (wallpapers.get(position).getPremium()) {
                            wallpaperViewHolder.premiumIcon.setVisibility(View.VISIBLE);
                        } else {
                            wallpaperViewHolder.premiumIcon.setVisibility(View.GONE);
                        }
                    }

                    // The click handler reads the item at the bound position when the click
                    // happens and passes each of its fields to WallpaperActivity as an extra,
                    // using fixed keys.
                    wallpaperViewHolder.globalLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WallpaperActivity.class);
                            intent.putExtra("id", wallpapers.get(position).getId());
                            intent.putExtra("title", wallpapers.get(position).getTitle());
                            intent.putExtra("comment", wallpapers.get(position).getComment());
                            intent.putExtra("thumbnail", wallpapers.get(position).getThumbnail());
                            intent.putExtra("image", wallpapers.get(position).getImage());
                            intent.putExtra("userid", wallpapers.get(position).getUserId());
                            intent.putExtra("wallpaper", wallpapers.get(position).getWallpaper());
                            intent.putExtra("color", wallpapers.get(position).getColor());
                            intent.putExtra("resolution", wallpapers.get(position).getResolution());
                            intent.putExtra("size", wallpapers.get(position).getSize());
                            intent.putExtra("user", wallpapers.get(position).getUser());
                            intent.putExtra("userimage", wallpapers.get(position).getUserImage());
                            intent.putExtra("comments", wallpapers.get(position).getComments());
                            intent.putExtra("type", wallpapers.get(position).getType());
                            intent.putExtra("extension", wallpapers.get(position).getExtension());
                            intent.putExtra("downloads", wallpapers.get(position).getDownloads());
                            intent.putExtra("premium", wallpapers.get(position).getPremium());
                            intent.putExtra("trusted", wallpapers.get(position).getTrusted());
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });

                    // Reads the stored favorites on each bind and counts the item as favorited
                    // when any stored entry has the same id. A null store result is treated as an
                    // empty list.
                    final FavoritesStore favoritesStore = new FavoritesStore(context.getApplicationContext());
                    List<Wallpaper> favorites = favoritesStore.getFavorites();
                    Boolean favorited = false;
                    if (favorites == null) favorites = new ArrayList<>();

                    for (int i = 0; i < favorites.size(); i++)
                        if (favorites.get(i).getId().equals(wallpapers.get(position).getId()))
                            favorited = true;

                    if (!favorited)
                        wallpaperViewHolder.favIcon.setImageResource(R.drawable.ic_fav);
                    else
                        wallpaperViewHolder.favIcon.setImageResource(R.drawable.ic_fav_done);


                    // Reads the store again when clicked, so favorites changed since the bind are
                    // taken into account.
                    wallpaperViewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<Wallpaper> favorites = favoritesStore.getFavorites();
                            Boolean favorited = false;
                            if (favorites == null) favorites = new ArrayList<>();

                            for (int i = 0; i < favorites.size(); i++)
                                if (favorites.get(i).getId().equals(wallpapers.get(position).getId()))
                                    favorited = true;

                            // To favorite, the stored list is copied, this wallpaper is appended
                            // and the result is saved. Example: with two stored favorites, the
                            // saved list holds three.
                            if (!favorited) {
                                List<Wallpaper> list = new ArrayList<>();
                                for (int i = 0; i < favorites.size(); i++)
                                    list.add(favorites.get(i));

                                list.add(wallpapers.get(position));
                                favoritesStore.saveFavorites(list);
                                wallpaperViewHolder.favIcon.setImageResource(R.drawable.ic_fav_done);
                            } else {
                                // To unfavorite, the list is rebuilt without every entry that has
                                // this id, so duplicate entries are removed together.
                                List<Wallpaper> list = new ArrayList<>();
                                for (int i = 0; i < favorites.size(); i++)
                                    if (!favorites.get(i).getId().equals(wallpapers.get(position).getId()))
                                        list.add(favorites.get(i));

                                // The item is removed only when removeOnUnfavorite is set. The
                                // whole list is then re-bound, since positions after it shift.
                                if (removeOnUnfavorite) {
                                    wallpapers.remove(position);
                                    notifyDataSetChanged();
                                }

                                favoritesStore.saveFavorites(list);
                                wallpaperViewHolder.favIcon.setImageResource(R.drawable.ic_fav);
                            }
                        }
                    });
                    break;
                case 2:
                    final SlideViewHolder slideViewHolder = (SlideViewHolder) holder;
                    // Each bind creates a new slide adapter over the shared slides list.
                    slideAdapter = new SlideAdapter(context, slides);
                    slideViewHolder.slidePager.setAdapter(slideAdapter);
                    slideViewHolder.slidePager.setOffscreenPageLimit(1);
                    slideViewHolder.slidePager.setClipToPadding(false);
                    slideViewHolder.slidePager.setPageMargin(0);
                    slideViewHolder.indicator.setupWithViewPager(slideViewHolder.slidePager);
                    // The pager starts on the middle slide: 5 slides gives index 2, and an empty
                    // list gives 0.
                    slideViewHolder.slidePager.setCurrentItem(slides.size() / 2);
                    break;
                case 3:
                    final FollowingsViewHolder followingsViewHolder = (FollowingsViewHolder) holder;
                    // The followings row creates a new horizontal layout manager and adapter over
                    // the followings field on each bind.
                    followingsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    followingsAdapter = new FollowingAdapter(followings, context);
                    followingsViewHolder.followingsList.setHasFixedSize(true);
                    followingsViewHolder.followingsList.setAdapter(followingsAdapter);
                    followingsViewHolder.followingsList.setLayoutManager(followingsLayoutManager);
                    followingsAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    final CategoriesViewHolder categoriesViewHolder = (CategoriesViewHolder) holder;
                    // The categories row rebuilds its horizontal list on each bind, in the same
                    // way as the followings row.
                    categoriesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    categoriesAdapter = new CategoryAdapter(categories, context);
                    categoriesViewHolder.categoriesList.setHasFixedSize(true);
                    categoriesViewHolder.categoriesList.setAdapter(categoriesAdapter);
                    categoriesViewHolder.categoriesList.setLayoutManager(categoriesLayoutManager);
                    categoriesAdapter.notifyDataSetChanged();
                    break;
            }

        }

    }

}
