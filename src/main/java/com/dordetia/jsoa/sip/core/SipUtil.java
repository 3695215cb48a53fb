/*
 * Static SIP helpers for a softphone built on the JAIN-SIP stack: they build and send requests and
 * responses (200 OK with SDP, 180, 486, ACK, re-INVITE, UPDATE, INFO) and create SDP offers by
 * binding Android AudioStream sockets. They also move calls held in SipSessionController's shared
 * call list into their established states and start their media. Further helpers parse
 * organisation trees and group presence updates into static maps and lists that the lookup methods
 * read. Most methods are synchronized on the class, so request building, SDP allocation and
 * presence parsing run one at a time; the factories, the CSeq counter and the presence-tracking
 * fields are class-wide state.
 */
package com.dordetia.jsoa.sip.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.rtp.AudioCodec;
import android.net.rtp.AudioStream;
import android.os.Message;

import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import gov.nist.javax.sip.SipProviderImpl;
import gov.nist.javax.sip.address.AddressFactoryEx;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryExt;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.header.Supported;
import gov.nist.javax.sip.header.extensions.MinSE;
import gov.nist.javax.sip.header.extensions.SessionExpiresHeader;
import gov.nist.javax.sip.message.MessageFactoryExt;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import gov.nist.javax.sip.stack.SIPDialog;
import com.dordetia.jsoa.sip.event.GroupChangedEvent;
import com.dordetia.jsoa.sip.event.MediaChangeEvent;
import com.dordetia.jsoa.sip.event.PlayerVideoEvent;
import com.dordetia.jsoa.sip.media.SessionDescription;
import com.dordetia.jsoa.sip.media.SessionDescription.MediaDescription;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.DscpUtils;
import com.dordetia.utils.PhoneAudioManager;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.InvalidArgumentException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.TransactionAlreadyExistsException;
import javax.sip.TransactionState;
import javax.sip.TransactionUnavailableException;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.SubjectHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uninstantiable helper holder; every member is static, and most public methods lock on
 * SipUtil.class.
 */
public final class SipUtil {

	/**
	 * Channel tags compared against CallInfoBean.getChannel() to tell audio calls from video calls
	 * in the shared call list.
	 */
	public static final String AUDIO_CALL = "audioCall";
	public static final String VIDEO_CALL = "videoCall";
	/**
	 * Passed to ClientTransaction.setRetransmitTimer by every client transaction created here, so
	 * it sets the base retransmission interval in milliseconds.
	 */
	public static final int RETRANSMIT_TIMER = 100;
    /**
     * Created once in the static block below and shared by all methods; the JAIN-SIP
     * implementation classes are constructed directly rather than through a SipFactory.
     */
    public static final MessageFactoryExt MESSAGE_FACTORY;
    public static final HeaderFactoryExt HEADER_FACTORY;
    public static final AddressFactoryEx ADDRESS_FACTORY;
	private static final String TAG = "SipUtil";
    /**
     * Shared Jackson mapper used only by parseJson to turn a presence body into a generic Map.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
	
    static {
        MESSAGE_FACTORY = new MessageFactoryImpl();
        HEADER_FACTORY = new HeaderFactoryImpl();
        ADDRESS_FACTORY = new AddressFactoryImpl();
    }
	
	/** 返回一个length长度的随机数串 **/
	public static synchronized String getRandomString(int length) {
		// Draws each character uniformly from this 62-character alphabet, so getRandomString(8),
		// as used for From tags, yields 8 characters such as "a9Xq03Lm".
		String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuffer buf = new StringBuffer(str);
		StringBuffer result = new StringBuffer();

		// A new Random per call; the method-level lock only serialises callers and does not share
		// a generator.
		Random rand = new Random();
		int range = buf.length();
		for (int i = 0; i < length; i++) {
			result.append(buf.charAt(rand.nextInt(range)));
		}
		return result.toString();
	}

	/**
	 * Class-wide CSeq counter shared by every request built in getRequest; it is only changed
	 * under the class lock in getSeq.
	 */
	protected static long seq = 1;

	/**
	 * 查找一个空闲的SIP请求序号，每个端点的序号都是唯一的。
	 * 
	 * @return 请求序号值
	 */
	public static synchronized long getSeq() {
		// The counter wraps after 99999999. With seq at 99999999 the call returns 99999999 and
		// leaves 100000000, so the next call resets to 1 and returns 1; values therefore cycle
		// from 1 to 99999999.
		if (seq > 99999999) {
			seq = 1;
		}
		return seq++;
	}

	/**
	 * 检查本端IP地址
	 */
	public static synchronized String determineLocalIp(
			String serverIp, int serverPort) {
		String localIp = null;
		DatagramSocket socket = null;
		try {
			// Connecting a UDP socket sends no packet; it only makes the OS choose the route and
			// local interface that would reach the server, which is then read back as the local
			// address.
			socket =  new DatagramSocket();
			socket.connect(InetAddress.getByName(serverIp), serverPort);
			localIp = socket.getLocalAddress().getHostAddress();
			// The wildcard IPv6 address means no interface was chosen, so it is reported as null,
			// the same result a failed lookup produces.
			if ("::".equals(localIp)) localIp = null;
		} catch (Exception e) {
			DordetiaLog.e(TAG, "determineLocalIp()", e);
		} finally {
			if (socket != null) socket.close();
		}
		return localIp;
	}

	/**
	 * 分配一个可用的本地端口
	 * 
	 * @return 端口号
	 */
	public static synchronized int allocateLocalPort() {
		DatagramSocket socket = null;
		try {
			// Port 0 lets the OS pick a free ephemeral port; the socket is closed before
			// returning, so the port is only known to be free at the moment of the call.
			socket = new DatagramSocket(0);
			int localPort = socket.getLocalPort();
			// A socket error surfaces as an unchecked RuntimeException rather than a sentinel
			// port.
			socket.close();
			return localPort;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 根据号码通道查找会话信息实体集合
	 * 
	 * @param callList
	 *            会话信息实体集合
	 * @param channel
	 *            号码通道
	 * @return 会话信息实体集合
	 */
	//通话动态链表
	public static List<CallInfoBean> getCallInfoBeanListByChannel(
			List<CallInfoBean> callList, String channel) {
		// Returns a new Vector, so callers can iterate it while the source list changes; an empty
		// result means no call uses that channel.
		List<CallInfoBean> list = new Vector<CallInfoBean>();
		//通话数据一个个处理
		for (int i = 0; i < callList.size(); i++) {
			CallInfoBean callInfoBean = callList.get(i);
			// A null channel or a null entry is logged and skipped instead of throwing, so a null
			// channel always gives an empty list.
			if (null==channel||null==callInfoBean) {
				DordetiaLog.v(TAG, "channel ==null || callInfoBean == null  此处需检测");
			} else if (channel.equals(callInfoBean.getChannel())) {
				//频道相同则加入结果集合
				list.add(callInfoBean);
			}
		}
		return list;
	}

	/**
	 * 根据号码通道获得最新会话信息实体
	 * 
	 * @param list
	 *            会话信息实体集合
	 * @param channel
	 *            号码通道
	 * @return <code>CallInfoBean</code>
	 */
	//查找其中一个CallInfoBean
	public static CallInfoBean getCallInfoBeanOneByChannel(
			List<CallInfoBean> list, String channel) {
		// Returns the matching entry with the greatest createTime, or null when none match; on
		// equal times the earlier entry in the list is kept because the comparison is strict. The
		// channel must not be null.
		CallInfoBean latestBean = null;
		boolean isFirst = true;
		for (int i = 0; i < list.size(); i++) {
			CallInfoBean callInfoBean = list.get(i);
			// Only entries on the requested channel take part; the first match seeds the candidate
			// and later matches compete with it.
			if (channel.equals(callInfoBean.getChannel())) {
				if (isFirst) {
					latestBean = callInfoBean;
					isFirst = false;
				} else {
					// Example: matches created at 100, 300 and 200 give the entry created at 300.
					if (callInfoBean.getCreateTime() > latestBean
							.getCreateTime()) {
						latestBean = callInfoBean;
					}
				}
			}
		}
		return latestBean;
	}

	/**
	 * 根据号码通道获得最新会话信息实体
	 * 
	 * @param list
	 *            会话信息实体集合
	 * @param channel
	 *            号码通道
	 * @return <code>CallInfoBean</code>
	 */
	public static CallInfoBean getCallInfoBeanOneByAnswer(
			List<CallInfoBean> list, String channel) {
		// Picks the audio call that sendInviteOK answers. The first matching entry is taken
		// whether or not it is answered; a later one replaces it only when it is both newer and
		// unanswered.
		CallInfoBean latestBean = null;
		boolean isFirst = true;
		for (int i = 0; i < list.size(); i++) {
			CallInfoBean callInfoBean = list.get(i);
			if (channel.equals(callInfoBean.getChannel())) {
				if (isFirst) {
					latestBean = callInfoBean;
					isFirst = false;
				} else {
					// Example: entries (time 100, answered) then (time 200, unanswered) give the
					// second; (100, unanswered) then (200, answered) keep the first. Callers must
					// still check isAnswered() on the result.
					if (callInfoBean.getCreateTime() > latestBean
							.getCreateTime() && !callInfoBean.isAnswered()) {
						latestBean = callInfoBean;
					}
				}
			}
		}
		return latestBean;
	}

	/**
	 * 根据键值查找会话信息实体
	 * 
	 * @param callList
	 *            会话信息实体集合
	 * @param key
	 *            键值
	 * @return <code>CallInfoBean</code>
	 */
	public static CallInfoBean getCallInfoBeanByKey(List<CallInfoBean> callList, String key) {
		// Linear search for the first entry whose key equals the given Call-ID; the key must not
		// be null, and null is returned when nothing matches.
		CallInfoBean callInfoBean = null;
		for (int i = 0; i < callList.size(); i++) {
			callInfoBean = callList.get(i);
			String tempKey = callInfoBean.getKey();
			if (key.equals(tempKey)) {
				return callInfoBean;
			}
		}
		return null;
	}
	
	/** 获取键值 **/
	public static String getKey(Request request) {
		// The Call-ID value is the key that ties a SIP message to its CallInfoBean, as used by
		// establishCall and getCallInfoBeanByKey.
		return ((CallIdHeader)request.getHeader(CallIdHeader.NAME)).getCallId();
	}
	
	/** 获取键值  **/
	public static String getKey(Response response) {
		return ((CallIdHeader)response.getHeader(CallIdHeader.NAME)).getCallId();
	}
	
	/** Dscp是否开启 **/
	public static boolean dscpEnabled(Context context) {
		// All preference helpers read the same private file "com.dordetia.jsoa_preferences"; DSCP
		// marking defaults to off when the key is absent.
		SharedPreferences sp = context.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		return sp.getBoolean("qos_dscp", false);
	}

	//丢包机制是否设置
	public static boolean videoDiscardmodeEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.dordetia.jsoa_preferences",Context.MODE_PRIVATE);
		// Unlike qos_dscp, this flag defaults to on when the key was never saved.
		return sp.getBoolean("discardmode", true);
	}

	/**
	 * Returns the stored string for key, or defaultValue when the key is absent.
	 */
	public static synchronized String getSharedPreferences(Context ctx,
			String key, String defaultValue) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}


