/*
 * Shows the device's music tracks in a bottom sheet and starts playback of the one tapped.
 * onCreateView binds the views and calls loadSongs, which starts SongLoadTask. The task queries
 * external audio in MediaStore off the main thread and turns each cursor row into a MediaItem.
 * onPostExecute then either installs a SongAdapter and shows the list, or shows the empty text. On
 * each layout pass, onViewCreated's listener forces the sheet expanded, with a peek height equal
 * to the navigation bar height, and dismisses it once it collapses. Tapping a row hands the loaded
 * list and the tapped index to MusicPlayer.INSTANCE and closes the sheet.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.SongAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public final class MusicDialogFragment extends BottomSheetDialogFragment {
    /**
     * Single shared holder for hasNavigationBar, which getNavigationBarHeight calls on each use.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Stays null until SongLoadTask returns at least one song and onPostExecute stores the new
     * SongAdapter here.
     */
    private SongAdapter adapter;
    private ConstraintLayout listingLayout;
    private TextView emptyText;
    private TextView shortsText;
    /**
     * All view fields are bound in onCreateView and are null before it runs.
     */
    private RecyclerView recyclerView;

    public static final class Companion {
        private Companion() {
        }
        /**
         * Takes a marker argument only to reach the private constructor; the argument is ignored,
         * so the static field passes null.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        // True when the real display size exceeds the usable size, i.e. a navigation bar takes space.
        public final boolean hasNavigationBar(WindowManager windowManager) {
            Objects.requireNonNull(windowManager, "windowManager");
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            int realWidth = displayMetrics.widthPixels;
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics2);
            // For example, a real size of 1080x2340 against a usable size of 1080x2214 leaves a
            // height gap of 126, so this returns true; equal sizes return false.
            return realWidth - displayMetrics2.widthPixels > 0 || realHeight - displayMetrics2.heightPixels > 0;
        }
    }

    /**
     * Runs from the global layout listener added in onViewCreated, so it can run on every layout pass, not
     * just once.
     */
    private static final void expandBottomSheet(final MusicDialogFragment musicDialogFragment) {
        Objects.requireNonNull(musicDialogFragment, "this$0");
        BottomSheetDialog dialog = (BottomSheetDialog) musicDialogFragment.getDialog();
        // Throws NullPointerException if the fragment has no dialog, or if the dialog has no
        // design_bottom_sheet frame.
        Objects.requireNonNull(dialog);
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        Objects.requireNonNull(frameLayout);
        // Reads the BottomSheetBehavior that the material dialog attaches to its
        // design_bottom_sheet frame.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(frameLayout);
        Objects.requireNonNull(behavior, "from(bottomSheet!!)");
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        if (Build.VERSION.SDK_INT >= 17) {
            FragmentActivity activity = musicDialogFragment.requireActivity();
            Objects.requireNonNull(activity, "requireActivity()");
            // The peek height is the navigation bar height, or 0 when hasNavigationBar reports no
            // bar or the platform dimen is missing.
            behavior.setPeekHeight(musicDialogFragment.getNavigationBarHeight(activity));
        }
        // With hiding disabled, a drag down can settle at collapsed but not at hidden, and the
        // callback below turns collapsed into a dismiss.
        behavior.setHideable(false);

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {
                Objects.requireNonNull(view, "bottomSheet");
            }

            @Override
            public void onStateChanged(View view, int newState) {
                Objects.requireNonNull(view, "bottomSheet");
                // Only STATE_COLLAPSED reaches dismiss. Slide offsets and other states are ignored.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    musicDialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * recyclerView must already be bound, so onCreateView calls this only after findViewById. The list is
     * filled later by SongLoadTask.onPostExecute.
     */
    private final void loadSongs() {
        RecyclerView recyclerView = this.recyclerView;
        Objects.requireNonNull(recyclerView);

        // The layout manager is set before the task starts, so the list can take an adapter as
        // soon as results arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // AsyncTask runs doInBackground on a worker thread and then onPostExecute on the main
        // thread, so all view changes happen in onPostExecute.
        new SongLoadTask().execute(new Void[0]);
    }

    public final SongAdapter getAdapter() {
        return this.adapter;
    }

    public final int getNavigationBarHeight(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        Resources resources = activity.getResources();
        // A zero identifier means the platform defines no such dimen, and the height then falls
        // back to 0.
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int dimensionPixelSize = identifier > 0 ? activity.getResources().getDimensionPixelSize(identifier) : 0;
        Companion companion = Companion;
        WindowManager windowManager = activity.getWindowManager();
        Objects.requireNonNull(windowManager, "activity.windowManager");
        // Example: if the dimen is 126 px but the real and usable display sizes match, this
        // returns 0 rather than 126.
        return companion.hasNavigationBar(windowManager) ? dimensionPixelSize : 0;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final TextView getEmptyText() {
        return this.emptyText;
    }

    public final void setAdapter(SongAdapter videoAdapter) {
        this.adapter = videoAdapter;
    }


    /**
     * Yields an empty list when there is no activity, when the query fails for lack of permission,
     * or when no row matches.
     */
    public final class SongLoadTask extends AsyncTask<Void, Void, List<? extends MediaItem>> {
        private final String[] projection;
        private final String selection;

        public SongLoadTask() {
            Objects.requireNonNull(MusicDialogFragment.this, "this$0");

            // Keeps only rows flagged as music that have a non-empty title.
            this.selection = "is_music=1 AND title != ''";
            // The column order is fixed, because readSong reads each value by its index, 0 through
            // 10, in this same order.
            this.projection = new String[]{"_id", "title", "track", "year", "duration", "_data", "date_modified", "album_id", "album", "artist_id", "artist"};
        }

        /**
         * Reads values by position, so reordering the projection requires matching changes here.
         */
        private final MediaItem readSong(Cursor cursor) {
            return new MediaItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getLong(9), cursor.getString(10));
        }

        @Override
        protected List<? extends MediaItem> doInBackground(Void... voids) {
            Objects.requireNonNull(voids, "voids");
            FragmentActivity activity = MusicDialogFragment.this.getActivity();
            // A sheet dismissed before the query starts has no activity and lists nothing.
            if (activity == null) return new ArrayList<>();
            // Uses no extra selection or arguments, so the query filters on the base selection
            // alone, in default sort order.
            return toSongList(queryAudio(activity, null, null));
        }

        /**
         * A null cursor, from a denied query, gives an empty list. A non-null cursor is closed
         * once it has been read.
         */
        public final List<MediaItem> toSongList(Cursor cursor) {
            ArrayList<MediaItem> arrayList = new ArrayList<>();
            // moveToFirst returns false on an empty cursor, so the do-while body never runs for
            // zero rows.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    arrayList.add(readSong(cursor));
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
            return arrayList;
        }

        public final Cursor queryAudio(Context context, String extraSelection, String[] selectionArgs) {
            Objects.requireNonNull(context, "context");

            return queryAudioSorted(context, extraSelection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        }

        public final Cursor queryAudioSorted(Context context, String extraSelection, String[] selectionArgs, String sortOrder) {
            Cursor cursor;
            Objects.requireNonNull(context, "context");
            String where = this.selection;
            if (extraSelection != null) {
                // Trim whitespace from both ends; the extra selection is only appended when something remains.
                int end = extraSelection.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    // Any character with code 32 (space) or lower counts as blank. Example: "  x "
                    // gives start 2 and end 2, so "x" remains and the condition is appended. "   "
                    // moves start to 3, past end 2, so nothing remains and nothing is appended.
                    boolean isBlank = Integer.compare(extraSelection.charAt(startFound ? end : start), 32) <= 0;
                    if (!startFound) {
                        if (!isBlank) {
                            startFound = true;
                        } else {
                            start++;
                        }
                    } else if (!isBlank) {
                        break;
                    } else {
                        end--;
                    }
                }
                if (!Objects.equals(extraSelection.subSequence(start, end + 1).toString(), "")) {
                    where = where + " AND " + extraSelection;
                }
            }
            try {
                // Queries external audio with the fixed projection and the combined where clause.
                // selectionArgs fill any placeholders in extraSelection.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.projection, where, selectionArgs, sortOrder);
            } catch (SecurityException unused) {
                // Without audio or storage permission, the query throws SecurityException. The
                // null result becomes an empty list, and the sheet shows its empty text.
                cursor = null;
            }
            return cursor;
        }


        @Override
        protected void onPostExecute(List<? extends MediaItem> list) {
            Objects.requireNonNull(list, "list");
            super.onPostExecute(list);
            if (list.size() > 0) {
                MusicDialogFragment musicDialogFragment = MusicDialogFragment.this;
                FragmentActivity activity = MusicDialogFragment.this.getActivity();
                // A sheet dismissed before the query ends has no activity and nothing to show.
                if (activity == null) return;

                // The listener holds this fragment so it can dismiss the sheet after a tap.
                musicDialogFragment.setAdapter(new SongAdapter(activity, (List<MediaItem>) list, new SongSelectListener(MusicDialogFragment.this)));
                RecyclerView recyclerView = MusicDialogFragment.this.getRecyclerView();
                Objects.requireNonNull(recyclerView);

                recyclerView.setAdapter(MusicDialogFragment.this.getAdapter());
                RecyclerView recyclerView2 = MusicDialogFragment.this.getRecyclerView();
                Objects.requireNonNull(recyclerView2);

                // The list and the empty text are toggled together, so exactly one of them is
                // visible after loading.
                recyclerView2.setVisibility(View.VISIBLE);
                TextView emptyText = MusicDialogFragment.this.getEmptyText();
                Objects.requireNonNull(emptyText);
                emptyText.setVisibility(View.GONE);
                return;
            }

            // The empty case does not check for an activity and uses only the views bound in
            // onCreateView.
            RecyclerView recyclerView3 = MusicDialogFragment.this.getRecyclerView();
            Objects.requireNonNull(recyclerView3);
            recyclerView3.setVisibility(View.GONE);
            TextView emptyText2 = MusicDialogFragment.this.getEmptyText();
            Objects.requireNonNull(emptyText2);
            emptyText2.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public final class SongSelectListener implements SongAdapter.OnSongClickListener {
            final MusicDialogFragment fragment;

            SongSelectListener(MusicDialogFragment musicDialogFragment) {
                this.fragment = musicDialogFragment;
            }


            @Override
            public void onItemClick(int position, View view, List<? extends MediaItem> data) {
                Objects.requireNonNull(data, "data");

                MusicPlayer musicPlayer = MusicPlayer.INSTANCE;
                // Receives the adapter's data list and the tapped position, then starts playback
                // through the shared player before closing the sheet.
                musicPlayer.play(data, position, true);
                MusicDialogFragment musicDialogFragment = fragment;
                musicDialogFragment.dismiss();
            }
        }
    }

    @Override
    public int getTheme() {
        // The dialog uses the app's BottomSheetDialogTheme style instead of the default bottom
        // sheet theme.
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Objects.requireNonNull(layoutInflater, "inflater");

        // attachToRoot is false because the fragment framework adds the returned view itself.
        View inflate = layoutInflater.inflate(R.layout.recent_all_song, viewGroup, false);

        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        this.shortsText = (TextView) inflate.findViewById(R.id.txt_shorts);
        this.emptyText = (TextView) inflate.findViewById(R.id.txt_empty);
        this.listingLayout = (ConstraintLayout) inflate.findViewById(R.id.img_listing);
        loadSongs();

        return inflate;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Objects.requireNonNull(view, "view");
        super.onViewCreated(view, bundle);
        // The lambda captures this fragment and runs expandBottomSheet after every global layout
        // of the sheet's view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandBottomSheet(this));
    }

}
