/*
 * Turns a list of folder paths into a breadcrumb in a RecyclerView. Row 0 carries the home icon
 * and names the starting folder, and later rows show only their last path segment. Taps go to a
 * PathClickListener set after construction: the icon calls onHomeClick, row 0's text calls
 * onStorageClick, and the text of other rows calls onPathClick.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage browser's breadcrumb: a home icon, the storage the browse started in, then one
 * crumb per folder opened below it.
 */
public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathHolder> {
    Context context;
    ArrayList<String> pathStack;
    /**
     * Null until setPathClickListener is called. Every tap handler calls it without a check, so it
     * must be set before the list is shown.
     */
    PathClickListener pathClickListener;

    public PathAdapter(Context context, ArrayList<String> pathStack) {
        this.context = context;
        this.pathStack = pathStack;
    }

    public void setPathClickListener(PathClickListener pathClickListener) {
        this.pathClickListener = pathClickListener;
    }

    @Override
    public PathHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PathHolder(LayoutInflater.from(context).inflate(R.layout.item_path, parent, false));
    }

    @Override
    public void onBindViewHolder(PathHolder holder, int position) {
        String path = pathStack.get(position);
        // File.equals compares path names, so only the storage root itself counts here, not a
        // folder inside it.
        boolean internal = new File(path).equals(Environment.getExternalStorageDirectory());
        holder.homeIcon.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Only row 0 at the storage root gets the fixed label. Other rows show the last segment,
        // so a path ending in /Music shows Music.
        holder.pathText.setText(position == 0 && internal ? "Internal storage" : new File(path).getName());
    }

    @Override
    public int getItemCount() {
        return pathStack.size();
    }

    public interface PathClickListener {
        void onPathClick(int position, View view);

        void onStorageClick(int position, View view);

        void onHomeClick(int position, View view);
    }

    class PathHolder extends RecyclerView.ViewHolder {
        ImageView homeIcon;
        TextView pathText;

        PathHolder(View itemView) {
            super(itemView);
            homeIcon = itemView.findViewById(R.id.iv_home);
            pathText = itemView.findViewById(R.id.txt_path);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pathClickListener.onHomeClick(getAdapterPosition(), view);
                }
            });
            pathText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time rather than at bind, so it follows
                    // rows that have moved. Row 0's text always reports position 0 to
                    // onStorageClick.
                    if (getAdapterPosition() == 0) {
                        pathClickListener.onStorageClick(0, view);
                    } else {
                        pathClickListener.onPathClick(getAdapterPosition(), view);
                    }
                }
            });
        }
    }
}
