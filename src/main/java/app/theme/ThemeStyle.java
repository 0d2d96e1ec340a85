/*
 * Holds typeface, text size, text color and background drawable for four text roles, title,
 * subtitle, body and caption, plus a footer background, exposed only through getters. Nothing in
 * the class assigns these fields, so a fresh instance returns null typefaces and drawables and
 * zero sizes and colors.
 */
package app.theme;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class ThemeStyle {
    private Typeface titleFont;
    private float titleSize;
    private int titleColor;
    private ColorDrawable titleBackground;

    private Typeface subtitleFont;
    private float subtitleSize;
    private int subtitleColor;
    private ColorDrawable subtitleBackground;

    private Typeface bodyFont;
    private float bodySize;
    private int bodyColor;
    private ColorDrawable bodyBackground;

    private Typeface captionFont;
    private float captionSize;
    private int captionColor;
    private ColorDrawable captionBackground;

    /**
     * The footer has only a background, with no typeface, size or color of its own.
     */
    private ColorDrawable footerBackground;

    public ColorDrawable getTitleBackground() {
        return titleBackground;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public Typeface getTitleFont() {
        return titleFont;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public ColorDrawable getFooterBackground() {
        return footerBackground;
    }

    public ColorDrawable getSubtitleBackground() {
        return subtitleBackground;
    }

    public float getSubtitleSize() {
        return subtitleSize;
    }

    public Typeface getSubtitleFont() {
        return subtitleFont;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public ColorDrawable getBodyBackground() {
        return bodyBackground;
    }

    public float getBodySize() {
        return bodySize;
    }

    public Typeface getBodyFont() {
        return bodyFont;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public ColorDrawable getCaptionBackground() {
        return captionBackground;
    }

    public float getCaptionSize() {
        return captionSize;
    }

    public Typeface getCaptionFont() {
        return captionFont;
    }

    public int getCaptionColor() {
        return captionColor;
    }

    /**
     * Creates one ThemeStyle when the Holder is built and returns that same instance on every
     * getStyle call, so callers sharing a Holder share one style.
     */
    public static class Holder {
        private ThemeStyle style = new ThemeStyle();

        public ThemeStyle getStyle() {
            return style;
        }
    }
}
