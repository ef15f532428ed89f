/*
 * One shared instance keeps the playback order. originalQueue holds the list as opened,
 * playingQueue holds the order actually played, and position indexes playingQueue. Screens call
 * play, next, previous and shuffle here; each updates the queue, then asks the attached
 * MusicService to open the current item, or sets pendingStart when no service is attached yet.
 * ServiceBinder starts and binds the service, and attach links it back, playing any pending start.
 * The service reads the current item from here, so the queue must be set before openCurrent runs.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The screens' handle on playback. It keeps the queue, the position in it and the shuffle mode;
 * MusicService plays the current item. A queue opened before the service exists is played as soon
 * as the service is created.
 */
public final class MusicPlayer {
    public static final MusicPlayer INSTANCE = new MusicPlayer();

    /**
     * The order to return to when shuffle is turned off; only play replaces it.
     */
    private final List<MediaItem> originalQueue = new ArrayList<>();
    private final List<MediaItem> playingQueue = new ArrayList<>();
    private int position;
    private int shuffleMode;
    /**
     * Set when a start was requested before any service was attached; attach consumes it.
     */
    private boolean pendingStart;
    private MusicService musicService;
    /**
     * Application context saved by bindToService. Until it is set, play cannot start the service,
     * and playFromUri only handles file Uris.
     */
    private Context context;

    private MusicPlayer() {
    }

    public void play(List<? extends MediaItem> list, int index, boolean startPlaying) {
        // A null or empty list, or an index outside it, leaves the current queue and position
        // untouched.
        if (list == null || list.isEmpty() || index < 0 || index >= list.size()) {
            return;
        }
        originalQueue.clear();
        originalQueue.addAll(list);
        playingQueue.clear();
        playingQueue.addAll(list);
        position = index;
        // With shuffle on, the chosen song moves to the head and the rest are shuffled, so
        // position becomes 0.
        if (shuffleMode == MusicService.SHUFFLE_MODE_SHUFFLE) {
            shuffleKeepingCurrent();
        }
        // Only a start with no service yet is deferred; with a service attached, the start happens
        // just below.
        pendingStart = startPlaying && musicService == null;
        if (musicService != null) {
            musicService.notifyChange(MusicService.ACTIONS.getQueueChangedAction());
            musicService.openCurrent(startPlaying);
        } else if (context != null) {
            // Starting the service leads its onCreate to call attach, which plays the queue if
            // pendingStart is set.
            context.startService(new Intent(context, MusicService.class));
        }
    }

    public void openAndShuffleQueue(List<? extends MediaItem> list, boolean startPlaying) {
        shuffleMode = MusicService.SHUFFLE_MODE_SHUFFLE;
        // shuffleMode is set first, so play moves the randomly chosen song to the head of a
        // shuffled queue. A null or empty list passes 0, and play then does nothing.
        play(list, list == null || list.isEmpty() ? 0 : new Random().nextInt(list.size()), startPlaying);
    }

