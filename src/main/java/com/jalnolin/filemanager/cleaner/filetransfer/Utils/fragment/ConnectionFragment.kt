/*
 * Shows three navigation cards (send, receive, history) and fills a container with a native ad,
 * which is cached in AppUtils.nativeAd and reused across resumes. Each card tap goes through one
 * shared gate: when AppUtils.canPlay is set, enough seconds have passed since the time stored
 * under "mytime", and AppUtils.interstitialAd is loaded, the interstitial is shown and navigation
 * waits for its callback. Otherwise the target activity opens at once. The companion helpers read
 * and write the global AppUtils state (nativeAd, interstitialAd, isLoading) and the shared
 * "mytime" preference. That means an interstitial dismissed from any one card restarts the
 * interval for all three.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HistoryActivity
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.ReceiveFileActivity
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SendFileActivity
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.TimePreferences
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import java.util.concurrent.TimeUnit

class ConnectionFragment : Fragment() {
    /**
     * Assigned in onViewCreated and read in onResume; the Fragment lifecycle runs onViewCreated
     * first, so the field is set before the first ad load.
     */
    private var adContainer: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_connection, container, false)
    }

    /**
     * Runs on every return to this screen, so the ad container is rebuilt each time, from the
     * cache when one exists.
     */
    override fun onResume() {
        super.onResume()
        // loadAdIntoContainer dereferences the layout with !!, so this depends on adContainer
        // having been assigned in onViewCreated.
        loadAdIntoContainer(requireActivity(), adContainer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three cards go to companion helpers that apply the same interstitial gate and differ
        // only in the activity they open.
        view.findViewById<CardView>(R.id.card_send).setOnClickListener {
            openSendScreen(this, it)
        }
        view.findViewById<CardView>(R.id.card_receive).setOnClickListener {
            openReceiveScreen(this, it)
        }
        view.findViewById<CardView>(R.id.card_history).setOnClickListener {
            openHistoryScreen(this, it)
        }

        // Kept in a field so onResume and the ad listener can refill the same container later.
        adContainer = view.findViewById(R.id.linear_ads)


    }



    /**
     * When AppUtils.nativeAd is null, it starts an asynchronous native ad request and renders the
     * ad in the success lambda. Otherwise it renders the cached ad at once. Both paths inflate a
     * fresh google_native_custome layout, bind it with populateNativeAdView and make it the
     * container's only child.
     */
    private fun loadAdIntoContainer(activity: Activity, layout: LinearLayout?) {
        // Clears the previous ad view, so repeated resumes never stack ads; a null layout throws
        // here.
        layout!!.removeAllViews()
        // The cache lives in AppUtils, so an ad loaded once is reused by later resumes and by new
        // instances of this fragment until a listener clears it.
        if (AppUtils.nativeAd == null) {
            // AppUtils.bannerAdUnitId is the ad unit used for this native request.
            val adLoader = AdLoader.Builder(requireActivity(), AppUtils.bannerAdUnitId)
                .forNativeAd { nativeAd ->
                    AppUtils.nativeAd = nativeAd
                    // Inflated without a parent; addView below attaches it, and each render gets a
                    // new view tree.
                    val adLayout = layoutInflater.inflate(R.layout.google_native_custome, null)
                    val currentAdView = adLayout.findViewById<View>(R.id.ad_view) as NativeAdView
                    populateNativeAdView(AppUtils.nativeAd, currentAdView)
                    // The request finishes asynchronously, so the container is cleared again at
                    // delivery time to keep exactly one ad view.
                    layout.removeAllViews()
                    layout.addView(adLayout)
                }
                .withAdListener(ConnectionAdListener(layout, this, activity))
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            // Only starts the request; the result arrives later in the forNativeAd lambda or in
            // ConnectionAdListener.
            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            // Cached path: renders synchronously with no network request.
            val adLayout = layoutInflater.inflate(R.layout.google_native_custome, null)
            val currentAdView = adLayout.findViewById<View>(R.id.ad_view) as NativeAdView
            populateNativeAdView(AppUtils.nativeAd, currentAdView)
            layout.removeAllViews()
            layout.addView(adLayout)
        }
    }


    /**
     * Keeps the container, fragment and activity so a closed ad can trigger a fresh load into the
     * same container.
     */
    class ConnectionAdListener(
        private val layout: LinearLayout?,
        private val fragment: ConnectionFragment,
        private val activity: Activity
    ) : AdListener() {

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // With the cache cleared, the container stays empty until the next onResume, whose
            // null check then starts a new request.
            AppUtils.nativeAd = null
        }

        /**
         * Closing the ad clears the cache before calling refreshAdContainer, so
         * loadAdIntoContainer takes the loader branch and fetches a new ad instead of showing the
         * old one again.
         */
        override fun onAdClosed() {
            super.onAdClosed()
            AppUtils.nativeAd = null
            layout!!.removeAllViews()
            refreshAdContainer(fragment, activity, layout)
        }
    }

    /**
     * Registers the layout's child views as the ad's asset views, copies the headline, body and
     * call to action into them, and sets the visibility of icon, price and store by whether the ad
     * supplies them. It binds the ad object to the view last.
     */
    fun populateNativeAdView(nativeAd: NativeAd?, nativeAdView: NativeAdView?) {
        // nativeAdView is nullable here, but the !! below makes a null view throw.
        val mediaView = nativeAdView?.findViewById<MediaView>(R.id.ad_media)
        nativeAdView?.mediaView = mediaView
        if (nativeAdView!!.mediaView == null && mediaView != null) {
            mediaView.mediaContent = nativeAd?.mediaContent
        }
        // CENTER_CROP fills the media area and trims overflow instead of letterboxing.
        mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

        // Each asset must be registered on the NativeAdView before setNativeAd so the SDK can
        // associate clicks with it.
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
        nativeAdView.priceView = nativeAdView.findViewById(R.id.ad_price)
        nativeAdView.storeView = nativeAdView.findViewById(R.id.ad_store)
        (nativeAdView.headlineView as TextView).text = nativeAd?.headline
        (nativeAdView.bodyView as TextView).text = nativeAd?.body
        (nativeAdView.callToActionView as Button).text = nativeAd?.callToAction
        // A missing icon uses GONE, which removes its space. Price and store below use INVISIBLE,
        // which keeps their space so the layout does not shift.
        if (nativeAd?.icon == null) {
            nativeAdView.iconView.visibility = View.GONE
        } else {
            (nativeAdView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            nativeAdView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd?.price == null) {
            // No price: the view keeps its slot but shows nothing.
            nativeAdView.priceView.visibility = View.INVISIBLE
        } else {
            nativeAdView.priceView.visibility = View.VISIBLE
            (nativeAdView.priceView as TextView).text = nativeAd?.price
        }

        if (nativeAd?.store == null) {
            // No store: the view keeps its slot, the same as price.
            nativeAdView.storeView.visibility = View.INVISIBLE
        } else {
            nativeAdView.storeView.visibility = View.VISIBLE
            (nativeAdView.storeView as TextView).text = nativeAd?.store
        }
        // Called after every asset view is registered and filled, so the SDK sees the complete
        // view.
        nativeAdView.setNativeAd(nativeAd)
    }

    /**
     * The helpers take the fragment as an argument and reach its private loadAdIntoContainer
     * through it.
     */
    companion object {

        /**
         * Gives ConnectionAdListener, a nested class without a fragment reference of its own type
         * scope, a path back into the private loader.
         */
        private fun refreshAdContainer(
            fragment: ConnectionFragment,
            activity: Activity,
            layout: LinearLayout?
        ) {
            fragment.loadAdIntoContainer(activity, layout)
        }

        // The interstitial is shown only once the configured interval (in seconds) has passed since the last one.
        private fun openSendScreen(fragment: ConnectionFragment, view: View) {
            // Stays null only on the path that returns early; every other branch assigns it before
            // startActivity.
            var intent: Intent? = null
            val timePreferences = TimePreferences(fragment.requireActivity())
            // Current wall-clock time in whole seconds, in the same unit that the dismissal
            // callback stores under "mytime".
            val currentTime =
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt()
            // The time of the last dismissed interstitial, written only by the dismissal callbacks
            // in this companion.
            val storeTime = timePreferences.readInt("mytime")
            // Example: stored 1000, now 1045, AppUtils.timeInterval 60 gives 45, which is below
            // 60, so the screen opens directly with no ad.
            val secondsDifference = currentTime - storeTime
            if (AppUtils.canPlay) {
                // The interstitial is considered only when AppUtils.canPlay is set and at least
                // timeInterval seconds have passed since the stored time.
                if (secondsDifference >= AppUtils.timeInterval.toInt()) {
                    // Captured locally so the callback below is set on the same ad object that
                    // show was called on, even if AppUtils.interstitialAd is replaced by a reload.
                    val mInterstitialAd = AppUtils.interstitialAd
                    if (mInterstitialAd != null) {
                        val lifecycle = ProcessLifecycleOwner.get().lifecycle
                        // Shows only when the process lifecycle is at least STARTED, meaning one
                        // of the app's activities is visible.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            // Marks the interstitial as on screen; every exit path in this helper
                            // sets it back to false.
                            AppUtils.isLoading = true
                            mInterstitialAd.show(fragment.requireActivity())
                        }
                        // When an interstitial is ready, navigation is deferred to this callback.
                        // On dismissal or a failed show it reloads the next interstitial, clears
                        // isLoading, stores the dismissal time under "mytime" (dismissal only), and
                        // only then opens SendFileActivity.
                        mInterstitialAd.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    // Requests the next interstitial before navigating, so one may
                                    // be ready by the next tap.
                                    AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                                    AppUtils.isLoading = false
                                    timePreferences.writeInt(
                                        "mytime",
                                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                                            .toInt()
                                    )
                                    // Navigation happens here, after the ad is gone, instead of at
                                    // the end of the helper.
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            SendFileActivity::class.java
                                        )
                                    )
                                    fragment.requireActivity().overridePendingTransition(
                                        android.R.anim.fade_in, android.R.anim.fade_out
                                    )
                                }

                                // A failed show writes no time to "mytime", so the next tap can
                                // try an interstitial again at once.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                                    AppUtils.isLoading = false
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            SendFileActivity::class.java
                                        )
                                    )
                                    fragment.requireActivity().overridePendingTransition(
                                        android.R.anim.fade_in, android.R.anim.fade_out
                                    )
                                }
                            }
                        // Returning here skips the direct startActivity below, so the target
                        // screen is opened only by the callback.
                        return
                    } else {
                        // An interval has passed but no ad is loaded: it requests one for later
                        // and navigates now without touching "mytime".
                        AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                        AppUtils.isLoading = false
                        intent = Intent(
                            fragment.requireActivity(),
                            SendFileActivity::class.java
                        )
                    }
                } else {
                    // The interval has not passed: no ad and no reload, only navigation.
                    AppUtils.isLoading = false
                    intent = Intent(
                        fragment.requireActivity(),
                        SendFileActivity::class.java
                    )
                }
            } else {
                // Ads are turned off through AppUtils.canPlay, so navigation is immediate.
                AppUtils.isLoading = false
                intent = Intent(
                    fragment.requireActivity(),
                    SendFileActivity::class.java
                )
            }
            // Common exit for every branch that does not wait on an interstitial callback.
            fragment.startActivity(intent)
            fragment.requireActivity().overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }

        /**
         * The same gate as openSendScreen, ending in ReceiveFileActivity; because "mytime" is
         * shared, an interstitial dismissed here also restarts the wait for the send and history
         * cards.
         */
        private fun openReceiveScreen(fragment: ConnectionFragment, view: View) {
            var intent: Intent? = null
            val timePreferences = TimePreferences(fragment.requireActivity())
            val currentTime =
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt()
            val storeTime = timePreferences.readInt("mytime")
            // Example: stored 500, now 620, interval 120 gives 120, which satisfies the >= check,
            // so an interstitial is used if one is loaded.
            val secondsDifference = currentTime - storeTime
            if (AppUtils.canPlay) {
                if (secondsDifference >= AppUtils.timeInterval.toInt()) {
                    val mInterstitialAd = AppUtils.interstitialAd
                    if (mInterstitialAd != null) {
                        val lifecycle = ProcessLifecycleOwner.get().lifecycle
                        // Same visibility check as in the send helper before showing.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            AppUtils.isLoading = true
                            mInterstitialAd.show(fragment.requireActivity())
                        }
                        // Navigation to ReceiveFileActivity is handed over to these callbacks.
                        mInterstitialAd.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                                    AppUtils.isLoading = false
                                    // Only a dismissal restarts the interval; a failed show does
                                    // not.
                                    timePreferences.writeInt(
                                        "mytime",
                                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                                            .toInt()
                                    )
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            ReceiveFileActivity::class.java
                                        )
                                    )
                                    fragment.requireActivity().overridePendingTransition(
                                        android.R.anim.fade_in, android.R.anim.fade_out
                                    )
                                }

                                // A failed show still reaches the receive screen and requests a
                                // new interstitial.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                                    AppUtils.isLoading = false
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            ReceiveFileActivity::class.java
                                        )
                                    )
                                    fragment.requireActivity().overridePendingTransition(
                                        android.R.anim.fade_in, android.R.anim.fade_out
                                    )
                                }
                            }
                        // Stops here so the receive screen is not opened twice, once here and once
                        // in the callback.
                        return
                    } else {
                        // No ad is loaded: it requests one for later and opens the receive screen
                        // directly.
                        AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                        AppUtils.isLoading = false
                        intent = Intent(
                            fragment.requireActivity(),
                            ReceiveFileActivity::class.java
                        )
                    }
                } else {
                    // Still inside the interval: direct navigation with no reload.
                    AppUtils.isLoading = false
                    intent = Intent(
                        fragment.requireActivity(),
                        ReceiveFileActivity::class.java
                    )
                }
            } else {
                AppUtils.isLoading = false
                intent = Intent(
                    fragment.requireActivity(),
                    ReceiveFileActivity::class.java
                )
            }
            // Common exit for the receive branches that do not wait on an ad.
            fragment.startActivity(intent)
            fragment.requireActivity().overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }

        /**
         * The same gate again, ending in HistoryActivity and sharing the same "mytime" value with
         * the other two cards.
         */
        private fun openHistoryScreen(fragment: ConnectionFragment, view: View) {
            var intent: Intent? = null
            val timePreferences = TimePreferences(fragment.requireActivity())
            val currentTime =
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt()
            val storeTime = timePreferences.readInt("mytime")
            // Example: with no earlier dismissal recorded, the stored value is whatever readInt
            // returns for a missing key, and the difference is measured from that.
            val secondsDifference = currentTime - storeTime
            if (AppUtils.canPlay) {
                if (secondsDifference >= AppUtils.timeInterval.toInt()) {
                    val mInterstitialAd = AppUtils.interstitialAd
                    if (mInterstitialAd != null) {
                        val lifecycle = ProcessLifecycleOwner.get().lifecycle
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            AppUtils.isLoading = true
                            // The show call uses the hosting activity, so the interstitial appears
                            // above this fragment's screen.
                            mInterstitialAd.show(fragment.requireActivity())
                        }
                        mInterstitialAd.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                // Dismissal reloads the ad, clears isLoading, restarts the
                                // interval and then opens the history screen.
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                                    AppUtils.isLoading = false
                                    timePreferences.writeInt(
                                        "mytime",
                                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                                            .toInt()
                                    )
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            HistoryActivity::class.java
                                        )
                                    )
                                    fragment.requireActivity().overridePendingTransition(
                                        android.R.anim.fade_in, android.R.anim.fade_out
                                    )
                                }

                                // A failed show opens the history screen without restarting the
                                // interval.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                                    AppUtils.isLoading = false
                                    fragment.startActivity(
                                        Intent(
                                            fragment.requireActivity(),
                                            HistoryActivity::class.java
                                        )
                                    )
                                    fragment.requireActivity().overridePendingTransition(
                                        android.R.anim.fade_in, android.R.anim.fade_out
                                    )
                                }
                            }
                        // Prevents the direct startActivity at the end while an ad callback is
                        // pending.
                        return
                    } else {
                        // No interstitial is cached: it requests one and falls through to direct
                        // navigation.
                        AppUtils.loadInterstitialAd(fragment.requireActivity() as AppCompatActivity)
                        AppUtils.isLoading = false
                        intent = Intent(
                            fragment.requireActivity(),
                            HistoryActivity::class.java
                        )
                    }
                } else {
                    // The interval has not passed since the last dismissal.
                    AppUtils.isLoading = false
                    intent = Intent(
                        fragment.requireActivity(),
                        HistoryActivity::class.java
                    )
                }
            } else {
                AppUtils.isLoading = false
                intent = Intent(
                    fragment.requireActivity(),
                    HistoryActivity::class.java
                )
            }
            // Opens HistoryActivity with the same fade transition used by every other path.
            fragment.startActivity(intent)
            fragment.requireActivity().overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
    }

}
