/*
 * Builds a MediaStore album-art content Uri by appending the album id to a fixed base; id 7 gives
 * ".../albumart/7". No lookup is done, so the Uri may point at no image.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.service;

import android.content.ContentUris;
import android.net.Uri;

/**
 * MediaStore's album art address for an album id.
 */
public final class CoverUrlResolver {
    public static final CoverUrlResolver INSTANCE = new CoverUrlResolver();

    private CoverUrlResolver() {
    }

    public Uri resolve(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
