/*
 * A process-wide singleton over the default SharedPreferences that reads player settings with
 * fixed defaults, and also offers one write and listener registration.
 * Companion.getInstance(context) creates the instance from the application context on its first
 * call and returns the same object afterwards. The static getInstance() returns null until then.
 * Sort orders are plain strings written as SQL ordering clauses, such as "year DESC".
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Objects;

public final class PlayerPreferences {
    /**
     * Entry point used by the notification builders to get the shared instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Null until Companion.getInstance(context) first runs, or until setInstance stores a value.
     */
    private static PlayerPreferences instance;
    private final SharedPreferences preferences;

    private PlayerPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Fails fast with a NullPointerException carrying this message, so a null
        // SharedPreferences is never stored.
        Objects.requireNonNull(preferences, "getDefaultSharedPreferences(context)");
        this.preferences = preferences;
    }


    /**
     * Can return null; callers that hold only a Context should use Companion.getInstance(context)
     * instead.
     */
    public static final PlayerPreferences getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance for all later callers; storing null makes the next
     * Companion.getInstance(context) build a fresh one.
     */
    public static final void setInstance(PlayerPreferences newInstance) {
        instance = newInstance;
    }


    /**
     * The default applies only when the key is absent; a stored value is returned unchanged.
     * getString throws ClassCastException if the key holds a non-string value.
     */
    public final String getAlbumSongSortOrder() {
        String defaultOrder = "track, title_key";
        String albumSongSortOrder = preferences.getString("album_song_sort_order", defaultOrder);
        return albumSongSortOrder;
    }

    public final String getAlbumSortOrder() {
        String defaultOrder = "album_key";
        String albumSortOrder = preferences.getString("album_sort_order", defaultOrder);
        return albumSortOrder;
    }

    public final String getArtistAlbumSortOrder() {
        String defaultOrder = "year DESC";
        String artistAlbumSortOrder = preferences.getString("artist_album_sort_order", defaultOrder);
        return artistAlbumSortOrder;
    }

    public final String getArtistSortOrder() {
        String defaultOrder = "artist_key";
        String artistSortOrder = preferences.getString("artist_sort_order", defaultOrder);
        return artistSortOrder;
    }

    public final String getSongSortOrder() {
        String defaultOrder = "title_key";
        String songSortOrder = preferences.getString("song_sort_order", defaultOrder);
        return songSortOrder;
    }

    public final boolean isAlbumArtOnLockscreen() {
        // The boxed default is unboxed when passed to getBoolean; the same pattern is used by
        // every boolean getter below.
        Boolean defaultValue = true;
        boolean albumArtOnLockscreen = preferences.getBoolean("album_art_on_lockscreen", defaultValue);
        return albumArtOnLockscreen;
    }

    public final boolean isAudioDucking() {
        Boolean defaultValue = true;
        boolean audioDucking = preferences.getBoolean("audio_ducking", defaultValue);
        return audioDucking;
    }

    public final boolean isBlacklistInitialized() {
        Boolean defaultValue = false;
        boolean blacklistInitialized = preferences.getBoolean("initialized_blacklist", defaultValue);
        return blacklistInitialized;
    }

    public final boolean isClassicNotification() {
        Boolean defaultValue = false;
        boolean classicNotification = preferences.getBoolean("classic_notification", defaultValue);
        return classicNotification;
    }

    /**
     * Defaults to true. Both notification builders read this to decide whether their colour is
     * applied.
     */
    public final boolean isColoredNotification() {
        Boolean defaultValue = true;
        boolean colorNotification = preferences.getBoolean("colored_notification", defaultValue);
        return colorNotification;
    }

    public final boolean isGaplessPlayback() {
        Boolean defaultValue = false;
        boolean gaplessPlayback = preferences.getBoolean("gapless_playback", defaultValue);
        return gaplessPlayback;
    }

    public final boolean isRememberShuffle() {
        Boolean defaultValue = true;
        boolean rememberShuffle = preferences.getBoolean("remember_shuffle", defaultValue);
        return rememberShuffle;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously, so
     * isBlacklistInitialized returns true right after this call.
     */
    public final void markBlacklistInitialized() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("initialized_blacklist", true);
        editor.apply();
    }

    /**
     * SharedPreferences keeps listeners only weakly referenced, so the caller must hold its own
     * reference or the listener may stop receiving changes.
     */
    public final void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The application context is stored rather than the caller's, so the long-lived singleton
         * does not keep an Activity alive.
         */
        public final PlayerPreferences getInstance(Context context) {
            Objects.requireNonNull(context, "context");
            if (PlayerPreferences.getInstance() == null) {
                Context applicationContext = context.getApplicationContext();
                Objects.requireNonNull(applicationContext, "context.applicationContext");
                PlayerPreferences.setInstance(new PlayerPreferences(applicationContext));
            }
            return PlayerPreferences.getInstance();
        }
    }
}
