/*
 * Feeds one RecyclerView with a mixed list built only from wallpaper entries, where each entry's
 * getColumns value picks the row kind: 1 for a wallpaper tile, 2 for a slide pager, 3 for a
 * horizontal followings strip, 4 for a horizontal categories strip and 5 for a native ad row.
 * onCreateViewHolder inflates the layout for that kind, and onBindViewHolder fills it, reading
 * wallpapers by position and the slides, followings and categories lists for the header-style
 * rows. Wallpaper tiles open WallpaperActivity with the entry's fields as intent extras and toggle
 * membership in a FavoritesStore list matched by id. Native ad rows start loading their ad as soon
 * as their holder is built and render it when the load callback fires.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.lanralix.app.R;
import app.model.Category;
import app.model.FeedItem;
import app.model.Publisher;
import app.model.Wallpaper;
import app.prefs.FavoritesStore;
import com.lanralix.app.ui.WallpaperActivity;
import com.lanralix.app.ui.view.ClickableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Item count and every row kind come from wallpapers alone, so a slide, followings, categories or
 * ad row appears only where the list holds an entry whose getColumns returns that kind.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Constructors store the caller's list object itself, so removals made here when
     * removeWhenUnfavorited is set also change the caller's list.
     */
    public List<Wallpaper> wallpapers = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<FeedItem> slides = new ArrayList<>();
    /**
     * Has no initializer, so it stays null unless one of the two constructors that take followings
     * is used.
     */
    public List<Publisher> followings;
    public Activity activity;
    /**
     * When true, unfavoriting a tile also removes its entry from wallpapers and redraws the whole
     * list.
     */
    public boolean removeWhenUnfavorited = false;

    /**
     * Replaced on every bind of the matching row, so these fields hold the adapters and layout
     * managers of the most recently bound slide, followings and categories rows.
     */
    public SlideAdapter slideAdapter;
    public FollowingAdapter followingsAdapter;
    public CategoryAdapter categoriesAdapter;
    public LinearLayoutManager followingsLayoutManager, categoriesLayoutManager;

    /**
     * Base constructor that the others chain to; categories keeps its empty initial list and
     * followings stays null.
     */
    public WallpaperAdapter(List<Wallpaper> wallpapers, List<FeedItem> slides, Activity activity) {
        this.wallpapers = wallpapers;
        this.slides = slides;
        this.activity = activity;
    }

    /**
     * Sets both header lists, for feeds that carry followings and categories rows.
     */
    public WallpaperAdapter(List<Wallpaper> wallpapers, List<FeedItem> slides, FragmentActivity activity, List<Publisher> followings, List<Category> categories) {
        this(wallpapers, slides, activity);
        this.followings = followings;
        this.categories = categories;
    }

    /**
     * Sets followings only; categories keeps the empty list it was given at construction.
     */
    public WallpaperAdapter(List<Wallpaper> wallpapers, List<FeedItem> slides, FragmentActivity activity, List<Publisher> followings) {
        this(wallpapers, slides, activity);
        this.followings = followings;
        this.categories = categories;
    }

    /**
     * Followings stays null and categories stays empty with this constructor.
     */
    public WallpaperAdapter(List<Wallpaper> wallpapers, List<FeedItem> slides, FragmentActivity activity, boolean removeWhenUnfavorited) {
        this(wallpapers, slides, activity);
        this.removeWhenUnfavorited = removeWhenUnfavorited;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        // Remains null for any type outside 1 to 5, and that null is what gets returned.
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {
            case 1:
                view = inflater.inflate(R.layout.item_wallpaper, viewGroup, false);
                viewHolder = new WallpaperViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_slide, viewGroup, false);
                viewHolder = new SlideViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_followings, viewGroup, false);
                viewHolder = new FollowingsViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_categories, viewGroup, false);
                viewHolder = new CategoriesViewHolder(view);
                break;
            // The ad request starts inside the NativeAdViewHolder constructor, so each new holder
            // of this kind loads its own ad; onBindViewHolder has no case for this type.
            case 5:
                view = inflater.inflate(R.layout.item_facebook_ads, viewGroup, false);
                viewHolder = new NativeAdViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Switches on the same getColumns value that chose the layout in onCreateViewHolder, so
        // the cast in each case matches the holder built for that type.
        switch (getItemViewType(position)) {
            case 1:
                WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) viewHolder;
                // A null entry has nothing to show, so its row is left as it is.
                if (wallpapers.get(position) == null) break;
                // The stored color may come with or without a leading '#'; removing any '#' and
                // prefixing one gives the form Color.parseColor accepts, so "ff5722" and "#ff5722"
                // both become "#ff5722". The container and the overlay get the same color.
                wallpaperViewHolder.itemContainer.setBackgroundColor(Color.parseColor("#" + wallpapers.get(position).getColor().replace("#", "")));
                wallpaperViewHolder.overlayLayout.setBackgroundColor(Color.parseColor("#" + wallpapers.get(position).getColor().replace("#", "")));
                wallpaperViewHolder.titleView.setText(wallpapers.get(position).getTitle());
                wallpaperViewHolder.userView.setText((wallpapers.get(position).getUser()));

                // Loads the thumbnail through the application context, shows the placeholder until
                // it arrives, caches on disk with DiskCacheStrategy.ALL and downsamples to 180 by
                // 180 pixels.
                Glide.with(activity.getApplicationContext()).load(wallpapers.get(position).getThumbnail()).placeholder(R.drawable.placeholder).apply(((RequestOptions) new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).override(180, 180)).into(wallpaperViewHolder.thumbnailView);

                // Only a non-null flag changes visibility; true shows the view and false removes
                // it from layout.
                if (wallpapers.get(position).getReview() != null) {
                    if (wallpapers.get(position).getReview()) {
                        wallpaperViewHolder.reviewView.setVisibility(View.VISIBLE);
                    } else {
                        wallpaperViewHolder.reviewView.setVisibility(View.GONE);
                    }
                }
                if (wallpapers.get(position).getPremium() != null) {
                    if (wallpapers.get(position).getPremium()) {
                        wallpaperViewHolder.premiumIcon.setVisibility(View.VISIBLE);
                    } else {
                        wallpaperViewHolder.premiumIcon.setVisibility(View.GONE);
                    }
                }

                wallpaperViewHolder.globalContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the entry's fields as extras under fixed string keys, reading
                        // them from wallpapers at tap time.
                        Intent intent = new Intent(activity, WallpaperActivity.class);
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

                        activity.startActivity(intent);
                        // Called right after startActivity so the enter and exit animations apply
                        // to this transition.
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });

                // A new store is made per bind; favorites are read here only to pick the initial
                // icon, and read again on each tap.
                final FavoritesStore store = new FavoritesStore(activity.getApplicationContext());
                List<Wallpaper> favorites1 = store.getFavorites();
                if (favorites1 == null) {
                    favorites1 = new ArrayList<>();
                }
                Boolean favoriteStatus1 = false;
                // Linear scan by id with equals that keeps going after a hit; any match marks the
                // tile as a favorite.
                for (int i = 0; i < favorites1.size(); i++) {
                    if (favorites1.get(i).getId().equals(wallpapers.get(position).getId())) {
                        favoriteStatus1 = true;
                    }
                }
                if (!favoriteStatus1) {
                    wallpaperViewHolder.favoriteIcon.setImageResource(R.drawable.ic_fav);
                } else {
                    wallpaperViewHolder.favoriteIcon.setImageResource(R.drawable.ic_fav_done);
                }
                wallpaperViewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-reading on tap means favorites saved from other tiles since this bind
                        // are taken into account before toggling.
                        List<Wallpaper> favorites2 = store.getFavorites();
                        if (favorites2 == null) {
                            favorites2 = new ArrayList<>();
                        }
                        Boolean favoriteStatus2 = false;
                        for (int i = 0; i < favorites2.size(); i++) {
                            if (favorites2.get(i).getId().equals(wallpapers.get(position).getId())) {
                                favoriteStatus2 = true;
                            }
                        }
                        // Not yet a favorite: appends the whole Wallpaper object to a copy of the
                        // stored list, saves it and shows the filled icon.
                        if (!favoriteStatus2) {
                            List<Wallpaper> newFavoritesList = new ArrayList<>(favorites2);
                            newFavoritesList.add(wallpapers.get(position));
                            store.saveFavorites(newFavoritesList);
                            wallpaperViewHolder.favoriteIcon.setImageResource(R.drawable.ic_fav_done);
                        } else {
                            // Already a favorite: keeps every stored entry whose id differs, so
                            // all entries sharing this id are dropped, not just the first.
                            List<Wallpaper> newFavoritesList2 = new ArrayList<>();
                            for (int j = 0; j < favorites2.size(); j++) {
                                if (!favorites2.get(j).getId().equals(wallpapers.get(position).getId())) {
                                    newFavoritesList2.add(favorites2.get(j));
                                }
                            }
                            // Removes by the position captured at bind time, then
                            // notifyDataSetChanged rebinds the visible rows so their listeners get
                            // fresh positions.
                            if (removeWhenUnfavorited) {
                                wallpapers.remove(position);
                                notifyDataSetChanged();
                            }
                            // The filtered list replaces the stored favorites.
                            store.saveFavorites(newFavoritesList2);
                            wallpaperViewHolder.favoriteIcon.setImageResource(R.drawable.ic_fav);
                        }
                    }
                });
                break;
            case 2:
                SlideViewHolder slideViewHolder = (SlideViewHolder) viewHolder;
                // A new SlideAdapter is built on each bind of this row and set on the pager.
                slideAdapter = new SlideAdapter(activity, slides);
                slideViewHolder.slidePager.setAdapter(slideAdapter);
                // Keeps one page alive on each side of the current one, draws pages into the
                // padding and leaves no gap between them.
                slideViewHolder.slidePager.setOffscreenPageLimit(1);
                slideViewHolder.slidePager.setClipToPadding(false);
                slideViewHolder.slidePager.setPageMargin(0);
                // The indicator is attached after the pager has its adapter.
                slideViewHolder.indicator.setupWithViewPager(slideViewHolder.slidePager);
                // Opens on the middle slide: 5 slides give 5 / 2 = 2, 4 slides give 2, the later
                // of the two middle pages, and an empty list gives 0.
                slideViewHolder.slidePager.setCurrentItem(slides.size() / 2);
                break;
            case 3:
                FollowingsViewHolder followingsViewHolder = (FollowingsViewHolder) viewHolder;
                // A horizontal, non-reversed layout manager turns the nested list into a
                // side-scrolling strip; a fresh manager and adapter are made on every bind.
                followingsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                followingsAdapter = new FollowingAdapter(followings, activity);
                // setHasFixedSize tells the nested RecyclerView that its own size does not change
                // with its adapter's contents.
                followingsViewHolder.followingsList.setHasFixedSize(true);
                followingsViewHolder.followingsList.setAdapter(followingsAdapter);
                followingsViewHolder.followingsList.setLayoutManager(followingsLayoutManager);
                followingsAdapter.notifyDataSetChanged();
                break;
            case 4:
                CategoriesViewHolder categoriesViewHolder = (CategoriesViewHolder) viewHolder;
                // Same setup as the followings strip, fed from categories.
                categoriesLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                categoriesAdapter = new CategoryAdapter(categories, activity);
                categoriesViewHolder.categoriesList.setHasFixedSize(true);
                categoriesViewHolder.categoriesList.setAdapter(categoriesAdapter);
                categoriesViewHolder.categoriesList.setLayoutManager(categoriesLayoutManager);
                categoriesAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, header and ad placeholders and null entries included.
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries fall back to the wallpaper layout
        if (wallpapers.get(position) == null) {
            return 1;
        }
        // The returned value is used directly as the view type and must be 1 to 5 to get a holder
        // from onCreateViewHolder.
        return wallpapers.get(position).getColumns();
    }

    /**
     * Inner class, not static, because loading and rendering use the adapter's activity for the
     * context and the placement id string.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so the load callback can check that the ad it receives is the one this holder
         * requested.
         */
        public NativeAd nativeAd;
        public LinearLayout adContainer, adLayout;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            loadAd(itemView);
        }

        public final void loadAd(final View itemView) {
            // The request is asynchronous; results arrive through the listener set below, and
            // nothing is shown until onAdLoaded renders it.
            nativeAd = new NativeAd(activity, activity.getString(R.string.FACEBOOK_ADS_NATIVE_PLACEMENT_ID));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("WALLPAPERADAPTER", "Native ad is loaded and ready to be displayed!");
                    // Ignores callbacks for any ad other than the one this holder currently holds.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    renderAd(nativeAd, itemView);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // On failure only a log line is written and the row keeps its inflated layout
                    // without ad content.
                    Log.e("WALLPAPERADAPTER", "Native ad failed to load: " + adError.getErrorMessage());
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

        public final void renderAd(NativeAd ad, View itemView) {
            // Detaches the ad from any views it was registered with before registering it again
            // below.
            ad.unregisterView();
            adContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_container);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with attachToRoot false so the returned view is the new ad layout itself,
            // which is then added to the container explicitly.
            adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, adContainer, false);
            adContainer.addView(adLayout);
            LinearLayout adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(activity, ad, true);
            // Inserted at index 0 so the AdChoices control comes before any other child of its
            // container.
            adChoicesContainer.addView(adChoicesView, 0);

            AdIconView nativeAdIcon = (AdIconView) adLayout.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adLayout.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = (MediaView) adLayout.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = (TextView) adLayout.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = (TextView) adLayout.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = (TextView) adLayout.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);

            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());

            // The media view and icon view are passed separately to registerViewForInteraction,
            // which fills them from the ad.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            // Only the title and the call-to-action button are clickable
            ad.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);
        }
    }

    /**
     * Static because it only looks up views; each lookup happens once per holder, and binding
     * reuses the found views.
     */
    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemContainer, globalContainer;
        public ImageView thumbnailView, premiumIcon, favoriteIcon;
        public TextView titleView, userView, reviewView;
        public RelativeLayout overlayLayout;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.image_view_fav_wallpaper_item);
            premiumIcon = (ImageView) itemView.findViewById(R.id.image_view_item_wallpaper_premium);
            reviewView = (TextView) itemView.findViewById(R.id.text_view_review_wallpaper_item);
            globalContainer = (LinearLayout) itemView.findViewById(R.id.linear_layout_wallpaper_item_global);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.linear_layout_wallpaper_item);
            userView = (TextView) itemView.findViewById(R.id.text_view_wallpaper_item_user);
            titleView = (TextView) itemView.findViewById(R.id.text_view_wallpaper_item_title);
            thumbnailView = (ImageView) itemView.findViewById(R.id.image_view_wallpaper_item);
            overlayLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_wallpaper_item);
        }
    }

    public class SlideViewHolder extends RecyclerView.ViewHolder {

        /**
         * Resolved once per holder; each bind sets a new adapter on this same pager.
         */
        public final ClickableViewPager slidePager;
        public final ViewPagerIndicator indicator;

        public SlideViewHolder(View itemView) {
            super(itemView);
            indicator = (ViewPagerIndicator) itemView.findViewById(R.id.view_pager_indicator);
            slidePager = (ClickableViewPager) itemView.findViewById(R.id.view_pager_slide);
        }
    }

    public static class FollowingsViewHolder extends RecyclerView.ViewHolder {

        /**
         * One nested list per holder; its adapter and layout manager are replaced on every bind of
         * the followings row.
         */
        public final RecyclerView followingsList;

        public FollowingsViewHolder(View itemView) {
            super(itemView);
            followingsList = (RecyclerView) itemView.findViewById(R.id.recycle_view_follow_items);
        }
    }

    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

        /**
         * One nested list per holder; its adapter and layout manager are replaced on every bind of
         * the categories row.
         */
        public final RecyclerView categoriesList;

        public CategoriesViewHolder(View itemView) {
            super(itemView);
            categoriesList = (RecyclerView) itemView.findViewById(R.id.recycle_view_categories_items);
        }
    }
}
