/*
 * Delivers BluetoothManager status messages on the thread whose looper it belongs to: passes the
 * code and text to the manager's ResultListener, skipped when either is null, then shows the text
 * as a short toast every time, with "null" for a null obj.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MessageHandler extends Handler {
    final BluetoothManager manager;

    MessageHandler(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (manager.listener != null && msg.obj != null) {
            manager.listener.onMessage(msg.what, String.valueOf(msg.obj));
        }
        Toast.makeText(manager.context,String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
    }
}
