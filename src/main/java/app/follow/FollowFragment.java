/*
 * Shows a paged grid of wallpapers from the authors the logged-in user follows, with a login
 * prompt for users who are not logged in. onCreateView calls initViews, which reads the ad,
 * subscription and login flags and builds the grid, and then setupListeners. Becoming visible, a
 * swipe refresh or the retry button clears the lists and calls loadAuthors. That request may add a
 * header row and the author list, then always hands off to reloadItems for the first wallpaper
 * page. Scrolling to the end calls loadMoreItems for later pages. All of these share currentPage,
 * itemsSinceAd, canLoadMore and the lists that are given to the adapter.
 */
package app.follow;

import android.content.Intent;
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
import com.lanralix.app.ui.LoginActivity;
import com.lanralix.app.ui.MainActivity;

import app.adapter.WallpaperAdapter;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.FeedItem;
import app.model.Publisher;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields below are shared between the UI listeners and the network callbacks, so their values
 * carry over from one request to the next.
 */
public class FollowFragment extends Fragment {

    private View rootView;
    private RelativeLayout loggedInLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;
    private LinearLayout loggedOutLayout;
    private LinearLayout errorLayout;
    private Button retryButton;
    private Button loginButton;

    private ImageView emptyImage;

    /**
     * Parsed from the stored ID_USER value and sent with every followings and wallpaper request.
     */
    private Integer userId;

    /**
     * Filled in on each downward scroll and compared to decide whether the end of the grid has
     * been reached.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Starts false and is set to true only in reloadItems after a non-empty page. Nothing in this
     * class sets it back to false, so once the grid has content, setUserVisibleHint stops
     * resetting it.
     */
    private Boolean loading = false;
    /**
     * Blocks repeated load-more requests. It goes false when one starts and returns to true only
     * after a successful non-empty page, or after a refresh, retry or visibility reset.
     */
    private boolean canLoadMore = true;
    /**
     * Zero-based page index for the wallpaper requests. It goes up by one after each non-empty
     * page from reloadItems or loadMoreItems.
     */
    private Integer currentPage = 0;

    private GridLayoutManager layoutManager;
    private WallpaperAdapter adapter;

    /**
     * Holds the wallpapers and also placeholder Wallpaper objects for the header and ads, so an
     * adapter position counts those rows too.
     */
    private List<Wallpaper> feedItems = new ArrayList<Wallpaper>();
    private List<FeedItem> ads = new ArrayList<FeedItem>();
    private List<Publisher> authors = new ArrayList<Publisher>();

    // ads
    private Integer itemsSinceAd = 0;
    /**
     * Wallpapers between ad placeholders. It is replaced by the resource value when ads are
     * enabled.
     */
    private Integer adInterval = 8;
    private Boolean adsEnabled = false;

