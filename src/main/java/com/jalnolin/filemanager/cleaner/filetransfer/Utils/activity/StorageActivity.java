/*
 * Lets the user browse storage folders as a breadcrumb path over a list or grid of entries, select
 * entries with a long press, and copy, move, delete, rename, share, compress, extract, favourite
 * or open them. The start folder comes from the launching intent's "type" extra. startLoadingFiles
 * lists it on a worker thread, and after that loadFiles refills the shared fileItems list whenever
 * the user enters a folder, goes back or taps the breadcrumb. Selection state lives on each
 * BrowserItem; updateSelectionUi turns it into bar visibility, selectedIndex, selectedCount and
 * selectionInRoot, which the later operations read. Copy and move put files in ClipboardHolder and
 * show a paste bar, then startTransfer copies or moves them on a thread, while delete, compress
 * and extract also run on threads and post their list and UI updates back with runOnUiThread.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.Formatter;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ClipboardHolder;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.OnMenuActionListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.SortDialog;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ZipUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FileBrowserAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.PathAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BrowserItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileMovedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class StorageActivity extends BaseMusicActivity implements OnMenuActionListener {

    /**
     * Folder the zip is written to. showCompressDialog sets it to currentPath, or to the compress
     * folder under the app's folder on internal storage when currentPath contains rootPath;
     * compressFiles reads it later on the compress thread, so it has to be set before
     * compressInBackground runs.
     */
    String compressDir;
    /**
     * Parent folder for extraction, set by showExtractDialog with the same rule as compressDir:
     * currentPath, or the extract folder under the app's folder on internal storage when
     * currentPath is on the SD card. extractFiles reads it on the extract thread.
     */
    String extractDir;
    /**
     * Zip base name from the compress dialog, already cut at its first dot; compressFiles appends
     * ".zip" and, for several items, also names the temporary folder after it.
     */
    String zipName;
    /**
     * Name typed in the extract dialog, used as it is for the folder that extractFiles creates
     * inside extractDir.
     */
    String extractName;

    /**
     * Value of the intent's "type" extra: "Internal", "Download", "CopyMove", "openlocation", or
     * any other value for the SD card. It picks the start folder and toolbar title, and for
     * "CopyMove" it makes a finished or cancelled paste close the screen. initFromIntent calls
     * equalsIgnoreCase on it, so the extra has to be present.
     */
    String openType;
    /**
     * SD card path from MimeUtils.getSdCardPath. A path counts as being on the SD card when it
     * contains this string; when it is null or empty, selection, rename and the dialogs make no SD
     * card checks.
     */
    String rootPath;
    /**
     * Folder now listed. loadFiles sets it, and paste, new folder, compress, extract and the
     * hidden-files toggle all work in it.
     */
    String currentPath;
    FileBrowserAdapter fileAdapter;
    PathAdapter pathAdapter;

    /**
     * Request code that onActivityResult matches for a search result; on RESULT_OK it takes the
     * breadcrumb from ClipboardHolder.searchPathStack.
     */
    int requestCodeSearch = 30;
    /**
     * OpenZipFileActivity is started for result with this code, and an OK result makes
     * onActivityResult reload the current folder.
     */
    int requestCodeZip = 40;

    /**
     * Main toolbar menu items, taken by position 0 to 3 in onCreate. Copy and move hide all four
     * while the paste bar is up, and ending paste mode by paste, cancel or back shows them again.
     */
    MenuItem searchMenuItem;
    MenuItem newFolderMenuItem;
    MenuItem sortMenuItem;
    MenuItem showHiddenMenuItem;

    /**
     * Tapping it switches between list and grid; the choice is saved and setupFileList rebuilds
     * the adapter for the new layout.
     */
    LinearLayout viewTypeButton;
    /**
     * Horizontal breadcrumb, one entry per pathStack element, whose adapter is built in
     * setupPathBar.
     */
    RecyclerView pathRecycler;
    RecyclerView fileRecycler;
    /**
     * Shown instead of fileRecycler whenever fileItems is empty, for example for an unreadable
     * folder whose listFiles returned null.
     */
    LinearLayout emptyLayout;
    ProgressBar progressBar;


    // storage option
    LinearLayout storageOptionPanel;

    // option bar
    LinearLayout bottomOptionBar;
    /**
     * Header shown in place of mainToolbar while items are selected; setBottomBarVisibility swaps
     * the two.
     */
    RelativeLayout selectedBar;
    /**
     * Tapping it opens the new-folder dialog, the same one as the toolbar's create-folder item.
     */
    LinearLayout newFolderPane;
    Toolbar mainToolbar;
    /**
     * Rename action; updateSelectionUi enables or greys it through enableOption and disableOption
     * depending on the count and on folders in the selection.
     */
    LinearLayout renamePane;
    LinearLayout copyButton;
    LinearLayout pasteButton;
    LinearLayout moveButton;
    LinearLayout moreButton;
    LinearLayout deleteButton;
    LinearLayout sendButton;
    /**
     * Visible while files wait to be pasted. Its visibility also gates long press, which starts
     * selection only while this bar is gone.
     */
    LinearLayout pasteBar;
    /**
     * Shown by updateSelectionUi only when exactly one selected row has MIME type application/zip.
     */
    LinearLayout extractButton;

    /**
     * Label views of the bottom-bar actions; enableOption and disableOption recolour each one
     * together with its icon.
     */
    TextView renameText;
    TextView moreText;
    TextView copyText;
    TextView deleteText;
    TextView sendText;
    TextView extractText;
    TextView moveText;
    /**
     * Entries of the storage option panel; each clears the breadcrumb to just the chosen storage
     * root and lists it.
     */
    TextView internalStorageButton;
    TextView sdCardButton;

    ImageView sendIcon;
    ImageView copyIcon;
    ImageView moveIcon;
    ImageView deleteIcon;
    ImageView renameIcon;
    ImageView moreIcon;
    ImageView extractIcon;

    //select toolbar
    Toolbar selectToolbar;
    /**
     * Items 0 and 1 of the selection toolbar's menu: select all and favourite. The favourite
     * item's icon and visibility are set by updateSelectionUi.
     */
    MenuItem selectAllMenuItem;
    MenuItem favouriteMenuItem;

    // view type
    ImageView viewTypeIcon;


    /**
     * Breadcrumb of absolute folder paths with the root first; the last entry is the folder on
     * screen. Entering a folder pushes, back and breadcrumb taps pop, and PathAdapter gets this
     * same list object, so loadFiles only has to notify it. onActivityResult can replace the
     * reference with ClipboardHolder.searchPathStack, and setupPathBar then builds a new adapter
     * over the new list.
     */
    public ArrayList<String> pathStack = new ArrayList<>();

    ArrayList<BrowserItem> items = new ArrayList<>();

    /**
     * Suffix counter used by uniqueFileName. copyFiles sets it back to 1 before each folder-name
     * clash, so every clash starts its numbering at (1).
     */
    int duplicateCounter = 1;

    /**
     * Tracks the select-all toggle on the selection toolbar; clearSelection, addToFavourites and
     * removeFromFavourites set it back to false.
     */
    boolean selectAllActive = false;
    /**
     * Set by updateSelectionUi when any selected row is a folder; with more than one item selected
     * it greys out rename.
     */
    boolean selectionLocked = false;
    /**
     * True when any selected path contains rootPath, that is, the selection lies on the SD card.
     * Delete, paste, compress and extract then check FileUtils.checkWriteAccess first. The
     * flag travels to a paste screen through ClipboardHolder.needsSdPermission, and a "CopyMove"
     * instance reads it back from there.
     */
    boolean selectionInRoot = false;
    /**
     * List or grid mode, read from settings in initFromIntent, saved by the view-type button and
     * read by setupFileList to choose the layout manager.
     */
    boolean gridView = false;
    /**
     * Result of MimeUtils.isSdCardPresent, taken in initFromIntent and again in every onResume.
     * When true, tapping the breadcrumb's storage entry toggles storageOptionPanel instead of
     * popping back to that entry.
     */
    boolean storageRestricted = false;
    /**
     * When false, loadFiles and loadFilesInBackground skip every name that starts with "."; the
     * toolbar and popup menus flip it and save it.
     */
    boolean showHidden = false;

    /**
     * Whether the favourite menu item shows filled. A tap on it removes favourites when true and
     * adds them when false; updateSelectionUi sets it from the selection.
     */
    boolean favouriteSelected = false;
    /**
     * Mini player container, made visible after OpenFileTask starts audio playback.
     */
    FrameLayout miniPlayerFrame;
    /**
     * Files waiting to be pasted by this screen. It is filled from the selection, or from
     * ClipboardHolder.files on a "CopyMove" screen, and is replaced with a new list when a paste
     * finishes or is cancelled. copyFiles and moveFiles read it on the transfer thread.
     */
    ArrayList<File> clipFiles = new ArrayList<>();

    /**
     * Index in fileItems of the last selected row that updateSelectionUi found. Rename, details,
     * single-item compress and extract all act on this row, so with several rows selected they act
     * on the last one in list order.
     */
    int selectedIndex = 0;
    /**
     * Operation waiting for storage access: 1 delete, 2 paste (copy or move), 3 compress, 4
     * extract. Each entry point sets it before checking FileUtils.checkWriteAccess, and
     * onActivityResult for request code 300 runs the matching operation again once a tree URI
     * comes back. A new entry point has to set its own code first, or the wrong operation is
     * replayed.
     */
    int pendingAction = 0;
    /**
     * Number of selected rows from updateSelectionUi. compressFiles takes its single-item path
     * when it is 1, and the favourite menu item does nothing when it is 0.
     */
    int selectedCount = 0;
    /**
     * Shared progress dialog that back and outside taps cannot close, built in initFromIntent.
     * Each background operation sets its message and shows it, and the UI step at the end of that
     * operation dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Rows of the folder on screen. The adapter holds this same list object, so it is cleared and
     * refilled in place rather than replaced. loadFiles only appends, so every caller clears it
     * first.
     */
    ArrayList<BrowserItem> fileItems = new ArrayList<>();
    /** The bus subscription of subscribeDeleteEvents, ended in onDestroy. */
    rx.Subscription deleteSubscription;

    /**
     * Formats a duration in milliseconds as mm:ss, adding an hours field only when hours is not
     * zero. For example 125,000 ms gives minutes 2 and seconds 5, so the result is "02:05".
     */
    private String formatDuration(int ms) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        // Seconds left after whole minutes: for 125,000 ms this is 125 minus 2 × 60, which is 5.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms));
        long hours = TimeUnit.MILLISECONDS.toHours(ms);

        String secondsString;

        String hoursString = hours < 10 ? "0" + hours : String.valueOf(hours);
        String minutesString = minutes < 10 ? "0" + minutes : String.valueOf(minutes);


        // Single-digit values get a leading zero, so 5 seconds prints as "05".
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        String duration;

        if (hours == 0) {
            duration = minutesString + ":" + secondsString;
        } else {
            duration = hoursString + ":" + minutesString + ":" + secondsString;
        }

        return duration;
    }

    //SELECTION TOOLBAR FUNCTION
    private void setAllSelected(boolean action) {
        // With true, every row is marked selected and updateSelectionUi rebuilds counts and bars
        // from that. With false, selection and selection mode are cleared on every row and the
        // option bar is hidden, while the caller restores the toolbars.
        if (action) {
            for (int i = 0; i < fileItems.size(); i++) {
                fileItems.get(i).setSelected(true);
            }
            fileAdapter.notifyDataSetChanged();
            updateSelectionUi();
        } else {
            for (int i = 0; i < fileItems.size(); i++) {
                fileItems.get(i).setSelected(false);
                fileItems.get(i).setSelectionMode(false);
            }
            fileAdapter.notifyDataSetChanged();
            bottomOptionBar.setVisibility(View.GONE);
            // selectedCount is set to zero by hand, because updateSelectionUi is not called on
            // this path.
            selectedCount = 0;
        }
    }

    /**
     * Starts paste mode. It copies the SD-card flag into ClipboardHolder so that a "CopyMove"
     * screen can read it, collects the selected paths that still exist into both clipFiles and a
     * new ClipboardHolder.files list, then clears the selection and shows the paste bar. The
     * caller sets ClipboardHolder.isCopy first.
     */
    private void prepareSelectedForPaste() {

        ClipboardHolder.needsSdPermission = selectionInRoot;
        ClipboardHolder.files = new ArrayList<>();
        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).isSelected()) {
                File file = new File(fileItems.get(i).getPath());
                // Paths that no longer exist are skipped, so the clipboard can hold fewer entries
                // than were selected.
                if (file.exists()) {
                    clipFiles.add(file);
                    ClipboardHolder.files.add(file);
                }

            }
        }
        // Has to run after the loop, because clearSelection resets the isSelected flags the loop
        // reads.
        clearSelection();

        pasteBar.setVisibility(View.VISIBLE);

    }

    /**
     * Adds every selected path that is not yet a favourite to the front of the saved favourite
     * list, marks those rows favourite, and ends selection on every row. Only new paths are
     * counted, so selecting two items of which one is already a favourite shows "1 item added to
     * Favourites."
     */
    private void addToFavourites() {
        selectAllActive = false;
        int count = 0;

        // Favourites are kept as a list of absolute paths in PermissionUtils storage; null means
        // none have been saved yet, and an empty list is used instead.
        ArrayList<String> favArrayList = PermissionUtils.getFavouriteList(StorageActivity.this);

        if (favArrayList == null) {
            favArrayList = new ArrayList<>();
        }

        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).isSelected()) {
                if (!fileItems.get(i).isFavourite()) {
                    // Inserted at index 0, so the newest favourite comes first in the saved list.
                    favArrayList.add(0, fileItems.get(i).getPath());
                    count++;
                }

                fileItems.get(i).setFavourite(true);
            }
            // Selection and selection mode are reset on every row, selected or not, which takes
            // the whole list out of selection mode.
            fileItems.get(i).setSelected(false);
            fileItems.get(i).setSelectionMode(false);
        }
        fileAdapter.notifyDataSetChanged();
        bottomOptionBar.setVisibility(View.GONE);
        selectedBar.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
        String message = "";
        if (count == 1) {
            message = count + " item added to Favourites.";
        } else {
            message = count + " items added to Favourites.";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Saves the list read at the start together with the paths added here.
        PermissionUtils.setFavouriteList(StorageActivity.this, favArrayList);

    }

    /**
     * Greys a bottom-bar action and makes it ignore clicks; enableOption undoes both with the
     * visible colour.
     */
    private void disableOption(LinearLayout button, ImageView icon, TextView text) {
        button.setClickable(false);
        button.setEnabled(false);
        icon.setColorFilter(ContextCompat.getColor(StorageActivity.this, R.color.invisible_color), PorterDuff.Mode.SRC_IN);
        text.setTextColor(getResources().getColor(R.color.invisible_color));
    }

    /**
     * Scrolls the breadcrumb to its last entry, the current folder. It reads the adapter's item
     * count, so the adapter must be set; loadFiles only calls it when pathAdapter is not null.
     */
    private void scrollPathToEnd() {
        pathRecycler.smoothScrollToPosition(pathRecycler.getAdapter().getItemCount() - 1);
    }

    /**
     * Counterpart of addToFavourites. For each selected favourite row it clears the flag, removes
     * its path from the saved list and counts it, and it ends selection on every row. Selected
     * rows that were not favourites are not counted, so the toast reports only real removals.
     */
    private void removeFromFavourites() {

        selectAllActive = false;
        int count = 0;

        ArrayList<String> favArrayList = PermissionUtils.getFavouriteList(StorageActivity.this);

        if (favArrayList == null) {
            favArrayList = new ArrayList<>();
        }

        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).isSelected()) {

                if (fileItems.get(i).isFavourite()) {
                    fileItems.get(i).setFavourite(false);
                    count++;

                    if (favArrayList.contains(fileItems.get(i).getPath())) {
                        favArrayList.remove(fileItems.get(i).getPath());
                    }
                }

            }
            fileItems.get(i).setSelected(false);
            fileItems.get(i).setSelectionMode(false);
        }
        fileAdapter.notifyDataSetChanged();
        bottomOptionBar.setVisibility(View.GONE);
        selectedBar.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
        String message = "";
        if (count == 1) {
            message = count + " item removed from Favourites.";
        } else {
            message = count + " items removed from Favourites.";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        PermissionUtils.setFavouriteList(StorageActivity.this, favArrayList);

    }

    /**
     * Makes a bottom-bar action clickable again and recolours its icon and label with the visible
     * colour.
     */
    private void enableOption(LinearLayout button, ImageView icon, TextView text) {
        button.setClickable(true);
        button.setEnabled(true);
        icon.setColorFilter(ContextCompat.getColor(StorageActivity.this, R.color.visible_color), PorterDuff.Mode.SRC_IN);
        text.setTextColor(getResources().getColor(R.color.visible_color));
    }


    /**
     * Asks for a zip name. compressDir is settled before the OK handler can run: it is
     * currentPath, or, when currentPath contains rootPath, the compress folder under the app's
     * folder on internal storage, with both folders created if missing.
     */
    private void showCompressDialog() {

        final Dialog dialog = new Dialog(StorageActivity.this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_compress);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final AppCompatEditText nameEdt = dialog.findViewById(R.id.edt_file_name);

        LinearLayout cancelBtn = dialog.findViewById(R.id.btn_cancel);
        LinearLayout okBtn = dialog.findViewById(R.id.btn_ok);


        compressDir = currentPath;

        // With no SD path known the check is skipped and the zip stays in the current folder.
        if (rootPath != null && !rootPath.equalsIgnoreCase("")) {
            if (currentPath.contains(rootPath)) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + getString(R.string.app_name));
                if (!file.exists()) {
                    file.mkdirs();
                }
                File compressFolder = new File(file.getPath() + "/" + getString(R.string.compress_file));

                if (!compressFolder.exists()) {
                    compressFolder.mkdirs();
                }

                compressDir = compressFolder.getPath();

            }
        }


        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!nameEdt.getText().toString().isEmpty()) {
                    String zipName = nameEdt.getText().toString();
                    // Everything from the first dot on is dropped: "backup.old.zip" becomes
                    // "backup", and the zip is written as "backup.zip".
                    String[] split = zipName.split("\\.");


                    zipName = split[0];
                    String zipPath = compressDir + "/" + zipName + ".zip";
                    File file = new File(zipPath);
                    // A zip with that name already present only shows a toast, and the dialog
                    // stays open for another name.
                    if (file.exists()) {
                        Toast.makeText(StorageActivity.this, "File name already use", Toast.LENGTH_SHORT).show();
                    } else {
                        // Kept on the field, because compressFiles runs later on another thread
                        // and reads zipName there.
                        StorageActivity.this.zipName = zipName;


                        dialog.dismiss();
                        // For a selection on the SD card, checkWriteAccess runs first: any status
                        // other than 2 starts the compress at once, while 2 shows a toast and
                        // starts nothing.
                        if (selectionInRoot) {
                            pendingAction = 3;
                            int rootGrantStatus = FileUtils.checkWriteAccess(new File(rootPath), StorageActivity.this);
                            if (rootGrantStatus != 2) {
                                compressInBackground();
                            } else {
                                Toast.makeText(StorageActivity.this, "Please give a permission for manager operation", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            compressInBackground();
                        }


                    }
                } else {
                    Toast.makeText(StorageActivity.this, getResources().getString(R.string.zip_validation), Toast.LENGTH_SHORT).show();

                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Asks before deleting the selection. "Yes" off the SD card calls deleteFilesInBackground at
     * once; on the SD card it checks write access first, as the compress dialog does. Back and
     * outside taps do not close it, so one of its two buttons has to be pressed.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure do you want to delete it?");
        builder.setCancelable(false);
        // Button labels are HTML so that they are drawn in the given colour.
        builder.setPositiveButton(Html.fromHtml("<font color='#1877ff'>Yes</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (selectionInRoot) {

                    pendingAction = 1;
                    int rootGrantStatus = FileUtils.checkWriteAccess(new File(rootPath), StorageActivity.this);
                    if (rootGrantStatus != 2) {
                        deleteFilesInBackground();
                    } else {
                        Toast.makeText(StorageActivity.this, "Please give a permission for manager operation", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    deleteFilesInBackground();
                }
            }
        });
        builder.setNegativeButton(Html.fromHtml("<font color='#1877ff'>No</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reuses the compress layout with its own title and hint. extractDir follows the same rule as
     * compressDir. The typed name is used as the new folder's name as it is, dots included, and a
     * name that already exists in extractDir keeps the dialog open with a toast.
     */
    private void showExtractDialog() {

        final Dialog dialog = new Dialog(StorageActivity.this, R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_compress);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        final AppCompatEditText nameEdt = dialog.findViewById(R.id.edt_file_name);

        LinearLayout cancelBtn = dialog.findViewById(R.id.btn_cancel);
        LinearLayout okBtn = dialog.findViewById(R.id.btn_ok);
        AppCompatTextView txt_title = dialog.findViewById(R.id.txt_title);
        txt_title.setText("Extract file");
        nameEdt.setHint("Enter extract file name");

        // Set before the OK handler runs, so the existence check and extractFiles both use the
        // same folder.
        extractDir = currentPath;

        if (rootPath != null && !rootPath.equalsIgnoreCase("")) {
            if (currentPath.contains(rootPath)) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + getString(R.string.app_name));
                if (!file.exists()) {
                    file.mkdirs();
                }
                File extractFolder = new File(file.getPath() + "/" + getString(R.string.extract_file));

                if (!extractFolder.exists()) {
                    extractFolder.mkdirs();
                }

                extractDir = extractFolder.getPath();

            }
        }
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!nameEdt.getText().toString().isEmpty()) {
                    String zipName = nameEdt.getText().toString();

                    String zipPath = extractDir + "/" + zipName;
                    File file = new File(zipPath);
                    if (file.exists()) {
                        Toast.makeText(StorageActivity.this, "File name already use", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored on the field for extractFiles, which reads it on the extract
                        // thread together with extractDir.
                        extractName = zipName;

                        dialog.dismiss();

                        // Same SD-card check as for compress and delete: any status other than 2
                        // extracts at once, and 2 only shows a toast.
                        if (selectionInRoot) {
                            pendingAction = 4;
                            int rootGrantStatus = FileUtils.checkWriteAccess(new File(rootPath), StorageActivity.this);
                            if (rootGrantStatus != 2) {
                                extractInBackground();
                            } else {
                                Toast.makeText(StorageActivity.this, "Please give a permission for manager operation", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            extractInBackground();
                        }


                    }
                } else {
                    Toast.makeText(StorageActivity.this, getResources().getString(R.string.extract_validation), Toast.LENGTH_SHORT).show();

                }
            }

        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Shows a popup with share, compress and details, placed at the bottom right of the window
     * above the bottom bar. Each action starts its work and then closes the popup. All three act
     * on the current selection, which stays in place while the popup is open.
     */
    private void showMoreMenu() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.more_dialog, null);

        final LinearLayout shareLayout = popView.findViewById(R.id.share);
        final LinearLayout compressLayout = popView.findViewById(R.id.compress);
        final LinearLayout propertyLayout = popView.findViewById(R.id.property);

        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        // The offset is the display height divided by 8.5: on a 1920-pixel-tall display it is 225
        // pixels, since 1920 / 8.5 is 225.88 and the cast drops the fraction.
        int slideHeight = (int) (height / 8.5);
        String count = String.valueOf(slideHeight);

        final PopupWindow popup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


        popup.showAtLocation(moreButton, Gravity.BOTTOM | Gravity.RIGHT, 0, slideHeight);


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFiles();
                popup.dismiss();

            }
        });

        compressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // showCompressDialog and showDetailsDialog read selectedCount and selectedIndex
                // later, so nothing between here and there may clear them.
                showCompressDialog();
                popup.dismiss();

            }
        });

        propertyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDetailsDialog();
                popup.dismiss();

            }
        });

    }

    /**
     * Listens on RxBus for FileDeletedEvent, so deletions posted elsewhere drop the matching rows
     * from this list through removeDeletedPaths.
     */
    private void subscribeDeleteEvents() {
        deleteSubscription = RxBus.getInstance().toObservable(FileDeletedEvent.class)
                .subscribe(new rx.functions.Action1<FileDeletedEvent>() {
                    @Override
                    public void call(FileDeletedEvent event) {
                        removeDeletedPaths(event.getPaths());
                    }
                });
    }

    /**
     * Tells the user the chosen name is already taken; it has only an OK button and changes
     * nothing on disk.
     */
    private void showRenameConflictDialog() {
        final Dialog dialog = new Dialog(StorageActivity.this, R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rename_same_name_validation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        LinearLayout okBtn = dialog.findViewById(R.id.btn_ok);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Finds a free name of the form name(n) in toPath, starting at the current duplicateCounter
     * and raising it after each taken name. With "Music" and "Music(1)" present and the counter at
     * 1, it tries "Music(1)", raises the counter to 2 and returns "Music(2)". The suffix goes
     * after the whole name, and copyFiles uses it only for folders. The recursion goes one level
     * deeper for each taken suffix.
     */
    private File uniqueFileName(String sourceFileName, String toPath) {

        File copyFile = new File(toPath + "/" + sourceFileName + "(" + duplicateCounter + ")");
        if (!copyFile.exists()) {
            return copyFile;
        } else {
            duplicateCounter++;
            return uniqueFileName(sourceFileName, toPath);
        }
    }


    /**
     * Applies and saves a sort order. Types 1 to 6 are name A to Z, name Z to A, largest size
     * first, smallest size first, newest first and oldest first. On an empty list nothing is
     * sorted and the choice is not saved, and any other type does nothing.
     */
    @Override
    public void onSortOptionSelected(int type) {

        switch (type) {
            case 1:
                if (fileItems != null && fileItems.size() != 0) {
                    sortByName();
                    fileAdapter.notifyDataSetChanged();
                    PermissionUtils.setSortType(StorageActivity.this, 1);
                }
                break;
            case 2:
                if (fileItems != null && fileItems.size() != 0) {
                    sortByNameDesc();
                    fileAdapter.notifyDataSetChanged();
                    PermissionUtils.setSortType(StorageActivity.this, 2);
                }
                break;
            case 3:
                if (fileItems != null && fileItems.size() != 0) {
                    sortBySizeDesc();
                    fileAdapter.notifyDataSetChanged();
                    PermissionUtils.setSortType(StorageActivity.this, 3);
                }
                break;
            case 4:
                if (fileItems != null && fileItems.size() != 0) {
                    sortBySize();
                    fileAdapter.notifyDataSetChanged();
                    PermissionUtils.setSortType(StorageActivity.this, 4);
                }
                break;
            case 5:
                if (fileItems != null && fileItems.size() != 0) {
                    sortByDate(true);
                    fileAdapter.notifyDataSetChanged();
                    PermissionUtils.setSortType(StorageActivity.this, 5);
                }
                break;
            case 6:
                if (fileItems != null && fileItems.size() != 0) {
                    sortByDate(false);
                    fileAdapter.notifyDataSetChanged();
                    PermissionUtils.setSortType(StorageActivity.this, 6);
                }

                break;
        }

    }

    /**
     * Lists a folder on the calling thread, which must be the main thread because it touches views
     * and adapters. Each entry becomes a BrowserItem with name, path, folder flag, favourite flag
     * from the saved list and MIME type. It then applies the saved sort, refreshes or creates the
     * adapter, scrolls the breadcrumb and switches the empty view. It appends to fileItems, so
     * callers clear the list first.
     */
    public void loadFiles(String path) {


        String logMessage = "getFilesList:=== " + path;

        ArrayList<String> favArrayList = PermissionUtils.getFavouriteList(StorageActivity.this);

        if (favArrayList == null) {
            favArrayList = new ArrayList<>();
        }

        // currentPath changes even when the listing below fails, so later create, paste, compress
        // and extract steps work in this folder.
        currentPath = path;

        // listFiles returns null for an unreadable path or one that is not a folder; the list then
        // stays empty and the empty view shows.
        File[] listFiles = new File(path).listFiles();

        if (listFiles != null) {
            for (File file : listFiles) {
                if (showHidden) {
                    BrowserItem item = new BrowserItem();
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    if (file.isDirectory()) {
                        item.setDirectory(true);
                    } else {
                        item.setDirectory(false);
                    }
                    if (!favArrayList.contains(file.getPath())) {
                        item.setFavourite(false);
                    } else {
                        item.setFavourite(true);
                    }
                    item.setSelectionMode(false);
                    item.setSelected(false);
                    String fileType = MimeUtils.getMimeType(file.getPath());
                    item.setMimeType(fileType);
                    fileItems.add(item);

                } else {
                    // Hidden means a name starting with ".", for example ".nomedia" is skipped
                    // while showHidden is false.
                    if (!file.getName().startsWith(".")) {
                        BrowserItem item = new BrowserItem();
                        item.setName(file.getName());
                        item.setPath(file.getPath());
                        if (file.isDirectory()) {
                            item.setDirectory(true);
                        } else {
                            item.setDirectory(false);
                        }
                        if (!favArrayList.contains(file.getPath())) {
                            item.setFavourite(false);
                        } else {
                            item.setFavourite(true);
                        }
                        item.setSelectionMode(false);
                        item.setSelected(false);
                        String fileType = MimeUtils.getMimeType(file.getPath());
                        item.setMimeType(fileType);
                        fileItems.add(item);

                    }

                }

            }
        }

        // The saved sort codes are the ones onSortOptionSelected writes; code 0 or any unknown
        // code falls back to name order A to Z.
        if (fileItems != null && fileItems.size() != 0) {
            int sortStatus = PermissionUtils.getSortType(StorageActivity.this);
            switch (sortStatus) {
                case 1:
                    sortByName();
                    break;
                case 2:
                    sortByNameDesc();
                    break;
                case 3:
                    sortBySizeDesc();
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
        // On the first listing before any adapter exists, setupFileList builds one; after that the
        // same adapter is notified, because it holds fileItems itself.
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        } else {
            setupFileList();
        }
        if (pathAdapter != null) {
            pathAdapter.notifyDataSetChanged();
            scrollPathToEnd();
        }

        // Duplicates setupFileList's check so that the empty view is right when only notify ran.
        if (fileItems != null && fileItems.size() != 0) {
            fileRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            fileRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The first listing, run on a worker thread by startLoadingFiles. It seeds pathStack, fills
     * fileItems and sorts them, then posts setupPathBar and setupFileList to the main thread. For
     * a null currentPath, as for an SD card type with no card found, it only shows a toast and
     * lists nothing.
     */
    public void loadFilesInBackground() {

        ArrayList<String> favArrayList = PermissionUtils.getFavouriteList(StorageActivity.this);

        if (favArrayList == null) {
            favArrayList = new ArrayList<>();
        }

        String path = currentPath;

        if (openType.equalsIgnoreCase("openlocation")) {

            // Builds a breadcrumb from internal storage root down to the target. With root
            // "/storage/emulated/0" and currentPath "/storage/emulated/0/DCIM/Camera", the
            // remainder "/DCIM/Camera" splits into "", "DCIM" and "Camera", and the loop pushes
            // the root, then ".../DCIM", then ".../DCIM/Camera".
            String file = currentPath.replace(Environment.getExternalStorageDirectory().toString(), "");

            String[] locations = file.split("/");

            String pathString = Environment.getExternalStorageDirectory().toString();
            for (int i = 0; i < locations.length; i++) {

                // Index 0 holds the empty piece before the first slash, so the root itself is
                // pushed unchanged first.
                if (i > 0) {
                    pathString = pathString + "/" + locations[i];
                }

                pathStack.add(pathString);

            }


        } else {

            // Every other type starts with a single breadcrumb entry, the start folder.
            pathStack.add(path);

        }

        if (path != null) {
            File[] listFiles = new File(path).listFiles();

            if (listFiles != null) {
                for (File file : listFiles) {
                    if (showHidden) {
                        BrowserItem item = new BrowserItem();
                        item.setName(file.getName());
                        item.setPath(file.getPath());
                        if (favArrayList.contains(file.getPath())) {
                            item.setFavourite(true);
                        } else {
                            item.setFavourite(false);
                        }
                        if (file.isDirectory()) {
                            item.setDirectory(true);
                        } else {
                            item.setDirectory(false);
                        }
                        item.setSelectionMode(false);
                        item.setSelected(false);
                        String fileType = MimeUtils.getMimeType(file.getPath());
                        item.setMimeType(fileType);
                        fileItems.add(item);

                    } else {
                        if (!file.getName().startsWith(".")) {
                            BrowserItem item = new BrowserItem();
                            item.setName(file.getName());
                            item.setPath(file.getPath());
                            if (file.isDirectory()) {
                                item.setDirectory(true);
                            } else {
                                item.setDirectory(false);
                            }
                            if (favArrayList.contains(file.getPath())) {
                                item.setFavourite(true);
                            } else {
                                item.setFavourite(false);
                            }

                            item.setSelectionMode(false);
                            item.setSelected(false);
                            String fileType = MimeUtils.getMimeType(file.getPath());
                            item.setMimeType(fileType);
                            fileItems.add(item);

                        }

                    }

                }
            }

            if (fileItems != null && fileItems.size() != 0) {
                int sortStatus = PermissionUtils.getSortType(StorageActivity.this);
                switch (sortStatus) {
                    case 1:
                        sortByName();
                        break;
                    case 2:
                        sortByNameDesc();
                        break;
                    case 3:
                        sortBySizeDesc();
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

            // Views and adapters are set up on the main thread once the list is complete; the
            // spinner shown by startLoadingFiles is hidden here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    setupPathBar();
                    setupFileList();
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(StorageActivity.this, "Sd Card Not Supported", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Reads the launch extra and saved settings, picks the start folder and title, restores paste
     * state for a "CopyMove" screen, and starts the background listing. onCreate calls it after
     * binding views and menu items, since it uses mainToolbar, pasteBar and viewTypeIcon.
     */
    public void initFromIntent() {

        Intent intent = getIntent();

        // Read here for the breadcrumb's storage entry; onResume reads it again when the user
        // comes back.
        storageRestricted = MimeUtils.isSdCardPresent(StorageActivity.this);

        openType = intent.getStringExtra("type");

        // "Internal" and "CopyMove" start at the internal storage root, "Download" at its Download
        // folder, "openlocation" at the "open_location" extra with no title set, and any other
        // type at the SD card path.
        if (openType.equalsIgnoreCase("Internal")) {

            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mainToolbar.setTitle("Internal storage");

        } else if (openType.equalsIgnoreCase("Download")) {

            currentPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS;
            mainToolbar.setTitle("Download");

        } else if (openType.equalsIgnoreCase("CopyMove")) {
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mainToolbar.setTitle("Copy Move");

        } else if (openType.equalsIgnoreCase("openlocation")) {

            currentPath = intent.getStringExtra("open_location");

        } else {
            currentPath = MimeUtils.getSdCardPath(StorageActivity.this, true);
            mainToolbar.setTitle("SD card");

        }

        rootPath = MimeUtils.getSdCardPath(StorageActivity.this, true);

        // A "CopyMove" screen is a paste target opened with files already on the clipboard. It
        // takes over that clipboard and its SD-card flag, so its paste makes the same write access
        // check as the screen that copied.
        if (openType.equalsIgnoreCase("CopyMove")) {
            selectionInRoot = ClipboardHolder.needsSdPermission;
            if (ClipboardHolder.files != null && ClipboardHolder.files.size() != 0) {

                pasteBar.setVisibility(View.VISIBLE);
                clipFiles.addAll(ClipboardHolder.files);

            } else {
                pasteBar.setVisibility(View.GONE);
            }
        } else {
            pasteBar.setVisibility(View.GONE);
        }

        mainToolbar.setVisibility(View.VISIBLE);

        gridView = PermissionUtils.isGridView(StorageActivity.this);
        showHidden = PermissionUtils.isShowHidden(StorageActivity.this);

        if (gridView) {
            viewTypeIcon.setImageResource(R.drawable.ic_icon_grid);
        } else {
            viewTypeIcon.setImageResource(R.drawable.ic_icon_list);
        }

        startLoadingFiles();


        // Built after the listing thread has started; every later use shows it only when it is not
        // null.
        progressDialog = new ProgressDialog(StorageActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Delete file...");
        progressDialog.setCanceledOnTouchOutside(false);

        // A tap on the panel's background closes it.
        storageOptionPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStorageOption();
            }
        });

    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that becomes false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs on the transfer thread started by startTransfer. Each clipboard entry is moved into
     * currentPath with FileUtils.move; a folder keeps its name, and a file whose name is taken
     * gets a timestamp suffix. An exception is caught per entry, so the remaining entries are
     * still tried. Afterwards the main thread, after 30 ms, ends paste mode, restores the toolbar,
     * and either closes a "CopyMove" screen or reloads the folder.
     */
    public void moveFiles() {

        ArrayList<File> files = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();

        for (int i = 0; i < clipFiles.size(); i++) {
            File file;
            File file2;
            final File source = clipFiles.get(i);
            String parentPath;
            if (source.isDirectory()) {
                parentPath = source.getPath();
            } else {
                parentPath = source.getParent();
            }


            File destination = new File(currentPath);

            file = clipFiles.get(i);

            String duplicatePath;
            try {

                // A folder always targets destination/name; what happens when that folder already
                // exists is left to FileUtils.move.
                if (source.isDirectory()) {
                    duplicatePath = destination.getPath() + "/" + file.getName();
                    file2 = new File(duplicatePath);


                    boolean status = FileUtils.move(file, file2, this);
                    if (status) {
                        files.add(file2);
                        paths.add(file2.getPath());
                    }
                } else {

                    duplicatePath = destination.getPath() + "/" + file.getName();
                    file2 = new File(duplicatePath);


                    if (file2.exists()) {
                        File copyFile;

                        // lastIndexOf splits at the final dot, so "a.tar.gz" keeps "a.tar" as its
                        // name and ".gz" as its extension.
                        int dot = file.getName().lastIndexOf('.');
                        String name = dot < 0 ? file.getName() : file.getName().substring(0, dot);
                        String extension = dot < 0 ? "" : file.getName().substring(dot);

                        // E.g. "song.mp3" with "song.mp3" already present becomes
                        // "song_<millis>.mp3", where millis is System.currentTimeMillis() at that
                        // moment; "notes" becomes "notes_<millis>".
                        String appendedName = name + "_" + System.currentTimeMillis();
                        copyFile = new File(destination.getPath() + "/" + appendedName + extension);

                        boolean status = FileUtils.move(file, copyFile, this);
                        if (status) {
                            files.add(copyFile);
                            paths.add(source.getPath());
                        }

                    } else {

                        boolean status = FileUtils.move(file, file2, this);
                        if (status) {
                            files.add(file2);
                            paths.add(source.getPath());
                        }

                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Inside runOnUiThread, Looper.myLooper() is the main looper, so the 30 ms delayed step
        // also runs on the main thread and may touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is dismissed only if it is showing, since a "CopyMove" screen
                        // may be finished right after.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Both the shared clipboard and this screen's copy are replaced with empty
                        // lists, so a second paste does nothing.
                        ClipboardHolder.files = new ArrayList<>();
                        clipFiles = new ArrayList<>();

                        pasteBar.setVisibility(View.GONE);

                        if (openType.equalsIgnoreCase("Internal")) {

                            mainToolbar.setTitle("Internal storage");

                        } else if (openType.equalsIgnoreCase("Download")) {
                            mainToolbar.setTitle("Download");

                        } else if (openType.equalsIgnoreCase("CopyMove")) {

                            mainToolbar.setTitle("Copy Move");

                        } else if (!openType.equalsIgnoreCase("openlocation")) {
                            mainToolbar.setTitle("SD card");

                        }

                        searchMenuItem.setVisible(true);
                        newFolderMenuItem.setVisible(true);
                        sortMenuItem.setVisible(true);
                        showHiddenMenuItem.setVisible(true);


                        Toast.makeText(StorageActivity.this, "Move file successfully", Toast.LENGTH_SHORT).show();

                        // A "CopyMove" screen is only a paste target, so it closes after the move.
                        if (openType.equalsIgnoreCase("CopyMove")) {

                            finish();

                        } else {

                            // Reloads the folder at the top of the breadcrumb, where the moved
                            // entries now appear.
                            refreshList();
                            fileItems.clear();
                            String path = pathStack.get(pathStack.size() - 1);
                            loadFiles(path);
                            fileAdapter.notifyDataSetChanged();

                            if (fileItems != null && fileItems.size() != 0) {
                                fileRecycler.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                fileRecycler.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                        }

                    }
                }, 30);

            }
        });
    }

    /**
     * Handles a tap outside selection mode. A readable folder is pushed on pathStack and listed;
     * an unreadable one only shows a toast. A file is routed by the MIME type stored on its row:
     * audio, image and video go to OpenFileTask when the matching in-app viewer setting is on,
     * APKs open the installer or the installed app's settings, zips open OpenZipFileActivity when
     * enabled, and everything else opens a system chooser. A null MIME type does nothing.
     */
    public void openFile(File file, BrowserItem fileItem2, ArrayList<BrowserItem> allItems) {

        String fileType = fileItem2.getMimeType();

        if (file.isDirectory()) {

            if (file.canRead()) {

                for (int i = 0; i < fileItems.size(); i++) {
                    if (fileItems.get(i) != null) {
                        fileItems.get(i).setSelected(false);
                    }
                }
                fileAdapter.notifyDataSetChanged();

                // Cleared because loadFiles appends to fileItems.
                fileItems.clear();
                pathStack.add(fileItem2.getPath());

                String fileName = fileItem2.getPath();
                loadFiles(fileName);


            } else {

                Toast.makeText(StorageActivity.this, "Folder can't be read!", Toast.LENGTH_SHORT).show();

            }


        } else {
            if (fileType == null) {
                return;

            } else if (fileType.contains("audio")) {


                if (PermissionUtils.isMusicPlayerEnabled(StorageActivity.this)) {

                    // allItems is passed so the task can build a playlist from every audio row in
                    // this folder, starting at the tapped one.
                    OpenFileTask openFileTask = new OpenFileTask(fileType, allItems, fileItem2);
                    openFileTask.execute();

                } else {
                    File file2 = new File(fileItem2.getPath());
                    // A content URI from the app's FileProvider, whose authority is the package
                    // name plus ".provider", with a read grant so the chosen app can open the
                    // file.
                    Uri U = FileProvider.getUriForFile(StorageActivity.this, getPackageName() + ".provider", file2);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    String mimeType = MimeUtils.getMimeType(file2.getPath());
                    i.setDataAndType(U, mimeType);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Open with"));

                }

            } else if (fileType.contains("image")) {

                if (PermissionUtils.isImagePlayerEnabled(StorageActivity.this)) {

                    OpenFileTask openFileTask = new OpenFileTask(fileType, allItems, fileItem2);
                    openFileTask.execute();

                } else {
                    File file2 = new File(fileItem2.getPath());
                    Uri U = FileProvider.getUriForFile(StorageActivity.this, getPackageName() + ".provider", file2);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    String mimeType = MimeUtils.getMimeType(file2.getPath());
                    i.setDataAndType(U, mimeType);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Open with"));

                }

            } else if (fileType.contains("video")) {

                if (PermissionUtils.isVideoPlayerEnabled(StorageActivity.this)) {

                    OpenFileTask openFileTask = new OpenFileTask(fileType, allItems, fileItem2);
                    openFileTask.execute();

                } else {
                    File file2 = new File(fileItem2.getPath());

                    Uri U = FileProvider.getUriForFile(StorageActivity.this, getPackageName() + ".provider", file2);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    String mimeType = MimeUtils.getMimeType(file2.getPath());
                    i.setDataAndType(U, mimeType);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Open with"));

                }

            } else if (fileType.contains("application/vnd.android.package-archive")) {

                String installPackage = fileItem2.getPath();
                // getPackageArchiveInfo parses the APK on disk; when it returns null the installed
                // check is skipped and the installer is tried.
                PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(installPackage, 0);

                if (packageInfo != null) {

                    String packageName = packageInfo.applicationInfo.packageName;

                    // already installed apps open their settings page instead of the installer
                    if (isPackageInstalled(StorageActivity.this, packageName)) {
                        Intent intent = new Intent();
                        int apiLevel = Build.VERSION.SDK_INT;
                        // API 9 and up use the app details settings action with a "package:" URI;
                        // older levels open the settings class with the extra name that level
                        // reads.
                        if (apiLevel >= 9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", packageName, null));
                        } else {
                            String appPkgName = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
                            intent.setAction("android.intent.action.VIEW");
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra(appPkgName, packageName);
                        }
                        startActivity(intent);
                        return;
                    }
                }

                try {

                    Intent installgroupApplication = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    String mimeTypeApk = MimeUtils.getMimeType(fileItem2.getPath());
                    Uri primaryStorageUri;

                    if (Build.VERSION.SDK_INT >= 24) {
                        primaryStorageUri = FileProvider.getUriForFile(StorageActivity.this, getApplicationContext().getPackageName() + ".provider", new File(fileItem2.getPath()));
                    } else {
                        primaryStorageUri = Uri.fromFile(new File(fileItem2.getPath()));
                    }
                    installgroupApplication.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installgroupApplication.setDataAndType(primaryStorageUri, mimeTypeApk);

                    startActivity(installgroupApplication);

                } catch (Exception e) {
                }
            } else if (fileType.contains("application/zip")) {


                // Before a zip is opened, any ".zipExtract" folder left in the app's folder is
                // deleted and its path rescanned.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }

                File extractFile = new File(mediaStorageDir.getPath() + "/" + ".zipExtract");

                if (extractFile.exists()) {
                    boolean status = FileUtils.deleteFile(extractFile, this);
                    if (status) {

                        MediaScannerConnection.scanFile(StorageActivity.this, new String[]{extractFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });

                    }
                }


                if (PermissionUtils.isFileExtractorEnabled(StorageActivity.this)) {

                    Intent intent = new Intent(StorageActivity.this, OpenZipFileActivity.class);
                    intent.putExtra("ZipName", fileItem2.getName());
                    intent.putExtra("ZipPath", fileItem2.getPath());
                    // Started for result with requestCodeZip, so an OK return reloads this folder.
                    startActivityForResult(intent, requestCodeZip);

                } else {

                    File file2 = new File(fileItem2.getPath());
                    Uri U = FileProvider.getUriForFile(StorageActivity.this, getPackageName() + ".provider", file2);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    String mimeType = MimeUtils.getMimeType(file2.getPath());
                    i.setDataAndType(U, mimeType);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Open with"));

                }


            } else {

                File file2 = new File(fileItem2.getPath());
                Uri U = FileProvider.getUriForFile(StorageActivity.this, getPackageName() + ".provider", file2);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                String mimeType = MimeUtils.getMimeType(file2.getPath());
                i.setDataAndType(U, mimeType);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(i, "Open with"));

            }
        }


    }

    /**
     * Renames within the same folder. An existing target shows the conflict dialog and leaves the
     * file alone. Paths on the SD card (containing rootPath) go through FileUtils.rename,
     * others through File.renameTo. On success the row at selectedIndex is updated in place, and a
     * FileMovedEvent is sent so other screens can update their copies of the path.
     */
    public void renameFile(File file, String name) {

        // The new name is joined to the old parent folder, so the rename stays in the same folder.
        File file2 = new File(file.getParent() + "/" + name);

        String file1 = "file name: " + file.getPath();
        String file22 = "file2 name: " + file2.getPath();

        if (file2.exists()) {

            showRenameConflictDialog();

        } else {

            boolean status = false;
            String root = rootPath;
            if (root != null && !root.equalsIgnoreCase("")) {
                if (file.getPath().contains(rootPath)) {
                    status = FileUtils.rename(file, name, StorageActivity.this);
                } else {
                    status = file.renameTo(file2);
                }
            } else {
                status = file.renameTo(file2);
            }

            if (status) {
                // The new path is scanned so the media index sees the renamed file.
                MediaScannerConnection.scanFile(StorageActivity.this, new String[]{file2.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

                // The renamed row is found at selectedIndex, which showRenameDialog also used to
                // choose the file, so the two agree.
                fileItems.get(selectedIndex).setPath(file2.getPath());
                fileItems.get(selectedIndex).setName(file2.getName());


                fileAdapter.notifyItemChanged(selectedIndex);

                RxBus.getInstance().post(new FileMovedEvent(file, file2));


                Toast.makeText(StorageActivity.this, "Rename file successfully", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Reloads the folder on top of the breadcrumb. It does nothing when the breadcrumb is empty.
     */
    public void refreshList() {

        if (fileItems != null && pathStack != null && pathStack.size() != 0) {

            fileItems.clear();
            String path = pathStack.get(pathStack.size() - 1);
            loadFiles(path);

            if (fileItems != null && fileItems.size() != 0) {
                fileRecycler.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                fileRecycler.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Shares every selected file through one multi-file chooser with FileProvider URIs and a read
     * grant. Selected folders are skipped, so a selection of only folders sends an empty stream
     * list. The selection is left as it was.
     */
    public void shareFiles() {


        ArrayList<Uri> uris = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).isSelected()) {
                if (!fileItems.get(i).isDirectory()) {
                    Uri uri = FileProvider.getUriForFile(StorageActivity.this, getPackageName() + ".provider", new File(fileItems.get(i).getPath()));
                    uris.add(uri);
                }


            }
        }

        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(Intent.createChooser(intent, "Share with..."));

    }

    /**
     * Starts the paste: ClipboardHolder.isCopy picks copyFiles or moveFiles, which run on a new
     * thread while the progress dialog shows with a matching message. Each of them ends by
     * clearing the clipboard and updating the screen on the main thread.
     */
    public void startTransfer() {

        Thread fileTransferThread;
        if (ClipboardHolder.isCopy) {
            if (progressDialog != null) {
                progressDialog.setMessage("Copy file");
                progressDialog.show();
            }

            fileTransferThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    copyFiles();
                }
            });

        } else {

            if (progressDialog != null) {
                progressDialog.setMessage("Move file");
                progressDialog.show();
            }

            fileTransferThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    moveFiles();
                }
            });
        }


        fileTransferThread.start();
    }

    /**
     * Compares modification times after formatting them as "MMM dd, yyyy HH:mm" and parsing them
     * back, so two files changed within the same minute compare equal and keep their relative
     * order, since Collections.sort is stable. recentOnTop puts newer entries first.
     */
    public void sortByDate(final boolean recentOnTop) {

        Collections.sort(fileItems, new Comparator<BrowserItem>() {

            @Override
            public int compare(BrowserItem fileItem, BrowserItem fileItem2) {

                File f1 = new File(fileItem.getPath());
                File f2 = new File(fileItem2.getPath());

                final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
                String dateStr, dateStr2;
                dateStr = dateFormat.format(f1.lastModified());
                dateStr2 = dateFormat.format(f2.lastModified());

                Date date = null;
                Date date2 = null;
                try {
                    date = dateFormat.parse(dateStr);
                    try {
                        date2 = dateFormat.parse(dateStr2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    date = null;
                }

                if (recentOnTop) {

                    return date2.compareTo(date);

                } else {

                    return date.compareTo(date2);

                }

            }
        });
    }

    /**
     * Shows progress and runs deleteFiles on a new thread. The dialog is shown only when not
     * already up, so a second call while it shows does not show it again.
     */
    public void deleteFilesInBackground() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Delete file...");
            progressDialog.show();
        }

        Thread deleteOperationThread = new Thread(new Runnable() {

            @Override
            public void run() {

                deleteFiles();
            }
        });
        deleteOperationThread.start();
    }

    /**
     * Shows progress and runs extractFiles on a new thread; extractDir and extractName must
     * already be set by the extract dialog.
     */
    public void extractInBackground() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Extract file...");
            progressDialog.show();
        }

        Thread extractOperationThread = new Thread(new Runnable() {

            @Override
            public void run() {

                extractFiles();
            }
        });
        extractOperationThread.start();
    }

    /**
     * Builds a new breadcrumb adapter over pathStack and wires its taps. Call it after pathStack
     * is seeded or replaced. Tapping a folder entry pops the breadcrumb down to it and lists it;
     * the storage entry does the same unless storageRestricted, where it toggles the storage
     * option panel instead; the home entry closes the screen. An empty pathStack sets up nothing.
     */
    public void setupPathBar() {

        if (pathStack != null && pathStack.size() != 0) {

            pathRecycler.setLayoutManager(new LinearLayoutManager(StorageActivity.this, LinearLayoutManager.HORIZONTAL, false));
            pathAdapter = new PathAdapter(StorageActivity.this, pathStack);
            pathRecycler.setAdapter(pathAdapter);

            pathAdapter.setPathClickListener(new PathAdapter.PathClickListener() {
                @Override
                public void onPathClick(int position, View view) {

                    String pathString = pathStack.get(position);

                    String position1 = "position: " + position;
                    int sizeofPathStack = pathStack.size();

                    // Pops every entry above the tapped one: with 4 entries and a tap on position
                    // 1, indices 3 and 2 are removed and 2 entries are left.
                    while (--sizeofPathStack > position) {
                        String removeIndex = "remove index: " + sizeofPathStack;
                        pathStack.remove(sizeofPathStack);
                    }

                    // Cleared because loadFiles appends; loadFiles also notifies pathAdapter,
                    // which shares the popped pathStack.
                    fileItems.clear();

                    String path1 = pathStack.get(pathStack.size() - 1);
                    loadFiles(path1);
                }

                @Override
                public void onStorageClick(int position, View view) {

                    if (!storageRestricted) {

                        // Same popping as onPathClick, starting at the last index and stopping at
                        // the tapped position.
                        int sizeofPathStack = pathStack.size() - 1;

                        while (sizeofPathStack > position) {
                            String removeIndex = "remove index: " + sizeofPathStack;
                            pathStack.remove(sizeofPathStack);
                            sizeofPathStack--;
                        }

                        fileItems.clear();

                        String path = pathStack.get(pathStack.size() - 1);
                        loadFiles(path);

                    } else {
                        if (storageOptionPanel.getVisibility() == View.VISIBLE) {
                            hideStorageOption();
                        } else {
                            storageOptionPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onHomeClick(int position, View view) {

                    finish();
                }
            });
        }


    }

    /**
     * Builds a new FileBrowserAdapter over fileItems with a 3-column grid or a plain list
     * according to gridView, and wires tap and long-press handlers. It runs at the first listing,
     * after a view-mode toggle and after a search result. With an empty list no adapter is built,
     * so fileAdapter keeps its old value and is still null before the first non-empty listing.
     */
    public void setupFileList() {
        if (fileItems != null && fileItems.size() != 0) {

            fileRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            if (gridView) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );

                // The grid gets side margins; the list layout sets them back to zero, so switching
                // modes does not keep the grid margins.
                params.setMargins(
                        getResources().getDimensionPixelSize(R.dimen._6sdp),
                        0, getResources().getDimensionPixelSize(R.dimen._6sdp),
                        0
                );

                fileRecycler.setLayoutParams(params);

                fileRecycler.setLayoutManager(new GridLayoutManager(StorageActivity.this, 3));
                fileAdapter = new FileBrowserAdapter(StorageActivity.this, fileItems, gridView);

            } else {

                RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                listParam.setMargins(0, 0, 0, 0);

                fileRecycler.setLayoutParams(listParam);

                fileRecycler.setLayoutManager(new LinearLayoutManager(StorageActivity.this));
                fileAdapter = new FileBrowserAdapter(this, fileItems, gridView);

            }

            fileRecycler.setAdapter(fileAdapter);

            fileAdapter.setOnItemClickListener(new FileBrowserAdapter.FileClickListener() {
                @Override
                public void onItemClick(int position, View view) {

                    // In selection mode a tap toggles the row and recomputes the bars; outside it
                    // the tap opens the entry.
                    if (fileItems.get(position).isSelectionMode()) {

                        // selected item
                        if (fileItems.get(position).isSelected()) {
                            fileItems.get(position).setSelected(false);
                        } else {
                            fileItems.get(position).setSelected(true);
                        }

                        fileAdapter.notifyDataSetChanged();
                        updateSelectionUi();

                    } else {

                        BrowserItem fileItem2 = fileItems.get(position);
                        File f = new File(fileItem2.getPath());
                        openFile(f, fileItem2, fileItems);
                    }

                }
            });

            fileAdapter.setOnItemLongClickListener(new FileBrowserAdapter.FileLongClickListener() {
                @Override
                public void onItemLongClick(int position, View view) {

                    // Long press starts selection only while the paste bar is hidden, so no
                    // selection can start while files wait to be pasted. It selects the pressed
                    // row and puts every row into selection mode.
                    if (pasteBar.getVisibility() == View.GONE) {
                        fileItems.get(position).setSelected(true);

                        for (int i = 0; i < fileItems.size(); i++) {
                            if (fileItems.get(i) != null) {
                                fileItems.get(i).setSelectionMode(true);
                            }

                        }
                        fileAdapter.notifyDataSetChanged();

                        updateSelectionUi();
                    }

                }
            });

        } else {
            fileRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Recomputes everything that follows from the selection: selectedCount, selectedIndex (the
     * last selected row), selectionLocked, selectionInRoot, the favourite item's icon and
     * visibility, rename state, extract visibility and which top bar shows. A count of zero leaves
     * selection mode through clearSelection.
     */
    public void updateSelectionUi() {
        selectionLocked = false;
        int count = 0;
        ArrayList<Integer> selectedFavourite = new ArrayList<>();
        ArrayList<Integer> selectedUnFavourite = new ArrayList<>();
        boolean isZipFileSelected = false;
        boolean conflict = false;
        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).isSelected()) {

                // Overwritten on every selected row, so it ends at the last selected row in list
                // order.
                selectedIndex = i;

                count++;
                if (fileItems.get(i).isDirectory()) {
                    selectionLocked = true;
                }

                // Only the sizes of these two lists are used, as counts of selected favourites and
                // non-favourites.
                if (fileItems.get(i).isFavourite()) {
                    selectedFavourite.add(1);
                } else {
                    selectedUnFavourite.add(0);
                }
                if (!isZipFileSelected) {

                    String fileType = fileItems.get(i).getMimeType();

                    if (fileType != null && fileType.equalsIgnoreCase("application/zip")) {
                        isZipFileSelected = true;
                    }
                }

                // Once one selected path on the SD card is found the check stops; that one path is
                // enough to route delete, paste, compress and extract through the write access
                // check.
                if (!conflict) {
                    String root = rootPath;
                    if (root != null && !root.equalsIgnoreCase("")) {
                        if (fileItems.get(i).getPath().contains(rootPath)) {
                            conflict = true;
                        }
                    }
                }

            }
        }

        boolean favourite = false;
        boolean unFavourite = false;

        // All selected rows favourites sets both flags and shows a filled icon, so a tap removes
        // them; no favourites sets only unFavourite and shows an empty icon, so a tap adds them; a
        // mix sets neither and hides the item. For example 2 favourites and 0 others show the
        // filled icon.
        if (selectedUnFavourite.size() == 0 && selectedFavourite.size() != 0) {
            favourite = true;
            unFavourite = true;
        } else if (selectedUnFavourite.size() != 0 && selectedFavourite.size() == 0) {
            unFavourite = true;
        }


        selectionInRoot = conflict;

        if (count == 0) {
            bottomOptionBar.setVisibility(View.GONE);
            setBottomBarVisibility(true, false, count);
            clearSelection();
        } else {
            bottomOptionBar.setVisibility(View.VISIBLE);
            setBottomBarVisibility(false, true, count);
        }

        selectedCount = count;

        // Extract needs exactly one selected zip: with two selected rows, one of them a zip, the
        // button stays hidden.
        if (count == 1 && isZipFileSelected) {
            extractButton.setVisibility(View.VISIBLE);
        } else {
            extractButton.setVisibility(View.GONE);
        }

        // With nothing selected rename is greyed and the favourite item goes back to its empty
        // icon.
        if (count == 0) {


            disableOption(renamePane, renameIcon, renameText);
            favouriteSelected = false;
            favouriteMenuItem.setIcon(R.drawable.ic_fav_unfill);

        } else {


            enableOption(renamePane, renameIcon, renameText);
            if (unFavourite) {
                favouriteSelected = false;
                favouriteMenuItem.setIcon(R.drawable.ic_fav_unfill);
                favouriteMenuItem.setVisible(true);

                if (favourite) {

                    favouriteSelected = true;
                    favouriteMenuItem.setIcon(R.drawable.ic_fav_fill);

                } else {
                    favouriteSelected = false;
                    favouriteMenuItem.setIcon(R.drawable.ic_fav_unfill);
                }

                favouriteMenuItem.setVisible(true);
            } else {
                favouriteMenuItem.setIcon(R.drawable.ic_fav_unfill);
                favouriteMenuItem.setVisible(false);
            }
            // rename only works for a single item or a selection without folders
            if (count != 1) {

                if (selectionLocked) {
                    disableOption(renamePane, renameIcon, renameText);
                } else {
                    enableOption(renamePane, renameIcon, renameText);
                }

            } else {
                enableOption(renamePane, renameIcon, renameText);
            }
        }


    }

    /**
     * Takes every row out of selection mode, hides the option and selected bars and shows the main
     * toolbar. It notifies fileAdapter, so the adapter must exist. selectedIndex and selectedCount
     * are kept, which showRenameDialog relies on.
     */
    public void clearSelection() {
        selectAllActive = false;
        for (int i = 0; i < fileItems.size(); i++) {
            fileItems.get(i).setSelected(false);
            fileItems.get(i).setSelectionMode(false);
        }
        fileAdapter.notifyDataSetChanged();
        bottomOptionBar.setVisibility(View.GONE);
        selectedBar.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the storage option panel only if it is showing.
     */
    public void hideStorageOption() {
        if (storageOptionPanel.getVisibility() == View.VISIBLE) {
            storageOptionPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Shows progress and runs compressFiles on a new thread; zipName and compressDir must already
     * be set by the compress dialog.
     */
    public void compressInBackground() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Compress file...");
            progressDialog.show();
        }

        Thread compressOperationThread = new Thread(new Runnable() {

            @Override
            public void run() {

                compressFiles();
            }
        });
        compressOperationThread.start();


    }


    /**
     * Creates a folder with the typed name in currentPath using File.mkdir, then lists currentPath
     * again either way. An existing name closes the dialog with a toast, and an empty name keeps
     * it open.
     */
    public void showCreateFolderDialog() {

        final Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_create_folder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final AppCompatEditText nameEdt = dialog.findViewById(R.id.edt_file_name);
        LinearLayout okBtn = dialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!nameEdt.getText().toString().isEmpty()) {
                    String name = nameEdt.getText().toString();
                    File file = new File(currentPath + "/" + name);
                    if (file.exists()) {
                        dialog.dismiss();
                        Toast.makeText(StorageActivity.this, "This file already exists", Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        // Cleared because loadFiles appends, so the new folder shows without
                        // duplicate rows.
                        fileItems.clear();
                        loadFiles(currentPath);
                        fileAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(StorageActivity.this, "Enter folder name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        LinearLayout cancelBtn = dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the properties of the row at selectedIndex: name, full path, MIME type, size from
     * Formatter.formatShortFileSize and modification time. Images add a width x height row and
     * videos add resolution and duration. For a missing file the rows keep what the layout sets.
     * The selection is not changed.
     */
    public void showDetailsDialog() {
        final Dialog dialog = new Dialog(StorageActivity.this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_details);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        File file = new File(fileItems.get(selectedIndex).getPath());

        TableRow resolutionLayout = dialog.findViewById(R.id.resolution_layout);
        TableRow lengthLayout = dialog.findViewById(R.id.length_layout);
        TextView name = dialog.findViewById(R.id.value_name);
        TextView format = dialog.findViewById(R.id.value_format);
        TextView date = dialog.findViewById(R.id.value_date);
        TextView resolution = dialog.findViewById(R.id.value_resolution);
        TextView size = dialog.findViewById(R.id.value_size);
        TextView length = dialog.findViewById(R.id.value_length);
        TextView location = dialog.findViewById(R.id.value_location);

        resolutionLayout.setVisibility(View.GONE);
        lengthLayout.setVisibility(View.GONE);

        TextView ok = dialog.findViewById(R.id.txt_ok);

        if (file.exists()) {
            name.setText(file.getName());
            location.setText(file.getPath());
            String formatText = MimeUtils.getMimeType(file.getPath());
            format.setText(formatText);
            Long lengthFile = file.length();
            String fileSize = Formatter.formatShortFileSize(StorageActivity.this, lengthFile);
            size.setText(fileSize);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm a");
            String dateStr;
            dateStr = dateFormat.format(file.lastModified());
            date.setText(dateStr);

            if (!file.isDirectory()) {
                if (formatText != null && formatText.contains("image")) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // inJustDecodeBounds decodes only the header, filling outWidth and
                        // outHeight without loading the pixels.
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        String resolutionString = imageWidth + " x " + imageHeight;
                        resolution.setText(resolutionString);
                        resolutionLayout.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        resolutionLayout.setVisibility(View.GONE);
                    }
                } else if (formatText != null && formatText.contains("video")) {

                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(file.getPath());

                        // A missing metadata value makes parseInt throw, and the catch then hides
                        // both the resolution and length rows.
                        int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                        // The duration is read as a long and cast to int for formatDuration; the
                        // result goes in the length row.
                        int timeInMillis = (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        String lengthtxt = formatDuration(timeInMillis);
                        length.setText(lengthtxt);
                        String resolutionString = width + "X" + height;
                        resolution.setText(resolutionString);
                        resolutionLayout.setVisibility(View.VISIBLE);
                        lengthLayout.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        resolutionLayout.setVisibility(View.GONE);
                        lengthLayout.setVisibility(View.GONE);
                    }

                }
            } else {
                resolutionLayout.setVisibility(View.GONE);
                lengthLayout.setVisibility(View.GONE);
            }
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * clearSelection runs first but keeps selectedIndex, so the file to rename is still found. The
     * field starts with the current name, and RenameClickListener checks the entry and calls
     * renameFile.
     */
    public void showRenameDialog() {

        clearSelection();
        final File file = new File(fileItems.get(selectedIndex).getPath());

        final Dialog dialog = new Dialog(StorageActivity.this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final AppCompatEditText nameEdt = dialog.findViewById(R.id.edt_file_name);
        nameEdt.setText(file.getName());

        LinearLayout cancelBtn = dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        LinearLayout okBtn = dialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new RenameClickListener(StorageActivity.this, file, nameEdt, dialog));
        dialog.show();

    }

    /**
     * Switches between the main toolbar and the selected bar and sets the "n selected" title.
     * updateSelectionUi passes (false, true, n) while rows are selected and (true, false, 0) when
     * none are.
     */
    public void setBottomBarVisibility(boolean optionBarVisible, boolean selectedVisible, int count) {


        if (optionBarVisible) {
            mainToolbar.setVisibility(View.VISIBLE);
        } else {
            mainToolbar.setVisibility(View.GONE);
        }

        if (selectedVisible) {
            selectedBar.setVisibility(View.VISIBLE);
        } else {
            selectedBar.setVisibility(View.GONE);

        }
        String title = count + " selected";
        selectToolbar.setTitle(title);

    }

    /**
     * Case-insensitive by file name, A to Z. The folder flag plays no part, so folders and files
     * are mixed.
     */
    public void sortByName() {
        Collections.sort(fileItems, new Comparator<BrowserItem>() {

            @Override
            public int compare(BrowserItem fileItem, BrowserItem fileItem2) {

                File f1 = new File(fileItem.getPath());
                File f2 = new File(fileItem2.getPath());

                return f1.getName().compareToIgnoreCase(f2.getName());

            }
        });
    }

    /**
     * Case-insensitive by file name, Z to A, by swapping the operands of sortByName's comparison.
     */
    public void sortByNameDesc() {
        Collections.sort(fileItems, new Comparator<BrowserItem>() {

            @Override
            public int compare(BrowserItem fileItem, BrowserItem fileItem2) {

                File f1 = new File(fileItem.getPath());
                File f2 = new File(fileItem2.getPath());

                return f2.getName().compareToIgnoreCase(f1.getName());

            }
        });
    }

    /**
     * By File.length(), smallest first. length() is defined for files only, so a folder's place
     * follows whatever value length() returns for it.
     */
    public void sortBySize() {

        Collections.sort(fileItems, new Comparator<BrowserItem>() {

            @Override
            public int compare(BrowserItem m1, BrowserItem m2) {

                File f1 = new File(m1.getPath());
                File f2 = new File(m2.getPath());

                Long val1 = f1.length();
                Long val2 = f2.length();

                return val1.compareTo(val2);

            }
        });

    }

    /**
     * By File.length(), largest first, by swapping the operands of sortBySize's comparison.
     */
    public void sortBySizeDesc() {

        Collections.sort(fileItems, new Comparator<BrowserItem>() {

            @Override
            public int compare(BrowserItem m1, BrowserItem m2) {

                File f1 = new File(m1.getPath());
                File f2 = new File(m2.getPath());

                Long val1 = f1.length();
                Long val2 = f2.length();

                return val2.compareTo(val1);

            }
        });

    }

    /**
     * Removes rows whose path matches one of paths, ignoring case, then refreshes the adapter and
     * empty view. For each path the first matching row is removed and the search for that path
     * stops; the checks after it also remove a match at index 1 or 0 of what is left. On an empty
     * list nothing happens.
     */
    public void removeDeletedPaths(ArrayList<String> paths) {
        if (fileItems != null && fileItems.size() != 0) {
            for (int i = 0; i < paths.size(); i++) {
                for (int j = 0; j < fileItems.size(); j++) {
                    if (fileItems.get(j).getPath().equalsIgnoreCase(paths.get(i))) {
                        fileItems.remove(j);
                        try {
                            if (fileItems.size() != 1) {
                                if (1 < fileItems.size()) {
                                    if (fileItems.get(1).getPath().equalsIgnoreCase(paths.get(i))) {
                                        fileItems.remove(1);
                                    }
                                }
                            }
                            if (fileItems.size() != 0) {
                                if (fileItems.get(0).getPath().equalsIgnoreCase(paths.get(i))) {
                                    fileItems.remove(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            if (fileAdapter != null) {
                fileAdapter.notifyDataSetChanged();
            }
            if (fileItems != null && fileItems.size() != 0) {

                fileRecycler.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

            } else {
                fileRecycler.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Handles three request codes. The search code rebuilds breadcrumb and list from
     * ClipboardHolder.searchPathStack, the zip code reloads the folder, and 300 handles the
     * storage access result. For 300 with RESULT_OK and a tree URI, the URI is saved, the pending
     * operation starts, and read and write access on the URI is kept across restarts with
     * takePersistableUriPermission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeSearch && resultCode == RESULT_OK) {

            if (ClipboardHolder.searchPathStack != null) {

                pathStack = ClipboardHolder.searchPathStack;
                fileItems.clear();
                // The search screen's breadcrumb becomes this screen's, and its last entry is
                // listed.
                String path = pathStack.get(pathStack.size() - 1);
                loadFiles(path);
                setupPathBar();
                setupFileList();

            }


        } else if (requestCode == requestCodeZip && resultCode == RESULT_OK) {

            refreshList();

        } else if (requestCode == 300) {

            // The previously saved tree URI is read first, so it can be written back.
            String sdcardUriString = PermissionUtils.getSdCardUri(StorageActivity.this);
            Uri previsouUri = null;

            if (sdcardUriString != null) {
                previsouUri = Uri.parse(sdcardUriString);
            }

            Uri treeUri = null;

            if (resultCode == RESULT_OK) {

                treeUri = data.getData();

                if (treeUri != null) {
                    PermissionUtils.setSdCardUri(StorageActivity.this, treeUri.toString());

                    if (pendingAction == 1) {
                        deleteFilesInBackground();

                    } else if (pendingAction == 2) {
                        startTransfer();

                    } else if (pendingAction == 3) {

                        compressInBackground();

                    } else if (pendingAction == 4) {

                        extractInBackground();

                    }

                }
            }

            if (resultCode == RESULT_OK) {
                try {
                    int takeFlags = data.getFlags();
                    // Only the read and write grant flags are kept from the returned intent, as
                    // takePersistableUriPermission takes just those.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= 19) {
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else if (treeUri != null) {

                PermissionUtils.setSdCardUri(StorageActivity.this, previsouUri.toString());
                if (pendingAction == 1) {
                    deleteFilesInBackground();

                } else if (pendingAction == 2) {
                    startTransfer();

                } else if (pendingAction == 3) {
                    compressInBackground();

                } else if (pendingAction == 4) {

                    extractInBackground();

                }

            }

        }

    }

    /**
     * If paste mode is on it is cancelled first: title restored, menu items shown and clipboard
     * cleared, and the same press then goes on to the checks below. Then an open storage panel
     * closes, or a selection clears, or the breadcrumb pops one folder and lists the new top. With
     * one or no breadcrumb entries the screen closes.
     */
    @Override
    public void onBackPressed() {

        if (pasteBar.getVisibility() == View.VISIBLE) {

            if (openType.equalsIgnoreCase("Internal")) {

                mainToolbar.setTitle("Internal storage");

            } else if (openType.equalsIgnoreCase("Download")) {

                mainToolbar.setTitle("Download");

            } else if (openType.equalsIgnoreCase("CopyMove")) {

                mainToolbar.setTitle("Copy Move");

            } else if (!openType.equalsIgnoreCase("openlocation")) {
                mainToolbar.setTitle("SD card");

            }

            searchMenuItem.setVisible(true);
            newFolderMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
            showHiddenMenuItem.setVisible(true);

            ClipboardHolder.files = new ArrayList<>();
            clipFiles = new ArrayList<>();

            pasteBar.setVisibility(View.GONE);


        }
        if (storageOptionPanel.getVisibility() == View.VISIBLE) {
            hideStorageOption();

        } else if (selectedBar.getVisibility() == View.VISIBLE) {
            clearSelection();

        } else {

            // With one or no entries there is no parent folder left, so the base handling closes
            // the screen.
            if (pathStack.size() == 1 || pathStack.size() == 0 || pathStack.size() == 1) {
                super.onBackPressed();

            } else {
                // Pop the current folder, then list the new top of the breadcrumb.
                pathStack.remove(pathStack.size() - 1);
                fileItems.clear();
                String path = pathStack.get(pathStack.size() - 1);
                loadFiles(path);
            }
        }

    }

    /**
     * Binds views, wires every button and menu, then calls initFromIntent, which needs the bound
     * views, and subscribes to delete events. The main toolbar's menu items are taken by position,
     * so their order in the menu resource decides which field gets which item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_storage);

        renameIcon = findViewById(R.id.img_rename);
        renameText = findViewById(R.id.txt_rename);

        viewTypeIcon = findViewById(R.id.view_type);
        miniPlayerFrame = findViewById(R.id.frame_layout_Mini_player);
        mainToolbar = findViewById(R.id.toolbar);

        renamePane = findViewById(R.id.rename_pane);
        pathRecycler = findViewById(R.id.rv_header);
        fileRecycler = findViewById(R.id.recycler_view);
        emptyLayout = findViewById(R.id.ll_empty);
        progressBar = findViewById(R.id.progress_bar);
        viewTypeButton = findViewById(R.id.opera_zone);

        sendIcon = findViewById(R.id.img_send);
        sendText = findViewById(R.id.txt_text_send);
        sendButton = findViewById(R.id.lout_send);

        copyIcon = findViewById(R.id.img_copy);
        copyText = findViewById(R.id.txt_text_copy);

        moveIcon = findViewById(R.id.img_move);
        moveText = findViewById(R.id.txt_text_move);
        moveButton = findViewById(R.id.lout_move);


        copyButton = findViewById(R.id.lout_copy);

        deleteIcon = findViewById(R.id.img_delete);
        deleteText = findViewById(R.id.txt_text_delete);

        deleteButton = findViewById(R.id.lout_delete);

        bottomOptionBar = findViewById(R.id.ll_bottom_option);
        selectedBar = findViewById(R.id.lout_selected);
        newFolderPane = findViewById(R.id.new_folder_pane);
        pasteBar = findViewById(R.id.ll_paste_option);
        selectToolbar = findViewById(R.id.layout_select_tt);
        storageOptionPanel = findViewById(R.id.lout_storage_option);
        pasteButton = findViewById(R.id.lout_past);

        moreButton = findViewById(R.id.lout_more);
        sdCardButton = findViewById(R.id.btn_sd_card);
        moreIcon = findViewById(R.id.img_more);
        moreText = findViewById(R.id.txt_text_more);
        extractIcon = findViewById(R.id.img_extract);
        extractText = findViewById(R.id.txt_text_extract);
        extractButton = findViewById(R.id.lout_extract);
        LinearLayout cancelButton = findViewById(R.id.lout_past_cancel);
        internalStorageButton = findViewById(R.id.btn_internal_storage);


        Menu mainMenu = mainToolbar.getMenu();
        searchMenuItem = mainMenu.getItem(0);
        newFolderMenuItem = mainMenu.getItem(1);
        sortMenuItem = mainMenu.getItem(2);
        showHiddenMenuItem = mainMenu.getItem(3);


        // Flips gridView, saves it, and rebuilds the adapter for the new layout over the same
        // rows.
        viewTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridView) {
                    gridView = false;
                    PermissionUtils.setGridView(StorageActivity.this, false);
                    setupFileList();
                    viewTypeIcon.setImageResource(R.drawable.ic_icon_grid);

                } else {
                    gridView = true;
                    PermissionUtils.setGridView(StorageActivity.this, true);
                    setupFileList();
                    viewTypeIcon.setImageResource(R.drawable.ic_icon_list);

                }
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareFiles();
            }
        });

        // Copy and move both enter paste mode: they hide the folder menu items, title the toolbar
        // "Paste to", set isCopy and move the selection into the clipboard. The user then browses
        // to the target folder and taps paste.
        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClipboardHolder.isCopy = true;
                searchMenuItem.setVisible(false);
                newFolderMenuItem.setVisible(false);
                sortMenuItem.setVisible(false);
                showHiddenMenuItem.setVisible(false);
                mainToolbar.setVisibility(View.VISIBLE);
                mainToolbar.setTitle("Paste to");
                selectedBar.setVisibility(View.GONE);
                prepareSelectedForPaste();
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchMenuItem.setVisible(false);
                newFolderMenuItem.setVisible(false);
                sortMenuItem.setVisible(false);
                showHiddenMenuItem.setVisible(false);
                mainToolbar.setVisibility(View.VISIBLE);
                mainToolbar.setTitle("Paste to");
                selectedBar.setVisibility(View.GONE);
                ClipboardHolder.isCopy = false;
                prepareSelectedForPaste();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirm();
            }
        });

        renamePane.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showRenameDialog();

            }
        });

        newFolderPane.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showCreateFolderDialog();

            }
        });

        selectToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        });

        Menu selectMenu = selectToolbar.getMenu();
        selectAllMenuItem = selectMenu.getItem(0);
        favouriteMenuItem = selectMenu.getItem(1);


        // Select all toggles between every row selected and none. The favourite item acts only
        // with something selected, removing or adding favourites according to favouriteSelected.
        selectToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.select_all:

                        if (selectAllActive) {
                            selectAllActive = false;
                            setAllSelected(false);
                            selectedBar.setVisibility(View.GONE);
                            mainToolbar.setVisibility(View.VISIBLE);

                        } else {
                            selectAllActive = true;
                            setAllSelected(true);

                        }
                        break;
                    case R.id.select_fav:

                        if (selectedCount != 0) {

                            if (favouriteSelected) {
                                favouriteSelected = false;
                                favouriteMenuItem.setIcon(R.drawable.ic_fav_unfill);
                                removeFromFavourites();


                            } else {
                                favouriteSelected = true;
                                favouriteMenuItem.setIcon(R.drawable.ic_fav_fill);
                                addToFavourites();

                            }

                        }

                        break;
                }

                return false;
            }
        });

        // Resets the breadcrumb to the chosen storage root and lists it.
        internalStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                pathStack.clear();
                pathStack.add(currentPath);
                refreshList();

                hideStorageOption();
            }
        });

        // Breadcrumb and currentPath are reset to the SD card path, as the internal storage entry
        // does for its own root.
        sdCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPath = MimeUtils.getSdCardPath(StorageActivity.this, true);
                pathStack.clear();
                pathStack.add(currentPath);
                refreshList();

                hideStorageOption();
            }
        });

        // Paste does nothing with an empty clipboard. Off the SD card it starts at once; on it,
        // checkWriteAccess decides, and any status other than 2 starts the paste.
        pasteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (clipFiles != null && clipFiles.size() != 0) {

                    if (selectionInRoot) {

                        pendingAction = 2;
                        int rootGrantStatus = FileUtils.checkWriteAccess(new File(rootPath), StorageActivity.this);
                        if (rootGrantStatus != 2) {
                            startTransfer();
                        } else {
                            Toast.makeText(StorageActivity.this, "Please give a permission for manager operation", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        startTransfer();
                    }

                }

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu();
            }
        });

        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExtractDialog();
            }
        });

        // Cancels paste mode as back does: title restored, menu items shown, clipboard cleared and
        // paste bar hidden. A "CopyMove" screen also closes.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (openType.equalsIgnoreCase("Internal")) {

                    mainToolbar.setTitle("Internal storage");

                } else if (openType.equalsIgnoreCase("Download")) {

                    mainToolbar.setTitle("Download");

                } else if (openType.equalsIgnoreCase("CopyMove")) {

                    mainToolbar.setTitle("Copy Move");

                } else if (!openType.equalsIgnoreCase("openlocation")) {
                    mainToolbar.setTitle("SD card");

                }

                searchMenuItem.setVisible(true);
                newFolderMenuItem.setVisible(true);
                sortMenuItem.setVisible(true);
                showHiddenMenuItem.setVisible(true);

                ClipboardHolder.files = new ArrayList<>();
                clipFiles = new ArrayList<>();

                pasteBar.setVisibility(View.GONE);

                if (openType.equalsIgnoreCase("CopyMove")) {
                    finish();
                }

            }
        });

        initFromIntent();

        final MenuItem hiddenMenuItem = mainToolbar.getMenu().getItem(3);

        // Search opens SearchActivity with a fade. Create folder and sort open their dialogs.
        // Hidden flips showHidden, saves it, lists currentPath again and updates the item's title.
        mainToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_search:
                        startActivity(new Intent(StorageActivity.this, SearchActivity.class));
                        StorageActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case R.id.menu_create_folder:
                        showCreateFolderDialog();
                        break;
                    case R.id.menu_sort:
                        SortDialog sortDialog = new SortDialog(StorageActivity.this);
                        sortDialog.show(getSupportFragmentManager(), sortDialog.getTag());
                        break;

                    case R.id.menu_hidden:
                        if (showHidden) {
                            showHidden = false;
                        } else {
                            showHidden = true;
                        }

                        PermissionUtils.setShowHidden(StorageActivity.this, showHidden);
                        fileItems.clear();

                        loadFiles(currentPath);

                        if (showHidden) {
                            hiddenMenuItem.setTitle("Don't show hidden files");
                        } else {
                            hiddenMenuItem.setTitle("Show hidden files");
                        }

                        break;
                }
                return false;
            }
        });


        // The up arrow calls the base back handling directly, so it skips the paste, panel,
        // selection and breadcrumb steps of onBackPressed and closes the screen.
        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StorageActivity.super.onBackPressed();
            }
        });

        subscribeDeleteEvents();
    }

    /**
     * The bus subscription ends before the base teardown, so no delete event reaches this screen
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (deleteSubscription != null) {
            deleteSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * The SD card is checked again on every return, since a card can be inserted or removed while
     * the screen is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        storageRestricted = MimeUtils.isSdCardPresent(StorageActivity.this);
    }

    /**
     * Popup version of the main menu anchored to a given view, inflated from storage_menu with the
     * hidden item's title matching showHidden. Its actions work like the toolbar's.
     */
    public void setMoreMenu(View v) {

        PopupMenu popupMenu = new PopupMenu(StorageActivity.this, v);
        popupMenu.getMenuInflater().inflate(R.menu.storage_menu, popupMenu.getMenu());

        MenuItem hiddenMenuItem;

        if (showHidden) {
            hiddenMenuItem = popupMenu.getMenu().findItem(R.id.menu_hidden);
            hiddenMenuItem.setTitle("Don't show hidden files");
        } else {
            hiddenMenuItem = popupMenu.getMenu().findItem(R.id.menu_hidden);
            hiddenMenuItem.setTitle("Show hidden files");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu_create_folder:
                        showCreateFolderDialog();
                        break;
                    case R.id.menu_sort:

                        SortDialog sortDialog = new SortDialog(StorageActivity.this);
                        sortDialog.show(getSupportFragmentManager(), sortDialog.getTag());

                        break;

                    case R.id.menu_hidden:


                        if (showHidden) {
                            showHidden = false;
                        } else {
                            showHidden = true;
                        }

                        PermissionUtils.setShowHidden(StorageActivity.this, showHidden);
                        fileItems.clear();

                        loadFiles(currentPath);

                        break;
                }
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Runs on the compress thread. A single selected item is zipped from its own path. Several
     * items are first copied into <app folder>/.ZIP/<zipName>, and that folder is zipped to
     * compressDir/<zipName>.zip. After ZipUtils.compressPath, the main thread clears selection,
     * scans the zip, deletes and rescans the temporary folders, lists currentPath again and
     * dismisses progress.
     */
    public void compressFiles() {

        String name = zipName;
        File sourceFolder;
        File zipTempFolder;

        // selectedCount and selectedIndex still hold the selection from before the dialog, since
        // the dialog clears nothing.
        if (selectedCount == 1) {
            sourceFolder = new File(fileItems.get(selectedIndex).getPath());
            if (!sourceFolder.exists()) {
                sourceFolder.mkdir();
            }
            zipTempFolder = null;
        } else {
            File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + getString(R.string.app_name));
            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }
            zipTempFolder = new File(appFolder.getPath() + "/.ZIP");
            if (!zipTempFolder.exists()) {
                zipTempFolder.mkdirs();
            }
            sourceFolder = new File(zipTempFolder.getPath() + "/" + name);
            if (!sourceFolder.exists()) {
                sourceFolder.mkdir();
            }

            // several selected items are gathered in a temporary folder and zipped together
            for (int i = 0; i < fileItems.size(); i++) {
                if (fileItems.get(i) != null) {
                    BrowserItem item = fileItems.get(i);
                    if (item.isSelected()) {
                        File selectedFile = new File(item.getPath());
                        FileUtils.copyFile(selectedFile, new File(sourceFolder.getPath() + "/" + selectedFile.getName()), this);
                    }
                }
            }
        }

        String zipPath;
        if (selectedCount == 1) {
            zipPath = compressDir + "/" + name + ".zip";
        } else {
            // sourceFolder is named after zipName here, so both branches give the same path: for
            // zipName "docs" the zip is compressDir/docs.zip.
            zipPath = compressDir + "/" + sourceFolder.getName() + ".zip";
        }
        ZipUtils.compressPath(sourceFolder.getPath(), zipPath, "");

        final String finalZipPath = zipPath;
        final File finalSourceFolder = sourceFolder;
        final File finalZipTempFolder = zipTempFolder;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearSelection();
                if (finalZipPath != null) {
                    MediaScannerConnection.scanFile(StorageActivity.this, new String[]{finalZipPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    // Temporary folders exist only after a multi-item compress; the copies and the
                    // .ZIP folder are deleted once the zip is written.
                    if (finalZipTempFolder != null) {
                        boolean deleted = FileUtils.deleteFile(finalSourceFolder, StorageActivity.this);
                        if (finalZipTempFolder != null && FileUtils.deleteFile(finalZipTempFolder, StorageActivity.this)) {
                            MediaScannerConnection.scanFile(StorageActivity.this, new String[]{finalZipTempFolder.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                        if (deleted) {
                            MediaScannerConnection.scanFile(StorageActivity.this, new String[]{finalSourceFolder.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                    }
                    fileItems.clear();
                    loadFiles(currentPath);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(StorageActivity.this, "Compress file successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs on the transfer thread. Each clipboard entry is copied into currentPath with
     * FileUtils.copyFile; a clashing folder name becomes name(n) through uniqueFileName, and a
     * clashing file gets an underscore and the current milliseconds before its extension.
     * Exceptions are caught per entry. Afterwards the main thread, after 20 ms, closes a
     * "CopyMove" screen at once, or after a further 50 ms ends paste mode and lists the folder
     * again.
     */
    public void copyFiles() {

        File destination = new File(currentPath);
        ArrayList<File> files = new ArrayList<>();

        for (int i = 0; i < clipFiles.size(); i++) {
            File source = clipFiles.get(i);
            try {
                File target;
                if (source.isDirectory()) {
                    target = new File(destination.getPath() + "/" + source.getName());
                    if (target.exists()) {
                        // The counter starts at 1 for each clash, so copying "Music" twice into
                        // the same folder gives "Music(1)" and then "Music(2)".
                        duplicateCounter = 1;
                        target = uniqueFileName(source.getName(), destination.getPath());
                        FileUtils.copyFile(source, target, this);
                    } else {
                        FileUtils.copyFile(source, target, this);
                    }
                } else {
                    target = new File(destination.getPath() + "/" + source.getName());
                    if (target.exists()) {
                        int dot = source.getName().lastIndexOf('.');
                        String name = dot < 0 ? source.getName() : source.getName().substring(0, dot);
                        String extension = dot < 0 ? "" : source.getName().substring(dot);

                        // For example "report.pdf" with "report.pdf" already present becomes
                        // "report_<millis>.pdf", where millis is the time of the copy.
                        File copyFile = new File(destination.getPath() + "/" + name + "_" + System.currentTimeMillis() + extension);
                        FileUtils.copyFile(source, copyFile, this);
                        files.add(copyFile);
                        continue;
                    }
                    FileUtils.copyFile(source, target, this);
                }
                files.add(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ClipboardHolder.files = new ArrayList<>();
                        clipFiles = new ArrayList<>();

                        // A "CopyMove" screen only served as the paste target, so it restores its
                        // state, shows the toast and closes without relisting.
                        if (openType.equalsIgnoreCase("CopyMove")) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            pasteBar.setVisibility(View.GONE);

                            if (openType.equalsIgnoreCase("Internal")) {
                                mainToolbar.setTitle("Internal storage");
                            } else if (openType.equalsIgnoreCase("Download")) {
                                mainToolbar.setTitle("Download");
                            } else if (openType.equalsIgnoreCase("CopyMove")) {
                                mainToolbar.setTitle("Copy Move");
                            } else if (!openType.equalsIgnoreCase("openlocation")) {
                                mainToolbar.setTitle("SD card");
                            }

                            Toast.makeText(StorageActivity.this, "Copy file successfully", Toast.LENGTH_SHORT).show();

                            searchMenuItem.setVisible(true);
                            newFolderMenuItem.setVisible(true);
                            sortMenuItem.setVisible(true);
                            showHiddenMenuItem.setVisible(true);

                            finish();
                            return;
                        }

                        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                pasteBar.setVisibility(View.GONE);

                                if (openType.equalsIgnoreCase("Internal")) {
                                    mainToolbar.setTitle("Internal storage");
                                } else if (openType.equalsIgnoreCase("Download")) {
                                    mainToolbar.setTitle("Download");
                                } else if (openType.equalsIgnoreCase("CopyMove")) {
                                    mainToolbar.setTitle("Copy Move");
                                } else if (!openType.equalsIgnoreCase("openlocation")) {
                                    mainToolbar.setTitle("SD card");
                                }

                                searchMenuItem.setVisible(true);
                                newFolderMenuItem.setVisible(true);
                                sortMenuItem.setVisible(true);
                                showHiddenMenuItem.setVisible(true);

                                Toast.makeText(StorageActivity.this, "Copy file successfully", Toast.LENGTH_SHORT).show();

                                // Lists the folder at the top of the breadcrumb so the copied
                                // entries appear.
                                refreshList();
                                fileItems.clear();
                                String path = pathStack.get(pathStack.size() - 1);
                                loadFiles(path);
                                fileAdapter.notifyDataSetChanged();

                                if (fileItems != null && fileItems.size() != 0) {
                                    fileRecycler.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                } else {
                                    fileRecycler.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 50);
                    }
                }, 20);
            }
        });
    }

    /**
     * Runs on the delete thread. Deletes each selected path, then removes the selected rows from
     * the list and updates the UI on the main thread. A row whose file could not be deleted is
     * deselected, so it stays listed.
     */
    public void deleteFiles() {

        boolean failed = false;
        if (fileItems != null) {
            for (int i = 0; i < fileItems.size(); i++) {
                if (fileItems.get(i).isSelected()) {
                    File file = new File(fileItems.get(i).getPath());
                    if (FileUtils.deleteFile(file, this)) {
                        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    } else {
                        fileItems.get(i).setSelected(false);
                        failed = true;
                    }
                }
            }
        }

        // Copied into a final local so the main-thread runnable can read it.
        final boolean deleteFailed = failed;
        // The adapter's list changes on the main thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileItems != null) {
                    // After removing row i the index steps back one, so the row that moved into i
                    // is checked next. At index 0 it does not step back: with rows A, B, C and A
                    // and B selected, removing A leaves B at index 0 unchecked by the loop, and
                    // the check at index 0 below removes it.
                    for (int i = 0; i < fileItems.size(); i++) {
                        fileItems.get(i).setSelectionMode(false);
                        if (fileItems.get(i).isSelected()) {
                            fileItems.remove(i);
                            if (i != 0) {
                                i--;
                            }
                        }
                    }
                    try {
                        if (fileItems.size() != 1 && 1 < fileItems.size() && fileItems.get(1).isSelected()) {
                            fileItems.remove(1);
                        }
                        if (fileItems.size() != 0 && fileItems.get(0).isSelected()) {
                            fileItems.remove(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Leaves selection mode: main toolbar shown, selected bar and option bar hidden,
                // title set to "0 selected".
                setBottomBarVisibility(true, false, 0);
                bottomOptionBar.setVisibility(View.GONE);
                if (fileAdapter != null) {
                    fileAdapter.notifyDataSetChanged();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (fileItems != null && fileItems.size() != 0) {
                    fileRecycler.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    fileRecycler.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(StorageActivity.this, deleteFailed ? "File can't be deleted!" : "Delete file successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the extract thread. It creates extractDir/extractName and unzips the row at
     * selectedIndex into it with ZipUtils.extractZip. The main thread then clears selection, lists
     * currentPath again, dismisses progress and scans the new folder. When extractDir is the app's
     * extract folder, the result is not in the folder on screen.
     */
    public void extractFiles() {

        File extractFolder = new File(extractDir + "/" + extractName);
        if (!extractFolder.exists()) {
            extractFolder.mkdirs();
        }
        File zipFile = new File(fileItems.get(selectedIndex).getPath());
        new ZipUtils();
        ZipUtils.extractZip(zipFile.getPath(), extractFolder.getPath(), "");
        final String extractPath = extractFolder.getPath();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearSelection();
                if (extractPath != null) {
                    fileItems.clear();
                    loadFiles(currentPath);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(StorageActivity.this, "Extract file successfully", Toast.LENGTH_SHORT).show();
                    MediaScannerConnection.scanFile(StorageActivity.this, new String[]{extractPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the spinner and lists the start folder on a new thread; loadFilesInBackground hides
     * the spinner on the main thread when done.
     */
    public void startLoadingFiles() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                loadFilesInBackground();
            }
        }).start();
    }

    /**
     * Builds the playlist or gallery for a tapped media file off the main thread, then opens the
     * in-app player or viewer. The list holds every row of the same kind in the folder in
     * displayed order, and startIndex is the tapped row's position in it, so playback and swiping
     * follow the folder's order.
     */
    public class OpenFileTask extends AsyncTask<Void, Void, Void> {

        String mimeType;
        ArrayList<BrowserItem> items;
        BrowserItem selectedItem;
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        ArrayList<ImageItem> imageItems = new ArrayList<>();

        /**
         * Position of the tapped file among the files of its kind; it stays 0 if no path matches.
         */
        int startIndex = 0;
        Dialog loadingDialog;

        public OpenFileTask(String fileType, ArrayList<BrowserItem> allItems, BrowserItem fileItem2) {

            this.mimeType = fileType;
            this.items = allItems;
            this.selectedItem = fileItem2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown until onPostExecute dismisses it; outside taps do not close it, but back can.
            loadingDialog = new Dialog(StorageActivity.this);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            if (mimeType.contains("audio")) {

                // Audio: each audio row is looked up in MediaStore by canonical path to get title,
                // album, artist and duration. A file MediaStore does not know gets a MediaItem
                // with its file name and a duration read by MediaMetadataRetriever. A file that
                // fails both ways is left out of the list.
                ArrayList<BrowserItem> audioFileItems = new ArrayList<>();

                for (int i = 0; i < items.size(); i++) {

                    String fileType = items.get(i).getMimeType();

                    if (fileType != null && fileType.contains("audio")) {

                        audioFileItems.add(items.get(i));
                    }

                }

                String selectedItemPath = selectedItem.getPath();

                for (int i = 0; i < audioFileItems.size(); i++) {


                    if (audioFileItems.get(i).getPath().equals(selectedItemPath)) {
                        startIndex = i;
                    }


                    try {

                        File file = new File(audioFileItems.get(i).getPath());
                        // The query matches the DATA column against the canonical path of the
                        // file, with links and relative parts resolved.
                        String fullPath = file.getCanonicalPath();

                        ContentResolver cr = getContentResolver();
                        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        String selection = MediaStore.Audio.Media.DATA + " = ?";
                        String[] selectValues = new String[]{fullPath};
                        String[] projection = {
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.TRACK,
                                MediaStore.Audio.Media.YEAR,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DATE_MODIFIED,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST_ID,
                                MediaStore.Audio.Media.ARTIST,};
                        Cursor cursor = cr.query(uri, projection, selection, selectValues, "");
                        if (cursor != null) {
                            if (cursor.moveToNext()) {

                                Long id = cursor.getLong(0 /* _ID */);
                                String title = cursor.getString(1 /* TITLE */);
                                int trackNumber = cursor.getInt(2 /* TRACK */);
                                int year = cursor.getInt(3 /* YEAR */);
                                Long duration = cursor.getLong(4 /* DURATION */);
                                String path = cursor.getString(5 /* _DATA */);
                                Long dateModified = cursor.getLong(6 /* DATE_MODIFIED */);
                                Long albumId = cursor.getLong(7 /* ALBUM_ID */);
                                String albumName = cursor.getString(8 /* ALBUM */);
                                Long artistId = cursor.getLong(9 /* ARTIST_ID */);
                                String artistName = cursor.getString(10 /* ARTIST */);
                                MediaItem mediaItem = new MediaItem(id, title, trackNumber, year, duration, path, dateModified, albumId, albumName, artistId, artistName);

                                mediaItems.add(mediaItem);

                            } else {

                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                // Files MediaStore does not know are read directly; the retriever
                                // is released once the duration is read.
                                mmr.setDataSource(StorageActivity.this, Uri.fromFile(new File(audioFileItems.get(i).getPath())));
                                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                long d = Long.parseLong(durationStr);

                                mmr.release();
                                File newFile = new File(audioFileItems.get(i).getPath());
                                MediaItem mediaItem = new MediaItem(1L, newFile.getName(), 0,
                                        0, d, newFile.getAbsolutePath(), 0L,
                                        0L, "", 0L, "");

                                mediaItems.add(mediaItem);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else if (mimeType.contains("image")) {

                // Images need no metadata lookup: each image row becomes an ImageItem with name,
                // path and its favourite flag as the checked state.
                ArrayList<BrowserItem> imageFileItems = new ArrayList<>();

                for (int i = 0; i < items.size(); i++) {

                    String fileType = items.get(i).getMimeType();

                    if (fileType != null && fileType.contains("image")) {

                        imageFileItems.add(items.get(i));
                    }

                }

                String selectedItemPath = selectedItem.getPath();

                for (int i = 0; i < imageFileItems.size(); i++) {


                    if (imageFileItems.get(i).getPath().equals(selectedItemPath)) {
                        startIndex = i;
                    }

                    ImageItem imageItem = new ImageItem();
                    imageItem.setName(imageFileItems.get(i).getName());
                    imageItem.setPath(imageFileItems.get(i).getPath());
                    imageItem.setChecked(imageFileItems.get(i).isFavourite());
                    imageItems.add(imageItem);


                }


            } else if (mimeType.contains("video")) {

                // Video rows are looked up in MediaStore like audio, with a MediaMetadataRetriever
                // fallback that reads duration, width and height.
                String selectedItemPath = selectedItem.getPath();

                ArrayList<BrowserItem> videoFileItems = new ArrayList<>();

                for (int i = 0; i < items.size(); i++) {

                    String fileType = items.get(i).getMimeType();

                    if (fileType != null && fileType.contains("video")) {

                        videoFileItems.add(items.get(i));
                    }

                }


                for (int i = 0; i < videoFileItems.size(); i++) {

                    if (videoFileItems.get(i).getPath().equals(selectedItemPath)) {
                        startIndex = i;
                    }
                    try {


                        File file = new File(videoFileItems.get(i).getPath());
                        String fullPath = file.getCanonicalPath();
                        ContentResolver cr = getContentResolver();
                        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        String selection = MediaStore.Video.Media.DATA + " = ?";
                        String[] selectValues = new String[]{fullPath};

                        String[] projection = {
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.MIME_TYPE,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DATE_TAKEN,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.WIDTH,
                                MediaStore.Video.Media.HEIGHT,
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.TITLE,
                                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Video.Media.DATE_ADDED,
                                MediaStore.Video.Media.DATE_MODIFIED,
                        };

                        Cursor cursor = cr.query(uri, projection, selection, selectValues, "");
                        if (cursor != null) {
                            if (cursor.moveToNext()) {

                                Long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                                Long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                                Long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                                Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                                int resWidth;
                                int resHeight;
                                // The WIDTH and HEIGHT columns are read from API 16 on; below that
                                // the ExifInterface width and length tags are tried, and 0 is used
                                // for each one that fails.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    resWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                                    resHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                                } else {
                                    androidx.exifinterface.media.ExifInterface exif = null;
                                    try {
                                        exif = new androidx.exifinterface.media.ExifInterface(filePath);
                                        resWidth = exif.getAttributeInt("ImageWidth", 0);
                                    } catch (Exception e) {
                                        resWidth = 0;
                                    }
                                    try {
                                        resHeight = exif.getAttributeInt("ImageLength", 0);
                                    } catch (Exception e) {
                                        resHeight = 0;
                                    }
                                }
                                // Width and height go in the argument positions the audio branch
                                // uses for track and year, size in both id positions, and bucket
                                // name and MIME type in the album and artist name positions.
                                MediaItem mediaItem = new MediaItem(id, title, resWidth, resHeight, duration, filePath, dateModified,
                                        size, bucketDisplayName, size, mimeType);

                                mediaItems.add(mediaItem);

                            } else {

                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(StorageActivity.this, Uri.fromFile(new File(videoFileItems.get(i).getPath())));
                                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                long d = Long.parseLong(durationStr);

                                int width = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                int height = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));


                                mmr.release();
                                Long size = new File(videoFileItems.get(i).getPath()).length();
                                MediaItem mediaItem = new MediaItem(0L, new File(videoFileItems.get(i).getPath()).getName(), width, height, d,
                                        videoFileItems.get(i).getPath(), 0L,
                                        size, "", 0L, "mp4");

                                mediaItems.add(mediaItem);

                            }
                        }
                    } catch (Exception e) {
                        String disp = "openFile: " + e.getMessage();
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so the loading dialog can be dismissed and activities
            // started here.
            loadingDialog.dismiss();

            if (mimeType.contains("audio")) {

                // MusicPlayer starts the list at startIndex, the full player screen opens, and the
                // mini player frame is shown for when the user returns here.
                if (mediaItems != null && mediaItems.size() > 0) {

                    MusicPlayer.INSTANCE.play(mediaItems, startIndex, true);
                    Intent intent = new Intent(StorageActivity.this, MusicViewActivity.class);
                    startActivity(intent);
                    if (miniPlayerFrame != null) {
                        miniPlayerFrame.setVisibility(View.VISIBLE);
                    }

                } else {

                    Toast.makeText(StorageActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();

                }
            } else if (mimeType.contains("image")) {

                Intent intent = new Intent(StorageActivity.this, DisplayImageActivity.class);
                intent.putExtra("pos", startIndex);
                // The ImageItem list travels as a Serializable intent extra, with the tapped
                // position in "pos".
                intent.putExtra("list", imageItems);

                startActivity(intent);

            } else if (mimeType.contains("video")) {

                if (mediaItems != null && mediaItems.size() > 0) {

                    Intent intent = new Intent(StorageActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("video_position", startIndex);
                    intent.putExtra("video_gotoNext", true);
                    // The video list is encoded to a JSON string with Gson and sent with the start
                    // position and the play-next flag.
                    intent.putExtra("video_list", new Gson().toJson(mediaItems));
                    startActivity(intent);

                } else {

                    Toast.makeText(StorageActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();

                }
            } else if (mimeType.contains("application/vnd.android.package-archive")) {

                String installPackage = selectedItem.getPath();
                PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(installPackage, 0);

                if (packageInfo != null) {

                    String packageName = packageInfo.applicationInfo.packageName;

                    if (isPackageInstalled(StorageActivity.this, packageName)) {
                        Intent intent = new Intent();
                        int apiLevel = Build.VERSION.SDK_INT;
                        if (apiLevel >= 9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", packageName, null));
                        } else {
                            String appPkgName = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
                            intent.setAction("android.intent.action.VIEW");
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra(appPkgName, packageName);
                        }
                        startActivity(intent);
                        return;
                    }
                }

                try {

                    Intent installgroupApplication = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    String mimeTypeApk = MimeUtils.getMimeType(selectedItem.getPath());
                    Uri primaryStorageUri;

                    if (Build.VERSION.SDK_INT >= 24) {
                        primaryStorageUri = FileProvider.getUriForFile(StorageActivity.this, getApplicationContext().getPackageName() + ".provider", new File(selectedItem.getPath()));
                    } else {
                        primaryStorageUri = Uri.fromFile(new File(selectedItem.getPath()));
                    }
                    installgroupApplication.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installgroupApplication.setDataAndType(primaryStorageUri, mimeTypeApk);

                    startActivity(installgroupApplication);

                } catch (Exception e) {
                }
            } else if (mimeType.contains("application/zip")) {


                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name));
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }

                File extractFile = new File(mediaStorageDir.getPath() + "/" + ".zipExtract");

                if (extractFile.exists()) {
                    boolean status = FileUtils.deleteFile(extractFile, StorageActivity.this);
                    if (status) {

                        MediaScannerConnection.scanFile(StorageActivity.this, new String[]{extractFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });

                    }
                }


                Intent intent = new Intent(StorageActivity.this, OpenZipFileActivity.class);
                intent.putExtra("ZipName", selectedItem.getName());
                intent.putExtra("ZipPath", selectedItem.getPath());
                startActivityForResult(intent, requestCodeZip);


            } else {

                File file2 = new File(selectedItem.getPath());
                Uri U = FileProvider.getUriForFile(StorageActivity.this, getPackageName() + ".provider", file2);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                String mimeType = MimeUtils.getMimeType(file2.getPath());
                i.setDataAndType(U, mimeType);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(i, "Open with"));

            }

        }
    }

    /**
     * OK handler of the rename dialog. A non-empty name closes the dialog and calls renameFile
     * with the file captured when the dialog opened; an empty name keeps the dialog open with a
     * toast. The text is not trimmed, so a name made only of spaces counts as non-empty.
     */
    private class RenameClickListener implements View.OnClickListener {

        Context context;

        File file;
        AppCompatEditText nameEdt;
        Dialog dialog;

        RenameClickListener(Context context, File file, AppCompatEditText nameEdt, Dialog dialog) {
            this.context = context;
            this.file = file;
            this.nameEdt = nameEdt;
            this.dialog = dialog;

        }

        @Override
        public void onClick(View arg0) {

            if (!nameEdt.getText().toString().isEmpty()) {
                String name = nameEdt.getText().toString();
                dialog.dismiss();
                renameFile(file, name);

            } else {
                Toast.makeText(context, "Name cannot be empty", Toast.LENGTH_LONG).show();
            }
        }
    }
}
