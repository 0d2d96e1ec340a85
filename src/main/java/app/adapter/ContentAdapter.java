/*
 * Builds a mixed RecyclerView list in which each Section's getColumns() value picks one of three
 * row layouts: a section card, a horizontal list of Language items, or a category card. Binding
 * fills in titles and images. Clicks on section or category cards open SectionActivity or
 * CategoryActivity with the row's id and title. A category card at position 2 also gets a native
 * ad, which is loaded once and then kept in nativeAd so later binds reuse it. The nested list's
 * adapter and layout manager are rebuilt each time a type 2 row is bound.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanralix.app.R;
import com.lanralix.app.native_ad.TemplateView;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.SectionActivity;

import app.model.Language;
import app.model.Section;
import app.prefs.AppStatusStore;
import app.theme.ThemeStyle;

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The items handed to each nested ColorAdapter built for a type 2 row.
     */
    private List<Language> colors;
    private List<Section> items;
    private Activity activity;
    /**
     * These two fields hold only the objects made by the latest type 2 bind, and each such bind
     * replaces them.
     */
    private LinearLayoutManager layoutManager;
    private ColorAdapter colorsAdapter;
    // The ad loaded for position 2, shown again when that row is bound again.
    private UnifiedNativeAd nativeAd;

    /**
     * The lists are kept as given, so the adapter sees their contents as they are at each count
     * and bind.
     */
    public ContentAdapter(List<Section> items, List<Language> colors, Activity  activity) {
        this.items = items;
        this.activity = activity;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the model: 1 is a section card, 2 the nested list and 3
        // a category card, matching the cases in onCreateViewHolder and onBindViewHolder.
        return items.get(position).getColumns();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only types 1, 2 and 3 get a holder; vh stays null for any other value.
        switch (viewType) {
            case 1:
                View sectionView = inflater.inflate(R.layout.item_section, parent, false);
                vh = new SectionViewHolder(sectionView);
                break;
            case 2:
                View colorsView = inflater.inflate(R.layout.item_colors, parent, false);
                vh = new ColorsViewHolder(colorsView);
                break;
            case 3:
                View categoryView = inflater.inflate(R.layout.item_category, parent, false);
                vh = new CategoryViewHolder(categoryView);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from items, so each cast below matches the holder that
        // onCreateViewHolder made for that same type.
        switch (getItemViewType(position)) {
            case 1:
                final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                // The font is read from the assets again on every bind of this row.
                Typeface san_freak = Typeface.createFromAsset(activity.getAssets(), "Pattaya-Regular.ttf");
                sectionHolder.getTitle().setTypeface(san_freak);
                sectionHolder.getTitle().setText(items.get(position).getTitle());
                Glide.with(activity.getApplicationContext()).load((items.get(position).getImage())).placeholder(R.drawable.placeholder).into(sectionHolder.imageView);
                sectionHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the value captured at bind time. If items has shrunk since
                        // then, get throws IndexOutOfBoundsException, which is caught, so the
                        // click does nothing.
                        try {
                            Intent intent = new Intent (activity.getApplicationContext(), SectionActivity.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("title", items.get(position).getTitle());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.enter, R.anim.exit);

                        } catch (IndexOutOfBoundsException ignored){}
                    }
                });
                break;

            case 2:
                ColorsViewHolder colorsHolder = (ColorsViewHolder) holder;
                // A fresh horizontal layout manager and ColorAdapter are made on every bind, so
                // the nested list never keeps an adapter from an earlier bind.
                layoutManager =
                        new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                colorsAdapter = new ColorAdapter(colors, activity);
                colorsHolder.getColorsList().setHasFixedSize(true);
                colorsHolder.getColorsList().setAdapter(colorsAdapter);
                colorsHolder.getColorsList().setLayoutManager(layoutManager);
                colorsAdapter.notifyDataSetChanged();
                break;

            case 3:
                final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                Typeface san_Freak = Typeface.createFromAsset(activity.getAssets(), "Pattaya-Regular.ttf");
                categoryHolder.getTitle().setTypeface(san_Freak);
                categoryHolder.getTitle().setText(items.get(position).getTitle());
                // Load Native Ad
                if (position == 2) loadNativeAd(categoryHolder);
                // A holder reused from position 2 would otherwise keep showing its ad.
                if (position != 2) categoryHolder.adView.setVisibility(View.GONE);
                Glide.with(activity.getApplicationContext()).load((items.get(position).getImage())).placeholder(R.drawable.placeholder).into(categoryHolder.imageView);
                categoryHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same bind-time position rule as the section card applies here: a
                        // stale index is caught and the click is dropped.
                        try {
                            Intent intent = new Intent (activity.getApplicationContext(), CategoryActivity.class);
                            intent.putExtra("id", items.get(position).getId());
                            intent.putExtra("title", items.get(position).getTitle());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.enter, R.anim.exit);

                        } catch (IndexOutOfBoundsException ignored){}
                    }
                });
                break;

        }
    }

    /**
     * Wraps the nested RecyclerView that shows the colors list inside a type 2 row.
     */
    static class ColorsViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView colorsList;

        ColorsViewHolder(View view) {
            super(view);
            colorsList = view.findViewById(R.id.recycle_view_color_items);
        }

        RecyclerView getColorsList() {
            return colorsList;
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        private TextView titleView;
        private final ImageView imageView;

        SectionViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_item_section);
            titleView = view.findViewById(R.id.text_view_item_section_title);
            imageView = view.findViewById(R.id.image_view_item_section_image);
        }

        TextView getTitle() {
            return titleView;
        }
    }

    /**
     * Besides the card views, this holder keeps the TemplateView that shows the native ad; only
     * the binding for position 2 can make it visible.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        private TextView titleView;
        private final ImageView imageView;
        private TemplateView adView;

        CategoryViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_item_category);
            titleView = view.findViewById(R.id.text_view_item_category_title);
            imageView = view.findViewById(R.id.image_view_item_section_image);
            adView = (TemplateView) view.findViewById(R.id.adview);
        }

        TextView getTitle() {
            return titleView;
        }
    }
    /**
     * Shows a native ad in the given holder. It stops early for subscribed users, reuses the
     * cached ad when there is one, and otherwise sends a request only when the flag string
     * resource equals "true".
     */
    private void loadNativeAd(final CategoryViewHolder holder) {
        // A stored status of "TRUE" under SUBSCRIBED skips the ad entirely and leaves adView's
        // visibility as it was.
        if (new AppStatusStore(activity).getStatus("SUBSCRIBED").equals("TRUE"))
            return;
        // An ad loaded earlier is shown again, with no new request.
        if (nativeAd != null) {
            holder.adView.setVisibility(View.VISIBLE);
            holder.adView.setStyles(new ThemeStyle.Holder().getStyle());
            holder.adView.setNativeAd(nativeAd);
            return;
        }
        // With the flag off and no cached ad, nothing is requested and adView stays as the layout
        // or an earlier bind left it.
        if (activity.getString(R.string.AD_MOB_ENABLED_BANNER).equals("true")) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.admob_native_ad));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // The ad is cached first, so a later bind of position 2 takes the early branch
                    // above instead of loading again.
                    nativeAd = unifiedNativeAd;
                    ThemeStyle styles = new ThemeStyle.Holder().getStyle();
                    holder.adView.setVisibility(View.VISIBLE);
                    holder.adView.setStyles(styles);
                    holder.adView.setNativeAd(unifiedNativeAd);
                }

            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the view is hidden and nativeAd stays null, so the next bind of
                    // position 2 sends another request.
                    holder.adView.setVisibility(View.GONE);
                    Log.e("Error","is " +errorCode);

                }
            });
            // Default ad options are used; the loader is built and the request sent only after
            // both listeners are attached.
            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());
            AdLoader adLoader = builder.build();
            AdRequest request = new AdRequest.Builder().build();
            adLoader.loadAd(request);
        }
    }
}
