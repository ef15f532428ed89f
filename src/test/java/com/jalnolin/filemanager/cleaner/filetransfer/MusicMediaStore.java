/*
 * Runs the audio rows in an in-memory SQLite table that tests register under the media authority,
 * so the app's MediaStore queries, inserts, updates and deletes all reach that one table.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's MediaStore audio table for tests (the host's part): rows that a test adds, queried
 * with the app's own projection, selection and sort order.
 */
public class MusicMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing null creates an in-memory database, so every provider instance starts empty and
        // nothing is kept between tests.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, track INTEGER,"
                + " year INTEGER, duration INTEGER, _data TEXT, date_modified INTEGER, album_id INTEGER,"
                + " album TEXT, album_key TEXT, artist_id INTEGER, artist TEXT, artist_key TEXT, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The uri is ignored; every audio uri reads the same table, with the caller's arguments
        // passed straight to SQLite.
        return db.query("audio", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's uri, so inserting row 3 under the audio uri
        // returns that uri ending in 3; a failed insert yields -1 there.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("audio", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("audio", values, selection, args);
    }
}
