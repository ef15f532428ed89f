/*
 * Drives the home screen's media, document and APK entries end to end under Robolectric. Each test
 * puts files on external storage and rows in an in-memory MediaStore provider registered under the
 * "media" authority, then opens an entry from HomeActivity. It waits on the main looper for a
 * page's list adapter, then taps rows and checks the started intents, the list sizes and the files
 * on disk. AsyncTasks run inline by default, so loads finish on the thread that starts them; one
 * test swaps in a queue and runs them by hand. The helpers use the application context and depend
 * on the provider that setUp registers.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileDeletedEvent;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.RxBus;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.SortDialog;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.ApkActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DataCollectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DisplayImageActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DocumentActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.VideoPlayerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ApkFilesFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ApkManagerFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.DocumentFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.MediaBucketFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.MediaFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.PptFilesFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Media categories (job 10), documents (job 12) and the APK manager (job 13), with the test's own
 * MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseCategoriesTest {

    /** MediaStore for the tests: one table of files; the audio, video and image URIs see their media type. */
    public static class TestMediaStore extends ContentProvider {
        /**
         * Opened in onCreate, and kept for as long as this provider instance lives.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite open an in-memory database, so the provider set up for each
            // test starts empty.
            db = SQLiteDatabase.create(null);
            // One table serves every media kind. Unless an insert sets them, the defaults give
            // each row a size of 3 bytes, a duration of 60000 ms, and 0 for the width, height,
            // track, year, album id and artist id.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT,"
                    + " mime_type TEXT, media_type INTEGER, is_music INTEGER, _size INTEGER DEFAULT 3, date_added INTEGER,"
                    + " date_modified INTEGER, datetaken INTEGER, duration INTEGER DEFAULT 60000, width INTEGER DEFAULT 0,"
                    + " height INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT, track INTEGER DEFAULT 0,"
                    + " year INTEGER DEFAULT 0, album_id INTEGER DEFAULT 0, album TEXT, artist_id INTEGER DEFAULT 0, artist TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // Audio URIs map to media_type 2, video to 3 and images to 1, while Files URIs match
            // none of them and see every row. For example, /external/audio/media with the
            // selection "is_music=1" is turned into "media_type=2 AND (is_music=1)".
            String type = path.contains("/audio/") ? "2" : path.contains("/video/") ? "3" : path.contains("/images/") ? "1" : null;
            // The caller's selection goes in parentheses so that an OR inside it cannot get past
            // the type filter.
            if (type != null) selection = "media_type=" + type + (selection == null ? "" : " AND (" + selection + ")");
            // Selection arguments are passed through unchanged, because the type filter adds no
            // placeholders.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI that was given, so the result looks like the
            // caller's URI plus "/7".
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is ever reported for any URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update always report 0 rows, so the table keeps every row a test
            // inserted, and deletions can only be checked on disk or in the lists.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The helpers use this to reach the content resolver and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered before each test, so the app's queries and inserts on the "media" authority
        // reach a new TestMediaStore.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(TestMediaStore.class));
        // Runs every AsyncTask's background work at once on the thread that submits it; results
        // posted to the main looper still wait for an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A file on external storage, listed in MediaStore with the given media type (0 plain file). */
    private File addFile(int mediaType, String folder, String name, long modified) throws Exception {
        // The folder becomes both the parent directory under external storage and the bucket name.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // Three bytes are written, which matches the _size column's default of 3.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", name);
        values.put("title_key", name);
        values.put("media_type", mediaType);
        // Only audio rows are flagged as music.
        values.put("is_music", mediaType == 2 ? 1 : 0);
        values.put("date_modified", modified);
        values.put("date_added", modified);
        // datetaken is in milliseconds while the other two dates are in seconds, so a modified
        // value of 100 gives a datetaken of 100000.
        values.put("datetaken", modified * 1000);
        // The bucket id comes from the folder name's hashCode, so files in the same folder share
        // one bucket.
        values.put("bucket_id", String.valueOf(folder.hashCode()));
        values.put("bucket_display_name", folder);
        // Inserted through the resolver, so the row lands in the TestMediaStore registered in
        // setUp.
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /** Runs the main looper until the page's list has an adapter (the loaders use threads). */
    private static RecyclerView list(View page) throws InterruptedException {
        RecyclerView recycler = page.findViewById(R.id.recycler_view);
        // Polls up to 1000 times, 10 ms apart (about ten seconds), and drains the main looper each
        // time so results posted by the loader threads are delivered.
        for (int i = 0; i < 1000 && recycler.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if no adapter arrived within the polling window.
        assertNotNull(recycler.getAdapter());
        // An explicit measure and layout at 1080 by 1920 makes the RecyclerView bind view holders,
        // which findViewHolderForAdapterPosition needs; rows below that height have no holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    /** Shows the pager's page at position, a fragment of the given class. */
    private static View page(FragmentActivity activity, int position, Class<?> type) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Idling lets the pager attach the fragment for the page it has just selected.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The class must match exactly, subclasses do not count, and the first matching
            // fragment wins.
            if (fragment.getClass() == type) return fragment.requireView();
        }
        throw new AssertionError("no page " + type);
    }

    private static void tap(RecyclerView recycler, int position) {
        // A row that was not laid out has no holder, and this line then throws a
        // NullPointerException.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs whatever the click posted, such as starting a screen or opening a folder.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the home page's entry and the screen that it starts. */
    private static <T extends Activity> T fromHome(int entry, Class<T> type) {
        // Returns only the started screen, for tests that do not need to drive its lifecycle.
        return startFromHome(entry, type).get();
    }

    private static <T extends Activity> ActivityController<T> startFromHome(int entry, Class<T> type) {
        // Each call builds and sets up a new HomeActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(entry).performClick();
        // Robolectric records the intent the click started instead of launching it, and this reads
        // the recorded intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Confirms the entry starts the expected screen before that screen is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The recorded intent is replayed so the screen gets the same extras the home page put in
        // it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void mediaCategoriesListFoldersAndOpenTheirItems() throws Exception {
        // MediaStore dates are in seconds, so the milliseconds are divided down.
        long now = System.currentTimeMillis() / 1000;
        addFile(2, "Music", "a_song.mp3", now);
        addFile(2, "Ringtones 2020", "b_ring.mp3", now - 10);
        addFile(3, "Movies", "clip.mp4", now);
        addFile(1, "DCIM", "photo1.jpg", now);
        // photo2 is kept so its deletion can be posted later.
        File photo2 = addFile(1, "DCIM", "photo2.jpg", now - 5);

        DataCollectActivity audio = fromHome(R.id.home_audio, DataCollectActivity.class);
        RecyclerView songs = list(page(audio, 0, MediaFragment.class));
        // Only the two audio files are listed; the video and image rows must not appear.
        assertEquals(2, songs.getAdapter().getItemCount());
        tap(songs, 0);
        // Tapping a song starts the music screen.
        assertEquals(MusicViewActivity.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());
        RecyclerView folders = list(page(audio, 1, MediaBucketFragment.class));
        // There is one row per bucket: Music and Ringtones 2020.
        assertEquals(2, folders.getAdapter().getItemCount());
        TextView folderName = folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name);
        // A folder name with a space and digits shows exactly as it was stored.
        assertEquals("Ringtones 2020", folderName.getText().toString());
        tap(folders, 1);
        // Opening a folder shows its songs in frame_views over the pager and gives the toolbar the
        // folder's name as its title.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.frame_views).getVisibility());
        assertEquals("Ringtones 2020", audio.getToolbar().getTitle().toString());
        // The folder's fragment is found by its container id, not through the pager.
        RecyclerView folderSongs = list(audio.getSupportFragmentManager().findFragmentById(R.id.frame_views).requireView());
        // b_ring.mp3 is the only song in that folder.
        assertEquals(1, folderSongs.getAdapter().getItemCount());

        DataCollectActivity video = fromHome(R.id.home_video, DataCollectActivity.class);
        tap(list(page(video, 0, MediaFragment.class)), 0);
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives its list as a single string extra that must name the tapped clip.
        assertTrue(player.getStringExtra("video_list").contains("clip.mp4"));

        DataCollectActivity image = fromHome(R.id.home_image, DataCollectActivity.class);
        RecyclerView images = list(page(image, 0, MediaFragment.class));
        assertEquals(3, images.getAdapter().getItemCount()); // "Today" and two images
        // Adapter position 2 is the second image. The viewer gets that image's index without the
        // header, which is 1.
        tap(images, 2);
        Intent viewer = shadowOf(image).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("pos", -1));
        // The deletion is posted on the bus and the count is checked with no looper idle, so the
        // open list must drop the photo during the post itself.
        RxBus.getInstance().post(new FileDeletedEvent(new ArrayList<>(Arrays.asList(photo2.getPath()))));
        assertEquals(2, images.getAdapter().getItemCount());
        // DCIM still holds photo1, so one folder remains.
        assertEquals(1, list(page(image, 1, MediaBucketFragment.class)).getAdapter().getItemCount());
    }

    @Test
    public void leftCategoriesNeitherLoadNorFollowDeletions() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        File photo = addFile(1, "DCIM", "photo.jpg", now);
        addFile(3, "Movies", "clip.mp4", now);
        // The controller is kept so the test can end the screen's lifecycle itself.
        ActivityController<DataCollectActivity> image = startFromHome(R.id.home_image, DataCollectActivity.class);
        RecyclerView images = list(page(image.get(), 0, MediaFragment.class));
        // Once destroyed, the screen must ignore deletion events, so the photo stays in its list.
        image.pause().stop().destroy();
        RxBus.getInstance().post(new FileDeletedEvent(new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertEquals(2, images.getAdapter().getItemCount()); // "Today" and the photo

        // The user leaves before the list's load ends.
        ArrayList<Runnable> loads = new ArrayList<>();
        // Loads are now queued instead of run, so the test chooses when their background work
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        for (int entry : new int[]{R.id.home_image, R.id.home_video}) {
            ActivityController<DataCollectActivity> category = startFromHome(entry, DataCollectActivity.class);
            // Runs the queued background work while the screen is still alive; the results are
            // posted to the main looper and wait there.
            loads.forEach(Runnable::run);
            // Cleared so that the next category runs only its own loads.
            loads.clear();
            category.pause().stop().destroy();
            // Only now are the results delivered, to a screen that is already destroyed. No
            // assertion follows: the test passes if nothing throws.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void documentListsOpenSortDeleteAndCompressTheirFiles() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Media type 0 marks these as plain files. readme.txt ends up in neither the PDF tab (2
        // files) nor the PowerPoint tab (1 file).
        addFile(0, "Documents", "b_report.pdf", now);
        // Kept so it can be checked on disk after the delete; it is 100 seconds older than the
        // other files.
        File older = addFile(0, "Documents", "a_notes.pdf", now - 100);
        addFile(0, "Documents", "talk.pptx", now);
        addFile(0, "Documents", "readme.txt", now);

        DocumentActivity documents = fromHome(R.id.home_documents, DocumentActivity.class);
        RecyclerView pdfs = list(page(documents, 0, DocumentFragment.class));
        assertEquals(2, pdfs.getAdapter().getItemCount());
        assertEquals(1, list(page(documents, 1, PptFilesFragment.class)).getAdapter().getItemCount());
        // The list is looked up again after returning to the first tab instead of reusing the
        // earlier reference.
        pdfs = list(page(documents, 0, DocumentFragment.class));
        // In the default order, a_notes.pdf comes first.
        assertEquals("a_notes.pdf", ((TextView) pdfs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_name)).getText().toString());
        tap(pdfs, 0);
        // The file opens through a chooser that wraps an ACTION_VIEW intent.
        Intent chooser = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Sort: name Z to A puts the report first.
        Toolbar toolbar = documents.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        // Idling lets the menu action show the sort dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The sort dialog is found by its fragment tag, "sort".
        SortDialog sort = (SortDialog) documents.getSupportFragmentManager().findFragmentByTag("sort");
        ((RadioButton) sort.requireView().findViewById(R.id.sort_by_desc)).setChecked(true);
        // Confirming the dialog re-sorts the list.
        sort.requireView().findViewById(R.id.btn_done).performClick();
        pdfs = list(page(documents, 0, DocumentFragment.class));
        assertEquals("b_report.pdf", ((TextView) pdfs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_name)).getText().toString());

        // Select the notes, then delete them.
        toolbar.getMenu().performIdentifierAction(R.id.menu_select, 0);
        // In selection mode after the descending sort, position 1 is a_notes.pdf.
        tap(pdfs, 1);
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // Deletion runs off the main thread, so the file is polled for up to about ten seconds
        // before the looper delivers the list update.
        for (int i = 0; i < 1000 && older.exists(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        // Only b_report.pdf remains.
        assertEquals(1, pdfs.getAdapter().getItemCount());

        // Select the report and compress it: an empty name is refused, then "docs" is taken.
        toolbar.getMenu().performIdentifierAction(R.id.menu_select, 0);
        tap(pdfs, 0);
        // An empty name shows the zip_validation toast and leaves the dialog open.
        AlertDialog dialog = compressDialog(toolbar, "");
        assertEquals(context.getString(R.string.zip_validation), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("docs");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The archive is expected at external storage, then the app name, then the compress
        // folder, named after the typed text plus .zip.
        File zip = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/" + context.getString(R.string.compress_file) + "/docs.zip");
        // Compression finishes in the background, so the success toast is awaited for up to about
        // ten seconds.
        for (int i = 0; i < 1000 && !"Compress file successfully".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(zip.exists());
        // A second archive with the same name is refused, and its dialog stays open.
        assertTrue(compressDialog(toolbar, "docs").isShowing());
        assertEquals("File name already use", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the documents' compress dialog and confirms the name. */
    private static AlertDialog compressDialog(Toolbar toolbar, String name) {
        // Each call starts from the menu, so the files have to be selected before it is called.
        toolbar.getMenu().performIdentifierAction(R.id.menu_compress, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        // The positive button is clicked after the text is set, so the name is read on confirm.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the toast or the dialog change that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void apkManagerListsInstalledAppsAndApkFiles() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // One path serves as both the public and the private source directory.
        game.applicationInfo.publicSourceDir = game.applicationInfo.sourceDir = "/data/app/com.example.game/base.apk";
        shadowOf(context.getPackageManager()).installPackage(game);
        // Parsing the APK at that path returns the same PackageInfo as the installed package.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(game.applicationInfo.publicSourceDir, game);
        ComponentName launcher = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The app gets a launcher activity with the MAIN action and the LAUNCHER category.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // One APK file on storage, for the files tab.
        File apk = addFile(0, "Download", "tool.apk", System.currentTimeMillis() / 1000);

        ApkActivity apks = fromHome(R.id.home_apk, ApkActivity.class);
        RecyclerView installed = list(page(apks, 0, ApkManagerFragment.class));
        int position = -1;
        for (int i = 0; i < installed.getAdapter().getItemCount(); i++) {
            TextView name = installed.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            // The list may hold other installed packages, so the row is found by its name. The
            // last match wins, and position stays -1 if nothing matches, which makes tap throw.
            if (name.getText().toString().contains("game")) position = i;
        }
        tap(installed, position);
        Intent appInfo = shadowOf(apks).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", appInfo.getAction());
        // Tapping an installed app opens the system details page for its package URI.
        assertEquals("package:com.example.game", appInfo.getDataString());

        RecyclerView files = list(page(apks, 1, ApkFilesFragment.class));
        // tool.apk is the only APK file on storage.
        assertEquals(1, files.getAdapter().getItemCount());
        tap(files, 0);
        Intent install = shadowOf(apks).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // Tapping the file starts an install intent whose data ends with the file's name.
        assertTrue(install.getData().toString().endsWith(apk.getName()));
    }
}
