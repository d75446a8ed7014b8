/*
 * Lists found devices followed by one extra search row at the end, so the row count is the device
 * count plus one. Device rows show the name, an icon picked by the device's priority and an
 * address line, and a tap hands the row position to DeviceClickListener, which reads the device
 * back from devices. The devices list is read at each count, type and bind call.
 */
package app.eventlog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.casecontroller.Parameter;

import app.text.TextHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.activities.ConnectActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ConnectActivity activity;
    /**
     * Devices in display order; positions below its size are device rows.
     */
    public List<Parameter> devices = new ArrayList<>();

    public class DeviceHolder extends RecyclerView.ViewHolder {
        public final TextView addressText;
        public final TextView nameText;
        public final ImageView strengthIcon;

        public DeviceHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.name);
            this.strengthIcon = (ImageView) view.findViewById(R.id.strength_icon);
            this.addressText = (TextView) view.findViewById(R.id.network_address);
        }
    }

    public class DeviceSearchHolder extends RecyclerView.ViewHolder {
        public DeviceSearchHolder(View view) {
            super(view);
        }
    }

    public DeviceListAdapter(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override
    public int getItemCount() {
        // For example three devices give four rows, the last of them the search row.
        return this.devices.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the device count are the search row (type 1); earlier ones are
        // devices (type 2).
        if (position >= this.devices.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof DeviceHolder) {
            Parameter parameter = this.devices.get(position);
            DeviceHolder deviceHolder = (DeviceHolder) viewHolder;
            deviceHolder.nameText.setText(parameter.getName());
            // Ordinals 0, 1 and 2 pick the first, second and third connection icon; any other
            // ordinal sets no image.
            int ordinal = parameter.getPriority().ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        deviceHolder.strengthIcon.setImageResource(R.drawable.bluetooth_connection_dark_3);
                    }
                } else {
                    deviceHolder.strengthIcon.setImageResource(R.drawable.bluetooth_connection_dark_2);
                }
            } else {
                deviceHolder.strengthIcon.setImageResource(R.drawable.bluetooth_connection_dark_1);
            }
            // Without an index the address line is set to null; otherwise the index replaces "%1"
            // in the label.
            deviceHolder.addressText.setText(parameter.getIndex() == null ? null : this.activity.getString(R.string.connecting_device_cell_network_address_label).replace("%1", String.valueOf(parameter.getIndex())));
            // The listener keeps the position, not the device, and looks the device up when
            // tapped.
            viewHolder.itemView.setOnClickListener(new DeviceClickListener(this, position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 inflates the search row, 2 a device row, and any other type gives null.
        if (viewType == 1) {
            return new DeviceSearchHolder(TextHelper.inflate(viewGroup, R.layout.device_list_search, viewGroup, false));
        }
        if (viewType != 2) {
            return null;
        }
        return new DeviceHolder(TextHelper.inflate(viewGroup, R.layout.device_list_device, viewGroup, false));
    }
}
