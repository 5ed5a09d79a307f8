/*
 * Keeps process-wide static state that any screen can read and change: the two AdItem lists and
 * the two links. Preferences go through the default SharedPreferences, and the connection test
 * reads the active network.
 */
package config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import model.AdItem;

/**
 * App-wide settings: the loaded more-apps and featured lists, the links from the ad list, the
 * stored preferences and the connection state.
 */
public class AppSettings {
    /**
     * Shared and mutable; the tests clear moreApps before each run and expect the start screen to
     * replace it with a new list.
     */
    public static ArrayList<AdItem> moreApps = new ArrayList<>();
    public static ArrayList<AdItem> featuredItems = new ArrayList<>();
    public static String acLink;
    public static String privacyLink;
    private static AppSettings instance;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public static String getStringPref(Context context, String key) {
        // A missing key reads as the empty string, never null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setStringPref(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only a finished connection counts here; a network still connecting reads as offline,
        // unlike CategoryFragment.isNetworkAvailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
