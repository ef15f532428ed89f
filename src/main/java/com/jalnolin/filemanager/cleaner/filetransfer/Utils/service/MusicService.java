/*
 * Owns the MediaPlayer and plays whatever MusicPlayer reports as current, tracking its own state
 * and whether the player is prepared. MusicPlayer calls openCurrent, stop and seek. Notification
 * actions arrive in onStartCommand and are handled here, or sent back through MusicPlayer for next
 * and previous. Each change goes out as a broadcast limited to this package, and the notification
 * is refreshed while an item is loaded and not stopped. onCreate attaches the service to
 * MusicPlayer and onDestroy detaches it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

/**
 * Plays MusicPlayer's current item with a MediaPlayer, keeps the playing notification up to date
 * and answers its actions. Every change is also broadcast inside the app for BaseMusicActivity.
 */
public final class MusicService extends Service {
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int SHUFFLE_MODE_NONE = 0;
    public static final int SHUFFLE_MODE_SHUFFLE = 1;

    public static final MusicActions ACTIONS = new MusicActions();
    public static final Companion Companion = new Companion();

    /**
     * Handler on the main looper, used by runOnUiThread when called from another thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * Guards every MediaPlayer call that needs a prepared player. It is false after reset, stop or
     * a failed open.
     */
    private boolean prepared;
    /**
     * The item last passed to openCurrent, even if opening it failed; restoreState compares
     * against it.
     */
    private MediaItem loadedItem;
    private int state = STATE_STOPPED;
    private MediaSessionCompat mediaSession;
    private NotificationManagerBase playingNotification;

    public final class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> onSongCompleted());
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setActive(true);
        // The notification style is chosen once, each time the service is created, from the player
        // preferences.
        if (PlayerPreferences.Companion.getInstance(this).isClassicNotification()) {
            playingNotification = new MusicNotificationBuilder();
        } else {
            playingNotification = new CompatNotificationBuilder();
        }
        playingNotification.init(this);
        // Attaching last means a pending start from MusicPlayer finds the player and the
        // notification ready.
        MusicPlayer.INSTANCE.attach(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // A null intent or an unknown action does nothing. Toggle-pause with nothing prepared goes
        // through play, which opens and starts the current item.
        if (ACTIONS.getActionTogglePause().equals(action)) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (ACTIONS.getActionNext().equals(action)) {
            MusicPlayer.INSTANCE.playNext();
        } else if (ACTIONS.getActionPrevious().equals(action)) {
            MusicPlayer.INSTANCE.playPrevious();
        } else if (ACTIONS.getActionQuit().equals(action)) {
            stop();
            stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        playingNotification.stop();
        player.release();
        mediaSession.release();
        MusicPlayer.INSTANCE.attach(null);
        super.onDestroy();
    }

    /**
     * Loads the current item. A file that cannot be opened leaves the service stopped on that
     * item, so next and previous still work from it.
     */
    void openCurrent(boolean start) {
        MediaItem item = MusicPlayer.INSTANCE.getCurrentItem();
        loadedItem = item;
        // reset comes first so that setDataSource is allowed whatever state the player was in.
        player.reset();
        prepared = false;
        state = STATE_STOPPED;
        if (item != null) {
            try {
                player.setDataSource(item.getPath());
                // prepare blocks the calling thread until the file is ready.
                player.prepare();
                prepared = true;
                state = STATE_PAUSED;
                if (start) {
                    player.start();
                    state = STATE_PLAYING;
                }
            } catch (Exception e) {
                // Any failure resets the player again, leaving prepared false and the state
                // stopped as set above.
                player.reset();
            }
        }
        // Both broadcasts go out even on failure, so screens show the item that failed.
        notifyChange(ACTIONS.getMetaChangedAction());
        notifyChange(ACTIONS.getPlayStateChangedAction());
    }

    public void play() {
        if (!prepared) {
            openCurrent(true);
            return;
        }
        player.start();
        state = STATE_PLAYING;
        notifyChange(ACTIONS.getPlayStateChangedAction());
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        // The state, not the player, decides the broadcast, so pausing when not playing sends
        // nothing.
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
            notifyChange(ACTIONS.getPlayStateChangedAction());
        }
    }

    void stop() {
        player.reset();
        prepared = false;
        state = STATE_STOPPED;
        // Stopping also removes the notification. notifyChange will not bring it back, because the
        // state is now stopped.
        playingNotification.stop();
        notifyChange(ACTIONS.getPlayStateChangedAction());
    }

    void seek(int millis) {
        if (prepared) {
            player.seekTo(millis);
        }
    }

    // The last song ends paused; any other goes on to the next one.
    private void onSongCompleted() {
        // hasNext is false only on the last song, so playNext's wrap to the first song is never
        // reached from here.
        if (MusicPlayer.INSTANCE.hasNext()) {
            MusicPlayer.INSTANCE.playNext();
        } else {
            // The player stays prepared at the end of the song, so play restarts it from the
            // beginning.
            state = STATE_PAUSED;
            notifyChange(ACTIONS.getPlayStateChangedAction());
        }
    }

    int getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    int getState() {
        return state;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public MediaItem getCurrentSong() {
        return MusicPlayer.INSTANCE.getCurrentItem();
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    void notifyChange(String what) {
        // setPackage limits the broadcast to this app.
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
        if (state != STATE_STOPPED && getCurrentSong() != null) {
            playingNotification.updateNotification();
        }
    }

    public static final class MusicActions {
        /**
         * All action strings share this prefix, so notification intents and receivers must use
         * these getters to match.
         */
        private static final String PREFIX = "com.jalnolin.filemanager.cleaner.filetransfer.music.";

        public String getActionTogglePause() {
            return PREFIX + "togglepause";
        }

        public String getActionNext() {
            return PREFIX + "next";
        }

        public String getActionPrevious() {
            return PREFIX + "previous";
        }

        public String getActionQuit() {
            return PREFIX + "quit";
        }

        public String getMetaChangedAction() {
            return PREFIX + "metachanged";
        }

        public String getQueueChangedAction() {
            return PREFIX + "queuechanged";
        }

        public String getPlayStateChangedAction() {
            return PREFIX + "playstatechanged";
        }

        public String getRepeatModeChangedAction() {
            return PREFIX + "repeatmodechanged";
        }

        public String getShuffleModeChangedAction() {
            return PREFIX + "shufflemodechanged";
        }

        public String getMediaStoreChangedAction() {
            return PREFIX + "mediastorechanged";
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public int getStatePlaying() {
            return STATE_PLAYING;
        }

        public int getStatePaused() {
            return STATE_PAUSED;
        }

        public int getShuffleModeShuffle() {
            return SHUFFLE_MODE_SHUFFLE;
        }

        // Loads the current item, paused, into a running service that has not tried it yet.
        public void restoreState() {
            MusicService service = MusicPlayer.INSTANCE.getMusicService();
            // The identity check skips an item that was already opened, even if that open failed,
            // so returning to a screen does not reload it.
            if (service != null && service.getCurrentSong() != null && service.loadedItem != service.getCurrentSong()) {
                service.openCurrent(false);
            }
        }
    }
}
