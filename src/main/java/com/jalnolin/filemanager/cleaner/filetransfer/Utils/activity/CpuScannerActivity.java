/*
 * Plays a timed removal on the main thread. A Handler posts a Runnable that reschedules itself
 * every 300 ms, drops the first app from a private copy of the list and updates the count text.
 * Once the copy is empty, it shows the cooled text and finishes 500 ms later.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.CpuAppListAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The CPU cooler's cooling screen: shows the icons of the apps that CPUCoolerActivity found
 * (CPUCoolerActivity.appList), removes them one by one, then shows the cooled state and closes.
 */
public class CpuScannerActivity extends ThemedActivity {
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpu_scanner);
        final TextView scanningText = findViewById(R.id.scanning);
        // A copy is taken, so removals here leave CPUCoolerActivity.appList unchanged. The adapter
        // gets this same copy, which keeps apps.remove and notifyItemRemoved in step.
        final List<AppItem> apps = new ArrayList<>(CPUCoolerActivity.appList);
        final CpuAppListAdapter adapter = new CpuAppListAdapter(apps);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        scanningText.setText("Cooling " + apps.size() + " apps");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (apps.isEmpty()) {
                    scanningText.setText("Cooled");
                    handler.postDelayed(() -> finish(), 500);
                    return;
                }
                // With 5 apps, the ticks at 300, 600, 900, 1200 and 1500 ms each remove one. The
                // tick at 1800 ms finds the list empty and shows "Cooled", and finish runs at
                // about 2300 ms.
                apps.remove(0);
                adapter.notifyItemRemoved(0);
                scanningText.setText("Cooling " + apps.size() + " apps");
                // Reposting this same Runnable keeps the loop going until the empty branch returns
                // without posting again.
                handler.postDelayed(this, 300);
            }
        }, 300);
    }
}
