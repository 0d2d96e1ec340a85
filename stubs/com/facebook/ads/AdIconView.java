// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdIconView: a plain image view
// that shows the ad's icon (a solid colour for the stand-in's plain ad).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
