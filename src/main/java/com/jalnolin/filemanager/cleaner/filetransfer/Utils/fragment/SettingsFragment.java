/*
 * Shows a settings screen with a fixed version label and four clickable rows. The rows open a
 * privacy page, open the app's store listing, open MoreAppsActivity with a fade, and share a store
 * link through a chooser. onCreateView only inflates the layout, and onViewCreated binds the label
 * and rows. Each row's listener forwards to a static helper that receives the fragment.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.MoreAppsActivity;

public final class SettingsFragment extends Fragment {
    private TextView versionText;

    private static final void openPrivacyPolicy(SettingsFragment settingsFragment, View view) {
        // If no installed app can view the URL, ActivityNotFoundException is swallowed and the tap
        // does nothing.
        try {
            settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/p/file-manager.html")));
        } catch (ActivityNotFoundException unused) {
        }
    }

    private static final void openRateApp(SettingsFragment settingsFragment, View view) {

        // The link is built from the running package name, so package "a.b" yields a listing URL
        // ending in id=a.b.
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + settingsFragment.requireActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the listing out of the back stack once the user leaves it. NEW_DOCUMENT
        // with MULTIPLE_TASK opens it in a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            settingsFragment.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
        }
    }

    private static final void openMoreApps(SettingsFragment settingsFragment, View view) {
        // Has no catch, since the explicit intent targets an activity in this app.
        settingsFragment.startActivity(new Intent(settingsFragment.requireActivity(), MoreAppsActivity.class));
        // Must follow startActivity, so the fade replaces the default transition for that launch.
        settingsFragment.requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private static final void shareApp(SettingsFragment settingsFragment, View view) {
        String shareText = "Hey Please Check Our  Fantastic File Manager: http://play.google.com/store/apps/details?id=" + settingsFragment.requireActivity().getPackageName();
        // Shares plain text through the system chooser, titled with the app_name string resource.
        ShareCompat.IntentBuilder.from(settingsFragment.requireActivity()).setType("text/plain").setChooserTitle(settingsFragment.getResources().getString(R.string.app_name)).setText(shareText).startChooser();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_setting, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.versionText = (TextView) view.findViewById(R.id.txt_number);
        TextView textView = this.versionText;
        // The label is fixed text set here rather than read from the package.
        textView.setText("VERSION  1.2");
        ((LinearLayout) view.findViewById(R.id.line_privacy)).setOnClickListener(new View.OnClickListener() { 
            public final void onClick(View view) {
                SettingsFragment.openPrivacyPolicy(SettingsFragment.this, view);
            }
        });
        ((LinearLayout) view.findViewById(R.id.lin_rate)).setOnClickListener(new View.OnClickListener() { 
            public final void onClick(View view) {
                SettingsFragment.openRateApp(SettingsFragment.this, view);
            }
        });
        ((LinearLayout) view.findViewById(R.id.lin_more)).setOnClickListener(new View.OnClickListener() { 
            public final void onClick(View view) {
                SettingsFragment.openMoreApps(SettingsFragment.this, view);
            }
        });
        ((LinearLayout) view.findViewById(R.id.lin_share)).setOnClickListener(new View.OnClickListener() { 
            public final void onClick(View view) {
                SettingsFragment.shareApp(SettingsFragment.this, view);
            }
        });
    }
}
