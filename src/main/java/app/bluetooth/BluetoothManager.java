/*
 * Pairs with and connects to the Bluetooth device the user picks in DeviceDialog, and reports
 * progress through a Handler on the constructing thread. DeviceDialog calls onDeviceSelected,
 * which queues bindDevice on the single WorkerThread so attempts run one after another off the
 * caller's thread. bindDevice retries bonding up to four times and then hands off to
 * connectDevice, which tries a factory-made connection up to three times. Each status becomes a
 * numeric code and text sent to MessageHandler, which forwards it to ResultListener and shows a
 * toast. cancel quits the worker, sets the volatile cancelled flag that every retry loop checks,
 * and disconnects.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import app.connection.BluetoothConnection;
import app.connection.BluetoothConnectionFactory;

import java.lang.reflect.InvocationTargetException;

/**
 * 蓝牙相关
 */
public class BluetoothManager implements DeviceDialog.DeviceSelectedListener {
    private WorkerThread workerThread;
    private DeviceDialog dialog;
    /**
     * Written on the worker thread in connectDevice and read from cancel and getConnection on
     * other threads, hence volatile.
     */
    private volatile BluetoothConnection connection;
    /**
     * Once cancel sets it, nothing in this class clears it, so later retries stop and sendMessage
     * stays silent.
     */
    private volatile Boolean cancelled = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new MessageHandler(this);
    Context context;
    ResultListener listener;

    public interface ResultListener {
         void onMessage(int type, String msg);
    }

    /**
     * Read by connectDevice for each new connection, so setConnectionType only affects the next
     * connection.
     */
    private int connectionType;

    /**
     * The worker starts here, but its handler is set later inside run, which is why
     * WorkerThread.post waits for it.
     */
    public BluetoothManager(Context context,ResultListener resultListener, int type) {
        connectionType = type;
        this.context = context;
        listener = resultListener;
        workerThread = new WorkerThread();
        workerThread.start();
    }

    /**
     * Codes used: 1 progress, 2 bad device, 3 failure, 7 device name and then 6 success text.
     */
    private void sendMessage(int what, String obj) {
        if (cancelled) return;
        Message msg = handler.obtainMessage(what);
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Runs on the worker thread. An empty UUID list counts as a failed pass. For example, a device
     * that bonds on pass one but reports UUIDs only on pass two reaches connectDevice with i equal
     * to 1.
     */
    private void bindDevice(BluetoothDevice device)
            throws IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        if (device == null) {
            sendMessage(2, "设备异常,请重新选择!");
            return;
        }
        int i;
        for (i = 0; i < 4; i++) {       //配对和连接循环四次
            if (cancelled) return;
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_NONE:     //未配对
                    // Below KitKat createBond is called by reflection. Reflection errors propagate
                    // to the catch in onDeviceSelected, which sends code 3.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        device.createBond();
                    else
                        device.getClass().getMethod("createBond").invoke(device);
                    // A fixed wait gives bonding time to finish before UUIDs are read; no bond
                    // broadcast is awaited.
                    Thread.sleep(5000);
                    break;
                case BluetoothDevice.BOND_BONDING:  //正在配对
                    Thread.sleep(5000);
                    break;
                default:
                    break;
            }
            sendMessage(1, "正在连接设备...");
            ParcelUuid[] parcelUuids = device.getUuids();
            if (parcelUuids == null || parcelUuids.length <= 0) {
                Log.i("BluetoothManager", "bindDevice: " + (i + 1));
                continue;
            }
            connectDevice(device);      //配对 成功 ->连接
            break;
        }
        // i reaches 4 only when every pass hit continue; the break after connectDevice or a
        // cancelled return leaves it lower.
        if (i == 4)
            sendMessage(3, "连接失败,请重试!");
    }

    /**
     * Disconnects any earlier connection first. Makes up to three connect attempts one second
     * apart. After three misses, i is 3, so the failure text ends with 3. A cancel returns without
     * a message and leaves the connection as it is.
     */
    private void connectDevice(BluetoothDevice device) throws InterruptedException {
        if (connection != null) {
            connection.disconnect();
        }
        connection = BluetoothConnectionFactory.create(connectionType);
        int i;
        for (i = 0; i < 3; i++) {
            if (cancelled) return;
            connection.connect(device.getAddress());
            if (connection.isConnected()) {
                // The name (code 7) is queued before the success text (code 6), so the listener
                // receives them in that order.
                sendMessage(7, device.getName());
                sendMessage(6, device.getName() + "  连接成功");
                break;
            }
            Thread.sleep(1000);
        }
        if (i == 3) {
            connection.disconnect();
            sendMessage(3, "连接失败" + i);
        }
    }

    /**
     * 工作线程,保证添加的工作顺序
     */
    private static class WorkerThread extends Thread {
        /**
         * Stays null until run has prepared the looper.
         */
        private Handler handler;

        /**
         * The quit is posted behind jobs already queued, so those jobs run first. It runs on the
         * worker, so myLooper returns the worker's looper.
         */
        void quit() {
            post(() -> Looper.myLooper().quit());
        }

        /**
         * Polls every 500 ms until run has created the handler, blocking the calling thread
         * meanwhile.
         */
        void post(Runnable runnable) {
            while (handler == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(runnable);
        }

        @Override
        public void run() {
            // prepare must come before new Handler(), which binds to this thread's looper; loop
            // blocks until quit.
            Looper.prepare();
            handler = new Handler();
            Looper.loop();
        }
    }


    /**
     * A bindDevice already running keeps going until its next cancelled check or its sleep ends.
     * Exceptions are only printed.
     */
    public void cancel() {
        try {
            workerThread.quit();
            cancelled = true;
            if (connection != null)
                connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConnectionType(int type) {
        this.connectionType = type;
    }

    /**
     * A dialog that is still showing gets its list cleared and its receiver unregistered by
     * resetScan, but it is not dismissed before the new one is shown.
     */
    public void showDialog(Context context) {
        if (dialog != null && dialog.isShowing())
            dialog.resetScan();

        dialog = new DeviceDialog(context, this);
        dialog.show();
    }

    @Override
    public void onDeviceSelected(String name, BluetoothDevice device) {
        // A null device sends code 2 at once. Any exception from bindDevice becomes a code 3
        // message.
        if (device != null) workerThread.post(() -> {
            try {
                bindDevice(device);
            } catch (Exception e) {
                sendMessage(3, "连接失败,请重试!");
            }
        });
        else
            sendMessage(2, "蓝牙设备异常,请重连!");
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Null before the first connect. After three failed attempts it holds a disconnected
     * connection.
     */
    public BluetoothConnection getConnection() {
        return connection;
    }
}
