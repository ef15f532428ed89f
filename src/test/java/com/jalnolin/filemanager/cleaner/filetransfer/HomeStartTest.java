/*
 * Exercises the app's start-up path and home screen under Robolectric: the splash screen chooses
 * the permission screen or home by which permissions are granted, the permission screen's Allow
 * button either opens home or sends a request through Dexter and shows a denied pane, home's
 * bottom icons select pages, and back asks before leaving. Every test builds its activities fresh.
 * Permission grants made on the shadow application persist for the rest of that test, so later
 * steps see the earlier grants as well. nextScreen is the shared way to read where an activity
 * navigated after its queued work has run.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.PermisionActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SplashActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {
    /**
     * Index 0 and 1 are the storage permissions and index 2 is location; the tests grant or deny
     * them by these positions.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Drains the main looper first so posted navigation has run, then pops the next intent the
     * activity started; the result is null if it started none.
     */
    private static Intent nextScreen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashRoutesByPermissions() {
        // With only the two storage permissions granted, location is still missing, so the splash
        // must send the user to the permission screen and finish itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PermisionActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Grants add to the earlier ones, so all three are now held and a new splash goes straight
        // to home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[2]);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void allowOpensHomeWhenGrantedAndShowsTheDeniedPaneOtherwise() {
        // Nothing is granted yet in this test, so tapping Allow has to ask through Dexter instead
        // of opening home.
        Activity screen = Robolectric.buildActivity(PermisionActivity.class).setup().get();
        screen.findViewById(R.id.allow).performClick();
        Intent request = nextScreen(screen);
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        // A new int array is all zero, which equals PERMISSION_GRANTED, so only location at index
        // 2 comes back denied.
        int[] results = new int[PERMISSIONS.length];
        results[2] = PackageManager.PERMISSION_DENIED;
        dexter.onRequestPermissionsResult(42, PERMISSIONS, results);
        // The result is delivered through the looper, so it must be idled before the panes are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relative_permission_denie).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.relative_views).getVisibility());

        // With every permission already held, Allow opens home directly and Dexter is never
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        screen = Robolectric.buildActivity(PermisionActivity.class).setup().get();
        screen.findViewById(R.id.allow).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void bottomIconsPickPagesAndSwapIcons() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] icons = {R.id.img_home, R.id.img_tool_kit, R.id.img_connection, R.id.img_bookmark, R.id.img_setting};
        int[] plain = {R.mipmap.home, R.mipmap.tool_kit, R.mipmap.connection, R.mipmap.bookmark, R.mipmap.setting};
        int[] selected = {R.mipmap.home_select, R.mipmap.tool_kit_select, R.mipmap.connection_select,
                R.mipmap.bookmark_select, R.mipmap.setting_select};
        // The order 3, 1, 4, 2, 0 never moves to a neighbouring page, so each click must both mark
        // the new icon and reset whichever icon was selected before.
        for (int page : new int[]{3, 1, 4, 2, 0}) {
            home.findViewById(icons[page]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, home.getViewPager().getCurrentItem());
            for (int i = 0; i < icons.length; i++) {
                ImageView icon = home.findViewById(icons[i]);
                // getCreatedFromResId names the resource each drawable was loaded from, so exactly
                // one icon shows its selected image per step.
                assertEquals(i == page ? selected[i] : plain[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void returnToTheForegroundShowsNoAppOpenAdWithoutFill() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Going to the background and back, with one second in between, takes the
        // foreground-return path that could show an app-open ad.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad fill nothing is launched and home stays open.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        // The banner that found no fill is replaced, not joined by another.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.relative_bottom)).getChildCount());
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ExitDialog");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ExitDialog"));
        assertFalse(home.isFinishing());

        // A second back press has to show the dialog again, since the first one was removed.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ExitDialog");
        Button yes = ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button is the one that finishes home.
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
