/*
 * Runs BluetoothManager under Robolectric. The listener writes each report as a "type: msg" string
 * into one list, and the tests compare that list with what they expect. Every test ends by
 * cancelling the manager.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.ParcelUuid;

import app.MainLooper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
    private final List<String> messages = new ArrayList<>();
    private final BluetoothManager manager = new BluetoothManager(RuntimeEnvironment.getApplication(),
            (type, msg) -> messages.add(type + ": " + msg), 0);

    private BluetoothDevice bondedDevice(ParcelUuid... uuids) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // With no arguments the device reports an empty UUID array.
        shadowOf(device).setUuids(uuids);
        return device;
    }

    @After
    public void cancel() {
        manager.cancel();
    }

    @Test
    public void aDeviceThatNeverReportsUuidsFailsAfterFourRounds() throws Exception {
        manager.onDeviceSelected("Printer", bondedDevice());
        // The expected list is four type-1 messages, one per round, followed by a single type-3
        // message, five in all.
        MainLooper.idleUntil(() -> messages.size() == 5);
        assertEquals(List.of("1: 正在连接设备...", "1: 正在连接设备...", "1: 正在连接设备...",
                "1: 正在连接设备...", "3: 连接失败,请重试!"), messages);
        // A failed run leaves the manager without a connection.
        assertNull(manager.getConnection());
    }

    @Test
    public void cancelDisconnectsAndDropsLaterMessages() throws Exception {
        manager.onDeviceSelected("Printer",
                bondedDevice(ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        MainLooper.idleUntil(() -> messages.contains("6: Printer  连接成功"));
        assertTrue(manager.getConnection().isConnected());

        manager.cancel();
        // After cancel, getConnection still returns an object, but that connection is closed.
        assertFalse(manager.getConnection().isConnected());
        messages.clear();
        // After cancel, a later selection, even with a null device, must post nothing. Idling the
        // looper runs any posted work before the list is checked.
        manager.onDeviceSelected("none", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), messages);
    }
}