    public void playFromUri(Uri uri) {
        String path = null;
        // A file Uri's path is used directly. Other Uris are queried for their DATA column through
        // the content resolver.
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
                // A provider that refuses the query leaves nothing to play.
            }
        }
        if (path != null) {
            List<MediaItem> single = new ArrayList<>();
            // Only the title and path are known, so the other values are zero or empty, and the
            // single item plays at once.
            single.add(new MediaItem(0L, new File(path).getName(), 0, 0, 0L, path, 0L, 0L, "", 0L, ""));
            play(single, 0, true);
        }
    }

    // Wraps from the last song to the first.
    public void playNext() {
        if (playingQueue.isEmpty()) {
            return;
        }
        // With 5 songs, position 4 goes to 0.
        position = (position + 1) % playingQueue.size();
        openCurrent();
    }

    // Wraps from the first song to the last.
    public void playPrevious() {
        if (playingQueue.isEmpty()) {
            return;
        }
        // Adding the size first keeps the value non-negative: position 0 with 5 songs gives (0 - 1
        // + 5) % 5 = 4.
        position = (position - 1 + playingQueue.size()) % playingQueue.size();
        openCurrent();
    }

    boolean hasNext() {
        // True unless on the last song. Unlike playNext it does not wrap, which is how completion
        // stops at the end of the queue.
        return position < playingQueue.size() - 1;
    }

    private void openCurrent() {
        if (musicService != null) {
            musicService.openCurrent(true);
        } else {
            pendingStart = true;
        }
    }

    public void stop() {
        pendingStart = false;
        if (musicService != null) {
            musicService.stop();
        }
    }

    public void seekTo(int millis) {
        if (musicService != null) {
            musicService.seek(millis);
        }
    }

    public int getCurrentPosition() {
        return musicService == null ? 0 : musicService.getPosition();
    }

    public int getDuration() {
        return musicService == null ? 0 : musicService.getDuration();
    }

    public boolean isPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    public int getState() {
        return musicService == null ? MusicService.STATE_STOPPED : musicService.getState();
    }

    public MediaItem getCurrentItem() {
        return position < playingQueue.size() ? playingQueue.get(position) : null;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Shuffling moves the current song to the head of a shuffled queue; turning it off puts the
     * queue back in its first order, at the same song.
     */
    public void setShuffleMode(int mode) {
        if (mode == shuffleMode) {
            return;
        }
        shuffleMode = mode;
        MediaItem current = getCurrentItem();
        if (mode == MusicService.SHUFFLE_MODE_SHUFFLE) {
            shuffleKeepingCurrent();
        } else {
            // The service keeps whatever it already loaded; only the queue order and the position
            // change.
            playingQueue.clear();
            playingQueue.addAll(originalQueue);
            // MediaItem does not override equals, so indexOf matches the same object held in
            // originalQueue. If it is not found, position falls back to 0.
            position = Math.max(0, playingQueue.indexOf(current));
        }
        if (musicService != null) {
            musicService.notifyChange(MusicService.ACTIONS.getShuffleModeChangedAction());
        }
    }

    private void shuffleKeepingCurrent() {
        MediaItem current = playingQueue.remove(position);
        Collections.shuffle(playingQueue);
        playingQueue.add(0, current);
        position = 0;
    }

    public MusicService getMusicService() {
        return musicService;
    }

    // Called by the service when it is created and destroyed.
    void attach(MusicService service) {
        // The service calls attach from onCreate and is also attached on binding, so repeating the
        // same service is ignored rather than reopening the song.
        if (musicService == service) {
            return;
        }
        musicService = service;
        // A deferred start plays the current item from the beginning. attach(null) from onDestroy
        // only clears the link.
        if (service != null && pendingStart && getCurrentItem() != null) {
            pendingStart = false;
            service.openCurrent(true);
        }
    }

    public static final class BindingHandle {
        final ContextWrapper wrapper;
        final ServiceConnection connection;

        BindingHandle(ContextWrapper wrapper, ServiceConnection connection) {
            this.wrapper = wrapper;
            this.connection = connection;
        }
    }

    public static final class ServiceBinder {
        private ServiceBinder() {
        }

        /**
         * Starts the service, so it outlives the screens, and binds to it. Returns null when the
         * service cannot be bound.
         */
        public static BindingHandle bindToService(Context context, ServiceConnection callback) {
            // The application context is kept so that the singleton does not hold a screen.
            INSTANCE.context = context.getApplicationContext();
            ContextWrapper wrapper = new ContextWrapper(context);
            wrapper.startService(new Intent(wrapper, MusicService.class));
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // Only the in-process binder is attached, but the caller's callback is told in
                    // every case.
                    if (binder instanceof MusicService.LocalBinder) {
                        INSTANCE.attach(((MusicService.LocalBinder) binder).getService());
                    }
                    callback.onServiceConnected(name, binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    callback.onServiceDisconnected(name);
                }
            };
            if (wrapper.bindService(new Intent(wrapper, MusicService.class), connection, Context.BIND_AUTO_CREATE)) {
                return new BindingHandle(wrapper, connection);
            }
            // The service has already been started even when binding fails.
            return null;
        }

        public static void unbindFromService(BindingHandle handle) {
            if (handle != null) {
                handle.wrapper.unbindService(handle.connection);
            }
        }
    }
}
