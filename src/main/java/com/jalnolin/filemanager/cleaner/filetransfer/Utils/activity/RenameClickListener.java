package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;

import java.io.File;

/**
 * Handles the rename dialog's OK. Checks run in order: empty name, unchanged name, then extension
 * change for files only.
 */
class RenameClickListener implements  View.OnClickListener {
    final File file;
    final Dialog dialog;
    final AppCompatEditText rename;
        final SearchActivity activity;

    RenameClickListener(
            SearchActivity activity,
            File file,
            AppCompatEditText rename,
            Dialog dialog) {
        super();
        this.activity = activity;
        this.file = file;
        this.rename = rename;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View it) {
        String ext = MimeUtils.getExtension(this.file.getName());
        if (this.rename.getText().toString().isEmpty())
            Toast.makeText(this.activity, "New name can't be empty.", Toast.LENGTH_SHORT).show();
        else if (this.rename.getText().toString().equalsIgnoreCase(this.file.getName())) {
            this.dialog.show();
        } else if (!this.file.isDirectory()) {
            this.dialog.dismiss();
            // Splits on literal dots and compares the last segment. For example, if getExtension
            // returns "pdf", "notes.PDF" passes and "notes.txt" asks for confirmation. A name
            // without a dot compares the whole name, and trailing empty segments are dropped, so
            // "a." yields "a" and a name made only of dots yields no segment, which asks too.
            String[] extension = this.rename.getText().toString().split("\\.");
            // ask for confirmation when the new name changes the file extension
            if (extension.length == 0 || !extension[extension.length - 1].equalsIgnoreCase(ext)) {
                Dialog dialog2 = new Dialog(this.activity, R.style.WideDialog);

                dialog2.setCancelable(true);
                dialog2.setContentView(R.layout.dialog_rename_validation);
                dialog2.setCanceledOnTouchOutside(true);
                dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog2.findViewById(R.id.btn_cancel).setOnClickListener((new CancelRenameListener(this, dialog2)));
                dialog2.findViewById(R.id.btn_ok).setOnClickListener((new ConfirmRenameListener(this, dialog2)));
                dialog2.show();
                return;
            }
            this.activity.renameFile(this.file, this.rename.getText().toString());
        } else {
            this.dialog.dismiss();
            this.activity.renameFile(this.file, this.rename.getText().toString());
        }

    }
}
