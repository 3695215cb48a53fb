package com.dordetia.sip.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls, messages and groups are driven through these methods, and results come back through
 * SipPhoneListener. The login codes in SipPhoneListener and the states in SipPhoneState are
 * separate numberings that overlap in places. 1 means logged in in both, and 7 means offline in
 * both. 0, however, is LOGIN_FAIL for the listener but SIPPHONE_LOGINING for getPhoneState. A
 * listener code must not be compared against a SipPhoneState constant without checking the value.
 */
public interface SipPhone {
    /**
     * 登录SIP服务器
     *
     * @param account  账号
     * @param password 密码
     * @param ipAddr   ip地址
     * @param port     端口
     * @param orgType  设备类型
     */
    public void login(String account, String password, String ipAddr, int port,
                      int orgType);


    /**
     * 登出SIP服务器
     */
    public void logout();

    /**
     * 设置静音/取消静音
     *
     * @param isMute true 静音 false 取消静音
     */
    public void setMute(boolean isMute);

    /**
     * 销毁Sip模组
     */
    public void destroy();


    /**
     * 设置扬声器的模式
     *
     * @param isSpeaker true 扬声器模式  false 听筒模式
     */
    public void setSpeakerMode(boolean isSpeaker);


    /**
     * 接听语音电话
     */
    public void takeCall();

    /**
     * 接听视频电话
     */
    void takeVideoCall();

    /**
     * 拨打语音电话
     *
     * @param num 号码
     */
    public int call(String num);

    /**
     * 拨打视频电话
     *
     * @param num 号码
     */
    public int callVideo(String num);


    /**
     * 结束音频通话
     */
    public void endCall();

    /**
     * 结束视频通话
     */
    void endVideoCall();

    /**
     * 发送短信息
     *
     * @param num
     * @param msg
     */
    public void sendSms(String num, String msg);

    /**
     * 发送带彩信附件的短信
     *
     * @param num
     * @param msg
     * @param sendMMS
     */
    public void sendSms(String num, String msg, String sendMMS);

    /**
     * 发送接口数据
     *
     * @param num
     * @param msg       发脉信息内容
     * @param sendMMS   业务类型
     * @param timeStamp 时间戳
     */
    public void sendGISMessage(String num, String msg, String sendMMS, String timeStamp);

    /*
     * GIS发脉接口
     */
    public void sendGISMessage(String num, String msg);

    /**
     * Three-argument overload. Its third String is the time stamp, not a business type; a business
     * type needs the four-argument form. The time stamp travels as a String here, as it does in
     * the four-argument overload.
     */
    public void sendGISMessage(String num, String msg, String timeStamp);

    /**
     * 发送文件
     *
     * @param num
     * @param msg
     * @param fileSize
     */
    public void sendFile(String num, String msg, long fileSize);

    /**
     * 发送特种业务短信
     *
     * @param num         目的号码
     * @param businessNo  业务类型号码
     * @param msg         短信内容
     * @param needrepeat  是否需要重传
     * @param repeattimes 重传次数
     * @param interval    每次重传间隔时间
     * @param failtime    多长时间重传失败
     * @return 返回短信ID
     */
    public long sendSpecialSms(String num, String businessNo, String msg, boolean needrepeat, int repeattimes,
                               int interval, int failtime);

    /**
     * 取消组呼
     */
    public void groupCallRelease();

    /**
     * @description 组呼申请
     */
    public void groupCallApply();

    /**
     * @description 组呼退出
     */
    public void groupCallExit();

    /**
     * 结束组呼
     *
     * @param groupIDs 组id
     * @param num      号码
     */
    public void endGroupCallMci(String groupIDs, String num);

    /**
     * @param groupids 原来的组
     * @param group    现在的组
     * @description 切换组
     */
    public void changeGroup(String groupids, String group);

    /**
     * @param groupName 组名
     * @param groupIDs  组id
     * @param IDs       号码
     * @return void    返回类型
     * @description 创建临时组
     */
    public void createTemporaryGroup(String groupName, String groupIDs, String[] IDs);

    /**
     * @param groupIDs
     * @param IDs
     * @return void    返回类型
     * @description 修改临时组成员
     */
    public void updateTemporaryGroupMembers(String groupIDs, String[] IDs);

    /**
     * @param groupIDs 组id
     * @description 删除临时组
     */
    public void deleteTemporaryGroup(String groupIDs);

    /**
     * 获取当前登录的组
     */
    public String getCurrentGroup();

    /**
     * 获取出局首选组
     */
    public String getOutPreferGroup();

    /**
     * @description 创建动态组
     * @param groupName 动态组名称
     * @param member    组成员集合
     */
    public void createDynamicGroup(String groupName, String[] member);

    /**
     * @description 删除动态组
     * @param groupName 动态组名称
     */
    public void deleteDynamicGroup(String groupName);

    /**
     * @description 修改动态组
     * @param groupName 动态组名称
     * @param member    组成员集合
     */
    public void updateDynamicGroup(String groupName, String[] member);

    /**
     * @return String[]   返回类型
     * @description 获取默认组
     */
    public String[] getDefaultGroup();

