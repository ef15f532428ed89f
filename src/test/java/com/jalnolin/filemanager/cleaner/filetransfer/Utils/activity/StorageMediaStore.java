/*
 * A ContentProvider that answers MediaStore queries for the tests. It walks external storage again
 * on every query, so files a test creates or removes show up at once. Only the requested columns
 * are filled. Insert, update and delete change nothing and return null or 0.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's MediaStore for tests (the host's part): the files, audio and video rows of what
 * lies on the test's external storage, with the columns a query asks for.
 */
public class StorageMediaStore extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ArrayList<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            String mime = MimeUtils.getMimeType(file.getPath());
            // A URI path containing "/file" matches every file. Otherwise the file's top-level
            // MIME type must appear in the path: "image" for image/png, for example. A file with
            // no known MIME type only shows up in file queries.
            boolean kind = uri.getPath().contains("/file") || (mime != null && uri.getPath().contains(mime.substring(0, mime.indexOf('/'))));
            // The selection string is ignored; when args are given, only args[0] is used, as an
            // exact path to match.
            if (kind && (args == null || args[0].equals(file.getPath()))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_data": row[i] = file.getPath(); break;
                        case "title": case "_display_name": row[i] = file.getName(); break;
                        case "mime_type": row[i] = mime; break;
                        case "_size": row[i] = file.length(); break;
                        // lastModified is in milliseconds and MediaStore dates are in seconds,
                        // hence the division by 1000.
                        case "date_modified": row[i] = file.lastModified() / 1000; break;
                        case "bucket_display_name": case "album": case "artist": row[i] = file.getParentFile().getName(); break;
                        // Any other column, such as _id, gets the file's 1-based position in this
                        // walk, which is unique within one query.
                        default: row[i] = files.indexOf(file) + 1;
                    }
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    private static void collect(File folder, ArrayList<File> files) {
        File[] children = folder.listFiles();
        // listFiles gives null for a folder that cannot be read; that folder then counts as empty.
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
