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

import h.j.b.c_2;
import unnamed.TickHandler;

/**
 * Mini player bar. TickHandler drives the progress updates, a fling on the bar skips tracks, and
 * tapping the panel opens MusicViewActivity.
 */
public final class PlayerFragment extends HostedFragment implements TickHandler.Callback {
    /**
     * Shared static instance; TimeFormatter holds no state, so one instance serves every fragment.
     */
    public static final TimeFormatter companion = new TimeFormatter(null);
    private FrameLayout framePanel;
    private TextView titleView;
    private TextView artistView;
    private ImageView coverView;
    private ImageView playPauseButton;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private TickHandler controller;

    private static final void onCloseClick(View view) {
        // Playback stops first. The mini player container is then hidden only if
        // DataCollectActivity and its layout are both present; otherwise only playback stops.
        MusicPlayer.INSTANCE.stop();
        if (DataCollectActivity.Companion.getActivity() != null) {
            DataCollectActivity activity = DataCollectActivity.Companion.getActivity();
            c_2.c(activity);
            if (activity.getMiniPlayerLayout() != null) {
                DataCollectActivity activity1 = DataCollectActivity.Companion.getActivity();
                c_2.c(activity1);
                FrameLayout layout1 = activity1.getMiniPlayerLayout();
                c_2.c(layout1);
                layout1.setVisibility(View.GONE);
            }
        }

    }

    private static final void onPlayerClick(PlayerFragment playerFragment, View view) {
        c_2.e(playerFragment, "this$0");
        playerFragment.a2(new Intent(playerFragment.k(), MusicViewActivity.class));
    }

    /**
     * Also attaches the play/pause listener, so it must run after d1 has bound playPauseButton and
     * progressBar.
     */
    private final void setupProgressBar() {
        setupPlayPause();
        ProgressBar progressBar = this.progressBar;
        c_2.c(progressBar);
        progressBar.setProgressTintList(ColorStateList.valueOf(V().getColor(R.color.colorAccent)));
    }

    private final void setupPlayPause() {
        ImageView imageView = this.playPauseButton;
        c_2.c(imageView);
        imageView.setOnClickListener(new PlayPauseListener());
    }

    /**
     * Needs a current item in MusicPlayer. Title, artist and cover are all taken from it.
     */
    private final void updateTrackInfo() {
        TextView textView = this.titleView;
        c_2.c(textView);
        MusicPlayer musicPlayer = MusicPlayer.INSTANCE;
        MediaItem mediaItem = musicPlayer.getCurrentItem();
        c_2.c(mediaItem);
        textView.setText(mediaItem.getTitle());
        TextView textView2 = this.artistView;
        c_2.c(textView2);
        MediaItem mediaItem2 = musicPlayer.getCurrentItem();
        c_2.c(mediaItem2);
        textView2.setText(mediaItem2.getArtist());
        MediaItem mediaItem3 = musicPlayer.getCurrentItem();
        c_2.c(mediaItem3);
        loadCover(mediaItem3.getAlbumId());
    }

    @Override
    public void onLoadStart() {
        updatePlayButton();
    }


    @Override
    public void onUpdate(int currentPosition, int duration) {
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. Setting progress first against an older, shorter max would cut it short.
        ProgressBar progressBar = this.progressBar;
        c_2.c(progressBar);
        progressBar.setMax(duration);
        ProgressBar progressBar2 = this.progressBar;
        c_2.c(progressBar2);
        progressBar2.setProgress(currentPosition);
        TimeFormatter timeFormatter = PlayerFragment.companion;
        timeFormatter.formatTime(currentPosition);
        timeFormatter.formatTime(duration);
        TextView textView = this.titleView;
        c_2.c(textView);
        // Only fill in the track info while the title is still empty or the placeholder
        if (!c_2.a(textView.getText().toString(), "")) {
            TextView textView2 = this.titleView;
            c_2.c(textView2);
            if (!c_2.a(textView2.getText().toString(), "Song Name")) {
                return;
            }
        }
        // Track info is filled only while the title is empty or still shows "Song Name". Later
        // ticks return early instead of reloading the cover on every update.
        TextView textView3 = this.titleView;
        c_2.c(textView3);
        MusicPlayer musicPlayer = MusicPlayer.INSTANCE;
        MediaItem mediaItem = musicPlayer.getCurrentItem();
        c_2.c(mediaItem);
        textView3.setText(mediaItem.getTitle());
        TextView textView4 = this.artistView;
        c_2.c(textView4);
        MediaItem mediaItem2 = musicPlayer.getCurrentItem();
        c_2.c(mediaItem2);
        textView4.setText(mediaItem2.getArtist());
        MediaItem mediaItem3 = musicPlayer.getCurrentItem();
        c_2.c(mediaItem3);
        loadCover(mediaItem3.getAlbumId());
    }

