/*
 * Adapts the platform scan callback for Lollipop and later to one settable listener, forwarding
 * each scan result and each failure to it. Events that arrive while no listener is set are
 * dropped.
 */
package com.dordetia.jsoa.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanCallback extends ScanCallback {

    public interface ScanListener {
        void onScanFailed(int errorCode);
        void onScanResult(int callbackType, ScanResult result);
    }

    /**
     * Set by BluetoothScanController, which passes itself before any scan is started.
     */
    private ScanListener listener;

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (listener != null) {
            listener.onScanResult(callbackType, result);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        if (listener != null) {
            listener.onScanFailed(errorCode);
        }
    }

}
