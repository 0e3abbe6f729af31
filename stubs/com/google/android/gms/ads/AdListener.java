/*
 * Stand-in for the ad SDK's AdListener: ad services are not rebuilt here, and no ad network is
 * reachable, so no ad ever loads and onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
