/*
 * Asks the package manager for this app's declared providers and creates each one from its
 * no-argument constructor. Each provider is attached to this application and registered with
 * Robolectric's content resolver under its authority. Only after that does the normal application
 * startup run.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric uses this class (named "Test" + the manifest's application class) as the
 * application. It does the host's part that Robolectric leaves out: like a device, it creates the
 * manifest's content providers (Firebase's, lifecycle-process's, the FileProvider) before
 * App.onCreate runs.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            // GET_PROVIDERS fills info.providers, and GET_META_DATA gives each ProviderInfo the
            // meta-data a provider may read when attachInfo is called.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo providerInfo : info.providers) {
                ContentProvider provider = (ContentProvider) Class.forName(providerInfo.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, providerInfo);
                ShadowContentResolver.registerProviderInternal(providerInfo.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider that cannot be found or built stops startup with the cause attached, so
            // no test runs with a provider missing.
            throw new IllegalStateException(e);
        }
        // This runs last so that App's own setup can already resolve every registered authority.
        super.onCreate();
    }
}
