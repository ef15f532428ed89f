/*
 * Drives the home screen's settings and bookmark pages and the More apps screen under Robolectric,
 * checking which intent each tap starts. Promo data comes from a local HttpServer that PromoServer
 * starts on a free port, and its address reaches the app through the promo.service.url system
 * property. Tests set that property before building MoreAppsActivity, and stopServer clears it.
 * MimeUtils.promoItems is a static cache shared by every test, so it is reset before each one.
 * Network replies arrive on other threads, so the helpers mix real sleeps with advancing the
 * paused main looper.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.AutoScrollViewPager;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PromoItem;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.MoreAppsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import promoserver.PromoServer;

/** Settings page, bookmark page, and More apps with its promo carousel against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PromoAndSettingsTest {
    /**
     * Null unless serve ran; stopServer checks it so tests that never start a server still tear
     * down without error.
     */
    private HttpServer server;

    @Before
    public void emptyCache() {
        // A new list keeps items loaded by an earlier test from passing this test's size checks;
        // the server-down test needs it to start empty.
        MimeUtils.promoItems = new ArrayList<>();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
        // Cleared so a later test cannot reach a stopped server through a leftover property.
        System.clearProperty("promo.service.url");
    }

    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, and the data file path is resolved against the
        // process's working directory.
        server = PromoServer.start(0, Paths.get("stubs/promoserver/promo-apps.tsv"));
        // Callers build MoreAppsActivity only after this runs, so the activity sees the live
        // server's port.
        System.setProperty("promo.service.url", "http://127.0.0.1:" + server.getAddress().getPort() + PromoServer.PATH);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running every posted task and delay
        // that falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets Volley's threads answer, up to 10 s, until the list has its adapter. */
    private static RecyclerView waitForList(MoreAppsActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // At most 200 rounds, each a 50 ms real sleep and 10 ms of looper time, about 10 s in all.
        // The sleep lets the response thread finish, and the idle runs what it posted to the main
        // thread. The list is returned even if its adapter is still null, leaving that check to
        // the caller.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        return list;
    }

    private static HomeActivity homeAt(int icon) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and accept clicks.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(icon).performClick();
        // 500 ms of looper time lets the page switch finish any delayed posts before the caller
        // reads the page's views.
        idle(500);
        return home;
    }

    @Test
    public void settingsPageOpensPrivacyStoreMoreAppsAndShare() {
        HomeActivity home = homeAt(R.id.img_setting);
        // Compared exactly, including the two spaces.
        assertEquals("VERSION  1.2", ((TextView) home.findViewById(R.id.txt_number)).getText().toString());
        String store = "http://play.google.com/store/apps/details?id=" + home.getPackageName();

        home.findViewById(R.id.line_privacy).performClick();
        // getNextStartedActivity removes each intent as it returns it, so each click is matched to
        // the one intent it started.
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/p/file-manager.html", privacy.getDataString());

        home.findViewById(R.id.lin_rate).performClick();
        assertEquals(store, shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.lin_more).performClick();
        assertEquals(MoreAppsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.lin_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is carried inside the chooser as EXTRA_INTENT, and its text must end
        // with this package's store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
    }

    @Test
    public void bookmarkPageListsTrendingAppsAndOpensTheirLinks() {
        HomeActivity home = homeAt(R.id.img_bookmark);
        RecyclerView list = home.findViewById(R.id.recyclerViews);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int row = 0; row < list.getChildCount(); row++) {
            View item = list.getChildAt(row);
            String title = ((TextView) item.findViewById(R.id.title)).getText().toString();
            item.findViewById(R.id.install_app).performClick();
            String link = shadowOf(home).getNextStartedActivity().getDataString();
            // Rows are matched to their expected package by title prefix, so the check holds
            // whatever order the rows come in.
            String expected = title.startsWith("Tik Tik") ? "videoplayer" : title.startsWith("Mobile") ? "numberlocator" : "photoeditor";
            assertEquals("https://play.google.com/store/apps/details?id=com.example." + expected, link);
        }
        // Makes sure the loop checked at least one laid-out row.
        assertTrue(list.getChildCount() > 0);
    }

    @Test
    public void moreAppsShowsCarouselAndListFromThePromoServer() throws Exception {
        serve();
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        RecyclerView list = waitForList(activity);
        // Eight apps in the data file, this app itself left out; the list holds those after the four cards.
        assertEquals(7, MimeUtils.promoItems.size());
        for (PromoItem item : MimeUtils.promoItems) {
            assertFalse(activity.getPackageName().equals(item.getName()));
        }
        // 7 loaded items minus the 4 carousel cards gives the 3 list rows.
        assertEquals(3, list.getAdapter().getItemCount());
        // Gives the list time to lay out its children before getChildAt is read.
        idle(100);
        assertEquals("Bright Flashlight", ((TextView) list.getChildAt(0).findViewById(R.id.txt_app_name)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.flashlight", shadowOf(activity).getNextStartedActivity().getDataString());

        AutoScrollViewPager carousel = activity.findViewById(R.id.viewpager);
        assertEquals(4, carousel.getAdapter().getCount());
        String[] cards = {"Quick Notes", "Compass Pro", "Doc Scanner", "Weather Today"};
        // items[page] is the promoItems index of the app the card on that page opens: page 0 opens
        // item 0, page 1 item 3, page 2 item 2 and page 3 item 1.
        int[] items = {0, 3, 2, 1};
        for (int page = 3; page >= 0; page--) {
            carousel.setCurrentItem(page, false);
            idle(10);
            // FragmentPagerAdapter tags each page fragment with "android:switcher:", the pager id
            // and the page index, which is how the card for the current page is found.
            View view = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
            assertEquals(cards[page], ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
            view.findViewById(R.id.txt_install).performClick();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(MimeUtils.promoItems.get(items[page]).getPath(), open.getDataString());
            // The flag is tested by masking, so other flags on the intent do not matter.
            assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        View card = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the install tap must start nothing and show the connection toast
        // instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        card.findViewById(R.id.txt_install).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Check Your Internet Connection And Try Again.", ShadowToast.getTextOfLatestToast());

        // Page 0 is where the loop left the carousel, and 3.5 s of looper time lets its automatic
        // scroll move it on to page 1.
        idle(3500);
        assertEquals(1, carousel.getCurrentItem());
    }

    @Test
    public void moreAppsStaysUsableWhenTheServerIsDownAndAsksAgainNextTime() throws Exception {
        // A socket bound to port 0 and closed at once yields a port that nothing listens on, so
        // the request is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("promo.service.url", "http://127.0.0.1:" + closedPort + PromoServer.PATH);
        MoreAppsActivity down = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // About 1 s of real time for the failed request to report back before the test checks that
        // nothing loaded.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertNull(((RecyclerView) down.findViewById(R.id.recycler_view)).getAdapter());
        assertTrue(MimeUtils.promoItems.isEmpty());
        down.findViewById(R.id.img_back).performClick();
        // The back button still finishes the activity when the list never loaded.
        assertTrue(down.isFinishing());

        // A new activity built after the server is up loads again and fills the list, so the
        // earlier failure is not remembered.
        serve();
        MoreAppsActivity up = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        assertNotNull(waitForList(up).getAdapter());
        assertEquals(7, MimeUtils.promoItems.size());
    }
}
