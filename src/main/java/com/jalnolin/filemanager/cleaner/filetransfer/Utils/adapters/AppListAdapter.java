/*
 * Shows a list of apps, one row per AppItem, with the app's name and icon. RecyclerView asks
 * getItemCount for the size and calls onCreateViewHolder to inflate a recycler_apps row and wrap
 * it in an AppViewHolder. It then calls onBindViewHolder to fill that row from the item at its
 * position.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.AppItem;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * The list is held by reference, not copied, so a caller that changes it must notify the
     * adapter. A null list makes getItemCount throw.
     */
    public List<AppItem> items;

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        ImageView appIcon;

        public AppViewHolder(View view) {
            super(view);
            this.appName = (TextView) view.findViewById(R.id.apptext);
            this.appIcon = (ImageView) view.findViewById(R.id.appimage);
        }
    }

    public AppListAdapter(List<AppItem> list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        AppItem appItem = this.items.get(position);
        appViewHolder.appName.setText(appItem.getAppName());
        appViewHolder.appIcon.setImageDrawable(appItem.getIcon());
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_apps, parent, false));
    }
}
