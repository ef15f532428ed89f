/*
 * Handles the cancel button of the confirmation dialog shown when a rename changes a file's
 * extension: it closes that dialog and puts the file's current name back into the parent
 * RenameClickListener's input field.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.Dialog;
import android.view.View;

class CancelRenameListener implements  View.OnClickListener {
    final RenameClickListener renameClickListener;
    final Dialog dialog;

    CancelRenameListener(
            RenameClickListener parent,
            Dialog dialog) {
        this.renameClickListener = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View it) {
        this.dialog.dismiss();
        // restore the original file name in the input
        this.renameClickListener.rename.setText(this.renameClickListener.file.getName());
    }
}
