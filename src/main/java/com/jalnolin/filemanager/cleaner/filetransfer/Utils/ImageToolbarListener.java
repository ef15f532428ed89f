/*
 * Single-method callback that is passed a View.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.view.View;

public interface ImageToolbarListener {
    void OnImageToolbar(View view);
}
