/*
 * onStartCommand opens the server socket once and runs an accept loop on its own thread. Each
 * accepted socket goes through receive on that thread, so files arrive one after another. receive
 * saves the file, reports progress to the bound listener and closes the socket. onDestroy closes
 * the server socket, which ends the loop. Listener calls come from the accept thread, not the main
 * thread.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The receiving side of a transfer, bound by ReceiveFileActivity and started once the group has
 * formed. It accepts on port 1995, one file per connection as FileSendTask writes it: the
 * serialized FileInfo, then the file's bytes until the sender closes the socket. Each file is
 * saved under FileTransfer/Receive; one whose length or MD5 does not match is deleted and reported
 * with progress 0.
 */
public class WifiServerService extends Service {
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * volatile because it is set through the binder on one thread and read on the accept thread.
     */
    private volatile TransferListener transferListener;
    private ServerSocket serverSocket;

    public interface TransferListener {
        void onProgressChanged(FileInfo fileInfo, int progress);

        void onTransferFinished(File file, int progress);
    }

    public class ServiceBinder extends Binder {
        public WifiServerService getService() {
            return WifiServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setTransferListener(TransferListener listener) {
        this.transferListener = listener;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (serverSocket == null) {
            try {
                serverSocket = new ServerSocket();
                // Reuse is set before bind, so a restarted service can bind 1995 while an earlier
                // connection on that port is still closing.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(1995));
                final ServerSocket server = serverSocket;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the socket in onDestroy makes accept throw; this check then sees
                        // the socket closed and the thread ends.
                        while (!server.isClosed()) {
                            try {
                                receive(server.accept());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                // Set back to null so a later start tries to open the port again.
                serverSocket = null;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverSocket = null;
    }

    private void receive(Socket socket) {
        File file = null;
        int progress = 0;
        try {
            // The body follows the object on the raw stream, so it is read from `in`, not the
            // ObjectInputStream.
            InputStream in = socket.getInputStream();
            FileInfo fileInfo = (FileInfo) new ObjectInputStream(in).readObject();
            File folder = new File(Environment.getExternalStorageDirectory(), "FileTransfer/Receive");
            folder.mkdirs();
            file = new File(folder, fileInfo.getFileName());
            long received = 0;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16 * 1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    received += len;
                    TransferListener listener = transferListener;
                    // Skipped for a zero length, which would divide by zero. For example, 5 MB
                    // received of 20 MB gives 25.
                    if (listener != null && fileInfo.getFileLength() > 0) {
                        listener.onProgressChanged(fileInfo, (int) (received * 100 / fileInfo.getFileLength()));
                    }
                }
            }
            // Reading stops only when the sender closes. A short count therefore means a broken
            // connection, and a long one means more bytes than announced.
            if (received == fileInfo.getFileLength() && Md5Utils.computeMd5(file).equals(fileInfo.getMd5())) {
                progress = 100;
            } else {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A file that was opened but not completed is removed. An error before the header was
            // read leaves file null.
            if (file != null) {
                file.delete();
            }
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called once for every connection: file is null when the header failed, and progress is
        // 100 only for a checked file. The local copy makes the null check and the call see the
        // same listener.
        TransferListener listener = transferListener;
        if (listener != null) {
            listener.onTransferFinished(file, progress);
        }
    }
}
