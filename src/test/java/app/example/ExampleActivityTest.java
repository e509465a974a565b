/*
 * Tests the example app from end to end. A local HTTP server answers "hi" at /hello, and a bonded
 * shadow device offers the serial-port UUID. The activity is started with the server's URL, a
 * found device is broadcast, and the first row of the picker is clicked. The test then waits until
 * the log holds both the connection report and the GET answer.
 */
package app.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;
import android.widget.ListView;

import app.MainLooper;
import app.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void picksAndConnectsTheFoundDeviceAndGetsTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "hi".getBytes();
            // The declared length, 2 bytes for "hi", matches the body written below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName("Printer");
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(device).setUuids(new ParcelUuid[] {ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/hello");
            // setup runs onCreate, which shows the picker dialog and enqueues the GET.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
            ExampleActivity activity = controller.get();

            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_bluetooth);
            // Position 0 is the only row, the device found above.
            list.performItemClick(null, 0, 0);

            // The connection reports reach the log through the main looper, while the HTTP answer
            // arrives on OkHttp's thread and is posted back with runOnUiThread. Polling covers
            // both.
            MainLooper.idleUntil(() -> activity.log.getText().toString().contains("6: Printer  连接成功")
                    && activity.log.getText().toString().contains("GET: hi"));
            // The listener formats a type-7 report as "7: Printer" followed by a newline, which
            // marks where the name ends.
            assertTrue(activity.log.getText().toString().contains("7: Printer\n"));
            assertTrue(activity.bluetooth.getConnection().isConnected());
            // Destroying the activity calls onDestroy, which cancels the Bluetooth manager.
            controller.destroy();
        } finally {
            server.stop(0);
        }
    }
}
