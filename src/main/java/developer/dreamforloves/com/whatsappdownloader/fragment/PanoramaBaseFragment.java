package developer.dreamforloves.com.whatsappdownloader.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's pages.
 */
public class PanoramaBaseFragment extends Fragment {
}
