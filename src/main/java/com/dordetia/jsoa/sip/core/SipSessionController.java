/*
 * Acts as the single hub of a SIP push-to-talk phone. One lazily built instance owns three audio
 * streams, three handler threads, a keep-alive scheduler and the broadcast receivers for hardware
 * keys, phone state, screen and headset. Key presses become work posted to the sip thread, and
 * other code posts typed event objects to the msg thread, where SipEventHandler dispatches them to
 * the current SipSession. Registration results come back through setState and the ActionManager
 * chains; REGISTERED registers the receivers and starts the HTTP fetches, whose replies are parsed
 * on the http thread. The static callInfoList holds one entry per call leg; the state queries read
 * it, hangup consumes it, and the states that hangup fires drive the call logging in
 * CallStateAction.
 */
package com.dordetia.jsoa.sip.core;

import javax.sip.SipException;
import javax.sip.TransactionState;
import javax.sip.header.CallIdHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.CallLogs;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.entity.BaseBean;
import com.dordetia.entity.LocalContactsBean;
import gov.nist.javax.sip.message.SIPRequest;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.activity.broadcastreceiver.ConnectionChangeReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.EthnetStaticReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.HeadsetPlugReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.HomeKeyEventReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.MediaButtonBroadcastReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.RebootReceiver;
import com.dordetia.jsoa.activity.broadcastreceiver.SipConfigChangeReceiver;
import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.activity.orgstructure.OffLineUserHelper;
import com.dordetia.jsoa.activity.utils.CallLogHelper;
import com.dordetia.jsoa.bluetooth.BluetoothServer;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.gps.BDGPSSerialPortReporter;
import com.dordetia.jsoa.sip.event.AnswerEvent;
import com.dordetia.jsoa.sip.event.AnswerVideoEvent;
import com.dordetia.jsoa.sip.event.ApplyForTalkingEvent;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.ChangeGroupEvent;
import com.dordetia.jsoa.sip.event.ChangeNetWork;
import com.dordetia.jsoa.sip.event.DtmfEvent;
import com.dordetia.jsoa.sip.event.FileTransferMsgEvent;
import com.dordetia.jsoa.sip.event.GetVideoMeetAudioStateEvent;
import com.dordetia.jsoa.sip.event.GpsMsgEvent;
import com.dordetia.jsoa.sip.event.GroupButtonUpEvent;
import com.dordetia.jsoa.sip.event.GroupCallEvent;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.IncomingCallEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.jsoa.sip.event.MediaChangeEvent;
import com.dordetia.jsoa.sip.event.NetWorkConnectEvent;
import com.dordetia.jsoa.sip.event.NetWorkDisconnect;
import com.dordetia.jsoa.sip.event.NetWorkDisconnectEvent;
import com.dordetia.jsoa.sip.event.OffLineInitEvent;
import com.dordetia.jsoa.sip.event.PlayerVideoEvent;
import com.dordetia.jsoa.sip.event.RegisterEvent;
import com.dordetia.jsoa.sip.event.SendMessageEvent;
import com.dordetia.jsoa.sip.event.SendMessageToSipServerEvent;
import com.dordetia.jsoa.sip.event.SendMsgEvent;
import com.dordetia.jsoa.sip.event.SendMsgTypeEvent;
import com.dordetia.jsoa.sip.event.SetMicrophoneMuteEvent;
import com.dordetia.jsoa.sip.event.SetResolutionEvent;
import com.dordetia.jsoa.sip.event.SetSpeakerModeEvent;
import com.dordetia.jsoa.sip.event.StateChangedEvent;
import com.dordetia.jsoa.sip.event.SubScribeEvent;
import com.dordetia.jsoa.sip.event.SubscribeDynamicGroupEvent;
import com.dordetia.jsoa.sip.event.UnSubScribeEvent;
import com.dordetia.jsoa.sip.event.UnregisterEvent;
import com.dordetia.jsoa.sip.event.VideoInCallEvent;
import com.dordetia.jsoa.sip.event.VideoMeetAudioEvent;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.jsoa.sip.media.AudioCallBase;
import com.dordetia.mediastream.Mediastreamer;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.BluetoothManager;
import com.dordetia.utils.BluetoothManagerControl;
import com.dordetia.utils.COSerialPortReporter;
import com.dordetia.utils.CmaCustomDefaultConfig;
import com.dordetia.utils.DataRecordHelper;
import com.dordetia.utils.ElectricityMonitor;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.GpsUpdater;
import com.dordetia.utils.HeartrateSerialPortReporter;
import com.dordetia.utils.PhoneAudioManager;
import com.dordetia.utils.SipEventDispatcher;
import com.dordetia.utils.Utility;
import com.dordetia.utils.WsdComHelper;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipAnalysisResolution;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Building the instance has side effects: it starts threads, registers receivers and starts a
 * scheduler. Each construction must therefore be paired with destroy, which also clears the
 * singleton so the next getInstance builds a new controller.
 */
public class SipSessionController {
    /**
     * Set back to null by destroy; getInstance then constructs a fresh controller with new threads
     * and receivers.
     */
    private static SipSessionController instance = null;
    private final Context context;
    /**
     * All three streams are created together with the same backend. hangup closes the primary
     * stream for an answered incoming audio call, and DTMF, mute and speaker-mode events act on
     * it. The secondary and tertiary streams mainly get their speaker state restored when another
     * leg ends.
     */
    private final AudioCall primaryMediaStream;
    private AudioCall secondaryMediaStream;
    private AudioCall tertiaryMediaStream;
    /**
     * sipThread runs key handling, speaker changes and the delayed release polls through
     * sipThreadHandler, which is also what getMainHandler returns. msgHandlerThread runs
     * SipEventHandler, and httpHandlerThread parses HTTP replies. destroy quits all three, and
     * quitting discards any messages still queued on them.
     */
    private HandlerThread sipThread, msgHandlerThread, httpHandlerThread;
    private Handler sipThreadHandler, msgHandler, httpHandler;
    private BDGPSSerialPortReporter gpsReporter;
    /**
     * Registration state. setState fires a StateChangedEvent chain with the old and new values,
     * while setStateRaw only assigns the field.
     */
    private State state = State.NONE;
    private SipSession sipSession;
    private ConnectionChangeReceiver connectionChangeReceiver = null;
    /**
     * Both collections are static, so call entries and the Call-ID map outlive destroy and are
     * shared by any later instance. The concurrent collection types let receivers, handler threads
     * and hangup read them while others add or remove entries.
     */
    private static CopyOnWriteArrayList<CallInfoBean> callInfoList = new CopyOnWriteArrayList<CallInfoBean>();
    private static Map<String, String> sessionMap = new ConcurrentHashMap<String, String>();
    /**
     * Starts at construction time, so startGroupCall ignores a PTT press made within the first
     * second after the controller is built.
     */
    private long lastPttTime = System.currentTimeMillis();
    /**
     * Lets registerBroadcasts run once no matter how many REGISTERED states arrive, and tells
     * destroy whether the key, phone and screen receivers need unregistering.
     */
    private boolean receiversRegistered = false;
    private Intent bluetoothServiceIntent = null;
    /**
     * Set by a PTT down in data-record mode and cleared by the next up. Those two presses send
     * data messages and do not start or release a group call.
     */
    public boolean smokeSignalSent = false;
    /**
     * Read only when the combined down/up action has no configured extra: true means the next
     * event is treated as a press. The field is static, so its value survives destroy.
     */
    static boolean talkToggle = true;
    /**
     * True while the phone-state broadcast reports ringing or off-hook, and false after idle;
     * isPhoneCallActive and the screen-off check read it.
     */
    public static boolean inPhoneCall = false;
    private SharedPreferences prefs;
    /**
     * Both values are milliseconds. initKeepAlive overwrites keepaliveInterval from the
     * keep-alives setting. Twice optionTimeout is the silence limit in checkNetworkByPing: 60000 *
     * 2 = 120000 ms.
     */
    private static int optionTimeout = 60 * 1000, keepaliveInterval = 30 * 1000;

    /**
     * Set when the offline-mode session is built in SipEventHandler.
     */
    private boolean offLineInitialized;
    /**
     * Elapsed-realtime milliseconds of the last markActivity call. It starts at 0 and is refreshed
     * by setState(REGISTERED) and by each reachable ping.
     */
    private long lastActivityTime = 0;
    /**
     * Created once by initKeepAlive and shut down and nulled by stopScheduler.
     */
    private ScheduledExecutorService scheduler;

    private final BroadcastReceiver pttKeyReceiver = new PttKeyReceiver();
    private final BroadcastReceiver bluetoothPttReceiver = new BluetoothPttReceiver();
    private final HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
    private final BroadcastReceiver mediaButtonReceiver = new MediaButtonBroadcastReceiver();
    private final BroadcastReceiver sipConfigReceiver = new SipConfigChangeReceiver();
    private final BroadcastReceiver ethnetStaticReceiver = new EthnetStaticReceiver();
    private final BroadcastReceiver rebootReceiver = new RebootReceiver();
    private final ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    private final HomeKeyEventReceiver homeKeyReceiver = new HomeKeyEventReceiver();
    private final BroadcastReceiver batteryChangedReceiver = new com.dordetia.receiver.BatteryChangedReceiver();
    /**
     * Created and registered in registerBroadcasts; its action comes from the sosAction setting.
     */
    private BroadcastReceiver allKeyReceiver;

    /**
     * Counts down events since the last up; onPttUp resets it to 0.
     */
    private int pttDownCount = 0;

    /**
     * Posted by onPttUp after GROUP_RELEASE_DELAY ms. It acts only when a key press started a
     * group call (keyDownFlag set) and no other push-down is held. While a group call is in
     * progress and the session reports audio not idle, it reposts itself every 50 ms. The polling
     * stops when audio becomes idle or shouldQuitGroupCall says to stop; stopping the second way
     * clears the key flags without calling cancelGroupCall.
     */
    private Runnable releasePttRunnable = new Runnable() {
        @Override
        public void run() {
            if (getSipSession() == null)
                return;
            // pushDownFlag set means another press owns the talk right, and keyDownFlag cleared
            // means no key-started call exists, so in either case there is nothing to release.
            if (!JsoaGlobalVar.pushDownFlag && JsoaGlobalVar.keyDownFlag) {
                if (!getSipSession().isAudioIdle() && GroupCall.groupCalledFlag) {
                    DordetiaLog.d("SipSessionController", "not groupCallCanReleaseTalking, wait 50ms");
                    if (!getSipSession().shouldQuitGroupCall()) {
                        sipThreadHandler.postDelayed(this, 50);
                    } else {
                        JsoaGlobalVar.keyDownFlag = false;
                        JsoaGlobalVar.pttKeyCanceled = true;
                        DordetiaLog.d("SipSessionController", "not groupCallCanReleaseTalking, wait 50ms, other things happen");
                    }
                } else {
                    // Audio is idle or no group call is in progress, so release at once. Setting
                    // pttKeyCanceled makes a later stray poll a no-op.
                    getSipSession().cancelGroupCall();
                    JsoaGlobalVar.keyDownFlag = false;
                    JsoaGlobalVar.pttKeyCanceled = true;
                }
            }
        }
    };

    /**
     * Registered in registerBroadcasts for ACTION_PHONE_STATE_CHANGED.
     */
    private final BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();

    /**
     * speakerPendingOnCall marks that a phone call paused the primary stream, and the secondary
     * branch clears it again. speakerReleasePending records that the primary speaker was on before
     * the call turned it off, so the idle path turns it back on.
     */
    private static boolean speakerPendingOnCall = false;
    private static boolean speakerReleasePending = false;

    /**
     * Double-checked creation under the class lock. The context passed after the first call is
     * ignored, because the existing instance is returned.
     */
    public static SipSessionController getInstance(Context context) {
        if (instance == null) {
            synchronized (SipSessionController.class) {
                if (instance == null) {
                    instance = new SipSessionController(context);
                }
            }
        }
        return instance;
    }

    /**
     * When no instance exists yet, the context is taken from CmaSipPhoneHelper, so that helper
     * must already hold one.
     */
    public static SipSessionController getInstance() {
        return instance == null ? getInstance(CmaSipPhoneHelper.getInstance().getContext()) : instance;
    }

