/*
 * Shows a welcome screen that asks for read and write storage and fine-location permissions
 * through Dexter, and opens HomeActivity once all three are granted. The allow button starts the
 * request. If any permission is refused, the denied layout replaces the normal views, and its open
 * button sends the user to this app's system settings page. Coming back from settings with result
 * code 0 (RESULT_CANCELED) and request code 101 runs the request again, so the check repeats until
 * every permission is granted. The two layout fields are set in onViewCreated and read by the
 * Dexter listener through their getters.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.activity.HomeActivity;
import com.google.android.material.button.MaterialButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class PermitionFragment extends Fragment {

    private RelativeLayout viewsLayout;
    private RelativeLayout deniedLayout;

    private MaterialButton openButton;


    /**
     * Static click handlers take the fragment explicitly. The lambdas in onViewCreated pass this,
     * so each call acts on the fragment that built the view.
     */
    private static final void onAllowClick(PermitionFragment permitionFragment, View view) {
        permitionFragment.requestPermissions();
    }

    private static final void onSettingsClick(PermitionFragment permitionFragment, View view) {
        permitionFragment.openAppSettings();
    }


    /**
     * All three permissions go out in one Dexter request. The outcome arrives later in
     * onPermissionsChecked, not as a return value, so callers cannot branch on it here.
     */
    private final void requestPermissions() {

        Dexter.withContext(requireActivity())
                .withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing the token lets the system dialog appear again without showing
                        // any rationale screen first. A null token is skipped and the request
                        // stays pending.
                        if (permissionToken != null) {
                            permissionToken.continuePermissionRequest();
                        }
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // A null report becomes null rather than TRUE, so it takes the denied path
                        // just like a partial grant. For example, storage granted but location
                        // refused makes areAllPermissionsGranted false, and the denied layout is
                        // shown.
                        if (java.util.Objects.equals(multiplePermissionsReport == null ? null : Boolean.valueOf(multiplePermissionsReport.areAllPermissionsGranted()), (Object) Boolean.TRUE)) {
                            PermitionFragment permitionFragment = PermitionFragment.this;

                            // Starts HomeActivity without finishing the host activity, and returns
                            // so the denied layout is never shown after success.
                            permitionFragment.startActivity(new Intent(permitionFragment.requireActivity(), HomeActivity.class));
                            return;

                        }
                        // Both layout fields stay null until onViewCreated runs, so each is
                        // checked before its visibility is changed.
                        RelativeLayout deniedLayout = PermitionFragment.this.getDeniedLayout();
                        if (deniedLayout != null) {
                            deniedLayout.setVisibility(View.VISIBLE);
                        }
                        RelativeLayout viewsLayout = PermitionFragment.this.getViewsLayout();
                        if (viewsLayout != null) {
                            viewsLayout.setVisibility(View.GONE);
                        }
                    }
                }).check();
    }
    
    private final void openAppSettings() {
        // The "package" URI built from this app's package name makes the settings screen show this
        // app's details rather than a general list.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), (String)null));
        // 101 must match the request code checked in onActivityResult, or coming back from settings will not
        // re-ask.
        startActivityForResult(intent, 101);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the two layouts that the permission listener toggles. The open button is
        // null-checked before its listener is set, while allow is cast and used directly.
        this.viewsLayout = (RelativeLayout) view.findViewById(R.id.relative_views);
        this.deniedLayout = (RelativeLayout) view.findViewById(R.id.relative_permission_denie);
        this.openButton = view.findViewById(R.id.open);
        ((MaterialButton) view.findViewById(R.id.allow)).setOnClickListener(view1 -> onAllowClick(this, view1));
        Button button = this.openButton;
        if (button != null) {
            button.setOnClickListener(view1 -> onSettingsClick(this, view1));
        }
    }



    /**
     * Read by the Dexter listener. Returns null before onViewCreated.
     */
    public final RelativeLayout getDeniedLayout() {
        return this.deniedLayout;
    }



    public final RelativeLayout getViewsLayout() {
        return this.viewsLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancel result carrying code 101 asks again. Any other request code or result code
        // is ignored.
        if (resultCode == 0 && requestCode == 101) {
            requestPermissions();
        }
    }
}
