/*
 * Stores file paths in a SQLite database with one table of auto-numbered rows. Callers add paths,
 * look up or list rows through returned cursors, and delete a row by its ID and path together.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class MediaDbHelper extends SQLiteOpenHelper {
    public MediaDbHelper(Context context) {
        // The database file is also named files_table and is at version 1; raising that number
        // makes onUpgrade run.
        super(context, "files_table", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE files_table (ID INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and every stored path, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS files_table");
        onCreate(db);
    }

    public boolean addFile(File path) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Paths are stored as File.toString(), so lookups must use the same form. Nothing makes
        // paths unique, so one path can be added twice, and queryIdByPath then returns both IDs.
        contentValues.put("file_path", String.valueOf(path));
        if (db.insert("files_table", null, contentValues) == -1) {
            return false;
        }
        return true;
    }

    public Cursor queryIdByPath(File path) {
        // Cursors from this method and from getAllFiles are left open for the caller to close.
        return getWritableDatabase().rawQuery("SELECT ID FROM " + "files_table" + " WHERE file_path = ?", new String[]{String.valueOf(path)});
    }

    public Cursor getAllFiles() {
        return getWritableDatabase().rawQuery("SELECT * FROM " + "files_table", null);
    }

    public void deleteFileRecord(int uniqueId, File path) {
        SQLiteDatabase db = getWritableDatabase();
        // A row is removed only when both its ID and its path match; a mismatch removes nothing.
        db.execSQL("DELETE FROM " + "files_table" + " WHERE ID = ? AND file_path = ?", new Object[]{uniqueId, String.valueOf(path)});
    }
}
