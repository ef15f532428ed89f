/*
 * Shows promoted apps: an auto-scrolling pager with a dot indicator at the top and a list below.
 * loadAppList fills the shared MimeUtils.promoItems from a POST built by AppsRequest, skipping
 * this app's own package, and calls showAppList only once parsing ends. If the list already holds
 * items, no request is sent and the screen is drawn at once. The items live in MimeUtils, so they
 * outlive this activity and later visits reuse them.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.jalnolin.filemanager.cleaner.filetransfer.R
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.AutoScrollViewPager
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PromoItem
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.DownloadAdapter
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.TabPagerAdapter
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import org.json.JSONException
import org.json.JSONObject

class MoreAppsActivity : ThemedActivity() {

    /**
     * The carousel is started before the empty check, so it is set up even when no items were
     * loaded; in that case the list below gets no adapter.
     */
    private fun showAppList() {
        val viewPager = findViewById<AutoScrollViewPager>(R.id.viewpager)
        viewPager.startAutoScroll()
        viewPager.setInterval(3000)
        viewPager.setCycle(true)
        viewPager.setStopScrollWhenTouch(true)
        viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        val indicator = findViewById<DotsIndicator>(R.id.dots_indicator)
        indicator.setViewPager(viewPager)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val promoItemArrayList = ArrayList<PromoItem>()
        var count: Int
        if (MimeUtils.promoItems == null || MimeUtils.promoItems.size <= 0) {
            return
        }
        // The list shows the items from index 4 on
        run {
            count = 4
            val size = MimeUtils.promoItems.size
            while (true) {
                if (count >= size) {
                    break
                }
                promoItemArrayList.add(MimeUtils.promoItems[count])
                count++
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = DownloadAdapter(this, promoItemArrayList)
    }

    private fun onAppListError(error: VolleyError) {
    }

    /**
     * An empty list counts as not loaded, so after a failed or empty response the next call sends
     * a new request.
     */
    fun loadAppList(context: Context) {
        if (MimeUtils.promoItems == null) {
            MimeUtils.promoItems = ArrayList()
        }
        if (MimeUtils.promoItems.size <= 0) {
            MimeUtils.promoItems = ArrayList()
            val requestQueue = Volley.newRequestQueue(context)
            // The system property "promo.service.url" points the request at another server, such as
            // the stand-in in stubs/promoserver.
            val request = AppsRequest(System.getProperty("promo.service.url", "https://api.example/third_party_service/app_service.php"),
                    Response.Listener<String> { response ->
                try {
                    // A missing data array or a missing key in any entry throws JSONException,
                    // which is caught and dropped: entries read before it stay in promoItems, but
                    // showAppList is not called.
                    val json = JSONObject(response)
                    val items = json.getJSONArray("data")
                    val count = items.length()
                    if (count > 0) {
                        var i = 0
                        while (i < count) {
                            val item = items.getJSONObject(i)
                            val promoItem = PromoItem()
                            promoItem.setName(item.getString("package_name"))
                            promoItem.setPath(item.getString("app_link"))
                            promoItem.setSize(item.getString("native_banner"))
                            promoItem.setDate(item.getString("native_icon"))
                            promoItem.setType(item.getString("native_title"))
                            promoItem.setMimeType(item.getString("native_desc"))
                            // Leave this app itself out of the list
                            if (context.packageName != promoItem.getName()) {
                                MimeUtils.promoItems.add(promoItem)
                            }
                            ++i
                        }
                    }
                    showAppList()
                } catch (ignored: JSONException) {
                }
            }, Response.ErrorListener { error -> onAppListError(error) })
            // Volley runs the request off the main thread and delivers the listener on it, so
            // showAppList can touch views from the callback.
            requestQueue.add(request)
        } else {
            showAppList()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_apps)
        // The back image calls the superclass onBackPressed directly, which finishes the activity
        // as the system back key does.
        findViewById<View>(R.id.img_back).setOnClickListener { super@MoreAppsActivity.onBackPressed() }
        loadAppList(this)
    }
}
