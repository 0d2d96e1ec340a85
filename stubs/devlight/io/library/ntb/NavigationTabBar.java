// Stand-in for devlight's NavigationTabBar: a small real view with one tab (icon and title) per
// Model. setViewPager makes it follow the pager (the page shown selects its tab, and page changes
// go on to the listener set by setOnPageChangeListener); tapping a tab shows its page.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar is built from plain child views instead of the library's canvas-drawn, animated bar;
 * pagerListener passes page selection into setModelIndex, which colours only the chosen tab with
 * its model's color.
 */
public class NavigationTabBar extends LinearLayout {
    private final List<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnTabBarSelectedIndexListener onTabBarSelectedIndexListener;
    private int modelIndex = -1;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setModelIndex(position);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The models are appended instead of replaced as in the library, so a second call adds more
     * models and builds a tab again for every model held.
     */
    public void setModels(List<Model> newModels) {
        models.addAll(newModels);
        for (int i = 0; i < models.size(); i++) {
            final int index = i;
            Model model = models.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(model.icon);
            TextView title = new TextView(getContext());
            title.setText(model.title);
            title.setGravity(Gravity.CENTER);
            tab.addView(icon);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, true);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(pagerListener);
        viewPager.setCurrentItem(index, false);
        setModelIndex(index);
    }

    private void setModelIndex(int index) {
        if (index == modelIndex) {
            return;
        }
        modelIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == index ? models.get(i).color : Color.TRANSPARENT);
            getChildAt(i).setSelected(i == index);
        }
        // Start and end fire back to back here; the library fires onEndTabSelected only once its
        // selection animation ends.
        if (onTabBarSelectedIndexListener != null) {
            onTabBarSelectedIndexListener.onStartTabSelected(models.get(index), index);
            onTabBarSelectedIndexListener.onEndTabSelected(models.get(index), index);
        }
    }

    /** Hiding on scroll needs a CoordinatorLayout parent; without one, as here, it does nothing. */
    public void setBehaviorEnabled(boolean behaviorEnabled) {
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        onTabBarSelectedIndexListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private final String title;

        Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
        }

        /** The stand-in shows no badges, so there is none to hide. */
        public void hideBadge() {
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
