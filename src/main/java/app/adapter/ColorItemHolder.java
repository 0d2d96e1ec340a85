/*
 * Holds one selectable row backed by a Category. A click on the card works out the new selection,
 * applies it to the view and the model, then hands the Category to the listener. The color field
 * must be set before any click or setSelected call, since both read it.
 */
package app.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.R;

import app.model.Category;

public class ColorItemHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public CheckedTextView checkBox;
    public CardView cardView;
    public Category color;
    public OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(Category color);
    }

    public ColorItemHolder(View itemView, OnColorSelectedListener listener) {
        super(itemView);
        this.listener = listener;
        cardView = itemView.findViewById(R.id.card_view_category_item_select);
        checkBox = itemView.findViewById(R.id.checked_text_item);
        titleView = itemView.findViewById(R.id.text_view_item_category_item_select);
        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselects only when already selected and getItemViewType() returns 2. Every
                // other click selects.
                setSelected(!(color.isSelected() && getItemViewType() == 2));
                ColorItemHolder.this.listener.onColorSelected(color);
            }
        });
    }

    /**
     * Applies one selection value in three places: the card background switches between two fixed
     * colours, and the model flag and the checkbox take the same value.
     */
    public void setSelected(boolean selected) {
        cardView.setCardBackgroundColor(Color.parseColor(selected ? "#FF007E71" : "#a7164f"));
        color.setSelected(selected);
        checkBox.setChecked(selected);
    }
}
