/*
 * Handles the OK button of the confirmation dialog shown when a rename changes a file's extension:
 * it closes that dialog, then has the parent's SearchActivity rename the parent's file to the text
 * read from the input at click time.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.Dialog;
import android.view.View;

class ConfirmRenameListener implements  View.OnClickListener {
    final RenameClickListener renameClickListener;
    final Dialog dialog;

    ConfirmRenameListener(
            RenameClickListener parent,
            Dialog dialog) {
        super();
        this.renameClickListener = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View it) {
        this.dialog.dismiss();
        this.renameClickListener.activity.renameFile(this.renameClickListener.file, this.renameClickListener.rename.getText().toString());
    }
}
