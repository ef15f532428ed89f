/*
 * Lists the installed apps that have a launcher entry in a three-column grid, and lets the user
 * select, delete, compress, open or install their apk files. initViews starts a background thread
 * that builds the list through loadInstalledApps. loadApkList then sorts it by the saved sort type
 * on the main thread, and showApkList binds the adapter. Taps toggle selection flags on the shared
 * apkList entries, and updateSelection recounts them into selectedCount and selectedIndex, which
 * compressSelected later reads. startDelete and startCompress show the progress dialog and run
 * deleteSelected or compressSelected on a new thread, which post their view updates back through
 * runOnUiThread.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.OnMenuActionListener;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.ZipUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.ApkListAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.ApkInfo;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.PermissionUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.FileUtils;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ApkManagerFragment extends Fragment implements OnMenuActionListener {
    ApkListAdapter apkAdapter;
    /**
     * List behind the adapter. loadApkList replaces it; the sorts, deleteSelected and
     * clearSelection change it or its entries in place, each followed by notifyDataSetChanged.
     */
    ArrayList<ApkInfo> apkList;
    String appDir;
    /**
     * When null, updateSelection stops after updating the selection bar and skips the option
     * layouts.
     */
    RelativeLayout bottomBar;
    TextView labelFifth;
    TextView labelFirst;
    TextView labelFourth;
    TextView labelSecond;
    TextView labelThird;
    LinearLayout layoutFifth;
    LinearLayout layoutFirst;
    LinearLayout layoutFourth;
    LinearLayout layoutSecond;
    LinearLayout layoutThird;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    LinearLayout actionBar;
    ImageView deselectAllIcon;
    LinearLayout emptyLayout;
    ImageView fifthIcon;
    ImageView firstIcon;
    ImageView fourthIcon;
    ImageView checkIcon;
    boolean isSelectionMode;
    /**
     * Set by updateSelection to true when any selected entry's path contains storagePath.
     */
    boolean inStoragePath;
    RecyclerView recyclerView;
    RelativeLayout selectedLayout;

    ImageView selectAllIcon;
    ImageView sendIcon;
    ImageView secondIcon;
    ImageView thirdIcon;
    /**
     * SD card path taken from MimeUtils in initViews; updateSelection compares selected paths
     * against it.
     */
    String storagePath;
    /**
     * Folder under the app folder where compressSelected writes its zips; set in initViews.
     */
    String compressDir;
    /**
     * When null, compressSelected names the archive after the current time in milliseconds.
     */
    String zipName;
    String extractDir;
    /**
     * Position of the last selected entry, written by updateSelection; compressSelected zips this
     * entry when selectedCount is 1.
     */
    int selectedIndex = 0;
    /**
     * Read by onActivityResult: 1 resumes a delete and 3 resumes a compress.
     */
    int pendingAction = 0;
    /**
     * Number of selected entries at the last updateSelection call; clearSelection does not reset
     * it.
     */
    int selectedCount = 0;

    public ApkManagerFragment() {
        this.apkList = new ArrayList<>();
        this.isSelectionMode = false;
        this.inStoragePath = false;
    }

    /**
     * Builds one ApkInfo for each installed app that has a launch intent, holding its label, the
     * path and byte size of its public apk, and its icon or a default one. Any exception while
     * reading one app is caught, so only that app drops out of the list. Runs on the background
     * thread started by initViews.
     */
    protected ArrayList<ApkInfo> loadInstalledApps() {
        ArrayList<ApkInfo> apkInfoArrayList = new ArrayList<>();
        // A fragment left before the load has no context, so no app is listed.
        Context context = getContext();
        if (context == null) return apkInfoArrayList;
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(0)) {
            try {
                // Apps with no launch intent are left out of the list.
                if (getContext().getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                    CharSequence applicationLabel = getActivity().getPackageManager().getApplicationLabel(applicationInfo);
                    Drawable applicationIcon = getActivity().getPackageManager().getApplicationIcon(applicationInfo);
                    ApkInfo apkInfo = new ApkInfo();
                    apkInfo.setName(applicationLabel.toString());
                    apkInfo.setPath(applicationInfo.publicSourceDir);
                    apkInfo.setSelected(false);
                    String s1 = "AllApps: " + applicationInfo.publicSourceDir;
                    String s2 = "AllApps: " + applicationInfo.sourceDir;

                    ApplicationInfo app = getActivity().getPackageManager().getApplicationInfo(applicationInfo.packageName, 0);
                    File appFile = new File(app.publicSourceDir);
                    // File.length returns 0 when the file can't be read, so such an app is listed
                    // with size 0.
                    long size = appFile.length();

                    apkInfo.setSize(size);


                    if (applicationIcon != null) {
                        apkInfo.setIcon(applicationIcon);
                    } else {
                        // Used when the package manager gives back no icon.
                        apkInfo.setIcon(getResources().getDrawable(com.jalnolin.filemanager.cleaner.filetransfer.R.drawable.ic_icon_apk_def));
                    }

                    apkInfo.setChecked(false);
                    apkInfoArrayList.add(apkInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apkInfoArrayList;
    }

    /**
     * Greys the option's icon and label with invisible_color and stops its layout from taking
     * clicks.
     */
    private void disableOption(LinearLayout linearLayout2, ImageView imageView, TextView textView2) {
        linearLayout2.setClickable(false);
        linearLayout2.setEnabled(false);
        imageView.setColorFilter(ContextCompat.getColor(getActivity(), com.jalnolin.filemanager.cleaner.filetransfer.R.color.invisible_color), PorterDuff.Mode.SRC_IN);
        textView2.setTextColor(getResources().getColor(com.jalnolin.filemanager.cleaner.filetransfer.R.color.invisible_color));
    }

    /**
     * Changes only the layout's clickable and enabled states.
     */
    private void enableOption(LinearLayout linearLayout2, ImageView imageView, TextView textView2) {
        linearLayout2.setClickable(true);
        linearLayout2.setEnabled(true);
    }

    /**
     * Maps 1 to name A–Z, 2 to name Z–A, 3 to largest first, 4 to smallest first, 5 to newest
     * first and 6 to oldest first. It then refreshes the adapter and saves the type, so
     * loadApkList applies it on the next load. A null or empty list returns before anything is
     * saved, and so does any other number.
     */
    @Override
    public void onSortOptionSelected(int i) {
        FragmentActivity activity;
        int sortType;
        switch (i) {
            case 1:
                if (this.apkList == null || this.apkList.size() == 0) {
                    return;
                }
                sortByNameAsc();
                this.apkAdapter.notifyDataSetChanged();
                activity = getActivity();
                sortType = 1;
                break;
            case 2:
                if (this.apkList == null || this.apkList.size() == 0) {
                    return;
                }
                sortByNameDesc();
                this.apkAdapter.notifyDataSetChanged();
                activity = getActivity();
                sortType = 2;
                break;
            case 3:
                if (this.apkList == null || this.apkList.size() == 0) {
                    return;
                }
                sortBySizeDesc();
                this.apkAdapter.notifyDataSetChanged();
                activity = getActivity();
                sortType = 3;
                break;
            case 4:
                if (this.apkList == null || this.apkList.size() == 0) {
                    return;
                }
                sortBySizeAsc();
                this.apkAdapter.notifyDataSetChanged();
                activity = getActivity();
                sortType = 4;
                break;
            case 5:
                if (this.apkList == null || this.apkList.size() == 0) {
                    return;
                }
                sortByDate(true);
                this.apkAdapter.notifyDataSetChanged();
                activity = getActivity();
                sortType = 5;
                break;
            case 6:
                if (this.apkList == null || this.apkList.size() == 0) {
                    return;
                }
                sortByDate(false);
                this.apkAdapter.notifyDataSetChanged();
                activity = getActivity();
                sortType = 6;
                break;
            default:
                return;
        }
        // remember the chosen sort order
        PermissionUtils.setSortType(activity, sortType);
    }

    /**
     * Only inflates fragment_apk; the views are bound in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apk, container, false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.emptyLayout = view.findViewById(R.id.ll_empty);
        this.progressBar = view.findViewById(R.id.progress_bar);
        this.selectedLayout = view.findViewById(R.id.lout_selected);
        this.sendIcon = view.findViewById(R.id.img_send);
        // Must come after the views are bound, because initViews shows progressBar and the loaded
        // list later fills recyclerView.
        initViews();
    }
    /**
     * Visibility follows show alone: true shows the selected layout and, if bound, the action bar;
     * false sets both to GONE.
     */
    public void updateSelectionBar(boolean hide, boolean show, int count) {
        this.selectedLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (this.actionBar != null) this.actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the thread started by startCompress. With selectedCount 1, the apk at selectedIndex
     * is zipped straight to compressDir. With more, each selected apk is copied into <external
     * storage>/<app_name>/.ZIP/<name>, that folder is zipped, and both folders are then deleted.
     * For example, with no zipName and a start time of 12345 ms, the archive is
     * compressDir/12345.zip in both cases. selectedCount and selectedIndex must come from an
     * updateSelection call made after the last selection change.
     */
    public void compressSelected() {
        File file;
        File file2 = null;
        // Nothing here asks for a name, so each archive without one is named after its start time.
        String zipApkName = zipName != null ? zipName : String.valueOf(System.currentTimeMillis());

        if (this.selectedCount == 1) {
            file2 = new File(apkList.get(selectedIndex).getPath());
            if (!file2.exists()) {
                file2.mkdir();
            }
            file = null;
        } else {
            // Several entries share one staging folder so they end up in a single archive.
            File file3 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
            if (!file3.exists()) {
                file3.mkdirs();
            }
            File file4 = new File(file3.getPath() + "/.ZIP");
            if (!file4.exists()) {
                file4.mkdirs();
            }
            file = file4;
            file2 = new File(file4.getPath() + "/" + zipApkName);
            if (!file2.exists()) {
                file2.mkdir();
            }
            // copy the selected apks into a temporary folder to be zipped
            for (int i = 0; i < this.apkList.size(); i++) {
                if (this.apkList.get(i) != null) {
                    ApkInfo apkItem = apkList.get(i);
                    if (apkItem.isSelected()) {
                        File apkFile = new File(apkItem.getPath());
                        FileUtils.copyFile(apkFile, new File(file2.getPath() + "/" + apkFile.getName()), getActivity());
                    }
                }
            }
        }
        // file2.getName() equals zipApkName here, so both branches produce the same archive name.
        final String zipFullPath = this.selectedCount == 1 ? this.compressDir + "/" + zipApkName + ".zip" : this.compressDir + "/" + file2.getName() + ".zip";
        // Zipping runs on the worker thread; only the view work that follows is posted to the main
        // thread.
        ZipUtils.compressPath(file2.getPath(), zipFullPath, "");
        final File needScanFolder = file2;
        final File finalExtractFolder = file;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clearSelection leaves selectedCount unchanged, so the check below still sees the
                // count that was used for zipping.
                ApkManagerFragment.this.clearSelection();
                if (zipFullPath != null) {
                    if (ApkManagerFragment.this.progressDialog.isShowing()) {
                        ApkManagerFragment.this.progressDialog.dismiss();
                    }
                    Toast.makeText(ApkManagerFragment.this.getActivity(), "Compress file successfully", Toast.LENGTH_SHORT).show();
                    // Asks the media scanner to index the new archive so other apps can see it.
                    MediaScannerConnection.scanFile(ApkManagerFragment.this.getActivity(), new String[]{zipFullPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String str, Uri uri) {
                        }
                    });
                    // remove the temporary folders used for zipping
                    if (ApkManagerFragment.this.selectedCount != 1) {
                        if (FileUtils.deleteFile(needScanFolder, ApkManagerFragment.this.getActivity())) {
                            MediaScannerConnection.scanFile(ApkManagerFragment.this.getActivity(), new String[]{needScanFolder.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String str, Uri uri) {
                                }
                            });
                        }
                        // file is the .ZIP staging parent, which is set only in the
                        // several-entries branch.
                        if (finalExtractFolder != null && FileUtils.deleteFile(finalExtractFolder, ApkManagerFragment.this.getActivity())) {
                            MediaScannerConnection.scanFile(ApkManagerFragment.this.getActivity(), new String[]{finalExtractFolder.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String str, Uri uri) {
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the thread started by startDelete. The first pass deletes each selected apk through
     * FileUtils.deleteFile and asks the media scanner to refresh its path. An entry whose delete
     * fails is unselected and marks the run as failed. The later passes remove every entry still
     * selected, so the list keeps only the files that remain.
     */
    public void deleteSelected() {
        boolean failed = false;
        if (this.apkList != null) {
            for (int i = 0; i < this.apkList.size(); i++) {
                if (apkList.get(i).isSelected()) {
                    File currentApk = new File(apkList.get(i).getPath());
                    if (FileUtils.deleteFile(currentApk, getActivity())) {
                        MediaScannerConnection.scanFile(getActivity(), new String[]{currentApk.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String str, Uri uri) {
                            }
                        });
                    } else {
                        // an entry whose file stays is kept in the list
                        apkList.get(i).setSelected(false);
                        failed = true;
                    }
                }
            }
        }
        if (this.apkList != null) {
            // In this second pass every entry still selected, so deleted, leaves the list, and every
            // entry's checked flag is cleared.
            for (int m = 0; m < this.apkList.size(); m++) {
                apkList.get(m).setChecked(false);
                if (apkList.get(m).isSelected()) {
                    this.apkList.remove(m);
                    // After a removal at an index above 0, m steps back so the loop's m++ revisits
                    // the same index. At 0 it stays, so the entry shifted into 0 is skipped. For
                    // [A*,B*,C] with A and B deleted: A is removed at 0, m moves to 1 and checks
                    // C, and B is left at 0 for the check below.
                    m = m != 0 ? m - 1 : 0;
                }
            }
            // the loop can skip entries at the start of the list, check them again
            try {
                // Index 1 is checked before index 0, so a removal at 0 can't shift an entry past
                // this check.
                if (this.apkList.size() != 1) {
                    if (1 < apkList.size()) {
                        if (apkList.get(1).isSelected()) {
                            this.apkList.remove(1);
                        }
                    }
                }
                if (this.apkList.size() != 0) {
                    if (apkList.get(0).isSelected()) {
                        this.apkList.remove(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The toast reports failure if even one selected file could not be deleted.
        final boolean allDeleted = !failed;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Posted after the list has changed, so the adapter, the empty view and the toast
                // all reflect the final list.
                ApkManagerFragment.this.updateSelectionBar(true, false, 0);
                if (ApkManagerFragment.this.actionBar != null) ApkManagerFragment.this.actionBar.setVisibility(View.GONE);
                if (ApkManagerFragment.this.apkAdapter != null) {
                    ApkManagerFragment.this.apkAdapter.notifyDataSetChanged();
                }
                if (ApkManagerFragment.this.progressDialog != null && ApkManagerFragment.this.progressDialog.isShowing()) {
                    ApkManagerFragment.this.progressDialog.dismiss();
                }
                if (ApkManagerFragment.this.apkList == null || ApkManagerFragment.this.apkList.size() == 0) {
                    ApkManagerFragment.this.recyclerView.setVisibility(View.GONE);
                    ApkManagerFragment.this.emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    ApkManagerFragment.this.recyclerView.setVisibility(View.VISIBLE);
                    ApkManagerFragment.this.emptyLayout.setVisibility(View.GONE);
                }

                Toast.makeText(ApkManagerFragment.this.getActivity(), allDeleted ? "Delete file successfully" : "File deletion failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the list on the calling thread, then on the main thread sorts it by the type saved
     * through PermissionUtils and shows it. If the fragment has left its activity, the list is
     * built but never shown.
     */
    public void loadApkList() {
        this.apkList = loadInstalledApps();
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ApkInfo> arrayList = ApkManagerFragment.this.apkList;
                if (arrayList != null && ApkManagerFragment.this.apkList.size() != 0) {
                    // A saved type outside 1 to 6 falls to the default and sorts by name A–Z.
                    switch (PermissionUtils.getSortType(ApkManagerFragment.this.getActivity())) {
                        case 1:
                            ApkManagerFragment.this.sortByNameAsc();
                            break;
                        case 2:
                            ApkManagerFragment.this.sortByNameDesc();
                            break;
                        case 3:
                            ApkManagerFragment.this.sortBySizeDesc();
                            break;
                        case 4:
                            ApkManagerFragment.this.sortBySizeAsc();
                            break;
                        case 5:
                            ApkManagerFragment.this.sortByDate(true);
                            break;
                        case 6:
                            ApkManagerFragment.this.sortByDate(false);
                            break;
                        default:
                            ApkManagerFragment.this.sortByNameAsc();
                            break;
                    }
                }
                ApkManagerFragment.this.showApkList();
            }
        });
    }

    /**
     * Starts the list load on a new thread. On the main thread it then creates the app folder
     * under external storage with its compress_file and extract_file subfolders, and sets
     * compressDir, extractDir, storagePath and the progress dialog. Because initViews itself runs
     * on the main thread, the view step the load posts can run only after initViews returns, so
     * all of these are set by then.
     */
    public void initViews() {
        this.progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ApkManagerFragment.this.loadApkList();
            }
        }).start();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdirs();
        }
        this.appDir = file.getPath();
        File file2 = new File(file.getPath() + "/" + getString(R.string.compress_file));
        if (!file2.exists()) {
            file2.mkdirs();
        }
        File file3 = new File(file.getPath() + "/" + getString(R.string.extract_file));
        if (!file3.exists()) {
            file3.mkdirs();
        }
        this.compressDir = file2.getPath();
        this.extractDir = file3.getPath();
        this.storagePath = MimeUtils.getSdCardPath(getActivity(), true);
        // Back and outside touches can't cancel the dialog; deleteSelected and compressSelected
        // dismiss it when they finish.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage("Delete file...");
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns true when the package manager has an entry for package name str; a
     * NameNotFoundException means the package is not installed.
     */
    public boolean isPackageInstalled(Context context, String str) {
        try {
            context.getPackageManager().getApplicationInfo(str, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Must run on the main thread. A null or empty list shows emptyLayout instead of the grid;
     * otherwise a new adapter over apkList fills a three-column grid.
     */
    public void showApkList() {
        this.progressBar.setVisibility(View.GONE);
        ArrayList<ApkInfo> arrayList = this.apkList;
        if (arrayList == null || arrayList.size() == 0) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        this.apkAdapter = new ApkListAdapter(getActivity(), this.apkList);
        this.recyclerView.setAdapter(this.apkAdapter);
        // A tap on an entry marked installed toggles its selection and recounts the selection
        // through updateSelection. Any other entry is read as an apk archive. If it parses and its
        // package is installed, the app's settings page opens; otherwise the installer is asked to
        // open the file.
        this.apkAdapter.setOnItemClickListener(new ApkListAdapter.OnApkClickListener() {
            @Override
            public void onItemClick(int i, View view) {
                if (ApkManagerFragment.this.apkList.get(i).isInstalled()) {
                    if (ApkManagerFragment.this.apkList.get(i).isSelected()) {
                        ApkManagerFragment.this.apkList.get(i).setSelected(false);
                    } else {
                        ApkManagerFragment.this.apkList.get(i).setSelected(true);
                    }
                    ApkManagerFragment.this.apkAdapter.notifyDataSetChanged();
                    ApkManagerFragment.this.updateSelection();
                    return;
                }
                String apkPath = ApkManagerFragment.this.apkList.get(i).getPath();
                // Returns null when the file can't be read as a package, which leads to the
                // installer branch below.
                PackageInfo packageArchiveInfo = ApkManagerFragment.this.getActivity().getPackageManager().getPackageArchiveInfo(apkPath, 0);
                if (packageArchiveInfo != null) {
                    String str = packageArchiveInfo.applicationInfo.packageName;
                    // installed apps open their settings page, others start the installer
                    if (ApkManagerFragment.this.isPackageInstalled(ApkManagerFragment.this.requireActivity(), str)) {
                        Intent intent = new Intent();
                        int i2 = Build.VERSION.SDK_INT;
                        // On API 9 and above the standard app details action is used. Below that,
                        // the legacy settings screen takes the package name in an extra named pkg
                        // on API 8 and ApplicationPkgName otherwise.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", str, null));
                        } else {
                            String str2 = "com.android.settings.ApplicationPkgName";
                            intent.setAction("android.intent.action.VIEW");
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            if (i2 == 8) {
                                str2 = "pkg";
                            }
                            intent.putExtra(str2, str);
                        }
                        ApkManagerFragment.this.startActivity(intent);
                        return;
                    }
                    // Reached when the apk parses but its package is not installed.
                    try {
                        Intent intent2 = new Intent("android.intent.action.INSTALL_PACKAGE");
                        String apkMimeType = MimeUtils.getMimeType(ApkManagerFragment.this.apkList.get(i).getPath());
                        // From API 24 a file URI can't be handed to another app, so a FileProvider
                        // URI under the authority <package>.provider is used; older versions take
                        // the plain file URI.
                        Uri fromFile = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(ApkManagerFragment.this.requireActivity(), ApkManagerFragment.this.requireActivity().getPackageName() + ".provider", new File(ApkManagerFragment.this.apkList.get(i).getPath())) : Uri.fromFile(new File(ApkManagerFragment.this.apkList.get(i).getPath()));
                        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the installer read
                        // the provider URI.
                        intent2.setFlags(1);
                        intent2.setDataAndType(fromFile, apkMimeType);
                        // Any failure to start the installer, such as no matching activity, is
                        // caught and the tap does nothing.
                        ApkManagerFragment.this.startActivity(intent2);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Intent intent3 = new Intent("android.intent.action.INSTALL_PACKAGE");
                        String apkMimeType2 = MimeUtils.getMimeType(ApkManagerFragment.this.apkList.get(i).getPath());
                        Uri fromFile2 = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(ApkManagerFragment.this.requireActivity(), ApkManagerFragment.this.requireActivity().getPackageName() + ".provider", new File(ApkManagerFragment.this.apkList.get(i).getPath())) : Uri.fromFile(new File(ApkManagerFragment.this.apkList.get(i).getPath()));
                        intent3.setFlags(1);
                        intent3.setDataAndType(fromFile2, apkMimeType2);
                        ApkManagerFragment.this.startActivity(intent3);
                    } catch (Exception e2) {
                        String message = "onItemClick: " + e2.getMessage();
                    }
                }
            }
        });
    }

    /**
     * descending true sorts newest first and false sorts oldest first. If comparing two dates
     * throws, for example on a null date, the pair counts as equal.
     */
    public void sortByDate(final boolean descending) {
        Collections.sort(this.apkList, new Comparator<ApkInfo>() {
            @Override
            public int compare(ApkInfo apkInfo, ApkInfo apkInfo2) {
                try {
                    // For dates d1 before d2, descending compares apkInfo2 to apkInfo, which puts
                    // d2 first.
                    return descending ? apkInfo2.getDate().compareTo(apkInfo.getDate()) : apkInfo.getDate().compareTo(apkInfo2.getDate());
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }

    /**
     * Shows the dialog with the delete message, set again each time because startCompress replaces
     * it. The delete then runs on a new thread, so file work stays off the main thread.
     */
    public void startDelete() {
        // An already-showing dialog keeps its current message.
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.setMessage("Delete file...");
            this.progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ApkManagerFragment.this.deleteSelected();
            }
        }).start();
    }

    /**
     * Recounts the selection from the list. selectedIndex ends on the last selected position,
     * which is the only one when selectedCount is 1. oneKind is true when all selected entries are
     * of one kind, either all apk files or all not. allApkFiles is true when they are all apk
     * files.
     */
    public void updateSelection() {
        boolean oneKind;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        int i = 0;
        boolean anyInStorage = false;
        for (int i2 = 0; i2 < this.apkList.size(); i2++) {
            if (this.apkList.get(i2).isSelected()) {
                i++;
                this.selectedIndex = i2;
                if (this.apkList.get(i2).isApkFile()) {
                    arrayList.add(Integer.valueOf(1));
                } else {
                    arrayList2.add(Integer.valueOf(0));
                }
                if (!anyInStorage) {
                    String str = this.storagePath;
                    // A selected path counts as in storage when it contains storagePath as a
                    // substring; a null or empty storagePath never matches.
                    if (str != null && !str.equalsIgnoreCase("") && this.apkList.get(i2).getPath().contains(this.storagePath)) {
                        anyInStorage = true;
                    }
                }
            }
        }
        boolean allApkFiles = false;
        // With two apk files and one other entry, both lists are non-empty, oneKind is false and
        // the bottom bar is hidden. With only apk files, oneKind and allApkFiles are true and
        // select-all is shown. With only other entries, oneKind is true, allApkFiles is false and
        // deselect-all is shown.
        if (arrayList2.size() != 0 || arrayList.size() == 0) {
            oneKind = arrayList2.size() != 0 && arrayList.size() == 0;
        } else {
            allApkFiles = true;
            oneKind = true;
        }
        this.inStoragePath = anyInStorage;
        // With nothing selected, the bar is hidden and clearSelection resets every flag, which
        // needs apkAdapter to exist.
        if (i == 0) {
            updateSelectionBar(true, false, i);
            clearSelection();
        } else {
            updateSelectionBar(false, true, i);
        }
        // Stored after the bar update, so compressSelected reads the count from this pass.
        this.selectedCount = i;
        // fragment_apk has no option bar, so its views stay null and there is nothing more to update.
        if (this.bottomBar == null) return;
        if (i == 0) {
            disableOption(this.layoutFifth, this.sendIcon, this.labelFifth);
            disableOption(this.layoutFourth, this.fourthIcon, this.labelFourth);
            disableOption(this.layoutSecond, this.secondIcon, this.labelSecond);
            disableOption(this.layoutFirst, this.firstIcon, this.labelFirst);
            disableOption(this.layoutThird, this.thirdIcon, this.labelThird);
            this.deselectAllIcon.setVisibility(View.GONE);
            this.selectAllIcon.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
            return;
        }
        enableOption(this.layoutFifth, this.sendIcon, this.labelFifth);
        enableOption(this.layoutFourth, this.fourthIcon, this.labelFourth);
        enableOption(this.layoutSecond, this.secondIcon, this.labelSecond);
        enableOption(this.layoutFirst, this.firstIcon, this.labelFirst);
        enableOption(this.layoutThird, this.thirdIcon, this.labelThird);
        if (!oneKind) {
            this.bottomBar.setVisibility(View.GONE);
            return;
        }
        this.bottomBar.setVisibility(View.VISIBLE);
        if (allApkFiles) {
            this.selectAllIcon.setVisibility(View.VISIBLE);
            this.deselectAllIcon.setVisibility(View.GONE);
            return;
        }
        this.selectAllIcon.setVisibility(View.GONE);
        this.deselectAllIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Unselects and unchecks every entry, refreshes the adapter and hides the selection views.
     * apkAdapter must already exist, which showApkList sets up only for a non-empty list.
     * selectedCount is left unchanged.
     */
    public void clearSelection() {
        this.isSelectionMode = false;
        if (this.checkIcon != null) this.checkIcon.setVisibility(View.GONE);
        for (int i = 0; i < apkList.size(); i++) {
            this.apkList.get(i).setSelected(false);
            this.apkList.get(i).setChecked(false);
        }
        this.apkAdapter.notifyDataSetChanged();
        if (this.actionBar != null) this.actionBar.setVisibility(View.GONE);
        this.selectedLayout.setVisibility(View.GONE);
    }

    /**
     * Same flow as startDelete, but with the compress message and compressSelected on the new
     * thread.
     */
    public void startCompress() {
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.setMessage("Compress file...");
            this.progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ApkManagerFragment.this.compressSelected();
            }
        }).start();
    }

    /**
     * The comparison ignores case, so apple sorts before Banana.
     */
    public void sortByNameAsc() {
        Collections.sort(this.apkList, new Comparator<ApkInfo>() {
            @Override
            public int compare(ApkInfo apkInfo, ApkInfo apkInfo2) {
                return apkInfo.getName().compareToIgnoreCase(apkInfo2.getName());
            }
        });
    }

    /**
     * Swapping the arguments reverses the case-insensitive order, so Banana comes before apple.
     */
    public void sortByNameDesc() {
        Collections.sort(this.apkList, new Comparator<ApkInfo>() {
            @Override
            public int compare(ApkInfo apkInfo, ApkInfo apkInfo2) {
                return apkInfo2.getName().compareToIgnoreCase(apkInfo.getName());
            }
        });
    }

    /**
     * Sizes 5, 12 and 3 sort to 3, 5, 12. Long.compareTo avoids the overflow that subtracting two
     * sizes could cause.
     */
    public void sortBySizeAsc() {
        Collections.sort(this.apkList, new Comparator<ApkInfo>() {
            @Override
            public int compare(ApkInfo apkInfo, ApkInfo apkInfo2) {
                return Long.valueOf(apkInfo.getSize()).compareTo(Long.valueOf(apkInfo2.getSize()));
            }
        });
    }

    /**
     * Swapped arguments give the largest size first: 5, 12 and 3 become 12, 5, 3.
     */
    public void sortBySizeDesc() {
        Collections.sort(this.apkList, new Comparator<ApkInfo>() {
            @Override
            public int compare(ApkInfo apkInfo, ApkInfo apkInfo2) {
                return Long.valueOf(apkInfo2.getSize()).compareTo(Long.valueOf(apkInfo.getSize()));
            }
        });
    }

    /**
     * Handles only request code 300. On RESULT_OK the returned URI is saved through
     * PermissionUtils, the pending action resumes, and a persistable permission is taken on that
     * URI so access lasts beyond this process.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        super.onActivityResult(requestCode, resultCode, intent);
        // result of the storage access request; continue the pending action
        if (requestCode == 300) {
            Uri treeUri = null;
            // Reads the URI saved by an earlier grant, if there is one.
            String savedUri = PermissionUtils.getSdCardUri(getActivity());
            if (savedUri != null) {
                uri = Uri.parse(savedUri);
            } else {
                uri = null;
            }
            // On RESULT_OK the picked URI is saved and pendingAction resumes: 1
            // starts a delete, 3 starts a compress, and other values do nothing.
            if (resultCode == Activity.RESULT_OK) {
                treeUri = intent.getData();
                if (treeUri != null) {
                    PermissionUtils.setSdCardUri(getActivity(), treeUri.toString());
                    int i4 = this.pendingAction;
                    if (i4 == 1) {
                        startDelete();
                    } else if (i4 == 3) {
                        startCompress();
                    }
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Masking with 3 keeps only the read (1) and write (2) grant flags, the ones
                    // takePersistableUriPermission accepts.
                    int flags = intent.getFlags() & 3;
                    // Persistable URI permissions exist only from API 19.
                    if (Build.VERSION.SDK_INT >= 19) {
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, flags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (treeUri != null) {
                PermissionUtils.setSdCardUri(getActivity(), uri.toString());
                int i5 = this.pendingAction;
                if (i5 == 1) {
                    startDelete();
                } else if (i5 == 3) {
                    startCompress();
                }
            }
        }
    }

}
