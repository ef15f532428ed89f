/*
 * Shows the history of sent files as a list that can be swiped away, reading the rows from a local
 * store and opening a tapped file according to its MIME type. onCreateView builds the list through
 * loadSentFiles, which fills APK icons and package names through loadApkDetails, and then
 * subscribes to file-deletion events from RxBus; onDestroyView ends that subscription. All of the
 * shared state lives in fileItems, which the adapter displays and which the delete dialog, the
 * deletion-event handler and the open logic read or change in place. Opening goes through
 * openFile, which either sends the file to an external chooser at once or runs OpenFileTask to
 * build a playlist or gallery in the background and start an in-app viewer when it finishes.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.exifinterface.media.ExifInterface;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DisplayImageActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.OpenZipFileActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.VideoPlayerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FileAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileEntry;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MediaDbHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A simple {@link Fragment} subclass.
 */
public class SendFragment extends Fragment {

    /**
     * Filled in onCreateView; every later method assumes the view has been created.
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the sent-file records; loadSentFiles reads every row from it, and the delete dialog
     * looks up record ids here by path.
     */
    private MediaDbHelper sentFileStore;
    /**
     * Created only when loadSentFiles finds at least one row, so it stays null for an empty
     * history; loadApkDetails and removeDeletedFiles check it before notifying.
     */
    private FileAdapter adapter;
    /**
     * The single list the adapter shows. Rows are removed from it in place, and the adapter is
     * notified afterwards. It starts as an empty list, so the size checks below never see null.
     */
    private ArrayList<FileEntry> fileItems = new ArrayList<>();
    private LinearLayout emptyView;
    /**
     * Set in subscribeDeleteEvents and released in onDestroyView.
     */
    private Subscription deleteSubscription;
    // swiping an item to the left asks to delete it
    ItemTouchHelper.SimpleCallback swipeCallback=new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        // Drag flags are 0, so this is never asked to move a row; returning false reports that no
        // move happened.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The swipe itself does not remove the row. The dialog decides, and both of its
            // buttons call notifyDataSetChanged so the swiped view is redrawn either removed or
            // back in place.
            showDeleteDialog(viewHolder);
        }

    };

    /**
     * Forwards the path list of every FileDeletedEvent posted on the bus to removeDeletedFiles, so
     * files deleted elsewhere in the app also disappear from this history.
     */
    private void subscribeDeleteEvents() {
        deleteSubscription = RxBus.getInstance().toObservable(FileDeletedEvent.class).subscribe(new Action1<FileDeletedEvent>() {
            @Override
            public void call(FileDeletedEvent fileDeletedEvent) {
                removeDeletedFiles(fileDeletedEvent.getPaths());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain the rv_send_history list and the ll_empty placeholder, since
        // both are cast and used without null checks.
        View rootView = inflater.inflate(R.layout.fragment_send, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_send_history);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        // set a LinearLayoutManager with default vertical orientation
        layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setReverseLayout(true);
        ((LinearLayoutManager) layoutManager).setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // The store must exist before loadSentFiles queries it. The subscription comes after
        // loading, so incoming events act on a list that is already filled.
        sentFileStore = new MediaDbHelper(getContext());
        loadSentFiles();
        subscribeDeleteEvents();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops bus events from reaching removeDeletedFiles after the view, and with it emptyView,
        // is gone.
        deleteSubscription.unsubscribe();
    }

    /**
     * Not cancelable, so the user must choose Yes or No. Either choice refreshes the adapter and
     * ends the half-swiped state of the row.
     */
    private void showDeleteDialog(final RecyclerView.ViewHolder viewHolder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Do you really want to delete this file?").setCancelable(false).setPositiveButton(
                Html.fromHtml("<font color='#1877ff'>Yes</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Looks up the record by the row's file path. The loop keeps the id of the
                        // last matching row, and -1 means no record matched.
                        Cursor sentItemCursor = sentFileStore.queryIdByPath(new File(fileItems.get(viewHolder.getAdapterPosition()).getPath()));
                        int itemId = -1;
                        while (sentItemCursor.moveToNext()) {
                            itemId = sentItemCursor.getInt(0);
                        }
                        // The store record is deleted only when an id was found. The row is still
                        // removed from the list below either way, so a row without a record also
                        // leaves the screen.
                        if (itemId > -1) {
                            sentFileStore.deleteFileRecord(itemId, new File(fileItems.get(viewHolder.getAdapterPosition()).getPath()));
                            Toast.makeText(getActivity(), "File deleted successfully", Toast.LENGTH_SHORT).show();
                        }
                        // Reads the adapter position again at click time. The row must still be at
                        // that position, since nothing else changes fileItems while the
                        // non-cancelable dialog is open.
                        fileItems.remove(viewHolder.getAdapterPosition());
                        adapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(Html.fromHtml("<font color='#1877ff'>No</font>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling keeps the row, and the following notifyDataSetChanged redraws the
                // swiped view in its original place.
                dialog.cancel();
                adapter.notifyDataSetChanged();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reports whether the package manager knows the given package name. NameNotFoundException is
     * the "not installed" answer, so any other exception is not caught here.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * For every entry whose path ends in ".apk", reads the archive's package info to store its
     * icon, its package name and whether that package is already installed. openFile later uses
     * these fields to choose between the app's details page and installation.
     */
    private void loadApkDetails() {
        for (int i = 0; i < fileItems.size(); i++) {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(fileItems.get(i).getPath(), 0);
            // Only paths that end exactly in lowercase ".apk" are updated; every other entry keeps
            // its default values.
            if (fileItems.get(i).getPath().endsWith(".apk")) {
                if (packageInfo != null) {
                    // An applicationInfo read from an archive does not point at the archive file.
                    // Setting both source dirs to the path lets loadIcon read the icon from the
                    // APK itself.
                    packageInfo.applicationInfo.sourceDir = fileItems.get(i).getPath();
                    packageInfo.applicationInfo.publicSourceDir = fileItems.get(i).getPath();
                    boolean p = isPackageInstalled(getActivity(), packageInfo.applicationInfo.packageName);
                    FileEntry fileModel = fileItems.get(i);
                    fileModel.setInstalled(p);
                    fileModel.setPackageName(packageInfo.applicationInfo.packageName);
                    Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                    if (icon == null) {
                        // Falls back to the bundled APK icon when the archive yields none.
                        icon = getResources().getDrawable(R.drawable.ic_icon_apk_def);
                    }
                    fileModel.setIcon(icon);
                    fileItems.set(i, fileModel);
                } else {
                    FileEntry fileModel = fileItems.get(i);
                    fileModel.setInstalled(false);
                    fileModel.setPackageName("");
                    fileModel.setIcon(getResources().getDrawable(R.drawable.ic_icon_apk_def));
                    fileItems.set(i, fileModel);
                }


            }
        }

        // Null when the history was empty at load time.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Populate recycler view with history of sent file list
     */
    private void loadSentFiles() {
        // Cleared first so a repeated load does not append duplicates.
        fileItems.clear();
        // Column 1 of each row is taken as the file path; the same column is used for both the
        // path and the name.
        Cursor sentItemCursor = sentFileStore.getAllFiles();
        while (sentItemCursor.moveToNext()) {
            String msg = "populateRecyclerview: File added to sent list: --------------------- "
                    + sentItemCursor.getString(1);
            FileEntry recyclerViewItem = new FileEntry();
            File file = new File(sentItemCursor.getString(1));
            recyclerViewItem.setPath(file.getAbsolutePath());
            recyclerViewItem.setName(file.getName());

            // The type comes only from the extension. For example, "/sdcard/Music/song.mp3" gives
            // "mp3", which maps to "audio/mpeg". An unknown extension leaves the type null, and
            // openFile then does nothing for that row.
            String type = MimeTypeMap.getFileExtensionFromUrl(recyclerViewItem.getPath());
            if (type != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            }
            recyclerViewItem.setMimeType(type);
            fileItems.add(recyclerViewItem);
        }
        // An empty history shows the placeholder and creates no adapter, so the list keeps
        // whatever adapter it had before.
        if (fileItems.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {

            emptyView.setVisibility(View.GONE);
            adapter = new FileAdapter(getContext(), fileItems, new FileAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The position is read at click time from the current fileItems, so rows
                    // removed earlier shift the indexes consistently with the adapter.
                    File file = new File(fileItems.get(position).getPath());
                    openFile(file, fileItems.get(position).getMimeType(), fileItems, fileItems.get(position));
                }
            });
            recyclerView.setAdapter(adapter);
            // Runs after the adapter is set so that its final notifyDataSetChanged redraws the APK
            // icons.
            loadApkDetails();

        }
        // The swipe handler is attached even when the list is empty; it acts only on rows that
        // exist.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);

    }

    /**
     * Builds the list an in-app viewer needs away from the main thread, then starts that viewer on
     * the main thread. mimeType picks the same branch in both phases. mediaItems is used for audio
     * and video, imageItems for images, and selectedPosition is the tapped file's index within
     * whichever list was built.
     */
    public class OpenFileTask extends AsyncTask<Void, Void, Void> {
        String mimeType;
        ArrayList<FileEntry> fileItems;
        String filePath;
        FileEntry fileItem;
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        /**
         * Stays 0 when the tapped path is not found, so the viewer then opens at the first item.
         */
        int selectedPosition = 0;
        /**
         * Shown in onPreExecute and dismissed at the start of onPostExecute.
         */
        Dialog progressDialog;

        public OpenFileTask(String mimeType, ArrayList<FileEntry> fileItems, String filePath, FileEntry fileItem) {
            this.mimeType = mimeType;
            this.fileItems = fileItems;
            this.filePath = filePath;
            this.fileItem = fileItem;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // requireActivity throws if the fragment is no longer attached when the task starts.
            progressDialog = new Dialog(requireActivity());
            progressDialog.setCancelable(true);
            progressDialog.setContentView(R.layout.dialog_loading);
            // Back can close the dialog but a touch outside cannot. Closing it does not cancel the
            // task, so the viewer still starts afterwards.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Substring matches, so a type such as "audio/mpeg" selects this branch. The filter
            // below keeps the files of the same kind in list order.
            if (mimeType.contains("audio")) {
                ArrayList<FileEntry> audioFiles = new ArrayList<FileEntry>();
                for (int index = 0; index < fileItems.size(); index++) {
                    String type = fileItems.get(index).getMimeType();
                    if (type != null && type.contains("audio")) {
                        audioFiles.add((FileEntry) fileItems.get(index));
                    }
                }
                String path = filePath;
                SendFragment ctx = SendFragment.this;
                // selectedPosition is an index into mediaItems, which skips the files that fail. It
                // stays 0 if no path matches, and the last match wins if a path appears twice.
                for (int i = 0; i < audioFiles.size(); i++) {
                    if (audioFiles.get(i).getPath().equals(path))
                        selectedPosition = mediaItems.size();
                    try {
                        // The media store query compares DATA for exact equality, so the path is
                        // first resolved to its canonical form to match the stored path.
                        String canonicalPath = new File(audioFiles.get(i).getPath()).getCanonicalPath();
                        Cursor cursor = ctx.getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST}, MediaStore.Audio.Media.DATA + " = ?", new String[]{canonicalPath}, "");
                        if (cursor != null) {

                            // Only the first matching row is used.
                            if (cursor.moveToNext()) {
                                MediaItem MediaItem = new MediaItem(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)),
                                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)),
                                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)),
                                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)),
                                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                                mediaItems.add(MediaItem);
                                cursor.close();
                            } else {
                                cursor.close();
                                // not in the media store, read the duration from the file
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(ctx.getActivity(), Uri.fromFile(new File(audioFiles.get(i).getPath())));
                                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                // A file with no readable duration makes parseLong or
                                // setDataSource throw. The catch below then skips only that file,
                                // and the loop goes on with the rest.
                                long timeInmillisec = Long.parseLong(duration);
                                retriever.release();
                                File file = new File(audioFiles.get(i).getPath());
                                // Built only from the file itself: the id is fixed at 1, the name
                                // and path come from the File, the duration comes from the
                                // retriever, and the other fields are zero or empty strings.
                                MediaItem MediaItem = new MediaItem(Long.valueOf(1), file.getName(), 0, 0, timeInmillisec, file.getAbsolutePath(), Long.valueOf(0), Long.valueOf(0), "", Long.valueOf(0), "");
                                mediaItems.add(MediaItem);
                            }
                        }
                    } catch (Exception e) {
                        // Each file is handled on its own, so one failure drops just that file
                        // from mediaItems.
                        e.printStackTrace();
                    }
                }
            } else if (mimeType.contains("image")) {
                ArrayList<FileEntry> imageFiles = new ArrayList<>();
                for (int index = 0; index < fileItems.size(); index++) {
                    String type = fileItems.get(index).getMimeType();
                    if (type != null && type.contains("image")) {
                        imageFiles.add((FileEntry) fileItems.get(index));
                    }
                }
                String path = filePath;
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (imageFiles.get(i).getPath().equals(path))
                        selectedPosition = i;
                    ImageItem imageItem = new ImageItem();
                    imageItem.setName(imageFiles.get(i).getName());
                    imageItem.setPath(imageFiles.get(i).getPath());
                    // Every image starts unselected in the list handed to the viewer.
                    imageItem.setSelected(false);
                    imageItems.add(imageItem);
                }
            } else if (mimeType.contains("video")) {
                String path = filePath;
                ArrayList<FileEntry> VideoFiles = new ArrayList<FileEntry>();
                for (int index = 0; index < fileItems.size(); index++) {
                    String type = fileItems.get(index).getMimeType();
                    if (type != null && type.contains("video")) {
                        VideoFiles.add((FileEntry) fileItems.get(index));
                    }
                }
                for (int i = 0; i < VideoFiles.size(); i++) {
                    if (VideoFiles.get(i).getPath().equals(path))
                        selectedPosition = mediaItems.size();
                    try {
                        String canonicalPath = new File(VideoFiles.get(i).getPath()).getCanonicalPath();
                        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED}, MediaStore.Video.Media.DATA + " = ?", new String[]{canonicalPath}, "");
                        // A null cursor skips this file, and it is not added to mediaItems.
                        if (cursor == null) {
                            continue;
                        }

                        if (cursor.moveToNext()) {
                            Long id = Long.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                            String videoMimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                            Long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                            Long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                            Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            int width;
                            int height;
                            // The WIDTH and HEIGHT columns exist from API level 16. Below that,
                            // the size is read from the file's EXIF tags.
                            if (Build.VERSION.SDK_INT >= 16) {
                                width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                                height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                            } else {
                                // on older API levels read the size from the file
                                width = 0;
                                try {
                                    ExifInterface exifInterface = new ExifInterface(data);
                                    // Both tags default to 0 when they are absent, and a failure
                                    // to read the file leaves the height at 0 as well.
                                    width = exifInterface.getAttributeInt("ImageWidth", 0);
                                    height = exifInterface.getAttributeInt("ImageLength", 0);
                                } catch (Exception e) {
                                    height = 0;
                                }
                            }

                            // All values come from the media store row found for this canonical
                            // path.
                            MediaItem videoFile = new MediaItem(id, title, width, height, duration, data, dateModified, size, bucketName, size, videoMimeType);
                            mediaItems.add(videoFile);
                            cursor.close();
                        } else {
                            cursor.close();
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(getActivity(), Uri.fromFile(new File(VideoFiles.get(i).getPath())));
                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                            // A missing duration, width or height makes these parses throw, and
                            // the empty catch below silently drops the file.
                            long timeInmillisec = Long.parseLong(duration);
                            int widthFile = Integer.valueOf(width);
                            int heightFile = Integer.valueOf(height);

                            retriever.release();
                            Long size = new File(VideoFiles.get(i).getPath()).length();
                            // Built only from the file: the id is 0, the size is the file length
                            // on disk, and the type string is fixed as "mp4".
                            MediaItem videoFile = new MediaItem(Long.valueOf(0), new File(VideoFiles.get(i).getPath()).getName(), widthFile, heightFile, timeInmillisec, VideoFiles.get(i).getPath(), Long.valueOf(0), size, "", Long.valueOf(0), "mp4");
                            mediaItems.add(videoFile);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so the dialog is dismissed and activities are started here
            // rather than in doInBackground.
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (mimeType.contains("audio")) {
                // If every audio file failed, mediaItems is empty and only a toast is shown.
                if (mediaItems != null && mediaItems.size() > 0) {
                    // Hands the whole playlist and the tapped index to the shared player before
                    // its screen opens.
                    MusicPlayer.INSTANCE.play(mediaItems, selectedPosition, true);
                    startActivity(new Intent(getActivity(), MusicViewActivity.class));
                } else {
                    Toast.makeText(getActivity(), "No Action Perform", Toast.LENGTH_SHORT).show();
                }
            } else if (mimeType.contains("image")) {
                Intent intent = new Intent(getActivity(), DisplayImageActivity.class);
                intent.putExtra("pos", selectedPosition);
                // The list travels as a Serializable extra, read back under "list" at index "pos".
                intent.putExtra("list", imageItems);
                startActivity(intent);
            } else if (mimeType.contains("video")) {
                if (mediaItems != null && mediaItems.size() > 0) {
                    Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
                    i.putExtra("video_position", selectedPosition);
                    i.putExtra("video_gotoNext", true);
                    // Sent as a Gson JSON string, so the player must decode it into the same
                    // MediaItem shape.
                    i.putExtra("video_list", new Gson().toJson(mediaItems));
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "No Action Perform", Toast.LENGTH_SHORT).show();
                }
            } else if (mimeType.contains("application/vnd.android.package-archive")) {
                if (isPackageInstalled(getActivity(), fileItem.getPackageName())) {
                    Intent intent = new Intent();
                    final int apiLevel = Build.VERSION.SDK_INT;
                    // From API level 9 the settings details page is opened by package URI; below
                    // that, the older settings activity is called with the extra name its version
                    // expects.
                    if (apiLevel >= 9) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", fileItem.getPackageName(), null);
                        intent.setData(uri);
                    } else {
                        // Older API levels, use old method
                        final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra(appPkgName, fileItem.getPackageName());
                    }
                    startActivity(intent);
                    return;
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        String mime = MimeUtils.getMimeType(filePath);
                        Uri outputFileUri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            outputFileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider",
                                    new File(filePath));
                        } else {
                            outputFileUri = Uri.fromFile(new File(filePath));
                        }
                        // Grants the installer read access to the content URI.
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(outputFileUri, mime);
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            } else if (mimeType.contains("application/zip")) {
                // Before a zip is opened, any old ".zipExtract" folder under the app-named folder
                // on external storage is deleted.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }
                File fdelete = new File(mediaStorageDir.getPath() + "/.zipExtract");
                if (fdelete.exists()) {
                    if (FileUtils.deleteFile(fdelete, getActivity())) {

                        // Rescans the deleted path so the media store drops entries for files that
                        // no longer exist.
                        MediaScannerConnection.scanFile(getActivity(),
                                new String[]{fdelete.getPath()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }

                }
                Intent intent = new Intent(getActivity(), OpenZipFileActivity.class);
                intent.putExtra("ZipName", new File(filePath).getName());
                intent.putExtra("ZipPath", filePath);
                // The viewer gets the zip's name and full path as extras and is started for a
                // result under request code 100.
                startActivityForResult(intent, 100);
            } else {
                Uri outputFileUri;
                File file = new File(filePath);
                // Files of any other type go to the system chooser through a FileProvider URI that
                // carries a read grant.
                outputFileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider",
                        file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(outputFileUri, MimeUtils.getMimeType(file.getPath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Open with");
                startActivity(chooser);
            }

        }
    }

    /**
     * Directories and null types never open anything. Audio, image and video open in the app's own
     * viewer when the matching PermissionUtils setting is on, through OpenFileTask with the full
     * list so playlists and galleries can be built; otherwise they go to an external chooser. APKs
     * and zips are handled directly here.
     */
    public void openFile(final File file, final String mimeType, final ArrayList<FileEntry> fileItems, FileEntry fileItem) {
        if (file.isDirectory()) {
            Toast.makeText(getActivity(), "Folder can't be read!", Toast.LENGTH_SHORT).show();
        } else {
            if (mimeType == null) {
                // Rows whose extension has no known type end here without any message.
                return;
            } else if (mimeType.contains("audio")) {
                if (PermissionUtils.isMusicPlayerEnabled(getActivity())) {
                    // The tapped file is passed by absolute path, which must equal the path stored
                    // in the list for selectedPosition to find it.
                    new OpenFileTask(mimeType, fileItems, file.getAbsolutePath(), fileItem).execute();
                } else {
                    File file1 = new File(file.getAbsolutePath());
                    // The FileProvider authority is the app package plus ".provider", as in every
                    // other share in this class.
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".provider", file1);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, MimeUtils.getMimeType(file1.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, "Open with");
                    startActivity(chooser);

                }
            } else if (mimeType.contains("image")) {
                if (PermissionUtils.isImagePlayerEnabled(getActivity())) {
                    new OpenFileTask(mimeType, fileItems, file.getAbsolutePath(), fileItem).execute();
                } else {
                    File file1 = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".provider", file1);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, MimeUtils.getMimeType(file1.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, "Open with");
                    startActivity(chooser);

                }
            } else if (mimeType.contains("video")) {
                if (PermissionUtils.isVideoPlayerEnabled(getActivity())) {
                    new OpenFileTask(mimeType, fileItems, file.getAbsolutePath(), fileItem).execute();
                } else {
                    File file1 = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".provider", file1);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, MimeUtils.getMimeType(file1.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, "Open with");
                    startActivity(chooser);

                }
            } else if (mimeType.contains("application/vnd.android.package-archive")) {
                Intent intent;
                // Uses the package name that loadApkDetails stored. If that package is installed,
                // its settings page opens; otherwise installation of the archive is requested.
                if (isPackageInstalled(getActivity(), fileItem.getPackageName())) {
                    intent = new Intent();
                    final int apiLevel = Build.VERSION.SDK_INT;
                    if (apiLevel >= 9) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", fileItem.getPackageName(), null);
                        intent.setData(uri);
                    } else {
                        // Older API levels, use old method
                        final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra(appPkgName, fileItem.getPackageName());
                    }
                    startActivity(intent);
                    // Returns once the details page is started, so the install path below never
                    // runs for an installed package.
                    return;
                } else {
                    try {
                        // Every failure in starting the install is caught and silently ignored.
                        Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        String mime = MimeUtils.getMimeType(file.getAbsolutePath());
                        Uri outputFileUri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            outputFileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider",
                                    new File(file.getAbsolutePath()));
                        } else {
                            outputFileUri = Uri.fromFile(new File(file.getAbsolutePath()));
                        }
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(outputFileUri, mime);
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            } else if (mimeType.contains("application/zip")) {

                // Any old ".zipExtract" folder is cleared even when the zip ends up going to the
                // external chooser.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }
                File fdelete = new File(mediaStorageDir.getPath() + "/.zipExtract");
                if (fdelete.exists()) {
                    if (FileUtils.deleteFile(fdelete, getActivity())) {

                        MediaScannerConnection.scanFile(getActivity(),
                                new String[]{fdelete.getPath()},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                }
                // The in-app zip viewer is used only when the extractor setting is on.
                if (PermissionUtils.isFileExtractorEnabled(getActivity())) {
                    Intent intent = new Intent(getActivity(), OpenZipFileActivity.class);
                    intent.putExtra("ZipName", file.getName());
                    intent.putExtra("ZipPath", file.getAbsolutePath());
                    startActivityForResult(intent, 100);
                } else {
                    File file1 = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".provider", file1);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, MimeUtils.getMimeType(file1.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, "Open with");
                    startActivity(chooser);
                }
            } else {
                // Every type not matched above is offered to the system chooser.
                File file1 = new File(file.getAbsolutePath());
                Uri uri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".provider", file1);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, MimeUtils.getMimeType(file1.getPath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Open with");
                startActivity(chooser);

            }
        }
    }

    /**
     * For each deleted path, removes the first entry that matches it ignoring case. It then checks
     * indexes 1 and 0 for another copy of the same path before moving on to the next path. For
     * example, [A, B, A] with "a" deleted first drops index 0 to give [B, A], then index 1 to give
     * [B], and index 0 (B) is left.
     */
    public void removeDeletedFiles(ArrayList<String> fileItemList) {
        // An empty history returns at once, leaving the placeholder as it is.
        if (fileItems == null || fileItems.size() == 0) {
            return;
        }
        for (int i = 0; i < fileItemList.size(); i++) {
            for (int j = 0; j < fileItems.size(); j++) {
                if (fileItems.get(j).getPath().equalsIgnoreCase(fileItemList.get(i).toString())) {
                    fileItems.remove(j);
                    try {
                        // Together these conditions mean the list has at least two entries, so
                        // index 1 exists.
                        if (fileItems.size() != 1 && 1 < fileItems.size()
                                && fileItems.get(1).getPath().equalsIgnoreCase(fileItemList.get(i))) {
                            fileItems.remove(1);
                        }
                        if (fileItems.size() != 0
                                && fileItems.get(0).getPath().equalsIgnoreCase(fileItemList.get(i))) {
                            fileItems.remove(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stops scanning this path after the first match; any further copies beyond
                    // the first two indexes stay in the list.
                    break;
                }
            }
        }
        // Null when the history was empty at load time, but then the early return above has
        // already been taken.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Shows the placeholder once the last row is gone.
        if (fileItems == null || fileItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


}
