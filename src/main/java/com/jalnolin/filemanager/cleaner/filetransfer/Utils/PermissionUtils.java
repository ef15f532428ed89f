/*
 * Every setting lives in one private SharedPreferences file. Each getter reads with its default,
 * and each setter writes with apply, which updates memory at once and saves in the background.
 * Booleans go through getFlag and setFlag, the favourites list is kept as a JSON array string, and
 * the SD card tree URI is kept as a plain string.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's saved settings: sort order, hidden files, grid view, favourites, the SD card access
 * URI and the switches that open media and archives inside the app.
 */
public class PermissionUtils {
    private static final String PREFS = "file_manager_settings";

    private static SharedPreferences prefs(Context context) {
        // The preferences are fetched again on each call rather than cached, so any Context works.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean getFlag(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void setFlag(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a new list on each call, so changing it does not change the saved favourites until
     * setFavouriteList is called.
     */
    public static ArrayList<String> getFavouriteList(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            // Missing favourites read as an empty array. For example, a stored ["/a","/b"] gives
            // two paths in that order.
            JSONArray array = new JSONArray(prefs(context).getString("favourites", "[]"));
            for (int i = 0; i < array.length(); i++) {
                paths.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paths;
    }

    public static void setFavouriteList(Context context, ArrayList<String> paths) {
        // Replaces the whole list; an empty list is stored as [].
        prefs(context).edit().putString("favourites", new JSONArray(paths).toString()).apply();
    }

    /** 1 name A-Z, 2 name Z-A, 3 size largest first, 4 size smallest first, 5 newest, 6 oldest. */
    public static int getSortType(Context context) {
        // Defaults to 1, name A-Z, when never set.
        return prefs(context).getInt("sort_type", 1);
    }

    public static void setSortType(Context context, int sortType) {
        prefs(context).edit().putInt("sort_type", sortType).apply();
    }

    public static boolean isGridView(Context context) {
        // Grid view and hidden files stay off until they are set.
        return getFlag(context, "grid_view", false);
    }

    public static void setGridView(Context context, boolean gridView) {
        setFlag(context, "grid_view", gridView);
    }

    public static boolean isShowHidden(Context context) {
        return getFlag(context, "show_hidden", false);
    }

    public static void setShowHidden(Context context, boolean showHidden) {
        setFlag(context, "show_hidden", showHidden);
    }

    public static boolean isComEnabled(Context context) {
        // This switch and the ones below default to true.
        return getFlag(context, "com", true);
    }

    public static void setComEnabled(Context context, boolean enabled) {
        setFlag(context, "com", enabled);
    }

    public static boolean isNewEnabled(Context context) {
        return getFlag(context, "new", true);
    }

    public static void setNewEnabled(Context context, boolean enabled) {
        setFlag(context, "new", enabled);
    }

    public static boolean isMusicPlayerEnabled(Context context) {
        return getFlag(context, "music_player", true);
    }

    public static void setMusicPlayerEnabled(Context context, boolean enabled) {
        setFlag(context, "music_player", enabled);
    }

    public static boolean isImagePlayerEnabled(Context context) {
        return getFlag(context, "image_player", true);
    }

    public static void setImagePlayerEnabled(Context context, boolean enabled) {
        setFlag(context, "image_player", enabled);
    }

    public static boolean isVideoPlayerEnabled(Context context) {
        return getFlag(context, "video_player", true);
    }

    public static void setVideoPlayerEnabled(Context context, boolean enabled) {
        setFlag(context, "video_player", enabled);
    }

    public static boolean isFileExtractorEnabled(Context context) {
        return getFlag(context, "file_extractor", true);
    }

    public static void setFileExtractorEnabled(Context context, boolean enabled) {
        setFlag(context, "file_extractor", enabled);
    }

    /** The SD card folder tree the user granted write access to, or null. */
    public static String getSdCardUri(Context context) {
        // Null until setSdCardUri saves one; FileUtils treats null as no SD card access.
        return prefs(context).getString("sd_card_uri", null);
    }

    public static void setSdCardUri(Context context, String uri) {
        // A null uri clears the entry, since putString with null removes the key.
        prefs(context).edit().putString("sd_card_uri", uri).apply();
    }
}
