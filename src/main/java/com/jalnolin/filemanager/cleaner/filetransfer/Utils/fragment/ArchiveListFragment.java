/*
 * Lists .rar and .zip files found in the MediaStore files table and lets the user toggle each one
 * into a transfer selection. onViewCreated clears fileList and starts ArchiveLoadTask. Its
 * background step fills fileList through queryArchiveFiles, and onPostExecute then builds an
 * ArchiveAdapter over that same list on the main thread. A click toggles the row's path in the
 * host FileTransferSelectActivity's selectedFiles when the host is that activity, tells it to
 * update its selection state, and redraws the list.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ArchiveAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.SongSelection;

import java.util.ArrayList;

public class ArchiveListFragment extends Fragment {

    /**
     * Written by the background query and read on the main thread only after the task finishes.
     * The same list instance lives across view recreations.
     */
    ArrayList<FileItem> fileList=new ArrayList<>();
    RecyclerView recyclerView;
    ArchiveAdapter adapter;
    /**
     * Matched case-sensitively against the end of the full path, so a file named a.ZIP is not
     * listed.
     */
    String[] extensions = {".rar",".zip"};
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.all_video);
        // A recreated view scans again, so the previous list goes first.
        fileList.clear();
        new ArchiveLoadTask().execute();
    }

    /**
     * An inner class, so both steps act directly on the fragment's fileList, recyclerView and
     * adapter. doInBackground runs off the main thread and onPostExecute runs on it.
     */
    public class ArchiveLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            queryArchiveFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // When no archive was found, neither a layout manager nor an adapter is set, so the
            // list stays blank.
            if (fileList != null && fileList.size()>0) {
                // The click callback indexes fileList by adapter position, which depends on the
                // adapter keeping the list's order.
                adapter =new ArchiveAdapter(getActivity(), fileList, (position) -> {
                    new SongSelection().path =fileList.get(position).getPath();
                    if (getActivity() instanceof FileTransferSelectActivity)
                    {
                        FileTransferSelectActivity activity = (FileTransferSelectActivity) getActivity();
                        // selectedFiles is keyed by path. A path already present is removed, and
                        // any other path is added, so a second tap undoes the first.
                        if (activity.selectedFiles.contains(fileList.get(position).getPath()))
                        {
                            activity.selectedFiles.remove(fileList.get(position).getPath());

                        }
                        else
                        {
                            activity.selectedFiles.add(fileList.get(position).getPath());
                        }
                        activity.updateSelectionState();
                    }
                    // Redraws every row so the new selection state shows, whatever the host
                    // activity is.
                    adapter.notifyDataSetChanged();

                });
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
            }
        }
    }
    /**
     * Appends to fileList, which onViewCreated clears first. Call it from the background task
     * only; the UI reads the list in onPostExecute.
     */
    private void queryArchiveFiles() {
        // A fragment left before the scan starts has no context and lists nothing.
        Context context = getContext();
        if (context == null) return;
        ContentResolver contentResolver = context.getContentResolver();

        // The external volume's Files table indexes non-media files too, which is what lets
        // archives appear here.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE
        };

        // No selection or arguments are passed, so every row of the table is read and the archive
        // filter is applied in the loop.
        Cursor cursor = contentResolver.query(uri, projection, null, null, "LOWER(" + MediaStore.Files.FileColumns.DATE_MODIFIED + ") DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                long size = cursor.getLong(sizeIndex);

                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String filePath = cursor.getString(dataIndex);
                // A row is kept only if its size is non-zero and its path is non-null, which the
                // extension test needs. Example: /sdcard/a.zip of 1200 bytes is kept, while
                // /sdcard/a.zip.txt is skipped.
                if (size != 0 && filePath != null && endsWithAny(extensions,filePath)) {
                    int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
                    String name = cursor.getString(nameIndex);

                    int typeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                    String fileType = cursor.getString(typeIndex);

                    int dateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                    long date = cursor.getLong(dateIndex);

                    FileItem item = new FileItem();
                    item.setName(name);
                    item.setPath(filePath);
                    item.setSize(size);
                    item.setDateModified(date);
                    item.setChecked(false);
                    item.setMimeType(fileType);
                    item.setSelected(false);
                    item.setFavorite(false);
                    fileList.add(item);

                    String result = "getDocumentList: ";
                    result += fileList.size();

                }
            } while (cursor.moveToNext());
        }
        // Runs also when the cursor had no rows and the loop was skipped.
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Returns on the first match and returns false for an empty array. Example: for x/b.zip the
     * ".rar" check fails, then ".zip" matches and true is returned.
     */
    public boolean endsWithAny(String[] extensions, String filePath) {
        for (String extension : extensions) {
            if (filePath.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
