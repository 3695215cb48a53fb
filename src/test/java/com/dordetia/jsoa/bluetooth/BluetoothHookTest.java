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
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.preference.EditTextPreference;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.clusterconfig.BluetoothHookStatusUpdateSetting;
import com.dordetia.util.BluetoothHookStatusUpdateUtil;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** haveBluetooth, app start: the hook monitor finds the paired hook (bluetoothDevicePAE) by BLE scan, connects, asks
 * for data, and sends what the hook reports as $$5679 to the console terminal 1004. A hook box named with the user's
 * office phone is connected too, and its mounted state is reported to the server. */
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

        // a hook box named with the user's office phone (1001's is 6601 at the server) is connected once found
        BluetoothDevice box = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(box).setName("GGA-6601");
        ScanCallback scan = scanner.getScanCallbacks().iterator().next();
        LoggedInApp.until("the box connected", () -> {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(box, null, -50, 0));
            return !shadowOf(box).getBluetoothGatts().isEmpty();
        });
        // its notification marks hook A mounted, and the hook report (on, every second) tells the server "12"
        BluetoothGatt boxGatt = shadowOf(box).getBluetoothGatts().get(0);
        data.setValue("ID=GGA-6601,S=1".getBytes());
        shadowOf(boxGatt).getGattCallback().onCharacteristicChanged(boxGatt, data);
        // the hook's next report, after that status, still reaches the console
        data.setValue("{\"T\":\"22.0\",\"H\":\"41\"}".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        assertEquals("MESSAGE $$5679{T:22.0,H:41}", app.peerGot("MESSAGE $$5679"));
        BluetoothHookStatusUpdateSetting setting = Robolectric.buildActivity(BluetoothHookStatusUpdateSetting.class).setup().get();
        ((EditTextPreference) setting.findPreference("bluetooth_hook_status_update_timespace")).setText("1");
        LoggedInApp.until("the hook report", () -> app.server.reports("/smallApps/guagouReport", "6601").stream()
                .anyMatch(r -> "12".equals(r.get("state"))));
        BluetoothHookStatusUpdateUtil.getInstance().stopUpdate();
    }
}
