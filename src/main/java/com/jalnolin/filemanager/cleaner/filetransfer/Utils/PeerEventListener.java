/*
 * Callbacks for the Wi-Fi Direct events that WifiDirectReceiver forwards. Extending
 * ChannelListener adds onChannelDisconnected, for when the framework channel is lost.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Collection;

public interface PeerEventListener extends WifiP2pManager.ChannelListener {
    void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo);

    void onDisconnected();

    void onPeersChanged(Collection<WifiP2pDevice> collection);

    void onThisDeviceChanged(WifiP2pDevice wifiP2pDevice);

    void onWifiStateChanged(boolean z);
}
