/*
 * Lists Wi-Fi Direct peers by device name and reports taps by position. Each row's view keeps its
 * latest bound position as a tag. The one click handler made per view reads that tag, so a
 * recycled view reports the row it now shows. Taps are ignored until setOnDeviceClickListener is
 * called.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils.adapters;

import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.filemanager.cleaner.filetransfer.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    /**
     * The list is kept by reference, so changes to it need a notify call before they appear.
     */
    private List<WifiP2pDevice> devices;
    private DeviceClickListener listener;

    public DeviceListAdapter(List<WifiP2pDevice> devices) {
        this.devices = devices;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        String deviceName = devices.get(position).deviceName;
        holder.nameView.setText(deviceName);
        // Setting the tag here, rather than at creation, keeps it current when the view is
        // recycled for another row.
        holder.itemView.setTag(position);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag is the boxed Integer stored by setTag, and the cast unboxes it.
                    listener.onDeviceClick((int) v.getTag());
                }
            }
        });
        return new DeviceViewHolder(view);
    }

    public void setOnDeviceClickListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_deviceName);
        }
    }

    public interface DeviceClickListener {

        void onDeviceClick(int pos);

    }
}
