/*
 * Returning true marks every long press as handled, so nothing else reacts to it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    ConsumeLongClickListener() {
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
