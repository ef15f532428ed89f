/*
 * Builds three fixed promotional entries from parallel arrays and packs each one into a
 * TransferInfo. The list is then shuffled and shown in a vertical RecyclerView through
 * TrendingAdapter, which is also given the screen width. All the work happens in onViewCreated,
 * after onCreateView has inflated the layout.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters.TrendingAdapter;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.TransferInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class BookmarkFragment extends Fragment {
    private RecyclerView bookmarkList;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bookmarkList = (RecyclerView) view.findViewById(R.id.recyclerViews);
        // These five arrays are parallel: index n in each one describes the same entry. They must
        // all have at least three elements for the loop below.
        String[] titles = {"Tik Tik Video Player \u2b50 ", "Mobile Number Location Tracker : True ID Caller", "Police Photo Suit for Mens and Womens Photo"};
        String[] links = {"https://play.google.com/store/apps/details?id=com.example.videoplayer", "https://play.google.com/store/apps/details?id=com.example.numberlocator", "https://play.google.com/store/apps/details?id=com.example.photoeditor"};
        String[] descriptions = {"Play video \ud83d\udd25 in the pop-up window and Play-In background as an audio file", "❤ Find your love mobile number location on the map.", "⚡ All Country Wise \ud83d\udc6e Men's & Women's Police Suit \ud83d\udc6e"};
        int[] logos = {R.drawable.tik_tik_video_player_logo, R.drawable.mobile_number_location_tracker_logo, R.drawable.police_photo_shuit_logo};
        int[] banners = {R.drawable.tik_tik_video_player, R.drawable.mobile_number_location_tracker, R.drawable.police_photo_shuit};
        // The do-while runs with i2 = 0, 1 and 2. After the third pass i becomes 3, so i <= 2
        // fails and the loop ends.
        int i = 0;
        ArrayList<TransferInfo> ti = new ArrayList<>();
        do {
            int i2 = i;
            i++;
            TransferInfo transfer = new TransferInfo();
            // TransferInfo fields are reused here: name holds the title, path the description,
            // total the logo resource, progress the banner resource, and mimeType the store link.
            transfer.name = titles[i2];
            transfer.path = descriptions[i2];
            transfer.total = logos[i2];
            transfer.progress = banners[i2];
            transfer.mimeType = links[i2];
            ti.add(transfer);
        } while (i <= 2);
        // The entries come in a new random order each time the view is created.
        Collections.shuffle(ti);
        // The display width is in pixels. requireActivity throws if the fragment is not attached.
        int screenWidth = requireActivity().getWindowManager().getDefaultDisplay().getWidth();
        TrendingAdapter adapter = new TrendingAdapter(getActivity(), ti, screenWidth);
        RecyclerView recyclerView = this.bookmarkList;
        // A layout without this RecyclerView id leaves bookmarkList null. The checks then skip
        // setup instead of crashing.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        RecyclerView recyclerView2 = this.bookmarkList;
        if (recyclerView2 != null) {
            recyclerView2.setAdapter(adapter);
        }
    }
}
