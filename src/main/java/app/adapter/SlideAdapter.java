/*
 * Feeds a ViewPager with the home feed's featured slides. Each page is a view inflated from
 * item_feed_slide and filled with the slide's title and a Glide-loaded image. That view is also
 * the key object returned to the pager, and isViewFromObject and destroyItem rely on this. A tap
 * passes the page's slide to openSlide, which picks the target screen by the slide's type string
 * and starts it with fields copied into extras.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanralix.app.R;
import com.lanralix.app.ui.CategoryActivity;
import com.lanralix.app.ui.WallpaperActivity;

import java.util.List;

import app.model.Category;
import app.model.FeedItem;
import app.model.Wallpaper;

/**
 * Pager of the home feed's featured slides: one page per FeedItem with its image and title. A tap
 * on a page opens what the slide features, a wallpaper or a category.
 */
public class SlideAdapter extends PagerAdapter {

    /**
     * The constructor keeps the caller's list itself, so getCount and the click handlers see
     * whatever it holds when they run.
     */
    public List<FeedItem> slides;
    public Activity activity;

    public SlideAdapter(Activity activity, List<FeedItem> slides) {
        this.activity = activity;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key, so identity is the
        // whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false so inflate returns the item view itself, which is added by hand
        // below and returned as the page key.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_feed_slide, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_item_feed_slide);
        TextView titleView = (TextView) view.findViewById(R.id.text_view_item_feed_slide_title);

        titleView.setText(slides.get(position).getTitle());
        // Loads through the application context rather than the activity. The placeholder shows
        // until the image arrives, and DiskCacheStrategy.ALL keeps both the fetched data and the
        // resized result on disk.
        Glide.with(activity.getApplicationContext()).load(slides.get(position).getImage()).placeholder(R.drawable.placeholder)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is built, so a tap looks up whatever slide
                // sits at that index when the tap happens.
                openSlide(slides.get(position));
            }
        });

        // The container must hold the view before it is returned; destroyItem undoes exactly this
        // add.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is always the view instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }

    /**
     * Starts the screen of the featured wallpaper (with the extras WallpaperAdapter sends) or of
     * the featured category.
     */
    public void openSlide(FeedItem slide) {
        Intent intent;
        // The constant goes first, so a slide with a null type reaches the final else and returns
        // instead of throwing.
        if ("wallpaper".equals(slide.getType())) {
            Wallpaper wallpaper = slide.getWallpaper();
            intent = new Intent(activity, WallpaperActivity.class);
            // Intent extras are looked up by exact key, so the receiving screen sees each value
            // only under the same string used here.
            intent.putExtra("id", wallpaper.getId());
            intent.putExtra("title", wallpaper.getTitle());
            intent.putExtra("comment", wallpaper.getComment());
            intent.putExtra("thumbnail", wallpaper.getThumbnail());
            intent.putExtra("image", wallpaper.getImage());
            intent.putExtra("userid", wallpaper.getUserId());
            intent.putExtra("wallpaper", wallpaper.getWallpaper());
            intent.putExtra("color", wallpaper.getColor());
            intent.putExtra("resolution", wallpaper.getResolution());
            intent.putExtra("size", wallpaper.getSize());
            intent.putExtra("user", wallpaper.getUser());
            intent.putExtra("userimage", wallpaper.getUserImage());
            intent.putExtra("comments", wallpaper.getComments());
            intent.putExtra("type", wallpaper.getType());
            intent.putExtra("extension", wallpaper.getExtension());
            intent.putExtra("downloads", wallpaper.getDownloads());
            intent.putExtra("premium", wallpaper.getPremium());
            intent.putExtra("trusted", wallpaper.getTrusted());
        } else if ("category".equals(slide.getType())) {
            Category category = slide.getCategory();
            intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("id", category.getId());
            intent.putExtra("title", category.getTitle());
        } else {
            return;
        }
        activity.startActivity(intent);
        // Called right after startActivity, so these animations replace the default transition for
        // this launch.
        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
