/*
 * Manages Bluetooth for the app as one shared broadcast receiver: it opens the headset profile
 * proxy, routes call audio over SCO, connects a paired push-to-talk device over RFCOMM and turns
 * its frames into key broadcasts, and runs a periodic iBeacon scan. startReceiver registers for
 * SCO, adapter-connection and vendor headset broadcasts, then calls initAdapter, which requests
 * the headset proxy and looks for a paired PTT device. Connection progress lives in a synchronized
 * int state moved by ConnectThread, onSocketConnected and ConnectedThread. Beacon scanning runs as
 * BeaconScanTask on a private handler thread, which gathers results in beaconList and then sends
 * them as a SIP message or speaks a text, depending on the configured mode. If initAdapter has not
 * set the adapter, the task does nothing and does not reschedule.
 */
package com.dordetia.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dordetia.compat.ScoActionSelector;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.entity.STBeaconBaseBean;
import com.dordetia.entity.STBeaconDefaultBean;
import com.dordetia.entity.STBeaconMessageBean;
import com.dordetia.entity.STBeaconParamsBean;
import com.dordetia.entity.STBeaconRunCommandBean;
import com.dordetia.jsoa.bluetooth.BleScanCallback;
import com.dordetia.jsoa.bluetooth.BluetoothBeaconScanner;
import com.dordetia.jsoa.bluetooth.IBeaconData;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton receiver that also acts as the listener for API 21+ LE scan results. Its state is
 * shared by the main thread (broadcasts), the handler thread (beacon task) and the socket threads.
 */
@TargetApi(11)
public class BluetoothManager extends BroadcastReceiver implements BleScanCallback.ScanListener {

    /**
     * Also assigned inside the constructor, so it is non-null as soon as construction finishes,
     * even before getInstance returns.
     */
    private static BluetoothManager instance;
    /**
     * The first context passed to getInstance. It registers the receiver, sends the PTT broadcasts
     * and reads preferences for the life of the singleton.
     */
    private Context context;
    private AudioManager audioManager;
    private SharedPreferences prefs;

    /**
     * Static and volatile because BeaconScanTask compares itself against this field on the handler
     * thread to decide whether to repost. Nulling the field from another thread ends the chain.
     */
    private static volatile BeaconScanTask scanTask;
    /**
     * Static, but created in the constructor on a dedicated "BluetoothThread" looper. It runs the
     * beacon task, whose sleeps block that looper, and also the what == 3 connection toast, which
     * waits behind any running scan.
     */
    private static Handler handler;

    /**
     * Passed to createRfcommSocketToServiceRecord by ConnectThread. SppReaderThread builds the
     * same UUID from an inline string.
     */
    private static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Written only through setState2 and read through getState. Both are synchronized on this
     * instance, and so are the methods that check it directly. Values used: 0 initial, 1 after
     * startThreads, 2 while connecting, 3 connected, 4 connect failed, 5 connected stream lost.
     */
    private int state;
    /**
     * The state code uses raw numbers rather than these public fields. RECONNECTING equals
     * CONNECTING (2) and STARTING equals LISTENING (1); 0 and 4 have no named field.
     */
    public int STATE_LISTENING = 1;
    public int STATE_CONNECTING = 2;
    public int STATE_FAILED = 5;
    public int STATE_RECONNECTING = STATE_CONNECTING;
    public int STATE_CONNECTED = 3;
    public int STATE_STARTING = STATE_LISTENING;

    /**
     * Eight-byte frames compared by matchesFrame. The ptt pair is checked by SppReaderThread and
     * the spp pair by ConnectedThread. A down/up match sends the matching key broadcast.
     */
    static byte[] pttDownFrame = new byte[] { 0x4d, 0x5f, 0x50, 0x54, 0x54, 0x5f, 0x44, 0x4e };
    static byte[] pttUpFrame = new byte[] { 0x4d, 0x5f, 0x50, 0x54, 0x54, 0x5f, 0x55, 0x50 };
    static byte[] sppDownFrame = new byte[] { 0x41, 0x54, 0x2b, 0x50, 0x54, 0x54, 0x3d, 0x50 };
    static byte[] sppUpFrame = new byte[] { 0x41, 0x54, 0x2b, 0x50, 0x54, 0x54, 0x3d, 0x52 };
    /**
     * True while an SppReaderThread is starting or running. connectSppDevice returns early when it
     * is set, so at most one reader is started through that path.
     */
    private static volatile boolean readerRunning = false;

