/*
 * Exercises the tool kit screens under Robolectric: the junk cleaner, the CPU cooler, the phone
 * booster, the battery saver and its revert, and the package broadcast listener. Tests move time
 * forward by idling the main looper for set durations and fire scheduled alarms by sending their
 * PendingIntents. Results are read from view text, from the SharedPreferences files "casey" and
 * "was", from system settings and from Robolectric shadows. Each test builds its own screens, so
 * state passes between them only through the application, its preferences and the shadowed system
 * services.
 */
package com.jalnolin.filemanager.cleaner.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.BatterySaverActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.CPUCoolerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.CpuScannerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.JunkCleanerActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.NoramlModeActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.PhoneBoosterActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.PowerSavingComplitionActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SacnningJunkActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.AppListAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast.Alaram_Booster;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast.Alaram_Junk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The tool kit page and its cleaner tools (jobs 21-26). */
@RunWith(RobolectricTestRunner.class)
public class CleanerToolsTest {
    /**
     * Every test reads preferences, settings and system services through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        // Advances the main looper's clock by the given milliseconds and runs every task due by
        // then, so delayed posts fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity activity, int id) {
        // Assumes the view is a TextView and reads its current text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void installUserApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the package manager reports for the app, such as "Game".
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        // An icon is registered so that code loading app icons finds one for this package.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    /** Fires the one alarm set, as the system would when it is due. */
    private ShadowAlarmManager.ScheduledAlarm fireAlarm(Class<?> receiver) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm returns the earliest alarm, and the receiver check below fails if
        // an alarm for another receiver comes first.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Sending the PendingIntent delivers the broadcast as if the alarm were due, whatever its
        // trigger time.
        alarm.operation.send();
        // A short idle lets the receiver's posted work run.
        idle(10);
        return alarm;
    }

    @Test
    public void toolKitPageOfHomeOpensEachTool() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.img_tool_kit).performClick();
        // The 100 ms idle lets the tool kit page show before its buttons are clicked.
        idle(100);
        int[] buttons = {R.id.txt_phone_boost, R.id.txt_phone_junk, R.id.txt_cpu_cool, R.id.txt_batter_saver};
        Class<?>[] tools = {PhoneBoosterActivity.class, JunkCleanerActivity.class, CPUCoolerActivity.class, BatterySaverActivity.class};
        // Buttons and tools pair up by index, and each click must start the matching screen.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(tools[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void junkCleanerCleansAndSetsTheReminder() throws Exception {
        JunkCleanerActivity junk = Robolectric.buildActivity(JunkCleanerActivity.class).setup().get();
        int total = 0;
        for (int id : new int[]{R.id.cachetext, R.id.temptext, R.id.residuetext, R.id.systemtext}) {
            // Each category shows a figure such as "12 MB"; the suffix is stripped and the four
            // figures are added up.
            total += Integer.parseInt(text(junk, id).replace(" MB", ""));
        }
        // The headline shows the sum, a blank line and "Calculated", and the button offers to
        // clean that same total.
        assertEquals(total + " MB\n \nCalculated", text(junk, R.id.mainbrush));
        assertEquals("Clean up " + total + " MB", text(junk, R.id.mainbutton));

        // Taken before the click, so the reminder alarm set while cleaning can be compared against
        // it.
        long now = System.currentTimeMillis();
        junk.findViewById(R.id.mainbutton).performClick();
        Intent scan = shadowOf(junk).getNextStartedActivity();
        assertEquals(SacnningJunkActivity.class.getName(), scan.getComponent().getClassName());
        // The total reaches the scanning screen as a string extra.
        assertEquals("" + total, scan.getStringExtra("junk"));
        SacnningJunkActivity scanning = Robolectric.buildActivity(SacnningJunkActivity.class, scan).setup().get();
        // Two seconds of looper time let the scanning screen finish its delayed steps.
        idle(2000);
        // The junk screen, which is a separate activity, is updated by the scan: the headline
        // changes and every count drops to 0.
        assertEquals("CRYSTAL CLEAR", text(junk, R.id.mainbrush));
        assertEquals("0 MB", text(junk, R.id.cachetext));
        assertEquals(total + " MB\nCleaned", text(scanning, R.id.scanning));
        // After reporting the cleaned total, the scanning screen finishes itself.
        assertTrue(scanning.isFinishing());

        ShadowAlarmManager.ScheduledAlarm alarm = fireAlarm(Alaram_Junk.class);
        // The reminder is set at least 600000 ms, which is ten minutes, after the click.
        assertTrue(alarm.triggerAtTime >= now + 600000);
        // The alarm's receiver stores "1" under "junk" in the "casey" preferences.
        assertEquals("1", app.getSharedPreferences("casey", 0).getString("junk", null));

        junk.findViewById(R.id.mainbutton).performClick();
        // A second clean on the same screen is refused with a custom toast whose text is in
        // textView1.
        assertTrue(ShadowToast.showedCustomToast("No Junk Files ALready Cleaned.", R.id.textView1));
    }

    @Test
    public void cpuCoolerReadsTheBatteryAndListsUserApps() {
        // One user app, which must be the only item in the cooler's list.
        installUserApp("com.example.game", "Game");
        CPUCoolerActivity cooler = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        for (int i = 0; i < 7; i++) { // each reading rebuilds the same list
            // The temperature arrives in tenths of a degree, so 352 is shown as 35.2°C.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 352));
            idle(100);
        }
        assertEquals("35.2°C", text(cooler, R.id.batterytemp));
        // At 35.2°C the screen reports OVERHEATED.
        assertEquals("OVERHEATED", text(cooler, R.id.showmain));
        RecyclerView list = cooler.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The adapter's items field is read directly to check the label.
        assertEquals("Game", ((AppListAdapter) list.getAdapter()).items.get(0).getAppName());

        cooler.findViewById(R.id.coolbutton).performClick();
        Intent scan = shadowOf(cooler).getNextStartedActivity();
        assertEquals(CpuScannerActivity.class.getName(), scan.getComponent().getClassName());
        CpuScannerActivity scanner = Robolectric.buildActivity(CpuScannerActivity.class, scan).setup().get();
        // The scanner states how many apps were listed, here 1.
        assertEquals("Cooling 1 apps", text(scanner, R.id.scanning));
        idle(2000);
        assertEquals("Cooled", text(scanner, R.id.scanning));
        assertTrue(scanner.isFinishing());
        assertEquals("NORMAL", text(cooler, R.id.showmain));
        // After cooling, the cooler shows NORMAL and 20.5°C and removes its list adapter.
        assertEquals("20.5°C", text(cooler, R.id.batterytemp));
        assertNull(list.getAdapter());
    }

    @Test
    public void phoneBoosterOptimizesAndItsAlarmOffersItAgain() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MiB in total with 1024 MiB free, so 3072 MB is in use.
        memory.totalMem = 4096L * 1048576;
        memory.availMem = 1024L * 1048576;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PhoneBoosterActivity booster = Robolectric.buildActivity(PhoneBoosterActivity.class).setup().get();
        // Memory is shown as used over total.
        assertEquals("3072 MB / 4096 MB", text(booster, R.id.memory));
        assertEquals("Optimize", text(booster, R.id.optimize));

        booster.findViewById(R.id.optimize).performClick();
        assertEquals("Optimized", text(booster, R.id.optimize));
        // Optimizing stores "0" under "booster" in "casey", and a second tap only shows a toast.
        assertEquals("0", app.getSharedPreferences("casey", 0).getString("booster", null));
        booster.findViewById(R.id.optimize).performClick();
        assertEquals("Phone is Already Optimized.", ShadowToast.getTextOfLatestToast());

        // The booster alarm's receiver sets "booster" back to "1", and the screen that is still
        // open offers Optimize again.
        fireAlarm(Alaram_Booster.class);
        assertEquals("1", app.getSharedPreferences("casey", 0).getString("booster", null));
        assertEquals("Optimize", text(booster, R.id.optimize));
    }

    @Test
    public void batterySaverRunsPowerSavingAndRevertsIt() {
        ContentResolver resolver = app.getContentResolver();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // Bluetooth and master sync both start on, so the test can see power saving turn them off.
        ContentResolver.setMasterSyncAutomatically(true);
        // The screen reads this sticky battery broadcast at start: a level of 45 on a scale of 100
        // is shown as 45%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));

        BatterySaverActivity saver = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        assertEquals("45%", text(saver, R.id.level));
        RecyclerView items = saver.findViewById(R.id.recycler_view);
        // Four power-saving items are listed.
        assertEquals(4, items.getAdapter().getItemCount());
        saver.findViewById(R.id.save).performClick();
        Intent run = shadowOf(saver).getNextStartedActivity();
        assertEquals(PowerSavingComplitionActivity.class.getName(), run.getComponent().getClassName());
        SharedPreferences was = app.getSharedPreferences("was", 0);
        // Tapping save has already stored mode "1" in the "was" preferences before the completion
        // screen runs.
        assertEquals("1", was.getString("mode", null));

        PowerSavingComplitionActivity saving = Robolectric.buildActivity(PowerSavingComplitionActivity.class, run).setup().get();
        // Five seconds of looper time let the completion screen reach 100% and apply its settings.
        idle(5000);
        assertEquals("100%", text(saving, R.id.completion));
        // Saving sets brightness to 30, turns auto-rotate on, and turns Bluetooth and master sync
        // off.
        assertEquals(30, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(1, Settings.System.getInt(resolver, "accelerometer_rotation", -1));
        assertFalse(bluetooth.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertTrue(saving.isFinishing());

        saver = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        // A new saver screen sees mode "1" and offers to revert.
        assertEquals("Revert to Normal", text(saver, R.id.save));
        saver.findViewById(R.id.save).performClick();
        Intent revert = shadowOf(saver).getNextStartedActivity();
        assertEquals(NoramlModeActivity.class.getName(), revert.getComponent().getClassName());
        NoramlModeActivity normal = Robolectric.buildActivity(NoramlModeActivity.class, revert).setup().get();
        idle(5000);
        assertEquals("100%", text(normal, R.id.completion));
        // Reverting sets brightness to 255, turns auto-rotate off, turns sync back on and stores
        // mode "0"; Bluetooth is not checked.
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0, Settings.System.getInt(resolver, "accelerometer_rotation", -1));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals("0", was.getString("mode", null));
        assertTrue(normal.isFinishing());
    }

    @Test
    public void powerSavingWithoutWriteSettingsAsksForIt() {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        PowerSavingComplitionActivity saving = Robolectric.buildActivity(PowerSavingComplitionActivity.class).setup().get();
        idle(5000);
        Intent ask = shadowOf(saving).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // The request targets this app's own package.
        assertEquals(Uri.parse("package:" + app.getPackageName()), ask.getData());
        // A result of -1, the default given, shows that brightness was never written.
        assertEquals(-1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    /**
     * Sends a package broadcast through the context, as the system sends it to the running app. From Android 8
     * a manifest receiver gets none (Robolectric would still deliver it), so none may be declared.
     */
    private void deliver(String action, String packageName) {
        // The package name travels in a package: data URI, the form the system uses for package
        // broadcasts.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        assertTrue(app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty());
        app.sendBroadcast(intent);
        // A short idle lets any toast posted by a receiver that registered at runtime appear.
        idle(10);
    }

    @Test
    public void appListenerToastsForAnotherPackageOnly() {
        installUserApp("com.example.game", "Game");
        // The app's own package produces no toast.
        deliver(Intent.ACTION_PACKAGE_ADDED, app.getPackageName());
        assertEquals(0, ShadowToast.shownToastCount());
        deliver(Intent.ACTION_PACKAGE_REPLACED, "com.example.game");
        // Replacing another package shows the toast with the label set in installUserApp.
        assertTrue(ShadowToast.showedCustomToast("Game Is Optimized by Fast Cleaner & Battery Saver.", R.id.textView1));
        // Exactly one toast in total, which confirms the first broadcast showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
