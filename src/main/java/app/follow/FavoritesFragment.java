/*
 * Displays the wallpapers saved in the local favorites store as a grid, reading them synchronously
 * with no network call. When native ads are switched on by a string resource and the stored status
 * does not mark the user as subscribed, an ad entry is inserted after every adInterval favorites,
 * and the grid's span lookup makes those positions fill a whole row. The load runs on
 * swipe-to-refresh and when the page becomes visible; both reset adCounter first so the inserted
 * entries land exactly where the span lookup expects them.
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
import app.model.FeedItem;
import app.model.Wallpaper;
import app.prefs.AppStatusStore;
import app.prefs.FavoritesStore;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView emptyImage;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Favorites added since the last ad entry; reaching adInterval triggers the next one.
     */
    private Integer adCounter = 0;
    /**
     * Default of 8, replaced by the resource value when ads are enabled.
     */
    private Integer adInterval = 8;
    private Boolean adsEnabled = false;
    private WallpaperAdapter adapter;
    private List<Wallpaper> items = new ArrayList<>();
    private List<FeedItem> pictures = new ArrayList<>();
    private Boolean loadedOnce = false;

    public FavoritesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        initViews();
        setListeners();

        // Shown before its view existed: the load skipped then runs now.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;

    }

    private void initViews() {

        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            adsEnabled = true;
            // The resource must hold an integer string, otherwise parseInt throws
            // NumberFormatException.
            adInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }

        AppStatusStore appStatusStore = new AppStatusStore(getActivity().getApplicationContext());
        // Subscription overrides the resource setting, so subscribers get no ad entries and a
        // plain grid.
        if (appStatusStore.getStatus("SUBSCRIBED").equals("TRUE")) {
            adsEnabled = false;
        }

        RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_layout_favorites_fragment);
        swipeRefresh = rootView.findViewById(R.id.swipe_refreshl_favorites_fragment);
        emptyImage = rootView.findViewById(R.id.image_view_empty);
        recyclerView = rootView.findViewById(R.id.recycle_view_favorites_fragment);
        RelativeLayout relativeLayoutLock = rootView.findViewById(R.id.relative_layout_load_more);
        LinearLayout linearLayoutLock = rootView.findViewById(R.id.linear_layout_page_error);
        Button buttonRetry = rootView.findViewById(R.id.button_try_again);

        layoutManager  = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (adsEnabled) {
            // every (adInterval + 1)th position holds an ad that spans the whole row
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Example with adInterval 8: positions 8, 17 and 26 satisfy (position+1) %
                        // 9 == 0 and take all 4 spans; every other position takes 1.
                        return  ((position+1) % (adInterval + 1) == 0) ? 4 : 1;
                    }
                });
            } else {
                // On phones with ads the 2-span manager created above is kept and only the lookup
                // is attached.
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return  ((position+1) % (adInterval + 1) == 0) ? 2 : 1 ;
                    }
                });
            }
        } else {
            // Without ads every cell takes one span: 4 per row on tablets, 2 on phones.
            if (isTablet) {
                layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4, GridLayoutManager.VERTICAL, false);
            } else {
                layoutManager  = new GridLayoutManager(getActivity().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
            }
        }

        adapter = new WallpaperAdapter(items, pictures, getActivity(), true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void setListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset so insertion restarts from the first favorite; a leftover count would
                // shift ad entries off the full-width positions.
                adCounter = 0;
                loadFavorites();
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark a page visible before its view exists; onCreateView loads it then.
        if (rootView == null) return;

        if (isVisibleToUser && !loadedOnce) {
            adCounter = 0;
            loadFavorites();
        }

    }

    private void loadFavorites() {

        swipeRefresh.setRefreshing(true);

        FavoritesStore favStore = new FavoritesStore(getActivity().getApplicationContext());
        List<Wallpaper> favList = favStore.getFavorites();

        // A null result from the store is treated the same as no favorites.
        if (favList == null) {
            favList = new ArrayList<>();
        }

        if (favList.size() != 0) {

            // Cleared only when there are favorites to show; with none the list is just hidden.
            items.clear();

            for (int i = 0; i < favList.size(); i++) {

                Wallpaper item = new Wallpaper();
                item = favList.get(i);
                items.add(item);

                if (adsEnabled) {
                    adCounter += 1;

                    // With adInterval 8, favorites 0 to 7 fill positions 0 to 7 and the ad entry
                    // goes to position 8, matching the span lookup; the next follows 8 more
                    // favorites at position 17.
                    if (adCounter == adInterval) {
                        adCounter = 0;
                        Wallpaper adItem = new Wallpaper();
                        // The inserted entry is an otherwise empty Wallpaper told apart only by
                        // column value 5.
                        adItem.setColumns(5);
                        items.add(adItem);
                    }

                }

            }

            adapter.notifyDataSetChanged();

            emptyImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            emptyImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // Everything above runs synchronously, so the spinner turned on at the start is cleared
        // within the same call.
        swipeRefresh.setRefreshing(false);

    }

}
