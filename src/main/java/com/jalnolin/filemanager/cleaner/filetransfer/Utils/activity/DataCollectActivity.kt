/*
 * Shows a two-tab media browser for audio, video or image content, chosen by the "data_name"
 * intent extra, along with a mini player area and an adaptive banner ad. onCreate inflates the
 * layout, records this instance in the companion object and calls initViews, which binds the views
 * and builds the tabs. onResume loads or reattaches the banner each time the screen returns. The
 * banner view and its loaded flag live in AppUtils, so a banner that has loaded is moved between
 * screens rather than requested again. Back navigation first restores the main layout if the frame
 * area is showing, and only then finishes.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.CategoryPagerAdapter
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.MediaBucketFragment
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.MediaFragment
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.TabEntry
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.service.MusicPlayer
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.tabs.TabLayout

class DataCollectActivity : BaseMusicActivity() {
    private var tabPagerAdapter: CategoryPagerAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var toolbar: Toolbar? = null
    private var mainLayout: LinearLayout? = null
    private var miniPlayerLayout: FrameLayout? = null
    private var frameLayout: FrameLayout? = null
    /**
     * Set from the "data_name" extra in initViews. Whether it contains "audio", "video" or "image"
     * picks the tabs and the toolbar title, both here and in onBackPressed.
     */
    private var dataName: String? = ""


    /**
     * These getters return views bound in initViews, so they are null until onCreate has run.
     */
    fun getMiniPlayerLayout(): FrameLayout? {
        return miniPlayerLayout
    }

    fun getFrameLayout(): FrameLayout? {
        return frameLayout
    }

    fun getMainLayout(): LinearLayout? {
        return mainLayout
    }

    fun getToolbar(): Toolbar? {
        return toolbar
    }


    /**
     * Converts the screen width from pixels to dp by dividing by density. For example, 1080 px at
     * density 2.75 gives 392.7, which truncates to 392 dp. It then asks for an anchored adaptive
     * banner of that width for the current orientation.
     */
    private fun createAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = outMetrics.widthPixels
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadBannerAd() {
        val relative = findViewById<RelativeLayout>(R.id.relative_bottom)

        // AppUtils.isShowing becomes true in the listener's onAdLoaded() and false when loading fails.
        // While it is true, the shared banner view is reused rather than a new one being created
        // and loaded.
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            (AppUtils.rewardedAd?.parent as? ViewGroup)?.removeView(AppUtils.rewardedAd)
            // The ad unit id is set on the new view before any request is made on it.
            AppUtils.rewardedAd = AdView(this)
            AppUtils.rewardedAd?.adUnitId = AppUtils.rewardedAdUnitId
            val adRequest = AdRequest.Builder().build()
            AppUtils.rewardedAd.apply {
                this?.adSize = createAdSize()
                // The view goes into relative_bottom first. The listener set below then updates
                // AppUtils.isShowing when the request finishes.
                relative.addView(this)
                this?.loadAd(adRequest)
                this?.adListener = BannerListener()
            }
        } else {
            // A view can have only one parent, so the loaded banner is detached from wherever it
            // was last attached before it is added here. Calling addView on a view that still has
            // a parent throws.
            AppUtils.rewardedAd?.let {
                if (it.parent != null) (it.parent as ViewGroup).removeView(AppUtils.rewardedAd)

                relative.addView(AppUtils.rewardedAd)
            }
        }
    }

    /**
     * Only the load result matters here. It drives whether the next loadBannerAd call reuses the
     * banner or makes a new one; the other callbacks do nothing.
     */
    class BannerListener : AdListener() {

        override fun onAdFailedToLoad(adError: LoadAdError) {
            AppUtils.isShowing = false
        }

        override fun onAdClicked() {
        }

        override fun onAdClosed() {
        }

        override fun onAdLoaded() {
            AppUtils.isShowing = true
        }

        override fun onAdOpened() {
        }
    }



    /**
     * Needs setContentView to have run already, since every findViewById here looks in that
     * layout.
     */
    private fun initViews() {

        mainLayout = findViewById(R.id.main_l_views)
        frameLayout = findViewById(R.id.frame_views)
        miniPlayerLayout = findViewById(R.id.frame_layout_Mini_player)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewpager)

        // Every menu click is reported as handled, whichever item it was.
        toolbar?.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.item_search) {
                Toast.makeText(this, "aa", Toast.LENGTH_SHORT).show()
            }
            return@setOnMenuItemClickListener true
        }

        dataName = intent.getStringExtra("data_name")
        // The checks run in order, so a name containing "audio" wins over the others. A name
        // containing none of the three leaves the pager with no adapter and the toolbar with its
        // default title.
        if (dataName!!.contains("audio")) {
            val list = ArrayList<TabEntry>()
            val audioTabEntry = TabEntry()
            audioTabEntry.title = "Songs"
            audioTabEntry.fragment = MediaFragment(dataName.orEmpty())
            list.add(audioTabEntry)
            val folderTabEntry2 = TabEntry()
            folderTabEntry2.title = "Folders"
            folderTabEntry2.fragment = MediaBucketFragment(dataName.orEmpty())
            list.add(folderTabEntry2)
            toolbar?.title = "Audio"
            tabPagerAdapter = CategoryPagerAdapter(supportFragmentManager, list)
            viewPager?.adapter = tabPagerAdapter
            // With two tabs, a limit of 2 keeps both fragments alive while the user switches
            // between them.
            viewPager?.offscreenPageLimit = 2
            tabLayout?.setupWithViewPager(viewPager)
        } else if (dataName!!.contains("video")) {

            val list = ArrayList<TabEntry>()
            val videosTabEntry = TabEntry()
            videosTabEntry.title = "Videos"
            videosTabEntry.fragment = MediaFragment(dataName.orEmpty())
            list.add(videosTabEntry)
            val folderTabEntry = TabEntry()
            folderTabEntry.title = "Folders"
            folderTabEntry.fragment = MediaBucketFragment(dataName.orEmpty())
            list.add(folderTabEntry)
            toolbar?.title = "Video"
            tabPagerAdapter = CategoryPagerAdapter(supportFragmentManager, list)
            viewPager?.adapter = tabPagerAdapter
            viewPager?.offscreenPageLimit = 2
            tabLayout?.setupWithViewPager(viewPager)
        } else if (dataName!!.contains("image")) {

            val list = ArrayList<TabEntry>()
            val imagesTabEntry = TabEntry()
            imagesTabEntry.title = "Images"
            imagesTabEntry.fragment = MediaFragment(dataName.orEmpty())
            list.add(imagesTabEntry)
            val albumsTabEntry = TabEntry()
            albumsTabEntry.title = "Albums"
            albumsTabEntry.fragment = MediaBucketFragment(dataName.orEmpty())
            list.add(albumsTabEntry)
            toolbar?.title = "Image"
            tabPagerAdapter = CategoryPagerAdapter(supportFragmentManager, list)
            viewPager?.adapter = tabPagerAdapter
            viewPager?.offscreenPageLimit = 2
            tabLayout?.setupWithViewPager(viewPager)
        }


        // The toolbar's navigation icon goes through the same two-step back handling.
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }


    /**
     * When the frame area is showing in place of the main layout, back swaps them back and resets
     * the title to the category's. Only a back press with the main layout already visible closes
     * the screen.
     */
    override fun onBackPressed() {

        if (mainLayout!!.visibility == View.VISIBLE ) {
            finish()
        } else {

            mainLayout?.visibility = View.VISIBLE
            frameLayout?.visibility = View.GONE



            if (dataName!!.contains("audio")){
                toolbar?.title = "Audio"
            }else if (dataName!!.contains("video")){
                toolbar?.title = "Video"
            }else if (dataName!!.contains("image")){
                toolbar?.title = "Image"
            }


        }

    }


    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // The layout must be set before initViews binds its views.
        setContentView(R.layout.activity_audio)

        // Each onCreate overwrites currentInstance, so getActivity returns the most recently
        // created activity until it is destroyed.
        currentInstance = this

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroyed screen is not handed out, and is not kept alive by this field.
        if (currentInstance === this) currentInstance = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a returning screen either reattaches the loaded shared banner
        // or starts a new load.
        loadBannerAd()
    }

    /**
     * Calls the base class first, then shows or hides this screen's mini player container.
     */
    override fun updateMiniPlayer() {
        super.updateMiniPlayer()
        val mp = MusicPlayer.INSTANCE
        val path = mp.currentItem?.path
        // The mini player is shown only while an item with a path is loaded
        if (path != null && path.isNotEmpty()) {
            miniPlayerLayout!!.visibility = View.VISIBLE
        } else {
            miniPlayerLayout!!.visibility = View.GONE
        }
    }


    companion object {
        private var currentInstance: DataCollectActivity? = null

        /**
         * Returns null before any instance has been created or after the latest one is destroyed.
         */
        fun getActivity(): DataCollectActivity? {
            return currentInstance

        }
    }


}
