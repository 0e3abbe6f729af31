/*
 * Stores boolean flags in one private preferences file, including whether the how-to dialog has
 * been shown.
 */
package developer.dreamforloves.com.whatsappdownloader.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PanoramaPrefManager {

    private static final String PRE_NAME = "app_pref";
    public static final String KEY_DIALOG_HOW_TO = "dialog_how_to";

    /**
     * This field is static, so it is loaded from the first instance's context and shared by every
     * later instance, which ignores its own context.
     */
    private static SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public PanoramaPrefManager(Context context) {
        if (pref == null) {
            pref = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
    }

    public void setPermissionStatus(String KEY, boolean value) {
        editor = pref.edit();
        editor.putBoolean(KEY, value);
        // commit writes synchronously, and any key that was never set reads back as false.
        editor.commit();
    }

    public boolean getPermissionStatus(String KEY) {
        return pref.getBoolean(KEY, false);
    }

    public void setDialogHowToIsShown() {
        editor = pref.edit();
        editor.putBoolean(KEY_DIALOG_HOW_TO, true);
        editor.commit();
    }

    public boolean isDialogHowToShown() {
        return pref.getBoolean(KEY_DIALOG_HOW_TO, false);
    }
}
