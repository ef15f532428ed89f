/*
 * Broadcast receiver that, on each broadcast, stores "booster" = "1" in the "casey" preferences.
 * It then resets PhoneBoosterActivity's static optimize button to its yellow "Optimize" look.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.PhoneBoosterActivity;

public final class Alaram_Booster extends BroadcastReceiver {
    SharedPreferences preferences;

    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences("casey", 0);
        editor = preferences.edit();
        editor.putString("booster", "1");
        editor.commit();
        try {

            // Any exception from touching the static button is ignored, so the preference write
            // above, already committed synchronously, still stands.
            PhoneBoosterActivity.optimizeButton.setBackgroundResource(R.drawable.shape_sort_background_yellow);
            PhoneBoosterActivity.optimizeButton.setText("Optimize");
        } catch (Exception ignored) {

        }
    }
}
