/*
 * Wraps the zip4j library to extract an archive, or to compress a file or directory into one,
 * optionally password-protected. Both methods print any exception and return normally, so callers
 * get no signal of failure.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

public class ZipUtils {
    public static void extractZip(String zipFileName, String outputDir, String password) {
        try {
            ZipFile zipFile = new ZipFile(zipFileName);
            // The password is applied only when the archive reports encryption, so it is ignored
            // for plain archives.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            zipFile.extractAll(outputDir);

        } catch (Exception ze) {
            ze.printStackTrace();
        }

    }

    public static void compressPath(String srcPath, String dstPath, String password) {
        try {
            ZipParameters parameters = new ZipParameters();
            // deflate
            parameters.setCompressionMethod(8);
            // normal level
            parameters.setCompressionLevel(5);
            // An empty password writes an unencrypted archive; any other password turns on AES
            // encryption with that password.
            if (password.length() > 0) {
                parameters.setEncryptFiles(true);
                // AES
                parameters.setEncryptionMethod(99);
                // 256-bit key strength
                parameters.setAesKeyStrength(3);
                parameters.setPassword(password);
            }
            ZipFile zipFile = new ZipFile(dstPath);
            File srcFile = new File(srcPath);
            // A path that is neither an existing file nor a directory adds nothing.
            if (srcFile.isFile()) {
                zipFile.addFile(srcFile, parameters);
            } else if (srcFile.isDirectory()) {
                zipFile.addFolder(srcFile, parameters);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
