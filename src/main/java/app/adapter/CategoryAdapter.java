/*
 * Shows categories in a RecyclerView as image cards, each drawn in a full or mini layout chosen by
 * the category's column count, and opens CategoryActivity for the tapped one. getItemViewType
 * hands the column value to onCreateViewHolder, which picks the layout. onBindViewHolder then sets
 * the title font and text, loads the image with Glide and wires the click. The list is held by
 * reference, so the caller must call a notify method after changing it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanralix.app.R;
import com.lanralix.app.ui.CategoryActivity;

import java.util.List;

import app.model.Category;

@SuppressWarnings("deprecation")
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; every position RecyclerView passes indexes straight into this
     * list.
     */
    public List<Category> categories;
    /**
     * Supplies the assets for the title font and the context for Glide, and starts
     * CategoryActivity with the custom transition.
     */
    public Activity activity;

    public CategoryAdapter(List<Category> categories, Activity activity) {
        this.categories = categories;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The column count doubles as the view type, e.g. a category with 2 columns is drawn with
        // the mini layout.
        return categories.get(position).getColumns();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View layoutCategory;

        // Type 1 inflates item_category and type 2 item_category_mini; both go through
        // CategoryViewHolder, which looks up the same three ids in either layout.
        switch (viewType) {
            case 1:
                // Passing parent with attachToRoot false keeps the XML layout params while leaving
                // RecyclerView to attach the view itself.
                layoutCategory = inflater.inflate(R.layout.item_category, parent, false);
                holder = new CategoryViewHolder(layoutCategory);
                break;
            case 2:
                layoutCategory = inflater.inflate(R.layout.item_category_mini, parent, false);
                holder = new CategoryViewHolder(layoutCategory);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

        // The Pattaya font is loaded from assets on each bind and applied before the text is set.
        Typeface oblivian = Typeface.createFromAsset(activity.getAssets(), "Pattaya-Regular.ttf");
        categoryViewHolder.getTitle().setTypeface(oblivian);

        categoryViewHolder.getTitle().setText(categories.get(position).getTitle());
        // DiskCacheStrategy.ALL keeps both the original and the transformed image in Glide's disk
        // cache, so a row scrolled back into view can load from disk.
        Glide.with(activity.getApplicationContext()).load(categories.get(position).getImage())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(categoryViewHolder.getImage());
        categoryViewHolder.getCard().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; if the list has shrunk since, get
                // throws IndexOutOfBoundsException, which is caught so the tap simply does
                // nothing.
                try {
                    Intent intent = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                    // CategoryActivity receives the category under the extras id and title.
                    intent.putExtra("id", categories.get(position).getId());
                    intent.putExtra("title", categories.get(position).getTitle());
                    activity.startActivity(intent);
                    // Must come right after startActivity to replace the default transition with
                    // the enter and exit animations.
                    activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        });
    }

    /**
     * Caches the card, title and image views, found once when the row is created.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView title;
        public final ImageView image;

        public CategoryViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view_item_category);
            title = view.findViewById(R.id.text_view_item_category_title);
            image = view.findViewById(R.id.image_view_item_section_image);
        }

        public TextView getTitle() {
            return title;
        }

        public ImageView getImage() {
            return image;
        }

        public CardView getCard() {
            return cardView;
        }
    }
}
