/*
 * Lists the PDF files that the MediaStore reports on external storage, and lets the user open,
 * mark, delete or zip them; it also reruns a pending delete or zip after a storage-access result.
 * onCreateView calls initStorage, which starts a worker thread for reloadFiles: queryDocuments
 * fills the shared fileItems list off the main thread, then the sort and showFiles run on the main
 * thread. Delete and compress use the same split: startDelete and startCompress show the shared
 * progressDialog and start a thread for deleteFiles or compressFiles. Those methods change files
 * and fileItems, then post the dialog, adapter and toast work back to the main thread. compress
 * must be called with a name, because its thread reads zipName.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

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
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.StorageAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The only OnMenuActionListener method overridden here is onSortOptionSelected; the public start,
 * compress and clear methods are entry points for the host.
 */
public class DocumentFragment extends Fragment implements OnMenuActionListener
{
    RecyclerView recyclerView;
    LinearLayout emptyView;
    ProgressBar progressBar;
    StorageAdapter adapter;
    /**
     * The list is shared by the worker threads and the main thread, and by every StorageAdapter
     * built in showFiles, which gets this same list object rather than a copy.
     */
    ArrayList<FileItem> fileItems = new ArrayList<>();
    ActionCallback listener;
    boolean selectionActive = false;

    /**
     * Position in fileItems of the one file that compressFiles zips when compressMode is 1.
     */
    int selectedIndex = 0;

    /**
     * Read by onActivityResult: 1 reruns startDelete, 3 reruns startCompress, and any other value
     * does nothing.
     */
    int pendingAction = 0;
    /**
     * 1 zips the single item at selectedIndex in place; any other value copies all selected items
     * into a temporary folder first. clearSelection sets it back to 0.
     */
    int compressMode = 0;

    String storagePath;
    /**
     * Folder that receives every zip: <external storage>/<app_name>/<compress_file>, set in
     * initStorage.
     */
    String outputDir;
    String zipName;

    /**
     * hasAllowedExtension compares with endsWith, which is case-sensitive, so a path ending in
     * ".PDF" is left out.
     */
    String[] documentExtensions = {
            ".pdf"
    };

    /**
     * One dialog serves both delete and compress; each start method sets its message before
     * showing it. initStorage makes it not cancelable, so it stays up until a worker's main-thread
     * callback dismisses it.
     */
    ProgressDialog progressDialog;

    public DocumentFragment ()
    {
    }

    /**
     * clearSelection and deleteFiles call the listener without a null check; a page recreated
     * through the no-argument constructor gets its host as the listener in onAttach.
     */
    public DocumentFragment (ActionCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
    }

    // A page that Android recreates gets its host as the listener again.
    @Override
    public void onAttach (Context context)
    {
        super.onAttach (context);
        if (listener == null && context instanceof ActionCallback)
            listener = (ActionCallback) context;
    }

    /**
     * Saves the chosen sort (codes of SortDialog) and lists the files again in that order.
     */
    @Override
    public void onSortOptionSelected (int sortType)
    {
        // The sort is stored before the reload, because reloadFiles reads it back through
        // PermissionUtils.getSortType.
        PermissionUtils.setSortType (getActivity (), sortType);
        fileItems.clear ();
        // Called directly, so the MediaStore query runs on the calling thread and is not handed to
        // a worker the way initStorage does it.
        reloadFiles ();
    }

    // From here on a tap marks a file for delete or compress instead of opening it.
    public void startSelection ()
    {
        // Only the flags change; the list is not redrawn here.
        for (FileItem item : fileItems)
            item.setSelectionMode (true);
    }

    // Zips the marked files into outputDir/<name>.zip.
    public void compress (String name)
    {
        // zipName must be set before startCompress, since compressFiles reads it on the worker
        // thread.
        zipName = name;
        startCompress ();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate (R.layout.fragment_document, container, false);

        recyclerView = view.findViewById (R.id.recycler_view);
        emptyView = view.findViewById (R.id.ll_empty);
        progressBar = view.findViewById (R.id.progress_bar);

        // initStorage needs the three views found above, because the main-thread part of
        // reloadFiles uses progressBar, recyclerView and emptyView.
        initStorage ();

        return view;
    }

