/*
 * Robolectric tests that drive the app's screens from start to finish against real files in the
 * emulated external storage. Each test starts from the files made in makeFiles, builds activities,
 * presses views through helpers shared from StorageBrowserTest, and then checks the started
 * intents, the dialogs shown and the files on disk. Background work is awaited with waitFor, or
 * the main looper is idled before views are read. Robolectric does not launch the activities a
 * screen starts, so several tests capture the started intent and build the next activity from it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import static com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageBrowserTest.click;
import static com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageBrowserTest.open;
import static com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageBrowserTest.started;
import static com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageBrowserTest.tapRow;
import static com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageBrowserTest.waitFor;
import static com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageBrowserTest.write;
import static com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageBrowserTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    /**
     * Set before each test to the emulated external storage directory; every fixture and expected
     * path is resolved against it.
     */
    File root;

    @Before
    public void makeFiles() throws IOException {
        // Registers StorageMediaStore under "media", the MediaStore authority, so the screens'
        // media queries reach it.
        Robolectric.setupContentProvider(StorageMediaStore.class, "media");
        root = Environment.getExternalStorageDirectory();
        // The fixture is two images in Pics and one text file at the root, three files in all,
        // which is why the search tests wait for mFiles1 to hold 3.
        new File(root, "Pics").mkdirs();
        write(new File(root, "Pics/one.png"), "1");
        write(new File(root, "Pics/two.png"), "2");
        write(new File(root, "notes.txt"), "n");
    }

    /**
     * Only the name and path are set; the viewer tests need nothing else from an ImageItem.
     */
    static ImageItem image(File file) {
        ImageItem item = new ImageItem();
        item.setName(file.getName());
        item.setPath(file.getPath());
        return item;
    }

    @Test
    public void homePageStartsTheBrowserSearchAndScrollsToSettings() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.home_download);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(StorageActivity.class.getName(), browser.getComponent().getClassName());
        // The download tile opens the storage browser with type "Download" instead of a separate
        // screen.
        assertEquals("Download", browser.getStringExtra("type"));
        click(home, R.id.home_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        View settings = home.findViewById(R.id.home_settings);
        ((ScrollView) settings.getParent().getParent()).scrollTo(0, settings.getBottom());
        Rect shown = new Rect();
        assertTrue(settings.getLocalVisibleRect(shown) && shown.height() > 0 && shown.height() == settings.getHeight());
        click(home, R.id.home_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zipViewerListsEntriesAndExtractsBesideTheZip() throws IOException {
        File pack = new File(root, "pack.zip");
        // pack.zip holds one entry, inside.txt, so the entry list shows exactly one row.
        zip(pack, "inside.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenZipFileActivity.class)
                .putExtra("ZipName", "pack.zip").putExtra("ZipPath", pack.getPath());
        OpenZipFileActivity viewer = Robolectric.buildActivity(OpenZipFileActivity.class, intent).setup().get();
        assertEquals(1, ((ListView) viewer.findViewById(R.id.list_zip_entries)).getAdapter().getCount());
        click(viewer, R.id.btn_extract);
        // Extraction goes into a folder named after the zip without its extension, next to the
        // zip: pack.zip gives pack/inside.txt.
        assertTrue(new File(root, "pack/inside.txt").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void searchFiltersByNameOpensAndDeletes() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> search.mFiles1.size() == 3);
        search.edtSearch.setText("two");
        // Of one.png, two.png and notes.txt, only two.png contains "two", so the filtered list
        // shrinks to 1.
        waitFor(() -> search.mFiles.size() == 1);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // Idling lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition returns
        // null for a row that has not been bound.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = started(search);
        assertEquals(DisplayImageActivity.class.getName(), viewer.getComponent().getClassName());

        // A long click selects the row, the delete pane asks for confirmation, and the positive
        // button confirms. The deletion finishes in the background, hence the wait.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        click(search, R.id.lout_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(root, "Pics/two.png").exists());
    }

    @Test
    public void searchMovesThroughTheBrowserAndRenamesAfterAskingAboutTheExtension() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> search.mFiles1.size() == 3);
        search.edtSearch.setText("notes");
        waitFor(() -> search.mFiles.size() == 1);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        click(search, R.id.rename_pane);
        // The first rename attempt, with ".", is cancelled. The second, memo.md, changes the
        // extension from .txt, and the OK pressed is on whichever dialog is latest after that
        // answer.
        StorageBrowserTest.answer(".");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        click(search, R.id.rename_pane);
        StorageBrowserTest.answer("memo.md");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(new File(root, "memo.md").exists());

        // Row 0 is still the renamed file, now memo.md, and is selected again for the move.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        click(search, R.id.lout_move);
        Intent copyMove = shadowOf(search).getNextStartedActivity();
        assertEquals("CopyMove", copyMove.getStringExtra("type"));
        StorageActivity browser = Robolectric.buildActivity(StorageActivity.class, copyMove).setup().get();
        // Rows can only be tapped once the folder listing has loaded and the progress bar is gone.
        waitFor(() -> browser.progressBar.getVisibility() == android.view.View.GONE);
        tapRow(browser, "Pics");
        click(browser, R.id.lout_past);
        // The paste runs in the background and finishes the browser. The next check proves the
        // file was moved, not copied.
        waitFor(() -> new File(root, "Pics/memo.md").exists() && browser.isFinishing());
        assertFalse(new File(root, "memo.md").exists());
    }

    @Test
    public void viewerActsOnTheSwipedPageAndTellsTheBrowserOfDeletions() {
        // This browser stays open on Pics so that the end of the test can see whether it learned
        // of the deletion.
        StorageActivity browser = open("Internal");
        tapRow(browser, "Pics");
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(image(new File(root, "Pics/one.png")));
        images.add(image(new File(root, "Pics/two.png")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class)
                .putExtra("list", images).putExtra("pos", 0);
        DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        // The viewer starts on page 0. Swiping to page 1 makes the details and delete act on
        // two.png, not on the starting image.
        viewer.viewPager.setCurrentItem(1);
        click(viewer, R.id.property);
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("two.png", ((TextView) details.findViewById(R.id.value_name)).getText().toString());
        details.findViewById(R.id.open_location).performClick();
        Intent location = shadowOf(viewer).getNextStartedActivity();
        assertEquals("openlocation", location.getStringExtra("type"));
        StorageActivity opened = Robolectric.buildActivity(StorageActivity.class, location).setup().get();
        waitFor(() -> opened.fileItems.size() == 2);
        // The last entry of pathStack is the folder on show, and it must be Pics, the folder
        // holding the image.
        assertEquals(new File(root, "Pics").getPath(), new File(opened.pathStack.get(opened.pathStack.size() - 1)).getPath());

        click(viewer, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(root, "Pics/two.png").exists());
        assertEquals(1, viewer.mediaItems.size());
        viewer.onBackPressed();
        // After the viewer closes, the browser that was listing Pics drops from two rows to one.
        assertEquals(1, browser.fileItems.size());
    }

    @Test
    public void searchPlaysTheTappedSongWhenOneBeforeItCannotBeRead() throws IOException {
        // Two more files make five in all, and the ".mp3" filter leaves a.mp3 and b.mp3.
        write(new File(root, "a.mp3"), "a");
        write(new File(root, "b.mp3"), "b");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> search.mFiles1.size() == 5);
        search.edtSearch.setText(".mp3");
        // The first song's file is deleted before the second row is tapped, so an unreadable entry
        // comes before the tapped one.
        new File(search.mFiles.get(0).getPath()).delete();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The current item is captured before playback changes, so the wait below ends only when a
        // new song is current, and that song must be the tapped one.
        MediaItem playing = MusicPlayer.INSTANCE.getCurrentItem();
        waitFor(() -> MusicPlayer.INSTANCE.getCurrentItem() != playing);
        assertEquals(search.mFiles.get(1).getPath(), MusicPlayer.INSTANCE.getCurrentItem().getPath());
    }

    @Test
    public void deletingTheImageBeforeTheLastShowsTheLast() throws IOException {
        write(new File(root, "Pics/three.png"), "3");
        ArrayList<ImageItem> images = new ArrayList<>();
        for (String name : new String[]{"one.png", "two.png", "three.png"}) {
            images.add(image(new File(root, "Pics/" + name)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class)
                .putExtra("list", images).putExtra("pos", 1);
        DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        click(viewer, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once two.png is removed, index 1 holds three.png, so the pager shows the former last
        // image.
        assertEquals("three.png", ((ImageItem) viewer.mediaItems.get(viewer.viewPager.getCurrentItem())).getName());
    }

    @Test
    public void settingsPersistThemeAndSwitchesThatChangeHowFilesOpen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.switch_image_player);
        assertFalse(PermissionUtils.isImagePlayerEnabled(settings));
        click(settings, R.id.switch_new);
        // Turning switch_new off enables the other option at the same time.
        assertTrue(PermissionUtils.isComEnabled(settings) && !PermissionUtils.isNewEnabled(settings));
        click(settings, R.id.theme_pane);
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third entry in the theme list is stored as "Dark" under theme_cool in the theme_uvs
        // preferences.
        themes.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dark", settings.getSharedPreferences("theme_uvs", 0).getString("theme_cool", null));

        StorageActivity browser = open("Internal");
        tapRow(browser, "Pics");
        tapRow(browser, "one.png");
        // With the image player switched off earlier, tapping one.png hands the file to a system
        // chooser.
        assertEquals(Intent.ACTION_CHOOSER, started(browser).getAction());
    }
}
