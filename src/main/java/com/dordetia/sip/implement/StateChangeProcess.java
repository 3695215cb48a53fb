/*
 * Turns SIP registration state changes into SipPhone state codes and listener callbacks for one
 * SipPhoneImpl. registerActions adds an instance under a fixed name to ActionManager's
 * state-change actions. Each StateChangedEvent then writes the parent's mSipPhoneState, tells
 * GroupCall about registering and registered transitions, and calls mSipPhoneListener when one is
 * set.
 */
package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.StateChangedEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * process state change
 *
 */
public class StateChangeProcess implements Action {
	private static final String TAG = "Sip phone impl - StateChangeProcess";
	private static final String StateChangeActionName = "CeipSipStateChangeProcessStateChangeAction"; 
	
	
	private SipPhoneImpl mPhone = null;
	
	/**
	 * register the state change action
	 */
	public static void registerActions(SipPhoneImpl parent) {
		// The same constant name is used on every call, whichever phone is passed in.
		ActionManager.getInstance().addStateChangeAction(new StateChangeProcess(parent), StateChangeActionName);
	}
	
	private StateChangeProcess(SipPhoneImpl parent) {
		mPhone = parent;
	}	
	
	/**
	 * Parameters that are not a StateChangedEvent are ignored.
	 */
	public void run(Object param) {
		if (param instanceof StateChangedEvent) {
			DordetiaLog.v(TAG, "action run");
			StateChangedEvent event = (StateChangedEvent)param;
			State newState = event.getNewState();
			
			DordetiaLog.v(TAG, "StateChangedEvent, newState:" 
					+ newState);
			
			switch (newState) {
			case REGISTERING:
				//0
				mPhone.mSipPhoneState = SipPhone.SipPhoneState.SIPPHONE_LOGINING; 
				
				mPhone.groupCall.onLoginRegistering();
				
				if(mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener.onLoginResult(SipPhone.SipPhoneListener.LOGIN_REGISTERING);
				}
				
				break;
			case REGISTERED:
				//1
				mPhone.mSipPhoneState = SipPhone.SipPhoneState.SIPPHONE_LOGIN;

				mPhone.groupCall.onLoginRegisterd();
				
				if(mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener.onLoginResult(SipPhone.SipPhoneListener.LOGIN_SUCCESS);
				}
				
				break;
			case UNREGISTERED:
				//4
				mPhone.mSipPhoneState = SipPhone.SipPhoneState.SIPPHONE_LOGOUT;
				if(mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener.onLogoutResult(SipPhone.SipPhoneListener.LOGOUT_SUCCESS);
				}			
				break;
			case REGISTERED_TIMEOUT:
				// The auto_login_offline preference, false when absent, decides whether a timeout
				// counts as offline login or as failure.
				if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("auto_login_offline", false)) {
					mPhone.mSipPhoneState = SipPhone.SipPhoneState.SIPPHONE_LOGIN_OFFLINE;
					if(mPhone.mSipPhoneListener != null) {
						mPhone.mSipPhoneListener.onLoginResult(SipPhone.SipPhoneListener.LOGIN_OFFLINE);
					}
				}else {
					mPhone.mSipPhoneState = SipPhone.SipPhoneState.SIPPHONE_LOGIN_FAIL;
					if(mPhone.mSipPhoneListener != null) {
						mPhone.mSipPhoneListener.onLoginResult(SipPhone.SipPhoneListener.LOGIN_TIMEOUT);
					}				
				}
				break;
			case REGISTERED_FAIL:
				mPhone.mSipPhoneState = SipPhone.SipPhoneState.SIPPHONE_LOGIN_FAIL;
				if(mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener.onLoginResult(SipPhone.SipPhoneListener.LOGIN_FAIL);
				}		
				break;
				
			// Only the listener is told; mSipPhoneState keeps its previous value.
			case NETWORK_EXCEPTION:
				if(mPhone.mSipPhoneListener != null) {
					mPhone.mSipPhoneListener.onNetWorkDisconnect();
				}	
				
				break;
				
			// Other states change nothing and produce no callback.
			default:
				break;
			}
		}
	}
}
