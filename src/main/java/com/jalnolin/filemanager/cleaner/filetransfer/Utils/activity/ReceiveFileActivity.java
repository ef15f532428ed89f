/*
 * Runs the receiving side of a Wi-Fi Direct file transfer. It shows the received files and opens
 * them. onCreate sets up a P2P channel, registers a broadcast receiver that feeds p2pListener,
 * asks to create a group and binds WifiServerService. The service is started only when two things
 * are true: the group is formed with this device as owner, and the binding has delivered the
 * service. Whichever of those two callbacks arrives second starts it. transferListener gets
 * progress and completion from the service and posts UI updates; each finished file goes to the
 * front of receivedFiles behind a rebuilt FileAdapter. A tap goes through openFile, which either
 * fires a chooser, installer or settings intent or runs MediaOpenTask to build sibling lists for
 * the in-app players.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.webkit.MimeTypeMap;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileInfo;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PeerEventListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.WifiDirectReceiver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.WifiServerService;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FileAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileEntry;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicViewActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The screen owns the group lifecycle. onDestroy unbinds and stops the server service, unregisters
 * the receiver and removes the group if one was formed. Leaving by back press goes through a
 * confirmation dialog while connected.
 */
public class ReceiveFileActivity extends ThemedActivity {

    /**
     * Replaced by a fresh FileAdapter on every completed transfer, so it is null until the first
     * file arrives.
     */
    private FileAdapter adapter;
    private ImageView avatarView;
    private WifiP2pManager.Channel channel;
    /**
     * True only after connection info reports a formed group with this device as owner.
     * onDisconnected resets it. It decides whether the service may start, whether back press asks
     * for confirmation and whether onDestroy removes the group.
     */
    private boolean connected;
    /**
     * Set only by the dialog's Yes button, so a later back press goes straight to the default
     * handling.
     */
    private boolean exitConfirmed = false;
    /**
     * Name of the file whose length has already been added to transferredBytes. It is cleared
     * after each completed transfer so the next file is counted again.
     */
    String lastFileName = "";
    /**
     * Passed to WifiP2pManager.initialize as the channel listener and to WifiDirectReceiver, and
     * both run on the main looper. Only peer, disconnect and connection-info events do anything
     * here.
     */
    private PeerEventListener p2pListener = new PeerEventListener() {
        @Override
        public void onWifiStateChanged(boolean enabled) {
        }

        @Override
        public void onChannelDisconnected() {
        }

        @Override
        public void onThisDeviceChanged(WifiP2pDevice device) {
        }

        @Override
        public void onPeersChanged(Collection<WifiP2pDevice> devices) {
            // Any peer update sets the label, even one with an empty collection. With several
            // peers the name field ends up showing the last device in iteration order.
            statusText.setText("Connected");
            for (WifiP2pDevice device : devices) {
                ((TextView) findViewById(R.id.tv_receiver_name)).setText(device.deviceName);
            }
        }

        @Override
        public void onDisconnected() {
            // Later connection info sets connected back to true; nothing here stops the service or
            // clears the received list.
            statusText.setText("Disconnected");
            connected = false;
        }

        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
            // The server is started here when the binding has already delivered the service, and
            // otherwise when the binding arrives.
            if (wifiP2pInfo.groupFormed && wifiP2pInfo.isGroupOwner) {
                // Set before the service check so that an onServiceConnected arriving later sees
                // the flag and starts the service itself.
                connected = true;
                if (serverService != null) {
                    startService(new Intent(ReceiveFileActivity.this, WifiServerService.class));
                }
            }
        }
    };
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ArrayList<FileEntry> receivedFiles = new ArrayList<>();
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. The rest of the class
     * checks it before use.
     */
    private WifiServerService serverService;
    /**
     * Binding gives access to the service's listener hook. startService runs separately so the
     * service keeps going as a started service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's own binder type; any other binder here would
            // throw ClassCastException.
            serverService = ((WifiServerService.ServiceBinder) iBinder).getService();
            // Without this hook no progress or completion events reach this screen.
            serverService.setTransferListener(transferListener);
            // Covers the order where connection info arrived before the binding: connected is
            // already true, so the start happens here.
            if (connected) {
                startService(new Intent(ReceiveFileActivity.this, WifiServerService.class));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Rebinding right away lets BIND_AUTO_CREATE bring the service back and deliver a new
            // onServiceConnected.
            serverService = null;
            bindServerService();
        }
    };
    /**
     * The connection status label. onPeersChanged and onDisconnected write to it.
     */
    TextView statusText;
    /**
     * The service may call both methods off the main thread, so each one posts its view work
     * through runOnUiThread.
     */
    private WifiServerService.TransferListener transferListener = new WifiServerService.TransferListener() {
        @Override
        public void onProgressChanged(final FileInfo fileInfo, final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both views are looked up on every tick instead of being cached in fields.
                    TextView progressText = (TextView) findViewById(R.id.tv_transfer_progress);
                    TextView sizeText = (TextView) findViewById(R.id.tv_file_size);
                    progressText.setText(progress + "%");
                    // Adds a file's full length once, on its first progress tick, keyed by name. A
                    // 1,572,864-byte file therefore reads "Transferred 1.5 MB" from 1% through
                    // 100%, not a running count of received bytes.
                    if (!fileInfo.getFileName().toString().equals(lastFileName)) {
                        lastFileName = fileInfo.getFileName();
                        transferredBytes += fileInfo.getFileLength();
                    }
                    StringBuilder sizeBuilder = new StringBuilder();
                    sizeBuilder.append("Transferred ");
                    sizeBuilder.append(ReceiveFileActivity.formatFileSize(transferredBytes));
                    sizeText.setText(sizeBuilder.toString());
                    // progress is a percentage, matching the max of 100 set in bindViews.
                    progressBar.setProgress(progress);
                }
            });
        }

        @Override
        public void onTransferFinished(final File file, final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a file that exists and reached exactly 100 counts as received. Anything
                    // else shows a toast and leaves the list and the counters as they are.
                    if (file == null || !file.exists() || progress != 100) {
                        Toast.makeText(serverService, "Transfer canceled!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Resetting both counters makes the next file's first tick add its length to a
                    // total that starts at zero.
                    lastFileName = "";
                    transferredBytes = 0;
                    FileEntry receivedFile = new FileEntry();
                    receivedFile.setPath(file.getAbsolutePath());
                    receivedFile.setName(file.getName());
                    // The MIME type comes from the extension alone. An unknown extension gives
                    // null, and openFile then does nothing when the row is tapped.
                    receivedFile.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath())));
                    // Inserting at index 0 keeps the newest file at the top. The adapter positions
                    // follow this order.
                    receivedFiles.add(0, receivedFile);
                    ReceiveFileActivity receiveFileActivity = ReceiveFileActivity.this;
                    // A new adapter is built around the same list each time. The click handler
                    // reads receivedFiles at tap time, so positions always refer to the current
                    // order.
                    adapter = new FileAdapter(receiveFileActivity, receivedFiles, new FileAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            File file = new File(((FileEntry) receivedFiles.get(position)).getPath());
                            ReceiveFileActivity receiveFileActivity = ReceiveFileActivity.this;
                            // The whole received list goes along so that MediaOpenTask can collect
                            // the siblings of the same kind.
                            receiveFileActivity.openFile(file, ((FileEntry) receivedFiles.get(position)).getMimeType(), receivedFiles, (FileEntry) receivedFiles.get(position));
                        }
                    });
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                }
            });
        }
    };
    /**
     * Sum of full file lengths for files seen since the last completed transfer; formatFileSize
     * turns it into text.
     */
    long transferredBytes;


    /**
     * Builds the list of same-kind siblings of the tapped file off the main thread, then opens the
     * matching viewer. selectedPosition is the tapped file's index among the items resolved before
     * it, 0 if no path matches and the last match if paths repeat.
     */
    public class MediaOpenTask extends AsyncTask<Void, Void, Void> {
        /**
         * Absolute path of the tapped file. It is compared with each entry's path to find
         * selectedPosition.
         */
        String filePath;
        /**
         * Filled only in the image branch, then handed to the image viewer.
         */
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        Dialog progressDialog;
        /**
         * Filled in the audio and video branches, from MediaStore rows or from file metadata.
         */
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        /**
         * Index of the tapped file inside imageItems or mediaItems. It stays 0 when no entry
         * matches.
         */
        int selectedPosition = 0;
        /**
         * Used only for its package name in the APK branch of onPostExecute.
         */
        FileEntry selectedFile;
        ArrayList<FileEntry> files;
        String mimeType;

        /**
         * mimeType picks the branch in both doInBackground and onPostExecute, so the two always
         * follow the same kind.
         */
        public MediaOpenTask(String mimeType, ArrayList<FileEntry> files, String filePath, FileEntry selectedFile) {
            this.mimeType = mimeType;
            this.files = files;
            this.filePath = filePath;
            this.selectedFile = selectedFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(ReceiveFileActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setContentView(R.layout.dialog_loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // MediaStore's file-path column; each lookup filters rows where it equals the file's
            // canonical path.
            String dataColumn = "_data";
            // The branches test substrings, so any type containing "audio" lands here, and types
            // with no family match do no work.
            if (mimeType.contains("audio")) {
                // Entries with a null MIME type are left out, so they never appear in the player
                // list.
                ArrayList audioFiles = new ArrayList();
                for (int i = 0; i < files.size(); i++) {
                    String type = files.get(i).getMimeType();
                    if (type != null && type.contains("audio")) {
                        audioFiles.add(files.get(i));
                    }
                }
                String selectedPath = filePath;
                Cursor cursor = null;
                for (int i = 0; i < audioFiles.size(); i++) {
                    // The index is taken before the item is added, so it is the slot this file
                    // will fill. With files a, b, c where a fails to resolve and b is tapped,
                    // selectedPosition is 0 and b sits at index 0.
                    if (((FileEntry) audioFiles.get(i)).getPath().equals(selectedPath)) {
                        selectedPosition = mediaItems.size();
                    }
                    try {
                        // The canonical form resolves relative parts and links, so the string can
                        // match the path stored in MediaStore.
                        String canonicalPath = new File(((FileEntry) audioFiles.get(i)).getPath()).getCanonicalPath();
                        ContentResolver contentResolver = getContentResolver();
                        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        String[] projection = {"_id", "title", "track", "year", "duration", dataColumn, "date_modified", "album_id", "album", "artist_id", "artist"};
                        StringBuilder sb = new StringBuilder();
                        sb.append(dataColumn);
                        sb.append(" = ?");
                        // The path goes in as a selection argument rather than being joined into
                        // the SQL, so quotes in file names cannot break the query.
                        cursor = contentResolver.query(uri, projection, sb.toString(), new String[]{canonicalPath}, "");
                        // A null cursor skips the file entirely, with no metadata fallback.
                        if (cursor == null) {
                            continue;
                        } else if (cursor.moveToNext()) {
                            // Columns are read by position, so this order must match the
                            // projection array above.
                            Long id = Long.valueOf(cursor.getLong(0));
                            String title = cursor.getString(1);
                            int track = cursor.getInt(2);
                            int year = cursor.getInt(3);
                            Long duration = Long.valueOf(cursor.getLong(4));
                            String data = cursor.getString(5);
                            Long dateModified = Long.valueOf(cursor.getLong(6));
                            Long albumId = Long.valueOf(cursor.getLong(7));
                            String album = cursor.getString(8);
                            Long artistId = Long.valueOf(cursor.getLong(9));
                            String artist = cursor.getString(10);
                            MediaItem mediaItem = new MediaItem(id, title, track, year, duration, data, dateModified, albumId, album, artistId, artist);
                            mediaItems.add(mediaItem);
                            cursor.close();
                        } else {
                            // With no MediaStore row, the item is built from the file itself:
                            // duration from its metadata, id 1 and zeros or empty strings for the
                            // rest.
                            cursor.close();
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(ReceiveFileActivity.this, Uri.fromFile(new File(((FileEntry) audioFiles.get(i)).getPath())));
                            // parseLong throws when the file has no duration metadata. The catch
                            // below then drops this file from the list.
                            long parsedDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            retriever.release();
                            File file = new File(((FileEntry) audioFiles.get(i)).getPath());
                            MediaItem fallbackItem = new MediaItem(Long.valueOf(1), file.getName(), 0, 0, Long.valueOf(parsedDuration), file.getAbsolutePath(), Long.valueOf(0), Long.valueOf(0), "", Long.valueOf(0), "");
                            mediaItems.add(fallbackItem);
                        }
                    } catch (Exception e) {
                        // Any failure for one file only leaves that file out; the loop carries on
                        // with the next.
                        e.printStackTrace();
                    }
                }
            } else if (mimeType.contains("image")) {
                // Images skip MediaStore. Every filtered entry becomes an ImageItem, so
                // selectedPosition can use i directly.
                ArrayList imageFiles = new ArrayList();
                for (int i = 0; i < files.size(); i++) {
                    String type = files.get(i).getMimeType();
                    if (type != null && type.contains("image")) {
                        imageFiles.add(files.get(i));
                    }
                }
                String selectedPath = filePath;
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (((FileEntry) imageFiles.get(i)).getPath().equals(selectedPath)) {
                        // If the same path appears twice, the later index wins.
                        selectedPosition = i;
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.setName(((FileEntry) imageFiles.get(i)).getName());
                    imageItem.setPath(((FileEntry) imageFiles.get(i)).getPath());
                    imageItem.setSelected(false);
                    imageItems.add(imageItem);
                }
            } else if (mimeType.contains("video")) {
                // Same pattern as audio: filter by type, then resolve each file through MediaStore
                // or fall back to metadata.
                String selectedPath = filePath;
                ArrayList videoFiles = new ArrayList();
                for (int i = 0; i < files.size(); i++) {
                    String type = files.get(i).getMimeType();
                    if (type != null && type.contains("video")) {
                        videoFiles.add(files.get(i));
                    }
                }
                for (int i = 0; i < videoFiles.size(); i++) {
                    if (((FileEntry) videoFiles.get(i)).getPath().equals(selectedPath)) {
                        // As in the audio loop, the index is taken before the item is added, so it
                        // tracks the slot the tapped video will take.
                        selectedPosition = mediaItems.size();
                    }
                    try {
                        String canonicalPath = new File(((FileEntry) videoFiles.get(i)).getPath()).getCanonicalPath();
                        ContentResolver contentResolver = getContentResolver();
                        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        String[] projection = {"_data", "mime_type", "_data", "datetaken", "duration", "_size", "width", "height", "_id", "title", "bucket_display_name", "date_added", "date_modified"};
                        StringBuilder sb = new StringBuilder();
                        sb.append(dataColumn);
                        sb.append(" = ?");
                        Cursor query = contentResolver.query(uri, projection, sb.toString(), new String[]{canonicalPath}, "");
                        if (query != null) {
                            // No matching row: duration, width and height come from
                            // MediaMetadataRetriever and size from the file length.
                            if (!query.moveToNext()) {
                                query.close();
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(ReceiveFileActivity.this, Uri.fromFile(new File(((FileEntry) videoFiles.get(i)).getPath())));
                                long parsedDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                // Integer.valueOf throws on missing dimension metadata, and the
                                // empty catch at the end of the loop skips this video.
                                int videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).intValue();
                                int videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).intValue();
                                retriever.release();
                                Long fileSize = Long.valueOf(new File(((FileEntry) videoFiles.get(i)).getPath()).length());
                                String name = new File(((FileEntry) videoFiles.get(i)).getPath()).getName();
                                String path = ((FileEntry) videoFiles.get(i)).getPath();
                                MediaItem fallbackItem = new MediaItem(Long.valueOf(0), name, videoWidth, videoHeight, Long.valueOf(parsedDuration), path, Long.valueOf(0), fileSize, "", Long.valueOf(0), "mp4");
                                mediaItems.add(fallbackItem);
                            } else {
                                // Columns are found by name here, unlike the audio branch's fixed
                                // positions.
                                Long id = Long.valueOf(query.getLong(query.getColumnIndex("_id")));
                                String title = query.getString(query.getColumnIndex("title"));
                                String data = query.getString(query.getColumnIndex(dataColumn));
                                String bucketName = query.getString(query.getColumnIndex("bucket_display_name"));
                                String videoMimeType = query.getString(query.getColumnIndex("mime_type"));
                                query.getLong(query.getColumnIndex("date_added"));
                                Long dateModified = Long.valueOf(query.getLong(query.getColumnIndex("date_modified")));
                                Long size = Long.valueOf(query.getLong(query.getColumnIndex("_size")));
                                Long duration = Long.valueOf(query.getLong(query.getColumnIndex("duration")));
                                int width;
                                int height;
                                // From API 16 the width and height columns are read straight from
                                // the row.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    width = query.getInt(query.getColumnIndex("width"));
                                    height = query.getInt(query.getColumnIndex("height"));
                                } else {
                                    // Older platforms: read the dimensions from the file's metadata
                                    width = 0;
                                    try {
                                        // ExifInterface reads the dimension tags from the file at
                                        // the stored path; any failure leaves both at 0.
                                        ExifInterface exif = new ExifInterface(data);
                                        width = exif.getAttributeInt("ImageWidth", 0);
                                        height = exif.getAttributeInt("ImageLength", 0);
                                    } catch (Exception e) {
                                        height = 0;
                                    }
                                }
                                MediaItem mediaItem = new MediaItem(id, title, width, height, duration, data, dateModified, size, bucketName, size, videoMimeType);
                                mediaItems.add(mediaItem);
                                query.close();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (mimeType.contains("audio")) {
                // If every audio file failed to resolve, a toast shows instead of opening an empty
                // player.
                if (mediaItems == null || mediaItems.size() <= 0) {
                    Toast.makeText(ReceiveFileActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();
                    return;
                }
                // MusicPlayer.INSTANCE is a shared player. It gets the whole list and the start
                // index before the player screen opens.
                MusicPlayer.INSTANCE.play(mediaItems, selectedPosition, true);
                startActivity(new Intent(ReceiveFileActivity.this, MusicViewActivity.class));
                return;
            } else if (mimeType.contains("image")) {
                Intent imageIntent = new Intent(ReceiveFileActivity.this, DisplayImageActivity.class);
                imageIntent.putExtra("pos", selectedPosition);
                // The ArrayList goes in through the Serializable overload of putExtra, so
                // ImageItem has to be serializable for the intent to be delivered.
                imageIntent.putExtra("list", imageItems);
                startActivity(imageIntent);
                return;
            } else if (mimeType.contains("video")) {
                if (mediaItems == null || mediaItems.size() <= 0) {
                    Toast.makeText(ReceiveFileActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent videoIntent = new Intent(ReceiveFileActivity.this, VideoPlayerActivity.class);
                videoIntent.putExtra("video_position", selectedPosition);
                videoIntent.putExtra("video_gotoNext", true);
                // The video list travels as a Gson JSON string; the player has to parse it back
                // into MediaItem objects.
                videoIntent.putExtra("video_list", new Gson().toJson(mediaItems));
                startActivity(videoIntent);
                return;
            } else if (mimeType.contains("application/vnd.android.package-archive")) {
                // An installed package opens its app details screen; otherwise the APK is offered
                // for install.
                if (isPackageInstalled(ReceiveFileActivity.this, selectedFile.getPackageName())) {
                    Intent intent = new Intent();
                    // API 9 and up use the app details settings action with a package: URI. API 8
                    // and below address the settings component directly, with a different extra
                    // key per level.
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", selectedFile.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT == 8) {
                        intent.setAction("android.intent.action.VIEW");
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("pkg", selectedFile.getPackageName());
                    } else {
                        intent.setAction("android.intent.action.VIEW");
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", selectedFile.getPackageName());
                    }
                    startActivity(intent);
                } else {
                    try {
                        Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                        Uri uri;
                        String type = MimeUtils.getMimeType(filePath);
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(ReceiveFileActivity.this, ReceiveFileActivity.this.getPackageName() + ".provider", new File(filePath));
                        } else {
                            uri = Uri.fromFile(new File(filePath));
                        }
                        // The flag grants the receiving app read access to the URI.
                        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.setDataAndType(uri, type);
                        startActivity(installIntent);
                    } catch (Exception ignored) {
                    }
                }
            } else if (mimeType.contains("application/zip")) {
                // mkdir creates only the last path segment, so this works only when external
                // storage's root already exists.
                File appDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                File extractDir = new File(appDir.getPath() + "/.zipExtract");
                // A leftover extraction folder is deleted first. The scan runs only after a
                // successful delete so the media index drops the removed entries.
                if (extractDir.exists() && FileUtils.deleteFile(extractDir, ReceiveFileActivity.this)) {
                    MediaScannerConnection.scanFile(ReceiveFileActivity.this, new String[]{extractDir.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
                Intent zipIntent = new Intent(ReceiveFileActivity.this, OpenZipFileActivity.class);
                zipIntent.putExtra("ZipName", new File(filePath).getName());
                zipIntent.putExtra("ZipPath", filePath);
                // The zip opens in the in-app extractor with request code 100.
                startActivityForResult(zipIntent, 100);
            } else {
                File file = new File(filePath);
                // Every other type gets a read-only content URI and a system chooser.
                Uri uri = FileProvider.getUriForFile(ReceiveFileActivity.this, ReceiveFileActivity.this.getPackageName() + ".provider", file);
                Intent viewIntent = new Intent();
                viewIntent.setAction("android.intent.action.VIEW");
                viewIntent.setDataAndType(uri, MimeUtils.getMimeType(file.getPath()));
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(viewIntent, "Open with"));
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver wifiP2pReceiver;
    private WifiP2pManager wifiP2pManager;

    /**
     * The adaptive banner needs the width in dp: pixels divided by density, truncated. A
     * 1080-pixel screen at density 2.75 gives 392.
     */
    private AdSize computeAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
    }

    private void initPlaceholder() {
    }

    /**
     * No adapter is set here; the list stays empty until the first completed transfer installs
     * one.
     */
    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.scrollToPosition(0);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Must run before the Wi-Fi callbacks can fire, because they write to statusText.
     */
    private void bindViews() {
        statusText = (TextView) findViewById(R.id.txt_find);
        recyclerView = (RecyclerView) findViewById(R.id.rv_receive_files);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_receive_files);
        progressBar.setMax(100);
    }

    /**
     * AppUtils.isShowing and AppUtils.rewardedAd are static, so one banner view is shared between
     * screens. If none has loaded yet, a new view is built, added to the bottom bar and loaded,
     * and its listener records the result. Once one has loaded, the same view is moved into this
     * screen.
     */
    private void loadBannerAd() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_bottom);
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            // The new view replaces the shared reference, so other screens reuse this instance
            // once it reports loaded.
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            AppUtils.rewardedAd.setAdSize(computeAdSize());
            relativeLayout.addView(AppUtils.rewardedAd);
            AppUtils.rewardedAd.loadAd(adRequest);
            // The flag flips to true only on a successful load, which sends later calls down the
            // reuse path.
            AppUtils.rewardedAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppUtils.isShowing = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.isShowing = true;
                }
            });
            return;
        }
        // A View can have only one parent, and addView throws if it still has one, so the shared
        // banner is detached first.
        if (AppUtils.rewardedAd != null) {
            if (AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            relativeLayout.addView(AppUtils.rewardedAd);
        }
    }

    /**
     * Reads the chosen avatar name from default preferences. "no_avatar" or any name outside the
     * six known ones leaves the image view as it is in the layout.
     */
    private void loadAvatar() {
        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        String avatar = PreferenceManager.getDefaultSharedPreferences(this).getString("avatar_key", "no_avatar");
        if (avatar.equals("avatar1")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar1)).into(avatarView);
        } else if (avatar.equals("avatar2")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar2)).into(avatarView);
        } else if (avatar.equals("avatar3")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar3)).into(avatarView);
        } else if (avatar.equals("avatar4")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar4)).into(avatarView);
        } else if (avatar.equals("avatar5")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar5)).into(avatarView);
        } else if (avatar.equals("avatar6")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar6)).into(avatarView);
        }
    }

    /**
     * Called from onCreate and again after an unexpected disconnect, each time with the same
     * serviceConnection.
     */
    private void bindServerService() {
        // BIND_AUTO_CREATE creates the service if needed, so binding works before startService has run.
        bindService(new Intent(this, WifiServerService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Picks the largest binary unit not above the value, divides and formats with at most one
     * decimal. 500 gives "500 byte", 1536 gives "1.5 KB", and 1048575 gives "1024 KB" because
     * 1023.999 rounds up while still in the KB range. Negative values take the first branch.
     */
    public static String formatFileSize(long bytes) {
        String byteUnit = " byte";
        // Each range's upper bound is 1024 times the one before, from 1024 up to 2^60.
        if (bytes < 1024) {
            StringBuilder sb = new StringBuilder();
            sb.append(formatOneDecimal((double) bytes));
            sb.append(byteUnit);
            return sb.toString();
        } else if (bytes >= 1024 && bytes < 1048576) {
            double size = (double) bytes;
            StringBuilder sb = new StringBuilder();
            sb.append(formatOneDecimal(size / 1024.0d));
            sb.append(" KB");
            return sb.toString();
        } else if (bytes >= 1048576 && bytes < 1073741824) {
            double size = (double) bytes;
            StringBuilder sb = new StringBuilder();
            sb.append(formatOneDecimal(size / 1048576.0d));
            sb.append(" MB");
            return sb.toString();
        } else if (bytes >= 1073741824 && bytes < 1099511627776L) {
            double size = (double) bytes;
            StringBuilder sb = new StringBuilder();
            sb.append(formatOneDecimal(size / 1.073741824E9d));
            sb.append(" GB");
            return sb.toString();
        } else if (bytes >= 1099511627776L && bytes < 1125899906842624L) {
            double size = (double) bytes;
            StringBuilder sb = new StringBuilder();
            sb.append(formatOneDecimal(size / 1.099511627776E12d));
            sb.append(" TB");
            return sb.toString();
        } else if (bytes >= 1125899906842624L && bytes < 1152921504606846976L) {
            double size = (double) bytes;
            StringBuilder sb = new StringBuilder();
            sb.append(formatOneDecimal(size / 1.125899906842624E15d));
            sb.append(" PB");
            return sb.toString();
        } else if (bytes >= 1152921504606846976L) {
            double size = (double) bytes;
            StringBuilder sb = new StringBuilder();
            sb.append(formatOneDecimal(size / 1.152921504606847E18d));
            sb.append(" EB");
            return sb.toString();
        } else {
            return "???";
        }
    }

    /**
     * The result of removing the group is ignored on both success and failure.
     */
    private void leaveGroup() {
        this.wifiP2pManager.removeGroup(this.channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
            }
        });
    }

    /**
     * "#.#" keeps at most one decimal and drops a trailing zero, with half-even rounding: 2.0
     * gives "2" and 2.25 gives "2.2". The separator follows the default locale.
     */
    public static String formatOneDecimal(double value) {
        return new DecimalFormat("#.#").format(value);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that isn't installed, and that
     * is turned into false.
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
     * Routes a tapped file by MIME substring, in this order: audio, image, video, then non-APK
     * types (zip or generic), then APK. Audio, image and video use MediaOpenTask when the matching
     * in-app player setting is on, and a chooser otherwise. Directories show a toast. A null MIME
     * type does nothing.
     */
    public void openFile(File file, String mimeType, ArrayList<FileEntry> fileList, FileEntry fileItem) {
        Intent intent;
        if (file.isDirectory()) {
            Toast.makeText(this, "Folder can't be read!", Toast.LENGTH_SHORT).show();
        } else if (mimeType != null) {
            String viewAction = "android.intent.action.VIEW";
            if (mimeType.contains("audio")) {
                if (!PermissionUtils.isMusicPlayerEnabled(this)) {
                    File target = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", target);
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(viewAction);
                    viewIntent.setDataAndType(uri, MimeUtils.getMimeType(target.getPath()));
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent = Intent.createChooser(viewIntent, "Open with");
                } else {
                    // The task starts its own activity when it finishes, so this returns without
                    // reaching the shared startActivity below.
                    new MediaOpenTask(mimeType, fileList, file.getAbsolutePath(), fileItem).execute(new Void[0]);
                    return;
                }
            } else if (mimeType.contains("image")) {
                if (!PermissionUtils.isImagePlayerEnabled(this)) {
                    File target = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", target);
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(viewAction);
                    viewIntent.setDataAndType(uri, MimeUtils.getMimeType(target.getPath()));
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent = Intent.createChooser(viewIntent, "Open with");
                } else {
                    new MediaOpenTask(mimeType, fileList, file.getAbsolutePath(), fileItem).execute(new Void[0]);
                    return;
                }
            } else if (mimeType.contains("video")) {
                if (!PermissionUtils.isVideoPlayerEnabled(this)) {
                    File target = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", target);
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(viewAction);
                    viewIntent.setDataAndType(uri, MimeUtils.getMimeType(target.getPath()));
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent = Intent.createChooser(viewIntent, "Open with");
                } else {
                    new MediaOpenTask(mimeType, fileList, file.getAbsolutePath(), fileItem).execute(new Void[0]);
                    return;
                }
            } else if (!mimeType.contains("application/vnd.android.package-archive")) {
                if (!mimeType.contains("application/zip")) {
                    File target = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", target);
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(viewAction);
                    viewIntent.setDataAndType(uri, MimeUtils.getMimeType(target.getPath()));
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent = Intent.createChooser(viewIntent, "Open with");
                } else {
                    File appDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                    File extractDir = new File(appDir.getPath() + "/.zipExtract");
                    // The stale extraction folder is cleared before either the extractor or the
                    // chooser opens.
                    if (extractDir.exists() && FileUtils.deleteFile(extractDir, this)) {
                        MediaScannerConnection.scanFile(this, new String[]{extractDir.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                    // With the in-app extractor turned off, the zip falls through to the same
                    // chooser as any other type.
                    if (PermissionUtils.isFileExtractorEnabled(this)) {
                        Intent zipIntent = new Intent(this, OpenZipFileActivity.class);
                        zipIntent.putExtra("ZipName", file.getName());
                        zipIntent.putExtra("ZipPath", file.getAbsolutePath());
                        startActivityForResult(zipIntent, 100);
                        return;
                    }
                    File target = new File(file.getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", target);
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(viewAction);
                    viewIntent.setDataAndType(uri, MimeUtils.getMimeType(target.getPath()));
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent = Intent.createChooser(viewIntent, "Open with");
                }
            } else if (isPackageInstalled(this, fileItem.getPackageName())) {
                intent = new Intent();
                if (Build.VERSION.SDK_INT >= 9) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", fileItem.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT == 8) {
                    intent.setAction(viewAction);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("pkg", fileItem.getPackageName());
                } else {
                    intent.setAction(viewAction);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", fileItem.getPackageName());
                }
            } else {
                // Install failures are swallowed and the method returns without any message.
                try {
                    Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                    String type = MimeUtils.getMimeType(file.getAbsolutePath());
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file.getAbsolutePath()));
                    } else {
                        uri = Uri.fromFile(new File(file.getAbsolutePath()));
                    }
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(uri, type);
                    startActivity(installIntent);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            // One startActivity serves every branch that assigned intent; the others have already
            // returned.
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBannerAd();
    }

    /**
     * While connected, exiting needs confirmation because Yes also removes the group. When not
     * connected, the screen closes right away.
     */
    public void showExitDialog() {
        if (connected) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("Alert");
            dialog.setMessage("Do you really want to exit group?");
            // The button labels are HTML text so they can carry a color.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Html.fromHtml("<font color='#1877ff'>No</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, Html.fromHtml("<font color='#1877ff'>Yes</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // exitConfirmed is set before finish so back presses handled during teardown
                    // skip the dialog.
                    leaveGroup();
                    exitConfirmed = true;
                    finish();
                }
            });
            dialog.show();
            return;
        }
        Toast.makeText(this, "Not connected!", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (exitConfirmed) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_receive_file);

        loadAvatar();
        bindViews();
        initPlaceholder();
        ((TextView) findViewById(R.id.tv_sender_name)).setText(Build.MODEL);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color));
        // Clear the light status bar flag
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (this.wifiP2pManager == null) {
            finish();
            return;
        }
        // Callbacks are delivered on the main looper, so p2pListener can touch views directly.
        this.channel = this.wifiP2pManager.initialize(this, getMainLooper(), this.p2pListener);
        this.wifiP2pReceiver = new WifiDirectReceiver(this.wifiP2pManager, this.channel, this.p2pListener);
        registerReceiver(this.wifiP2pReceiver, WifiDirectReceiver.createIntentFilter());
        // The group request goes out before the binding, and either order is handled by the two
        // start checks.
        createGroup();
        bindServerService();
        setupRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.serverService != null) {
            this.serverService.setTransferListener(null);
            unbindService(this.serviceConnection);
        }
        if (this.wifiP2pReceiver != null) {
            unregisterReceiver(this.wifiP2pReceiver);
        }
        stopService(new Intent(this, WifiServerService.class));
        if (this.connected) {
            leaveGroup();
        }
    }

    /**
     * Creates a group only when fine location is already granted. Without it nothing is requested
     * or shown, and the success and failure results are ignored either way.
     */
    public void createGroup() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            this.wifiP2pManager.createGroup(this.channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                }
            });
        }
    }
}
