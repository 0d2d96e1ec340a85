/*
 * Shows a two-slide intro pager and then hands off to the main flow. Tapping the first slide moves
 * to the second. Tapping the second slide or the skip area starts MainActivity, or
 * PermissionActivity on API 23 and above when either storage permission is missing, and finishes
 * this screen. Selecting a page swaps the gradient behind the slides.
 */
package com.lanralix.app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.lanralix.app.R;
import app.adapter.WallpaperSlideAdapter;
import app.prefs.AppStatusStore;
import com.lanralix.app.ui.view.ClickableViewPager;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity
{
    private RelativeLayout slideLayout;
    private WallpaperSlideAdapter pagerAdapter;
    private LinearLayout skipLayout;

    /**
     * Two entries, 1 and 2, handed to WallpaperSlideAdapter in onCreate; the tap handler's
     * position test treats position 1 as the last slide.
     */
    private List<Integer> slideIds = new ArrayList<>();

    private ViewPagerIndicator viewPagerIndicator;
    private ClickableViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        AppStatusStore appStatusStore = new AppStatusStore(this.getApplicationContext());

        slideIds.add(1);
        slideIds.add(2);

        skipLayout = (LinearLayout)findViewById(R.id.linear_layout_skip);
        viewPagerIndicator = (ViewPagerIndicator)findViewById(R.id.view_pager_indicator);
        viewPager = (ClickableViewPager)findViewById(R.id.view_pager_slide);
        slideLayout = (RelativeLayout)findViewById(R.id.relative_layout_slide);

        pagerAdapter = new WallpaperSlideAdapter(this.getApplicationContext(), slideIds);
        viewPager.setAdapter(pagerAdapter);

        // One page is kept on each side of the current one, so with two slides both stay loaded.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Position 0 advances to the next slide; any later position, here the second
                // slide, leaves the intro.
                if (position < 1)
                {
                    viewPager.setCurrentItem(position+1);
                }
                else
                {
                    Intent intent;

                    // From API 23 storage permissions are granted at runtime, so both read and
                    // write must already be granted to go straight to MainActivity; below that
                    // they are granted at install and the check is skipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if(ContextCompat.checkSelfPermission(IntroActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(IntroActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        {
                            intent = new Intent(IntroActivity.this, MainActivity.class);
                        }
                        else
                        {
                            intent = new Intent(IntroActivity.this, PermissionActivity.class);
                        }
                    }
                    else
                    {
                        intent = new Intent(IntroActivity.this, MainActivity.class);
                    }

                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    // finish removes the intro from the back stack, so going back from the next
                    // screen does not return here.
                    finish();
                }
            }
        });

        // Skip takes the same route as tapping the last slide, whichever slide is showing.
        skipLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if(ContextCompat.checkSelfPermission(IntroActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(IntroActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        intent = new Intent(IntroActivity.this, MainActivity.class);
                    }
                    else
                    {
                        intent = new Intent(IntroActivity.this, PermissionActivity.class);
                    }
                }
                else
                {
                    intent = new Intent(IntroActivity.this, MainActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only positions 0 and 1 change the background; any other position keeps the
                // current gradient.
                switch (position)
                {
                    case 0:
                        slideLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_slide_2));
                        break;

                    case 1:
                        slideLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_slide_8));
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // Padding is not clipped, so pages can draw into the pager's padding, and no margin is
        // left between pages.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(0);

        // Called after setAdapter so the indicator attaches to a pager that already has its
        // adapter.
        viewPagerIndicator.setupWithViewPager(viewPager);
    }
}
