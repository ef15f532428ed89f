/*
 * Reads memory figures from ActivityManager. On a click, it asks the system to end the background
 * processes of every installed app that lacks FLAG_SYSTEM, except this one. The "booster"
 * preference gates the button: "1" or no value means ready, and any other value means already
 * optimized. After a run, the flag and the button change together and a one-shot alarm broadcast
 * is scheduled. optimizeButton is static, so it always points at the button of the screen created
 * most recently.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast.Alaram_Booster;

/**
 * Shows the memory in use and frees it by ending the background processes of the user apps.
 * Optimizing stores "booster" = "0" in the "casey" preferences and sets the Alaram_Booster reminder
 * 10 minutes ahead, which stores "1" again and resets the button.
 */
public class PhoneBoosterActivity extends ThemedActivity {
    /**
     * Static so that Alaram_Booster can reset the button of the screen that is open.
     */
    public static TextView optimizeButton;
    TextView memoryText;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_booster);
        memoryText = findViewById(R.id.memory);
        // Overwrites the static reference each time a screen is created.
        optimizeButton = findViewById(R.id.optimize);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(view -> onBackPressed());
        preferences = getSharedPreferences("casey", MODE_PRIVATE);
        showMemory();
        // The default "1" makes a first launch, with nothing stored yet, count as not optimized.
        if (preferences.getString("booster", "1").equals("1")) {
            optimizeButton.setBackgroundResource(R.drawable.shape_sort_background_yellow);
            optimizeButton.setText("Optimize");
        } else {
            optimizeButton.setBackgroundResource(R.drawable.cooled_cpu);
            optimizeButton.setText("Optimized");
        }
        optimizeButton.setOnClickListener(view -> {
            // The flag is read again at click time instead of reusing the check above, so a value
            // changed while the screen is open is honoured.
            if (!preferences.getString("booster", "1").equals("1")) {
                Toast.makeText(this, "Phone is Already Optimized.", Toast.LENGTH_LONG).show();
                return;
            }
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Flags 0 lists installed apps with no extra metadata. The filter skips apps marked
            // FLAG_SYSTEM and this app's own package.
            for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName())) {
                    // This platform call needs the KILL_BACKGROUND_PROCESSES permission and only
                    // ends processes that are in the background.
                    activityManager.killBackgroundProcesses(info.packageName);
                }
            }
            // commit() stores "0" synchronously before the button changes, so a second click sees
            // the optimized state.
            preferences.edit().putString("booster", "0").commit();
            optimizeButton.setBackgroundResource(R.drawable.cooled_cpu);
            optimizeButton.setText("Optimized");
            // Memory is read again right after the kills. The alarm that follows fires 600000 ms
            // (10 minutes) later, with request code 0 and FLAG_ONE_SHOT.
            showMemory();
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000,
                    PendingIntent.getBroadcast(this, 0, new Intent(this, Alaram_Booster.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        });
    }

    /**
     * Used and total memory in MB, e.g. "1536 MB / 4096 MB".
     */
    void showMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Byte counts divided by 1048576 (1024 × 1024) give whole megabytes, truncated: 1610612736
        // bytes in use shows as 1536 MB.
        memoryText.setText((memoryInfo.totalMem - memoryInfo.availMem) / 1048576 + " MB / " + memoryInfo.totalMem / 1048576 + " MB");
    }
}
