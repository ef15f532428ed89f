/*
 * Drives the shared MusicPlayer against a real MusicService with four songs held in
 * MusicMediaStore, checking playback order, shuffle, seeking, handling of the unreadable file, the
 * now-playing screen, the mini player, the song sheet and both notification styles. setUp writes
 * the files and rows, loads them as MediaItems and binds the app to the one service instance, so
 * the player, activities and notification actions all act on that service. Durations are (index +
 * 1) minutes, so the tests can make a song end by advancing the looper clock past its length.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.MusicDialogFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.PlayerFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicService;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.PlayerPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.music.player.data.media.store.loader.AlbumLoader;

/**
 * Music playback on four songs: Alpha, Bravo, Charlie (an empty file no decoder reads) and Delta.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {
    /**
     * MusicPlayer is a single shared instance that outlives each test, so tearDown must reset any
     * mode a test changes.
     */
    private final MusicPlayer player = MusicPlayer.INSTANCE;
    private Application app;
    private ServiceController<MusicService> serviceController;
    private MusicService service;
    private List<MediaItem> songs;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        PlayerPreferences.setInstance(null); // the one a former test's application made
        // Async tasks run at once on the calling thread, so loading finishes before the next line
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MusicMediaStore.class, "media");
        String[] titles = {"Alpha", "Bravo", "Charlie", "Delta"};
        for (int i = 0; i < titles.length; i++) {
            File file = new File(app.getFilesDir(), titles[i] + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Charlie gets an empty file while the others get four bytes, matching the class
                // comment.
                out.write(i == 2 ? new byte[0] : new byte[]{'I', 'D', '3', 4});
            }
            ContentValues row = new ContentValues();
            row.put("_id", i + 1);
            row.put("title", titles[i]);
            row.put("title_key", titles[i].toLowerCase());
            // Alpha lasts 60000 ms, Bravo 120000, Charlie 180000 and Delta 240000.
            row.put("duration", (i + 1) * 60000);
            row.put("_data", file.getPath());
            // Every row shares album id 7, which the album art test registers an image for.
            row.put("album_id", 7);
            row.put("album", "Album");
            row.put("artist_id", 3);
            row.put("artist", "Artist");
            row.put("is_music", 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
            // Charlie gets no media info, so the shadow player has nothing registered for its path
            // and treats it as the unreadable song.
            if (i != 2) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                        new ShadowMediaPlayer.MediaInfo((i + 1) * 60000, 0));
            }
        }
        // The tests rely on indexes 0 to 3 being Alpha, Bravo, Charlie and Delta.
        songs = AlbumLoader.querySongs(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", null, null, "title_key");
        serviceController = Robolectric.buildService(MusicService.class).create();
        service = serviceController.get();
        // Any bind to MusicService gets this service's binder, so callers share the instance the
        // tests inspect and drive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        player.setShuffleMode(MusicService.SHUFFLE_MODE_NONE);
        serviceController.destroy();
    }

    /**
     * Advances the main looper clock by the given time and runs whatever falls due, such as song
     * completion.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheSongAtTheIndex() {
        assertEquals(4, songs.size());
        player.play(songs, 1, true);
        assertEquals("Bravo", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());
        // Bravo at index 1 has (1 + 1) * 60000 = 120000 ms.
        assertEquals(120000, player.getDuration());
    }

    @Test
    public void nextAndPreviousWrapAndTheListEndsPaused() {
        player.play(songs, 3, true);
        // Next from the last song wraps to the first, and previous from the first wraps back to
        // the last.
        player.playNext();
        assertEquals("Alpha", player.getCurrentItem().getTitle());
        player.playPrevious();
        assertEquals("Delta", player.getCurrentItem().getTitle());
        // 240001 ms is just past Delta's 240000, so Delta completes; as the last song it stays
        // current but paused.
        idle(240001);
        assertEquals("Delta", player.getCurrentItem().getTitle());
        assertFalse(player.isPlaying());

        player.play(songs, 0, true);
        // 60001 ms ends Alpha, and completion moves on to Bravo and keeps playing.
        idle(60001);
        assertEquals("Bravo", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void seekMovesThePosition() {
        player.play(songs, 0, true);
        player.seekTo(30000);
        // Running the due tasks lets the seek settle before the position is read.
        idle(0);
        assertEquals(30000, player.getCurrentPosition());
    }

    @Test
    public void shuffleKeepsTheSongAndVisitsAllThenRestoresTheOrder() {
        player.play(songs, 1, true);
        player.setShuffleMode(MusicService.SHUFFLE_MODE_SHUFFLE);
        assertEquals("Bravo", player.getCurrentItem().getTitle());
        Set<String> seen = new HashSet<>();
        // Four steps over four songs must visit each once, so the set reaches size 4 only if
        // shuffle never repeats a song.
        for (int i = 0; i < 4; i++) {
            seen.add(player.getCurrentItem().getTitle());
            player.playNext();
        }
        assertEquals(4, seen.size());
        MediaItem current = player.getCurrentItem();
        player.setShuffleMode(MusicService.SHUFFLE_MODE_NONE);
        assertEquals(current, player.getCurrentItem());
        player.playNext();
        // Leaving shuffle keeps the song and resumes the original order; the modulo wraps Delta's
        // successor to Alpha.
        assertEquals(songs.get((songs.indexOf(current) + 1) % 4), player.getCurrentItem());
    }

    @Test
    public void anUnreadableFileStopsOnItAndNextPlaysOn() {
        player.play(songs, 2, true);
        assertEquals("Charlie", player.getCurrentItem().getTitle());
        assertFalse(player.isPlaying());
        // The failed song stays current but stopped, not skipped.
        assertEquals(MusicService.STATE_STOPPED, player.getState());
        // Next goes from Charlie to Delta and plays normally.
        player.playNext();
        assertEquals("Delta", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void nowPlayingScreenFollowsTheSong() {
        player.play(songs, 0, true);
        MusicViewActivity activity = Robolectric.buildActivity(MusicViewActivity.class).setup().get();
        idle(100);
        TextView title = activity.findViewById(R.id.title);
        ImageView playPause = activity.findViewById(R.id.play_pause);
        assertEquals("Alpha", title.getText().toString());
        // While playing, the button shows the pause icon; the paused check below expects the play
        // icon.
        assertEquals(R.drawable.ic_pause_xplayer, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        idle(100);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_xplayer, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.next).performClick();
        // The title is read only after a longer wait, giving the screen time to show the next
        // song.
        idle(600);
        assertEquals("Bravo", title.getText().toString());
        assertTrue(player.isPlaying());
    }

    @Test
    public void miniPlayerShowsInTheStorageScreenAndFollowsTheSong() {
        // The extras open the storage screen at the files directory, which hosts the mini player
        // frame.
        Intent intent = new Intent(app, StorageActivity.class).putExtra("type", "openlocation")
                .putExtra("open_location", app.getFilesDir().getPath());
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        idle(100);
        player.play(songs, 0, true);
        idle(100);
        PlayerFragment mini = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_Mini_player);
        TextView name = mini.getView().findViewById(R.id.name);
        ImageView button = mini.getView().findViewById(R.id.play_pause);
        assertEquals("Alpha", name.getText().toString());
        // In the mini player, the stop icon marks playing and the play icon marks paused.
        assertEquals(R.drawable.ic_icon_stop, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        idle(100);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_icon_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        player.playNext();
        idle(100);
        assertEquals("Bravo", name.getText().toString());

        // Tapping the mini player's body opens the now-playing screen, while close_audio stops
        // playback.
        mini.getView().findViewById(R.id.frm_views).performClick();
        assertEquals(MusicViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        mini.getView().findViewById(R.id.close_audio).performClick();
        assertEquals(MusicService.STATE_STOPPED, player.getState());
    }

    @Test
    public void songSheetListsTheSongsAndPlaysTheTappedOne() {
        player.play(songs, 0, true);
        MusicViewActivity activity = Robolectric.buildActivity(MusicViewActivity.class).setup().get();
        activity.findViewById(R.id.queue).performClick();
        idle(100);
        MusicDialogFragment sheet = (MusicDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("add_photo_dialog_fragment");
        RecyclerView list = sheet.getRecyclerView();
        assertEquals(4, list.getAdapter().getItemCount());
        // Measuring and laying out gives the list a size, so it creates view holders and the
        // holder for position 3 can be found and tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle(100);
        assertEquals("Delta", player.getCurrentItem().getTitle());
        assertTrue(player.isPlaying());
        // Picking a song also dismisses the sheet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment"));
    }

    @Test
    public void songSheetDismissedBeforeItsSongsLoad() {
        player.play(songs, 0, true);
        MusicViewActivity activity = Robolectric.buildActivity(MusicViewActivity.class).setup().get();
        ArrayList<Runnable> loads = new ArrayList<>();
        // Async work is now collected rather than run, so the test chooses whether the song query
        // runs before or after the sheet goes away.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The query ends before the sheet is dismissed, or starts after.
        for (boolean loadFirst : new boolean[]{true, false}) {
            activity.findViewById(R.id.queue).performClick();
            idle(100);
            MusicDialogFragment sheet = (MusicDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("add_photo_dialog_fragment");
            if (loadFirst) loads.forEach(Runnable::run);
            // The test passes if neither order throws when the query's result arrives.
            sheet.dismiss();
            activity.getSupportFragmentManager().executePendingTransactions();
            if (!loadFirst) loads.forEach(Runnable::run);
            idle(100);
            // Clearing the list keeps one round's tasks from running again in the next.
            loads.clear();
        }
    }

    @Test
    public void notificationShowsTheSongAndItsActionsWork() {
        player.play(songs, 0, true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player posts its notification under id 1 on the playing_notification channel.
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        assertEquals("Alpha", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel("playing_notification"));

        // Action 1 pauses, 2 moves to the next song, 0 to the previous and 3 stops and removes the
        // notification.
        sendAction(notification, 1);
        assertFalse(player.isPlaying());
        // The notification is read again after each action because it is posted anew, as the
        // updated Bravo title shows.
        sendAction(shadowOf(manager).getNotification(1), 2);
        assertEquals("Bravo", player.getCurrentItem().getTitle());
        assertEquals("Bravo", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        sendAction(shadowOf(manager).getNotification(1), 0);
        assertEquals("Alpha", player.getCurrentItem().getTitle());
        sendAction(shadowOf(manager).getNotification(1), 3);
        assertFalse(player.isPlaying());
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void theAlbumArtOfTheMediaStoreReachesBothNotifications() throws InterruptedException {
        for (boolean classic : new boolean[]{false, true}) {
            // The preference is set before a new service is built, and the cached preferences are
            // cleared, so the new service reads the chosen style.
            serviceController.destroy();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("classic_notification", classic).commit();
            PlayerPreferences.setInstance(null);
            serviceController = Robolectric.buildService(MusicService.class).create();
            // Clearing Glide's memory cache makes each round load the art again instead of reusing
            // the previous round's bitmap.
            Glide.get(app).clearMemory();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // This uri ends in album id 7, the album every row belongs to, so the 7 by 7 PNG
            // becomes every song's art.
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/external/audio/albumart/7"),
                    new ByteArrayInputStream(png.toByteArray()));
            player.play(songs, 0, true);
            // The art loads off the main thread, so this polls for up to 300 rounds of about 10 ms
            // each, running looper tasks and sleeping, until the width is 7.
            for (int i = 0; i < 300 && artWidth(classic) != 7; i++) {
                idle(10);
                Thread.sleep(10);
            }
            assertEquals(7, artWidth(classic));
        }
    }

    /**
     * A width of 7 can only come from the registered PNG; classic style is checked by inflating
     * the big custom view and reading its image, the other style through the large icon.
     */
    private int artWidth(boolean classic) {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return (classic ? ((ImageView) notification.bigContentView.apply(app, null).findViewById(R.id.image)).getDrawable()
                : notification.getLargeIcon().loadDrawable(app)).getIntrinsicWidth();
    }

    @Test
    public void classicNotificationUsesTheCustomLayouts() {
        // The service is rebuilt after the preference changes so the new instance reads the
        // classic setting.
        serviceController.destroy();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("classic_notification", true).commit();
        PlayerPreferences.setInstance(null);
        serviceController = Robolectric.buildService(MusicService.class).create();
        player.play(songs, 0, true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification.contentView);
        assertNotNull(notification.bigContentView);
        assertEquals(R.layout.notification_big, notification.bigContentView.getLayoutId());
    }

    // The system hands a notification action's intent to the service it names.
    private void sendAction(Notification notification, int index) {
        // The saved intent is the one the action's PendingIntent wraps, and it must name
        // MusicService before being handed to that service's onStartCommand.
        Intent intent = shadowOf(notification.actions[index].actionIntent).getSavedIntent();
        assertEquals(MusicService.class.getName(), intent.getComponent().getClassName());
        service.onStartCommand(intent, 0, 1);
    }
}
