/*
 * Runs Bluetooth discovery on the default adapter as a BroadcastReceiver and collects found
 * devices into a list, reporting progress to a ScanListener as integer states. Codes: 0 no
 * adapter, 1 already discovering, 2 discovery started or device found, 3 discovery finished.
 * Bonded devices go to the front of the list and unbonded ones to the end. The caller must
 * register this receiver for the four actions it handles.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanner extends BroadcastReceiver {

    public interface ScanListener {
        void onDiscoveryStarted();
        void onStateChanged(int state);
        void onDiscoveryFinished();
    }

    /**
     * Null on hardware without Bluetooth; start and stop then report state 0.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private List<DeviceInfo> devices = new ArrayList<>();
    private ScanListener listener;

    public DeviceScanner(ScanListener listener) {
        this.listener = listener;
    }

    public BluetoothDevice getRemoteDevice(String mac) {
        return adapter.getRemoteDevice(mac);
    }

    public void stop() {
        if (adapter == null) {
            listener.onStateChanged(0);
        } else {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        }
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    /**
     * Enabling is asynchronous, so discovery may not start yet. The STATE_CHANGED branch in
     * onReceive starts it once the adapter reports STATE_ON.
     */
    public void start() {
        if (adapter == null) {
            listener.onStateChanged(0);
        } else {
            if (adapter.isDiscovering()) {
                listener.onStateChanged(1);
            } else {
                if (!adapter.isEnabled()) {
                    adapter.enable();
                }
                adapter.startDiscovery();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below KitKat every broadcast is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Actions map to an internal code first; unlisted actions keep -1 and do nothing.
        int actionCode = -1;
        String action = intent.getAction();
        switch (action) {
            case BluetoothDevice.ACTION_FOUND:
                actionCode = 3;
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                actionCode = 0;
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                actionCode = 1;
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                actionCode = 2;
                break;
        }
        switch (actionCode) {
            case 0:
                listener.onDiscoveryFinished();
                listener.onStateChanged(3);
                break;
            case 1:
                listener.onDiscoveryStarted();
                listener.onStateChanged(2);
                break;
            case 2:
                if (adapter.getState() == BluetoothAdapter.STATE_ON && !adapter.isDiscovering()) {
                    adapter.startDiscovery();
                }
                break;
            case 3:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices still bonding are not added, but state 2 is still sent. A repeated
                // report of the same device adds it again.
                int deviceState = device.getBondState();
                DeviceInfo deviceInfo = new DeviceInfo(device.getName(), device.getAddress());
                if (deviceState == BluetoothDevice.BOND_BONDED) {
                    deviceInfo.setBonded(true);
                    devices.add(0, deviceInfo);
                } else if (deviceState == BluetoothDevice.BOND_NONE) {
                    deviceInfo.setBonded(false);
                    devices.add(deviceInfo);
                }
                listener.onStateChanged(2);
                break;
            default:
        }
    }
}
