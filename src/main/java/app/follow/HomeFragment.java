/*
 * Shows a paged grid of wallpapers, headed by an optional featured-feed row and an optional
 * categories row, with optional ad rows spaced through it. Loading runs as a chain of asynchronous
 * requests: loadFeed, then loadCategories, then loadPosts for the first page, and loadMore fetches
 * further pages as the user scrolls to the end. Each step appends to the shared items list (and to
 * featuredItems or contentItems) and notifies the adapter. The header steps also replace the
 * grid's span rule so header and ad rows fill the whole width. Refresh and retry clear all lists
 * and counters and restart the chain from loadFeed.
 */
package app.follow;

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

import app.adapter.WallpaperAdapter;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.Category;
import app.model.FeedItem;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {
    public View rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ImageView emptyImageView;
    public RecyclerView recyclerView;
    /**
     * Two columns on phones and four on tablets; setupViews builds a new one each time the view is
     * built, and the span rule on it is swapped after each header step.
     */
    public GridLayoutManager gridLayoutManager;
    public RelativeLayout loadMoreLayout;
    public LinearLayout errorLayout;
    /**
     * Built in setupViews over the three lists below; the load methods fill those same list
     * objects in place and then call notifyDataSetChanged.
     */
    public WallpaperAdapter adapter;

    public Button retryButton;

    /**
     * Read from the isTablet boolean resource; it picks 4 rather than 2 as the full-width span in
     * every span rule.
     */
    public boolean tablet;

    /**
     * Read from the layout manager on each downward scroll to decide whether the last row is on
     * screen.
     */
    public int totalItemCount, visibleItemCount, firstVisibleItem;
    /**
     * Page number passed to getWallpapers; starts at 0, rises by one after each non-empty page,
     * and is reset to 0 on refresh or retry.
     */
    public Integer pageIndex = 0;
    /**
     * Set true once the categories step finishes, just before the first posts request;
     * onCreateView reads it to tell a fresh view from one rebuilt over rows already loaded.
     */
    public Boolean loading = false;
    /**
     * Lets only one page request run at a time: it is cleared before loadMore and set again only
     * when a non-empty page arrives, so an empty or failed page stops paging until refresh or
     * retry.
     */
    public boolean hasMore = true;
    /**
     * Every grid row in order: real wallpapers plus placeholder Wallpaper rows whose columns value
     * marks the feed row (2), the categories row (4) and ad rows (5).
     */
    public List<Wallpaper> items = new ArrayList<>();
    public List<FeedItem> featuredItems = new ArrayList<>();
    public List<Category> contentItems = new ArrayList<>();
    /**
     * Wallpapers appended since the last ad row. It carries over between pages, so with interval 8
     * a page of 5 leaves it at 5 and the next ad comes after 3 more.
     */
    public Integer adCounter = 0;
    /**
     * Wallpapers between ad rows, replaced from a string resource when native ads are on. It must
     * be positive, since every span rule takes a remainder by adInterval + 1 and the counter has
     * to reach it.
     */
    public Integer adInterval = 8;

    /**
     * Starts false; setupViews turns it on from a resource flag and off again for subscribed
     * users.
     */
    public Boolean adsEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // A view built again over loaded rows keeps the span rule that counts their header rows.
        GridLayoutManager.SpanSizeLookup spanRule = gridLayoutManager == null ? null : gridLayoutManager.getSpanSizeLookup();
        // setupViews builds a new layout manager that has only its base span rule, so the rule
        // read above would be lost without the next line.
        setupViews();
        // When loading is true, header rows already sit in items, and reapplying the saved rule
        // keeps them full width.
        if (loading) gridLayoutManager.setSpanSizeLookup(spanRule);
        setupListeners();
        // Rows kept in the lists are shown by the new adapter, so the feed is fetched only while
        // the chain has not yet reached the posts step.
        if (!loading) loadFeed();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !loading) {
        }
    }

    public final void loadFeed() {
        // Hides the grid, the empty image and the error view and shows the spinner; only loadPosts
        // or an error path later shows a result and stops the spinner.
        recyclerView.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        // The request runs asynchronously and, on success, hands off to loadCategories, so the
        // categories row always lands after the feed row.
        ApiClient.getClient().create(ApiService.class)
                .getFeed()
                .enqueue(new Callback<List<FeedItem>>() {
                    @Override
                    public void onResponse(Call<List<FeedItem>> call, Response<List<FeedItem>> response) {
                        ApiClient.handleResponse(getActivity(), response);

                        if (response.isSuccessful()) {
                            // An empty feed adds no row and keeps the base span rule, yet the
                            // chain still goes on to categories.
                            if (response.body().size() != 0) {
                                // The feed header and ad rows span the full width
                                if (adsEnabled) {
                                    if (tablet) {
                                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                            @Override
                                            public int getSpanSize(int position) {
                                                // With interval 8 the feed row sits at 0, wallpapers
                                                // take 1 to 8 and the first ad lands at 9, so
                                                // position % 9 == 0 picks 0, 9 and 18; 4 is the
                                                // tablet's full span.
                                                if (position % (adInterval + 1) == 0 || position == 0) {
                                                    return 4;
                                                } else {
                                                    return 1;
                                                }
                                            }
                                        });
                                    } else {
                                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                            @Override
                                            public int getSpanSize(int position) {
                                                if (position % (adInterval + 1) == 0 || position == 0) {
                                                    // Same rule for the two-column phone grid, where 2
                                                    // fills the row.
                                                    return 2;
                                                } else {
                                                    return 1;
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    if (tablet) {
                                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                            @Override
                                            public int getSpanSize(int position) {
                                                // Without ads, only the feed row at position 0 fills
                                                // the width.
                                                if (position == 0) {
                                                    return 4;
                                                } else {
                                                    return 1;
                                                }
                                            }
                                        });
                                    } else {
                                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                            @Override
                                            public int getSpanSize(int position) {
                                                if (position == 0) {
                                                    return 2;
                                                } else {
                                                    return 1;
                                                }
                                            }
                                        });
                                    }
                                }

                                // Feed entries go into featuredItems, while the grid itself gets
                                // one placeholder row for all of them.
                                for (int i = 0; i < response.body().size(); i++) {
                                    featuredItems.add(response.body().get(i));
                                }
                                // This placeholder stands for the whole feed; its columns value 2
                                // sets it apart from the categories row (4) and the ad rows (5)
                                // added later.
                                Wallpaper feedRow = new Wallpaper();
                                feedRow.setColumns(2);
                                items.add(feedRow);
                            }
                            // Called even when the feed was empty, before moving on to categories.
                            adapter.notifyDataSetChanged();

                            loadCategories();
                        } else {
                            // An unsuccessful response ends the chain here: the error view is
                            // shown, the spinner stops, and neither categories nor posts are
                            // requested.
                            recyclerView.setVisibility(View.GONE);
                            emptyImageView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<FeedItem>> call, Throwable t) {
                        // A network failure ends the chain the same way; retryButton restarts it
                        // from loadFeed.
                        recyclerView.setVisibility(View.GONE);
                        emptyImageView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    public final void loadCategories() {
        ApiClient.getClient().create(ApiService.class)
                .getCategories()
                .enqueue(new Callback<List<Category>>() {
                    @Override
                    public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                        if (response.isSuccessful()) {
                            // A successful but empty list adds no row and leaves the span rule set
                            // by loadFeed.
                            if (response.body().size() != 0) {
                                // Without a feed row, the categories row sits at position 0, so
                                // these rules match the ones in loadFeed.
                                if (featuredItems.size() == 0) {
                                    if (adsEnabled) {
                                        if (tablet) {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    // With interval 8, the categories row is at 0,
                                                    // wallpapers take 1 to 8, and the first ad lands at
                                                    // 9.
                                                    if (position % (adInterval + 1) == 0 || position == 0) {
                                                        return 4;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        } else {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position % (adInterval + 1) == 0 || position == 0) {
                                                        return 2;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        if (tablet) {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 0) {
                                                        return 4;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        } else {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 0) {
                                                        return 2;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // With a feed row present, the first two rows span the full width
                                    if (adsEnabled) {
                                        if (tablet) {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    // With interval 8: feed at 0, categories at 1,
                                                    // wallpapers 2 to 9, and the first ad at 10, where
                                                    // (10 - 1) % 9 == 0; the next ad at 19 gives 18 % 9
                                                    // == 0. Position 0 gives -1 % 9 == -1 in Java, so it
                                                    // needs its own check.
                                                    if ((position - 1) % (adInterval + 1) == 0 || position == 0 || position == 1) {
                                                        return 4;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        } else {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if ((position - 1) % (adInterval + 1) == 0 || position == 0 || position == 1) {
                                                        return 2;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        if (tablet) {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    // Without ads, only the feed and categories rows, at
                                                    // 0 and 1, fill the width.
                                                    if (position == 0 || position == 1) {
                                                        return 4;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        } else {
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if (position == 0 || position == 1) {
                                                        return 2;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                // Each category gets columns 2 before going into contentItems; the
                                // grid gets one placeholder row for all of them, tagged 4.
                                for (int i = 0; i < response.body().size(); i++) {
                                    Category item = response.body().get(i);
                                    item.setColumns(2);
                                    contentItems.add(item);
                                }

                                Wallpaper categoriesRow = new Wallpaper();
                                categoriesRow.setColumns(4);
                                items.add(categoriesRow);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // Reached on any completed response, empty or not, so the posts step runs
                        // even without a categories row.
                        loading = true;
                        loadPosts();
                    }

                    @Override
                    public void onFailure(Call<List<Category>> call, Throwable t) {
                        // A failed categories request is passed over rather than shown as an
                        // error.
                        loading = true;
                        loadPosts();
                    }
                });
    }

    public final void setupViews() {

        // The resource string must equal "true" exactly for ads to turn on.
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            // parseInt throws NumberFormatException if the resource is not a whole number.
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        // Runs after the resource check, so a "TRUE" subscription status turns ads off whatever
        // the resources say.
        if (new AppStatusStore(getActivity().getApplicationContext()).getStatus("SUBSCRIBED").equals("TRUE"))
            adsEnabled = false;

        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_home_fragment);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_home_fragment);
        emptyImageView = (ImageView) rootView.findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_home_fragment);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);
        retryButton = (Button) rootView.findViewById(R.id.button_try_again);

        // For phones with ads, this two-column manager is the one kept; the other branches replace
        // it.
        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        tablet = getResources().getBoolean(R.bool.isTablet);

        if (adsEnabled) {
            if (tablet) {
                gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Base rule before any header row exists: with interval 8, wallpapers fill
                        // 0 to 7 and the first ad lands at 8, so (position + 1) % 9 == 0 picks 8,
                        // 17 and 26. loadFeed and loadCategories replace this rule once a header
                        // row is added.
                        if ((position + 1) % (adInterval + 1) == 0) {
                            return 4;
                        } else {
                            return 1;
                        }
                    }
                });
            } else {
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if ((position + 1) % (adInterval + 1) == 0) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                });
            }
        } else {
            // Without ads, the default span rule gives every row one column.
            if (tablet) {
                gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
            }
        }

        // The adapter gets the same list objects that the load methods fill later, which is why
        // each step only needs notifyDataSetChanged.
        adapter = new WallpaperAdapter(items, featuredItems, getActivity(), null, contentItems);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public final void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    visibleItemCount = gridLayoutManager.getChildCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    totalItemCount = gridLayoutManager.getItemCount();

                    // With 2 visible rows starting at position 18 out of 20, 18 + 2 >= 20 fires;
                    // hasMore is cleared first so later scroll events do not start a second
                    // request.
                    if (hasMore && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        hasMore = false;
                        loadMore();
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and ad spacing and empties all three lists before reloading, so
                // rows are not appended twice; adCounter at 0 makes new ad rows line up with the
                // span rules again.
                pageIndex = 0;
                adCounter = 0;
                hasMore = true;
                featuredItems.clear();
                contentItems.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadFeed();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as pull-to-refresh, used by the error view's retry button.
                pageIndex = 0;
                adCounter = 0;
                hasMore = true;
                featuredItems.clear();
                contentItems.clear();
                items.clear();
                adapter.notifyDataSetChanged();
                loadFeed();
            }
        });
    }

    public final void loadMore() {
        // Shows the footer spinner while the page loads; both callbacks hide it again.
        loadMoreLayout.setVisibility(View.VISIBLE);

        // Asks for page pageIndex. loadPosts already fetched page 0 and raised pageIndex to 1, so
        // scrolling starts at page 1.
        ApiClient.getClient().create(ApiService.class)
                .getWallpapers("created", pageIndex)
                .enqueue(new Callback<List<Wallpaper>>() {
                    @Override
                    public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                        // An empty or failed page leaves hasMore false, so scrolling stops asking
                        // for more.
                        if (response.isSuccessful() && response.body().size() != 0) {
                            for (int i = 0; i < response.body().size(); i++) {
                                items.add(response.body().get(i));

                                // Insert an ad row after every adInterval items
                                if (adsEnabled) {
                                    adCounter++;
                                    if (adCounter == adInterval) {
                                        adCounter = 0;
                                        // Ad placeholders carry columns 5, and the span rules make
                                        // them full width.
                                        Wallpaper adItem = new Wallpaper();
                                        adItem.setColumns(5);
                                        items.add(adItem);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            pageIndex++;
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

    public final void loadPosts() {
        // Last step of the chain: it fetches the first page of wallpapers with pageIndex, which is
        // 0 after a reset.
        ApiClient.getClient().create(ApiService.class)
                .getWallpapers("created", pageIndex)
                .enqueue(new Callback<List<Wallpaper>>() {
                    @Override
                    public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                        if (response.isSuccessful()) {
                            // Ad spacing uses the same counter as loadMore, so the span rules'
                            // positions hold across the first page and later ones.
                            if (response.body().size() != 0) {
                                for (int i = 0; i < response.body().size(); i++) {
                                    items.add(response.body().get(i));

                                    // Insert an ad row after every adInterval items
                                    if (adsEnabled) {
                                        adCounter++;
                                        if (adCounter == adInterval) {
                                            adCounter = 0;
                                            Wallpaper adItem = new Wallpaper();
                                            adItem.setColumns(5);
                                            items.add(adItem);
                                        }
                                    }
                                }

                                adapter.notifyDataSetChanged();
                                pageIndex++;
                                loading = true;

                                // Only this branch reveals the grid that loadFeed hid at the start
                                // of the chain.
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyImageView.setVisibility(View.GONE);
                            } else {
                                // An empty first page shows the empty image even if feed or
                                // categories rows were added.
                                recyclerView.setVisibility(View.GONE);
                                emptyImageView.setVisibility(View.VISIBLE);
                            }

                            errorLayout.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyImageView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }

                        // Stops, on every response, the spinner started in loadFeed.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                        recyclerView.setVisibility(View.GONE);
                        emptyImageView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
