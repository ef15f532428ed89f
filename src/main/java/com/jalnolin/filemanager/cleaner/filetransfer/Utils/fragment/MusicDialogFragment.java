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
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.VideoAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import h.j.b.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet that lists the device's songs from MediaStore. Tapping a row hands the whole list
 * and that row's position to MusicPlayer.
 */
public final class MusicDialogFragment extends BottomSheetDialogFragment {
    public static final Companion Companion = new Companion(null);
    private VideoAdapter adapter;
    private ConstraintLayout listingLayout;
    private TextView emptyText;
    private TextView shortsText;
    private RecyclerView recyclerView;

    public static final class Companion {
        private Companion() {
        }
        public Companion(h.j.b.a marker) {
            this();
        }

        // True when the real display size exceeds the usable size, i.e. a navigation bar takes space.
        public final boolean hasNavigationBar(WindowManager windowManager) {
            c_2.e(windowManager, "windowManager");
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            int realWidth = displayMetrics.widthPixels;
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics2);
            // The real metrics include system decorations and the plain metrics do not. For
            // example, real 1080x2340 against usable 1080x2214 leaves 126 px, so this returns
            // true. Equal sizes return false.
            return realWidth - displayMetrics2.widthPixels > 0 || realHeight - displayMetrics2.heightPixels > 0;
        }
    }

    /**
     * Runs from the global layout listener added in d1, so it can run on every layout pass, not
     * just once.
     */
    private static final void expandBottomSheet(final MusicDialogFragment musicDialogFragment) {
        c_2.e(musicDialogFragment, "this$0");
        BottomSheetDialog dialog = (BottomSheetDialog) musicDialogFragment.l2();
        c_2.c(dialog);
        // BottomSheetDialog puts the inflated content inside this design_bottom_sheet container,
        // so the behavior must be taken from it rather than from the fragment's own view.
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        c_2.c(frameLayout);
        BottomSheetBehavior behavior = BottomSheetBehavior.c0(frameLayout);
        c_2.d(behavior, "from(bottomSheet!!)");
        behavior.z0(3);

        if (Build.VERSION.SDK_INT >= 17) {
            FragmentActivity activity = musicDialogFragment.D1();
            c_2.d(activity, "requireActivity()");
            // This receives 0 when no navigation bar is detected or the platform dimen is missing.
            behavior.v0(musicDialogFragment.getNavigationBarHeight(activity));
        }
        behavior.t0(false);

        behavior.n0(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void a(View view, float slideOffset) {
                c_2.e(view, "bottomSheet");
            }

            @Override
            public void b(View view, int newState) {
                c_2.e(view, "bottomSheet");
                // Only state 4 reaches i2. Slide offsets and other states are ignored.
                if (newState == 4) {
                    musicDialogFragment.i2();
                }
            }
        });
    }

    /**
     * recyclerView must already be bound, so I0 calls this only after findViewById. The list is
     * filled later by SongLoadTask.onPostExecute.
     */
    private final void loadSongs() {
        RecyclerView recyclerView = this.recyclerView;
        c_2.c(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(k()));
        new SongLoadTask().execute(new Void[0]);
    }

    public final VideoAdapter getAdapter() {
        return this.adapter;
    }

    public final int getNavigationBarHeight(Activity activity) {
        c_2.e(activity, "activity");
        Resources resources = activity.getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen does not exist, which gives a height of 0.
        int dimensionPixelSize = identifier > 0 ? activity.getResources().getDimensionPixelSize(identifier) : 0;
        Companion companion = Companion;
        WindowManager windowManager = activity.getWindowManager();
        c_2.d(windowManager, "activity.windowManager");
        // The dimen can exist on devices without a visible bar, so it is used only when the
        // display comparison confirms one.
        return companion.hasNavigationBar(windowManager) ? dimensionPixelSize : 0;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final TextView getEmptyText() {
        return this.emptyText;
    }

    public final void setAdapter(VideoAdapter videoAdapter) {
        this.adapter = videoAdapter;
    }


    /**
     * Queries MediaStore off the main thread and shows either the list or the empty text. No songs
     * and a denied permission both end as an empty list.
     */
    public final class SongLoadTask extends AsyncTask<Void, Void, List<? extends MediaItem>> {
        private final String[] projection;
        private final String selection;

        public SongLoadTask() {
            c_2.e(MusicDialogFragment.this, "this$0");

            // The base filter always applies. The title check drops rows with an empty title.
            this.selection = "is_music=1 AND title != ''";
            this.projection = new String[]{"_id", "title", "track", "year", "duration", "_data", "date_modified", "album_id", "album", "artist_id", "artist"};
        }

        private final MediaItem readSong(Cursor cursor) {
            // Column indexes follow the projection order, so the projection and these reads must
            // change together.
            return new MediaItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getLong(9), cursor.getString(10));
        }

        @Override
        protected List<? extends MediaItem> doInBackground(Void... voids) {
            c_2.e(voids, "voids");
            FragmentActivity activity = MusicDialogFragment.this.k();
            c_2.c(activity);
            // A null extra selection means only the base filter and the default sort apply.
            return toSongList(queryAudio(activity, null, null));
        }

        /**
         * Returns an empty list for a null or empty cursor. The cursor is closed here, so callers
         * must not use it afterwards.
         */
        public final List<MediaItem> toSongList(Cursor cursor) {
            ArrayList<MediaItem> arrayList = new ArrayList<>();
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
            c_2.e(context, "context");

            return queryAudioSorted(context, extraSelection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        }

        public final Cursor queryAudioSorted(Context context, String extraSelection, String[] selectionArgs, String sortOrder) {
            Cursor cursor;
            c_2.e(context, "context");
            String where = this.selection;
            if (extraSelection != null) {
                // Trim whitespace from both ends; the extra selection is only appended when something remains.
                int end = extraSelection.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    // Any char with code at most 32 counts as blank, control characters included.
                    boolean isBlank = c_2.g(extraSelection.charAt(startFound ? end : start), 32) <= 0;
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
                // For example, "  " trims to "" and is skipped. " a=1 " appends the untrimmed
                // original text after " AND ".
                if (!c_2.a(extraSelection.subSequence(start, end + 1).toString(), "")) {
                    where = where + " AND " + extraSelection;
                }
            }
            try {
                // Without storage permission the query throws. Returning null lets toSongList
                // produce an empty list instead of crashing the task.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.projection, where, selectionArgs, sortOrder);
            } catch (SecurityException unused) {
                cursor = null;
            }
            return cursor;
        }


        @Override
        protected void onPostExecute(List<? extends MediaItem> list) {
            c_2.e(list, "list");
            super.onPostExecute(list);
            // A non-empty result builds a new adapter on every load and swaps visibility. The
            // other path hides the list and shows the empty text.
            if (list.size() > 0) {
                MusicDialogFragment musicDialogFragment = MusicDialogFragment.this;
                FragmentActivity activity = MusicDialogFragment.this.k();
                c_2.c(activity);

                musicDialogFragment.setAdapter(new VideoAdapter(activity, (List<MediaItem>) list, new SongSelectListener(MusicDialogFragment.this)));
                RecyclerView recyclerView = MusicDialogFragment.this.getRecyclerView();
                c_2.c(recyclerView);

                recyclerView.setAdapter(MusicDialogFragment.this.getAdapter());
                RecyclerView recyclerView2 = MusicDialogFragment.this.getRecyclerView();
                c_2.c(recyclerView2);

                recyclerView2.setVisibility(View.VISIBLE);
                TextView emptyText = MusicDialogFragment.this.getEmptyText();
                c_2.c(emptyText);
                emptyText.setVisibility(View.GONE);
                return;
            }

            RecyclerView recyclerView3 = MusicDialogFragment.this.getRecyclerView();
            c_2.c(recyclerView3);
            recyclerView3.setVisibility(View.GONE);
            TextView emptyText2 = MusicDialogFragment.this.getEmptyText();
            c_2.c(emptyText2);
            emptyText2.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public final class SongSelectListener implements VideoAdapter.OnVideoItemClickListener {
            final MusicDialogFragment fragment;

            SongSelectListener(MusicDialogFragment musicDialogFragment) {
                this.fragment = musicDialogFragment;
            }


            @Override
            public void onItemClick(int position, View view, List<? extends MediaItem> data) {
                c_2.e(data, "data");

                MusicPlayer musicPlayer = MusicPlayer.instance;
                // The full list is passed, not just the tapped item, so playback has the rest of
                // the list from this position.
                musicPlayer.play(data, position, true);
                MusicDialogFragment musicDialogFragment = fragment;
                musicDialogFragment.i2();
            }
        }
    }

    @Override
    public int m2() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public View I0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        c_2.e(layoutInflater, "inflater");

        View inflate = layoutInflater.inflate(R.layout.recent_all_song, viewGroup, false);

        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        this.shortsText = (TextView) inflate.findViewById(R.id.txt_shorts);
        this.emptyText = (TextView) inflate.findViewById(R.id.txt_empty);
        this.listingLayout = (ConstraintLayout) inflate.findViewById(R.id.img_listing);
        // Must come after the findViewById calls, because the task reads recyclerView and
        // emptyText when it finishes.
        loadSongs();

        return inflate;
    }


    @Override
    public void Z0() {
        super.Z0();
    }

    @Override
    public void d1(View view, Bundle bundle) {
        c_2.e(view, "view");
        super.d1(view, bundle);
        // The listener is never removed, so expandBottomSheet runs again after each global layout
        // of this view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> expandBottomSheet(this));
    }

}
