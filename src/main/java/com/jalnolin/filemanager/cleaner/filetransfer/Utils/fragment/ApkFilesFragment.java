/*
 * Replaces ApkManagerFragment's loading step so the list holds APK files instead of installed
 * apps. One MediaStore query takes the files whose path ends in .apk. Each row becomes an ApkInfo
 * with file name, path, size and an icon. Every entry starts unselected and unchecked, and a null
 * cursor gives an empty list.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ApkInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The "Apks" tab: the APK files that MediaStore knows, shown and tapped as the installed apps are
 * (a tap installs the file, or opens the app info when its package is installed).
 */
public class ApkFilesFragment extends ApkManagerFragment {

    @Override
    protected ArrayList<ApkInfo> loadInstalledApps() {
        ArrayList<ApkInfo> apkFiles = new ArrayList<>();
        // The order matters: the loop reads the path at index 0 and the size at index 1.
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
                MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%.apk"}, null);
        if (cursor == null) {
            return apkFiles;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.setName(new File(path).getName());
            apkInfo.setPath(path);
            apkInfo.setSize(cursor.getLong(1));
            // The icon is read from the archive; an unreadable one gets the default apk icon.
            PackageInfo archiveInfo = getContext().getPackageManager().getPackageArchiveInfo(path, 0);
            if (archiveInfo != null) {
                // The archive is not installed, so both source dirs are pointed at the file;
                // loadIcon then reads the icon from the archive itself.
                archiveInfo.applicationInfo.sourceDir = path;
                archiveInfo.applicationInfo.publicSourceDir = path;
                apkInfo.setIcon(archiveInfo.applicationInfo.loadIcon(getContext().getPackageManager()));
            } else {
                apkInfo.setIcon(getResources().getDrawable(R.drawable.ic_icon_apk_def));
            }
            apkInfo.setSelected(false);
            apkInfo.setChecked(false);
            apkFiles.add(apkInfo);
        }
        // Closed only after the whole cursor has been read into the list.
        cursor.close();
        return apkFiles;
    }
}