    /**
     * The order matters: the encoder init and video setup run before the audio streams are
     * created, the threads start before any handler is built, and the receivers and actions are
     * registered before initKeepAlive schedules the first network check.
     */
    private SipSessionController(Context context) {
        DordetiaLog.v("SipSessionServiceCompany", "new SipSessionService");
        this.context = context;
        // Paths to per-camera text files in the app's private files directory, published through
        // JsoaGlobalVar for other classes.
        JsoaGlobalVar.hardPath = this.context.getFilesDir().getAbsolutePath() + "/camera_hard.txt";
        JsoaGlobalVar.softPath = this.context.getFilesDir().getAbsolutePath() + "/camera_soft.txt";

        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        boolean oldSoundCard = prefs.getBoolean("old_sound_card", false);
        DordetiaLog.v("SipSessionController", "MyApplication old_sound_card:" + oldSoundCard);
        boolean openh264 = prefs.getBoolean("openh264", false);
        DordetiaLog.v("SipSessionController", "openh264 choice:" + openh264);
        boolean isCustomEncoder = prefs.getBoolean("isInitSoftEncode", true);
        // Packs two settings into the init flags. With old_sound_card and openh264 both true the
        // value is 1 | 16 = 17; with openh264 only it is 16.
        int flagEncode = (oldSoundCard ? 1 : 0)
                | (openh264 ? 16 : 0);
        // isInitSoftEncode defaults to true. destroy uninitialises the media streamer under the
        // same setting, so the two calls stay paired.
        if (isCustomEncoder)
            Mediastreamer.mediastreamerInit(flagEncode);
        Utility.listResolution(context);
        SipAnalysisResolution.getInstance();
        SipVideoDataModel.getInstance().getMediaRecorderParameter();
        SipVideoService.init(context);

        boolean android_sys_lib = prefs.getBoolean("android_sys_lib", false);
        // With the custom encoder on and android_sys_lib off, all three streams use the default
        // backend; otherwise all three use the Android one. The two backends are never mixed.
        if (isCustomEncoder && !android_sys_lib) {
            primaryMediaStream = AudioCallBase.createDefaultCall(this.context);
            secondaryMediaStream = AudioCallBase.createDefaultCall(this.context);
            tertiaryMediaStream = AudioCallBase.createDefaultCall(this.context);
        } else {
            primaryMediaStream = AudioCallBase.createAndroidCall(this.context);
            secondaryMediaStream = AudioCallBase.createAndroidCall(this.context);
            tertiaryMediaStream = AudioCallBase.createAndroidCall(this.context);
        }
        // Global switches read elsewhere. groupCallPrefer makes startGroupCall hang up a
        // one-to-one call instead of refusing with a busy toast.
        JsoaGlobalVar.groupCallPrefer = prefs.getBoolean("groupCallPrefer", false);
        JsoaGlobalVar.vibrateRinger = prefs.getBoolean("vibrateRinger", false);
        JsoaGlobalVar.bringToForeground = prefs.getBoolean("bringOutMainUI",true);
        JsoaGlobalVar.talkingRightTone = prefs.getBoolean("ptt_talk_right_tone",true);
        String get_group_release_delay_tmp = prefs.getString("group_release_delay", "200");
        // Release delay in ms, default "200"; an empty setting becomes 1 ms. A non-numeric value
        // throws NumberFormatException out of the constructor.
        JsoaGlobalVar.GROUP_RELEASE_DELAY =
                Integer.parseInt( "".equals(get_group_release_delay_tmp) ? "1" : get_group_release_delay_tmp);// "1" when group_release_delay is empty

        // A HandlerThread must be started before getLooper returns its looper, so each start comes
        // before its Handler is built.
        sipThread = new HandlerThread("myHandlerThread");
        sipThread.start();
        sipThreadHandler = new Handler(sipThread.getLooper());

        msgHandlerThread = new HandlerThread("msgHandlerThread");
        msgHandlerThread.start();
        // SipEventHandler runs on this looper, so all SIP events are handled one at a time in post
        // order.
        msgHandler = new SipEventHandler(msgHandlerThread.getLooper());

        httpHandlerThread = new HandlerThread("httpHandlerThread");
        httpHandlerThread.start();
        httpHandler = new Handler(httpHandlerThread.getLooper());

        // Number of down events needed before a press starts a group call, default 1 (see
        // onPttDown).
        JsoaGlobalVar.pttSetting = Integer.parseInt(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("pttSetting", "1"));

        connectionChangeReceiver = new ConnectionChangeReceiver(this.context);
        // Registered here and not in registerBroadcasts, so connectivity changes are seen before
        // any registration; destroy unregisters it unconditionally.
        this.context.registerReceiver(connectionChangeReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        // Bluetooth is enabled and scanned only when isHandleVersion is false.
        if (prefs.getBoolean("isHandleVersion",false)== false) {
            BluetoothManagerControl.enable(this.context);
            BluetoothManagerControl.startDiscovery(this.context);
            BluetoothManager.getInstance(this.context).startIBeaconScan();
        }

        // StateChangeAction reacts to REGISTERED by registering receivers and starting the HTTP
        // fetches.
        ActionManager.getInstance().addStateChangeAction(new StateChangeAction(), "SipSessionServiceCompanyStateChangeAction");

        // CallStateAction turns hang-up states into call logs and the took/end/cancel chains.
        ActionManager.getInstance().addCallStateActionFirst(new CallStateAction(), "SipSessionServiceCompanyCallStateAction");

        // 判断是否安装GPIO设备，若安装，则开启电量监测
        if (prefs.getBoolean("haveEleGpio", false) &&
                FileRwUtils.getFileContent("/dev/gpio14_value").contains("1")) {
            // The monitor object is not kept in a field.
            new ElectricityMonitor(context);
        }

        // These peripheral helpers are built only when their setting is on; except for the GPS
        // reporter, their objects are not kept.
        if (prefs.getBoolean("haveWsdCom", false)) {
            new WsdComHelper(context);
        }

        if (prefs.getBoolean("haveDataRecord", false)) {
            new DataRecordHelper(context);
        }

        // GPS设备监听串口获取位置信息
        if (prefs.getBoolean("haveBDGPSCom", false)) {
            // Kept in a field so setSerialParameter can change its port and baud rate later.
            gpsReporter = new BDGPSSerialPortReporter(context);
        }

        // 心率串口监听获取心率信息
        if (prefs.getBoolean("haveHeartrateCom", false)) {
            new HeartrateSerialPortReporter(context);
        }

        if (prefs.getBoolean("haveCOCom", false)) {
            new COSerialPortReporter(context);
        }


        // Kept so destroy can stop the same service.
        if (prefs.getBoolean("haveBluetooth", false)) {
            bluetoothServiceIntent = new Intent(this.context, BluetoothServer.class);
            this.context.startService(bluetoothServiceIntent);
        }


        DordetiaLog.d("SipSessionController", "Build.MODEL:" + Version.model());
        DordetiaLog.d("SipSessionController", "Build.VERSION.SDK_INT:" + Version.sdk());
        DordetiaLog.d("SipSessionController", "Build.DISPLAY:" + Version.display());

        // CH2000的情况下旋转相机的角度
        if (Version.buildModelContainsVersion("CH2000")) {
            // For the first matched model, the photo rotation is stored as 270 and
            // mode_communication is forced on, which applyAudioMode reads. commit writes
            // synchronously, so the values are stored before construction goes on.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("takePictureRotation", 270);
            editor.putBoolean("mode_communication", true);
            editor.commit();
        } else if (Version.display().contains("CMS_T1")) {
            // For the matched display string, the rotation is stored as 0 and the display string
            // is kept as the terminal version name.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("takePictureRotation", 0);
            editor.commit();
            JsoaConst.termVersionName = Version.display();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zdzt.SIPCONFIG");
        intentFilter.addAction("com.zdzt.onvif_config_action");
        // Also registered at construction, so configuration broadcasts are handled before
        // registration; destroy always unregisters it.
        this.context.registerReceiver(sipConfigReceiver, intentFilter);


        // Runs last, so the first network check finds the threads and receivers already set up.
        initKeepAlive();
    }

    /**
     * Reads keep-alives as seconds, default "20", which gives 20000 ms used as both initial delay
     * and period. The schedule is created only when no scheduler exists, so a second call updates
     * keepaliveInterval but leaves the running period unchanged.
     */
    private void initKeepAlive() {
        String keepaliveInSeconds = SipUtil.getSharedPreferences(context, "keep-alives", "20");
        keepaliveInterval = Integer.parseInt(keepaliveInSeconds) * 1000;
        if (getScheduler() == null) {
            setScheduler(Executors.newSingleThreadScheduledExecutor());
            getScheduler().scheduleAtFixedRate(new NetworkCheckTask(), keepaliveInterval, keepaliveInterval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs on the scheduler thread every keepaliveInterval ms. checkNetworkMode is read on every
     * tick, so a change takes effect at the next tick: "0" pings over TCP, "1" sends SIP OPTIONS
     * when a session exists, and any other value sends the UDP keep-alive.
     */
    public class NetworkCheckTask implements Runnable {

        @Override
        public void run() {
            String networkMode = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("checkNetworkMode", "0");
            if ("0".equals(networkMode))
                checkNetworkByPing();
            else if ("1".equals(networkMode)) {
                if (getSipSession() != null) {
                    getSipSession().sendOptions();
                }
            } else {
                sendKeepAliveUdp();
            }
        }
    }

    /**
     * Translates the configured PTT and SOS key broadcasts into onPttDown, onPttUp and
     * callSosNumber. registerPttReceivers decides which actions reach it, and the
     * CmaCustomDefaultConfig fields decide how an action is read.
     */
    private class PttKeyReceiver extends BroadcastReceiver {
        String lastAction = null;

        /**
         * Checks run in order: ignored accounts and the lock screen, then the group-call switches,
         * then the vendor key filter, and only then is the action decoded.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keys are ignored when the logged-in number equals the SOS number or the
            // pttIgnoreUesr setting, or when showLock is on.
            if (BackResult.phone.equals(CmaCustomDefaultConfig.strSosNumber) ||
                    BackResult.phone.equals(prefs.getString("pttIgnoreUesr", "")) ||
                    CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("showLock", false)  ) {
                return;
            }

            // group call is disabled only when both settings turn it off
            final boolean groupCallDisabled = !CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("menu_groupcall_enabled", true)
                    && !CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("groupcall_enabled", true);
            // Both switches default to true. Example: menu_groupcall_enabled false with
            // groupcall_enabled true still lets keys through.
            if (groupCallDisabled) {
                return;
            }
            // For this action only a key extra whose string form is "211" passes; other keys
            // return here.
            if (intent.getAction().equals("android.intent.action.ptyt.key")) {
                if (!intent.getExtras().get("key").toString().equals("211")) {
                    return;
                }
            }

            // lastAction is overwritten on each broadcast and read only within this call.
            lastAction = intent.getAction();
            if (lastAction.equals(CmaCustomDefaultConfig.strActionDown)) {
                onPttDown();
            } else if (lastAction.equals(CmaCustomDefaultConfig.strActionUp)) {
                onPttUp();
            } else if (lastAction.equals(CmaCustomDefaultConfig.strActionDownUp)) {
                // With strExtraDown configured, the extra named by strExtraKey decides the
                // direction. For "true", a true boolean means down; for "false", the mapping is
                // inverted; for any other text, the extra's string form must equal that text to
                // mean down.
                if (CmaCustomDefaultConfig.strExtraDown != null) {
                    if ("true".equals(CmaCustomDefaultConfig.strExtraDown)) {
                        if (Boolean.valueOf(intent.getExtras().getBoolean(CmaCustomDefaultConfig.strExtraKey)))
                            onPttDown();
                        else
                            onPttUp();
                    } else if ("false".equals(CmaCustomDefaultConfig.strExtraDown)) {
                        // Inverted mapping: a false or missing boolean extra counts as down, since
                        // getBoolean returns false for a missing key.
                        if (Boolean.valueOf(!intent.getExtras().getBoolean(CmaCustomDefaultConfig.strExtraKey)))
                            onPttDown();
                        else
                            onPttUp();
                    } else {
                        // Example: with strExtraDown "1", an extra of 1 or "1" gives a down, and
                        // any other value gives an up.
                        if (intent.getExtras().get(CmaCustomDefaultConfig.strExtraKey).toString().equals(CmaCustomDefaultConfig.strExtraDown))
                            onPttDown();
                        else
                            onPttUp();
                    }
                } else if (CmaCustomDefaultConfig.strExtraNumKey != null) {
                    // getInt returns 0 for a missing key, and 0 matches neither 2 nor 3, so such a
                    // broadcast is ignored.
                    int i = intent.getExtras().getInt(CmaCustomDefaultConfig.strExtraNumKey);
                    DordetiaLog.d("SipSessionController", "extraNum:" + i);
                    if (i == 2) {// 2:down, 3:up
                        onPttDown();
                    } else if (i == 3) {
                        onPttUp();
                    }
                } else if (CmaCustomDefaultConfig.strExtraAqmKey != null) {
                    int type = intent.getExtras().getInt(CmaCustomDefaultConfig.strExtraAqmKey);
                    // A missing hf_down extra counts as a press because its default is true.
                    boolean flag = intent.getBooleanExtra("hf_down", true); // 22:PTT, 24:SOS
                    if (type == 22) {
                        if (flag)
                            onPttDown();
                        else
                            onPttUp();
                    } else if (type == 24) {
                        // The number fetched over HTTP takes precedence; without one, the first
                        // organisation element of SIP type 2 is used, and if none is found
                        // callSosNumber only logs.
                        String number = CmaCustomDefaultConfig.httpSosNumber;
                        if (number == null) {
                            number = findFallbackSosNumber();
                        }
                        callSosNumber(number);
                    }
                } else {
                    // With no extra configured, each broadcast flips between down and up.
                    togglePtt();
                }
            } else if (lastAction.equals(CmaCustomDefaultConfig.strActionSos)) {
                // The SOS action dials the configured SOS number, not the one fetched over HTTP.
                callSosNumber(CmaCustomDefaultConfig.strSosNumber);
            }
        }

        /**
         * talkToggle starts true, so the first broadcast is a down, the second an up, the third a
         * down again.
         */
        private void togglePtt() {
            if (talkToggle)
                onPttDown();
            else
                onPttUp();
            talkToggle = !talkToggle;
        }

        /**
         * Returns the SIP number of the first entry of SIP type 2 in the map's iteration order, or
         * null when the map is null, empty or has no such entry.
         */
        private String findFallbackSosNumber() {
            Map<String, OrgElement> orgs = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getMapOrgStruct();
            if (orgs != null && orgs.size() > 0) {
                for (Map.Entry<String, OrgElement> entry : orgs.entrySet()) {
                    if (entry.getValue().getSipType() == 2) {
                        return entry.getValue().getSipNum();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Handles the two Bluetooth PTT actions with the same ignore rules as PttKeyReceiver, but
     * without the group-call switch check.
     */
    private class BluetoothPttReceiver extends BroadcastReceiver {
        String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BackResult.phone.equals(CmaCustomDefaultConfig.strSosNumber) ||
                    BackResult.phone.equals(prefs.getString("pttIgnoreUesr", "")) ||
                    CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("showLock", false)) {
                return;
            }
            if (intent.getAction().equals("android.intent.action.ptyt.key")) {
                if (!intent.getExtras().get("key").toString().equals("211")) {
                    return;
                }
            }

            lastAction = intent.getAction();
            if (lastAction.equals("BluetoothPTT_DOWN")) {
                DordetiaLog.d("SipSessionController", "按下蓝牙PTT键");
                onPttDown();
            } else if (lastAction.equals("BluetoothPTT_UP")) {
                DordetiaLog.d("SipSessionController", "抬起蓝牙PTT键");
                onPttUp();
            }
        }
    }

    /**
     * The counter resets on every up, so a pttSetting above 1 needs that many down events with no
     * up between them. Example with pttSetting 2: down gives count 1 and nothing happens, and a
     * second down before any up gives count 2 and starts the call. Data-record mode and secret
     * video mode take precedence over starting a call.
     */
    private void onPttDown() {
        pttDownCount++;
        DordetiaLog.d("groupcall", pttDownCount + " pttdown times");
        if (prefs.getBoolean("haveDataRecord", false) && !smokeSignalSent) {
            // Only the first down since the last up sends this message; the flag makes the next up
            // send the matching one.
            sendDataRecordSms("$$5681:{\"smoke\":1}");
            smokeSignalSent = true;
        } else if (prefs.getBoolean("secret_video_mode", false)) {
            Toast.makeText(getContext(), R.string.tts_secret_video_default, Toast.LENGTH_SHORT).show();
        } else if (pttDownCount >= JsoaGlobalVar.pttSetting) {
            startGroupCall();
        } else {
            DordetiaLog.d(SipSessionController.class.getSimpleName(), pttDownCount + " pttdown< " + JsoaGlobalVar.pttSetting + " do nothing");
        }
    }

    /**
     * Key handling is moved onto the sip thread so it is serialised with the release runnable and
     * with the other delayed speaker work.
     */
    private void startGroupCall() {
        // 若距上次按下PTT不到1s，则不进行处理，以防按键被吞
        if (System.currentTimeMillis() - lastPttTime > 1000) {
            // The conditions are checked when the runnable runs, not when it is posted, so they
            // see any release or call change queued before it.
            sipThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // It proceeds only with no press holding the talk right, no earlier
                    // key-started call, a session present, and a latest audio entry whose group
                    // state allows a new call (see canIssueGroupCall).
                    if (!JsoaGlobalVar.pushDownFlag && !JsoaGlobalVar.keyDownFlag && getSipSession() != null && canIssueGroupCall()) {
                        // Outcomes: a busy secondary stream refuses unless groupCallPrefer is set.
                        // A busy primary stream is hung up when groupCallPrefer is set, and that
                        // press starts no group call; without the preference it refuses. Otherwise
                        // the group call is requested. Example: secondary started, preference on,
                        // primary idle gives a new group call.
                        if (secondaryMediaStream.isStarted() && !JsoaGlobalVar.groupCallPrefer) {
                            Toast.makeText(getContext(), R.string.group_call_busy, Toast.LENGTH_SHORT).show();
                        } else if (primaryMediaStream.isStarted()) {
                            if (JsoaGlobalVar.groupCallPrefer) {
                                try {
                                    hangup(new HangupEvent("audioCall"), false);// 主动挂断发送bye给服务器
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getContext(), R.string.group_call_busy, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // keyDownFlag marks the call as key-started, which is what lets
                            // releasePttRunnable release it on key up.
                            getSipSession().requestGroupCall(null, "audioCall");
                            JsoaGlobalVar.keyDownFlag = true;
                            JsoaGlobalVar.pttKeyCanceled = false;
                        }
                    }
                }
            });

            // Updated only for accepted presses, and at post time rather than when the runnable
            // runs, so rejected presses do not push back the one-second window.
            lastPttTime = System.currentTimeMillis();
        }
    }

    /**
     * Pauses SIP audio routing for a phone call and restores it on idle. When the phone rings or
     * goes off-hook, streams that are started but inactive are resumed with the speaker off. On
     * idle, the speaker or audio routing is restored one second later on the sip thread.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state extra carries the TelephonyManager state strings; any other value changes
            // nothing.
            String state = intent.getStringExtra("state");
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                    || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                inPhoneCall = true;

                // Each stream is changed under its own monitor, which the idle branch also takes.
                synchronized (getPrimaryMediaStream()) {
                    if (getPrimaryMediaStream().isStarted() && !getPrimaryMediaStream().isActive()) {
                        // The flag lets the idle branch know the primary stream was taken over by
                        // the phone call.
                        speakerPendingOnCall = true;
                        getPrimaryMediaStream().resume();
                        if (getPrimaryMediaStream().isSpeakerOn()) {
                            // The earlier speaker state is kept so the idle branch turns the
                            // speaker back on rather than only re-enabling the route.
                            speakerReleasePending = true;
                            getPrimaryMediaStream().setSpeakerphone(false);
                        } else {
                            speakerReleasePending = false;
                        }
                        // Bluetooth discovery is stopped only during a group call, and only when a
                        // device is connected and a scan is running.
                        if (CallManager.isGroupCallActive()) {
                            if (BluetoothManagerControl.isConnected(SipSessionController.this.context) && BluetoothManagerControl.isDiscovering(SipSessionController.this.context)) {
                                BluetoothManagerControl.cancelDiscovery(SipSessionController.this.context);
                            }
                        }
                    }
                }
                synchronized (getSecondaryMediaStream()) {
                    if (getSecondaryMediaStream().isStarted() && !getSecondaryMediaStream().isActive()) {
                        // The secondary stream's speaker state is not remembered; its idle path
                        // routes audio again instead.
                        speakerPendingOnCall = false;
                        getSecondaryMediaStream().resume();
                        getSecondaryMediaStream().setSpeakerphone(false);

                        if (BluetoothManagerControl.isConnected(SipSessionController.this.context) && BluetoothManagerControl.isDiscovering(SipSessionController.this.context)) {
                            BluetoothManagerControl.cancelDiscovery(SipSessionController.this.context);
                        }
                    }
                }
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                inPhoneCall = false;
                // The secondary monitor is taken first and the primary one inside it.
                synchronized (getSecondaryMediaStream()) {
                    AudioCall audioCall = getSecondaryMediaStream();
                    if (audioCall.isStarted()) {
                        // A started but inactive secondary stream leads to no action on idle.
                        if (audioCall.isActive()) {
                            synchronized (getPrimaryMediaStream()) {
                                // Restores the primary stream only if this phone call paused it
                                // and the stream is still started. Otherwise, the else branch
                                // below restores the secondary stream.
                                if (speakerPendingOnCall && getPrimaryMediaStream().isStarted()) {
                                    if (getPrimaryMediaStream().isActive()) {
                                        // With the speaker on before the call or a group call
                                        // active, the speaker is reopened after 1000 ms unless a
                                        // headset is in. During a group call this goes through
                                        // PhoneAudioManager.routeAudio; otherwise the speaker is
                                        // switched on directly.
                                        if (speakerReleasePending || CallManager.isGroupCallActive()) {
                                            DordetiaLog.d("SipSessionController", "group call, try open speaker later");
                                            sipThreadHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DordetiaLog.d("SipSessionController", "group call, now open speaker");
                                                    if (!JsoaGlobalVar.isHeadset) {
                                                        if (CallManager.isGroupCallActive()) {//当有来电时，扬声器默认被关闭，需进行自动音频管理
                                                            PhoneAudioManager.routeAudio(SipSessionController.this.context, getMainHandler(), getPrimaryMediaStream());
                                                        } else {
                                                            getPrimaryMediaStream().setSpeakerphone(true);
                                                        }
                                                    }
                                                    getPrimaryMediaStream().enableSpeakerphone();
                                                }
                                            }, 1000);
                                        } else {
                                            // The speaker was off before the call and no group
                                            // call is active, so only the route is re-enabled,
                                            // 1000 ms later.
                                            sipThreadHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DordetiaLog.d("SipSessionController", "set normal later");
                                                    getPrimaryMediaStream().enableSpeakerphone();
                                                }
                                            }, 1000);
                                        }
                                        // Cleared once the delayed restore is queued, so a second
                                        // idle broadcast does not reopen the speaker again.
                                        speakerReleasePending = false;
                                    }
                                } else {
                                    // Restores the secondary stream's route 1000 ms later;
                                    // routeAudio is skipped while a headset is in.
                                    DordetiaLog.d("SipSessionController", "group call, try open speaker later");
                                    sipThreadHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DordetiaLog.d("SipSessionController", "group call, now open speaker");
                                            if (!JsoaGlobalVar.isHeadset) {//当有来电时，扬声器默认被关闭，需进行自动音频管理
                                                PhoneAudioManager.routeAudio(SipSessionController.this.context, getMainHandler(), getSecondaryMediaStream());
                                            }
                                            getSecondaryMediaStream().enableSpeakerphone();
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    } else {
                        synchronized (getPrimaryMediaStream()) {
                            // With no secondary stream, the same primary restore runs without
                            // needing speakerPendingOnCall.
                            if (getPrimaryMediaStream().isStarted() && getPrimaryMediaStream().isActive()) {
                                if (speakerReleasePending || CallManager.isGroupCallActive()) {
                                    DordetiaLog.d("SipSessionController", "group call, try open speaker later");
                                    sipThreadHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DordetiaLog.d("SipSessionController", "group call, now open speaker");
                                            if (!JsoaGlobalVar.isHeadset) {
                                                if (CallManager.isGroupCallActive()) {//当有来电时，扬声器默认被关闭，需进行自动音频管理
                                                    PhoneAudioManager.routeAudio(SipSessionController.this.context, getMainHandler(), getPrimaryMediaStream());
                                                } else {
                                                    getPrimaryMediaStream().setSpeakerphone(true);
                                                }
                                            }
                                            getPrimaryMediaStream().enableSpeakerphone();
                                        }
                                    }, 1000);
                                } else {
                                    sipThreadHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            DordetiaLog.d("SipSessionController", "set normal later");
                                            getPrimaryMediaStream().enableSpeakerphone();
                                        }
                                    }, 1000);
                                }
                                speakerReleasePending = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered for both screen-on and screen-off, but only screen-off is acted upon.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Set on every screen-off, even when the main screen is not brought forward.
                JsoaGlobalVar.ifHomeKey = true;
                // Brings the main grid screen forward only outside library mode, with
                // bringOutMainUI on (default true), and with no phone call and no audio or video
                // call being set up or in progress.
                if (!JsoaGlobalVar.isLibraryProject && JsoaGlobalVar.bringToForeground && !isPhoneCallActive()
                        && !hasVideoCallSetup() && !hasActiveCallSetup()) {
                    Intent mainIntent = new Intent(SipSessionController.this.context, GridViewActivity.class);
                    // NEW_TASK is required when an activity is started from a non-Activity
                    // context.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    SipSessionController.this.context.startActivity(mainIntent);
                }
            }
        }
    }

    /**
     * A null number, such as when no SOS number could be found, only produces the log line.
     */
    private void callSosNumber(String number) {
        DordetiaLog.e("SipSessionController", "SOS key down, will call SOS number:" + number);
        if (number != null) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(number);
        }
    }

    /**
     * In data-record mode, the up after the first message sends the second one and skips the
     * release. Otherwise the down counter resets and the release is scheduled after
     * GROUP_RELEASE_DELAY ms.
     */
    private void onPttUp() {
        if (prefs.getBoolean("haveDataRecord", false) && smokeSignalSent) {
            sendDataRecordSms("$$5681:{\"smoke\":0}");
            smokeSignalSent = false;
        } else {
            pttDownCount = 0;
            // Each up posts the same runnable again without removing earlier posts. Extra runs do
            // nothing once keyDownFlag is cleared.
            sipThreadHandler.postDelayed(releasePttRunnable, JsoaGlobalVar.GROUP_RELEASE_DELAY);
        }
    }

    /**
     * A setting with commas is split and each number trimmed: "100, 200" sends to "100" and "200".
     * A single number is sent untrimmed.
     */
    private void sendDataRecordSms(String data) {
        String numbers = prefs.getString("dataRecordConsoleNumber", "");
        if (numbers.contains(",")) {
            String[] telNumbers = prefs.getString("dataRecordConsoleNumber", "").split(",");
            for (int i = 0; i < telNumbers.length; i++) {
                CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(telNumbers[i].trim(), "cmt/np", data);
            }
        } else {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(prefs.getString("dataRecordConsoleNumber", ""), "cmt/np", data);
        }

    }

    /**
     * Reflects the last phone-state broadcast seen by PhoneStateReceiver; before any arrives it is
     * false.
     */
    public static boolean isPhoneCallActive() {
        return inPhoneCall;
    }

    /**
     * Chooses the PTT key actions in this order: the combined down/up action, then separate down
     * and up actions, then the defaults. The Bluetooth PTT actions are registered every time.
     */
    public void registerPttReceivers() {
        if (CmaCustomDefaultConfig.strActionDownUp != null) {
            DordetiaLog.d("SipSessionController", "register ptt action " + CmaCustomDefaultConfig.strActionDownUp);
            IntentFilter pttKeyIntentFilter = new IntentFilter(CmaCustomDefaultConfig.strActionDownUp);
            // Registering one receiver with several filters adds each filter, and a single
            // unregisterReceiver in destroy removes them all.
            context.registerReceiver(pttKeyReceiver, pttKeyIntentFilter);
        } else if (CmaCustomDefaultConfig.strActionDown != null && CmaCustomDefaultConfig.strActionUp != null) {
            IntentFilter pttKeyIntentFilter1 = new IntentFilter(CmaCustomDefaultConfig.strActionDown);
            context.registerReceiver(pttKeyReceiver, pttKeyIntentFilter1);
            IntentFilter pttKeyIntentFilter2 = new IntentFilter(CmaCustomDefaultConfig.strActionUp);
            context.registerReceiver(pttKeyReceiver, pttKeyIntentFilter2);
        } else {
            // the default actions become the ones onReceive compares
            CmaCustomDefaultConfig.strActionDown = JsoaConst.PTT_KEY_DOWN_INTENT;
            CmaCustomDefaultConfig.strActionUp = JsoaConst.PTT_KEY_UP_INTENT;
            // The receiver is registered for these two literal actions.
            IntentFilter pttKeyIntentFilter1 = new IntentFilter("com.zdzt.PTTKEY_DOWN");
            context.registerReceiver(pttKeyReceiver, pttKeyIntentFilter1);
            IntentFilter pttKeyIntentFilter2 = new IntentFilter("com.zdzt.PTTKEY_UP");
            context.registerReceiver(pttKeyReceiver, pttKeyIntentFilter2);
        }

        if (CmaCustomDefaultConfig.strActionSos != null) {
            // The SOS action shares pttKeyReceiver, which dials strSosNumber when it sees it.
            IntentFilter pttKeyIntentFilter3 = new IntentFilter(CmaCustomDefaultConfig.strActionSos);
            context.registerReceiver(pttKeyReceiver, pttKeyIntentFilter3);
        }
        IntentFilter bluetoothPttKeyIntentFilter1 = new IntentFilter("BluetoothPTT_DOWN");
        context.registerReceiver(bluetoothPttReceiver, bluetoothPttKeyIntentFilter1);
        IntentFilter bluetoothPttKeyIntentFilter2 = new IntentFilter("BluetoothPTT_UP");
        context.registerReceiver(bluetoothPttReceiver, bluetoothPttKeyIntentFilter2);
    }

    /**
     * Called from StateChangeAction on REGISTERED, guarded by receiversRegistered, so a
     * re-registration does not register twice.
     */
    public void registerBroadcasts() {
        registerPttReceivers();
        IntentFilter intentPhoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(phoneStateReceiver, intentPhoneFilter);
        IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetPlugReceiver, headsetIntentFilter);
        DordetiaLog.v("registerBroadcasts", "HEADSET_PLUG 注册插拔耳机广播");

        IntentFilter mediaIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        context.registerReceiver(mediaButtonReceiver, mediaIntentFilter);
        IntentFilter ethnetStaticFilter = new IntentFilter("com.zdzt.ETHNET_STATIC");
        context.registerReceiver(ethnetStaticReceiver, ethnetStaticFilter);

        IntentFilter rebootIntentFilter = new IntentFilter("com.zdzt.REBOOT");
        context.registerReceiver(rebootReceiver, rebootIntentFilter);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenOffReceiver, screenFilter);

        IntentFilter homeIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, homeIntentFilter);
        // battery level and the SOS key action (a setting) reach only receivers registered here
        context.registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A new receiver object is created on each call, so destroy unregisters the one from the
        // latest registration.
        allKeyReceiver = new com.dordetia.jsoa.receiver.AllKeyBroadcastReceiver();
        context.registerReceiver(allKeyReceiver, new IntentFilter(prefs.getString("sosAction", "")));

        // Set only after all registrations, since destroy relies on it to unregister exactly this
        // set.
        receiversRegistered = true;
    }

    /**
     * Undoes the constructor and registerBroadcasts. It unregisters receivers, stops the
     * keep-alive schedule, releases the session, stops services and Bluetooth, and quits the three
     * threads. It then clears the singleton. The static call list and session map are not cleared.
     */
    public void destroy() {
        // These two were registered in the constructor, so they are always unregistered; the rest
        // only if registerBroadcasts ran.
        context.unregisterReceiver(connectionChangeReceiver);
        context.unregisterReceiver(sipConfigReceiver);
        if (receiversRegistered) {
            context.unregisterReceiver(pttKeyReceiver);
            context.unregisterReceiver(bluetoothPttReceiver);
            context.unregisterReceiver(phoneStateReceiver);
            context.unregisterReceiver(headsetPlugReceiver);
            context.unregisterReceiver(mediaButtonReceiver);
            context.unregisterReceiver(ethnetStaticReceiver);
            context.unregisterReceiver(rebootReceiver);
            context.unregisterReceiver(screenOffReceiver);
            context.unregisterReceiver(homeKeyReceiver);
            context.unregisterReceiver(batteryChangedReceiver);
            context.unregisterReceiver(allKeyReceiver);
        }
        // Cleared even when nothing was registered, so a later instance starts from a known state.
        receiversRegistered = false;
        stopScheduler();
        if (getSipSession() != null) {
            getSipSession().stopRegisterExecutor();
            // The factory is looked up by the session's own profile so the manager that created it
            // is the one releasing it.
            SipSessionFactory.getInstance(getSipSession().getProfile()).releaseSipManager(getSipSession());
        }
        SipSessionGuard.getInstance(getContext()).reset();
        // Stop Bluetooth service
        if(bluetoothServiceIntent!=null) {
            context.stopService(bluetoothServiceIntent);
            bluetoothServiceIntent=null;
        }


        // Offline mode set by OffLineInitEvent ends with the controller.
        JsoaGlobalVar.isOffLineMode = false;

        if (prefs.getBoolean("isGPSChaFen", false)) {
            GpsUpdater.getInstance().stop();
        }
        // Same setting and default as in the constructor, so uninit happens only when init did.
        if (prefs.getBoolean("isInitSoftEncode", true)) {
            Mediastreamer.mediastreamerUninit();
        }
        BluetoothManagerControl.reset(context);
        BluetoothManagerControl.disable(context);
        SipVideoService.destroy();
        // Quitting drops any delayed speaker restores, release polls and queued events that have
        // not run yet.
        msgHandlerThread.quit();
        httpHandlerThread.quit();
        sipThread.quit();
        BackResult.isRegistered = false;
        // After this, getInstance builds a new controller on its next call.
        instance = null;
    }


    /**
     * Runs on each state change fired through ActionManager. Only REGISTERED is handled: receivers
     * are registered once, and outside offline mode the SOS number, the organisation list (only if
     * not yet loaded) and the local contacts are fetched. A re-INVITE is then sent on the session.
     */
    class StateChangeAction implements com.dordetia.jsoa.framework.Action {
        @Override
        public void run(Object object) {
            if (object instanceof StateChangedEvent) {
                StateChangedEvent event = (StateChangedEvent) object;
                if (State.REGISTERED == (event.getNewState())) {
                    DordetiaLog.d("SipSessionController", "StateChangedEvent, event.getNewState():" + event.getNewState());
                    if (!receiversRegistered)
                        registerBroadcasts();
                    // In offline mode no server is reachable, so the HTTP fetches are skipped.
                    if (!JsoaGlobalVar.isOffLineMode) {
                        fetchSosNumber();
                        if (SipUtil.listOrg == null) {
                            fetchOrgList();
                        }
                        syncLocalContacts();
                    }

                    if (getSipSession() != null) {
                        SipUtil.sendReInvite(getSipSession(), "reinvite");
                    }
                }
            }
        }
    }

    /**
     * mode_communication defaults to true. MODE_IN_COMMUNICATION exists from API 11, so it is set
     * only above that level and only when the mode differs. Switching the setting off forces
     * MODE_NORMAL unconditionally.
     */
    public void applyAudioMode() {
        synchronized (this) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (prefs.getBoolean("mode_communication", true)) {
                if (Version.sdkStrictlyAbove(11) && audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * Runs only when no call is connected. It then stops Bluetooth discovery, ignoring errors, and
     * returns the audio mode to MODE_NORMAL. One count is taken and used for both steps.
     */
    public void resetAudioMode() {
        synchronized (this) {
            int count = countActiveCalls();
            if (count == 0) {
                try {
                    BluetoothManagerControl.cancelDiscovery(context);
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
            
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (count == 0) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * Handles the CallStateEvents fired by hangup and the session. Hang-up states write a call log
     * and fire the missed, ended or cancelled chains, then clear CallManager's number, name and
     * start time. Connected states record the start time and fire the took chains.
     */
    class CallStateAction implements com.dordetia.jsoa.framework.Action {
        @Override
        public void run(Object object) {

            if (object instanceof CallStateEvent) {
                CallStateEvent callStateEvent = (CallStateEvent) object;
                DordetiaLog.i("SipSessionController", "-----------> + CallState:" + callStateEvent.getState());
                
                // Both locals hold the event's state.
                State currentState = callStateEvent.getState();
                State oldState = callStateEvent.getState();
                // Only logs; an audio hang-up with a null number writes no call log below.
                if (CallManager.phoneNum == null || "".equals(CallManager.phoneNum)) {
                    DordetiaLog.i("SipSessionController", "-----------> + phone num is null, CallState:" + callStateEvent.getState());
                }

                DordetiaLog.v("SipSessionController", "currentState = " + currentState + ";OldState = " + oldState);

                if ((currentState == State.INCOMING_HANG_UP || currentState == State.OUTBOUND_HANG_UP)) {
                    // Logging needs the number, so an audio hang-up without one leaves the
                    // CallManager fields as they are.
                    if (CallManager.phoneNum != null) {
                        //Start Calllog Feature
                        CallLogs callLog = CallLogHelper.logValuesForCall(context, currentState, CallManager.callStart,
                                callStateEvent.getPhoneNum(), CallManager.callName);
                        if (JsoaGlobalVar.onCallLogChangeListener != null) {
                            JsoaGlobalVar.onCallLogChangeListener.onCallLogChange();
                        }
                        // Without a database no call log is stored, but the same end and cancel
                        // chains still fire, minus the missed-call check.
                        DBHelper dbHelper = DBHelper.getInstance();
                        if(dbHelper != null) {
                            long id = dbHelper.insertCallLog(callLog);
                            CallLogs insertedLog = dbHelper.getCallLogsById(id);
                            // The stored row is read back because the helper decides the
                            // missed-call flag. A value of 1 fires the cancelled chain, and any
                            // other value fires the end or cancel chain.
                            Integer isNewcall = insertedLog.getNewcall();// 1 is missed call
                            if (isNewcall != null && isNewcall == 1) {
                                ActionManager.getInstance().fireIncomingCallCanceledChain(CallManager.phoneNum);
                            } else {
                                if (currentState == State.INCOMING_HANG_UP) {
                                    ActionManager.getInstance().fireIncomingCallEndChain(CallManager.phoneNum);
                                } else if (currentState == State.OUTBOUND_HANG_UP) {
                                    // callStart is set only when a call connects, so 0 here means
                                    // the outgoing call was never answered and counts as
                                    // cancelled.
                                    if (CallManager.callStart > 0) {
                                        ActionManager.getInstance().fireOutgoingCallEndChain(CallManager.phoneNum);
                                    } else {
                                        ActionManager.getInstance().fireOutgoingCallCanceledChain(object);
                                    }
                                }
                            }
                        } else {
                            if (currentState == State.INCOMING_HANG_UP) {
                                ActionManager.getInstance().fireIncomingCallEndChain(CallManager.phoneNum);
                            } else if (currentState == State.OUTBOUND_HANG_UP) {
                                if (CallManager.callStart > 0) {
                                    ActionManager.getInstance().fireOutgoingCallEndChain(CallManager.phoneNum);
                                } else {
                                    ActionManager.getInstance().fireOutgoingCallCanceledChain(object);
                                }
                            }
                        }
                        //End Calllog Feature
                        CallManager.phoneNum = null;
                        // Clearing these fields makes a repeated hang-up event for the same call
                        // write no second log.
                        CallManager.callName = null;
                        CallManager.callStart = 0;
                    }
                } else if (currentState == State.OUTBOUND || currentState == State.INCOMING) {
                } 
                // in call
                else if (currentState == State.IN_INCOMING_CALL || currentState == State.IN_OUTBOUND_CALL) {
                    // Expects at least one audio entry: the last one in the list is taken as the
                    // call that just connected.
                    List<CallInfoBean> callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "audioCall");
                    // Taken at connect time; the hang-up branch uses it for the call log and as
                    // the answered-or-cancelled test.
                    CallManager.callStart = System.currentTimeMillis();

                    // External legs still get a start time, but fire no took chain.
                    if (!callInfoBeanList.get(callInfoBeanList.size() - 1).isExternalCall()) {

                        if (currentState == State.IN_INCOMING_CALL) {
                            ActionManager.getInstance().fireIncomingCallTookChain(CallManager.phoneNum);
                        } else if (currentState == State.IN_OUTBOUND_CALL) {
                            ActionManager.getInstance().fireOutgoingCallTookChain(CallManager.phoneNum);
                        }
                    }
                }
                // in video call
                else if (currentState == State.IN_PLAYER_VIDEO || currentState == State.OUT_PLAYER_VIDEO) {
                    // The lookup result is not used; the state alone selects the chain.
                    SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "videoCall");
                    CallManager.callStart = System.currentTimeMillis();
                    if (currentState == State.IN_PLAYER_VIDEO) {
                        ActionManager.getInstance().fireIncomingVideoCallTookChain(CallManager.phoneNum);
                    } else if (currentState == State.OUT_PLAYER_VIDEO) {
                        ActionManager.getInstance().fireOutgoingVideoCallTookChain(CallManager.phoneNum);
                    }
                    
                }
                else if (currentState == State.OUTBOUND_VIDEO_HANG_UP || currentState == State.INCOMING_VIDEO_HANG_UP) {
                    //Start Calllog Feature
                    CallLogs callLog = CallLogHelper.logValuesForCall(context, currentState, CallManager.callStart, 
                            callStateEvent.getPhoneNum(), CallManager.callName);
                    // Unlike the audio branch, a video hang-up is logged even when the number is
                    // null.
                    DBHelper dbHelper = DBHelper.getInstance();
                    if(dbHelper != null) {
                        long id = dbHelper.insertCallLog(callLog);
                        if (JsoaGlobalVar.onCallLogChangeListener != null) {
                            JsoaGlobalVar.onCallLogChangeListener.onCallLogChange();
                        }
                        CallLogs insertedLog = dbHelper.getCallLogsById(id);
                        Integer isNewcall = insertedLog.getNewcall();// 1 is missed call
                        if (isNewcall != null && isNewcall == 1) {
                            DordetiaLog.v("SipSessionController", "show misssed videocall");
                            ActionManager.getInstance().fireIncomingVideoCallCanceledChain(CallManager.phoneNum);
                        } else {
                            if (currentState == State.INCOMING_VIDEO_HANG_UP) {
                                ActionManager.getInstance().fireIncomingVideoCallEndChain(CallManager.phoneNum);
                            } else if (currentState == State.OUTBOUND_VIDEO_HANG_UP) {
                                if (CallManager.callStart > 0) {
                                    ActionManager.getInstance().fireOutgoingVideoCallEndChain(CallManager.phoneNum);
                                } else {
                                    ActionManager.getInstance().fireOutgoingVideoCallCanceledChain(object);
                                }
                            }
                        }
                    } else {
                        if (currentState == State.INCOMING_VIDEO_HANG_UP) {
                            ActionManager.getInstance().fireIncomingVideoCallEndChain(CallManager.phoneNum);
                        } else if (currentState == State.OUTBOUND_VIDEO_HANG_UP) {
                            if (CallManager.callStart > 0) {
                                ActionManager.getInstance().fireOutgoingVideoCallEndChain(CallManager.phoneNum);
                            } else {
                                ActionManager.getInstance().fireOutgoingVideoCallCanceledChain(object);
                            }
                        }
                    }
                    //End Calllog Feature
                    CallManager.phoneNum = null;
                    // Reset as in the audio branch so the next call starts from zero.
                    CallManager.callName = null;
                    CallManager.callStart = 0;
                }
            }
        }
    }




    public AudioCall getPrimaryMediaStream() {
        return primaryMediaStream;
    }

    public AudioCall getSecondaryMediaStream() {
        return secondaryMediaStream;
    }

    public AudioCall getTertiaryMediaStream() {
        return tertiaryMediaStream;
    }

    /**
     * Synchronised on the controller, the same monitor hangup holds, so a reader waits while
     * hangup runs.
     */
    public synchronized SipSession getSipSession() {
        return sipSession;
    }

    /**
     * Closes the secondary stream only if it is running.
     */
    public void stopSecondaryMediaStream() {
        if (secondaryMediaStream.isStarted())
            secondaryMediaStream.closeAudio(true);
    }

    /**
     * Called on each reachable ping, so the network-change chain fires every keep-alive tick while
     * the server answers.
     */
    public void notifyNetWorkChange() {
        DordetiaLog.d("SipSessionController", "changeNetWorkNormal()");
        ActionManager.getInstance().fireChangeNetWorkChain(new ChangeNetWork());
    }

    /**
     * Has an effect only when the GPS serial reporter was enabled at construction.
     */
    public void setSerialParameter(String port, String baudrate) {
        if (gpsReporter != null)
            gpsReporter.setComParameter(port, baudrate);
    }

    /**
     * Returns the sip-thread handler, not a handler for the UI thread.
     */
    public Handler getMainHandler() {
        return sipThreadHandler;
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }

    public Handler getHttpHandler() {
        return httpHandler;
    }




    //call this to send message to msgHandler;
    public void sendToMsgHandler(Message msg) {
        // The event object goes in msg.obj; SipEventHandler dispatches on its class.
        getMsgHandler().sendMessage(msg);
    }



    /**
     * Loads the organisation tree for the logged-in account. The reply is parsed on the http
     * thread into SipUtil.listOrg, sorted with users before departments, and announced with
     * fireOrgParseOkChain(1). A failure fires fireOrgParseOkChain(0) and retries every 10 s until
     * a list exists.
     */
    public void fetchOrgList() {
        final String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort
                + "/cmt/otherDevice/deplist" + "?sipNumber=" + BackResult.phone
                + "&sipPassword=" + BackResult.loginPasswd;
        OkHttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Exception e) {
                DordetiaLog.d("SipSessionController", "asyncGetOrg():", e);
                // A retry is scheduled only while no list exists, but the failure chain fires each
                // time.
                if (SipUtil.listOrg == null)
                    getHttpHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchOrgList();
                        }
                    }, 10000);
                ActionManager.getInstance().fireOrgParseOkChain(0);
            }

            @Override
            public void onResponse(Object response) {
                final String result = (String) response;
                // An empty reply fires no chain and schedules no retry.
                if (!"".equals(result)) {
                    DordetiaLog.d("SipSessionController", "onResponse ok");
                    getHttpHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the first two and last two characters and then every
                            // backslash, so the reply must be at least 4 characters long. For a
                            // 10-character reply, characters 2 to 7 are kept.
                            String repServerdata = result.substring(2, result.length() - 2);
                            repServerdata = repServerdata.replace("\\", "");

                            try {
                                JSONObject json = new JSONObject(repServerdata);
                                // A JSON error leaves any earlier list in place, so the step below
                                // may re-sort and re-announce the old list.
                                SipUtil.listOrg = SipUtil.parseORGJson(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (SipUtil.listOrg != null) {
                                // Users compare before departments and everything else compares
                                // equal. Collections.sort is stable, so entries of the same type
                                // keep their server order.
                                Collections.sort(SipUtil.listOrg, new Comparator() {
                                    public int compare(Object o1, Object o2) {
                                        return compareOrgElements((OrgElement) o1, (OrgElement) o2);
                                    }

                                    public int compareOrgElements(OrgElement o1, OrgElement o2) {
                                        if ("user".equals(o1.getType())
                                                && "dep".equals(o2.getType())) {
                                            return -1;
                                        } else if ("dep".equals(o1.getType())
                                                && "user".equals(o2.getType())) {
                                            return 1;
                                        }
                                        return 0;
                                    }
                                });
                                // The map is rebuilt by clearing it and putting entries back in
                                // sorted order; that order shows in iteration only if the map
                                // keeps insertion order.
                                if (SipUtil.listMapOrg != null && SipUtil.listMapOrg.size() > 0) {
                                    List<Map.Entry<String, OrgElement>> srtTmp = new ArrayList<Map.Entry<String, OrgElement>>(SipUtil.listMapOrg.entrySet());
                                    Collections.sort(srtTmp, new Comparator() {
                                        public int compare(Object o1, Object o2) {
                                            return compareEntries((Map.Entry<String, OrgElement>) o1, (Map.Entry<String, OrgElement>) o2);
                                        }

                                        public int compareEntries(Map.Entry<String, OrgElement> o1, Map.Entry<String, OrgElement> o2) {
                                            if ("user".equals(o1.getValue().getType())
                                                    && "dep".equals(o2.getValue().getType())) {
                                                return -1;
                                            } else if ("dep".equals(o1.getValue().getType())
                                                    && "user".equals(o2.getValue().getType())) {
                                                return 1;
                                            }
                                            return 0;
                                        }
                                    });

                                    SipUtil.listMapOrg.clear();
                                    for (Map.Entry<String, OrgElement> entry : srtTmp) {
                                        SipUtil.listMapOrg.put(entry.getKey(), entry.getValue());
                                    }
                                }
                                ActionManager.getInstance().fireOrgParseOkChain(1);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the SOS number for this account into CmaCustomDefaultConfig.httpSosNumber, which the
     * AQM key's SOS branch prefers over the organisation fallback.
     */
    private void fetchSosNumber() {
        final String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort
                + "/smallApps/terminalVersion/getSos" + "?sipAccount=" + BackResult.phone;
        OkHttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(Object response) {
                final String result = (String) response;
                DordetiaLog.d("SipSessionController", "response:" + response);
                if (!"".equals(result)) {
                    getHttpHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                Type beanType = new TypeToken<BaseBean<String>>() {
                                }.getType();
                                // Any parse error, including invalid JSON, is caught and leaves
                                // the earlier number in place; a null bean changes nothing.
                                BaseBean<String> baseBean = gson.fromJson(result, beanType);
                                if (baseBean != null) {
                                    CmaCustomDefaultConfig.httpSosNumber = baseBean.getData();
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                    // This log line runs before the posted parse, so it shows the value from
                    // before this reply.
                    DordetiaLog.d("SipSessionController", "SosNumber:" + CmaCustomDefaultConfig.httpSosNumber);
                }

            }

            @Override
            public void onFailure(Exception e) {
                DordetiaLog.d("SipSessionController", "getSOSNum():", e);
            }
        });
    }

    /**
     * First pushes each pending local edit of this account to the server, then downloads the
     * server list and replaces the account's local contacts with it. Nothing happens without a
     * database helper.
     */
    public void syncLocalContacts() {
        final DBHelper dbHelper = DBHelper.getInstance();
        if (dbHelper != null) {
            List<LocalContacts> contacts = dbHelper.getLocalContactsByAddSipNumber(BackResult.phone);
            for (LocalContacts contact : contacts) {
                syncContact(contact, dbHelper);
            }

            final String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort
                    + "/smallApps/generator/localLinkman/find" + "?sip_account=" + BackResult.phone;
            OkHttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
                @Override
                public void onResponse(Object response) {
                    final String result = (String) response;
                    if (!"".equals(result)) {
                        DordetiaLog.d("SipSessionController", "response ok");
                        getHttpHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new Gson();
                                Type beanType = new TypeToken<BaseBean<ArrayList<LocalContactsBean>>>() {
                                }.getType();
                                BaseBean<ArrayList<LocalContactsBean>> baseBean = gson.fromJson(result, beanType);

                                // One timestamp is shared by every contact saved from this reply.
                                long curTime = System.currentTimeMillis();
                                if (baseBean != null && baseBean.isSuccess()) {
                                    // The account's rows are deleted before the rebuild. A row
                                    // found again by server id is reused, so its local id carries
                                    // over; others become new rows. All rows are then written in
                                    // one transaction.
                                    dbHelper.deleteLocalContacts(BackResult.phone);
                                    List<LocalContacts> list = new ArrayList<>();
                                    for (LocalContactsBean bean : baseBean.getData()) {
                                        LocalContacts contact = dbHelper.getLocalContactsByServerId(bean.getId());
                                        if (contact == null) {
                                            contact = new LocalContacts();
                                        }
                                        contact.setNAME(bean.getName());
                                        contact.setSIPNUMBER(bean.getNum());
                                        contact.setDEPTNAME(bean.getDept_name());
                                        contact.setOFFICENAME(bean.getJob());
                                        contact.setADDTIME(curTime);
                                        contact.setADDSIPNUMBER(bean.getSip_account());
                                        contact.setSERVERID("" + bean.getId());
                                        contact.setREMARK(bean.getRemark());
                                        list.add(contact);
                                    }
                                    dbHelper.insertOrReplaceInTxLocalContacts(list);
                                    // Tells listeners the local contacts changed; the value 4 is
                                    // passed unchanged.
                                    CmaSipPhoneHelper.getInstance().getGlobalListener().onDataRefresn(4);
                                    DordetiaLog.d("SipSessionController", "getLocalContacts, size:" + baseBean.getData().size());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    DordetiaLog.d("SipSessionController", "getLocalContacts():", e);
                }
            });

        }

    }

    /**
     * The STATUS field marks pending work: "addcontact" sends every field, "editcontact" also
     * sends the server id, and "delcontact" sends only the id. Any other status, such as
     * "success", sends nothing.
     */
    private void syncContact(LocalContacts contact, DBHelper dbHelpter) {
        String linkmanType = contact.getSTATUS();
        Long localDataId = contact.getId();
        Map<String, String> params = new HashMap<>();
        if ("addcontact".equals(linkmanType)) {
            params.put("sip_account", BackResult.phone);
            params.put("name", contact.getNAME());
            params.put("dept_name", contact.getDEPTNAME());
            params.put("job", contact.getOFFICENAME());
            params.put("remark", contact.getREMARK());
            params.put("num", contact.getSIPNUMBER());
            postLocalLinkman(dbHelpter, localDataId, params, "add");
        } else if ("editcontact".equals(linkmanType)) {
            params.put("id", contact.getSERVERID());
            params.put("sip_account", BackResult.phone);
            params.put("name", contact.getNAME());
            params.put("dept_name", contact.getDEPTNAME());
            params.put("job", contact.getOFFICENAME());
            params.put("remark", contact.getREMARK());
            params.put("num", contact.getSIPNUMBER());
            postLocalLinkman(dbHelpter, localDataId, params, "edit");
        } else if ("delcontact".equals(linkmanType)) {
            params.put("id", contact.getSERVERID());
            postLocalLinkman(dbHelpter, localDataId, params, "del");
        }

    }


    /**
     * Sends one contact change to the endpoint named by linkmanType. On a successful reply, "del"
     * removes the local row. "add" stores the returned server id when one is present, and both
     * "add" and "edit" mark the row "success" so the next sync skips it. A failure leaves the
     * status pending for the next sync.
     */
    private void postLocalLinkman(final DBHelper dbHelpter, final long id, Map<String, String> params, final String linkmanType) {
        final String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort
                + "/smallApps/generator/localLinkman/" + linkmanType;
        OkHttpUtil.okHttpGet(url, params, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(Object response) {
                final String result = (String) response;
                DordetiaLog.d("SipSessionController", "requestLocalLinkman, onResponse ok, linkmanType:" + linkmanType);
                if (!"".equals(result)) {
                    getHttpHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                Type beanType = new TypeToken<BaseBean<String>>() {
                                }.getType();
                                BaseBean<String> baseBean = gson.fromJson(result, beanType);
                                if (baseBean != null && baseBean.isSuccess()) {
                                    if ("del".equals(linkmanType)) {
                                        dbHelpter.deleteLocalContactsById(id);
                                    } else {
                                        if (baseBean.getData() != null && "add".equals(linkmanType)) {
                                            dbHelpter.updateLocalContactsServerIdById(id, baseBean.getData());
                                        }
                                        dbHelpter.updateLocalContactsStatusById(id, "success");
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                DordetiaLog.d("SipSessionController", "requestLocalLinkman, onFailure:" + e.toString(), e);
            }
        });
    }

    /**
     * Only assigns the static fields. They are read when the HTTP URLs, the TCP ping and the UDP
     * keep-alive are built.
     */
    public void setServerConfig(String url, String phone, String password, String sipPort, String orgPort) {
        BackResult.serverback = url;
        BackResult.phone = phone;
        BackResult.loginPasswd = password;
        BackResult.sipPort = sipPort;
        BackResult.orgPort = orgPort;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Records the last sign of the server (REGISTERED, a successful ping), so silence longer than
     * twice the option timeout forces a new REGISTER.
     */
    public void markActivity() {
        // Elapsed realtime keeps running in deep sleep and ignores wall-clock changes, so the
        // silence test in checkNetworkByPing measures real elapsed time.
        lastActivityTime = SystemClock.elapsedRealtime();
    }

    /**
     * Keep-alive check for mode "0". In local mode it does nothing. After 120000 ms of silence
     * while registered, it re-registers. Otherwise it opens a TCP connection to the server; on
     * success it re-registers when needed, and on failure it moves to NETWORK_EXCEPTION.
     */
    public void checkNetworkByPing() {
        if (getSipSession() != null && getSipSession().getLocalMode())
            return;
        try {
            if (getSipSession() != null && getState() == State.REGISTERED) {
                long curTime = SystemClock.elapsedRealtime();
                DordetiaLog.v("SipSessionController", "shouldRegistAgainDueToNoOption?");
                // optionTimeout * 2 = 120000 ms; a stale registration is refreshed without a new
                // session, and the ping is skipped for this tick.
                if (curTime - lastActivityTime > optionTimeout * 2) {
                    DordetiaLog.v("SipSessionController", "shouldRegistAgainDueToNoOption - yes");
                    getSipSession().register(false);
                    return;
                }
            }

            if ("".equals(BackResult.serverback)) {
                return;
            }
            Socket socket = null;
            boolean res = false;
            try {
                socket = new Socket();
                // Connects to the mci.port setting, default 5038, with a 2000 ms timeout. A
                // timeout or refusal lands in the catch, so res stays false.
                socket.connect(new InetSocketAddress(BackResult.serverback, Integer
                        .parseInt(SipUtil.getSharedPreferences(context,
                                "mci.port", "5038"))), 2000);
                if (socket.isConnected()) {
                    res = true;
                } else {
                    res = false;
                }
            } catch (Exception e) {
                DordetiaLog.e("SipSessionController", "pingServer():", e);
            } finally {
                // An IOException from close goes to the outer catch, which ends this tick after
                // the log.
                if (socket != null)
                    socket.close();
            }
            String ip = SipUtil.getLocalIpAddress();
            String oldip = SipUtil.getSharedPreferences(context, "ip", "");
            DordetiaLog.d("message", "ping server return:" + res + " ip is:" + ip
                    + " oldip is " + oldip);
            DordetiaLog.d("SipSessionController", "JsoaConst.pingServerTotal:" + JsoaConst.pingServerTotal);
            if (res) {
                JsoaConst.pingServerTotal = 0;
                markActivity();
                notifyNetWorkChange();
                if ((oldip.equals(ip) && getSipSession() != null) || !BackResult.isRegistered) {
                    if (getSipSession() != null && getState() == State.NETWORK_EXCEPTION) {
                        DordetiaLog.d("message", "ping server success send register");
                        getSipSession().register(false);
                    }
                    return;
                }
                DordetiaLog.d("message", "ping server ip changed send register oldip is " + oldip);
                // The new IP is saved first, so the next tick sees no change and does not register
                // again.
                SipUtil.saveSharedPreference(context, "ip", ip);
                int port;
                port = Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"));
                // Builds "sip:user:password@server" from the stored settings with port_config,
                // default 5060. The RegisterEvent is flagged new, so SipEventHandler creates a
                // fresh session.
                String uri = "sip:" + SipUtil.getSharedPreferences(context, "username", "") + ":"
                        + SipUtil.getSharedPreferences(context, "password", "") + "@"
                        + SipUtil.getSharedPreferences(context, "server", "");
                SipProfile sipProfile = new SipProfile.Builder(uri).port(port).build();
                sendToMsgHandler(Message.obtain(null, 0, new RegisterEvent(sipProfile, true)));
            } else {
                // The failure count and NETWORK_EXCEPTION (fired through setState) let a later
                // reachable ping send REGISTER again.
                JsoaConst.pingServerTotal++;
                DordetiaLog.d("message", "ping server failed send timeout");
                setState(State.NETWORK_EXCEPTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the two bytes CR LF to the server's SIP port from a new UDP socket each time. Errors
     * such as an unresolvable host or a non-numeric port are logged and the socket is closed.
     */
    public void sendKeepAliveUdp() {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
            InetAddress serverAddress = InetAddress.getByName(BackResult.serverback);
            String keepAliveMsg = "\r\n";
            byte[] data = keepAliveMsg.getBytes();
            DatagramPacket p = new DatagramPacket(data, data.length,
                    serverAddress, Integer.parseInt(BackResult.sipPort));
            ds.send(p);
            ds.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ds != null)
                ds.close();
        }
    }

    /**
     * shutdownNow cancels future ticks and interrupts a running one; the field is nulled so
     * initKeepAlive can create a new scheduler.
     */
    private void stopScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }


    /**
     * Runs on msgHandlerThread and handles one event at a time by the class of msg.obj. Offline
     * init and register are checked first with plain ifs. A message of any other type that arrives
     * while no session exists clears the whole queue. That includes a RegisterEvent whose session
     * could not be built.
     */
    class SipEventHandler extends Handler {

        public SipEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DordetiaLog.d("SipSessionController", "Start to handle " + msg.obj + ";current thread id:" +  Thread.currentThread().getId() + 
                ",name: " + Thread.currentThread().getName());
            // Builds a session from a fixed profile, sets offline mode, and fires REGISTERED_FAIL
            // to REGISTERED so StateChangeAction registers the receivers and skips the HTTP
            // fetches.
            if (msg.obj instanceof OffLineInitEvent) {
                synchronized (this) {
                    try {
                        String sipUri = "sip:1:1@1.1.1.1";
                        SipProfile sipProfile = new SipProfile.Builder(sipUri).port(12345).build();

                        sipSession = SipSessionFactory.getInstance(sipProfile).createSipManager(sipProfile, SipSessionController.this);
                        offLineInitialized = true;
                        JsoaGlobalVar.isOffLineMode = true;
                        OffLineUserHelper.getInstance();
                        ActionManager.getInstance().fireStateChangeChain(new StateChangedEvent(State.REGISTERED_FAIL, State.REGISTERED));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The old session's register executor is stopped first so two sessions do not keep
            // registering together.
            if (msg.obj instanceof RegisterEvent) {
                DordetiaLog.v("SipSessionController", "Register : create sipSession and send register request");
                synchronized (this) {
                    RegisterEvent event = (RegisterEvent) msg.obj;
                    if (getSipSession() != null) {
                        getSipSession().stopRegisterExecutor();
                    }
                    // The current IP is saved here so checkNetworkByPing compares against the
                    // address used for this registration.
                    SipUtil.saveSharedPreference(context, "ip", SipUtil.getLocalIpAddress());
                    try {
                        // a refresh keeps the session (and the dialogs of live calls); a new login builds one
                        if (event.isNewRegister() || getSipSession() == null)
                            sipSession = SipSessionFactory.getInstance(event.getSipProfile()).createSipManager(event.getSipProfile(), SipSessionController.this);
                        // Set without firing a chain, so listeners see only the state that the
                        // register result reports later.
                        setStateRaw(State.UNREACHABLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SipSessionGuard.getInstance(getContext()).acquire(this);

                    if (getSipSession() != null) {
                        getSipSession().setProfile(event.getSipProfile());
                        BackResult.isRegistered = true;
                        getSipSession().register(event.isNewRegister());
                        DordetiaLog.v("SipSessionController", "RegisterEvent:" + BackResult.phone);
                    } else {
                        // Without a session, listeners get a registration timeout.
                        ActionManager.getInstance().fireStateChangeChain(new StateChangedEvent(State.REGISTERED_FAIL, State.REGISTERED_TIMEOUT));
                    }
                }
            }

            // Reached by every message, including the register and offline ones above, since this
            // is a separate if chain.
            if (msg.obj instanceof HangupEvent) {
                try {
                    HangupEvent hangupEvent = (HangupEvent) msg.obj;
                    // A video-channel hang-up is skipped when
                    // JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER holds any text; all other
                    // channels always go through hangup.
                    if (!"videoCall".equals(hangupEvent.getCurrentChannel())
                            || "".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER)) {
                        try {
                            hangup(hangupEvent, false);// 主动挂断发送bye给服务器
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (getState() != State.INCOMING && getState() != State.OUTBOUND
                                && getState() != State.IN_INCOMING_CALL && getState() == State.IN_OUTBOUND_CALL) {
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getSipSession() == null) {
                // Only the log and the queue clear happen; the message that arrived is not
                // handled.
                DordetiaLog.e("SipSessionController", "getSipSession():" + getSipSession());
                try {
                    if (getMsgHandler() != null)
                        getMsgHandler().removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", "getSipSession() == null", e);
                }
            } else if (msg.obj instanceof UnregisterEvent) {
                if (getSipSession() != null)
                    getSipSession().unregister();
            } else if (msg.obj instanceof SubscribeDynamicGroupEvent) {
                // Passes the expiry and the new-subscription flag through to the session.
                SubscribeDynamicGroupEvent event = (SubscribeDynamicGroupEvent) msg.obj;
                if (getSipSession() != null)
                    getSipSession().subscribeDynamicGroup(event.getExpires(), event.isNew());
            } else if (msg.obj instanceof NetWorkDisconnectEvent) {
                // Stopping the register executor avoids repeated REGISTER attempts while offline;
                // the chain lets the UI react.
                if (getSipSession() != null) {
                    getSipSession().stopRegisterExecutor();
                }
                ActionManager.getInstance().fireNetWorkDisconnectChain(new NetWorkDisconnect());
            } else if (msg.obj instanceof NetWorkConnectEvent) {
                // reconnection is handled by the keep-alive check
            } else if (msg.obj instanceof GroupButtonUpEvent) {
                // Releases a group call after GROUP_RELEASE_DELAY ms, then polls every 50 ms on
                // the sip thread while audio is not idle, the same way releasePttRunnable does,
                // but without touching the key flags.
                if (getSipSession() == null)
                    return;
                if (GroupCall.groupCalledFlag) {
                    sipThreadHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (getSipSession().isAudioIdle()) {
                                DordetiaLog.d("SipSessionController", "about to release group call");
                                getSipSession().cancelGroupCall();
                            } else {
                                DordetiaLog.d("SipSessionController", "not groupCallCanReleaseTalking, wait 50ms -- GroupButtonUpEvent");
                                if (!getSipSession().shouldQuitGroupCall()) {
                                    sipThreadHandler.postDelayed(this, 50);
                                } else {
                                    DordetiaLog.d("SipSessionController", "not groupCallCanReleaseTalking, wait 50ms, other things happen -- GroupButtonUpEvent");
                                }
                            }
                        }
                    }, JsoaGlobalVar.GROUP_RELEASE_DELAY);
                }
            } else if (msg.obj instanceof GroupCallEvent) {
                // The callee from the event selects the group; the channel is always "audioCall".
                GroupCallEvent event = (GroupCallEvent) msg.obj;
                if (getSipSession() != null)
                    getSipSession().requestGroupCall(event.getCallee(), "audioCall");
            } else if (msg.obj instanceof IncomingCallEvent) {
                // A listen-only call is answered with 200 OK at once and never reaches the UI;
                // other calls store the caller and fire the incoming chain.
                IncomingCallEvent event = (IncomingCallEvent) msg.obj;
                if (event.isAudioListen()) {
                    getSipSession().sendInviteOk();
                } else {
                    CallManager.phoneNum = event.getCaller().toString();
                    ActionManager.getInstance().fireIncomingCallChain(msg.obj);
                }

            } else if (msg.obj instanceof AnswerEvent) {
                getSipSession().sendInviteOk();
            } else if (msg.obj instanceof ChangeGroupEvent) {
                // Picks the new default group for the selected callee. A matching dynamic group
                // sets "name,number". A matching system group is checked afterwards and overrides
                // it. The group is then joined, and the clicked name is stored if one was given.
                ChangeGroupEvent event = (ChangeGroupEvent) msg.obj;
                // 选中动态组时, 默认group为 "组名,group_no"
                ArrayList<DynamicGroup> dynGroups = getSipSession().getDynamicGroups();
                // No break, so every matching dynamic group sets the same value again.
                for (int i = 0; i < dynGroups.size(); i++) {
                    if (event.getCallee().equals(dynGroups.get(i).getNum())) {
                        getSipSession().setNewDefaultGroup(event.getClickGroupName() + "," + event.getCallee());
                    }
                }
                //换组还是原来的系统组中的某一个组,就直接发送该group相关信息即可
                String[] sysGroups = getSipSession().getGroup().split(";");
                // The system group list is split on ';' and the first match is used.
                for (String sysGroup : sysGroups) {
                    if (event.getCallee().equals(GroupCall.getGroupNum(sysGroup))) {
                        getSipSession().setNewDefaultGroup(sysGroup);
                        break;
                    }
                }
                getSipSession().joinGroup(false);

                // A null or empty name keeps the earlier click name.
                String groupName = event.getClickGroupName();
                if (groupName != null && !"".equals(groupName)) {
                    getSipSession().setClickGroupName(groupName);
                }
            } else if (msg.obj instanceof VideoInCallEvent) {
                // Stored so CallStateAction can log the video call and fire its chains.
                CallManager.phoneNum = ((VideoInCallEvent) msg.obj).getCaller().toString();
                ActionManager.getInstance().fireIncomingVideoCallChain(msg.obj);
            } else if (msg.obj instanceof AnswerVideoEvent) {
                getSipSession().sendInviteVideoOk();
            } else if (msg.obj instanceof PlayerVideoEvent) {
                // Player video and media change events are handed to SipEventDispatcher unchanged.
                PlayerVideoEvent event = (PlayerVideoEvent) msg.obj;
                SipEventDispatcher.getInstance().onEvent(event);
            } else if (msg.obj instanceof SetResolutionEvent) {
                // Applies only during a video call. It sends the video peer a message with
                // width*height after A:, the bitrate in hex after C: and a list after L:. Example:
                // "320x240" and bitSetting "320" give "A:320*240,C:140".
                CallInfoBean videoCallInfoBean = SipUtil.getCallInfoBeanOneByChannel(getCallInfoList(), "videoCall");

                if (videoCallInfoBean != null) {
                    String resolution = SipUtil.getSharedPreferences(context, "resolutionSetting", "320x240");
                    String isNativeChoose = CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("cameraChoose", "0");
                    try {
                        // cameraChoose "1" sends a single L: entry; any other value sends the
                        // longer list.
                        if (isNativeChoose.equals("1")) {
                            getSipSession().sendVoiceMessage("$$000126{ A:" + Integer.parseInt(resolution.split("x")[0]) + "*" + Integer.parseInt(resolution.split("x")[1]) + ",C:"
                                    + Integer.toHexString(Integer.parseInt(SipUtil.getSharedPreferences(context, "bitSetting", "320")))
                                    + ",L:720*480,}", new SipProfile.Builder(videoCallInfoBean.getForeignNum()
                                    + "@" + getSipSession().getProfile().getSipDomain()).port(
                                    Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"))).build().getUri());
                        } else {
                            getSipSession().sendVoiceMessage("$$000126{ A:" + Integer.parseInt(resolution.split("x")[0]) + "*" + Integer.parseInt(resolution.split("x")[1]) + ",C:"
                                    + Integer.toHexString(Integer.parseInt(SipUtil.getSharedPreferences(context, "bitSetting", "320")))
                                    + ",L:320*240,640*480,720*480,720*576,}", new SipProfile.Builder(videoCallInfoBean.getForeignNum()
                                    + "@" + getSipSession().getProfile().getSipDomain()).port(
                                    Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"))).build().getUri());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.obj instanceof SubScribeEvent) {
                // An empty group id means no default group, so no subscription is sent.
                if (getSipSession() != null) {
                    String group = ((SubScribeEvent) msg.obj).getCurGroupID();
                    if ("".equals(group)) {
                        DordetiaLog.v("SipSessionController", "user donot have default group info,no need to subscribe!");
                    } else {
                        getSipSession().subscribeGroup(group, "presence", "multipart/related, application/rlmi+xml, application/pidf+xml",
                                SipSession.registerExpires);
                    }
                }
            } else if (msg.obj instanceof UnSubScribeEvent) {
                // The default group must split into at least two comma-separated parts and a group
                // number must be given; otherwise nothing is sent.
                String s = getSipSession().getDefaultGroup();
                String[] split = s.split(",");
                if (split.length < 2) {
                    return;
                }

                String groupNo = ((UnSubScribeEvent) msg.obj).groupNo;
                if (groupNo == null || groupNo.equals("")) {
                    return;
                }

                if (getSipSession() != null) {
                    // An expiry of 0 ends the subscription; the cached extension states are then
                    // cleared.
                    getSipSession().subscribeGroup(groupNo, "presence", "multipart/related, application/rlmi+xml, application/pidf+xml",
                            0);
                    SipUtil.groupExtenState.clear();

                }
            } else if (msg.obj instanceof SetMicrophoneMuteEvent) {
                // Mute is applied as hold on each started stream, primary and secondary; the
                // tertiary stream is left untouched.
                SetMicrophoneMuteEvent event = (SetMicrophoneMuteEvent) msg.obj;
                if (primaryMediaStream.isStarted()) {
                    primaryMediaStream.setHold(event.getMute());
                }
                if (secondaryMediaStream.isStarted()) {
                    secondaryMediaStream.setHold(event.getMute());
                }
            } else if (msg.obj instanceof SetSpeakerModeEvent) {
                SetSpeakerModeEvent event = (SetSpeakerModeEvent) msg.obj;
                // arg1 1 comes from the call screen and is applied as given. Other senders follow
                // the headset, which keeps the speaker off while one is plugged in.
                if (msg.arg1 == 1) {// 来自call UI的扬声器开关
                    primaryMediaStream.setSpeakerphone(event.getMode());
                } else {
                    if (JsoaGlobalVar.isHeadset) {// 跟随插拔耳机事件，在插耳机的情况下，扬声器是关闭
                        primaryMediaStream.setSpeakerphone(false);
                    } else {
                        primaryMediaStream.setSpeakerphone(event.getMode());
                    }
                }
            } else if (msg.obj instanceof FileTransferMsgEvent) {
                // These message sends all address "number@domain" using the session's SIP domain
                // and the port_config port. A ParseException while building the URI is logged and
                // that message is dropped.
                FileTransferMsgEvent event = (FileTransferMsgEvent) msg.obj;
                try {
                    if (getSipSession() != null) {
                        getSipSession().sendVoicePrompt(event.getMegBody(), new SipProfile.Builder(event.getNum() + "@" + getSipSession().getProfile().getSipDomain()).port(
                                Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"))).build().getUri(), event.getId());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (msg.obj instanceof SendMsgTypeEvent) {
                // Handled through its SendMsgEvent getters together with the message type, and
                // sent as SMS rather than text.
                SendMsgEvent event = (SendMsgEvent) msg.obj;
                try {
                    if (getSipSession() != null) {
                        getSipSession().sendSms(event.getMegBody(), new SipProfile.Builder(event.getNum() + "@" + getSipSession().getProfile().getSipDomain()).port(
                                Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"))).build().getUri(), event.getSendMsgType(), event.getId());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (msg.obj instanceof SendMsgEvent) {
                SendMsgEvent event = (SendMsgEvent) msg.obj;
                DordetiaLog.v("SipSessionController", "num:" + event.getNum() + "  id:" + event.getId());
                try {
                    if (getSipSession() != null) {
                        getSipSession().sendTextMessage(event.getMegBody(), new SipProfile.Builder(event.getNum() + "@" + getSipSession().getProfile().getSipDomain()).port(
                                Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"))).build().getUri(), event.getId(), event.getSpecialType(), event.getSignId(), event.getDestroy_time());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else if (msg.obj instanceof GpsMsgEvent) {
                GpsMsgEvent event = (GpsMsgEvent) msg.obj;

                try {
                    if (getSipSession() != null) {
                        getSipSession().sendNoticePrompt(event.getMegBody(), new SipProfile.Builder(event.getNum() + "@" + getSipSession().getProfile().getSipDomain()).port(
                                Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"))).build().getUri());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else if (msg.obj instanceof SendMessageEvent) {
                // Sent only during a video call to a peer whose number is not "ceictims"; without
                // a video entry the message is dropped.
                SendMessageEvent event = (SendMessageEvent) msg.obj;
                CallInfoBean info = SipUtil.getCallInfoBeanOneByChannel(getCallInfoList(), "videoCall");
                if (info != null) {
                    if (!"ceictims".equals(info.getForeignNum())) {
                        try {
                            getSipSession().sendVoiceMessage(event.getMessage(), new SipProfile.Builder(info.getForeignNum() + "@" + getSipSession().getProfile().getSipDomain()).port(
                                    Integer.parseInt(SipUtil.getSharedPreferences(context, "port_config", "5060"))).build().getUri());
                            DordetiaLog.d("SipSessionController", "send msg: " + event.getMessage());
                        } catch (Exception e) {
                            DordetiaLog.e("SipSessionController", "send msg failed: " + event.getMessage(), e);
                        }
                    }
                }
            } else if (msg.obj instanceof SendMessageToSipServerEvent) {
                // The event carries its own URI, so no domain or port is added.
                SendMessageToSipServerEvent event = (SendMessageToSipServerEvent) msg.obj;
                try {
                    getSipSession().sendVoiceMessage(event.getMessage(), event.getUri());
                    DordetiaLog.d("SipSessionController", "send msg to sipserver: " + event.getMessage());
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", "send msg to sipserver failed: " + event.getMessage(), e);
                }
            } else if (msg.obj instanceof ApplyForTalkingEvent) {
                // Requests the talk right on the video channel.
                ApplyForTalkingEvent event = (ApplyForTalkingEvent) msg.obj;
                getSipSession().sendApplyForTalking(event, "videoCall");
            } else if (msg.obj instanceof GetVideoMeetAudioStateEvent) {
                // Without a video entry, no chain fires.
                CallInfoBean incomingInfo = SipUtil.getCallInfoBeanOneByChannel(getCallInfoList(),
                        "videoCall");
                if (incomingInfo != null) {
                    ActionManager.getInstance().fireVideoMeetAudioChain(new VideoMeetAudioEvent(incomingInfo.getMuteCommand()));
                }
            } else if (msg.obj instanceof DtmfEvent) {
                // DTMF always goes through the primary stream.
                DtmfEvent event = (DtmfEvent) msg.obj;
                DordetiaLog.d("SipSessionController", "send dtmf value is: " + event.getValue());
                primaryMediaStream.sendDtmf(event.getValue());
            } else if (msg.obj instanceof MediaChangeEvent) {
                MediaChangeEvent event = (MediaChangeEvent) msg.obj;
                SipEventDispatcher.getInstance().onEvent(event);
            }
        }

    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public void setScheduler(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }


    public State getState() {
        return state;
    }

    /**
     * Skips markActivity and the chain; the register handler uses it for the interim UNREACHABLE
     * state.
     */
    public void setStateRaw(State state) {
        this.state = state;
    }

    public void setState(State state) {
        // A REGISTERED state refreshes the activity time, so the 120000 ms silence check restarts
        // from here.
        if (state == State.REGISTERED) {
            markActivity();
        }
        State oldState = this.state;
        this.state = state;
        // The old value is captured before the write, so listeners receive the transition.
        ActionManager.getInstance().fireStateChangeChain(new StateChangedEvent(oldState, state));
    }

    public List<CallInfoBean> getCallInfoList() {
        return callInfoList;
    }

    public Map<String, String> getSessionMap() {
        return sessionMap;
    }

    public void fireGroupStateChange(State state) {
        ActionManager.getInstance().fireGroupStateChangeChain(new GroupStateEvent(state));
    }

    public void fireCallState(State callState, String currentChannel, String number) {
        ActionManager.getInstance().fireCallStateChain(new CallStateEvent(callState, currentChannel, number));
    }

    public void fireCallStateEvent(CallStateEvent callStateEvent) {
        ActionManager.getInstance().fireCallStateChain(callStateEvent);
    }

    /**
     * Returns the group state of the first audio entry, or NONE when there is none.
     */
    public State getAudioCallState() {
        CallInfoBean bean = SipUtil.getCallInfoBeanOneByChannel(callInfoList, "audioCall");
        if (null != bean) {
            return bean.getGroupState();
        }
        return State.NONE;
    }

    /**
     * Call state of the first entry on the channel, or NONE; getChannelStateOrUnknown returns the
     * sc state, or UNKNOWN.
     */
    public State getChannelState(String channel) {
        CallInfoBean bean = SipUtil.getCallInfoBeanOneByChannel(callInfoList, channel);
        if (null != bean) {
            return bean.getCallState();
        }
        return State.NONE;
    }

    public State getChannelStateOrUnknown(String channel) {
        CallInfoBean bean = SipUtil.getCallInfoBeanOneByChannel(callInfoList, channel);
        if (null != bean) {
            return bean.getScState();
        }
        return State.UNKNOWN;
    }

    /**
     * Counts connected legs only: audio calls and group calls on "audioCall" plus playing video on
     * "videoCall". Ringing and dialing legs are not counted. Example: one answered audio call and
     * one waiting video call give 1.
     */
    public int countActiveCalls() {
        int count = 0;
        List<CallInfoBean> callInfoBeanList;

        callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "audioCall");
        DordetiaLog.v("SipSessionController", "audio callinfo size:" + callInfoBeanList.size());
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            switch (callInfoBeanList.get(i).getCallState()) {
                case IN_INCOMING_CALL:
                case IN_OUTBOUND_CALL:
                case IN_GROUP_CALL:
                case OUT_GROUP_CALL:
                    // After count++ the case falls into default, which only breaks.
                    count++;
                default:
                    break;
            }
        }

        callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "videoCall");
        DordetiaLog.v("SipSessionController", "video callinfo size:" + callInfoBeanList.size());
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            switch (callInfoBeanList.get(i).getCallState()) {
                case IN_PLAYER_VIDEO:
                case OUT_PLAYER_VIDEO:
                    count++;
                default:
                    break;
            }
        }

        DordetiaLog.v("SipSessionController", "call number:" + count);
        return count;
    }

    /**
     * 有音频电话
     */
    public boolean hasActiveCallSetup() {
        // Also true while ringing or dialing; group-call states do not count.
        boolean result = false;
        List<CallInfoBean> callInfoBeanList;

        callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "audioCall");
        DordetiaLog.v("SipSessionController", "audio callinfo size:" + callInfoBeanList.size());
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            switch (callInfoBeanList.get(i).getCallState()) {
                case IN_INCOMING_CALL:
                case IN_OUTBOUND_CALL:
                case INCOMING:
                case OUTBOUND:
                    result = true;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * 有组呼
     */
    public boolean hasGroupCallSetup() {
        // Waiting states count too, so this is true from the moment a group call is requested.
        boolean result = false;
        List<CallInfoBean> callInfoBeanList;

        callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "audioCall");
        DordetiaLog.v("SipSessionController", "audio callinfo size:" + callInfoBeanList.size());
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            switch (callInfoBeanList.get(i).getCallState()) {
                case IN_GROUP_CALL:
                case OUT_GROUP_CALL:
                case IN_WAIT_GROUP_CALL:
                case OUT_WAIT_GROUP_CALL:
                    result = true;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * 有视频电话
     */
    public boolean hasVideoCallSetup() {
        // Waiting video states count, so a ringing or dialing video call also returns true.
        boolean result = false;
        List<CallInfoBean> callInfoBeanList;

        callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "videoCall");
        DordetiaLog.v("SipSessionController", "video callinfo size:" + callInfoBeanList.size());

        for (int i = 0; i < callInfoBeanList.size(); i++) {
            switch (callInfoBeanList.get(i).getCallState()) {
                case IN_PLAYER_VIDEO:
                case OUT_PLAYER_VIDEO:
                case IN_WAIT_PLAYER_VIDEO:
                case OUT_WAIT_PLAYER_VIDEO:
                    result = true;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Looks at the last non-external audio entry. A group call may start when there is no such
     * entry, or when its group state is IDLE, HAVE_RIGHT or NO_RIGHT. Any other state, such as a
     * request in progress, blocks it.
     */
    public boolean canIssueGroupCall() {
        boolean ret = false;
        List<CallInfoBean> callInfoBeanList;
        CallInfoBean currentCallInfoBean = null;// 音频通道的最新的通话信息

        callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), "audioCall");
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            if (!callInfoBeanList.get(i).isExternalCall()) {
                currentCallInfoBean = callInfoBeanList.get(i);
            }
        }

        if (currentCallInfoBean != null && currentCallInfoBean.getGroupState() != State.IDLE && currentCallInfoBean.getGroupState() != State.HAVE_RIGHT
                && currentCallInfoBean.getGroupState() != State.NO_RIGHT) {
            ret = false;
            DordetiaLog.v("SipSessionController", "cann't issue group call");
        } else {
            DordetiaLog.v("SipSessionController", "can issue group call");
            ret = true;
        }

        return ret;
    }

    /**
     * Ends every leg on the event's channel according to its state and removes each ended leg from
     * callInfoList. Group legs end only for a group hang-up, and one-to-one legs are skipped by
     * it. Unanswered legs get 486 (incoming) or CANCEL (outgoing), and connected legs get BYE.
     * Each ended leg fires its hang-up state, which CallStateAction logs.
     */
    public synchronized void hangup(HangupEvent event, boolean byRemote) throws SipException {
        DordetiaLog.d("SipSessionController", "Start hangup " + getState().getText());
        List<CallInfoBean> callInfoBeanList = SipUtil.getCallInfoBeanListByChannel(getCallInfoList(), event.getCurrentChannel());
        DordetiaLog.v("SipSessionController", "callinfo size:" + callInfoBeanList.size());
        for (int i = 0; i < callInfoBeanList.size(); i++) {
            CallInfoBean callInfoBean = callInfoBeanList.get(i);
            DordetiaLog.v("SipSessionController", "callInfoBean : " + callInfoBean.getForeignNum());
            // External legs are left alone unless the event is a logout. On logout their stream is
            // released and they are then ended like any other leg.
            if (callInfoBean.isExternalCall()) {
                if (!event.isLogout()) {
                    continue;
                }
                callInfoBean.getMediaStream().release();
            }
            // An unanswered incoming audio call is rejected. The hang-up is fired first, so
            // listeners update before the response is sent.
            if (callInfoBean.getCallState() == State.INCOMING) {
                callInfoBean.setCallState(State.INCOMING_HANG_UP);
                fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getForeignNum());
                Request request = callInfoBean.getRequestEvent().getRequest();
                try {
                    // A COMPLETED server transaction has already sent its final response, so a
                    // second response is not sent.
                    if (callInfoBean.getServerTransaction().getState() != TransactionState.COMPLETED) {
                        // 486 Busy Here
                        Response busyResponse = SipUtil.MESSAGE_FACTORY.createResponse(486, request);
                        callInfoBean.getServerTransaction().sendResponse(busyResponse);
                    }
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", e.toString(), e);
                }
                // Removing the Call-ID drops the session map's record of this dialog.
                if (request != null) {
                    getSessionMap().remove(((CallIdHeader) request.getHeader("Call-ID")).getCallId());
                }
            } else if (callInfoBean.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {
                // An unanswered incoming video call is rejected the same way on the video channel.
                callInfoBean.setCallState(State.INCOMING_VIDEO_HANG_UP);
                fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall", callInfoBean.getForeignNum());
                Request request = callInfoBean.getRequestEvent().getRequest();
                try {
                    if (callInfoBean.getServerTransaction().getState() != TransactionState.COMPLETED) {
                        // 486 Busy Here
                        Response busyResponse = SipUtil.MESSAGE_FACTORY.createResponse(486, request);
                        callInfoBean.getServerTransaction().sendResponse(busyResponse);
                    }
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", e.toString(), e);
                }
                if (request != null) {
                    getSessionMap().remove(((CallIdHeader) request.getHeader("Call-ID")).getCallId());
                }
            } else if (callInfoBean.getCallState() == State.IN_INCOMING_CALL) {
                // A group hang-up leaves answered one-to-one calls running; they stay in the list
                // because continue skips the removal.
                if (event.isGroupHangup()) {
                    continue;
                }
                try {
                    Request byeRequest = callInfoBean.getServerTransaction().getDialog().createRequest("BYE");
                    callInfoBean.getServerTransaction().getDialog().sendRequest(SipUtil.getClientTransaction(getSipSession().getSipProvider(), byeRequest, 100));
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", e.toString(), e);
                }
                callInfoBean.setCallState(State.INCOMING_HANG_UP);
                fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getForeignNum());
                // After the primary stream closes, the secondary route and a live tertiary
                // stream's speaker are restored so remaining audio is heard.
                if (getPrimaryMediaStream().isStarted()) {
                    getPrimaryMediaStream().closeAudio(true);
                    if (getSecondaryMediaStream().isStarted()) {
                        getSecondaryMediaStream().enableSpeakerphone();
                    }
                    if (getTertiaryMediaStream().isStarted() && getTertiaryMediaStream().isActive()) {
                        getTertiaryMediaStream().setSpeakerphone(true);
                        getTertiaryMediaStream().enableSpeakerphone();
                    }
                }
            } else if (callInfoBean.getCallState() == State.IN_GROUP_CALL) {
                // Only a group hang-up ends an incoming group leg; other hang-ups leave it in the
                // list.
                if (!event.isGroupHangup()) {
                    continue;
                }
                try {
                    Request byeRequest = callInfoBean.getServerTransaction().getDialog().createRequest("BYE");
                    callInfoBean.getServerTransaction().getDialog().sendRequest(SipUtil.getClientTransaction(getSipSession().getSipProvider(), byeRequest, 100));
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", e.toString(), e);
                }
                callInfoBean.setCallState(State.GROUP_HANG_UP);
                callInfoBean.setGroupState(State.IDLE);
                if (callInfoBean.getMediaStream().isStarted()) {
                    callInfoBean.getMediaStream().closeAudio(true);
                    if (getSecondaryMediaStream().isStarted()) {
                        // Setting each stream's speaker to its current value and re-enabling it
                        // re-applies the route the closed group stream had taken over.
                        getSecondaryMediaStream().setSpeakerphone(getSecondaryMediaStream().isSpeakerOn());
                        getSecondaryMediaStream().enableSpeakerphone();
                    }
                    if (getPrimaryMediaStream().isStarted()) {
                        getPrimaryMediaStream().setSpeakerphone(getPrimaryMediaStream().isSpeakerOn());
                        getPrimaryMediaStream().enableSpeakerphone();
                    }
                }
                fireGroupStateChange(State.IDLE);
            } else if (callInfoBean.getCallState() == State.IN_PLAYER_VIDEO) {
                // An incoming video call closes its audio, restores the tertiary stream, fires the
                // hang-up and then sends BYE, so listeners update before the network work.
                callInfoBean.setCallState(State.INCOMING_VIDEO_HANG_UP);
                if (callInfoBean.getMediaStream().isStarted()) {
                    callInfoBean.getMediaStream().closeAudio(true);
                    if (getTertiaryMediaStream().isStarted() && getTertiaryMediaStream().isActive()) {
                        getTertiaryMediaStream().setSpeakerphone(true);
                        getTertiaryMediaStream().enableSpeakerphone();
                        if (!JsoaGlobalVar.isHeadset) {
                            PhoneAudioManager.routeAudio(getContext(), getMainHandler(), getTertiaryMediaStream());
                        }
                    }
                }
                fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall", callInfoBean.getForeignNum());
                try {
                    Request byeRequest = callInfoBean.getServerTransaction().getDialog().createRequest("BYE");
                    callInfoBean.getServerTransaction().getDialog().sendRequest(SipUtil.getClientTransaction(getSipSession().getSipProvider(), byeRequest, 100));
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", e.toString(), e);
                }
            } else if (callInfoBean.getCallState() != State.OUTBOUND && callInfoBean.getCallState() != State.OUT_WAIT_PLAYER_VIDEO) {
                // Reached for states other than the ones above and OUTBOUND/OUT_WAIT_PLAYER_VIDEO.
                // Of the states not handled in the else branch, only OUT_PLAYER_VIDEO is acted
                // upon; any other state is only removed from the list.
                if (callInfoBean.getCallState() != State.IN_OUTBOUND_CALL && callInfoBean.getCallState() != State.OUT_GROUP_CALL) {
                    if (callInfoBean.getCallState() == State.OUT_PLAYER_VIDEO) {
                        callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
                        if (callInfoBean.getMediaStream().isStarted()) {
                            callInfoBean.getMediaStream().closeAudio(true);
                            if (getTertiaryMediaStream().isStarted() && getTertiaryMediaStream().isActive()) {
                                getTertiaryMediaStream().setSpeakerphone(true);
                                getTertiaryMediaStream().enableSpeakerphone();
                                if (!JsoaGlobalVar.isHeadset) {
                                    PhoneAudioManager.routeAudio(getContext(), getMainHandler(), getTertiaryMediaStream());
                                }
                            }
                        }
                        fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall", callInfoBean.getForeignNum());
                        try {
                            Request byeRequest = callInfoBean.getClientTransaction().getDialog().createRequest("BYE");
                            if (getSipSession().getLocalMode()) {
                                String toHeader = callInfoBean.getClientTransaction().getResponse().getHeader("to").toString();
                                if (!toHeader.contains("@")) {
                                    byeRequest.setRequestURI(SipUtil.ADDRESS_FACTORY.createSipURI(null,
                                            toHeader.substring(toHeader.indexOf("sip:") + 4, toHeader.indexOf(">"))));
                                }
                            }
                            callInfoBean.getClientTransaction().getDialog().sendRequest(SipUtil.getClientTransaction(getSipSession().getSipProvider(), byeRequest, 100));
                        } catch (Exception e) {
                            DordetiaLog.e("SipSessionController", e.toString(), e);
                        }
                    }
                } else {
                    // OUT_GROUP_CALL ends only for a group hang-up and IN_OUTBOUND_CALL only for a
                    // normal one. Both then share the BYE below.
                    if (callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
                        if (!event.isGroupHangup()) {
                            continue;
                        }
                        callInfoBean.setCallState(State.GROUP_HANG_UP);
                        callInfoBean.setGroupState(State.IDLE);
                        if (callInfoBean.getMediaStream().isStarted()) {
                            callInfoBean.getMediaStream().closeAudio(true);
                            if (getSecondaryMediaStream().isStarted()) {
                                getSecondaryMediaStream().setSpeakerphone(getSecondaryMediaStream().isSpeakerOn());
                                getSecondaryMediaStream().enableSpeakerphone();
                            }
                            if (getPrimaryMediaStream().isStarted()) {
                                getPrimaryMediaStream().setSpeakerphone(getPrimaryMediaStream().isSpeakerOn());
                                getPrimaryMediaStream().enableSpeakerphone();
                            }
                        }
                        fireGroupStateChange(State.IDLE);
                    } else if (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL) {
                        // A group hang-up leaves an answered outgoing call running and in the
                        // list.
                        if (event.isGroupHangup()) {
                            continue;
                        }
                        callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
                        fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean.getForeignNum());
                        if (callInfoBean.getMediaStream().isStarted()) {
                            callInfoBean.getMediaStream().closeAudio(true);
                            if (getSecondaryMediaStream().isStarted()) {
                                getSecondaryMediaStream().enableSpeakerphone();
                            }
                            if (getTertiaryMediaStream().isStarted() && getTertiaryMediaStream().isActive()) {
                                getTertiaryMediaStream().setSpeakerphone(true);
                                getTertiaryMediaStream().enableSpeakerphone();
                            }
                        }
                    }
                    // The BYE goes through the client transaction's dialog with the same
                    // local-mode target rewrite as above.
                    try {
                        Request byeRequest = callInfoBean.getClientTransaction().getDialog().createRequest("BYE");
                        if (getSipSession().getLocalMode()) {
                            String toHeader = callInfoBean.getClientTransaction().getResponse().getHeader("to").toString();
                            if (!toHeader.contains("@")) {
                                byeRequest.setRequestURI(SipUtil.ADDRESS_FACTORY.createSipURI(null,
                                        toHeader.substring(toHeader.indexOf("sip:") + 4, toHeader.indexOf(">"))));
                            }
                        }
                        callInfoBean.getClientTransaction().getDialog().sendRequest(SipUtil.getClientTransaction(getSipSession().getSipProvider(), byeRequest, 100));
                    } catch (Exception e) {
                        DordetiaLog.e("SipSessionController", e.toString(), e);
                    }
                }
            } else {
                // Still-ringing outgoing calls are cancelled instead of receiving BYE. The state
                // is fired before the CANCEL is sent.
                if (callInfoBean.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {
                    callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
                    fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall", callInfoBean.getForeignNum());
                } else {
                    callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
                    fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean.getForeignNum());
                }
                // The CANCEL is built from the stored INVITE, so it shares that request's Call-ID,
                // which is then removed from the session map.
                Request cancelRequest = ((SIPRequest) callInfoBean.getRequest()).createCancelRequest();
                try {
                    SipUtil.sendRequest(getSipSession().getSipProvider(), cancelRequest, 100);
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", e.toString(), e);
                }
                if (cancelRequest != null) {
                    getSessionMap().remove(((CallIdHeader) cancelRequest.getHeader("Call-ID")).getCallId());
                }
            }
            DordetiaLog.d("message", "send bye num:" + callInfoBean.getForeignNum());
            // leaving the dynamic group returns to the initial default group
            if ("99999".equals(callInfoBean.getForeignNum())) {
                // This runs only for a group hang-up and only when the current default group
                // differs from the unchanged one; joining is followed by a JoinGroupOk event
                // flagged as automatic.
                try {
                    if (getSipSession() != null && event.isGroupHangup()
                            && !getSipSession().getDefaultGroup().equals(getSipSession().getUnchangedDefaultGroup())) {
                        getSipSession().setNewDefaultGroup(getSipSession().getUnchangedDefaultGroup());
                        getSipSession().joinGroup(true);
                        JoinGroupOkEvent joinGroupOkEvent = new JoinGroupOkEvent(getSipSession().getUnchangedDefaultGroup());
                        joinGroupOkEvent.setAutoChangeGroup(true);
                        ActionManager.getInstance().fireJoinGroupOkChain(joinGroupOkEvent);
                    }
                } catch (Exception e) {
                    DordetiaLog.e("SipSessionController", e.toString(), e);
                }
            }
            // Legs skipped by continue never reach this line, so they stay in the list for a later
            // hang-up.
            getCallInfoList().remove(callInfoBean);
        }
    }
}
