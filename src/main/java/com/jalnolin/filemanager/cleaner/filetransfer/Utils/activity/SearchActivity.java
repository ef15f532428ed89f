/*
 * Runs a file search screen over the device's external storage. On start, a worker thread reads
 * MediaStore file rows into mFiles1, the full result set. Matching items are mirrored into mFiles,
 * the list the adapter draws, and typing in the search box rebuilds mFiles from mFiles1 by a
 * case-insensitive name match. A long press enters selection mode, in which the top and bottom
 * bars offer copy or move through ClipboardHolder and StorageActivity, share, delete, compress,
 * rename, favourites and a details dialog. Delete and compress run on worker threads and post list
 * changes back to the UI thread, while a FileDeletedEvent arriving over RxBus removes paths from
 * both lists. Tapping an item opens it through LoadMediaTask, which builds a list for an in-app
 * viewer or player, or through a system chooser.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.Activity;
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
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ClipboardHolder;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ZipUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FileBrowserAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.BrowserItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileMovedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.google.android.material.button.MaterialButton;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends BaseMusicActivity {
    EditText edtSearch;
    ImageView ivClose;
    ImageView ivBackSearch;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    LinearLayout renameLayout;
    TextView renameText;
    ImageView renameIcon;
    FileBrowserAdapter adapter;
    ProgressBar progressBar;
    ImageView imgSend;
    TextView txtSend;
    LinearLayout loutSend;
    ImageView imgCopy;
    TextView txtCopy;
    LinearLayout loutCopy;
    ImageView imgMove;
    TextView txtMove;
    LinearLayout loutMove;
    LinearLayout llBottomOption;
    RelativeLayout rlSelectTop;
    LinearLayout loutExtract, loutToolbar;
    Toolbar selectToolbar;
    Toolbar toolbar;
    /**
     * Tracks the select_all menu toggle. It becomes true when everything shown is selected, and
     * clearSelection and both favourite actions set it back to false. The next tap of select_all
     * then deselects instead of selecting.
     */
    boolean allFlag = false;
    /**
     * True when the current selection includes a path containing sdCardPath.
     */
    boolean permissionFlag = false;
    ImageView imgExtract;
    TextView txtExtract;
    /**
     * Holds the operation to restart after a storage grant: 1 is set by the delete confirmation
     * and 3 by the compress dialog. onActivityResult reads it when request 300 returns and starts
     * the matching operation again. Nothing resets it afterwards, so it keeps the last value set.
     */
    int pendingOperation;
    ImageView imgDelete;
    TextView txtDelete;
    LinearLayout loutDelete;
    /**
     * Created in initViews. startDelete and startCompress set its message and show it only if it
     * is not already showing. deleteSelected and compressFiles dismiss it on the UI thread once
     * their work ends.
     */
    ProgressDialog progressDialog;
    /**
     * The list the adapter draws, so adapter positions and pos index into it. filterList,
     * refreshList and the removal paths rebuild or trim it in place, and because the adapter holds
     * this same list object, a notify call is enough to redraw. Its items are the same objects
     * held in mFiles1.
     */
    ArrayList<BrowserItem> mFiles = new ArrayList<>();
    /**
     * Holds every file found by the scan, before filtering. mFiles holds the same BrowserItem
     * objects, so a flag set through one list shows in the other.
     */
    ArrayList<BrowserItem> mFiles1 = new ArrayList<>();
    /** The bus subscription of registerRemovalListener, ended in onDestroy. */
    rx.Subscription removalSubscription;
    MenuItem selectAll;
    MenuItem selectFav;
    /**
     * Filled in initViews from MimeUtils.getSdCardPath. A selected path that contains it sets
     * permissionFlag, and a rename of such a path goes through FileUtils.rename. When it is null
     * or empty, both of those substring tests are skipped.
     */
    String sdCardPath;
    ImageView imgMore;
    TextView txtMore;
    LinearLayout loutMore;
    /**
     * Index into mFiles of the highest-indexed selected item, as found by the last
     * updateSelectionUi pass. With exactly one item selected it is that item, which is what
     * showDetailsDialog, showRenameDialog, renameFile and single-item compressFiles read. Clearing
     * the selection leaves it unchanged.
     */
    int pos = 0;
    /**
     * Number of selected items counted by the last updateSelectionUi pass, and set to zero by
     * setAllSelected(false). compressFiles compares it with 1 to choose between zipping the item
     * directly and staging a folder. The select_fav menu item does nothing while it is 0.
     */
    int selectedCount = 0;
    /**
     * Set by updateSelectionUi to true only when every selected item is already a favourite. It
     * decides whether select_fav removes the selection from favourites or adds it.
     */
    boolean isFavourite = false;
    /**
     * zipName is the archive base name without extension. destPath is the folder archives are
     * written to, set in initViews.
     */
    String zipName, destPath;

    /**
     * Binds every view, then wires the click handlers and the selection toolbar menu. initViews
     * runs last, so listeners exist before the scan thread starts, and registerRemovalListener
     * subscribes to deletion events after that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        renameText = findViewById(R.id.txt_rename);
        renameIcon = findViewById(R.id.img_rename);
        renameLayout = findViewById(R.id.rename_pane);
        edtSearch = findViewById(R.id.edt_search);
        ivClose = findViewById(R.id.iv_clear);
        ivBackSearch = findViewById(R.id.iv_back_search);
        loutToolbar = findViewById(R.id.lout_toolbar);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        emptyLayout = findViewById(R.id.ll_empty);
        progressBar = findViewById(R.id.progress_bar);
        imgSend = findViewById(R.id.img_send);
        txtSend = findViewById(R.id.txt_text_send);
        loutSend = findViewById(R.id.lout_send);
        imgCopy = findViewById(R.id.img_copy);
        txtCopy = findViewById(R.id.txt_text_copy);
        loutCopy = findViewById(R.id.lout_copy);
        imgMove = findViewById(R.id.img_move);
        txtMove = findViewById(R.id.txt_text_move);
        loutMove = findViewById(R.id.lout_move);
        loutExtract = findViewById(R.id.lout_extract);
        imgExtract = findViewById(R.id.img_extract);
        txtExtract = findViewById(R.id.txt_text_extract);
        imgDelete = findViewById(R.id.img_delete);
        txtDelete = findViewById(R.id.txt_text_delete);
        llBottomOption = findViewById(R.id.ll_bottom_option);
        rlSelectTop = findViewById(R.id.lout_selected);
        imgMore = findViewById(R.id.img_more);
        txtMore = findViewById(R.id.txt_text_more);
        loutMore = findViewById(R.id.lout_more);
        selectToolbar = findViewById(R.id.layout_select_tt);
        loutDelete = findViewById(R.id.lout_delete);
        // The rename pane opens the dialog for the item at pos. updateSelectionUi enables the pane
        // only when exactly one item is selected, so pos then points at that item.
        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });
        // Each of these views gets its own ClicksListener. All of them forward to onClicks, which
        // picks the action by view id.
        ivBackSearch.setOnClickListener(new ClicksListener());
        ivClose.setOnClickListener(new ClicksListener());
        loutSend.setOnClickListener(new ClicksListener());
        loutCopy.setOnClickListener(new ClicksListener());
        loutMove.setOnClickListener(new ClicksListener());
        loutDelete.setOnClickListener(new ClicksListener());
        // The navigation icon of the selection toolbar leaves selection mode for every shown item
        // and brings back the search toolbar.
        selectToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        });
        // selectAll and selectFav rely on the menu of selectToolbar holding those items at
        // positions 0 and 1.
        Menu menu = selectToolbar.getMenu();
        selectAll = menu.getItem(0);
        selectFav = menu.getItem(1);
        // select_all toggles according to allFlag, and select_fav acts only when at least one item
        // is selected. The handler returns false for both items.
        selectToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {
                    case R.id.select_all:
                        // Deselecting everything also hides the selection toolbar and shows the
                        // search toolbar directly. Selecting everything goes through
                        // setAllSelected(true), which calls updateSelectionUi to set the count,
                        // title and bottom bar.
                        if (allFlag) {
                            allFlag = false;
                            setAllSelected(false);
                            rlSelectTop.setVisibility(View.GONE);
                            loutToolbar.setVisibility(View.VISIBLE);
                        } else {
                            allFlag = true;
                            setAllSelected(true);
                        }
                        break;
                    case R.id.select_fav:
                        if (selectedCount != 0) {
                            // isFavourite is true when every selected item is already a favourite
                            if (isFavourite) {
                                // The icon is swapped before the favourite list changes. Both
                                // favourite actions then clear the selection and selection mode on
                                // every shown item.
                                selectFav.setIcon(R.drawable.ic_fav_unfill);
                                removeFromFavourites();
                            } else {
                                selectFav.setIcon(R.drawable.ic_fav_fill);
                                addToFavourites();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        loutMore.setOnClickListener(new ClicksListener());
        initViews();
        registerRemovalListener();
    }

    /**
     * Ends the RxBus subscription before the activity is destroyed, so later FileDeletedEvents no
     * longer reach removeFromLists on a dead activity.
     */
    @Override
    protected void onDestroy() {
        if (removalSubscription != null) {
            removalSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Restores the unfiltered list by copying every entry of mFiles1 into mFiles. onClicks calls
     * it after the search text is cleared. If no adapter exists yet, one is created; otherwise the
     * adapter is notified. The same item objects are reused, so favourite and selection flags
     * carry over.
     */
    private void refreshList() {
        mFiles.clear();
        if (mFiles1 != null) {
            for (int i = 0; i < mFiles1.size(); i++) {
                mFiles.add(mFiles1.get(i));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
        // With nothing to show, the list is hidden and the empty layout is shown; otherwise the
        // reverse.
        if (mFiles == null || mFiles.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stages the selection for StorageActivity. Each selected path that still exists on disk goes
     * into a new ClipboardHolder.files list, together with permissionFlag, and the caller has
     * already set ClipboardHolder.isCopy. The files are collected before clearSelection because
     * clearSelection wipes the selected flags this loop reads.
     */
    private void startCopyOrMove() {
        ClipboardHolder.needsSdPermission = permissionFlag;
        ClipboardHolder.files = new ArrayList<>();
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).isSelected()) {
                File file1 = new File(mFiles.get(i).getPath());
                // A selected path that no longer exists is dropped without notice, so if every
                // selected file is gone the staged list is empty.
                if (file1.exists()) ClipboardHolder.files.add(file1);
            }
        }
        clearSelection();
        Intent intent = new Intent(this, StorageActivity.class);
        intent.putExtra("type", "CopyMove");
        startActivity(intent);
    }

    /**
     * Marks the selection as favourite. Each selected item that is not yet a favourite has its
     * path put at the front of the saved favourite list, every selected item gets the flag, and
     * selection mode ends for all shown items. The list is saved, and then mFiles1 is brought in
     * line with it. For example, selecting three items of which one is already a favourite adds
     * two paths and shows "2 items added to Favourites."
     */
    private void addToFavourites() {
        allFlag = false;
        ArrayList<String> favoriteTabs = PermissionUtils.getFavouriteList(this);
        if (favoriteTabs == null)
            favoriteTabs = new ArrayList<>();
        int addedCount = 0;
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).isSelected()) {
                if (!mFiles.get(i).isFavourite()) {
                    // Inserting at index 0 keeps the newest favourites first. Items already
                    // flagged as favourite are not inserted again.
                    favoriteTabs.add(0, mFiles.get(i).getPath());
                    addedCount++;
                }
                mFiles.get(i).setFavourite(true);
            }
            mFiles.get(i).setSelected(false);
            mFiles.get(i).setSelectionMode(false);
        }
        // This is called from the menu handler on the UI thread, where runOnUiThread runs the
        // block at once, so the adapter and bars update before the toast is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                llBottomOption.setVisibility(View.GONE);
                rlSelectTop.setVisibility(View.GONE);
                loutToolbar.setVisibility(View.VISIBLE);
            }
        });
        Toast.makeText(this, addedCount + (addedCount == 1 ? " item added to Favourites." : " items added to Favourites."), Toast.LENGTH_SHORT).show();
        PermissionUtils.setFavouriteList(this, favoriteTabs);
        // The sync runs over mFiles1, so items hidden by the current filter also get the flag that
        // matches the saved list. The try keeps one failing item from stopping the loop.
        if (mFiles1 != null && mFiles1.size() != 0) {
            for (int i = 0; i < mFiles1.size(); i++) {
                try {
                    if (favoriteTabs.contains(mFiles1.get(i).getPath())) {
                        mFiles1.get(i).setFavourite(true);
                    } else {
                        mFiles1.get(i).setFavourite(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Greys out a bottom-bar action with invisible_color and stops it from taking clicks.
     * setItemEnabled reverses this with visible_color.
     */
    private void setItemDisabled(LinearLayout lout, ImageView image, TextView textView) {
        lout.setClickable(false);
        lout.setEnabled(false);
        image.setColorFilter(ContextCompat.getColor(SearchActivity.this, R.color.invisible_color), PorterDuff.Mode.SRC_IN);
        textView.setTextColor(getResources().getColor(R.color.invisible_color));
    }

    /**
     * Counterpart of addToFavourites. Only items that are both selected and favourite are counted
     * and cleared, and their paths are removed from the saved list. For example, with two
     * favourites and one plain file selected, the toast reads "2 items removed from Favourites."
     * As in adding, selection mode ends for every shown item and mFiles1 is synced from the saved
     * list afterwards.
     */
    private void removeFromFavourites() {
        allFlag = false;
        ArrayList<String> favoriteTabs = PermissionUtils.getFavouriteList(this);
        if (favoriteTabs == null) {
            favoriteTabs = new ArrayList<>();
        }
        int removedCount = 0;
        allFlag = false;
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).isSelected() && mFiles.get(i).isFavourite()) {
                mFiles.get(i).setFavourite(false);
                removedCount++;
                // List.remove(Object) drops only the first equal entry, so a path stored twice
                // keeps one copy.
                if (favoriteTabs.contains(mFiles.get(i).getPath())) {
                    favoriteTabs.remove(mFiles.get(i).getPath());
                }
            }
            mFiles.get(i).setSelected(false);
            mFiles.get(i).setSelectionMode(false);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                llBottomOption.setVisibility(View.GONE);
                rlSelectTop.setVisibility(View.GONE);
                loutToolbar.setVisibility(View.VISIBLE);
            }
        });
        Toast.makeText(this, removedCount + (removedCount == 1 ? " item removed from Favourites." : " items removed from Favourites."), Toast.LENGTH_SHORT).show();
        PermissionUtils.setFavouriteList(this, favoriteTabs);
        if (mFiles1 != null && mFiles1.size() != 0) {
            for (int i = 0; i < mFiles1.size(); i++) {
                try {
                    if (favoriteTabs.contains(mFiles1.get(i).getPath())) {
                        mFiles1.get(i).setFavourite(true);
                    } else {
                        mFiles1.get(i).setFavourite(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setItemEnabled(LinearLayout lout, ImageView image, TextView textView) {
        lout.setClickable(true);
        lout.setEnabled(true);
        image.setColorFilter(ContextCompat.getColor(SearchActivity.this,
                R.color.visible_color), PorterDuff.Mode.SRC_IN);
        textView.setTextColor(getResources().getColor(R.color.visible_color));
    }

    /**
     * Asks for the archive name. The text before the first dot becomes the base name, so
     * "backup.v2" and "backup.zip" both give "backup". Clicking OK with a name already used in
     * destPath keeps the dialog open with a toast. Otherwise the name is stored in zipName, the
     * dialog closes, and compressing starts or waits for permission.
     */
    private void showCompressDialog() {
        Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_compress);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);
        AppCompatEditText editText = dialog.findViewById(R.id.edt_file_name);
        ((LinearLayout) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String toastMessage;
                if (!editText.getText().toString().isEmpty()) {
                    String s = editText.getText().toString().split("\\.")[0];
                    // The check is against destPath/<name>.zip, the exact file compressFiles will
                    // write.
                    if (new File(destPath + "/" + s + ".zip").exists()) {
                        Toast.makeText(SearchActivity.this, "File name already use", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        zipName = s;
                        dialog.dismiss();
                        // Outside sdCardPath no grant is needed. Otherwise pendingOperation is set first, so
                        // onActivityResult can restart the compress after a grant.
                        if (!permissionFlag) {
                            startCompress();
                            return;
                        }
                        pendingOperation = 3;
                        // Any result other than 2 starts compressing at once. A result of 2 leaves
                        // pendingOperation at 3 and shows a toast, and onActivityResult starts
                        // compressing when request 300 returns with a grant.
                        if (FileUtils.checkWriteAccess(new File(sdCardPath), SearchActivity.this) != 2) {
                            startCompress();
                            return;
                        } else {
                            toastMessage = "Please give a permission for manager operation";
                        }
                    }
                } else {
                    // An empty name shows the zip_validation string and keeps the dialog open.
                    toastMessage = getResources().getString(R.string.zip_validation);
                }
                Toast.makeText(SearchActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            }
        });
        ((LinearLayout) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirms the delete. The dialog cannot be dismissed without choosing. Yes records
     * pendingOperation 1 and starts the delete, except when the selection touches sdCardPath and
     * checkWriteAccess returns 2: then only a toast is shown, and onActivityResult runs the delete
     * after a grant.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure do you want to delete it?");
        builder.setCancelable(false);
        builder.setPositiveButton(Html.fromHtml("<font color='#1877ff'>Yes</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                pendingOperation = 1;
                if (permissionFlag) {
                    if (FileUtils.checkWriteAccess(new File(sdCardPath), SearchActivity.this) == 2) {
                        Toast.makeText(SearchActivity.this, "Please give a permission for manager operation", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                startDelete();
            }
        });
        builder.setNegativeButton(Html.fromHtml("<font color='#1877ff'>No</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Forces the soft keyboard up and focuses the search box. onClicks calls it after the clear
     * button empties the text, when the keyboard is not already taking input.
     */
    private void showKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(edtSearch.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
        edtSearch.requestFocus();
    }

    /**
     * Opens a popup with share, compress and properties, anchored to the bottom-right of the
     * window. Each entry starts its action and then dismisses the popup. Compress goes through
     * showCompressDialog, and properties through showDetailsDialog, which describes the item at
     * pos.
     */
    private void showMoreMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.more_dialog, null);
        LinearLayout share = (LinearLayout) popupView.findViewById(R.id.share);
        LinearLayout compress = (LinearLayout) popupView.findViewById(R.id.compress);
        LinearLayout property = (LinearLayout) popupView.findViewById(R.id.property);
        // Lifts the popup by one 8.5th of the display height above the bottom edge. On a
        // 2040-pixel-tall display that is (int)(2040 / 8.5) = 240 pixels.
        int i = (int) (getWindowManager().getDefaultDisplay().getHeight() / 8.5);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(loutMore, Gravity.BOTTOM | Gravity.RIGHT, 0, i);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSelected();
                popupWindow.dismiss();
            }
        });
        compress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompressDialog();
                popupWindow.dismiss();
            }
        });
        property.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailsDialog();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shown by renameFile when a file with the requested name already exists in the same folder.
     * Its only button closes it, and nothing is renamed.
     */
    private void showRenameConflictDialog() {
        Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rename_same_name_validation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((LinearLayout) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Subscribes to FileDeletedEvent on the shared RxBus. Each event's path list goes to
     * removeFromLists. The subscription is kept in removalSubscription so onDestroy can end it.
     */
    private void registerRemovalListener() {
        removalSubscription = RxBus.getInstance().toObservable(FileDeletedEvent.class).subscribe(new rx.functions.Action1<FileDeletedEvent>() {
            @Override
            public void call(FileDeletedEvent event) {
                removeFromLists(event.getPaths());
            }
        });
    }

    /**
     * Turns milliseconds into "mm:ss", or into "hh:mm:ss" once the hour count is above zero, with
     * each part zero-padded to two digits. For 65,000 ms the result is 0 h, 1 min, 65 - 60 = 5 s,
     * giving "01:05". For 3,725,000 ms the result is 1 h, 62 - 60 = 2 min, 3725 - 3720 = 5 s,
     * giving "01:02:05".
     */
    private String formatDuration(int i) {
        long hours = TimeUnit.MILLISECONDS.toHours(i);
        // Minutes drop the whole hours already counted, and seconds drop the whole minutes, so
        // each part stays below 60.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(i) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(i)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(i));
        String mms;
        String sss;
        String hhh;
        if (minutes < 10) mms = "0" + minutes;
        else mms = String.valueOf(minutes);
        if (seconds < 10)
            sss = "0" + seconds;
        else sss = String.valueOf(seconds);
        if (hours < 10) hhh = "0" + hours;
        else hhh = String.valueOf(hours);
        if (hours == 0) return mms + ":" + sss;
        else return hhh + ":" + mms + ":" + sss;
    }

    /**
     * Runs on the worker thread from initViews. It reads every external MediaStore file, newest
     * modification first, and keeps regular files outside the Android folder. Each kept item goes,
     * on the UI thread, into mFiles1, and also into mFiles while the search box is empty, so
     * results appear before the scan ends.
     */
    private void scanMediaFiles() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 6);
        cal.getTime();
        ContentResolver mContentResolver = getContentResolver();
        File file;
        // Asks MediaStore for every external file row with only its data path and modification
        // time. Rows come back newest-modified first, so the list fills in that order.
        Cursor mCursor = mContentResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED},
                null,
                null,
                "LOWER(date_modified) DESC");
        // androodd is the Android folder under primary external storage. A row is skipped when its
        // path contains that folder, or when the folder path contains the row path, such as the
        // storage root itself. Both tests ignore case.
        String androodd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android";
        // A null cursor ends the scan with nothing added. loadFiles still posts its update that
        // hides the progress bar and shows the empty layout.
        if (mCursor == null) return;
        // The favourite list is read once, and each item's flag is taken from it without further
        // reads.
        ArrayList<String> favoriteTabs = PermissionUtils.getFavouriteList(this);
        if (favoriteTabs == null) {
            favoriteTabs = new ArrayList<>();
        }
        if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
            do {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                // In a do-while loop, continue jumps to the moveToNext condition, so a row without
                // a path is skipped and the scan goes on.
                if (path == null) {
                    continue;
                }
                if (!((androodd.toLowerCase().contains(path.toLowerCase())) || path.toLowerCase().contains(androodd.toLowerCase()))) {
                    file = new File(path);
                    // Only existing regular files pass this test, so every item built below gets
                    // directory set to false.
                    if (file.isFile()) {
                        String str = MimeUtils.getMimeType(file.getPath());
                        BrowserItem fileItem = new BrowserItem();
                        fileItem.setName(file.getName());
                        fileItem.setPath(file.getPath());
                        if (favoriteTabs.contains(file.getPath())) {
                            fileItem.setFavourite(true);
                        } else {
                            fileItem.setFavourite(false);
                        }
                        if (file.isDirectory()) {
                            fileItem.setDirectory(true);
                        } else {
                            fileItem.setDirectory(false);
                        }
                        fileItem.setSelectionMode(false);
                        fileItem.setSelected(false);
                        fileItem.setMimeType(str);
                        // One UI update is posted per kept file: the lists and the search box
                        // belong to the UI thread. It shows the file only while the search box is
                        // still empty.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFiles1.add(fileItem);
                                if (edtSearch.getText().toString().length() == 0) {
                                    mFiles.add(fileItem);
                                    // initViews creates the adapter before it starts the scan
                                    // thread, so each insert is reported as one new last row. The
                                    // progress bar is hidden at the first insert, so results
                                    // appear while the scan continues.
                                    if (adapter != null) {
                                        adapter.notifyItemInserted(mFiles.size() - 1);
                                        progressBar.setVisibility(View.GONE);
                                        if (mFiles != null) {
                                            mFiles.size();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            } while (mCursor.moveToNext());
        }
        // The cursor closes once every row has been read. Runnables posted for the last items may
        // still be waiting on the UI thread at that point.
        mCursor.close();
    }

    /**
     * Selecting sets only the selected flag on each shown item and then refreshes the bars and
     * counts through updateSelectionUi. Deselecting clears both the selected flag and selection
     * mode, hides the bottom bar and sets selectedCount to zero. Items filtered out of mFiles are
     * not touched in either case.
     */
    private void setAllSelected(boolean select) {
        if (select) {
            for (int i = 0; i < mFiles.size(); i++) {
                mFiles.get(i).setSelected(true);
            }
            adapter.notifyDataSetChanged();
            updateSelectionUi();
            return;
        }
        for (int i = 0; i < mFiles.size(); i++) {
            mFiles.get(i).setSelected(false);
            mFiles.get(i).setSelectionMode(false);
        }
        adapter.notifyDataSetChanged();
        llBottomOption.setVisibility(View.GONE);
        selectedCount = 0;
    }

    public void shareSelected() {
        ArrayList<Uri> imageUris = new ArrayList<>();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        for (int d = 0; d < mFiles.size(); d++) {
            if (mFiles.get(d).isSelected()) {
                if (!mFiles.get(d).isDirectory()) {
                    imageUris.add(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mFiles.get(d).getPath())));
                }
            }
        }
        sharingIntent.setType("*/*");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SearchActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share with..."));
    }

    /**
     * Creates the adapter over mFiles itself, so later changes to mFiles need only a notify call.
     * A tap on an item in selection mode toggles its selected flag and refreshes the bars. Outside
     * selection mode, a tap opens the file. A long press selects the pressed item and turns on
     * selection mode for every shown item.
     */
    public void setupAdapter() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileBrowserAdapter(this, mFiles, false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FileBrowserAdapter.FileClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (mFiles.get(position).isSelectionMode()) {
                    if (mFiles.get(position).isSelected()) {
                        mFiles.get(position).setSelected(false);
                    } else {
                        mFiles.get(position).setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectionUi();
                } else {
                    BrowserItem fileItem = mFiles.get(position);
                    File file = new File(fileItem.getPath());
                    // The shown list is handed on, so a viewer or player receives the items of the
                    // current filter.
                    openFile(file, fileItem, mFiles);
                }
            }
        });

        adapter.setOnItemLongClickListener(new FileBrowserAdapter.FileLongClickListener() {
            @Override
            public void onItemLongClick(int position, View v) {
                mFiles.get(position).setSelected(true);
                for (int d = 0; d < mFiles.size(); d++) {
                    if (mFiles.get(d) != null) {
                        mFiles.get(d).setSelectionMode(true);
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelectionUi();
            }
        });
    }

    /**
     * Shows the progress dialog if it is not already showing and runs deleteSelected on a new
     * thread. deleteSelected posts its own list and view changes back to the UI thread.
     */
    public void startDelete() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Delete file...");
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                deleteSelected();
            }
        }).start();
    }

    /**
     * Rebuilds mFiles from mFiles1, keeping items whose name contains the filter text, with case
     * ignored. An empty filter keeps every item. For example, "IMG" matches both "img_001.jpg" and
     * "Holiday_IMG.png". The items are the same objects, so their flags survive filtering. The
     * empty layout takes the place of the list when nothing matches.
     */
    public void filterList(String filterString) {
        mFiles.clear();
        for (int i = 0; i < mFiles1.size(); i++) {
            if (mFiles1.get(i).getName().toLowerCase().contains(filterString.toLowerCase())) {
                mFiles.add(mFiles1.get(i));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
        if (mFiles == null || mFiles.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two paths refilter the list. Every text change refilters with the raw text. The keyboard
     * search action refilters with the trimmed text and hides the keyboard, or shows a toast if
     * the box is blank.
     */
    public void setupSearchInput() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                filterList(str);
                // The clear icon follows count, the number of characters inserted by this change.
                // A deletion gives 0 and hides the icon even when some text is left.
                ivClose.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes the search action, and other editor actions pass
                // through.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (!edtSearch.getText().toString().isEmpty()
                            && edtSearch.getText().toString().trim().length() != 0) {
                        String StrSearchedText = edtSearch.getText().toString().trim();
                        hideKeyboard(edtSearch);
                        filterList(StrSearchedText);
                    } else {
                        Toast.makeText(SearchActivity.this, "Enter file name", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Recounts the selection in mFiles and sets every part of the UI that depends on it. One pass
     * counts the selected items, stores the last selected index in pos, and notes whether any
     * folder or any path under sdCardPath is selected, and how many selected items are or are not
     * favourites. The rest then sets the bars, the rename pane, the favourite icon and the send
     * action.
     */
    public void updateSelectionUi() {
        int count = 0;
        ArrayList<Integer> selected = new ArrayList<>();
        ArrayList<Integer> unSelected = new ArrayList<>();
        boolean isSdcardSelected = false;
        boolean operationStatus = false;
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).isSelected()) {
                count++;
                pos = i;
                if (mFiles.get(i).isDirectory()) {
                    operationStatus = true;
                }
                // This is a plain substring test against sdCardPath, not a prefix test. One match
                // is enough to set permissionFlag.
                if (!isSdcardSelected) {
                    if (sdCardPath != null && !sdCardPath.equalsIgnoreCase("") && mFiles.get(i).getPath().contains(sdCardPath)) {
                        isSdcardSelected = true;
                    }
                }
                if (mFiles.get(i).isFavourite()) {
                    // Only the sizes of these two lists are read; the values added do not matter.
                    selected.add(1);
                } else {
                    unSelected.add(0);
                }
            }
        }
        boolean favFlag = false, unFavFlag = false;
        // All selected items favourite sets both flags, which gives a filled icon and isFavourite
        // true. No selected item favourite gives an unfilled icon and isFavourite false. A mix
        // leaves both flags false, which hides the favourite menu item.
        if (unSelected.size() == 0 && selected.size() != 0) {
            favFlag = true;
            unFavFlag = true;
        } else if (unSelected.size() != 0 && selected.size() == 0) {
            favFlag = true;
            unFavFlag = false;
        }
        permissionFlag = isSdcardSelected;
        // Reaching zero, for example by tapping the last selected item, also calls clearSelection,
        // which ends selection mode on every shown item.
        if (count == 0) {
            llBottomOption.setVisibility(View.GONE);
            setBottomBarVisibility(true, false, count);
            clearSelection();
        } else {
            llBottomOption.setVisibility(View.VISIBLE);
            setBottomBarVisibility(false, true, count);
        }
        selectedCount = count;
        if (selectedCount == 0) {
            setItemDisabled(renameLayout, renameIcon, renameText);
            isFavourite = false;
            selectFav.setIcon(R.drawable.ic_fav_unfill);
        } else {
            setItemEnabled(renameLayout, renameIcon, renameText);
            if (favFlag) {
                isFavourite = false;
                selectFav.setIcon(R.drawable.ic_fav_unfill);
                selectFav.setVisible(true);
                if (unFavFlag) {
                    isFavourite = true;
                    selectFav.setIcon(R.drawable.ic_fav_fill);
                } else {
                    isFavourite = false;
                    selectFav.setIcon(R.drawable.ic_fav_unfill);
                }
                selectFav.setVisible(true);
            } else {
                selectFav.setIcon(R.drawable.ic_fav_unfill);
                selectFav.setVisible(false);
            }
        }
        // This setting replaces the one made above, so rename is enabled only when exactly one
        // item is selected.
        if (count == 1) {
            setItemEnabled(renameLayout, renameIcon, renameText);
        } else {
            setItemDisabled(renameLayout, renameIcon, renameText);
        }
        // Any selected folder disables send, matching shareSelected, which skips folders.
        if (operationStatus) {
            imgSend.setColorFilter(ContextCompat.getColor(SearchActivity.this,
                    R.color.invisible_color), PorterDuff.Mode.SRC_IN);
            txtSend.setTextColor(getResources().getColor(R.color.invisible_color));
            loutSend.setClickable(false);
            loutSend.setEnabled(false);
        } else {
            loutSend.setClickable(true);
            loutSend.setEnabled(true);
        }
    }

    /**
     * Clears the selected flag and selection mode on every shown item, then resets the adapter and
     * bars to the search toolbar. The view work goes through runOnUiThread, which runs it at once
     * when called on the UI thread and posts it otherwise.
     */
    public void clearSelection() {
        allFlag = false;
        for (int i = 0; i < mFiles.size(); i++) {
            mFiles.get(i).setSelected(false);
            mFiles.get(i).setSelectionMode(false);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                llBottomOption.setVisibility(View.GONE);
                rlSelectTop.setVisibility(View.GONE);
                loutToolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the progress dialog if it is not already showing and runs compressFiles on a new
     * thread. compressFiles posts its list and view changes back to the UI thread.
     */
    public void startCompress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage("Compress file...");
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                compressFiles();
            }
        }).start();
    }

    /**
     * Fills a details dialog for the item at pos. An existing file shows its name, path, MIME
     * type, short-form size and last-modified time. Images also get a resolution, and videos a
     * resolution read from their metadata. For a path that no longer exists, the fields stay
     * empty.
     */
    public void showDetailsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_details);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        File file = new File(mFiles.get(pos).getPath());
        final TextView txtFName;
        final TextView txtFType;
        final TextView txtModified;
        final TextView txtResolution;
        final TextView txtSize;
        final TextView txtLength;
        final TextView txtLocation;
        final TableRow resolution_layout, length_layout;
        TextView ok;
        MaterialButton copy_path, open_location;
        txtFName = dialog.findViewById(R.id.value_name);
        txtFType = dialog.findViewById(R.id.value_format);
        txtModified = dialog.findViewById(R.id.value_date);
        txtResolution = dialog.findViewById(R.id.value_resolution);
        txtSize = dialog.findViewById(R.id.value_size);
        txtLength = dialog.findViewById(R.id.value_length);
        txtLocation = dialog.findViewById(R.id.value_location);
        resolution_layout = dialog.findViewById(R.id.resolution_layout);
        length_layout = dialog.findViewById(R.id.length_layout);
        length_layout.setVisibility(View.GONE);
        ok = dialog.findViewById(R.id.txt_ok);
        copy_path = dialog.findViewById(R.id.copy_path);
        open_location = dialog.findViewById(R.id.open_location);
        copy_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        open_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder is found by deleting the file name from the full path. For example,
                // "/storage/emulated/0/Music/song.mp3" minus "song.mp3" leaves
                // "/storage/emulated/0/Music/", which StorageActivity receives with type
                // "openlocation".
                String path = mFiles.get(pos).getPath();
                String name = mFiles.get(pos).getName();
                String replace = path.replace(name, "");
                Intent s = new Intent(SearchActivity.this, StorageActivity.class).putExtra("type", "openlocation").putExtra("open_location", replace);
                startActivity(s);
                dialog.dismiss();
            }
        });
        if (file.exists()) {
            txtFName.setText(file.getName());
            txtLocation.setText(file.getPath());
            String type = MimeUtils.getMimeType(file.getPath());
            txtFType.setText(type);
            txtSize.setText(Formatter.formatShortFileSize(this, file.length()));
            long modified = file.lastModified();
            // The date is formatted with the default locale, showing month name, day, year and
            // time.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm a");
            Date lastModDate = new Date(modified);
            String output = formatter.format(lastModDate);
            txtModified.setText(output);
            if (!file.isDirectory()) {
                if (type != null && type.contains("image")) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding with inJustDecodeBounds reads only the image header for the
                        // width and height; no pixels are loaded.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        txtResolution.setText(imageWidth + " x " + imageHeight);
                        resolution_layout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resolution_layout.setVisibility(View.GONE);
                    }
                } else if (type != null && type.contains("video")) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(file.getPath());
                        // A missing metadata value makes the parse throw, and the catch then hides
                        // the resolution row.
                        int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        txtLength.setText(formatDuration((int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                        txtResolution.setText(videoWidth + "X" + videoHeight);
                        resolution_layout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resolution_layout.setVisibility(View.GONE);
                    }
                }
            } else {
                resolution_layout.setVisibility(View.GONE);
            }
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the selection first; pos is unchanged, so the file and the dialog still refer to the
     * item that was selected. The name field starts with the current name. The OK button is
     * handled by a RenameClickListener built from this activity, the file, the text field and the
     * dialog.
     */
    public void showRenameDialog() {
        clearSelection();
        File file = new File(mFiles.get(pos).getPath());
        Dialog dialog = new Dialog(this, R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rename);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        AppCompatEditText editText = dialog.findViewById(R.id.edt_file_name);
        editText.setText(file.getName());
        ((LinearLayout) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((LinearLayout) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new RenameClickListener(this, file, editText, dialog));
        dialog.show();
    }

    /**
     * Drops deleted paths reported over RxBus. For each path, the first entry matching it with
     * case ignored is removed from mFiles1 and then from mFiles. After that, positions 1 and 0 are
     * checked again, so a second entry with the same path at the front of a list is also removed.
     * The adapter and the empty layout are refreshed at the end. An empty mFiles1 returns at once,
     * without touching the views.
     */
    public void removeFromLists(ArrayList<String> removedPaths) {
        if (mFiles1 == null || mFiles1.size() == 0) {
            return;
        }
        for (int j = 0; j < removedPaths.size(); j++) {
            for (int i = 0; i < mFiles1.size(); i++) {
                if (mFiles1.get(i).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                    mFiles1.remove(i);
                    break;
                }
            }
            try {
                if (mFiles1.size() != 1) {
                    if (1 < mFiles1.size()) {
                        if (mFiles1.get(1).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                            mFiles1.remove(1);
                        }
                    }
                }
                if (mFiles1.size() != 0) {
                    if (mFiles1.get(0).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                        mFiles1.remove(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty shown list moves on to the next path, after that path has already been
            // removed from mFiles1.
            if (mFiles == null || mFiles.size() == 0) {
                continue;
            }
            for (int i = 0; i < mFiles.size(); i++) {
                if (mFiles.get(i).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                    mFiles.remove(i);
                    try {
                        if (mFiles.size() != 1) {
                            if (1 < mFiles.size()) {
                                if (mFiles.get(1).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                                    mFiles.remove(1);
                                }
                            }
                        }
                        if (mFiles.size() != 0) {
                            if (mFiles.get(0).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                                mFiles.remove(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
        if (mFiles == null || mFiles.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first flag shows the search toolbar and the second shows the selection toolbar, whose
     * title shows the count; 3 gives "3 selected".
     */
    public void setBottomBarVisibility(boolean toolbarVisible, boolean anotherBottomVisibility, int count) {
        if (toolbarVisible) {
            loutToolbar.setVisibility(View.VISIBLE);
        } else {
            loutToolbar.setVisibility(View.GONE);
        }
        if (anotherBottomVisibility) {
            rlSelectTop.setVisibility(View.VISIBLE);
        } else {
            rlSelectTop.setVisibility(View.GONE);
        }
        selectToolbar.setTitle(count + " selected");
    }

    /**
     * Runs on the worker thread from startCompress. A single selected item is zipped straight from
     * its own path. Several items are first copied into a staging folder
     * <storage>/<app_name>/.ZIP/<zipName>, which is deleted along with .ZIP after zipping. Either
     * way the archive is destPath/<zipName>.zip. With zipName "photos" and three files, they are
     * staged under .ZIP/photos and written to destPath/photos.zip.
     */
    public void compressFiles() {
        // The name is read into a local once at the start, so the rest of this run uses that
        // single value.
        String zipName = this.zipName;
        File fileToZip;
        File fileFolder;
        if (selectedCount == 1) {
            fileToZip = new File(mFiles.get(pos).getPath());
            if (!fileToZip.exists()) {
                fileToZip.mkdir();
            }
            fileFolder = null;
        } else {
            File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }
            // Several items are staged in the hidden .ZIP folder under the app folder, inside a
            // subfolder named after the archive.
            fileFolder = new File(appFolder.getPath() + "/" + ".ZIP");
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            String fileName = fileFolder.getPath() + "/" + zipName;
            fileToZip = new File(fileName);
            if (!fileToZip.exists()) {
                fileToZip.mkdir();
            }
            for (int i = 0; i < mFiles.size(); i++) {
                if (mFiles.get(i) != null) {
                    BrowserItem fileItem = mFiles.get(i);
                    if (fileItem.isSelected()) {
                        File file = new File(fileItem.getPath());
                        // Each selected item is copied into the staging folder under its own file
                        // name.
                        FileUtils.copyFile(file, new File(fileToZip.getPath() + "/" + file.getName()), this);
                    }
                }
            }
        }
        String zpath;
        // Both branches give destPath/<zipName>.zip, since the staging folder is named zipName.
        if (selectedCount == 1) {
            zpath = destPath + "/" + zipName + ".zip";
        } else {
            zpath = (destPath + "/" + fileToZip.getName() + ".zip");
        }
        // Reads fileToZip, a single file or the staging folder, and writes the archive at zpath.
        ZipUtils.compressPath(fileToZip.getPath(), zpath, "");
        String finalZpath = zpath;
        File finalFileToZip = fileToZip;
        File finalFileFolder = fileFolder;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearSelection();
                if (finalZpath != null) {
                    MediaScannerConnection.scanFile(SearchActivity.this, new String[]{finalZpath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String str, Uri uri) {
                                }
                            });
                    // After a multi-item run, the staging subfolder and then the .ZIP folder are
                    // deleted. Each deleted path is passed to the media scanner so its MediaStore
                    // entry is updated.
                    if (selectedCount != 1) {
                        boolean result = FileUtils.deleteFile(finalFileToZip, SearchActivity.this);
                        if (finalFileFolder != null && FileUtils.deleteFile(finalFileFolder, SearchActivity.this)) {
                            MediaScannerConnection.scanFile(SearchActivity.this, new String[]{finalFileFolder.getPath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String str, Uri uri) {
                                        }
                                    });
                        }
                        if (result) {
                            MediaScannerConnection.scanFile(SearchActivity.this, new String[]{finalFileToZip.getPath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String str, Uri uri) {
                                        }
                                    });
                        }
                    }
                    // The new archive goes into mFiles1, and into the shown list only when the
                    // search box is empty, matching how scanMediaFiles adds its results.
                    File file = new File(finalZpath);
                    String mimeType = MimeUtils.getMimeType(file.getPath());
                    BrowserItem fileItem = new BrowserItem();
                    fileItem.setName(file.getName());
                    fileItem.setPath(file.getPath());
                    fileItem.setFavourite(false);
                    if (file.isDirectory()) {
                        fileItem.setDirectory(true);
                    } else {
                        fileItem.setDirectory(false);
                    }
                    fileItem.setSelectionMode(false);
                    fileItem.setSelected(false);
                    fileItem.setMimeType(mimeType);
                    mFiles1.add(fileItem);
                    if (edtSearch.getText().toString().length() == 0) {
                        mFiles.add(fileItem);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // initViews created progressDialog before any compress could start, so it is
                    // dismissed here without a null check.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SearchActivity.this, "Compress file successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles the storage-tree grant, request 300. On success the tree URI is saved and the
     * operation recorded in pendingOperation (1 delete, 3 compress) is restarted. Other request codes,
     * including 100 from the zip viewer, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 300) {
            // The URI saved before this request is read before a new one can overwrite it.
            String url = PermissionUtils.getSdCardUri(this);
            Uri treeUri = null;
            Uri savedUri = url != null ? Uri.parse(url) : null;
            if (resultCode == Activity.RESULT_OK) {
                treeUri = intent.getData();
                if (treeUri != null) {
                    PermissionUtils.setSdCardUri(this, treeUri.toString());
                    if (pendingOperation == 1) {
                        startDelete();
                    } else if (pendingOperation == 3) {
                        startCompress();
                    }
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Takes a persistable permission with the read and write bits the result
                    // intent carries. A failure is printed and ignored.
                    int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (treeUri != null) {
                PermissionUtils.setSdCardUri(this, savedUri.toString());
                if (pendingOperation == 1) {
                    startDelete();
                } else if (pendingOperation == 3) {
                    startCompress();
                }
            }
        }
    }

    /**
     * In selection mode, back only ends the selection. Otherwise it hides the soft keyboard if it
     * is taking input and then closes the screen in the normal way.
     */
    @Override
    public void onBackPressed() {
        if (rlSelectTop.getVisibility() == View.VISIBLE) {
            clearSelection();
        } else {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isAcceptingText()) {
                View view = getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Dispatches bottom-bar and toolbar clicks by view id. Clearing the search text fires the text
     * watcher with an empty filter, and refreshList then restores every result. The keyboard is
     * raised when it is not already up.
     */
    public void onClicks(View view) {
        switch (view.getId()) {
            case R.id.iv_back_search:
                onBackPressed();
                break;
            case R.id.iv_clear:
                edtSearch.getText().clear();
                ivClose.setVisibility(View.GONE);
                refreshList();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!imm.isAcceptingText()) {
                    showKeyboard();
                }
                break;
            case R.id.lout_copy:
                // isCopy chooses copy rather than move for the files that startCopyOrMove stages
                // in ClipboardHolder.
                ClipboardHolder.isCopy = true;
                startCopyOrMove();
                break;
            case R.id.lout_move:
                ClipboardHolder.isCopy = false;
                startCopyOrMove();
                break;
            case R.id.lout_send:
                shareSelected();
                break;
            case R.id.lout_delete:
                showDeleteConfirm();
                break;
            case R.id.lout_more:
                showMoreMenu();
                break;
        }
    }

    /**
     * Runs on the worker thread started by startDelete. It deletes each selected file on disk
     * first, then posts to the main thread the removal of the selected entries from mFiles and
     * mFiles1 and the UI reset. A file that could not be deleted is deselected, so it stays listed.
     * Paths are collected during removal because the flags leave with the items.
     */
    public void deleteSelected() {
        boolean failed = false;
        if (mFiles != null) {
            for (int i = 0; i < mFiles.size(); i++) {
                if (mFiles.get(i).isSelected()) {
                    File deleteFile = new File(mFiles.get(i).getPath());
                    // Each deleted path is passed to the media scanner so its MediaStore entry is
                    // updated. A failed delete only clears the selected flag, which keeps the item
                    // out of the removal below.
                    boolean result = FileUtils.deleteFile(deleteFile, this);
                    if (result) {
                        MediaScannerConnection.scanFile(this, new String[]{deleteFile.getPath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String str, Uri uri) {
                                    }
                                });
                    } else {
                        mFiles.get(i).setSelected(false);
                        failed = true;
                    }

                }
            }
        }
        final boolean deleteFailed = failed;
        // Everything from here touches the shown lists or views, so it is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> removedPaths = new ArrayList<>();
                if (mFiles != null) {
                    // Removes selected items in place and ends selection mode on each visited
                    // item. After a removal, r steps back one place unless it is 0. With items 0
                    // and 1 selected: r=0 removes the first item and stays at 0, so the next check
                    // sees the old item 1 and removes it too.
                    for (int r = 0; r < mFiles.size(); ) {
                        mFiles.get(r).setSelectionMode(false);
                        if (mFiles.get(r).isSelected()) {
                            removedPaths.add(mFiles.get(r).getPath());
                            mFiles.remove(r);
                            if (r != 0) {
                                r--;
                            }
                        } else {
                            r++;
                        }
                    }
                    // Positions 1 and 0 are checked once more, so any selected item still at the
                    // front of the list is removed.
                    try {
                        if (mFiles.size() != 1) {
                            if (1 < mFiles.size()) {
                                if (mFiles.get(1).isSelected()) {
                                    removedPaths.add(mFiles.get(1).getPath());
                                    mFiles.remove(1);
                                }
                            }
                        }
                        if (mFiles.size() != 0) {
                            if (mFiles.get(0).isSelected()) {
                                removedPaths.add(mFiles.get(0).getPath());
                                mFiles.remove(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each removed path is then dropped from mFiles1 by its first case-insensitive
                // match, with the same extra check at positions 1 and 0.
                if (removedPaths.size() != 0 && mFiles1 != null && mFiles1.size() != 0) {
                    for (int j = 0; j < removedPaths.size(); j++) {
                        for (int i = 0; i < mFiles1.size(); i++) {
                            if (mFiles1.get(i).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                                mFiles1.remove(i);
                                try {
                                    if (mFiles1.size() != 1) {
                                        if (1 < mFiles1.size()) {
                                            if (mFiles1.get(1).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                                                mFiles1.remove(1);
                                            }
                                        }
                                    }
                                    if (mFiles1.size() != 0) {
                                        if (mFiles1.get(0).getPath().equalsIgnoreCase(removedPaths.get(j))) {
                                            mFiles1.remove(0);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
                // The search toolbar comes back with a count of 0, and the bottom bar is hidden.
                setBottomBarVisibility(true, false, 0);
                llBottomOption.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (mFiles == null || mFiles.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                Toast.makeText(SearchActivity.this, deleteFailed ? "File can't be deleted!" : "Delete file successfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Body of the scan thread. scanMediaFiles posts one runnable per kept file before this final
     * one, and runnables posted to the UI thread run in order, so this update checks the list
     * after every item has been added.
     */
    public void loadFiles() {
        scanMediaFiles();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (mFiles == null || mFiles.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the given field; any exception is printed and ignored.
     */
    public void hideKeyboard(EditText editText) {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mFiles1 is replaced before the adapter exists, and destPath is set before the scan thread
     * starts. sdCardPath and progressDialog are assigned after the thread starts; the scan reads
     * neither.
     */
    public void initViews() {
        // A fresh mFiles1 is assigned before the scan thread starts, so the scan adds into this
        // list.
        mFiles1 = new ArrayList<>();
        setupSearchInput();
        setupAdapter();
        File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        // The compress_file folder under the app folder is created if it is missing and becomes
        // destPath for every archive.
        File fileFolder = new File(appFolder.getPath() + "/" + getString(R.string.compress_file));
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        destPath = fileFolder.getPath();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                loadFiles();
            }
        }).start();
        sdCardPath = MimeUtils.getSdCardPath(this, true);
        // The dialog cannot be cancelled by back or by an outside touch, so it stays until a
        // delete or compress dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Delete file...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    public boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Picks how to open a tapped file from its stored MIME type. A folder shows a toast, and a
     * null type returns with no action. Audio, image and video use LoadMediaTask when the matching
     * in-app player is enabled, and a system chooser otherwise. An APK opens the app's details
     * page when that package is installed, and an installer otherwise. A zip opens
     * OpenZipFileActivity with request 100 when the extractor is enabled. Any other type goes to a
     * system chooser.
     */
    public void openFile(File file, BrowserItem fileItem, ArrayList<BrowserItem> fileList) {
        String type = fileItem.getMimeType();
        if (file.isDirectory()) {
            Toast.makeText(this, "Folder can't be read!", Toast.LENGTH_SHORT).show();
            return;
        } else if (type == null) {
            return;
        }
        File audioFile, videoFile, file_in, imageFile;
        if (type.contains("audio")) {
            boolean permission_flag = PermissionUtils.isMusicPlayerEnabled(this);
            if (permission_flag) {
                new LoadMediaTask(type, fileList, fileItem).execute();
                return;
            } else {
                audioFile = new File(fileItem.getPath());
                Uri apkURI = FileProvider.getUriForFile(SearchActivity.this, getPackageName() + ".provider", audioFile);
                Intent fileintent = new Intent();
                fileintent.setAction(Intent.ACTION_VIEW);
                fileintent.setDataAndType(apkURI, MimeUtils.getMimeType(audioFile.getPath()));
                fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(fileintent, "Open with"));
            }
        } else if (type.contains("image")) {
            boolean permission_flag = PermissionUtils.isImagePlayerEnabled(this);
            if (permission_flag) {
                new LoadMediaTask(type, fileList, fileItem).execute();
                return;
            } else {
                imageFile = new File(fileItem.getPath());
                Uri apkURI = FileProvider.getUriForFile(SearchActivity.this, getPackageName() + ".provider", imageFile);
                Intent fileintent = new Intent();
                fileintent.setAction(Intent.ACTION_VIEW);
                fileintent.setDataAndType(apkURI, MimeUtils.getMimeType(imageFile.getPath()));
                fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(fileintent, "Open with"));
            }

        } else if (type.contains("video")) {
            boolean permission_flag = PermissionUtils.isVideoPlayerEnabled(this);
            if (permission_flag) {
                new LoadMediaTask(type, fileList, fileItem).execute();
                return;
            } else {
                videoFile = new File(fileItem.getPath());
                Uri apkURI = FileProvider.getUriForFile(SearchActivity.this, getPackageName() + ".provider", videoFile);
                Intent fileintent = new Intent();
                fileintent.setAction(Intent.ACTION_VIEW);
                fileintent.setDataAndType(apkURI, MimeUtils.getMimeType(videoFile.getPath()));
                fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(fileintent, "Open with"));
            }
        } else if (type.contains("application/vnd.android.package-archive")) {
            String path = fileItem.getPath();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package; that
            // case still goes to the install intent below.
            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(path, 0);
            if (packageInfo != null) {
                String packageName = packageInfo.applicationInfo.packageName;
                boolean isAlreadyInstalled = isPackageInstalled((Context) this, packageName);
                if (isAlreadyInstalled) {
                    Intent i2 = new Intent();
                    // On API 9 and above, the system app-details settings screen opens for the
                    // package.
                    if (android.os.Build.VERSION.SDK_INT >= 9) {
                        i2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        i2.setData(Uri.fromParts("package", packageName, null));
                    } else {
                        final String appPkgName = (Build.VERSION.SDK_INT == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
                        i2.setAction("android.intent.action.VIEW");
                        i2.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        i2.putExtra(appPkgName, packageName);
                    }
                    startActivity(i2);
                } else {
                    try {
                        Intent intentt = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        String mimeType = MimeUtils.getMimeType(fileItem.getPath());
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android N on, a FileProvider content URI is passed; before
                            // that, a plain file URI is passed.
                            uri = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", new File(fileItem.getPath()));
                        } else {
                            uri = Uri.fromFile(new File(fileItem.getPath()));
                        }
                        intentt.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentt.setDataAndType(uri, mimeType);
                        // Any exception while starting the installer, such as no activity able to
                        // handle it, is ignored.
                        startActivity(intentt);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                try {
                    Intent intentt = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    String mimeType = MimeUtils.getMimeType(fileItem.getPath());
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", new File(fileItem.getPath()));
                    } else {
                        uri = Uri.fromFile(new File(fileItem.getPath()));
                    }
                    intentt.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentt.setDataAndType(uri, mimeType);
                    startActivity(intentt);
                } catch (Exception ignore) {
                }
            }
        } else if (type.contains("application/zip")) {
            File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!appFolder.exists()) {
                appFolder.mkdir();
            }
            // Any earlier .zipExtract folder under the app folder is deleted, and the deletion
            // passed to the media scanner, before the archive is opened.
            File zip_file = new File(appFolder.getPath() + "/" + ".zipExtract");
            if (zip_file.exists()) {
                boolean result = FileUtils.deleteFile(zip_file, SearchActivity.this);
                if (result) {
                    MediaScannerConnection.scanFile(SearchActivity.this, new String[]{zip_file.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String str, Uri uri) {
                                }
                            });
                }
            }
            boolean permission_flag = PermissionUtils.isFileExtractorEnabled(this);
            if (permission_flag) {
                Intent intent = new Intent(SearchActivity.this, OpenZipFileActivity.class);
                intent.putExtra("ZipName", fileItem.getName());
                intent.putExtra("ZipPath", fileItem.getPath());
                startActivityForResult(intent, 100);
            } else {
                file_in = new File(fileItem.getPath());
                Uri apkURI = FileProvider.getUriForFile(SearchActivity.this, getPackageName() + ".provider", file_in);
                Intent fileintent = new Intent();
                fileintent.setAction(Intent.ACTION_VIEW);
                fileintent.setDataAndType(apkURI, MimeUtils.getMimeType(file_in.getPath()));
                fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(fileintent, "Open with"));
            }
        } else {
            file_in = new File(fileItem.getPath());
            Uri apkURI = FileProvider.getUriForFile(SearchActivity.this, getPackageName() + ".provider", file_in);
            Intent fileintent = new Intent();
            fileintent.setAction(Intent.ACTION_VIEW);
            fileintent.setDataAndType(apkURI, MimeUtils.getMimeType(file_in.getPath()));
            fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(fileintent, "Open with"));
        }
    }

    /**
     * Renames the file in place within its folder. If the target name exists, the conflict dialog
     * shows and nothing changes. Paths containing sdCardPath go through FileUtils.rename,
     * others through File.renameTo. On success both lists take the new path and name, and a
     * FileMovedEvent carrying the old and new file is posted.
     */
    public void renameFile(File file, String name) {
        // The target sits in the same parent folder as the file.
        File file2 = new File(file.getParent() + "/" + name);
        if (file2.exists()) {
            showRenameConflictDialog();
        } else {
            boolean success;
            if (sdCardPath != null && !sdCardPath.equalsIgnoreCase("") && file.getPath().contains(sdCardPath)) {
                success = FileUtils.rename(file, name, this);
            } else {
                success = file.renameTo(file2);
            }
            if (success) {
                MediaScannerConnection.scanFile(this, new String[]{file2.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String str, Uri uri) {
                            }
                        });
                // pos must still index the renamed item in mFiles. That item is updated in place,
                // and only its row is redrawn.
                mFiles.get(pos).setPath(file2.getPath());
                mFiles.get(pos).setName(file2.getName());
                adapter.notifyItemChanged(pos);
                RxBus.getInstance().post(new FileMovedEvent(file, file2));
                Toast.makeText(this, "Rename file successfully", Toast.LENGTH_SHORT).show();
                if (mFiles1 != null && mFiles1.size() != 0) {
                    for (int i = 0; i < mFiles1.size(); i++) {
                        // Updates the first mFiles1 entry still carrying the old path, matched
                        // with case ignored.
                        if (mFiles1.get(i).getPath().equalsIgnoreCase(file.getPath())) {
                            mFiles1.get(i).setPath(file2.getPath());
                            mFiles1.get(i).setName(file2.getName());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards a click to onClicks, where the action is chosen by view id.
     */
    public class ClicksListener implements View.OnClickListener {
        public ClicksListener() {
        }

        @Override
        public void onClick(View view) {
            onClicks(view);
        }
    }

    /**
     * Builds the list a viewer or player needs from fileList, the shown list at the moment of the
     * tap. Only items of the tapped item's kind are kept, and gPos is the tapped item's index
     * among those that were built, since a track or video whose lookup fails is skipped.
     */
    public class LoadMediaTask extends AsyncTask<Void, Void, Void> {
        Dialog loadingDialog;
        String mimeType;
        /**
         * The list passed in by the caller, read directly on the background thread rather than
         * copied.
         */
        ArrayList<BrowserItem> mFiles2;
        BrowserItem fileItem;
        ArrayList<MediaItem> mediaItemList = new ArrayList<>();
        ArrayList<ImageItem> imageItemList = new ArrayList<>();
        /**
         * Index of the tapped item in the list handed to the viewer or player, sent with the
         * intent or to the player.
         */
        int gPos = 0;

        public LoadMediaTask(String mimeType, ArrayList<BrowserItem> fileList, BrowserItem fileItem) {
            this.mimeType = mimeType;
            this.mFiles2 = fileList;
            this.fileItem = fileItem;
        }

        /**
         * Builds the list on a background thread. Audio and video entries are looked up in
         * MediaStore by canonical path. When no row matches, duration and size are read from the
         * file's own metadata. Any exception while building one entry skips that entry, so the
         * result can be shorter than the filtered list.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (mimeType.contains("audio")) {
                ArrayList<BrowserItem> audioList = new ArrayList<>();
                for (int i = 0; i < mFiles2.size(); i++) {
                    String mime = mFiles2.get(i).getMimeType();
                    if (mime != null && mime.contains("audio")) {
                        audioList.add(mFiles2.get(i));
                    }
                }
                String path = fileItem.getPath();
                for (int j = 0; j < audioList.size(); j++) {
                    if (audioList.get(j).getPath().equals(path)) {
                        // gPos takes the list size before the tapped item is added, which is the
                        // index it gets if its lookup succeeds. For tracks a, b and c with c
                        // tapped and b failing: a goes to 0, b is skipped, and at c gPos becomes
                        // 1, where c is added.
                        gPos = mediaItemList.size();
                    }
                    try {
                        final String[] mCursorCols = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST
                        };

                        File f = new File(audioList.get(j).getPath());
                        String stf = f.getCanonicalPath();
                        // The path is passed as a selection argument, and only the first matching
                        // row is used.
                        final Cursor mAudioCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCursorCols, MediaStore.Audio.Media.DATA + " = ?", new String[]{stf}, "");
                        if (mAudioCursor != null) {
                            if (mAudioCursor.moveToNext()) {
                                Long ida = mAudioCursor.getLong(0);
                                String titlea = mAudioCursor.getString(1);
                                int tracka = mAudioCursor.getInt(2);
                                int yeara = mAudioCursor.getInt(3);
                                Long songDuration = mAudioCursor.getLong(4);
                                String pathaa = mAudioCursor.getString(5);
                                Long datea = mAudioCursor.getLong(6);
                                Long srcida = mAudioCursor.getLong(7);
                                String albumnamea = mAudioCursor.getString(8);
                                Long artistida = mAudioCursor.getLong(9);
                                String artitstNamea = mAudioCursor.getString(10);
                                MediaItem song = new MediaItem(ida, titlea, tracka, yeara, songDuration, pathaa, datea, srcida, albumnamea, artistida, artitstNamea);
                                mediaItemList.add(song);
                                mAudioCursor.close();
                            } else {
                                mAudioCursor.close();
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(SearchActivity.this, Uri.fromFile(new File(audioList.get(j).getPath())));
                                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                retriever.release();
                                File aFile = new File(audioList.get(j).getPath());
                                final String[] cols = new String[]{MediaStore.Audio.Media._ID};
                                Cursor cur = getContentResolver().query(Uri.fromFile(new File(audioList.get(j).getPath())), cols, null, null, null);
                                cur.moveToFirst();
                                long dId = cur.getLong(cur.getColumnIndex(cols[0]));
                                cur.close();
                                MediaItem mi = new MediaItem(dId, aFile.getName(), 0, 0, duration, aFile.getAbsolutePath(), 0L, 0L, "", 0L, "");
                                mediaItemList.add(mi);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mimeType.contains("image")) {
                ArrayList<BrowserItem> imgList = new ArrayList<>();
                for (int i = 0; i < mFiles2.size(); i++) {
                    String mime = mFiles2.get(i).getMimeType();
                    if (mime != null && mime.contains("image")) {
                        imgList.add(mFiles2.get(i));
                    }
                }
                String path = fileItem.getPath();
                for (int j = 0; j < imgList.size(); j++) {
                    if (imgList.get(j).getPath().equals(path)) {
                        // Every image gets an entry, so the tapped item's index in the filtered
                        // list is also its index in imageItemList. The favourite flag is carried
                        // over as the entry's checked state.
                        gPos = j;
                    }
                    ImageItem mi = new ImageItem();
                    mi.setName(imgList.get(j).getName());
                    mi.setPath(imgList.get(j).getPath());
                    mi.setChecked(imgList.get(j).isFavourite());
                    imageItemList.add(mi);
                }
            } else if (mimeType.contains("video")) {
                String donefirst = fileItem.getPath();
                ArrayList<BrowserItem> videoList = new ArrayList<>();
                for (int i = 0; i < mFiles2.size(); i++) {
                    String mime = mFiles2.get(i).getMimeType();
                    if (mime != null && mime.contains("video")) {
                        videoList.add(mFiles2.get(i));
                    }
                }
                for (int j = 0; j < videoList.size(); j++) {
                    if (videoList.get(j).getPath().equals(donefirst)) {
                        // Uses the same index rule as audio: gPos is taken before the tapped video
                        // is added, so skipped videos do not shift it.
                        gPos = mediaItemList.size();
                    }
                    try {
                        String stf = new File(videoList.get(j).getPath()).getCanonicalPath();
                        final Cursor mVideoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.Video.VideoColumns.DATA,
                                        MediaStore.Video.VideoColumns.MIME_TYPE,
                                        MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.DATE_TAKEN,
                                        MediaStore.Video.Media.DURATION,
                                        MediaStore.Video.Media.SIZE,
                                        MediaStore.Video.Media.WIDTH,
                                        MediaStore.Video.Media.HEIGHT,
                                        MediaStore.Video.Media._ID,
                                        MediaStore.Video.Media.TITLE,
                                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                                        MediaStore.Video.Media.DATE_ADDED,
                                        MediaStore.Video.Media.DATE_MODIFIED
                                }, MediaStore.Images.Media.DATA + " = ?", new String[]{stf}, "");

                        if (mVideoCursor != null) {
                            if (mVideoCursor.moveToNext()) {
                                Long id = mVideoCursor.getLong(mVideoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                                String title = mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                                String Data = mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                String Albumname = mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                                String mimeType1 = mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
                                mVideoCursor.getLong(mVideoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                                Long date_modified = mVideoCursor.getLong(mVideoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                                Long size = mVideoCursor.getLong(mVideoCursor.getColumnIndex((MediaStore.Video.Media.SIZE)));
                                Long duration = mVideoCursor.getLong(mVideoCursor.getColumnIndex((MediaStore.Video.Media.DURATION)));
                                int videoHeight;
                                int videoWidth;
                                // From Jelly Bean on, width and height come from MediaStore
                                // columns; on older versions they are read from EXIF tags and stay
                                // 0 when that fails.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    videoWidth = mVideoCursor.getInt(mVideoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                                    videoHeight = mVideoCursor.getInt(mVideoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                                } else {
                                    videoWidth = 0;
                                    videoHeight = 0;
                                    try {
                                        androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(Data);
                                        videoWidth = exif.getAttributeInt("ImageWidth", 0);
                                        videoHeight = exif.getAttributeInt("ImageLength", 0);
                                    } catch (Exception e) {
                                    }
                                }
                                MediaItem mi = new MediaItem(id, title, videoWidth, videoHeight, duration, Data, date_modified, size, Albumname, size, mimeType1);
                                mediaItemList.add(mi);
                                mVideoCursor.close();
                            } else {
                                mVideoCursor.close();
                                // With no MediaStore row, duration, width and height come from the
                                // file's metadata and size from its length. A missing value
                                // throws, and that video is skipped.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(SearchActivity.this, Uri.fromFile(new File(videoList.get(j).getPath())));
                                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                int videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                int videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                retriever.release();

                                Long size = new File(videoList.get(j).getPath()).length();
                                MediaItem mi = new MediaItem(0L, new
                                        File(videoList.get(j).getPath()).getName(), videoWidth, videoHeight, duration, videoList.get(j).getPath(), 0L, size, "", 0L, "mp4");
                                mediaItemList.add(mi);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread before the background work. The loading dialog can be closed with
         * back but not by an outside touch, and closing it does not stop the task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new Dialog(SearchActivity.this);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        /**
         * Closes the loading dialog and starts the viewer. Audio starts MusicPlayer at gPos and
         * opens MusicViewActivity. Images open DisplayImageActivity with the position and list.
         * Videos open VideoPlayerActivity with the list as Gson JSON. An empty audio or video list
         * shows a toast instead.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            if (mimeType.contains("audio")) {
                if (mediaItemList != null && mediaItemList.size() > 0) {
                    MusicPlayer.INSTANCE.play(mediaItemList, gPos, true);
                    startActivity(new Intent(SearchActivity.this, MusicViewActivity.class));
                } else {
                    Toast.makeText(SearchActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();
                }
            } else if (mimeType.contains("image")) {
                Intent intent = new Intent(SearchActivity.this, DisplayImageActivity.class);
                intent.putExtra("pos", gPos);
                intent.putExtra("list", imageItemList);
                startActivity(intent);
            } else if (mimeType.contains("video")) {
                if (mediaItemList != null && mediaItemList.size() > 0) {
                    Intent intent = new Intent(SearchActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("video_position", gPos);
                    intent.putExtra("video_gotoNext", true);
                    intent.putExtra("video_list", new Gson().toJson(mediaItemList));
                    startActivity(intent);
                } else {
                    Toast.makeText(SearchActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();
                }
            } else if (mimeType.contains("application/vnd.android.package-archive")) {
                // openFile starts this task for audio, image and video types. The branches from
                // here on follow openFile's own APK, zip and fallback handling.
                String path = fileItem.getPath();
                PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(path, 0);
                if (packageInfo != null) {
                    String packageName = packageInfo.applicationInfo.packageName;
                    boolean isAlreadyInstalled = isPackageInstalled((Context) SearchActivity.this, packageName);
                    if (isAlreadyInstalled) {
                        Intent i2 = new Intent();
                        if (Build.VERSION.SDK_INT >= 9) {
                            i2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            i2.setData(Uri.fromParts("package", packageName, null));
                        } else {
                            final String appPkgName = (Build.VERSION.SDK_INT == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
                            i2.setAction("android.intent.action.VIEW");
                            i2.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            i2.putExtra(appPkgName, packageName);
                        }
                        startActivity(i2);
                    } else {
                        try {
                            Intent intentt = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            String apkMimeType = MimeUtils.getMimeType(fileItem.getPath());
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", new File(fileItem.getPath()));
                            } else {
                                uri = Uri.fromFile(new File(fileItem.getPath()));
                            }
                            intentt.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentt.setDataAndType(uri, apkMimeType);
                            startActivity(intentt);
                        } catch (Exception ignore) {
                        }
                    }
                } else {
                    try {
                        Intent intentt = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        String apkMimeType = MimeUtils.getMimeType(fileItem.getPath());
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(SearchActivity.this, getApplicationContext().getPackageName() + ".provider", new File(fileItem.getPath()));
                        } else {
                            uri = Uri.fromFile(new File(fileItem.getPath()));
                        }
                        intentt.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentt.setDataAndType(uri, apkMimeType);
                        startActivity(intentt);
                    } catch (Exception ignore) {
                    }
                }
            } else if (mimeType.contains("application/zip")) {
                File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!appFolder.exists()) {
                    appFolder.mkdir();
                }
                File zip_file = new File(appFolder.getPath() + "/" + ".zipExtract");
                if (zip_file.exists()) {
                    boolean result = FileUtils.deleteFile(zip_file, SearchActivity.this);
                    if (result) {
                        MediaScannerConnection.scanFile(SearchActivity.this, new String[]{zip_file.getPath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String str, Uri uri) {
                                    }
                                });
                    }
                }
                Intent intent = new Intent(SearchActivity.this, OpenZipFileActivity.class);
                intent.putExtra("ZipName", fileItem.getName());
                intent.putExtra("ZipPath", fileItem.getPath());
                startActivityForResult(intent, 100);
            } else {
                File file = new File(fileItem.getPath());
                Uri apkURI = FileProvider.getUriForFile(SearchActivity.this, getPackageName() + ".provider", file);
                Intent fileintent = new Intent();
                fileintent.setAction(Intent.ACTION_VIEW);
                fileintent.setDataAndType(apkURI, MimeUtils.getMimeType(file.getPath()));
                fileintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(fileintent, "Open with"));
            }
        }
    }
}
