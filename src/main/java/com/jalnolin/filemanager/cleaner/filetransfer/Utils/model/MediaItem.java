/*
 * Holds one immutable media record built from eleven constructor values. Because of the slot reuse
 * described in the class comment, a getter's name may not match what it returns for videos and
 * images. getName simply returns the title. The size and its text come from the file on disk, not
 * from any stored slot. The class is Serializable, so every field has to stay serializable for
 * Java serialization to write it.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.model;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * One song or video. Songs fill every slot as named; video and image readers put width and height
 * in the track and year slots, and size and mime type in the artist id and artist name slots.
 */
public class MediaItem implements Serializable {
    private final long id;
    private final String title;
    private final int trackNumber;
    private final int year;
    private final long duration;
    private final String path;
    private final long dateModified;
    private final long albumId;
    private final String albumName;
    private final long artistId;
    private final String artistName;

    public MediaItem(long id, String title, int trackNumber, int year, long duration, String path,
                     long dateModified, long albumId, String albumName, long artistId, String artistName) {
        this.id = id;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.path = path;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    // The file's own length, whichever slots the reader used.
    public long getSize() {
        // File.length() gives 0 for a missing file, and a null path also gives 0 here, so the size
        // text then reads "0 B".
        return path == null ? 0L : new File(path).length();
    }

    public String getSizeText() {
        long size = getSize();
        if (size < 1024) {
            return size + " B";
        }
        // The unit is the floor of the base-1024 logarithm, capped at 4 for terabytes. For
        // example, 1,572,864 bytes gives about 2.06, so the unit is 2 and the text is "1.5 MB".
        int unit = Math.min(4, (int) (Math.log(size) / Math.log(1024)));
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
    }
}