    private boolean isTablet;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_follow, container, false);
        new AppStatusStore(getActivity().getApplicationContext());
        // initViews must run first, because setupListeners attaches to the views and the adapter
        // that initViews creates.
        initViews();
        setupListeners();
        return rootView;
    }

    // reload the list from the first page as long as no page has been loaded yet
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // While no non-empty page has loaded, each time the page is shown the state is cleared
            // and the lists are rebuilt from page 0.
            if (!loading) {
                currentPage = 0;
                itemsSinceAd = 0;
                canLoadMore = true;
                feedItems.clear();
                authors.clear();
                // No adapter yet when the page is shown before its view exists.
                if (adapter != null) adapter.notifyDataSetChanged();
                loadAuthors();
            }
        }
    }

    public void checkLoginStatus() {
        // Any NullPointerException during the status lookup below starts MainActivity and finishes
        // getActivity() rather than showing this page.
        try {
            AppStatusStore sqLiteHelper = new AppStatusStore(getActivity().getApplicationContext());
            String loggedStatus = sqLiteHelper.getStatus("LOGGED");
            if (loggedStatus.equals("TRUE")) {
                loggedInLayout.setVisibility(View.VISIBLE);
                loggedOutLayout.setVisibility(View.GONE);
                // Integer.parseInt on the stored ID_USER string. A non-numeric value throws
                // NumberFormatException, which the catch below does not handle.
                userId = Integer.parseInt(sqLiteHelper.getStatus("ID_USER"));
                currentPage = 0;
                itemsSinceAd = 0;
                canLoadMore = true;

                // The lists are cleared before loadAuthors so that the header and the wallpapers
                // are appended to an empty list.
                feedItems.clear();
                authors.clear();
                loadAuthors();
            } else {
                loggedInLayout.setVisibility(View.GONE);
                loggedOutLayout.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            // back to main activity
            startActivity(new Intent(getContext(), MainActivity.class));
            getActivity().finish();

        }
    }

    private void setupListeners() {
        // scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0) //check for scroll down
                {
                    // Example: first visible 10, 6 children on screen, 16 items in total gives 10
                    // + 6 >= 16, so the next page is requested.
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();
                    if(canLoadMore) {
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            // Set to false before the request so further scroll events cannot
                            // start a second request for the same page.
                            canLoadMore = false;
                            loadMoreItems();
                        }
                    }
                }
            }
        });

        // Swipe refresh listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the paging and ad counters along with the lists. Otherwise the next
                // request would ask for a later page and place ads at the old count.
                currentPage = 0;
                itemsSinceAd = 0;
                canLoadMore = true;
                feedItems.clear();
                authors.clear();
                // The adapter is told about the emptied lists before the new requests finish, so
                // it does not keep pointing at removed rows.
                adapter.notifyDataSetChanged();
                loadAuthors();
            }
        });

        // Retry button click listener
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage = 0;
                itemsSinceAd = 0;
                canLoadMore = true;
                feedItems.clear();
                authors.clear();
                adapter.notifyDataSetChanged();
                loadAuthors();
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).markLoginRequested();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the ad and login flags, finds the views and builds the grid manager, whose span lookup
     * depends on the ad setting and the device type. It then attaches the adapter and shows the
     * layout for the current login state.
     */
    public void initViews() {

        // check is the ADS enable or not
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            // Integer.parseInt on the resource string. An adInterval of 0 would make the modulo
            // below divide by 1, so every row would span the full width.
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }



                // is the user has no ad ?
        AppStatusStore sqLiteHelper = new AppStatusStore(getActivity().getApplicationContext());
        String subStatus = sqLiteHelper.getStatus("SUBSCRIBED");
        // A subscribed user gets no ads even when the resource enables them. This check comes
        // after the resource check so that it wins.
        if (subStatus.equals("TRUE")) {
            adsEnabled = false;
        }

        emptyImage = (ImageView) rootView.findViewById(R.id.imageView_empty_follow);
        loggedInLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_follow_fragment);

        // Swipe Refresh layout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_follow_fragment);

        // Recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_follow_fragment);


        // the loading bar
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);

        // Login layout
        loggedOutLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_follow_fragment_me);

        // error layout
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);

        // Retry button
        retryButton = (Button) rootView.findViewById(R.id.button_try_again);

        // Login button
        loginButton = (Button) rootView.findViewById(R.id.button_login_nav_follow_fragment);

        // In the phone ads branch this manager is kept, so the span lookup attached to it below
        // stays in place. The other branches replace it with a new manager.
        layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (adsEnabled) {
            if (isTablet) {
                /*
                 * Grid layout with ads every "ad interval"
                 * for tablets display
                 */
                layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Tablet grid of 4 columns: with adInterval 8, the rows at positions 8, 17
                        // and 26, where position + 1 is a multiple of 9, take all 4 spans. Each
                        // other position takes 1.
                        return ((position + 1) % (adInterval + 1) == 0) ? 4 : 1;
                    }
                });
            } else {

                /*
                 * Grid layout with ads every "ad interval"
                 * for phone display
                 */
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Phone grid of 2 columns with the same rule: with adInterval 8, positions
                        // 8, 17 and 26 take both spans.
                        return ((position + 1) % (adInterval + 1) == 0) ? 2 : 1;
                    }
                });
            }
        } else {
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
            } else {
                layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
            }
        }


        // The pull-to-refresh spinner appears at offset 0 and settles 300 pixels down, without
        // scaling.
        swipeRefresh.setProgressViewOffset(false, 0, 300);

        // Recycler view Adapter
        adapter = new WallpaperAdapter(feedItems, ads, getActivity(), authors);

        // recyclerView size dont change
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // check the login
        AppStatusStore sqLiteHelper1 = new AppStatusStore(getActivity().getApplicationContext());
        String loggedStatus1 = sqLiteHelper1.getStatus("LOGGED");
        if (loggedStatus1.equals("TRUE")) {
            // userId stays null when the user is not logged in. In that case it is passed as null
            // to the requests in loadAuthors and reloadItems.
            userId = Integer.parseInt(sqLiteHelper1.getStatus("ID_USER"));
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
        } else {
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
    }

    // Fetching the followed authors
    public void loadAuthors() {

        // Requests the followed authors for userId. Whether the call succeeds, fails or returns an
        // empty list, the wallpapers are fetched afterwards through reloadItems.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Publisher>> call = apiService.getFollowings(userId);

        call.enqueue(new Callback<List<Publisher>>() {
            @Override
            public void onFailure(Call<List<Publisher>> call, Throwable t) {
                reloadItems();
            }

            @Override
            public void onResponse(Call<List<Publisher>> call, Response<List<Publisher>> response) {
                if (response.isSuccessful()) {

                    // With at least one followed author, a header row takes position 0, so the
                    // span lookup is replaced to widen position 0 instead of the (position + 1)
                    // rule. An empty list keeps the lookup set up in initViews.
                    if (response.body().size() > 0) {
                        if (adsEnabled) {
                            if (isTablet) {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // The header shifts every row by one. With adInterval 8
                                        // the header is at 0, wallpapers are at 1 to 8 and the
                                        // first ad is at 9, so positions 0, 9 and 18 take all 4
                                        // spans.
                                        return ((position % (adInterval + 1) == 0) || position == 0) ? 4 : 1;
                                    }
                                });
                            } else {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        // The phone variant of the same rule: positions 0, 9 and
                                        // 18 take both spans when adInterval is 8.
                                        return ((position % (adInterval + 1) == 0) || position == 0) ? 2 : 1;
                                    }
                                });

                            }
                        } else {
                            // the header spans the whole row
                            if (isTablet) {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        return (position == 0) ? 4 : 1;
                                    }
                                });
                            } else {
                                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        return (position == 0) ? 2 : 1;
                                    }
                                });
                            }

                        }

                        // The header placeholder is added before reloadItems appends any
                        // wallpapers, which keeps it at index 0 where the span lookup expects it.
                        Wallpaper headerItem = new Wallpaper();
                        headerItem.setColumns(3);

                        // adding header for RecyclerView
                        feedItems.add(headerItem);

                        // authors for the RecyclerView
                        for (int i = 0; i < response.body().size(); i++) {
                            authors.add(response.body().get(i));
                        }

                        adapter.notifyDataSetChanged();
                    }
                    // reloadItems is called after the authors are added, so the first wallpaper
                    // page comes after the header even when there are no authors.
                    reloadItems();
                }
                // An unsuccessful author request, like a failed one, still fetches the wallpapers.
                if (!response.isSuccessful()) reloadItems();
            }
        });
    }

    // Fetching data for loadmore.
    // call wallpaper api
    private void loadMoreItems() {
        // Shows the bottom loading bar while the next page, at currentPage, is fetched.
        loadMoreLayout.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = apiService.getFollowingWallpapers(currentPage, userId);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // A failed request leaves canLoadMore false, so more scrolling starts no new
                // request until a refresh, a retry or a visibility reset.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (response.isSuccessful()) {
                    // we got json for the loadmore
                    // loop through it and add to feedItem list
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {

                            // adding item
                            feedItems.add(response.body().get(i));


                            // check this if enable native ads
                            if (adsEnabled) {
                                // itemsSinceAd is not reset between pages, so the ad spacing
                                // continues across page boundaries. Example: 5 wallpapers on one
                                // page and 3 on the next puts an ad after the 3rd item of the
                                // second page when adInterval is 8.
                                itemsSinceAd++;

                                // adding ads ?
                                if (itemsSinceAd == adInterval) {
                                    itemsSinceAd = 0;
                                    Wallpaper fbNativeAd = new Wallpaper();
                                    // The placeholder is marked with setColumns(5), the same value
                                    // reloadItems uses for its ad placeholders.
                                    fbNativeAd.setColumns(5);

                                    feedItems.add(fbNativeAd);
                                }
                            }

                        }

                        adapter.notifyDataSetChanged();
                        // currentPage is only advanced on a non-empty page, so a failed or empty
                        // request retries the same page on the next attempt.
                        currentPage++;
                        canLoadMore = true;
                    }
                }

                // Runs for both successful and unsuccessful responses, so the loading bar is
                // hidden in either case.
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    // Fetching data
    // call wallpaper api
    private void reloadItems() {
        // Fetches the page at currentPage and appends it to feedItems. Callers clear the lists and
        // reset the counters first when they need a fresh start.
        errorLayout.setVisibility(View.GONE);
        // The refresh spinner stays on until the callback below turns it off, on success, on error
        // and on an empty result alike.
        swipeRefresh.setRefreshing(true);

        adapter.notifyDataSetChanged();

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = apiService.getFollowingWallpapers(currentPage, userId);

        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                // On a network failure the grid is hidden and the error layout is shown, and its
                // retry button restarts the whole load from loadAuthors.
                errorLayout.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // check if the data is comming or the data is empty



                if (response.isSuccessful()) {

                    // if the response is empty
                    if (response.body().size() == 0) {
                        // nothing here
                        recyclerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        // An empty first page shows the empty-state image instead of the grid.
                        // currentPage and loading are left unchanged here.
                        emptyImage.setVisibility(View.VISIBLE);

                    } else {
                        // we got json for the recycleview
                        // loop through it and add to feedItem list
                        for (int i = 0; i < response.body().size(); i++) {

                            // adding item
                            feedItems.add(response.body().get(i));

                            // check this if enable native ads
                            if (adsEnabled) {
                                itemsSinceAd++;

                                // adding ads ?
                                if (itemsSinceAd == adInterval) {
                                    itemsSinceAd = 0;

                                    Wallpaper fbNativeAd = new Wallpaper();
                                    // The ad placeholder is marked with setColumns(5). With the
                                    // header at index 0, it lands on the positions that the
                                    // loadAuthors span lookup widens.
                                    fbNativeAd.setColumns(5);

                                    feedItems.add(fbNativeAd);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        currentPage++;
                        // loading is set only here, after the first non-empty page, which keeps
                        // setUserVisibleHint from wiping a list that is already filled.
                        loading = true;

                        recyclerView.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                    }
                } else {
                    // An unsuccessful HTTP response is shown like a network failure: the error
                    // layout with its retry button.
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                }

                swipeRefresh.setRefreshing(false);
            }
        });
    }
}
