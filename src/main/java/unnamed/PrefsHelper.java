package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's own preferences and an editor for them.
 */
public class PrefsHelper {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsHelper(Context context) {

        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
}
