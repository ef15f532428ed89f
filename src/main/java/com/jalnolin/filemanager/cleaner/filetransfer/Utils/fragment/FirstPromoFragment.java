/*
 * Fills the shared promo layout from the first entry of MimeUtils.promoItems, and opens that
 * entry's link when the install text is tapped. Checker, shared through the static checker field,
 * reports whether the active network is connected. openLink asks it first and shows a toast when
 * offline. The item's fields fill the views as follows: date holds the logo image source, type the
 * title, mime type the description and path the link.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

/**
 * The first promo card (promo item 0), and the connectivity check that every promo card asks
 * before it opens a link.
 */
public final class FirstPromoFragment extends Fragment {
    public static final Checker checker = new Checker();

    public static final class Checker {
        /**
         * A missing ConnectivityManager or no active network both count as offline.
         */
        public boolean isOnline(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /**
     * Any failure to start the view intent, such as no app for the link, is caught and shows no
     * message.
     */
    private static void openLink(FirstPromoFragment fragment, View view) {
        if (checker.isOnline(fragment.getActivity())) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MimeUtils.promoItems.get(0).getPath()));
                // NEW_TASK lets the link open in its own task, apart from this app's.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
            } catch (Exception unused) {
            }
            return;
        }
        Toast.makeText(fragment.getActivity(), "Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.viewpager_top_view, container, false);
        ImageView imgLogo = inflate.findViewById(R.id.img_logo);
        TextView txtTitle = inflate.findViewById(R.id.txt_title);
        TextView txtStar = inflate.findViewById(R.id.txt_star);
        TextView txtInstall = inflate.findViewById(R.id.txt_install);
        TextView txtDescription = inflate.findViewById(R.id.txt_description);
        // The views are filled only when more than one item exists; otherwise the layout keeps its
        // default content and the install text has no handler.
        if (MimeUtils.promoItems != null && MimeUtils.promoItems.size() > 1) {
            Glide.with(requireActivity()).load(MimeUtils.promoItems.get(0).getDate()).into(imgLogo);
            txtTitle.setText(MimeUtils.promoItems.get(0).getType());
            txtDescription.setText(MimeUtils.promoItems.get(0).getMimeType());
            // The rating is fixed text and is not read from the promo item.
            txtStar.setText("4.5");
            txtInstall.setOnClickListener(view -> openLink(FirstPromoFragment.this, view));
        }
        return inflate;
    }
}
