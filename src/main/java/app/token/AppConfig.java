/*
 * Holds process-wide static state for the start and exit screens and wraps a preferences file
 * named after the package. The static fields are plain mutable globals: AdLoader writes the links
 * on the main thread and the screens read them. They start empty and are lost when the process
 * ends, which is why AdLoader also saves the raw JSON through putString. Every preference helper
 * uses the same file, separate from the lock_settings file of AppSettings.
 */
package app.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppItem;

/**
 * App-wide settings of the start and exit screens: their links and app lists (filled by
 * loader.AdLoader or the saved JSON), the hidden registration keys, and preference helpers.
 */
public class AppConfig {

    /**
     * Stay at their starting value until a load supplies a non-empty link; WebActivity loads
     * privacyLink as it stands.
     */
    public static String acLink = "";
    public static String privacyLink = "";
    public static ArrayList<AppItem> splashApps = new ArrayList<>();
    public static ArrayList<AppItem> exitApps = new ArrayList<>();

    // Hidden values, revealed only through crypto.StringCrypto.decode.
    public static String encodedUrl = "placeholder-token-url";
    public static String encodedAppId = "placeholder-app-id";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The saved string, or "" when none is saved. */
    public static String getSavedString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
