/*
 * Robolectric tests that drive StorageActivity through its screens and then check both its
 * fileItems list and the real files under external storage. Each test opens the activity with a
 * "type" extra and waits until progressBar is gone. It then taps, long-clicks or clicks rows found
 * by name, and answers the app's dialogs. After every action the helpers run the main looper,
 * because the activity's results arrive as posted callbacks. waitFor also sleeps in real time so
 * that background copy, zip and listing work can finish. Every count asserted below starts from
 * the tree that makeFiles builds.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ClipboardHolder;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.SortDialog;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StorageBrowserTest {
    File root;

    @Before
    public void makeFiles() throws IOException {
        // Registers StorageMediaStore under the "media" authority, so the app's MediaStore queries
        // list the files on this test storage.
        Robolectric.setupContentProvider(StorageMediaStore.class, "media");
        root = Environment.getExternalStorageDirectory();
        // The tree every count below builds on: the root lists Docs and photo.png, and Docs lists
        // Inner and note.txt.
        new File(root, "Docs/Inner").mkdirs();
        write(new File(root, "Docs/note.txt"), "hello");
        write(new File(root, "photo.png"), "png");
    }

    static void zip(File file, String entry) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("inside".getBytes());
        }
    }

    static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Each of up to 1000 rounds moves the looper clock 50 ms and sleeps 10 ms, so the wait is
     * about 50 s of looper time and 10 s of real time. The final assert fails the test if the
     * condition is still false.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last 100 ms idle runs any callbacks posted by work that finished just as the
        // condition turned true, so the caller's next assertions see them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(condition.getAsBoolean());
    }

    static StorageActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class).putExtra("type", type);
        // setup() runs create, start and resume. The listing loads afterwards, so open returns
        // only once progressBar is GONE.
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Matches the exact name, hidden names included. A missing name fails the test here rather
     * than letting a click land on the wrong row.
     */
    static int row(StorageActivity activity, String name) {
        for (int i = 0; i < activity.fileItems.size(); i++) {
            if (activity.fileItems.get(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static View rowView(StorageActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int i = row(activity, name);
        // A RecyclerView binds holders only for positions on screen, so the row is scrolled into
        // view and laid out before findViewHolderForAdapterPosition is asked for it.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void tapRow(StorageActivity activity, String name) {
        rowView(activity, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns early for a row that is already selected, so calling select twice never clicks it a
     * second time.
     */
    static void select(StorageActivity activity, String name) {
        if (activity.fileItems.get(row(activity, name)).isSelected()) {
            return;
        }
        // The selection-mode flag is read from item 0, so the list must not be empty. Once
        // selection mode is on, a plain tap adds a row; otherwise a long click starts selection
        // mode.
        if (activity.fileItems.get(0).isSelectionMode()) {
            tapRow(activity, name);
        } else {
            rowView(activity, name).performLongClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a name into the latest dialog's edit box and presses its OK. */
    static void answer(String text) {
        // Acts on the most recently shown dialog, so it must be called right after the action that
        // opens the name dialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so successive calls hand back
        // successive launches in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browsesFoldersAndGoesBackUp() {
        StorageActivity activity = open("Internal");
        // The root shows Docs and photo.png; Docs shows Inner and note.txt, and entering it pushes
        // a second path onto pathStack.
        assertEquals(2, activity.fileItems.size());
        tapRow(activity, "Docs");
        assertEquals(2, activity.fileItems.size());
        assertEquals(2, activity.pathStack.size());
        activity.onBackPressed();
        assertEquals(1, activity.pathStack.size());
        assertEquals(2, activity.fileItems.size());
    }

    @Test
    public void opensEachKindOfFileWithItsScreen() throws IOException {
        write(new File(root, "song.mp3"), "mp3");
        write(new File(root, "clip.mp4"), "mp4");
        zip(new File(root, "pack.zip"), "a.txt");
        StorageActivity activity = open("Internal");
        tapRow(activity, "photo.png");
        Intent viewer = started(activity);
        assertEquals(DisplayImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The image viewer gets only the images of the current folder: photo.png alone here,
        // though a song, a clip and a zip lie beside it.
        assertEquals(1, ((java.util.List<?>) viewer.getSerializableExtra("list")).size());
        tapRow(activity, "clip.mp4");
        assertEquals(VideoPlayerActivity.class.getName(), started(activity).getComponent().getClassName());
        tapRow(activity, "song.mp3");
        assertEquals(MusicViewActivity.class.getName(), started(activity).getComponent().getClassName());
        tapRow(activity, "pack.zip");
        Intent zipViewer = started(activity);
        assertEquals(OpenZipFileActivity.class.getName(), zipViewer.getComponent().getClassName());
        assertEquals(new File(root, "pack.zip").getPath(), zipViewer.getStringExtra("ZipPath"));
        tapRow(activity, "Docs");
        tapRow(activity, "note.txt");
        // A .txt has no screen of its own in the app, so opening it goes through a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
    }

    @Test
    public void sortsShowsHiddenSwitchesToGridAndMakesFoldersInAnEmptyFolder() throws IOException {
        write(new File(root, ".secret"), "x");
        new File(root, "Download").mkdirs();
        StorageActivity activity = open("Download");
        // Download is created empty, so the empty view shows until the new folder is made.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_empty).getVisibility());
        activity.showCreateFolderDialog();
        answer("Fresh");
        assertTrue(new File(root, "Download/Fresh").isDirectory());
        assertEquals("Fresh", activity.fileItems.get(0).getName());

        // The root now lists Docs, Download and photo.png; .secret stays hidden until menu_hidden
        // is used.
        StorageActivity internal = open("Internal");
        internal.onSortOptionSelected(2);
        assertEquals("photo.png", internal.fileItems.get(0).getName());
        // The sort choice is stored through PermissionUtils, so it outlasts this activity.
        assertEquals(2, PermissionUtils.getSortType(internal));
        internal.mainToolbar.getMenu().performIdentifierAction(R.id.menu_hidden, 0);
        // Showing hidden files adds .secret: Docs, Download, photo.png and .secret make 4.
        waitFor(() -> internal.fileItems.size() == 4);
        click(internal, R.id.opera_zone);
        assertTrue(internal.fileRecycler.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(PermissionUtils.isGridView(internal) && PermissionUtils.isShowHidden(internal));
    }

    @Test
    public void theSortSheetStillSortsAfterARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class).putExtra("type", "Internal");
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class, intent).setup();
        waitFor(() -> controller.get().progressBar.getVisibility() == View.GONE);
        // Opens the sort sheet, recreates the activity, and then uses the sheet restored into the
        // new activity's fragment manager. Choosing size and then descending must still reach the
        // recreated activity and store 3.
        controller.get().mainToolbar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        shadowOf(Looper.getMainLooper()).idle();
        StorageActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = rotated.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SortDialog).findFirst().get().requireView();
        sheet.findViewById(R.id.sort_by_size).performClick();
        sheet.findViewById(R.id.sort_by_desc).performClick();
        sheet.findViewById(R.id.btn_done).performClick();
        assertEquals(3, PermissionUtils.getSortType(rotated));
    }

    @Test
    public void copiesAndPastesWithANameClashThenMovesDeletesAndRenames() {
        StorageActivity activity = open("Internal");
        tapRow(activity, "Docs");
        select(activity, "note.txt");
        click(activity, R.id.lout_copy);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_paste_option).getVisibility());
        // Pasting note.txt back into its own folder must not overwrite it: Docs ends with Inner,
        // note.txt and a renamed copy, which makes 3.
        click(activity, R.id.lout_past);
        waitFor(() -> new File(root, "Docs").list().length == 3);
        assertTrue(new File(root, "Docs/note.txt").exists());

        activity.onBackPressed();
        select(activity, "photo.png");
        // After Move the paste bar stays up while the test walks into Docs/Inner, and the paste
        // there removes photo.png from the root.
        click(activity, R.id.lout_move);
        tapRow(activity, "Docs");
        tapRow(activity, "Inner");
        click(activity, R.id.lout_past);
        waitFor(() -> new File(root, "Docs/Inner/photo.png").exists());
        assertFalse(new File(root, "photo.png").exists());

        select(activity, "photo.png");
        click(activity, R.id.rename_pane);
        answer("picture.png");
        assertTrue(new File(root, "Docs/Inner/picture.png").exists());
        // Inner holds only the renamed file, so it is row 0.
        assertEquals("picture.png", activity.fileItems.get(0).getName());

        select(activity, "picture.png");
        click(activity, R.id.lout_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(root, "Docs/Inner/picture.png").exists());
        waitFor(() -> activity.fileItems.isEmpty());
    }

    @Test
    public void pasteOverAFileWithoutADotKeepsBothForCopyAndMove() throws IOException {
        // With README the root holds three entries. The copy pasted into the same folder makes 4.
        // The move onto itself leaves README gone but still 4 entries, so the moved file takes a
        // new name and never overwrites.
        write(new File(root, "README"), "r");
        StorageActivity activity = open("Internal");
        select(activity, "README");
        click(activity, R.id.lout_copy);
        click(activity, R.id.lout_past);
        waitFor(() -> root.list().length == 4);
        select(activity, "README");
        click(activity, R.id.lout_move);
        click(activity, R.id.lout_past);
        waitFor(() -> !new File(root, "README").exists());
        assertEquals(4, root.list().length);
    }

    @Test
    public void storageButtonSearchAndADeepLocationThenAClosedBrowserIgnoresDeletions() throws IOException {
        new File(root, "Download").mkdirs();
        StorageActivity activity = open("Download");
        click(activity, R.id.btn_internal_storage);
        // The internal-storage button leaves Download for the root: Docs, Download and photo.png.
        assertEquals(3, activity.fileItems.size());
        activity.mainToolbar.getMenu().performIdentifierAction(R.id.item_search, 0);
        // The search item opens no dialog; no dialog has been shown in this test up to here.
        assertNull(ShadowDialog.getLatestDialog());

        File inner = new File(root, "Docs/Inner/deep.txt");
        write(inner, "d");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class)
                .putExtra("type", "openlocation").putExtra("open_location", inner.getParent());
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class, intent).setup();
        StorageActivity deep = controller.get();
        waitFor(() -> deep.progressBar.getVisibility() == View.GONE);
        // An "openlocation" start builds the whole stack down to the given folder: root, Docs,
        // then Docs/Inner at index 2.
        assertEquals(inner.getParent(), deep.pathStack.get(2));
        controller.pause().stop().destroy();
        // The deletion event reaches the bus only after the activity is destroyed, and deep.txt
        // stays listed, so a closed browser no longer changes its list.
        RxBus.getInstance().post(new FileDeletedEvent(new ArrayList<>(Arrays.asList(inner.getPath()))));
        assertEquals(1, deep.fileItems.size());
    }

    @Test
    public void renameToATakenNameAndPasteOfAVanishedFileWriteNothing() {
        StorageActivity activity = open("Internal");
        tapRow(activity, "Docs");
        select(activity, "note.txt");
        click(activity, R.id.rename_pane);
        // Renaming to the name of the existing Inner folder leaves both the file and the folder
        // untouched.
        answer("Inner");
        assertTrue(new File(root, "Docs/note.txt").exists());
        assertTrue(new File(root, "Docs/Inner").isDirectory());

        // The rename dialog is still open after the refused name and has to be dismissed before
        // the list can be used again.
        ShadowDialog.getLatestDialog().dismiss();
        select(activity, "note.txt");
        click(activity, R.id.lout_copy);
        // The source is removed between copy and paste. The paste still ends, hiding the paste
        // bar, and writes nothing into Inner.
        new File(root, "Docs/note.txt").delete();
        tapRow(activity, "Inner");
        click(activity, R.id.lout_past);
        waitFor(() -> activity.pasteBar.getVisibility() == View.GONE);
        assertEquals(0, new File(root, "Docs/Inner").list().length);
    }

    @Test
    public void favouritesCompressExtractShareAndDetails() throws Exception {
        StorageActivity activity = open("Internal");
        tapRow(activity, "Docs");
        select(activity, "note.txt");
        activity.selectToolbar.getMenu().performIdentifierAction(R.id.select_fav, 0);
        assertTrue(PermissionUtils.getFavouriteList(activity).contains(new File(root, "Docs/note.txt").getPath()));

        select(activity, "note.txt");
        click(activity, R.id.lout_send);
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());

        select(activity, "note.txt");
        click(activity, R.id.lout_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.compress).performClick();
        answer("bundle");
        // While the archive is still being written, ZipFile can throw or read too few headers;
        // both count as "not yet" until it holds exactly note.txt.
        waitFor(() -> {
            try {
                return new ZipFile(new File(root, "Docs/bundle.zip")).getFileHeaders().size() == 1;
            } catch (Exception notYetWritten) {
                return false;
            }
        });
        assertEquals(1, new ZipFile(new File(root, "Docs/bundle.zip")).getFileHeaders().size());

        // Docs now lists Inner, note.txt and bundle.zip.
        waitFor(() -> activity.fileItems.size() == 3);
        select(activity, "bundle.zip");
        // Extract shows in the bottom bar only when the selected item is a zip.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lout_extract).getVisibility());
        click(activity, R.id.lout_extract);
        answer("unpacked");
        waitFor(() -> new File(root, "Docs/unpacked/note.txt").exists());

        select(activity, "note.txt");
        click(activity, R.id.lout_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.property).performClick();
        assertEquals(new File(root, "Docs/note.txt").getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.value_location)).getText().toString());
    }
}
