/*
 * Fans out each SipPhone.SipPhoneListener callback, along with several extra events, to every
 * listener registered for that kind of event. Each listener interface has its own
 * CopyOnWriteArrayList, and add and remove touch only that list. Each dispatch method walks its
 * list in registration order and passes its arguments through unchanged. Iteration runs over a
 * snapshot, so a listener that adds or removes listeners while being notified does not disturb the
 * running dispatch, and the change shows from the next event on. Listeners run on whatever thread
 * calls the dispatch method, and an exception from one stops delivery to the ones after it.
 */
package com.dordetia.sip.lib;

import android.os.Bundle;

import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalSipPhoneListener implements SipPhone.SipPhoneListener {
	
	/**
	 * There is one list per listener interface. A copy-on-write list copies its array on every add
	 * or remove, which suits lists that change rarely and are read on every event. Add, remove and
	 * dispatch can therefore run on different threads without extra locking.
	 */
	private CopyOnWriteArrayList<LoginResultListener>     loginListeners = new CopyOnWriteArrayList<LoginResultListener>();
	private CopyOnWriteArrayList<LogoutResultListener>    logoutListeners = new CopyOnWriteArrayList<LogoutResultListener>();
	private CopyOnWriteArrayList<OnCallStateChangedListener>   callStateListeners = new CopyOnWriteArrayList<OnCallStateChangedListener>();
	/**
	 * Read by every group callback from onJoinGroupOK through onHaveUpGroup.
	 */
	private CopyOnWriteArrayList<GroupCallListener>   GroupCallListeners = new CopyOnWriteArrayList<GroupCallListener>();
	private CopyOnWriteArrayList<GroupExtenStateListener>   groupExtenStateListeners = new CopyOnWriteArrayList<GroupExtenStateListener>();
	private CopyOnWriteArrayList<MessageStateListener>   messageStateListeners = new CopyOnWriteArrayList<MessageStateListener>();
    private CopyOnWriteArrayList<DynamicGroupListener> dynamicGroupListeners= new CopyOnWriteArrayList<DynamicGroupListener>();
	private CopyOnWriteArrayList<MultifunctionStateListener> multifunctionStateListeners= new CopyOnWriteArrayList<MultifunctionStateListener>();
	private CopyOnWriteArrayList<RecognizerListener> recognizerListeners= new CopyOnWriteArrayList<RecognizerListener>();
	private CopyOnWriteArrayList<NetWorkDisconnectListener> netWorkDisconnectListeners=new CopyOnWriteArrayList<GlobalSipPhoneListener.NetWorkDisconnectListener>();
	private CopyOnWriteArrayList<DataRefreshListener> dataRefreshListeners=new CopyOnWriteArrayList<GlobalSipPhoneListener.DataRefreshListener>();
	private CopyOnWriteArrayList<SensorDataRefreshListener> sensorDataRefreshListeners=new CopyOnWriteArrayList<GlobalSipPhoneListener.SensorDataRefreshListener>();
	private CopyOnWriteArrayList<DeliverRefreshListener> deliverRefreshListeners=new CopyOnWriteArrayList<GlobalSipPhoneListener.DeliverRefreshListener>();
	/*------------------ Login 相关 ------------------*/
	public interface LoginResultListener {
		/**
		 * loginStatus is forwarded untouched, so its values are defined by whoever calls
		 * onLoginResult.
		 */
		public void onLoginResult(int loginStatus);
	}
	
	/**
	 * There is no duplicate check, and the same holds for every add method in this class. A
	 * listener registered twice receives each event twice, and one remove call drops only the
	 * first copy. A null listener is accepted here and then throws when the next event is
	 * dispatched.
	 */
	public void addLoginResultListener(LoginResultListener listener) {
		loginListeners.add(listener);
	}

	/**
	 * Removal matches by equals(). Removing a listener that was never added leaves the list
	 * unchanged and reports nothing.
	 */
	public void removeLoginResultListener(LoginResultListener listener) {
		loginListeners.remove(listener);
	}

	@Override
	public void onLoginResult(int loginStatus) {
		// listIterator on a CopyOnWriteArrayList walks a snapshot taken at this point. The loop
		// therefore sees exactly the listeners registered now, even if one of them removes itself
		// inside its callback. The snapshot iterator does not support remove.
		ListIterator<LoginResultListener> loginLi =loginListeners.listIterator(0);
		for (;loginLi.hasNext() == true;) {
			LoginResultListener lrl = loginLi.next();
			lrl.onLoginResult(loginStatus);
		}
	}
	
    /*------------------ Logout 相关 ------------------*/
	public interface LogoutResultListener {
		public void onLogoutResult(int LogoutStatus);
	}
	
	public void addLogoutResultListener(LogoutResultListener listener) {
		logoutListeners.add(listener);
	}

	public void removeLogoutResultListener(LogoutResultListener listener) {
		logoutListeners.remove(listener);
	}
	
    @Override 
    public void onLogoutResult(int logoutStatus){    	
    	ListIterator<LogoutResultListener> logoutLi = logoutListeners.listIterator(0);
		for (; logoutLi.hasNext() == true;) {
			LogoutResultListener lo = logoutLi.next();
		    lo.onLogoutResult(logoutStatus);
		}
    }

    /**
     * One interface covers outgoing and incoming audio and video call progress as well as PTT
     * state. An implementer must supply every method, since the dispatch methods below call each
     * one on all registered instances.
     */
    public interface OnCallStateChangedListener{
    	/*---- 主动呼叫状态 -------*/
    	public void onOutgoingRinging();  
        public void onOutgoingCallTook();
        public void onOutgoingCallCanceled(int res);
        public void onOutgoingVideoCallCanceled(int res);
        public void onOutgoingVideoCallTook();
        /*---- 被叫状态 -------*/
        public void onIncomingCall(String caller);
        public void onIncomingVideoCall(String caller);
        public void onIncomingCallCanceled(String caller);
        public void onIncomingVideoCallCanceled(String caller);
        
        public void onTakeVideoCallOK(String encodedSession);
        public void onTakeAudioCallOK();
        public void onEndAudioCallOK();
        public void onEndVideoCallOK();
        public void onPttCallState(int callState);
    }
    
    /**
     * The same list also serves onPttCallState further down, so PTT state reaches only call-state
     * listeners.
     */
    public void addCallStateListener(OnCallStateChangedListener listener) {
    	callStateListeners.add(listener);
	}

	/**
	 * Removing a listener during a dispatch does not stop it receiving the current event, because
	 * that dispatch already holds its own snapshot.
	 */
	public void removeCallStateListener(OnCallStateChangedListener listener) {
	    callStateListeners.remove(listener);  
	}
    
	@Override
	public void onIncomingCall(String caller) {
		// A for-each loop over a copy-on-write list uses the same snapshot iterator as the
		// ListIterator loops elsewhere, so the two styles behave identically.
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onIncomingCall(caller);
		}
	}

	@Override
	public void onIncomingVideoCall(String caller) {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onIncomingVideoCall(caller);
		}
	}
	
	@Override
	public void onIncomingCallCanceled(String caller) {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onIncomingCallCanceled(caller);
		}
	}

	@Override
	public void onIncomingVideoCallCanceled(String caller) {
		for(OnCallStateChangedListener tmpList : callStateListeners){
			tmpList.onIncomingVideoCallCanceled(caller);
		}
	}
	@Override
	public void onTakeAudioCallOK() {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onTakeAudioCallOK();
		}
	}

	@Override
	public void onTakeVideoCallOK(String encodedSession) {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onTakeVideoCallOK(encodedSession);
		}
	}


	public void onOutgoingRinging() {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onOutgoingRinging();
		}			
	}


	@Override
	public void onOutgoingCallCanceled(int res ) {
		for(OnCallStateChangedListener tmpList : callStateListeners){
			tmpList.onOutgoingCallCanceled(res);
		}			
	}
	@Override
	public void onOutgoingVideoCallCanceled(int res){
		for(OnCallStateChangedListener tmpList : callStateListeners){
			tmpList.onOutgoingVideoCallCanceled(res);
		}			
	}
	@Override
	public void onOutgoingCallTook() {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onOutgoingCallTook();
		}			
	}
	@Override
	public void onOutgoingVideoCallTook() {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onOutgoingVideoCallTook();
		}			
	}

	@Override
	public void onEndAudioCallOK() {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onEndAudioCallOK();
		}			
	}

	@Override
	public void onEndVideoCallOK() {
		for (OnCallStateChangedListener tmpList : callStateListeners) {
			tmpList.onEndVideoCallOK();
		}			
	}
	
    /**
     * Group call events. For onHaveUpGroup, removeFlag goes straight through, so each listener
     * acts on it for the group named by hangUpGroupNo without this class interpreting it.
     */
    public interface GroupCallListener {
        public void onJoinGroupOK(String caller,String groupIdentifier);
        public void onOutPreferGroup(String groupName,String groupIdentifier);
        public void haveExitGroup();
        /*群组空闲*/
        public void onGroupIdle();
        public void onGroupListen(String speaker);
        public void onGroupTalk();
        public void onGroupFree();
        public void onGroupTalkApplying();
        public void onHaveUpGroup(String hangUpGroupNo,boolean removeFlag);
    }
    
    public void addGroupCallListener(GroupCallListener listener) {
    	GroupCallListeners.add(listener);
	}

	public void removeGroupCallListener(GroupCallListener listener) {
	    GroupCallListeners.remove(listener);
	}
	
	@Override
	public void onJoinGroupOK(String caller,String groupIdentifier){
		// Starting at index 0 makes this a full pass from the first registered listener. The test
		// hasNext() == true is the same as hasNext().
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;) {
			GroupCallListener lo = groupCallLi.next();
			lo.onJoinGroupOK(caller, groupIdentifier);
		}
	}
	
	@Override
	public void onOutPreferGroup(String groupName,String groupIdentifier){
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;) {
			GroupCallListener lo = groupCallLi.next();
			lo.onOutPreferGroup(groupName, groupIdentifier);
		}
	}
	@Override
	public void haveExitGroup(){
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;) {
			GroupCallListener lo = groupCallLi.next();
			lo.haveExitGroup();
		}
	}
	@Override
    public void onGroupIdle(){
    	ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;) {
			GroupCallListener lo = groupCallLi.next();
			lo.onGroupIdle();
		}
    }


	@Override
	public void onGroupListen(String speaker) {
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;){
			GroupCallListener lo = groupCallLi.next();
			lo.onGroupListen(speaker);
		}
	}

	@Override
	public void onGroupTalk() {
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;){
			GroupCallListener lo = groupCallLi.next();
			lo.onGroupTalk();
		}
	}
	@Override
	public void onGroupFree() {
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;){
			GroupCallListener lo = groupCallLi.next();
			lo.onGroupFree();
		}
		
	}
	@Override
	public void onGroupTalkApplying() {
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;){
			GroupCallListener lo = groupCallLi.next();
			lo.onGroupTalkApplying();
		}
		
	}
	
	@Override
	public void onHaveUpGroup(String hangUpGroupNo,boolean removeFlag){
		ListIterator<GroupCallListener> groupCallLi = GroupCallListeners.listIterator(0);
		for (;groupCallLi.hasNext() == true;){
			GroupCallListener lo = groupCallLi.next();
			lo.onHaveUpGroup(hangUpGroupNo,removeFlag);
		}
	}	

    /*－－－－－－－－－Group Extension State－－－－－－－－－－--*/
    public interface GroupExtenStateListener {
        /**
         * Every listener receives the same map instance, so if that map is mutable, a listener
         * that changes it alters what the later listeners see.
         */
        public void onGetGroupExtenState(Map<String, Map<String, String>> groupState);
       
        public void onGroupDestinationSet(Object group);
        public void onGroupDestinationRemove(String removeGroupNo);
    }
    
    public void addGroupExtenStateListener(GroupExtenStateListener listener) {
    	groupExtenStateListeners.add(listener);
	}

	public void removeGroupExtenStateListener(GroupExtenStateListener listener) {
	   groupExtenStateListeners.remove(listener);
	}
	
	@Override
	public void onGetGroupExtenState(Map<String, Map<String, String>> groupState){
		ListIterator<GroupExtenStateListener> groupExtenStateListenersLi = groupExtenStateListeners.listIterator(0);
		for (; groupExtenStateListenersLi.hasNext() == true;) {
			GroupExtenStateListener lo = groupExtenStateListenersLi.next();
			lo.onGetGroupExtenState(groupState);
		}
	}
	
	@Override
	public void onGroupDestinationSet(Object group){
		ListIterator<GroupExtenStateListener> groupExtenStateListenersLi = groupExtenStateListeners.listIterator(0);
		for (; groupExtenStateListenersLi.hasNext() == true;) {
			GroupExtenStateListener lo = groupExtenStateListenersLi.next();
			lo.onGroupDestinationSet(group);
		}
	}
	
	@Override
	public void onGroupDestinationRemove(String removeGroupNo){
		ListIterator<GroupExtenStateListener> groupExtenStateListenersLi = groupExtenStateListeners.listIterator(0);
		for (; groupExtenStateListenersLi.hasNext() == true;) {
			GroupExtenStateListener lo = groupExtenStateListenersLi.next();
			lo.onGroupDestinationRemove(removeGroupNo);
		}
	}
	
	public interface MessageStateListener {
		
		public void onReceiveMsg(String from, String contentType, String content, long time,long msgId);

    	/** 发送消息结果  */
    	public void onSendMsgStatus(long msgId,int code);

    	/** 文件传输状态 */
	    public void onFileTransport(String id, int status, int attachType, String file,long sourcesize);
	
	}
	    
	public void addMessageStateListener(MessageStateListener listener) {
		messageStateListeners.add(listener);
	}

	public void removeMessageStateListener(MessageStateListener listener) {
		messageStateListeners.remove(listener);
	}
	
	@Override
	public void onSendMsgStatus(long msgId,int code) {
		for (MessageStateListener listener : messageStateListeners) {
			listener.onSendMsgStatus( msgId, code);
		}
	}
	
	@Override
	public void onReceiveMsg(String from, String contentType, String content, long time,long msgId) {
		for (MessageStateListener listener : messageStateListeners) {
			listener.onReceiveMsg(from, contentType, content, time, msgId);
		}
	}
	
	@Override
	public void onFileTransport(String id, int status, int attachType, String file,long sourcesize) {
		for (MessageStateListener listener : messageStateListeners) {
			listener.onFileTransport(id, status, attachType, file,sourcesize);
		}
	}
	
    /*------------------ DynamicGroup 相关 ------------------*/
	  public interface DynamicGroupListener {
	        /**
	         * dgCallid appears in all three dynamic-group events. isOpen and status arrive as
	         * strings and are passed on as received, without conversion.
	         */
	        public void  onNewDynamicGroup(String dgCallid,String dgName);
	        public void  onUpdateDynamicGroup(String dgCallid,String isOpen);
	        public void  onDeleteDynamicGroup(String dgCallid,String status);
	    }
	    
	    public void addDynamicGroupListener(DynamicGroupListener listener) {
	    	dynamicGroupListeners.add(listener);
		}

		public void removeDynamicGroupListener(DynamicGroupListener listener) {
		    dynamicGroupListeners.remove(listener);
		}
	    @Override 
	    public void onNewDynamicGroup(String dgCallid,String dgName){
	    	ListIterator<DynamicGroupListener> libeing = dynamicGroupListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				DynamicGroupListener lib = libeing.next();
			    lib.onNewDynamicGroup(dgCallid,dgName);
			}
	    }
	    
	    @Override
	    public void onUpdateDynamicGroup(String dgCallid,String isOpen){
	    	ListIterator<DynamicGroupListener> libeing = dynamicGroupListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				DynamicGroupListener lib = libeing.next();
			    lib.onUpdateDynamicGroup(dgCallid,isOpen);
			}
	    }	
	    
	    @Override
	    public void onDeleteDynamicGroup(String dgCallid,String status){
	    	ListIterator<DynamicGroupListener> libeing = dynamicGroupListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				DynamicGroupListener lib = libeing.next();
			    lib.onDeleteDynamicGroup(dgCallid,status);
			}
	    }
	    @Override
	    public void onPttCallState(int callState){
	    	for (OnCallStateChangedListener tmpList : callStateListeners) {
				tmpList.onPttCallState(callState);
			}
	    }
	/*------------------多功能电话相关------------------*/
	  public interface MultifunctionStateListener {
	        public void  onForwardSipResult(String transferToEx);
	        /**
	         * isOn is an int passed straight through, and this class attaches no meaning to its
	         * values.
	         */
	        public void  onWifiAndGSMResult(int isOn);
	    }
	    
	    public void addMultifunctionStateListener(MultifunctionStateListener listener) {
	    	multifunctionStateListeners.add(listener);
		}

		public void removeMultifunctionStateListener(MultifunctionStateListener listener) {
			multifunctionStateListeners.remove(listener);
		}
	    @Override 
	    public void onForwardSipResult(String transferToEx){
	    	ListIterator<MultifunctionStateListener> libeing = multifunctionStateListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				MultifunctionStateListener lib = libeing.next();
			    lib.onForwardSipResult(transferToEx);
			}
	    }
	    
	    @Override 
	    public void onWifiAndGSMResult(int isOn){
	    	ListIterator<MultifunctionStateListener> libeing = multifunctionStateListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				MultifunctionStateListener lib = libeing.next();
			    lib.onWifiAndGSMResult(isOn);
			}
	    }
	    
	/*------------------语音识别相关------------------*/
	  public interface RecognizerListener {
		    /*-- 下面为语音识别接口方法 --*/
	        public void  onBeginOfSpeech();
	        public void  onError(String error, int errorCode);
	        public void   onEndOfSpeech();
	        public void   onResult(String results, boolean isLast);
	        public void  onVolumeChanged(int volume, byte[] data);
	        public void  onEvent(int eventType, int arg1, int arg2, Bundle obj);
	    }
	    
	    public void addRecognizerListener(RecognizerListener listener) {
	    	recognizerListeners.add(listener);
		}

		public void removeRecognizerListener(RecognizerListener listener) {
			recognizerListeners.remove(listener);
		}
	    public void onBeginOfSpeech(){
	    	ListIterator<RecognizerListener> libeing = recognizerListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				RecognizerListener lib = libeing.next();
			    lib.onBeginOfSpeech();
			}
	    }
	    
	    public void onError(String error, int errorCode){
	    	ListIterator<RecognizerListener> libeing = recognizerListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				RecognizerListener lib = libeing.next();
			    lib.onError(error,errorCode);
			}
	    }	
	    
	    public void   onEndOfSpeech(){
	    	ListIterator<RecognizerListener> libeing = recognizerListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				RecognizerListener lib = libeing.next();
			    lib.onEndOfSpeech();
			}
	    }
	    
	    public void   onResult(String results, boolean isLast){
	    	ListIterator<RecognizerListener> libeing = recognizerListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				RecognizerListener lib = libeing.next();
			    lib.onResult(results,isLast);
			}
	    }
	    
	    /**
	     * All listeners share the same data array, so a listener that writes into it changes what
	     * later listeners receive.
	     */
	    public void  onVolumeChanged(int volume, byte[] data){
	    	ListIterator<RecognizerListener> libeing = recognizerListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				RecognizerListener lib = libeing.next();
			    lib.onVolumeChanged(volume,data);
			}
	    }
	    
	    /**
	     * eventType, arg1 and arg2 are forwarded without interpretation, and obj reaches every
	     * listener as the same Bundle instance.
	     */
	    public void  onEvent(int eventType, int arg1, int arg2, Bundle obj){
	    	ListIterator<RecognizerListener> libeing = recognizerListeners.listIterator(0);
			for (;libeing.hasNext() == true;) {
				RecognizerListener lib = libeing.next();
			    lib.onEvent(eventType,arg1,arg2,obj);
			}
	    }
	    
		/**
		 * 网络断网后回调
		 */
		 public static interface NetWorkDisconnectListener {
			void onNetWorkDisconnect();
		}
		
		/**
		 * 新增一个Listener。
		 */
		 public void addNetWorkDisconnectListener(NetWorkDisconnectListener listener) {	    	netWorkDisconnectListeners.add(listener);
		}

		/**
		 * 移除一个监听。
		 */
		public void removeNetWorkDisconnectListener(NetWorkDisconnectListener listener) {
			netWorkDisconnectListeners.remove(listener);
		}		
		@Override
		public void onNetWorkDisconnect() {
			// Notifies listeners in registration order with no arguments. A listener registered
			// twice is told twice, and with an empty list nothing happens.
			for(NetWorkDisconnectListener listener : netWorkDisconnectListeners){
				listener.onNetWorkDisconnect();
			}
		}
		
		 public static interface DataRefreshListener {
				/**
				 * onDataRefresn is the interface's contract name, so renaming it means renaming it
				 * in every implementer as well.
				 */
				void onDataRefresn(int count);
			}
		public void addDataRefreshListener(DataRefreshListener listener) {	    	
			dataRefreshListeners.add(listener);
		}

		/**
		 * 移除一个监听。
		 */
		public void removeDataRefreshListener(DataRefreshListener listener) {
			dataRefreshListeners.remove(listener);
		}		
		public void onDataRefresn(int count) {
			// Passes the same count to each DataRefreshListener, and with no listeners registered
			// the call does nothing.
			for(DataRefreshListener listener : dataRefreshListeners){
				listener.onDataRefresn(count);
			}
		}
		
		 public static interface SensorDataRefreshListener {
				void onSensorDataRefresn();
			}
		    public void addSensorDataRefreshListener(SensorDataRefreshListener listener) {	    	
				sensorDataRefreshListeners.add(listener);
			}
			/**
			 * 移除一个监听。
			 */
			public void removeSensorDataRefreshListener(SensorDataRefreshListener listener) {
				sensorDataRefreshListeners.remove(listener);
			}		
			public void onSensorDataRefresn() {
				// The event carries no payload, so a listener learns only that a sensor data
				// refresh was signalled.
				for(SensorDataRefreshListener listener : sensorDataRefreshListeners){
					listener.onSensorDataRefresn();
				}
			}
			
			public static interface DeliverRefreshListener {
				void onDeliverRefresn(String caller,String callee,String timestamp,String message);
			}
		    public void addDeliverRefreshListener(DeliverRefreshListener listener) {	    	
		    	deliverRefreshListeners.add(listener);
			}
			/**
			 * 移除一个监听。
			 */
			public void removeDeliverRefreshListener(DeliverRefreshListener listener) {
				deliverRefreshListeners.remove(listener);
			}		
			/**
			 * All four strings, timestamp included, reach listeners exactly as passed. Nothing
			 * here parses or validates them, so a null value arrives as null.
			 */
			public void onDeliverRefresn(String caller,String callee,String timestamp,String message) {
				for(DeliverRefreshListener listener : deliverRefreshListeners){
					listener.onDeliverRefresn(caller,callee,timestamp,message);
				}
			}
}
