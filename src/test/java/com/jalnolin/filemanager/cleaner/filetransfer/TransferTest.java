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
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileInfo;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MediaDbHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.WifiServerService;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.ReceiveFileActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SendFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Wi-Fi Direct transfer over loopback: this test plays the Wi-Fi Direct host's part. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private ServiceController<WifiServerService> server;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = Robolectric.buildService(WifiServerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WifiServerService.class), server.get().onBind(null));
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The broadcast the device sends when the group forms, with the connection info it reports. */
    private void groupFormed(Activity activity, boolean isOwner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = isOwner;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        WifiP2pManager manager = (WifiP2pManager) activity.getSystemService("wifip2p");
        shadowOf(manager).setConnectionInfo(ReflectionHelpers.getField(activity, "channel"), info);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent("android.net.wifi.p2p.CONNECTION_STATE_CHANGE").putExtra("networkInfo", networkInfo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReceiveFileActivity startReceiver() throws Exception {
        ReceiveFileActivity receiver = Robolectric.buildActivity(ReceiveFileActivity.class).setup().get();
        groupFormed(receiver, true);
        assertEquals(WifiServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        server.startCommand(0, 1);
        return receiver;
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File received(String name) {
        return new File(Environment.getExternalStorageDirectory(), "FileTransfer/Receive/" + name);
    }

    @Test
    public void sendAndReceiveOverLoopback() throws Exception {
        final ReceiveFileActivity receiver = startReceiver();
        final SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class).setup().get();
        groupFormed(sender, false);

        byte[] big = new byte[100_000];
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 31);
        File a = write("a.txt", "hello".getBytes());
        File b = write("b.bin", big);
        sender.findViewById(R.id.btn_chooseFile).performClick();
        Intent pick = shadowOf(sender).getNextStartedActivity();
        assertEquals(FileTransferSelectActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(sender).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()))));

        final RecyclerView list = receiver.findViewById(R.id.rv_receive_files);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && ((TextView) sender.findViewById(R.id.txt_files_status_message)).getText().toString().startsWith("Transferring Compl"));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(received("a.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(received("b.bin").toPath()));
        assertEquals(2, new MediaDbHelper(app).getAllFiles().getCount());

        // Each side opens a file by its type: a text file goes to the "Open with" chooser.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_view_file).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(receiver).getNextStartedActivity().getAction());
    }

    @Test
    public void failedConnectionStopsTheSender() throws Exception {
        SendFileActivity sender = Robolectric.buildActivity(SendFileActivity.class).setup().get();
        groupFormed(sender, false);
        File a = write("c.txt", "nobody listens".getBytes());
        sender.onActivityResult(100, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE", new ArrayList<>(Arrays.asList(a.getPath()))));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, new MediaDbHelper(app).getAllFiles().getCount());
    }

    @Test
    public void corruptTransferIsDropped() throws Exception {
        final ReceiveFileActivity receiver = startReceiver();
        File source = write("d.txt", "original".getBytes());
        FileInfo info = new FileInfo(source.getPath(), 8);
        info.setMd5("00000000000000000000000000000000");
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 1995)) {
            OutputStream out = socket.getOutputStream();
            new ObjectOutputStream(out).writeObject(info);
            out.write("original".getBytes());
        }
        waitFor(() -> "Transfer canceled!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(received("d.txt").exists());
        RecyclerView list = receiver.findViewById(R.id.rv_receive_files);
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
    }
}
