/*
 * Lists every state reported across the SIP layer: single-call half-duplex floor, account
 * registration, call progress, video, group floor and group call states. Each constant carries a
 * code and a Chinese text. CallInfoBean keeps several of these in separate fields, and
 * MessageProcessor reports NETWORK_EXCEPTION on a timeout.
 */
package com.dordetia.jsoa.sip.core;

public enum State
{
    /**
     * The four SC_ states describe the floor of a single half-duplex call; CallInfoBean starts
     * that field at UNKNOWN and reads SC_HAVE_RIGHT as the floor being held.
     */
    UNKNOWN("UNKNOWN", "单呼单工默认状态"),
    SC_HAVENOT_RIGHT("SC_HAVENOT_RIGHT", "单呼单工空闲状态"),
    SC_APPLYING("SC_APPLYING", "单呼单工话权申请中"),
    SC_HAVE_RIGHT("SC_HAVE_RIGHT", "单呼单工话权中"),
    
    /**
     * NONE starts the account state in CallInfoBean; the states after it cover registration and
     * its outcomes.
     */
    NONE("NONE", "没有设置账号信息"),
    READY("READY", "准备就绪"),
    REGISTERING("REGISTERING","注册中"),
    UNAUTHORIZED("UNAUTHORIZED", "未授权"),
    UNREACHABLE("UNREACHABLE", "已掉线"),
    UNREGISTERED("UNREGISTERED", "已注销"),
    REGISTERED("REGISTERED", "注册成功"),
    REGISTERED_FAIL("REGISTERED_FAIL","注册失败"),
    REGISTERED_TIMEOUT("REGISTERED_TIMEOUT","注册超时"),
	NETWORK_EXCEPTION("NETWORK_EXCEPTION","网络异常，请检查网络"),

	INCOMING("INCOMING", "来电"),
	IN_INCOMING_CALL("IN_INCOMING_CALL", "来电接听中"),
	INCOMING_HANG_UP("INCOMING_HANG_UP", "来电挂断"),
	OUTBOUND("OUTBOUND","外呼"),
	IN_OUTBOUND_CALL("IN_OUTBOUND_CALL", "外呼通话中"),
	OUTBOUND_HANG_UP("OUTBOUND_HANG_UP", "外呼挂断"),
	GROUP_NOT_ESTABLISHED("GROUP_NOT_ESTABLISHED","切换对讲组失败"),
	CHANGE_CURRENT_GROUP("CHANGE_CURRENT_GROUP","切换对讲组成功"),
	
	IN_WAIT_PLAYER_VIDEO("IN_WAIT_PLAYER_VIDEO","来电等待视频"),
	OUT_WAIT_PLAYER_VIDEO("OUT_WAIT_PLAYER_VIDEO","外呼等待视频"),
	IN_PLAYER_VIDEO("IN_PLAYER_VIDEO","来电开启视频"),
	OUT_PLAYER_VIDEO("OUT_PLAYER_VIDEO","外呼开启视频"),
	OUTBOUND_VIDEO_HANG_UP("OUTBOUND_VIDEO_HANG_UP","呼出关闭视频"),
	INCOMING_VIDEO_HANG_UP("INCOMING_VIDEO_HANG_UP","来电关闭视频"),
	
	/**
	 * The starting value of both the call state and the group floor state in CallInfoBean.
	 */
	IDLE("IDLE","空闲"),    			 //双工也可以叫会话初始建立态/基本空闲态
	HAVE_RIGHT("HAVE_RIGHT","有话权"),
	NO_RIGHT("NO_RIGHT","无话权"),
	TALK_APPLYING("TALK_APPLYING","申请话权中"),
	
	IN_WAIT_GROUP_CALL("IN_WAIT_GROUP_CALL","呼入集群对讲等待中"),
	OUT_WAIT_GROUP_CALL("OUT_WAIT_GROUP_CALL","呼出集群对讲等待中"),
	IN_GROUP_CALL("IN_GROUP_CALL","呼入集群对讲中"),
	OUT_GROUP_CALL("OUT_GROUP_CALL","呼出集群对讲中"),
	GROUP_HANG_UP("GROUP_HANG_UP","集群对讲挂断"),
	GROUP_JOIN_OK("GROUP_JOIN_OK","切组成功"),
	GROUP_CREATE_OK("GROUP_CREATE_OK","呼起成功"),
	PTT_CREATE_ERROR("PTT_CREATE_ERROR","该组已经呼起");


    /**
     * In every constant the code matches the constant's name.
     */
    private String code;  //enum value
    private String text;    //enum description

    State(String aCode, String aText)
    {
        code = aCode;
        text = aText;
    }

    public String getCode()
    {
        return code;
    }

    public String getText()
    {
        return text;
    }
}
