/*
 * Shows song entries in a RecyclerView using the same row layout as the image picker. SongHolder
 * looks up its optional views once, and onBindViewHolder fills whichever of them exist from data
 * at that position, passing the duration through formatDuration. A row tap goes through
 * handleItemClick, which gives the listener the position and the whole list and then redraws every
 * row. Cover art is fetched by album id through CoverUrlResolver and Glide, with a default cover
 * as placeholder.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.CoverUrlResolver;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Binds song MediaItem rows: name, duration, size and a cover looked up by album id. The list
 * passed in is kept, not copied, so changes to it need a notify call before the next bind.
 */
public final class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {
   private FragmentActivity activity;
   private Context context;
   /**
    * Read on every bind and by getItemCount, so its size must match what the adapter was last
    * notified of.
    */
   private List<? extends MediaItem> data;
   /**
    * May be null. handleItemClick checks it before calling, so with no listener a tap only redraws
    * the list.
    */
   private SongAdapter.OnSongClickListener listener;

   /**
    * context is the same object as activity. It is used only for layout inflation, while Glide
    * loads use the activity.
    */
   public SongAdapter(FragmentActivity activity, List<? extends MediaItem> data, SongAdapter.OnSongClickListener listener) {
      super();
      this.activity = activity;
      this.context = activity;
      this.data = data;
      this.listener = listener;
   }

   // Formats a duration in milliseconds as mm:ss, or hh:mm:ss when it reaches an hour.
   private final String formatDuration(long millis) {
      // Each field is the remainder below the next larger unit. Example: 3,725,000 ms gives 1 h,
      // 62 - 60 = 2 min and 3725 - 3720 = 5 s, so "01:02:05"; 125,000 ms gives "02:05".
      long hours = TimeUnit.MILLISECONDS.toHours(millis);
      long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
      long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
      String minutesText;
      // A field under 10 gets one leading zero, so 5 minutes becomes "05". Larger values are used
      // as they are.
      if(minutes < 10L) {
         StringBuilder sb = new StringBuilder();
         sb.append("0");
         sb.append(minutes);
         minutesText = sb.toString();
      } else {
         minutesText = String.valueOf(minutes);
      }

      String secondsText;
      if(seconds < 10L) {
         StringBuilder sb = new StringBuilder();
         sb.append("0");
         sb.append(seconds);
         secondsText = sb.toString();
      } else {
         secondsText = String.valueOf(seconds);
      }

      String hoursText;
      // Hours get the same padding, though the hour text is used only when hours is not 0.
      if(hours < 10L) {
         StringBuilder sb = new StringBuilder();
         sb.append("0");
         sb.append(hours);
         hoursText = sb.toString();
      } else {
         hoursText = String.valueOf(hours);
      }

      // Under an hour, the hour field is dropped entirely, giving 59:59 rather than 00:59:59.
      if(hours == 0L) {
         StringBuilder sb = new StringBuilder();
         sb.append(minutesText);
         sb.append(":");
         sb.append(secondsText);
         return sb.toString();
      } else {
         StringBuilder sb = new StringBuilder();
         sb.append(hoursText);
         sb.append(":");
         sb.append(minutesText);
         sb.append(":");
         sb.append(secondsText);
         return sb.toString();
      }
   }

   /**
    * Calls the listener, if one is set, with the bind-time position and the full list. It then
    * rebinds every row, so the whole list redraws after a click.
    */
   private static final void handleItemClick(SongAdapter adapter, int position, View view) {
      if(adapter.getListener() != null) {
         SongAdapter.OnSongClickListener itemListener = adapter.getListener();
         itemListener.onItemClick(position, view, adapter.getData());
      }

      adapter.notifyDataSetChanged();
   }

   /**
    * Unchecked cast of the list given to the constructor. Callers should only read it, since its
    * real element type may be a subtype of MediaItem.
    */
   public final List<MediaItem> getData() {
      return (List<MediaItem>)this.data;
   }

   public final SongAdapter.OnSongClickListener getListener() {
      return this.listener;
   }

