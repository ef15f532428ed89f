/*
 * Computes a file's MD5 by streaming it through MessageDigest and returns the digest as lowercase
 * hex, or null when anything fails, such as a missing file.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
    private static String toHex(byte[] digest) {
        StringBuilder vec = new StringBuilder();
        for (byte b : digest) {
            // Masking with 255 maps the signed byte to 0..255, and values under 16 get a leading
            // zero, so -1 gives "ff", 10 gives "0a", and a 16-byte MD5 digest gives 32 characters.
            int num = b & 255;
            if (num < 16) {
                vec.append("0");
            }
            vec.append(Integer.toHexString(num));
        }
        return vec.toString();
    }

    public static String computeMd5(File f) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(f);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[2048];
            while (true) {
                int read = fis.read(buffer);
                if (read <= 0) {
                    fis.close();
                    return toHex(md.digest());
                }
                md.update(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            th.printStackTrace();
            return null;
        }
    }
}
