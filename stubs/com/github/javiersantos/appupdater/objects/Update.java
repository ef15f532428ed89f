// Stand-in for AppUpdater (an app-store update check, not served): it answers "no update".
package com.github.javiersantos.appupdater.objects;

public class Update {
    /**
     * Only the version string is kept, unlike the library's Update, which also carries release
     * notes and a download URL.
     */
    private final String latestVersion;

    public Update(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
