/*
 * Hosts a pager with a row of five tab icons and a bottom banner ad. initViews wires each icon to
 * move the pager to its page, and a page-change listener swaps the icon images so only the
 * selected tab shows its highlighted image. The banner is held in AppUtils.rewardedAd and shared
 * with other screens; AdStateListener sets AppUtils.isShowing once it loads. Each onResume either
 * builds a new banner or moves the loaded one into this layout. Back opens an exit dialog instead
 * of closing the activity.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.HomePagerAdapter
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment.ExitDialogFragment
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.helpers.AppInitializer
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.videoload.AppUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class HomeActivity : ThemedActivity() {

    /**
     * These views can be read from outside but are assigned only in initViews, so each stays null
     * until onCreate has run.
     */
    var viewPager: ViewPager? = null
        private set
    var homeIcon: ImageView? = null
        private set
    var toolKitIcon: ImageView? = null
        private set
    var connectionIcon: ImageView? = null
        private set
    var bookmarkIcon: ImageView? = null
        private set
    var settingIcon: ImageView? = null
        private set

    private var pagerAdapter: HomePagerAdapter? = null

    /**
     * Back never finishes the activity directly; it shows ExitDialogFragment under the tag
     * ExitDialog and leaves the choice to that dialog.
     */
    override fun onBackPressed() {
        val dialog = ExitDialogFragment()
        dialog.show(supportFragmentManager, "ExitDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout has to be set before initViews, since every findViewById there reads from
        // activity_home; the banner is added in onResume, not here.
        setContentView(R.layout.activity_home)

        initViews()
    }

    /**
     * Attaches the shared banner to relative_bottom. When AppUtils.isShowing is false (no banner
     * yet, or the last load failed) it builds a fresh AdView sized by createAdSize and starts a
     * load. Otherwise it moves the loaded banner out of whatever layout holds it first, because a
     * View can have only one parent and addView throws if it already has one.
     */
    private fun addBannerAd() {
        val adContainer = findViewById<RelativeLayout>(R.id.relative_bottom)
        if (!AppUtils.isShowing) {
            // An earlier banner that failed or is still loading comes out, so one view stays.
            (AppUtils.rewardedAd?.parent as? ViewGroup)?.removeView(AppUtils.rewardedAd)
            AppUtils.rewardedAd = AdView(this@HomeActivity)
            AppUtils.rewardedAd!!.adUnitId = AppUtils.rewardedAdUnitId
            val adRequest = AdRequest.Builder().build()
            // The ad unit id and the size are both set before loadAd, which needs them to request
            // a banner.
            AppUtils.rewardedAd!!.adSize = createAdSize()
            adContainer.addView(AppUtils.rewardedAd)
            AppUtils.rewardedAd!!.loadAd(adRequest)
            AppUtils.rewardedAd!!.adListener = AdStateListener()
        } else {
            // Reuse the already loaded banner by moving it into this layout
            if (AppUtils.rewardedAd != null) {
                if (AppUtils.rewardedAd!!.parent != null) {
                    (AppUtils.rewardedAd!!.parent as ViewGroup).removeView(AppUtils.rewardedAd)
                }
                adContainer.addView(AppUtils.rewardedAd)
            }

        }

    }

    /**
     * Turns the screen width in pixels into dp and asks the SDK for an anchored adaptive banner of
     * that width in the current orientation. Example: 1080 px at density 2.75 gives 392.7, which
     * truncates to 392 dp.
     */
    private fun createAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        val adWidth = (widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Binds each icon to a pager index (home 0, tool kit 1, connection 2, bookmark 3, setting 4),
     * installs the adapter and page listener, then starts app setup and the interstitial load.
     * Icon images change only in onPageSelected, so a click updates them through the pager, not
     * directly.
     */
    private fun initViews() {
        viewPager = findViewById(R.id.view_pager)
        homeIcon = findViewById(R.id.img_home)
        toolKitIcon = findViewById(R.id.img_tool_kit)
        connectionIcon = findViewById(R.id.img_connection)
        bookmarkIcon = findViewById(R.id.img_bookmark)
        settingIcon = findViewById(R.id.img_setting)

        if (homeIcon != null) {
            homeIcon?.setOnClickListener { v -> onHomeClick(this, v) }
        }
        if (toolKitIcon != null) {
            toolKitIcon?.setOnClickListener { v -> onToolKitClick(this, v) }
        }

        if (connectionIcon != null) {
            connectionIcon?.setOnClickListener { v -> onConnectionClick(this, v) }
        }

        if (bookmarkIcon != null) {
            bookmarkIcon?.setOnClickListener { v -> onBookmarkClick(this, v) }
        }

        if (settingIcon != null) {
            settingIcon?.setOnClickListener { v -> onSettingClick(this, v) }
        }

        pagerAdapter = HomePagerAdapter(supportFragmentManager)

        if (viewPager != null) {
            viewPager?.adapter = pagerAdapter
        }

        if (viewPager != null) {
            // Keeps up to five pages alive on each side of the current one; for pages 0 to 4,
            // which the icons select, every page stays in range, so switching tabs does not
            // destroy and rebuild any of them.
            viewPager?.offscreenPageLimit = 5
        }

        if (viewPager != null) {
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    updateTabIcons(position)

                }

                override fun onPageScrollStateChanged(i: Int) {
                }

                // Gives the icon for the new position its _select image and the other four their
                // plain image. A position outside 0 to 4 matches no branch and leaves all icons as
                // they were. Example: moving to page 2 shows connection_select with plain home,
                // tool_kit, bookmark and setting.
                private fun updateTabIcons(position: Int) {
                    when (position) {
                        0 -> {
                            if (homeIcon != null)
                                homeIcon?.setImageResource(R.mipmap.home_select)
                            if (toolKitIcon != null)
                                toolKitIcon?.setImageResource(R.mipmap.tool_kit)
                            if (connectionIcon != null)
                                connectionIcon?.setImageResource(R.mipmap.connection)
                            if (bookmarkIcon != null)
                                bookmarkIcon?.setImageResource(R.mipmap.bookmark)
                            if (settingIcon != null)
                                settingIcon?.setImageResource(R.mipmap.setting)
                        }
                        1 -> {
                            if (homeIcon != null)
                                homeIcon?.setImageResource(R.mipmap.home)
                            if (toolKitIcon != null)
                                toolKitIcon?.setImageResource(R.mipmap.tool_kit_select)
                            if (connectionIcon != null)
                                connectionIcon?.setImageResource(R.mipmap.connection)
                            if (bookmarkIcon != null)
                                bookmarkIcon?.setImageResource(R.mipmap.bookmark)
                            if (settingIcon != null)
                                settingIcon?.setImageResource(R.mipmap.setting)

                        }
                        2 -> {
                            if (homeIcon != null)
                                homeIcon?.setImageResource(R.mipmap.home)
                            if (toolKitIcon != null)
                                toolKitIcon?.setImageResource(R.mipmap.tool_kit)
                            if (connectionIcon != null)
                                connectionIcon?.setImageResource(R.mipmap.connection_select)
                            if (bookmarkIcon != null)
                                bookmarkIcon?.setImageResource(R.mipmap.bookmark)
                            if (settingIcon != null)
                                settingIcon?.setImageResource(R.mipmap.setting)

                        }
                        3 -> {
                            if (homeIcon != null)
                                homeIcon?.setImageResource(R.mipmap.home)
                            if (toolKitIcon != null)
                                toolKitIcon?.setImageResource(R.mipmap.tool_kit)

                            if (connectionIcon != null)
                                connectionIcon?.setImageResource(R.mipmap.connection)

                            if (bookmarkIcon != null)
                                bookmarkIcon?.setImageResource(R.mipmap.bookmark_select)

                            if (settingIcon != null)
                                settingIcon?.setImageResource(R.mipmap.setting)
                        }
                        4 -> {
                            if (homeIcon != null)
                                homeIcon?.setImageResource(R.mipmap.home)
                            if (toolKitIcon != null)
                                toolKitIcon?.setImageResource(R.mipmap.tool_kit)

                            if (connectionIcon != null)
                                connectionIcon?.setImageResource(R.mipmap.connection)

                            if (bookmarkIcon != null)
                                bookmarkIcon?.setImageResource(R.mipmap.bookmark)

                            if (settingIcon != null)
                                settingIcon?.setImageResource(R.mipmap.setting_select)
                        }
                    }
                }
            })
        }


        // Both calls run on every onCreate, after the pager is ready.
        AppInitializer.initialize(this)

        AppUtils.loadInterstitialAd(this)
    }

    /**
     * The click handlers only set currentItem; when the page actually changes, the pager fires
     * onPageSelected, which updates the icons.
     */
    private fun onHomeClick(homeActivity: HomeActivity, v: View?) {
        if (viewPager != null) {
            viewPager?.currentItem = 0
        }

    }

    private fun onToolKitClick(homeActivity: HomeActivity, v: View?) {
        if (viewPager != null) {
            viewPager?.currentItem = 1
        }

    }

    private fun onConnectionClick(homeActivity: HomeActivity, v: View?) {
        if (viewPager != null) {
            viewPager?.currentItem = 2
        }
    }

    private fun onBookmarkClick(homeActivity: HomeActivity, v: View?) {
        if (viewPager != null) {
            viewPager?.currentItem = 3
        }
    }

    private fun onSettingClick(homeActivity: HomeActivity, v: View?) {
        if (viewPager != null) {
            viewPager?.currentItem = 4
        }
    }

    /**
     * Adding the banner here, not in onCreate, brings the shared AdView back into this layout
     * after another screen has taken it.
     */
    override fun onResume() {
        super.onResume()
        addBannerAd()
    }
}
