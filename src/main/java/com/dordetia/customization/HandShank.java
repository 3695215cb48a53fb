/*
 * Bridges an H232 command channel to the SIP phone in both directions. Requests from H232Commands
 * are registered against message codes and delivered to MessageHandler on its own HandlerThread,
 * which turns each one into a SIP phone action such as dial, hangup, group change, login or SMS.
 * In the other direction, the SIP listener callbacks report call, group-talk, login and message
 * events out through the same dispatcher, and each report carries a reply message whose result
 * MessageHandler only logs. The two sides share the call direction and peer number through
 * instance fields, and group state through SharedState. A broadcast receiver and initSipPhone keep
 * the auto-login preference in step with one byte of a login-info file.
 */
package com.dordetia.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.customization.common.shared.SharedState;
import com.dordetia.customization.common.h232.H232Commands;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.fragmentui.CustomFragmentActivity;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.media.MyWaitingtoneManager;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 转接H232的Handler
 */
public class HandShank implements GlobalSipPhoneListener.OnCallStateChangedListener,
        GlobalSipPhoneListener.DynamicGroupListener, GlobalSipPhoneListener.GroupCallListener,
        GlobalSipPhoneListener.LoginResultListener,GlobalSipPhoneListener.LogoutResultListener,
        GlobalSipPhoneListener.MessageStateListener {
    private static String TAG = "Test-jsoasdkNanjing";
    private SipPhone sipPhone = null;

    /**
     * Login-info file. Only its byte at index 36 is read here, as the auto-login flag: 1 means off
     * and any other value means on. initSipPhone copies it into preferences, and the receiver
     * writes preferences back into it.
     */
    private final String loginInfoPath = "/sdcard/loginInfo";
    /**
     * Preferences from the helper. They hold auto_login and, after a successful login, username,
     * password, server and port_config.
     */
    SharedPreferences sharedPrefs;
    AutoLoginChangeBroadcastReceiver autoLoginReceiver;
    Context context;

    /**
     * These fields are static, so the handler thread and dispatcher are set up once per process
     * however many HandShank objects are built. Only the instance whose init ran first has
     * sipPhone set and owns the handler, because MessageHandler is an inner class bound to that
     * instance.
     */
    static boolean initialized = false;
    static int sessionCount = 0;
    static H232Commands requestDispatcher = null;
    static MessageHandler messageHandler = null;
    /**
     * Credentials from the last H232 login request, in the order user, password, server, port.
     * They are kept until onLoginResult reports success, so they can then be saved to preferences.
     */
    String[] loginInfo;
    /**
     * Peer number of the current or last audio call. It is set by an outgoing dial request or
     * parsed from an incoming call, and every later audio state report reuses it.
     */
    String audioSipNum;
    String videoSipNum;
    /**
     * True when the last audio call was incoming. onEndAudioCallOK uses it to choose the incoming
     * or outgoing end report; incomingVideo does the same for video.
     */
    boolean incomingAudio;
    boolean incomingVideo;

    public HandShank() {
        context = CmaSipPhoneHelper.getInstance().getContext();
        sharedPrefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();

        // The receiver is registered before init, so a preference-change broadcast during or after
        // setup is written back to the login-info file.
        autoLoginReceiver = new AutoLoginChangeBroadcastReceiver();
        IntentFilter autoLoginFilter = new IntentFilter();
        autoLoginFilter.addAction("auto_login_change");
        CmaSipPhoneHelper.getInstance().getContext().registerReceiver(autoLoginReceiver,
                autoLoginFilter);
        init();
    }
    

    /**
     * 初始化：首次调用时注册监听器并启动消息线程，之后每次都上报一次退出结果
     */
    public void init() {
        if (!initialized) {
            DordetiaLog.v(TAG, "to init service ******");
            initSipPhone();
            DordetiaLog.v(TAG, "sipPhone init OK");
            initialized = true;

            initHandlerThread();
        }
       // requestDispatcher and messageHandler are created inside initHandlerThread, so this report
       // must stay after the first-time branch; moved above it, the first call would dereference
       // null.
       requestDispatcher.sendLogoutResult(1,HandShank.messageHandler.obtainMessage(34482));
    }

    /**
     * 初始化sipPhone，注册监听器，并根据登录信息文件设置自动登录
     */
    private void initSipPhone() {
        // sipPhone is assigned here and not in the constructor, so it stays null on any instance
        // built after the first init.
        sipPhone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();

        CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addMessageStateListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addDynamicGroupListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addLogoutResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);

       // Example: a 40-byte file whose byte 36 is 1 stores auto_login false, and the same file
       // with byte 36 equal to 0 stores true. An empty read, or a file shorter than 37 bytes,
       // leaves the preference untouched.
       String logiinInfo = FileRwUtils.getFileContent(loginInfoPath);
        if(!logiinInfo.equals("")) {
            byte [] logiinInfoB;
            // getBytes uses the platform default charset, so index 36 counts encoded bytes, not
            // characters.
            logiinInfoB = logiinInfo.getBytes();
            DordetiaLog.v(TAG, "logiinInfoB.length:" + logiinInfoB.length);
            if(logiinInfoB.length>= 37) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (logiinInfoB[36] == 1){
                    DordetiaLog.v(TAG, "关闭自动登录");
                    editor.putBoolean("auto_login",false);
                }else{ DordetiaLog.v(TAG, "开启自动登录");
                    editor.putBoolean("auto_login",true);
                }
                // commit writes synchronously, so the preference is stored before init goes on.
                editor.commit();
                DordetiaLog.v(TAG, "logiinInfoB[36]:" + logiinInfoB[36]);
            }
        }
    }

    /**
     * Reverses the six registrations made in initSipPhone, after which this object gets no SIP
     * callbacks. The handler thread, dispatcher and broadcast receiver are left as they are.
     */
    public void unregisterListeners() {
        //释放各种监听器
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeMessageStateListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeDynamicGroupListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLogoutResultListener(this);
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeCallStateListener(this);
    }

    /**
     * Messages for every registered request are queued on one looper thread, so H232 requests are
     * handled one at a time in arrival order. Each registerFor call pairs a request kind with the
     * code that handleMessage switches on; a code changed here must also be changed there.
     */
    private void initHandlerThread() {
        DordetiaLog.v(TAG, "initHC");
        HandlerThread messageThread = new HandlerThread("JCC Handler Thread");
        messageThread.start();
        messageHandler = new MessageHandler(messageThread.getLooper());

        requestDispatcher = new H232Commands(context);
        requestDispatcher.registerForDial(messageHandler, 34464);
        requestDispatcher.registerForHangup(messageHandler, 34465);
        requestDispatcher.registerForPickup(messageHandler, 34466);
        requestDispatcher.registerForSetMute(messageHandler, 34467);
        requestDispatcher.registerForSetMode(messageHandler, 34468);
        requestDispatcher.registerForGroupCallApply(messageHandler, 34469);
        requestDispatcher.registerForGroupCallRelease(messageHandler, 34470);
        requestDispatcher.registerForGroupChange(messageHandler,34471);
        requestDispatcher.registerForGroupSetMode(messageHandler,34472);
        requestDispatcher.registerForVideoDial(messageHandler,34473);
        requestDispatcher.registerForVideoHangup(messageHandler,34474);
        requestDispatcher.registerForVideoPickup(messageHandler,34475);
        requestDispatcher.registerForVideoSetSource(messageHandler,34476);
        requestDispatcher.registerForVideoSetFormat(messageHandler,34477);
        requestDispatcher.registerForSendShortMessage(messageHandler,34478);
        requestDispatcher.registerForLoginMessage(messageHandler,34479);
        requestDispatcher.registerForLogoutMessage(messageHandler,34480);
        requestDispatcher.registerForVolumeSetMessage(messageHandler,34483);
        requestDispatcher.registerForLocationQueryMessage(messageHandler,34484);
        requestDispatcher.registerForMicEnableMessage(messageHandler,34485);

    }

    @Override
    public void onFileTransport(String fileSipNum, int type, int status, String filePath, long fileSize) {
        DordetiaLog.v(TAG, "onFileTransport, state: "+status);
    }

    @Override
    public void onDeleteDynamicGroup(String groupName, String groupId) {
        // Keeps SharedState.lastMessage at the phone's current group after the group set changes;
        // onNewDynamicGroup does the same on an added group.
        SharedState.lastMessage = sipPhone.getCurrentGroup();
        DordetiaLog.v(TAG, "delete group, name: " + groupName + " num" + groupId);
    }

    @Override
    public void onNewDynamicGroup(String groupName, String groupId) {
        SharedState.lastMessage = sipPhone.getCurrentGroup();
        DordetiaLog.v(TAG, "add group, name: " + groupName + " num" + groupId);
    }

    @Override
    public void onUpdateDynamicGroup(String groupName, String groupId) {
        DordetiaLog.v(TAG, "update group, name: " + groupName + " num" + groupId);
    }

    /**
     * Handled codes are 1 success, 0 fail, 2 timeout, 3 org structure loaded and 4 org structure
     * failed; any other code is only logged on entry.
     */
    @Override
    public void onLoginResult(int resultCode) {
        DordetiaLog.v(TAG, "onLoginResult: " + resultCode);
        switch(resultCode){
            case 1:
                // Credentials are saved only when the handler's login request supplied at least
                // four fields. If the login was started another way, loginInfo is null and nothing
                // is saved.
                if(loginInfo != null && loginInfo.length>= 4){
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("username",loginInfo[0]);
                    editor.putString("password",loginInfo[1]);
                    editor.putString("server",loginInfo[2]);
                    editor.putString("port_config",""+loginInfo[3]);
                    editor.commit();
                    DordetiaLog.v(TAG, "save logininfo to SharedPreferences");
                }
                // The success result is sent to H232 after the credentials are committed and
                // before the group snapshot is taken.
                requestDispatcher.sendLoginResult(resultCode, HandShank.messageHandler.obtainMessage(34481));

                // Takes a group snapshot: lastMessage gets the current group, lastCallNumber the
                // dynamic group list and lastCallGroup the preferred outgoing group. Group-talk
                // reports and the group change request read these later.
                SharedState.lastMessage = sipPhone.getCurrentGroup();
                SharedState.lastCallNumber = sipPhone.getDynamicGroups();
                SharedState.lastCallGroup=sipPhone.getOutPreferGroup();

                // The sent string is "<dynamic groups>&<current group>", or "no group" when the
                // phone reports an empty dynamic group list.
                String groupContactsStr ="no group";
                if(SharedState.lastCallNumber.length()>0){
                  groupContactsStr = SharedState.lastCallNumber+"&"+SharedState.lastMessage;
                }

                DordetiaLog.v(TAG,"groupContactsStr:-->"+groupContactsStr);


                try {
                    byte[] a = groupContactsStr.getBytes("GB2312");
                    String str="";
                    // Logs each GB2312 byte as hex. Integer.toHexString sign-extends a negative
                    // byte, so 0xB0 gives "ffffffb0" and is cut to "b0"; a small positive byte
                    // such as 0x05 gives "5" with no padding.
                    for(int i=0;i<a.length;i++){
                        Integer value=new Integer(a[i]);
                        String v_t=Integer.toHexString(a[i]);
                        if(v_t.length()>2){
                            v_t=v_t.substring(v_t.length()-2);
                        }
                        str+=v_t+" ";
                    }
                    DordetiaLog.v(TAG, "str " + str);

                    // Decodes the bytes and encodes them again, then dumps the result, so the log
                    // shows whether the text comes through a GB2312 round trip unchanged.
                    String s2 = new String(a, "GB2312");
                    DordetiaLog.v(TAG, "s2 " + s2);

                    byte[] b = s2.getBytes("GB2312");
                    String strrr="";
                    for(int i=0;i<b.length;i++){
                        Integer value=new Integer(a[i]);
                        String v_t=Integer.toHexString(b[i]);
                        if(v_t.length()>2){
                            v_t=v_t.substring(v_t.length()-2);
                        }
                        strrr+=v_t+" ";
                    }
                    DordetiaLog.v(TAG, "strrr " + strrr);
                    // The original Java string is passed, not the GB2312 bytes. Any exception from
                    // encoding or sending is only printed; the login result already sent stands.
                    requestDispatcher.sendGroupContacts(groupContactsStr, HandShank.messageHandler.obtainMessage(34457));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                DordetiaLog.v(TAG, "DordetiaLogin timeout");
                break;
            case 0:
                DordetiaLog.v(TAG, "DordetiaLogin fail");
                break;
            case 3:
                DordetiaLog.v(TAG, "org struct get OK");
                // Builds the contact list from org elements of type "user" only, keeping the first
                // element seen for each SIP number.
                List<OrgElement> orgElements = sipPhone.getOrgStruct();
                String contactsStr ="no contacts";
                if(orgElements.size()>0){
                    int size=orgElements.size();
                    List<String[]> list=new ArrayList<>();
                    for(int i=0;i<size;i++){
                        OrgElement e= orgElements.get(i);
                        if(e.getType().equals("user")) {
                            String[] one = new String[3];
                            one[0] = "" + e.getSipType();
                            one[1] = e.getOutlineTitle();
                            one[2] = e.getSipNum();


                            //去重
                            int repeat;
                            // A linear scan of the entries kept so far: repeat reaches list.size()
                            // only when no kept entry has the same SIP number, so duplicates are
                            // dropped at O(n²) cost.
                            for(repeat = 0;repeat < list.size();repeat ++){
                                if(list.get(repeat)[2].equals(e.getSipNum())){
                                    break;
                                }
                            }
                            if(repeat == list.size()) {
                                list.add(one);
                            }
                        }
                    }
                    if(!list.isEmpty()) {
                        // The format is "<count>:<sipType>,<title>,<num>", with entries joined by
                        // ";". Example: users (1, Desk, 1001), (2, Gate, 1002) and a second 1001
                        // give "2:1,Desk,1001;2,Gate,1002". An empty org list, or one with no
                        // users, sends "no contacts".
                        contactsStr=list.size()+":";
                        contactsStr+=list.get(0)[0]+","+list.get(0)[1]+","+list.get(0)[2];
                        for(int i=1;i<list.size();i++){
                            contactsStr+=";"+list.get(i)[0]+","+list.get(i)[1]+","+list.get(i)[2];
                        }
                    }
                }

                DordetiaLog.v(TAG,"---contacts------:"+contactsStr);
                try {
                    requestDispatcher.sendContacts(contactsStr, HandShank.messageHandler.obtainMessage(34456));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                DordetiaLog.v(TAG, "org struct get fail");
                break;
        }
    }

    @Override
    public void onLogoutResult(int resultCode) {
        DordetiaLog.v(TAG, "onLogoutResult: "+resultCode);
        // Every logout result is forwarded before any local handling; only code 1 adds an extra
        // log line.
        requestDispatcher.sendLogoutResult(resultCode, messageHandler.obtainMessage(34482));
        switch(resultCode){
            case 1:
                DordetiaLog.d(TAG, "LOGOUT_SUCCESS!");
                break;
        }
        // JsoaGlobalVar.exitSet makes the activity's onIdle run on the first logout result only,
        // whatever its code; later results are still forwarded.
        if(!JsoaGlobalVar.exitSet){
            JsoaGlobalVar.exitSet = true;
            CustomFragmentActivity.getInstance().onIdle();
        }
    }

    @Override
    public void onPttCallState(int i) {
        DordetiaLog.v(TAG, "onPttCallState:" + " state：" + i);

    }

    @Override
    public void onOutgoingCallCanceled(int statusCode) {
        // Outgoing audio states sent to H232 are 1 cancelled (here), 2 answered
        // (onOutgoingCallTook) and 3 ended (onEndAudioCallOK). The first two also stop the waiting
        // tone that the dial request started.
        DordetiaLog.v(TAG, "onOutgoingCallCanceled--statusCode:"+statusCode);
        MyWaitingtoneManager.getInstance(context).stop();
        requestDispatcher.sendOutcallingState(audioSipNum, 1,messageHandler.obtainMessage(34459));
    }

    @Override
    public void onJoinGroupOK(String groupName, String groupId) {
        DordetiaLog.v(TAG, "onJoinGroupOK-groupName:"+groupName+",groupID="+groupId);
        // Stores "name,id" as both the last message and the last call group, so group-talk reports
        // after a join carry this group's number.
        SharedState.lastMessage=groupName+","+groupId;
        SharedState.lastCallGroup=SharedState.lastMessage;

    }

    @Override
    public void onOutPreferGroup(String s,String s1) {
        DordetiaLog.v(TAG, "onOutPreferGroup-groupName:"+s+",groupID="+s1);
    }

    @Override
    public void haveExitGroup() {

    }

    @Override
    public void onSendMsgStatus(long id, int state) {
        DordetiaLog.v(TAG, "onSendMsgStatus-id="+id+",state="+state);
    }

    @Override
    public void onReceiveMsg(String from, String contentType, String content, long time, long msgId) {
        DordetiaLog.v(TAG, "onReceiveMsg--fromSipNum:"+from+",mimeType:"+contentType+",msg:"+content);
        // Messages whose content contains "$" are not passed to H232; all others are forwarded
        // with their sender.
        if(!content.contains("$")) {
            requestDispatcher.sendShortMessage(from, content, messageHandler.obtainMessage(34463));
        }


    }

    @Override
    public void onOutgoingVideoCallTook() {
        DordetiaLog.v(TAG, "onOutgoingVideoCallTook");
        MyWaitingtoneManager.getInstance(context).stop();
        requestDispatcher.sendVideoOutCallState(videoSipNum, 2,messageHandler.obtainMessage(34462));
    }

    @Override
    public void onGroupTalkApplying() {
        DordetiaLog.v(TAG, "onGroupTalkApplying");
        // Group-talk states sent to H232: 1 applying, 2 listening, 3 talking, 4 idle, 5 free.
        // State 2 carries the talker's number; the others take the group number from
        // SharedState.lastCallGroup, as last set by login or onJoinGroupOK.
        requestDispatcher.sendGroupCallState(1,GroupCall.getGroupNum(SharedState.lastCallGroup),messageHandler.obtainMessage(34460));
    }

    @Override
    public void onGroupTalk() {
        DordetiaLog.v(TAG, "onGroupTalk");
        requestDispatcher.sendGroupCallState(3,GroupCall.getGroupNum(SharedState.lastCallGroup),messageHandler.obtainMessage(34460));
    }

    @Override
    public void onGroupFree() {
        DordetiaLog.v(TAG, "onGroupFree");
        requestDispatcher.sendGroupCallState(5,GroupCall.getGroupNum(SharedState.lastCallGroup),messageHandler.obtainMessage(34460));
    }

    @Override
    public void onGroupListen(String s) {
        DordetiaLog.v(TAG, "onGroupListen--sipNum:"+s);
        requestDispatcher.sendGroupCallState(2,s,messageHandler.obtainMessage(34460));
    }

    @Override
    public void onGroupIdle() {
        DordetiaLog.v(TAG, "onGroupIdle");
        requestDispatcher.sendGroupCallState(4,GroupCall.getGroupNum(SharedState.lastCallGroup),messageHandler.obtainMessage(34460));
    }

    @Override
    public void onEndVideoCallOK() {
        DordetiaLog.v("video", "onEndVideoCallOK" );
        DordetiaLog.v(TAG, "onEndVideoCallOK");
        // incomingVideo selects between the incoming report (state 4) and the outgoing one (state
        // 3). It was set by the last video dial request or the last incoming video call.
        if(incomingVideo){
            requestDispatcher.sendVideoIncomingCallState(videoSipNum,4,messageHandler.obtainMessage(34461));
        }else {
            requestDispatcher.sendVideoOutCallState(videoSipNum, 3, messageHandler.obtainMessage(34462));
        }
    }

    @Override
    public void onOutgoingVideoCallCanceled(int statusCode) {
        DordetiaLog.v("video", "onOutgoingVideoCallCanceled" );
        DordetiaLog.v(TAG, "onOutgoingVideoCallCanceled");
        MyWaitingtoneManager.getInstance(context).stop();
        requestDispatcher.sendVideoOutCallState(videoSipNum,1,messageHandler.obtainMessage(34462));
    }

    @Override
    public void onEndAudioCallOK() {
        DordetiaLog.v(TAG, "onEndAudioCallOK");
        // The direction flag is never reset when a call ends, so it always reflects the most
        // recent dial request or incoming call.
        if(incomingAudio){
            requestDispatcher.sendIncomingCallState(audioSipNum,4,messageHandler.obtainMessage(34458));
        }else {
            requestDispatcher.sendOutcallingState(audioSipNum, 3, messageHandler.obtainMessage(34459));
        }
    }

    @Override
    public void onOutgoingCallTook() {
        DordetiaLog.v(TAG, "onOutgoingCallTook");
        MyWaitingtoneManager.getInstance(context).stop();
        requestDispatcher.sendOutcallingState(audioSipNum,2,messageHandler.obtainMessage(34459));
    }

    @Override
    public void onOutgoingRinging() {

    }

    @Override
    public void onTakeVideoCallOK(String s) {
        DordetiaLog.v(TAG, "onTakeVideoCallOK");
        MyWaitingtoneManager.getInstance(context).stop();
        // Incoming video states are 1 new call, 2 cancelled, 3 answered and 4 ended. Incoming
        // audio uses the same numbers through sendIncomingCallState.
        requestDispatcher.sendVideoIncomingCallState(videoSipNum,3,messageHandler.obtainMessage(34461));
    }

    @Override
    public void onTakeAudioCallOK() {
        DordetiaLog.v(TAG, "onTakeAudioCallOK");
        requestDispatcher.sendIncomingCallState(audioSipNum,3,messageHandler.obtainMessage(34458));
    }

    @Override
    public void onIncomingVideoCallCanceled(String s) {
        DordetiaLog.v(TAG, "onIncomingVideoCallCanceled");
        requestDispatcher.sendVideoIncomingCallState(videoSipNum,2,messageHandler.obtainMessage(34461));
    }

    @Override
    public void onIncomingVideoCall(final String callingSipNum) {
        DordetiaLog.v(TAG, "onIncomingVideoCall--callingSipNum："+callingSipNum);
        incomingVideo=true;
        videoSipNum =callingSipNum.split(":")[1].split("@")[0];
        requestDispatcher.sendVideoIncomingCallState(videoSipNum,1,messageHandler.obtainMessage(34461));
    }

    @Override
    public void onIncomingCallCanceled(String callingSipNum) {
        DordetiaLog.v(TAG, "onIncomingCallCanceled");
        // Reports audioSipNum rather than the callingSipNum argument, so it depends on
        // onIncomingCall having set that field.
        requestDispatcher.sendIncomingCallState(audioSipNum,2,messageHandler.obtainMessage(34458));
    }

    @Override
    public void onIncomingCall(final String callingSipNum) {
        DordetiaLog.v(TAG, "onIncomingCall--callingSipNum:"+callingSipNum);

        incomingAudio=true;
        // Same parsing as for video. Setting incomingAudio marks the call as incoming, so the end
        // report uses the incoming form.
        audioSipNum=callingSipNum.split(":")[1].split("@")[0];
        requestDispatcher.sendIncomingCallState(audioSipNum,1,messageHandler.obtainMessage(34458));

    }


    @Override
    public void onHaveUpGroup(String s, boolean b) {
        DordetiaLog.v(TAG, "onHaveUpGroup--groupName:"+s+",isUp:"+b);
    }

    /**
     * Runs on the "JCC Handler Thread" looper. The codes fall into two groups: replies to this
     * class's own send calls, which only log, and requests registered in initHandlerThread, which
     * act on the SIP phone. Every message carries an AsyncResult in obj, and a non-null exception
     * means nothing is acted on.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DordetiaLog.v(TAG, "msg:" + msg.toString());
            AsyncResult ar;
            switch (msg.what) {


                // For reply messages, the first element of the int array is the dispatcher's
                // result for the send that obtained this code.
                case 34457:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad group contacts res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(2) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34456:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad contacts res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(1) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34458:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "badxxxx");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(3) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34459:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad out call state res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(4) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34460:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad group call state res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(5) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34461:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad video incoming call state res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(6) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34462:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad video out call state res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(7) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34463:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad sms res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(8) +
                                " ret:" + result[0]);
                    }
                    break;

                case 34464: //单呼
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 dial request");
                    } else {
                        // The waiting tone starts before dialling, and the answer, cancel, hangup
                        // and pickup paths stop it. audioSipNum and incomingAudio are set first,
                        // so later callbacks report this number as an outgoing call. The dial goes
                        // through the helper's phone instance directly, not through sipPhone.
                        MyWaitingtoneManager.getInstance(context).start();
                        String sipNum = (String)ar.result;
                        audioSipNum=sipNum;
                        incomingAudio=false;
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().call(sipNum);
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1001) + " ret:" + sipNum);
                    }
                    break;

                  case 34465:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 hangup request");
                    } else {
                        // No state report is sent here; H232 learns the outcome only through the
                        // call-state callbacks.
                        MyWaitingtoneManager.getInstance(context).stop();
                        if(sipPhone != null){
                            sipPhone.endCall();
                        }
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1002));
                    }
                    break;

                case 34466:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 pickup request");
                    } else {
                        // Stops the waiting tone and answers. The answered report is sent by
                        // onTakeAudioCallOK, not here.
                        MyWaitingtoneManager.getInstance(context).stop();
                       if(sipPhone != null){
                            sipPhone.takeCall();
                        }
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1003));
                    }
                    break;

                case 34467:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 set mute request");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1001) + " ret:" + result[0]);
                    }
                    break;

                case 34468:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 set mode request");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1005) + " ret:" + result[0]);
                    }
                    break;

                case 34469:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group apply");
                    } else {
                        // Floor apply and release only act on the phone; the talk states come back
                        // through the group-talk callbacks.
                        if(sipPhone != null){
                            sipPhone.groupCallApply();
                        }
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1006));
                    }
                    break;

                case 34470:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group release request");
                    } else {
                        if(sipPhone != null){
                            sipPhone.groupCallRelease();
                        }
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1007));
                    }
                    break;

                case 34471:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group set request");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1008) + " ret:" + result[0]);
                        // result[0] holds the requested group number, and the first ';'-separated
                        // entry of the saved dynamic group list with a matching number is used. If
                        // none matches, for example 7 requested when only 3 and 5 are listed,
                        // nothing changes.
                        String contactsStr = SharedState.lastCallNumber;
                        String[] temp = SharedState.lastCallNumber.split(";");
                        String changeGroupStr = null;
                        for(int i = 0; i < temp.length; i ++){
                            if(String.valueOf(result[0]).equals(GroupCall.getGroupNum(temp[i]))){
                               changeGroupStr = temp[i];
                               break;
                            }
                        }
                        if(sipPhone != null && changeGroupStr != null) {
                            sipPhone.changeGroup(GroupCall.getGroupName(changeGroupStr),GroupCall.getGroupNum(changeGroupStr));
                        }
                    }
                    break;

                case 34472:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 group_set_mode request");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1009) + " ret:" + result[0]);
                    }
                    break;

                case 34473:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 videodial request");
                    } else {
                        // Same pattern as the audio dial: the tone, peer number and direction are
                        // set before callVideo, so later video callbacks report an outgoing call
                        // to this number.
                        MyWaitingtoneManager.getInstance(context).start();
                        String sipNum = (String)ar.result;
                        videoSipNum=sipNum;
                        incomingVideo=false;
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo(sipNum);
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1010) + " ret:" + sipNum);
                    }
                    break;

                case 34474:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 videohangup request");
                    } else {
                        MyWaitingtoneManager.getInstance(context).stop();
                        String sipNum = (String)ar.result;
                        sipPhone.endVideoCall();
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1011) + " ret:" + sipNum);
                    }
                    break;

                case 34475:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 videopickup request");
                    } else {
                        MyWaitingtoneManager.getInstance(context).stop();
                        String sipNum = (String)ar.result;
                        sipPhone.takeVideoCall();
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1012) + " ret:" + sipNum);
                    }
                    break;

                case 34476:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 video_set_source request");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1013) + " ret:" + result[0]);
                    }
                    break;
                case 34477:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 video_set_format request error");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1014) + " ret:" + result[0]);
                    }
                    break;
                case 34478:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 sms request error");
                    } else {
                        // result is [sip number, text]. The SMS goes out only if sipPhone is set,
                        // but the request is logged either way.
                        String[] result = (String[])ar.result;
                        if(sipPhone != null) {
                           sipPhone.sendSms(result[0], result[1]);
                        }
                        DordetiaLog.i(TAG,"strs[0]:" + result[0] + ",strs[1]:" + result[1]);
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1015) + " ret:" + "sip-" + result[0] + ";sms-" + result[1]);
                    }
                    break;
                case 34479:
                    ar = (AsyncResult) msg.obj;
                    DordetiaLog.v(TAG,"login:"+msg.obj.toString());
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "MSG_SMS_h232_DordetiaLogin_request handle error");
                    } else {
                        // Kept for onLoginResult, which saves these values only after a successful
                        // login. loginInfo[3] must parse as an integer, or Integer.parseInt throws
                        // NumberFormatException on this thread. The log line masks the password.
                        loginInfo = (String[])ar.result;

                         if(sipPhone != null){
                           sipPhone.login(loginInfo[0], loginInfo[1], loginInfo[2], Integer.parseInt(loginInfo[3]), 80);
                         }
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1016) + " ret:" + "sip=" + loginInfo[0]+";passwd=******"+";ip="+loginInfo[2]+";port="+loginInfo[3]);

                    }
                    break;
                case 34480:
                    DordetiaLog.v(TAG,"MSG_SMS_h232_DordetiaLogout_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 DordetiaLogout request error");
                    } else {
                      // After logout, a separate thread waits 500 ms and then starts the app's
                      // launch intent with FLAG_ACTIVITY_CLEAR_TOP, so the wait does not block the
                      // handler thread. Nothing is relaunched when sipPhone is not set.
                      if(sipPhone != null){
                              DordetiaLog.v(TAG,"logout()");
                              sipPhone.logout();
                          // 退出后延时重新启动应用
                          new Thread(new Runnable() {
                              @Override
                              public void run() {
                                  try {
                                      Thread.sleep(500);
                                      Intent i = context.getPackageManager()
                                              .getLaunchIntentForPackage(context.getPackageName());
                                      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                      context.startActivity(i);
                                  } catch (InterruptedException e) {
                                      e.printStackTrace();
                                  }

                              }
                          }).start();
                        }
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1017));
                    }
                    break;
                //change volume
                case 34483:
                    DordetiaLog.v(TAG,"MSG_SMS_h232_volume_set_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 volume set request error");
                    } else {
                        // Sets the voice-call stream to the given index with flags 0, so no volume
                        // UI is shown. The value is passed through as is; for example, 5 sets
                        // index 5.
                        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int[] result = (int[])ar.result;
                        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL,result[0],0);
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1018) + " ret:" + result[0]);
                    }
                    break;
                //location query
                case 34484:
                    DordetiaLog.v(TAG,"MSG_SMS_h232_location_query_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 location query request error");
                    } else {
                        // Reads lon, lat and time from the GPS model when the request is handled,
                        // giving "lon:<lon>,lat:<lat>,time:<time>". The dispatcher's reply comes
                        // back under code 34486.
                        String LocationStr="lon:"+GPSDataModel.getInstance().lon+",lat:"+GPSDataModel.getInstance().lat+",time:"+GPSDataModel.getInstance().time;
                        requestDispatcher.sendLocationQueryResult(LocationStr, messageHandler.obtainMessage(34486));
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1019));
                    }
                    break;

                //mic enable
                case 34485:
                    DordetiaLog.v(TAG,"MSG_SMS_h232_mic_enable_request");
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad h232 mic enable request error");
                    } else {
                        int[] result = (int[])ar.result;
                        // 0 turns the primary stream's microphone off and 1 turns it on; any other
                        // value changes nothing but is still logged.
                        switch (result[0]) {
                            case 0:
                                SipSessionController.getInstance().getPrimaryMediaStream().setMicEnabled(false);
                                break;
                            case 1:
                                SipSessionController.getInstance().getPrimaryMediaStream().setMicEnabled(true);
                                break;
                        }
                        DordetiaLog.v(TAG, H232Commands.describeUnsolicited(
                                1020) + " ret:" + result[0]);
                    }
                    break;

                case 34486:
                    ar = (AsyncResult) msg.obj;
                    if (ar.exception != null) {
                        DordetiaLog.v(TAG, "bad out call state res");
                    } else {
                        int[] result = (int[])ar.result;
                        DordetiaLog.v(TAG, requestDispatcher.describeRequest(12) +
                                " ret:" + result[0]);
                    }
                    break;
            }
        }
    }

    /**
     * The inverse of initSipPhone's parsing. On each broadcast it rewrites byte 36 of the
     * login-info file from the auto_login preference: 0 when enabled, 1 when disabled.
     */
    public class AutoLoginChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            byte [] newLoginInfos;
            String oldLoginInfos = FileRwUtils.getFileContent(loginInfoPath);
            if(!oldLoginInfos.equals("")) {
                newLoginInfos = oldLoginInfos.getBytes();
            }else {
                // With no file content, a 37-byte buffer is created, just long enough for index
                // 36, so the flag can still be written.
                newLoginInfos = new byte[37];
            }
            // A non-empty file shorter than 37 bytes is written back unchanged.
            if(newLoginInfos.length >= 37) {
                newLoginInfos[36] = (byte) (sharedPrefs.getBoolean("auto_login",false)?0:1);
                DordetiaLog.v(TAG, "auto_login:"+(!sharedPrefs.getBoolean("auto_login",false)?1:0));
            }
            try {
                // The bytes are turned back into a UTF-8 string before saving. Bytes 0 and 1 are
                // single-byte UTF-8 characters, so the flag survives. Example: with auto_login
                // true and no existing file, a 37-character file whose last byte is 0 is written.
                String newLoginInfoStr = new String(newLoginInfos, "UTF-8");
                DordetiaLog.v(TAG, "newLoginInfos:" + newLoginInfoStr);
                FileRwUtils.saveFileContent(loginInfoPath, newLoginInfoStr);
            }catch (Exception e){
                DordetiaLog.v(TAG, "auto_login Exception");
                e.printStackTrace();
            }
        }
    }
}
