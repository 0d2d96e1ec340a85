/*
 * Shows a paged grid of wallpapers for one color, fetched with getWallpapersByColor using the id,
 * title and color passed in the intent extras. onCreate reads those extras, sets up the banner,
 * tints the action bar, status bar and background, builds the grid and then calls restartLoading
 * for page 0. Later pages come from requestNextPage when a downward scroll reaches the end of the
 * list. Both loaders append to the same items list, and the page and adCounter fields carry over
 * between them. Pull-to-refresh and the try-again button reset page, adCounter, canLoadMore and
 * both lists before reloading.
 */
package com.lanralix.app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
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

public class ColorActivity extends AppCompatActivity
{
    /**
     * Holds the fetched wallpapers in order plus, when ads are on, a blank Wallpaper after every
     * adInterval real ones; it is handed to the adapter in initViews and appended to by both
     * loaders.
     */
    List<Wallpaper> items = new ArrayList<>();
    List<FeedItem> secondaryItems = new ArrayList<FeedItem>();

    private RelativeLayout relativeLayoutColorActivity;
    private SwipeRefreshLayout swipeRefreshLayoutColorActivity;
    private ImageView imageViewEmpty;
    private RecyclerView recyclerViewColorActivity;
    private RelativeLayout relativeLayoutLoadMore;
    private LinearLayout linearLayoutPageError;
    private Button buttonTryAgain;

    private String title;
    private String color;
    private int id;

    private GridLayoutManager gridLayoutManager;
    private WallpaperAdapter adapter;

    /**
     * Gate for requestNextPage: set to false as a request starts and back to true only when a page
     * with at least one item arrives, so an empty page or a failed call stops paging until a
     * refresh or try-again sets it true again.
     */
    private boolean canLoadMore = true;
    // The pending next-page request; a refresh cancels it, so its page joins no new list.
    private Call<List<Wallpaper>> moreCall;

    /**
     * Scratch values filled by the scroll listener on each downward scroll and compared there.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    private Boolean pendingLoad;
    /**
     * Index of the next page to request; 0 means the first page, and it rises by one after each
     * non-empty successful response.
     */
    private Integer page = 0;

    //ADS
    Integer adCounter = 0;
    /**
     * Number of real wallpapers between blank ad slots: 8 by default, replaced in initViews by the
     * resource value when native ads are enabled. adCounter above counts up to it and is reset to
     * 0 at each slot.
     */
    Integer adInterval = 8;
    Boolean adsEnabled = false;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied right after super so the slide animation replaces the default transition for the
        // finishing screen.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color);

        // The intent must carry extras with an int id and non-null title and color strings; a
        // missing bundle, title or color makes onCreate or initViews throw, and color must be a
        // form Color.parseColor accepts.
        Bundle bundle = getIntent().getExtras();
        this.id = bundle.getInt("id");
        this.title = bundle.getString("title");
        this.color = bundle.getString("color");

