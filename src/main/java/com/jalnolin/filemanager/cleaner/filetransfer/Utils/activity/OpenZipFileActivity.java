/*
 * Reads the zip's entry headers with zip4j when the screen is created and lists their names in a
 * plain ListView. The extract button passes the same path to ZipUtils, then closes with RESULT_OK.
 * Both extras come from the starting Intent. zipPath is kept in a field because extract runs
 * later, from the click.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ZipUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;

/**
 * Zip viewer: lists the entries of the zip named by the extras "ZipName" and "ZipPath" and
 * extracts it beside itself. RESULT_OK tells the caller that its folder changed.
 */
public class OpenZipFileActivity extends AppCompatActivity {
    String zipPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_zip);
        // Read once here; extract uses this same value.
        zipPath = getIntent().getStringExtra("ZipPath");
        ((TextView) findViewById(R.id.txt_zip_name)).setText(getIntent().getStringExtra("ZipName"));
        ArrayList<String> entries = new ArrayList<>();
        try {
            // getFileHeaders returns a raw list, so each element is cast to FileHeader, and its
            // stored name is what the row shows.
            for (Object header : new ZipFile(zipPath).getFileHeaders()) {
                entries.add(((FileHeader) header).getFileName());
            }
        } catch (ZipException e) {
            // If the zip cannot be read, the list is left empty, but the extract button is still
            // wired below.
            Toast.makeText(this, "Can't open this file", Toast.LENGTH_SHORT).show();
        }
        ((ListView) findViewById(R.id.list_zip_entries)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_extract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extract();
            }
        });
    }

    /** Extracts into a folder named as the zip without its extension, in the zip's folder. */
    void extract() {
        File zip = new File(zipPath);
        String name = zip.getName();
        int dot = name.lastIndexOf('.');
        // /sdcard/a/photos.zip extracts into /sdcard/a/photos. A name with no dot, or whose only
        // dot is at index 0, gets "_extract" appended to the whole name, so "backup" becomes
        // "backup_extract".
        File folder = new File(zip.getParent(), dot > 0 ? name.substring(0, dot) : name + "_extract");
        ZipUtils.extractZip(zipPath, folder.getPath(), "");
        // Shown once extractZip returns. The result code then tells the caller to reload its
        // folder.
        Toast.makeText(this, "Extract file successfully", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
