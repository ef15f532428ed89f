/*
 * Reads and writes integer values in a private SharedPreferences file named "var_" plus the app
 * package name, reopening that file on each call.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TimePreferences {
    private Context context;
    private SharedPreferences prefs;

    public TimePreferences(Context context) {
        this.context = context;
    }

    //read variable with integer data type
    public int readInt(String key) {
        try {
            prefs = context.getSharedPreferences("var_" + context.getPackageName(), 0);
            // Returns 0 both for a missing key and when reading fails, so a stored 0 cannot be
            // told apart from either case.
            return prefs.getInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    //write variable with integer data type
    public void writeInt(String key, int tutImage) {
        try {
            prefs = context.getSharedPreferences("var_" + context.getPackageName(), 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, tutImage);
            // commit writes synchronously; any exception is swallowed, so a failed write is
            // silent.
            editor.commit();
        } catch (Exception e) {
        }
    }

}
