/*
 * Keeps group-call state in static fields and sends the user's group-call requests to the SIP
 * layer. Each request builds an event and wraps it as the obj of a Message that has no target
 * Handler. It then hands the Message to SipSessionController.sendToMsgHandler, which delivers it.
 * Talk requests are gated by JsoaGlobalVar.pushDownFlag and keyDownFlag. groupCallApply and
 * groupCallRelease form a press and release pair. GroupActionsProcess also clears the flag when
 * the local user's release is reported. Static helpers split "name,num" strings and add or strip a
 * tmp_ prefix.
 */
package com.dordetia.sip.implement;

import android.os.Handler;
import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.DynamicGroup;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.ChangeGroupEvent;
import com.dordetia.jsoa.sip.event.GroupButtonUpEvent;
import com.dordetia.jsoa.sip.event.GroupCallEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.SubScribeEvent;
import com.dordetia.jsoa.sip.event.UnSubScribeEvent;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

/**
 * 组呼记录相关属性的管理类
 *
 */
public class GroupCall {

	// 定义用于日志输出的TAG
	private static String TAG = "DordetiaSipPhone--" + GroupCall.class.getSimpleName();
	
	// 设备的默认组号
	public static String defaultGroup = "";
	
	public static String unchangedDefaultGroup = "";
	
	public static String newDefaultGroup = "";
	
	// 上一次通讯前的组号
	public static String previousGroup = "";
	
	// 外发的组
	public static String outPreferGroup = "";
	
	public static String group = "";
	
	public static String assignedGroup = "";
	
	// 动态组
	public static ArrayList<DynamicGroup> dynamicGroups = new ArrayList<DynamicGroup>();
	
	public static String talkNum = "";
	
	public static String callee = "";
	
	public static String oldGroup = "";
	public static String clickGroupName = "";
	public static boolean isGroupCaller = false;
	public static boolean groupCalledFlag = false;
	
	private SipPhoneImpl mPhoneImpl = null;

	public GroupCall(SipPhoneImpl phoneImpl) {
		mPhoneImpl = phoneImpl;
	}
	
	/**
	 * 若组状态不是空闲态，发送挂断事件强制退出组呼
	 */
	public void exitGroupCall(){
		State groupState = CallManager.getGroupState();
		if(groupState != State.IDLE){
			HangupEvent hangupEvent = new HangupEvent("audioCall");
			hangupEvent.setGroupHangup(true);
			// what is 0 and the event rides in obj; routing is left to sendToMsgHandler.
			Message msg = Message.obtain((Handler)null, 0, hangupEvent);
			SipSessionController.getInstance().sendToMsgHandler(msg);
		}
	}
	
	/**
	 * push down to apply for talk 申请说话权
	 */
	public void groupCallApply() {
		DordetiaLog.v(TAG, "DOWN ** JsoaGlobalVar.pushDownFlag: " + JsoaGlobalVar.pushDownFlag + " JsoaGlobalVar.keyDownFlag: " + JsoaGlobalVar.keyDownFlag);
		// A push-down already sent and not yet released blocks repeat presses; keyDownFlag is only
		// read here.
		if (!JsoaGlobalVar.pushDownFlag && !JsoaGlobalVar.keyDownFlag)
		{
			pushDown();
		}
	}

	/**
	 * pushDown 在空闲、有话权或无话权状态下发送组呼事件申请话权
	 */
	private void pushDown()
	{
		State groupState = CallManager.getGroupState();
		// With no current group, nothing is sent and pushDownFlag stays false.
		if("".equals(JsoaGlobalVar.currentGroup))
		{
			DordetiaLog.v(TAG, "not in any group");
			return;
		}
		DordetiaLog.v(TAG, "groupState" + groupState + " group num " + JsoaGlobalVar.currentGroup);
		// Other states, such as TALK_APPLYING, send nothing.
		if (groupState == State.IDLE || groupState == State.HAVE_RIGHT 
				|| groupState == State.NO_RIGHT)
		{
			// Only the number part is sent, e.g. "Team,300" sends "300".
			GroupCallEvent pushDownEvent = new GroupCallEvent(getGroupNum(JsoaGlobalVar.currentGroup));
			Message msg = Message.obtain((Handler)null, 0, pushDownEvent);
			SipSessionController.getInstance().sendToMsgHandler(msg);
			if(groupState == State.IDLE){
			}
			// Set after sending, so further applies are blocked until pushUp runs or the local
			// release is reported.
			JsoaGlobalVar.pushDownFlag = true;
		}
		else
		{
			DordetiaLog.v(TAG, "not in State.HAVE_RIGHT, not pushDown!!!");
		}
	}
	/**
	 * pushUp 发送松开按键事件
	 */
	private void pushUp()
	{
		DordetiaLog.v(TAG, "pushUp:" + "pushDownFlag" + JsoaGlobalVar.pushDownFlag);
		// A button-up is sent only for an outstanding push-down, and the flag is then cleared so a
		// second release sends nothing.
		if (JsoaGlobalVar.pushDownFlag)
		{
			GroupButtonUpEvent buttonUpEvent = new GroupButtonUpEvent();
			Message msg = Message.obtain((Handler)null, 0, buttonUpEvent);
			SipSessionController.getInstance().sendToMsgHandler(msg);
			JsoaGlobalVar.pushDownFlag = false;
		}
	}
	
