package developer.dreamforloves.com.whatsappdownloader.utility;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Hands each page to {@link #onTransform}. When paging is off, the page is also held in place
 * against the pager's scroll.
 */
public abstract class PanoramaBaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    protected abstract boolean isPagingEnabled();

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
        if (!isPagingEnabled()) {
            page.setTranslationX(-position * page.getWidth());
        }
    }
}
