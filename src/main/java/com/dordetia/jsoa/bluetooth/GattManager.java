/*
 * Manages GATT client connections to several BLE devices at once, keyed by device address in a
 * static concurrent map that every instance shares. initialize must succeed first, because
 * connect, disconnect, readCharacteristic and setCharacteristicNotification return early while the
 * adapter is null. connect either reuses the stored gatt or opens a new one with gattCallback.
 * That callback keeps the map in step with connection state and passes connect, disconnect,
 * discovery and characteristic events to four optional listeners, which BluetoothScanController
 * sets.
 */
package com.dordetia.jsoa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GattManager {
    
    public interface ConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface DisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    public interface ServicesListener {
        void onServicesDiscovered(BluetoothGatt gatt);
    }

    /**
     * Both methods are called on the GATT callback thread; read results are passed on whatever
     * their status.
     */
    public interface CharacteristicListener {
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }

    private Context context;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;

    /**
     * key = device_address
     * value = gatt_session
     */
    private static Map<String, BluetoothGatt> connectedGatts = new ConcurrentHashMap<String, BluetoothGatt>();
    private ConnectListener connectListener;
    private DisconnectListener disconnectListener;
    private ServicesListener servicesListener;
    private CharacteristicListener characteristicListener;

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void setServicesListener(ServicesListener servicesListener) {
        this.servicesListener = servicesListener;
    }

    public void setCharacteristicListener(CharacteristicListener characteristicListener) {
        this.characteristicListener = characteristicListener;
    }

    public GattManager(Context context) {
        this.context = context;
    }

    /**
     * Fetches the manager once and the adapter on every call. It returns false, with a log, when
     * either is unavailable, leaving adapter null so the guarded methods do nothing.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                DordetiaLog.e("Bluetooth", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            DordetiaLog.e("Bluetooth", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Synchronized, so two scan callbacks for one address cannot both create a gatt. A stored gatt
     * is reconnected with its own connect(). Otherwise connectGatt opens a direct connection
     * (autoConnect false), and the gatt is stored at once, before any state change arrives. A true
     * result only means an attempt started; success arrives through onConnectionStateChange.
     */
    public synchronized boolean connect(final String address) {
        if (adapter == null || address == null) {
            DordetiaLog.w("Bluetooth", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        BluetoothGatt mBluetoothGatt = getConnectedGatts().get(address);
        if (mBluetoothGatt != null) {
            DordetiaLog.d("Bluetooth", "Trying to use an existing mBluetoothGatt for connection.");
            return mBluetoothGatt.connect();
        }

        final BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            DordetiaLog.w("Bluetooth", "Device not found.  Unable to connect.");
            return false;
        }

        mBluetoothGatt = device.connectGatt(context, false, gattCallback);
        if (mBluetoothGatt != null) {
            getConnectedGatts().put(address, mBluetoothGatt);
        }

        DordetiaLog.d("Bluetooth", "Trying to create a new connection.");
        return true;
    }


    /**
     * Requests disconnection of every stored gatt; the resulting STATE_DISCONNECTED callbacks
     * remove each one from the map and close it.
     */
    public void disconnect() {
        if (adapter == null) {
            DordetiaLog.w("Bluetooth", "BluetoothAdapter not initialized");
            return;
        }
        for (BluetoothGatt gatt : getConnectedGatts().values()) {
            gatt.disconnect();
        }
    }


    /**
     * Closes every stored gatt without waiting for disconnect callbacks, then empties the shared
     * map, which affects every instance.
     */
    public void close() {
        for (BluetoothGatt gatt : getConnectedGatts().values()) {
            gatt.close();
        }
        getConnectedGatts().clear();
    }


    /**
     * Returns early without an adapter or gatt; the value arrives later through
     * onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (adapter == null || gatt == null) {
            DordetiaLog.w("Bluetooth", "BluetoothAdapter not initialized");
            return;
        }
        gatt.readCharacteristic(characteristic);
    }


    public void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (adapter == null || gatt == null) {
            DordetiaLog.w("Bluetooth", "BluetoothAdapter not initialized");
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Unlike its neighbours it has no checks, so gatt must be non-null.
     */
    public void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        gatt.writeCharacteristic(characteristic);
    }


    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // On connect the gatt is stored, the listener is told, and service discovery is started;
        // its result arrives in onServicesDiscovered.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                getConnectedGatts().put(address, gatt);
                if (connectListener != null) {
                    connectListener.onConnect(gatt);
                }
                // Attempts to discover services after successful connection.
                DordetiaLog.i("Bluetooth", "Connected to GATT server.");
                DordetiaLog.i("Bluetooth", "Attempting to start service discovery:" +
                        gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On disconnect the entry is removed before the listener runs and the gatt is
                // closed after it, so the next connect to this address builds a new gatt instead
                // of reusing a closed one.
                getConnectedGatts().remove(address);
                if (disconnectListener != null) {
                    disconnectListener.onDisconnect(gatt);
                }
                gatt.close();
                DordetiaLog.i("Bluetooth", "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Forwards a successful discovery only when a listener is set; any other case is
            // logged with its status.
            if (status == BluetoothGatt.GATT_SUCCESS && servicesListener != null) {
                servicesListener.onServicesDiscovered(gatt);
            } else {
                DordetiaLog.w("Bluetooth", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (characteristicListener != null) {
                characteristicListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (characteristicListener != null) {
                characteristicListener.onCharacteristicChanged(gatt, characteristic);
            }
        }
    };


    /**
     * Returns the live static map itself. Iteration over a ConcurrentHashMap does not throw when
     * entries change, so the loops in disconnect and close tolerate callbacks that modify it.
     */
    synchronized public Map<String, BluetoothGatt> getConnectedGatts() {
        return connectedGatts;
    }


}
