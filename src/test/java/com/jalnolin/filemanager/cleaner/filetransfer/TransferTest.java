/*
 * Runs the sender and receiver activities of the Wi-Fi Direct transfer in one Robolectric process,
 * with real sockets on the loopback address. setUp grants fine location, builds WifiServerService
 * and hands its binder to any bindService call for it. groupFormed then plays the platform's part
 * by sending the connection-change broadcast and setting the connection info. The transfer runs on
 * background threads, so waitFor alternates idling the main looper with real sleeps until a
 * condition holds. Sent files are written under external storage's DCIM and read back from
 * FileTransfer/Receive, MediaDbHelper holds one row per sent file, and FakeMediaStore answers
 * MediaStore queries.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;


import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileInfo;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MediaDbHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PeerEventListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.WifiServerService;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HistoryActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.ReceiveFileActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SendFileActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.VideoPlayerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileEntry;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Wi-Fi Direct transfer over loopback: this test plays the Wi-Fi Direct host's part. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per test. Its binder answers every bindService for WifiServerService, and
     * tearDown destroys it after each test.
     */
    private ServiceController<WifiServerService> server;

    @Before
    public void setUp() {
        // Granted before any activity is built, so permission checks made during setup already see
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = Robolectric.buildService(WifiServerService.class).create();
        // onBind(null) is called once, and Robolectric returns this binder for every bindService
        // to that component, so activities reach the same service instance the test starts and
        // destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiServerService.class), server.get().onBind(null));
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idle plus a 20 ms sleep, about 10 s in all; if the condition is
        // still false after that, the final assert fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Idling runs what background threads posted to the main looper, such as adapter
            // updates and toasts.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The broadcast the device sends when the group forms, with the connection info it reports. */
    private void groupFormed(Activity activity, boolean isOwner) throws Exception {
        // groupOwnerAddress is loopback, so a client connects to a server in this same process.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = isOwner;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        WifiP2pManager manager = (WifiP2pManager) activity.getSystemService("wifip2p");
        // The info is tied to the activity's own channel, read by reflection from the field
        // wifiChannel in SendFileActivity and channel otherwise, so a connection-info request on
        // that channel returns it.
        shadowOf(manager).setConnectionInfo(ReflectionHelpers.getField(activity, activity instanceof SendFileActivity ? "wifiChannel" : "channel"), info);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED);
        // A connected NetworkInfo rides under the networkInfo extra; the idle that follows runs
        // the activity's receiver and whatever it posts.
        activity.sendBroadcast(new Intent("android.net.wifi.p2p.CONNECTION_STATE_CHANGE").putExtra("networkInfo", networkInfo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReceiveFileActivity startReceiver() throws Exception {
        ReceiveFileActivity receiver = Robolectric.buildActivity(ReceiveFileActivity.class).setup().get();
        // The receiver is the group owner, and forming the group makes it start WifiServerService.
        groupFormed(receiver, true);
        assertEquals(WifiServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records the start, so onStartCommand is run by hand, with start id 1.
        server.startCommand(0, 1);
        return receiver;
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // mkdirs because DCIM may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File received(String name) {
        // The folder where the receiving side saves incoming files.
        return new File(Environment.getExternalStorageDirectory(), "FileTransfer/Receive/" + name);
    }

    @Test
    public void hubOpensSendReceiveAndHistory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_connection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // cards[i] and screens[i] pair each hub card with the activity it must start.
        int[] cards = {R.id.card_send, R.id.card_receive, R.id.card_history};
        Class<?>[] screens = {SendFileActivity.class, ReceiveFileActivity.class, HistoryActivity.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sendAndReceiveOverLoopback() throws Exception {
        final ReceiveFileActivity receiver = startReceiver();
        final SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class).setup().get();
        groupFormed(sender, false);

        byte[] big = new byte[100_000];
        // The cast keeps the low 8 bits, so the bytes vary: i = 9 gives 279, stored as 23.
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 31);
        File a = write("a.txt", "hello".getBytes());
        File b = write("b.bin", big);
        sender.findViewById(R.id.btn_chooseFile).performClick();
        // Choosing files starts the picker for a result, and receiveResult returns both paths
        // under the extra key the sender reads.
        Intent pick = shadowOf(sender).getNextStartedActivity();
        assertEquals(FileTransferSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(sender).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()))));

        final RecyclerView list = receiver.findViewById(R.id.rv_receive_files);
        // Done once the receiver lists both files and the sender's status text shows the transfer
        // completed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && ((TextView) sender.findViewById(R.id.txt_files_status_message)).getText().toString().startsWith("Transferring Compl"));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(received("a.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(received("b.bin").toPath()));
        // One MediaDbHelper row per sent file, so 2 files give 2 rows.
        assertEquals(2, new MediaDbHelper(app).getAllFiles().getCount());

        // Each side opens a file by its type: a text file goes to the "Open with" chooser.
        row(list, 1).findViewById(R.id.tv_view_file).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(receiver).getNextStartedActivity().getAction());
        row(sender.findViewById(R.id.rv_receive_files), 0).findViewById(R.id.tv_view_file).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(sender).getNextStartedActivity().getAction());
    }

    @Test
    public void failedConnectionStopsTheSender() throws Exception {
        SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class).setup().get();
        groupFormed(sender, false);
        File a = write("c.txt", "nobody listens".getBytes());
        // onActivityResult is called directly, skipping the picker; these tests all pass request
        // code 100.
        sender.onActivityResult(100, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", new ArrayList<>(Arrays.asList(a.getPath()))));
        // A fixed 50 rounds, about 1 s, for the failed attempt to run its course, since there is
        // no state to poll.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The file is recorded once even though nothing received it.
        assertEquals(1, new MediaDbHelper(app).getAllFiles().getCount());
    }

    @Test
    public void filesGivenToTheSenderGoOnceTheGroupForms() throws Exception {
        ReceiveFileActivity receiver = startReceiver();
        File a = write("g.txt", "given".getBytes());
        // The paths come in the starting intent, so the sender holds them before the group forms
        // and sends them once it does.
        Intent start = new Intent(app, SendFileActivity.class)
                .putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", new ArrayList<>(Arrays.asList(a.getPath())));
        SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class, start).setup().get();
        groupFormed(sender, false);
        RecyclerView list = receiver.findViewById(R.id.rv_receive_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && ((TextView) sender.findViewById(R.id.txt_files_status_message)).getText().toString().startsWith("Transferring Compl"));
        assertArrayEquals("given".getBytes(), Files.readAllBytes(received("g.txt").toPath()));
    }

    @Test
    public void aDroppedSendIsRetriedAFewTimesAndRecordedOnce() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // The test binds port 1995 on loopback itself, in the receiver's place; it is the port the
        // service listens on, as corruptTransferIsDropped shows.
        ServerSocket host = new ServerSocket(1995, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = host.accept(); // the receiver drops each transfer once it starts
                    // Reading one byte waits until the sender has started writing before the try
                    // is counted.
                    socket.getInputStream().read();
                    tries.incrementAndGet();
                    // Linger 0 makes close send a reset, so the sender sees the connection broken
                    // while it is still writing rather than an orderly end.
                    socket.setSoLinger(true, 0);
                    socket.close();
                }
            } catch (Exception closed) {
            }
        }).start();
        SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class).setup().get();
        groupFormed(sender, false);
        // 8,000,000 bytes, far more than the single byte read, so the sender is still writing when
        // the socket resets.
        File big = write("h.bin", new byte[8_000_000]);
        sender.onActivityResult(100, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", new ArrayList<>(Arrays.asList(big.getPath()))));
        // Four tries are awaited, then about 1 s more must bring no fifth.
        waitFor(() -> tries.get() >= 4);
        for (int i = 0; i < 50; i++) { // time for a fifth try
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Closing the server socket makes accept throw, which ends the thread through the empty
        // catch.
        host.close();
        assertEquals(4, tries.get());
        // Four tries still leave a single database row.
        assertEquals(1, new MediaDbHelper(app).getAllFiles().getCount());
    }

    @Test
    public void aFailedOrEndedConnectionLetsAPeerBeTappedAgain() throws Exception {
        SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class).setup().get();
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = "02:00:00:00:00:01";
        // The peer listener is read by reflection so the test can hand it a peer list as discovery
        // would.
        PeerEventListener peers = ReflectionHelpers.getField(sender, "peerListener");
        RecyclerView list = sender.findViewById(R.id.rv_deviceList);
        // The failure applies only to the next P2P action, so later connect calls succeed.
        shadowOf((WifiP2pManager) sender.getSystemService("wifip2p")).setNextActionFailure(WifiP2pManager.BUSY);
        // The second round shows that once the peer ends the connection, the same row can be
        // tapped and connected again.
        for (int i = 0; i < 2; i++) {
            peers.onPeersChanged(Arrays.asList(peer));
            row(list, 0).performClick(); // in the first round, this request fails
            shadowOf(Looper.getMainLooper()).idle();
            row(list, 0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            sender.onBackPressed(); // connected: asks before leaving
            assertFalse(sender.isFinishing());
            groupFormed(sender, false);
            // A connection change without a networkInfo extra ends the connection, and the next
            // round starts from that state.
            sender.sendBroadcast(new Intent("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")); // the peer ends it
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void receivedMediaOpenAtTheTappedItem() throws Exception {
        ReceiveFileActivity receiver = startReceiver();
        SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class).setup().get();
        groupFormed(sender, false);
        ArrayList<String> paths = new ArrayList<>();
        // Each file holds its own name as content, so the three files differ.
        for (String name : new String[]{"a.mp3", "b.mp3", "v.mp4"}) paths.add(write(name, name.getBytes()).getPath());
        sender.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", paths));
        RecyclerView list = receiver.findViewById(R.id.rv_receive_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Newest first: v.mp4, b.mp3, a.mp3. b.mp3 is in no store and unreadable, so it is skipped.
        FakeMediaStore.ROWS.clear();
        FakeMediaStore.OPENED.clear();
        // Registers FakeMediaStore under the media authority, so the app's MediaStore queries
        // reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Rows go in after the transfer: the received v.mp4, the sender's own v.mp4 at
        // paths.get(2), and the received a.mp3. Canonical paths are used so a _data lookup
        // compares equal.
        for (String path : new String[]{received("v.mp4").getPath(), paths.get(2), received("a.mp3").getPath()}) {
            // The kind comes from the path's last character: paths ending in 3 are audio, the rest
            // video.
            FakeMediaStore.ROWS.add(new Object[]{path.endsWith("3") ? "audio" : "video", 0, new File(path).getCanonicalPath()});
        }
        // Round 0 opens the receiver's row 0 (v.mp4), round 1 the sender's row 2 (its v.mp4), and
        // round 2 the receiver's row 2 (a.mp3). The first two must start VideoPlayerActivity and
        // the last MusicViewActivity.
        Activity[] screens = {receiver, sender, receiver};
        RecyclerView[] rows = {list, sender.findViewById(R.id.rv_receive_files), list};
        for (int i = 0; i < 3; i++) {
            row(rows[i], i == 0 ? 0 : 2).findViewById(R.id.tv_view_file).performClick();
            Activity screen = screens[i];
            // Waits instead of asserting at once, because the start may follow background work.
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals((i < 2 ? VideoPlayerActivity.class : MusicViewActivity.class).getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // The player's current item is the tapped a.mp3, by canonical path.
        assertEquals(received("a.mp3").getCanonicalPath(), MusicPlayer.INSTANCE.getCurrentItem().getPath());
        // Every cursor FakeMediaStore handed out must have been closed by the app.
        for (Cursor cursor : FakeMediaStore.OPENED) assertTrue(cursor.isClosed());
    }

    @Test
    public void corruptTransferIsDropped() throws Exception {
        final ReceiveFileActivity receiver = startReceiver();
        File source = write("d.txt", "original".getBytes());
        // The header announces 8 bytes, the length of "original", which is written right after it.
        FileInfo info = new FileInfo(source.getPath(), 8);
        // The receiver checks the content against this stated MD5; the assertions below expect a
        // mismatch and a dropped file.
        info.setMd5("00000000000000000000000000000000");
        // The raw protocol, written by hand on the receiver's port: a serialized FileInfo followed
        // by the file's bytes.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 1995)) {
            OutputStream out = socket.getOutputStream();
            new ObjectOutputStream(out).writeObject(info);
            out.write("original".getBytes());
        }
        waitFor(() -> "Transfer canceled!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(received("d.txt").exists());
        RecyclerView list = receiver.findViewById(R.id.rv_receive_files);
        // Both a missing adapter and an empty one count as nothing listed.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
    }

    /** The device's media store: a few rows of each kind, filtered by kind as MediaStore does. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so the instance setupContentProvider creates reads what the test put in, and
         * each test must clear it before use.
         */
        static final List<Object[]> ROWS = new ArrayList<>(); // kind, media_type, path
        /**
         * Every cursor query returned, kept so tests can check that each one was closed.
         */
        static final List<Cursor> OPENED = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // In a MediaStore URI such as external/video/media, segment 1 names the table: video,
            // audio, images or file.
            String kind = uri.getPathSegments().get(1);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                // The file table returns every row when there is no selection, or only rows whose
                // media_type equals the selection. The other tables return rows of their kind,
                // narrowed to the exact path in args[0] for a "_data = ?" lookup. For example,
                // "media_type=3" on file returns only the video row in the picker test.
                if (kind.equals("file") ? selection == null || selection.equals("media_type=" + row[1])
                        : kind.equals(row[0]) && (!"_data = ?".equals(selection) || args[0].equals(row[2]))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String column = projection[i];
                        // _data and media_type come from the row. title, album, artist, mime_type
                        // and any column ending in name get the file name, and every other column
                        // gets 7.
                        values[i] = column.equals("_data") ? row[2] : column.equals("media_type") ? row[1]
                                : column.matches("title|album|artist|.*name|mime_type") ? new File((String) row[2]).getName() : 7;
                    }
                    cursor.addRow(values);
                }
            }
            // Recorded before it is returned, so an unclosed cursor fails the check that follows.
            OPENED.add(cursor);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickerReturnsOnePathFromEachTab() throws Exception {
        FakeMediaStore.ROWS.clear();
        // One row per table; z.zip has the kind none, so only the unfiltered file table returns
        // it, with media_type 0.
        FakeMediaStore.ROWS.addAll(Arrays.asList(new Object[]{"video", 3, "/sdcard/Movies/v.mp4"},
                new Object[]{"images", 1, "/sdcard/DCIM/p.jpg"}, new Object[]{"audio", 2, "/sdcard/Music/s.mp3"},
                new Object[]{"none", 0, "/sdcard/Download/z.zip"}));
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Installs a package with a launcher activity so the apps tab lists it and returns its
        // publicSourceDir.
        ApplicationInfo game = new ApplicationInfo();
        game.packageName = "com.example.game";
        game.publicSourceDir = "/data/app/game.apk";
        PackageInfo gamePackage = new PackageInfo();
        gamePackage.packageName = game.packageName;
        gamePackage.applicationInfo = game;
        shadowOf(app.getPackageManager()).installPackage(gamePackage);
        ComponentName launcher = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        FileTransferSelectActivity picker = Robolectric.buildActivity(FileTransferSelectActivity.class).setup().get();
        ViewPager2 pager = picker.findViewById(R.id.pager);
        // lists[tab] is the RecyclerView id inside each tab's fragment, and wanted[tab] is the
        // path that tab must add.
        int[] lists = {R.id.all_video, R.id.all_image, R.id.all_song, R.id.all_video, R.id.Install_App};
        String[] wanted = {"/sdcard/Movies/v.mp4", "/sdcard/DCIM/p.jpg", "/sdcard/Music/s.mp3", "/sdcard/Download/z.zip", "/data/app/game.apk"};
        for (int tab = 0; tab < 5; tab++) {
            pager.setCurrentItem(tab, false);
            // ViewPager2's FragmentStateAdapter tags each page fragment f followed by its item id,
            // which here is the position.
            final String tag = "f" + tab;
            final int list = lists[tab];
            waitFor(() -> {
                Fragment page = picker.getSupportFragmentManager().findFragmentByTag(tag);
                return page != null && page.getView() != null && ((RecyclerView) page.getView().findViewById(list)).getAdapter() != null;
            });
            Fragment page = picker.getSupportFragmentManager().findFragmentByTag(tag);
            RecyclerView rows = page.getView().findViewById(list);
            // Clicks rows in turn until the wanted path is selected, clicking the previous row
            // again first to deselect it, so exactly one path per tab stays selected.
            for (int i = 0; !picker.selectedFiles.contains(wanted[tab]); i++) {
                if (i > 0) row(rows, i - 1).performClick();
                row(rows, i).performClick();
            }
        }
        picker.findViewById(R.id.txt_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result lists the paths in tab order, one per tab.
        assertEquals(Arrays.asList(wanted), shadowOf(picker).getResultIntent().getStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE"));

        // A video folder emptied since it was listed opens as an empty list.
        View videos = picker.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        // Removing the video row after the folders were listed leaves that folder's query with no
        // rows.
        FakeMediaStore.ROWS.remove(0);
        row(videos.findViewById(R.id.folder_list), 0).performClick();
        assertEquals(0, ((RecyclerView) videos.findViewById(R.id.Video_list)).getAdapter().getItemCount());
    }

    @Test
    public void pickerLeftBeforeItsListsLoad() {
        FakeMediaStore.ROWS.clear();
        FakeMediaStore.ROWS.addAll(Arrays.asList(new Object[]{"video", 3, "/sdcard/Movies/v.mp4"},
                new Object[]{"images", 1, "/sdcard/DCIM/p.jpg"}, new Object[]{"audio", 2, "/sdcard/Music/s.mp3"}));
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected in loads instead of running, so the test decides whether it
        // runs before or after destroy.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The lists' loads run before the user leaves, or after.
        for (boolean loadFirst : new boolean[]{true, false}) {
            ActivityController<FileTransferSelectActivity> picker = Robolectric.buildActivity(FileTransferSelectActivity.class).setup();
            ((ViewPager2) picker.get().findViewById(R.id.pager)).setCurrentItem(4, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Five loads are queued, matching the five tabs.
            assertEquals(5, loads.size());
            if (loadFirst) loads.forEach(Runnable::run);
            // In both orders, loads finishing before or after destroy must throw nothing.
            picker.pause().stop().destroy();
            if (!loadFirst) loads.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            // Cleared so the second round counts its own five.
            loads.clear();
        }
    }

    @Test
    public void historyListsSentAndReceivedFilesAndDeletes() throws Exception {
        File sent = write("e.txt", "sent".getBytes());
        // e.txt is recorded as sent, while f.txt is only written into the receive folder, yet the
        // received page lists it.
        new MediaDbHelper(app).addFile(sent);
        File got = received("f.txt");
        got.getParentFile().mkdirs();
        Files.write(got.toPath(), "got".getBytes());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ViewPager pager = history.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());

        Fragment sentPage = history.getSupportFragmentManager().getFragments().get(0);
        RecyclerView sentRows = sentPage.getView().findViewById(R.id.rv_send_history);
        assertEquals(1, sentRows.getAdapter().getItemCount());
        swipeAndConfirm(sentPage, "swipeCallback", sentRows);
        // Deleting a sent entry removes its database row and leaves the file on disk.
        assertEquals(0, new MediaDbHelper(app).getAllFiles().getCount());
        assertTrue(sent.exists());

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment receivedPage = history.getSupportFragmentManager().getFragments().get(1);
        RecyclerView receivedRows = receivedPage.getView().findViewById(R.id.rv_receive_history);
        row(receivedRows, 0).findViewById(R.id.tv_view_file).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(history).getNextStartedActivity().getAction());
        swipeAndConfirm(receivedPage, "itemTouchCallback", receivedRows);
        // Deleting a received entry removes the file itself.
        assertFalse(got.exists());
    }

    @Test
    public void historyOpensMediaByItsStoreRowsAndClosesTheCursors() throws Exception {
        // AsyncTask work runs at once on the calling thread, so store lookups finish within each
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FakeMediaStore.ROWS.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        for (String name : new String[]{"a.mp3", "b.mp3", "v.mp4"}) {
            File sent = write(name, new byte[1]);
            new MediaDbHelper(app).addFile(sent);
            received(name).getParentFile().mkdirs();
            Files.write(received(name).toPath(), new byte[1]);
            if (!name.equals("a.mp3")) { // a.mp3 is in no store and unreadable, so it is skipped
                String kind = name.endsWith("3") ? "audio" : "video";
                // Both the sent and received copies get store rows under their canonical paths.
                FakeMediaStore.ROWS.add(new Object[]{kind, 0, sent.getCanonicalPath()});
                FakeMediaStore.ROWS.add(new Object[]{kind, 0, received(name).getCanonicalPath()});
            }
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        String[] lists = {"fileItems", "fileList"};
        int[] rowLists = {R.id.rv_send_history, R.id.rv_receive_history};
        for (int page = 0; page < 2; page++) {
            Fragment fragment = history.getSupportFragmentManager().getFragments().get(page);
            // The fragment's own list, read by reflection, gives each name's position, so the
            // tapped row matches whatever order the page uses.
            List<FileEntry> files = ReflectionHelpers.getField(fragment, lists[page]);
            for (String name : new String[]{"b.mp3", "v.mp4"}) {
                int i = 0;
                while (!files.get(i).getName().equals(name)) i++;
                row(fragment.getView().findViewById(rowLists[page]), i).findViewById(R.id.tv_view_file).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Class<?> viewer = name.endsWith("3") ? MusicViewActivity.class : VideoPlayerActivity.class;
                assertEquals(viewer.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
                if (name.endsWith("3")) {
                    // For audio, the player's current item must be the tapped file, by canonical
                    // path.
                    assertEquals(new File(files.get(i).getPath()).getCanonicalPath(), MusicPlayer.INSTANCE.getCurrentItem().getPath());
                }
            }
        }
        for (Cursor cursor : FakeMediaStore.OPENED) assertTrue(cursor.isClosed());
    }

    private static View row(RecyclerView rows, int position) {
        // Measures and lays out at 1000 by 2000 so view holders exist;
        // findViewHolderForAdapterPosition gives null for a position not laid out, so position
        // must fall within that area.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void swipeAndConfirm(Fragment page, String callback, RecyclerView rows) {
        row(rows, 0);
        // The fragment's swipe callback is read by reflection and called as a left swipe, which
        // opens a confirm dialog; its positive button confirms the delete, and the idle runs what
        // follows.
        ItemTouchHelper.SimpleCallback swipe = ReflectionHelpers.getField(page, callback);
        swipe.onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
