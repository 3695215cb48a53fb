/*
 * Drives SIP signalling for one account: the constructor binds a listening point and provider and
 * makes this object their listener. Every incoming request, response or timeout is handed to
 * MessageProcessor lists keyed by SIP method name. Outgoing work covers REGISTER with a periodic
 * re-register timer, voice, video and group INVITEs, push-to-talk INFO, SUBSCRIBE templates and
 * MESSAGE texts. Calls are tracked as CallInfoBean entries in the controller's call list, which
 * the hang-up and priority checks scan by channel name. Group data lives in static GroupCall
 * fields and the maps below are static, so any state changed through one instance is seen by all
 * of them. register must run before its timers exist, and release stops them before the provider
 * is deleted.
 */
package com.dordetia.jsoa.sip.core;

import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.ObjectInUseException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionState;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.Header;
import javax.sip.message.Request;
import javax.sip.message.Response;

import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import gov.nist.javax.sip.DialogTimeoutEvent;
import gov.nist.javax.sip.SipListenerExt;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.ApplyForTalkingEvent;
import com.dordetia.jsoa.sip.event.DynamicGroupCommand;
import com.dordetia.jsoa.sip.event.GroupEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.InfoCallEvent;
import com.dordetia.jsoa.sip.event.OutPreferGroupEvent;
import com.dordetia.jsoa.sip.event.RegisterEvent;
import com.dordetia.jsoa.sip.event.UpdateMsgStatus;
import com.dordetia.jsoa.sip.info.AckProcessor;
import com.dordetia.jsoa.sip.info.ByeProcessor;
import com.dordetia.jsoa.sip.info.CancelProcessor;
import com.dordetia.jsoa.sip.info.InfoHandler;
import com.dordetia.jsoa.sip.info.InfoProcessor;
import com.dordetia.jsoa.sip.info.InviteGroupProcessor;
import com.dordetia.jsoa.sip.info.InviteHandler;
import com.dordetia.jsoa.sip.info.InviteProcessor;
import com.dordetia.jsoa.sip.info.MessageHandler;
import com.dordetia.jsoa.sip.info.NotifyHandler;
import com.dordetia.jsoa.sip.info.RegisterHandler;
import com.dordetia.jsoa.sip.info.SipMessageProcessor;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.unicode.UnicodeUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * sip信令控制会话类，业务核心类
 */
public class SipSession implements SipListenerExt {

	/**
	 * Set in the constructor from the "timespace" preference, which defaults to "3600". It is used
	 * as the REGISTER Expires value in seconds and, multiplied by 1000, as the re-register timer
	 * period. It is also passed to getRequest for INVITEs.
	 */
	public static int registerExpires;

	/**
	 * Period in milliseconds of ReInviteTask, used as both the first delay and the repeat
	 * interval. 45000 gives one check every 45 s.
	 */
	private static int inviteUpdateInterval = 45000;

	private static Map<String, Map<String, String>> sessionParams = new HashMap<String, Map<String, String>>();
	/**
	 * Static list handed out by getExtraParams, so every instance sees the same list.
	 */
	private static List<Map<String , String>> extraParams = new ArrayList<Map<String , String>>();
	/**
	 * Maps a MESSAGE Call-ID to the caller's message id (requestCode or codeLine). sendTextMessage
	 * always adds an entry; sendSms adds one only for "cmt/vp" with a positive id. The map is
	 * static and is returned live by getSmsSendTimes.
	 */
	private static Map<String, Long> smsSendTimes = new HashMap<String, Long>();

	/**
	 * Controller that owns the call list, media streams, session map and state, and receives
	 * posted events.
	 */
	private SipSessionController service;
	private SipProfile profile;
	private final SipProvider sipProvider;
	private final ListeningPoint listeningPoint;

	private ScheduledExecutorService registerExecutor;
	private ScheduledExecutorService inviteUpdateExecutor;
	private Request registerRequest;

	/**
	 * SIP method name mapped to the processors that registered for it, in registration order.
	 * Dispatch stops at the first processor that returns true.
	 */
	private final Hashtable<String, List<MessageProcessor>> handlers = new Hashtable<String, List<MessageProcessor>>();

	/**
	 * Reusable SUBSCRIBE templates keyed by the subscribed number, or by the own user name for
	 * subscribeOrg. Both methods share one key space, and the map is static.
	 */
	private static Map<String, Request> subscriptions = new HashMap<String, Request>();
	/**
	 * When true, subscribeOrg sends nothing. unregister resets it to false.
	 */
	private boolean hasOrg = false;
	/**
	 * True only when the profile port is 12345. In that mode peers are addressed as host:port on
	 * this session's own listening port instead of through the SIP domain.
	 */
	private boolean localMode;
	private String localIp;

	/**
	 * 构造器，实例化监听点、sip连接、添加sip监听器，为各种sip消息注册处理器
	 * 
	 * @param profile
	 * @param stack
	 * @param service
	 * @throws SipException
	 * @throws IOException
	 */
	SipSession(SipProfile profile, SipStack stack,
			SipSessionController service) throws SipException,
			IOException {

		// registerExpires is static, so building a session changes the value every instance uses.
		// A non-numeric "timespace" value makes parseInt throw NumberFormatException, which
		// neither catch below handles, so it propagates out of the constructor.
		try {
			this.profile = profile;
			this.service = service;
			String timespace = SipUtil.getSharedPreferences(service.getContext(), "timespace", "3600");

			registerExpires = Integer.parseInt(timespace);

			// The allocated port is used unless local mode forces 5060.
			int localPort = SipUtil.allocateLocalPort();

			if (this.profile.getPort() == 12345) {
				localPort = 5060;
				localMode = true;
			}

			// The chosen local IP is used for the listening point and, in local mode, as the
			// Contact host and the profile host.
			localIp = SipUtil.determineLocalIp(this.profile.getSipDomain(), this.profile.getPort());

			// After addSipListener, every process* callback from this provider arrives on this
			// object.
			listeningPoint = stack.createListeningPoint(localIp,
					localPort, this.profile.getProtocol());
			sipProvider = stack.createSipProvider(listeningPoint);
			sipProvider.addSipListener(this);
			DordetiaLog.d("SipSession", "listen port is;" + listeningPoint.getPort());

		} catch (InvalidArgumentException e) {
			// Only the message of the InvalidArgumentException is carried into the IOException.
			throw new IOException(e.getMessage());
		} catch (TooManyListenersException e) {
			throw new SipException("SipSessionGroup constructor", e);
		}

		// Processors are installed after the provider and listener are set up. Until this call
		// returns, handlers is empty.
		registerHandlers();
	}

	/**
	 * 注册各种消息的处理器
	 */
	private void registerHandlers() {
		// 注册消息处理器
		addHandler(new RegisterHandler(this, service));
		// The order of these calls is the dispatch order among processors that report the same
		// method name, because each one is appended to the end of its method's list.
		addHandler(new InviteHandler(this, service));
		addHandler(new SipMessageProcessor(this, service));
		addHandler(new NotifyHandler(this, service));
		addHandler(new InfoHandler(this, service));
		addHandler(new InviteProcessor(this, service));
		addHandler(new InviteGroupProcessor(this, service));
		addHandler(new AckProcessor(this, service));
		addHandler(new CancelProcessor(this, service));
		addHandler(new ByeProcessor(this, service));
		addHandler(new InfoProcessor(this, service));
		addHandler(new MessageHandler(this, service));

	}

