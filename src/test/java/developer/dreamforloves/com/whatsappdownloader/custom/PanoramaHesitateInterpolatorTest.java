/*
 * Checks PanoramaHesitateInterpolator at five points. The expected values fit 0.5·√(2t) on the
 * first half and its mirror on the second: t = 0.25 gives 0.5·√0.5 ≈ 0.35355, and t = 0.75 gives 1
 * − 0.35355.
 */
package developer.dreamforloves.com.whatsappdownloader.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PanoramaHesitateInterpolatorTest {

    @Test
    public void easesWithASquareRootOnEachHalf() {
        PanoramaHesitateInterpolator interpolator = new PanoramaHesitateInterpolator();
        assertEquals(0f, interpolator.getInterpolation(0f), 1e-6f);
        assertEquals(0.35355f, interpolator.getInterpolation(0.25f), 1e-5f);
        assertEquals(0.5f, interpolator.getInterpolation(0.5f), 1e-6f);
        assertEquals(0.64645f, interpolator.getInterpolation(0.75f), 1e-5f);
        assertEquals(1f, interpolator.getInterpolation(1f), 1e-6f);
    }
}
