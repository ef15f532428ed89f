/*
 * Finds the device's PowerPoint-type files through the MediaStore, sorts them by a saved sort code
 * and shows them in a RecyclerView, where a tap either opens a file or, in selection mode, toggles
 * its check. onCreateView prepares the output folders and a progress dialog, then starts a
 * background load. loadAndSort fills the shared files list off the UI thread, then sorts and binds
 * it on the UI thread. Delete and compress each run on their own thread over the checked items of
 * that same list, then report back on the UI thread through the dialog, a toast and the
 * ActionCallback. onActivityResult resumes a pending delete or compress after a storage-access
 * result with request code 300.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ActionCallback;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.OnMenuActionListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ZipUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.DocumentListAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PptFilesFragment extends Fragment implements OnMenuActionListener {

    RecyclerView recyclerView;
    DocumentListAdapter adapter;
    LinearLayout emptyView;
    /**
     * Shared by the loader thread, the delete and compress threads and the UI thread, and handed
     * to the adapter in updateList; its items' checked and selecting flags drive both taps and
     * batch actions.
     */
    ArrayList<FileItem> files = new ArrayList<>();
    boolean selecting = false;
    ProgressDialog progressDialog;
    /**
     * Set by initDirectories to <external storage>/<app_name>/<compress_file>; every zip that
     * compressFiles writes goes into this folder.
     */
    String outputDir;
    /**
     * Set by compress before the worker starts; in mode 0 it is also the name of the temporary
     * copy folder under .ZIP.
     */
    String zipName;
    ActionCallback callback;
    /**
     * Read only in mode 1, where the item at this index is zipped in place instead of from copies.
     */
    int selectedIndex = 0;
    String storageDir;
    int pendingAction = 0;   // 1 = delete, 3 = compress
    ProgressBar progressBar;
    /**
     * 0 copies the checked files into a temporary folder before zipping; 1 zips the path of the
     * item at selectedIndex. resetSelection puts it back to 0 when the list is not empty.
     */
    int mode = 0;

    /**
     * The callback given here receives onSortChanged after each delete, compress and reset.
     */
    public PptFilesFragment(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * With this constructor the callback stays null until onAttach finds an ActionCallback host.
     */
    public PptFilesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // A page that Android recreates gets its host as the callback again.
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (callback == null && context instanceof ActionCallback) callback = (ActionCallback) context;
    }

    /**
     * Saves the chosen sort (codes of SortDialog) and lists the files again in that order.
     */
    @Override
    public void onSortOptionSelected(int sortType) {
        PermissionUtils.setSortType(getActivity(), sortType);
        // loadFiles only appends, so without this clear every file would be listed twice; here the
        // reload runs on the calling thread, not on a new one.
        files.clear();
        loadAndSort();
    }

    // From here on a tap checks a file for delete or compress instead of opening it.
    public void startSelection() {
        // Only the item flags change here; onItemClick reads isSelecting to choose between opening
        // a file and toggling its check.
        for (FileItem item : files) item.setSelecting(true);
    }

    // Zips the checked files into outputDir/<name>.zip.
    public void compress(String name) {
        // zipName has to be set before the worker thread reads it in compressFiles.
        zipName = name;
        startCompress();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_document, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        emptyView = v.findViewById(R.id.ll_empty);
        progressBar = v.findViewById(R.id.progress_bar);

        // initDirectories shows progressBar at once, so the views must be looked up before it
        // runs.
        initDirectories();

        return v;
    }

    private void initDirectories() {
        progressBar.setVisibility(View.VISIBLE);
        // A recreated view lists the files again, so the previous list goes first.
        files.clear();
        // The load runs while the folders below are created; loadAndSort posts its own UI work
        // back to the main thread.
        Thread thread = new Thread(this::loadAndSort);
        thread.start();

        // mkdirs creates both folder levels when missing; the inner one becomes outputDir.
        File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        if (!dirFile.exists()) dirFile.mkdirs();

        File zipDirFile = new File(dirFile.getPath() + "/" + getString(R.string.compress_file));
        if (!zipDirFile.exists()) zipDirFile.mkdirs();
        outputDir = zipDirFile.getPath();

        storageDir = MimeUtils.getSdCardPath(getActivity(), true);

        // One dialog is reused by both actions; startDelete and startCompress set its message
        // before showing it. Cancelling is turned off so it can't be dismissed while a worker
        // thread runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Delete file...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Matched with endsWith, so the test is case-sensitive: "a.pptx" matches, "a.PPTX" does not,
     * and ".ppt" does not match "a.pptx".
     */
    String[] extensions = {".ppt", ".pptx", ".ppsx", ".pptm"};

    private void loadFiles() {
        // A page left before the loader runs has no context, and nothing is read.
        Context context = getContext();
        if (context == null) return;
        // Items whose path appears in this saved list are marked with setSelected(true).
        ArrayList<String> savedFiles = PermissionUtils.getFavouriteList(context);
        if (savedFiles == null) savedFiles = new ArrayList<>();
        // Queries every external file with five columns, newest first; the filtering by size and
        // extension happens in the loop below rather than in a selection clause.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE},
                null, null, "LOWER(" + MediaStore.Files.FileColumns.DATE_MODIFIED + ") DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                @SuppressLint("Range") long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                // Rows with zero size, with no path, or with a path ending in none of the
                // extensions are skipped.
                if (size != 0 && path != null && endsWithAny(extensions, path)) {
                    @SuppressLint("Range") String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    @SuppressLint("Range") String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    @SuppressLint("Range") long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));

                    FileItem item = new FileItem();
                    item.setName(name);
                    item.setPath(path);
                    item.setSize(size);
                    item.setDateModified(date);
                    if (savedFiles.contains(path)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    item.setMimeType(mime);
                    // New items start unchecked and outside selection mode, whatever state earlier
                    // lists had.
                    item.setChecked(false);
                    item.setSelecting(false);
                    files.add(item);
                }
            } while (cursor.moveToNext());
        }
        // Closed in every case, including a cursor with no rows.
        if (cursor != null) cursor.close();
    }

    /**
     * Returns true at the first suffix that matches; an empty array always gives false.
     */
    public boolean endsWithAny(String[] extensions, String path) {
        for (String ext : extensions) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the thread from startDelete. The first pass deletes each checked file; a deleted
     * file stays checked and is rescanned, while a file that can't be deleted is unchecked. After
     * that pass, checked means deleted, and the second pass drops those items before the UI is
     * updated.
     */
    public void deleteFiles() {
        ArrayList<String> path = new ArrayList<>();
        boolean failed = false;
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).isChecked()) {
                    final File file = new File(files.get(i).getPath());
                    if (FileUtils.deleteFile(file, getActivity())) {
                        path.add(file.getPath());
                        // The rescan lets the MediaStore drop its entry for the removed file.
                        MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    } else {
                        // a file that stays on storage stays in the list
                        files.get(i).setChecked(false);
                        failed = true;
                    }
                }
            }
        }
        if (files != null) {
            // Each visited item also leaves selection mode. Stepping i back after a removal
            // revisits the index the next item moved into.
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setSelecting(false);
                if (files.get(i).isChecked()) {
                    files.remove(i);
                    // At i = 0 there is no step back: with [A✓, B✓, C], removing A leaves B
                    // unvisited at index 0, and the index-0 check below removes it.
                    if (i != 0) i--;
                }
            }
            try {
                if (!(files.size() == 1)) {
                    if (1 < files.size()) {
                        if (files.get(1).isChecked()) {
                            files.remove(1);
                        }
                    }
                }

                if (!(files.size() == 0)) {
                    if (files.get(0).isChecked()) {
                        files.remove(0);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Copied into a final local so the Runnable can read the outcome.
        final boolean allDeleted = !failed;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same onSortChanged(true, false, 0) call that resetSelection makes.
                callback.onSortChanged(true, false, 0);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // When the list is empty after deletion, the empty view replaces the list.
                if (files != null && files.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // A single failed file makes the toast report failure, even when other files were
                // deleted.
                Toast.makeText(getActivity(), allDeleted ? "Delete file successfully" : "File deletion failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void startDelete() {
        // The dialog is shown only when it is not already up; the deletion itself runs on a new
        // thread.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Delete file...");
            progressDialog.show();
        }
        // onActivityResult also reaches this after a storage grant.
        new Thread(() -> deleteFiles()).start();
    }

    public void startCompress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Compress file...");
            progressDialog.show();
        }
        new Thread(() -> compressFiles()).start();
    }

    /**
     * Worked example in mode 0 with zipName "docs": each checked file is copied into
     * <root>/.ZIP/docs/, that folder is zipped into outputDir/docs.zip, and then docs and .ZIP are
     * deleted on the UI thread. In mode 1 the item at selectedIndex is zipped directly, and it is
     * created as a folder if it does not exist.
     */
    public void compressFiles() {
        String fileName = zipName;
        File dir = null;
        File tmpFolder;
        if (mode == 1) {
            tmpFolder = new File(files.get(selectedIndex).getPath());
            if (!tmpFolder.exists()) tmpFolder.mkdir();
        } else {
            File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
            if (!rootFolder.exists()) rootFolder.mkdirs();
            dir = new File(rootFolder.getPath() + "/.ZIP");
            if (!dir.exists()) dir.mkdirs();
            tmpFolder = new File(dir.getPath() + "/" + fileName);
            if (!tmpFolder.exists()) tmpFolder.mkdir();

            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) != null) {
                    FileItem baseModel = files.get(i);
                    if (baseModel.isChecked()) {
                        File f = new File(baseModel.getPath());
                        // Copies keep the originals in place; only the copies inside tmpFolder are
                        // zipped.
                        FileUtils.copyFile(f, new File(tmpFolder.getPath() + "/" + f.getName()), getActivity());
                    }
                }
            }
        }

        String dstPath = null;
        // In mode 0 tmpFolder is named after fileName, so both branches give
        // outputDir/<zipName>.zip.
        if (mode == 1)
            dstPath = outputDir + "/" + fileName + ".zip";
        else {
            dstPath = outputDir + "/" + tmpFolder.getName() + ".zip";
        }
        ZipUtils.compressPath(tmpFolder.getPath(), dstPath, "");
        // Effectively final copies, needed so the Runnable can capture them.
        String finalDstPath = dstPath;
        File finalTmpFolder = tmpFolder;
        File finalDir = dir;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs first, so the checks and selection mode are cleared before the success
                // toast appears.
                resetSelection();
                if (finalDstPath != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "Compress file successfully", Toast.LENGTH_SHORT).show();
                    MediaScannerConnection.scanFile(getActivity(), new String[]{finalDstPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                    // Only mode 0 made a temporary copy folder, so only then is tmpFolder removed;
                    // in mode 1 it is the listed item itself.
                    if (mode != 1)
                        if (FileUtils.deleteFile(finalTmpFolder, getActivity())) {
                            MediaScannerConnection.scanFile(getActivity(), new String[]{finalTmpFolder.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                    // dir is null in mode 1, so the .ZIP parent is removed only after a mode-0
                    // run.
                    if (finalDir != null) {
                        if (FileUtils.deleteFile(finalDir, getActivity())) {
                            MediaScannerConnection.scanFile(getActivity(), new String[]{finalDir.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears every check and selection flag and refreshes the rows. mode resets only when the list
     * has items, but the callback is told in every case.
     */
    public void resetSelection() {
        if (files != null && files.size() != 0) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setChecked(false);
                files.get(i).setSelecting(false);
            }
            adapter.notifyDataSetChanged();
            mode = 0;
        }
        callback.onSortChanged(true, false, 0);
    }

    public void sortByNameDescending() {
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem f1, FileItem f2) {
                // Case-insensitive order from Z to A, by the TITLE value stored in loadFiles.
                return f2.getName().compareToIgnoreCase(f1.getName());
            }
        });
    }

    public void sortByName() {
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem f1, FileItem f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
    }

    public void sortByDate(boolean descending) {
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem f1, FileItem f2) {
                // Compares the DATE_MODIFIED values; descending true puts the newest first. A
                // comparison that throws counts as equal.
                try {
                    if (descending)
                        return Long.valueOf(f2.getDateModified()).compareTo(f1.getDateModified());
                    else
                        return Long.valueOf(f1.getDateModified()).compareTo(f2.getDateModified());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }

    public void sortBySize() {
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem f1, FileItem f2) {
                // Smallest first; sortBySizeDescending swaps the operands for largest first.
                return Long.valueOf(f1.getSize()).compareTo(f2.getSize());
            }
        });
    }

    public void sortBySizeDescending() {
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem f1, FileItem f2) {
                return Long.valueOf(f2.getSize()).compareTo(f1.getSize());
            }
        });
    }

    /**
     * loadFiles runs on the calling thread, then sorting and binding are posted to the UI thread.
     * If the activity is gone, nothing is posted and the spinner stays.
     */
    public void loadAndSort() {
        loadFiles();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (files != null && files.size() != 0) {
                        // Codes: 1 name A-Z, 2 name Z-A, 3 largest first, 4 smallest first, 5
                        // newest first, 6 oldest first; any other code falls back to A-Z.
                        switch (PermissionUtils.getSortType(getActivity())) {
                            case 1:
                                sortByName();
                                break;
                            case 2:
                                sortByNameDescending();
                                break;
                            case 3:
                                sortBySizeDescending();
                                break;
                            case 4:
                                sortBySize();
                                break;
                            case 5:
                                sortByDate(true);
                                break;
                            case 6:
                                sortByDate(false);
                                break;
                            default:
                                sortByName();
                                break;
                        }
                    }
                    // Called even for an empty list, so the spinner is hidden and the empty view
                    // is shown.
                    updateList();
                }
            });
        }
    }

    public void updateList() {
        progressBar.setVisibility(View.GONE);
        if (files != null && files.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new layout manager and adapter are made on each call, so a reload rebinds the
            // whole list.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new DocumentListAdapter(getActivity(), files);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new DocumentListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // Outside selection mode the file is opened through a FileProvider content URI
                    // with authority <package>.provider, using a MIME type from its path, read
                    // access and a chooser.
                    if (!files.get(position).isSelecting()) {
                        final File file = new File(files.get(position).getPath());
                        Uri uri = FileProvider.getUriForFile(getContext().getApplicationContext(), getContext().getPackageName() + ".provider", file);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, MimeUtils.getMimeType(file.getPath()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, "Open with"));
                    } else {
                        // In selection mode a tap only flips the check, and the rows are redrawn.
                        if (files.get(position).isChecked()) {
                            files.get(position).setChecked(false);
                        } else {
                            files.get(position).setChecked(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            adapter.setOnItemSelectListener(new DocumentListAdapter.OnItemSelectListener() {
            });
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 300, the storage-access request, is handled here.
        if (requestCode == 300) {
            // The previously saved URI is kept so it can be written back.
            String savedUri = PermissionUtils.getSdCardUri(getActivity());
            Uri savedUri2 = null;
            if (savedUri != null) savedUri2 = Uri.parse(savedUri);
            Uri treeUri = null;
            // On success with a tree URI, the URI is saved and whichever action pendingAction
            // names is started again.
            if (resultCode == Activity.RESULT_OK) {
                treeUri = data.getData();
                if (treeUri != null) {
                    PermissionUtils.setSdCardUri(getActivity(), treeUri.toString());

                    if (pendingAction == 1) {
                        startDelete();
                    } else if (pendingAction == 3) {
                        startCompress();
                    }
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Keeps only the read and write grant flags that the result carries and takes
                    // them as a persistable permission, so the access outlasts this session; any
                    // failure is just printed.
                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= 19) {
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (treeUri != null) {
                PermissionUtils.setSdCardUri(getActivity(), savedUri2.toString());
                if (pendingAction == 1) {
                    startDelete();
                } else if (pendingAction == 3) {
                    startCompress();
                }
            }
        }
    }

}
