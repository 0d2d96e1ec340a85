/*
 * Builds ViewPager pages from a list of layout codes, inflating each page from one of eight slide
 * layouts and returning the page view as its own key. Because getItemPosition always answers
 * POSITION_NONE, notifyDataSetChanged makes the pager destroy and rebuild every page, so changed
 * codes take effect.
 */
package app.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanralix.app.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperSlideAdapter extends PagerAdapter {
    /**
     * Entries 1 to 8 choose slide layouts; the empty initial list is replaced by the constructor's
     * list.
     */
    public List<Integer> layouts = new ArrayList<>();

    public Context context;

    public WallpaperSlideAdapter(Context context, List<Integer> layouts) {
        this.layouts = layouts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check matches a
        // page to its view.
        return view == object;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Default page, kept when the code matches no case, e.g. 0 or 9 gives slide 1.
        view = layoutInflater.inflate(R.layout.item_slide_1, container, false);
        switch (layouts.get(position)) {
            case 1:
                view = layoutInflater.inflate(R.layout.item_slide_1, container, false);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.item_slide_2, container, false);
                break;
            case 3:
                view = layoutInflater.inflate(R.layout.item_slide_3, container, false);
                break;
            case 4:
                view = layoutInflater.inflate(R.layout.item_slide_4, container, false);
                break;
            case 5:
                view = layoutInflater.inflate(R.layout.item_slide_5, container, false);
                break;
            case 6:
                view = layoutInflater.inflate(R.layout.item_slide_6, container, false);
                break;
            case 7:
                view = layoutInflater.inflate(R.layout.item_slide_7, container, false);
                break;
            case 8:
                view = layoutInflater.inflate(R.layout.item_slide_8, container, false);
                break;
        }
        // The page has to be added to the container here; the pager itself only keeps the returned
        // key.
        container.addView(view);

        return view;
    }

    @Override
    public float getPageWidth(int position) {
        // 1.0 makes each page fill the full width of the pager.
        return 1.00f;
    }

    /**
     * Older overload taking a View; it casts the container to ViewPager before removing the page.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is saved with the pager or restored later.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added to the container.
        container.removeView((View) object);
    }
}
