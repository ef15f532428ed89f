/*
 * Lists the device's videos so the user can pick files to transfer, using two tabs: a flat list of
 * every video and a three-column grid of video folders. Tapping a folder opens a list of that
 * folder's videos. When the view is created, a background task reads all videos from the media
 * store. When it completes, the main thread builds the all-videos list, queries the folders and
 * only then attaches the tab click handlers. Tapping a video in either list toggles its file path
 * in the host activity's selectedFiles, but only when the host is a FileTransferSelectActivity.
 * The grid and the single-folder list share selectedBucketId, which a folder tap sets before that
 * folder's videos are queried.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FolderAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ImageAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BucketBean;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaStoreItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.SongSelection;

import java.io.IOException;
import java.util.ArrayList;

public class VideoListFragment extends Fragment {

    /**
     * Bucket id of the folder last tapped in the grid; queryVideos reads it to build its filter,
     * so it must be set before loadBucketVideos runs.
     */
    public String selectedBucketId;
    public ImageAdapter allVideoAdapter;
    public ImageAdapter bucketVideoAdapter;
    public FolderAdapter folderAdapter;
    /**
     * Filled on the background thread by VideoLoadTask and handed to an adapter only afterwards,
     * in onPostExecute; it lives as long as the fragment, so it is cleared before each load.
     */
    public ArrayList<MediaStoreItem> allVideos = new ArrayList<>();
    /**
     * Replaced by a fresh list each time a folder is opened.
     */
    public ArrayList<MediaStoreItem> bucketVideos = new ArrayList<>();
    /**
     * Positions match the folder adapter's, so a tap's position indexes this list directly.
     */
    public ArrayList<BucketBean> folders;
    public RecyclerView videoListRecycler;
    public RecyclerView folderRecycler;
    private RecyclerView allVideoRecycler;
    private RelativeLayout allVideoLayout;
    private RelativeLayout folderLayout;
    private TextView allVideoText;
    private TextView folderText;

    /**
     * Queries the general files table rather than the video table and keeps only rows whose
     * media_type column equals 3, newest taken first. Returns null when the fragment has no
     * context, and the caller then loads nothing.
     */
    private Cursor queryVideoCursor() {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] strArr = {"_data", "mime_type", "_data", "datetaken", "duration", "_size", "width", "height", "_id", "title", "bucket_id", "bucket_display_name", "date_added", "date_modified"};
        String str = "media_type" + "=" + 3;
        Context context = getContext();
        return context == null ? null : context.getContentResolver().query(contentUri, strArr, str, null, "datetaken DESC");
    }

    /**
     * Copies one cursor row into a MediaStoreItem; the cursor must already sit on a row, and every
     * column read here must be in queryVideoCursor's projection, since getColumnIndex gives -1 for
     * a missing column.
     */
    private MediaStoreItem readVideoItem(Cursor cursor) {
        MediaStoreItem imageItem = new MediaStoreItem();
        imageItem.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        imageItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        String string = cursor.getString(cursor.getColumnIndex("_data"));
        imageItem.setPath(string);
        imageItem.setBucketId(cursor.getString(cursor.getColumnIndex("bucket_id")));
        imageItem.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
        imageItem.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        imageItem.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
        imageItem.setDateModified(cursor.getLong(cursor.getColumnIndex("date_modified")));
        long j = cursor.getLong(cursor.getColumnIndex("_size"));
        imageItem.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
        imageItem.setSize(j);
        int sdkInt = Build.VERSION.SDK_INT;
        int height = 0;
        int width;
        // From API 16 the width and height are read straight from the row.
        if (sdkInt >= 16) {
            width = cursor.getInt(cursor.getColumnIndex("width"));
            height = cursor.getInt(cursor.getColumnIndex("height"));
        } else {
            // Older platforms: read the dimensions from the file's EXIF data
            width = 0;
            // Width is set to 0 beforehand, so a failed EXIF read leaves both dimensions at 0; a
            // file lacking the tags also yields 0 through the default argument.
            try {
                ExifInterface exifInterface = new ExifInterface(string);
                width = exifInterface.getAttributeInt("ImageWidth", 0);
                height = exifInterface.getAttributeInt("ImageLength", 0);
            } catch (IOException e) {
            }
        }
        imageItem.setWidth(width);
        imageItem.setHeight(height);
        return imageItem;
    }

    /**
     * Rebuilds the single-folder list from scratch: it queries the videos for selectedBucketId,
     * creates a new adapter over the result and attaches it with a linear layout.
     */
    private void loadBucketVideos() {
        this.bucketVideos = new ArrayList<>();
        this.bucketVideos = queryVideos(getContext());
        this.bucketVideoAdapter = new ImageAdapter(getContext(), this.bucketVideos, new ImageAdapter.ImageItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                new SongSelection().path = ((MediaStoreItem) VideoListFragment.this.bucketVideos.get(position)).getPath();
                // Selection toggles on the path: a path not yet in selectedFiles is added, a
                // second tap on the same row removes it, and the activity is then told to refresh
                // its selection state. With a host of any other type, the tap only redraws the
                // list.
                if (VideoListFragment.this.getActivity() instanceof FileTransferSelectActivity) {
                    FileTransferSelectActivity activity = (FileTransferSelectActivity) VideoListFragment.this.getActivity();
                    if (activity.selectedFiles.contains(((MediaStoreItem) VideoListFragment.this.bucketVideos.get(position)).getPath())) {
                        activity.selectedFiles.remove(((MediaStoreItem) VideoListFragment.this.bucketVideos.get(position)).getPath());
                    } else {
                        activity.selectedFiles.add(((MediaStoreItem) VideoListFragment.this.bucketVideos.get(position)).getPath());
                    }
                    activity.updateSelectionState();
                }
                // Redraws the whole list so the tapped row is bound again.
                VideoListFragment.this.bucketVideoAdapter.notifyDataSetChanged();
            }
        });
        this.videoListRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        this.videoListRecycler.setAdapter(this.bucketVideoAdapter);
        this.bucketVideoAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the inflated layout without attaching it; its views are looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.video_gragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.allVideoLayout = (RelativeLayout) view.findViewById(R.id.rel_All_Video);
        this.folderLayout = (RelativeLayout) view.findViewById(R.id.rel_Folder);
        this.allVideoText = (TextView) view.findViewById(R.id.txt_All_Video);
        this.folderText = (TextView) view.findViewById(R.id.txt_Folder);
        this.allVideoRecycler = (RecyclerView) view.findViewById(R.id.all_video);
        this.folderRecycler = (RecyclerView) view.findViewById(R.id.folder_list);
        this.videoListRecycler = (RecyclerView) view.findViewById(R.id.Video_list);
        // Starts on the all-videos tab, with the folder grid and the folder's video list hidden.
        this.allVideoRecycler.setVisibility(View.VISIBLE);
        this.folderRecycler.setVisibility(View.GONE);
        this.videoListRecycler.setVisibility(View.GONE);
        // The media query runs off the main thread. Lists and tab listeners are only wired once it
        // finishes. A recreated view loads the videos again.
        this.allVideos.clear();
        // The task appends to allVideos, so the clear just before it keeps a second view creation
        // from listing every video twice.
        new VideoLoadTask().execute(new Void[0]);
    }

    /**
     * Returns the videos of the selected bucket, or all videos when the id is the
     * Integer.MIN_VALUE marker, newest taken first. It queries through getActivity(), so the
     * fragment must be attached. Unlike readVideoItem, it reads no width or height, so those
     * fields keep MediaStoreItem's defaults.
     */
    public ArrayList<MediaStoreItem> queryVideos(Context context) {
        ArrayList<MediaStoreItem> imageList = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_data", "mime_type", "_data", "datetaken", "duration", "_size", "width", "height", "_id", "title", "bucket_id", "bucket_display_name", "date_added", "date_modified"};
        String where = null;
        String[] args = null;
        // Integer.MIN_VALUE as bucket id means no bucket filter
        if (!TextUtils.equals(this.selectedBucketId, String.valueOf(Integer.MIN_VALUE))) {
            where = "bucket_id=?";
            String[] strArr = new String[1];
            args = strArr;
            strArr[0] = this.selectedBucketId;
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, args, "datetaken DESC");
        // A folder emptied since it was listed gives no rows, and so an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MediaStoreItem folders = new MediaStoreItem();
                folders.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                folders.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                folders.setPath(cursor.getString(cursor.getColumnIndex("_data")));
                folders.setBucketId(cursor.getString(cursor.getColumnIndex("bucket_id")));
                folders.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                folders.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
                folders.setDateAdded(cursor.getLong(cursor.getColumnIndex("date_added")));
                folders.setDateModified(cursor.getLong(cursor.getColumnIndex("date_modified")));
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                folders.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                folders.setSize(size);
                imageList.add(folders);

            } while (cursor.moveToNext());
        }
        // Closed on every path that produced a cursor, including the empty one.
        if (cursor != null) {
            cursor.close();
        }

        return imageList;
    }

    /**
     * Builds one folder entry per distinct bucket from the video table, newest-added first, each
     * with a cover path and a video count.
     */
    public ArrayList<BucketBean> queryFolders(Context context) {
        ArrayList<BucketBean> folderList = new ArrayList<>();
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = {"bucket_id", "_data", "bucket_display_name"};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String sortOrder = "date_added DESC";
            Cursor cursor = cr.query(uri, projection, null, null, sortOrder);
            // Rows are walked newest first, so the first row met for a bucket supplies its cover
            // path; later rows of the same bucket are skipped when contains finds an equal entry,
            // which depends on BucketBean's equals.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    BucketBean folderBean = new BucketBean();
                    String id = cursor.getString(cursor.getColumnIndex("bucket_id"));
                    folderBean.setBucketId(id);
                    folderBean.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                    String coverPath = cursor.getString(cursor.getColumnIndex("_data"));
                    if (!folderList.contains(folderBean)) {
                        // A second query per new bucket counts its videos, so N buckets cost N
                        // extra queries, all on the calling thread.
                        Cursor itemCursor = cr.query(uri, projection, "bucket_id=?", new String[]{id}, null);
                        // A null or empty count query leaves the count at BucketBean's default.
                        if (itemCursor != null && itemCursor.getCount() > 0) {
                            folderBean.setCount(itemCursor.getCount());
                        }
                        folderBean.setCoverPath(coverPath);
                        if (!(itemCursor == null || itemCursor.isClosed())) {
                            itemCursor.close();
                        }
                        folderList.add(folderBean);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        // Any exception is swallowed, and whatever folders were gathered before it are returned,
        // possibly none.
        return folderList;
    }


    /**
     * Loads all videos off the main thread, then wires up the lists and tab handlers on the main
     * thread; the tabs do nothing until this finishes.
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // A fresh cursor sits before its first row, so moveToNext visits each row in turn; a
            // null cursor leaves the list empty.
            Cursor cursor = queryVideoCursor();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaStoreItem videoItem = readVideoItem(cursor);
                    allVideos.add(videoItem);
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A fragment left before the load ended has no context and nothing to show.
            if (getContext() == null) return;
            // The tap logic matches the folder video list: it toggles the path in the activity's
            // selectedFiles, then redraws.
            allVideoAdapter = new ImageAdapter(getActivity(), allVideos, new ImageAdapter.ImageItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    new SongSelection().path = ((MediaStoreItem) allVideos.get(position)).getPath();
                    if (getActivity() instanceof FileTransferSelectActivity) {
                        FileTransferSelectActivity activity = (FileTransferSelectActivity) getActivity();
                        if (activity.selectedFiles.contains(((MediaStoreItem) allVideos.get(position)).getPath())) {
                            activity.selectedFiles.remove(((MediaStoreItem) allVideos.get(position)).getPath());
                        } else {
                            activity.selectedFiles.add(((MediaStoreItem) allVideos.get(position)).getPath());
                        }
                        activity.updateSelectionState();
                    }
                    allVideoAdapter.notifyDataSetChanged();
                }
            });
            allVideoRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            allVideoRecycler.setAdapter(allVideoAdapter);
            // The folder query runs here on the main thread, after the video load has finished.
            folders = queryFolders(getContext());
            folderRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
            folderAdapter = new FolderAdapter(getContext(), folders, new FolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The grid is hidden and the folder's video list shown in its place. The
                    // bucket id is stored before loadBucketVideos is called, because that method's
                    // query reads it.
                    videoListRecycler.setVisibility(View.VISIBLE);
                    folderRecycler.setVisibility(View.GONE);
                    selectedBucketId = folders.get(position).getBucketId();
                    loadBucketVideos();
                }
            }, "video");
            folderRecycler.setAdapter(folderAdapter);

            // Tapping the all-videos tab marks it selected and shows only the flat list, which
            // also closes an open folder's list.
            allVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allVideoLayout.setBackground(getResources().getDrawable(R.drawable.selected_l));
                    folderLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_r));
                    allVideoText.setTextColor(getResources().getColor(R.color.white));
                    folderText.setTextColor(getResources().getColor(R.color.theme_color));
                    allVideoRecycler.setVisibility(View.VISIBLE);
                    folderRecycler.setVisibility(View.GONE);
                    videoListRecycler.setVisibility(View.GONE);
                }
            });
            // This listener is attached to the folder label text; it swaps the tab styling and
            // shows the grid, hiding any open folder list.
            folderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allVideoLayout.setBackground(getResources().getDrawable(R.drawable.non_selected_l));
                    folderLayout.setBackground(getResources().getDrawable(R.drawable.selected_r));
                    allVideoText.setTextColor(getResources().getColor(R.color.theme_color));
                    folderText.setTextColor(getResources().getColor(R.color.white));
                    allVideoRecycler.setVisibility(View.GONE);
                    folderRecycler.setVisibility(View.VISIBLE);
                    videoListRecycler.setVisibility(View.GONE);
                }
            });
        }
    }
}
