/*
 * Shows one promotional entry, the item at index 2 of MimeUtils.promoItems, in a card. The item's
 * date field is loaded as the logo through Glide, its type becomes the title and its mime-type
 * field the description. Tapping the install label opens the item's path as a view intent, but
 * only if FirstPromoFragment.checker reports the device online. Otherwise a toast asks the user to
 * retry.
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

public final class AppPromoFragment extends Fragment {
    /**
     * The link is read from promoItems when the click happens, so it reflects the list's contents
     * at that moment. Any exception from parsing or starting the activity is caught and ignored,
     * so the click then has no visible effect.
     */
    private static final void openPromoLink(AppPromoFragment fragment, View it) {
        if (FirstPromoFragment.checker.isOnline(fragment.getActivity())) {
            try {
                Uri uri = Uri.parse(MimeUtils.promoItems.get(2).getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.startActivity(intent);
            }catch (Exception e)
            {

            }
        } else {
            Toast.makeText(fragment.getActivity(), "Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        View inflate =inflater.inflate(R.layout.viewpager_top_view, container, false);
        ImageView imgLogo =inflate.findViewById(R.id.img_logo);
        TextView txtTitle =inflate.findViewById(R.id.txt_title);
        TextView txtStar =inflate.findViewById(R.id.txt_star);
        TextView txtInstall =inflate.findViewById(R.id.txt_install);
        TextView txtDescription =inflate.findViewById(R.id.txt_description);


        // The views are filled and the click is wired only when the list holds more than three
        // items. Otherwise the layout keeps its default content and the install label does
        // nothing.
        if (MimeUtils.promoItems != null && MimeUtils.promoItems.size()>3) {
            Glide.with(requireActivity()).load(MimeUtils.promoItems.get(2).getDate()).into(imgLogo);
            txtTitle.setText(MimeUtils.promoItems.get(2).getType());
            txtDescription.setText(MimeUtils.promoItems.get(2).getMimeType());
            txtStar.setText("4.4");
            txtInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    openPromoLink(AppPromoFragment.this,it);
                }
            });
        }
        return inflate;
    }
}
