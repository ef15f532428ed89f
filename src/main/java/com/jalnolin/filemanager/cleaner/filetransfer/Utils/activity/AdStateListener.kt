package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Keeps AppUtils.isShowing in step with the shared banner: onAdLoaded sets it true and a failed load sets
 * it false.
 */
internal class AdStateListener : AdListener() {
    override fun onAdClosed() {

    }

    /**
     * After a failure, the next resume of HomeActivity builds and loads a fresh banner.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        AppUtils.isShowing = false
    }

    override fun onAdLoaded() {
        AppUtils.isShowing = true
    }

    override fun onAdClicked() {

    }

    override fun onAdOpened() {

    }

}
