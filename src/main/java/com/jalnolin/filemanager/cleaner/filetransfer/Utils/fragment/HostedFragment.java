package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.BaseMusicActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.ServiceCallbacks;

/**
 * Fragment that registers itself for service callbacks with its hosting
 * {@link BaseMusicActivity}, if it has one.
 */
public class HostedFragment extends Fragment implements ServiceCallbacks {
    /**
     * Null when the host is not a BaseMusicActivity or after onDetach; every use checks for null.
     */
    private BaseMusicActivity hostActivity;
    public HostedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of another type is not an error; the cast failure is ignored and this fragment
        // receives no service callbacks.
        try{
            hostActivity = (BaseMusicActivity) context;
        }
        catch (ClassCastException e){ }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers once the view exists; onDestroyView removes the same listener.
        if (hostActivity != null) hostActivity.addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hostActivity != null) hostActivity.removeListener(this);
    }

    /**
     * All callbacks are no-ops here; subclasses override what they need.
     */
    @Override
    public void onPlayStateChanged() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onMediaStoreChanged() {

    }

    @Override
    public void onPlayingMetaChanged() {

    }

    @Override
    public void onRepeatModeChanged() {

    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onShuffleModeChanged() {

    }
}
