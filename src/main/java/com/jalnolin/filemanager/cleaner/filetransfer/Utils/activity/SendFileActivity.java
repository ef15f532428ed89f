/*
 * Finds nearby Wi-Fi Direct peers, joins a group with a tapped one as client, and sends a queue of
 * files to the group owner one FileSendTask at a time. Files come from the launch intent or from
 * the picker's result. Both paths fill transferFiles, reset currentFileIndex and start the first
 * send, and onSendResult then chains the next send, retries a failure or ends the batch. groupInfo
 * is set in onConnectionInfoAvailable only when this side is a client, and every send is gated on
 * it. connected and deviceSelectable track the connection for the back button and for device taps.
 * Sent files are listed and can be opened, media through MediaLoadTask and other types through a
 * system chooser, and a shared banner ad is attached on each resume.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.exifinterface.media.ExifInterface;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileSendTask;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileInfo;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PeerEventListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PeerSearchDialog;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MediaDbHelper;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.WifiDirectReceiver;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.FileAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.DeviceListAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.FileEntry;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.MediaItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ImageItem;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as FileSendTask's TransferCallback: each task started here reports back through
 * onSendResult, which decides what is sent next.
 */
public class SendFileActivity extends ThemedActivity  implements FileSendTask.TransferCallback {
    /**
     * Obtained once in initWifiP2p; if the service is missing the activity finishes before any
     * other member uses it.
     */
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel wifiChannel;
    private BroadcastReceiver wifiReceiver;
    /**
     * Mirrors the Wi-Fi state reported through onWifiStateChanged; it starts false, so a scan
     * requested before the first report is refused.
     */
    private boolean wifiEnabled = false;
    private boolean deviceSelectable = true;


    /**
     * Disabled once a connection is reported and enabled again on disconnect, so no scan runs
     * while connected.
     */
    private ImageView discoverButton;

    /**
     * Index into transferFiles of the file being sent. It is reset to 0 when a batch starts and is
     * advanced only by a successful send in onSendResult.
     */
    int currentFileIndex;

    /** Failed sends retried for the current file, at most MAX_RETRIES. */
    int retryCount;
    private static final int MAX_RETRIES = 3;

    private TextView myDeviceNameView, myDeviceAddressView, myDeviceStatusView,
            statusView, directEnableView, inviteButton;

    /**
     * Non-null only while a group is formed and this device is a client; its groupOwnerAddress is
     * the host each FileSendTask is given. Clearing it on disconnect makes later onSendResult
     * calls stop chaining.
     */
    private WifiP2pInfo groupInfo;

    /**
     * Started by discoverPeers and stopped when a connection is reported.
     */
    private LottieAnimationView searchingAnimation;
    /**
     * The search, select and sending screens are swapped by visibility: search while unconnected,
     * select after connecting, sending once a batch starts.
     */
    ConstraintLayout searchLayout;
    RelativeLayout selectFileLayout, sendingLayout;
    TextView senderNameView, senderNameView1, receiverNameView, receiverNameView1;
    private ImageView avatarView, chooseAgainButton;
    /**
     * Rebuilt by setupFileList for each batch, because the list it shows may be a new object.
     */
    private FileAdapter fileListAdapter;
    /**
     * The send queue, built from a list of paths. onActivityResult replaces the list object rather
     * than clearing it, so any adapter made over the old list no longer sees the queue.
     */
    ArrayList<FileEntry> transferFiles=new ArrayList<>();
    private TextView statusMessageView;

    /**
     * Used only after a successful removeGroup, to write the disconnected flag.
     */
    private SharedPreferences.Editor prefsEditor;
    private RecyclerView filesRecyclerView;
    /**
     * Static, so they can be reached without an activity reference; initViews reassigns them to
     * the newest layout's views on each onCreate.
     */
    public static TextView fileSizeView, transferProgressView;
    public static ProgressBar receiveProgressBar;
    private Toolbar toolbar;

    /**
     * True from a successful connect request or a connection report until a disconnect report or a
     * successful removeGroup; onBackPressed uses it to choose between asking and finishing.
     */
    boolean connected=false;

    private MediaDbHelper mediaDbHelper;

    private PeerSearchDialog peerDialog;
    private LinearLayout scanLayout;

    /**
     * Backing list of deviceAdapter, handed over in initViews. It is cleared and refilled in
     * place, never reassigned, so the adapter keeps seeing the same list.
     */
    private List<WifiP2pDevice> peerDevices;

    /**
     * The peer last tapped. onConnectionInfoAvailable reads its name and address for the labels;
     * it stays null if the group formed without a tap here.
     */
    private WifiP2pDevice selectedDevice;
    private DeviceListAdapter deviceAdapter;

    /**
     * Holds this device's own name, taken from onThisDeviceChanged.
     */
    String peerName;

