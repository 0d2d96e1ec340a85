/*
 * Holds one selectable row of a RecyclerView list backed by a Language. The constructor finds the
 * card, checkbox and title views and wires a card click that updates the selection, then passes
 * the row's Language to the listener. Whoever binds the holder must assign category before any
 * click, since both the click handler and setSelected read it.
 */
package app.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.R;

import app.model.Language;

public class CategoryItemHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public CheckedTextView checkBox;
    public CardView cardView;
    public Language category;
    public OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(Language language);
    }

    public CategoryItemHolder(View itemView, OnItemSelectedListener listener) {
        super(itemView);
        this.listener = listener;
        cardView = itemView.findViewById(R.id.card_view_category_item_select);
        checkBox = itemView.findViewById(R.id.checked_text_item);
        titleView = itemView.findViewById(R.id.text_view_item_category_item_select);
        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The new state is false only if the item is already selected and getItemViewType()
               // returns 2. Otherwise it is true, so a selected item with any other
               // getItemViewType() stays selected.
               setSelected(!(category.isSelected() && getItemViewType() == 2));
                CategoryItemHolder.this.listener.onItemSelected(category);
            }
        });
    }

    /**
     * Keeps the model's selected flag and the checkbox on the same value; category must already be
     * set, or this throws a NullPointerException.
     */
    public void setSelected(boolean selected) {
        category.setSelected(selected);
        checkBox.setChecked(selected);
    }
}
