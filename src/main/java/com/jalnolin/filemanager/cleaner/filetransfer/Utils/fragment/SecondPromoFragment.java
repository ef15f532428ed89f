/*
 * The second promo card: the same layout and flow as FirstPromoFragment, but for promo item 1 and
 * with its own fixed rating. onCreateView fills the logo, title and description from the item's
 * date, type and mime type fields. It also connects the install text to openLink. openLink asks
 * FirstPromoFragment.checker for connectivity, then starts a view intent on the item's path.
 * Offline taps show a toast, and a failed launch is caught with no message.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.MimeUtils;

public final class SecondPromoFragment extends Fragment {
    // Opens the second promo item's link when online, otherwise asks the user to connect.
    private static void openLink(SecondPromoFragment fragment, View view) {
        if (FirstPromoFragment.checker.isOnline(fragment.getActivity())) {
            try {
                // This fragment always reads the item at index 1, for the image, text and link
                // alike.
                Uri uri = Uri.parse(MimeUtils.promoItems.get(1).getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the link open in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
                return;
            } catch (Exception unused) {
                return;
            }
        }
        Toast.makeText(fragment.getActivity(), "Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Adds nothing beyond the default creation.
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.viewpager_top_view, viewGroup, false);
        ImageView imgLogo = inflate.findViewById(R.id.img_logo);
        TextView txtTitle = inflate.findViewById(R.id.txt_title);
        TextView txtStar = inflate.findViewById(R.id.txt_star);
        TextView txtInstall = inflate.findViewById(R.id.txt_install);
        TextView txtDescription = inflate.findViewById(R.id.txt_description);
        // Views are filled only when the list exists and holds more than two items; otherwise the
        // layout is returned with its default content and no click handler.
        if (MimeUtils.promoItems != null && MimeUtils.promoItems.size() > 2) {
            // Glide.with(activity) ties the image request to the activity's lifecycle.
            Glide.with(requireActivity()).load(MimeUtils.promoItems.get(1).getDate()).into(imgLogo);
            txtTitle.setText(MimeUtils.promoItems.get(1).getType());
            txtDescription.setText(MimeUtils.promoItems.get(1).getMimeType());
            // The rating is fixed text and does not come from the promo item.
            txtStar.setText("4.6");
            // Only the install text opens the link.
            txtInstall.setOnClickListener(view -> openLink(SecondPromoFragment.this, view));
        }
        return inflate;
    }
}
