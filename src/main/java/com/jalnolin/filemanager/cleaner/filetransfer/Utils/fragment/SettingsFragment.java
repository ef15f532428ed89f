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

import androidx.core.app.q;
import androidx.fragment.app.Fragment;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.MoreAppsActivity;

import h.j.b.c_2;

/**
 * Settings screen whose rows open the privacy page, the store listing, the more-apps screen or a
 * share sheet.
 */
public final class SettingsFragment extends Fragment {
    private TextView versionText;

    private static final void openPrivacyPolicy(SettingsFragment settingsFragment, View view) {
        c_2.e(settingsFragment, "this$0");
        try {
            // When no app can handle the link, the exception is swallowed and the tap does
            // nothing.
            settingsFragment.a2(new Intent("android.intent.action.VIEW", Uri.parse("https://privacy.example/p/file-manager.html")));
        } catch (ActivityNotFoundException unused) {
        }
    }

    private static final void openRateApp(SettingsFragment settingsFragment, View view) {
        c_2.e(settingsFragment, "this$0");

        // The store link is built from the running package name, so it follows the installed
        // application id.
        Uri parse = Uri.parse(c_2.k("http://play.google.com/store/apps/details?id=", settingsFragment.D1().getPackageName()));
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        intent.addFlags(1208483840);
        try {
            settingsFragment.a2(intent);
        } catch (ActivityNotFoundException unused) {
        }
    }

    private static final void openMoreApps(SettingsFragment settingsFragment, View view) {
        c_2.e(settingsFragment, "this$0");
        // This is an explicit intent to an activity in this app, so it has no
        // ActivityNotFoundException guard.
        settingsFragment.a2(new Intent(settingsFragment.D1(), MoreAppsActivity.class));
        settingsFragment.D1().overridePendingTransition(17432576, 17432577);
    }

    private static final void shareApp(SettingsFragment settingsFragment, View view) {
        c_2.e(settingsFragment, "this$0");
        // The shared text embeds the same store link built from the package name. The app_name
        // string is also passed to the builder.
        String shareText = c_2.k("Hey Please Check Our  Fantastic File Manager: http://play.google.com/store/apps/details?id=", settingsFragment.D1().getPackageName());
        q.c(settingsFragment.D1()).g("text/plain").e(settingsFragment.V().getString(R.string.app_name)).f(shareText).h();
    }

    @Override
    public View I0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        c_2.e(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_setting, viewGroup, false);
    }

    @Override
    public void d1(View view, Bundle bundle) {
        c_2.e(view, "view");
        super.d1(view, bundle);
        this.versionText = (TextView) view.findViewById(R.id.txt_number);
        TextView textView = this.versionText;
        c_2.c(textView);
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
