/*
 * Lists Language items as selectable rows tinted with each item's colour code, with check or radio
 * indicators, and keeps their selected flags in step. CategoryItemHolder reports taps through
 * onItemSelected. In single-select mode the adapter clears the other selection, redraws all rows
 * and then forwards the event to the outer listener. getSelectedColors collects the selected items
 * afterwards.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Language;

public class ColorSelectAdapter extends RecyclerView.Adapter implements CategoryItemHolder.OnItemSelectedListener {
    public CategoryItemHolder.OnItemSelectedListener listener;
    /**
     * New list, same Language objects as the caller's, so selected flags changed here show on the
     * caller's objects.
     */
    public final List<Language> items;
    public boolean multiSelect = false;

    public ColorSelectAdapter(CategoryItemHolder.OnItemSelectedListener listener, List<Language> color, boolean multiSelect, Activity activity) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        items = new ArrayList();
        for (Language category: color) {
            items.add(category);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemSelected(Language item) {
        // After this loop at most one flag is set, assuming item already carries its new state.
        // Example: X selected, Y arrives selected, so X becomes false and Y true; if Y arrives
        // unselected, X is cleared and Y left as is.
        if (!multiSelect) {
            for(Language category: items){
                boolean isDifferentSelected = !category.equals(item) && category.isSelected();
                boolean isNewSelection = category.equals(item) && item.isSelected();
                if(isDifferentSelected || isNewSelection){
                    category.setSelected(isNewSelection);
                }
            }
            // Every row is redrawn because the cleared row may be at any position.
            notifyDataSetChanged();
        }
        // Called in both modes; multi-select leaves every flag as it was.
        listener.onItemSelected(item);
    }

    @Override
    public int getItemViewType(int position) {
        return multiSelect ? 2 : 1;
    }

    @Override
    public CategoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new View
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_category_select, parent, false);
        // The holder is given this adapter as its listener, so its taps reach onItemSelected
        // first.
        return new CategoryItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryItemHolder colorItem = (CategoryItemHolder) holder;

        Language category = items.get(position);

        String title = category.getTitle();
        colorItem.titleView.setText(title);
        // The card takes the item's colour; parseColor throws IllegalArgumentException if the code
        // is not a colour string it accepts, such as #00BCD4.
        colorItem.cardView.setCardBackgroundColor(Color.parseColor(items.get(position).getCode()));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = colorItem.checkBox.getContext().getTheme();
        // Resolves the multiple-choice or single-choice indicator from the checkbox's theme,
        // following references to the final drawable resource.
        theme.resolveAttribute(
                multiSelect ? android.R.attr.listChoiceIndicatorMultiple :
                        android.R.attr.listChoiceIndicatorSingle,
                typedValue,
                true
        );
        int checkMarkDrawableResId = typedValue.resourceId;
        colorItem.checkBox.setCheckMarkDrawable(checkMarkDrawableResId);
        // The holder is pointed at the bound item before its selected state is applied, so a
        // reused row reflects the new item.
        colorItem.category = category;
        colorItem.setSelected(colorItem.category.isSelected());
    }

    /**
     * Returns a fresh list in display order, empty if nothing is selected.
     */
    public List<Language> getSelectedColors() {
        List<Language> selectedItems = new ArrayList();
        for(Language item : items){
            if(item.isSelected()){
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }
}
