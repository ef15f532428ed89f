/*
 * Plays local videos full screen with a playlist, orientation handling and picture-in-picture.
 * onCreate reads either a Gson-encoded MediaItem list or a single VIEW URI resolved to a file
 * path. initViews then builds an ExoVideoPlayer or IjkVideoPlayer, attaches it to the
 * TextureVideoView and binds the item at currentIndex. onAttachedToWindow records cutout bits in
 * layoutFlags and creates the observers and the rotation listener that feed applyOrientationMode,
 * which calls setFullscreen and, through it, updateVideoLayout. In picture-in-picture,
 * RemoteActions broadcast "media_control" intents to a receiver, and a static weak reference lets
 * a newly started instance finish an older one.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.IconCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.BasePlayerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.BaseVideoPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.DisplayTypes;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.ExoVideoPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.IjkVideoPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.ListenerUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.SnackbarUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.TextureVideoView;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.UriPathResolver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.VideoController;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.WindowUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen.AutoRotateObserver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen.DisplayCutoutHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen.NotchSettingObserver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.screen.RotationListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends BasePlayerActivity {
    /**
     * Set in onCreate to the most recently created instance; being static, it is shared by every
     * instance in the process.
     */
    public static VideoPlayerActivity instance;
    /**
     * Last rotation the rotation listener reported while the video size was known. It seeds the
     * RotationListener, is what the listener restores while the size is still unknown, and picks
     * the landscape mode that setPlaying uses.
     */
    private int savedRotationMode = 1;
    /**
     * Static, so the status bar height is read only while it is still 0, in attachBaseContext;
     * setFullscreen uses it as the top inset when no cutout bit is set.
     */
    private static int statusBarHeight;
    /**
     * Top safe inset of the display cutout, measured in onAttachedToWindow; updateVideoLayout
     * applies it as child padding.
     */
    private int safeInsetTop;
    private static int navigationBarHeight;
    /**
     * Filled from the platform navigation_bar_height dimension in updateVideoLayout mode 8, and
     * stays 0 if that resource is missing.
     */
    private int navBarInset;
    // Bit set: 1 = cutout present, 8/0x10 = observer states, 0x80 = fullscreen, 0x100 = stopped
    private int layoutFlags;
    private TextureVideoView playerView;
    /**
     * Titles for the picture-in-picture RemoteActions; these four are loaded only on API 26 and
     * above.
     */
    private String pauseLabel;
    private String playLabel;
    private String forwardLabel;
    private String rewindLabel;
    /**
     * The decor view's handler, taken in onAttachedToWindow and null until then, so anything
     * posting to it must run after attach.
     */
    private Handler handler;
    private RotationListener rotationListener;
    private AutoRotateObserver autoRotateObserver;
    private NotchSettingObserver notchSettingObserver;
    /**
     * Index of the playing item in videoList; onNext and onPrevious wrap it at both ends, and the
     * adapter uses it to mark the selected row.
     */
    private int currentIndex = 0;
    private String lockOrientationLabel;
    private String unlockOrientationLabel;
    /**
     * Holds ActivityInfo screen-orientation values: 0 landscape, 1 portrait and 8 reverse
     * landscape, as onConfigurationChanged maps them from the display rotation; updateVideoLayout
     * switches on it.
     */
    private int orientationMode = 1;
    /**
     * Exists only while in picture-in-picture: created on entry, then stopped and nulled on exit.
     */
    private PlaybackProgressTracker progressTracker;
    /**
     * Set and cleared by the adapter's attach and detach callbacks; while it is null,
     * updateListSelection does nothing.
     */
    private RecyclerView recyclerView;
    @SuppressLint("NewApi")
    private PictureInPictureParams.Builder pipParamsBuilder;
    private View.OnLayoutChangeListener layoutChangeListener;
    /**
     * Looked up only on API 26 and above, so it stays null on older versions.
     */
    private ProgressBar pipProgressBar;
    private String videoListJson;
    /**
     * Playlist as parsed from the intent; it may be null after parsing, which initViews replaces
     * with an empty list.
     */
    private List<MediaItem> videoList;
    /**
     * Video size from onSizeChanged; both fields are 0 until the player reports a size, and the
     * rotation listener ignores rotations while both are 0.
     */
    private int videoWidth;
    private int videoHeight;

    private String watchingLabel;
    private Uri intentUri;
    /**
     * The player that receives commands; initViews sets it and onPlayerAttached replaces it when
     * the view attaches another player.
     */
    private VideoController playerController;
    private String videoPath;
    @SuppressLint("NewApi")
    private BroadcastReceiver mediaControlReceiver;
    /**
     * Sentinel payloads, compared by identity in onBindViewHolder, so a row gets a partial rebind
     * instead of a full one.
     */
    private static final Object selectionPayload = new Object();
    private static final Object positionPayload = new Object();
    /**
     * Toggled by the lock button; true while the requested orientation is pinned to the rotation
     * at the moment of locking.
     */
    private boolean screenLocked = false;
    public  int progressMax = 100;
    /**
     * -1 means not yet measured; getScreenLongSide fills these once and never recomputes them.
     */
    private int cachedLongSide = -1;
    private int cachedShortSide = -1;
    boolean pendingDismiss = false;

    /**
     * Posted 2.5 seconds after each handled rotation and removed in onDestroy; it forwards to
     * scheduleHideControls.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleHideControls(false);
        }
    };

    // Reacts to a rotation reported by the rotation listener.
    private void applyOrientationMode(int rotation) {
        // Decides, for each reported rotation, whether to change orientationMode and the
        // fullscreen state. Paths that return change nothing more; paths that break out of the
        // labelled block reach the re-post code at its end. Example: in portrait (1) with
        // auto-rotate on, the player unlocked and bits 0x20 and 0x40 clear, rotation 0 sets
        // orientationMode to 0 and enters fullscreen, while rotation 1 returns at once.
        int mode = orientationMode;
        updateControls:
        {
            // Mode 1 is handled entirely inside this branch. Modes other than 0, 1 and 8 skip
            // straight to re-posting, so only 0 and 8 reach the shared code below.
            if (mode != 0) {
                if (mode == 1) {
                    // With auto-rotate off or the player locked, portrait ignores every rotation.
                    if ((layoutFlags & 0x10) != 0 && !playerView.isLocked()) {
                        if ((layoutFlags & 0x20) != 0) {
                            if ((rotation != 1) == playerView.isFullscreen()) {
                                return;
                            }
                            // With bit 0x20 set, a rotation that would change the fullscreen state
                            // only re-posts the hide runnable; setFullscreen is not called.
                            break updateControls;
                        }
                        if ((layoutFlags & 0x40) != 0) {
                            boolean fullscreen = rotation != 1;
                            if (fullscreen == playerView.isFullscreen()) {
                                return;
                            }
                            setFullscreen(fullscreen);
                            break updateControls;
                        }
                        if (rotation == 1) {
                            return;
                        }
                        orientationMode = rotation;
                        setFullscreen(true);
                        break updateControls;
                    }
                    return;
                }
                if (mode != 8) {
                    break updateControls;
                }
            }

            // From landscape (0) or reverse landscape (8), a repeated rotation is ignored. A turn
            // back to portrait is ignored when the player is locked or auto-rotate is off, and
            // only re-posts when bits 0x10 and 0x20 are both set. Otherwise orientationMode takes
            // the new rotation.
            if (mode == rotation) {
                return;
            }

            if (playerView.isLocked()) {
                if (rotation == 1) {
                    return;
                }
            } else if ((layoutFlags & 0x10) != 0) {
                if ((layoutFlags & 0x20) != 0 && rotation == 1) {
                    break updateControls;
                }
            } else if (rotation == 1) {
                return;
            }

            orientationMode = rotation;
            boolean targetFullscreen = rotation != 1;
            if (targetFullscreen == playerView.isFullscreen()) {
                // The fullscreen state already matches the target. With a cutout, and unless bits
                // 2 and 8 are both set, setFullscreen is rerun so the padding follows the new
                // side; otherwise only the visible controls are refreshed.
                if ((layoutFlags & 1) != 0 && ((layoutFlags & 2) == 0 || (layoutFlags & 8) == 0)) {
                    setFullscreen(targetFullscreen);
                    return;
                }
                if (playerView.isControlsVisible()) {
                    playerView.setControlsVisible(true, false);
                }
                return;
            }
            setFullscreen(targetFullscreen);
        }

        // Reached only through a break. The hide runnable is removed before it is posted again, so
        // at most one is pending.
        this.scheduleHideControls(true);
        this.handler.removeCallbacks(this.hideControlsRunnable);
        this.handler.postDelayed(this.hideControlsRunnable, 2500L);
    }

    /**
     * Builds one picture-in-picture button whose PendingIntent broadcasts "media_control" with the
     * PiP_action extra set to action. Each button passes its own request code, because
     * PendingIntents that differ only in extras count as the same one, and every button would then
     * send the same action.
     */
    @TargetApi(26)
    private RemoteAction createPipAction(int iconRes, String title, int action, int requestCode) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode,
                (new Intent("media_control")).putExtra("PiP_action", action), 0);
        Icon icon = IconCompat.createWithResource(this, iconRes).toIcon();
        return new RemoteAction(icon, title, title, pendingIntent);
    }

    /**
     * Drops the text from the last dot on: "clip.part1.mp4" gives "clip.part1", a name without a
     * dot comes back unchanged, and ".nomedia" gives an empty string.
     */
    public static String stripExtension(String fileName) {
        int lastSeparatorIndex = fileName.lastIndexOf(".");
        if (lastSeparatorIndex != -1) {
            fileName = fileName.substring(0, lastSeparatorIndex);
        }
        return fileName;
    }


    /**
     * Returns the physical display height, including areas behind system bars, through
     * getRealSize. It falls back to getDisplayHeight only when the SDK check fails or no
     * WindowManager is available.
     */
    @TargetApi(17)
    public static int getRealScreenHeight(Context context) {
        int height;
        if (Build.VERSION.SDK_INT >= 14) {
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Point point = new Point();
                windowManager.getDefaultDisplay().getRealSize(point);
                height = point.y;
                return height;
            }
        }

        height = getDisplayHeight(context);
        return height;
    }

    /**
     * Width counterpart of getRealScreenHeight, with the same fallback, here to getDisplayWidth.
     */
    @TargetApi(17)
    public static int getRealScreenWidth(Context context) {
        int width;
        if (Build.VERSION.SDK_INT >= 14) {
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Point point = new Point();
                windowManager.getDefaultDisplay().getRealSize(point);
                width = point.x;
                return width;
            }
        }

        width = getDisplayWidth(context);
        return width;
    }
    /**
     * Height from the resources' DisplayMetrics, which can be smaller than the real size because
     * system decorations may be excluded.
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
    /**
     * Fills videoList, currentIndex and gotoNextEnabled from the intent. A VIEW intent without the
     * video_list extra yields a list built from the resolved URI, or an empty list when there is
     * no data URI. A VIEW intent with the extra leaves videoList untouched. Any other action
     * parses the extra with Gson, which returns null for a null string. The method always returns
     * true.
     */
    private boolean readIntentData() {
        videoListJson = getIntent().getStringExtra("video_list");
        if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
            if (videoListJson == null) {
                this.intentUri = this.getIntent().getData();
                videoList = new ArrayList<>();
                if (this.intentUri != null) {
                    // Path resolution uses the KitKat resolver from API 19 up and the legacy one
                    // below it.
                    if (Build.VERSION.SDK_INT < 19) {
                        videoPath = UriPathResolver.getPathLegacy(this, this.intentUri);
                    } else {
                        videoPath = UriPathResolver.getPathKitKat(this, this.intentUri);
                    }

                    // Only the name and path are known for a bare URI, so size, duration and the
                    // other numeric fields are 0 and the strings are empty.
                    MediaItem fileName = new MediaItem(0L, new File(videoPath).getName(), 0, 0, 0L, videoPath, 0L, 0L, "", 0L, "");

                    videoList.add(fileName);
                    videoList.add(fileName);
                }
            }
        } else {
            videoList = new ArrayList<>();
            currentIndex = getIntent().getIntExtra("video_position", 0);
            gotoNextEnabled = getIntent().getBooleanExtra("video_gotoNext", false);
            Gson gson = new Gson();
            Type type = new TypeToken<List<MediaItem>>() {
            }.getType();
            videoList = gson.fromJson(videoListJson, type);
        }
        return true;
    }

    /**
     * Must run after setContentView and readIntentData. It looks up the views, creates the player
     * and wires the mute, rotate, share and lock buttons. It then installs the playlist adapter,
     * binds the current item and registers the player, navigation and view listeners.
     */
    private void initViews(Bundle savedState) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 26) {
                this.pipProgressBar = (ProgressBar) this.findViewById(R.id.pbInPiP_videoProgress);
            }
        }

        playerView = this.findViewById(R.id.videoview);
        BaseVideoPlayer player;
        // AppUtils.isJellyBean chooses the player implementation; either way the player is
        // attached to the view and kept as playerController.
        if (AppUtils.isJellyBean()) {
            player = new ExoVideoPlayer(this);
        } else {
            player = new IjkVideoPlayer(this);
        }
        playerController = player;
        player.attachView(this.playerView);
        this.playerView.setVideoPlayer(player);

        hideBottomControls();
        playerView.muteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Muting records muteChoice -1 and mutes the player; unmuting records 1 and calls
                // selectTrack(1). AppUtils.isMuted is static, so the choice carries over to later
                // players in the process.
                if (playerController != null) {
                    if (!AppUtils.isMuted) {
                        playerView.muteIcon.setImageResource(R.drawable.ic_mute_on);
                        AppUtils.isMuted = true;
                        AppUtils.muteChoice = -1;
                        playerController.setMuted(true);
                    } else {
                        playerView.muteIcon.setImageResource(R.drawable.ic_mute_off);
                        AppUtils.isMuted = false;
                        AppUtils.muteChoice = 1;
                        playerController.selectTrack(1);
                    }
                }
            }
        });

        playerView.rotateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Picks the next requested orientation from the current display rotation. Rotation
                // 0 asks for sensor landscape and mode 0; rotation 90 asks for sensor portrait and
                // mode 1; rotation 270 asks for sensor portrait with the auto-rotate label.
                // Rotation 180 changes nothing.
                int rotation = getWindowManager().getDefaultDisplay().getOrientation();
                if (rotation == Surface.ROTATION_0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    orientationMode = 0;
                    playerView.rotateIcon.setImageResource(R.drawable.ic_rotation_landscape);
                    playerView.rotateLabel.setText("Landscape");
                } else if (rotation == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    orientationMode = 1;
                    playerView.rotateIcon.setImageResource(R.drawable.ic_rotation_portrait);
                    playerView.rotateLabel.setText("Portrait");
                } else if (rotation == Surface.ROTATION_270) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    playerView.rotateIcon.setImageResource(R.drawable.ic_rotation);
                    playerView.rotateLabel.setText("Auto Rotate");
                    orientationMode = 1;
                }
            }
        });
        playerView.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Runs the media scanner on the current file's path, so the completion callback
                // receives a content URI to put in the SEND intent.
                final String share = videoList.get(currentIndex).getPath();
                final String app_url = "Hey Check out, File Manager :https://play.google.com/store/apps/details?id=" + getPackageName();
                MediaScannerConnection.scanFile(VideoPlayerActivity.this, new String[]{share}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String str, Uri uri) {

                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        intent.putExtra("android.intent.extra.TEXT", app_url);
                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen
                        // app read the shared stream.
                        intent.addFlags(1);
                        VideoPlayerActivity.this.startActivity(Intent.createChooser(intent, "Share With"));
                    }
                });
            }
        });
        playerView.lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlocking hands the orientation back to the sensor. Locking pins the orientation
                // that matches the current rotation of 0, 90 or 270; at 180 the request is left
                // unchanged.
                if (screenLocked) {
                    screenLocked = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    screenLocked = true;
                    int rotation = getWindowManager().getDefaultDisplay().getOrientation();
                    if (rotation == Surface.ROTATION_0) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (rotation == Surface.ROTATION_90) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (rotation == Surface.ROTATION_270) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }

                // The view's lock state follows whether the button's content description equals
                // lockTag, not the screenLocked field.
                playerView.setLocked(playerView.lockTag.contentEquals(v.getContentDescription()));
            }
        });
        if (videoList == null) {
            videoList = new ArrayList<>();
        }

        // The playlist adapter and the skip buttons are enabled only when the list has at least
        // one item.
        if (videoList.size() > 0) {
            playerView.setPlayListAdapter(new VideoListAdapter());
            playerView.setCanSkipToPrevious(true);
            playerView.setCanSkipToNext(true);
        }

        // On a fresh start with a nonzero index, row 0 and the new row are refreshed; this takes
        // effect only if the list view is already attached.
        if (savedState == null) {
            int index = this.currentIndex;
            if (index != 0) {
                this.updateListSelection(0, index, true);
            }
        }

        if (videoList != null && videoList.size() > 0) {
            this.bindMediaItem(videoList.get(this.currentIndex));
        }

        player.addVideoListener(new VideoController.VideoListener() {
            @Override
            public void onStart() {
                ListenerUtils.removeListener(this);
            }

            @Override
            @SuppressLint({"SourceLockedOrientationActivity"})
            public void onSizeChanged(int width, int height) {
                VideoPlayerActivity.this.videoWidth = width;
                VideoPlayerActivity.this.videoHeight = height;
            }

            @Override
            public void onPlaying() {
                MediaItem vinfo = videoList.get(currentIndex);
                if (videoWidth == 0 && videoHeight == 0) {
                    videoWidth = playerController.getDuration();
                    videoHeight = playerController.getBufferedDuration();
                }

                // In picture-in-picture the actions become 14 (8|4|2): rewind, pause and an
                // enabled forward. The progress tracker is restarted too.
                if (Build.VERSION.SDK_INT >= 26 && VideoPlayerActivity.this.isInPictureInPictureMode()) {
                    VideoPlayerActivity.this.updatePipActions(14);
                    if (VideoPlayerActivity.this.progressTracker != null) {
                        VideoPlayerActivity.this.progressTracker.start();
                    }
                }

            }

            @Override
            public void onBufferingChanged(boolean buffering) {
                ListenerUtils.addListener(this, buffering);
            }

            @Override
            public void onDurationChanged(int max) {
                // Keeps the picture-in-picture progress bar's maximum equal to the duration;
                // setMax is skipped when the value is unchanged.
                if (Build.VERSION.SDK_INT >= 26 && VideoPlayerActivity.this.pipProgressBar.getMax() != max) {
                    VideoPlayerActivity.this.pipProgressBar.setMax(max);
                }

            }

            @Override
            public void onStopped() {
                // 13 (8|4|1) gives rewind, play and an enabled forward. In state 5 with no next
                // item, 9 (8|1) shows forward greyed out and disabled.
                if (Build.VERSION.SDK_INT >= 26 && VideoPlayerActivity.this.isInPictureInPictureMode()) {
                    int actions = 13;
                    if (VideoPlayerActivity.this.playerController.getPlaybackState() == 5 && !VideoPlayerActivity.this.playerView.isNextEnabled()) {
                        actions = 9;
                    }

                    VideoPlayerActivity.this.updatePipActions(actions);
                }

            }
        });

        player.setNavigationListener(new BaseVideoPlayer.PlayerNavigationListener() {


            @Override
            public void onNext() {
                if (videoList == null) {
                    videoList = new ArrayList<MediaItem>();
                }
                int previousIndex = currentIndex;

                // Wraps to the first item after the last: with three items, index 2 goes to 0.
                if (previousIndex == videoList.size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex ++;
                }

                bindMediaItem(videoList.get(currentIndex));
                updateListSelection(previousIndex, currentIndex, true);
            }

            @Override
            public void onPrevious() {
                if (videoList == null) {
                    videoList = new ArrayList<MediaItem>();
                }

                int previousIndex = currentIndex;
                // Wraps from the first item to the last. On an empty list the index becomes -1 and
                // only the toast runs.
                if (previousIndex == 0) {
                    currentIndex = videoList.size() - 1;
                } else  {
                    currentIndex = currentIndex - 1;
                }
                if (videoList != null && videoList.size() > 0) {
                    if (currentIndex >= 0) {

                        bindMediaItem(videoList.get(currentIndex));
                        updateListSelection(previousIndex, currentIndex, true);
                    }
                }else {
                    Toast.makeText(VideoPlayerActivity.this,"Now Playing Last Video ",Toast.LENGTH_SHORT).show();
                }
            }
        });


        playerView.setEventListener(new TextureVideoView.VideoEventListener() {
            @Override
            public void onPlayerAttached(BaseVideoPlayer attachedPlayer) {
                playerController = attachedPlayer;
            }

            @Override
            public void onFileChanged(File file) {
            }

            @Override
            public void onPlaybackStateChanged(int oldState, int newState, boolean fromUser) {
                // States 3 and 5 enter fullscreen and state 1 leaves it. States 4 and 6 first call
                // scheduleHideControls, then fall through to the same fullscreen step. State 2
                // requests picture-in-picture.
                switch(newState) {
                    case 1:
                        VideoPlayerActivity.this.setPlaying(false);
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= 26) {
                            try {
                                if (VideoPlayerActivity.this.pipParamsBuilder == null) {
                                    VideoPlayerActivity.this.pipParamsBuilder = new PictureInPictureParams.Builder();
                                }

                                // Tries the video's own aspect ratio first. If building or
                                // entering with that ratio throws, for example because the
                                // platform rejects the ratio, it retries without a ratio; any
                                // further failure is only logged.
                                Rational rational = new Rational(VideoPlayerActivity.this.videoWidth, VideoPlayerActivity.this.videoHeight);

                                try {
                                    VideoPlayerActivity.this.enterPictureInPictureMode(VideoPlayerActivity.this.pipParamsBuilder.setAspectRatio(rational).build());
                                } catch (Exception ratioError) {
                                    VideoPlayerActivity.this.enterPictureInPictureMode(VideoPlayerActivity.this.pipParamsBuilder.build());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 4:
                    case 6:
                        VideoPlayerActivity.this.scheduleHideControls(false);
                        // falls through
                    case 3:
                    case 5:
                        VideoPlayerActivity.this.setPlaying(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClosed() {
                VideoPlayerActivity.this.finish();
            }

            @Override
            public void onFinished() {
                VideoPlayerActivity.this.finish();
            }
        });
        this.playerView.setOpCallback(new TextureVideoView.OpCallback()  {
            @Override
            public Class<? extends Activity> getActivityClass() {
                return VideoPlayerActivity.this.getClass();
            }

            @Override
            public Window getWindow() {
                return VideoPlayerActivity.this.getWindow();
            }
        });
    }

    private void hideBottomControls() {
        this.playerView.controlsView.setVisibility(View.GONE);
    }

    /**
     * Rebinds the old and new rows with both payloads, so only their selection state changes. It
     * scrolls only when the new row lies outside the visible range. For a staggered grid, the
     * first visible position is the minimum across spans and the last is the maximum: with first
     * positions [4, 5], moving to row 2 scrolls.
     */
    private void updateListSelection(int oldPosition, int newPosition, boolean scrollToNew) {
        RecyclerView view = this.recyclerView;
        if (view == null) {
            return;
        }

        RecyclerView.Adapter adapter = view.getAdapter();
        adapter.notifyItemChanged(oldPosition, positionPayload);
        adapter.notifyItemChanged(oldPosition, selectionPayload);
        adapter.notifyItemChanged(newPosition, positionPayload);
        adapter.notifyItemChanged(newPosition, selectionPayload);
        if (scrollToNew) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                if (linearManager.findFirstVisibleItemPosition() > newPosition || linearManager.findLastVisibleItemPosition() < newPosition) {
                    linearManager.scrollToPosition(newPosition);
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager gridManager = (StaggeredGridLayoutManager) layoutManager;
                int[] positions = gridManager.findFirstVisibleItemPositions(null);
                int firstVisible = Integer.MAX_VALUE;

                for (int position : positions) {
                    firstVisible = Math.min(firstVisible, position);
                }

                if (firstVisible > newPosition) {
                    gridManager.scrollToPosition(newPosition);
                    return;
                }

                positions = gridManager.findLastVisibleItemPositions(null);
                int lastVisible = 0;

                for (int position : positions) {
                    lastVisible = Math.max(lastVisible, position);
                }

                if (lastVisible < newPosition) {
                    gridManager.scrollToPosition(newPosition);
                }
            }
        }

    }

    // Controls are not hidden automatically.
    private void scheduleHideControls(boolean show) {

    }

    /**
     * Sizes the view and pads its children for the current mode. In picture-in-picture, landscape
     * and reverse landscape the view fills its parent (-1 is MATCH_PARENT). In portrait it fills
     * when fullscreen and otherwise takes a 16:9 box: a width of 1080 gives a height of (int)(1080
     * / 16 * 9 + 0.5) = 608.
     */
    private void updateVideoLayout() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26 && this.isInPictureInPictureMode()) {
            this.setVideoSize(-1, -1);
        } else {
            switch(this.orientationMode) {
                case 0:
                    this.setVideoSize(-1, -1);
                    // With bits 2 and 8 both set, no cutout padding is applied. Otherwise, when a
                    // cutout exists, safeInsetTop goes into the first two padding arguments.
                    if ((this.layoutFlags & 2) != 0 && (this.layoutFlags & 8) != 0) {
                        int childCount = this.playerView.getChildCount();

                        for (int i = 0; i < childCount; ++i) {
                            SnackbarUtils.applyPadding(this.playerView.getChildAt(i), 0, 0, 0, 0);
                        }
                    } else if ((this.layoutFlags & 1) != 0) {
                        int childCount = this.playerView.getChildCount();

                        for (int i = 0; i < childCount; ++i) {
                            SnackbarUtils.applyPadding(this.playerView.getChildAt(i), this.safeInsetTop, this.safeInsetTop, 0, 0);
                        }
                    }
                    break;
                case 1:
                    boolean fullscreen = this.playerView.isFullscreen();
                    // setFullscreen calls this before it rewrites bit 0x80, so the bit still holds
                    // the previous state here. A mismatch therefore means the state is changing,
                    // and the change is animated with ChangeBounds when bit 0x40 is set.
                    if (sdk >= 19 && (this.layoutFlags & 0x40) != 0 && fullscreen != ((this.layoutFlags & 0x80) != 0)) {
                        TransitionManager.beginDelayedTransition(this.playerView, new ChangeBounds());
                    }

                    if (fullscreen) {
                        this.setVideoSize(-1, -1);
                        if ((this.layoutFlags & 1) != 0) {
                            int childCount = this.playerView.getChildCount();

                            for (int i = 0; i < childCount; ++i) {
                                SnackbarUtils.applyPadding(this.playerView.getChildAt(i), 0, this.safeInsetTop, 0, 0);
                            }
                        }
                    } else {
                        // getScreenLongSide supplies the width; see that method for which screen
                        // dimension it returns.
                        int width = this.getScreenLongSide();
                        this.setVideoSize(width, (int)((float)width / 16.0F * 9.0F + 0.5F));
                        if ((this.layoutFlags & 1) != 0) {
                            int childCount = this.playerView.getChildCount();

                            for (int i = 0; i < childCount; ++i) {
                                SnackbarUtils.applyPadding(this.playerView.getChildAt(i), 0, 0, 0, 0);
                            }
                        }
                    }
                    break;
                case 8:
                    this.setVideoSize(-1, -1);
                    if ((this.layoutFlags & 2) != 0 && (this.layoutFlags & 8) != 0) {
                        int childCount = this.playerView.getChildCount();

                        for (int i = 0; i < childCount; ++i) {
                            SnackbarUtils.applyPadding(this.playerView.getChildAt(i), 0, 0, 0, 0);
                        }
                    } else if ((this.layoutFlags & 1) != 0) {
                        // Reverse landscape pads with the navigation bar height, read from the
                        // platform dimension each time, and with the cutout inset.
                        Resources resources = this.getResources();
                        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                        if (identifier > 0) {
                            this.navBarInset = resources.getDimensionPixelSize(identifier);
                        }

                        int childCount = this.playerView.getChildCount();

                        for (int i = 0; i < childCount; ++i) {
                            SnackbarUtils.applyPadding(this.playerView.getChildAt(i), this.navBarInset, this.safeInsetTop, 0, 0);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * autoRotateObserver must already exist, since it is created in onAttachedToWindow. The rotation
     * listener is enabled after the observer starts and disabled before it stops.
     */
    private void setOrientationSensorsEnabled(boolean enabled) {
        if (enabled) {
            this.autoRotateObserver.start();
            if (this.rotationListener != null) {
                this.rotationListener.setEnabled(true);
            }
        } else {
            if (this.rotationListener != null) {
                this.rotationListener.setEnabled(false);
            }
            this.autoRotateObserver.stop();
        }

    }

    /**
     * Disables the swipe-back gesture while fullscreen and re-applies the immersive flags in both
     * states. The inset given to the view is 0 unless fullscreen. In fullscreen it is
     * statusBarHeight without a cutout, navigationBarHeight with one, and 0 when both the cutout
     * bit and 0x40 are set.
     */
    private void setFullscreen(boolean fullscreen) {
        this.getSwipeBackLayout().setGestureEnabled(!fullscreen);
        this.setImmersiveMode(true);
        TextureVideoView view = this.playerView;
        int topInset;
        if (fullscreen) {
            if ((this.layoutFlags & 1) == 0 || (this.layoutFlags & 0x40) == 0) {
                topInset = (this.layoutFlags & 1) == 0 ? statusBarHeight : navigationBarHeight;
            } else {
                topInset = 0;
            }
        } else {
            topInset = 0;
        }

        view.setFullscreenMode(fullscreen, topInset);
        if (this.playerView.isControlsVisible()) {
            this.playerView.setControlsVisible(true, false);
        }

        // Runs before bit 0x80 is rewritten, because updateVideoLayout compares against the old
        // value to detect a change.
        this.updateVideoLayout();
        this.layoutFlags = this.layoutFlags & ~0x80 | (fullscreen ? 0x80 : 0);
    }

    /**
     * Acts only when the fullscreen state differs from playing. Unless bit 0x40 is set, it first
     * picks orientationMode: when playing, savedRotationMode if that is not portrait, else
     * landscape 0; when not playing, portrait 1. Example: a saved 8 makes playback go fullscreen
     * in reverse landscape.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    private void setPlaying(boolean playing) {
        if (this.playerView.isFullscreen() != playing) {
            if ((this.layoutFlags & 0x40) == 0) {
                int mode;
                if (playing) {
                    if (this.savedRotationMode == 1) {
                        mode = 0;
                    } else {
                        mode = this.savedRotationMode;
                    }
                } else {
                    mode = 1;
                }

                this.orientationMode = mode;
            }

            this.setFullscreen(playing);
        }
    }

    /**
     * Loads the item's path into the player and shows the file name without its extension as the
     * title: "/sdcard/Movies/trip.mp4" gives "trip". Does nothing when the player or the item is
     * null.
     */
    private void bindMediaItem(MediaItem item) {
        if (this.playerController != null && item != null) {
            this.playerController.setSourcePath(item.getPath());
        }

        if (this.playerController != null && item != null) {
            TextureVideoView view = this.playerView;
            if (view != null) {
                view.setTitle(stripExtension((new File(item.getPath())).getName()));
            }
        }

    }

    private void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = this.playerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.playerView.setLayoutParams(layoutParams);
    }

    /**
     * Immersive mode first clears the visibility listener, so a restoring listener set by the
     * other branch cannot undo the change. It makes the status bar transparent or translucent
     * depending on API level. It then sets LAYOUT_STABLE (256) and LAYOUT_FULLSCREEN (1024) and
     * clears HIDE_NAVIGATION, FULLSCREEN, LAYOUT_HIDE_NAVIGATION and IMMERSIVE_STICKY (0x1206).
     * Below API 19 the window fullscreen flag is used instead.
     */
    @SuppressLint({"ObsoleteSdkInt", "NewApi", "InlinedApi"})
    private void setImmersiveMode(boolean immersive) {
        Window window = this.getWindow();
        if (immersive) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 19) {
                View decorView = window.getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(null);
                if (sdk >= 21) {
                    WindowUtils.setStatusBarColor(window, 0);
                } else {
                    WindowUtils.setTranslucentStatus(window, true);
                }

                decorView.setSystemUiVisibility((decorView.getSystemUiVisibility() | 256 | 1024) & ~0x1206);
            } else {
                WindowUtils.setFullscreen(window, true);
            }
        } else {
            WindowUtils.setFullscreen(window, false);
            if (Build.VERSION.SDK_INT >= 19) {
                final View decorView = window.getDecorView();
                final int visibility = decorView.getSystemUiVisibility();
                // Restores the saved system UI flags whenever the system changes them.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int newVisibility) {
                        if (newVisibility != visibility) {
                            decorView.setSystemUiVisibility(visibility);
                        }

                    }
                });
            }
        }

    }

    /**
     * Builds at most three buttons from flag bits. Bit 8 adds rewind; bit 1 adds play, or else bit
     * 2 adds pause. Forward is always added: enabled when bit 4 is set, greyed out and disabled
     * otherwise. Example: 13 gives rewind, play, forward. Relies on pipParamsBuilder, which is
     * created when playback state 2 requests picture-in-picture.
     */
    @TargetApi(26)
    private void updatePipActions(int actionFlags) {
        List<RemoteAction> actions = new LinkedList<>();
        if ((actionFlags & 8) != 0) {
            actions.add(this.createPipAction(R.drawable.ic_fast_rewind_white_24dp, this.rewindLabel, 8, 4));
        }

        if ((actionFlags & 1) != 0) {
            actions.add(this.createPipAction( R.drawable.ic_play_xplayer, this.playLabel, 1, 1));
        } else if ((actionFlags & 2) != 0) {
            actions.add(this.createPipAction( R.drawable.ic_pause_xplayer, this.pauseLabel, 2, 2));
        }

        RemoteAction forwardAction;
        if ((actionFlags & 4) != 0) {
            forwardAction = this.createPipAction( R.drawable.ic_fast_forward_white_24dp, this.forwardLabel, 4, 3);
        } else {
            forwardAction = this.createPipAction(R.drawable.ic_fast_forward_lightgray_24dp, this.forwardLabel, 4, 3);
            forwardAction.setEnabled(false);
        }

        actions.add(forwardAction);
        this.pipParamsBuilder.setActions(actions);
        this.setPictureInPictureParams(this.pipParamsBuilder.build());
    }


    /**
     * Measures once and caches the result. In portrait it returns the real width. Otherwise the
     * two real sides are ordered so that width holds the smaller one, which is returned, while the
     * larger goes to cachedShortSide. On a 2340 by 1080 landscape display the result is 1080 and
     * cachedShortSide is 2340. The second check inside the lock keeps two callers from both
     * measuring.
     */
    public int getScreenLongSide() {
        if (this.cachedLongSide == -1) {
            synchronized(this) {
                if (this.cachedLongSide == -1) {
                    int width = getRealScreenWidth(this);
                    if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        int height = getRealScreenHeight(this);
                        if (width > height) {
                            int shorter = height;
                            height = width;
                            width = shorter;
                        }

                        this.cachedShortSide = height;
                    }

                    this.cachedLongSide = width;
                }
            }
        }

        return this.cachedLongSide;
    }

    /**
     * The strings are read after super.attachBaseContext because resources are reachable only once
     * the base context is set.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        this.lockOrientationLabel = this.getString(R.string.lockScreenOrientation);
        this.unlockOrientationLabel = this.getString(R.string.unlockScreenOrientation);
        this.watchingLabel = this.getString(R.string.watching);
        if (Build.VERSION.SDK_INT >= 26) {
            this.playLabel = this.getString(R.string.play);
            this.pauseLabel = this.getString(R.string.pause);
            this.forwardLabel = this.getString(R.string.fastForward);
            this.rewindLabel = this.getString(R.string.fastRewind);
        }

        if (statusBarHeight == 0) {
            statusBarHeight = WindowUtils.getStatusBarHeight(this);
        }

    }

    /**
     * Returns the playlist to the caller: result code 1 with the single item under "video", or 2
     * with the whole list under "videos". An empty or null list sets no result. From API 26 it
     * calls finishAndRemoveTask, which also removes the activity's task.
     */
    @Override
    public void finish() {
        if (videoList != null && videoList.size() > 0) {
           if (videoList.size() == 1) {
                setResult(1, new Intent().putExtra("video", videoList.get(0)));
            } else {
               setResult(2, new Intent().putExtra("videos", (Serializable) videoList));
            }
        }


        if (Build.VERSION.SDK_INT >= 26) {
            this.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Runs once the window is attached, because root window insets are available only then. It
     * sets bit 1 for a cutout, plus bit 2 or 4 from the DisplayTypes checks, records safeInsetTop
     * and lets content extend into the cutout. It then applies the current fullscreen state and
     * creates the notch observer (only when bit 2 or 4 is set), the auto-rotate observer and the
     * rotation listener, and enables them.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                this.layoutFlags |= 1;
                if (DisplayTypes.isHuawei()) {
                    this.layoutFlags |= 2;
                } else if (DisplayTypes.isXiaomi()) {
                    this.layoutFlags |= 4;
                }

                this.safeInsetTop = displayCutout.getSafeInsetTop();
                DisplayCutoutHelper.setShortEdgesMode(window, true);
            }
        } else if (DisplayTypes.isHuawei()) {
            if (DisplayCutoutHelper.hasNotch(this)) {
                // 3 sets bits 1 and 2 together.
                this.layoutFlags |= 3;
                this.safeInsetTop = DisplayCutoutHelper.getNotchSize(this)[1];
                DisplayCutoutHelper.setNotchFullscreen(window, true);
            }
        } else if (DisplayTypes.isVivo()) {
            if (DisplayCutoutHelper.hasStatusCutout(this)) {
                this.layoutFlags |= 1;
                this.safeInsetTop = DisplayCutoutHelper.getStatusCutoutSize()[1];
            }
        } else if (DisplayTypes.isOppo()) {
            if (DisplayCutoutHelper.hasTopCutout(this)) {
                this.layoutFlags |= 1;
                this.safeInsetTop = DisplayCutoutHelper.getTopCutoutHeight(this);
            }
        } else if (DisplayTypes.isXiaomi() && DisplayCutoutHelper.hasDisplayCutout()) {
            // 5 sets bits 1 and 4 together.
            this.layoutFlags |= 5;
            this.safeInsetTop = DisplayCutoutHelper.getCutoutHeight(this);
            DisplayCutoutHelper.setCutoutFullscreen(window, true);
        }

        if (AppUtils.isLayoutRtl(decorView)) {
            this.getSwipeBackLayout().setEnabledEdges(2);
        }

        this.setFullscreen(this.playerView.isFullscreen());
        // The handler must be taken before the observers below are created, because they receive
        // it.
        this.handler = decorView.getHandler();
        boolean hasFlag2;
        if ((this.layoutFlags & 2) != 0) {
            hasFlag2 = true;
        } else {
            hasFlag2 = false;
        }

        boolean hasFlag4;
        if ((this.layoutFlags & 4) != 0) {
            hasFlag4 = true;
        } else {
            hasFlag4 = false;
        }

        if (hasFlag2 || hasFlag4) {
            this.notchSettingObserver = new NotchSettingObserver(this.handler, this, hasFlag2, hasFlag4) {
                @Override
                public void onNotchHiddenChanged(boolean oldState, boolean newState) {
                    int oldFlags = VideoPlayerActivity.this.layoutFlags;
                    // Copies the observer's new state into bit 8 and re-lays out only when the
                    // flags actually changed.
                    VideoPlayerActivity.this.layoutFlags = (newState ? 8 : 0) | VideoPlayerActivity.this.layoutFlags & ~8;
                    if (VideoPlayerActivity.this.layoutFlags != oldFlags) {
                        VideoPlayerActivity.this.updateVideoLayout();
                    }

                }
            };
            this.notchSettingObserver.enable();
        }

        this.autoRotateObserver = new AutoRotateObserver(this.handler, this) {
            @Override
            public void onAutoRotateChanged(boolean oldState, boolean newState) {
                // Mirrors the auto-rotate setting into bit 0x10, which applyOrientationMode
                // checks before reacting to rotation in mode 1.
                VideoPlayerActivity.this.layoutFlags = (newState ? 16 : 0) | VideoPlayerActivity.this.layoutFlags & ~0x10;
            }
        };
        this.rotationListener = new RotationListener(this, this.savedRotationMode) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation 9 is ignored. Until the player reports a video size, the listener is
                // told to restore savedRotationMode instead of the activity reacting to the
                // rotation.
                if (rotation != 9) {
                    if (videoWidth != 0 || videoHeight != 0) {
                        savedRotationMode = rotation;
                        applyOrientationMode(rotation);
                    } else {
                        rotationListener.restoreOrientation(savedRotationMode);
                    }
                }

            }
        };
        this.setOrientationSensorsEnabled(true);
    }

    boolean gotoNextEnabled = false;
    /**
     * Both branches reset the static mute state (isMuted false, muteChoice -2). When playback is
     * complete they return without finishing; otherwise they pause, hide the controls and finish.
     */
    @Override
    public void onBackPressed() {
        if (gotoNextEnabled == false) {
            AppUtils.isMuted = false;
            AppUtils.muteChoice = -2;
            if (playerView.isPlaybackComplete())
                return;
            if (playerController != null) {
                playerController.pause(true);
            }

            if (playerView != null) {
                playerView.controlsView.setVisibility(View.GONE);
            }
            finish();
        } else {
            AppUtils.muteChoice = -2;
            AppUtils.isMuted = false;
            if (playerView.isPlaybackComplete())
                return;
            if (playerController != null) {
                playerController.pause(true);
            }

            if (playerView != null) {
                playerView.controlsView.setVisibility(View.GONE);
            }
            finish();
        }
    }

    /**
     * Re-derives orientationMode from the display rotation: 0 gives portrait 1, 90 gives landscape
     * 0 and 270 gives reverse landscape 8, while 180 keeps the previous mode. The view is then
     * laid out again.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        if (rotation == Surface.ROTATION_0) {
            orientationMode = 1;
        } else if (rotation == Surface.ROTATION_90) {
            orientationMode = 0;
        } else if (rotation == Surface.ROTATION_270) {
            orientationMode = 8;
        }
        updateVideoLayout();
    }

    /**
     * readIntentData always returns true, so the setup branch always runs. The layout must be set
     * before initViews looks up views. The display width is stored in AppUtils.retryCount.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (this.readIntentData()) {
            this.setContentView(R.layout.activity_video_player);
            instance = this;
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            AppUtils.retryCount = point.x;
            this.initViews(savedState);
        } else {
            Activity host = this.getHostActivity();
            if (host == null) {
                Toast.makeText(this, R.string.cannotPlayThisVideo, Toast.LENGTH_LONG).show();
            } else {
                SnackbarUtils.showSnackbar(host.getWindow().getDecorView(), R.string.cannotPlayThisVideo, 0);
            }

            this.finish();
        }
    }


    /**
     * Points at the instance that is in picture-in-picture. It is set on entry and cleared on
     * exit, in onDestroy, or by a newer instance's onStart.
     */
    private static WeakReference<VideoPlayerActivity> activityRef;
    /**
     * Clears the shared reference only when it points at this instance, so a newer instance's
     * entry survives. It also drops any pending hide runnable; removeCallbacks with a null token
     * removes every posting of it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeakReference<VideoPlayerActivity> reference = activityRef;
        if (reference != null && reference.get() == this) {
            activityRef.clear();
            activityRef = null;
        }

        Handler mainHandler = this.handler;
        if (mainHandler != null) {
            mainHandler.removeCallbacks(this.hideControlsRunnable, null);
        }
    }

    /**
     * Replaces the current intent and rebinds. For a VIEW intent, the adapter is adjusted from the
     * current list size when a video_list extra was read at creation; the list is then replaced by
     * one item built from the new URI, and with no URI it stays empty and nothing is bound. For
     * any other action the existing list and index are kept, and the adapter and skip buttons are
     * enabled only for more than one item.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        boolean hasPlaylist = true;
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        }

        MediaItem item;
        if ("android.intent.action.VIEW".equals(this.getIntent().getAction())) {
            if (videoListJson != null) {
                if (videoList.size() > 1) {
                    hasPlaylist = true;
                } else {
                    hasPlaylist = false;
                }
                TextureVideoView.PlayListAdapter adapter = this.playerView.getPlayListAdapter();
                // An existing adapter is released and then set again, and a new one is created
                // only when none exists. With one item or fewer the adapter is removed.
                if (hasPlaylist && adapter != null) {
                    adapter.release();
                }

                this.playerView.setPlayListAdapter((TextureVideoView.PlayListAdapter) (hasPlaylist ? (adapter == null ? new VideoListAdapter() : adapter) : null));
                this.playerView.setCanSkipToPrevious(hasPlaylist);
                this.playerView.setCanSkipToNext(hasPlaylist);
            }
            this.intentUri = this.getIntent().getData();
            this.videoList = new ArrayList<>();
            if (this.intentUri == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= 19) {
                this.videoPath = UriPathResolver.getPathKitKat(this, this.intentUri);

            } else {
                this.videoPath = UriPathResolver.getPathLegacy(this, this.intentUri);
            }

            item = new MediaItem(0L, new File(videoPath).getName(), 0, 0, 0L, videoPath, 0L, 0L, "", 0L, "");

            this.videoList.add(item);
            this.currentIndex = 0;
            if (this.videoList != null && this.videoList.size() > 0) {
                item = this.videoList.get(this.currentIndex);
            } else {
                return;
            }
        } else {

            item = this.videoList.get(this.currentIndex);

            if (videoList.size() > 1) {
                hasPlaylist = true;
            } else {
                hasPlaylist = false;
            }
            TextureVideoView.PlayListAdapter adapter = this.playerView.getPlayListAdapter();
            if (hasPlaylist && adapter != null) {
                adapter.release();
            }

            this.playerView.setPlayListAdapter((TextureVideoView.PlayListAdapter) (hasPlaylist ? (adapter == null ? new VideoListAdapter() : adapter) : null));
            this.playerView.setCanSkipToPrevious(hasPlaylist);
            this.playerView.setCanSkipToNext(hasPlaylist);
            if (item == null) {
                return;
            }
        }

        this.bindMediaItem(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerController != null) {
            playerController.pause(true);
        }
    }
    /**
     * On entry it sets the actions, registers the receiver and publishes this instance in
     * activityRef. It then turns off notch and rotation sensing, shows the progress bar, starts
     * the tracker and tracks layout changes to keep the aspect ratio current. On exit it undoes
     * these steps.
     */
    @TargetApi(26)
    @Override
    @SuppressLint("SwitchIntDef")
    public void onPictureInPictureModeChanged(boolean inPip) {
        super.onPictureInPictureModeChanged(inPip);
        this.playerView.setPipMode(inPip);
        if (inPip) {
            int state = this.playerController.getPlaybackState();
            // State 3 gives 14 (rewind, pause, forward). State 5 gives 13, or 9 with forward
            // disabled when no next item exists. Any other state gives 13.
            this.updatePipActions(state != 3 ? state != 5 ? 13 : (this.playerView.isNextEnabled() ? 4 : 0) | 1 | 8 : 14);
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("media_control");
            this.mediaControlReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "media_control".equals(intent.getAction())) {
                        int action = intent.getIntExtra("PiP_action", 0);
                        // Maps each button's action code to the player: 1 calls start, 2 pause, 4
                        // setAutoPlay(true) and 8 fastRewind(true). Unknown codes are ignored.
                        switch(action) {
                            case 1:
                                playerController.start(true);
                                return;
                            case 2:
                                playerController.pause(true);
                                return;
                            case 4:
                                playerController.setAutoPlay(true);
                                return;
                            case 8:
                                playerController.fastRewind(true);
                                return;
                            default:
                                return;
                        }
                    }

                }
            };
            this.registerReceiver(this.mediaControlReceiver, localIntentFilter);
            activityRef = new WeakReference<>(this);
            if (this.notchSettingObserver != null) {
                this.notchSettingObserver.disable();
            }

            this.setOrientationSensorsEnabled(false);
            this.scheduleHideControls(false);
            this.pipProgressBar.setVisibility(View.VISIBLE);
            this.progressTracker = new PlaybackProgressTracker();
            this.progressTracker.start();
            this.playerView.setControlsVisible(false, false);
            this.playerView.setClipViewBounds(true);
            this.updateVideoLayout();
            // Keeps the PiP aspect ratio in step with the view, adding a small extra height scaled by its area.
            this.layoutChangeListener = new View.OnLayoutChangeListener() {
                // density holds the last aspect ratio sent and previousRatio the last area sent;
                // -1 forces an update on the first layout.
                float density;
                int previousRatio = -1;
                final float areaScale;
                final int minExtraHeight;
                final int maxExtraHeight;

                {
                    // With a screen density of 2.0, areaScale is 1 / 24242.4, minExtraHeight is
                    // (int)(3.6 + 0.5) = 4 and maxExtraHeight is (int)(5.0 + 0.5) = 5.
                    float screenDensity = getResources().getDisplayMetrics().density;
                    this.areaScale = 1.0F / (12121.2F * screenDensity);
                    this.minExtraHeight = (int)(1.8F * screenDensity + 0.5F);
                    this.maxExtraHeight = (int)(2.5F * screenDensity + 0.5F);
                }

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (videoWidth != 0 && videoHeight != 0) {
                        float aspectRatio = (float)videoWidth / (float)videoHeight;
                        int width = right - left;
                        int height = (int)((float)width / aspectRatio + 0.5F);
                        int area = width * height;
                        float areaChange = (float)area / (float)this.previousRatio;
                        // Sends the ratio again only when the video ratio changed or the area
                        // moved outside 0.6 to 1.67 times the last area sent. Example at density
                        // 2: a width of 480 and a 16:9 ratio give height 270 and area 129600.
                        // 129600 / 24242.4 + 0.5 truncates to 5, within the 4..5 clamp, so the
                        // ratio sent is 480:275.
                        if (aspectRatio != this.density || areaChange > 1.6666666F || areaChange < 0.6F) {
                            int extraHeight = Math.max(this.minExtraHeight, Math.min(this.maxExtraHeight, (int)((float)area * this.areaScale + 0.5F)));
                            pipParamsBuilder.setAspectRatio(new Rational(width, height + extraHeight));
                            setPictureInPictureParams(pipParamsBuilder.build());
                            this.density = aspectRatio;
                            this.previousRatio = area;
                        }

                    }
                }
            };
            this.playerView.addOnLayoutChangeListener(this.layoutChangeListener);
        } else {
            // A newer instance's onStart may already have unregistered the receiver and dropped
            // the shared reference.
            if (this.mediaControlReceiver != null) {
                this.unregisterReceiver(this.mediaControlReceiver);
            }
            this.mediaControlReceiver = null;
            if (activityRef != null && activityRef.get() == this) {
                activityRef.clear();
                activityRef = null;
            }
            this.progressTracker.stop();
            this.progressTracker = null;
            this.playerView.removeOnLayoutChangeListener(this.layoutChangeListener);
            this.layoutChangeListener = null;
            // Bit 0x100 means onStop ran before the activity left picture-in-picture, as when the
            // small window is dismissed, so the activity finishes.
            if ((this.layoutFlags & 0x100) != 0) {
                this.finish();
            } else {
                // Otherwise, returning to full size re-enables the observers and sensors, hides
                // the progress bar and restores the view's normal layout.
                NotchSettingObserver observer = this.notchSettingObserver;
                if (observer != null) {
                    observer.enable();
                }

                this.setOrientationSensorsEnabled(true);
                pipProgressBar.setVisibility(View.GONE);
                this.playerView.restoreFromPip(true);
                this.playerView.setClipViewBounds(false);
                this.updateVideoLayout();
            }
        }

    }

    /**
     * Clears the stopped bit, so a later exit from picture-in-picture restores the view instead of
     * finishing, and turns orientation sensing back on.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.layoutFlags &= ~0x100;
        if (Build.VERSION.SDK_INT < 26 || !this.isInPictureInPictureMode()) {
            if (this.notchSettingObserver != null) {
                this.notchSettingObserver.enable();
            }

            this.setOrientationSensorsEnabled(true);
        }

        this.setOrientationSensorsEnabled(true);
        playerController.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("kvi", this.currentIndex);
    }

    /**
     * If the shared reference points at another instance, which happens only while that instance
     * is in picture-in-picture, that instance's receiver is unregistered and it is finished, so
     * only one player remains.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WeakReference<VideoPlayerActivity> reference = activityRef;
        if (reference != null) {
            VideoPlayerActivity previous = reference.get();
            if (previous != this) {
                activityRef.clear();
                activityRef = null;
                if (previous != null) {
                    previous.unregisterReceiver(previous.mediaControlReceiver);
                    previous.mediaControlReceiver = null;
                    previous.finish();
                }
            }
        }

    }

    /**
     * Marks the activity stopped with bit 0x100, which the picture-in-picture exit checks. Outside
     * picture-in-picture it also turns off notch and rotation sensing. The player is stopped in
     * either case.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.layoutFlags |= 0x100;
        this.isFinishing();
        if (Build.VERSION.SDK_INT < 26 || !this.isInPictureInPictureMode()) {
            if (this.notchSettingObserver != null) {
                this.notchSettingObserver.disable();
            }

            this.setOrientationSensorsEnabled(false);
        }
        playerController.stop();
    }

    /**
     * Drives the picture-in-picture progress bar through the handler while playback runs. Each run
     * reposts itself for the next whole second of position: at 12345 ms the next run comes 655 ms
     * later. When playback is not running it updates once and stops reposting. start cancels any
     * pending run first, so only one chain exists.
     */
    private final class PlaybackProgressTracker {
        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                int position = playerController.getCurrentPosition();
                if (playerController.isPlaying()) {
                    handler.postDelayed(this, (long)(1000 - position % 1000));
                }

                VideoPlayerActivity.this.pipProgressBar.setSecondaryProgress(playerController.getBufferedPosition());
                VideoPlayerActivity.this.pipProgressBar.setProgress(position);
            }
        };

        void stop() {
            VideoPlayerActivity.this.handler.removeCallbacks(this.updateRunnable);
        }

        void start() {
            this.stop();
            this.updateRunnable.run();
        }
    }

    /**
     * Playlist adapter over videoList; it marks the row at currentIndex as selected and switches
     * videos on click.
     */
    private final class VideoListAdapter extends TextureVideoView.PlayListAdapter<VideoListAdapter.VideoViewHolder> {

        /**
         * Formats as mm:ss, or as hh:mm:ss from one hour up: 65000 ms gives "01:05" and 3725000 ms
         * gives "01:02:05".
         */
        private String formatDuration(long millis) {
            String duration = "";
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
            String minStr = minutes < 10 ? "0" + minutes : "" + minutes;
            String secStr = seconds < 10 ? "0" + seconds : "" + seconds;
            String hrsStr = hours < 10 ? "0" + hours : "" + hours;
            if (hours == 0) {
                duration = minStr + ":" + secStr;
            } else {
                duration = hrsStr + ":" + minStr + ":" + secStr;
            }
            return duration;
        }

        final class VideoViewHolder extends RecyclerView.ViewHolder {
            final AppCompatImageView icon;
            final AppCompatImageView mainIcon;
            final TextView nameView;
            final TextView sizeView;
            final TextView durationView;
            final FrameLayout checkZone;

            /**
             * The check zone is hidden and a default video icon is shown until the thumbnail
             * loads.
             */
            VideoViewHolder(View itemView) {
                super(itemView);
                icon = (AppCompatImageView)itemView.findViewById(R.id.icon);
                mainIcon = (AppCompatImageView)itemView.findViewById(R.id.icon_main);
                nameView = itemView.findViewById(R.id.name);
                sizeView = itemView.findViewById(R.id.size);
                durationView = itemView.findViewById(R.id.duration);
                checkZone = (FrameLayout)itemView.findViewById(R.id.check_zone);
                checkZone.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.ic_icon_video_def);
            }
        }

        /**
         * Clicking the playing row only shows a snackbar. Any other row becomes current and is
         * bound, and both rows are refreshed without scrolling.
         */
        @Override
        public void onItemClick(View view, int position) {
            if (currentIndex == position) {
                SnackbarUtils.showSnackbar(VideoPlayerActivity.this.playerView, R.string.theVideoIsPlaying, -1);
            } else {
                int previousIndex = currentIndex;
                currentIndex = position;
                if (videoList != null && videoList.size() > 0) {

                    bindMediaItem(videoList.get(position));

                    updateListSelection(previousIndex, position, false);
                }

            }
        }

        void updateItemSelection(VideoViewHolder holder, int position) {
            boolean selected = position == currentIndex;
            holder.itemView.setSelected(selected);
        }

        /**
         * Uses KB below 1 MB and MB otherwise, then rounds to two decimals by formatting and
         * parsing back: 512000 bytes gives "500.0KB" and 5452595 gives "5.2MB". If the formatted
         * text does not parse, as with a locale whose decimal separator is not a dot, the
         * unrounded value is kept.
         */
        public String formatSize(long size) {
            double value = size / 1024.0;
            double m = value / 1024.0;
            String unit;
            if (m < 1.0) {
                unit = "KB";
            } else {
                unit = "MB";
                value = m;
            }

            try {
                value = Double.parseDouble(new DecimalFormat("##.##").format(value));
            } catch (Exception ignored) {
            }
            return value + unit;
        }

        /**
         * Full bind: selection state, a Glide thumbnail loaded from the file path, the file name,
         * size and duration.
         */
        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            updateItemSelection(holder, position);
            MediaItem item = videoList.get(position);
            Glide.with(VideoPlayerActivity.this).load(item.getPath()).into(holder.mainIcon);
            holder.nameView.setText(new File(item.getPath()).getName());
            holder.sizeView.setText("" + formatSize(item.getSize()));
            holder.durationView.setText("" + formatDuration(item.getDuration()));

            int playingIndex = currentIndex;
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position, List<Object> payloads) {
            // With no payload, the base class falls back to the full bind. The selection payload
            // updates only the row's selected state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                for (Object payload : payloads) {
                    if (payload == positionPayload) {
                        MediaItem item = videoList.get(position);
                        int playingIndex = currentIndex;
                    } else if (payload == selectionPayload) {
                        this.updateItemSelection(holder, position);
                    }
                }
            }

        }
        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(VideoPlayerActivity.this).inflate(R.layout.video_holder_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return videoList == null ? 0 : videoList.size();
        }

        /**
         * Keeps the list view so updateListSelection can reach its adapter and layout manager;
         * onDetachedFromRecyclerView clears it.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView view) {
            super.onAttachedToRecyclerView(view);
            VideoPlayerActivity.this.recyclerView = view;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView view) {
            super.onDetachedFromRecyclerView(view);
            VideoPlayerActivity.this.recyclerView = null;
        }
    }

}
