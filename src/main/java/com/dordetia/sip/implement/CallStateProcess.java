/*
 * Bridges SIP call-state actions to the phone's listener: registerActions creates one anonymous
 * Action per call event (incoming or outgoing, audio or video; ringing, canceled, ended, taken)
 * and adds each to the ActionManager singleton under a name string. Each action casts its argument
 * to the type that event carries, sometimes logs, and forwards a caller, number or status code to
 * the listener held by the SipPhoneImpl passed in. The static inited flag limits registration to
 * the first call per class load, so every action keeps the first phone it was given.
 */
package com.dordetia.sip.implement;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.IncomingCallEvent;
import com.dordetia.jsoa.sip.event.VideoInCallEvent;
import com.dordetia.utils.logUtils.DordetiaLog;

public class CallStateProcess {
	/**
	 * Log tag passed to DordetiaLog for each verbose message in the actions below.
	 */
	private static final String TAG = "SipPhone - CallStateProcess";
	/**
	 * Names under which the actions are added to ActionManager, one constant per event kind.
	 */
	private static final String IncomingCallActionName = "SipPhoneCallStateProcessIncomingCallAction";
	private static final String IncomingCallCanceledActionName = "SipPhoneCallStateProcessIncomingCallCanceledAction";
	private static final String IncomingCallEndActionName = "SipPhoneCallStateProcessIncomingCallEndAction";
	private static final String IncomingCallTookActionName = "SipPhoneCallStateProcessIncomingCallTookAction";
	private static final String IncomingVideoCallActionName = "SipPhoneCallStateProcessIncomingVideoCallAction";
	private static final String IncomingVideoCallCanceledActionName = "SipPhoneCallStateProcessIncomingVideoCanceledCallAction";
	private static final String IncomingVideoCallEndActionName = "SipPhoneCallStateProcessIncomingVideoCallEndAction";
	private static final String IncomingVideoCallTookActionName = "SipPhoneCallStateProcessIncomingVideoCallTookAction";
	private static final String OutgoingCallTookActionName = "SipPhoneCallStateProcessOutgoingCallTookAction";
	private static final String OutgoingCallCanceledActionName = "SipPhoneCallStateProcessOutgoingCallCanceledAction";
	private static final String OutgoingCallEndActionName = "SipPhoneCallStateProcessOutgoingCallEndAction";
	private static final String OutgoingVideoCallTookActionName = "SipPhoneCallStateProcessOutgoingVideoCallTookAction";
	private static final String OutgoingVideoCallCanceledActionName = "SipPhoneCallStateProcessOutgoingVideoCallTookAction";
	private static final String OutgoingVideoCallEndActionName = "SipPhoneCallStateProcessOutgoingVideoCallTookAction";
	/**
	 * Set on the first registerActions call and never cleared, so later calls return without
	 * registering.
	 */
	private static boolean inited = false;
	
