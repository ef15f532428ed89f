/*
 * Lists media items as audio or video, depending on whether the type string contains "audio" or
 * "video". Each row shows a title, a formatted duration and a cover loaded with Glide. Taps go to
 * openMedia. A video type starts VideoPlayerActivity with the position and the whole list as JSON.
 * Any other type shows the host's mini player when the host is DataCollectActivity, starts
 * MusicPlayer on the list at that position and opens MusicViewActivity. The type string also picks
 * each holder's placeholder icons and loadCover's image source.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DataCollectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.VideoPlayerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.CoverUrlResolver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;

import com.google.gson.Gson;


import java.util.List;
import java.util.concurrent.TimeUnit;

public final class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaViewHolder> {
    private AppCompatActivity activity;
    private List<? extends MediaItem> items;

    private String type;

    public MediaListAdapter(AppCompatActivity activity, List<? extends MediaItem> list, String str) {
        this.activity = activity;
        this.items = list;
        this.type = str;
    }

    /**
     * Video is tested first, so a type containing both words plays as video here even though
     * loadCover treats it as audio; a type without "video" always takes the music path.
     */
    private static final void openMedia(MediaListAdapter mediaListAdapter, int position, View view) {
        if (mediaListAdapter.getType().contains("video")) {
            Intent intent = new Intent(mediaListAdapter.getActivity(), VideoPlayerActivity.class);
            intent.putExtra("video_position", position);
            intent.putExtra("video_gotoNext", true);
            // Gson serializes the full list, so the receiver gets every item together with the
            // tapped index, not only the tapped item.
            intent.putExtra("video_list", new Gson().toJson(mediaListAdapter.getItems()));
            mediaListAdapter.getActivity().startActivity(intent);
            return;
        }
        AppCompatActivity activity = mediaListAdapter.getActivity();
        if (activity instanceof DataCollectActivity) {
            DataCollectActivity dataCollectActivity = (DataCollectActivity) activity;
            // The mini player is shown only when the host is DataCollectActivity and its layout
            // exists; other hosts go straight to playback.
            if (dataCollectActivity.getMiniPlayerLayout() != null) {
                FrameLayout miniPlayerLayout = dataCollectActivity.getMiniPlayerLayout();
                java.util.Objects.requireNonNull(miniPlayerLayout);
                miniPlayerLayout.setVisibility(View.VISIBLE);
            }
        }
        // Playback starts before the redraw and before MusicViewActivity opens, so rows rebound
        // here read the new current item from MusicPlayer.
        MusicPlayer.INSTANCE.play(mediaListAdapter.getItems(), position, true);
        mediaListAdapter.notifyDataSetChanged();
        mediaListAdapter.getActivity().startActivity(new Intent(mediaListAdapter.getActivity(), MusicViewActivity.class));
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, drops the days, pads each part
     * below 10 with a zero and leaves out hours when they are zero. E.g. 3,725,000 gives
     * "01:02:05" and 65,000 gives "01:05". 90,000,000 is one day and one hour; the day is dropped,
     * giving "01:00:00". Negative input returns "0".
     */
    public final String formatDuration(long j) {
        if (j < 0) {
            return "0";
        }
        long days = TimeUnit.MILLISECONDS.toDays(j);
        long millis = j - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long millis2 = millis - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis2);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis2 - TimeUnit.MINUTES.toMillis(minutes));
        String str = hours < 10 ? "0" + hours : "";
        String str2 = minutes < 10 ? "0" + minutes : "";
        String str3 = seconds < 10 ? "0" + seconds : "";
        if (str.equals("")) {
            str = String.valueOf(hours);
        }
        if (str2.equals("")) {
            str2 = String.valueOf(minutes);
        }
        if (str3.equals("")) {
            str3 = String.valueOf(seconds);
        }
        if (str.equals("00") || str.equals("0")) {
            return str2 + ':' + str3;
        }
        return str + ":" + str2 + ':' + str3;
    }

    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * Widens the wildcard list to List<MediaItem> through an unchecked cast; the callers shown
     * only read from it.
     */
    public final List<MediaItem> getItems() {
        return (List<MediaItem>) this.items;
    }


    @Override
    public void onBindViewHolder(MediaViewHolder mediaViewHolder, int i) {
        // Every bind reads MusicPlayer's current item, which is null while nothing is queued.
        MusicPlayer player = MusicPlayer.INSTANCE;
        MediaItem currentItem = player.getCurrentItem();
        String currentPath = currentItem == null ? null : currentItem.getPath();
        MediaItem mediaItem = this.items.get(i);
        java.util.Objects.requireNonNull(mediaItem);
        // Compares this row with the playing item; the result is not used.
        android.text.TextUtils.equals(currentPath, mediaItem.getPath());
        mediaViewHolder.getNameView().setText(mediaItem.getTitle());
        mediaViewHolder.getDurationView().setText(formatDuration(mediaItem.getDuration()));
        // The album id is used only for audio and must not be null there; the path is used only
        // for video.
        loadCover(mediaViewHolder.getCoverBackground(), mediaItem.getAlbumId(), mediaItem.getPath());

        // Long presses are consumed with no action, and the tap handler captures the bind-time
        // position i.
        mediaViewHolder.itemView.setOnLongClickListener(new ConsumeLongClickListener());
        mediaViewHolder.itemView.setOnClickListener(view -> openMedia(this, i, view));


    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.item_list1, viewGroup, false);
        return new MediaViewHolder(inflate);
    }

    /**
     * Audio covers come from CoverUrlResolver for the album id, and requireNonNull throws if the
     * id is null. Video covers load straight from the file path. A type containing neither word
     * loads nothing.
     */
    public final void loadCover(ImageView imageView, Long l, String str) {
        if (this.type.contains("audio")) {
            java.util.Objects.requireNonNull(l);
            Glide.with(this.activity).load(CoverUrlResolver.INSTANCE.resolve(l)).into(imageView);
        } else if (this.type.contains("video")) {
            Glide.with(this.activity).load(str).into(imageView);
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private ImageView coverBackground;
        private ImageView durationIcon;
        private TextView durationView;
        private TextView nameView;


        public MediaViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.durationView = (TextView) view.findViewById(R.id.duration);
            this.coverBackground = (ImageView) view.findViewById(R.id.cover_bg);
            this.cover = (ImageView) view.findViewById(R.id.cover);
            this.durationIcon = (ImageView) view.findViewById(R.id.duration_icon);
            // Placeholder icons are chosen once per holder from the type; a type containing
            // neither word sets none.
            if (MediaListAdapter.this.getType().contains("audio")) {
                this.cover.setImageResource(R.drawable.ic_icon_music_def);
                this.durationIcon.setImageResource(R.drawable.ic_icon_music_small);
            } else if (MediaListAdapter.this.getType().contains("video")) {
                this.cover.setImageResource(R.drawable.ic_icon_video_def);
                this.durationIcon.setImageResource(R.drawable.ic_icon_video_small);
            }

        }

        public final ImageView getCoverBackground() {
            return this.coverBackground;
        }

        public final TextView getDurationView() {
            return this.durationView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }
    }
}
