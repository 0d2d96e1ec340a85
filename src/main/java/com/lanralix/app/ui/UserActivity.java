/*
 * Shows an author's profile screen with name, avatar, trusted badge, follower/following/wallpaper
 * counts, a follow toggle and a paged grid of the author's wallpapers with optional native ad
 * slots. onCreate reads the author from the launching intent, then initViews builds the views and
 * grid, setupListeners wires taps, swipe and scroll, and bindProfile fills the header and starts
 * loadUserInfo. loadUserInfo ends in refreshWallpapers in both of its callbacks, and that call
 * loads the first page. After it, scrolling to the end calls loadMore for later pages. The fields
 * page, canLoadMore and adCounter are shared by these loaders and are reset together before each
 * full reload.
 */
package com.lanralix.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import com.lanralix.app.R;
import app.adapter.UserAdapter;
import app.adapter.WallpaperAdapter;
import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.ApiResponse;
import app.model.FeedItem;
import app.model.Publisher;
import app.model.Section;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class UserActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ImageView trustedBadge;
    public CircleImageView profileImage;
    public TextView nameText;
    public TextView followersCountText;
    // The follower count as a number; the text shows it shortened, e.g. "1.2k".
    public int followersCount;
    public TextView wallpapersCountText;
    public TextView followingCountText;
    public LinearLayout errorLayout;
    public LinearLayout followersLayout;
    public LinearLayout followingLayout;

    public Button retryButton;
    public Button followButton;
    public RelativeLayout userLayout;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Id of the author being shown, read from the "id" extra; the logged-in viewer's id is read
     * separately from AppStatusStore where needed.
     */
    public int userId;
    public boolean trusted;
    public String userName;
    public String userImage;

    public RecyclerView recyclerView;
    public ImageView emptyImage;
    public WallpaperAdapter adapter;
    public List<Wallpaper> wallpaperItems = new ArrayList<>();
    public List<FeedItem> userItems = new ArrayList<>();

    /**
     * Grid used by the recycler view; the scroll listener reads its counts to decide when to fetch
     * the next page.
     */
    public GridLayoutManager layoutManager;
    /**
     * Gate for paging: cleared before each loadMore so further scroll events do not start
     * duplicate requests, and set again only after a page with items arrives.
     */
    public boolean canLoadMore = true;
    /**
     * Index of the next page to request; refreshWallpapers and loadMore each increment it after a
     * non-empty page, and every full reload resets it to 0 first.
     */
    public Integer page = 0;
    public Boolean adFlag;

    public List<Publisher> followingUsers = new ArrayList<>();
    public AlertDialog.Builder followingDialog;
    public List<Publisher> followersUsers = new ArrayList<>();
    public AlertDialog.Builder followersDialog;

    public ProgressDialog progressDialog;
    public RelativeLayout loadMoreLayout;

    /**
     * Scratch values written by the scroll listener on each downward scroll.
     */
    public int visibleItemCount;
    public int totalItemCount;
    public int firstVisibleItem;

    /**
     * Number of wallpapers added since the last native ad slot
     */
    public Integer adCounter = 0;
    /**
     * Number of wallpapers between two native ad slots
     */
    public Integer adInterval = 8;
    public Boolean adsEnabled = false;

    /**
     * Thresholds for formatCount, keyed by the smallest value that takes each suffix; floorEntry
     * picks the largest threshold not above the value.
     */
    public static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();

    static {
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "G");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "P");
        SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Formats a count with a metric suffix, e.g. 1500 as "1.5k"
     */
    public static String formatCount(final long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so it is moved up by one before the
        // sign is split off.
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Picks the suffix: for 1500 the floor entry is 1000 with "k"; for 2,500,000 it is
        // 1,000,000 with "M".
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one decimal digit: 1500 / 100 = 15 and 123456
        // / 100 = 1234.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is kept only for results under 10 with a non-zero tenth: 15 gives 1.5 against
        // 1, so "1.5k"; 20 gives 2.0, equal to 2, so "2k"; 1234 is not under 100, so it prints 123
        // plus "k" as "123k" and the remainder is dropped.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }


    @Override
    public void onBackPressed() {
        // The reverse slide animation is applied after the default back handling closes the
        // screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent carries the extras "id", "name", "image" and "trusted"; the
        // header's name, image and badge are filled from them before any network reply arrives.
        Bundle bundle = getIntent().getExtras();

        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());
        userId = bundle.getInt("id");
        userName = bundle.getString("name");
        userImage = bundle.getString("image");
        trusted = bundle.getBoolean("trusted");

        // initViews has to run before the other two because it calls setContentView and looks up
        // every view they use; bindProfile then starts the network chain loadUserInfo then
        // refreshWallpapers.
        prefetchLists();
        initViews();
        setupListeners();
        bindProfile();

    }


    /**
     * Follow or UnFollow some one
     */
    public void toggleFollow() {

        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());

        // Only a logged-in viewer can follow; anyone else is sent to the login screen instead.
        if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {

            // The button shows a loading label and is disabled while the request is in flight, and
            // both callbacks enable it again, so a second tap cannot start another request before
            // the reply arrives.
            followButton.setText(getResources().getString(R.string.loading));
            followButton.setEnabled(false);

            // This local userId is the viewer's id and hides the field; the call passes the
            // profile's id (this.userId) first and the viewer's id second.
            String userId = appStatusStore.getStatus("ID_USER");
            String Token = appStatusStore.getStatus("TOKEN_USER");
            ApiClient.getClient().create(ApiService.class)
                    .follow(this.userId, Integer.parseInt(userId), Token).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                    if (response.isSuccessful()) {
                        // The reply code gives the new state: 200 means the viewer now follows
                        // this author, 202 means the follow was removed. The count is changed
                        // locally from followersCount, not fetched again, e.g. 999 becomes 1000
                        // and shows as "1k".
                        if (response.body().getCode().equals(200)) {
                            followButton.setText("UnFollow");
                            followersCountText.setText(formatCount(++followersCount));
                        } else if (response.body().getCode().equals(202)) {
                            followButton.setText("Follow");
                            followersCountText.setText(formatCount(--followersCount));
                        }

                    }
                    followButton.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    followButton.setEnabled(true);
                }
            });
        } else {
            startActivity(new Intent(UserActivity.this, LoginActivity.class));
        }
    }

    /**
     * Request the section list; the result is not used
     */
    public void prefetchLists() {

        ApiClient.getClient().create(ApiService.class).getSections().enqueue(new Callback<List<Section>>() {
            @Override
            public void onResponse(Call<List<Section>> call, Response<List<Section>> response) {

            }

            @Override
            public void onFailure(Call<List<Section>> call, Throwable t) {

            }
        });

    }

    /**
     * Load user information and counts
     */
    public final void loadUserInfo() {
        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());
        // -1 stands for a viewer who is not logged in; a logged-in viewer's id lets the server
        // report whether they follow this author.
        Integer userId = -1;
        if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {
            // The follow button stays disabled until the follow state is known and is enabled
            // again in both callbacks.
            followButton.setEnabled(false);
            userId = Integer.parseInt(appStatusStore.getStatus("ID_USER"));
        }

        ApiClient.getClient().create(ApiService.class)
                .getUser(this.userId, userId)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            // The reply carries name/value pairs: "followers", "followings" and
                            // "wallpapers" fill the counters, and "follow" sets the button label,
                            // "true" giving UnFollow and any other value Follow. The raw follower
                            // number is also kept in followersCount so toggleFollow can step it up
                            // or down.
                            for (int i = 0; i < response.body().getValues().size(); i++) {
                                if (response.body().getValues().get(i).getName().equals("followers"))
                                    followersCount = Integer.parseInt(response.body().getValues().get(i).getValue());
                                if (response.body().getValues().get(i).getName().equals("followers"))
                                    followersCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));

                                if (response.body().getValues().get(i).getName().equals("followings"))
                                    followingCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));

                                if (response.body().getValues().get(i).getName().equals("wallpapers"))
                                    wallpapersCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));

                                if (response.body().getValues().get(i).getName().equals("follow"))
                                    if (response.body().getValues().get(i).getValue().equals("true")) {
                                        followButton.setText("UnFollow");
                                    } else
                                        followButton.setText("Follow");

                            }

                        } else {
                            // An error reply shows a snackbar that stays until dismissed; its
                            // retry action resets paging and runs loadUserInfo again.
                            Snackbar snackbar
                                    = Snackbar.make(userLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // Retrying runs the whole load again, including the
                                            // wallpaper refresh that follows it, from the
                                            // first page.
                                            page = 0;
                                            adCounter = 0;
                                            canLoadMore = true;
                                            loadUserInfo();
                                        }
                                    });
                            snackbar.setActionTextColor(Color.RED);
                            TextView tv = (TextView)
                                    snackbar.getView().findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.YELLOW);
                            snackbar.show();
                        }

                        // Wallpapers are refreshed after the user info request whether it
                        // succeeded or not, so the grid still loads when the header counts could
                        // not be fetched.
                        followButton.setEnabled(true);
                        refreshWallpapers();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        followButton.setEnabled(true);
                        // A network failure shows the same lasting snackbar with a retry action
                        // and still goes on to load the wallpapers.
                        Snackbar snackbar
                                = Snackbar.make(userLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // As above, the wallpapers start again from the first page.
                                        page = 0;
                                        adCounter = 0;
                                        canLoadMore = true;
                                        loadUserInfo();
                                    }
                                });
                        snackbar.setActionTextColor(Color.RED);
                        TextView tv = (TextView)
                                snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.YELLOW);
                        snackbar.show();
                        refreshWallpapers();
                    }
                });
    }

    /**
     * Set up view listeners
     */
    public final void setupListeners() {

        // Pull-to-refresh and the error layout's retry button do the same full reload: paging and
        // ad spacing restart at zero, and both lists are emptied and the adapter notified before
        // loadUserInfo fetches again, so the grid never shows old items while the new first page
        // loads.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                adCounter = 0;
                page = 0;
                canLoadMore = true;

                userItems.clear();
                wallpaperItems.clear();
                adapter.notifyDataSetChanged();

                loadUserInfo();


            }
        });

        // Same reset as pull-to-refresh, started from the error layout.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                adCounter = 0;
                page = 0;
                canLoadMore = true;

                userItems.clear();
                wallpaperItems.clear();
                adapter.notifyDataSetChanged();

                loadUserInfo();

            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                followingDialog = new AlertDialog.Builder(UserActivity.this);
                followingDialog.setIcon(R.drawable.ic_follow);
                followingDialog.setTitle("Following");
                final View layoutDialog = getLayoutInflater().inflate(R.layout.user_row, null);
                ListView listView = layoutDialog.findViewById(R.id.user_rows);
                listView.setAdapter(new UserAdapter(followingUsers, UserActivity.this));
                followingDialog.setView(layoutDialog);
                followingDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                followingDialog.show();
            }
        });

        // Tapping a counter block fetches that list of users and shows it in a dialog.
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowers();
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowings();
            }
        });

        // The toolbar back arrow goes through onBackPressed, so it gets the same slide animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleFollow();

            }
        });

        // Only downward scrolls are checked, and a page is requested once the last visible
        // position reaches the end of the data, e.g. 6 children shown from position 14 of 20 items
        // gives 6 + 14 >= 20.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before loadMore so scroll events that arrive while the
                            // request runs do not start another; loadMore sets it again only after
                            // a page with items, so an empty page ends paging until a full reload.
                            canLoadMore = false;
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    /**
     * Bind user profile
     */
    public final void bindProfile() {

        // An empty image URL loads the bundled logo; otherwise the URL is loaded, with the profile
        // placeholder shown meanwhile and the logo used if loading fails.
        nameText.setText(userName);
        (userImage.isEmpty() ? Glide.with(getApplicationContext()).load(Integer.valueOf(R.drawable.logo_r)) :
                Glide.with(getApplicationContext()).load(userImage))
                .error(R.drawable.logo_r).placeholder(R.drawable.profile)
                .into(profileImage);


        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());

        // The follow button is hidden when the logged-in viewer is looking at their own profile;
        // comparing the int field with the Integer unboxes it, so values are compared.
        if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {
            Integer id = Integer.parseInt(appStatusStore.getStatus("ID_USER"));
            if (userId == id)
                followButton.setVisibility(View.GONE);
        }

        if (trusted)
            trustedBadge.setVisibility(View.VISIBLE);
        else
            trustedBadge.setVisibility(View.GONE);

        loadUserInfo();

    }

    /**
     * Init view
     */
    public final void initViews() {

        // Ad settings come from string resources: native ads are on when the flag reads "true",
        // with the spacing taken from the interval resource, and a subscribed user gets no ads
        // either way. They have to be settled before the layout manager is built below, since the
        // span lookup depends on them.
        if (this.getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            adInterval = Integer.parseInt(this.getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());
        if (appStatusStore.getStatus("SUBSCRIBED").equals("TRUE"))
            adsEnabled = false;

        setContentView(R.layout.activity_user);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        Drawable icon = getResources().getDrawable(R.drawable.ic_back);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        trustedBadge = findViewById(R.id.image_view_activity_user_trusted);
        retryButton = findViewById(R.id.button_try_again);
        profileImage = findViewById(R.id.image_view_profile_user_activity);
        nameText = findViewById(R.id.text_view_profile_user_activity);
        followersCountText = findViewById(R.id.text_view_followers_count_user_activity);
        wallpapersCountText = findViewById(R.id.text_view_wallpaper_count_activity_user);
        followingCountText = findViewById(R.id.text_view_following_count_activity_user);

        swipeRefresh = findViewById(R.id.swipe_refreshl_user_activity);
        errorLayout = findViewById(R.id.linear_layout_page_error);
        emptyImage = findViewById(R.id.image_view_empty);
        recyclerView = findViewById(R.id.recycle_view_user_activity);
        loadMoreLayout = findViewById(R.id.relative_layout_load_more);
        userLayout = findViewById(R.id.relative_layout_user_activity);
        followButton = findViewById(R.id.button_follow_user_activity);
        followersLayout = findViewById(R.id.linear_layout_followers);
        followingLayout = findViewById(R.id.linear_layout_following);

        // Default two-column grid; only the phone-with-ads branch keeps it and adds a span lookup,
        // the other branches replace it.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);


        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (adsEnabled) {
            if (isTablet) {
                // Ad rows span 4 columns, so the tablet grid needs 4 spans
                layoutManager = new GridLayoutManager(getApplicationContext(), 4,
                        GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With adInterval 8, positions 8, 17, 26 and so on ((position + 1) % 9 ==
                        // 0) take the whole row; these are the slots where the loaders insert an
                        // ad placeholder after every 8 wallpapers.
                        return ((position + 1) % (adInterval + 1)) == 0 ? 4 : 1;
                    }
                });
            } else {

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Same spacing on phones, where a whole row is 2 spans.
                        return ((position + 1) % (adInterval + 1)) == 0 ? 2 : 1;
                    }
                });

            }
        } else {
            if (isTablet) {
                layoutManager = new GridLayoutManager(getApplicationContext(), 4,
                        GridLayoutManager.VERTICAL, false);
            } else {
                layoutManager = new GridLayoutManager(getApplicationContext(), 2,
                        GridLayoutManager.VERTICAL, false);
            }
        }

        // wallpaperItems and userItems are handed to the adapter; the loaders change
        // wallpaperItems and then call notifyDataSetChanged.
        adapter = new WallpaperAdapter(wallpaperItems, userItems, this, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // The author name is drawn in a font loaded from the app's assets.
        Typeface custom_font = Typeface.createFromAsset(this.getAssets(), "Pattaya-Regular.ttf");
        nameText.setTypeface(custom_font);

        PulsatorLayout pulsatorLayout = findViewById(R.id.pulsator);
        pulsatorLayout.start();
    }

    /**
     * Show all users following this author
     */
    public void showFollowers() {

        // A progress dialog is shown until the request completes, and both callbacks dismiss it.
        // On a successful reply a dialog lists the reply body through UserAdapter in the user_row
        // layout; an error reply shows no list.
        progressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.operation_progress), true);
        ApiClient.getClient().create(ApiService.class)
                .getFollowers(userId)
                .enqueue(new Callback<List<Publisher>>() {
                    @Override
                    public void onFailure(Call<List<Publisher>> call, Throwable t) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<List<Publisher>> call, Response<List<Publisher>> response) {

                        if (response.isSuccessful()) {
                            for (int i = 0; i < followersUsers.size(); i++)
                                followersUsers.add(response.body().get(i));

                            followersDialog = new AlertDialog.Builder(UserActivity.this);
                            followersDialog.setIcon(R.drawable.ic_follow);
                            followersDialog.setTitle("Followers");
                            final View layoutDialog = getLayoutInflater().inflate(R.layout.user_row, null);
                            ListView listView = layoutDialog.findViewById(R.id.user_rows);
                            listView.setAdapter(new UserAdapter(response.body(), UserActivity.this));
                            followersDialog.setView(layoutDialog);
                            followersDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            followersDialog.show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Show all users followed by this author
     */
    public void showFollowings() {

        progressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.operation_progress), true);
        ApiClient.getClient().create(ApiService.class)
                .getFollowings(userId)
                .enqueue(new Callback<List<Publisher>>() {
                    @Override
                    public void onFailure(Call<List<Publisher>> call, Throwable t) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<List<Publisher>> call, Response<List<Publisher>> response) {

                        // Same flow as showFollowers, for the accounts this author follows.
                        if (response.isSuccessful()) {

                            followingDialog = new AlertDialog.Builder(UserActivity.this);
                            followingDialog.setIcon(R.drawable.ic_follow);
                            followingDialog.setTitle("Followings");
                            final View layoutDialog = getLayoutInflater().inflate(R.layout.user_row, null);
                            ListView listView = layoutDialog.findViewById(R.id.user_rows);
                            listView.setAdapter(new UserAdapter(response.body(), UserActivity.this));
                            followingDialog.setView(layoutDialog);
                            followingDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            followingDialog.show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Load more wallpapers published by this author
     */
    public final void loadMore() {

        // The footer spinner shows while the next page loads and is hidden in both callbacks.
        loadMoreLayout.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(ApiService.class)
                .getUserWallpapers(page, userId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {

                            // adCounter carries over between pages, so spacing stays even: with
                            // interval 8, a first page of 5 leaves the counter at 5, and the third
                            // wallpaper of the next page is followed by a placeholder. The
                            // placeholder is an empty Wallpaper with columns set to 5, marking the
                            // ad slot.
                            wallpaperItems.add(response.body().get(i));
                            if (adsEnabled) {
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper wallpaper = new Wallpaper();
                                    wallpaper.setColumns(5);
                                    wallpaperItems.add(wallpaper);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The page index moves on only after a non-empty page, so an empty or
                        // failed reply leaves it on the same page.
                        page++;
                        canLoadMore = true;
                    }
                }
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Load wallpapers published by user
     */

    public final void refreshWallpapers() {

        // Grid, empty image and error layout are all hidden and the swipe spinner is shown while
        // the page loads; each outcome then shows one of the three, and the spinner stops in both
        // callbacks.
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);
        ApiClient.getClient().create(ApiService.class)
                .getUserWallpapers(page, userId).enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);

            }

            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                // Every reply goes to ApiClient.handleResponse before it is checked here.
                ApiClient.handleResponse(UserActivity.this, response);
                if (response.isSuccessful()) {
                    // Clearing first replaces the list instead of appending to it as loadMore
                    // does; callers reset page and adCounter beforehand, so ad slots line up from
                    // position 0.
                    wallpaperItems.clear();
                    if (response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            wallpaperItems.add(response.body().get(i));
                            if (adsEnabled) {
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper wallpaper = new Wallpaper();
                                    wallpaper.setColumns(5);
                                    wallpaperItems.add(wallpaper);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        page++;
                        adFlag = true;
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
        });
    }
}
