/*
 * Shows the installed apps that have a launch intent in a three-column grid, and lets a tap add or
 * remove an app's APK path in the host activity's selection. onCreateView inflates the layout and
 * starts LoadAppsTask. Its background step fills the shared apps field through loadInstalledApps.
 * Its post-execute step then wraps that list in an ApkAdapter and attaches it to the grid. Clicks
 * change FileTransferSelectActivity.selectedFiles only when that activity is the host, and then
 * redraw the grid.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.FileTransferSelectActivity;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ApkAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.AnimUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ApkInfo;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.SongSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends Fragment {
    /**
     * The worker thread replaces this list as a whole, and the UI thread reads it afterwards.
     * Until the task finishes it stays empty, and the grid has no adapter.
     */
    ArrayList<ApkInfo> apps = new ArrayList<>();
    private ApkAdapter appAdapter;
    private RecyclerView appGrid;
    private View rootView;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.app_fragment, container, false);
        this.appGrid = (RecyclerView) this.rootView.findViewById(R.id.Install_App);
        // The three spans make each row hold three app tiles.
        this.appGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The package scan runs off the main thread, so the view is returned at once and fills in
        // later.
        new LoadAppsTask().execute(new Void[0]);
        return this.rootView;
    }

    /** Collects every installed app that has a launcher entry. */
    private ArrayList<ApkInfo> loadInstalledApps() {
        ArrayList<ApkInfo> userApps = new ArrayList<>();
        // A fragment left before the scan has no context, so no app is listed.
        Context context = getContext();
        if (context == null) return userApps;
        // Flag 0 asks for the default set of application records, and the loop below filters them.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo appInfo : packages) {
            // A failure on one package, such as a lookup error from getApplicationInfo, is printed
            // and skipped, so the remaining packages are still listed.
            try {
                // Packages with no launch intent are left out. This is what limits the list to
                // apps a user can open.
                if (getContext().getPackageManager().getLaunchIntentForPackage(appInfo.packageName) != null) {
                    CharSequence appName = getActivity().getPackageManager().getApplicationLabel(appInfo);
                    Drawable icon = getActivity().getPackageManager().getApplicationIcon(appInfo);
                    ApkInfo apkInfo = new ApkInfo();
                    apkInfo.setName(appName.toString());
                    // The public source path becomes the key that the click handler adds to or
                    // removes from the selection.
                    apkInfo.setPath(appInfo.publicSourceDir);
                    apkInfo.setSelected(false);
                    ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo(appInfo.packageName, 0);
                    // The size is the byte length of the APK file. File.length gives 0 when the
                    // file cannot be read.
                    apkInfo.setSize(new File(applicationInfo.publicSourceDir).length());
                    if (icon != null) {
                        apkInfo.setIcon(icon);
                    } else {
                        // A packaged default drawable covers a null icon, so every tile shows an
                        // image.
                        apkInfo.setIcon(getResources().getDrawable(R.drawable.ic_icon_apk_def));
                    }
                    apkInfo.setChecked(false);
                    userApps.add(apkInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("LoadApps: Apps ============== ");
        sb.append(userApps.toString());
        return userApps;
    }

    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... params) {
            // This assignment runs on the worker thread. The UI thread reads the list only in
            // onPostExecute, after it has been replaced.
            AppsFragment.this.apps = AppsFragment.this.loadInstalledApps();
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment that is no longer attached skips building the adapter, so the result is
            // dropped.
            if (AppsFragment.this.getActivity() == null) return;
            AppsFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    AppsFragment.this.appAdapter = new ApkAdapter((AppCompatActivity) AppsFragment.this.getActivity(), AppsFragment.this.apps, new ApkAdapter.ApkActionListener() {
                        @Override // com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ApkAdapter.ApkActionListener
                        public void onItemClick(int position, View view) {
                            new SongSelection().path = AppsFragment.this.apps.get(position).getPath();
                            if (AppsFragment.this.getActivity() instanceof FileTransferSelectActivity) {
                                FileTransferSelectActivity fileTransferSelectActivity = (FileTransferSelectActivity) AppsFragment.this.getActivity();
                                // The path is toggled. For example, the first tap on an app adds
                                // its path and a second tap removes it. Apps that share a path
                                // would toggle together.
                                if (fileTransferSelectActivity.selectedFiles.contains(AppsFragment.this.apps.get(position).getPath())) {
                                    fileTransferSelectActivity.selectedFiles.remove(AppsFragment.this.apps.get(position).getPath());
                                } else {
                                    fileTransferSelectActivity.selectedFiles.add(AppsFragment.this.apps.get(position).getPath());
                                }
                                // The host refreshes its selection display before the tapped tile
                                // animates toward its selectText view.
                                fileTransferSelectActivity.updateSelectionState();
                                AnimUtils.flyViewToTarget(fileTransferSelectActivity, view, fileTransferSelectActivity.selectText, null);
                            }
                            // The whole grid is redrawn so that every tile matches the updated
                            // selection.
                            AppsFragment.this.appAdapter.notifyDataSetChanged();
                        }

                        // Count changes are ignored here, because the host's selection state is
                        // updated in onItemClick instead.
                        @Override // com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ApkAdapter.ApkActionListener
                        public void onCountChanged(int count) {
                        }
                    }, true);
                    AppsFragment.this.appGrid.setAdapter(AppsFragment.this.appAdapter);
                }
            });
        }
    }
}
