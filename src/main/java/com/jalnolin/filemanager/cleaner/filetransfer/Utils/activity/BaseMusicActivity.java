/*
 * Base for screens that follow the music service. onCreate picks a light or dark theme from
 * preferences and binds the service, and once connected a receiver is registered for six service
 * broadcasts. Each broadcast goes from ServiceActionReceiver to the matching callback on the
 * activity, which passes it on to every listener added with addListener; play-meta changes also
 * refresh the mini player. Disconnection unregisters the receiver, and onDestroy unregisters it if
 * still registered and then unbinds, with receiverRegistered keeping the two paired.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.PlayerFragment;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicService;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.ServiceCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMusicActivity extends AppCompatActivity implements ServiceCallbacks {
    /**
     * Filled by addListener and removeListener and walked by every callback. A listener added
     * twice is called twice, and one removal drops one entry. Callbacks must not add or remove
     * listeners, because changing an ArrayList during the for-each loop throws
     * ConcurrentModificationException.
     */
    private final List<ServiceCallbacks> listeners;
    private String themeName = "";

    private MusicPlayer.BindingHandle serviceBinding;
    private ServiceActionReceiver actionReceiver;
    /**
     * True from registerReceiver in onServiceConnected until the next unregister. It stops a
     * second registration on reconnect, and it stops unregisterReceiver being called for an
     * unregistered receiver, which would throw IllegalArgumentException.
     */
    private boolean receiverRegistered;

    // Forwards the music service broadcasts to the activity; holds it weakly to avoid leaking it.
    private static final class ServiceActionReceiver extends BroadcastReceiver {
        private final WeakReference<BaseMusicActivity> activityRef;

        public ServiceActionReceiver(BaseMusicActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If the activity has been garbage collected the broadcast is dropped.
            // TextUtils.equals below accepts a null action, and an action matching none of the six
            // is ignored.
            BaseMusicActivity act = activityRef.get();
            if(act == null)
                return;

            if(TextUtils.equals(action, MusicService.ACTIONS.getMetaChangedAction())) {
                act.onPlayingMetaChanged();
            }
            else if(TextUtils.equals(action, MusicService.ACTIONS.getQueueChangedAction())) {
                act.onQueueChanged();
            }
            else if(TextUtils.equals(action, MusicService.ACTIONS.getPlayStateChangedAction())) {
                act.onPlayStateChanged();
            }
            else if(TextUtils.equals(action, MusicService.ACTIONS.getRepeatModeChangedAction())) {
                act.onRepeatModeChanged();
            }
            else if(TextUtils.equals(action, MusicService.ACTIONS.getShuffleModeChangedAction())) {
                act.onShuffleModeChanged();
            }
            else if(TextUtils.equals(action, MusicService.ACTIONS.getMediaStoreChangedAction())) {
                act.onMediaStoreChanged();
            }

        }
    }

    @Override
    public void onPlayStateChanged() {
        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onPlayStateChanged();
        }
    }

    @Override
    public void onQueueChanged() {
        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onQueueChanged();
        }
    }

    @Override
    public void onMediaStoreChanged() {
        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onMediaStoreChanged();
        }
    }

    @Override
    public void onRepeatModeChanged() {
        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onRepeatModeChanged();
        }
    }

    @Override
    public void onServiceDisconnected() {
        // The receiver is kept only while the service is connected, so it is unregistered here and
        // the flag is reset, which lets a later onServiceConnected register a fresh one.
        if(receiverRegistered) {
            unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }

        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onServiceDisconnected();
        }
    }

    public final void addListener(ServiceCallbacks serviceCallbacks) {
        if (serviceCallbacks != null) {
            listeners.add(serviceCallbacks);
        }
    }

    @Override
    public void onPlayingMetaChanged() {
        // Refreshing first lets the mini player appear as soon as a current item exists, before
        // listeners react.
        updateMiniPlayer();
        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onPlayingMetaChanged();
        }
    }

    public final void removeListener(ServiceCallbacks serviceCallbacks) {
        if (serviceCallbacks != null) {
            listeners.remove(serviceCallbacks);
        }
    }

    @Override
    public void onShuffleModeChanged() {
        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onShuffleModeChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before any subclass inflates its layout. Only "System default" and
        // "Light" give AppTheme, and any other stored value, for example "Dark", gives
        // AppTheme_Dark; a missing key reads as "System default".
        this.themeName = getSharedPreferences("theme_uvs", MODE_PRIVATE).getString("theme_cool", "System default");
        if ("System default".equals(this.themeName) || "Light".equals(this.themeName)) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

        // The returned handle is kept for unbindFromService in onDestroy, and both connection
        // events are routed to this activity's own callbacks.
        this.serviceBinding = MusicPlayer.ServiceBinder.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                BaseMusicActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                BaseMusicActivity.this.onServiceDisconnected();

            }
        });

    }

    @Override
    protected void onDestroy() {
        if(receiverRegistered) {
            unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
        MusicPlayer.ServiceBinder.unbindFromService(serviceBinding);
        super.onDestroy();
    }

    // Puts the mini player into the screen's frame_layout_Mini_player, when its layout has one and
    // there is a song to show.
    public void updateMiniPlayer() {
        if (MusicPlayer.INSTANCE.getCurrentItem() != null && findViewById(R.id.frame_layout_Mini_player) != null
                && getSupportFragmentManager().findFragmentById(R.id.frame_layout_Mini_player) == null) {
            // The fragment check above stops a second PlayerFragment being added on each meta
            // change. commitAllowingStateLoss lets the commit run even after the activity's state
            // has been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_Mini_player, new PlayerFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onServiceConnected() {
        // Guarded so a repeated connect does not register a second receiver. The filter lists the
        // same six actions that ServiceActionReceiver dispatches.
        if(!receiverRegistered) {
            actionReceiver = new ServiceActionReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(MusicService.ACTIONS.getPlayStateChangedAction());
            filter.addAction(MusicService.ACTIONS.getShuffleModeChangedAction());
            filter.addAction(MusicService.ACTIONS.getRepeatModeChangedAction());
            filter.addAction(MusicService.ACTIONS.getMetaChangedAction());
            filter.addAction(MusicService.ACTIONS.getQueueChangedAction());
            filter.addAction(MusicService.ACTIONS.getMediaStoreChangedAction());

            registerReceiver(actionReceiver, filter);
            receiverRegistered = true;
        }
        // Called here so that a song already current when the activity binds shows in the mini
        // player without waiting for a meta change.
        updateMiniPlayer();

        for(ServiceCallbacks s:listeners) {
            if(s == null) continue;
            s.onServiceConnected();
        }
    }

    public BaseMusicActivity() {
        // Created in the constructor so listeners can be added before onCreate runs.
        this.listeners = new ArrayList<>();
    }
}