    //get all documents in external storage
    private void queryDocuments ()
    {
        // A page left before the loader runs has no context, and nothing is read.
        Context context = getContext ();
        if (context == null)
            return;
        ArrayList<String> favouritePaths = PermissionUtils.getFavouriteList (context);
        if (favouritePaths == null)
            favouritePaths = new ArrayList<> ();

        // Queries the whole external files table; selection and arguments are null, so all rows
        // come back and filtering happens in the loop.
        Uri uri = MediaStore.Files.getContentUri ("external");

        String[] columns = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE};

        // This date order is only the order in which rows arrive; reloadFiles sorts the list again
        // by the saved sort type afterwards.
        Cursor cursor = context.getContentResolver ().query (uri, columns, null, null, "LOWER(" + MediaStore.Files.FileColumns.DATE_MODIFIED + ") DESC");
        if (cursor != null && cursor.moveToFirst ())
        {
            do
            {
                long size = cursor.getLong (cursor.getColumnIndex (MediaStore.Files.FileColumns.SIZE));
                String path = cursor.getString (cursor.getColumnIndex (MediaStore.Files.FileColumns.DATA));

                if (size == 0 || path == null)
                {
                    // In a do-while, continue still evaluates moveToNext, so a skipped row moves
                    // the cursor forward rather than repeating it.
                    continue;
                }

                // For example, "/x/a.pdf" is kept, while "/x/a.txt" and "/x/a.PDF" are skipped.
                if (!hasAllowedExtension (documentExtensions, path))
                    continue;

                String fileName = cursor.getString (cursor.getColumnIndex (MediaStore.Files.FileColumns.TITLE));
                String mimeType = cursor.getString (cursor.getColumnIndex (MediaStore.Files.FileColumns.MIME_TYPE));
                long updateDate = cursor.getLong (cursor.getColumnIndex (MediaStore.Files.FileColumns.DATE_MODIFIED));

                FileItem item = new FileItem ();
                item.setName (fileName);
                item.setPath (path);
                item.setSize (size);

                item.setDateModified (updateDate);
                // Favourite is an exact string match against the stored paths.
                if (favouritePaths.contains (path))
                    item.setFavorite (true);
                else
                    item.setFavorite (false);

                item.setMimeType (mimeType);

                item.setSelected (false);
                item.setSelectionMode (false);

                this.fileItems.add (item);
            }
            while (cursor.moveToNext ());
        }
        // Closed on every path: a cursor with no rows still reaches this point.
        if (cursor != null)
            cursor.close ();
    }

    private void initStorage ()
    {
        // The bar stays visible until showFiles hides it on the main thread; if getActivity is
        // null when the query ends, nothing is posted and the bar stays.
        progressBar.setVisibility (View.VISIBLE);
        // A recreated view lists the files again, so the previous list goes first.
        fileItems.clear ();
        // The worker starts before the folders and dialog below are created. Its sort and
        // showFiles are posted to the main thread, which is busy running this method, so they run
        // only after initStorage returns.
        Thread thread = new Thread (new Runnable ()
        {
            @Override
            public void run ()
            {
                reloadFiles ();
            }
        });
        thread.start ();

        // The result of mkdirs is ignored; a folder that cannot be created only shows up later,
        // when files are copied or zipped into it.
        File appDir = new File (Environment.getExternalStorageDirectory ().getAbsolutePath () + "/" + getString (R.string.app_name));
        if (!appDir.exists ())
        {
            appDir.mkdirs ();
        }

        File compressedDir = new File (appDir.getPath () + "/" + getString (R.string.compress_file));
        if (!compressedDir.exists ())
        {
            compressedDir.mkdirs ();
        }

        // For example, with app_name "App" and compress_file "Zip", outputDir becomes <external
        // storage>/App/Zip.
        outputDir = compressedDir.getPath ();

        storagePath = MimeUtils.getSdCardPath (getActivity (), true);

        progressDialog = new ProgressDialog (getActivity ());
        progressDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        // Not cancelable by back or by an outside touch, so the user cannot close it while a
        // delete or zip is running.
        progressDialog.setCancelable (false);
        progressDialog.setMessage ("Delete file...");
        progressDialog.setCanceledOnTouchOutside (false);
    }

    public boolean hasAllowedExtension (String[] extensions, String filePath)
    {
        // Returns true at the first suffix that matches; an empty array gives false for every
        // path.
        for (String extension : extensions)
            if (filePath.endsWith (extension))
                return true;

        return false;
    }

    public void compressFiles ()
    {
        String folderName = zipName;
        File compressingFile;
        File compressedDir = null;


        // mode 1: compress the single item at selectedIndex
        if (compressMode == 1)
        {
            // Mode 1 zips the chosen item's own path, so nothing is copied and compressedDir stays
            // null.
            compressingFile = new File (fileItems.get (selectedIndex).getPath ());
            if (!compressingFile.exists ())
            {
                compressingFile.mkdir ();
            }
        }
        else
        {
            // Other modes build a temporary folder <external storage>/<app_name>/.ZIP/<zipName>
            // and copy each selected file into it under its own name.
            File appDir = new File (Environment.getExternalStorageDirectory ().getAbsolutePath () + "/" + getString (R.string.app_name));
            if (!appDir.exists ())
            {
                appDir.mkdirs ();
            }

            compressedDir = new File (appDir.getPath () + "/.ZIP");
            if (!compressedDir.exists ())
                compressedDir.mkdirs ();

            compressingFile = new File (compressedDir.getPath () + "/" + folderName);
            if (!compressingFile.exists ())
            {
                compressingFile.mkdir ();
            }

            //copy the selected files into the folder to compress
            for (int i = 0; i < fileItems.size (); i++)
            {
                // Items are picked by their selected flag, so the result depends on the selections
                // made before the call; clearSelection resets those flags only after the zip is
                // done.
                if (fileItems.get (i) != null)
                {
                    FileItem item = fileItems.get (i);

                    if (item.isSelected ())
                    {
                        File compressFile = new File (item.getPath ());
                        File outputFile = new File (compressingFile.getPath () + "/" + compressFile.getName ());
                        // The copy keeps the file name, so two selected files with the same name
                        // from different folders go to the same target path.
                        FileUtils.copyFile (compressFile, outputFile, getActivity ());
                    }
                }
            }
        }

        String zipPath;
        // For example, zipName "docs" gives outputDir/docs.zip in both branches, because the
        // temporary folder is named after zipName too.
        if (compressMode == 1)
            zipPath = outputDir + "/" + folderName + ".zip";
        else
            zipPath = outputDir + "/" + compressingFile.getName () + ".zip";

        // Runs on the worker thread; the main-thread work below is posted only after this call
        // returns.
        ZipUtils.compressPath (compressingFile.getPath (), zipPath, "");

        final File finalCompressedDir = compressedDir;
        final File finalCompressingFile = compressingFile;
        final String resultPath = zipPath;
        // clearSelection resets compressMode, so keep the mode used for this run
        final int usedMode = compressMode;
        // getActivity is not checked here; a page already detached when the zip ends has no
        // activity to post to.
        getActivity ().runOnUiThread (new Runnable ()
        {
            @Override
            public void run ()
            {
                clearSelection ();

                if (resultPath != null)
                {
                    if (progressDialog.isShowing ())
                        progressDialog.dismiss ();

                    Toast.makeText (getActivity (), "Compress file successfully", Toast.LENGTH_SHORT).show ();

                    // Scanning the new zip lets the MediaStore list it; the callbacks are empty,
                    // so the scan's result is not used.
                    MediaScannerConnection.scanFile (getActivity (), new String[]{resultPath}, null, new MediaScannerConnection.OnScanCompletedListener ()
                    {
                        @Override
                        public void onScanCompleted (String path, Uri uri)
                        {

                        }
                    });

                    //remove the temporary copy folder
                    if (usedMode != 1)
                    {
                        if (FileUtils.deleteFile (finalCompressingFile, getActivity ()))
                        {
                            MediaScannerConnection.scanFile (getActivity (), new String[]{finalCompressingFile.getPath ()}, null, new MediaScannerConnection.OnScanCompletedListener ()
                            {
                                @Override
                                public void onScanCompleted (String path, Uri uri)
                                {

                                }
                            });
                        }
                    }

                    // compressedDir is null in mode 1, so only a run with a temporary folder
                    // removes the .ZIP parent as well, after the run's own subfolder.
                    if (finalCompressedDir != null && FileUtils.deleteFile (finalCompressedDir, getActivity ()))
                    {
                        MediaScannerConnection.scanFile (getActivity (), new String[]{finalCompressedDir.getPath ()}, null, new MediaScannerConnection.OnScanCompletedListener ()
                        {
                            @Override
                            public void onScanCompleted (String path, Uri uri)
                            {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs on the worker thread started by startDelete. An item whose file could not be deleted is
     * unselected, so only deleted files leave the list. UI work is posted back to the main thread.
     */
    public void deleteFiles ()
    {
        ArrayList<String> deleteFilePaths = new ArrayList<> ();
        boolean failed = false;
        if (fileItems != null)
        {
            // First pass: delete each selected file from storage. A path goes into deleteFilePaths
            // only when FileUtils.deleteFile reports success.
            for (int i = 0; i < fileItems.size (); i++)
            {
                if (fileItems.get (i).isSelected ())
                {
                    File deleteFile = new File (fileItems.get (i).getPath ());
                    // A successful delete is also scanned, so the MediaStore drops the file and a
                    // later queryDocuments does not list it again.
                    if (FileUtils.deleteFile (deleteFile, getActivity ()))
                    {
                        deleteFilePaths.add (deleteFile.getPath ());

                        MediaScannerConnection.scanFile (getActivity (), new String[]{deleteFile.getPath ()}, null, new MediaScannerConnection.OnScanCompletedListener ()
                        {
                            @Override
                            public void onScanCompleted (String path, Uri uri)
                            {

                            }
                        });
                    }
                    else
                    {
                        // a file that stays on storage stays in the list
                        fileItems.get (i).setSelected (false);
                        failed = true;
                    }
                }
            }
        }

        if (fileItems != null)
        {
            // Second pass: leave selection mode and drop the items still selected, which after the
            // first pass are the deleted ones. After a removal at i > 0, i steps back one so the
            // item that moved into slot i is checked.
            for (int i = 0; i < fileItems.size (); i++)
            {
                fileItems.get (i).setSelectionMode (false);
                if (fileItems.get (i).isSelected ())
                {
                    fileItems.remove (i);
                    if (i != 0)
                        i--;
                }
            }

            // the loop above can skip entries after removing at index 0, so recheck the first two
            try
            {
                // For example, with [A sel, B sel, C]: the loop removes A at i = 0, does not step
                // back, moves to i = 1 and sees C, leaving [B, C]. The check below then removes B
                // at index 0, leaving [C].
                if (fileItems.size () == 1)
                {

                }
                else if (1 < fileItems.size ())
                {
                    if (fileItems.get (1).isSelected ())
                        fileItems.remove (1);
                }

                if (fileItems.size () == 0)
                {

                }
                else
                {
                    if (fileItems.get (0).isSelected ())
                        fileItems.remove (0);
                }
            }
           catch (Exception e)
           {
               e.printStackTrace ();
           }
        }

        // A copy in a final local, so the posted Runnable can read it.
        final boolean allDeleted = !failed;
        getActivity ().runOnUiThread (new Runnable ()
        {
            @Override
            public void run ()
            {
                // The listener gets the same arguments clearSelection passes after a finished
                // action.
                listener.onSortChanged (true, false, 0);

                if (adapter != null)
                    adapter.notifyDataSetChanged ();

                //hide progress dialog
                if (progressDialog != null && progressDialog.isShowing ())
                    progressDialog.dismiss ();

                // Switches between the list and the empty view, because the delete may have
                // emptied the list.
                if (fileItems == null || fileItems.size () == 0)
                {
                    recyclerView.setVisibility (View.GONE);
                    emptyView.setVisibility (View.VISIBLE);
                }
                else
                {
                    recyclerView.setVisibility (View.VISIBLE);
                    emptyView.setVisibility (View.GONE);
                }

                //show toast
                Toast.makeText (getActivity (), allDeleted ? "Delete file successfully" : "File deletion failed", Toast.LENGTH_SHORT).show ();
            }
        });
    }

    public void reloadFiles ()
    {
        queryDocuments ();

        // With no activity, the query has still filled fileItems, but nothing is sorted or shown.
        if (getActivity () != null) {
            getActivity ().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fileItems == null || fileItems.size() == 0) {

                    } else {
                        // Codes: 1 name A to Z, 2 name Z to A, 3 largest first, 4 smallest first,
                        // 5 newest first, 6 oldest first.
                        int sortType = PermissionUtils.getSortType(getActivity ());
                        if (sortType == 1) {
                            sortByNameAsc();
                        } else if (sortType == 2) {
                            sortByNameDesc();
                        } else if (sortType == 3) {
                            sortBySizeDesc();
                        } else if (sortType == 4) {
                            sortBySizeAsc();
                        } else if (sortType == 5) {
                            sortByDate(true);
                        } else if (sortType == 6) {
                            sortByDate(false);
                        } else {
                            // Any other stored code, including the default, sorts by name A to Z.
                            sortByNameAsc();
                        }

                    }

                    //show file list
                    showFiles();
                }
            });
        }
    }

    public void showFiles ()
    {
        progressBar.setVisibility (View.GONE);

        if (fileItems == null || fileItems.size () == 0)
        {
            recyclerView.setVisibility (View.GONE);
            emptyView.setVisibility (View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility (View.VISIBLE);
            emptyView.setVisibility (View.GONE);

            // Each call makes a new layout manager and adapter over the same fileItems, so an
            // earlier adapter stops getting updates.
            recyclerView.setLayoutManager (new LinearLayoutManager (getActivity ()));
            // adapter is set only when the list has items, so methods that call adapter without a
            // null check rely on a non-empty list having been shown.
            adapter = new StorageAdapter (getActivity (), fileItems);
            recyclerView.setAdapter (adapter);
            adapter.setOnItemClickListener (new StorageAdapter.OnItemClickListener ()
            {
                @Override
                public void onItemClick (int position, View v)
                {
                    // While an item is in selection mode, a tap flips its selected flag and
                    // redraws the list instead of opening the file.
                    if (fileItems.get (position).isSelectionMode ()) //selection mode
                    {
                        if (fileItems.get (position).isSelected ())
                            fileItems.get (position).setSelected (false);
                        else
                            fileItems.get (position).setSelected (true);

                        adapter.notifyDataSetChanged ();
                    }
                    else //no selection
                    {
                        File viewFile = new File (fileItems.get (position).getPath ());
                        // The content Uri comes from the FileProvider whose authority is the
                        // package name plus ".provider"; a path outside that provider's configured
                        // folders makes getUriForFile throw.
                        Uri viewUri = FileProvider.getUriForFile (getContext ().getApplicationContext (), getContext ().getPackageName () + ".provider", viewFile);

                        //open in viewer
                        Intent viewIntent = new Intent ();
                        viewIntent.setAction (Intent.ACTION_VIEW);
                        viewIntent.setDataAndType (viewUri, MimeUtils.getMimeType (viewFile.getPath ()));
                        viewIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content
                        // Uri without having storage access of its own.
                        startActivity (Intent.createChooser (viewIntent, "Open with"));
                    }
                }
            });
        }
    }

    public void sortByDate (final boolean desc)
    {
        // Sorts by the MediaStore DATE_MODIFIED value stored in queryDocuments; equal dates return
        // 0, and Collections.sort keeps their order because it is stable.
        Collections.sort (fileItems, new Comparator<FileItem> ()
        {
            @Override
            public int compare (FileItem a, FileItem b)
            {
                try
                {
                    // desc true puts the larger value, the newer file, first.
                    if (desc)
                    {
                        return Long.valueOf (b.getDateModified ()).compareTo (Long.valueOf (a.getDateModified ()));
                    }
                    else
                    {
                        return Long.valueOf (a.getDateModified ()).compareTo (Long.valueOf (b.getDateModified ()));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }

                return 0;
            }
        });
    }

    public void startDelete ()
    {
        // A dialog that is already showing is left as it is, message included; with a null dialog
        // the delete still runs, just with no dialog.
        if (progressDialog != null)
        {
            if (!progressDialog.isShowing ())
            {
                progressDialog.setMessage ("Delete file...");
                progressDialog.show ();
            }
        }

        // deleteFiles does file work on this thread, which is why its UI changes are posted with
        // runOnUiThread.
        Thread thread = new Thread (new Runnable ()
        {
            @Override
            public void run ()
            {
                deleteFiles ();
            }
        });
        thread.start ();
    }

    public void clearSelection ()
    {
        // An empty or null list skips the reset and the adapter call, and leaves compressMode
        // unchanged; the listener is still called.
        if (fileItems == null || fileItems.size () == 0)
        {
        }
        else
        {
            for (int i = 0; i < fileItems.size (); i++)
            {
                fileItems.get (i).setSelected (false);
                fileItems.get (i).setSelectionMode (false);
            }

            // Uses adapter without a null check, so this branch needs showFiles to have run on a
            // non-empty list.
            adapter.notifyDataSetChanged ();
            compressMode = 0;
        }

        // Called on every path, whether or not there were items to reset.
        listener.onSortChanged (true, false, 0);
    }

    public void startCompress ()
    {
        // Same pattern as startDelete; the message changes only when the dialog is not already
        // showing.
        if (progressDialog != null)
        {
            if (!progressDialog.isShowing ())
            {
                progressDialog.setMessage ("Compress file...");
                progressDialog.show ();
            }
        }

        // compressFiles reads zipName, compressMode, selectedIndex and the selected flags on this
        // thread.
        Thread thread = new Thread (new Runnable ()
        {
            @Override
            public void run ()
            {
                compressFiles ();
            }
        });
        thread.start ();
    }
    
    public void sortByNameAsc ()
    {
        Collections.sort (fileItems, new Comparator<FileItem> ()
        {
            @Override
            public int compare (FileItem a, FileItem b)
            {
                // Case is ignored, so "b.pdf" comes after "A.pdf"; a null name would throw inside
                // the sort.
                return a.getName ().compareToIgnoreCase (b.getName ());
            }
        });
    }
    
    public void sortByNameDesc ()
    {
        Collections.sort (fileItems, new Comparator<FileItem> ()
        {
            @Override
            public int compare (FileItem a, FileItem b)
            {
                return b.getName ().compareToIgnoreCase (a.getName ());
            }
        });
    }

    public void sortBySizeAsc ()
    {
        Collections.sort (fileItems, new Comparator<FileItem> ()
        {
            @Override
            public int compare (FileItem a, FileItem b)
            {
                // Sizes are the MediaStore SIZE column; queryDocuments already left out rows of
                // size 0.
                return Long.valueOf (a.getSize ()).compareTo (Long.valueOf (b.getSize ()));
            }
        });
    }

    public void sortBySizeDesc ()
    {
        Collections.sort (fileItems, new Comparator<FileItem> ()
        {
            @Override
            public int compare (FileItem a, FileItem b)
            {
                // Reversed arguments give largest first, e.g. 300, 120, 5.
                return Long.valueOf (b.getSize ()).compareTo (Long.valueOf (a.getSize ()));
            }
        });
    }
    
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);

        // result of the storage access request
        if (requestCode == 300)
        {
            // The stored Uri is read before it may be replaced, so the earlier value is still
            // available after the new one is saved.
            String storedUri = PermissionUtils.getSdCardUri (getActivity ());
            Uri oldUri = null;
            if (storedUri != null)
                oldUri = Uri.parse (storedUri);

            Uri treeUri = null;
            if (resultCode == Activity.RESULT_OK)
            {
                treeUri = data.getData ();

                if (treeUri != null)
                {
                    PermissionUtils.setSdCardUri (getActivity (), treeUri.toString ());
                    // The pending action starts right after the new Uri is stored, before the
                    // permission below is made persistable.
                    if (pendingAction == 1)
                    {
                        startDelete ();
                    }
                    else if (pendingAction == 3)
                    {
                        startCompress ();
                    }
                }
            }

            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // Only the read and write grant bits of the result's flags are kept, because
                    // those are the flags takePersistableUriPermission takes.
                    final int takeFlags = data.getFlags ()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Any exception from taking the permission is printed and ignored, so a delete
                    // or zip already started keeps running.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        // Persist access permissions.
                        getActivity ().getContentResolver ().takePersistableUriPermission (treeUri, takeFlags);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
            }
            else
            {
                if (treeUri != null)
                {
                    PermissionUtils.setSdCardUri (getActivity (), oldUri.toString ());
                    if (pendingAction == 1)
                    {
                        startDelete ();
                    }
                    else if (pendingAction == 3)
                    {
                        startCompress ();
                    }
                }
            }
        }
    }
}
