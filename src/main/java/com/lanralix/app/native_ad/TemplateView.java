/*
 * Compound view that inflates the native ad layout into itself once, in the constructor, and keeps
 * the four text views and the footer for later calls. setNativeAd copies the ad's texts into those
 * views. setStyles touches only looks, so it can come before or after setNativeAd. Each role's
 * values pass through applyStyle, which leaves untouched any value the style did not set.
 */
package com.lanralix.app.native_ad;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lanralix.app.R;

import app.theme.ThemeStyle;

/**
 * Shows a native ad's texts: the headline as title, the advertiser as subtitle, the body, and the
 * call to action as caption in the footer. A ThemeStyle restyles each role; a font, size, colour
 * or background the style leaves at its default (null or 0) keeps the layout's own.
 */
public class TemplateView extends FrameLayout {
    private final TextView headlineView;
    private final TextView advertiserView;
    private final TextView bodyView;
    private final TextView callToActionView;
    private final LinearLayout footerView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes this FrameLayout the parent of the layout's views, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.native_ad_template, this, true);
        headlineView = findViewById(R.id.text_view_native_ad_headline);
        advertiserView = findViewById(R.id.text_view_native_ad_advertiser);
        bodyView = findViewById(R.id.text_view_native_ad_body);
        callToActionView = findViewById(R.id.text_view_native_ad_call_to_action);
        footerView = findViewById(R.id.linear_layout_native_ad_footer);
    }

    public void setStyles(ThemeStyle styles) {
        applyStyle(headlineView, styles.getTitleFont(), styles.getTitleSize(), styles.getTitleColor(), styles.getTitleBackground());
        applyStyle(advertiserView, styles.getSubtitleFont(), styles.getSubtitleSize(), styles.getSubtitleColor(), styles.getSubtitleBackground());
        applyStyle(bodyView, styles.getBodyFont(), styles.getBodySize(), styles.getBodyColor(), styles.getBodyBackground());
        applyStyle(callToActionView, styles.getCaptionFont(), styles.getCaptionSize(), styles.getCaptionColor(), styles.getCaptionBackground());
        // The footer holds no text of its own, so only its background is styled.
        if (styles.getFooterBackground() != null) {
            footerView.setBackground(styles.getFooterBackground());
        }
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // setText treats a null text as empty, so an ad without an advertiser leaves the subtitle
        // blank.
        headlineView.setText(nativeAd.getHeadline());
        advertiserView.setText(nativeAd.getAdvertiser());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
    }

    private void applyStyle(TextView view, Typeface font, float size, int color, ColorDrawable background) {
        if (font != null) {
            view.setTypeface(font);
        }
        // The one-argument setTextSize takes sp; 0 or a negative size keeps the layout's size.
        if (size > 0) {
            view.setTextSize(size);
        }
        // 0 counts as unset here, so a fully transparent colour cannot be applied through a style.
        if (color != 0) {
            view.setTextColor(color);
        }
        if (background != null) {
            view.setBackground(background);
        }
    }
}
