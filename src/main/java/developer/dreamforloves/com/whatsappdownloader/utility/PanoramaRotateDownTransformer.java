package developer.dreamforloves.com.whatsappdownloader.utility;

import android.view.View;

/**
 * A {@link PanoramaBaseTransformer} which rotates the {@link View} around the middle of its
 * bottom edge.
 */
public class PanoramaRotateDownTransformer extends PanoramaBaseTransformer {
   private static final float ROT_MOD = -15f;

   @Override
   protected void onTransform(View view, float position) {
       final float width = view.getWidth();
       final float height = view.getHeight();
       // The two negative factors cancel: rotation is 18.75 * position degrees, so position 1
       // gives 18.75 and -0.5 gives -9.375.
       final float rotation = ROT_MOD * position * -1.25f;

       // The pivot is the middle of the bottom edge, so the page swings around that point.
       view.setPivotX(width * 0.5f);
       view.setPivotY(height);
       view.setRotation(rotation);
   }

   @Override
   protected boolean isPagingEnabled() {
       return true;
   }
}
