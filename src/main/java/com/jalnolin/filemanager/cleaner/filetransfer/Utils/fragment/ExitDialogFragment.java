/*
 * Builds a two-button AlertDialog on the host activity. Yes calls finishAffinity, which finishes
 * this activity and those below it with the same affinity. No only dismisses the dialog.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

/**
 * Asks before leaving Home: yes closes the app's screens, no keeps Home.
 */
public class ExitDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws when the fragment is detached, both here and when yes is tapped.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> requireActivity().finishAffinity())
                .setNegativeButton(R.string.no, (dialog, which) -> dismiss())
                .create();
    }
}
