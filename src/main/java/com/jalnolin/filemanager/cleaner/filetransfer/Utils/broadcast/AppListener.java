/*
 * Broadcast receiver that reads a package name from the intent's data. For any package other than
 * this app's own, it shows a long custom toast naming that app's label.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

public class AppListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a data Uri such as package:com.example.app, the scheme-specific part is
        // com.example.app.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        if (!packageName.equals("com.jalnolin.filemanager.cleaner.filetransfer")) {
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            try {
                LayoutInflater li = LayoutInflater.from(context);
                View layout = li.inflate(R.layout.my_toast, null);

                TextView textView = layout.findViewById(R.id.textView1);
                textView.setText((String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                        + " Is Optimized by Fast Cleaner & Battery Saver.");

                Toast myToast = new Toast(context);
                // Centred vertically, with a y offset of 120 pixels.
                myToast.setGravity(Gravity.CENTER_VERTICAL, 0, 120);
                myToast.setDuration(Toast.LENGTH_LONG);
                myToast.setView(layout);
                myToast.show();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
