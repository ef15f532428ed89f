/*
 * Robolectric tests of VideoPlayerActivity started the way the file screens start it. After
 * building the activity, the test plays the system's part: it hands the TextureView's listener a
 * SurfaceTexture, which lets playback begin. Playback runs off the main thread, so runUntil
 * advances the main looper in small steps with short real sleeps until a visible sign appears.
 * Those signs are the "/ 00:01" duration text, a title, the window's keep-screen-on flag, the
 * orientation, or AppUtils' static mute fields. The surface is destroyed after each test, so no
 * player outlives its test.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.VideoPlayerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The video player as the file screens start it: a Gson list of MediaItem and an index. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TextureView texture;
    private SurfaceTexture surfaceTexture;
    private ActivityController<VideoPlayerActivity> controller;

    /** The system's part when the screen goes: the surface is destroyed, which releases the player. */
    @After
    public void destroySurface() {
        // The null check covers tests that fail or finish before any player was opened.
        if (texture != null) texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(surfaceTexture);
    }

    private File copyClip(String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        // Every clip is a copy of the one-second test resource, saved under the given name in the
        // app's files directory.
        try (InputStream in = getClass().getResourceAsStream("/video/clip.mp4");
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    /** As StorageActivity, SearchActivity and the transfer screens start the player. */
    private VideoPlayerActivity open(int position, File... files) {
        List<MediaItem> items = new ArrayList<>();
        for (File file : files) {
            // Each item claims 3,900,000 ms, which is 1 h 05 min and shows as "01:05:00" in the
            // playlist. The real clip lasts one second, so a time text ending "/ 00:01" proves the
            // file itself was read.
            items.add(new MediaItem(0L, file.getName(), 64, 48, 3_900_000L, file.getPath(), 0L, file.length(), "", 0L, "mp4"));
        }
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_position", position);
        intent.putExtra("video_gotoNext", true);
        // The list travels as Gson JSON, and "video_position" picks the item to start with.
        intent.putExtra("video_list", new Gson().toJson(items));
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        // The system's part: the texture view's surface becomes available.
        texture = activity.findViewById(R.id.texture);
        surfaceTexture = new SurfaceTexture(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 64, 48);
        return activity;
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms looper time and 5 ms real sleep: about 30 s and 15 s before
        // the assert fails.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first for a TextView whose whole text equals the given string, so partial
     * matches do not count.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The tests read this flag as the sign that playback is running: it is set while a video plays
     * and cleared when it pauses.
     */
    private static boolean keepsScreenOn(VideoPlayerActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void playsTheListFromItsIndexAndSwitchesVideos() throws Exception {
        VideoPlayerActivity activity = open(1, copyClip("first.mp4"), copyClip("second.mp4"), copyClip("third.mp4"));
        View root = activity.getWindow().getDecorView();
        // Position 1 of three starts the second clip, and its title drops the ".mp4".
        assertEquals("second", text(root, R.id.title));
        // ExoPlayer's extractors read the clip: its one second shows as the duration.
        runUntil(() -> text(root, R.id.time).endsWith("/ 00:01"));

        // Next wraps from the last item to the first, and previous wraps from the first back to
        // the last.
        root.findViewById(R.id.next_button).performClick();
        assertEquals("third", text(root, R.id.title));
        root.findViewById(R.id.next_button).performClick();
        assertEquals("first", text(root, R.id.title));
        root.findViewById(R.id.previous_button).performClick();
        assertEquals("third", text(root, R.id.title));

        root.findViewById(R.id.playlist_button).performClick();
        RecyclerView playlist = root.findViewById(R.id.playlist);
        // The playlist is measured and laid out at 600×800 by hand, so the RecyclerView creates
        // its three rows before they are counted and tapped.
        playlist.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        playlist.layout(0, 0, 600, 800);
        assertEquals(3, playlist.getChildCount());
        assertTrue(showsText(playlist.getChildAt(0), "01:05:00"));
        playlist.getChildAt(1).performClick();
        assertEquals("second", text(root, R.id.title));
        runUntil(() -> text(root, R.id.time).endsWith("/ 00:01"));
        // Tapping the item that is already playing does not restart it; it shows the "is playing"
        // message instead.
        playlist.getChildAt(1).performClick();
        runUntil(() -> showsText(root, activity.getString(R.string.theVideoIsPlaying)));
    }

    @Test
    public void muteRotateLockAndShare() throws Exception {
        File clip = copyClip("clip.mp4");
        VideoPlayerActivity activity = open(0, clip);
        View root = activity.getWindow().getDecorView();
        runUntil(() -> text(root, R.id.time).endsWith("/ 00:01"));

        // The first tap mutes and sets muteChoice to -1; the second tap sets it to 1.
        root.findViewById(R.id.mute_button).performClick();
        assertTrue(AppUtils.isMuted);
        assertEquals(-1, AppUtils.muteChoice);
        root.findViewById(R.id.mute_button).performClick();
        assertEquals(1, AppUtils.muteChoice);

        root.findViewById(R.id.rotate_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("Landscape", text(root, R.id.rotate_label));

        // Locking fixes portrait, and unlocking hands orientation back to the sensor.
        root.findViewById(R.id.lock_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(activity.getString(R.string.unlockScreenOrientation), root.findViewById(R.id.lock_button).getContentDescription());
        root.findViewById(R.id.lock_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        root.findViewById(R.id.share_button).performClick();
        // Sharing first scans the clip with MediaScannerConnection, whose paths Robolectric
        // records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));
    }

    @Test
    public void aVideoPlaysWithoutPictureInPicture() throws Exception {
        VideoPlayerActivity activity = open(0, copyClip("clip.mp4"));
        runUntil(() -> keepsScreenOn(activity));
        assertFalse(activity.isInPictureInPictureMode());
    }

    @Test
    public void aRefusedAudioFocusLeavesTheVideoUnstarted() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the next focus request fails. The test waits until that request is made, then
        // allows more time, and the screen-on flag must stay clear because playback never starts.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        VideoPlayerActivity activity = open(0, copyClip("clip.mp4"));
        runUntil(() -> shadowOf(audio).getLastAudioFocusRequest() != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(keepsScreenOn(activity));
    }

    @Test
    public void thePipButtonEntersPictureInPictureWhoseActionsDriveThePlayer() throws Exception {
        VideoPlayerActivity activity = open(0, copyClip("clip.mp4"));
        View root = activity.getWindow().getDecorView();
        runUntil(() -> keepsScreenOn(activity));
        // The user asks for picture-in-picture; the system then reports the mode.
        root.findViewById(R.id.pip_button).performClick();
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true);
        assertEquals(View.VISIBLE, root.findViewById(R.id.pbInPiP_videoProgress).getVisibility());

        // PiP action 2 pauses the player, which clears the screen-on flag; action 1 plays again.
        activity.sendBroadcast(new Intent("media_control").putExtra("PiP_action", 2));
        runUntil(() -> !keepsScreenOn(activity));
        activity.sendBroadcast(new Intent("media_control").putExtra("PiP_action", 1));
        runUntil(() -> keepsScreenOn(activity));

        activity.onPictureInPictureModeChanged(false);
        assertEquals(View.GONE, root.findViewById(R.id.pbInPiP_videoProgress).getVisibility());
    }

    @Test
    public void aNewerPlayerEndsTheOneInPictureInPictureWhichThenLeavesIt() throws Exception {
        VideoPlayerActivity first = open(0, copyClip("clip.mp4"));
        // The second open overwrites the texture fields, so the first player's surface is kept
        // here and destroyed by hand at the end.
        TextureView firstTexture = texture;
        SurfaceTexture firstSurface = surfaceTexture;
        first.findViewById(R.id.pip_button).performClick();
        first.onPictureInPictureModeChanged(true);
        open(0, copyClip("other.mp4"));
        assertTrue(first.isFinishing());
        first.onPictureInPictureModeChanged(false);
        firstTexture.getSurfaceTextureListener().onSurfaceTextureDestroyed(firstSurface);
    }

    @Test
    public void backClosesThePlayerAfterTheScreenWasStoppedAndStarted() throws Exception {
        VideoPlayerActivity activity = open(0, copyClip("clip.mp4"));
        runUntil(() -> keepsScreenOn(activity));
        // A full stop-and-restart cycle of the lifecycle runs before back is pressed.
        controller.pause().stop().restart().start().resume();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aViewIntentPlaysItsFile() throws Exception {
        File clip = copyClip("shared clip.mp4");
        // A file URI with a space in its name; the title is taken from the file name without its
        // extension.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip));
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        texture = activity.findViewById(R.id.texture);
        surfaceTexture = new SurfaceTexture(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 64, 48);
        View root = activity.getWindow().getDecorView();
        assertEquals("shared clip", text(root, R.id.title));
        runUntil(() -> text(root, R.id.time).endsWith("/ 00:01"));
    }

    @Test
    public void anUnreadableFileShowsTheLoadError() throws Exception {
        File broken = new File(context.getFilesDir(), "broken.mp4");
        try (OutputStream out = new FileOutputStream(broken)) {
            // Bytes that no extractor recognises, so loading must end in the failure message.
            out.write("this is not a video".getBytes());
        }
        VideoPlayerActivity activity = open(0, broken);
        View root = activity.getWindow().getDecorView();
        runUntil(() -> showsText(root, activity.getString(R.string.failedToLoadThisVideo)));
    }
}
