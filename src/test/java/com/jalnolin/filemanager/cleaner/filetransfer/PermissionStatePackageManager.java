/*
 * A Robolectric shadow of ApplicationPackageManager that makes checkPermission answer from the
 * application context's permission state when the app asks about its own package. That state is
 * what tests change with grantPermissions, so both ways of checking a permission agree. Other
 * packages keep the superclass's answer.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import android.app.ApplicationPackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part: on a device PackageManager.checkPermission and Context.checkSelfPermission
 * answer from one grant state. Robolectric answers "granted" for the app's own package in the
 * first; this shadow answers from the grants a test makes (ShadowApplication.grantPermissions).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PermissionStatePackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected int checkPermission(String permName, String pkgName) {
        // Only the app's own package is rerouted. pkgName must not be null, or equals throws.
        if (pkgName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // The check uses this process's pid and uid, the same identity a self-permission check
            // uses.
            return RuntimeEnvironment.getApplication().checkPermission(permName, Process.myPid(), Process.myUid());
        }
        return super.checkPermission(permName, pkgName);
    }
}
