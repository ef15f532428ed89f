/*
 * Activity base that reads the saved theme name from preferences in onCreate, applies AppTheme for
 * "System default" or "Light" and AppTheme_Dark for anything else, and keeps the name for
 * getThemeName.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

public class ThemedActivity extends AppCompatActivity {
    final public String getThemeName() {
        // Empty until onCreate runs.
        return this.themeName;
    }

    private String themeName = "";

    public ThemedActivity() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.themeName = getSharedPreferences("theme_uvs", MODE_PRIVATE).getString("theme_cool", "System default");
        if ("System default".equals(this.themeName) || "Light".equals(this.themeName)) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

    }

}
