/*
 * Leaves the touch start and stop callbacks empty, so a subclass implements only
 * onProgressChanged.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.widget.SeekBar;

/**
 * A seek bar listener that only needs onProgressChanged.
 */
public abstract class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
