/*
 * Lists the files found directly in the FileTransfer/Receive folder on external storage and lets
 * the user open, delete or install them. onCreateView scans the folder into fileList, which the
 * adapter displays, then fills in icon, package name and installed state for APK entries. Tapping
 * a row goes through openFile, which routes by MIME type to one of three targets: an in-app player
 * or viewer (through OpenFileTask, which gathers same-kind siblings off the main thread), the
 * system installer or app settings, or an "Open with" chooser. A left swipe deletes after
 * confirmation, and FileDeletedEvent messages from RxBus prune fileList; both edit fileList in
 * place and refresh the adapter. The bus subscription is opened in onCreateView and released in
 * onDestroyView.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DisplayImageActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.OpenZipFileActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.VideoPlayerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FileAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileEntry;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;

import java.io.File;
import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

public class ReceiveHistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Stays null when the folder scan finds nothing, which is why later refreshes check it before
     * calling notifyDataSetChanged.
     */
    private FileAdapter adapter;
    private LinearLayout emptyView;
    /**
     * One list shared by the adapter, the click handler, the swipe dialog, removeDeletedFiles and
     * OpenFileTask; each edits or indexes it in place, so changes reach the screen once the
     * adapter is notified.
     */
    private ArrayList<FileEntry> fileList = new ArrayList<>();
    /**
     * Assigned by subscribeToDeleteEvents during onCreateView; onDestroyView unsubscribes it
     * without a null check, so that order must hold.
     */
    private Subscription deleteSubscription;
    // Swiping an item to the left asks whether to delete its file
    ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override // ItemTouchHelper.SimpleCallback
        public boolean onMove(RecyclerView view, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dragging is refused; the constructor gives zero drag directions, so only the swipe
            // path is active.
            return false;
        }

        @Override // ItemTouchHelper.SimpleCallback
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The row is not removed here; confirmDelete either removes it or refreshes the
            // adapter so the swiped-away row is drawn again.
            ReceiveHistoryFragment.this.confirmDelete(viewHolder);
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_receive, viewGroup, false);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_receive_history);
        this.emptyView = (LinearLayout) inflate.findViewById(R.id.ll_empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.layoutManager = linearLayoutManager;
        // Reverse layout puts index 0 at the bottom, so entries later in the scan order appear
        // higher on screen.
        linearLayoutManager.setReverseLayout(true);
        ((LinearLayoutManager) this.layoutManager).setStackFromEnd(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        String valueOf = String.valueOf(Environment.getExternalStorageDirectory());
        // Only the top level of the folder is scanned; a missing folder gives an empty list rather
        // than an error.
        this.fileList = scanFiles(new File(valueOf + "/FileTransfer/Receive"));
        // With no entries only the empty view shows, no adapter is created and loadApkInfo is not
        // run.
        if (this.fileList.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            FileAdapter fileAdapter = new FileAdapter(getContext(), this.fileList, new FileAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // The whole fileList is handed over so that OpenFileTask can pick out siblings
                    // of the same media kind from it.
                    File file = new File(ReceiveHistoryFragment.this.fileList.get(position).getPath());
                    ReceiveHistoryFragment.this.openFile(file, ReceiveHistoryFragment.this.fileList.get(position).getMimeType(), ReceiveHistoryFragment.this.fileList, ReceiveHistoryFragment.this.fileList.get(position));
                }
            });
            this.adapter = fileAdapter;
            this.recyclerView.setAdapter(fileAdapter);
            // Runs after the adapter is attached so that its closing notifyDataSetChanged redraws
            // APK rows with their icons; it parses archives on the main thread.
            loadApkInfo();
        }
        new ItemTouchHelper(this.itemTouchCallback).attachToRecyclerView(this.recyclerView);
        // Each onCreateView makes a fresh subscription, matched by the unsubscribe in
        // onDestroyView.
        subscribeToDeleteEvents();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops FileDeletedEvent delivery to removeDeletedFiles once the views and adapter of this
        // instance are torn down.
        this.deleteSubscription.unsubscribe();
    }

    private void subscribeToDeleteEvents() {
        // Any FileDeletedEvent posted to the shared bus, from whatever screen, removes the
        // matching paths from this list.
        this.deleteSubscription = RxBus.getInstance()
                .toObservable(FileDeletedEvent.class)
                .subscribe(new Action1<FileDeletedEvent>() {
                    @Override
                    public void call(FileDeletedEvent event) {
                        removeDeletedFiles(event.getPaths());
                    }
                });
    }

    /**
     * Shows a yes/no dialog that back and outside taps cannot dismiss. Yes deletes the file if it
     * still exists, reports the outcome in a toast and drops the entry from fileList in every
     * case; No only refreshes the adapter so the swiped row slides back into place.
     */
    private void confirmDelete(final RecyclerView.ViewHolder holder) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setMessage("Do you really want to delete this file?")
                .setCancelable(false)
                .setPositiveButton(Html.fromHtml("<font color='#1877ff'>Yes</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter position is read when the button is pressed, so it reflects
                        // where the row sits at that moment.
                        File file = new File(fileList.get(holder.getAdapterPosition()).getPath());
                        if (file.exists()) {
                            String str;
                            if (file.delete()) {
                                str = "File deleted successfully";
                            } else {
                                str = "File deletion failed";
                            }
                            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
                        }
                        // The entry leaves the list even when delete() returned false or the file
                        // was already gone, so the row stays hidden until the next scan.
                        fileList.remove(holder.getAdapterPosition());
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(Html.fromHtml("<font color='#1877ff'>No</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Rebinding the data redraws the view that ItemTouchHelper swiped off, so
                        // the row reappears.
                        adapter.notifyDataSetChanged();
                    }
                });
        alertBuilder.create().show();
    }

    /**
     * Fills installed state, package name and icon for every entry whose path ends in .apk,
     * parsing the archive with getPackageArchiveInfo; other entries keep their fields. An archive
     * that cannot be parsed gets the default APK icon, an empty package name and installed set to
     * false.
     */
    private void loadApkInfo() {
        for (int i = 0; i < this.fileList.size(); i++) {
            PackageManager packageManager = getActivity().getPackageManager();
            // Called for every entry, not only APKs; the result is used only inside the .apk check
            // below.
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(this.fileList.get(i).getPath(), 0);
            if (this.fileList.get(i).getPath().endsWith(".apk")) {
                if (packageArchiveInfo != null) {
                    // Pointing sourceDir and publicSourceDir at the archive lets loadIcon read the
                    // icon from the resources of the uninstalled APK.
                    packageArchiveInfo.applicationInfo.sourceDir = this.fileList.get(i).getPath();
                    packageArchiveInfo.applicationInfo.publicSourceDir = this.fileList.get(i).getPath();
                    // Installed state is decided by package name alone, so any installed version
                    // of the same package counts.
                    boolean isPackageInstalled = isPackageInstalled(getActivity(), packageArchiveInfo.applicationInfo.packageName);
                    FileEntry fileItem = this.fileList.get(i);
                    fileItem.setInstalled(Boolean.valueOf(isPackageInstalled));
                    fileItem.setPackageName(packageArchiveInfo.applicationInfo.packageName);
                    Drawable loadIcon = packageArchiveInfo.applicationInfo.loadIcon(packageManager);
                    if (loadIcon == null) {
                        loadIcon = getResources().getDrawable(R.drawable.ic_icon_apk_def);
                    }
                    fileItem.setIcon(loadIcon);
                    // get returned this same object, so set writes back the reference that was
                    // already mutated.
                    this.fileList.set(i, fileItem);
                } else {
                    FileEntry fileItem2 = this.fileList.get(i);
                    fileItem2.setInstalled(false);
                    fileItem2.setPackageName("");
                    fileItem2.setIcon(getResources().getDrawable(R.drawable.ic_icon_apk_def));
                    this.fileList.set(i, fileItem2);
                }
            }
        }
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the package manager knows the name and false on NameNotFoundException;
     * other exceptions propagate to the caller.
     */
    public boolean isPackageInstalled(Context context, String str) {
        try {
            context.getPackageManager().getApplicationInfo(str, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Decides how an entry opens from its MIME type, tested with contains in the order audio,
     * image, video, APK, zip, then anything else. Folders get a toast and a null MIME type does
     * nothing. Audio, image and video go to OpenFileTask when PermissionUtils reports the matching
     * in-app player enabled; otherwise, like zip without the extractor and every other type, they
     * fall through to an "Open with" chooser over a FileProvider content URI.
     */
    public void openFile(File file, String mimeType, ArrayList<FileEntry> files, FileEntry fileItem) {
        Uri uri;
        if (file.isDirectory()) {
            Toast.makeText(getActivity(), "Folder can't be read!", Toast.LENGTH_SHORT).show();
        } else if (mimeType != null) {
            Intent intent = new Intent();
            // contains rather than equality, so any subtype such as audio/mpeg or image/png lands
            // in its branch.
            if (mimeType.contains("audio")) {
                if (PermissionUtils.isMusicPlayerEnabled(getActivity())) {
                    // The task shows a loading dialog and starts the in-app screen itself, so the
                    // chooser at the end is skipped.
                    new OpenFileTask(mimeType, files, file.getAbsolutePath(), fileItem).execute(new Void[0]);
                    return;
                }
                File file2 = new File(file.getAbsolutePath());
                // The authority is the app package name plus .provider and must match the declared
                // FileProvider, or getUriForFile throws; the MIME type sent is recomputed from the
                // path by MimeUtils rather than reused from mimeType.
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file2);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(uri, MimeUtils.getMimeType(file2.getPath()));
            } else if (mimeType.contains("image")) {
                if (PermissionUtils.isImagePlayerEnabled(getActivity())) {
                    new OpenFileTask(mimeType, files, file.getAbsolutePath(), fileItem).execute(new Void[0]);
                    return;
                }
                File file3 = new File(file.getAbsolutePath());
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file3);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(uri, MimeUtils.getMimeType(file3.getPath()));
            } else if (mimeType.contains("video")) {
                if (PermissionUtils.isVideoPlayerEnabled(getActivity())) {
                    new OpenFileTask(mimeType, files, file.getAbsolutePath(), fileItem).execute(new Void[0]);
                    return;
                }
                File file4 = new File(file.getAbsolutePath());
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file4);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(uri, MimeUtils.getMimeType(file4.getPath()));
            } else if (!mimeType.contains("application/vnd.android.package-archive")) {
                if (mimeType.contains("application/zip")) {
                    // Makes sure the app folder on external storage exists; mkdir creates only
                    // this last level.
                    File file5 = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                    if (!file5.exists()) {
                        file5.mkdir();
                    }
                    // Any previous .zipExtract folder is deleted before a zip is opened, and the
                    // media scanner is told about the removed path; its completion callback does
                    // nothing.
                    File file6 = new File(file5.getPath() + "/.zipExtract");
                    if (file6.exists() && FileUtils.deleteFile(file6, getActivity())) {
                        MediaScannerConnection.scanFile(getActivity(), new String[]{file6.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String str, Uri uri) {
                            }
                        });
                    }
                    if (PermissionUtils.isFileExtractorEnabled(getActivity())) {
                        Intent intent2 = new Intent(getActivity(), OpenZipFileActivity.class);
                        intent2.putExtra("ZipName", file.getName());
                        intent2.putExtra("ZipPath", file.getAbsolutePath());
                        // The result comes back to this fragment with request code 100.
                        startActivityForResult(intent2, 100);
                        return;
                    }
                    File file7 = new File(file.getAbsolutePath());
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file7);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, MimeUtils.getMimeType(file7.getPath()));
                } else {
                    File file8 = new File(file.getAbsolutePath());
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file8);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, MimeUtils.getMimeType(file8.getPath()));
                }
            } else if (isPackageInstalled(getActivity(), fileItem.getPackageName())) {
                Intent intent3 = new Intent();
                // Level 9 and above use the public application-details action with a package: URI;
                // older levels target the settings component directly, and the extra key differs
                // on level 8.
                if (Build.VERSION.SDK_INT >= 9) {
                    intent3.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent3.setData(Uri.fromParts("package", fileItem.getPackageName(), null));
                } else {
                    String str2 = "com.android.settings.ApplicationPkgName";
                    if (Build.VERSION.SDK_INT == 8) {
                        str2 = "pkg";
                    }
                    intent3.setAction("android.intent.action.VIEW");
                    intent3.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent3.putExtra(str2, fileItem.getPackageName());
                }
                startActivity(intent3);
                return;
            } else {
                try {
                    Intent intent4 = new Intent();
                    intent4.setAction("android.intent.action.INSTALL_PACKAGE");
                    String absolutePath = file.getAbsolutePath();
                    // From level 24 the file is sent as a FileProvider content URI; earlier levels
                    // use a plain file URI. Any exception, such as no activity handling the
                    // install action, is swallowed and nothing is shown.
                    Uri fromFile = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(file.getAbsolutePath())) : Uri.fromFile(new File(file.getAbsolutePath()));
                    // setFlags replaces all existing flags with the value 1, while the chooser
                    // path below adds the same value with addFlags.
                    intent4.setFlags(1);
                    intent4.setDataAndType(fromFile, MimeUtils.getMimeType(absolutePath));
                    startActivity(intent4);
                    return;
                } catch (Exception unused) {
                    return;
                }
            }
            // Reached only from the audio, image, video, zip and other-type fallbacks, each of
            // which has set the action and data on intent above.
            intent.addFlags(1);
            startActivity(Intent.createChooser(intent, "Open with"));
        }
    }

    /**
     * Removes each fileList entry whose path equals one of the given paths, ignoring case, then
     * refreshes the adapter and updates the empty view. When fileList is already empty nothing
     * happens, including the empty-view update.
     */
    public void removeDeletedFiles(ArrayList<String> arrayList) {
        ArrayList<FileEntry> arrayList2 = this.fileList;
        if (arrayList2 != null && arrayList2.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                int j = 0;
                while (true) {
                    if (j < this.fileList.size()) {
                        // For each path only the first match found in a forward scan is removed,
                        // then the inner loop breaks.
                        if (this.fileList.get(j).getPath().equalsIgnoreCase(arrayList.get(i).toString())) {
                            this.fileList.remove(j);
                            try {
                                // After removing index j, the entries now at index 1 and then
                                // index 0 are also removed if they carry the same path. For
                                // example, deleting a from [a, a, a, b]: index 0 goes first,
                                // leaving [a, a, b]; index 1 matches, leaving [a, b]; index 0
                                // matches, leaving [b].
                                if (this.fileList.size() != 1 && 1 < this.fileList.size() && this.fileList.get(1).getPath().equalsIgnoreCase(arrayList.get(i))) {
                                    this.fileList.remove(1);
                                }
                                if (this.fileList.size() != 0 && this.fileList.get(0).getPath().equalsIgnoreCase(arrayList.get(i))) {
                                    this.fileList.remove(0);
                                }
                            } catch (Exception e) {
                                // A failure in these lookups is only printed; the outer loop
                                // continues with the next path.
                                e.printStackTrace();
                            }
                            break;
                        }
                        j++;
                    } else {
                        break;
                    }
                }
            }
            // Rebinds the whole list rather than animating single removals.
            RecyclerView.Adapter recyclerAdapter = this.adapter;
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
            ArrayList<FileEntry> arrayList3 = this.fileList;
            if (arrayList3 == null || arrayList3.size() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gathers the tapped file's siblings of the same media kind, so the player or viewer can page
     * through them. position is the tapped file's index among the items built, which skip the
     * siblings that fail. If no path matches exactly, it stays 0 and the first sibling opens.
     */
    public class OpenFileTask extends AsyncTask<Void, Void, Void> {
        String filePath;
        FileEntry fileItem;
        String mimeType;
        ArrayList<FileEntry> files;
        /**
         * Created in onPreExecute and dismissed first thing in onPostExecute.
         */
        Dialog progressDialog;
        /**
         * Filled by doInBackground for audio or video and read in onPostExecute; a task uses only
         * one of mediaItems and imageItems.
         */
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        int position = 0;

        /**
         * files is the fragment's own list, read from the background thread while the dialog is
         * up.
         */
        public OpenFileTask(String mimeType, ArrayList<FileEntry> files, String filePath, FileEntry fileItem) {
            this.mimeType = mimeType;
            this.files = files;
            this.filePath = filePath;
            this.fileItem = fileItem;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog dialog = new Dialog(ReceiveHistoryFragment.this.requireActivity());
            this.progressDialog = dialog;
            dialog.setCancelable(true);
            this.progressDialog.setContentView(R.layout.dialog_loading);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            int index = 0;
            if (this.mimeType.contains("audio")) {
                // Siblings are filtered from the full list in list order by the same contains
                // test; entries with a null MIME type are skipped.
                ArrayList arrayList = new ArrayList();
                for (int i2 = 0; i2 < this.files.size(); i2++) {
                    String itemMime = this.files.get(i2).getMimeType();
                    if (itemMime != null && itemMime.contains("audio")) {
                        arrayList.add(this.files.get(i2));
                    }
                }
                String str = this.filePath;
                while (index < arrayList.size()) {
                    if (((FileEntry) arrayList.get(index)).getPath().equals(str)) {
                        // position is the item count before this entry is added. If the tapped
                        // entry then fails, the next sibling that succeeds takes its slot:
                        // siblings [x, tapped, y] with tapped failing give items [x, y] and
                        // position 1, which opens y.
                        this.position = this.mediaItems.size();
                    }
                    try {
                        // The query compares _data with the canonical form of the path, so
                        // relative or symlinked forms resolve to one string.
                        String canonicalPath = new File(((FileEntry) arrayList.get(index)).getPath()).getCanonicalPath();
                        Cursor query = ReceiveHistoryFragment.this.getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "track", "year", "duration", "_data", "date_modified", "album_id", "album", "artist_id", "artist"}, "_data = ?", new String[]{canonicalPath}, "");
                        // A null cursor adds nothing for this entry.
                        if (query != null) {
                            if (query.moveToNext()) {
                                this.mediaItems.add(new MediaItem(query.getLong(0), query.getString(1), query.getInt(2), query.getInt(3), query.getLong(4), query.getString(5), query.getLong(6), query.getLong(7), query.getString(8), query.getLong(9), query.getString(10)));
                                query.close();
                            } else {
                                query.close();
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(ReceiveHistoryFragment.this.getActivity(), Uri.fromFile(new File(((FileEntry) arrayList.get(index)).getPath())));
                                // extractMetadata can return null, in which case parseLong throws
                                // and the catch below drops the entry.
                                long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                mediaMetadataRetriever.release();
                                File file = new File(((FileEntry) arrayList.get(index)).getPath());
                                // Built from the file name, duration and absolute path, with
                                // constants for the fields a MediaStore row would have supplied.
                                this.mediaItems.add(new MediaItem(1L, file.getName(), 0, 0, duration, file.getAbsolutePath(), 0L, 0L, "", 0L, ""));
                            }
                        }
                    } catch (Exception e3) {
                        // Any failure, including a retriever that cannot open the file, prints the
                        // trace and moves on to the next sibling.
                        e3.printStackTrace();
                    }
                    index++;
                }
            } else if (this.mimeType.contains("image")) {
                ArrayList arrayList2 = new ArrayList();
                for (int i3 = 0; i3 < this.files.size(); i3++) {
                    String itemMime = this.files.get(i3).getMimeType();
                    if (itemMime != null && itemMime.contains("image")) {
                        arrayList2.add(this.files.get(i3));
                    }
                }
                String str2 = this.filePath;
                while (index < arrayList2.size()) {
                    if (((FileEntry) arrayList2.get(index)).getPath().equals(str2)) {
                        // Every image sibling is added, so the raw index equals the built item's
                        // index.
                        this.position = index;
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.setName(((FileEntry) arrayList2.get(index)).getName());
                    imageItem.setPath(((FileEntry) arrayList2.get(index)).getPath());
                    imageItem.setSelected(false);
                    this.imageItems.add(imageItem);
                    index++;
                }
            } else if (this.mimeType.contains("video")) {
                String str3 = this.filePath;
                ArrayList arrayList3 = new ArrayList();
                for (int i4 = 0; i4 < this.files.size(); i4++) {
                    String itemMime = this.files.get(i4).getMimeType();
                    if (itemMime != null && itemMime.contains("video")) {
                        arrayList3.add(this.files.get(i4));
                    }
                }
                while (index < arrayList3.size()) {
                    if (((FileEntry) arrayList3.get(index)).getPath().equals(str3)) {
                        this.position = this.mediaItems.size();
                    }
                    try {
                        String canonicalPath = new File(((FileEntry) arrayList3.get(index)).getPath()).getCanonicalPath();
                        // Columns are read by name below, so the repeated _data in the projection
                        // shifts no index.
                        Cursor query2 = ReceiveHistoryFragment.this.getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "mime_type", "_data", "datetaken", "duration", "_size", "width", "height", "_id", "title", "bucket_display_name", "date_added", "date_modified"}, "_data = ?", new String[]{canonicalPath}, "");
                        if (query2 != null) {
                            if (query2.moveToNext()) {
                                long id = query2.getLong(query2.getColumnIndex("_id"));
                                String title = query2.getString(query2.getColumnIndex("title"));
                                String path = query2.getString(query2.getColumnIndex("_data"));
                                String bucketName = query2.getString(query2.getColumnIndex("bucket_display_name"));
                                String videoMimeType = query2.getString(query2.getColumnIndex("mime_type"));
                                query2.getLong(query2.getColumnIndex("date_added"));
                                long dateModified = query2.getLong(query2.getColumnIndex("date_modified"));
                                long size = query2.getLong(query2.getColumnIndex("_size"));
                                long duration = query2.getLong(query2.getColumnIndex("duration"));
                                int width = 0;
                                int height = 0;
                                // From level 16 width and height come from the MediaStore row; on
                                // older levels ExifInterface reads them from the file, and they
                                // stay 0 if that fails.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    width = query2.getInt(query2.getColumnIndex("width"));
                                    height = query2.getInt(query2.getColumnIndex("height"));
                                } else {
                                    try {
                                        ExifInterface exif = new ExifInterface(path);
                                        width = exif.getAttributeInt("ImageWidth", 0);
                                        height = exif.getAttributeInt("ImageLength", 0);
                                    } catch (Exception unused) {
                                    }
                                }
                                this.mediaItems.add(new MediaItem(id, title, width, height, duration, path, dateModified, size, bucketName, size, videoMimeType));
                                query2.close();
                            } else {
                                query2.close();
                                MediaMetadataRetriever mediaMetadataRetriever2 = new MediaMetadataRetriever();
                                mediaMetadataRetriever2.setDataSource(ReceiveHistoryFragment.this.getActivity(), Uri.fromFile(new File(((FileEntry) arrayList3.get(index)).getPath())));
                                // Duration, width and height come from the file; a missing value
                                // makes the parse throw and the entry is dropped by the empty
                                // catch below.
                                long duration = Long.parseLong(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                int width = Integer.valueOf(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).intValue();
                                int height = Integer.valueOf(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).intValue();
                                mediaMetadataRetriever2.release();
                                // The size passed here is File.length() of the video file.
                                this.mediaItems.add(new MediaItem(0L, new File(((FileEntry) arrayList3.get(index)).getPath()).getName(), width, height, duration, ((FileEntry) arrayList3.get(index)).getPath(), 0L, new File(((FileEntry) arrayList3.get(index)).getPath()).length(), "", 0L, "mp4"));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    index++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voidR) {
            Intent intent;
            super.onPostExecute(voidR);
            this.progressDialog.dismiss();
            if (this.mimeType.contains("audio")) {
                ArrayList<MediaItem> arrayList = this.mediaItems;
                if (arrayList == null || arrayList.size() <= 0) {
                    Toast.makeText(ReceiveHistoryFragment.this.getActivity(), "No Action Perform", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The player gets the whole list and starts at position; MusicViewActivity is
                // started afterwards to show playback.
                MusicPlayer.INSTANCE.play(this.mediaItems, this.position, true);
                ReceiveHistoryFragment.this.startActivity(new Intent(ReceiveHistoryFragment.this.getActivity(), MusicViewActivity.class));
            } else if (this.mimeType.contains("image")) {
                // Unlike audio and video there is no emptiness check; the viewer gets the item
                // list and the starting index.
                Intent intent2 = new Intent(ReceiveHistoryFragment.this.getActivity(), DisplayImageActivity.class);
                intent2.putExtra("pos", this.position);
                intent2.putExtra("list", this.imageItems);
                ReceiveHistoryFragment.this.startActivity(intent2);
            } else if (this.mimeType.contains("video")) {
                ArrayList<MediaItem> arrayList2 = this.mediaItems;
                if (arrayList2 == null || arrayList2.size() <= 0) {
                    Toast.makeText(ReceiveHistoryFragment.this.getActivity(), "No Action Perform", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent3 = new Intent(ReceiveHistoryFragment.this.getActivity(), VideoPlayerActivity.class);
                intent3.putExtra("video_position", this.position);
                intent3.putExtra("video_gotoNext", true);
                // The video list travels as a Gson JSON string, so the player has to decode it
                // into the same MediaItem shape.
                intent3.putExtra("video_list", new Gson().toJson(this.mediaItems));
                ReceiveHistoryFragment.this.startActivity(intent3);
            } else if (this.mimeType.contains("application/vnd.android.package-archive")) {
                if (!ReceiveHistoryFragment.this.isPackageInstalled(ReceiveHistoryFragment.this.getActivity(), this.fileItem.getPackageName())) {
                    try {
                        Intent intent4 = new Intent();
                        intent4.setAction("android.intent.action.INSTALL_PACKAGE");
                        String absolutePath = this.filePath;
                        Uri fromFile = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(ReceiveHistoryFragment.this.getActivity(), ReceiveHistoryFragment.this.getActivity().getPackageName() + ".provider", new File(this.filePath)) : Uri.fromFile(new File(this.filePath));
                        intent4.setFlags(1);
                        intent4.setDataAndType(fromFile, MimeUtils.getMimeType(absolutePath));
                        ReceiveHistoryFragment.this.startActivity(intent4);
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                } else {
                    Intent intent5 = new Intent();
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent5.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent5.setData(Uri.fromParts("package", this.fileItem.getPackageName(), null));
                    } else {
                        String str = "com.android.settings.ApplicationPkgName";
                        if (Build.VERSION.SDK_INT == 8) {
                            str = "pkg";
                        }
                        intent5.setAction("android.intent.action.VIEW");
                        intent5.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent5.putExtra(str, this.fileItem.getPackageName());
                    }
                    ReceiveHistoryFragment.this.startActivity(intent5);
                    return;
                }
            } else if (this.mimeType.contains("application/zip")) {
                // As in openFile, .zipExtract is cleared first; this path opens the extractor
                // without checking PermissionUtils.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + ReceiveHistoryFragment.this.getString(R.string.app_name));
                if (!file.exists()) {
                    file.mkdir();
                }
                File file2 = new File(file.getPath() + "/.zipExtract");
                if (file2.exists() && FileUtils.deleteFile(file2, ReceiveHistoryFragment.this.getActivity())) {
                    MediaScannerConnection.scanFile(ReceiveHistoryFragment.this.getActivity(), new String[]{file2.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String str, Uri uri) {
                        }
                    });
                }
                Intent intent6 = new Intent(ReceiveHistoryFragment.this.getActivity(), OpenZipFileActivity.class);
                intent6.putExtra("ZipName", new File(this.filePath).getName());
                intent6.putExtra("ZipPath", this.filePath);
                ReceiveHistoryFragment.this.startActivityForResult(intent6, 100);
            } else {
                // Every other type goes to the "Open with" chooser over a FileProvider URI with
                // flag value 1 added.
                File file3 = new File(this.filePath);
                Uri uri = FileProvider.getUriForFile(ReceiveHistoryFragment.this.getActivity(), ReceiveHistoryFragment.this.getActivity().getPackageName() + ".provider", file3);
                Intent intent7 = new Intent();
                intent7.setAction("android.intent.action.VIEW");
                intent7.setDataAndType(uri, MimeUtils.getMimeType(file3.getPath()));
                intent7.addFlags(1);
                ReceiveHistoryFragment receiveHistoryFragment = ReceiveHistoryFragment.this;
                intent = Intent.createChooser(intent7, "Open with");
                receiveHistoryFragment.startActivity(intent);
            }
        }
    }

    /**
     * Keeps the direct children of file whose names end with one of the listed extensions; the
     * test is case-sensitive, so photo.JPG is left out. listFiles gives null for a missing or
     * unreadable folder, which yields an empty list, and the order follows listFiles, which
     * promises no sorting.
     */
    public ArrayList<FileEntry> scanFiles(File file) {
        ArrayList<FileEntry> arrayList = new ArrayList<>();
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File file2 : listFiles) {
                if ((file2.getName().endsWith(".png") || file2.getName().endsWith(".jpg") || file2.getName().endsWith(".jpeg") || file2.getName().endsWith(".gif") || file2.getName().endsWith(".bmp") || file2.getName().endsWith(".webp") || file2.getName().endsWith(".mp4") || file2.getName().endsWith(".avi") || file2.getName().endsWith(".flv") || file2.getName().endsWith(".mov") || file2.getName().endsWith(".pdf") || file2.getName().endsWith(".docx") || file2.getName().endsWith(".pptx") || file2.getName().endsWith(".xlsx") || file2.getName().endsWith(".txt") || file2.getName().endsWith(".html") || file2.getName().endsWith(".mp3") || file2.getName().endsWith(".m4a") || file2.getName().endsWith(".apk")) && !arrayList.contains(file2)) {
                    FileEntry fileItem = new FileEntry();
                    // The stored path is absolute and the name is the last path segment.
                    fileItem.setPath(new File(file2.toString()).getAbsolutePath());
                    fileItem.setName(new File(file2.toString()).getName());
                    String str = null;
                    // The MIME type comes from the extension through MimeTypeMap and stays null
                    // when the map has no entry; openFile ignores such entries and OpenFileTask
                    // skips them as siblings.
                    String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file2.getAbsolutePath());
                    if (fileExtensionFromUrl != null) {
                        str = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                    }
                    fileItem.setMimeType(str);
                    arrayList.add(fileItem);
                }
            }
        }
        return arrayList;
    }
}
