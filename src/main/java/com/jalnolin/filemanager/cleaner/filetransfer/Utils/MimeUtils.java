/*
 * Looks up file kinds by name and finds storage volume roots. getMimeType and getFileType both
 * start from getExtension. getSdCardPath turns the app's per-volume files folders into volume
 * roots, which FileUtils uses to tell SD card paths apart.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * File kinds by name, and where the storage volumes are.
 */
public class MimeUtils {
    /** Promo entries fetched by MoreAppsActivity, kept for the whole run. */
    public static ArrayList<PromoItem> promoItems = new ArrayList<>();

    /** The MIME type by the file's extension, or null when the extension is not known. */
    public static String getMimeType(String path) {
        // The extension is lower-cased so that FILE.PDF and file.pdf map alike.
        String extension = getExtension(new File(path).getName()).toLowerCase(Locale.ROOT);
        if (extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** The text after the last dot of a file name, or "" when it has none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** The document kind of a file name: "pdf", "word", "ppt", "txt", or its extension. */
    public static String getFileType(String fileName) {
        String extension = getExtension(fileName).toLowerCase(Locale.ROOT);
        // Any extension starting with doc (doc, docx, docm) is word, and any starting with pp
        // (ppt, pptx, pps) is ppt. For example, Report.DOCX gives word.
        if (extension.startsWith("doc")) {
            return "word";
        }
        if (extension.startsWith("pp")) {
            return "ppt";
        }
        return extension;
    }

    /**
     * The root of the removable SD card (the first volume after the primary one), or null when
     * none is mounted.
     */
    public static String getSdCardPath(Context context, boolean removable) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = removable ? 1 : 0; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getPath();
            int android = path.indexOf("/Android/data");
            // Cuts the path at /Android/data, so /storage/X/Android/data/pkg/files becomes
            // /storage/X. The first non-null entry wins; null entries are volumes that are not
            // available.
            return android < 0 ? path : path.substring(0, android);
        }
        return null;
    }

    public static boolean isSdCardPresent(Context context) {
        return getSdCardPath(context, true) != null;
    }
}
