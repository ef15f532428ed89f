/*
 * Methods a screen implements to react to playback: one for connecting, one for disconnecting, and
 * one for each kind of change that MusicService broadcasts.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

/**
 * What the screens hear from MusicService, through BaseMusicActivity.
 */
public interface ServiceCallbacks {
    void onServiceConnected();

    void onServiceDisconnected();

    void onQueueChanged();

    void onPlayingMetaChanged();

    void onPlayStateChanged();

    void onRepeatModeChanged();

    void onShuffleModeChanged();

    void onMediaStoreChanged();
}
