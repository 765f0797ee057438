package com.zalrilix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.UserModel;

import java.util.Locale;

/**
 * The app's saved values: the signed-in user (as JSON), the logged-in flag and values by key.
 */
public class Preferences {

    private static SharedPreferences prefs(Context context) {
        // Every key here shares one private file named after the package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void saveSharedPrefValue(Context context, String key, String value) {
        // apply writes in the background. Reads through the same file see the value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    // null when the key was never saved
    public static String getSharedPrefValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static String getSharedPrefValue(Context context, String key, String defaultValue) {
        String value = prefs(context).getString(key, null);
        // A saved empty string comes back as it is. Only a missing key gives the default.
        return value != null ? value : defaultValue;
    }

    public static void saveLoginDefaults(Context context, UserModel user) {
        // The user and the flag go in one edit, so they are written together.
        prefs(context).edit()
                .putString(Constants.USER_DEFAULT_USER_DATA, Utility.convertToString(user))
                .putBoolean(Constants.USER_DEFAULT_IS_LOGGED_IN, true)
                .apply();
    }

    /**
     * Forgets the user and their default address; device values (push token, app config) stay.
     */
    public static void logoutDefaults(Context context) {
        prefs(context).edit()
                .remove(Constants.USER_DEFAULT_USER_DATA)
                .remove(Constants.USER_DEFAULT_IS_LOGGED_IN)
                .remove(Constants.ADDRESS)
                .apply();
    }

    public static boolean isUserLoggedIn(Context context) {
        // False until saveLoginDefaults runs, and again after logoutDefaults.
        return prefs(context).getBoolean(Constants.USER_DEFAULT_IS_LOGGED_IN, false);
    }

    // null when no user is saved
    public static UserModel getUserDetails(Context context) {
        return Utility.convertObject(getSharedPrefValue(context, Constants.USER_DEFAULT_USER_DATA), UserModel.class);
    }

    // the device's language code, e.g. "en"
    public static String getLanguage(Context context) {
        // Ignores the context and the saved values; only the device locale counts.
        return Locale.getDefault().getLanguage();
    }
}
