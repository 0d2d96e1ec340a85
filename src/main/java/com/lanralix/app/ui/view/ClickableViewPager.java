/*
 * Adds tap reporting to a ViewPager by feeding every touch event to a GestureDetector whose
 * listener calls back with getCurrentItem(). The touch listener and detector are set up once in
 * the constructor; the callback is optional and may be set or replaced at any time.
 */
package com.lanralix.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports a tap to its OnItemClickListener with the current page. Swipes still
 * page as usual; a page view that handles its own clicks keeps the tap for itself.
 */
public class ClickableViewPager extends ViewPager {

    private OnItemClickListener onItemClickListener;

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final GestureDetector tapGestureDetector = new GestureDetector(getContext(), new TapGestureListener());

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                // Not consumed here, so the pager still handles the drag itself.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With no listener set, taps are detected but ignored. The true returned here only
            // answers the detector, whose result onTouch discards, so the touch is never consumed.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }
}
