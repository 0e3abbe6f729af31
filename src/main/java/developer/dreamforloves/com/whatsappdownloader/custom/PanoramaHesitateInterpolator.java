/*
 * Maps animation progress through two mirrored square-root curves that meet at 0.5, so motion is
 * fastest at both ends and slowest mid-way. For example, 0.125 gives 0.25.
 */
package developer.dreamforloves.com.whatsappdownloader.custom;

import android.view.animation.Interpolator;

class PanoramaHesitateInterpolator implements Interpolator {

    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5) {
            return 0.5f * (float) Math.pow((input * 2.0f), POW);
        } else {
            return -0.5f * (float) Math.pow(((1.0f - input) * 2.0f), POW) + 1.0f;
        }
    }
}
