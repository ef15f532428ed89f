/*
 * A serializable record of a file's path and length, with an MD5 string that starts null and is
 * filled in later through setMd5.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {
    private String filePath;
    private long fileLength;
    private String md5;

    public FileInfo(String filePath, long fileLength) {
        this.filePath = filePath;
        this.fileLength = fileLength;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getFileName() {
        // Takes the last name segment of the stored path, so "a/b/c.txt" gives "c.txt".
        return new File(this.filePath).getName();
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String toString() {
        return "FileTransfer{filePath='" + this.filePath + '\'' + ", fileLength=" + this.fileLength + ", md5='" + this.md5 + '\'' + '}';
    }
}
