/*
 * Mini player bar that mirrors the shared MusicPlayer singleton: the current item's title, artist
 * and cover, a play or stop icon, and a progress bar. A TickHandler created in onCreate calls
 * onUpdate with position and duration between onResume and onPause. The overrides
 * onPlayStateChanged, onPlayingMetaChanged and onServiceConnected refresh the icon or the track
 * info. View fields are bound in onViewCreated, and every use passes through
 * Objects.requireNonNull, so a callback that arrives before the view exists throws. Close stops
 * playback and hides the host's mini-player frame, tapping the panel opens MusicViewActivity, and
 * horizontal flings go through TouchListener to SwipeListener to change track.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DataCollectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.CoverUrlResolver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.PlayPauseListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.TickHandler;

import java.util.Objects;

public final class PlayerFragment extends HostedFragment implements TickHandler.Callback {
    /**
     * Shared formatter with no state. The null argument only selects the public constructor.
     */
    public static final TimeFormatter timeFormatter = new TimeFormatter(null);
    private FrameLayout framePanel;
    private TextView titleView;
    private TextView artistView;
    private ImageView coverView;
    private ImageView playPauseButton;
    private ImageView closeButton;
    private ProgressBar progressBar;
    /**
     * Source of the onUpdate ticks. It is created in onCreate, started in onResume and stopped in
     * onPause.
     */
    private TickHandler controller;

    /**
     * Static because it uses only the player singleton and the activity held by
     * DataCollectActivity.Companion. If that activity or its mini-player frame is null, playback
     * still stops and nothing is hidden.
     */
    private static final void onCloseClick(View view) {
        MusicPlayer.INSTANCE.stop();
        if (DataCollectActivity.Companion.getActivity() != null) {
            DataCollectActivity activity = DataCollectActivity.Companion.getActivity();
            Objects.requireNonNull(activity);
            if (activity.getMiniPlayerLayout() != null) {
                DataCollectActivity activity1 = DataCollectActivity.Companion.getActivity();
                Objects.requireNonNull(activity1);
                FrameLayout layout1 = activity1.getMiniPlayerLayout();
                Objects.requireNonNull(layout1);
                layout1.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the full player screen. The null check guards only the fragment passed in by the
     * lambda.
     */
    private static final void onPlayerClick(PlayerFragment playerFragment, View view) {
        Objects.requireNonNull(playerFragment, "this$0");
        playerFragment.startActivity(new Intent(playerFragment.getActivity(), MusicViewActivity.class));
    }

    /**
     * Also attaches the play/pause listener, so it must run after onViewCreated has bound playPauseButton and
     * progressBar.
     */
    private final void setupProgressBar() {
        setupPlayPause();
        ProgressBar progressBar = this.progressBar;
        Objects.requireNonNull(progressBar);
        progressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
    }

    private final void setupPlayPause() {
        ImageView imageView = this.playPauseButton;
        Objects.requireNonNull(imageView);
        imageView.setOnClickListener(new PlayPauseListener());
    }

    /**
     * Reads the current item from the singleton for the title, artist and album id. It throws if
     * no item is loaded, because a null from getCurrentItem is rejected.
     */
    private final void updateTrackInfo() {
        TextView textView = this.titleView;
        Objects.requireNonNull(textView);
        MusicPlayer musicPlayer = MusicPlayer.INSTANCE;
        MediaItem mediaItem = musicPlayer.getCurrentItem();
        Objects.requireNonNull(mediaItem);
        textView.setText(mediaItem.getTitle());
        TextView textView2 = this.artistView;
        Objects.requireNonNull(textView2);
        MediaItem mediaItem2 = musicPlayer.getCurrentItem();
        Objects.requireNonNull(mediaItem2);
        textView2.setText(mediaItem2.getArtistName());
        MediaItem mediaItem3 = musicPlayer.getCurrentItem();
        Objects.requireNonNull(mediaItem3);
        loadCover(mediaItem3.getAlbumId());
    }

    @Override
    public void onPlayStateChanged() {
        updatePlayButton();
    }


    @Override
    public void onUpdate(int currentPosition, int duration) {
        ProgressBar progressBar = this.progressBar;
        Objects.requireNonNull(progressBar);
        progressBar.setMax(duration);
        ProgressBar progressBar2 = this.progressBar;
        Objects.requireNonNull(progressBar2);
        progressBar2.setProgress(currentPosition);
        TimeFormatter timeFormatter = PlayerFragment.timeFormatter;
        timeFormatter.formatTime(currentPosition);
        timeFormatter.formatTime(duration);
        TextView textView = this.titleView;
        Objects.requireNonNull(textView);
        // Only fill in the track info while the title is still empty or the placeholder
        if (!Objects.equals(textView.getText().toString(), "")) {
            TextView textView2 = this.titleView;
            Objects.requireNonNull(textView2);
            if (!Objects.equals(textView2.getText().toString(), "Song Name")) {
                return;
            }
        }
        // Filling the info in here covers ticks that start before any metadata callback has set
        // the title. Once a real title is shown, later ticks return early and leave updates to
        // onPlayingMetaChanged.
        TextView textView3 = this.titleView;
        Objects.requireNonNull(textView3);
        MusicPlayer musicPlayer = MusicPlayer.INSTANCE;
        MediaItem mediaItem = musicPlayer.getCurrentItem();
        Objects.requireNonNull(mediaItem);
        textView3.setText(mediaItem.getTitle());
        TextView textView4 = this.artistView;
        Objects.requireNonNull(textView4);
        MediaItem mediaItem2 = musicPlayer.getCurrentItem();
        Objects.requireNonNull(mediaItem2);
        textView4.setText(mediaItem2.getArtistName());
        MediaItem mediaItem3 = musicPlayer.getCurrentItem();
        Objects.requireNonNull(mediaItem3);
        loadCover(mediaItem3.getAlbumId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller created in onCreate is stopped here and started again in onResume, so ticks arrive
        // only between those two calls.
        TickHandler tickHandler = this.controller;
        // Throws if onCreate has not run, since the controller is never created anywhere else.
        Objects.requireNonNull(tickHandler);
        tickHandler.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        TickHandler tickHandler = this.controller;
        Objects.requireNonNull(tickHandler);
        tickHandler.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onResume and onPause run, since both use it without creating it.
        this.controller = new TickHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.requireNonNull(inflater, "inflater");
        return inflater.inflate(R.layout.music_mini_controller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Objects.requireNonNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.titleView = (TextView) view.findViewById(R.id.name);
        this.artistView = (TextView) view.findViewById(R.id.artist);
        this.coverView = (ImageView) view.findViewById(R.id.cover);
        this.playPauseButton = (ImageView) view.findViewById(R.id.play_pause);
        this.closeButton = (ImageView) view.findViewById(R.id.close_audio);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        this.framePanel = (FrameLayout) view.findViewById(R.id.frm_views);
        TextView textView = this.titleView;
        Objects.requireNonNull(textView);
        // A TextView must be selected for marquee scrolling to run, so long titles can scroll if
        // the layout enables that.
        textView.setSelected(true);
        ImageView imageView = this.closeButton;
        Objects.requireNonNull(imageView);
        imageView.setOnClickListener(view1 -> onCloseClick(view1));
        FrameLayout frameLayout = this.framePanel;
        Objects.requireNonNull(frameLayout);
        // Tapping anywhere on the frame panel opens the full player, while the close button
        // handles its own click.
        frameLayout.setOnClickListener(view1 -> onPlayerClick(this, view1));
        // Touches on the root view feed a GestureDetector, and flings on it become next or
        // previous track.
        view.setOnTouchListener(new TouchListener(getActivity()));
        // Must follow the view lookups above, because it sets the play/pause listener and tints
        // the bar. updatePlayButton then matches the icon to the current play state.
        setupProgressBar();
        updatePlayButton();
    }

    @Override
    public void onPlayingMetaChanged() {
        updateTrackInfo();
    }

    /**
     * Glide loads the cover that CoverUrlResolver gives for albumId into coverView. The default
     * cover drawable shows while the load is in progress.
     */
    public final void loadCover(long albumId) {
        com.bumptech.glide.RequestBuilder<Drawable> request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(this).load(CoverUrlResolver.INSTANCE.resolve(albumId))
                .placeholder(R.drawable.audio_cover_def);
        ImageView imageView = this.coverView;
        Objects.requireNonNull(imageView);
        request.into(imageView);
    }

    protected final void updatePlayButton() {
        // The play icon is shown whenever the singleton reports it is not playing, and the stop
        // icon while it plays.
        if (!MusicPlayer.INSTANCE.isPlaying()) {
            ImageView imageView = this.playPauseButton;
            Objects.requireNonNull(imageView);
            imageView.setImageResource(R.drawable.ic_icon_play);

        } else {
            ImageView imageView2 = this.playPauseButton;
            Objects.requireNonNull(imageView2);
            imageView2.setImageResource(R.drawable.ic_icon_stop);
        }
    }

    /**
     * Once the service connects, the current item and play state are pulled at once instead of
     * waiting for the next callback.
     */
    @Override
    public void onServiceConnected() {
        updateTrackInfo();
        updatePlayButton();
    }

    public static final class TimeFormatter {
        private TimeFormatter() {
        }

        public TimeFormatter(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        // Formats milliseconds as mm:ss, or as h:mm:ss once an hour is reached
        public final String formatTime(int millis) {
            StringBuilder str;
            // Integer division truncates. For example, 75500 ms gives 75 s, which is 1 min 15 s
            // and prints as "01:15".
            int totalSeconds = millis / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            // Under an hour, minutes and seconds below 10 each get a leading zero. For example,
            // 605000 ms gives 10 min 5 s and prints as "10:05".
            if (hours == 0) {
                if (minutes >= 0 && minutes < 10) {
                    if (seconds < 0 || seconds >= 10) {
                        str = new StringBuilder();
                        str.append('0');
                        str.append(minutes);
                        str.append(':');
                    } else {
                        str = new StringBuilder();
                        str.append('0');
                        str.append(minutes);
                        str.append(":0");
                    }
                } else if (seconds < 0 || seconds >= 10) {
                    str = new StringBuilder();
                    str.append(minutes);
                    str.append(':');
                } else {
                    str = new StringBuilder();
                    str.append(minutes);
                    str.append(":0");
                }
                str.append(seconds);
                return str.toString();
            } else if (hours > 0 && hours < 10) {
                if (minutes >= 0 && minutes < 10) {
                    if (seconds >= 0 && seconds < 10) {
                        return "0" + hours + ":0" + minutes + ":0" + seconds;
                    }
                    str = new StringBuilder();
                    str.append('0');
                    str.append(hours);
                    str.append(":0");
                    str.append(minutes);
                    str.append(':');
                } else {
                    if (seconds < 0 || seconds >= 10) {
                        return "0" + hours + ":" + minutes + ":" + seconds;
                    }
                    str = new StringBuilder();
                    str.append('0');
                    str.append(hours);
                    str.append(':');
                    str.append(minutes);
                    str.append(":0");
                }
                str.append(seconds);
                return str.toString();
            } else {
                if (minutes >= 0 && minutes < 10) {
                    if (seconds < 0 || seconds >= 10) {
                        str = new StringBuilder();
                        str.append(hours);
                        str.append(":0");
                        str.append(minutes);
                        str.append(':');
                    } else {
                        str = new StringBuilder();
                        str.append(hours);
                        str.append(":0");
                        str.append(minutes);
                        str.append(":0");
                    }
                } else if (seconds < 0 || seconds >= 10) {
                    str = new StringBuilder();
                    str.append(hours);
                    str.append(':');
                    str.append(minutes);
                    str.append(':');
                } else {
                    str = new StringBuilder();
                    str.append(hours);
                    str.append(':');
                    str.append(minutes);
                    str.append(":0");
                }
                str.append(seconds);
                return str.toString();
            }
        }
    }

    /**
     * Forwards every touch to a GestureDetector built with a SwipeListener and returns whatever
     * the detector reports.
     */
    static final class TouchListener implements View.OnTouchListener {
        private GestureDetector detector;

        public TouchListener(Context context) {
            this.detector = new GestureDetector(context, new SwipeListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Objects.requireNonNull(v, "v");
            Objects.requireNonNull(event, "event");
            return this.detector.onTouchEvent(event);
        }
    }
}
