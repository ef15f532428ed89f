/*
 * Inflates the home layout and gives each tile a click listener that starts one screen. The
 * storage tiles go through openStorage, which sends StorageActivity a "type" extra naming the
 * location. The audio, video and image tiles share DataCollectActivity and differ only in the
 * "data_name" extra. Documents, APKs, search and settings start their own activities with no
 * extras.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.ApkActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DataCollectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.DocumentActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SearchActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.SettingActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.StorageActivity;

/**
 * Home page 0: starts the storage browser (internal storage, Download, SD card), the audio, video
 * and image categories, documents, the APK manager, search and the settings screen.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // These exact strings are the values StorageActivity receives under "type".
        openStorage(view.findViewById(R.id.home_internal), "Internal");
        openStorage(view.findViewById(R.id.home_download), "Download");
        openStorage(view.findViewById(R.id.home_sd_card), "SD card");
        // The category Intents are built once, when the view is created, and reused on every tap.
        openCategory(view.findViewById(R.id.home_audio), new Intent(getActivity(), DataCollectActivity.class).putExtra("data_name", "audio"));
        openCategory(view.findViewById(R.id.home_video), new Intent(getActivity(), DataCollectActivity.class).putExtra("data_name", "video"));
        openCategory(view.findViewById(R.id.home_image), new Intent(getActivity(), DataCollectActivity.class).putExtra("data_name", "image"));
        openCategory(view.findViewById(R.id.home_documents), new Intent(getActivity(), DocumentActivity.class));
        openCategory(view.findViewById(R.id.home_apk), new Intent(getActivity(), ApkActivity.class));
        view.findViewById(R.id.home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        view.findViewById(R.id.home_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        return view;
    }

    /**
     * Takes a ready Intent, so every tap starts that same instance.
     */
    private void openCategory(View button, final Intent intent) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    /**
     * Unlike openCategory, builds a new Intent on each tap.
     */
    private void openStorage(View button, final String type) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StorageActivity.class).putExtra("type", type));
            }
        });
    }
}