	/**
	 * Passing a different phone after the first call has no effect. The actions read
	 * lPhone.mSipPhoneListener each time they run, so a listener set after registration is still
	 * reached, and a null listener drops the event.
	 */
	public static void registerActions(final SipPhoneImpl lPhone){
		if(!inited){
			inited = true;
		}else{
			return ;
		}
		
		ActionManager.getInstance().addIncomingCallAction(new Action() {
			
			@Override
			public void run(Object arg) {
				// The argument must be an IncomingCallEvent, or the cast throws
				// ClassCastException; the listener receives the caller object's toString().
				final IncomingCallEvent lIn = (IncomingCallEvent) arg;
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onIncomingCall( lIn.getCaller().toString() );
			}
		}, IncomingCallActionName );
		
		ActionManager.getInstance().addIncomingCallCanceledAction(new Action() {
			
			@Override
			public void run(Object arg) {
				DordetiaLog.v(TAG, "IncomingCallCanceledAction");
				// For a canceled incoming call the argument is the caller number as a String.
				String _phone = (String) arg;
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onIncomingCallCanceled(_phone);
			}
		}, IncomingCallCanceledActionName);
		
		ActionManager.getInstance().addIncomingCallEndAction(new Action() {
			
			@Override
			public void run(Object arg) {
				// Ending an incoming audio call fires the same onEndAudioCallOK as ending an
				// outgoing one, so the callback does not tell the direction.
				DordetiaLog.v(TAG, "IncomingCallEndAction");	
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onEndAudioCallOK();	
				
			}
		}, IncomingCallEndActionName);
		
		ActionManager.getInstance().addIncomingCallTookAction(new Action() {
			
			@Override
			public void run(Object arg) {
				DordetiaLog.v(TAG, "IncomingCallTookAction");		
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onTakeAudioCallOK();
			}
		}, IncomingCallTookActionName);				
		
		
		ActionManager.getInstance().addOutgoingCallTookAction(new Action() {
			
			@Override
			public void run(Object arg) {
				DordetiaLog.v(TAG, "OutgoingCallTookAction");
				String _phone;
				// Accepts either a CallStateEvent, taking its phone number, or a plain String used
				// as the number.
				if(arg instanceof CallStateEvent){
					CallStateEvent e = (CallStateEvent)arg;
					_phone = e.getPhoneNum();
				}else{
					_phone = (String) arg;
				}
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onOutgoingCallTook();
			}
		}, OutgoingCallTookActionName);	
	

		ActionManager.getInstance().addOutgoingCallCanceledAction(new Action() {
			
			@Override
			public void run(Object arg) {
				// Outgoing cancellations carry a CallStateEvent; its number is only logged, and
				// its status code is what reaches the listener.
				CallStateEvent event = (CallStateEvent) arg;
				String _phone = event.getPhoneNum();
				int errorCode = event.getStatusCode();
				DordetiaLog.v(TAG, "OutgoingCallCanceledAction,num:" + _phone);
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onOutgoingCallCanceled(errorCode);
			}
		}, OutgoingCallCanceledActionName);
		
		ActionManager.getInstance().addOutgoingCallEndAction(new Action() {
			
			@Override
			public void run(Object arg) {
				// The argument is cast to String for the log, so any other type throws before the
				// listener is called.
				DordetiaLog.v(TAG, "OutgoingCallEndAction,num:" + (String) arg);		
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onEndAudioCallOK();		
			}
		}, OutgoingCallEndActionName);				

		
		ActionManager.getInstance().addIncomingVideoCallAction(new Action() {
			
			@Override
			public void run(Object arg) {
				// Same shape as the audio incoming action, but the argument is a VideoInCallEvent
				// and the callback is onIncomingVideoCall.
				final VideoInCallEvent lIn = (VideoInCallEvent) arg;
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onIncomingVideoCall( lIn.getCaller().toString() );
			}
		}, IncomingVideoCallActionName);
		
		ActionManager.getInstance().addIncomingVideoCallCanceledAction(new Action() {
			
			@Override
			public void run(Object arg) {
				DordetiaLog.v(TAG, "IncomingVideoCallCanceledAction");
				String _phone = (String) arg;
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onIncomingVideoCallCanceled(_phone);
			}
		}, IncomingVideoCallCanceledActionName);

		ActionManager.getInstance().addIncomingVideoCallEndAction(new Action() {
			
			@Override
			public void run(Object arg) {
				DordetiaLog.v(TAG, "IncomingVideoCallEndAction");	
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onEndVideoCallOK();	
			}
		}, IncomingVideoCallEndActionName);
		
		ActionManager.getInstance().addIncomingVideoCallTookAction(new Action() {
			
			@Override
			public void run(Object arg) {
				DordetiaLog.v(TAG, "IncomingVideoCallTookAction");	
				// The String argument goes to onTakeVideoCallOK, the same callback the outgoing
				// video took action uses.
				String lDest = (String) arg;
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onTakeVideoCallOK(lDest);
			}
		}, IncomingVideoCallTookActionName);				
		
		
		ActionManager.getInstance().addOutgoingVideoCallTookAction(new Action() {
			
			@Override
			public void run(Object arg) {
				DordetiaLog.v(TAG, "OutgoingVideoCallTookAction");
				String _phone = (String) arg;
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onTakeVideoCallOK(_phone);
			}
		}, OutgoingVideoCallTookActionName);	
		
		ActionManager.getInstance().addOutgoingVideoCallCanceledAction(new Action() {
			
			@Override
			public void run(Object arg) {
				// Mirrors the audio cancellation: the CallStateEvent's status code goes to
				// onOutgoingVideoCallCanceled.
				CallStateEvent event = (CallStateEvent) arg;
				String PhoneNum = event.getPhoneNum();
				int statuCode = event.getStatusCode();
				DordetiaLog.v(TAG, "OutgoingVideoCallCanceledAction,num:" + PhoneNum);
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onOutgoingVideoCallCanceled(statuCode);
			}
		}, OutgoingVideoCallTookActionName);
		
		ActionManager.getInstance().addOutgoingVideoCallEndAction(new Action() {
			
			@Override
			public void run(Object arg) {
				// As in the audio version, the argument must be a String for the log line.
				DordetiaLog.v(TAG, "OutgoingVideoCallEndAction,num:" + (String) arg);
				if(lPhone.mSipPhoneListener != null)
					lPhone.mSipPhoneListener.onEndVideoCallOK();
			}
		}, OutgoingVideoCallTookActionName);
	}
}