    @Override
    public void L0() {
        super.L0();
    }

    @Override
    public void U0() {
        super.U0();
        // The controller created in E0 is stopped here and started again in Z0, so ticks arrive
        // only between those two calls.
        TickHandler tickHandler = this.controller;
        c_2.c(tickHandler);
        tickHandler.stop();
    }

    @Override
    public void Z0() {
        super.Z0();
        TickHandler tickHandler = this.controller;
        c_2.c(tickHandler);
        tickHandler.start();
    }

    @Override
    public void E0(Bundle savedInstanceState) {
        super.E0(savedInstanceState);
        // Must exist before Z0 and U0 run, since both use it without creating it.
        this.controller = new TickHandler(this);
    }

    @Override
    public View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c_2.e(inflater, "inflater");
        return inflater.inflate(R.layout.music_mini_controller, container, false);
    }

    @Override
    public void d1(View view, Bundle savedInstanceState) {
        c_2.e(view, "view");
        super.d1(view, savedInstanceState);
        this.titleView = (TextView) view.findViewById(R.id.name);
        this.artistView = (TextView) view.findViewById(R.id.artist);
        this.coverView = (ImageView) view.findViewById(R.id.cover);
        this.playPauseButton = (ImageView) view.findViewById(R.id.play_pause);
        this.closeButton = (ImageView) view.findViewById(R.id.close_audio);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        this.framePanel = (FrameLayout) view.findViewById(R.id.frm_views);
        TextView textView = this.titleView;
        c_2.c(textView);
        // Selecting the title lets marquee ellipsizing scroll it when the layout asks for that; an
        // unselected TextView never scrolls.
        textView.setSelected(true);
        ImageView imageView = this.closeButton;
        c_2.c(imageView);
        imageView.setOnClickListener(view1 -> onCloseClick(view1));
        FrameLayout frameLayout = this.framePanel;
        c_2.c(frameLayout);
        frameLayout.setOnClickListener(view1 -> onPlayerClick(this, view1));
        // Touches on the whole bar go to a GestureDetector, so a horizontal fling anywhere on it
        // skips tracks through SwipeListener.
        view.setOnTouchListener(new TouchListener(k()));
        // Listeners and the initial button icon are set only after every view above has been
        // found.
        setupProgressBar();
        updatePlayButton();
    }

    @Override
    public void onItemsSelected() {
        updateTrackInfo();
    }

    /**
     * Loads the cover that CoverUrlResolver gives for albumId into coverView, with audio_cover_def
     * passed alongside.
     */
    public final void loadCover(long albumId) {
        com.bumptech.glide.RequestBuilder<Drawable> request = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(this).q(CoverUrlResolver.INSTANCE.resolve(albumId))
                .W(R.drawable.audio_cover_def);
        ImageView imageView = this.coverView;
        c_2.c(imageView);
        request.into(imageView);
    }

    /**
     * Shows the play icon while not playing and ic_icon_stop while playing, so it must be called
     * again after every play state change.
     */
    protected final void updatePlayButton() {
        if (!MusicPlayer.INSTANCE.isPlaying()) {
            ImageView imageView = this.playPauseButton;
            c_2.c(imageView);
            imageView.setImageResource(R.drawable.ic_icon_play);

        } else {
            ImageView imageView2 = this.playPauseButton;
            c_2.c(imageView2);
            imageView2.setImageResource(R.drawable.ic_icon_stop);
        }
    }

    @Override
    public void onErrorDismissed() {
        updateTrackInfo();
        updatePlayButton();
    }

    /**
     * Has no state; the constructor taking a marker ignores its argument.
     */
    public static final class TimeFormatter {
        private TimeFormatter() {
        }

        public TimeFormatter(h.j.b.a marker) {
            this();
        }

        // Formats milliseconds as mm:ss, or as h:mm:ss once an hour is reached
        public final String formatTime(int millis) {
            StringBuilder str;
            // Integer division drops the leftover milliseconds, so 59999 gives 59 seconds and
            // prints "00:59".
            int totalSeconds = millis / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            // Under an hour, minutes and seconds are each padded to two digits: 65000 ms is 65 s,
            // which gives minutes 1, seconds 5 and "01:05".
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
     * Returns the detector's result for every touch, so whether the touch is consumed depends on
     * what the detector recognises.
     */
    static final class TouchListener implements View.OnTouchListener {
        private GestureDetector detector;

        public TouchListener(Context context) {
            this.detector = new GestureDetector(context, new SwipeListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            c_2.e(v, "v");
            c_2.e(event, "event");
            return this.detector.onTouchEvent(event);
        }
    }
}
