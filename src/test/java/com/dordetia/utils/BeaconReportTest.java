package com.dordetia.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** iBeacon scan on, app start: a beacon the scan sees is reported as $$sendIBeacon to the "sendto" terminal 1004. */
@RunWith(AppTestRunner.class)
public class BeaconReportTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void beaconSeenIsReportedToTheConfiguredNumber() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putBoolean("isIBeaconScan", true).putString("sendto", "1004").putString("iBeaconSendPeriod", "1").commit();
        // bluetooth on, with a paired device whose name is not known yet: the start goes on
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:66")));
        app.loggedIn();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        LoggedInApp.until("the scan", () -> !scanner.getScanCallbacks().isEmpty());
        byte[] advert = new byte[30]; // manufacturer data: Apple, iBeacon, UUID, major 258, minor 772, TX power
        System.arraycopy(new byte[] {26, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, advert, 0, 6);
        System.arraycopy(new byte[] {1, 2, 3, 4, (byte) 0xC5}, 0, advert, 22, 5);
        scanner.getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(advert), -60, 0));
        String report = app.peerGot("MESSAGE $$sendIBeacon");
        assertNotNull("no beacon report reached 1004", report);
        assertTrue(report, report.contains("\"type\":\"ibeacon\",\"user\":\"1001\"")
                && report.contains("\"data\":[{\"major\":258,\"minor\":772,\"battery\":-1,\"rssi\":-60}]"));
    }
}
