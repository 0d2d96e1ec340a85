/*
 * Shows the signed-in user's profile: name, avatar, follower, following and wallpaper counts, a
 * trusted badge, and a paged two- or four-column grid of the user's wallpapers. Guests instead see
 * a login prompt. onCreateView binds views and listeners, then loads the first page through
 * setUserVisibleHint. loadFirstPage fills the shared wallpapers list, advances page and then calls
 * fetchStats for the header counts. Scrolling to the end calls loadNextPage, guarded by
 * canLoadMore. Refresh, retry and loadLoginState all reset page, adCounter, canLoadMore and the
 * lists before reloading, because adCounter carries ad spacing across pages and must restart with
 * page 0.
 */
package app.follow;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lanralix.app.R;
import com.lanralix.app.ui.LoginActivity;
import com.lanralix.app.ui.MainActivity;

import app.adapter.UserAdapter;
import app.adapter.WallpaperAdapter;
import app.model.FeedItem;
import app.model.Publisher;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;

import com.lanralix.app.api.ApiClient;
import com.lanralix.app.api.ApiService;
import app.model.ApiResponse;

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

public class MeFragment extends Fragment {
    private View rootView;
    /**
     * Turned on from a string resource in bindViews and forced off again when the stored
     * SUBSCRIBED status is "TRUE".
     */
    private Boolean adsEnabled = false;
    private LinearLayout followersLayout,followingsLayout,errorLayout,guestLayout;
    private TextView followersCountText,followingsCountText,wallpapersCountText,nameText;
    private RelativeLayout loggedInLayout,loadMoreLayout;
    private AlertDialog.Builder followersDialog,followingsDialog;
    private ImageView emptyImage, trustedIcon;
    private RecyclerView recyclerView;
    private CircleImageView profileImage;
    private Button loginButton,tryAgainButton;
    /**
     * Counts wallpapers added since the last ad placeholder; it is not reset between pages, so
     * spacing continues across page boundaries.
     */
    private Integer adCounter = 0;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Zero-based page index sent to getUserWallpapers; incremented only after a non-empty
     * successful response.
     */
    private Integer page = 0;
    private Integer userId;
    /**
     * Cleared before a next-page request so repeated scroll events cannot start a second one; set
     * again only when that request returns a non-empty page.
     */
    private boolean canLoadMore = true;
    /**
     * Set only after a non-empty first page, so an empty or failed first load is retried the next
     * time the page becomes visible.
     */
    private Boolean hasLoaded = false;
    /**
     * Wallpapers between ad placeholders; replaced from a string resource when ads are enabled.
     */
    private Integer adInterval = 8 ;
    private WallpaperAdapter feedAdapter;
    /**
     * The same list instance is handed to feedAdapter, so rows appear by adding here and calling
     * notifyDataSetChanged.
     */
    private List<Wallpaper> wallpapers = new ArrayList<>();
    private List<FeedItem> users = new ArrayList<>();
    private List<Wallpaper> newWallpapers = new ArrayList<>();
    private List<Publisher> followerUsers = new ArrayList<>();
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private GridLayoutManager gridLayoutManager;

    /**
     * Shortens a count with a metric suffix and at most one decimal, truncating rather than
     * rounding. For example, 1234 finds key 1000 "k", divides by 100 to get 12, and since 1.2 is
     * not whole it returns "1.2k". 15000 gives 150, which is not below 100, so it returns "15k".
     * 999999 gives 9999, returning "999k".
     */
    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negatives are formatted as their magnitude with a leading minus, so -1234 becomes
        // "-1.2k".
        if (value < 0) return "-" + formatCount(-value);
        // Values below 1000 are returned as plain digits. This also guarantees floorEntry below
        // finds a key.
        if (value < 1000) return Long.toString(value); //deal with easy case

