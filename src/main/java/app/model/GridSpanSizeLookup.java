/*
 * Grid helper that gives each ad row the whole width and every other cell one column.
 */
package app.model;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span lookup for a wallpaper grid with an ad row after every adInterval wallpapers: every
 * (adInterval + 1)th position takes the full row (4 columns on a tablet, 2 on a phone). With
 * adInterval 8, positions 8, 17, 26 and so on.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final boolean isTablet;
    private final int adInterval;

    public GridSpanSizeLookup(boolean isTablet, int adInterval) {
        this.isTablet = isTablet;
        this.adInterval = adInterval;
    }

    @Override
    public int getSpanSize(int position) {
        // Adding 1 makes the position a 1-based count. With adInterval 8, position 8 is the 9th
        // item and 9 % 9 is 0, so it is an ad row. An adInterval of -1 would divide by zero.
        if ((position + 1) % (adInterval + 1) == 0) {
            return isTablet ? 4 : 2;
        }
        return 1;
    }
}
