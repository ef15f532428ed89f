/*
 * Each operation tries plain java.io first and falls back to DocumentsContract when that fails.
 * documentUri maps a path under the SD card root to a document in the granted tree, and
 * createDocument makes a new file or folder under its parent's document. openOutput, copyFile,
 * deleteFile and rename build on those two. Folders are walked recursively, and move copies then
 * deletes when a rename cannot be done.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copy, move, delete and rename on the device's storage. Files on the SD card, where plain file
 * access may not write, go through the folder tree the user granted (PermissionUtils.getSdCardUri).
 */
public class FileUtils {
    /** The request code of the SD card access grant; the screens replay their action on its result. */
    public static final int REQUEST_SD_CARD_ACCESS = 300;

    /**
     * 0 when the file can be written directly, 1 when through the granted SD card tree, 2 when
     * access is missing: then, from an Activity, the user is asked to grant the SD card folder.
     */
    public static int checkWriteAccess(File file, Context context) {
        String sdCard = MimeUtils.getSdCardPath(context, true);
        // A path outside the SD card, or a device with no SD card, counts as directly writable.
        if (sdCard == null || !file.getPath().startsWith(sdCard)) {
            return 0;
        }
        if (PermissionUtils.getSdCardUri(context) != null) {
            return 1;
        }
        // Only an Activity can receive the result, so from any other Context the call just returns
        // 2.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SD_CARD_ACCESS);
        }
        return 2;
    }

    /** Copies a file, or a folder with all it holds. */
    public static boolean copyFile(File source, File target, Context context) {
        if (source.isDirectory()) {
            // The folder may already exist, be made by mkdirs, or be made as a document. The copy
            // stops only when all three fail.
            if (!target.isDirectory() && !target.mkdirs() && createDocument(target, DocumentsContract.Document.MIME_TYPE_DIR, context) == null) {
                return false;
            }
            boolean copied = true;
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A failed child makes the result false but does not stop the other children
                    // from being copied.
                    copied &= copyFile(child, new File(target, child.getName()), context);
                }
            }
            return copied;
        }
        // Output goes through openOutput, which falls back to the SD card tree when
        // FileOutputStream cannot open the target.
        try (InputStream in = new FileInputStream(source); OutputStream out = openOutput(target, context)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean move(File source, File target, Context context) {
        if (source.renameTo(target)) {
            return true;
        }
        // The source is deleted only when the whole copy succeeded, because && skips deleteFile
        // otherwise.
        return copyFile(source, target, context) && deleteFile(source, context);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file, Context context) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first, since a folder must be empty before it can be deleted. Their
                // results are not checked; the folder's own delete shows whether anything was
                // left.
                deleteFile(child, context);
            }
        }
        // A file that no longer exists counts as deleted.
        if (file.delete() || !file.exists()) {
            return true;
        }
        Uri uri = documentUri(file, context);
        try {
            return uri != null && DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean rename(File file, String newName, Context context) {
        if (file.renameTo(new File(file.getParent(), newName))) {
            return true;
        }
        Uri uri = documentUri(file, context);
        try {
            return uri != null && DocumentsContract.renameDocument(context.getContentResolver(), uri, newName) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static OutputStream openOutput(File target, Context context) throws IOException {
        try {
            return new FileOutputStream(target);
        } catch (IOException e) {
            // A file that cannot be opened directly is created as a document inside its parent
            // folder's document. When that is also impossible, the first exception is rethrown.
            Uri uri = createDocument(target, "application/octet-stream", context);
            if (uri == null) {
                throw e;
            }
            return context.getContentResolver().openOutputStream(uri);
        }
    }

    private static Uri createDocument(File target, String mimeType, Context context) {
        Uri parent = documentUri(target.getParentFile(), context);
        try {
            return parent == null ? null : DocumentsContract.createDocument(context.getContentResolver(), parent, mimeType, target.getName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The document of a file on the SD card inside the granted tree, or null. */
    private static Uri documentUri(File file, Context context) {
        String sdCard = MimeUtils.getSdCardPath(context, true);
        String tree = PermissionUtils.getSdCardUri(context);
        if (sdCard == null || tree == null || !file.getPath().startsWith(sdCard)) {
            return null;
        }
        Uri treeUri = Uri.parse(tree);
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        String relative = file.getPath().substring(sdCard.length()).replaceFirst("^/", "");
        // Tree ids of a volume root end in a colon, so no slash is added after one. For example,
        // tree id card: and relative path Music/a.mp3 give card:Music/a.mp3, while an empty
        // relative path gives the tree's own document.
        String documentId = treeId.endsWith(":") || relative.isEmpty() ? treeId + relative : treeId + "/" + relative;
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }
}
