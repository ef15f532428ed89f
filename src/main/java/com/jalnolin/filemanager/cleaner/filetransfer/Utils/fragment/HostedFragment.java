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
     * Null when the host is not a BaseMusicActivity or after M0; every use checks for null.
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
    public void M0() {
        super.M0();
        hostActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers once the view exists; L0 removes the same listener.
        if (hostActivity != null) hostActivity.addListener(this);
    }

    @Override
    public void L0() {
        super.L0();
        if (hostActivity != null) hostActivity.removeListener(this);
    }

    /**
     * All callbacks are no-ops here; subclasses override what they need.
     */
    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onItemsSelected() {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onErrorDismissed() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRefresh() {

    }
}
