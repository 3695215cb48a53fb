/*
 * Implements the SipPhone facade on top of the SIP session controller. The constructor sets the
 * helper's context and registers action handlers for login state, organisation parsing, call
 * state, SIP messages and network loss, and it builds the GroupCall and SingleCallPtt helpers that
 * group and push-to-talk calls are delegated to. Most public methods wrap a request in an event
 * and send it to SipSessionController's message handler, while login and outgoing calls post their
 * work to its main handler. Results come back later through those registered handlers:
 * StateChangeProcess writes mSipPhoneState and calls mSipPhoneListener. setSipPhoneListener should
 * precede login, since a DNS failure inside login reports straight to the listener.
 */
package com.dordetia.sip.implement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.gps.GPSConfigModel;
import com.dordetia.jsoa.mci.MCIUtil;
import com.dordetia.jsoa.mci.PttControlAction;
import com.dordetia.jsoa.mci.SipForwardManager;
import com.dordetia.jsoa.sip.LoginStateListener;
import com.dordetia.jsoa.sip.core.SipProfile;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.event.AnswerEvent;
import com.dordetia.jsoa.sip.event.AnswerVideoEvent;
import com.dordetia.jsoa.sip.event.DtmfEvent;
import com.dordetia.jsoa.sip.event.FileTransferMsgEvent;
import com.dordetia.jsoa.sip.event.GpsMsgEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.RegisterEvent;
import com.dordetia.jsoa.sip.event.SendMsgEvent;
import com.dordetia.jsoa.sip.event.SendMsgTypeEvent;
import com.dordetia.jsoa.sip.event.SetMicrophoneMuteEvent;
import com.dordetia.jsoa.sip.event.SetSpeakerModeEvent;
import com.dordetia.jsoa.sip.event.UnregisterEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.SignalStrengthUtil;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.dordetia.videoclient.SipVideoMessenger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * implements SipPhone Interface.
 */
public class SipPhoneImpl implements SipPhone {
	private static final String TAG = "SipPhoneImpl";
	private Context mContext;
	
	/**
	 * the latest login state
	 */
	int mSipPhoneState = -1;

	/**
	 * listen the state change
	 */
	SipPhoneListener mSipPhoneListener = null;
	
	/**
	 * in order to configure the sip phone, we keep a configure here. 
	 */
	SipPhoneConfig mSipPhoneConfig = null;
	
	/**
	 * Package-visible so StateChangeProcess can forward the REGISTERING and REGISTERED transitions
	 * to it; every group-call method of this class delegates here.
	 */
	GroupCall groupCall = null;
	
	/**
	 * Push-to-talk helper for one-to-one calls; singleCallPttCallApply and singleCallPttrelease
	 * only forward to it.
	 */
	SingleCallPtt singleCallPtt = null;

	/**
	 * The helper singleton receives the context before any action is registered, because code
	 * reached later through those actions, such as the timeout branch of StateChangeProcess and
	 * endGroupCallMci, reads shared preferences through that helper.
	 */
	public SipPhoneImpl(Context context) {
		this.mContext = context;
		
		CmaSipPhoneHelper.getInstance().setContext(context);
		
		//login state change process 
		StateChangeProcess.registerActions(this);
		LoginStateListener.register();		
		
		OrgParseOKAction.registerActions(this);
		
		
		// Java runs field initializers, including the "gap = null" declared further down, before
		// this body, so the assignment made here is not overwritten.
		gap = new GroupActionsProcess(this);
		
		
		//group call
		groupCall = new GroupCall(this);
		
	
		//single call ptt
		singleCallPtt = new SingleCallPtt(this);
		
		CallStateProcess.registerActions(this);
		 
		
		SipMsgProcess.registerActions(this);


		NetWorkDisconnectProcess.registerActions(this);
		
		mSipPhoneConfig = new SipPhoneConfigImpl();
	}
	
	public void setSipPhoneListener(SipPhoneListener listener) {
		mSipPhoneListener = listener;
	}	
		
