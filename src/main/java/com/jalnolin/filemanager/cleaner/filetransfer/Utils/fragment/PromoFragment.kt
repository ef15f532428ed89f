/*
 * Shows one promoted entry in a pager page. It inflates the layout, fills the logo, title and
 * description from the entry at index 3 of the shared MimeUtils.promoItems list, and wires the
 * install text to open that entry's path as a URI. The list is only read here, so it must be
 * filled before this view is created.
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

class PromoFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.viewpager_top_view, container, false)
        val img: ImageView = view.findViewById(R.id.img_logo)
        val txtTitle: TextView = view.findViewById(R.id.txt_title)
        val txtStar: TextView = view.findViewById(R.id.txt_star)
        val txtInstall: TextView = view.findViewById(R.id.txt_install)
        val txtDescription: TextView = view.findViewById(R.id.txt_description)
        val promoItems = MimeUtils.promoItems
        if (promoItems != null) {
            // Views are filled only when the list holds at least five entries; when it is null or
            // shorter, the page keeps the layout's defaults and the install text gets no listener.
            if (promoItems.size > 4) {
                // The entry's date field holds the image source that Glide loads into the logo.
                Glide.with(requireContext()).load(MimeUtils.promoItems.get(3).date)
                    .into(img)
                txtTitle.text = MimeUtils.promoItems.get(3).type
                txtDescription.text = MimeUtils.promoItems.get(3).mimeType
                txtStar.text = "4.7"

                // The listener reads the list again at click time, so it uses whatever entry sits
                // at index 3 when tapped.
                txtInstall.setOnClickListener(View.OnClickListener { v: View? ->
                    if (FirstPromoFragment.checker.isOnline(context)) {
                        try {
                            val uri: Uri = Uri.parse(
                                MimeUtils.promoItems.get(3).path
                            )
                            val intent =
                                Intent(Intent.ACTION_VIEW, uri)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // Any exception here, such as no app handling the view intent, is
                            // caught and ignored, so the click does nothing.
                            startActivity(intent)
                        } catch (ignored: Exception) {
                        }
                    } else {
                        // Offline taps only show this toast and open nothing.
                        Toast.makeText(
                            context,
                            "Check Your Internet Connection And Try Again.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            }
        }
        return view
    }
}
