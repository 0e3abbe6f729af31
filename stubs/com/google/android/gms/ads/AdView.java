/*
 * Stand-in for the ad SDK's banner view: ad services are not rebuilt here and no ad network is
 * reachable, so the banner never fills: an empty container that takes no room under wrap_content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
