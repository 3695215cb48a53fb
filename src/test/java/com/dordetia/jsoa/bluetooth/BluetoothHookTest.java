package com.dordetia.jsoa.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** haveBluetooth, app start: the hook monitor finds the paired hook (bluetoothDevicePAE) by BLE scan, connects, asks
 * for data, and sends what the hook reports as $$5679 to the console terminal 1004. */
@RunWith(AppTestRunner.class)
public class BluetoothHookTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void hookDataReachesTheConsole() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putBoolean("haveBluetooth", true).putString("bluetoothDevicePAE", "00:11:22:33:44:66")
                .putString("bluetoothConsoleNumber", "1004").putString("bluetoothTimeSpace", "1000").commit();
        app.loggedIn();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        LoggedInApp.until("the scan", () -> !scanner.getScanCallbacks().isEmpty());
        BluetoothDevice hook = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(hook).setName("GGA-1");
        scanner.getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(hook, null, -50, 0));
        BluetoothGatt gatt = shadowOf(hook).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(hook).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertArrayEquals("send data->".getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        data.setValue("{\"T\":\"21.5\",\"H\":\"40\"}".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        assertEquals("MESSAGE $$5679{T:21.5,H:40}", app.peerGot("MESSAGE $$5679"));
    }
}
