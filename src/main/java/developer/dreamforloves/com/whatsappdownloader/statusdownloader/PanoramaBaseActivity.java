/*
 * Gives each subclass showToast, which passes the message to PanoramaUtility.showToast with the
 * activity as context.
 */
package developer.dreamforloves.com.whatsappdownloader.statusdownloader;

import android.support.v7.app.AppCompatActivity;

import developer.dreamforloves.com.whatsappdownloader.utility.PanoramaUtility;

/**
 * Base of the app's AppCompat screens.
 */
public class PanoramaBaseActivity extends AppCompatActivity {

    public void showToast(String msg) {
        PanoramaUtility.showToast(this, msg);
    }
}
