/*
 * Shows the full-screen player for the song held by the `MusicPlayer` singleton: title, artist,
 * progress, play/pause state, the album cover and a blurred copy of it as the background. The
 * controls call `MusicPlayer` directly. Player events arrive through the `BaseMusicActivity`
 * callbacks and repaint the icon, and the `TickHandler` callback `onUpdate` refreshes the seek
 * bar, times and text. Once the service connects, the launching intent is read once to pick and
 * start a queue from a voice search, a URI, or a playlist, album or artist id. The cover is
 * reloaded whenever the current song id changes, whether from next/previous or from a tick.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.BaseMusicActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.MusicDialogFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;

import app.music.player.data.media.store.loader.AlbumLoader;
import app.music.player.data.media.store.loader.ArtistLoader;
import app.music.player.data.media.store.loader.PlaylistLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that mirrors the global `MusicPlayer` state; it holds no queue of its own and reads the
 * current item again on every refresh.
 */
public final class MusicViewActivity extends BaseMusicActivity implements TickHandler.Callback {

    private ImageView blurBg, cover, shuffleView;

    /**
     * Id of the song whose cover was last requested; `onUpdate` compares it with the player's
     * current item to spot a track change.
     */
    private long currentSongId;
    /**
     * Created with this activity as its callback; started in `onResume` and stopped in `onPause`,
     * so ticks only run while the screen is in front.
     */
    private TickHandler progressTicker;
    private ImageView queue;
    private Toolbar toolbar;
    private TextView artist;
    private TextView title;
    private TextView timeTotal;
    private TextView timePlayed;
    private ImageView playPause;
    private ImageView next;
    private ImageView previous;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before `setContentView` so the inflated layout picks up the dark style.
        setTheme(R.style.AppTheme_Dark);
        setContentView(R.layout.music_play_activity);
        // `setStatusBarColor` and `setNavigationBarColor` exist only from API 21, hence the
        // version check.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // Without this flag, the status and navigation bar colours set below are not applied.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
            window.setNavigationBarColor(getResources().getColor(R.color.black));
            View decorView = window.getDecorView();
            // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps the status icons light on the black bar.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        blurBg = findViewById(R.id.blur_bg);
        cover = findViewById(R.id.cover);
        shuffleView = findViewById(R.id.img_shuffle);
        // Seeds the id before any tick arrives, so the first `onUpdate` for the same song does not
        // load the cover a second time.
        currentSongId = MusicPlayer.INSTANCE.getCurrentItem().getId();
        loadCover(MusicPlayer.INSTANCE.getCurrentItem().getAlbumId());

