/*
 * Stand-in for the ad SDK's banner view: ad services are not rebuilt here and no ad network is
 * reachable, so the banner never fills and stays an empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