    /**
     * @return ArrayList<String>    返回类型
     * @description 获取组列表
     */
    public ArrayList<String> getGroup();

    /**
     * @return Map<String, OrgElement>    返回类型
     * @description 获取单位结构
     */
    public Map<String, OrgElement> getMapOrgStruct();

    /**
     * @return List<OrgElement>    返回类型
     * @description 获取单位结构
     */
    public List<OrgElement> getOrgStruct();

    /**
     * @return ArrayList<String>    返回类型
     * @description 获取本地临时组
     */
    public ArrayList<String> getTemporaryGroups();

    /**
     * @return String   返回类型
     * @description 获取服务器动态组
     */
    public String getDynamicGroups();

    /**
     * @return String   返回类型
     * @description 获取固定组
     */
    public String getSolidGroups();

    /**
     * @param groupIDs groupIDs
     * @return String    返回类型
     * @description 获取某组的成员
     */
    public String getMembers(String groupIDs);

    /**
     * @param groupid
     * @return void    返回类型
     * @description 订阅组状态
     */
    public void subscribeGroupState(String groupid);

    /**
     * @param groupid
     * @return void    返回类型
     * @description 取消订阅组状态
     */
    public void unSubscribeGroupState(String groupid);

    /**
     * @description 将持续按压申请状态变更到单呼状态
     */
    public void singleCallPttCallApply();


    /**
     * Release counterpart of singleCallPttCallApply.
     */
    public void singleCallPttrelease();

    /**
     * 获取SIP终端类型为语音或视频/获取WIFI或GSM网络强度
     */
    public void getWifiAndGSMStrength();

    /**
     * @return int    返回类型
     * @description 获取SIP电话的状态
     */
    public int getPhoneState();

    /**
     * 登录SIP注册的状态常量
     */
    static interface SipPhoneState {
        /**
         * 未知
         */
        public static int SIPPHONE_UNKNOWN = -1;
        /**
         * 正在登录
         */
        public static int SIPPHONE_LOGINING = 0;
        /**
         * 已登录
         */
        public static int SIPPHONE_LOGIN = 1;
        /*
         * 登录失败
         */
        public static int SIPPHONE_LOGIN_FAIL = 2;
        /**
         * 正在登出
         */
        public static int SIPPHONE_LOGOUTING = 3;
        /**
         * 已登出
         */
        public static int SIPPHONE_LOGOUT = 4;

        /**
         * 离线
         */
        public static int SIPPHONE_LOGIN_OFFLINE = 7;

    }

    /**
     * Sip控制接口
     */
    static public interface SipPhoneListener {
        /**
         * 登录成功
         */
        public static final int LOGIN_SUCCESS = 1;
        /**
         * 登录失败
         */
        public static final int LOGIN_FAIL = 0;
        /**
         * 登录超时
         */
        public static final int LOGIN_TIMEOUT = 2;
        /**
         * 设备类型验证成功
         */
        public static final int LOGIN_ORGOK = 3;
        /**
         * 设备类型验证失败
         */
        public static final int LOGIN_ORGFAIL = 4;
        /**
         * 离线登录
         */
        public static final int LOGIN_OFFLINE = 7;
        /**
         * 正在登录
         */
        public static final int LOGIN_REGISTERING = 6;
        /**
         * DNS解析失败
         */
        public static final int LOGIN_DNS_ERROR = 8;
        /**
         * 登出成功
         */
        public static final int LOGOUT_SUCCESS = 1;

        /**
         * 登录结果
         *
         * @param result Sip登录结果
         */
        void onLoginResult(int result);

        /**
         * 登出结果
         *
         * @param result Sip登出结果
         */
        void onLogoutResult(int result);

        /**
         * 单呼拨打成功
         */
        public void onOutgoingCallTook();

        /**
         * 单呼接听成功
         */
        public void onTakeAudioCallOK();

        /**
         * 处于通话中，来电取消
         */
        public void onOutgoingCallCanceled(int code);

        /**
         * 组呼申请结果
         */
        public void onGroupTalk();

        /*
         * 组呼请求回应
         */
        public void onGroupTalkApplying();
        /*
         * 组呼进入空闲状态
         */
        public void onGroupIdle();

        /**
         * @description 强拆
         */
        public void haveExitGroup();

        /**
         * 单呼申请的状态
         *
         * @param res
         */
        public void onPttCallState(int res);

        /**
         * 处于视频通话中,视频来电取消
         */
        public void onOutgoingVideoCallCanceled(int code);

        /**
         * 视频通话连接成功
         */
        public void onOutgoingVideoCallTook();

        /**
         * 呼叫中
         */
        public void onGroupListen(String grpName);

        /*
         * 组呼空闲状态
         */
        public void onGroupFree();

        /**
         * 强拆组呼
         *
         * @param haveElse    :是否有其他人
         * @param destination :拥有控制权的调度台
         */
        public void onHaveUpGroup(String destination, boolean haveElse);

        /**
         * 加入某个组成功
         *
         * @param currentGroup 当前组名称
         * @param defaultGroup 默认组名称
         */
        public void onJoinGroupOK(String currentGroup, String defaultGroup);

