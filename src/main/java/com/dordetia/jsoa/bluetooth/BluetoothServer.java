/*
 * A service that forwards its messages, start and destroy calls one-to-one to a
 * BluetoothScanController, which does all the Bluetooth work.
 */
package com.dordetia.jsoa.bluetooth;

import android.content.Intent;
import android.os.Message;

import com.dordetia.jsoa.framework.MessengerServiceBase;

public class BluetoothServer extends MessengerServiceBase {

    private BluetoothScanController controller;

    /**
     * The controller is built here, during service construction, so its smsHandler binds to this
     * thread's looper.
     */
    public BluetoothServer() {
        controller = new BluetoothScanController(this);
    }

    @Override
    protected void handleMessage(Message msg) {
        controller.handleMessage(msg);
    }

    @Override
    protected int onServiceStarted(Intent intent, int flags, int startId) {
        return controller.onServiceStarted(intent, flags, startId);
    }

    @Override
    protected void onServiceDestory() {
        controller.onServiceDestroyed();
    }

}