	/**
	 * 释放组呼
	 */
	public void groupCallRelease() {
		DordetiaLog.v(TAG, "UP ** JsoaGlobalVar.pushDownFlag: " + JsoaGlobalVar.pushDownFlag + " JsoaGlobalVar.keyDownFlag: " + JsoaGlobalVar.keyDownFlag);
		if (JsoaGlobalVar.pushDownFlag && !JsoaGlobalVar.keyDownFlag)
		{
			pushUp();
		}
	}

	/**
	 * 组呼切换
	 * 
	 * @param name
	 * @param groupNum
	 **/
	public void changeGroup(String name, String groupNum) {
	    State groupState = CallManager.getGroupState();
	    // When the group is not idle, a group hangup is sent before the change event.
	    if(groupState != State.IDLE){
	        HangupEvent hangupEvent = new HangupEvent("audioCall");
	        hangupEvent.setGroupHangup(true);
	        Message msg = Message.obtain((Handler) null, 0,
                hangupEvent);
            SipSessionController.getInstance().sendToMsgHandler(msg);
	    }
	    ChangeGroupEvent changeGroupEvent = new ChangeGroupEvent(groupNum);
	    changeGroupEvent.setClickGroupName(name);
		Message msg = Message.obtain((Handler) null, 0, changeGroupEvent);
		SipSessionController.getInstance().sendToMsgHandler(msg);
	}
	
	/**
	 * 订阅组状态
	 * 
	 * @param groupId
	 */
	public void subscribeGroupState(String groupId){
		SubScribeEvent subScribeEvent = new SubScribeEvent();
		subScribeEvent.setCurGroupID(groupId);
		Message msg = Message.obtain((Handler) null,
				0, subScribeEvent);
		SipSessionController.getInstance().sendToMsgHandler(msg);
	}
	
	/**
	 * 取消订阅组状态
	 * 
	 * @param groupId
	 */
	public void unSubscribeGroupState(String groupId) {
		UnSubScribeEvent unSubScribeEvent = new UnSubScribeEvent(groupId);
		Message msg = Message.obtain((Handler)null, 0,unSubScribeEvent);
		SipSessionController.getInstance().sendToMsgHandler(msg);
	}

	/**
	 * login registering
	 */
	void onLoginRegistering() {
	}

	/**
	 * successfully login onRegistered 登录注册成功
	 */
	void onLoginRegisterd() {
		// dynamicGroups becomes the two CallManager strings joined with no separator added here.
		JsoaGlobalVar.currentGroup = CallManager.getDefaultGroup();
		JsoaGlobalVar.outPreferGroup = JsoaGlobalVar.currentGroup;
		JsoaGlobalVar.dynamicGroups = CallManager.getDynamicGroups()
				+ CallManager.getGroup();
	}
	
	/**
	 * Initializing the GroupCall Parameters   初始化对讲组模块参数
	 */
	public static void initGroupVars() {
		// All four fields copy defaultGroup, so it must be set first; this outPreferGroup is
		// GroupCall's own field, not JsoaGlobalVar's.
		previousGroup = defaultGroup;
		unchangedDefaultGroup = defaultGroup;
		assignedGroup = defaultGroup;
		outPreferGroup = assignedGroup;
	}
	
	/**
     * remove Template prefix 除去命名前面自带的tmp_号
     * 
     * @param name
     * @return
     */
    public static String removeGroupNamePrefix(String name)
    {
        if (name.startsWith("tmp_"))
        {
            // Only one leading prefix is removed, e.g. "tmp_tmp_A" gives "tmp_A"; "tmp_" has no
            // regex metacharacters, so it matches literally.
            name = name.replaceFirst("tmp_", "");
        }
        return name;
    }
    
    /**
     * appendTemplatePrefix adds the tmp_ prefix to a group name
     * 
     * @param pName
     * @param flag
     *            unused
     * @return
     */
    public static String addGroupNamePrefix(String pName, int flag)
    {
        String tmpPrefix = "tmp_";
        // The prefix is added even if already there, e.g. "tmp_A" gives "tmp_tmp_A".
        return tmpPrefix + pName;
    }
    
    
    /**获取组名称，组信息格式为name,num
     * @param groupInfo 
     * @return
     */
    public static String getGroupName(String groupInfo)
    {
    	if(groupInfo == null || "".equals(groupInfo))
    	{
    		groupInfo = "";
    	}
    	else
    	{
	    	// Splitting at the last comma lets a name hold commas: "A,B,300" gives name "A,B";
	    	// null or empty gives ""; with no comma the whole string is returned.
	    	if(groupInfo.contains(","))
	    	{
	    		groupInfo = groupInfo.substring(0,groupInfo.lastIndexOf(","));
	    	}
    	}
    	return groupInfo;
    }
    /**获取组号码,通过组信息name,num，n,num内容均可
     * @param groupInfo 
     * @return 纯num号，非name,num格式
     */
    public static String getGroupNum(String groupInfo)
    {
    	if(groupInfo == null || "".equals(groupInfo))
    	{
    		groupInfo = "";
    	}
    	else
    	{
	    	// Same split rules as getGroupName: "A,B,300" gives "300", and "300" with no comma is
	    	// returned as is.
	    	if(groupInfo.contains(","))
	    	{
	    		groupInfo = groupInfo.substring(groupInfo.lastIndexOf(",") + 1);
	    	}
    	}
    	return groupInfo;
    }

}
