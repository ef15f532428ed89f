/*
 * RecyclerView adapter that shows one text line per PowerItem. Each row is inflated from
 * powe_itemlist, and its items TextView is set to the item's getValue().
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;
import com.jalnolin.filemanager.cleaner.filetransfer.Utils.model.PowerItem;

import java.util.List;

public class PowerAdapter extends RecyclerView.Adapter<PowerAdapter.PowerViewHolder> {
    /**
     * Public and shared with the caller, not copied. Code that changes it must notify the adapter,
     * and getItemCount reads its size directly.
     */
    public List<PowerItem> items;
    public PowerAdapter(List<PowerItem> List) {
        items = List;
    }
    @Override
    public void onBindViewHolder(@NonNull PowerViewHolder powerViewHolder, int i) {
        powerViewHolder.itemsText.setText(items.get(i).getValue());
    }

    @NonNull
    @Override
    public PowerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new PowerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.powe_itemlist, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PowerViewHolder extends RecyclerView.ViewHolder {

        public TextView itemsText;
         public PowerViewHolder(@NonNull View itemView) {
            super(itemView);
            itemsText = itemView.findViewById(R.id.items);
        }

    }
}
