/*
 * Backs the device ListView with a DeviceInfo list shared by reference with DeviceScanner, so
 * devices the scanner adds appear after notifyDataSetChanged. Rows are recycled through a
 * ViewHolder stored in each view's tag, and each row shows DeviceInfo.toString. clear drops the
 * reference instead of emptying the list.
 */
package app.bluetooth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private List<DeviceInfo> devices;

    public DeviceListAdapter(List<DeviceInfo> list) {
        devices = list;
    }

    public String getAddress(int pos) {
        return devices.get(pos).address;
    }

    public void clear(){
        devices = null;
    }

    public String getName(int pos) {
        return devices.get(pos).name;
    }

    /**
     * Returns 0 after clear, so the ListView requests no rows, and getView and getAddress are not
     * reached.
     */
    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    /**
     * Callers read rows through getAddress and getName by position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_blue_device_info, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(devices.get(position));
        return convertView;
    }

    public class ViewHolder {
        private TextView nameView;

        public ViewHolder(View v) {
            nameView = v.findViewById(R.id.tv_name_bond);
        }

        public void bind(DeviceInfo deviceInfo) {
            nameView.setText(deviceInfo.toString());
        }
    }
}
