/*
 * Shows a dialog listing nearby Bluetooth devices found by a DeviceScanner and hands the chosen
 * one to a DeviceSelectedListener. The constructor registers the scanner as a broadcast receiver
 * and builds the adapter on the scanner's own device list, so both share one list. show starts
 * discovery, and the scanner's callbacks toggle the search indicator and refresh the list. The
 * receiver must be unregistered once, by resetScan or the dismiss listener, and registered records
 * whether that is still pending.
 */
package app.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.R;

public class DeviceDialog extends Dialog implements DeviceScanner.ScanListener {
    private DeviceListAdapter adapter;
    private DeviceScanner scanner;
    private DeviceSelectedListener listener;
    private RelativeLayout searchLayout;
    /**
     * True from registerReceiver until the first unregister; guards against a second unregister,
     * which would throw.
     */
    private boolean registered;

    public interface DeviceSelectedListener {

        /**
         * @param name 列表中所选的展示文字
         * @param device 通过 {@link BluetoothAdapter#getRemoteDevice(String)} 根据地址获得的设备
         */
        void onDeviceSelected(String name, BluetoothDevice device);
    }

    public DeviceDialog(Context context, DeviceSelectedListener l) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listener = l;
        initView();
    }

    private void initView() {
        // Must run before the adapter is built, because it creates the scanner whose list the
        // adapter uses.
        registerReceiver();
        adapter = new DeviceListAdapter(scanner.getDevices());
        View contentView = this.getLayoutInflater().inflate(R.layout.dialog_blutooh_select, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        searchLayout = contentView.findViewById(R.id.rl_bluetooth_search);

        // refresh
        contentView.findViewById(R.id.iv_refresh).setOnClickListener(v -> {
            // The shared list is emptied in place, so the list stays empty until new ACTION_FOUND
            // broadcasts arrive.
            scanner.stop();
            scanner.getDevices().clear();
            scanner.start();
            adapter.notifyDataSetChanged();
        });

        // cancel
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        ListView deviceList = contentView.findViewById(R.id.list_bluetooth);

        // Dialog dismiss delivers its listener through a message, so resetScan unregisters first
        // and the listener then finds registered false. The selected name is the display name, a
        // line break, then the address.
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            scanner.stop();
            if (listener != null) {
                String mac = adapter.getAddress(position);
                String name = adapter.getName(position) + "\n" + mac;
                listener.onDeviceSelected(name, scanner.getRemoteDevice(mac));
                resetScan();
            }
        });

        deviceList.setAdapter(adapter);
        setContentView(contentView);

        // Every dismissal, including the cancel button, stops discovery and unregisters the
        // receiver, unless resetScan already did.
        setOnDismissListener(dialog -> {
            if (scanner != null) {
                scanner.stop();
            }
            if (registered) {
                getContext().unregisterReceiver(scanner);
                registered = false;
            }
        });
    }

    /**
     * Registered on the dialog's context; resetScan or the dismissal unregisters it, and a second
     * unregister throws.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);                 // 用BroadcastReceiver来取得搜索结果
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);       //搜索结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);        //开始搜索
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);            //蓝牙开关发生变化或自动关闭
        scanner = new DeviceScanner(this);
        getContext().registerReceiver(scanner, filter);
        registered = true;
    }


    @Override
    public void show() {
        super.show();
        scanner.start();
    }


    @Override
    public void onDiscoveryStarted() {
        searchLayout.setVisibility(View.VISIBLE);
    }


    /**
     * States come from DeviceScanner: 0 (no adapter) closes the dialog; 2 (started or found) and 3
     * (finished) refresh the list; 1 (already discovering) is ignored.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 0:
                dismiss();
                break;
            case 2:
            case 3:
                adapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    @Override
    public void onDiscoveryFinished() {
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Requires the receiver to still be registered. adapter.clear drops the adapter's list
     * reference, so its count stays 0 even if the scanner adds more.
     */
    void resetScan(){
        scanner.getDevices().clear();
        adapter.notifyDataSetChanged();
        getContext().unregisterReceiver(scanner);
        registered = false;
        adapter.clear();
    }

}