   /**
    * A layout without R.id.icon_main has no cover to load.
    */
   protected final void bindThumbnail(MediaItem item, SongAdapter.SongHolder holder) {
      if(holder.getIconView() == null) {
         return;
      }

      ImageView iconView = holder.getIconView();
      // The album id is the only key used to find the cover.
      this.loadCover(iconView, item.getAlbumId());
   }

   /**
    * Every view is looked up by id and may be null when the layout lacks it, so each one is filled
    * only when present.
    */
   @Override
   public void onBindViewHolder(SongAdapter.SongHolder holder, int position) {
      if(holder.getNameView() != null) {
         TextView nameView = holder.getNameView();
         // Each block reads data.get(position) on its own. position must be below the list's
         // current size, or get throws IndexOutOfBoundsException.
         MediaItem item = this.data.get(position);
         nameView.setText(item.getName());
      }

      if(holder.getDurationView() != null) {
         TextView durationView = holder.getDurationView();
         MediaItem item = this.data.get(position);
         // getDuration is treated as milliseconds by formatDuration.
         durationView.setText("" + this.formatDuration(item.getDuration()));
      }

      if(holder.getSizeView() != null) {
         TextView sizeView = holder.getSizeView();
         MediaItem item = this.data.get(position);
         sizeView.setText(item.getSizeText());
      }

      // bindThumbnail repeats this null check, so calling it directly is also fine for holders
      // with no cover view.
      if(holder.getIconView() != null) {
         this.bindThumbnail(this.data.get(position), holder);
      }

      // The lambda keeps the position from this bind, so it stays right only while rows are
      // rebound after every list change.
      holder.itemView.setOnClickListener(view -> handleItemClick(this, position, view));
   }

   @Override
   public SongAdapter.SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Uses the same layout as ImageAdapter's rows. Any id the layout lacks leaves the matching
      // holder view null, and its bind step is skipped.
      View view = LayoutInflater.from(this.context).inflate(R.layout.video_holder_item, parent, false);
      return new SongAdapter.SongHolder(view);
   }

   /**
    * Glide.with(activity) ties the request to the activity's lifecycle.
    */
   public final void loadCover(ImageView imageView, long albumId) {
      // The placeholder shows until the resolved cover has loaded.
      Glide.with(this.activity).load(CoverUrlResolver.INSTANCE.resolve(albumId)).placeholder(R.drawable.audio_cover_def).into(imageView);
   }

   @Override
   public int getItemCount() {
      // Counts the stored list, so the count follows the caller's changes at once, before any
      // notify.
      return this.data.size();
   }

   public interface OnSongClickListener {
      /**
       * items is the adapter's full list, so position indexes into it directly.
       */
      void onItemClick(int position, View view, List<? extends MediaItem> items);
   }

   public final class SongHolder extends RecyclerView.ViewHolder {
      /**
       * Each view comes from one findViewById call per holder and stays null when the layout lacks
       * it.
       */
      private TextView nameView;
      private TextView sizeView;
      private ImageView iconView;
      private AppCompatImageView durationIcon;
      private TextView durationView;

      public SongHolder(View view) {
         super(view);
         this.nameView = (TextView)view.findViewById(R.id.name);
         this.sizeView = (TextView)view.findViewById(R.id.size);
         this.iconView = (ImageView)view.findViewById(R.id.icon_main);
         // duration_icon is optional; when present it always shows the small music icon.
         this.durationIcon = (AppCompatImageView)view.findViewById(R.id.duration_icon);
         this.durationView = (TextView)view.findViewById(R.id.duration);
         AppCompatImageView icon = this.durationIcon;
         if(icon != null) {
            icon.setImageResource(R.drawable.ic_icon_music_small);
         }

      }

      public final TextView getDurationView() {
         return this.durationView;
      }

      public final ImageView getIconView() {
         return this.iconView;
      }

      public final TextView getNameView() {
         return this.nameView;
      }

      public final TextView getSizeView() {
         return this.sizeView;
      }
   }
}