    /**
     * Shared by the choose, choose-again, discover and invite views; a view id with no case here
     * falls through the switch and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_chooseFile:
                    // Both choose buttons open the same picker with request code 100, whose result
                    // onActivityResult turns into a new batch.
                    Intent intent = new Intent(SendFileActivity.this, FileTransferSelectActivity.class);
                    intent.putExtra("con_status_name", true);

                    startActivityForResult(intent, 100);
                    break;
                case R.id.btn_chooseFile_again:
                    Intent intent1 = new Intent(SendFileActivity.this, FileTransferSelectActivity.class);
                    intent1.putExtra("con_status_name", true);

                    startActivityForResult(intent1, 100);
                    break;

                case R.id.menuDirectDiscover:
                    discoverPeers();
                    break;

                case R.id.tv_invite_friend:
                    // The message ends with a store listing link built from this app's own package
                    // name.
                    String message = "Hey Please Check Our  Fantastic File Manager: http://play.google.com/store/apps/details?id=" + getPackageName();

                    new ShareCompat.IntentBuilder(SendFileActivity.this)
                            .setType("text/plain")
                            .setChooserTitle(getResources().getString(R.string.app_name))
                            .setText(message)
                            .startChooser();


                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_file);
        // initViews must run first: loadAvatar draws into avatarView, and initWifiP2p registers
        // listeners whose callbacks touch views and the peer adapter.
        initViews();

        loadAvatar();
        initWifiP2p();
        // groupInfo is still null here, so this call returns at its guard; the intent's files are
        // sent once onConnectionInfoAvailable records a client group and calls it again.
        sendFilesFromIntent();
    }

    /**
     * Init views and setup some listeners
     */

    private void initViews() {
        receiverNameView = findViewById(R.id.tv_receiver_name);
        receiverNameView1 = findViewById(R.id.tv_receiver_name_1);
        senderNameView1 = findViewById(R.id.tv_sender_name_1);
        senderNameView = findViewById(R.id.tv_sender_name);
        filesRecyclerView = findViewById(R.id.rv_receive_files);
        chooseAgainButton = findViewById(R.id.btn_chooseFile_again);
        statusMessageView = findViewById(R.id.txt_files_status_message);

        receiveProgressBar = findViewById(R.id.progress_bar_receive_files);
        fileSizeView = findViewById(R.id.tv_file_size);
        transferProgressView = findViewById(R.id.tv_transfer_progress);

        selectFileLayout = findViewById(R.id.relative_select_file);
        sendingLayout = findViewById(R.id.relative_sending);
        toolbar = findViewById(R.id.toolbar);
        searchingAnimation = findViewById(R.id.searching_lottie);

        // The toolbar arrow takes the same path as the system back key, so a connected session
        // asks before leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        avatarView = findViewById(R.id.ic_user_avatar);
        myDeviceNameView = findViewById(R.id.tv_myDeviceName);

        myDeviceAddressView = findViewById(R.id.tv_myDeviceAddress);

        myDeviceStatusView = findViewById(R.id.tv_myDeviceStatus);
        statusView = findViewById(R.id.tv_status);
        directEnableView = findViewById(R.id.menuDirectEnable);
        directEnableView.setOnClickListener(clickListener);
        inviteButton = findViewById(R.id.tv_invite_friend);
        inviteButton.setOnClickListener(clickListener);
        discoverButton = findViewById(R.id.menuDirectDiscover);
        discoverButton.setOnClickListener(clickListener);

        ImageView selectFilesButton = findViewById(R.id.btn_chooseFile);
        selectFilesButton.setOnClickListener(clickListener);
        chooseAgainButton.setOnClickListener(clickListener);
        scanLayout = findViewById(R.id.scan_layout);
        searchLayout = findViewById(R.id.constrain_search);

        peerDialog = new PeerSearchDialog(this);
        RecyclerView deviceList = findViewById(R.id.rv_deviceList);
        peerDevices = new ArrayList<>();
        // The adapter holds peerDevices itself, so the position in onDeviceClick indexes that same
        // list.
        deviceAdapter = new DeviceListAdapter(peerDevices);
        deviceAdapter.setOnDeviceClickListener(new DeviceListAdapter.DeviceClickListener() {
            @Override
            public void onDeviceClick(int position) {
                // deviceSelectable blocks repeated taps from starting several connect requests. It
                // goes back to true when a request fails or is not made, on disconnect and in
                // disconnectGroup's success callback.
                if (deviceSelectable) {
                    deviceSelectable = false;
                    selectedDevice = peerDevices.get(position);
                    connectToDevice();
                }
            }
        });
        deviceList.setAdapter(deviceAdapter);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        // Used by addFileToDb to record each file the first time it is sent.
        mediaDbHelper = new MediaDbHelper(this);

        // The device model name labels this side as sender in both header views.
        String deviceName = Build.MODEL;

        senderNameView.setText(deviceName);
        senderNameView1.setText(deviceName);

    }

