/*
 * Shows the battery charge as a percentage and a fixed list of four settings rows, and sends the
 * button to one of two screens depending on the stored mode. onCreate builds the views and the
 * list once. onResume reads the battery level and the mode again each time the screen comes back
 * to the front, so the button label catches up with any change the opened screens made to "mode"
 * while this one was hidden.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.PowerAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.PowerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the battery level and the settings that power saving changes. Its button starts the power
 * saving run and stores "mode" = "1" in the "was" preferences; while that mode is stored, the
 * button reverts to normal mode instead (NoramlModeActivity stores "0").
 */
public class BatterySaverActivity extends ThemedActivity {
    TextView levelText;
    TextView saveButton;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver);
        levelText = findViewById(R.id.level);
        saveButton = findViewById(R.id.save);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(view -> onBackPressed());
        preferences = getSharedPreferences("was", MODE_PRIVATE);
        // Each row carries only a title set through setValue; PowerAdapter decides how it is
        // drawn.
        List<PowerItem> items = new ArrayList<>();
        for (String title : new String[]{"Screen brightness", "Screen rotation", "Bluetooth", "Auto sync"}) {
            PowerItem item = new PowerItem();
            item.setValue(title);
            items.add(item);
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PowerAdapter(items));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sticky battery broadcast gives the level out of its scale, e.g. 45 of 100 shows 45%.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            // The multiplication runs before the division, so integer arithmetic keeps the
            // percentage: level 90 on scale 200 gives 9000 / 200 = 45%. A missing "level" extra
            // reads as 0 and shows 0%.
            levelText.setText(battery.getIntExtra("level", 0) * 100 / battery.getIntExtra("scale", 100) + "%");
        }
        // saving is read once per resume and the click listener closes over it, so a change to
        // "mode" made while this screen stays in front reaches the button only at the next
        // onResume.
        final boolean saving = preferences.getString("mode", "0").equals("1");
        saveButton.setText(saving ? "Revert to Normal" : "Save Power");
        saveButton.setOnClickListener(view -> {
            if (!saving) {
                // commit() writes synchronously, so "1" is stored before the next screen starts.
                // Only the save path writes here; the revert path leaves the write to the screen
                // it opens.
                preferences.edit().putString("mode", "1").commit();
            }
            startActivity(new Intent(this, saving ? NoramlModeActivity.class : PowerSavingComplitionActivity.class));
        });
    }
}
