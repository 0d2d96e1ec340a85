/*
 * Shows each Language item as a card tinted with its colour code and labelled with its title.
 * While clickable is false, a tap opens ColorActivity for that item. The caller's list is read
 * directly for background, title and click data per position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.R;
import com.lanralix.app.ui.ColorActivity;

import java.util.List;

import app.model.Language;

@SuppressWarnings("ALL")
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * The click listener is attached only while this is false.
     */
    public Boolean clickable = false;
    public List<Language> colors;
    public Activity activity;

    public ColorAdapter(List<Language> colors, Activity activity) {
        this.colors = colors;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        // parseColor accepts forms such as #RRGGBB or #AARRGGBB, e.g. #FF5722, and throws
        // IllegalArgumentException for a string it cannot parse.
        holder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position).getCode()));
        holder.title.setText(colors.get(position).getTitle());

        if (!clickable) {
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Catches IndexOutOfBoundsException so a tap whose captured position lies past
                    // the end of a shrunk list does nothing.
                    try {
                        Intent intent = new Intent(activity.getApplicationContext(), ColorActivity.class);
                        intent.putExtra("id", colors.get(position).getId());
                        intent.putExtra("title", colors.get(position).getTitle());
                        // The colour code travels with id and title, under the key color.
                        intent.putExtra("color", colors.get(position).getCode());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            });
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the XML root's layout size attributes are dropped and the
        // layout manager's defaults apply.
        View view = inflater.inflate(R.layout.item_color, null);
        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView title;

        public ColorViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_color_item_global);
            title = view.findViewById(R.id.text_view_item_color_item);
        }

    }
}
