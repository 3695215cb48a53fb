/*
 * Scans for BLE devices, connects to the selected ones through GattManager, turns their
 * notification data into outgoing SIP text messages, and passes prompts to Flytek when devices
 * whose names contain GGA or GGB connect, disconnect or change status. onServiceStarted must run
 * first: it creates the main handler, loads preferences, registers the four GattManager listeners
 * and starts a daemon Timer whose three tasks post codes to smsHandler, which sends the newest
 * reading, restarts scanning or checks device status. Readings pass from the GATT callback thread
 * to smsHandler through the static pendingSms under a class-level lock, and device state is kept
 * in JsoaGlobalVar.BluetoothGGAStatus and BluetoothGGBStatus.
 */
package com.dordetia.jsoa.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.bluetooth.GattManager.CharacteristicListener;
import com.dordetia.jsoa.bluetooth.GattManager.ConnectListener;
import com.dordetia.jsoa.bluetooth.GattManager.DisconnectListener;
import com.dordetia.jsoa.bluetooth.GattManager.ServicesListener;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BluetoothScanController implements BleScanCallback.ScanListener {

    private BluetoothAdapter adapter;
    private  BluetoothServer server;
    /**
     * Last value parsed from a P field of device JSON, shared by all instances; it stays 0 until a
     * reading arrives and keeps its old value when parsing fails.
     */
    public static double latestPressure = 0;
    // 设备连接后语音提示
    private ConnectListener connectListener = new ConnectListener() {
        // Passes a preference text to Flytek.speak only on a first connection, while the device's
        // status field is still null, and stays silent if the other device has reported "1"; it
        // then sets the field to the empty string, which marks the device as connected with no
        // status yet. Names matching neither pattern, including devices with no name, change
        // nothing.
        @Override
        public void onConnect(BluetoothGatt gatt) {
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
            	String deviceName = device.getName() == null ? "" : device.getName();
                DordetiaLog.d("Bluetooth", "onConnect, device.name:" + deviceName + ",GGAStatus:" + JsoaGlobalVar.BluetoothGGAStatus + ",GGAStatus:" + JsoaGlobalVar.BluetoothGGBStatus);
                if (deviceName.contains("GGA")) {
                    if (JsoaGlobalVar.BluetoothGGAStatus == null && !"1".equals(JsoaGlobalVar.BluetoothGGBStatus)) {
                        Flytek.speak(preferences.getString("bluetooth_hook_gga_connected", ""));
                    }
                    JsoaGlobalVar.BluetoothGGAStatus = "";
                } else if (deviceName.contains("GGB")) {
                    if (JsoaGlobalVar.BluetoothGGBStatus == null && !"1".equals(JsoaGlobalVar.BluetoothGGAStatus)) {
                        Flytek.speak(preferences.getString("bluetooth_hook_ggb_connected", ""));
                    }
                    JsoaGlobalVar.BluetoothGGBStatus = "";
                }
            }
        }
    };

    /**
     * Mirror of the connect listener: it speaks only when the status field was non-null, meaning
     * the device had connected, and the other device is not at "1". It then resets the field to
     * null, so the next connect counts as a first connection again. GattManager calls it before
     * closing the gatt.
     */
    private DisconnectListener disconnectListener = new DisconnectListener() {
        @Override
        public void onDisconnect(BluetoothGatt gatt) {
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
            	String deviceName = device.getName() == null ? "" : device.getName();
                DordetiaLog.d("Bluetooth", "onDisconnect, device.name:" + deviceName + ",GGAStatus:" + JsoaGlobalVar.BluetoothGGAStatus + ",GGBStatus:" + JsoaGlobalVar.BluetoothGGBStatus);
                if (deviceName.contains("GGA")) {
                    if (JsoaGlobalVar.BluetoothGGAStatus != null && !"1".equals(JsoaGlobalVar.BluetoothGGBStatus)) {
                        Flytek.speak(preferences.getString("bluetooth_hook_gga_disconnected", ""));
                    }
                    JsoaGlobalVar.BluetoothGGAStatus = null;
                } else if (deviceName.contains("GGB")) {
                    if (JsoaGlobalVar.BluetoothGGBStatus != null && !"1".equals(JsoaGlobalVar.BluetoothGGAStatus)) {
                        Flytek.speak(preferences.getString("bluetooth_hook_ggb_disconnected", ""));
                    }
                    JsoaGlobalVar.BluetoothGGBStatus = null;
                }
            }
        }
    };


    // 服务发现后配置特征值
    private ServicesListener servicesListener = new ServicesListener() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt) {
            // GattManager calls this only after a discovery that succeeded.
            setupCharacteristics(gatt);
        }
    };

    // 蓝牙设备返回数据缓存，并在读取到完整数据后情况缓存
    private CharacteristicListener characteristicListener = new CharacteristicListener() {
        // One buffer collects notification chunks from every connected device until a chunk
        // containing '}' arrives. A put past the 64-byte capacity throws BufferOverflowException,
        // and the catch below then clears the buffer, dropping that message.
        ByteBuffer buffer = ByteBuffer.allocate(64);

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Only logs the value of a successful read as text; the value is not used further.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DordetiaLog.e("Bluetooth", "onCharRead " + gatt.getDevice().getName()
                        + " read " + characteristic.getUuid().toString() + " -> " + new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Each chunk is decoded with the platform default charset for the end-of-message and
            // ID checks, while the raw bytes go into the shared buffer.
            byte[] array = characteristic.getValue();
            String str = new String(array);
            String deviceName = gatt.getDevice().getName();

            try {
                buffer.put(array);
                // A chunk containing '}' ends a JSON message: the buffer is parsed, the P field is
                // adjusted and the result is stored as the pending message.
                if (str.contains("}")) {
                    String json = new String(buffer.array());
                    JSONObject jsonObject = new JSONObject(json);
                    // SIP端 气压获取
                    if(jsonObject.has("P")) {
                        String str1 = jsonObject.getString("P");
                        if(!"".equals(str1)&&str1!=null){
                            try {
                                latestPressure = Double.parseDouble(str1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String key = "basePressure";
                        if(0!=preferences.getFloat(key, 0)){
                            double dou = latestPressure-preferences.getFloat(key, 0)  ;
                            // Differences just below zero snap to 0.0: with basePressure 1013.25
                            // and a reading of 1013.245, dou is about -0.005 and becomes 0.0,
                            // whereas -0.02 is kept.
                            if(dou>-0.01&&dou<0){
                                dou =0.0;
                            }
                            str1 = StringUtil.sub("0.0", dou);
                            jsonObject.put("P", str1);
                        }else{
                            jsonObject.remove("P");
                        }
                    }
                    // The message replaces any unsent one, so each send period carries at most the
                    // newest reading. Quotes are stripped after the prefix, so {"P":"0.1"} becomes
                    // {P:0.1}. The class-level lock pairs with the read-and-clear in smsHandler.
                    synchronized (BluetoothScanController.class) {
                        pendingSms = "$$5679" + jsonObject.toString().replace("\"", "");
                    }
                    // The buffer is cleared only after a complete message, so the next message
                    // starts at position 0.
                    buffer.clear();
                } else if ((str.contains("ID=GG"))) {
                    buffer.clear();
                    if (SipUtil.matchOfficePhone(BackResult.phone) != null) {
                        // For a chunk such as ID=GGA1,S=1, id is the text between the first '='
                        // and the first ',' (GGA1), and status is everything after the last '='
                        // (1). A chunk without ',' makes substring throw, and the catch below
                        // absorbs it.
                        String id = str.substring(str.indexOf("=") + 1, str.indexOf(","));
                        String status = str.substring(str.lastIndexOf("=") + 1);
                        DordetiaLog.d("Bluetooth", "onCharacteristicWrite, id:" + id + ",status:" + status + ",GGAStatus:" + JsoaGlobalVar.BluetoothGGAStatus + ",GGBStatus:" + JsoaGlobalVar.BluetoothGGBStatus);
                        if (id.contains("GGA")) {
                            // Speaks, through firstClearspeak, only on a change to "1" for this
                            // device while the other device is not at "1". The stored status is
                            // updated either way.
                            if ("1".equals(status) && !JsoaGlobalVar.BluetoothGGAStatus.equals(status) && !"1".equals(JsoaGlobalVar.BluetoothGGBStatus)) {
                                Flytek.firstClearspeak(preferences.getString("bluetooth_hook_gga_mounted", ""));
                            }
                            JsoaGlobalVar.BluetoothGGAStatus = status;
                        } else if (id.contains("GGB")) {
                            if ("1".equals(status) && !JsoaGlobalVar.BluetoothGGBStatus.equals(status) && !"1".equals(JsoaGlobalVar.BluetoothGGAStatus)) {
                                Flytek.firstClearspeak(preferences.getString("bluetooth_hook_ggb_mounted", ""));
                            }
                            JsoaGlobalVar.BluetoothGGBStatus = status;
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or buffer failure discards the partial message, so the next chunk
                // starts fresh.
                e.printStackTrace();
                buffer.clear();
                return;
            }
        }


    };

    // 等待发送的短信
    private static String pendingSms;

    /**
     * Created in onServiceStarted on the calling thread; it runs the scan timeout and the delayed
     * characteristic read.
     */
    private Handler handler;
    private GattManager gattManager;
    private BleScanCallback scanCallback;
    private List<ScanFilter> scanFilters;
    private ScanSettings scanSettings;
    /**
     * True from startScan until the next stop. setScanning reads it to stop a running scan before
     * starting again.
     */
    private boolean scanning;
    /**
     * Loaded in onServiceStarted; the listeners and smsHandler read it, so they must not run
     * before that.
     */
    private SharedPreferences preferences;

    /**
     * Built with the no-argument constructor during construction, so it handles messages on the
     * looper of the thread that creates the controller. The Timer tasks post here, so sending,
     * scan restarts and status checks all run on that thread rather than on the Timer thread.
     * Codes: 1 sends, 2 restarts the scan, 3 checks status.
     */
    private Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String sms;
                // Taking and clearing the value under the lock means each reading is sent once,
                // even when a newer one is stored meanwhile.
                synchronized (BluetoothScanController.class) {
                    sms = pendingSms;
                    pendingSms = null;
                }
                if (sms != null) {
                    String number;
                    // bluetoothConsoleNumber may hold several comma-separated numbers: "100, 200"
                    // sends the same text to 100 and to 200 after trimming. A single number is
                    // used as stored.
                    if(preferences.getString("bluetoothConsoleNumber", "").contains(",")){
                        String[] con = preferences.getString("bluetoothConsoleNumber", "").split(",");
                        //发短信
                        for(int i= 0;i<con.length;i++){
                            con[i] = con[i].trim();
                            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(con[i], "cmt/np", sms);//发送短信
                        }
                    }else{
                        number = preferences.getString("bluetoothConsoleNumber", "");
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(number, "cmt/np", sms);//发送短信
                    }
                }
            } else if (msg.what == 2) { // 定时重置扫描状态
                // A restart is skipped while a reading still waits to be sent. With the default
                // 10000 ms period and the 10 s scan timeout, scans run nearly back to back.
                if (pendingSms == null) {
                    setScanning(true);
                }
            } else if (msg.what == 3) {
                // Status checks run only when SipUtil.matchOfficePhone yields a value for
                // BackResult.phone, the same condition under which GG devices are selected and
                // status chunks are accepted.
                if (SipUtil.matchOfficePhone(BackResult.phone) != null) {
                    // 检查连接状态
                    if (gattManager != null) {
                        Map<String, BluetoothGatt> bluetoothGatts = gattManager.getConnectedGatts();
                        DordetiaLog.d("Bluetooth", "bluetoothGatts:" + bluetoothGatts.size() + ",GGAStatus:" + JsoaGlobalVar.BluetoothGGAStatus + ",GGBStatus:" + JsoaGlobalVar.BluetoothGGBStatus);
                        if (bluetoothGatts.size() > 0) {
                            // When both devices have reported "0" and at least one gatt is stored
                            // as connected, the combined prompt is spoken twice in a row.
                            if ("0".equals(JsoaGlobalVar.BluetoothGGAStatus) && "0".equals(JsoaGlobalVar.BluetoothGGBStatus)) {
                                Flytek.speak(preferences.getString("bluetooth_hook_ggab_dismounted", ""));
                                Flytek.speak(preferences.getString("bluetooth_hook_ggab_dismounted", ""));
                            }
                        }
                        if(!"1".equals(JsoaGlobalVar.BluetoothGGAStatus)&&!"1".equals(JsoaGlobalVar.BluetoothGGBStatus)){// 小盒子GGA只有有一个在线，就不报警
                            // Reached only when neither device is at "1". For each device, a
                            // non-null status gives its dismounted prompt; otherwise, if the other
                            // device is non-null, its disconnected prompt is used. An empty
                            // status, meaning connected with no report yet, counts as non-null.
                            // Example: GGA "0" and GGB null speak gga_dismounted and
                            // ggb_disconnected, and with both null nothing is said.
                            if (JsoaGlobalVar.BluetoothGGAStatus != null) {
                                Flytek.speak(preferences.getString("bluetooth_hook_gga_dismounted", ""));
                            } else if (JsoaGlobalVar.BluetoothGGBStatus != null) {
                                Flytek.speak(preferences.getString("bluetooth_hook_gga_disconnected", ""));
                            }
                            if (JsoaGlobalVar.BluetoothGGBStatus != null) {
                                Flytek.speak(preferences.getString("bluetooth_hook_ggb_dismounted", ""));
                            } else if (JsoaGlobalVar.BluetoothGGAStatus != null) {
                                Flytek.speak(preferences.getString("bluetooth_hook_ggb_disconnected", ""));
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Each task runs on the Timer thread and only posts its code to smsHandler; the three differ
     * only in msg.what.
     */
    class SmsSendTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            smsHandler.sendMessage(msg);
        }
    }

    class ScanRestartTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 2;
            smsHandler.sendMessage(msg);
        }
    }

    class StatusCheckTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 3;
            smsHandler.sendMessage(msg);
        }
    }

    /**
     * Daemon timer, so it does not keep the process alive. After the cancel in onServiceDestroyed
     * it throws on any new schedule, so onServiceStarted cannot run again on the same instance.
     */
    private Timer timer = new Timer(true);

    /**
     * Keeps the service for its application context; no Bluetooth work happens until
     * onServiceStarted.
     */
    public BluetoothScanController(BluetoothServer server){
        this.server = server;
    }

    public void handleMessage(Message msg) {
    }

    /**
     * Returns 0 when the device has no Bluetooth adapter, leaving scanning and timers unstarted;
     * otherwise returns 1 after everything is running. Missing BLE support and a failed
     * GattManager.initialize are only logged, and setup continues.
     */
    public int onServiceStarted(Intent intent, int flags, int startId) {
        handler = new Handler();
        preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!server.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DordetiaLog.e("Bluetooth", "ble_not_supported");
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) server.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (adapter == null) {
            DordetiaLog.e("Bluetooth", "error_bluetooth_not_supported");
            return 0;
        }
        // enable() only requests that the adapter turn on. Until it is on, getBluetoothLeScanner
        // returns null and startScan does nothing, so a later periodic restart picks scanning up.
        adapter.enable();  //简单暴力的打开蓝牙
        gattManager = new GattManager(server.getApplicationContext());
        if (!gattManager.initialize()) {
            DordetiaLog.e("Bluetooth", "Unable to initialize Bluetooth");
        }
        // Listeners are registered before the first scan, so no connection event is missed.
        gattManager.setConnectListener(connectListener);
        gattManager.setDisconnectListener(disconnectListener);
        gattManager.setServicesListener(servicesListener);
        gattManager.setCharacteristicListener(characteristicListener);

        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.LOLLIPOP)) {
            // The first filter leaves the name unset and so restricts nothing. A result is
            // reported when it matches any filter in the list, so every advertising device reaches
            // onScanResult, which does the real selection. The second filter matches only an empty
            // name.
            if (scanFilters == null) {
                scanFilters = new ArrayList<ScanFilter>();
                ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
                scanFilterBuilder.setDeviceName(null);
                scanFilters.add(scanFilterBuilder.build());

                scanFilterBuilder = new ScanFilter.Builder();
                scanFilterBuilder.setDeviceName("");
                scanFilters.add(scanFilterBuilder.build());
            }

            // Settings for BLE scans.
            if (scanSettings == null) {
                // Low-power mode reports every matching advertisement, and a zero report delay
                // delivers results one at a time instead of in batches.
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setReportDelay(0L);
                scanSettings = builder.build();
            }

            // One callback instance is kept because stopScan must pass the same object that
            // started the scan.
            if (scanCallback == null) {
                scanCallback = new BleScanCallback();
                scanCallback.setListener(this);
            }
        }

        // Starts the first 10 s scan, then schedules the three tasks with no initial delay.
        // Sending runs every bluetoothTimeSpace ms (default 5000), scan restarts every
        // bluetooth_hook_scan_timespace ms (default 10000), and status checks every 30 s. Both
        // preferences must hold plain integers, because parseInt throws NumberFormatException
        // otherwise.
        setScanning(true);

        // 每隔5秒发送一条短信
        timer.schedule(new SmsSendTask(), 0, Integer.parseInt(preferences.getString("bluetoothTimeSpace", "5000")));
        // 定时重新扫描连接
        timer.schedule(new ScanRestartTask(), 0, Integer.parseInt(preferences.getString("bluetooth_hook_scan_timespace", "10000")));
        // 每隔30秒检查一次状态
        timer.schedule(new StatusCheckTask(), 0, 1000 * 30);

        return 1;
    }

    // 修改扫描状态，start---true表示开始扫描 false--表示停止扫描
    private void setScanning(boolean start) {
        // Each start posts a timeout that clears scanning and stops the scan 10 s later. A scan
        // already running is stopped first, and the calling thread pauses 100 ms before the flag
        // is set and the new scan begins.
        if (start) {
            // 限制蓝牙等待时长10s
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            scanning = false;
                            stopScan();
                        }
                    },
                    10000);
            if (scanning) {
                stopScan();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            scanning = true;

            // do a new 10s connect mission
            startScan();
        } else {
            scanning = false;
            stopScan();
        }
    }

    private void startScan() {
        if (adapter == null) {
            return;
        }
        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.LOLLIPOP)) {
            // getBluetoothLeScanner returns null while the adapter is off, and the start is then
            // skipped.
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null && scanCallback != null) {
                bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
            }
        } else if (leScanCallback != null) {
            // Before Lollipop the adapter-level scan is used; it reports every device to
            // leScanCallback without filters.
            adapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Stops whichever scan API startScan used, passing the same callback object.
     */
    private void stopScan() {
        if (adapter == null) {
            return;
        }
        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.LOLLIPOP)) {
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null && scanCallback != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        } else if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Scan callback for releases before Lollipop, with the same device selection as onScanResult.
     * As a field initializer it is set during construction, before any scan can start.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getAddress().equals(preferences.getString("bluetoothDevicePAE", ""))) {
                gattManager.connect(device.getAddress());
            } else {
                String sipPhone = SipUtil.matchOfficePhone(BackResult.phone);
                if(sipPhone != null){
                    String deviceName = device.getName();
                    if(deviceName != null && deviceName.contains("GG") && deviceName.contains(sipPhone)){
                        gattManager.connect(device.getAddress());
                    }
                }
            }
        }
    };


    /**
     * Called for every advertisement, so the same device is offered repeatedly;
     * GattManager.connect reuses the stored gatt for an address it already holds.
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result != null) {
            BluetoothDevice device = result.getDevice();
            if (device != null) {
                // A device whose address equals the saved bluetoothDevicePAE preference is
                // connected directly. Any other device needs a name containing both "GG" and the
                // value SipUtil.matchOfficePhone returns for BackResult.phone; for example, value
                // 8001 selects a device named GGA8001.
                if (device.getAddress().equals(preferences.getString("bluetoothDevicePAE", ""))) {
                    gattManager.connect(device.getAddress());
                } else {
                    String sipPhone = SipUtil.matchOfficePhone(BackResult.phone);
                    if(sipPhone != null){
                        String deviceName = device.getName();
                        if(deviceName != null && deviceName.contains("GG") && deviceName.contains(sipPhone)){
                            gattManager.connect(device.getAddress());
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs. The failed scan is not retried here, but the next ScanRestartTask starts a new
     * one. Known codes also get a description, while others are logged by number only.
     */
    @Override
    public void onScanFailed(int errorCode) {
        DordetiaLog.e("Bluetooth", "onScanFailed, errorCode:" + errorCode);
        // Will be one of ScanCallback.SCAN_FAILED_*.
        switch (errorCode) {
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                DordetiaLog.e("Bluetooth", "Fails to start scan as BLE scan with the same settings is already started by the app");
                break;
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                DordetiaLog.e("Bluetooth", "Fails to start scan as app cannot be registered.");
                break;
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                DordetiaLog.e("Bluetooth", "Fails to start power optimized scan as this feature is not supported");
                break;
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                DordetiaLog.e("Bluetooth", "Fails to start scan due an internal error");
                break;
        }

        DordetiaLog.e("Bluetooth", "onScanFailed, errorCode:" + errorCode);
    }

    /**
     * Walks every service and characteristic of the discovered gatt; only the characteristic with
     * the UUID below is set up.
     */
    private void setupCharacteristics(final BluetoothGatt gatt) {
        if (gatt != null) {
            List<BluetoothGattService> gattServices = gatt.getServices();
            if (gattServices != null) {
                // Loops through available GATT Services.
                for (BluetoothGattService gattService : gattServices) {

                    int type = gattService.getType();

                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();

                    // Loops through available Characteristics.
                    for (final BluetoothGattCharacteristic characteristic : gattCharacteristics) {

                        int permissions = characteristic.getPermissions();
                        int properties = characteristic.getProperties();

                        if (characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {

                            // Android's GATT client handles one operation at a time, so the read
                            // is delayed 500 ms on the main handler, leaving room for the write
                            // below. Enabling notification is a local setting and starts no
                            // operation.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gattManager.readCharacteristic(gatt, characteristic);
                                }
                            }, 500);
                            gattManager.setCharacteristicNotification(gatt, characteristic, true);
                            characteristic.setValue("send data->");
                            gattManager.writeCharacteristic(gatt, characteristic);
                        }

                        List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();
                        // Loops through available Descriptors.
                        for (BluetoothGattDescriptor descriptor : gattDescriptors) {
                            int permissions1 = descriptor.getPermissions();
                            byte[] value = descriptor.getValue();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops scanning, disconnects and closes every stored gatt, then cancels the timer. It also
     * runs after onServiceStarted returned 0, because the adapter and gattManager null checks skip
     * the Bluetooth steps.
     */
    public void onServiceDestroyed() {
        setScanning(false);
        if (gattManager != null) {
            // Disconnect comes before close, so each link is torn down before its gatt is released
            // and the map is cleared.
            gattManager.disconnect();
            gattManager.close();
        }

        timer.cancel();
    }
}
