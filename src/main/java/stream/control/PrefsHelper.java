/*
 * Reads and writes strings in the private SharedPreferences file "input". A null context makes a
 * read return an empty string and makes a write do nothing.
 */
package stream.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp管理
 */

public class PrefsHelper {
    public static String getString(Context context, String key) {
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences(
                "input", Context.MODE_PRIVATE);
        // A missing key reads as the empty string, so callers cannot tell an absent key from a
        // stored empty value.
        return preferences.getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences(
                "input", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

}