    // ibeacon start
    private List<BluetoothBeaconScanner.BeaconInfo> beaconList;
    /**
     * Scan callback for devices below API 21. Every advertisement goes to the beacon parser, which
     * is given beaconList to fill. Results may arrive on a binder thread, which is why beaconList
     * is a CopyOnWriteArrayList.
     */
    private BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BluetoothBeaconScanner.getInstance().parseDevice(device, rssi,
                    scanRecord, beaconList);
        }
    };
    /**
     * Built once, lazily, by startIBeaconScan on API 21+, and reused by every later startLeScan
     * call.
     */
    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;
    /**
     * Created on the first startIBeaconScan on API 21+ with this class as its listener, so results
     * reach onScanResult. stopLeScan passes the same object to stop the scan.
     */
    private BleScanCallback leScanCallback;

    /**
     * Maps the first argument of speakByTime to the wall-clock millisecond time of its last spoken
     * text. Recreated empty on each enabled startIBeaconScan.
     */
    private Map<String, Long> speakTimeMap;
    // ibeacon end

    private BluetoothManager(Context context) {
        this.context = context;
        // Read for the beacon settings (enable flag, scan, send and speak periods, mode, SIP
        // target, cached beacon messages).
        this.prefs = context.getSharedPreferences("com.dordetia.jsoa_preferences",
                Context.MODE_PRIVATE);
        this.audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
        // Set here as well as in getInstance. Only getInstance should call this constructor, under
        // its class lock.
        instance = this;
        // Starts at 0, so the first connectDevice call goes through startThreads before
        // connecting.
        state = 0;

        // This thread is started and never quit in the shown code, so its looper lives as long as
        // the process.
        HandlerThread handlerThread = new HandlerThread("BluetoothThread");
        handlerThread.start();
        // Only what == 3 is handled. onSocketConnected sends it with the BluetoothDevice as obj,
        // and the device name is shown in a short toast. Other codes are ignored.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 3:
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        // Toast.makeText is called on the background looper this handler owns.
                        Toast.makeText(BluetoothManager.this.context,
                                device.getName() + "连接成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Filled by initAdapter, or lazily by routeBluetoothAudio and isHeadsetConnected. It stays
     * null on devices without Bluetooth, and every user checks for null first.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The headset profile proxy delivered asynchronously to onServiceConnected. It is null until
     * then and after onServiceDisconnected.
     */
    private BluetoothHeadset headset;
    /**
     * Set by isHeadsetConnected to the first headset in STATE_CONNECTED. isScoAudioConnected
     * queries this device, so isHeadsetConnected has to run first.
     */
    private BluetoothDevice connectedDevice;
    private BluetoothProfile.ServiceListener profileListener;
    /**
     * True from onServiceConnected until the proxy disconnects or stopBluetooth runs. onReceive
     * uses it to choose between connecting the SPP device and running initAdapter again.
     */
    private boolean headsetReady = false;
    /**
     * Set only by the SCO audio-state broadcast in onReceive. routeBluetoothAudio and stopSco poll
     * it.
     */
    private boolean scoConnected;

    /**
     * Double-checked lazy singleton. The context argument is used only by the call that creates
     * the instance; later arguments are ignored.
     */
    public static BluetoothManager getInstance(Context context) {
        if (BluetoothManager.instance == null) {
            synchronized (BluetoothManager.class) {
                if (BluetoothManager.instance == null) {
                    BluetoothManager.instance = new BluetoothManager(
                            context);
                }
            }
        }

        return BluetoothManager.instance;
    }

    public void startReceiver() {
        // The filter takes the vendor headset category plus three actions. An incoming intent that
        // carries that category still matches because the filter lists it.
        IntentFilter filter = new IntentFilter();
        filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
        filter.addAction(ScoActionSelector.getScoAction());
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        // Registered without a handler, so onReceive runs on the main thread. stopSco and
        // routeBluetoothAudio depend on this, because scoConnected changes only there.
        this.context.registerReceiver(this, filter);
        DordetiaLog.i("BluetoothManager", "Bluetooth receiver started");

        // Runs after registration, so an adapter connection change that arrives during setup still
        // reaches onReceive.
        this.initAdapter();
    }

    /**
     * Does nothing but log when there is no adapter or it is disabled. Otherwise it requests a
     * fresh headset proxy and then tries the paired SPP devices.
     */
    private void initAdapter() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            // A non-null listener means an earlier proxy request was made. That proxy is closed
            // before a new listener replaces it, so only one is held.
            if (this.profileListener != null) {
                DordetiaLog.w("BluetoothManager", "Bluetooth headset profile was already opened, let's close it");
                this.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
                        headset);
            }
            this.profileListener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile,
                                               BluetoothProfile proxy) {
                    // The listener is registered only for HEADSET, but the check keeps other
                    // profile callbacks from being cast to BluetoothHeadset.
                    if (profile == BluetoothProfile.HEADSET) {
                        DordetiaLog.i("BluetoothManager", "Bluetooth headset connected");
                        BluetoothManager.this.headset = (BluetoothHeadset) proxy;
                        BluetoothManager.this.headsetReady = true;
                        // The route can only be recomputed once the proxy exists, so the update is
                        // scheduled here rather than in initAdapter.
                        PhoneAudioManager.scheduleRouteUpdate();
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        BluetoothManager.this.headset = null;
                        BluetoothManager.this.headsetReady = false;
                        DordetiaLog.i("BluetoothManager", "Bluetooth headset disconnected");
                        // Losing the proxy releases the phone audio state, the same step
                        // stopBluetooth ends with.
                        PhoneAudioManager.getInstance(context).release();
                    }
                }
            };

            // getProfileProxy only starts the binding and returns false if it cannot. The listener
            // fires later, so headset is still null when this method returns.
            if (!this.bluetoothAdapter.getProfileProxy(this.context, this.profileListener, BluetoothProfile.HEADSET)) {
                DordetiaLog.e("BluetoothManager", "Bluetooth getProfileProxy failed !");
            }

            // Runs whatever the proxy result, because the PTT link uses RFCOMM and not the headset
            // profile.
            this.connectSppDevice();

            DordetiaLog.i("BluetoothManager", "Bluetooth init OK !");
        } else {
            DordetiaLog.w("BluetoothManager", "Bluetooth interface disabled on device");
        }
    }

    /**
     * ibeacon start
     */
    public void startIBeaconScan() {
        // Nothing is scheduled unless the "isIBeaconScan" preference is true. In that case the
        // beacon list and speak-time map are also left as they were.
        boolean isIBeaconScan = prefs.getBoolean("isIBeaconScan", false);
        if (isIBeaconScan) {
            // A fresh thread-safe list on each enabled call. Scan callbacks add to it while
            // BeaconScanTask reads and clears it on the handler thread.
            beaconList = new CopyOnWriteArrayList<BluetoothBeaconScanner.BeaconInfo>();
            speakTimeMap = new ConcurrentHashMap<>();
            String scanPeriodStr = prefs.getString("iBeaconScanPeriod", "1");
            // The stored values are whole seconds turned into milliseconds; the defaults "1" and
            // "3" give 1000 and 3000 ms. A non-numeric value throws NumberFormatException out of
            // this method before anything is scheduled.
            int scanPeriod = Integer.parseInt(scanPeriodStr) * 1000;
            String sendPeriodStr = prefs.getString("iBeaconSendPeriod", "3");
            int sendPeriod = Integer.parseInt(sendPeriodStr) * 1000;
            // 服务器：短信通知  对讲机：语音播报 配置：语音提示
            String beaconMode = prefs.getString("beacon_mode", "server");
            // On API 21+ the BluetoothLeScanner path with filters, settings and leScanCallback is
            // prepared. Older versions use leCallback through the adapter's legacy scan methods.
            if (Version.sdkAboveOrEqual(21)) {
                if (scanFilters == null) {
                    scanFilters = new ArrayList<>();
                    ScanFilter scanFilter = new ScanFilter.Builder().setDeviceName(null).build();
                    scanFilters.add(scanFilter);
                    ScanFilter scanFilter1 = new ScanFilter.Builder().setDeviceName("").build();
                    scanFilters.add(scanFilter1);
                }
                if (scanSettings == null) {
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
                    builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                    // Zero report delay delivers each match at once through onScanResult instead
                    // of in batches.
                    builder.setReportDelay(0);
                    scanSettings = builder.build();
                }
                if (leScanCallback == null) {
                    leScanCallback = new BleScanCallback();
                    leScanCallback.setListener(this);
                }
            }
            // An existing task is reused, so periods and mode read here are applied only when no
            // task exists yet.
            if (scanTask == null) {
                scanTask = new BeaconScanTask(scanPeriod, sendPeriod, beaconMode);
            }
            // Starts the first cycle 100 ms later on the handler thread. Each later cycle is
            // reposted by the task itself.
            handler.postDelayed(scanTask, 100);
        }
    }

    /**
     * Stops the LE scan first, then removes the task and nulls scanTask, so a cycle that is
     * already running does not repost when it ends.
     */
    public void stopIBeaconScan() {
        stopLeScan();
        if (handler != null) {
            if (scanTask != null) {
                handler.removeCallbacks(scanTask);
                scanTask = null;
            }
            // Clears every pending message on the shared handler, including a queued connection
            // toast.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (result != null && result.getScanRecord() != null) {
            BluetoothBeaconScanner.getInstance().parseDevice(result.getDevice(), result.getRssi(),
                    result.getScanRecord().getBytes(), beaconList);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        DordetiaLog.e("BluetoothManager", "onScanFailed, errorCode:" + errorCode);
    }

    /**
     * 按照时间间隔来播报语音
     */
    private void speakByTime(String beaconId, String minor, String sentence) {
        long currentTime = System.currentTimeMillis();
        DordetiaLog.d("BluetoothManager", "speakByTime, beaconId:" + beaconId + ",message:" + sentence);
        // The map exists only after an enabled startIBeaconScan. Before that nothing is spoken.
        if (speakTimeMap != null) {
            Long speakTime = speakTimeMap.get(beaconId);
            if (speakTime != null && speakTime > 0) {
                int iBeaconSpeakPeriod = 1000;
                try {
                    // "iBeaconSpeakPeriod" is in seconds. A value that does not parse leaves the
                    // 1000 ms default in place.
                    iBeaconSpeakPeriod = Integer.parseInt(prefs.getString("iBeaconSpeakPeriod", "1")) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentTime - speakTime > iBeaconSpeakPeriod) {
                    speakTimeMap.put(beaconId, System.currentTimeMillis());
                    DordetiaLog.d("BluetoothManager", "当前时间 - 播报时间 > 播放间隔 = 更新并播放, currentTime:" + currentTime + ",speakTime:" + speakTime);
                    Flytek.firstClearspeak(sentence);
                } else {
                    DordetiaLog.d("BluetoothManager", "当前时间 - 播报时间 < 播放间隔 = 不做播放, currentTime:" + currentTime + ",speakTime:" + speakTime);
                }
            } else {
                speakTimeMap.put(beaconId, currentTime);
                DordetiaLog.d("BluetoothManager", "没获取到beacon播放时间, 记录并播放, currentTime:" + currentTime + ",speakTime:" + speakTime);
                Flytek.firstClearspeak(sentence);
            }
        } else {
            DordetiaLog.d("BluetoothManager", "mSpeakTimeMap == null");
        }
    }

    /**
     * 从配置中查找符合信标的相关语音
     * @param major
     * @param minor
     */
    private String findBeaconMessage(String major, String minor) {
        String message = "";
        try {
            // Both global lists must be set before matching. If either is null, the whole cached
            // JSON is parsed again, and an empty or unparsable cache ends the lookup with "".
            if (JsoaGlobalVar.stBeaconMessageBeanList == null || JsoaGlobalVar.stBeaconDefaultBeanList == null) {
                String messageJson = prefs.getString("stBeaconAllMessage", "");
                if ("".equals(messageJson)) {
                    return "";
                } else {
                    boolean isSuccess = parseBeaconMessages(messageJson);
                    if (!isSuccess) {
                        return "";
                    }
                }
            }
            // The refresh runs in the background. This lookup still uses whatever lists are
            // already loaded.
            if (!JsoaGlobalVar.isUpdateBeaconCompleted) {
                boolean networkConnected = CommonUtil.isNetWorkConnected();
                if (networkConnected) {
                    // 如果有网络就更新
                    CommonUtil.startGetBeaconMessageService(context);
                }
            }
            // The key is plain string concatenation, for example major "10" and minor "3" give
            // "103". Entries are matched against it exactly.
            String beaconId = major + minor;
            // message
            List<STBeaconMessageBean> stBeaconMessageBeanList = JsoaGlobalVar.stBeaconMessageBeanList;
            if (stBeaconMessageBeanList != null) {
                for (STBeaconMessageBean stBeaconMessageBean : stBeaconMessageBeanList) {
                    // 匹配 beaconId
                    String messageBeaconId = stBeaconMessageBean.getBeaconmess7beaconid();
                    if (beaconId.equals(messageBeaconId)) {
                        String starttime = stBeaconMessageBean.getStarttime();
                        String endtime = stBeaconMessageBean.getEndtime();
                        // The valid-until day gets "-23:59" appended and is parsed with a
                        // dash-separated pattern, so an entry stays valid through the last minute
                        // of that day.
                        String messageval = stBeaconMessageBean.getBeaconmess7messageval() + "-23:59";
                        long startTime = TimeUtils.parseTimestamp(starttime, "yyyy-MM-dd HH:mm");
                        DordetiaLog.d("BluetoothManager", "message startTime:" + startTime);
                        long endTime = TimeUtils.parseTimestamp(endtime, "yyyy-MM-dd HH:mm");
                        DordetiaLog.d("BluetoothManager", "message endTime:" + endTime);
                        long validTime = TimeUtils.parseTimestamp(messageval, "yyyy-MM-dd-HH:mm");
                        DordetiaLog.d("BluetoothManager", "message validTime:" + validTime);
                        long currentTime = System.currentTimeMillis();
                        DordetiaLog.d("BluetoothManager", "message currentTime:" + currentTime);
                        // The first matching entry found past its valid-until time ends the whole
                        // lookup with "". Later entries and the defaults are not consulted.
                        if (currentTime > validTime) {
                            DordetiaLog.d("BluetoothManager", "message currentTime > validTime 超过有效期");
                            return "";
                        }
                        // Both bounds are strict. If several entries match inside their windows,
                        // the last one in list order sets the message.
                        if (startTime < currentTime && currentTime < endTime) {
                            message = stBeaconMessageBean.getBeaconmess7messagecon();
                        }
                    }
                }
            }

            // Defaults are consulted only when no timed message applied. The first default with a
            // matching key is used.
            if (message == null || "".equals(message)) {
                // default_msg
                List<STBeaconDefaultBean> stBeaconDefaultBeanList = JsoaGlobalVar.stBeaconDefaultBeanList;
                if (stBeaconDefaultBeanList != null) {
                    for (STBeaconDefaultBean stbeaconDefaultBean : stBeaconDefaultBeanList) {
                        // 匹配 beaconId
                        String defaultBeaconId = stbeaconDefaultBean.getBeacondefa7beaconid();
                        if (beaconId.equals(defaultBeaconId)) {
                            String messageval = stbeaconDefaultBean.getBeacondefa7messageval() + "-23:59";
                            long validTime = TimeUtils.parseTimestamp(messageval, "yyyy-MM-dd-HH:mm");
                            DordetiaLog.d("BluetoothManager", "default validTime:" + validTime);
                            long currentTime = System.currentTimeMillis();
                            DordetiaLog.d("BluetoothManager", "default currentTime:" + currentTime);
                            if (currentTime > validTime) {
                                DordetiaLog.d("BluetoothManager", "default currentTime > validTime 超过有效期");
                                return "";
                            }

                            // 有效期内显示
                            message = stbeaconDefaultBean.getBeacondefa7messagecon();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Parses the cached JSON with Gson into the nested command, params and lists structure. On
     * success it stores the first params entry's message and default lists in the globals and
     * returns true. A non-success body or empty lists return false. A malformed string makes Gson
     * throw, which findBeaconMessage catches.
     */
    private boolean parseBeaconMessages(String messageJson) {

        STBeaconBaseBean<ArrayList<STBeaconRunCommandBean<ArrayList<STBeaconParamsBean<ArrayList<STBeaconMessageBean>, ArrayList<STBeaconDefaultBean>>>>>> baseBean = new Gson().fromJson(messageJson,
                new TypeToken<STBeaconBaseBean<ArrayList<STBeaconRunCommandBean<ArrayList<STBeaconParamsBean<ArrayList<STBeaconMessageBean>, ArrayList<STBeaconDefaultBean>>>>>>>() {
                }.getType());
        if (baseBean != null && baseBean.isSuccess()) {
            DordetiaLog.d("BluetoothManager", "getBeaconMessages 本地数据解析成功!");

            ArrayList<STBeaconRunCommandBean<ArrayList<STBeaconParamsBean<ArrayList<STBeaconMessageBean>, ArrayList<STBeaconDefaultBean>>>>> _runCommand = baseBean.get_runCommand();
            if (_runCommand.size() > 0) {
                ArrayList<STBeaconParamsBean<ArrayList<STBeaconMessageBean>, ArrayList<STBeaconDefaultBean>>> params = _runCommand.get(0).getParams();
                if (params.size() > 0) {
                    ArrayList<STBeaconMessageBean> message = params.get(0).getMessage();
                    JsoaGlobalVar.stBeaconMessageBeanList = message;

                    ArrayList<STBeaconDefaultBean> default_msg = params.get(0).getDefault_msg();
                    JsoaGlobalVar.stBeaconDefaultBeanList = default_msg;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets requestBeaconMessage hand text back from the HTTP callback. BeaconScanTask supplies an
     * implementation that goes through speakByTime.
     */
    private interface SpeakCallback {
        void speak(String major, String minor, String sentence);
    }

    /**
     * Posts the SIP account, major, minor and "ct" as form parameters over HTTPS to the business
     * server. A failed request falls back to the local lookup. A successful response speaks the
     * server text only when it parses, reports success and carries a message.
     */
    private void requestBeaconMessage(String businessServer, final int major, final int minor, final SpeakCallback speakCallback) {
        String url = "https://" + businessServer + "/rest/beaconmess/rusermsg.json";
        Map<String, String> params = new HashMap<>();
        params.put("sipAccount", BackResult.phone);
        params.put("major", major + "");
        params.put("minor", minor + "");
        params.put("ct", "public_json");
        OkHttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Exception e) {
                DordetiaLog.d("BluetoothManager", "getBeaconMessages 在线获取失败, major:" + major + ",minor:" + minor, e);
                // With no reachable server, the locally cached messages provide the text, so an
                // expired or unknown beacon passes "" to the callback.
                String message = findBeaconMessage(major+"", minor+"");
                speakCallback.speak(major + "", minor + "", message);
            }

            @Override
            public void onResponse(Object response) {
                parseResponse((String)response);
            }

            public void parseResponse(String response) {
                DordetiaLog.d("BluetoothManager", "getBeaconMessages response:" + response);
                // Both an empty body and null are skipped. Because the empty-string check is
                // written as "".equals(response), a null response does not throw before the null
                // check.
                if (!"".equals(response) && response != null) {
                    try {
                        // Here the params type is raw, so the message field is read as a plain
                        // Object and turned into text with toString.
                        STBeaconBaseBean<ArrayList<STBeaconRunCommandBean<ArrayList<STBeaconParamsBean>>>> messageBean = new Gson().fromJson(response,
                                new TypeToken<STBeaconBaseBean<ArrayList<STBeaconRunCommandBean<ArrayList<STBeaconParamsBean>>>>>() {
                                }.getType());
                        if (messageBean != null && messageBean.isSuccess()) {
                            ArrayList<STBeaconRunCommandBean<ArrayList<STBeaconParamsBean>>> _runCommand = messageBean.get_runCommand();
                            if (_runCommand.size() > 0) {
                                ArrayList<STBeaconParamsBean> params = _runCommand.get(0).getParams();
                                if (params.size() > 0) {
                                    Object messageObject = params.get(0).getMessage();
                                    String sentence = messageObject.toString();
                                    // A sentence that contains the message record's field name is
                                    // dropped, which keeps structured data rather than plain text
                                    // from being spoken.
                                    if (sentence != null && !sentence.contains("beaconmess7beaconid")) {
                                        speakCallback.speak(major + "", minor + "", sentence);
                                    } else {
                                        DordetiaLog.d("BluetoothManager", "过滤掉错误消息");
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stops whichever scan API startLeScan used on this SDK level. Without an adapter, or on API
     * 21+ without a scanner or callback, it returns quietly.
     */
    private void stopLeScan() {
        if (bluetoothAdapter != null) {
            if (Version.sdkAboveOrEqual(21)) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null && leScanCallback != null) {
                    scanner.stopScan(leScanCallback);
                }
            } else {
                if (leCallback != null) {
                    bluetoothAdapter.stopLeScan(leCallback);
                }
            }
        }
    }

    /**
     * On API 21+ it scans with the prepared filters and settings. Before scanFilters and
     * scanSettings are built, nulls are passed, which means an unfiltered scan with default
     * settings.
     */
    private void startLeScan() {
        if (bluetoothAdapter != null) {
            if (Version.sdkAboveOrEqual(21)) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null && leScanCallback != null) {
                    scanner.startScan(scanFilters, scanSettings, leScanCallback);
                }
            } else {
                if (leCallback != null) {
                    bluetoothAdapter.startLeScan(leCallback);
                }
            }
        }
    }
    // ibeacon end

    private void connectSppDevice() {
        if (readerRunning) {
            DordetiaLog.i("BluetoothManager", "connectDatangSPP: PTT_reader_run is true!!");
            return;
        }

        Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter
                .getBondedDevices();
        DordetiaLog.i("BluetoothManager", "connectDatangSPP");
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                DordetiaLog.i("BluetoothManager",
                        device.getName() + ":::" + device.getAddress());
                String name = device.getName();
                if (name == null) {
                    continue;
                }
                if (name.startsWith("PTT")) {
                    connectDevice(device);
                    break;
                } else if (name.startsWith("DATANG DT")) {
                    // Set before the thread starts, so a second call that arrives before run()
                    // begins already sees the reader as running.
                    readerRunning = true;
                    new SppReaderThread(device).start();
                    break;
                }
            }
        }
    }

    /**
     * Tries to move audio onto SCO and blocks the caller for up to five 200 ms retries, about one
     * second. It returns true only when the proxy reports audio on the connected headset and the
     * SCO broadcast has set scoConnected. onReceive runs on the main thread, so a main-thread
     * caller cannot see that flag change while it waits.
     */
    public boolean routeBluetoothAudio() {
        boolean success =false;
        int max_loop_wait=5;
        if (bluetoothAdapter==null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // SCO must be usable outside calls. Without an adapter, when it is disabled, or when SCO
        // is unavailable, it returns false without touching audio.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || !audioManager.isBluetoothScoAvailableOffCall()) {
            DordetiaLog.e("BluetoothManager", "Bluetooth route outer return false");
            return success;

        }

        // isHeadsetConnected also refreshes connectedDevice, which isScoAudioConnected needs, so
        // it must come before the SCO checks.
        if (this.isHeadsetConnected()) {
            if (audioManager != null && !audioManager.isBluetoothScoOn()) {
                DordetiaLog.e("BluetoothManager", "Bluetooth sco off, let's start it");
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
        }else{
            DordetiaLog.e("BluetoothManager", "Bluetooth route inner return false");
            return  success ;
        }

        success = isScoAudioConnected();
        DordetiaLog.e("BluetoothManager", "Bluetooth route  return OK true");

        int loopCount = 0;
        // Each retry asks for SCO again and then checks again. Example: success on the third check
        // gives loopCount 3, and the log reports three retries.
        while(!success && loopCount<max_loop_wait){
            loopCount++;
            try {
                Thread.sleep(200);
            }catch(InterruptedException e){
                //failed! some better handling is in order?
            }
            if (audioManager!=null){
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
            success = isScoAudioConnected();
        }
        if (success) {
            if (loopCount > 0){
                DordetiaLog.e("BluetoothManager", "Bluetooth route ok after "+loopCount+" retries");}
            else {
                DordetiaLog.e("BluetoothManager", "Bluetooth route ok");}

        }else
            DordetiaLog.e("BluetoothManager", "Bluetooth still not ok...");


        return success;
    }

    public boolean isScoAudioConnected() {
        // All three must hold: the proxy exists, the device found by isHeadsetConnected has audio,
        // and the SCO broadcast reported connected.
        return headset != null && headset.isAudioConnected(connectedDevice) && scoConnected;
    }

    /**
     * Returns true when the proxy lists a device in STATE_CONNECTED and records the first such
     * device as connectedDevice. It clears connectedDevice first, so a false result leaves it
     * null.
     */
    public boolean isHeadsetConnected() {
        // Lookup default bluetooth device
        if (bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || !audioManager.isBluetoothScoAvailableOffCall())
            return false;


        if (headset == null)
            return false;
        Boolean bluetoothAudio = false;
        connectedDevice = null;
        for (BluetoothDevice bluetoothDevice : headset.getConnectedDevices()) {
            if (headset.getConnectionState(bluetoothDevice) == BluetoothHeadset.STATE_CONNECTED) {
                connectedDevice=bluetoothDevice;
                bluetoothAudio = true;
                break;
            }
        }
        DordetiaLog.d("BluetoothManager", bluetoothAudio ? "Headset found, bluetooth audio route available" : "No headset found, bluetooth audio route unavailable");


        return bluetoothAudio;
    }


    /**
     * Acts only while the audio manager reports SCO on. Off the main thread it repeats the stop up
     * to 10 times, 200 ms apart (about 2 s), until the SCO broadcast clears scoConnected. That
     * broadcast arrives on the main thread, so on the main thread it does not wait.
     */
    public void stopSco() {
        if (audioManager != null && audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);




            int loopCount = 0;
            int max_waits = 10;
            // Looper.myLooper() is null on a thread without a looper, and that also differs from
            // the main looper, so plain worker threads take part in the wait.
            while (scoConnected && loopCount < max_waits && Looper.myLooper() != Looper.getMainLooper()) {

                loopCount++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    //failed! some better handling is in order?
                }

                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            DordetiaLog.w("BluetoothManager", "Bluetooth sco disconnected!");

        }
    }

    /**
     * Clears headsetReady first, so a later adapter CONNECTED broadcast goes through initAdapter.
     * The proxy is closed only when adapter, listener and proxy all exist. The listener is nulled
     * so that initAdapter does not try to close it again.
     */
    public void stopBluetooth() {
        DordetiaLog.w("BluetoothManager", "Stopping bluetooth...");
        this.headsetReady = false;
        stopSco();
        if (bluetoothAdapter != null && profileListener != null
                && headset != null) {
            this.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
                    headset);
            profileListener = null;
        }
        // The headset field itself is not cleared here. isHeadsetConnected picks a device again
        // the next time it runs.
        connectedDevice = null;

        DordetiaLog.w("BluetoothManager", "Bluetooth stopped!");
        PhoneAudioManager.getInstance(context).release();
    }

    /**
     * If stopBluetooth throws, the method returns with the receiver still registered. A failed
     * unregister, for example when it was never registered, is swallowed.
     */
    public void stopReceiver() {
        try {
            stopBluetooth();
        }catch(Exception e){
            e.printStackTrace();
            return;
        }

         try {
             context.unregisterReceiver(this);
             DordetiaLog.d("BluetoothManager", "Bluetooth receiver stopped");
        }catch (Exception e){

            return;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ScoActionSelector.getScoAction().equals(action)) {
            int type = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            if (type == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                DordetiaLog.d("BluetoothManager", "Bluetooth sco state => connected");
                // Route listeners are told about the change before scoConnected is updated, so a
                // listener that calls isScoAudioConnected at this moment still sees the old flag.
                PhoneAudioManager.getInstance(this.context).notifyListeners(AudioRouteListener.AudioRoute.BLUETOOTH);
                this.scoConnected = true;
            } else if (type == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                DordetiaLog.d("BluetoothManager", "Bluetooth sco state => disconnected");
                PhoneAudioManager.getInstance(this.context).notifyListeners(AudioRouteListener.AudioRoute.SPEAKER);
                this.scoConnected = false;
            } else {
                DordetiaLog.d("BluetoothManager", "Bluetooth sco state => " + type);
            }
        } else if ("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(action)) {
            // When a headset is un/plugged to phone
            int type = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                    BluetoothAdapter.STATE_DISCONNECTED);
            if (type == BluetoothAdapter.STATE_DISCONNECTED) {
                DordetiaLog.d("BluetoothManager", "Bluetooth state => disconnected");
                // A disconnect tears down SCO and the proxy, then sends audio back to the speaker
                // route.
                this.stopBluetooth();
                PhoneAudioManager.refreshSpeakerRoute();
            } else if (type == BluetoothAdapter.STATE_CONNECTED) {
                DordetiaLog.d("BluetoothManager", "Bluetooth state => connected");
                // With the proxy already up, only the PTT link is attempted again. Otherwise
                // initAdapter rebuilds the proxy, which also calls connectSppDevice.
                if (this.headsetReady) {

                    this.connectSppDevice();

                    DordetiaLog.e("BluetoothManager", "Bluetooth already started");
                } else {

                    this.initAdapter();
                }
            } else {
                DordetiaLog.d("BluetoothManager", "Bluetooth state => " + type);
            }
        } else if (intent.getAction().equals("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")) {

            String command = intent
                    .getExtras()
                    .getString(
                            BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
            Object[] arg = (Object[]) intent
                    .getExtras()
                    .get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
            // An event without arguments is ignored, since the first argument decides how it is
            // handled.
            if (arg == null || arg.length == 0) {

                return;
            }
            String value = arg[0].toString();
            if (value.equals("BUTTON")) {

                // Only a BUTTON event with at least three arguments is logged, with the second and
                // third read as Integer id and key code. Nothing else is done with it.
                if (arg.length >= 3) {
                    Integer id = (Integer) arg[1];
                    Integer keyCode = (Integer) arg[2];
                    DordetiaLog.d("BluetoothManager", "Bluetooth event: " + command + " : " + value
                            + ", id = " + id + " (" + keyCode + ")");

                }
            }


        }
    }

    /**
     * Returns true only when all eight leading bytes equal the expected frame. It stops at the
     * first difference, so a mismatch at index 0 returns false at once. Both arrays must have at
     * least eight bytes; bytes after the eighth are ignored.
     */
    static boolean matchesFrame(byte[] buffer, byte[] expected) {
        boolean match = false;
        for (int i = 0; i < 8; i++)
            if (expected[i] != buffer[i]) {
                match = false;
                break;
            } else {
                match = true;
            }
        return match;
    }

    public synchronized int getState() {
        return this.state;
    }

    private synchronized void setState2(int state) {
        DordetiaLog.d("BluetoothManager", "setState() " + this.state + " -> " + state);
        this.state = state;
    }

    /**
     * Cancels any connecting or connected socket thread and moves state to 1. The accept thread is
     * left as it is.
     */
    private synchronized void startThreads() {

        DordetiaLog.d("BluetoothManager", "in start");
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        setState2(1);
    }

    /**
     * Entry point for a "PTT" device. From state 0 it first runs startThreads, so the state leaves
     * 0; then it always starts a new connection.
     */
    private void connectDevice(BluetoothDevice device) {
        if (this == null || device == null) {
            return;
        }
        if (getState() == 0) {
            DordetiaLog.d("BluetoothManager", "bluetooth:  SPPService  to start");
            startThreads();
        }
        DordetiaLog.d("BluetoothManager", "bluetooth:  SPPService to connect");
        connectToDevice(device);
    }

    /**
     * Closes a connect attempt that is in progress (state 2) and any connected stream, then starts
     * a new ConnectThread and sets state 2. It is synchronized, so it cannot interleave with the
     * connect thread's own clearing of connectThread.
     */
    private synchronized void connectToDevice(BluetoothDevice device) {
        DordetiaLog.d("BluetoothManager", "connect device " + device.getAddress());

        if (this.state == 2 && connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        this.connectThread = new ConnectThread(device);
        this.connectThread.start();
        setState2(2);
    }

    /**
     * Called from ConnectThread after a successful connect, and from AcceptThread after an accept.
     * It cancels every other socket thread, posts the what == 3 toast to the handler, starts a
     * ConnectedThread for the socket and sets state 3.
     */
    public void onSocketConnected(BluetoothSocket socket, BluetoothDevice
            device) {
        DordetiaLog.d("BluetoothManager", "in connected");
        // ConnectThread nulls connectThread under the lock before calling here, so this cancel
        // does not close the socket that is being handed over.
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = device;
        handler.sendMessage(msg);
        this.connectedThread = new ConnectedThread(socket);
        this.connectedThread.start();
        setState2(3);
    }

    /**
     * Owns the connected socket. cancel() closes it, which ends the blocking read with an
     * IOException. State 5 is set only while this thread is still the current one.
     */
    private class ConnectedThread extends Thread {
        private BluetoothSocket socket;
        private InputStream inputStream;
        private OutputStream outputStream;

        /**
         * A failure to get either stream is only logged and leaves both streams null. run() then
         * fails on its first read and sets state 5 if this thread is still current.
         */
        public ConnectedThread(BluetoothSocket socket) {
            DordetiaLog.d("BluetoothManager", "create ConnectedThread");
            this.socket = socket;
            InputStream inputStream =null;
            OutputStream outputStream =null;
            try {
                inputStream = this.socket.getInputStream();
                outputStream = this.socket.getOutputStream();
            } catch (IOException localIOException) {
                DordetiaLog.d("BluetoothManager", "ConnectedThread not created" + localIOException.toString());
            }
            this.inputStream = inputStream;
            this.outputStream = outputStream;
        }

        /**
         * Closing the socket is the only way to stop run(), because the read blocks.
         */
        public void cancel() {
            try {
                this.socket.close();
            } catch (IOException localIOException) {
                DordetiaLog.d("BluetoothManager", "bluetooth:  close() of connect socket failed" + localIOException.toString());
            }
        }

        @Override
        public void run() {
            DordetiaLog.d("BluetoothManager", "BEGIN ConnectedThread");
            // Each read reuses the same 1024-byte buffer, and only its first eight bytes are
            // compared.
            byte[] buffer = new byte[1024];

            while (true) {
                try {
                    int count = this.inputStream.read(buffer);
                    DordetiaLog.d("BluetoothManager", "read result:" + count);
                    if (BluetoothManager.matchesFrame(buffer,
                            sppDownFrame)) {
                        DordetiaLog.i("BluetoothManager", "SPP reader thread: down");

                        Intent intent = new Intent(
                                "BluetoothPTT_DOWN", null);
                        // The down and up frames become app-wide broadcasts with these action
                        // strings. Other frames are only logged.
                        context.sendBroadcast(intent);
                    } else if (BluetoothManager.matchesFrame(buffer,
                            sppUpFrame)) {
                        DordetiaLog.i("BluetoothManager", "SPP reader thread:up");

                        Intent intent = new Intent(
                                "BluetoothPTT_UP", null);
                        context.sendBroadcast(intent);
                    } else {
                        DordetiaLog.i("BluetoothManager", "SPP reader thread: ERROR");
                    }

                } catch (IOException localIOException) {
                    synchronized (BluetoothManager.this) {
                        if (connectedThread == this) {
                            setState2(5);
                        }
                    }
                    localIOException.printStackTrace();
                    return;
                }

            }
        }
    }


    /**
     * Waits on the server socket for one incoming RFCOMM connection, hands it to
     * owner.onSocketConnected, then closes the server socket and ends. cancel() closes the server
     * socket, which makes a blocked accept throw and end the thread through the catch.
     */
    private class AcceptThread extends Thread {
        BluetoothManager owner;
        private BluetoothServerSocket serverSocket;


        public void cancel() {

            DordetiaLog.d("BluetoothManager", "AcceptThread cancel ");
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            DordetiaLog.d("BluetoothManager", "BEGIN mAcceptThread");
            setName("AcceptThread");
            BluetoothSocket socket = null;
            try {
                while (true) {
                    socket = this.serverSocket.accept();
                    if (socket != null) {
                        owner.onSocketConnected(socket,
                                socket.getRemoteDevice());
                        try {
                            this.serverSocket.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }

                        break;

                    }
                }
            } catch (IOException e) {
                DordetiaLog.d("BluetoothManager", "accept 异常： " + e.getMessage());
                e.printStackTrace();
            }


        }
    }

    /**
     * Orders beacons by ascending RSSI, so Collections.max returns the strongest signal. Example:
     * -60 and -75 compare as -60 > -75, so -60 is the maximum. Equal RSSI compares as 0, and max
     * then keeps the first of them in list order.
     */
    private class BeaconComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareBeacons((IBeaconData.DataBean) o1, (IBeaconData.DataBean) o2);
        }

        public int compareBeacons(IBeaconData.DataBean beacon1, IBeaconData.DataBean beacon2) {
            return beacon1.getRssi() < beacon2.getRssi() ? -1 : (beacon1.getRssi() == beacon2.getRssi() ? 0 : 1);
        }
    }

    /**
     * One scan-and-report cycle on the handler thread. It restarts the LE scan, sleeps
     * scanDuration while results accumulate, reports according to mode, clears the list and
     * reposts after sendPeriod. With the defaults, one cycle is about 100 + 1000 ms of blocking
     * plus a 3000 ms gap. The scan is not stopped during the gap, so beacons seen then count
     * toward the next report.
     */
    private class BeaconScanTask implements Runnable {

        int scanDuration = 0;
        int sendPeriod = 0;
        String mode;

        public BeaconScanTask(int scanDuration, int sendPeriod, String mode) {
            this.scanDuration = scanDuration;
            this.sendPeriod = sendPeriod;
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                if (bluetoothAdapter != null) {
                    // A disabled adapter is switched on. enable() is asynchronous, so the scan
                    // started below may find no scanner during this cycle.
                    if (!bluetoothAdapter.isEnabled()) {
                        //enable bluetooth
                        bluetoothAdapter.enable();
                    }

                    // Stopping before starting, with a 100 ms pause, keeps a scan left running
                    // from the last cycle from being started twice.
                    stopLeScan();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    startLeScan();

                    try {
                        Thread.sleep(scanDuration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // ibeacon start
                    DordetiaLog.d("BluetoothManager", "iBeaconList:"
                            + (beaconList != null ? beaconList.size() : beaconList));
                    DordetiaLog.d("BluetoothManager", "JsoaGlobalVar.network_error:" + JsoaGlobalVar.network_error);
                    if (beaconList != null && beaconList.size() > 0) {
                        // The report holds the SIP account, the send time and one entry per
                        // collected beacon (major, minor, battery, RSSI). It is serialized with
                        // Gson only in server mode.
                        IBeaconData iBeaconData = new IBeaconData();
                        iBeaconData.setType("ibeacon");
                        iBeaconData.setUser(BackResult.phone);//实际SIP账号
                        iBeaconData.setTime(System.currentTimeMillis());
                        List<IBeaconData.DataBean> DataBeanList = new ArrayList<>();
                        for (BluetoothBeaconScanner.BeaconInfo info : beaconList) {
                            DataBeanList.add(new IBeaconData.DataBean(info.major, info.minor, info.battery, info.rssi));
                        }
                        iBeaconData.setData(DataBeanList);
                        Gson gson = new GsonBuilder().create();
                        if ("server".equals(mode)) { // 服务器：短信通知
                            String iBeaconDataJson = gson.toJson(iBeaconData);
                            // The JSON is sent as a SIP message body with a fixed prefix. The
                            // receiver is the "sendto" preference, with the built-in default
                            // number.
                            String iBeaconDataContent = "$$sendIBeacon" + iBeaconDataJson;
                            DordetiaLog.d("BluetoothManager", "sendIBeacon:" + iBeaconDataContent);
                            String sendtoNum = prefs.getString("sendto", "90001");
                            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(sendtoNum , "cmt/np", iBeaconDataContent);
                        } else if("offline".equals(mode)) { // 对讲机：语音播报
                            // Offline mode works only from the strongest beacon. Nothing is
                            // fetched or spoken unless that beacon differs in major or minor from
                            // the one recorded in JsoaGlobalVar.maxIBeaconData.
                            IBeaconData.DataBean maxBean = Collections.max(DataBeanList, new BeaconComparator());
                            int major = maxBean.getMajor();
                            int minor = maxBean.getMinor();
                            DordetiaLog.d("BluetoothManager", "IBeaconData.DataBean max rssi:" + maxBean.getRssi()
                                    + ",major:" + major + ",minor:" + minor);
                            if (JsoaGlobalVar.maxIBeaconData == null
                                    || major != JsoaGlobalVar.maxIBeaconData.getMajor()
                                    || minor != JsoaGlobalVar.maxIBeaconData.getMinor()) {
                                JsoaGlobalVar.maxIBeaconData = maxBean;
                                String businessServer = BackResult.businessServer;
                                // With no business server configured or no network, the text comes
                                // from the cached messages. Otherwise it is requested over HTTP,
                                // and the request's own failure path falls back to the cache.
                                if ("".equals(businessServer) || !CommonUtil.isNetWorkConnected()) {
                                    String message = findBeaconMessage(major + "", minor + "");
                                    speakByTime(major + "", minor + "", message);
                                } else {
                                    // 获取服务器语音播报内容
                                    requestBeaconMessage(businessServer, major, minor, new SpeakCallback() {
                                        @Override
                                        public void speak(String major, String minor, String sentence) {
                                            speakByTime(major, minor, sentence);
                                        }
                                    });
                                }
                            }
                        } else if ("config".equals(mode)) { // 配置：语音提示
                            // Config mode checks which of two configured beacon keys (major then
                            // minor, concatenated) are in range. Neither key seen: the "all
                            // no-wear" text is spoken. Only the first key seen: the hook text is
                            // spoken. Only the second key seen: the safe-sling text is spoken.
                            // Both seen: nothing is spoken.
                            String noticeNoWearAll = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("bluetooth_beacon_safeSling", "");
                            String noticeNoWearHook = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("bluetooth_beacon_hook", "");
                            Set<String> beaconKeys = new HashSet<>();
                            for (BluetoothBeaconScanner.BeaconInfo info : beaconList) {
                                beaconKeys.add("" + info.major + info.minor);
                            }
                            // The empty branch means that seeing either configured beacon skips
                            // the "all no-wear" text.
                            if (beaconKeys.contains(noticeNoWearAll) || beaconKeys.contains(noticeNoWearHook)) {

                            } else {
                                String noWearAll = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("bluetooth_beacon_all_noWear", "");
                                Flytek.firstClearspeak(noWearAll);
                            }
                            if (beaconKeys.contains(noticeNoWearAll) && !beaconKeys.contains(noticeNoWearHook)) {
                                String noWearHook = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("bluetooth_beacon_hook_noWear", "");
                                Flytek.firstClearspeak(noWearHook);
                            } else if (!beaconKeys.contains(noticeNoWearAll) && beaconKeys.contains(noticeNoWearHook)) {
                                String noWearSafeSling = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("bluetooth_beacon_safeSling_noWear", "");
                                Flytek.firstClearspeak(noWearSafeSling);
                            }
                        }
                        // ibeacon 重新开始收集
                        beaconList.clear();
                    }
                    // ibeacon end
                    if (scanTask == this) {
                        // The task reschedules only while scanTask is still this task, so
                        // stopIBeaconScan ends the chain by nulling it. An exception above skips
                        // this repost, and the loop then stays stopped until startIBeaconScan runs
                        // again.
                        handler.postDelayed(this, sendPeriod);
                    } else {
                        // Another task has replaced this one, or the scan was stopped, so this
                        // cycle also stops the LE scan it started instead of reposting.
                        stopLeScan();
                    }
                }
            } catch (Exception ex) {
                // Any failure ends the cycle without a repost, so scanning stays stopped until
                // startIBeaconScan runs again.
                DordetiaLog.e("BluetoothManager", "ScanLeDeviceRunnable:", ex);
            }

        }

    }

    /**
     * Opens an outgoing RFCOMM socket to one device on its own thread. On failure it sets state 4;
     * on success it gives the socket to onSocketConnected.
     */
    private class ConnectThread extends Thread {

        private BluetoothSocket socket;
        private BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket socket1 = null;
            try {
                // If creating the socket fails, the socket field stays null and later use of it
                // throws.
                socket1 = device
                        .createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                DordetiaLog.d("BluetoothManager", "连接异常：" + e.getMessage());
            }
            this.socket = socket1;
        }

        /**
         * Closing the socket makes a blocking connect() throw, which sends run() into its failure
         * path.
         */
        public void cancel() {
            try {
                this.socket.close();
            } catch (IOException localIOException) {
                DordetiaLog.d("BluetoothManager", "cancel ConnectThread");
            }
        }

        @Override
        public void run() {
            DordetiaLog.d("BluetoothManager", "BEGIN ConnectThread");
            setName("ConnectThread");
            // Discovery is cancelled before connecting because an active device search slows down
            // RFCOMM connection setup.
            bluetoothAdapter.cancelDiscovery();
            try {
                this.socket.connect();
            } catch (IOException connectErrorException) {
                try {
                    this.socket.close();
                } catch (IOException ce) {
                }
                // State 4 is written even if another ConnectThread has since become current, since
                // this path does not compare threads.
                setState2(4);
                return;
            }

            synchronized (BluetoothManager.this) {
                connectThread = null;
            }

            onSocketConnected(this.socket, device);
        }
    }

    /**
     * A standalone push-to-talk reader for devices with the second name prefix. It does not use
     * the state machine or the thread fields: it connects, turns down and up frames into PTT key
     * broadcasts until a read fails, then closes the socket and clears readerRunning.
     */
    private class SppReaderThread extends Thread {

        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        public SppReaderThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                // If creating the socket fails, the socket field stays null and the connect call
                // in run() then fails.
                tmp = device
                   .createRfcommSocketToServiceRecord(UUID
                           .fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (IOException e) {
                DordetiaLog.e("BluetoothManager", "SPP Socket create() failed", e);
            }
            this.socket = tmp;
        }

        @Override
        public void run() {
            DordetiaLog.i("BluetoothManager", "BEGIN SPP reader thread");
            // Set by connectSppDevice before start and again here, and cleared at the end of run
            // on both the success and connect-failure paths.
            readerRunning = true;
            setName("SppPttReader");

            try {
                // If connect() throws, the outer catch closes the socket and the thread still
                // reaches the final readerRunning reset.
                this.socket.connect();
                try {
                    InputStream in = this.socket.getInputStream();
                    this.socket.getOutputStream();
                    byte[] bu = new byte[1024];
                    try {
                        while (true) {
                            // The byte count returned by read is not checked, so the eight-byte
                            // comparison can still see bytes left over from an earlier frame.
                            in.read(bu);
                            if (BluetoothManager.matchesFrame(bu,
                                    pttDownFrame)) {
                                DordetiaLog.i("BluetoothManager", "SPP reader thread: down");

                                Intent intent = new Intent(
                                        "com.zdzt.PTTKEY_DOWN", null);
                                context.sendBroadcast(intent);
                            } else if (BluetoothManager.matchesFrame(bu,
                                    pttUpFrame)) {
                                DordetiaLog.i("BluetoothManager", "SPP reader thread:up");

                                Intent intent = new Intent(
                                        "com.zdzt.PTTKEY_UP", null);
                                context.sendBroadcast(intent);
                            } else {
                                DordetiaLog.i("BluetoothManager", "SPP reader thread: ERROR");
                            }

                        }

                    }catch (IOException localIOException){

                        // A read error, usually because the device disconnected, ends the loop.
                        // The code then closes the socket below.
                        DordetiaLog.e("BluetoothManager", "disconnected:"+localIOException);
                    }
                } catch (IOException streamException) {
                    // the socket streams could not be opened
                    DordetiaLog.i("BluetoothManager", "temp sockets not created", streamException);
                }
                try {
                    this.socket.close();
                } catch (IOException closeException) {
                    DordetiaLog.e("BluetoothManager", "unable to close() SPP socket", closeException);
                }


            }catch (IOException localIOException2) {

                DordetiaLog.i("BluetoothManager", "exception on connect:"+localIOException2);
                try {
                    this.socket.close();
                } catch (IOException localIOException3) {
                    DordetiaLog.e("BluetoothManager", "unable to close() SPP socket during connection failure",localIOException3);
                }
            }


            // Cleared on every path that ends run(), so the next connectSppDevice call can start a
            // new reader.
            readerRunning = false;
        }

    }
}
