/*
 * Sends one file to a receiver over TCP on a background thread. doInBackground computes the file's
 * MD5 into the FileInfo and connects to the host given as the first parameter on port 1995. It
 * writes the FileInfo as a serialized object, then streams the raw file bytes over the same socket
 * and publishes a percentage after each block. onProgressUpdate writes that percentage into
 * SendFileActivity's static progress views. onPostExecute reports the outcome to the creating
 * Context, which must implement TransferCallback.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SendFileActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class FileSendTask extends AsyncTask<String, Integer, Boolean> {
    private FileInfo info;
    private TransferCallback callback;
    /**
     * Set only by the outer catch for a non-timeout exception, that is, when the socket could not
     * be bound, connected or opened. It is passed to onSendResult as its second argument.
     */
    boolean failed = false;
    /**
     * Set by every SocketTimeoutException catch; when true, onPostExecute calls onTimeout instead
     * of onSendResult.
     */
    boolean timedOut = false;
    Socket socket = null;
    Context context;

    public FileSendTask(Context context, FileInfo info) {
        // The context is cast here, so a Context that does not implement TransferCallback throws
        // ClassCastException at construction.
        callback = (TransferCallback) context;
        this.info = info;
        this.context = context;
    }

    public interface TransferCallback {
        void onSendResult(boolean isSuccess, boolean failed);

        void onTimeout();
    }


    @Override
    public Boolean doInBackground(String... params) {
        // The hash is stored in info before info is serialized, so it travels inside the header
        // object.
        info.setMd5(Md5Utils.computeMd5(new File(info.getFilePath())));
        String s = "The MD5 code value of the file is："+info.getMd5();


        OutputStream os = null;
        ObjectOutputStream oos = null;
        InputStream is = null;

        // Connects to port 1995 of params[0] within 40000 ms. A connect timeout reaches the
        // outermost SocketTimeoutException catch, while other setup failures reach the outer
        // Exception catch, which sets failed.
        try {
            /**
             * Create client socket
             */
            socket = new Socket();
            /**
             * Bind socket
             */
            socket.bind(null);
            /**
             * Connect with the server
             */

            socket.connect((new InetSocketAddress(params[0], 1995)), 40000);
            /**
             * Stream used to send data
             */
            os = socket.getOutputStream();

            try {
                // The header object goes through an ObjectOutputStream wrapped around the socket
                // stream, and the raw bytes are then written on os directly. The stream is
                // therefore one serialized FileInfo followed by the file contents.
                oos = new ObjectOutputStream(os);
                try {
                    oos.writeObject(info);
                    /**
                     * Read the file into the input stream
                     */
                    is = new FileInputStream(new File(info.getFilePath()));
                } catch (SocketTimeoutException e) {
                    /**
                     * Catch socket timeout exception
                     */
                    timedOut = true;
                    s = "doInBackground: SocketTimeoutException: " + e;
                    if (socket != null && !socket.isClosed()) {
                        try {
                            socket.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    try {
                        oos.close();
                    } catch (IOException closeException) {
                        // ignored
                    }
                    return false;
                } catch (Exception e) {
                    /**
                     * Catch other exceptions
                     */
                    e.printStackTrace();
                    s = "File sending Exception: " + e.getMessage() + e.toString();
                    if (socket != null && !socket.isClosed()) {
                        try {
                            socket.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    try {
                        oos.close();
                    } catch (IOException closeException) {
                        // ignored
                    }
                    return false;
                }
                // Copies in 16 KB blocks, and after each block the percent is total*100/fileLength
                // using the stored length. For example, a 40,000-byte file reports 40, then 81,
                // then 100.
                byte[] buf = new byte[16 * 1024];
                int len = 0;
                long fileLenght = info.getFileLength();
                long total = 0;
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                    total = total + len;
                    publishProgress((int) ((total * 100) / fileLenght));
                    s = "File sending progress：" + (int) ((total * 100) / fileLenght);
                }
                socket.close();
                is.close();
                os.close();
                oos.close();
                socket = null;
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } catch (SocketTimeoutException e) {
                timedOut = true;
                s = "doInBackground: SocketTimeoutException: " + e;
                if (is != null) is.close();
                socket.close();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                s = "File sending Exception: " + e.getMessage() + e.toString();
                if (is != null) is.close();
                socket.close();
                return false;
            }
        } catch (SocketTimeoutException e) {
            timedOut = true;
            s = "doInBackground: SocketTimeoutException: " + e;
            try {
                socket.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            return false;
        } catch (Exception e) {
            // No connection could be made: the sender stops instead of retrying.
            failed = true;
            e.printStackTrace();
            s = "File sending Exception: " + e.getMessage() + e.toString();
            try {
                socket.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            return false;
        } catch (Throwable t) {
            try {
                socket.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            t.printStackTrace();
            return true;
        }
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Boolean result) {
        // A timeout takes precedence: onSendResult is called only when no timeout was recorded,
        // and it receives the task's result and the failed flag.
        if (timedOut) {
            callback.onTimeout();
        } else {
            callback.onSendResult(result, failed);
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // Both views are static fields of SendFileActivity, and each is checked for null before it
        // is updated.
        if (null != SendFileActivity.receiveProgressBar)
            SendFileActivity.receiveProgressBar.setProgress(progress[0]);
        if (null != SendFileActivity.fileSizeView)
            SendFileActivity.fileSizeView.setText("Sending Files " + progress[0] + "%");
    }
}
