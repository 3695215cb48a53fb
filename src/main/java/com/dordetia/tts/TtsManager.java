/*
 * Speaks spoken status prompts for a SIP client and silences speech when a call starts. A single
 * instance, made by init, registers itself with the shared SIP helper's global listener for login
 * results, group-call events and call-state changes. Login results and successful group joins read
 * prompt text from the helper's shared preferences and pass it to Flytek.speak. Incoming calls,
 * answered outgoing calls and a talk request call Flytek.removeAllAndStop instead.
 */
package com.dordetia.tts;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

public class TtsManager implements GlobalSipPhoneListener.GroupCallListener, GlobalSipPhoneListener.LoginResultListener,
		GlobalSipPhoneListener.OnCallStateChangedListener{
	static TtsManager instance = null;
	private String logTag = "TtsManager";
	private Context context = null;
	private SharedPreferences prefs;
	
	private String lastGroupId = "";
	
	/**
	 * The constructor reads the context and preferences from CmaSipPhoneHelper, so that helper
	 * must be set up before init is called.
	 */
	private TtsManager() {
		context = CmaSipPhoneHelper.getInstance().getContext();
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);
	}
	
	/**
	 * Later calls do nothing once the instance exists, so the listeners are registered only once.
	 */
	public static void init(){
		if(instance == null){
			instance = new TtsManager();
		}
	}
	
	//LoginResultListener 
	@Override
	public void onLoginResult(int result) {
		// No login prompt is spoken during an active single or video call.
		if (CallManager.isSingleCallActive() || CallManager.isVideoActive()) {
			DordetiaLog.d(logTag, "onLoginResult, 正在通话不播报在线状态");
			return;
		}
		
		// Results 0 and 2 take the same failure path, 1 is success, and any other value says
		// nothing. CommonUtil.ifLogin picks the network wording over the login wording.
		switch(result){
		case 0:
			// A failure is announced only while the failure count is between 1 and 3, so from the
			// fourth failure on it stays silent.
			if(JsoaConst.registered_Fail_Total > 0 && JsoaConst.registered_Fail_Total < 4) {
				if(CommonUtil.ifLogin) {
					// A missing preference key gives an empty string to speak.
					String str = prefs.getString("tts_network_fail", "");
					Flytek.speak(str);
				}
				else {
					String str = prefs.getString("tts_login_fail", "");
					Flytek.speak(str);
				}
			}
			break;
		case 2:
			if (JsoaConst.registered_Fail_Total > 0 && JsoaConst.registered_Fail_Total < 4) {
				if(CommonUtil.ifLogin) {
					String str = prefs.getString("tts_network_fail", "");
					Flytek.speak(str);
				}
				else {
					String str = prefs.getString("tts_login_fail", "");
					Flytek.speak(str);
				}
			}
			break;
		case 1:
			if(CommonUtil.ifLogin) {
				String str = prefs.getString("tts_network_connected", "");
				Flytek.speak(str);
			}
			else {
				String str = prefs.getString("tts_login_ok", "");
				Flytek.speak(str);
			}
			break;
		}
	}
	
	//GroupCallListener 
	@Override
	public void onGroupIdle() {
	}

	@Override
	public void onGroupFree() {
	}

	@Override
	public void onGroupListen(String name) {
	}

	@Override
	public void onGroupTalk() {
	}

	@Override
	public void onGroupTalkApplying() {

		// Asking to talk in the group cuts off any prompt still playing.
		Flytek.removeAllAndStop();
	}

	@Override
	public void onJoinGroupOK(String name, String id) {// 组呼连接上后执行播报
		// lastGroupId starts empty, so the first join is announced; joining the same id again is
		// not.
		if(!lastGroupId.equals(id)){
			// Spoken as the group name, a comma, then the stored change-group text.
			Flytek.speak(name+","+CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("tts_change_group_ok", ""));
			lastGroupId = id;
		}
	}

	@Override
	public void haveExitGroup() {
		
	}

	@Override
	public void onHaveUpGroup(String groupName, boolean isChanged) {
	}

	@Override
	public void onOutgoingRinging() {
	}

	@Override
	public void onIncomingCall(String from) {
		/* 有电话来的时候停止播报 */
		Flytek.removeAllAndStop();
	}
	
	@Override
	public void onIncomingVideoCall(String from) {
		Flytek.removeAllAndStop();
	}

	@Override
	public void onIncomingCallCanceled(String from) {
		
	}
	
	@Override
	public void onIncomingVideoCallCanceled(String from) {
		
	}

	@Override
	public void onTakeAudioCallOK() {
		
	}
	
	@Override
	public void onTakeVideoCallOK(String from) {
		
	}

	@Override
	public void onOutgoingCallCanceled(int reason) {
		
	}
	
	@Override
	public void onOutgoingVideoCallCanceled(int reason) {
		
	}

	@Override
	public void onOutgoingCallTook() {
		// Speech also stops once an outgoing audio or video call is answered.
		Flytek.removeAllAndStop();
	}
	
	@Override
	public void onOutgoingVideoCallTook() {
		Flytek.removeAllAndStop();
	}

	@Override
	public void onEndAudioCallOK() {
	}
	
	@Override
	public void onEndVideoCallOK() {
		
	}

	@Override
	public void onPttCallState(int state) {
		
	}

	@Override
	public void onOutPreferGroup(String name, String id) {
		
	}
}
