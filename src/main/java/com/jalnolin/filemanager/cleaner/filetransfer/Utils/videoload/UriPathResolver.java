/*
 * Turns a URI into a file path in stages: external storage documents map straight onto the storage
 * directory, media documents are looked up in MediaStore by id, and everything else goes through
 * getPathLegacy, which reads file URIs directly and content URIs from their _data column. The URI
 * string is the last fallback, so the result is never null for a non-null URI.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** The file path behind a VIEW intent's URI; the URI itself when no path can be found. */
public final class UriPathResolver {

    public static String getPathKitKat(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Split at the first colon only, so any later colons stay in the second part.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && parts.length == 2) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length == 2) {
                // The second part of the document id is used as the MediaStore video row id.
                String path = queryData(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{parts[1]});
                if (path != null) return path;
            }
        }
        return getPathLegacy(context, uri);
    }

    public static String getPathLegacy(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if ("content".equals(uri.getScheme())) {
            String path = queryData(context, uri, null, null);
            if (path != null) return path;
        }
        return uri.toString();
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            // A null cursor, an empty result or any exception all give null, so the caller falls
            // back to the next stage.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
