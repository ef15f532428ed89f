/*
 * Animates a counter from the passed junk figure down to 0 over 1.5 s, then shows the original
 * figure as cleaned and finishes half a second later. Nothing here touches any file; the screen
 * only displays the number.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

/**
 * The junk cleaner's cleaning screen: counts the junk total (String extra "junk", in MB) down to
 * zero, shows it as cleaned and closes.
 */
public class SacnningJunkActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanning_junk);
        final TextView scanningText = findViewById(R.id.scanning);
        // The extra must be a String holding an integer, because it is parsed before anything is
        // shown.
        final int junk = Integer.parseInt(getIntent().getStringExtra("junk"));
        ValueAnimator counter = ValueAnimator.ofInt(junk, 0).setDuration(1500);
        // Each animation frame shows the current interpolated integer, so 120 counts down through
        // the values between 120 and 0.
        counter.addUpdateListener(animation -> scanningText.setText("Cleaning\n" + animation.getAnimatedValue() + " MB"));
        counter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // junk is the starting value, not the animated one, so the final text shows the
                // full amount, for example 120 MB cleaned.
                scanningText.setText(junk + " MB\nCleaned");
                new Handler().postDelayed(() -> finish(), 500);
            }
        });
        counter.start();
    }
}