        // Order matters: adsStart and initViews look up views so they follow setContentView,
        // initViews needs title and color from the extras, listeners attach to views initViews
        // finds, and restartLoading needs the adapter and views in place.
        adsStart();
        initViews();
        initListeners();
        restartLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Calls the base class's onBackPressed directly, skipping this class's override,
                // so the animation is repeated here to match the back key.
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initListeners()
    {
        recyclerViewColorActivity.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls are checked. The end is reached when the first visible
                // position plus the number of laid-out children covers the item count, e.g. first
                // 10, 6 children and 16 items gives 16 >= 16 and a request.
                if(dy > 0)
                {
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    totalItemCount = gridLayoutManager.getItemCount();
                    visibleItemCount = gridLayoutManager.getChildCount();

                    if (canLoadMore)
                    {
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount)
                        {
                            // Cleared before the request so later scroll events cannot start a
                            // second request for the same page while this one is in flight.
                            canLoadMore = false;
                            requestNextPage();
                        }
                    }
                }
            }
        });

        swipeRefreshLayoutColorActivity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (moreCall != null) moreCall.cancel();
                // Page 0 and a zeroed adCounter restart both the paging and the ad-slot spacing,
                // so blank slots again fall on the full-width positions set in initViews.
                page = 0;

                adCounter = 0;

                canLoadMore = true;

                secondaryItems.clear();
                items.clear();

                // Notified after both clears so the grid drops the old rows before the reload
                // fills it again.
                adapter.notifyDataSetChanged();

                restartLoading();
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Resets the same paging and ad state as pull-to-refresh and reloads from page 0.
                page = 0;

                adCounter = 0;

                canLoadMore = true;

                secondaryItems.clear();
                items.clear();

                adapter.notifyDataSetChanged();

                restartLoading();
            }
        });
    }

    private void initViews()
    {
        // Native ads are on only when the resource string is exactly "true"; the interval resource
        // must then parse as an integer or parseInt throws NumberFormatException.
        if(getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true"))
        {
            adsEnabled = true;
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        AppStatusStore appStatusStore = new AppStatusStore(this.getApplicationContext());

        // A stored SUBSCRIBED value of "TRUE", as written by GoProActivity, turns native ad slots
        // off whatever the resources say.
        if(appStatusStore.getStatus("SUBSCRIBED").equals("TRUE"))
        {
            adsEnabled = false;
        }
        
        // A title of white or a color of #ffffff, either in any letter case, is replaced by
        // #DDDDDD before any tinting.
        if (title.toLowerCase().equals("white") || color.toLowerCase().equals("#ffffff"))
        {
            color = "#DDDDDD";
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));

        // Status-bar and background shade: each RGB channel is scaled by 0.8 and rounded, alpha
        // kept; e.g. #DDDDDD gives 221 * 0.8 = 176.8, rounded to 177, so #B1B1B1.
        int colorM = Color.parseColor(color);
        int alpha = Color.alpha(colorM);
        int red = Math.round(Color.red(colorM) * 0.8f);
        int green = Math.round(Color.green(colorM) * 0.8f);
        int blue = Math.round(Color.blue(colorM) * 0.8f);
        int color1 = Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if(Build.VERSION.SDK_INT >= 21)
        {
            getWindow().setStatusBarColor(color1);
        }

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setTitle(title);

        relativeLayoutColorActivity = (RelativeLayout)findViewById(R.id.relative_layout_color_activity);
        swipeRefreshLayoutColorActivity = (SwipeRefreshLayout)findViewById(R.id.swipe_refreshl_color_activity);
        imageViewEmpty = (ImageView)findViewById(R.id.image_view_empty);
        recyclerViewColorActivity = (RecyclerView)findViewById(R.id.recycle_view_color_activity);
        relativeLayoutLoadMore = (RelativeLayout)findViewById(R.id.relative_layout_load_more);
        linearLayoutPageError = (LinearLayout)findViewById(R.id.linear_layout_page_error);
        buttonTryAgain = (Button)findViewById(R.id.button_try_again);

        // This two-column manager is kept only on phones with ads on. Otherwise it is replaced by
        // a fresh one with 4 columns on tablets or 2 on phones.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, OrientationHelper.VERTICAL, false);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // With ads on, a cell is full width when (position + 1) is a multiple of adInterval + 1;
        // with adInterval 8 that is positions 8, 17, 26, exactly where the loaders insert blank
        // slots, and every other cell takes one column.
        if (adsEnabled)
        {
            if (isTablet)
            {
                // Tablets get a new four-column manager whose slot rows span all 4 columns; phones
                // keep the two-column manager built above, with slot rows spanning 2.
                gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4, OrientationHelper.VERTICAL, false);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                {
                    @Override
                    public int getSpanSize(int position)
                    {
                        return (position+1) % (adInterval + 1) == 0 ? 4 : 1;
                    }
                });
            }
            else
            {
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                {
                    @Override
                    public int getSpanSize(int position)
                    {
                        return (position+1) % (adInterval + 1) == 0 ? 2 : 1;
                    }
                });
            }
        }
        else
        {
            if (isTablet)
            {
                gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4, OrientationHelper.VERTICAL, false);
            }
            else
            {
                gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, OrientationHelper.VERTICAL, false);
            }
        }

        // The adapter is given items, the list both loaders append to before calling
        // notifyDataSetChanged.
        adapter = new WallpaperAdapter(items, null, this);

        recyclerViewColorActivity.setHasFixedSize(true);
        recyclerViewColorActivity.setAdapter(adapter);
        recyclerViewColorActivity.setLayoutManager(gridLayoutManager);

        relativeLayoutColorActivity.setBackgroundColor(color1);
    }

    private void requestNextPage()
    {
        // Shows the load-more footer; both the response and the failure callbacks hide it again.
        relativeLayoutLoadMore.setVisibility(View.VISIBLE);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // page is not advanced here but only in the callback after a non-empty successful
        // response.
        Call<List<Wallpaper>> call = apiService.getWallpapersByColor(page, id);
        moreCall = call;

        call.enqueue(new Callback<List<Wallpaper>>()
        {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response)
            {
                if (response.isSuccessful())
                {
                    // An empty body ends paging: canLoadMore stays false and page is not advanced.
                    if (response.body().size() != 0)
                    {
                        for (int i=0; i<response.body().size(); i++)
                        {
                            items.add(response.body().get(i));

                            if (adsEnabled)
                            {
                                // Counts real items across pages; when it reaches adInterval a
                                // blank Wallpaper with columns set to 5 is appended and the count
                                // restarts, e.g. with interval 8 the ninth entry, index 8, is the
                                // blank one.
                                adCounter++;

                                if (adCounter == adInterval)
                                {
                                    adCounter = 0;

                                    Wallpaper wp = new Wallpaper();
                                    wp.setColumns(5);
                                    items.add(wp);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                        page++;

                        canLoadMore = true;
                    }
                }

                relativeLayoutLoadMore.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t)
            {
                // A failed request leaves canLoadMore false, so scrolling requests nothing more
                // until a refresh or try-again.
                relativeLayoutLoadMore.setVisibility(View.GONE);
            }
        });
    }

    private void restartLoading()
    {
        // Hides the list, empty image and error panel and shows the refresh spinner; each callback
        // branch shows at most one of them and stops the spinner.
        recyclerViewColorActivity.setVisibility(View.GONE);
        imageViewEmpty.setVisibility(View.GONE);
        linearLayoutPageError.setVisibility(View.GONE);
        swipeRefreshLayoutColorActivity.setRefreshing(true);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<Wallpaper>> call = apiService.getWallpapersByColor(page, id);

        call.enqueue(new Callback<List<Wallpaper>>()
        {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response)
            {
                // Every response, successful or not, is passed to ApiClient.handleResponse before
                // the branches below.
                ApiClient.handleResponse(ColorActivity.this, response);
                if (response.isSuccessful())
                {
                    if (response.body().size() != 0)
                    {
                        for (int i=0; i<response.body().size(); i++)
                        {
                            items.add(response.body().get(i));

                            if (adsEnabled)
                            {
                                adCounter++;

                                if (adCounter == adInterval)
                                {
                                    adCounter = 0;

                                    Wallpaper wp = new Wallpaper();
                                    wp.setColumns(5);
                                    items.add(wp);
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                        // After a reset page is 0, so this moves it to 1 and the first
                        // scroll-triggered request asks for the next page.
                        page++;

                        pendingLoad = true;

                        recyclerViewColorActivity.setVisibility(View.VISIBLE);
                        imageViewEmpty.setVisibility(View.GONE);
                    }
                    else
                    {
                        // A successful but empty first page shows the empty image instead of the
                        // grid.
                        recyclerViewColorActivity.setVisibility(View.GONE);
                        imageViewEmpty.setVisibility(View.VISIBLE);
                    }

                    linearLayoutPageError.setVisibility(View.GONE);
                }
                else
                {
                    // A non-success HTTP status, like a transport failure below, ends on the error
                    // panel with its try-again button.
                    recyclerViewColorActivity.setVisibility(View.GONE);
                    imageViewEmpty.setVisibility(View.GONE);
                    linearLayoutPageError.setVisibility(View.VISIBLE);
                }

                swipeRefreshLayoutColorActivity.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t)
            {
                recyclerViewColorActivity.setVisibility(View.GONE);
                imageViewEmpty.setVisibility(View.GONE);
                linearLayoutPageError.setVisibility(View.VISIBLE);

                swipeRefreshLayoutColorActivity.setRefreshing(false);
            }
        });
    }

    //ADS
    private void adsStart()
    {
        // Subscribers get no banner; the check returns before the ad view is looked up.
        AppStatusStore appStatusStore = new AppStatusStore(this.getApplicationContext());

        if(appStatusStore.getStatus("SUBSCRIBED").equals("TRUE"))
        {
            return;
        }

        // The banner loads only when the resource string is exactly "true"; the request registers
        // one test device id.
        if (getString(R.string.AD_MOB_ENABLED_BANNER).equals("true"))
        {
            final AdView mAdView = (AdView)findViewById(R.id.adView);
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addTestDevice("96BC95D5F402291BBD9C273FD2A0FD2E");
            AdRequest adRequest = adBuilder.build();

            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    // The ad view is made visible only once an ad has loaded.
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
