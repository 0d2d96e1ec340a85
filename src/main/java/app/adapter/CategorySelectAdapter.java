/*
 * Lists categories as selectable rows with check or radio indicators and keeps their selected
 * flags in step. ColorItemHolder reports taps to this adapter through onColorSelected. In
 * single-select mode the adapter clears any other selection, redraws every row and then passes the
 * event on to the outer listener. getSelectedCategories reads the flags back afterwards.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralix.app.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Category;

public class CategorySelectAdapter extends RecyclerView.Adapter implements ColorItemHolder.OnColorSelectedListener {
    public ColorItemHolder.OnColorSelectedListener listener;
    /**
     * A new list holding the same Category objects as the caller's list, so selected flags changed
     * here also show on the caller's objects.
     */
    public final List<Category> items;
    public boolean multiSelect = false;

    public CategorySelectAdapter(ColorItemHolder.OnColorSelectedListener listener, List<Category> color, boolean multiSelect, Activity activity) {
        this.listener = listener;
        this.multiSelect = multiSelect;
        items = new ArrayList();
        for (Category category: color) {
            items.add(category);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onColorSelected(Category color) {
        // Expects color to carry its new selected state already. Example with A selected: B
        // arriving selected sets A false and B true; B arriving unselected still clears A and
        // leaves B as is, so nothing is selected.
        if (!multiSelect) {
            for(Category item: items){
                boolean isDifferentSelected = !item.equals(color) && item.isSelected();
                boolean isNewSelection = item.equals(color) && color.isSelected();
                if(isDifferentSelected || isNewSelection){
                    item.setSelected(isNewSelection);
                }
            }
            // A full refresh is needed because the row whose flag was cleared can be at any
            // position.
            notifyDataSetChanged();
        }
        // Forwarded in both modes; in multi-select mode the adapter changes no flags itself.
        listener.onColorSelected(color);
    }

    @Override
    public int getItemViewType(int position) {
        return multiSelect ? 2 : 1;
    }

    @Override
    public ColorItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new View
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_category_select, parent, false);
        // The holder gets this adapter as its listener, so its taps pass through onColorSelected
        // first.
        return new ColorItemHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorItemHolder colorItem = (ColorItemHolder) holder;

            Category color = items.get(position);

        String title = color.getTitle();
        colorItem.titleView.setText(title);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = colorItem.checkBox.getContext().getTheme();
        // Resolves the theme's multiple-choice or single-choice indicator, following references to
        // the final drawable resource id.
        theme.resolveAttribute(
                multiSelect ? android.R.attr.listChoiceIndicatorMultiple :
                        android.R.attr.listChoiceIndicatorSingle,
                typedValue,
                true
        );
            int checkMarkDrawableResId = typedValue.resourceId;
        colorItem.checkBox.setCheckMarkDrawable(checkMarkDrawableResId);
        // The holder is pointed at the bound item before its selected state is applied, so a
        // reused row shows the new item's flag.
        colorItem.color = color;
        colorItem.setSelected(colorItem.color.isSelected());
    }

    /**
     * Returns a new list in display order; it is empty when nothing is selected.
     */
    public List<Category> getSelectedCategories() {
        List<Category> selectedItems = new ArrayList();
        for(Category item : items){
            if(item.isSelected()){
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }
}
