package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.io.File;

import j.a.a.a.c_2;
import j.a.a.e.m_2;

public class ZipUtils {
    /**
     * Errors are printed and swallowed, so the caller gets no failure signal.
     */
    public static void extractZip(String zipFileName, String outputDir, String password) {
        try {
            c_2 zipFile = new c_2(zipFileName);
            if (zipFile.i()) {
                zipFile.k(password);
            }
            zipFile.g(outputDir);

        } catch (Exception ze) {
            ze.printStackTrace();
        }

    }

    public static void compressPath(String srcPath, String dstPath, String password) {
        try {
            m_2 parameters = new m_2();
            // deflate
            parameters.r(8);
            // normal level
            parameters.q(5);
            // An empty password leaves the archive unencrypted. A null password throws here and is
            // swallowed by the catch.
            if (password.length() > 0) {
                parameters.t(true);
                // AES
                parameters.u(99);
                // 256-bit key strength
                parameters.p(3);
                parameters.v(password);
            }
            c_2 zipFile = new c_2(dstPath);
            File srcFile = new File(srcPath);
            // A path that is neither a file nor a directory, such as a missing path, adds nothing.
            if (srcFile.isFile()) {
                zipFile.a(srcFile, parameters);
            } else if (srcFile.isDirectory()) {
                zipFile.c(srcFile, parameters);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