	//保存
	public static synchronized void saveSharedPreference(Context ctx,
			String key, String value) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit() writes synchronously on the calling thread; its boolean result is ignored, so a
		// failed write goes unreported.
		editor.commit();
	}

	/**
	 * 发送SIP请求(发送消息，例如：登录，拨打，接听)
	 * 
	 * @param provider
	 *            监听接口的范围
	 * @param request
	 *            请求消息
	 * @param timer
	 *            发送间隔
	 * @throws SipException
	 */
	public static synchronized void sendRequest(SipProvider provider,
			Request request, int timer) throws SipException {
		// The transaction is created and sent in one step; callers that need the transaction
		// object use getClientTransaction instead.
		ClientTransaction trans = getClientTransaction(provider, request, timer);
		trans.sendRequest();
	}

	/**
	 * 创建一个请求事务(请求数据包发送)。
	 * 
	 * @param provider
	 *            监听接口的范围
	 * @param request
	 *            请求消息
	 * @param timer
	 *            发送间隔
	 * @return
	 * @throws TransactionUnavailableException
	 */
	public static synchronized ClientTransaction getClientTransaction(
			SipProvider provider, Request request, int timer)
			throws TransactionUnavailableException {
		// The provider creates the transaction and the retransmit timer is applied before sending,
		// so it governs the first transmission too.
		ClientTransaction trans = provider.getNewClientTransaction(request);
		
		trans.setRetransmitTimer(timer);
		return trans;
	}

	/** 创建一个响应事务 **/
	public static synchronized ServerTransaction getOrCreateServerTransaction(
			RequestEvent event) throws TransactionUnavailableException, TransactionAlreadyExistsException {
	    // The stack may already have attached a server transaction to the event; a new one is
	    // created only when it has not, which avoids TransactionAlreadyExistsException for the
	    // common case.
	    ServerTransaction trans = event.getServerTransaction();
		if (null == trans)
			trans = ((SipProvider) event.getSource())
					.getNewServerTransaction(event.getRequest());
		return trans;
	}
	
	/**
	 * 发送OK应答(响应数据包发送)。
	 * 
	 * @param event
	 *            请求事件
	 * @param statusCode
	 *            应答码
	 * @return 是否发送成功
	 */
	@SuppressWarnings("unchecked")
	public static synchronized boolean sendResponse(RequestEvent event, int statusCode) {		
		boolean result = false;
		try {
			Response response = MESSAGE_FACTORY
					.createResponse(statusCode, event.getRequest());
			
			// Each Supported option tag in the request is echoed in the response, so extensions
			// such as timer are acknowledged back to the sender.
			ListIterator itrSupported = event.getRequest().getHeaders(Supported.NAME);
			while (itrSupported != null && itrSupported.hasNext()) {
				Supported supported = (Supported) itrSupported.next();
				response.addHeader(HEADER_FACTORY.createSupportedHeader(supported.getOptionTag()));
			}

			// Returns true only once the response has been handed to the transaction; any failure
			// in building or sending is logged and yields false.
			getOrCreateServerTransaction(event).sendResponse(response);
			DordetiaLog.d(TAG, "Reply " + statusCode + " for "
					+ event.getRequest().getMethod());

			result = true;
		} catch (Exception e) {
			DordetiaLog.e(TAG, "Failed to send response.", e);
		}
		return result;
	}

	/**
	 * 发送Invite的OK应答（200 OK）
	 * 
	 * @param sessionController
	 *            SIP会话实体
	 * @return 发送是否成功
	 */
	@SuppressWarnings("unchecked")
	public static synchronized boolean sendInviteOK(SipSession sessionController) {
		boolean result = false;
		try {
			// Before answering, any already answered audio call whose tertiary media stream is
			// running has start() called on that stream again.
			List<CallInfoBean> callInfoBeanList1 = SipUtil.getCallInfoBeanListByChannel(SipSessionController.getInstance().getCallInfoList(), AUDIO_CALL);
			for (int i = 0; i < callInfoBeanList1.size(); i++) {
				CallInfoBean callInfoBean = callInfoBeanList1.get(i);
				if(callInfoBean.isAnswered()&&SipSessionController.getInstance().getTertiaryMediaStream().isRunning()){
					SipSessionController.getInstance().getTertiaryMediaStream().start();
				}
			}
			// The call to answer is the newest unanswered audio call; if none qualifies, or the
			// chosen one is already answered, nothing is sent and false is returned.
			CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByAnswer(SipSessionController.getInstance().getCallInfoList(), AUDIO_CALL);
			if (callInfoBean == null || callInfoBean.isAnswered())
				return false;

			RequestEvent event = callInfoBean.getRequestEvent();
			Response response = MESSAGE_FACTORY
					.createResponse(200, event.getRequest());

			SipURI localUri;
			// In local mode the Contact is a bare IP:port URI with no user part, built from the
			// local IP and the listening port; otherwise the registered profile URI is used.
			if (sessionController.getLocalMode()) {
				localUri = ADDRESS_FACTORY.createSipURI(null,
						sessionController.getLocalIp() + ":"
								+ sessionController.getListeningPoint().getPort());
			} else {
				localUri = sessionController.getProfile().getUri();
			}

			Address localAddr = ADDRESS_FACTORY.createAddress(localUri);
			// A Session-Expires interval in the INVITE is copied unchanged into the 200 OK.
			SessionExpiresHeader sessionExpires = (SessionExpiresHeader) event.getRequest().getHeader(SessionExpiresHeader.NAME);
			if(sessionExpires != null){
				response.addHeader(HEADER_FACTORY.createSessionExpiresHeader(sessionExpires.getExpires()));
			}
			
			ListIterator itrSupported = event.getRequest().getHeaders(Supported.NAME);
			while (itrSupported != null && itrSupported.hasNext()) {
				Supported supported = (Supported) itrSupported.next();
				response.addHeader(HEADER_FACTORY.createSupportedHeader(supported.getOptionTag()));
			}
			
			response.addHeader(HEADER_FACTORY.createContactHeader(localAddr));

			// createVoidSDP binds a new audio socket and stores it on the bean; if it fails it
			// returns null, toSdpString then throws, and the catch makes this method return false.
			SessionDescription localSdp = SipUtil.createVoidSDP(sessionController,
					callInfoBean);
			response.setContent(localSdp.toSdpString(), HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
			// The response goes through the server transaction saved on the bean when the INVITE
			// arrived, not through getOrCreateServerTransaction.
			callInfoBean.getServerTransaction().sendResponse(response);
			
			result = true;
		} catch (Exception e) {
			DordetiaLog.e(TAG, "Failed sendInviteOK", e);
		}
		return result;
	}

	/**
	 * 发送Invite的OK应答（200 OK）
	 * 
	 * @param sessionController
	 *            SIP会话实体
	 * @return 发送是否成功
	 */
	public static synchronized boolean sendInviteVideoOK(SipSession sessionController) {
		boolean result = false;
		try {
			// Answers the newest video call on the list; unlike the audio path, whether it was
			// already answered is not checked.
			CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(
					SipSessionController.getInstance().getCallInfoList(), VIDEO_CALL);
			if (callInfoBean == null)
				return false;

			RequestEvent event = callInfoBean.getRequestEvent();
			Response response = MESSAGE_FACTORY
					.createResponse(200, event.getRequest());

			// The Contact always uses the profile URI here; there is no local-mode branch as in
			// sendInviteOK.
			Address localAddr = ADDRESS_FACTORY.createAddress(sessionController.getProfile().getUri());
			response.addHeader(HEADER_FACTORY.createContactHeader(localAddr));
			SessionExpiresHeader sessionExpires = (SessionExpiresHeader) event.getRequest().getHeader(SessionExpiresHeader.NAME);
			if (sessionExpires != null){
				response.addHeader(HEADER_FACTORY.createSessionExpiresHeader(sessionExpires.getExpires()));
			}
			
			ListIterator itrSupported = event.getRequest().getHeaders(Supported.NAME);
			while (itrSupported != null && itrSupported.hasNext()) {
				Supported supported = (Supported) itrSupported.next();
				response.addHeader(HEADER_FACTORY.createSupportedHeader(supported.getOptionTag()));
			}

			// createVoidSDPVideo finds the same newest video call by itself and offers video plus
			// audio media lines.
			SessionDescription localSdp = createVoidSDPVideo(sessionController);
			response.setContent(localSdp.toSdpString(), HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
			
			// Sent on the server transaction stored with the call; any exception is logged and
			// reported as false.
			callInfoBean.getServerTransaction().sendResponse(response);
			result = true;
		} catch (Exception e) {
			DordetiaLog.e(TAG, "Failed sendInviteVideoOK", e);
		}
		return result;
	}

	/*
	 * 发送Invite的Busy here应答（486 Busy here），不带Retry-After
	 */
	public static synchronized void sendInviteBusyHere(RequestEvent requestEvent) {
		sendInviteBusyHere(requestEvent, false);
	}

	/**
	 * 发送Invite的Busy here应答（486 Busy here）
	 * 
	 * @param requestEvent
	 *            请求事件
	 */
	public static synchronized void sendInviteBusyHere(RequestEvent requestEvent,
			boolean retryAfter) {
		try {
			Request request = requestEvent.getRequest();
			// A 486 is built from the incoming request, so it carries the request's Call-ID, CSeq,
			// From, To and Via as the factory copies them.
			Response response = MESSAGE_FACTORY
					.createResponse(486, request);
			// With retryAfter set, a Retry-After header with the value 686 is added; the
			// two-argument overload without the flag never adds it.
			if (retryAfter) {
				response.addHeader(HEADER_FACTORY
						.createRetryAfterHeader(686));
			}

			// Any failure, including one while creating the transaction, is swallowed silently, so
			// callers get no signal that the 486 was not sent.
			ServerTransaction serverTransactionId = getOrCreateServerTransaction(requestEvent);
			// The response is sent only while the transaction is not COMPLETED.
			if (serverTransactionId.getState() != TransactionState.COMPLETED) {
			  serverTransactionId.sendResponse(response);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 发送Invite的振铃应答（180 Ringing）
	 * 
	 * @param requestEvent
	 *            请求事件
	 * @return 生成的事务对象 ID
	 */
	public static synchronized ServerTransaction sendRinging(RequestEvent requestEvent) {
		// Returns the transaction used to send 180 Ringing so the caller can later answer on it,
		// or null when any step throws.
		ServerTransaction serverTransactionId = null;
		try {
			Request request = requestEvent.getRequest();
			serverTransactionId = getOrCreateServerTransaction(requestEvent);

			Response response = MESSAGE_FACTORY
					.createResponse(180, request);
			ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
			// (long) 2 << 31 equals 4294967296, so the To tag is a random decimal between 0 and
			// 4294967295; it identifies this side of the early dialog.
			toHeader.setTag(String.valueOf((long) (Math.random() * ((long) 2 << 31))));
			response.addHeader(toHeader);
			serverTransactionId.sendResponse(response);
		} catch (Exception ex) {
			serverTransactionId = null;
		}
		return serverTransactionId;
	}

	/**
	 * 发送Ack的应答，当Client端收到200Ok后(Invite)，会发送Ack告诉服务端Ok已收到。
	 * 
	 * @param responseEvent
	 *            应答事件
	 * @return 发送是否成功
	 */
	public static synchronized boolean sendAck(ResponseEvent responseEvent) {
		boolean result = false;
		try {

			Response response = responseEvent.getResponse();
			CSeqHeader cseqHeader = (CSeqHeader) response
					.getHeader(CSeqHeader.NAME);
			// The ACK reuses the CSeq number of the 2xx being acknowledged, which is what
			// Dialog.createAck expects.
			long sequenceNumber = cseqHeader.getSeqNumber();
			
			Dialog dialog = responseEvent.getDialog();
			
			Request ack = dialog
					.createAck(sequenceNumber);
			
			String to_tmp = response.getHeader("to").toString();
			// When the To header holds no "@", the Request-URI is rewritten to the text between
			// "sip:" and ">". For example, To: <sip:host:5060>;tag=1 gives the URI sip:host:5060.
			// A To header without "sip:" or ">" makes substring throw, which the catch turns into
			// false.
			if(!to_tmp.contains("@")){
				String toString = to_tmp.substring(to_tmp.indexOf("sip:")+4, to_tmp.indexOf(">"));
				ack.setRequestURI(ADDRESS_FACTORY.createSipURI(null, toString));
			}
			
			DordetiaLog.e(TAG, "send ack:"+ack);
			// The ACK is sent through the dialog, as the JAIN-SIP API requires for ACKs of 2xx
			// responses; true is returned only if this call completes.
			dialog.sendAck(ack);

			result = true;
		} catch (Exception ex) {
			DordetiaLog.e(TAG,
					"Failed to create an incoming OPTIONS request", ex);
		}
		return result;
	}

	/** 获取请求事务 **/
	public static ClientTransaction getClientTransaction(
			SipSession sessionController, SIPDialog dialog, String localSdpString)
			throws InvalidArgumentException, SipException, ParseException {
		
		// The dialog supplies Call-ID, tags, route set and the next CSeq; the local SDP string
		// becomes the re-INVITE body.
		Request reinvite = dialog.createRequest(Request.INVITE);
		// Invite的SDP为消息体
		reinvite.setContent(localSdpString, HEADER_FACTORY.createContentTypeHeader("application", "sdp"));

		// 请求端口号
		ViaHeader viaHeader = (ViaHeader) reinvite.getHeader(ViaHeader.NAME);
		// setRPort asks the peer to send responses back to the source port the request came from.
		if (viaHeader != null) {
			viaHeader.setRPort();
		}
		
		// 发送方地址信息
		FromHeader from = (FromHeader) reinvite.getHeader(FromHeader.NAME);
		// The From address is replaced with user@listening-IP:port; the dialog's From tag is not
		// touched by setAddress on the existing header.
		if (from != null) {
			SipURI localSipUri = null;
			localSipUri = ADDRESS_FACTORY.createSipURI(
					sessionController.getProfile().getUserName(), sessionController
							.getListeningPoint().getIPAddress()
							+ ":"
							+ sessionController.getListeningPoint().getPort());
			Address fromAddress = ADDRESS_FACTORY.createAddress(localSipUri);
			from.setAddress(fromAddress);
		}
		
		// 添加主题信息
		reinvite.addHeader(HEADER_FACTORY.createSubjectHeader("Media change"));

		// 添加节点地址信息
		reinvite.addHeader((ContactHeader)getContactHeader(sessionController));

		// The Subject "Media change" added just above is what establishCall(ResponseEvent) checks
		// to recognise the answer to this re-INVITE as a media update rather than a new call.
		DordetiaLog.e(TAG, "send re-invite: " + reinvite);

		// Only a transaction is returned; the caller must send it, which sendReInvite does.
		return getClientTransaction(sessionController.getSipProvider(), reinvite, RETRANSMIT_TIMER);
	}

	/** 获取请求事务 **/
	public static ClientTransaction getUpdateClientTransaction(
			SipSession sessionController, SIPDialog dialog, String localSdpString)
			throws InvalidArgumentException, SipException, ParseException {
		// Builds an UPDATE within the existing dialog; when localSdpString is null the request
		// carries no body.
		Request update = dialog.createRequest(Request.UPDATE);
		// Only a non-null SDP string is attached, so sendReInvite's UPDATE path sends no SDP.
		if(localSdpString != null){
			// Invite的SDP为消息体
			update.setContent(localSdpString, HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
		}

		// 请求端口号
		ViaHeader viaHeader = (ViaHeader) update.getHeader(ViaHeader.NAME);
		// Same rport request as in the re-INVITE path.
		if (viaHeader != null) {
			viaHeader.setRPort();
		}
	
		// 设置支持动作
		ListIterator itrSupported = update.getHeaders(Supported.NAME);
		// When the dialog-created request already has Supported headers, a header is added for
		// each of their tags; otherwise the tags timer and replaces are declared.
		if(itrSupported != null && itrSupported.hasNext()){
			while (itrSupported.hasNext()) {
				Supported supported = (Supported) itrSupported.next();
				update.addHeader(HEADER_FACTORY.createSupportedHeader(supported.getOptionTag()));
			}
		}else{
			update.addHeader(HEADER_FACTORY.createSupportedHeader("timer"));
			update.addHeader(HEADER_FACTORY.createSupportedHeader("replaces"));
		}
	
		// 设置协商的session_expires
		SessionExpiresHeader SessionExpires = (SessionExpiresHeader) update.getHeader(SessionExpiresHeader.NAME);
		// Session-Expires reuses an interval already on the request, otherwise 90 is offered.
		if(SessionExpires != null){
			update.addHeader(HEADER_FACTORY.createSessionExpiresHeader(SessionExpires.getExpires()));
		}else{
			update.addHeader(HEADER_FACTORY.createSessionExpiresHeader(90));
		}
	
		// 设置协商的最小min_session_expires值
		MinSE minSE = (MinSE) update.getHeader(MinSE.NAME);
		// Min-SE is handled the same way, with 90 as its default.
		if(minSE != null){
			update.addHeader(HEADER_FACTORY.createHeader(minSE.getName(), minSE.getExpires()+""));
		}else{
			update.addHeader(HEADER_FACTORY.createHeader(MinSE.NAME, 90+""));
		}
	
		// 添加主题信息
		update.addHeader(HEADER_FACTORY.createSubjectHeader("Media update"));
		
		// 添加节点地址信息
		update.addHeader((ContactHeader)getContactHeader(sessionController));
	
		DordetiaLog.e(TAG, "send update: " + update);
	
		return getClientTransaction(sessionController.getSipProvider(), update, RETRANSMIT_TIMER);
	}

	/** 向当前通话发送re-INVITE或UPDATE请求 **/
	public static void sendReInvite(SipSession sessionController, String type) {
		// Every call in the shared list gets a refresh; one call failing is logged and does not
		// stop the others.
		List<CallInfoBean> callList = SipSessionController.getInstance().getCallInfoList();
		DordetiaLog.d(TAG, "sendReInvite, callList:" + callList.size());
		if (callList.size() > 0) {
			for (int i = 0; i < callList.size(); i++) {
				CallInfoBean callInfoBean = callList.get(i);

				try {
					SIPDialog dialog = null;
					ClientTransaction clientTransaction = null;
					ResponseEvent responseEvent = null;

					// Outbound-established states take the dialog from the stored ResponseEvent;
					// incoming-established states take it from the server transaction; any other
					// state is skipped.
					if (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL
							|| callInfoBean.getCallState() == State.OUT_PLAYER_VIDEO) {
						responseEvent = callInfoBean.getClientTransaction();
						dialog = (SIPDialog) responseEvent.getDialog();
					} else if (callInfoBean.getCallState() == State.IN_INCOMING_CALL
							|| callInfoBean.getCallState() == State.IN_PLAYER_VIDEO) {
						dialog = (SIPDialog) callInfoBean.getServerTransaction().getDialog();
					} else {
						continue;
					}
					// When the chosen source has no dialog, the dialog stored on the bean is
					// tried, and the call is skipped if that is null too.
					if(dialog == null){
						dialog = (SIPDialog) callInfoBean.getDialog();
						if(dialog == null){
							continue;
						}
					}
					
					// The call's Call-ID is recorded in the session map as "CALL" or "VIDEO_CALL";
					// calls on any other channel are skipped.
					if(SipUtil.AUDIO_CALL.equals(callInfoBean.getChannel())){
						SipSessionController.getInstance().getSessionMap().put((dialog).getCallId().getCallId(), "CALL");
					}else if(SipUtil.VIDEO_CALL.equals(callInfoBean.getChannel())){
						SipSessionController.getInstance().getSessionMap().put((dialog).getCallId().getCallId(), "VIDEO_CALL");
					}else{
						continue;
					}
	
					// The dialog is bound to the provider of the current session before the new
					// transaction is sent through it.
					dialog.setSipProvider((SipProviderImpl)sessionController.getSipProvider());
					
					// "reinvite" sends the call's stored local SDP, "update" sends an UPDATE
					// without a body, and any other type creates no transaction, so nothing is
					// sent.
					if("reinvite".equals(type)){
						clientTransaction = getClientTransaction(
								sessionController, dialog, callInfoBean
										.getLocalSdp().toSdpString());
					}else if("update".equals(type)){
						clientTransaction = getUpdateClientTransaction(
								sessionController, dialog, null);
					}
					
					// Incoming calls, where responseEvent stayed null, send through the dialog;
					// outbound calls send on the transaction directly.
					if (clientTransaction != null) {
						if(responseEvent == null){
							dialog.sendRequest(clientTransaction, false);
						}else{
							clientTransaction.sendRequest();
						}
					}
				} catch (Exception e) {
					DordetiaLog.e(TAG, e.toString(), e);
				}
			}
		}
	}

	/**
	 * 创建用来发送的Invite消息体数据(SDP数据)。
	 * 
	 * @param sipSession
	 *            SIP会话实体
	 * @param callInfoBean
	 *            会话请求实体
	 * @return SessionDescription
	 */
	public static synchronized SessionDescription createVoidSDP(SipSession sipSession,
			CallInfoBean callInfoBean) {
		// A null bean returns null without binding any socket.
		SessionDescription sdp = null;
		if (callInfoBean == null) {
			return sdp;
		}
		
		try {
			// 随机获取一个UDP端口
			AudioStream audioStream = new AudioStream(InetAddress.getByName(sipSession
					.getListeningPoint().getIPAddress()));
			// The AudioStream is bound to the SIP listening IP, and the OS chooses its port; that
			// port becomes the audio m-line port.
			int localPort = audioStream.getLocalPort();

			// When the qos_dscp preference is on, the RTP socket is marked with DSCP 46.
			if (dscpEnabled(SipSessionController.getInstance().getContext())) {
				DscpUtils.setSocketDscp(audioStream, 46);
			}

			// The session id comes from the current time in milliseconds, and the connection
			// address is the one the stream actually bound to.
			SessionDescription localSdp = new SessionDescription(System.currentTimeMillis(), audioStream
					.getLocalAddress().getHostAddress());

			MediaDescription audio = localSdp.addMediaDescription("audio",
					localPort, 1, "RTP/AVP");

			// encoding_config lists the wanted codecs as text; when it was never saved, the GSM
			// rtpmap is the default.
			String codecs = SipUtil.getSharedPreferences(SipSessionController.getInstance()
					.getContext(), "encoding_config",
					AudioCodec.GSM.rtpmap);
			// An explicitly saved empty string also selects GSM only.
			if ("".equals(codecs)) {
				audio.addCodec(AudioCodec.GSM.type, AudioCodec.GSM.rtpmap,
						AudioCodec.GSM.fmtp);
			} else {
				// Codecs are taken in AudioCodec.getCodecs() order, not preference order; each
				// codec whose rtpmap appears anywhere in the setting is added. For example, a
				// setting "GSM/8000 PCMU/8000" adds PCMU and GSM in the order the platform lists
				// them.
				AudioCodec[] codecList = AudioCodec.getCodecs();
				for (AudioCodec codec : codecList) {
					if (codecs.indexOf(codec.rtpmap) > -1) {
						audio.addCodec(codec.type, codec.rtpmap, codec.fmtp);
					}
				}
			}

			// Every audio offer also advertises telephone-event/8000 as payload 127 with events
			// 0-15.
			audio.addCodec(127, "telephone-event/8000", "0-15");

			// The SDP and the bound stream are stored on the bean, so the media stream later set
			// up by establishCall uses this exact socket.
			callInfoBean.setSession(localSdp);
			callInfoBean.setAudioStream(audioStream);
			sdp = localSdp;
		} catch (Exception e) {
			// On failure the call is ended according to its state: INCOMING fires
			// INCOMING_HANG_UP, OUTBOUND waits one second and then fires OUTBOUND_HANG_UP, and any
			// other state becomes GROUP_HANG_UP without firing an event.
			try {
				if (callInfoBean.getCallState() == State.INCOMING) {
					callInfoBean.setCallState(State.INCOMING_HANG_UP);
					SipSessionController.getInstance().fireCallState(
							State.INCOMING_HANG_UP, AUDIO_CALL,
							callInfoBean.getForeignNum());
				} else if (callInfoBean.getCallState() == State.OUTBOUND) {
					Thread.sleep(1000);
					callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
					SipSessionController.getInstance().fireCallState(
							State.OUTBOUND_HANG_UP, AUDIO_CALL,
							callInfoBean.getForeignNum());
				} else {
					callInfoBean.setCallState(State.GROUP_HANG_UP);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return sdp;
	}

	/**
	 * Builds the video offer for the newest video call, or returns null when there is none.
	 */
	public static synchronized SessionDescription createVoidSDPVideo(
			SipSession localController) {
		SessionDescription sdp = null;
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanOneByChannel(
				SipSessionController.getInstance().getCallInfoList(), VIDEO_CALL);
		if (callInfoBean == null) {
			return sdp;
		}
		try {
			// 随机获取一个UDP端口
			AudioStream audioStream = new AudioStream(InetAddress.getByName(localController
					.getListeningPoint().getIPAddress()));
			// A temporary AudioStream is used only to obtain a free port for video; it is released
			// at once, so the port is not held until the video player opens it.
			int localPort = audioStream.getLocalPort();
			audioStream.release();
			DordetiaLog.v(TAG, "video allocateLocalPort:" + localPort);

			// The origin address is the listening IP itself, not the stream's resolved address as
			// in the audio-only offer.
			SessionDescription localSdp = new SessionDescription(System.currentTimeMillis(),
					localController.getListeningPoint().getIPAddress());

			MediaDescription videoDes = localSdp.addMediaDescription("video",
					localPort, 1, "RTP/AVP");
			// Video is offered only as H264 at 90000 Hz under payload 114, with no fmtp.
			videoDes.addCodec(114, "H264/90000", null);

			// A second, real audio stream is bound and its audio m-line is appended after the
			// video one.
			addAudioSDP(localController, callInfoBean, localSdp);

			callInfoBean.setSession(localSdp);
			callInfoBean.setVideoPort(localPort);
			// "video_audio" is the media type establishCall checks before it also starts audio for
			// a video call.
			callInfoBean.setMediaType("video_audio");
			sdp = localSdp;
		} catch (Exception e) {
			// Any failure ends the call as OUTBOUND_VIDEO_HANG_UP and fires that state on the
			// video channel; null is returned.
			callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
			SipSessionController.getInstance().fireCallState(
					State.OUTBOUND_VIDEO_HANG_UP, VIDEO_CALL,
					callInfoBean.getForeignNum());
			e.printStackTrace();
		}
		return sdp;
	}

	/**
	 * Adds an audio m-line using the same codec selection as createVoidSDP and keeps the stream on
	 * the bean.
	 */
	private static synchronized void addAudioSDP(SipSession localController,
			CallInfoBean callInfoBean, SessionDescription sdp) {
		try {
			// 随机获取一个UDP端口
			AudioStream audioStream = new AudioStream(InetAddress.getByName(localController
					.getListeningPoint().getIPAddress()));
			if (dscpEnabled(SipSessionController.getInstance().getContext())) {
				DscpUtils.setSocketDscp(audioStream, 46);
			}

			// The audio line uses the stream's own port, which stays bound, unlike the released
			// video port.
			MediaDescription audio = sdp.addMediaDescription("audio",
					audioStream.getLocalPort(), 1, "RTP/AVP");
			String codecs = SipUtil.getSharedPreferences(SipSessionController.getInstance()
					.getContext(), "encoding_config",
					AudioCodec.GSM.rtpmap);
			// Any exception is swallowed, so a failure here leaves the video SDP without an audio
			// line and the caller is not told.
			if ("".equals(codecs)) {
				audio.addCodec(AudioCodec.GSM.type, AudioCodec.GSM.rtpmap,
						AudioCodec.GSM.fmtp);
			} else {
				AudioCodec[] codecList = AudioCodec.getCodecs();
				for (AudioCodec codec : codecList) {
					if (codecs.indexOf(codec.rtpmap) > -1) {
						audio.addCodec(codec.type, codec.rtpmap, codec.fmtp);
					}
				}
			}
			audio.addCodec(127, "telephone-event/8000", "0-15");
			callInfoBean.setAudioStream(audioStream);
		} catch (Exception e) {
		}
	}

	/**
	 * 将带有SDP数据的请求消息装换为SessionDescription对象。
	 * 
	 * @param message
	 *            有SDP消息体数据的消息实体
	 * @return SessionDescription对象
	 */
	@SuppressWarnings("deprecation")
	public static synchronized SessionDescription createSDP(javax.sip.message.Message message) {
		// The raw body bytes are decoded with the platform default charset before the SDP is
		// parsed.
		return new SessionDescription(new String(message.getRawContent()));
	}

	/** 根据请求事件建立通话 **/
	public static synchronized void establishCall(
			SipSession sipSession, RequestEvent event, boolean allocate) {
		
		// The bean is found by the request's Call-ID; an unknown call is ignored.
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(
				SipSessionController.getInstance().getCallInfoList(),
				getKey(event.getRequest()));
		
		if (callInfoBean != null) {
			callInfoBean.setEstablished(true);

			// mediaType must be set on a matched bean, since equals is called on it directly.
			String mediaKind = callInfoBean.getMediaType();

			if (mediaKind.equals("audio")) {
				// Group-call states, or a pending group apply, are normalised to IN_GROUP_CALL
				// without firing an event; every other audio call becomes IN_INCOMING_CALL and
				// that state is fired.
				if (callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL
						|| callInfoBean.getCallState() == State.OUT_WAIT_GROUP_CALL
						|| callInfoBean.getCallState() == State.IN_WAIT_GROUP_CALL
						|| callInfoBean.isGroupApplyPending()) {
					callInfoBean.setCallState(State.IN_GROUP_CALL);
				}else {

					// The state is set before the media starts, because the private establishCall
					// picks speaker routing from it.
					callInfoBean.setCallState(State.IN_INCOMING_CALL);

					SipSessionController.getInstance().fireCallState(
							State.IN_INCOMING_CALL, AUDIO_CALL,
							callInfoBean.getForeignNum());

				}
				establishCall(callInfoBean, allocate);

			} else {
				// Non-audio calls are treated as video: IN_PLAYER_VIDEO is fired before the player
				// event is posted.
				callInfoBean.setCallState(State.IN_PLAYER_VIDEO);
				SipSessionController.getInstance().fireCallState(
						State.IN_PLAYER_VIDEO, VIDEO_CALL,
						callInfoBean.getForeignNum());
				// A media type with "_", such as "video_audio", also starts the audio stream.
				if (callInfoBean.getMediaType().contains("_")) {
					establishCall(callInfoBean, allocate);
				}
				PlayerVideoEvent playerEvent = new PlayerVideoEvent(
						callInfoBean.getVideoPort(),
						callInfoBean.getSessionDescription(),
						callInfoBean.getLocalSdp(), callInfoBean
								.getForeignNum());
				// In local mode there is no server, so the peer's IP is cut from the From header
				// between "sip:" and the last colon. For example, From: <sip:host:5060>;tag=9
				// gives "host".
				if (sipSession.getLocalMode()) {
					String fromHeader = event.getRequest().getHeader("from").toString();
					String fromIP = fromHeader.substring(fromHeader.indexOf("sip:")+4, fromHeader.lastIndexOf(":"));
					playerEvent.setFromIP(fromIP);
				}
				// The player event goes to the controller's message handler with what = 0.
				SipSessionController.getInstance().sendToMsgHandler(
						Message.obtain(null, 0,
								playerEvent));
			}

		}
	}

	public static synchronized void establishCall(
			SipSession sipSession, ResponseEvent responseEvent,
			boolean allocate) {
		// Handles a success response to a request this side sent; the bean is found by the
		// response's Call-ID.
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(
				SipSessionController.getInstance().getCallInfoList(),
				getKey(responseEvent.getResponse()));

		if (callInfoBean != null) {
			callInfoBean.setEstablished(true);
			String action = null;
			// The Subject of the request that caused this response tells a media-change re-INVITE,
			// built by getClientTransaction, apart from the initial INVITE.
			SubjectHeader subjectHeader = (SubjectHeader) responseEvent.getClientTransaction().getRequest().getHeader(SubjectHeader.NAME);
			if(subjectHeader != null){
				try {
					action = subjectHeader.getSubject();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// A missing Subject leaves action null, so updateMedia is false.
			boolean updateMedia = ("Media change").equals(action);
			if ("audio".equals(callInfoBean.getMediaType())) {
				if(!updateMedia){					
					// Group calls keep their state; other audio calls become IN_OUTBOUND_CALL and
					// fire it. Audio media is started only for the initial answer, not for a media
					// change.
					if(callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL){

					}else{
						callInfoBean.setCallState(State.IN_OUTBOUND_CALL);
						SipSessionController mainService = SipSessionController.getInstance();
						mainService.fireCallState(State.IN_OUTBOUND_CALL,
								SipUtil.AUDIO_CALL, callInfoBean.getForeignNum());
					}
					
					establishCall(callInfoBean, allocate);
				}
			} else {
				// For video, a media change only posts a MediaChangeEvent; an initial answer fires
				// OUT_PLAYER_VIDEO and may start audio.
				if (updateMedia) {
					SipSessionController.getInstance().sendToMsgHandler(
							Message.obtain(null, 0,
									new MediaChangeEvent()));
				} else {
					// OUT_PLAYER_VIDEO is set and fired before the player event below.
					callInfoBean.setCallState(State.OUT_PLAYER_VIDEO);
					SipSessionController.getInstance().fireCallState(
							State.OUT_PLAYER_VIDEO, VIDEO_CALL,
							callInfoBean.getForeignNum());
					// Audio is started alongside video only for the exact media type
					// "video_audio".
					if ("video_audio".equals(callInfoBean.getMediaType())) {
						establishCall(callInfoBean, allocate);
					}
					}
				// The player is started for every initial answer; after a media change it is
				// started only when NETWORK_ERROR_CLOSE_VIDEO_NUMBER is non-empty. The field is
				// then cleared, so that restart happens at most once per setting.
				if (!updateMedia || !"".equals(JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER)) {
					DordetiaLog.d("SipUtil", "Media not change");
					SipSessionController.getInstance().sendToMsgHandler(
							Message.obtain(null, 0,
									new PlayerVideoEvent(
											callInfoBean.getVideoPort(),
											callInfoBean.getSessionDescription(),
											callInfoBean.getLocalSdp(),
											callInfoBean.getForeignNum())));
					// Clearing the global here means the next media change will not restart the
					// player unless the field is set again.
					JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER = "";
				}
			}
		}
	}

	/**
	 * Shared media start for audio: it prepares the call's media stream from the remote and local
	 * SDP and then chooses the audio route.
	 */
	private static synchronized void establishCall(CallInfoBean callInfoBean,
			boolean allocate) {
		String mediaKind = "";
		// A receive-only call marks the first media description of the local SDP recvonly before
		// the stream is prepared.
		if (callInfoBean.isRecvOnly()) {
			callInfoBean.getLocalSdp().getMediaDescriptions()[0].setAttribute(
					"recvonly", "");
		}

		// A stream already running for a call that is not receive-only has setRunning(true)
		// applied again, and the prepare below is skipped.
		if (callInfoBean.getMediaStream().isRunning()
				&& !callInfoBean.isRecvOnly()) {
			callInfoBean.getMediaStream().setRunning(true);
		}
		// Prepare runs when the stream is not yet running, or always for receive-only calls so the
		// recvonly SDP is applied.
		if (!callInfoBean.getMediaStream().isRunning()
				|| callInfoBean.isRecvOnly())
			callInfoBean.getMediaStream().prepare(
					callInfoBean.getForeignNum(),
					callInfoBean.getSessionDescription(),
					callInfoBean.getLocalSdp(), allocate);

		// While a phone call is active, media is started directly and no speaker routing is done
		// here.
		if (SipSessionController.isPhoneCallActive()) {
			callInfoBean.getMediaStream().startMedia();
		} else {
			// An already connected stream, or video-monitor mode, needs no routing change, so
			// nothing is done.
			if (callInfoBean.getMediaStream().isConnected()
					|| JsoaGlobalVar.isVideoMonitor) {

			}else{
			// Group calls also switch the stream to group mode; the other state pairs only pick
			// which speaker rule applies.
			if (callInfoBean.getCallState() == State.OUT_GROUP_CALL
					|| callInfoBean.getCallState() == State.IN_GROUP_CALL) {
				callInfoBean.getMediaStream().setGroupMode(true);
			mediaKind = "group";
			} else if (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL
					|| callInfoBean.getCallState() == State.IN_INCOMING_CALL) {
			mediaKind = "audio";
			} else if (callInfoBean.getCallState() == State.IN_PLAYER_VIDEO
					|| callInfoBean.getCallState() == State.OUT_PLAYER_VIDEO) {
			mediaKind = "video";
			}
			// With a headset flagged, the speaker is forced off regardless of preferences.
			if (JsoaGlobalVar.isHeadset) {
			callInfoBean.getMediaStream().setSpeakerOn(false);
			} else {
				// && binds tighter than ||, so this reads (audio and speakMode) or group or (video
				// and autoOpenMuteInVideoCall). A group call therefore always uses the speaker,
				// and an audio call uses it only when speakMode is on.
				boolean speakerOn = "audio".equals(mediaKind)
						&& CmaSipPhoneHelper
								.getInstance()
								.getSharedPreferences()
								.getBoolean(
										"speakMode", false)
						|| "group".equals(mediaKind)
						|| "video".equals(mediaKind)
						&& CmaSipPhoneHelper
								.getInstance()
								.getSharedPreferences()
								.getBoolean(
										"autoOpenMuteInVideoCall", false);
				// Routing is applied with a delay through the controller's main handler, not
				// inline.
				PhoneAudioManager.routeAudioWithDelay(SipSessionController
						.getInstance().getContext(),
						SipSessionController.getInstance()
								.getMainHandler(),
						callInfoBean.getMediaStream(), speakerOn);
			}
						}

					}

	}

	/**
	 * Builds a custom Ptt-Extension header whose whole value is pttType; the other two builders
	 * below do the same for Call-Type and Dordetia-Hdr.
	 */
	public static synchronized Header getPttHeader(String pttType) {
		SipHeader pttHeader = null;
		pttHeader = new SipHeader("Ptt-Extension");
		pttHeader.setHeaderValue(pttType);
		return pttHeader;
	}
	
	public static synchronized Header getCallTypeHeader(String callType) {
		SipHeader callTypeHeader = null;
		callTypeHeader = new SipHeader("Call-Type");
		callTypeHeader.setHeaderValue(callType);
		return callTypeHeader;
	}
	
	/**
	 * Same shape as getPttHeader but for Dordetia-Hdr; getMeetMeHeader below uses the same header
	 * name with a formatted value.
	 */
	public static synchronized Header getDordetiaHdrHeader(String dordetiaHdr) {
		SipHeader dordetiaHdrHeader = null;
		dordetiaHdrHeader = new SipHeader("Dordetia-Hdr");
		dordetiaHdrHeader.setHeaderValue(dordetiaHdr);
		return dordetiaHdrHeader;
	}
	
	/**
	 * 发送INFO消息
	 * 
	 * @param callInfoBean
	 *            会话实体
	 * @param sipProvider 
	 */
	public static synchronized void sendPttInfo(CallInfoBean callInfoBean,
			boolean fromServer, String type, SipProvider sipProvider) {
		// fromServer picks which side of the dialog is used: the server transaction saved for an
		// incoming call, or the ResponseEvent saved for an outbound one.
		try {
			Dialog dialog;
			Request info;
			// Either way the INFO is created by the dialog, so it carries the dialog's Call-ID,
			// tags and next CSeq.
			if (fromServer) {
				ServerTransaction tran = callInfoBean.getServerTransaction();
				dialog = tran.getDialog();
				info = dialog.createRequest(Request.INFO);
			} else {
				ResponseEvent responseEvent = callInfoBean.getClientTransaction();
				dialog = responseEvent.getDialog();
				
				info = dialog.createRequest(Request.INFO);
			}
			// Any Ptt-Extension already on the request is removed first, so the INFO carries
			// exactly one, with the given type.
			info.removeHeader("Ptt-Extension");
			info.addHeader(SipUtil.getPttHeader(type));
			// The transaction is sent through the dialog; any failure is only printed, and callers
			// get no result.
			dialog.sendRequest(SipUtil.getClientTransaction(sipProvider,
					info, SipUtil.RETRANSMIT_TIMER));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The conference header shares the Dordetia-Hdr name with getDordetiaHdrHeader.
	 */
	public static Header getMeetMeHeader(String callId, String confId) {
		SipHeader meetMe = null;
		meetMe = new SipHeader("Dordetia-Hdr");
		// Example: confId "9" and callId "abc" give the value "Conf 9 abc".
		meetMe.setHeaderValue("Conf " +confId+ " " +callId);
		return meetMe;
	}

	/**
	 * 创建请求事务
	 * 
	 * @param sessionController
	 *            SIP会话实体
	 * @param method
	 *            请求动作
	 * @param sipUri
	 *            SIP URI (用户名+IP地址)
	 * @param mediaKind
	 *            INVITE请求记录的会话类型
	 * @param expires
	 *            有效期，为null时不设置
	 * @return Request (创建的请求事务)
	 * @throws SipException
	 * @throws ParseException 
	 * @throws InvalidArgumentException 
	 */
	public static synchronized Request getRequest(
			SipSession sessionController, String method,
			SipURI sipUri, String mediaKind, Integer expires)
			throws InvalidArgumentException, SipException, ParseException {
		// Builds an out-of-dialog request with all mandatory headers; it is not sent here.
		SipURI sipFromUri;
		// In local mode the shared profile URI itself is changed (user cleared, host and port set
		// to the local listening address), so the change persists for later users of the profile.
		if (sessionController.getLocalMode()) {
			sessionController.getProfile().getUri().setUser(null);
			sessionController.getProfile().getUri()
					.setHost(sessionController.getLocalIp());
			sessionController.getProfile().getUri()
					.setPort(sessionController.getListeningPoint().getPort());
			sipFromUri = ADDRESS_FACTORY.createSipURI(null,
					sessionController.getLocalIp() + ":"
							+ sessionController.getListeningPoint().getPort());
		} else {
			sipFromUri = sessionController.getProfile().getUri();
		}

		// The From tag is 8 random characters; the To header gets no tag, as for a request that
		// opens a dialog.
		FromHeader fromHeader = HEADER_FACTORY.createFromHeader(
				ADDRESS_FACTORY.createAddress(sipFromUri), getRandomString(8));
		ToHeader toHeader = HEADER_FACTORY.createToHeader(
				ADDRESS_FACTORY.createAddress(sipUri), null);
		// Max-Forwards is the usual 70 hops.
		MaxForwardsHeader maxForwards = HEADER_FACTORY
				.createMaxForwardsHeader(70);
		// CSeq comes from the class-wide counter, and the provider issues a fresh Call-ID for
		// every request.
		CSeqHeader cSeqHeader = HEADER_FACTORY.createCSeqHeader(SipUtil
				.getSeq(), method);
		CallIdHeader callIdHeader = sessionController.getSipProvider()
				.getNewCallId();

		// The Request-URI and the To address are the same target URI, and a single Via points at
		// the listening point.
		Request request = MESSAGE_FACTORY.createRequest(sipUri,
				method, callIdHeader, cSeqHeader, fromHeader, toHeader,
				getViaHeaderList(sessionController), maxForwards);
		// User-Agent and Allow are inserted with addFirst; Allow lists the eleven methods of
		// getMethodList joined by ", ".
		request.addFirst(HEADER_FACTORY
				.createUserAgentHeader(SipUtil.getAgentList()));
		request.addFirst(HEADER_FACTORY.createAllowHeader(StringUtils.join(
				SipUtil.getMethodList(), ", ")));
		
		// expires == null means neither an Expires header nor an expires parameter on the Contact
		// is set.
		if(expires != null){
			request.addHeader(HEADER_FACTORY.createExpiresHeader(expires));
		}
		// The Contact carries the same expires value, when given.
		request.addHeader(getContactHeader(sessionController, expires));

		// Only INVITEs record their Call-ID and media kind in the session map; other methods leave
		// the map alone.
		if (method.equals(Request.INVITE)) {
			SipSessionController.getInstance().getSessionMap().put(
					callIdHeader.getCallId(), mediaKind);
		}
		return request;
	}

	/** 获取节点注册信息 **/
	private static Header getContactHeader(SipSession sessionController) throws ParseException, InvalidArgumentException {
		// In-dialog requests use the registration expiry for their Contact.
		return getContactHeader(sessionController, SipSession.registerExpires);
	}
	
	/** 获取节点注册信息 **/
	private static Header getContactHeader(SipSession sessionController, Integer expires) throws ParseException, InvalidArgumentException {
		// The Contact is always user@listening-IP:port built from the profile user name, whatever
		// the local mode.
		ContactHeader contactHeader = HEADER_FACTORY.createContactHeader();

		SipURI contactURI = ADDRESS_FACTORY.createSipURI(sessionController.getProfile().getUserName(),
				sessionController.getListeningPoint().getIPAddress()+":"+sessionController.getListeningPoint().getPort());
		Address contactSipAddress = ADDRESS_FACTORY.createAddress(contactURI);
		
		contactHeader.setAddress(contactSipAddress);
		// A null expires leaves the Contact without an expires parameter.
		if (expires != null) {
			contactHeader.setExpires(expires);
		}
		
		return contactHeader;
	}
	
	/** 创建事务数据 (HOST, PORT, TRANSPORT) **/
	private static List<ViaHeader> getViaHeaderList(
			SipSession sessionController) throws InvalidArgumentException, ParseException {
		// Returns a one-element list with the branch left null in the Via.
		List<ViaHeader> viaList = new ArrayList<ViaHeader>();
		ViaHeader viaHeader = HEADER_FACTORY.createViaHeader(sessionController.getListeningPoint().getIPAddress(),
				sessionController.getListeningPoint().getPort(), sessionController.getListeningPoint().getTransport(), null);
		// rport is requested on every Via built here.
		viaHeader.setRPort();
		viaList.add(viaHeader);
		return viaList;
	}

	/**
	 * The User-Agent reads "Dordetia-JSOA;" followed by the app version name.
	 */
	private static List<String> getAgentList() {
		List<String> agentList = new ArrayList<String>();
		agentList.add("Dordetia-JSOA" + ";" + JsoaGlobalVar.versionName);
		return agentList;
	}

	/**
	 * Eleven methods go into the Allow header in this fixed order.
	 */
	private static List<String> getMethodList() {
		List<String> methodList = new ArrayList<String>();
		methodList.add(Request.ACK);
		methodList.add(Request.BYE);
		methodList.add(Request.CANCEL);
		methodList.add(Request.INFO);
		methodList.add(Request.INVITE);
		methodList.add(Request.MESSAGE);
		methodList.add(Request.OPTIONS);
		methodList.add(Request.NOTIFY);
		methodList.add(Request.PUBLISH);
		methodList.add(Request.REGISTER);
		methodList.add(Request.SUBSCRIBE);
		return methodList;
	}
	
	/** 解析组织机构(顺序解析) **/
	public static synchronized List<Map<String, String>> parseORG(SipSession sessionController, String org) {
		// Scans a flat organisation string character by character and returns one map per
		// department ("dep") or user, in document order, each with its level and upIndex (parent
		// name).
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		// 单一用户(无组织机构)
		if (org.indexOf("$i;") < 0) {
			// Without "$i;" the text is treated as a single user with no organisation, and an
			// empty list is returned.
			return result;
		}

		// index marks the start of the current token and is moved past ';', '<', '[', ']' and '>';
		// level is the current nesting depth.
		char[] chars = org.toCharArray();
		int index = 0;
		int level = 0;
		List<String> orgNameList = new ArrayList<String>();
		Map<String, String> mapOrg;

		// The name stack starts with "0", so top-level departments get upIndex "0".
		orgNameList.add(String.valueOf(0));
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			mapOrg = new HashMap<String, String>();
			// A ';' starts a new token, so a department name is the text from after the last ';'
			// (or other delimiter) up to '<'.
			if (c == ';') {
				index = i + 1;
			}
			
			// '<' opens a department and emits it unless the span from index to the '<' is exactly
			// one character; the name becomes the new parent and the depth grows. Example:
			// "x;Dept<" at depth 0 emits name "Dept", upIndex "0", level 0, then moves to depth 1.
			if (c == '<') {
				// The entry is skipped when index + 1 equals i; index still moves past the '<'.
				if (index + 1 != i) {
					mapOrg.put("name", org.substring(index, i));
					mapOrg.put("upIndex", orgNameList.get(orgNameList.size() - 1));
					mapOrg.put("level", String.valueOf(level));
					mapOrg.put("type", "dep");
					result.add(mapOrg);
					
					// Pushed names form the parent stack that '>' pops, so upIndex is always the
					// innermost open department.
					orgNameList.add(org.substring(index, i));
					level++;
				}
				index = i + 1;
			}
			
			if (c == '[') {
				index = i + 1;
			}
			
			// '{' does not move index, so the user text read at '}' still includes the user id
			// before the brace.
			if (c == '{') {
				index = index;
			}
			
			// '}' ends a user record; its text runs from index to the brace.
			if (c == '}') {
				if (index + 1 != i) {
					// The user id is the text before the first '{'; the fields are the
					// comma-separated key=value pairs from that '{' up to the last comma.
					String dst = org.substring(index, i);
					
					String oName = dst.substring(0, dst.indexOf("{"));
					// The first field still starts with "{", which is harmless because only the
					// part after '=' is kept.
					String user = dst.substring(dst.indexOf("{"), dst.lastIndexOf(","));
					String[] detail = user.split(",");
					
					mapOrg.put("userId", oName);
					// Positions 0, 1, 3 and 5 are name, sip, mobile and user type; a field with
					// nothing after '=' stores null.
					mapOrg.put("name", detail[0].split("=").length > 1 ? detail[0].split("=")[1] : null);
					mapOrg.put("sip", detail[1].split("=").length > 1 ? detail[1].split("=")[1] : null);
                    mapOrg.put("mobile", detail[3].split("=").length > 1 ? detail[3].split("=")[1] : null);
                    mapOrg.put("userType", detail[5].split("=").length > 1 ? detail[5].split("=")[1] : null);
					// When the innermost parent name is empty, the one below it on the stack is
					// used as upIndex instead.
					mapOrg.put("upIndex", (orgNameList.get(orgNameList.size() - 1).equals("") ? orgNameList.get(orgNameList.size() - 2) : orgNameList.get(orgNameList.size() - 1)));
					mapOrg.put("level", String.valueOf(level));
					mapOrg.put("type", "user");
					result.add(mapOrg);
				}
			}
			
			if (c == ']') {
				index = i + 1;
			}
			
			// '>' closes the innermost department, popping its name and lowering the depth.
			if (c == '>') {
				level--;
				orgNameList.remove(orgNameList.size() - 1);
				index = i + 1;
			}
			
		}
		return result;
	}
	
	/** 将有序的组织机构建成树形列表 **/
	public static synchronized List<OrgElement> CreateTree(List<Map<String, String>> org) {
		// Turns parseORG output into OrgElements with sequential ids and parent links; any
		// exception makes it return an empty list.
		List<OrgElement> list = new ArrayList<OrgElement>();
		try {
			boolean isNew = true;
			List<Map<String, String>> tmpList = new ArrayList<Map<String, String>>();
			
			// First pass removes duplicates: a department repeats when level and name match, a
			// user when level, userId and upIndex match.
			for (Map<String, String> map : org) {
				// The first map seeds the list and is then compared with itself, which marks it as
				// not new, so it is not added twice.
				if (tmpList.size() == 0) {
					tmpList.add(map);
				}

				// A match breaks out with isNew false; any non-matching comparison resets isNew to
				// true, so only a match in the list decides it.
				for (Map<String, String> tmpMap : tmpList) {
					if (map.get("type").equals("dep") && tmpMap.get("type").equals("dep")) {
						if (map.get("level").equals(tmpMap.get("level")) && map.get("name").equals(tmpMap.get("name"))) {
							isNew = false;
							break;
						}
					} else if (map.get("type").equals("user") && tmpMap.get("type").equals("user")) {
						if (map.get("level").equals(tmpMap.get("level")) && map.get("userId").equals(tmpMap.get("userId")) && map.get("upIndex").equals(tmpMap.get("upIndex"))) {
							isNew = false;
							break;
						}
					}
					
					// A non-matching comparison resets isNew; if the loop finishes without a
					// break, the map is added.
					isNew = true;
				}

				if (isNew) {
					tmpList.add(map);
				}
			}
			
			// Ids are assigned as "1", "2", ... in list order; sipType and priority are parsed as
			// integers from each map.
			int index = 1;
			for (Map<String, String> tmp : tmpList) {
				if (tmp.get("type").equals("dep")) {
					OrgElement element = new OrgElement(String.valueOf(index), tmp.get("name"), false, true, tmp.get("upIndex"), Integer.parseInt(tmp.get("level")), false, null, null, tmp.get("type"), Integer.parseInt(tmp.get("sipType")),Integer.parseInt(tmp.get("priority")));
					list.add(element);
					index++;
				} else {
					OrgElement element = new OrgElement(String.valueOf(index), tmp.get("name"), true, false, tmp.get("upIndex"), Integer.parseInt(tmp.get("level")), false, tmp.get("mobile"), tmp.get("sip"), tmp.get("type"), Integer.parseInt(tmp.get("sipType")),Integer.parseInt(tmp.get("priority")));
					list.add(element);
					index++;
				}
			}
			
			// Second pass turns each element's parent name into the id of an element one level up
			// whose title equals that name.
			for(OrgElement tmpElement2 : list){
				for (OrgElement tmpElement : list) {
					if (tmpElement2.getLevel() == tmpElement.getLevel() + 1) {
						if (tmpElement2.getParent().equals(tmpElement.getOutlineTitle())) {
							tmpElement2.setParent(tmpElement.getId());
						}
					}
				}
			}
		} catch (Exception e) {
			DordetiaLog.v(TAG, "CreateTree excepiton");
			// On any exception partial results are discarded and an empty list is returned.
			list = new ArrayList<OrgElement>();
		}
		return list;
	}

	
	//分组订阅处理
	public static GroupExtenStateCallback finishGroupExtenStateInterf = null;
	/**
	 * Receives the class-wide groupExtenState map itself whenever parseJson finishes or gives up
	 * early.
	 */
	public static interface GroupExtenStateCallback {
		void onGroupExtenStateFinished(Map<String, Map<String, String>> groupExtenState);
	}
	
	/**
	 * Only one listener is held; setting a new one replaces the previous one.
	 */
	public static void setFinishGroupExtenStateInterf(
			GroupExtenStateCallback finishGroupExtenStateInterf) {
		SipUtil.finishGroupExtenStateInterf = finishGroupExtenStateInterf;
	}



	//根据sip服务器返回的json重新订阅
	private static void reSubscribe(final Map<?, ?> json){
		// Nothing happens without an active SIP session.
		if(SipSessionController.getInstance().getSipSession()!=null){
			// Subscribing with expiry 0 ends the current presence subscription before the state is
			// cleared.
			SipSessionController.getInstance().getSipSession().subscribeGroup(json.get("groupno").toString(), "presence", "multipart/related, application/rlmi+xml, application/pidf+xml", 0);
			synchronized (SipUtil.class) {
				// Clearing under the class lock keeps parseJson, which holds the same lock, from
				// writing into the map at the same time.
				groupExtenState.clear();
			}
			// A fresh subscription with the registration expiry makes the server resend full group
			// state.
			SipSessionController.getInstance().getSipSession().subscribeGroup(json.get("groupno").toString(), "presence", "multipart/related, application/rlmi+xml, application/pidf+xml", SipSession.registerExpires);
		}
	}
	
	/**
	 * Applies one JSON presence update to groupExtenState and then notifies the listener; it also
	 * watches the delta sequence numbers of multi-part updates and resubscribes when one is
	 * missing or the stream stalls.
	 */
	public static synchronized void parseJson(SipSession sessionController, final String xml) {
		Map<?, ?> extenMap = null;
		
		try {
			DordetiaLog.d(TAG, "parseJson:" + xml);
			
			// Maps group number to group name from the fixed group string (';'-separated) plus
			// every dynamic group; updates for groups outside this map are not stored.
			Map<String, String> groupMap = new HashMap<String, String>();
			String group = sessionController.getGroup();

			// 固定组
			for (String str : group.split(";")) {
				groupMap.put(GroupCall.getGroupNum(str),
						GroupCall.getGroupName(str));
			}
			
			// 动态组
			int size = sessionController.getDynamicGroups().size();
			for (int i = 0; i < size; i++) {
				DynamicGroup dynamicGroup = sessionController.getDynamicGroups().get(i);
				groupMap.put(dynamicGroup.getNum(), dynamicGroup.getName());
			}
			
			// An empty body only re-notifies the listener with the current state when one is set.
			if ((xml == null || "".equals(xml)) && finishGroupExtenStateInterf != null) {
				finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
				return;
			}

			// The body is parsed as an untyped JSON object; malformed JSON ends in the catch
			// without a callback.
			final Map<?, ?> json = objectMapper.readValue(xml, Map.class);
			
			//组号或组状态为空
			if ((json.get("groupno") == null 
					|| json.get("groupstate") == null) && finishGroupExtenStateInterf != null) {
				finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
				return;
			}
			
			// more为1时检查delta序号，超时或序号不连续则重新订阅
			if (json.get("more") != null) {
				// more = 1 marks one part of a multi-part update; its arrival time feeds the
				// watchdog below.
				if(1 == Integer.parseInt(json.get("more").toString())){
					preTime = System.currentTimeMillis();
					// The watchdog thread starts once per series and checks every second; when
					// 2000 ms pass without another more = 1 message, it stops, resets the expected
					// delta to 0 and resubscribes.
					if(startCalculateTimeOut == false){
						startCalculateTimeOut = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								while(startCalculateTimeOut){
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									boolean timedOut;
									synchronized (SipUtil.class) {
										long deltaTime = System.currentTimeMillis() - preTime;
										// The flag is read again under the lock, so a series ended
										// meanwhile by more = 0 does not cause a resubscribe.
										timedOut = startCalculateTimeOut && deltaTime >= 2000;
										if(timedOut){
											startCalculateTimeOut = false;
											localDelta = 0;
										}
									}
									// outside SipUtil's lock, as reSubscribe takes the controller's
									if(timedOut){
										reSubscribe(json);
									}
								}
							}
						}).start();
					}
					
					// Parts must arrive with delta 0, 1, 2, ...; each match advances the expected
					// value. Example: after 0 and 1, a part with delta 3 resets the counter to 0
					// and resubscribes.
					if(json.get("delta") != null){
						int delta = Integer.parseInt(json.get("delta").toString());
						// localDelta holds the next expected delta.
						if(localDelta == delta){
							localDelta ++;
						}else{
							localDelta = 0;
							reSubscribe(json);
						}
					}
				}else if(0 == Integer.parseInt(json.get("more").toString())){
					// more = 0 ends the series: the counter resets and the watchdog loop exits on
					// its next check.
					localDelta = 0;
					startCalculateTimeOut = false;
				}
			}
			
			//判断组码是否为空
			String groupName = groupMap.get(json.get("groupno").toString());
			// groupstate must be an integer; a non-numeric value ends in the catch.
			int groupState = Integer.parseInt(json.get("groupstate").toString());
			
			// State is kept only for known groups, under the group name rather than its number.
			if (groupName != null) {
				if(groupExtenState.get(groupName) == null){
					groupExtenState.put(groupName, new HashMap<String, String>());
				}
				// Group state codes 64, 128 and 8192 map to three fixed status labels; any other
				// code stores an empty string.
				groupExtenState.get(groupName).put("status", groupState == 64 ? "未呼起" : 
											groupState == 128 ? "已呼起" : 
											groupState == 8192 ? "组状态发生变化" : "");
				// State 8192 also posts a GroupChangedEvent with the group name.
				if(groupState == 8192){
					SipSessionController.getInstance().sendToMsgHandler(Message.obtain(null, 0, new GroupChangedEvent(groupName)));
				}
			}
			
			//判断状态
			if (json.containsKey("extensions")) {
				// Extension states come from "extensions" or, failing that, "tmp_extensions".
				extenMap = (Map<?, ?>) json.get("extensions");
			} else if (json.containsKey("tmp_extensions")) {
				extenMap = (Map<?, ?>) json.get("tmp_extensions");
			}
			
			// Without either key the listener is still notified with the group status just stored.
			if(extenMap == null){
				if(finishGroupExtenStateInterf != null){
					finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
				}
				return;
			}
			
			// Each extension number is stored under its group with a label for codes 256, 512,
			// 1024, 2048 or 4096, and an empty string for any other code.
			for (Object key : extenMap.keySet()) {
				String numberKey = key.toString();
				// Null values are skipped, so an extension with no state keeps its previous label.
				if(extenMap.get(numberKey) != null){
					int extenStatus = Integer.parseInt(extenMap.get(numberKey).toString());
					// Extensions of unknown groups are ignored, matching the group-status rule
					// above.
					if (groupName != null) {
						groupExtenState.get(groupName).put(numberKey, (extenStatus == 256 ? "不在线"
												: extenStatus == 512 ? "不可呼"
												: extenStatus == 1024 ? "可呼"
												: extenStatus == 2048 ? "听讲中"
												: extenStatus == 4096 ? "话权中" : ""));					
					}
				}
			}
			
			// The listener is called only on success; an exception anywhere is printed and no
			// callback follows.
			if(finishGroupExtenStateInterf != null){
				finishGroupExtenStateInterf.onGroupExtenStateFinished(groupExtenState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Group name to a map holding "status" and one label per extension number; parseJson fills it,
	 * reSubscribe clears it, and the listener receives this same instance.
	 */
	public static Map<String, Map<String, String>> groupExtenState = new HashMap<String, Map<String,String>>();
	/**
	 * Next expected delta in a multi-part update.
	 */
	public static int localDelta = 0;
	/**
	 * Time in milliseconds of the last more = 1 part, read by the watchdog thread.
	 */
	public static long preTime = 0;
	/**
	 * True while a watchdog thread is running; the thread exits once the flag is false.
	 */
	public static boolean startCalculateTimeOut  = false;
	/**
	 * XML variant of presence parsing: it fills the map passed in, not necessarily the static
	 * field, and returns it.
	 */
	public static synchronized Map<String, Map<String, String>> parseXml(
			SipSession sessionController, String xml,
			Map<String, Map<String, String>> groupExtenState) {
		
		try {
			// Only fixed groups are mapped here; dynamic groups are not, so their tuples are
			// stored under a null group name.
			Map<String, String> groupMap = new HashMap<String, String>();
			String group = sessionController.getGroup();
			
			// 固定组
			for (String str : group.split(";")) {
				groupMap.put(GroupCall.getGroupNum(str),
						GroupCall.getGroupName(str));
			}
			
			// The XML text is turned into bytes with the platform default charset before parsing.
			InputStream inputstream = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体注入
			try {
				// DOCTYPE declarations are rejected when the parser supports this feature; if it
				// does not, parsing continues without the restriction.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputstream);
			Node tuple = null;
			// Each "tuple" element is one group, identified by its id attribute.
			NodeList tups = document.getElementsByTagName("tuple");
			for (int i = 0; i < tups.getLength(); i++) {
				tuple = tups.item(i);
				
				// A tuple without an id attribute throws, and the catch stops processing of all
				// remaining tuples.
				String groupNo = tuple.getAttributes().getNamedItem("id").getNodeValue();
				String groudName = groupMap.get(groupNo); 
				// The group's inner map is created on first sight and reused, so earlier extension
				// states survive.
				if(groupExtenState.get(groudName) == null){
					groupExtenState.put(groudName, new HashMap<String, String>());
				}
				NodeList states = tuple.getChildNodes();
				for (int j = 0; j < states.getLength(); j++) {
					Node stateMap = states.item(j);
					String nodeName = stateMap.getNodeName();
					// Group status is chosen by substring: PTT_AVAILABLE, PTT_UNAVAILABLE and
					// PTT_CHANGED map to the same labels as the numeric codes in parseJson.
					if (nodeName.equals("status")) {
						String textContent = stateMap.getTextContent();
						// Text with none of the three markers stores an empty status.
						groupExtenState.get(groudName).put("status", (textContent.indexOf("PTT_AVAILABLE") > -1 ? "已呼起"
								: textContent.indexOf("PTT_UNAVAILABLE") > -1 ? "未呼起" 
										: textContent.indexOf("PTT_CHANGED") > -1 ? "组状态发生变化" 
												: ""));
					
						if(textContent.indexOf("PTT_CHANGED") > -1){
							SipSessionController.getInstance().sendToMsgHandler(Message.obtain(null, 0, new GroupChangedEvent(groudName)));
						}
					}

					// Each ex:exten child carries the extension number as its id attribute and its
					// state in es:status children.
					if (nodeName.equals("ex:exten")) {
						Node number = stateMap.getAttributes().getNamedItem("id");

						NodeList statuses = stateMap
								.getChildNodes();
						for (int k = 0; k < statuses.getLength(); k++) {
							Node status = statuses.item(k);
							String name = status.getNodeName();
							if (name.equals("es:status")) {
								String textContent = status.getTextContent();
								
								// The five PTT_EXT_ markers map to the same five labels as codes
								// 256 to 4096 in parseJson; the first marker found wins.
								groupExtenState.get(groudName).put(number.getNodeValue(),
										(textContent.indexOf("PTT_EXT_UNAVAILABLE") > -1 ? "不在线" 
												: textContent.indexOf("PTT_EXT_INVALID") > -1 ? "不可呼"
														: textContent.indexOf("PTT_EXT_VALID") > -1 ? "可呼"
																: textContent.indexOf("PTT_EXT_LISTENING") > -1 ? "听讲中"
																		: textContent.indexOf("PTT_EXT_TALKING") > -1 ? "话权中" : ""));
												
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same map is returned even after an exception, holding whatever was stored before it.
		return groupExtenState;
	}
	
	/**
	 * 递归解析组织机构JSON
	 * 
	 * @param group
	 *            jsonObject
	 * @param listOrg
	 *            解析结果集合
	 * @param level
	 *            实际顺序
	 * @param upIndex
	 *            上级部门的id值
	 * @return 始终返回false
	 */
	public static boolean parsejsonobj(JSONObject group, List<OrgElement> listOrg,
			int level, String upIndex) {
		// Walks one JSON node depth-first: a node without a "children" array becomes a user, any
		// other node a department whose children are parsed with level + 1 and this node's deptId
		// as parent.
		String mobilePhone = null;
		String officePhone = null;
		String homePhone = null;
		try {
			String deptname = group.getString("deptName");
			String deptidStr = group.getString("deptId");
			boolean parent = true;
			// Only the root (level 0) gets parent false; every deeper element gets true.
			if (level > 0) {
				parent = true;
			} else {
				parent = false;
			}
			// optJSONArray returns null for a missing or non-array "children", which marks a leaf
			// user.
			JSONArray objects = group.optJSONArray("children");
			if (objects == null) {
				// sipAccount and lvl are required for users; if either is missing, a JSONException
				// skips this node silently.
				String sipAccount = group.getString("sipAccount");
				int priority = group.getInt("lvl");
				if(group.has("mobilePhone")){
					mobilePhone = group.getString("mobilePhone");
				}
				if(group.has("officePhone")){
					officePhone = group.getString("officePhone");
				}
				if(group.has("homePhone")){
					homePhone = group.getString("homePhone");
				}
				// sipType is optional and falls back to 0 when it is absent or not a number.
				String sipTypeStr = Utility.getJsonString(group, "sipType");
				int sipType = 0;
				if(sipTypeStr != null){
					try {
						sipType = Integer.parseInt(sipTypeStr);
					} catch (Exception e2) {
					}
				}
				OrgElement element = new OrgElement(deptidStr, deptname, parent,
						false, upIndex, level, false, mobilePhone, sipAccount,
						"user", sipType, priority);
				if(officePhone != null){
					element.setOfficePhone(officePhone);
				}
				if(homePhone != null){
					element.setHomePhone(homePhone);
				}
				listOrg.add(element);
				// Users are indexed in listMapOrg by SIP account, or by deptId + deptName when the
				// account is empty; a repeated key overwrites the earlier element.
				if (sipAccount != null && !sipAccount.equals("")) {
					listMapOrg.put(sipAccount, element);
				} else {
					listMapOrg.put(deptidStr + deptname, element);
				}
			} else {
				// Departments get type "dep", sipType 0 and priority -1.
				OrgElement element = new OrgElement(deptidStr, deptname, parent,
						true, upIndex, level, false, null, null, "dep", 0, -1);
				listOrg.add(element);
				String sipAccount = null;
				if (sipAccount != null && !sipAccount.equals("")) {
					listMapOrg.put(sipAccount, element);
				} else {
					listMapOrg.put(deptidStr + deptname, element);
				}
				// Each child is parsed in its own call with its own catch, so one bad child does
				// not stop its siblings.
				for (int i = 0; i < objects.length(); i++) {
					JSONObject jsonObj = (JSONObject) objects.opt(i);
					parsejsonobj(jsonObj, listOrg, level + 1, deptidStr);
				}
			}

		} catch (JSONException e) {
		}
		return false;
	}
	
	public synchronized static List<OrgElement> parseORGJson(JSONObject group) {
		// Parses a fresh tree from the root at level 0 with parent id "0".
		List<OrgElement> listOrg = new ArrayList<OrgElement>();
		// The lookup map is cleared first so entries from a previous tree do not remain.
		listMapOrg.clear();
		parsejsonobj(group, listOrg, 0, "0");
		return listOrg;
	}
	
	/**
	 * Organisation list read by the lookup methods below; it stays null until assigned, and those
	 * methods treat null or empty as no data.
	 */
	public static List<OrgElement> listOrg = null;
	
	/**
	 * Insertion-ordered lookup from SIP account (or deptId + deptName) to element, rebuilt by
	 * parseORGJson.
	 */
	public static Map<String, OrgElement> listMapOrg = new LinkedHashMap<String, OrgElement>();
	
	/**
	 * Returns true only when peerNumber's priority is strictly greater than both sipNumSrc's and
	 * sipNumDest's; listOrg must be set. Example: priorities 5, 3 and 4 give true, while 5, 3 and
	 * 5 give false.
	 */
	public static boolean comparePriority(final String peerNumber,
			final String sipNumSrc, final String sipNumDest) {
		OrgElement element_sipNum = null;
		OrgElement element_sipNumSrc = null;
		OrgElement element_sipNumDest = null;
		
		// The scan stops at the first index where all three numbers have been found; if any is
		// never found, false is returned.
		int orgElementSize = listOrg.size();
		DordetiaLog.i("priority",peerNumber+" Vs "+sipNumSrc+"and"+sipNumDest);
		for (int i = 0; i < orgElementSize; i++) {
			if(peerNumber.equals(listOrg.get(i).getSipNum())){
				element_sipNum = listOrg.get(i);
				DordetiaLog.i("priority",element_sipNum.getSipNum()+":"+element_sipNum.getPriority());
			}
			if(sipNumSrc.equals(listOrg.get(i).getSipNum())){
				element_sipNumSrc = listOrg.get(i);
				DordetiaLog.i("priority",element_sipNumSrc.getSipNum()+":"+element_sipNumSrc.getPriority());
			}
			if(sipNumDest.equals(listOrg.get(i).getSipNum())){
				element_sipNumDest = listOrg.get(i);
				DordetiaLog.i("priority",element_sipNumDest.getSipNum()+":"+element_sipNumDest.getPriority());
			}
			
			// The same element may satisfy two of the numbers, and the comparison still applies.
			if(element_sipNum != null && element_sipNumSrc != null && element_sipNumDest != null){
				if(element_sipNum.getPriority() - element_sipNumSrc.getPriority() > 0 && element_sipNum.getPriority() - element_sipNumDest.getPriority() > 0){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the first org element with this SIP number, or null when the list is missing, empty
	 * or has no match.
	 */
	public static OrgElement getOrgElementByNum(String peerNumber) {
		List<OrgElement> listOrg = SipUtil.listOrg;
		if(listOrg==null||listOrg.size()<1){
			return null;
		}
		
		Iterator<OrgElement> iterator = listOrg.iterator();
		while (iterator.hasNext()) {
			OrgElement orgElement = iterator.next();
			if (peerNumber.equals(orgElement.getSipNum())){
				return orgElement;
			}
		}
		
		return null;
	}
	
	/**
	 * Local contacts from the database win only when both the SIP number and the display name
	 * match; otherwise the organisation list decides.
	 */
	public static OrgElement getAllOrgElementByNum(String peerNumber,String displayName) {
		List<OrgElement> listOrg = addLocalContact(new ArrayList<OrgElement>());
		Iterator<OrgElement> iterator = listOrg.iterator();
		while (iterator.hasNext()) {
			OrgElement orgElement = iterator.next();
			if (peerNumber.equals(orgElement.getSipNum())){
				// A null displayName never matches a local contact, so the lookup goes straight to
				// the organisation list.
				if(displayName!=null&&displayName.equals(orgElement.getOutlineTitle())){
					return orgElement;
				}
			}
		}
		
		// Falls back to a SIP-number-only lookup in the shared organisation list.
		return getOrgElementByNum(peerNumber);
	}
	
	/**
	 * Appends one OrgElement per local contact saved for the current phone; without a database
	 * instance the list is returned unchanged.
	 */
	private static List<OrgElement> addLocalContact(List<OrgElement> listOrg) {
		List<LocalContacts> localContacts = null;
		DBHelper dbHelper = DBHelper.getInstance();
		if(dbHelper!=null){
			localContacts = dbHelper.getLocalContactsByAddSipNumber(BackResult.phone);
		}
		if(localContacts!=null){
			for (LocalContacts localContact : localContacts) {
				// Local contacts are users under the fixed parent id "-2" at level 1, with the SIP
				// number as both phone and SIP number and priority 0.
				listOrg.add(new OrgElement(""+localContact.getId(), localContact.getNAME(), true, false, "-2", 1, false, localContact.getSIPNUMBER(), localContact.getSIPNUMBER(), "user", 0, 0, localContact.getDEPTNAME(), localContact.getOFFICENAME()));
			}
		}
		
		return listOrg;
	}

	/**
	 * Display name lookup order: database name for this phone, then the organisation list by SIP
	 * number or phone number, else the number itself.
	 */
	public static String matchSipName(String sipNumber){
		String matchResult = null;
		DBHelper dbHelper = DBHelper.getInstance();
		if(dbHelper!=null){
			matchResult = dbHelper.getSipNameBySipNum(sipNumber, BackResult.phone);
		}
		// A database hit returns at once, even when the organisation list would give another name.
		if (matchResult != null) {
			return matchResult;
		}else{
			List<OrgElement> listOrg = SipUtil.listOrg;
			if(listOrg==null||listOrg.size()<1){
				return sipNumber;
			}
			
			Iterator<OrgElement> iterator = listOrg.iterator();
			while (iterator.hasNext()) {
				OrgElement orgElement = iterator.next();
				// The first element matching either number wins.
				if (sipNumber.equals(orgElement.getSipNum())||sipNumber.equals(orgElement.getPhoneNum())){
					return orgElement.getOutlineTitle();
				}
			}
		}
		
		return sipNumber;
	}
	
	/**
	 * Returns the office phone of the first element matching by SIP or phone number, or null when
	 * there is no list or no match.
	 */
	public static String matchOfficePhone(String number){
		List<OrgElement> listOrg = SipUtil.listOrg;
		if(listOrg==null||listOrg.size()<1){
			return null;
		}
		
		Iterator<OrgElement> iterator = listOrg.iterator();
		while (iterator.hasNext()) {
			OrgElement orgElement = iterator.next();
			if (number.equals(orgElement.getSipNum())||number.equals(orgElement.getPhoneNum())){
				return orgElement.getOfficePhone();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or enumeration fails.
	 */
	public static String getLocalIpAddress(){ 
		   try {
		       for (Enumeration<NetworkInterface> en = NetworkInterface
		               .getNetworkInterfaces(); en.hasMoreElements();) { 
		           NetworkInterface intf = en.nextElement();
		           for (Enumeration<InetAddress> enumIpAddr = intf
		                   .getInetAddresses(); enumIpAddr.hasMoreElements();) {
		               InetAddress inetAddress = enumIpAddr.nextElement();
		               // IPv6 addresses are skipped, so a device with only IPv6 gets null.
		               if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) { 
		            	   DordetiaLog.v("message", "ip is:"+inetAddress.getHostAddress().toString());
		                   return inetAddress.getHostAddress().toString(); 
		               }
		           }
		        }
		   } catch (SocketException ex){
		   }
		   return null;
	}
	
	/**
	 * Reads a boolean from the same preference file used by the other helpers, with the caller's
	 * default.
	 */
	public static boolean getSharedPreferenceBoolean(Context ctx, String key, boolean def) {
		SharedPreferences sp = ctx.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		return sp.getBoolean(key, def);
	}
	
	/**
	 * Like matchSipName, but a group name from CommonUtil is tried after the database and before
	 * the organisation list.
	 */
	public static String matchGroupSipName(String sipNumber){
		String matchResult = null;
		DBHelper dbHelper = DBHelper.getInstance();
		if(dbHelper!=null){
			matchResult = dbHelper.getSipNameBySipNum(sipNumber, BackResult.phone);
		}
		if (matchResult != null) {
			return matchResult;
		}else{
			// An empty group name counts as no match, and the lookup moves on to the organisation
			// list.
			String groupName = CommonUtil.getNameByGroupNum(sipNumber);
			if (groupName != null && !"".equals(groupName)){
				return groupName;
			}
			
			List<OrgElement> listOrg = SipUtil.listOrg;
			if(listOrg==null||listOrg.size()<1){
				return sipNumber;
			}
			
			Iterator<OrgElement> iterator = listOrg.iterator();
			while (iterator.hasNext()) {
				OrgElement orgElement = iterator.next();
				if (sipNumber.equals(orgElement.getSipNum())||sipNumber.equals(orgElement.getPhoneNum())){
					return orgElement.getOutlineTitle();
				}
			}
		}
		
		return sipNumber;
	}
}