        progressTicker = new TickHandler(this);
        //获取控件信息
        queue = findViewById(R.id.queue);
        toolbar = findViewById(R.id.toolbar);
        artist = findViewById(R.id.artist);
        seekBar = findViewById(R.id.seekbar);
        timePlayed = findViewById(R.id.time_played);
        timeTotal = findViewById(R.id.time_total);
        title = findViewById(R.id.title);
        playPause = findViewById(R.id.play_pause);
        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);

        queue.setOnClickListener(view -> {
            MusicDialogFragment dialogFragment = new MusicDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "add_photo_dialog_fragment");
        });

        // `findViewById` gives null when the layout has no such view, so the shuffle button is
        // optional.
        if (shuffleView != null) {
            shuffleView.setOnClickListener((view) -> {
                String text = null;
                // Toggles between the two shuffle modes only.
                if (MusicPlayer.INSTANCE.getShuffleMode() == MusicService.SHUFFLE_MODE_NONE) {
                    MusicPlayer.INSTANCE.setShuffleMode(MusicService.SHUFFLE_MODE_SHUFFLE);
                    text = "Shuffle music";
                } else {
                    MusicPlayer.INSTANCE.setShuffleMode(MusicService.SHUFFLE_MODE_NONE);
                    text = "Shuffle cancel";
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            });
        }

        playPause.setOnClickListener((view) -> onPlay());
        if(toolbar != null) toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });
        // The cover is read half a second after the skip, using whatever item is current at that
        // moment rather than one captured at click time.
        previous.setOnClickListener((view) -> {
            MusicPlayer.INSTANCE.playPrevious();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCover(MusicPlayer.INSTANCE.getCurrentItem().getAlbumId());
                }
            }, 500);

        });
        next.setOnClickListener((view) -> {
            MusicPlayer.INSTANCE.playNext();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCover(MusicPlayer.INSTANCE.getCurrentItem().getAlbumId());
                }
            }, 500);

        });

        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Only user drags seek the player; progress set by `onUpdate` also lands here but
                // just falls through to the icon refresh. `onUpdate` is called straight away so
                // the labels follow the finger without waiting for the next tick.
                if (fromUser) {
                    MusicPlayer.INSTANCE.seekTo(position);
                    MusicViewActivity.this.onUpdate(MusicPlayer.INSTANCE.getCurrentPosition(),
                            MusicPlayer.INSTANCE.getDuration());
                }
                MusicViewActivity.this.updatePlayIcon();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressTicker.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressTicker.start();
    }

    @Override
    public void onServiceConnected() {
        // Order matters: UI state is refreshed and the service restored if idle before
        // `handleIntent` asks `MusicPlayer` to start a queue.
        super.onServiceConnected();
        updatePlayIcon();
        checkService();
        updateSong(this, MusicPlayer.INSTANCE.getCurrentItem());
        handleIntent(getIntent());
    }

    /**
     * Any state other than playing or paused, such as a fresh or stopped service, triggers a
     * restore of the saved state.
     */
    private void checkService() {
        int state = MusicPlayer.INSTANCE.getState();
        if ((state != MusicService.Companion.getStatePlaying()) && (state != MusicService.Companion.getStatePaused())) {
            MusicService.Companion.restoreState();
        }
    }

    public final void updateSong(Context context, MediaItem song) {

    }

    /**
     * Reads the launching intent once the service is connected. The search action and the data or
     * mime branches are checked separately, so one intent can match both a search and a URI. Only
     * the mime-type branches look at a position extra, which defaults to 0.
     */
    private final void handleIntent(Intent intent) {
        if (intent == null) {
            return ;
        }
        boolean closeLauncher = false;
        Uri uri = intent.getData();
        String mime = intent.getType();
        String s = intent.getAction();
        // Voice search: results honour the current shuffle mode, either shuffled into a new queue
        // or played from the first song.
        if ((s != null) && "android.media.action.MEDIA_PLAY_FROM_SEARCH".equals(intent.getAction())) {
            SearchResolver searchResolver = SearchResolver.INSTANCE;
            List<MediaItem> songs = searchResolver.search(this, intent.getExtras());

            if (MusicPlayer.INSTANCE.getShuffleMode() == MusicService.Companion.getShuffleModeShuffle()) {
                MusicPlayer.INSTANCE.openAndShuffleQueue(songs, true);
            } else {
                MusicPlayer.INSTANCE.play(songs, 0, true);
            }
            closeLauncher = true ;
        }
        // A non-empty data URI wins over the mime type; the playlist, album and artist branches
        // are reached only when no URI is present.
        if ((uri != null) && (String.valueOf(uri).length() > 0)) {
            MusicPlayer.INSTANCE.playFromUri(uri);
            closeLauncher = true ;
        } else if ("vnd.android.cursor.dir/playlist".equals(mime)) {
            long id = readIdExtra(intent, "playlistId", "playlist");
            // A negative id means neither extra held a usable value; the intent is then left in
            // place because `closeLauncher` stays false.
            if(id >= 0) {
                int position  = intent.getIntExtra("position", 0);
                List<MediaItem> songs = new ArrayList<>(PlaylistLoader.INSTANCE.getPlaylistSongs(this, id));
                MusicPlayer.INSTANCE.play(songs, position, true);
                closeLauncher = true ;
            }
        } else if ("vnd.android.cursor.dir/albums".equals(mime)) {
            long id = readIdExtra(intent, "albumId", "album");
            if(id >= 0) {
                int position  = intent.getIntExtra("position", 0);
                List<MediaItem> songs = AlbumLoader.INSTANCE.getAlbum(this, id).getSongs();
                MusicPlayer.INSTANCE.play(songs, position, true);
                closeLauncher = true ;
            }
        } else if ("vnd.android.cursor.dir/artists".equals(mime)) {
            long id = readIdExtra(intent, "artistId", "artist");
            if(id >= 0) {
                int position  = intent.getIntExtra("position", 0);
                List<MediaItem> songs = ArtistLoader.INSTANCE.getArtist(this, id).getSongs();
                MusicPlayer.INSTANCE.play(songs, position, true);
                closeLauncher = true ;
            }
        }
        // Replacing the handled intent with an empty one keeps a later onServiceConnected from opening
        // the same queue again.
        if(closeLauncher){
            setIntent(new Intent());
        }
    }

    /**
     * Returns the long extra under `idKey`, or, when that is absent or negative, parses the string
     * extra under `nameKey`. For example, with no `albumId` and `album` = "42`, it returns 42. A
     * missing or unparsable string leaves -1.
     */
    private final long readIdExtra(Intent intent, String idKey, String nameKey) {
        long id = intent.getLongExtra(idKey, -1L);
        if (id < 0) {
            String idString = intent.getStringExtra(nameKey);
            if (idString != null) {
                try {
                    id = Long.parseLong(idString);
                } catch (NumberFormatException e) {
                }

            }
        }
        return id;
    }


    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        updatePlayIcon();
        checkService();
        updateSong(this, MusicPlayer.INSTANCE.getCurrentItem());
    }



    protected final void updatePlayIcon() {
        if (!MusicPlayer.INSTANCE.isPlaying()) {
            playPause.setImageResource(R.drawable.ic_play_xplayer);
        } else {
            playPause.setImageResource(R.drawable.ic_pause_xplayer);

        }

    }

    /**
     * The icon is switched before `play()` and after `pause()`, so it shows the new state at once
     * instead of waiting for `onPlayStateChanged`.
     */
    protected final void onPlay() {
        if (!MusicPlayer.INSTANCE.isPlaying()) {
            playPause.setImageResource(R.drawable.ic_pause_xplayer);
            MusicPlayer.INSTANCE.getMusicService().play();
        } else {
            MusicPlayer.INSTANCE.getMusicService().pause();
            playPause.setImageResource(R.drawable.ic_play_xplayer);
        }
    }

    @Override
    public void onUpdate(int pos, int total) {

        // The maximum is set before the progress so the position is not clamped to the previous
        // track's shorter length.
        seekBar.setMax(total);
        seekBar.setProgress(pos);
        String playPausTime = formatTime(pos);
        String totalTime = formatTime(total);
        timePlayed.setText(String.valueOf(playPausTime));
        timeTotal.setText(String.valueOf(totalTime));
        title.setText(MusicPlayer.INSTANCE.getCurrentItem().getTitle());
        artist.setText(MusicPlayer.INSTANCE.getCurrentItem().getArtistName());
        updateSong(this,MusicPlayer.INSTANCE.getCurrentItem());
        // A differing id means the song changed by any route, including automatic advance. The
        // stored id is updated first so later ticks do not schedule more cover loads.
        if (currentSongId != MusicPlayer.INSTANCE.getCurrentItem().getId()) {
            currentSongId = MusicPlayer.INSTANCE.getCurrentItem().getId();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCover(MusicPlayer.INSTANCE.getCurrentItem().getAlbumId());
                }
            }, 500);
        }

    }

    @Override
    public void onShuffleModeChanged() {
        super.onShuffleModeChanged();
        checkService();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        updatePlayIcon();
        checkService();
        updateSong(this, MusicPlayer.INSTANCE.getCurrentItem());
    }

    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
    }

    /**
     * Both views are reset to the default art first, so the old song's cover never stays on screen
     * while the new one loads or if loading fails.
     */
    public final void loadCover(long albumId) {
        cover.setImageResource(R.drawable.audio_cover_def);
        blurBg.setImageResource(R.drawable.audio_bg_def);
        // The first request puts the cover straight into its `ImageView`; the second loads a
        // `Bitmap` so it can be blurred before use as the background.
        com.bumptech.glide.Glide.with(this).load(CoverUrlResolver.INSTANCE.resolve(albumId))
                .placeholder(R.drawable.audio_cover_def)
                .into(cover);

        com.bumptech.glide.Glide.with(this).asBitmap().load(CoverUrlResolver.INSTANCE.resolve(albumId))
                .placeholder(R.drawable.audio_bg_def)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Runs on delivery of the decoded image; a failed blur hands back the
                        // original bitmap, so the background still shows the unblurred cover.
                        Bitmap bitmap = MusicViewActivity.this.blurBitmap(resource);
                        MusicViewActivity.this.getBlurBg().setImageBitmap(bitmap);
                    }
                });
    }

    /**
     * Blurs through a RenderScript intrinsic into a new ARGB_8888 bitmap of the same size and
     * leaves the input untouched.
     */
    public final Bitmap blurBitmap(final Bitmap input) {
        try {
            //Now use RenderScript to Blur the current image
            RenderScript renderScript = RenderScript.create(this.getApplicationContext());
            final Allocation inAlloc = Allocation.createFromBitmap(renderScript, input);
            ScriptIntrinsicBlur Blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            // The intrinsic blur accepts radii above 0 up to 25; 21 gives a strong but valid blur.
            Blur.setRadius(21);
            Blur.setInput(inAlloc);

            Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation outAlloc2 = Allocation.createFromBitmap(renderScript, output);

            // `forEach` writes the blurred pixels into the output allocation, and `copyTo` moves
            // them back into the `Bitmap` before the context is destroyed.
            Blur.forEach(outAlloc2);
            outAlloc2.copyTo(output);
            renderScript.destroy();
            return output;
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Formats milliseconds as mm:ss under an hour and hh:mm:ss from one hour up. Hours below 10
     * and every minute or second below 10 get a leading zero. For example, 65000 gives "01:05" and
     * 3725000 gives "01:02:05".
     */
    public final String formatTime(int mil) {
        int seconds = mil / 1000;
        String time = null;
        int s = seconds % 60;
        int m = seconds / 60 % 60;
        // Hours are not wrapped, so 36000000 ms gives h = 10 and takes the last branch, which
        // yields "10:00:00".
        int h = seconds / 3600;
        if (h == 0) {
            if (m < 0 || m >= 10) {
                if (s < 0 || s >= 10) time = m + ":" + s;
                else time = m + ":0" + s;
            } else {
                if (s < 0 || s >= 10) time = "0" + m + ":" + s;
                else time = "0" + m + ":0" + s;
            }
        } else if (h > 0 && h < 10) {
            if (m < 0 || m >= 10) {
                if (s < 0 || s >= 10) time = "0" + h + ":" + m + ":" + s;
                else time = "0" + h + ":" + m + ":0" + s;
            } else {
                if (s < 0 || s >= 10) time = "0" + h + ":0" + m + ":" + s;
                else time = "0" + h + ":0" + m + ":0" + s;
            }
        } else {
            if (m < 0 || m >= 10) {
                if (s < 0 || s >= 10) time = h + ":" + m + ":" + s;
                else time = h + ":" + m + ":0" + s;
            } else {
                if (s < 0 || s >= 10) time = h + ":0" + m + ":" + s;
                else time = h + ":0" + m + ":0" + s;
            }
        }
        return time;
    }

    /**
     * Accessor used by the Glide target's inner class to reach the background view.
     */
    public final ImageView getBlurBg() {
        return this.blurBg;
    }
}
