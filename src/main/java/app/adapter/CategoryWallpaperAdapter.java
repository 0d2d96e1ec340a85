/*
 * Shows category titles as text cards and opens CategoryActivity with the tapped category's id and
 * title. Each bind captures its position in a click listener, and the caller's list is read
 * directly at bind and at tap time.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.R;
import com.lanralix.app.ui.CategoryActivity;

import java.util.List;

import app.model.Category;

@SuppressWarnings("ALL")
public class CategoryWallpaperAdapter extends RecyclerView.Adapter<CategoryWallpaperAdapter.WallpaperViewHolder> {

    /**
     * Not copied; changes to it need a notify call before the next layout.
     */
    public List<Category> categories;
    public Activity activity;

    public CategoryWallpaperAdapter(List<Category> categories, Activity activity) {
        this.categories = categories;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, final int position) {
        // position is final so the listener can capture it; the list is read at that index when
        // tapped, not when bound.
        holder.title.setText(categories.get(position).getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), CategoryActivity.class);
                intent.putExtra("id", categories.get(position).getId());
                intent.putExtra("title", categories.get(position).getTitle());
                activity.startActivity(intent);
                // Replaces the default transition with the enter and exit animations.
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the XML root's layout size attributes are not applied and
        // the layout manager supplies its default params when the view is added.
        View view = inflater.inflate(R.layout.item_category_wallpaper, null);
        return new WallpaperViewHolder(view);
    }

    /**
     * Holds the card, which takes the click, and the title view.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView title;

        public WallpaperViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_category_item_global);
            title = view.findViewById(R.id.text_view_item_category_item);
        }

    }
}
