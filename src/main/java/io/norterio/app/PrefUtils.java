package io.norterio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps small values, such as the login token, in the default SharedPreferences.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveToken(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is saved under the key.
     */
    public static String getToken(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void delToken(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