        /**
         * 文件传输监听
         *
         * @param sender      文件发送者id
         * @param sc          1 成功 0 失败
         * @param filepercent 文件完成百分比
         * @param desPath     文件存储绝对路径
         * @param fileLength  文件大小
         */
        void onFileTransport(String sender, int sc, int filepercent,
                             String desPath, long fileLength);


        /**
         * 增量接收到消息
         *
         * @param from
         * @param contentType
         * @param content
         * @param time
         * @param msgId
         */
        public void onReceiveMsg(String from, String contentType, String content, long time, long msgId);

        /**
         * Audio-call end notice. Audio and video calls end through separate methods, endCall and
         * endVideoCall, and have separate end callbacks, this one and onEndVideoCallOK.
         */
        void onEndAudioCallOK();

        /**
         * 接听队列来电
         *
         * @param from 来电号码
         */
        public void onIncomingCall(String from);

        /**
         * Video-call end notice, the counterpart of onEndAudioCallOK.
         */
        void onEndVideoCallOK();

        /**
         * 发送消息的结果
         *
         * @param applcationId 传入的消息的id
         * @param code         结果 成功为1 失败为0
         */
        public void onSendMsgStatus(long applcationId, int code);

        /**
         * 接听队列来电
         *
         * @param channel 视频来电视频通道
         */
        void onTakeVideoCallOK(String channel);

        /**
         * The three dynamic-group notices share one signature, a group id and an owner, so the
         * method called is the only thing that tells creation, update and deletion apart.
         */
        public void onNewDynamicGroup(String groupID, String owner);

        public void onUpdateDynamicGroup(String groupID, String owner);

        public void onDeleteDynamicGroup(String groupID, String owner);

        /**
         * 广播消息
         */
        public void onGroupDestinationRemove(String oldOwner);

        /**
         * The new owner arrives as an Object, while the remove notice passes the old owner as a
         * String. An implementation must check its type before using it as a String.
         */
        public void onGroupDestinationSet(Object newOwner);

        /**
         * 状态订阅返回值
         *
         * @param groupExten
         */
        public void onGetGroupExtenState(Map<String, Map<String, String>> groupExten);

        /**
         * 返回SIP终端类型（语音或视频终端）
         */
        void onWifiAndGSMResult(int number);

        /**
         * 返回出局首选组
         *
         * @param groupName
         * @param group
         */
        void onOutPreferGroup(String groupName, String group);

        /**
         * 视频来电
         *
         * @param from 来电号码
         */
        public void onIncomingVideoCall(String from);

        /**
         * 来电挂断
         *
         * @param from 来电号码
         */
        public void onIncomingCallCanceled(String from);

        /**
         * 视频来电挂断
         *
         * @param from 来电号码
         */
        public void onIncomingVideoCallCanceled(String from);

        /**
         * 网络连接失败
         */
        public void onNetWorkDisconnect();

        /**
         * Forwarding results arrive as a String label rather than an int code like the login and
         * send-status callbacks. Implementations must compare the text.
         */
        void onForwardSipResult(String label);
    }


    /**
     * Takes no arguments and returns nothing, so any outcome can only reach the caller through the
     * listener.
     */
    public void allowAcceptCall();

    /**
     * @param port
     * @description 设置调度服务器端口
     */
    public boolean setOrgPort(int port);

    /**
     * Returns a boolean, like setOrgPort, so the caller can see whether the port was taken.
     */
    public boolean setmciPort(int port);

    /**
     * Callback registered through setMultipleNotify. It receives two numbers: first the number
     * already logged in, then this device's own number.
     */
    public interface MultipleNotify {
        /**
         * @param number   :已登录的号码
         * @param ownnnber :本机号码
         */
        void newNotify(String number, String ownnnber);
    }

    /**
     * Video settings object returned by getConfig. setVideoSize takes the height before the width,
     * so the order of its arguments must be kept at each call.
     */
    static public interface SipPhoneConfig {
        /**
         * 设置视频高宽
         */
        void setVideoSize(int height, int width);

        /**
         * 设置摄像头多少
         * int下:前后摄像头
         */
        void setCameraId(int cameraId);

        /**
         * 设置比特率
         */
        void setVideoBitrate(int frameRate);
    }

    /**
     * 设置监听器
     */
    void setSipPhoneListener(SipPhoneListener sipPhoneListener);

    /**
     * 设置视频通话
     */
    void setVideoActivity(Class<?> className);

    /**
     * 返回config的接口
     */
    SipPhoneConfig getConfig();

    /**
     * Registers the single MultipleNotify callback. Its parameter type is the nested interface
     * above, not SipPhoneListener.
     */
    public void setMultipleNotify(MultipleNotify notifyRegister);

    /**
     * 发送DTMF请求
     */
    void sendDtmf(String dtmf);

    /**
     * 设置呼叫转移
     *
     * @param phone 给终端多发一个消息
     */
    void setForwardSipNum(String phone);

    /**
     * 取消呼叫转移
     *
     * @param phone 给终端多发一个消息
     */
    void cancelForwardSipNum(String phone);

}
