/*
 * Shows a DeviceDialog over a Robolectric activity with a selection listener that does nothing.
 * The tests drive the dialog with discovery broadcasts and view clicks. They read the rows back
 * through the list's adapter.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceDialogTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private DeviceDialog dialog;
    private ListView list;

    @Before
    public void showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new DeviceDialog(activity, (name, device) -> { });
        dialog.show();
        list = dialog.findViewById(R.id.list_bluetooth);
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts reach receivers through the main looper, so it is idled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void found(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no view to reuse and is read as a TextView showing a name or
            // an address.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    @Test
    public void listsBondedDevicesFirstLeavesOutBondingOnesAndShowsSearchWhileDiscovering() {
        View search = dialog.findViewById(R.id.rl_bluetooth_search);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals(View.VISIBLE, search.getVisibility());

        found("00:00:00:00:00:01", "Unbonded", BluetoothDevice.BOND_NONE);
        found("00:00:00:00:00:02", "Bonded", BluetoothDevice.BOND_BONDED);
        found("00:00:00:00:00:03", "Bonding", BluetoothDevice.BOND_BONDING);
        found("00:00:00:00:00:04", null, BluetoothDevice.BOND_NONE);
        // Bonded devices come first and the unbonded ones follow in arrival order. The bonding
        // device is left out, and the unnamed one shows its address.
        assertEquals(List.of("Bonded", "Unbonded", "00:00:00:00:00:04"), rows());

        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void refreshEmptiesTheListAndScansAgainAndCancelClosesAndStopsDiscovery() {
        // Showing the dialog has already started discovery before the test does anything.
        assertTrue(adapter.isDiscovering());
        found("00:00:00:00:00:01", "Printer", BluetoothDevice.BOND_BONDED);
        assertEquals(1, list.getAdapter().getCount());

        dialog.findViewById(R.id.iv_refresh).performClick();
        // A refresh empties the list straight away and starts discovery again.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(adapter.isDiscovering());

        dialog.findViewById(R.id.btn_cancel).performClick();
        // The looper is idled so the dismissal posted by the cancel click runs. After that the
        // dialog is hidden, discovery has stopped and no broadcast receiver is left registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(adapter.isDiscovering());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
