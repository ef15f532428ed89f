/*
 * Broadcast receiver that, on each broadcast, stores "junk" = "1" in the "casey" preferences. It
 * uses commit, so the write completes before onReceive returns.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class Alaram_Junk extends BroadcastReceiver {
    SharedPreferences preferences;

    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences("casey", 0);
        editor = preferences.edit();
        editor.putString("junk", "1");
        editor.commit();
    }
}