        // floorEntry picks the largest threshold not above value, so 2500000 maps to 1000000 "M".
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 2500000 / 100000 = 25,
        // meaning 2.5.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for results under 10 whose tenths digit is nonzero. The
        // comparison promotes the long quotient to double, so 10 gives 1.0 == 1 and prints "1k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
    /**
     * Thresholds keyed by value. TreeMap ordering is what lets floorEntry choose the suffix; the
     * static block runs before any call to formatCount can use it.
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();
    static {
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "G");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "P");
        SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_me, container, false);

        // bindViews must run first: setupListeners attaches to the views and adapter it creates.
        bindViews();
        setupListeners();
        // Shown before its view existed: the load skipped then runs now.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark a page visible before its view exists; onCreateView loads it then.
        if (rootView == null) return;
        // Becoming visible reloads only while hasLoaded is false. After a non-empty first page,
        // switching back to this page keeps the current grid.
        if (isVisibleToUser) {
            if (!hasLoaded) {
                page=0;
                adCounter = 0;
                canLoadMore = true;
                users.clear();
                wallpapers.clear();
                loadFirstPage();
            }

        }
    }
    /**
     * Rereads the stored login state and, when logged in, refreshes the header and reloads from
     * page 0 regardless of hasLoaded.
     */
    public void loadLoginState(){

        AppStatusStore appStatusStore = new AppStatusStore(getActivity().getApplicationContext());
        // Stored statuses are strings, so login is recognised only by the exact value "TRUE".
        if(appStatusStore.getStatus("LOGGED").equals("TRUE")){
                loggedInLayout.setVisibility(View.VISIBLE);
                guestLayout.setVisibility(View.GONE);
                nameText.setText(appStatusStore.getStatus("NAME_USER"));
                Glide.with(getActivity().getApplicationContext())
                        .load(appStatusStore.getStatus("IMAGE_USER"))
                        .placeholder( R.drawable.profile)
                        .error( R.drawable.profile)
                        .apply(new RequestOptions().override(200,200))
                        .dontAnimate()
                        .into(profileImage);
                // Integer.parseInt throws NumberFormatException if the stored id is not numeric.
                userId = Integer.parseInt(appStatusStore.getStatus("ID_USER"));
                adCounter = 0;
                page = 0;
                canLoadMore = true;
                users.clear();
                wallpapers.clear();
                loadFirstPage();

        }else{
           loggedInLayout.setVisibility(View.GONE);
           guestLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches the user's stats as a list of name/value pairs and fills the header from the ones it
     * recognises. Any other names are ignored.
     */
    private void fetchStats() {
        Call<ApiResponse> editCall = ApiClient.getClient().create(ApiService.class)
                .getUser(userId,-1);
        editCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiClient.handleResponse(getActivity(),response);
                if (response.isSuccessful()) {
                    // Each entry is matched by name independently, so the order in the response
                    // does not matter. A repeated name leaves the last value shown.
                    for (int i=0;i<response.body().getValues().size();i++){
                        if(response.body().getValues().get(i).getName().equals("followers")){
                            // The value arrives as text, is parsed to an int and then shortened,
                            // so "1500" displays as "1.5k".
                            followersCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                        }
                        if(response.body().getValues().get(i).getName().equals("followings")){
                            followingsCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                        }
                        if(response.body().getValues().get(i).getName().equals("wallpapers")){
                            wallpapersCountText.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                        }
                        if(response.body().getValues().get(i).getName().equals("trusted")){
                            // The badge is shown only for the exact string "true"; any other value
                            // hides it.
                            if(response.body().getValues().get(i).getValue().equals("true")) {
                                trustedIcon.setVisibility(View.VISIBLE);
                            }else{
                                trustedIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // An unsuccessful HTTP status shows an indefinite snackbar whose retry action
                    // calls fetchStats again. It stays until the user acts or it is replaced.
                    Snackbar snackBar = Snackbar.make(loggedInLayout, getResources().getString(R.string.no_connexion), BaseTransientBottomBar.LENGTH_INDEFINITE)
                            .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchStats();
                                }
                            });
                    snackBar.setActionTextColor(Color.RED);
                    View snackbarView = snackBar.getView();
                    TextView textView = (snackbarView.findViewById(R.id.snackbar_text));
                    textView.setTextColor(Color.YELLOW);
                    snackBar.show();
                }
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network failure gets the same indefinite retry snackbar as an error status.
                Snackbar snackBar = Snackbar.make(loggedInLayout, getResources().getString(R.string.no_connexion), BaseTransientBottomBar.LENGTH_INDEFINITE)
                        .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchStats();
                            }
                        });
                snackBar.setActionTextColor(Color.RED);
                View snackbarView = snackBar.getView();
                TextView textView = (snackbarView.findViewById(R.id.snackbar_text));
                textView.setTextColor(Color.YELLOW);
                snackBar.show();
            }
        });
    }
    private void setupListeners(){


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {

                    visibleItemCount = gridLayoutManager.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // Triggers when the last visible position reaches the end. For example, 4
                        // children shown from first position 16 with 20 items gives 20 >= 20.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request starts. An empty page or a failure leaves
                            // it false, which stops paging until a refresh or retry resets it.
                            canLoadMore = false;

                            loadNextPage();

                        }

                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting adCounter with page keeps placeholder positions aligned with the span
                // lookup after the lists are emptied.
                page = 0;
                adCounter = 0;
                canLoadMore = true;
                users.clear();
                wallpapers.clear();
                // Tells the adapter its list was emptied before the reload refills it.
                feedAdapter.notifyDataSetChanged();
                loadFirstPage();
            }
        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as pull-to-refresh, used from the error layout.
                page = 0;
                adCounter = 0;
                canLoadMore = true;
                users.clear();
                wallpapers.clear();
                feedAdapter.notifyDataSetChanged();
                loadFirstPage();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).markLoginRequested();
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivity(i);
            }
        });

        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showFollowers();
            }
        });
        followingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowings();
            }
        });

    }
    public void bindViews() {
        /*
         * Check if Facebook ads are enabled
         */
        if (MeFragment.this.getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }
        AppStatusStore appStatusStore1 = new AppStatusStore(getActivity().getApplicationContext());
        // A subscribed user never gets ad placeholders, whatever the resources say.
        if (appStatusStore1.getStatus("SUBSCRIBED").equals("TRUE")){
            adsEnabled = false;
        }
           // Starts the pulsing animation once when the views are bound.
           PulsatorLayout pulsatorLayout = (PulsatorLayout) rootView.findViewById(R.id.pulsator);
           pulsatorLayout.start();
        trustedIcon = (ImageView) rootView.findViewById(R.id.image_view_me_fragement_trusted);
        followersLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_me_fragment_followers);
        followingsLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_me_fragment_followings);
        followersCountText = (TextView) rootView.findViewById(R.id.text_view_followers_count_fragmenet_me);
        followingsCountText = (TextView) rootView.findViewById(R.id.text_view_following_count_fragmenet_me);
        wallpapersCountText = (TextView) rootView.findViewById(R.id.text_view_wallpaper_count_fragmenet_me);
        nameText = (TextView) rootView.findViewById(R.id.text_view_profile_me_fragment);
        profileImage = (CircleImageView) rootView.findViewById(R.id.image_view_profile_me_fragment);
        loggedInLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_me_fragment);
        refreshLayout =  (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refreshl_me_fragment);
        emptyImage = (ImageView) rootView.findViewById(R.id.image_view_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_me_fragment);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_load_more);
        guestLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_me_fragment_me);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_page_error);
        tryAgainButton = (Button) rootView.findViewById(R.id.button_try_again);
        loginButton = (Button) rootView.findViewById((R.id.button_login_nav_me_fragment));
        // Default phone grid with two columns; replaced below when ads are off or the device is a
        // tablet.
        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (adsEnabled) {
                // The full-width ad row below spans 4 columns, so the tablet grid needs 4 spans.
                gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, RecyclerView.VERTICAL, false);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Every (adInterval + 1)th position takes the full row. With adInterval 8,
                        // positions 8, 17 and 26 span all columns, matching the placeholder
                        // inserted after every 8 wallpapers.
                        if ((position + 1) % (adInterval + 1) == 0)
                            return 4;
                        return 1;
                    }
                });
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, RecyclerView.VERTICAL, false);
            }
        } else {
            if (adsEnabled) {
                // Phone variant of the same lookup, with the full row being 2 spans.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if ((position + 1) % (adInterval + 1) == 0)
                            return 2;
                        return 1;
                    }
                });
            } else {
                gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
            }
        }

        // The adapter shares the wallpapers and users lists with this fragment rather than
        // receiving copies.
        feedAdapter = new WallpaperAdapter(wallpapers, users, getActivity(), false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        Typeface typeface_comic = Typeface.createFromAsset(getActivity().getAssets(), "Pattaya-Regular.ttf");
        nameText.setTypeface(typeface_comic);
        // Sets userId here so the first load, triggered later from onCreateView, can request this
        // user's wallpapers.
        AppStatusStore appStatusStore = new AppStatusStore(getActivity().getApplicationContext());
        if (appStatusStore.getStatus("LOGGED").equals("TRUE")) {
            userId = Integer.parseInt(appStatusStore.getStatus("ID_USER"));
            guestLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            nameText.setText(appStatusStore.getStatus("NAME_USER"));
            Glide.with(getActivity().getApplicationContext())
                    .load(appStatusStore.getStatus("IMAGE_USER"))
                    .placeholder( R.drawable.profile)
                    .error( R.drawable.profile)
                    .apply(new RequestOptions().override(200,200))
                    .dontAnimate()
                    .into(profileImage);

        }else{
            guestLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Loads the follower list behind a blocking progress dialog. On success it shows the list in
     * an alert dialog built from the user_row layout.
     */
    public void showFollowers(){
        // The progress dialog is dismissed in both callbacks, whether the call succeeds, fails or
        // returns an error status.
        progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.operation_progress), true);
        Call<List<Publisher>> call = ApiClient.getClient().create(ApiService.class)
                .getFollowers(userId);
        call.enqueue(new Callback<List<Publisher>>() {
            @Override
            public void onResponse(Call<List<Publisher>> call, Response<List<Publisher>> response) {

                if (response.isSuccessful()) {
                    for (int x = 0; x < followerUsers.size(); x++) {
                        followerUsers.add(response.body().get(x));
                    }
                    followersDialog = new AlertDialog.Builder(getActivity());
                    followersDialog.setIcon(R.drawable.ic_follow);
                    followersDialog.setTitle("Followers");
                    View view = getLayoutInflater().inflate(R.layout.user_row,null);
                    ListView recyclerView = (ListView) view.findViewById(R.id.user_rows);
                    // The dialog's adapter is given the response body directly.
                    UserAdapter userAdapter = new UserAdapter(response.body(),getActivity());
                    recyclerView.setAdapter(userAdapter);
                    followersDialog.setView(view);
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

            @Override
            public void onFailure(Call<List<Publisher>> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }
    /**
     * Same flow as showFollowers, using getFollowings and a "Followings" title.
     */
    public void showFollowings(){
        progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.operation_progress), true);
        Call<List<Publisher>> call = ApiClient.getClient().create(ApiService.class)
                .getFollowings(userId);
        call.enqueue(new Callback<List<Publisher>>() {
            @Override
            public void onResponse(Call<List<Publisher>> call, Response<List<Publisher>> response) {
                if (response.isSuccessful()) {

                    followingsDialog = new AlertDialog.Builder(getActivity());
                    followingsDialog.setIcon(R.drawable.ic_follow);
                    followingsDialog.setTitle("Followings");
                    View view = getLayoutInflater().inflate(R.layout.user_row,null);
                    ListView recyclerView = (ListView) view.findViewById(R.id.user_rows);
                    UserAdapter userAdapter = new UserAdapter(response.body(),getActivity());
                    recyclerView.setAdapter(userAdapter);
                    followingsDialog.setView(view);
                    followingsDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    followingsDialog.show();

                }
                // Dismissed after an error status as well as success; no message is shown when the
                // call fails.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<Publisher>> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }
    /**
     * Requests the current page and appends it to the grid while the footer spinner is visible.
     * The spinner is hidden again on every outcome.
     */
    private void loadNextPage() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        Call<List<Wallpaper>> call = ApiClient.getClient().create(ApiService.class)
                .getUserWallpapers(page,userId);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {

                        // Each wallpaper is appended. With ads on, after every adInterval-th
                        // wallpaper an otherwise empty Wallpaper with columns set to 5 follows.
                        // For example, with interval 8 and adCounter at 3, a page of 10 places a
                        // placeholder after its 5th item and ends with the counter at 5.
                        for (int x=0;x<response.body().size();x++){
                            wallpapers.add(response.body().get(x));
                            if (adsEnabled) {
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper p = new Wallpaper();
                                    p.setColumns(5);
                                    wallpapers.add(p);
                                }
                            }
                        }
                        feedAdapter.notifyDataSetChanged();
                        // page advances only on a non-empty success, so the next scroll after a
                        // failure would ask for the same page.
                        page++;
                        canLoadMore = true;

                    }

                }

                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Loads the page at the current index, normally 0 after a reset, hiding grid, empty image and
     * error layout while the refresh spinner shows.
     */
    private void loadFirstPage() {
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        Call<List<Wallpaper>> call = ApiClient.getClient().create(ApiService.class)
                .getUserWallpapers(page,userId);
        call.enqueue(new Callback<List<Wallpaper>>() {
            @Override
            public void onResponse(Call<List<Wallpaper>> call, Response<List<Wallpaper>> response) {
                if (response.isSuccessful()) {
                    // An empty first page shows the empty image and leaves page and hasLoaded
                    // unchanged.
                    if (response.body().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);

                    }else{

                        // Same placeholder insertion as loadNextPage, starting from the adCounter
                        // left by the reset.
                        for (int x=0;x<response.body().size();x++){
                            wallpapers.add(response.body().get(x));
                            if (adsEnabled) {
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    Wallpaper p = new Wallpaper();
                                    p.setColumns(5);
                                    wallpapers.add(p);
                                }
                            }
                        }
                        feedAdapter.notifyDataSetChanged();
                        page++;
                        // Marks a successful non-empty load so becoming visible again does not
                        // refetch.
                        hasLoaded = true;
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    }
                    errorLayout.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                refreshLayout.setRefreshing(false);
                // Header stats are refreshed after every HTTP response here, even an error status,
                // but not after a network failure.
                fetchStats();

            }

            @Override
            public void onFailure(Call<List<Wallpaper>> call, Throwable t) {
                // A network failure shows the error layout, whose retry button reloads from page
                // 0.
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);

            }
        });
    }
}
