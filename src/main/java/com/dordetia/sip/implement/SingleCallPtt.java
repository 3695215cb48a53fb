/*
 * Drives push-to-talk floor control for the single audio call. A press asks for the talk right and
 * a release gives it back, and each acts only while the call manager reports an incoming or
 * outbound audio call. Both methods re-fetch the current SIP session and the "audioCall" call info
 * into fields, so those fields hold whatever the last press or release found. When the
 * "duplexHalf" preference is false, an incoming call is marked half duplex before any PTT message
 * is sent.
 */
package com.dordetia.sip.implement;

import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SingleCallPtt {
	
	private static String TAG = "DordetiaSipPhone--SingleCallPtt";
	
	private SipPhoneImpl mPhoneImpl;
	boolean networkException =false;
	private SharedPreferences sp;
	/**
	 * 单呼会话
	 */
	private SipSession sipSession;
	private CallInfoBean callInfoBean;
	
	public SingleCallPtt(SipPhoneImpl phone) {
		this.mPhoneImpl = phone;
		this.sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	/*单呼申请通道资源*/
	public void singleCallPttCallApply() {
		// Outside an incoming or outbound audio call the press is ignored, so no request goes out
		// and the fields keep their earlier values.
		if (!(CallManager.getAudioCallState() == State.IN_INCOMING_CALL
				|| CallManager.getAudioCallState() == State.IN_OUTBOUND_CALL)) {
			return;
		}
		sipSession = SipSessionController.getInstance().getSipSession();
		callInfoBean = SipUtil.getCallInfoBeanOneByChannel(SipSessionController.getInstance().getCallInfoList(), "audioCall");
		DordetiaLog.v("singleCallTest:", "down:"+(callInfoBean==null));
		if (sipSession == null || callInfoBean == null) {
			return;
		}	
		// With "duplexHalf" unset or false, only the called side (an incoming call) is switched to
		// half duplex; an outbound call keeps its current setting.
		if (!sp.getBoolean("duplexHalf", false) && callInfoBean.getCallState() == State.IN_INCOMING_CALL) {          //被叫单呼是半双工
			callInfoBean.setHalfDuplex(true);
		}
		//semi-duplex
		if (callInfoBean.getScState() != State.SC_HAVE_RIGHT) {
	    	sipSession.sendPtt(callInfoBean, "ceictptt request", callInfoBean.isPttMode());
	    	DordetiaLog.v("singleCallTest:", "发送request请求");
		    callInfoBean.setScState(State.SC_APPLYING);
	    }				
	}
	/*单呼放弃/释放通道资源*/
	public void singleCallPttrelease() {
		if (!(CallManager.getAudioCallState() == State.IN_INCOMING_CALL
				|| CallManager.getAudioCallState() == State.IN_OUTBOUND_CALL)) {
			return;
		}
		sipSession = SipSessionController.getInstance().getSipSession();
		callInfoBean = SipUtil.getCallInfoBeanOneByChannel(SipSessionController.getInstance().getCallInfoList(), "audioCall");
		DordetiaLog.v("singleCallTest:", "up:"+(callInfoBean==null));
		if (sipSession != null && callInfoBean != null) {
			// Cancel goes out only while the talk right is held, and the state then drops to
			// SC_HAVENOT_RIGHT.
			if (callInfoBean.isPttHeld()) {//有资源才能放弃
				if (!sp.getBoolean("duplexHalf", false) && callInfoBean.getCallState() == State.IN_INCOMING_CALL) {          //被叫单呼是半双工
					callInfoBean.setHalfDuplex(true);
				}
				sipSession.sendPtt(callInfoBean, "ceictptt cancel", callInfoBean.isPttMode());
				DordetiaLog.v("singleCallTest:", "发送cancel请求");
				callInfoBean.setScState(State.SC_HAVENOT_RIGHT);
			} 
		}
		// This also runs when the session was null: a found call info that holds no talk right is
		// marked released.
		if (callInfoBean != null && !callInfoBean.isPttHeld()) {
    		callInfoBean.setReleased(true);
    	}
	}
	
	
}
