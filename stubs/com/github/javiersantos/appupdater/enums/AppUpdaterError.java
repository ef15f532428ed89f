// Stand-in for AppUpdater (an app-store update check, not served): it answers "no update".
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    /**
     * The library's enum has further error values; only this one exists here.
     */
    NETWORK_NOT_AVAILABLE
}
