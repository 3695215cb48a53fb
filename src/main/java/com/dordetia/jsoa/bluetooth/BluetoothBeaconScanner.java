package com.dordetia.jsoa.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Reads iBeacon adverts out of BLE scan records. An advert is a list of [length, type, data]
 * structures; the iBeacon one is manufacturer data (type 0xFF) of Apple (0x004C) with the marker
 * 0x02 0x15, then a 16-byte UUID, major and minor (big-endian) and the TX power. The battery level
 * comes from Battery Service data (type 0x16, UUID 0x180F) when the beacon sends it, else -1.
 */
public class BluetoothBeaconScanner {
    private static BluetoothBeaconScanner instance;

    public static class BeaconInfo {
        public int major;
        public int minor;
        public int battery;
        public int rssi;
    }

    public static synchronized BluetoothBeaconScanner getInstance() {
        if (instance == null) {
            instance = new BluetoothBeaconScanner();
        }
        return instance;
    }

    /**
     * Adds the beacon of this advert to beacons, or updates the entry with the same major and
     * minor. Records that are not iBeacon adverts are ignored.
     */
    public void parseDevice(BluetoothDevice device, int rssi, byte[] scanRecord, List<BeaconInfo> beacons) {
        if (scanRecord == null || beacons == null) {
            return;
        }
        int major = -1, minor = -1, battery = -1;
        int pos = 0;
        while (pos + 1 < scanRecord.length) {
            int len = scanRecord[pos] & 0xFF;
            if (len == 0 || pos + len >= scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xFF;
            int data = pos + 2;
            if (type == 0xFF && len >= 26 && (scanRecord[data] & 0xFF) == 0x4C && scanRecord[data + 1] == 0
                    && scanRecord[data + 2] == 0x02 && scanRecord[data + 3] == 0x15) {
                major = ((scanRecord[data + 20] & 0xFF) << 8) | (scanRecord[data + 21] & 0xFF);
                minor = ((scanRecord[data + 22] & 0xFF) << 8) | (scanRecord[data + 23] & 0xFF);
            } else if (type == 0x16 && len >= 4 && (scanRecord[data] & 0xFF) == 0x0F && (scanRecord[data + 1] & 0xFF) == 0x18) {
                battery = scanRecord[data + 2] & 0xFF;
            }
            pos += len + 1;
        }
        if (major < 0) {
            return;
        }
        for (BeaconInfo info : beacons) {
            if (info.major == major && info.minor == minor) {
                info.rssi = rssi;
                if (battery >= 0) {
                    info.battery = battery;
                }
                return;
            }
        }
        BeaconInfo info = new BeaconInfo();
        info.major = major;
        info.minor = minor;
        info.battery = battery;
        info.rssi = rssi;
        beacons.add(info);
    }
}
