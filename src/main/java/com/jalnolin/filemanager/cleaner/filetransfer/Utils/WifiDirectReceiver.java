/*
 * Turns Wi-Fi Direct system broadcasts into PeerEventListener calls. Register it with the filter
 * from createIntentFilter. onReceive maps each action to a case; for peer and connection changes
 * it asks the stored WifiP2pManager and channel for current data, which arrives asynchronously.
 * Intents with other or null actions are ignored.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class WifiDirectReceiver extends BroadcastReceiver {
    private WifiP2pManager.Channel channel;
    private PeerEventListener listener;
    private WifiP2pManager manager;

    public WifiDirectReceiver(WifiP2pManager manager2, WifiP2pManager.Channel channel2, PeerEventListener peerEventListener) {
        this.manager = manager2;
        this.channel = channel2;
        this.listener = peerEventListener;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // These are the WifiP2pManager action strings for state, peer list, connection and
        // this-device changes.
        intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // 65535 matches no case below, so an unlisted action does nothing.
            char c = 65535;
            switch (action) {
                case "android.net.wifi.p2p.CONNECTION_STATE_CHANGE":
                    c = 2;
                    break;
                case "android.net.wifi.p2p.PEERS_CHANGED":
                    c = 1;
                    break;
                case "android.net.wifi.p2p.STATE_CHANGED":
                    c = 0;
                    break;
                case "android.net.wifi.p2p.THIS_DEVICE_CHANGED":
                    c = 3;
                    break;
            }
            if (c == 0) {
                // The extra is WifiP2pManager.EXTRA_WIFI_STATE, and 2 is WIFI_P2P_STATE_ENABLED. A
                // missing extra reads as -100, which counts as disabled.
                if (intent.getIntExtra("wifi_p2p_state", -100) == 2) {
                    this.listener.onWifiStateChanged(true);
                    return;
                }
                // When Wi-Fi Direct is disabled, the listener also gets an empty peer list, so
                // stale peers are cleared.
                this.listener.onWifiStateChanged(false);
                this.listener.onPeersChanged(new ArrayList<>());
            } else if (c == 1) {
                // Peers are queried only when fine location is granted; without it, this broadcast
                // is dropped and the listener is not told.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.manager.requestPeers(this.channel, new WifiP2pManager.PeerListListener() {
                        @Override
                        public void onPeersAvailable(WifiP2pDeviceList peers) {
                            WifiDirectReceiver.this.listener.onPeersChanged(peers.getDeviceList());
                        }
                    });
                }
            } else if (c == 2) {
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                // A missing networkInfo extra counts as disconnected; when connected, the group
                // details arrive later through requestConnectionInfo.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    this.listener.onDisconnected();
                } else {
                    this.manager.requestConnectionInfo(this.channel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            WifiDirectReceiver.this.listener.onConnectionInfoAvailable(info);
                        }
                    });
                }
            } else if (c == 3) {
                // The extra is the updated WifiP2pDevice for this device, passed on as is; it is
                // null if the intent lacks it.
                this.listener.onThisDeviceChanged(intent.getParcelableExtra("wifiP2pDevice"));
            }
        }
    }
}