	/**
	 * 向服务器发送注册消息
	 * 
	 * @param isDeregister
	 *            为true时注册消息携带Ptt-Extension扩展头
	 */
	public void register(boolean isDeregister) {

		DordetiaLog.d("message", "register isNewRegister " + isDeregister);

		// Acts as a re-entry guard: while the controller is in REGISTERING, further calls do
		// nothing. The state is switched before any request is built, and any exception moves it
		// to REGISTERED_FAIL.
		if (service.getState() != State.REGISTERING) {
			Request request;
			service.setState(State.REGISTERING);
			try {
				// The REGISTER request is built once and reused. Each later send gets a new CSeq
				// number and the current Expires; the other headers keep their previous values.
				if (registerRequest == null) {
					// The REGISTER request is built only on the first call. Later calls update
					// only the CSeq and Expires of the stored template.
					registerRequest = SipUtil.getRequest(this, "REGISTER",
							this.profile.getUri(), "REGISTER",
							registerExpires);
				} else {
					((CSeqHeader) registerRequest.getHeader("CSeq"))
							.setSeqNumber(SipUtil.getSeq());
					((ExpiresHeader) registerRequest.getHeader("Expires"))
							.setExpires(registerExpires);
				}
				// The header is removed first, so it is present only when the current call asks
				// for it and does not pile up across calls.
				registerRequest.removeHeader("Ptt-Extension");

				if(isDeregister) {
					SipHeader header = new SipHeader("Ptt-Extension");
					header.setHeaderValue("dordetia register");
					registerRequest.addHeader(header);
				}
				// A clone is sent, so later header edits on the stored template do not touch a
				// request already given to the stack.
				request = (Request)registerRequest.clone();
				SipUtil.sendRequest(sipProvider, request, 100);
				// The timer is created once and the period is fixed at that moment. With
				// registerExpires 3600, the first run comes after 3,600,000 ms and then every
				// 3,600,000 ms, and later changes to registerExpires do not reschedule it.
				if (getRegisterExecutor() == null) {
					setRegisterExecutor(Executors
							.newSingleThreadScheduledExecutor());// 后台线程
					getRegisterExecutor()
							.scheduleAtFixedRate(
									new RegisterExpiresTask(),
									registerExpires * 1000,
									registerExpires * 1000,
									TimeUnit.MILLISECONDS);
				}

				// Starts the re-INVITE timer only if the "isInviteUpdate" preference is true. The
				// boolean is turned into a string and parsed back, which yields the same value.
				if (getInviteUpdateExecutor() == null && Boolean.parseBoolean(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isInviteUpdate", false)+"")) {
					setInviteUpdateExecutor(Executors
							.newSingleThreadScheduledExecutor());// 后台线程
					getInviteUpdateExecutor()
							.scheduleAtFixedRate(
									new ReInviteTask(),
									inviteUpdateInterval,
									inviteUpdateInterval,
									TimeUnit.MILLISECONDS);
				}
			} catch (Exception ex) {
				service.setState(State.REGISTERED_FAIL);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 定时任务，向服务器发送注册消息，保持在线
	 */
	public class RegisterExpiresTask implements Runnable {
		@Override
		public void run() {
			// Rather than calling register directly, each run builds a fresh profile from the
			// stored preferences and posts a RegisterEvent with a false flag to the controller's
			// message handler.
			DordetiaLog.d("message", "RegisterExpiresTask");

			try {
				int port = Integer.parseInt(SipUtil.getSharedPreferences(service.getContext(), "port_config", "5060"));
				// For example, username "u", password "p" and server "s" give "u:p@s", so the
				// profile URI becomes "sip:u:p@s" on port_config, which defaults to 5060.
				String ptype = SipUtil.getSharedPreferences(service.getContext(), "username", "") + ":" + SipUtil.getSharedPreferences(service.getContext(), "password", "") + "@" + SipUtil.getSharedPreferences(service.getContext(), "server", "");

				SipProfile p = new SipProfile.Builder("sip:"+ptype).port(port).build();

				Message msg = Message.obtain(null, 0, new RegisterEvent(p, false));
				service.sendToMsgHandler(msg);
			} catch (Exception ex) {
				// The exception is swallowed, so one failed run does not stop the fixed-rate
				// schedule, which a thrown exception would otherwise end.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 向服务器发送options消息
	 */
	public void sendOptions() {
		Request request;
		try {
			// The OPTIONS request targets this session's own profile URI and carries no Expires
			// value.
			request = SipUtil.getRequest(this, "OPTIONS",
					this.profile.getUri(), "OPTIONS", null);
			SipUtil.sendRequest(sipProvider, request, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器发送注销消息
	 */
	public void unregister() {
		// Nothing is sent if register never ran. Otherwise the stored template is resent with a
		// new CSeq and Expires 0, carrying a Ptt-Extension header.
		try {
			if (registerRequest != null) {
				((CSeqHeader) registerRequest.getHeader("CSeq"))
				.setSeqNumber(SipUtil.getSeq());
				((ExpiresHeader) registerRequest.getHeader("Expires"))
				.setExpires(0);

				SipHeader header = new SipHeader("Ptt-Extension");
				header.setHeaderValue("dordetia register");
				registerRequest.addHeader(header);

				SipUtil.sendRequest(sipProvider, (Request)registerRequest.clone(),
						100);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The re-register timer and the hasOrg flag are cleared even when sending failed. The
		// re-INVITE timer is left running until release.
		stopRegisterExecutor();
		setHasOrg(false);
	}

	/**
	 * 语音呼叫
	 * 
	 * @param peerUri
	 * @throws InvalidArgumentException
	 * @throws SipException
	 */
	public synchronized void makeVoiceCall(String peerUri,String callIdPrefix)
			throws InvalidArgumentException, SipException, ParseException {
		// Urgent and sos calls are passed as a suffix on the number. The number is cut at the
		// first 'u' or 's' and a call-type header is added. For example, "1002urgent" becomes
		// "1002" with the "urgent" header. "urgent" is checked first.
		DordetiaLog.v("SipSession", "语音呼叫");
		Header dordetiaHdrHeader = null;
		SipURI remoteuri;

		if (peerUri.contains("urgent")) {
			peerUri = peerUri.substring(0, peerUri.indexOf("u"));
			dordetiaHdrHeader = SipUtil
					.getCallTypeHeader("urgent");
		} else if (peerUri.contains("sos")) {
			peerUri = peerUri.substring(0, peerUri.indexOf("s"));
			dordetiaHdrHeader = SipUtil
					.getCallTypeHeader("sos");
		}

		// In local mode the URI has no user part and its host is "peer:port", using this session's
		// own listening port. Otherwise the peer is placed under the profile's SIP domain on
		// port_config.
		if (localMode) {
			remoteuri = SipUtil.ADDRESS_FACTORY.createSipURI(null,
					peerUri + ":" + getListeningPoint().getPort());
		} else {
			remoteuri = new SipProfile.Builder(peerUri,
					this.profile.getSipDomain()).port(Integer.parseInt(SipUtil.getSharedPreferences(service.getContext(), "port_config", "5060"))).build().getUri();
		}
		// Stores the dialled URI in a static field on CallManager.
		CallManager.phoneNum = remoteuri.toString();

		Request request = SipUtil.getRequest(this, "INVITE", remoteuri,
				"CALL", registerExpires);

		// The key taken from the new request becomes the bean's call id. Later callbacks, such as
		// processDialogTerminated, find the bean again by this Call-ID.
		String callId = SipUtil.getKey(request);

		// The bean is put into the controller's call list before the INVITE goes out, so
		// processors handling the responses can find it. Voice calls use the primary media stream.
		CallInfoBean callInfo = new CallInfoBean(callId, callIdPrefix, profile.getUserName(),
				peerUri);

		callInfo.setRequest(request);
		callInfo.setCallState(State.OUTBOUND);
		service.fireCallState(State.OUTBOUND, "audioCall", callInfo.getForeignNum());
		callInfo.setMediaStream(service.getPrimaryMediaStream());
		service.getCallInfoList().add(callInfo);

		if (dordetiaHdrHeader != null) {
			request.addHeader(dordetiaHdrHeader);
		}

		SipURI u;
		// In local mode the profile's own URI is changed to the local IP and port. This persists
		// and affects every later request built from the profile.
		if (localMode) {
			getProfile().getUri().setHost(getLocalIp());
			getProfile().getUri().setPort(getListeningPoint().getPort());
			u = SipUtil.ADDRESS_FACTORY.createSipURI(null,
					getLocalIp() + ":" + getListeningPoint().getPort());
		} else {
			u = profile.getUri();
		}
		Address address = SipUtil.ADDRESS_FACTORY
				.createAddress(u);

		request.addHeader(SipUtil.HEADER_FACTORY.createContactHeader(address));

		// The SDP is built from the bean, so the offer matches the media stream attached to it.
		String sdp = SipUtil.createVoidSDP(this, callInfo).getSdpContent();
		request.setContent(sdp, SipUtil.HEADER_FACTORY.createContentTypeHeader(
				"application",
				"sdp"));
		SipUtil.sendRequest(sipProvider, request,
				100);

	}

	/**
	 * 视频呼叫
	 * 
	 * @param peerUri目的地址
	 * @throws InvalidArgumentException
	 * @throws SipException
	 */
	public synchronized void makeVideoCall(String peerUri,String callIdPrefix)
			throws InvalidArgumentException, SipException, ParseException {
		DordetiaLog.v("SipSession", "视频呼叫");
		Header dordetiaHdrHeader = null;
		SipURI remoteuri;

		// A "monitor" suffix marks a monitoring video call. It sets the global isShareCall flag,
		// cuts the number at the first 'm' (for example, "1003monitor" becomes "1003") and adds
		// the VideoMonitor header.
		if (peerUri.contains("monitor")) {
			JsoaGlobalVar.isShareCall = true;
			peerUri = peerUri.substring(0, peerUri.indexOf("m"));
			dordetiaHdrHeader = SipUtil
					.getDordetiaHdrHeader("VideoMonitor");
		}

	// Target URI is built the same way as for voice calls.
	if (localMode) {
		remoteuri = SipUtil.ADDRESS_FACTORY.createSipURI(null,
				peerUri + ":" + getListeningPoint().getPort());
	} else {
		remoteuri = new SipProfile.Builder(peerUri,
				this.profile.getSipDomain()).port(Integer.parseInt(SipUtil.getSharedPreferences(service.getContext(), "port_config", "5060"))).build().getUri();
	}
		CallManager.phoneNum = remoteuri.toString();

		Request request = SipUtil.getRequest(this, "INVITE", remoteuri,
				"VIDEO_CALL", registerExpires);

		String callId = SipUtil.getKey(request);

		CallInfoBean callInfo = new CallInfoBean(callId, callIdPrefix, profile.getUserName(),
				peerUri);
		callInfo.setRequest(request);
		// Video calls start in OUT_WAIT_PLAYER_VIDEO on the "videoCall" channel and use the
		// secondary media stream.
		callInfo.setCallState(State.OUT_WAIT_PLAYER_VIDEO);
		service.fireCallState(State.OUT_WAIT_PLAYER_VIDEO, "videoCall", callInfo.getForeignNum());
		callInfo.setMediaStream(service.getSecondaryMediaStream());
		service.getCallInfoList().add(callInfo);

		if (dordetiaHdrHeader != null) {
			request.addHeader(dordetiaHdrHeader);
		}

		SipURI u;
		if (localMode) {
			getProfile().getUri().setHost(getLocalIp());
			getProfile().getUri().setPort(getListeningPoint().getPort());
			u = SipUtil.ADDRESS_FACTORY.createSipURI(null,
					getLocalIp() + ":" + getListeningPoint().getPort());
		} else {
			u = profile.getUri();
		}
		Address address = SipUtil.ADDRESS_FACTORY
				.createAddress(u);

		request.addHeader(SipUtil.HEADER_FACTORY.createContactHeader(address));

		// Unlike voice calls, the video SDP is built without the call bean.
		String sdp = SipUtil.createVoidSDPVideo(this).getSdpContent();
		request.setContent(sdp, SipUtil.HEADER_FACTORY.createContentTypeHeader(
				"application",
				"sdp"));
		SipUtil.sendRequest(sipProvider, request,
				100);

	}


	/**
	 * 抢占组呼
	 * 
	 * @param groupNum组呼号
	 */
	public synchronized void requestGroupCall(String groupNum,String callIdPrefix) {

		// 组列表和默认组均已获取
		if (!"".equals(getGroup()) && getGroup() != null
				&& !"".equals(getDefaultGroup()) && getDefaultGroup() != null) {

			// Runs only when both the group list and the default group are non-empty. An empty
			// groupNum falls back to the number of the default group.
			CallInfoBean callInfo = null;

			if (groupNum == null || "".equals(groupNum)) {
				groupNum = GroupCall.getGroupNum(getDefaultGroup());
			}

			// groupCalledFlag lets only one request through until cancelGroupCall or joinGroup
			// clears it. The loop keeps the last non-external bean on the audioCall channel.
			if (!GroupCall.groupCalledFlag) {
				List<CallInfoBean> callInfoBeanList = SipUtil
						.getCallInfoBeanListByChannel(
								service.getCallInfoList(),
								"audioCall");
				for (int i = 0; i < callInfoBeanList.size(); i++) {
					if (!callInfoBeanList.get(i).isExternalCall()) {
						callInfo = callInfoBeanList.get(i);
					}
				}

				// If a group session already exists and is not IDLE, the floor is requested over
				// its dialog with a "ceictptt request" INFO. Otherwise a new group INVITE is sent.
				if (callInfo != null && callInfo.getGroupState() != State.IDLE) {
					DordetiaLog.v("SipSession", "!=null");
					sendInfoEvent(new InfoCallEvent(
							"ceictptt request"),
							callIdPrefix);
				} else {
					DordetiaLog.v("SipSession", "callInfoBean == null || callInfoBean.getGroupState() == State.IDLE");
					startGroupCall(groupNum, callIdPrefix);
				}

				// The flag is set whichever branch ran and whether or not sending succeeded,
				// because both callees catch their own exceptions.
				GroupCall.groupCalledFlag = true;
			}
		}

	}

	/**
	 * 取消组呼
	 */
	public void cancelGroupCall() {
		// Sends "ceictptt cancel" only if a request was made. sendInfoEvent then reports
		// HAVE_RIGHT.
		if (GroupCall.groupCalledFlag) {
			sendInfoEvent(
					new InfoCallEvent(
							"ceictptt cancel"),
					"audioCall");
			GroupCall.groupCalledFlag = false;
		}
	}

	public void cancelGroupCallIf(boolean hanup) {

		// Same cancel INFO as cancelGroupCall, but it is gated by the argument instead of
		// groupCalledFlag.
		if (hanup) {
			sendInfoEvent(
					new InfoCallEvent(
							"ceictptt cancel"),
					"audioCall");
			GroupCall.groupCalledFlag = false;
		}

	}

	/**
	 * 发起组呼请求
	 * 
	 * @param groupNum
	 *            组号
	 * @param type
	 *            话务通道
	 */
	public void startGroupCall(String groupNum, String type) {

		try {

			SipURI remoteuri;

			// isGroupCaller is true only for the number "99999" and false for every other group
			// number.
			if (groupNum.equals("99999")) {
				GroupCall.isGroupCaller = true;
			} else {
				GroupCall.isGroupCaller = false;
			}

			remoteuri = new SipProfile.Builder(groupNum,
					this.profile.getSipDomain()).port(Integer.parseInt(SipUtil.getSharedPreferences(service.getContext(), "port_config", "5060"))).build().getUri();

			// The INVITE is tagged "GROUPCALL-CREATE". The bean starts in OUT_WAIT_GROUP_CALL on
			// the given channel, keeps the request and uses the tertiary media stream.
			Request request = SipUtil.getRequest(this, "INVITE",
					remoteuri, "GROUPCALL-CREATE",
					registerExpires);

			String callId = SipUtil.getKey(request);

			CallInfoBean callInfo = new CallInfoBean(callId, type,profile.getUserName(), groupNum);
			callInfo.setCallState(State.OUT_WAIT_GROUP_CALL);
			callInfo.setRequest(request);
			callInfo.setMediaStream(service.getTertiaryMediaStream());
			service.getCallInfoList().add(callInfo);

			// The Contact always comes from the profile URI. There is no local-mode branch here,
			// unlike the one-to-one calls.
			Address address = SipUtil.ADDRESS_FACTORY
					.createAddress(profile.getUri());
			request.addHeader(SipUtil.HEADER_FACTORY
					.createContactHeader(address));

			String sdp = SipUtil.createVoidSDP(this, callInfo).getSdpContent();
			request.setContent(sdp,
					SipUtil.HEADER_FACTORY.createContentTypeHeader(
							"application",
							"sdp"));
			// The "ceictptt create" PTT header sets this INVITE apart from the "ceictptt join"
			// INVITE sent by joinGroup.
			request.addHeader(SipUtil
					.getPttHeader("ceictptt create"));

			SipUtil.sendRequest(sipProvider, request,
					100);
			// The group state moves to TALK_APPLYING only after a successful send. Any exception
			// reports IDLE instead.
			service.fireGroupStateChange(State.TALK_APPLYING);
			callInfo.markApplying();
			DordetiaLog.i("groupcall", "groupcall:::: group call call state:" + callInfo.getCallState());
		} catch (Exception ex) {
			service.fireGroupStateChange(State.IDLE);
			ex.printStackTrace();
		}

	}

	/**
	 * 判断音频是否处于空闲状态
	 * 
	 * @return 音频呼叫是否处于空闲状态
	 */
	public boolean isAudioIdle() {
		// True when there is no audioCall bean, or when its group state is NO_RIGHT or HAVE_RIGHT.
		// Any other state, such as TALK_APPLYING, counts as busy.
		CallInfoBean groupCallInfo = SipUtil.getCallInfoBeanOneByChannel(
				service.getCallInfoList(),
				"audioCall");
		return groupCallInfo == null
				|| groupCallInfo.getGroupState() == State.NO_RIGHT
				|| groupCallInfo.getGroupState() == State.HAVE_RIGHT;
	}

	/**
	 * 判断是否应该退出组呼
	 * 
	 * @return 是否应该退出组呼
	 */
	public boolean shouldQuitGroupCall() {

		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(
				service.getCallInfoList(),
				"audioCall");
		// Defaults to quitting. The result is false only when a bean exists, groupCalledFlag is
		// set, the call state is OUT_GROUP_CALL, OUT_WAIT_GROUP_CALL or IN_GROUP_CALL, and the
		// apply was neither rejected nor failed.
		boolean shouldQuitGroupCall = true;

		if (callInfoBean == null) {
			DordetiaLog.i("groupCallEnforceQuit",
					"groupCallEnforceQuit: not callInfoBean");
		} else {

			if (!GroupCall.groupCalledFlag) {
				DordetiaLog.i("groupCallEnforceQuit",
						"groupCalledFlag is false, joingroupcall may occured");

			} else {
				DordetiaLog.i("groupCallEnforceQuit",
						"groupCallEnforceQuit: CallState is:"
								+ callInfoBean.getCallState());
				DordetiaLog.i("groupCallEnforceQuit",
						"groupCallEnforceQuit: applyRejected is:"
								+ callInfoBean.isApplyRejected());

				if ((callInfoBean.getCallState() == State.OUT_GROUP_CALL
						|| callInfoBean.getCallState() == State.OUT_WAIT_GROUP_CALL
						|| callInfoBean.getCallState() == State.IN_GROUP_CALL)
						&& !callInfoBean.isApplyRejected()
						&& !callInfoBean.isApplyFailed()) {
					shouldQuitGroupCall = false;
				}
			}
		}
		return shouldQuitGroupCall;

	}

	/**
	 * 向组会话中其他人发送信息
	 * 
	 * @param infoCallEvent
	 *            组呼信息事件
	 * @param type
	 *            话务通道
	 */
	public void sendInfoEvent(InfoCallEvent infoCallEvent, String type) {

		try {

			// The type argument is not used. The lookup always takes the last non-external bean on
			// the audioCall channel.
			CallInfoBean callInfo = null;

			List<CallInfoBean> callInfoBeanList = SipUtil
					.getCallInfoBeanListByChannel(service.getCallInfoList(),
							"audioCall");
			for (int i = 0; i < callInfoBeanList.size(); i++) {
				if (!callInfoBeanList.get(i).isExternalCall()) {
					callInfo = callInfoBeanList.get(i);
				}
			}

			if (callInfo != null) {

				DordetiaLog.d("message", infoCallEvent.getOpertion()
						+ callInfo.getCallState() + callInfo.isExternalCall());

				// The INFO goes over the dialog of the side this client played. IN_GROUP_CALL
				// means it was called, so the server transaction is used; OUT_GROUP_CALL means it
				// called, so the client transaction is used. In any other call state no INFO is
				// sent.
				if (callInfo.getCallState() == State.IN_GROUP_CALL) {
					Request infoRequest = callInfo
							.getServerTransaction().getDialog()
							.createRequest("INFO");
					// Any Ptt-Extension copied into the new in-dialog request is dropped, so
					// exactly one header carries the operation.
					infoRequest
							.removeHeader("Ptt-Extension");
					infoRequest
							.addHeader(SipUtil
									.getPttHeader(infoCallEvent
											.getOpertion()));
					callInfo.getServerTransaction().getDialog()
							.sendRequest(
									SipUtil.getClientTransaction(
											sipProvider, infoRequest,
											100));

					DordetiaLog.i("groupcall",
							"groupinfo call:::: groupinfo call  被叫");

				} else if (callInfo.getCallState() == State.OUT_GROUP_CALL) {
					Request infoRequest = callInfo
							.getClientTransaction().getDialog()
							.createRequest("INFO");
					infoRequest
							.removeHeader("Ptt-Extension");
					infoRequest
							.addHeader(SipUtil
									.getPttHeader(infoCallEvent
											.getOpertion()));
					callInfo.getClientTransaction().getDialog()
							.sendRequest(
									SipUtil.getClientTransaction(
											sipProvider, infoRequest,
											100));

					DordetiaLog.i("groupcall",
							"groupinfo call:::: groupinfo call  主叫");
				}

				// The group state is reported whenever a bean was found, even if no INFO went out.
				// Cancel reports HAVE_RIGHT, and a request reports TALK_APPLYING and marks the
				// bean as applying.
				if ("ceictptt cancel"
						.equals(infoCallEvent.getOpertion())) {
					service.fireGroupStateChange(State.HAVE_RIGHT);
				} else if ("ceictptt request"
						.equals(infoCallEvent.getOpertion())) {
					service.fireGroupStateChange(State.TALK_APPLYING);
					callInfo.markApplying();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 向介质传输设备发送ptt信息
	 * 
	 * @param callInfo
	 *            呼叫信息对象
	 * @param type
	 *            话务通道
	 * @param ptt
	 *            true为按下ptt，false为松开ptt
	 */
	public synchronized void sendPtt(CallInfoBean callInfo, String type,
			boolean ptt) {
		// Synchronized like the call setup methods, so a PTT press or release does not interleave
		// with them on this session.
		SipUtil.sendPttInfo(callInfo, ptt, type, sipProvider);

	}

	/**
	 * 发送申请说话请求
	 * 
	 * @param audioCall
	 *            申请说话事件
	 * @param type
	 *            话务通道
	 */
	public synchronized void sendApplyForTalking(
			ApplyForTalkingEvent audioCall, String type) {
		CallInfoBean callInfo = SipUtil.getCallInfoBeanOneByChannel(
				service.getCallInfoList(), type);

		if (callInfo != null) {

			DordetiaLog.d("message", audioCall.getOperation());

			// Only acts on a received video call in IN_PLAYER_VIDEO with a non-empty meeting tag.
			// The INFO goes over the server transaction's dialog with a meet-me header built from
			// the tag and the operation.
			if (callInfo.getCallState() == State.IN_PLAYER_VIDEO
					&& !"".equals(callInfo.getMeetingTag())) {
				Request infoRequest;
				try {
					infoRequest = callInfo.getServerTransaction()
							.getDialog()
							.createRequest("INFO");
					infoRequest.addHeader(SipUtil.getMeetMeHeader(
							callInfo.getMeetingTag(), audioCall
									.getOperation()));

					callInfo.getServerTransaction().getDialog()
							.sendRequest(
									SipUtil.getClientTransaction(
											sipProvider, infoRequest,
											100));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * 向服务器订阅动态组
	 * 
	 * @param expire
	 *            订阅有效时间
	 */
	public void subscribeDynamicGroup(int expire, boolean subscribeFlag) {

		Request request;
		try {
			// The SUBSCRIBE targets this session's own URI with Event "ptt-server", and the
			// Expires header is set again from expire. A new request is built on every call.
			request = SipUtil.getRequest(this, "SUBSCRIBE", this
					.getProfile().getUri(),
					"SUBSCRIBE", expire);

			request.addHeader(SipUtil.HEADER_FACTORY
					.createEventHeader("ptt-server"));
			request.getExpires().setExpires(expire);
			SipUtil.sendRequest(sipProvider, request,
					100);

			DordetiaLog.i("SipSession",
					"request of subscribing dynamic group is sent");
		} catch (Exception e) {
			DordetiaLog.i("SipSession",
					" sending request of subscribing dynamic group encounter a problem");
			e.printStackTrace();
		}

	}

	/**
	 * 加入组会话
	 * 
	 * @param prior
	 *            为false时先挂断当前的组呼会话再加入
	 */
	public void joinGroup(boolean prior) {

		try {

			// Nothing is joined until a default group is known.
			if (GroupCall.defaultGroup == null
					|| GroupCall.defaultGroup.equals("")) {
				return;
			}

			CallInfoBean currentCallInfo = SipUtil
					.getCallInfoBeanOneByChannel(service.getCallInfoList(),
							"audioCall");
			if (currentCallInfo != null) {
				State callState = currentCallInfo.getGroupState();
				// If the current audio bean is in any group state and prior is false, the existing
				// group session is hung up before the new join INVITE is sent.
				if (callState == State.HAVE_RIGHT
						|| callState == State.NO_RIGHT
						|| callState == State.TALK_APPLYING
						|| callState == State.IN_WAIT_GROUP_CALL
						|| callState == State.OUT_WAIT_GROUP_CALL
						|| callState == State.IN_GROUP_CALL
						|| callState == State.OUT_GROUP_CALL) {
					if (!prior) {
						HangupEvent event = new HangupEvent(
								"audioCall");
						event.setGroupHangup(true);
						service.hangup(event, false);
					}
				}
			}

			if (!"".equals(GroupCall.group) && GroupCall.group != null) {

				SipURI u;
				boolean inTheGroup = false;
				// A target counts as valid if the group list text contains it or if it equals a
				// dynamic group's "name,num" entry. The first check is a substring match.
				if (GroupCall.group.contains(GroupCall.newDefaultGroup)) {
					inTheGroup = true;
				} else {
					for (int i = 0; i < GroupCall.dynamicGroups.size(); i++) {
						DynamicGroup dynamicgroup = GroupCall.dynamicGroups
								.get(i);
						if (GroupCall.newDefaultGroup.equals(dynamicgroup.getName()+","+dynamicgroup.getNum())) {
							inTheGroup = true;
							break;
						}
					}
				}

				// A valid newDefaultGroup gives the callee its number, or its name if the number
				// is empty. Otherwise the join falls back to assignedGroup, and newDefaultGroup is
				// reset to match.
				if ((GroupCall.newDefaultGroup != null)
						&& (!"".equals(GroupCall.newDefaultGroup) && inTheGroup)) {
					String callNum = GroupCall
							.getGroupNum(GroupCall.newDefaultGroup);
					if (!"".equals(callNum)) {
						GroupCall.callee = callNum;
					} else {
						GroupCall.callee = GroupCall
								.getGroupName(GroupCall.newDefaultGroup);
					}
				} else {
					GroupCall.callee = GroupCall
							.getGroupNum(GroupCall.assignedGroup);
					GroupCall.newDefaultGroup = GroupCall.assignedGroup;
				}

				// The flag is cleared so a later requestGroupCall is allowed to run for the joined
				// group.
				GroupCall.groupCalledFlag = false;

				u = new SipProfile.Builder(GroupCall.callee,
						this.profile.getSipDomain()).port(Integer.parseInt(SipUtil.getSharedPreferences(service.getContext(), "port_config", "5060"))).build().getUri();

				// The INVITE is tagged "GROUPCALL-JOIN" and the bean is placed on the audioCall
				// channel in OUT_WAIT_GROUP_CALL with the tertiary media stream.
				Request request = SipUtil.getRequest(this, "INVITE",
						u, "GROUPCALL-JOIN",
						registerExpires);

				String callId = SipUtil.getKey(request);

				CallInfoBean callInfo = new CallInfoBean(callId,
						"audioCall", profile.getUserName(),
						GroupCall.callee);
				callInfo.setCallState(State.OUT_WAIT_GROUP_CALL);
				callInfo.setMediaStream(service.getTertiaryMediaStream());
				service.getCallInfoList().add(callInfo);

				Address address = SipUtil.ADDRESS_FACTORY
						.createAddress(profile.getUri());
				request.addHeader(SipUtil.HEADER_FACTORY
						.createContactHeader(address));

				String sdp = SipUtil.createVoidSDP(this, callInfo).getSdpContent();
				request.setContent(sdp,
						SipUtil.HEADER_FACTORY.createContentTypeHeader(
								"application",
								"sdp"));
				// The "ceictptt join" PTT header sets this INVITE apart from the "ceictptt create"
				// sent by startGroupCall.
				request.addHeader(SipUtil
						.getPttHeader("ceictptt join"));

				SipUtil.sendRequest(sipProvider, request,
						100);

			}
		} catch (Exception ex) {
			DordetiaLog.e("SipSession", "groupJoinCall:" + ex.toString());
			ex.printStackTrace();
		}

	}

	/**
	 * 发送ok消息，用于接受呼叫
	 */
	public synchronized void sendInviteOk() {

		// If SipUtil reports that the 200 OK could not be sent, an audioCall HangupEvent is posted
		// to the controller's handler to tear the call down.
		boolean result = SipUtil.sendInviteOK(this);
		if (!result) {
			HangupEvent hangupEvent = new HangupEvent(
					"audioCall");
			Message msg = Message.obtain(null, 0, hangupEvent);
			service.sendToMsgHandler(msg);
		}

	}

	/**
	 * 发送ok消息，用于接受视频呼叫
	 */
	public synchronized void sendInviteVideoOk() {
		// Same as sendInviteOk, but the failure posts a hang-up for the videoCall channel.
		boolean result = SipUtil.sendInviteVideoOK(this);
		if (!result) {
			HangupEvent hangupEvent = new HangupEvent(
					"videoCall");
			Message msg = Message.obtain(null, 0, hangupEvent);
			service.sendToMsgHandler(msg);
		}
	}

	/**
	 * 向服务器订阅事件
	 * 
	 * @param subscribeNum
	 *            事件发布者账号
	 * @param eventName
	 *            事件名称
	 * @param accept
	 * @param expire
	 *            订阅有效时间
	 */
	public void subscribeGroup(String subscribeNum, String eventName,
			String accept, int expire) {

		Request request;
		try {

			// The first subscription to a number builds and stores a template with Accept, Event
			// and "ceictptt subscribe" headers. Later calls only renew CSeq and Expires, so a
			// later accept or eventName value has no effect.
			if (subscriptions.get(subscribeNum) == null) {

				request = SipUtil.getRequest(this, "SUBSCRIBE",
						new SipProfile.Builder(subscribeNum,
								this.profile.getSipDomain()).port(Integer.parseInt(SipUtil.getSharedPreferences(service.getContext(), "port_config", "5060"))).build().getUri(),
						"SUBSCRIBE", expire);

				SipHeader acceptHeader = new SipHeader(
						"Accept");
				acceptHeader.setHeaderValue(accept);
				request.addHeader(acceptHeader);
				request.addHeader(SipUtil.HEADER_FACTORY
						.createEventHeader(eventName));
				request.addHeader(SipUtil
						.getPttHeader("ceictptt subscribe"));

				subscriptions.put(subscribeNum, request);
			} else {
				((CSeqHeader) subscriptions.get(subscribeNum).getHeader(
						"CSeq")).setSeqNumber(SipUtil
						.getSeq());
				((ExpiresHeader) subscriptions.get(subscribeNum).getHeader(
						"Expires")).setExpires(expire);
			}

			// A clone of the stored template is sent, so the stored one stays reusable.
			SipUtil.sendRequest(sipProvider, (Request)subscriptions.get(subscribeNum).clone(),
					5000);
			DordetiaLog.d("message", "send subscribe num:" + subscribeNum);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void subscribeOrg(int expire) {

		Request request;
		try {
			// While hasOrg is true, no organisation subscription is sent.
			if (hasOrg) {
				DordetiaLog.d("message", "hasorg true don't send subscribeORG");
			} else {
				// The template is stored under the own user name in the same map as
				// subscribeGroup. A subscribeGroup call with that name would therefore share the
				// same entry.
				if (subscriptions.get(getProfile().getUserName()) == null) {
					request = SipUtil.getRequest(this,
							"SUBSCRIBE", this.getProfile()
									.getUri(),
							"SUBSCRIBE", expire);
					// Event "dordetia-struct" with a "dordetia/binary" content type. No body is
					// set.
					request.addHeader(SipUtil.HEADER_FACTORY
							.createEventHeader("dordetia-struct"));
					request.addHeader(SipUtil.HEADER_FACTORY
							.createContentTypeHeader("dordetia", "binary"));

					subscriptions.put(getProfile().getUserName(), request);
				} else {
					((CSeqHeader) subscriptions.get(
							getProfile().getUserName()).getHeader("CSeq"))
							.setSeqNumber(SipUtil.getSeq());
					((ExpiresHeader) subscriptions.get(
							getProfile().getUserName()).getHeader("Expires"))
							.setExpires(expire);
				}

				SipUtil.sendRequest(sipProvider, (Request)subscriptions.get(getProfile().getUserName()).clone(),
						5000);
				DordetiaLog.d("message", "send subscribeORG num:" + getProfile().getUserName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通用发短信函数，可发送各种消息
	 * 
	 * @param body
	 *            消息内容
	 * @param remoteuri
	 *            目的地址
	 * @param mineType
	 *            消息类型
	 * @param requestCode
	 *            消息Id，返回标志标志使用
	 */
	public void sendSms(String body, SipURI remoteuri,
			String mineType, long requestCode) {

		try {

			// In local mode only the user part of the URI is kept and is turned into a host:port
			// address on the local listening port.
			if (localMode) {
				remoteuri = SipUtil.ADDRESS_FACTORY.createSipURI(null,
						remoteuri.getUser() + ":" + getListeningPoint().getPort());
			}

			Request request = SipUtil.getRequest(this, "MESSAGE",
					remoteuri, "MESSAGE", null);

			String splite = ";";

			SipHeader header = new SipHeader(
					"Sms-Extension");
			// A body containing ';' is split. For "{a:1;id:9}", the header becomes
			// "{sms_type:normalMessage;id:9}" and the body becomes "{a:1}". A body without ';'
			// gets no Sms-Extension header.
			if (body.contains(splite)) {
				header.setHeaderValue("{sms_type:normalMessage"
						+ body.substring(body.indexOf(splite)));
				request.addHeader(header);
				body = body.split(splite)[0] + "}";
			}

			// mineType must have the form "type/subtype". One without '/' makes the second index
			// throw, which reaches the catch and reports status 5.
			String[] louTypeSplit = mineType.split("/");

			ContentTypeHeader contentTypeHeader = SipUtil.HEADER_FACTORY
					.createContentTypeHeader(louTypeSplit[0], louTypeSplit[1]);

			// With the "isGB2312" preference on, the content type carries charset=GB2312.
			if ( CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isGB2312", false))
				contentTypeHeader.setParameter("charset", "GB2312");

			request.setContent(body, contentTypeHeader);

			// Only voice prompts with a positive id record their Call-ID, so their replies can be
			// matched back to the id.
			if (requestCode > 0
					&& "cmt/vp".equals(mineType)) {
				getSmsSendTimes().put(
						((CallIdHeader) request
								.getHeader("Call-ID"))
								.getCallId(), requestCode);
			}

			SipUtil.sendRequest(sipProvider, request,
					100);

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure is reported to the message status chain as status 5 for this id.
			ActionManager.getInstance().fireUpdateMsgStatusChain(new UpdateMsgStatus(requestCode, 5));
		}

	}

	/**
	 * 发送文本消息
	 * 
	 * @param message
	 *            消息内容
	 * @param peerUri
	 *            目的地址
	 * @param codeLine
	 *            消息id
	 * @param sms_type
	 *            sms头域中需携带的消息类型
	 * @param uuid
	 *            消息全局id
	 * @param formId
	 * 			  定时销毁消息的时间
	 */
	public void sendTextMessage(String message,
			SipURI peerUri, long codeLine, String sms_type, String uuid ,int formId) {
		try {
			// Local mode rewrites the peer address the same way as sendSms.
			if (localMode) {
				peerUri = SipUtil.ADDRESS_FACTORY.createSipURI(null,
						peerUri.getUser() + ":" + getListeningPoint().getPort());
			}

			Request request = SipUtil.getRequest(this, "MESSAGE",
					peerUri, "MESSAGE", null);
			String body = message;

			ContentTypeHeader contentTypeHeader = SipUtil.HEADER_FACTORY
					.createContentTypeHeader("text", "plain");

			// In GB2312 mode the body also has its full-width characters changed to half-width
			// before sending.
			if (CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isGB2312", false)) {
				contentTypeHeader.setParameter("charset", "GB2312");
				body = UnicodeUtil.fullWidthToHalfWidth(body);
			}

			SipHeader header = new SipHeader(
					"Sms-Extension");
			String operation = "";
			// The header value depends on sms_type. For example, "normalMessage" with uuid "x"
			// gives "{sms_type:normalMessage;id:x;content_type:text}", and "readed_timing_destroy"
			// with formId 30 adds ";time:30". The matches are case-sensitive substring checks.
			if (null != sms_type) {

				if (sms_type
						.contains("normalMessage")
						|| sms_type
								.contains("receiptMessage")
						|| sms_type
								.contains("readed_destroy")) {
					operation = "{sms_type:" + sms_type
							+ ";id:" + uuid
							+ ";content_type:text}";
				} else if (sms_type
						.contains("readed_timing_destroy")) {
					operation = "{sms_type:readed_timing_destroy"
							+ ";id:" + uuid
							+ ";content_type:text"
							+ ";time:" + formId
							+ "}";
				} else if (sms_type.contains("Receipt")
						|| sms_type
								.contains("ReadDestroyed")
						|| sms_type
								.contains("TimingDestroyed")
						|| sms_type
								.contains("recoverMessage")) {
					operation = "{sms_type:" + sms_type
							+ ";id:" + uuid + "}";
				}

			}
			// A null or unmatched sms_type leaves the value empty, but the header is still added.
			header.setHeaderValue(operation);
			request.addHeader(header);

			request.setContent(body, contentTypeHeader);

			// Every text message records its Call-ID against codeLine, so a later reply can update
			// that message's status.
			getSmsSendTimes().put(((CallIdHeader) request
					.getHeader("Call-ID")).getCallId(),
					codeLine);
			SipUtil.sendRequest(sipProvider, request,
					100);

		} catch (Exception ex) {
			ex.printStackTrace();
			ActionManager.getInstance().fireUpdateMsgStatusChain(new UpdateMsgStatus(codeLine, 5));
		}
	}

	/**
	 * 发送语音提示
	 * 
	 * @param body
	 *            语音提示内容
	 * @param u
	 *            要发送过去的 uri
	 * @param requestCode
	 *            消息回执 id
	 */
	public void sendVoicePrompt(String body, SipURI u,
			long requestCode) {
		// Going through sendSms with "cmt/vp" means a positive requestCode gets its Call-ID
		// recorded.
		sendSms(body, u, "cmt/vp", requestCode);
	}

	/**
	 * 发送留言提示
	 * 
	 * @param body
	 *            留言提示内容
	 * @param u
	 *            要发送过去的 uri
	 */

	public void sendNoticePrompt(String body, SipURI u) {
		try {
			// Unlike sendSms, the address is used as given even in local mode. The type is cmt/np
			// and the last sendRequest argument is 500.
			Request request = SipUtil.getRequest(this, "MESSAGE", u,
					"MESSAGE", null);
			request.setContent(body, SipUtil.HEADER_FACTORY
					.createContentTypeHeader("cmt",
							"np"));

			SipUtil.sendRequest(sipProvider, request,
					500);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 发送语音消息
	 * 
	 * @param body
	 *            语音消息内容
	 * @param u
	 *            要发送过去的 uri
	 */
	public void sendVoiceMessage(String body, SipURI u) {
		// Sends a cmt/vp body without recording its Call-ID or reporting a failure status.
		try {
			Request request = SipUtil.getRequest(this, "MESSAGE", u,
					"MESSAGE", null);
			request.setContent(body, SipUtil.HEADER_FACTORY
					.createContentTypeHeader("cmt",
							"vp"));

			SipUtil.sendRequest(sipProvider, request,
					100);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 发送invite的update消息刷新会话
	 */
	public void refreshSession() {
		try {
			// Called by ReInviteTask. The actual re-INVITE marked "update" is built by SipUtil.
			SipUtil.sendReInvite(this, "update");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 停止定时任务线程，默认定时发送注册消息保持在线
	 */
	public void stopRegisterExecutor() {
		// shutdownNow cancels the periodic re-register, and clearing the field lets the next
		// register call create a new timer.
		if (registerExecutor != null) {
			registerExecutor.shutdownNow();
			registerExecutor = null;
		}
	}

	/**
	 * 挂断该话务通道里所有的通话
	 * 
	 * @param userAgent
	 *            话务通道
	 */
	public void hangupChannel(String userAgent) {

		// Each bean on the channel is handled by its state: external calls only have their media
		// terminated, and every bean is removed from the controller's call list at the end of its
		// loop pass.
		List<CallInfoBean> callInfoBeans = SipUtil
				.getCallInfoBeanListByChannel(service.getCallInfoList(), userAgent);

		for (int i = 0; i < callInfoBeans.size(); i++) {

			CallInfoBean callInfo = callInfoBeans.get(i);

			if (callInfo.isExternalCall()) {
				AudioCall calleinfo = callInfo.getMediaStream();
				calleinfo.terminate();
			} else
			if (callInfo != null) {

				// An incoming call that was never answered gets a hang-up state. Its session map
				// entry is removed by the Call-ID of the server transaction's request.
				if (callInfo.getCallState() == State.INCOMING
						|| callInfo.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {// 未接电话

					if (callInfo.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {
						callInfo.setCallState(State.INCOMING_VIDEO_HANG_UP);
						service.fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall",
								callInfo.getForeignNum());
					} else {
						callInfo.setCallState(State.INCOMING_HANG_UP);
						service.fireCallState(State.INCOMING_HANG_UP, "audioCall",
								callInfo.getForeignNum());
					}
					CallInfoBean chNumInfo = null;
					chNumInfo = callInfo;
					Request request = chNumInfo.getServerTransaction().getRequest();
					service.getSessionMap().remove(
							((CallIdHeader) request
									.getHeader("Call-ID"))
									.getCallId());
					service.getCallInfoList().remove(callInfo);

				} else if (callInfo.getCallState() == State.IN_INCOMING_CALL
						|| callInfo.getCallState() == State.IN_GROUP_CALL) {
					if (callInfo.getCallState() == State.IN_GROUP_CALL) {
						callInfo.setCallState(State.GROUP_HANG_UP);
						callInfo.setGroupState(State.IDLE);
						service.fireGroupStateChange(State.IDLE);
					} else if (callInfo.getCallState() == State.IN_INCOMING_CALL) {
						callInfo.setCallState(State.INCOMING_HANG_UP);
						service.fireCallState(State.INCOMING_HANG_UP, "audioCall",
								callInfo.getForeignNum());
					}
					if (callInfo.getMediaStream().isRunning() == true) {
						if (service.getSecondaryMediaStream().isRunning() == true) {
							service.getSecondaryMediaStream().stop();
						}
						callInfo.getMediaStream().release(true);
					}

				} else if (callInfo.getCallState() == State.IN_PLAYER_VIDEO) {
					callInfo.setCallState(State.INCOMING_VIDEO_HANG_UP);
					service.fireCallState(State.INCOMING_VIDEO_HANG_UP, "videoCall",
							callInfo.getForeignNum());

					if (service.getSecondaryMediaStream().isRunning() == true) {
						if (callInfo.getMediaStream().isRunning() == true) {
							callInfo.getMediaStream().stop();
						}
						service.getSecondaryMediaStream().release(true);
					}

				} else if (callInfo.getCallState() == State.OUTBOUND
						|| callInfo.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {// 主动发起的电话

					if (callInfo.getCallState() == State.OUT_WAIT_PLAYER_VIDEO) {
						callInfo.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
						service.fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall",
								callInfo.getForeignNum());
					} else {
						joinGroup(false);
						callInfo.setCallState(State.OUTBOUND_HANG_UP);
						service.fireCallState(State.OUTBOUND_HANG_UP, "audioCall",
								callInfo.getForeignNum());
					}
					DordetiaLog.d("message", "netdisconnect"
							+ callInfo + callInfo.getClientTransaction());
					if (callInfo.getClientTransaction() != null) {
						Response response = callInfo.getClientTransaction()
								.getResponse();
						service.getSessionMap().remove(
								((CallIdHeader) response.getHeader("Call-ID")).getCallId());
					}

				} else if (callInfo.getCallState() == State.IN_OUTBOUND_CALL
						|| callInfo.getCallState() == State.OUT_GROUP_CALL) {

						// An outgoing group call only resets the group state to IDLE, while an
						// outbound one-to-one call rejoins the group first. Either way running
						// media is released afterward.
						if (callInfo.getCallState() == State.OUT_GROUP_CALL) {
							callInfo.setCallState(State.GROUP_HANG_UP);
							callInfo.setGroupState(State.IDLE);
							service.fireGroupStateChange(State.IDLE);
						} else if (callInfo.getCallState() == State.IN_OUTBOUND_CALL) {
							// 重新加入组会话
							joinGroup(false);
							callInfo.setCallState(State.OUTBOUND_HANG_UP);
							service.fireCallState(State.OUTBOUND_HANG_UP, "audioCall",
									callInfo.getForeignNum());

						}
						// 挂断多媒体流
						if (callInfo.getMediaStream().isRunning() == true) {

							if (service.getSecondaryMediaStream().isRunning() == true) {
								service.getSecondaryMediaStream().stop();
							}

							callInfo.getMediaStream().release(true);

						}

				} else if (callInfo.getCallState() == State.OUT_PLAYER_VIDEO) {
					callInfo.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
					service.fireCallState(State.OUTBOUND_VIDEO_HANG_UP, "videoCall",
							callInfo.getForeignNum());
					if (service.getSecondaryMediaStream().isRunning() == true) {
						if (callInfo.getMediaStream().isRunning() == true) {
							callInfo.getMediaStream().stop();
						}
						service.getSecondaryMediaStream().release(true);

					}

				}

			}

			// List.remove returns false for an absent element, so removing an already removed
			// unanswered call again changes nothing.
			service.getCallInfoList().remove(callInfo);
		}

	}

	/**
	 * 注册sip相关事件处理器
	 * 
	 * @param handler
	 */
	public void addHandler(MessageProcessor handler) {
		// Processors are keyed by the method name they report. A list is created on first use, and
		// duplicates are appended as well.
		String transaction = handler.getMethodName();
		List<MessageProcessor> list = handlers.get(transaction);
		if (list == null) {
			list = new LinkedList<MessageProcessor>();
			handlers.put(transaction, list);
		}
		list.add(handler);
	}

	//SipListener中的方法
	@Override
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
		DordetiaLog.d("message", "dialog terminated");

		// The bean is found by the dialog's Call-ID. The dialog-ID checks skip a terminated dialog
		// that shares the Call-ID but is not the one stored in the bean's client or server
		// transaction.
		CallInfoBean callInfo = null;
		callInfo = SipUtil.getCallInfoBeanByKey(service.getCallInfoList(),
				dialogTerminatedEvent.getDialog().getCallId().getCallId());

		if (callInfo == null) {
			return;
		} else if (callInfo.getClientTransaction() != null
				&& !dialogTerminatedEvent.getDialog().getDialogId()
						.equals(callInfo.getClientTransaction().getDialog().getDialogId())) {
			return;
		} else if (callInfo.getServerTransaction() != null
				&& !dialogTerminatedEvent.getDialog().getDialogId()
						.equals(callInfo.getServerTransaction().getDialog().getDialogId())) {
			return;
		} else {
			try {
				// For a matching dialog a BYE is sent on it, then the whole channel is hung up and
				// the bean is removed.
				Request request = dialogTerminatedEvent
						.getDialog().createRequest(
								"BYE");

				dialogTerminatedEvent
						.getDialog()
						.sendRequest(
								SipUtil.getClientTransaction(sipProvider, request,
										100));

				hangupChannel(callInfo.getChannel());

				service.getCallInfoList().remove(callInfo);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	@Override
	public void processIOException(IOExceptionEvent exceptionEvent) {
		// I/O errors from the stack are only logged.
		DordetiaLog.d("message", "io exception");
	}

	@Override
	public synchronized void processRequest(RequestEvent requestEvent) {
		// done becomes true only when some processor claims the request.
		boolean done = false;
		Request request = requestEvent.getRequest();
		String reqName = request.getMethod();

		List<MessageProcessor> list = handlers.get(reqName);

		if (list != null) {

			DordetiaLog.d("SipSession", "Found " + list.size() + " processRequest(s) for method " + reqName);

			try {
				// The first processor returning true ends dispatch. An exception also ends the
				// loop, but it leaves done false, so the request falls through to the 501 reply.
				for (MessageProcessor handler : list) {
					if (handler.processRequest(requestEvent)) {
						done = true;
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// 没有处理器处理该请求，回复不支持
		if (!done) {
			try {

				ServerTransaction sTx = SipUtil.getOrCreateServerTransaction(requestEvent);
				if (sTx == null) {
					DordetiaLog.w("SipSession",
							"Could not create a transaction for a non-supported method "
									+ reqName);
				} else {

					TransactionState state = sTx.getState();
					// The 501 is sent only while the transaction is still TRYING, so a request
					// that a processor already answered is not answered twice.
					if (TransactionState.TRYING.equals(state)) {
						// 应答为 not Implemented
						Response notSupported = SipUtil.MESSAGE_FACTORY
								.createResponse(501, request);
						sTx.sendResponse(notSupported);
					}
				}

			} catch (Throwable t) {
				DordetiaLog.e("SipSession",
						"Could not respond to a non-supported method " + reqName, t);
			}
		}
	}

	@Override
	public synchronized void processResponse(ResponseEvent responseEvent) {

		// Responses without a client transaction are dropped before any lookup.
		if (responseEvent.getClientTransaction() == null) {
			DordetiaLog.d("SipSession", "Ignoring a transactionless response");
			return;
		}

		// Responses carry no method of their own, so the CSeq method chooses the processor list.
		String key = ((CSeqHeader) responseEvent
				.getResponse().getHeader("CSeq")).getMethod();

		List<MessageProcessor> list = handlers.get(key);
		if (list != null) {
			DordetiaLog.d("SipSession", "Found " + list.size() + " processResponse(s) for method " + key);

			// Unlike processRequest there is no catch here, so an exception from a processor
			// leaves this callback.
			for (Iterator<MessageProcessor> it = list.iterator(); it.hasNext();) {
				MessageProcessor handler = it.next();
				if (handler.processResponse(responseEvent)) {
					return;
				}
			}
		}
	}

	@Override
	public void processTimeout(TimeoutEvent timeoutEvent) {
		// The request comes from whichever side timed out, and its CSeq method picks the
		// processors in the same way as for responses.
		Request request = timeoutEvent
				.isServerTransaction() ? timeoutEvent.getServerTransaction().getRequest() : timeoutEvent
				.getClientTransaction().getRequest();

		String key = ((CSeqHeader) request
				.getHeader("CSeq")).getMethod();
		DordetiaLog.d("message", "process message timeout:" + key);

		List<MessageProcessor> list = handlers.get(key);
		if (list != null) {
			DordetiaLog.d("SipSession", "Found " + list.size() + " processTimeout(s) for method " + key);
			for (Iterator<MessageProcessor> it = list.iterator(); it.hasNext();) {
				MessageProcessor handler = it.next();
				if (handler.processTimeout(timeoutEvent)) {
					return;
				}
			}
		}

	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent transactionEvent) {
		String callId = "";
		if (transactionEvent.isServerTransaction()) {
			Transaction sTx = transactionEvent.getServerTransaction();
			Request request = sTx.getRequest();
			Dialog dialog = sTx.getDialog();
			// Server transactions without a dialog are ignored.
			if (dialog != null) {
				callId = dialog.getCallId().getCallId();
				DordetiaLog.d(
						"message",
						"transaction(server) terminated. method:"
								+ request.getMethod() + ",state:"
								+ sTx.getState() + ",dialog state:"
								+ (dialog == null ? "NONE" : dialog.getState()) + ",callID:" + callId);

				if ("INVITE".equals(request.getMethod())) {
					CallInfoBean callInfo = SipUtil.getCallInfoBeanByKey(
							service.getCallInfoList(), callId);
					if (callInfo == null) {
						return;
					}
					// An INVITE server transaction that ends while its call is still unanswered
					// (INCOMING or IN_WAIT_PLAYER_VIDEO) posts a hang-up for the matching channel.
					if (callInfo.getCallState() == State.INCOMING) {

						HangupEvent event = new HangupEvent("audioCall");
						Message msg = Message.obtain(null, 0, event);
						service.sendToMsgHandler(msg);
						DordetiaLog.d("message", "hangup audio call");

					} else if (callInfo.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {

						HangupEvent event = new HangupEvent(
								"videoCall");
						Message msg = Message.obtain(null, 0, event);
						service.sendToMsgHandler(msg);
						DordetiaLog.d("message", "hangup video call");

					}

				}
			}
		} else {
			// For client transactions nothing is changed. callId stays "" when there is no dialog
			// and the termination is only logged.
			Transaction cTx = transactionEvent.getClientTransaction();
			Request request = cTx.getRequest();

			Dialog dialog = cTx.getDialog();
			if (dialog != null) {
				callId = dialog.getCallId().getCallId();
			}
			DordetiaLog.d(
					"message",
					"transaction(client) terminated. method:"
							+ request.getMethod() + ",state:"
							+ cTx.getState() + ",dialog state:"
							+ (dialog == null ? "NONE" : dialog.getState()) + ",callID:"
							+ callId);
		}
	}

	@Override
	public void processDialogTimeout(DialogTimeoutEvent dialogTimeoutEvent) {
		// Dialog timeouts are only logged.
		DordetiaLog.d("message", "dialog timeout");

	}

	public int checkCallPriority() {

		// Possible results are 0, -1 and 1. A single external audio bean gives 0. More than one
		// audio bean gives -1. A video bean in any of the four video states gives -1. An audio
		// bean in INCOMING, IN_INCOMING_CALL, IN_OUTBOUND_CALL or OUTBOUND gives -1.
		List<CallInfoBean> callInfoBeans = SipUtil
				.getCallInfoBeanListByChannel(service.getCallInfoList(),
						"audioCall");
		if (callInfoBeans.size() == 1 && callInfoBeans.get(0).isExternalCall()) {
			return 0;
		} else if (callInfoBeans.size() > 1) {
			return -1;
		} else {
			CallInfoBean videoCallInfo = SipUtil.getCallInfoBeanOneByChannel(
					service.getCallInfoList(),
					"videoCall");
			if (videoCallInfo != null
					&& (videoCallInfo.getCallState() == State.IN_PLAYER_VIDEO
							|| videoCallInfo.getCallState() == State.OUT_PLAYER_VIDEO
							|| videoCallInfo.getCallState() == State.IN_WAIT_PLAYER_VIDEO || videoCallInfo
							.getCallState() == State.OUT_WAIT_PLAYER_VIDEO)) {
				return -1;
			} else {
				CallInfoBean audioCallInfo = SipUtil
						.getCallInfoBeanOneByChannel(
								service.getCallInfoList(),
								"audioCall");
				if (audioCallInfo != null
						&& (audioCallInfo.getCallState() == State.INCOMING
								|| audioCallInfo.getCallState() == State.IN_INCOMING_CALL
								|| audioCallInfo.getCallState() == State.IN_OUTBOUND_CALL || audioCallInfo
								.getCallState() == State.OUTBOUND)) {
					return -1;
				} else if ((audioCallInfo != null && (audioCallInfo.getCallState() == State.IN_GROUP_CALL || audioCallInfo
						.getCallState() == State.OUT_GROUP_CALL))
						&& JsoaGlobalVar.groupCallPrefer) {
					DordetiaLog.v("SipSession", "正在组呼!!!!");
					return 1;
				} else {
					return 0;
				}

			}
		}
	}

	public int checkCallPriorityVideo() {

		// A network error takes precedence over every call check and returns 5.
		if (JsoaGlobalVar.network_error) {
			return 5;
		}

		List<CallInfoBean> callInfoBeans = SipUtil
				.getCallInfoBeanListByChannel(service.getCallInfoList(),
						"audioCall");
		if (callInfoBeans.size() == 1 && callInfoBeans.get(0).isExternalCall()) {
			return 0;
		} else if (callInfoBeans.size() > 1) {
			return -1;
		} else {
			CallInfoBean videoCallInfo = SipUtil.getCallInfoBeanOneByChannel(
					service.getCallInfoList(),
					"videoCall");
			if (videoCallInfo != null
					&& (videoCallInfo.getCallState() == State.IN_PLAYER_VIDEO
							|| videoCallInfo.getCallState() == State.OUT_PLAYER_VIDEO
							|| videoCallInfo.getCallState() == State.IN_WAIT_PLAYER_VIDEO || videoCallInfo
							.getCallState() == State.OUT_WAIT_PLAYER_VIDEO)) {
				return -1;
			} else {
				CallInfoBean audioCallInfo = SipUtil
						.getCallInfoBeanOneByChannel(
								service.getCallInfoList(),
								"audioCall");
				if (audioCallInfo != null
						&& (audioCallInfo.getCallState() == State.INCOMING
								|| audioCallInfo.getCallState() == State.IN_INCOMING_CALL
								|| audioCallInfo.getCallState() == State.IN_OUTBOUND_CALL || audioCallInfo
								.getCallState() == State.OUTBOUND)) {
					return -1;
				} else if (audioCallInfo != null
						&& (audioCallInfo.getCallState() == State.IN_GROUP_CALL || audioCallInfo
								.getCallState() == State.OUT_GROUP_CALL)) {
					DordetiaLog.v("SipSession", "正在组呼可以拨打视频");
					return 0;
				} else {
					return 0;
				}

			}
		}

	}

	/**
	 * 释放sip资源
	 * 
	 * @param stack
	 * @throws ObjectInUseException
	 */
	public void release(SipStack stack) throws ObjectInUseException {
		// The timers are stopped and the listener detached before the listening point and provider
		// are deleted.
		stopRegisterExecutor();
		// The re-INVITE timer is stopped here as well as the register timer, and the listener is
		// detached before the listening point and provider are deleted from the stack.
		if (inviteUpdateExecutor != null) {
			inviteUpdateExecutor.shutdownNow();
			inviteUpdateExecutor = null;
		}
		sipProvider.removeSipListener(this);
		sipProvider.removeListeningPoint(listeningPoint);
		stack.deleteListeningPoint(listeningPoint);
		stack.deleteSipProvider(sipProvider);
	}

	public SipProvider getSipProvider() {
		return sipProvider;
	}

	public SipProfile getProfile() {
		return profile;
	}

	public ListeningPoint getListeningPoint() {
		return listeningPoint;
	}

	/**
	 * 保存服务器下发的组数据
	 * 
	 * @param content
	 *            服务器下发的消息体内容
	 */
	public void processGroupContent(byte[] content) {
		if (content != null) {

			// The bytes are decoded with the platform default charset.
			String groupContent = new String(content);

			if (groupContent == null || "".equals(groupContent)) {
				DordetiaLog.d("message",
						"groupContent is empty,no group!");
			} else {
				DordetiaLog.d("message", "groupContent:" + groupContent);
				// The body must contain "group:" and "default:" lines ending in CRLF. For
				// "group:tmp_A,1;B,2\r\ndefault:B,2\r\n" the list becomes "A,1;B,2" and the
				// default becomes "B,2", with every "tmp_" removed. '.' does not cross line
				// breaks, so each group stays on its own line.
				Matcher matcher = matchPattern(
						"group:(.*)\\r\\ndefault:(.*)\\r\\n", groupContent);

				if (matcher.find()) {
					GroupCall.group = matcher.group(1).replaceAll("tmp_", "");
					GroupCall.defaultGroup = matcher.group(2).replaceAll("tmp_", "");

					// A default that has a comma but an empty group name is discarded, so the
					// fallback below chooses one.
					if (GroupCall.defaultGroup.contains(",") && "".equals(GroupCall.getGroupName(GroupCall.defaultGroup))) {
						GroupCall.defaultGroup = "";
					}
					DordetiaLog.d("message", "group:" + GroupCall.group + ",defaultGroup:"
							+ GroupCall.defaultGroup);
					// With no default, the last list entry is taken, or the one before it if the
					// last contains "99999" and there is more than one. For example, "A,1;B,99999"
					// yields "A,1".
					if ("".equals(GroupCall.defaultGroup)
							&& !"".equals(GroupCall.group)) {
						String[] parts = GroupCall.group.split(";");
						if (parts[parts.length - 1].contains("99999") && (parts.length > 1))
							GroupCall.defaultGroup = parts[parts.length - 2];
						else
							GroupCall.defaultGroup = parts[parts.length - 1];
					}

					// initGroupVars runs only after group and default are final. The listeners
					// then get both values through the registered-group event.
					GroupCall.initGroupVars();

					ActionManager.getInstance().fireGroupOnRegisterdChain(new GroupEvent(GroupCall.group, GroupCall.defaultGroup));
				} else {
					DordetiaLog.d("message", "no group!");
				}

			}

		}
	}

	/**
	 * 按照正则表达式匹配文本内容
	 * 
	 * @param regex
	 *            正则表达式
	 * @param input
	 *            文本内容
	 * @return
	 */
	public static Matcher matchPattern(String regex, String input) {
		// The pattern is compiled on each call, and callers must call find before reading groups.
		final Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(input);
	}

	/**
	 * 定时任务，有通话时刷新会话
	 */
	public class ReInviteTask implements Runnable {
		@Override
		public void run() {
			// The session refresh is sent only while an audio or video call is set up, so idle
			// periods send nothing.
			if (service.hasActiveCallSetup() || service.hasVideoCallSetup()) {
				refreshSession();
			}
		}
	}

	public ScheduledExecutorService getRegisterExecutor() {
		return registerExecutor;
	}

	public void setRegisterExecutor(ScheduledExecutorService registerExecutor) {
		this.registerExecutor = registerExecutor;
	}

	public ScheduledExecutorService getInviteUpdateExecutor() {
		return inviteUpdateExecutor;
	}

	public void setInviteUpdateExecutor(
			ScheduledExecutorService inviteUpdateExecutor) {
		this.inviteUpdateExecutor = inviteUpdateExecutor;
	}

	/**
	 * The group accessors below read and write static GroupCall fields, so every session and any
	 * other code using GroupCall sees the same values.
	 */
	public String getDefaultGroup() {
		return GroupCall.defaultGroup;
	}

	public void setDefaultGroup(String defaultGroup) {
		GroupCall.defaultGroup = defaultGroup;
	}

	public String getNewDefaultGroup() {
		return GroupCall.newDefaultGroup;
	}

	public void setNewDefaultGroup(String newDefaultGroup) {
		GroupCall.newDefaultGroup = newDefaultGroup;
	}

	public String getGroup() {
		return GroupCall.group;
	}

	public String getTalkNum() {
		return GroupCall.talkNum;
	}

	public void setTalkNum(String talkNum) {
		GroupCall.talkNum = talkNum;
	}

	public void setProfile(SipProfile profile) {
		this.profile = profile;
	}

	/**
	 * Returns the shared static map itself, not a copy.
	 */
	public Map<String, Request> getSubscriptions() {
		return subscriptions;
	}

	public List<Map<String, String>> getExtraParams() {
		return extraParams;
	}

	/**
	 * Returns the live static map that the send methods fill.
	 */
	public Map<String, Long> getSmsSendTimes() {
		return smsSendTimes;
	}

	public void setHasOrg(boolean hasOrg) {
		this.hasOrg = hasOrg;
	}


	public void setExtraParams(List<Map<String , String>> list) {
	}

	public void saveChangePwdPermission(String content){

		// Stores the second-to-last character of the content as the permission value. For example,
		// "p=1;" stores "1". Content shorter than two characters throws
		// ArrayIndexOutOfBoundsException.
		char[] contentNew = content.toCharArray();
		char mark = contentNew[contentNew.length-2];

		SipUtil.saveSharedPreference(service.getContext(), "changePwdPermission", String.valueOf(mark));

	}

	public void setOldGroup(String oldGroup) {
		GroupCall.oldGroup = oldGroup;
	}

	public void setClickGroupName(String groupName){
		GroupCall.clickGroupName = groupName;
	}

	public String getUnchangedDefaultGroup(){
		return GroupCall.unchangedDefaultGroup;
	}

	public void setPreviousGroup(String previousGroup){
		GroupCall.previousGroup = previousGroup;
	}

	/**
	 * The listeners are told about every new out-prefer group through the action chain.
	 */
	public void setOutPreferGroup(String string){
		GroupCall.outPreferGroup = string;
		ActionManager.getInstance().fireOutPreferGroupSetChain(new OutPreferGroupEvent(string));
	}

	public void updateDynamicGroup(DynamicGroup dynamicGroup){
		// The dynamic group with the same number is replaced in the list. In the group list text,
		// the entry whose number matches exactly is rewritten as "name,num".
		if(dynamicGroup != null){
			//更新动态组列表中的动态组
			for(int i = 0; i < GroupCall.dynamicGroups.size(); i++){
				if(GroupCall.dynamicGroups.get(i).getNum().equals(dynamicGroup.getNum())){
					GroupCall.dynamicGroups.set(i, dynamicGroup);
					break;
				}
			}
			DynamicGroupCommand command = new DynamicGroupCommand(DynamicGroupCommand.Command.UPDATE);
			command.setNum(dynamicGroup.getNum());
			command.setName(dynamicGroup.getName());
			//更新组列表中的动态组
			if(GroupCall.group.contains(dynamicGroup.getNum())){
				String[] groups = GroupCall.group.split(";");
				for(int i = 0; i < groups.length; i++){
					if(dynamicGroup.getNum().equals(GroupCall.getGroupNum(groups[i]))){
						GroupCall.group = GroupCall.group.replace(groups[i], dynamicGroup.getName()+","+dynamicGroup.getNum());
						break;
					}
				}
			} else {
				//新增一个动态组
				addDynamicGroup(dynamicGroup);
			}
			// The UPDATE command is fired after any ADD fired by addDynamicGroup.
			ActionManager.getInstance().firedynamicGroupCmdChain(command);
		}
	}

	public void addDynamicGroup(DynamicGroup dynamicGroup){
		// It is skipped when the number already appears anywhere in the group list text. A new
		// group becomes newDefaultGroup as "name,num".
		if(dynamicGroup != null && !GroupCall.group.contains(dynamicGroup.getNum())){
			DordetiaLog.i("SipSession", "add dynamic group: "+dynamicGroup.getName());
			DynamicGroupCommand command = new DynamicGroupCommand(DynamicGroupCommand.Command.ADD);
			command.setNum(dynamicGroup.getNum());
			command.setName(dynamicGroup.getName());
			//新增动态组
			GroupCall.dynamicGroups.add(dynamicGroup);
			//设置新增动态组为默认组
			GroupCall.newDefaultGroup = dynamicGroup.getName() + "," + dynamicGroup.getNum();
			//更新组列表，包括默认组
		    if(GroupCall.group.equals("")){
			   GroupCall.group = GroupCall.group + dynamicGroup.getName() + "," + dynamicGroup.getNum();
			   GroupCall.defaultGroup = GroupCall.group;
			   GroupCall.initGroupVars();
			   //接入新增动态组
			   joinGroup(false);
		    } else {
               GroupCall.group = GroupCall.group + ";" + dynamicGroup.getName() + "," + dynamicGroup.getNum();
		    }
			ActionManager.getInstance().firedynamicGroupCmdChain(command);
		}
	}

	public ArrayList<DynamicGroup> getDynamicGroups() {
		return GroupCall.dynamicGroups;
	}

	public String getDynamicGroupsText() {
		String groups = "";
		// Joins the dynamic groups as "name,num" entries separated by ';'. For example, two groups
		// give "A,1;B,2", and none gives "".
		for(int i = 0; i < GroupCall.dynamicGroups.size(); i++){
			DynamicGroup dynamicGroup = GroupCall.dynamicGroups.get(i);
			groups = groups + dynamicGroup.getName() +","+dynamicGroup.getNum()+";";
		}
		return "".equals(groups) ? "" : groups.substring(0, groups.length()-1);
	}

	public String getDynamicGroupName(String groupNum) {
		// The name from the dynamic list is used unless the group list has an entry with that
		// exact number, whose name then wins. If neither matches, the result is "".
		String groupName = "";
		for(int i = 0; i < GroupCall.dynamicGroups.size(); i++){
			if(groupNum.equals(GroupCall.dynamicGroups.get(i).getNum())){
				groupName = GroupCall.dynamicGroups.get(i).getName();
				break;
			}
		}
		if(GroupCall.group.contains(groupNum)){
			String[] groups = GroupCall.group.split(";");
			for(int i = 0; i < groups.length; i++){
				if(groupNum.equals(GroupCall.getGroupNum(groups[i]))){
					groupName = GroupCall.getGroupName(groups[i]);
					break;
				}
			}
		}
		return groupName;
	}

	public void deleteDynamicGroup(String groupNum) {
		String groupName = "";
		//更新动态组列表中的动态组
		for(int i = 0; i < GroupCall.dynamicGroups.size(); i++){
			if(groupNum.equals(GroupCall.dynamicGroups.get(i).getNum())){
				groupName = GroupCall.dynamicGroups.get(i).getName();
				DordetiaLog.i("SipSession", "delete dynamic group in dynamic group: "+groupName);
				GroupCall.dynamicGroups.remove(i);
				break;
			}
		}
		//更新组列表中的动态组
		if(GroupCall.group.contains(groupNum)){
			String[] groups = GroupCall.group.split(";");
			for(int i = 0; i < groups.length; i++){
				if(groupNum.equals(GroupCall.getGroupNum(groups[i]))){
					groupName = GroupCall.getGroupName(groups[i]);
					if(i == groups.length -1 ) {
						if(groups.length > 1) {
							GroupCall.group = GroupCall.group.replace(";"+groups[i], "");
						} else {
							GroupCall.group = GroupCall.group.replace(groups[i], "");
						}
						GroupCall.group = GroupCall.group.replace(groups[i], "");
					} else {
						GroupCall.group = GroupCall.group.replace(groups[i]+";", "");
					}
					DordetiaLog.i("SipSession", "delete dynamic group in ptt group: "+groupName);
					break;
				}
			}
		}
		//更新新默认组变量，和初始化接入所需组变
		if("".equals(GroupCall.group)){
			GroupCall.defaultGroup = "";
			GroupCall.newDefaultGroup = "";
			GroupCall.initGroupVars();
		} else {
			String[] groups = GroupCall.group.split(";");
			if (groups[groups.length - 1].contains("99999") && (groups.length > 1))
				GroupCall.defaultGroup = groups[groups.length - 2];
			else
				GroupCall.defaultGroup = groups[groups.length - 1];
			GroupCall.newDefaultGroup = GroupCall.defaultGroup;
			GroupCall.initGroupVars();
			//接入默认动态组
			joinGroup(false);
		}
		//刷新文本框和组列表
		if(!"".equals(groupName)) {
			DynamicGroupCommand command = new DynamicGroupCommand(DynamicGroupCommand.Command.DELETE, groupNum, groupName, "");
			String groupeName = "";
			try {
				// A previousGroup that no longer resolves to a name is replaced by assignedGroup.
				groupeName = getDynamicGroupName(GroupCall.getGroupNum(GroupCall.previousGroup));
			} catch(Exception e) {
				e.printStackTrace();
			}
			// previousGroup已不存在时变更为初始化分配的组
			if("".equals(groupeName))
				GroupCall.previousGroup = GroupCall.assignedGroup;
			// The command carries the group to switch to. If the new default still contains the
			// deleted number as text, it carries previousGroup, or assignedGroup when that is
			// gone. Otherwise it carries the new default.
			if(GroupCall.defaultGroup.indexOf(groupNum) > -1){
				if("".equals(groupeName))
					command.setPreviousGroup(GroupCall.assignedGroup);
				else
					command.setPreviousGroup(GroupCall.previousGroup);
			} else {
				command.setPreviousGroup(GroupCall.defaultGroup);
			}
			ActionManager.getInstance().firedynamicGroupCmdChain(command);

			// In the same case the session then joins previousGroup, using assignedGroup when
			// previousGroup contains "99999" or no longer resolves.
			if(GroupCall.defaultGroup.indexOf(groupNum) > -1){
				// previousGroup为99999或已被删除时变更为初始化分配的组
				if(GroupCall.previousGroup.indexOf("99999") > -1 || "".equals(groupeName))
					GroupCall.previousGroup = GroupCall.assignedGroup;

				GroupCall.newDefaultGroup = GroupCall.previousGroup;
				joinGroup(false);
			}
		}
	}

	public String getLocalIp() {
		return localIp;
	}

	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	public boolean getLocalMode() {
		return localMode;
	}

}
