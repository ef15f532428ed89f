/*
 * Displays the activity_permission layout on top of ThemedActivity's setup. This class adds
 * nothing beyond inflating that view.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.os.Bundle;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

public final class PermisionActivity extends ThemedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
    }
}