    private void connectToDevice() {
        // Aims a push-button WPS connect request at selectedDevice's address. The group itself
        // appears later through onConnectionInfoAvailable, not through these callbacks.
        WifiP2pConfig config = new WifiP2pConfig();
        if (config.deviceAddress != null && selectedDevice != null) {
            config.deviceAddress = selectedDevice.deviceAddress;
            config.wps.setup = WpsInfo.PBC;
            // The receiver owns the group and serves the files' port, so this side asks to be
            // the client: groupInfo is kept only then.
            config.groupOwnerIntent = 0;
            // connect is issued only with fine location granted. Without it no request is made
            // and another tap may try again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                p2pManager.connect(wifiChannel, config, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        // Only the request was accepted. groupInfo stays null until the connection
                        // report arrives, so no file is sent yet, but connected is already true,
                        // so back now asks before leaving.
                        connected = true;
                    }

                    @Override
                    public void onFailure(int reason) {
                        // Frees the device list for another tap.
                        deviceSelectable = true;
                    }
                });
            } else {
                deviceSelectable = true;
            }
        }
    }

    private void initWifiP2p() {
        // A device without Wi-Fi Direct gives null here; finishing returns before wifiReceiver is
        // set, so onDestroy skips unregistering.
        p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (p2pManager == null) {
            finish();
            return;
        }
        // Callbacks run on the main looper, so the listener can update views directly;
        // peerListener also serves as the channel listener.
        wifiChannel = p2pManager.initialize(this, getMainLooper(), peerListener);

        // The receiver is given the same manager, channel and listener as the channel uses.
        wifiReceiver = new WifiDirectReceiver(p2pManager, wifiChannel, peerListener);

        // Registered here and unregistered only in onDestroy, so it stays active for the whole
        // life of the activity, not only while it is in front.
        registerReceiver(wifiReceiver, WifiDirectReceiver.createIntentFilter());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when initWifiP2p finished early for lack of a Wi-Fi Direct manager.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

    private void discoverPeers() {
        if (!wifiEnabled) {
            Toast.makeText(this, "Need to open WiFi first!", Toast.LENGTH_SHORT).show();
        } else {
            searchingAnimation.playAnimation();
            // The old list is cleared before scanning, so stale peers disappear until
            // onPeersChanged refills it.
            peerDevices.clear();
            deviceAdapter.notifyDataSetChanged();
            // Without fine location the animation still runs and the list is emptied, but no scan
            // is requested.
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Both callbacks are empty: found peers arrive through onPeersChanged, not here.
                p2pManager.discoverPeers(wifiChannel, new WifiP2pManager.ActionListener() {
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


    /**
     * Receives the Wi-Fi Direct events for this screen and keeps the shared fields and the three
     * screens in step with the connection.
     */
    private PeerEventListener peerListener = new PeerEventListener() {

        @Override
        public void onWifiStateChanged(boolean enabled) {
            wifiEnabled = enabled;
        }

        @Override
        public void onPeersChanged(Collection<WifiP2pDevice> devices) {
            // Cleared and refilled in place because deviceAdapter holds this exact list.
            peerDevices.clear();
            peerDevices.addAll(devices);
            deviceAdapter.notifyDataSetChanged();
            peerDialog.cancel();
        }


        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
            // Peers are dropped once connected; the scan screen is hidden and discovery disabled
            // until onDisconnected reverses it.
            peerDevices.clear();
            deviceAdapter.notifyDataSetChanged();

            searchingAnimation.cancelAnimation();
            selectFileLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            discoverButton.setEnabled(false);
            connected = true;

            StringBuilder stringBuilder = new StringBuilder();

            // selectedDevice is null if the connection did not start from a tap here, and then
            // only the group lines are shown.
            if (selectedDevice != null) {
                receiverNameView.setText(selectedDevice.deviceName);
                receiverNameView1.setText(selectedDevice.deviceName);

                stringBuilder.append("Connected device name\uff1a").append(selectedDevice.deviceName).append("\n");
                stringBuilder.append("Address of connected device\uff1a").append(selectedDevice.deviceAddress);

            }
            // For a client this reads, for example, "Whether the owner：Non-owner", followed by the
            // owner's IP address on the next line.
            stringBuilder.append("\n").append("Whether the owner\uff1a").append(p2pInfo.isGroupOwner ? "Is the owner" : "Non-owner")
                    .append("\n").append("Group owner IP address\uff1a").append(p2pInfo.groupOwnerAddress.getHostAddress());
            statusView.setText(stringBuilder);
            // Only a formed group in which this side is not owner is kept, since files go to
            // groupOwnerAddress. As owner, groupInfo stays null and nothing is sent.
            // sendFilesFromIntent then sends any files the launch intent carried.
            if (p2pInfo.groupFormed && !p2pInfo.isGroupOwner) {
                groupInfo = p2pInfo;
                sendFilesFromIntent();
            }
        }

        @Override
        public void onThisDeviceChanged(WifiP2pDevice device) {
            // The three labels show this device's name, MAC address and status text.
            peerName = device.deviceName;
            myDeviceNameView.setText(device.deviceName);
            myDeviceAddressView.setText(device.deviceAddress);
            myDeviceStatusView.setText(statusName(device.status));

        }

        @Override
        public void onChannelDisconnected() {
        }

        @Override
        public void onDisconnected() {
            // Undoes onConnectionInfoAvailable. It returns to the scan screen and re-enables
            // discovery, clears groupInfo so that retries and further sends stop, and allows taps
            // again.
            connected = false;
            selectFileLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            discoverButton.setEnabled(true);
            peerDevices.clear();
            deviceAdapter.notifyDataSetChanged();
            statusView.setText(null);
            groupInfo = null;
            deviceSelectable = true;
        }

        // Maps WifiP2pDevice status codes to labels; any code outside the five listed shows
        // "Unknown".
        public String statusName(int status) {
            switch (status) {
                case WifiP2pDevice.CONNECTED:
                    return "Connected";
                case WifiP2pDevice.INVITED:
                    return "Inviting";
                case WifiP2pDevice.FAILED:
                    return "Lose";
                case WifiP2pDevice.AVAILABLE:
                    return "Usable";
                case WifiP2pDevice.UNAVAILABLE:
                    return "Unavailable";
                default:
                    return "Unknown";
            }
        }
    };

    private void loadBannerAd() {
        RelativeLayout relativeLayout = findViewById(R.id.relative_bottom);
        // AppUtils.isShowing and AppUtils.rewardedAd are static, so one ad view is shared across
        // activities. Once a load has reported through onAdLoaded(), later resumes reuse that view
        // instead of building a new one.
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            if (AppUtils.rewardedAd != null && AppUtils.rewardedAd.getParent() != null) {
                ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
            }
            AppUtils.rewardedAd = new AdView(this);
            AppUtils.rewardedAd.setAdUnitId(AppUtils.rewardedAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();

            // The adaptive anchored size comes from getBannerAdSize and depends on the current
            // screen width.
            AppUtils.rewardedAd.setAdSize(getBannerAdSize());

            relativeLayout.addView(AppUtils.rewardedAd);
            AppUtils.rewardedAd.loadAd(adRequest);

            AppUtils.rewardedAd.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                    super.onAdFailedToLoad(loadAdError);
                    // A failed load leaves isShowing false, so the next resume builds a fresh
                    // view.
                    AppUtils.isShowing = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppUtils.isShowing = true;
                }
            });
        } else {
            // A view can have only one parent, and addView throws IllegalStateException if it
            // already has one, so it is first detached from whatever layout showed it last.
            if (AppUtils.rewardedAd != null) {
                if (AppUtils.rewardedAd.getParent() != null) {
                    ((ViewGroup) AppUtils.rewardedAd.getParent()).removeView(AppUtils.rewardedAd);
                }
                relativeLayout.addView(AppUtils.rewardedAd);
            }
        }
    }

    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp: for example, 1080 px at density 2.75 gives 392.7, which the cast
        // truncates to 392 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the banner comes back after returning from
        // another screen.
        loadBannerAd();
    }

    private void showDisconnectDialog() {
        // Shown only while connected; "No" just closes it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Do you really want to disconnect?");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Html.fromHtml("<font color='#1877ff'>No</font>"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, Html.fromHtml("<font color='#1877ff'>Yes</font>"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // "Yes" starts removeGroup and finishes at once; the removal result
                        // arrives asynchronously and does not hold up finish.
                        disconnectGroup();
                        dialog.dismiss();
                        finish();


                    }
                });
        alertDialog.show();


    }

    @Override
    public void onBackPressed() {
        if (connected) {
            showDisconnectDialog();
        } else {
            finish();
        }
    }

    private void disconnectGroup() {
        // Asks the framework to tear down the current group; on failure nothing changes, so
        // connected keeps its value.
        p2pManager.removeGroup(wifiChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // Records the disconnected state as connect_key false in the app's default
                // preferences.
                prefsEditor = PreferenceManager.getDefaultSharedPreferences(SendFileActivity.this).edit();
                prefsEditor.putBoolean("connect_key", false);
                prefsEditor.apply();

                connected = false;
                statusView.setText(null);
                deviceSelectable = true;
                // Hides both the selection and sending screens and shows the scan screen.
                selectFileLayout.setVisibility(View.GONE);
                sendingLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int reason) {
            }
        });
    }

    private void loadAvatar() {
        // Reads the chosen avatar key. The default "no_avatar", or any name other than avatar1 to
        // avatar6, leaves avatarView with the layout's own image.
        String avatarName = PreferenceManager.getDefaultSharedPreferences(this).getString("avatar_key", "no_avatar");
        if (avatarName.equals("avatar1")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar1)).into(avatarView);
        } else if (avatarName.equals("avatar2")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar2)).into(avatarView);
        } else if (avatarName.equals("avatar3")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar3)).into(avatarView);
        } else if (avatarName.equals("avatar4")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar4)).into(avatarView);
        } else if (avatarName.equals("avatar5")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar5)).into(avatarView);
        } else if (avatarName.equals("avatar6")) {
            Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.avatar6)).into(avatarView);
        }
    }

    @Override
    public void onSendResult(boolean success, boolean cancelled) {
        // A cancelled task neither retries nor advances, so currentFileIndex stays where it was.
        if (cancelled) {
            return;
        }

        // A failed send (not cancelled) starts a new FileSendTask for the same index, up to
        // MAX_RETRIES times per file, after which the chain stops there. The counter and size
        // label are refreshed but stay on the same file, which is already recorded.
        if (!success && groupInfo != null) {
            String filePath = transferFiles.get(currentFileIndex).getPath();
            File file = new File(filePath);

            // retryCount++ is a post-increment, so counts 0, 1 and 2 pass and the fourth failure
            // sees 3 and stops: three retries after the first try.
            if (file.exists() && groupInfo != null && retryCount++ < MAX_RETRIES) {
                statusMessageView.setText("Transferring.... " + ReceiveFileActivity.formatFileSize(new File(transferFiles.get(currentFileIndex).getPath()).length()));

                // Java adds currentFileIndex + 1 before concatenating, so index 1 of 3 files shows
                // "2/3".
                transferProgressView.setText(currentFileIndex + 1 + "/" + transferFiles.size());
                new FileSendTask(this, new FileInfo(file.getPath(), file.length()))
                        .execute(groupInfo.groupOwnerAddress.getHostAddress());
            }


        } else if (success) {


            // A success resets the retry count, so each file gets its own three retries.
            retryCount = 0;
            // Pre-increment: after the last of 3 files, index 2 becomes 3, the test fails and the
            // batch ends in the else branch.
            if (++currentFileIndex < transferFiles.size()) {
                String filePath = transferFiles.get(currentFileIndex).getPath();
                File file = new File(filePath);

                // If the next file is gone or the group was lost, no task starts and the batch
                // stops at this index without a message.
                if (file.exists() && groupInfo != null) {
                    addFileToDb(file);
                    transferProgressView.setText(currentFileIndex + 1 + "/" + transferFiles.size());

                    statusMessageView.setText("Transferring.... " + ReceiveFileActivity.formatFileSize(new File(transferFiles.get(currentFileIndex).getPath()).length()));

                    new FileSendTask(this, new FileInfo(file.getPath(), file.length()))
                            .execute(groupInfo.groupOwnerAddress.getHostAddress());
                }

            } else {
                // Only the end of a batch shows the choose-again button, which opens the picker
                // for another batch.
                chooseAgainButton.setVisibility(View.VISIBLE);
                statusMessageView.setText("Transferring Complated ");

            }
        }
    }

    @Override
    public void onTimeout() {

    }

    private void sendFilesFromIntent() {
        // The same extra key is read in onActivityResult. A missing or empty list means nothing is
        // queued. The files wait for a group to join, and go once, unless files were picked first.
        ArrayList<String> filesPaths = getIntent().getStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE");
        if (filesPaths == null || filesPaths.isEmpty() || groupInfo == null || !transferFiles.isEmpty()) {
            return;
        }
        currentFileIndex = 0;

        for (int i = 0; i < filesPaths.size(); i++) {

            FileEntry fileItem = new FileEntry();
            // Each path becomes a FileEntry with its absolute path, its name and a MIME type
            // guessed from the extension.
            File file = new File(filesPaths.get(i).toString());
            fileItem.setPath(file.getAbsolutePath());
            fileItem.setName(file.getName());
            // The extension is taken from the path text, so "song.mp3" gives "mp3" and then
            // "audio/mpeg". A name with no extension yields a null MIME type, and openFile does
            // nothing for such an entry.
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileItem.getPath());
            String mimetype = null;
            if (extension != null) {
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            }
            fileItem.setMimeType(mimetype);
            transferFiles.add(fileItem);
        }

        // Only the first file is checked here; later files are checked one by one in onSendResult
        // as the chain reaches them.
        String filePath = transferFiles.get(0).getPath();
        File file = new File(filePath);

        // Sending starts only when the first file exists. Otherwise the list is kept but nothing is
        // sent, and setupFileList is not called.
        if (file.exists() && groupInfo != null) {
            selectFileLayout.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.VISIBLE);
            addFileToDb(file);
            transferProgressView.setText(currentFileIndex + 1 + "/" + transferFiles.size());

            statusMessageView.setText("Transferring.... " + ReceiveFileActivity.formatFileSize(new File(transferFiles.get(0).getPath()).length()));
            // The host string is the owner's IP, the destination of every file in the batch.
            new FileSendTask(this, new FileInfo(file.getPath(), file.length()))
                    .execute(groupInfo.groupOwnerAddress.getHostAddress());

            // The list is built once the first send has started, so its items can be tapped to
            // open the files being sent.
            setupFileList();
        }
    }
    /**
     * Probes by name lookup: getApplicationInfo throws NameNotFoundException when no package has
     * that name, and that becomes false.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Routes a tapped file by its MIME type. A folder only gets a toast and a null type does
     * nothing. Audio, image and video go to the in-app viewers when PermissionUtils allows them,
     * and the remaining types go to a system chooser.
     */
    public void openFile(File file, final String type, ArrayList<FileEntry> fileArrayList, FileEntry fileItem) {
        if (file.isDirectory()) {
            Toast.makeText(this, "Folder can't be read!", Toast.LENGTH_SHORT).show();
        } else if (type == null) {
            return;
        } else {
            Uri path;
            Intent intent;
            // Uses contains rather than equals, so "audio/mpeg" and "audio/x-wav" both match; the
            // same holds for the image and video tests below.
            if (type.contains("audio")) {
                if (PermissionUtils.isMusicPlayerEnabled(SendFileActivity.this)) {
                    // fileArrayList is the whole sent list; MediaLoadTask filters it to the tapped
                    // file's kind so the viewer can move between files of that kind.
                    new MediaLoadTask(type, fileArrayList, file.getAbsolutePath(),fileItem).execute();

                }
                else {
                    File ok = new File(file.getAbsolutePath());

                    // A content URI under this app's "<package>.provider" authority, with read
                    // permission granted to the app the user chooses.
                    path = FileProvider.getUriForFile(this, getPackageName() + ".provider", ok);

                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(path, MimeUtils.getMimeType(ok.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Open with"));
                }
            }
            else if (type.contains("image")) {
                if (PermissionUtils.isImagePlayerEnabled(SendFileActivity.this)) {
                    new MediaLoadTask(type, fileArrayList, file.getAbsolutePath(),fileItem).execute();

                }
                else {
                    File ok = new File(file.getAbsolutePath());

                    path = FileProvider.getUriForFile(this, getPackageName() + ".provider", ok);

                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(path, MimeUtils.getMimeType(ok.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Open with"));
                }

            } else if (type.contains("video")) {
                if (PermissionUtils.isVideoPlayerEnabled(SendFileActivity.this)) {
                    new MediaLoadTask(type, fileArrayList, file.getAbsolutePath(),fileItem).execute();

                } else {
                    File ok = new File(file.getAbsolutePath());

                    path = FileProvider.getUriForFile(this, getPackageName() + ".provider", ok);

                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(path, MimeUtils.getMimeType(ok.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Open with"));
                }

            } else if (type.contains("application/vnd.android.package-archive")) {
                // For an APK, the settings details page opens if a package of that name is
                // installed; otherwise the system installer is launched.
                if (isPackageInstalled(SendFileActivity.this, fileItem.getPackageName())) {
                intent=new Intent();
                // GINGERBREAD and later use the public details action; the older branch picks the
                // extra key by whether the release is FROYO.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", fileItem.getPackageName(), null));
                } else {
                    final String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra(appPkgName, fileItem.getPackageName());
                }
                startActivity(intent);}
                else {
                    try {

                        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        String mimetype = MimeUtils.getMimeType(file.getAbsolutePath());
                        Uri filelocation;
                        // From Android N a FileProvider content URI is used, because plain file
                        // URIs passed to other apps are refused there; earlier releases take a
                        // file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            filelocation = FileProvider.getUriForFile(SendFileActivity.this, getPackageName() + ".provider", new File(file.getAbsolutePath()));
                        else    filelocation = Uri.fromFile(new File(file.getAbsolutePath()));

                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(filelocation, mimetype);
                        // Any exception while building or launching the install request is
                        // swallowed, so the user sees nothing.
                        startActivity(install);
                    } catch (Exception e) {
                    }}
                return;
            }
            else if (type.contains("application/zip")) {
                // The app-named folder at the external storage root holds a hidden ".zipExtract"
                // folder. Any earlier one is deleted first, and on success its path is passed to
                // the media scanner, whose callback does nothing.
                File file1 = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!file1.exists())
                    file1.mkdir();
                File dir = new File(file1.getPath() + "/.zipExtract");
                if (dir.exists()) {
                    if (FileUtils.deleteFile(dir, SendFileActivity.this)) {
                        MediaScannerConnection.scanFile(SendFileActivity.this,
                                new String[]{dir.getPath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                }
                // With the extractor enabled, the ZIP opens in OpenZipFileActivity under request
                // code 100, the same code that onActivityResult treats as a file pick.
                if (PermissionUtils.isFileExtractorEnabled(SendFileActivity.this)) {
                    Intent intent1 = new Intent(SendFileActivity.this, OpenZipFileActivity.class);
                    intent1.putExtra("ZipName", file.getName());
                    intent1.putExtra("ZipPath", file.getAbsolutePath());
                    startActivityForResult(intent1, 100);
                } else {
                    File ok = new File(file.getAbsolutePath());

                    path = FileProvider.getUriForFile(this, getPackageName() + ".provider", ok);

                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(path, MimeUtils.getMimeType(ok.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Open with"));
                }

                return;
            }

                else {
                    // Any type not matched above, such as "text/plain" or "application/pdf", opens
                    // through the chooser.
                    File ok = new File(file.getAbsolutePath());

                    path = FileProvider.getUriForFile(this, getPackageName() + ".provider", ok);

                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(path, MimeUtils.getMimeType(ok.getPath()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Open with"));
                }


        }
    }
    /**
     * Builds the viewer's list off the main thread. onPreExecute shows a loading dialog,
     * doInBackground collects items of the tapped kind from files, and onPostExecute dismisses the
     * dialog and starts the player or viewer at selectedPosition.
     */
    public class MediaLoadTask extends AsyncTask<Void, Void, Void> {
        String mediaType;
        ArrayList<FileEntry> files;
        String filePath;
        /**
         * Filled for audio and video; imageItems is filled for images.
         */
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        Dialog loadingDialog;
        /**
         * Stays 0 if the tapped path is not found among the items.
         */
        int selectedPosition = 0;
        FileEntry selectedFile;

        public MediaLoadTask(String type, ArrayList<FileEntry> fileArrayList, String path,FileEntry fileItem) {
            mediaType = type;
            files = fileArrayList;
            filePath = path;
            selectedFile=fileItem;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (mediaType.contains("audio")) {
                ArrayList<FileEntry> items = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    String mime = files.get(i).getMimeType();
                    if (mime != null) {
                        if (mime.contains("audio")) {
                            items.add(files.get(i));
                        }
                    }
                }
                String path = filePath;

                // selectedPosition is the tapped file's index among the items resolved, not in the
                // full list. For [a.mp3, b.jpg, c.mp3], tapping c.mp3 gives items [a.mp3, c.mp3]
                // and position 1, or 0 if a.mp3 could not be read.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPath().equals(path)) {
                        selectedPosition = mediaItems.size();
                    }
                    try {
                        File file = new File(items.get(i).getPath());
                        // The lookup uses the canonical path, the form that is compared against
                        // the _data column.
                        String path1 = file.getCanonicalPath();

                        String[] proj = {MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.TRACK,
                                MediaStore.Audio.Media.YEAR,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DATE_MODIFIED,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST_ID,
                                MediaStore.Audio.Media.ARTIST
                        };
                        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, "_data = ?", new String[]{path1}, "");
                        // A null cursor adds nothing for this file.
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                // Columns are read by position, so each index must match its place
                                // in proj; reordering proj would swap fields.
                                long songId = (long) cursor.getLong(0);
                                String albumName = (String) cursor.getString(1);
                                int trackNumber = (int) cursor.getInt(2);
                                int year = (int) cursor.getInt(3);
                                long duration = (long) cursor.getLong(4);
                                String path2 = (String) cursor.getString(5);
                                long dateModified = (long) cursor.getLong(6);
                                long albumId = (long) cursor.getLong(7);
                                String album = (String) cursor.getString(8);
                                long artistId = (long) cursor.getLong(9);
                                String artist = (String) cursor.getString(10);
                                MediaItem musicItem = new MediaItem(songId, albumName, trackNumber, year, duration, path2, dateModified, albumId, album, artistId, artist);
                                mediaItems.add(musicItem);
                                cursor.close();
                            } else {
                                cursor.close();
                                // For a file not in the media store, the retriever supplies only
                                // the duration. The item gets placeholder id 1, the file name as
                                // title, and an empty album and artist.
                                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                                metaRetriver.setDataSource(SendFileActivity.this, Uri.fromFile(new File(items.get(i).getPath())));

                                // Long.parseLong throws if the file has no duration, and the catch
                                // below then skips the file.
                                long duration = Long.parseLong(metaRetriver.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_DURATION));
                                metaRetriver.release();
                                File file1 = new File(items.get(i).getPath());
                                MediaItem musicItem = new MediaItem(1L, file1.getName(), 0, 0, duration, file1.getAbsolutePath(), 0L, 0L, "", 0L, "");
                                mediaItems.add(musicItem);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mediaType.contains("image")) {
                ArrayList<FileEntry> items = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    String mime = files.get(i).getMimeType();
                    if (mime != null) {
                        if (mime.contains("image")) {
                            items.add(files.get(i));
                        }
                    }
                }
                String path = filePath;

                // Images need no lookup. Every filtered item is added, so index i is also the
                // item's place in imageItems.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPath().equals(path)) {
                        selectedPosition = i;
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.setName(items.get(i).getName());
                    imageItem.setPath(items.get(i).getPath());
                    imageItem.setSelected(false);

                    imageItems.add(imageItem);
                }


            } else if (mediaType.contains("video")) {
                String path = filePath;
                ArrayList<FileEntry> items = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    String mime = files.get(i).getMimeType();
                    if (mime != null) {
                        if (mime.contains("video")) {
                            items.add(files.get(i));
                        }
                    }
                }

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPath().equals(path)) {
                        selectedPosition = mediaItems.size();

                    }
                    try {


                        File file = new File(items.get(i).getPath());
                        String path1 = file.getCanonicalPath();

                        // Values below are fetched by column name through getColumnIndex, so the
                        // order of this projection does not matter.
                        String[] proj = {MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.MIME_TYPE,
                                MediaStore.Video.VideoColumns.DATA,
                                MediaStore.Video.VideoColumns.DATE_TAKEN,
                                MediaStore.Video.VideoColumns.DURATION,
                                MediaStore.Video.VideoColumns.SIZE,
                                MediaStore.Video.VideoColumns.WIDTH,
                                MediaStore.Video.VideoColumns.HEIGHT,
                                MediaStore.Video.VideoColumns._ID,
                                MediaStore.Video.VideoColumns.TITLE,
                                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                                MediaStore.Video.VideoColumns.DATE_ADDED,
                                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                        };
                        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                proj, MediaStore.MediaColumns.DATA + " = ?", new String[]{path1}, "");
                        // With no cursor the file is skipped without an item.
                        if (cursor == null) {
                            continue;
                        }
                        if (cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
                            long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                            int width = 0, height = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                                height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                            } else {
                                // Older platforms have no size columns; read them from the file's EXIF data
                                try {
                                    ExifInterface exif = new ExifInterface(data);
                                    width = exif.getAttributeInt("ImageWidth", 0);
                                    height = exif.getAttributeInt("ImageLength", 0);
                                } catch (Exception e) {
                                    height = 0;
                                }
                            }
                            MediaItem video = new MediaItem(id, title, width, height, duration, data, dateModified, size, bucketName, size, mimeType);
                            mediaItems.add(video);
                            cursor.close();
                        } else {
                            cursor.close();
                            // For a file that is not indexed, duration, width and height come from
                            // the retriever and size from the file. A missing value throws, and
                            // the catch drops the file.
                            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                            metaRetriver.setDataSource(SendFileActivity.this, Uri.fromFile(new File(items.get(i).getPath())));

                            long duration = Long.parseLong(metaRetriver.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION));
                            int width = Integer.valueOf(metaRetriver.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

                            int height = Integer.valueOf(metaRetriver.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            metaRetriver.release();
                            Long size = new File(items.get(i).getPath()).length();
                            MediaItem video = new MediaItem(0L, new File(items.get(i).getPath()).getName(), width, height, duration, items.get(i).getPath(), 0L, size, "", 0L, "mp4");
                            mediaItems.add(video);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancellable with the back key but not by a tap outside. Cancelling does not stop the
            // task, which still launches the viewer when done.
            loadingDialog = new Dialog(SendFileActivity.this);

            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so dismissing the dialog and starting activities here is
            // allowed.
            loadingDialog.dismiss();

            if (mediaType.contains("audio")) {
                // Nothing playable was resolved, for example because every audio file failed to
                // read, so only a toast appears.
                if (mediaItems != null && mediaItems.size() > 0) {
                    MusicPlayer.INSTANCE.play(mediaItems, selectedPosition, true);

                    startActivity(new Intent(SendFileActivity.this, MusicViewActivity.class));
                } else {
                    Toast.makeText(SendFileActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();

                }
            } else if (mediaType.contains("image")) {

                // The tapped image is always among imageItems, since its own type chose this
                // branch, so no empty check is needed.
                Intent intent = new Intent(SendFileActivity.this, DisplayImageActivity.class);
                intent.putExtra("pos", selectedPosition);
                intent.putExtra("list", imageItems);

                startActivity(intent);
            } else if (mediaType.contains("video")) {
                if (mediaItems != null && mediaItems.size() > 0) {
                    Intent intent = new Intent(SendFileActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("video_position", selectedPosition);
                    intent.putExtra("video_gotoNext", true);
                    Gson gson = new Gson();

                    // The video list goes as one Gson JSON string under "video_list", together
                    // with the start index.
                    String videoListJson = gson.toJson(mediaItems);
                    intent.putExtra("video_list", videoListJson);

                    startActivity(intent);
                } else {
                    Toast.makeText(SendFileActivity.this, "No Action Perform", Toast.LENGTH_SHORT).show();
                }

            } else if (mediaType.contains("application/vnd.android.package-archive")) {
                if (isPackageInstalled(SendFileActivity.this, selectedFile.getPackageName())) {
                    Intent intent=new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", selectedFile.getPackageName(), null));
                    } else {
                        final String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra(appPkgName, selectedFile.getPackageName());
                    }
                    startActivity(intent);}
                else {
                    try {

                        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        String mimetype = MimeUtils.getMimeType(filePath);
                        Uri filelocation;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            filelocation = FileProvider.getUriForFile(SendFileActivity.this, getPackageName() + ".provider", new File(filePath));
                        else    filelocation = Uri.fromFile(new File(filePath));

                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(filelocation, mimetype);
                        startActivity(install);
                    } catch (Exception e) {
                    }}
            }
            else if (mediaType.contains("application/zip")) {
                File file1 = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!file1.exists())
                    file1.mkdir();
                File dir = new File(file1.getPath() + "/.zipExtract");
                if (dir.exists()) {
                    if (FileUtils.deleteFile(dir, SendFileActivity.this)) {
                        MediaScannerConnection.scanFile(SendFileActivity.this,
                                new String[]{dir.getPath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                }
                Intent intent1 = new Intent(SendFileActivity.this, OpenZipFileActivity.class);
                intent1.putExtra("ZipName", new File(filePath).getName());
                intent1.putExtra("ZipPath", filePath);
                startActivityForResult(intent1, 100);
            }
            else {

                File file = new File(filePath);
                Uri path = FileProvider.getUriForFile(SendFileActivity.this, getPackageName() + ".provider", file);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(path, MimeUtils.getMimeType(file.getPath()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Open with"));

            }
        }
    }
    /**
     * Every file is recorded once, before its first send starts; retries add no row.
     */
    private void addFileToDb(File file) {
        mediaDbHelper.addFile(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 100 covers both the picker and OpenZipFileActivity. Any OK result that carries the
        // paths extra starts a new batch; a result without it changes nothing.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> filesPaths = intent.getStringArrayListExtra("app.sender.data.EXTRA_SEND_FILE");
            if (filesPaths == null || filesPaths.isEmpty()) {
                return;
            }
            // A new list object replaces the old queue, so setupFileList must build a fresh
            // adapter over it.
            transferFiles = new ArrayList<FileEntry>();

            for (int i = 0; i < filesPaths.size(); i++) {

                FileEntry fileItem = new FileEntry();
                File file = new File(filesPaths.get(i).toString());
                fileItem.setPath(file.getAbsolutePath());
                fileItem.setName(file.getName());
                String extension = MimeTypeMap.getFileExtensionFromUrl(fileItem.getPath());
                String mimetype = null;
                if (extension != null) {
                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                }
                fileItem.setMimeType(mimetype);
                transferFiles.add(fileItem);
            }

            // Sets a green status bar; clearing the light-status-bar flag makes the status icons
            // draw light against it.
            getWindow().setStatusBarColor(ContextCompat.getColor(SendFileActivity.this, R.color.green_m));

            View view = getWindow().getDecorView();
            int flags = view.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            // The sending screen is shown even if the first file is missing or no group exists; in
            // that case nothing is sent and the list is not set up.
            selectFileLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            sendingLayout.setVisibility(View.VISIBLE);
            chooseAgainButton.setVisibility(View.GONE);
            // Both counters restart for the new batch.
            currentFileIndex = 0;
            retryCount = 0;
            File file = new File(transferFiles.get(0).getPath());
            if (file.exists() && groupInfo != null) {
                addFileToDb(file);
                statusMessageView.setText("Transferring.... " + ReceiveFileActivity.formatFileSize(new File(transferFiles.get(currentFileIndex).getPath()).length()));

                transferProgressView.setText(currentFileIndex + 1 + "/" + transferFiles.size());
                new FileSendTask(this, new FileInfo(file.getPath(), file.length()))
                        .execute(groupInfo.groupOwnerAddress.getHostAddress());
                setupFileList();
            }

        }
    }
    /**
     * Called after each batch starts, it puts in an adapter over the current transferFiles; a tap
     * passes the whole list so the viewers can page through the same batch.
     */
    private void setupFileList() {
        fileListAdapter = new FileAdapter(this, transferFiles, new FileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                File file = new File(transferFiles.get(position).getPath());
                openFile(file, transferFiles.get(position).getMimeType(),transferFiles,transferFiles.get(position));

            }

        });

        filesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        filesRecyclerView.setAdapter(fileListAdapter);
    }

}