	/**
	 * Returns at once; the work runs on the controller's main handler, and the outcome arrives
	 * through StateChangeProcess as listener callbacks.
	 */
	public void login(final String sipnum, final String passwd, final String serverIP, final int sipport, final int orgPort){
		final SipSessionController sipSessionController = SipSessionController.getInstance();

		
		sipSessionController.getMainHandler().post(new Runnable() {
			public void run() {
				try {
					// A host name triggers a DNS lookup. An UnknownHostException ends in
					// LOGIN_DNS_ERROR. A result that fails the IP check returns with nothing
					// stored and no callback.
					String server = InetAddress.getByName(serverIP).getHostAddress();
					if (!CommonUtil.isIPAddress(server)) {
						return;
					}
					
					SharedPreferences settings = sipSessionController.getContext().getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE); 
					SharedPreferences.Editor mEdit = settings.edit();
					
					DordetiaLog.v(TAG, "SipPhoneImpl login:"+sipnum+","+server);
					// A literal IP resolves to itself, so server_domain is stored empty; for a
					// host name it keeps the name, and "server" holds the resolved address.
					mEdit.putString("server_domain", (server.equals(serverIP)) ? "" : serverIP);
					mEdit.putString("username", sipnum);
					mEdit.putString("password", passwd);	
					mEdit.putString("server", server);
					mEdit.putString("port_config", ""+sipport);
					mEdit.putString("org_port", ""+orgPort);
				
					String history = settings.getString("serverhis", "");
					if(!"".equals(history)) {
						history += ",";
					}
					
					if(!("," + history).contains("," + server + ",")) {
						mEdit.putString("serverhis", history + server);
					}
	
					// commit writes synchronously, so the settings are stored before registration
					// is requested below.
					mEdit.commit();
					
					// These static fields keep the current credentials for other code;
					// sendSpecialSms reads BackResult.phone for its message id.
					BackResult.phone = sipnum;
					BackResult.loginPasswd = passwd;
					BackResult.serverback = server;
					BackResult.sipPort = sipport + "";
					BackResult.orgPort = orgPort + "";
					
					
					
					// The password sits in the user-info part of the URI. The log line below
					// rebuilds the URI without it.
					String uriString = "sip:"+sipnum.trim()+":"+passwd+"@"+server.trim();	
					DordetiaLog.v(TAG, "SipPhoneImpl uriString:" + "sip:"+sipnum.trim()+"@"+server.trim());
					SipProfile newProfile;
					try {
						newProfile = new SipProfile.Builder(uriString).port(sipport).build();
						// If building the profile fails, the exception is only printed and no
						// login result is reported.
						Message msg = Message.obtain(null, 0, new RegisterEvent(newProfile, true)); 
						sipSessionController.sendToMsgHandler(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (UnknownHostException e) {
					mSipPhoneListener.onLoginResult(SipPhoneListener.LOGIN_DNS_ERROR);
					e.printStackTrace();
					return;
				}
			}
		});
	}
	
	public void logout() {
		Message msg = Message.obtain(null, 0, new UnregisterEvent()); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
		// The organisation list is cleared at once, before the unregister completes, so
		// getOrgStruct returns null until a new list is parsed.
		SipUtil.listOrg = null;
	}	
	
	public void destroy() {
		if(SipSessionController.getInstance() != null){
			SipSessionController.getInstance().destroy();
		}
	}
	
	/**
	 * Stays -1 until StateChangeProcess handles the first state change.
	 */
	public int getPhoneState() {
		return mSipPhoneState;
	}
	
	public List<OrgElement> getOrgStruct() {
		return SipUtil.listOrg;
	}

	public Map<String, OrgElement> getMapOrgStruct() {
		return SipUtil.listMapOrg;
	}
	
	

	public void allowAcceptCall() {
		JsoaGlobalVar.hasLogin = true;
	}	
	
	
	public SipPhoneConfig getConfig() {
		return mSipPhoneConfig;
	}	
	
	/**
	 * Return codes: 4 when there is no session or checkCallPriority gives an unlisted value; 5
	 * when the network flag is set; 2 when the number is the default talk group's number; 3 when
	 * priority is -1 or 1; 1 once the call is posted. A 1 means only that the call was posted,
	 * because an exception from makeVoiceCall is logged on the main handler and never reaches the
	 * caller.
	 */
	public int call(String phonenum) {
		DordetiaLog.d(TAG, "call:" + phonenum);
		final SipSession sipSession = SipSessionController.getInstance().getSipSession();
		if (null != sipSession) {
			
			// network is not available
			if (JsoaGlobalVar.network_error) {
				return 5;
			}
			
			// 判断是不是对讲组
			if(null != sipSession.getDefaultGroup() && !"".equals(sipSession.getDefaultGroup()) && phonenum.equals(GroupCall.getGroupNum(sipSession.getDefaultGroup()))) {
				return 2;
			}
			
			final int result = sipSession.checkCallPriority();
			final String uriString = phonenum;
			
			switch (result) {
			case -1:
			case 1:
				return 3;
			case 0:
				SipSessionController.getInstance().getMainHandler().post(new Runnable() {
					public void run() {
						try {							
							sipSession.makeVoiceCall(uriString, "audioCall"); 
						}
						catch(Exception e) {
							DordetiaLog.e(TAG, "call Exception:" + e.toString(), e);
						}
					}
				});
				return 1;
			default:
				return 4;
					
			} 
		} 

				
		return 4; 		
	}
	
	public void takeCall() {
		
		Message msg = Message.obtain(null, 0, 
				new AnswerEvent()); 
		SipSessionController.getInstance().sendToMsgHandler(msg);

		
	}
	
	public void endCall() {
		Message msg = Message.obtain(null, 0, new HangupEvent("audioCall")); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
		
	}
	
	public void setSpeakerMode(boolean onOff) {
		Message msg = Message.obtain(null, 0, 
				1, 
				0, 
				new SetSpeakerModeEvent(onOff)); 

		SipSessionController.getInstance().sendToMsgHandler(msg);
	}
	
	public void setMute(boolean onOff) {
		
		Message msg = Message.obtain(null, 0, 
				new SetMicrophoneMuteEvent(onOff)); 
		SipSessionController.getInstance().sendToMsgHandler(msg);

	}
	
	/**
	 * Return codes: 2 for the default group's number, 5 when checkCallPriorityVideo gives 5, 3 for
	 * -1, 1 once the call is posted, and 4 for no session or any other priority value.
	 */
	public int callVideo(String phonenum) {
		DordetiaLog.d(TAG, "video call phonenum: " + phonenum);
		final SipSession mSipSession = SipSessionController.getInstance().getSipSession();
		if (mSipSession != null) {
			if(null != mSipSession.getDefaultGroup() && !"".equals(mSipSession.getDefaultGroup()) && phonenum.equals(GroupCall.getGroupNum(mSipSession.getDefaultGroup()))) {
				DordetiaLog.d(TAG, "should return " );
				return 2;
			}
			
			final int priority = mSipSession.checkCallPriorityVideo();
			final String dialphonenum = phonenum;
			if(priority==5){
				return 5;
			}
			if (priority == -1) {
				return 3;
			}				
			
			if(priority == 0) {
				SipSessionController.getInstance().getMainHandler().post(new Runnable() {
					public void run() {
						try {
							mSipSession.makeVideoCall(dialphonenum,"videoCall"); 
						}
						catch(Exception e) {
							DordetiaLog.e(TAG, "video call Exception:" + e.toString(), e);
						}
					}
				});
				
				return 1;	
			}		
		}
			
		return 4;
	}
	
	/* activity class used for video calls */
	public void setVideoActivity(Class<?> cls) {
		// Kept in the video data model singleton, which holds one class for the whole process.
		SipVideoDataModel.getInstance().videoCls = cls;
	}
	
	public void takeVideoCall() {

		Message msg = Message.obtain(null, 0, 
				new AnswerVideoEvent()); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
	}
	
	public void endVideoCall() {
		//send close message
		SipVideoMessenger.getInstance().clearVideo();
		Message msg = Message.obtain(null, 0, new HangupEvent("videoCall")); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
	}

	
	public void changeGroup(String oldGroupName,String currentname){
		groupCall.changeGroup(oldGroupName,currentname);
	}
	public void subscribeGroupState(String sipuri){
    	groupCall.subscribeGroupState(sipuri);
		
	}
	public void unSubscribeGroupState(String sipuri){
		groupCall.unSubscribeGroupState(sipuri);
	}
	
	GroupActionsProcess gap = null;
	public void groupCallApply(){
		groupCall.groupCallApply();
	}

    /**
     * single call ptt apply
     */
    public  void singleCallPttCallApply(){
    	singleCallPtt.singleCallPttCallApply();
    }
    /**
     * single call ptt release
     */
    public  void singleCallPttrelease(){
    	singleCallPtt.singleCallPttrelease();
    }

    /**
     * group call release 挂断对讲组电话
     */
    public void groupCallRelease() {
    	groupCall.groupCallRelease();    
    }
    
	/**
	 * group call exit 释放对讲组控制权
	 */
    public void groupCallExit() {
    	groupCall.exitGroupCall();    
    }


    
	/**
	 * Splits GroupCall.group on ';' and drops empty pieces, so "a;;b" gives [a, b]. A null or
	 * empty value gives an empty list, never null.
	 */
	public ArrayList<String> getGroup() {
		ArrayList<String> temp = new ArrayList<String>();
		String defaultGroup = "";
		if(!"".equals(defaultGroup)) {
			String[] dgs = defaultGroup.split(";");
			for(String s : dgs) {
				if(!"".equals(s)) {
					temp.add(s);
				}
			}
		}

		String dynamicGroup = GroupCall.group;
		if(null != dynamicGroup && !"".equals(dynamicGroup)) {
			String[] gs = dynamicGroup.split(";");
			for(String s : gs) {
				if(!"".equals(s)) 
				temp.add(s);
			}
		}
		
		return temp;
	}

	
    public String getSolidGroups() {
    	return "";
    }

	public String[] getDefaultGroup() {
		return null;
	}

	@Override
	public String getCurrentGroup() {
		return JsoaGlobalVar.currentGroup;
	}

	@Override
	public String getOutPreferGroup() {
		return JsoaGlobalVar.outPreferGroup;
	}

	@Override
	public void createDynamicGroup(String groupname, String[] phones) {

	}

	@Override
	public void updateDynamicGroup(String groupname, String[] phones) {

	}

	@Override
	public void deleteDynamicGroup(String groupname) {

	}

	@Override
	public String getDynamicGroups() {
		return JsoaGlobalVar.dynamicGroups;
	}

	@Override
	public void createTemporaryGroup(String type, String groupname,
			String[] member) {

	}

	@Override
	public void deleteTemporaryGroup(String groupNumber) {

	}

	@Override
	public ArrayList<String> getTemporaryGroups() {

		return null;
	}

	@Override
	public String getMembers(String groupNumber) {

		return null;
	}

	@Override
	public void updateTemporaryGroupMembers(String groupNumber, String[] members) {

	}


	
	public void sendSms(String sipnum, String text) {
		
		// Plain text with no receipt and zero retry, timeout and delivery-time values; the
		// returned id is not passed back.
		sendSpecialSms(sipnum, text, "text/plain", false, 0, 0, 0);
	}


    public void sendSms(String phoneList, String  TextContent, String Title)
    {
    	Message msg = Message.obtain(null, 0, new SendMsgTypeEvent(phoneList, Title, TextContent)); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
    }


	/**
	 * The message key is the SHA-1 of own number, target and current millis. If SHA-1 is
	 * unavailable the raw concatenation is used. It goes both into the database row and into the
	 * event, so later reports can be tied to the row. The method returns the row id, or 0 when no
	 * DBHelper instance exists; in that case the event is still sent.
	 */
	public long sendSpecialSms(String sipnum, String TextContent, String contenttype, boolean receipt, int retrysec, int timeoutsec, int timedeliver) {
		//check and insert in db
		long now = System.currentTimeMillis();
		String temp = BackResult.phone + sipnum + now;
		try {
			temp = CommonUtil.sha1(temp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		long smsid = 0;
		final DBHelper db = DBHelper.getInstance();
		if (db != null) {
			smsid = db.insertInformation(sipnum,sipnum,2, "text/plain", TextContent,
					now,receipt,retrysec,timeoutsec,timedeliver,true,temp,1,null);
		}
		
		Message msg = Message.obtain(null, 0, new SendMsgEvent(sipnum, TextContent, smsid ,contenttype, temp, timeoutsec)); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
		return smsid;
		
	}

    public void sendFile(String phoneList, String  PhoneNumber, long SmsId)
    {
    	Message msg = Message.obtain(null, 0, new FileTransferMsgEvent(phoneList, PhoneNumber, SmsId)); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
    }

    public void sendGISMessage(String remoteDomain,String lat,String lon){
    	sendGISMessage(remoteDomain,lat,lon,"");
    }
    
	public void sendGISMessage(String remoteDomain,String lat,String lon,String hig) {
		String content= null;
		
		GPSConfigModel gpsConfigModel = GPSConfigModel.getInstance();
		
		String type=gpsConfigModel.type;
		String term_type=gpsConfigModel.terminalType;
		
		String terminalId=gpsConfigModel.terminalAddress;
		// With terminal type "sn" the address is quoted so it becomes a JSON string; other types
		// put it into the JSON unquoted.
		terminalId = "sn".equals(term_type)?"\""+terminalId+"\"":terminalId;
		
		// The payload is "$51" followed by one JSON object. The hig key is added only when hig is
		// non-empty, so the four-argument overload called with "" omits it.
		content ="$51{\"type\":\""+type
					+"\",\""+ term_type +"\":"+terminalId
					+",\"time\":"+System.currentTimeMillis()+",\"lon\":\""+lat
					+"\",\"lat\":\""+lon+("".equals(hig)?"":"\",\"hig\":\""+hig)+"\"}";
		
		sendGISMessage(remoteDomain,content);
	}
	
	/**
	 * sends the GPS content to remoteDomain unless the network is unavailable
	 */
	public void sendGISMessage(String remoteDomain,String content) {
		// While network_error is set the message is dropped, with no queueing and no result.
		if (!JsoaGlobalVar.network_error) {
			Message evt = Message.obtain(null, 0, new GpsMsgEvent(remoteDomain, content)); 
			SipSessionController.getInstance().sendToMsgHandler(evt);
		}
	}	
	public boolean setOrgPort(int port) {
		
		return false;
	}
	public boolean setmciPort(int port){
		return false;
	}
	/**
	 * Static, so it is shared by every instance; the last handle set wins, and multipleNotify does
	 * nothing until one is set.
	 */
	static MultipleNotify multipleNotify = null;
	
	public static void multipleNotify(String domain,String content) {
		if(null != multipleNotify) {
			multipleNotify.newNotify(domain,content);
		}
	}
	

    public void setMultipleNotify(MultipleNotify handle) {
    	multipleNotify = handle;
    }
    
    public void setForwardSipNum(String num) {
    	SipForwardManager.getInstance().enableForward(num);
    }
    public void cancelForwardSipNum(String num) {
    	SipForwardManager.getInstance().cancelForward(num);
    }    
    
    
    public void getWifiAndGSMStrength() {
		SignalStrengthUtil.getInstance().requestStrength();
    }

	public void sendDtmf(String s) {
		Message msg = Message.obtain(null, 0, 
				new DtmfEvent(Integer.parseInt(s))); 
		SipSessionController.getInstance().sendToMsgHandler(msg);
	}
    
    /**
     * end mci group call
     * @param pttGroupNum  group number
     * @param sipNum call channel
     */
    public void endGroupCallMci(final String pttGroupNum,final String sipNum){
    	// Runs on the main handler and builds a PTT control action for the given group and channel
    	// with fixed user, extension and action id. It is executed through MCIUtil with the
    	// helper's shared preferences, and exceptions are only printed.
    	SipSessionController.getInstance().getMainHandler().post(new Runnable() {
			public void run() {
				try{
					
					PttControlAction action=new PttControlAction();
		            action.setMode(pttGroupNum);
		            action.setChannel(sipNum);
		            action.setUser("MeetMeAdmin");
		            action.setExtension("K");
		            action.setActionId("2");
		            MCIUtil.getInstance(CmaSipPhoneHelper.getInstance().getSharedPreferences()).execCommand(action);
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			} 
		});
    	
    }

    
}
