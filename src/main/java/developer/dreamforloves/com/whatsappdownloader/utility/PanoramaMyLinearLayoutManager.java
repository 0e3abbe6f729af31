package developer.dreamforloves.com.whatsappdownloader.utility;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical layout of the app's lists.
 */
public class PanoramaMyLinearLayoutManager extends LinearLayoutManager {

    public PanoramaMyLinearLayoutManager(Context context) {
        super(context);
    }
}
