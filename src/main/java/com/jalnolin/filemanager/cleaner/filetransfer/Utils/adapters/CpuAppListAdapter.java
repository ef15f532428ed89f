/*
 * Shows a row of app icons from a list of AppItem, using the scan_cpu_apps layout. RecyclerView
 * sizes the list from getItemCount and builds a CpuAppViewHolder for each inflated row. It then
 * rebinds recycled holders with the icon at each position.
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

public class CpuAppListAdapter extends RecyclerView.Adapter<CpuAppListAdapter.CpuAppViewHolder> {
    public List<AppItem> items;

    public class CpuAppViewHolder extends RecyclerView.ViewHolder {
        public TextView appLabel;
        ImageView appIcon;

        public CpuAppViewHolder(View view) {
            super(view);
            this.appLabel = (TextView) view.findViewById(R.id.apptext);
            this.appIcon = (ImageView) view.findViewById(R.id.appimage);
        }
    }

    public CpuAppListAdapter(List<AppItem> list) {
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(CpuAppViewHolder cpuAppViewHolder, int i) {
        // The label is set to empty text on every bind, so only the icon shows and a recycled
        // holder keeps no old text. The item's name is never read.
        cpuAppViewHolder.appLabel.setText("");
        cpuAppViewHolder.appIcon.setImageDrawable(this.items.get(i).getIcon());
    }

    @Override
    public CpuAppViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new CpuAppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_cpu_apps, parent, false));
    }
}
