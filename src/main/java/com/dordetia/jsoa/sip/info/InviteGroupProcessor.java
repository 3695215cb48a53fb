/*
 * Handles SIP INVITE traffic for group calls: incoming group invites, responses to group invites
 * this side sent, and client transaction timeouts. An incoming invite is checked against settings
 * and against any audio or video call in CallRegistry. A CallInfoBean is then added to the
 * registry list, its group right state is set from the Ptt-Extension header, and Ringing and OK
 * are sent. Responses are matched first by Call-ID through the registry session map, whose value
 * must contain "GROUPCALL", and then to a bean by key. Success establishes the call; failures and
 * timeouts release the bean and remove it from the list and the session map.
 */
package com.dordetia.jsoa.sip.info;

import javax.sip.ClientTransaction;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.TimeoutEvent;
import javax.sip.address.URI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.dordetia.domian.JsoaGlobalVar;
import gov.nist.javax.sip.message.SIPRequest;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipProfile;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.jsoa.sip.media.SessionDescription;
import com.dordetia.jsoa.sip.media.SoundPlayManager;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.implement.SipPhoneImpl;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.regex.Matcher;

public class InviteGroupProcessor extends MessageProcessor {
	/**
	 * Reset at the start of each processInvite call. Set when an existing single call or video
	 * playback is kept rather than displaced, so a tiptone is started after the OK instead.
	 */
	private boolean needTiptone;
	public InviteGroupProcessor(SipSession sipSession, SipSessionController controller) {
		super(sipSession, controller);
	}

	@Override
	public synchronized boolean processInvite(RequestEvent requestEvent) {
		// The field outlives each call, so a true left by an earlier invite would otherwise start
		// a tiptone for this one.
		needTiptone = false;
		// 判断设置中是否打开群呼响应开关
		boolean open = CmaSipPhoneHelper.getInstance().getSharedPreferences()
				.getBoolean("menu_groupcall_enabled", true)
				|| CmaSipPhoneHelper.getInstance().getSharedPreferences()
				.getBoolean("groupcall_enabled", true);
		// Group calls count as enabled if either preference is true, and both default to true; a
		// true "showLock" refuses with Busy Here even then.
		if(!open || CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("showLock", false)) {
			SipUtil.sendInviteBusyHere(requestEvent);
			return true;
		}

		try {
			DordetiaLog.i("groupcall","------------>processing InviteGroup");
			SIPRequest sipRequest = (SIPRequest) requestEvent.getRequest();
			final Header dordetiaExt = sipRequest.getHeader("Ptt-Extension");
			// A Ptt-Extension header that lacks "ceictptt" and a failure below are the only cases
			// where this method returns false; every other path reports the invite as handled.
			if(dordetiaExt!=null&&dordetiaExt.toString().indexOf("ceictptt")<0) {
				return false;
			}
			final FromHeader fromHeader = (FromHeader)sipRequest.getHeader(FromHeader.NAME);
			final URI fromURI = fromHeader.getAddress().getURI();
			final ToHeader toHeader=(ToHeader)sipRequest.getHeader(ToHeader.NAME);
			final URI toURI = toHeader.getAddress().getURI();
			//1.检查动态组呼进来时当前已有的音频通话或组呼
			//--------------当有音频通话时----------------------//
			CallInfoBean oldCallInfoBean = SipUtil.getCallInfoBeanOneByChannel(CallRegistry.getCallInfoList(), "audioCall");
			// Only the bean that SipUtil returns for the "audioCall" channel is checked; an
			// ongoing group call and a single call are handled differently.
			if(oldCallInfoBean!=null){
				DordetiaLog.v("inviteGroupmessage", oldCallInfoBean.getForeignNum()+"oldCallInfoBean.getCallState()"+oldCallInfoBean.getCallState());
				//当已经正在进行组呼时，需要拒绝新的组呼并发送到通话记录中
				if(oldCallInfoBean.getCallState()==State.IN_GROUP_CALL||
					oldCallInfoBean.getCallState()==State.OUT_GROUP_CALL){
					// The refused invite still gets a bean in the list so it can appear in the
					// call record, and this method never removes it; multipleNotify gets the
					// caller's dynamic group name and number.
					SipUtil.sendInviteBusyHere(requestEvent);
					CallInfoBean callInfoBean = new CallInfoBean(SipUtil.getKey(sipRequest),"audioCall",
							(new SipProfile.Builder(toURI.toString())).build().getUserName(),(new SipProfile.Builder(fromURI.toString())).build().getUserName());
					CallRegistry.getCallInfoList().add(callInfoBean);
					SipPhoneImpl.multipleNotify(sipSession.getDynamicGroupName(callInfoBean.getForeignNum()), callInfoBean.getForeignNum());
					return true ;
				}else if(oldCallInfoBean.getCallState()==State.INCOMING||//如果是单呼电话时
						oldCallInfoBean.getCallState()==State.IN_INCOMING_CALL||
						oldCallInfoBean.getCallState()==State.IN_OUTBOUND_CALL||
						oldCallInfoBean.getCallState()==State.OUTBOUND){
					//如果当前进来的是99999或组呼优先时，需要挂断电话优先让组呼进来
					if("99999".equals((new SipProfile.Builder(fromURI.toString())).build().getUserName())||JsoaGlobalVar.groupCallPrefer){
						HangupEvent hangupEvent = new HangupEvent("audioCall");
						CallRegistry.hangup(hangupEvent, false);
					}else{
						needTiptone = true;
					}
				}
			}
			//--------------当有视频通话时----------------------//
			CallInfoBean vCallInfoBean = SipUtil.getCallInfoBeanOneByChannel(CallRegistry.getCallInfoList(), "videoCall");
			if(vCallInfoBean!=null){
				//当正在进行视频播放时，组呼不优先则响起提示音
				DordetiaLog.v("inviteGroupmessage", "vCallInfoBean.getCallState()"+vCallInfoBean.getCallState());
				// Group preference does not stop video playback here; it only decides whether a
				// tiptone is flagged.
				if(vCallInfoBean.getCallState()==State.IN_PLAYER_VIDEO||
						vCallInfoBean.getCallState()==State.IN_WAIT_PLAYER_VIDEO||
						vCallInfoBean.getCallState()==State.OUT_PLAYER_VIDEO||
						vCallInfoBean.getCallState()==State.OUT_WAIT_PLAYER_VIDEO){
					if(!JsoaGlobalVar.groupCallPrefer){
						needTiptone = true;
					}
				}
			}
			//组呼成功的时候创建组呼Info中的内容，其他情况统一废除
			CallInfoBean callInfoBean = new CallInfoBean(SipUtil.getKey(sipRequest),"audioCall",
					(new SipProfile.Builder(toURI.toString())).build().getUserName(),(new SipProfile.Builder(fromURI.toString())).build().getUserName());
			CallRegistry.getCallInfoList().add(callInfoBean);
			String dynamicGroupNames = sipSession.getDynamicGroupName(callInfoBean.getForeignNum());
			// Stored as "groupName,foreignNumber", joined with a comma.
			sipSession.setOutPreferGroup(dynamicGroupNames+","+callInfoBean.getForeignNum());
			DordetiaLog.v("inviteGroupmessage", "1callInfoBean.getForeignNum()"+callInfoBean.getForeignNum());
			// A header with "ceictptt ceictims" after its first character means the right to talk.
			// Any other header present goes to the regex branch; with no header, no right state is
			// set at all.
			if(dordetiaExt!=null&&dordetiaExt.toString().indexOf("ceictptt ceictims")>0){//有权限时候
				CallRegistry.fireGroupStateChange(State.HAVE_RIGHT);
				callInfoBean.setGroupState(State.HAVE_RIGHT);
				if("99999".equals(callInfoBean.getForeignNum())){
					sipSession.setOldGroup(sipSession.getDefaultGroup());
					DordetiaLog.v("1inviteGroupmessage", "sipSession.getGroup()" + sipSession.getGroup());
					DordetiaLog.v("1inviteGroupmessage", "sipSession.getDefaultGroup()" + sipSession.getDefaultGroup()+",getNewDefaultGroup"+sipSession.getNewDefaultGroup());
					// The session group string is split on ';'. The first entry whose group number
					// is "99999" becomes both the new default and the default, and the old default
					// is kept as the old and the previous group. If no entry matches, the defaults
					// stay as they were, but the join and event below still run.
					for (String str : sipSession.getGroup().split(";")) {
						if ("99999".equals(GroupCall
								.getGroupNum(str))) {
							sipSession
							.setPreviousGroup(sipSession
							.getDefaultGroup());
							sipSession
							.setNewDefaultGroup(str);
							sipSession
							.setDefaultGroup(str);	
							break;
						}
					}
					// Only this HAVE_RIGHT branch calls joinGroup; the NO_RIGHT branch below fires
					// the same join event without it.
					sipSession.joinGroup(false);
					JoinGroupOkEvent joinGroupOkEvent = new JoinGroupOkEvent(sipSession.getNewDefaultGroup());
					joinGroupOkEvent.setAutoChangeGroup(true);
    				ActionManager.getInstance().fireJoinGroupOkChain(
    						joinGroupOkEvent);
				}
			}else if(dordetiaExt!=null){
                // The leading greedy ".*" makes the capture start after the last "ceictptt " in
                // the header text. If nothing matches, no right state or status event is recorded.
                Matcher matcher = sipSession.matchPattern(".*ceictptt (.*)", dordetiaExt.toString());
                if(matcher.find()){
                    //无权限
                	CallRegistry.fireGroupStateChange(State.NO_RIGHT);
                	callInfoBean.setGroupState(State.NO_RIGHT);
                	// The captured text becomes the status event's number. The event is stored on
                	// the bean at the end of this branch rather than fired here.
                	GroupStatueEvent groupStatueEvent = new GroupStatueEvent("1",matcher.group(1)); 
                	if("99999".equals(callInfoBean.getForeignNum())){
            			sipSession.setOldGroup(sipSession.getDefaultGroup());
            			DordetiaLog.v("inviteGroupmessage", "sipSession.getGroup()" + sipSession.getGroup());
            			DordetiaLog.v("inviteGroupmessage", "sipSession.getDefaultGroup()" + sipSession.getDefaultGroup()+",getNewDefaultGroup"+sipSession.getNewDefaultGroup());
            			for (String str : sipSession.getGroup().split(";")) {
            				if ("99999".equals(GroupCall
            						.getGroupNum(str))) {
            					sipSession
            					.setPreviousGroup(sipSession
            					.getDefaultGroup());
            					sipSession
            					.setNewDefaultGroup(str);
            					sipSession
            					.setDefaultGroup(str);
            					break;
            				}
            			}
            			JoinGroupOkEvent joinGroupOkEvent = new JoinGroupOkEvent(sipSession.getNewDefaultGroup());
            			joinGroupOkEvent.setAutoChangeGroup(true);
        				ActionManager.getInstance().fireJoinGroupOkChain(
        						joinGroupOkEvent);
            		}
                	DordetiaLog.v("inviteGroupmessage", "callInfoBean.getForeignNum()"+callInfoBean.getForeignNum());
                	callInfoBean.setGroupStatueEvent(groupStatueEvent);
                }
            }
			
			// The media stream and the SDP from the invite body are attached before answering, so
			// they are in place once the call is accepted.
			callInfoBean.setMediaStream(CallRegistry.getTertiaryMediaStream());
			SessionDescription sdp = SipUtil.createSDP(sipRequest);
			callInfoBean.setSdp(sdp);
			// 5.给服务器发送振铃信号
			ServerTransaction serverTransaction = SipUtil.sendRinging(requestEvent);//发送振铃信号//返回服务器事务
			callInfoBean.setRequestEvent(requestEvent);
			callInfoBean.setTransaction(serverTransaction);
			if(serverTransaction.getDialog() != null) {
				callInfoBean.setDialog(serverTransaction.getDialog());
			}
			// processTimeout treats this waiting state as cancellable.
			callInfoBean.setCallState(State.IN_WAIT_GROUP_CALL);
			//发送OK协议
			if(!SipUtil.sendInviteOK(sipSession)) {//发送OK协议
				callInfoBean.setCallState(State.GROUP_HANG_UP);
				CallRegistry.getCallInfoList().remove(callInfoBean);
				return true;
			}
			//响起自己设置的铃声
			if(needTiptone) {
				callInfoBean.setTiptone(true);
				// 启动彩铃
				SoundPlayManager mSoundPlayManager = SoundPlayManager
						.getInstance(CallRegistry.getContext());
				mSoundPlayManager.startTiptone();
			}
		} catch (Exception e) {
			DordetiaLog.e("InviteGroupProcessor", "group invite failed", e);
			// Not handled: the bean goes, and the dispatcher answers an invite still unanswered.
			CallRegistry.getCallInfoList().remove(SipUtil.getCallInfoBeanByKey(CallRegistry.getCallInfoList(), SipUtil.getKey(requestEvent.getRequest())));
            return false;
        }
		return true;
	}

	@Override
	public synchronized boolean processResponse(ResponseEvent responseEvent) {
		Response sipResponse = responseEvent.getResponse();
		//1.根据Call-ID取出呼叫类型
		CallIdHeader callIdHeader = (CallIdHeader)sipResponse.getHeader(CallIdHeader.NAME);
		String str = CallRegistry.getSessionMap().get(callIdHeader.getCallId());
		if(str.indexOf("GROUPCALL")<0) {
			return false;
		}
		//根据key值拿到呼叫的对象
		CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(CallRegistry.getCallInfoList(), SipUtil.getKey(sipResponse));
		if(callInfoBean == null) {
			return true;
		}
		//拿到responseEvent
		callInfoBean.setResponse(responseEvent);
		if(responseEvent.getDialog() != null) {
			//拿到dialog
			callInfoBean.setDialog(responseEvent.getDialog());
		}

		final int statusCode = sipResponse.getStatusCode();
		switch (statusCode) {
		// Provisional responses with their own case only record the response and dialog on the
		// bean.
		case Response.RINGING:
		case 181:
		case 182:
		case Response.SESSION_PROGRESS:// 183没有立刻产生播放的回复
			break;
		case Response.OK: {
			// The ACK goes out first. The bean is then marked established and gets the SDP from
			// the answer before the call is set up.
			SipUtil.sendAck(responseEvent);
			callInfoBean.setEstablished(true);
			SessionDescription sdp = SipUtil.createSDP(responseEvent.getResponse());
			callInfoBean.setSdp(sdp);
			callInfoBean.setMediaStream(CallRegistry.getTertiaryMediaStream());
			String dynamicGroupName = sipSession.getDynamicGroupName(callInfoBean.getForeignNum());
			CmaSipPhoneHelper.getInstance().getGlobalListener().onHaveUpGroup(dynamicGroupName,true);
			sipSession.setOutPreferGroup(dynamicGroupName+","+callInfoBean.getForeignNum());
			// For a join, the pending new default group is committed: the old default becomes the
			// previous group, and the join and HAVE_RIGHT events fire.
			if(str.indexOf("GROUPCALL-JOIN")>-1){
				DordetiaLog.i("InviteGroupProcessor", "groupcall::::GROUPCALL-JOIN");
				sipSession.setPreviousGroup(sipSession
						.getDefaultGroup());
				sipSession.setDefaultGroup(sipSession
						.getNewDefaultGroup());
				JoinGroupOkEvent goevent = new JoinGroupOkEvent(sipSession
						.getDefaultGroup());
				ActionManager.getInstance().fireJoinGroupOkChain(goevent);
				CallRegistry.fireGroupStateChange(State.HAVE_RIGHT);
			}
			// The call starts as an outgoing group call with the right to talk. A Ptt-Extension
			// with a matching talker below downgrades this to NO_RIGHT.
			callInfoBean.setCallState(State.OUT_GROUP_CALL);
			callInfoBean.setGroupState(State.HAVE_RIGHT);

			// The secondary stream is stopped only under group preference; otherwise it keeps
			// running alongside the group call.
			if(CallRegistry.getSecondaryMediaStream().isActive() && JsoaGlobalVar.groupCallPrefer){
				CallRegistry.getSecondaryMediaStream().stop();
			}

			SipUtil.establishCall(sipSession, responseEvent, true);//建立连接
			// 拿到真实的组号
			final Header dordetiaExt = sipResponse.getHeader("Ptt-Extension");
			// The number captured after the last "ceictptt " is stored as the session's talker
			// number and fired as a status event.
			if(dordetiaExt!=null&&dordetiaExt.toString().indexOf("ceictptt")>0){
				Matcher matcher = sipSession.matchPattern(".*ceictptt (.*)", dordetiaExt.toString());
				if(matcher.find()){
					callInfoBean.setGroupState(State.NO_RIGHT);
					CallRegistry.fireGroupStateChange(State.NO_RIGHT);
					GroupStatueEvent groupStatueEvent = new GroupStatueEvent("1",matcher.group(1));
					sipSession.setTalkNum(groupStatueEvent.getNum());
					ActionManager.getInstance().fireGroupStatueInfoChain(groupStatueEvent);
					DordetiaLog.i("groupcall", "groupcall:::: invite group processor call state:"+callInfoBean.getCallState());
				}
			}
			break;
		}
		// 401 and 407 both go to the inherited challenge handler, and the bean stays in place for
		// the retried request.
		case Response.UNAUTHORIZED: {
			// 401，此处是需要鉴权。
			handleAuthChallenge(sipSession, responseEvent);
			break;
		}
		case 407: {
			// Proxy Auth
			handleAuthChallenge(sipSession, responseEvent);
			break;
		}
		// 491 is ignored and leaves the bean and state as they are.
		case 491:
			break;
		default:
			// Codes without their own case land here, including other 1xx and 2xx codes. A 100
			// Trying on a join commits the join below, for example, while 180 does not because it
			// has its own case.
			DordetiaLog.i("InviteGroupProcessor", "default, statusCode:"+statusCode);
            // The join bookkeeping is committed only for codes below 300; a refused join keeps
            // the default group.
            if(str.indexOf("GROUPCALL-JOIN")>-1 && statusCode < 300){
                sipSession.setPreviousGroup(sipSession
                        .getDefaultGroup());
                sipSession.setDefaultGroup(sipSession
                        .getNewDefaultGroup());
                JoinGroupOkEvent goevent = new JoinGroupOkEvent(sipSession
                        .getDefaultGroup());
                ActionManager.getInstance().fireJoinGroupOkChain(goevent);
            }
			//400及以上的返回值直接取消通话
			if(statusCode >= 400) {//最终响应错误码（400—500）
				callInfoBean.release(); //组呼终止
				CmaSipPhoneHelper.getInstance().getGlobalListener().onHaveUpGroup(sipSession.getDynamicGroupName(callInfoBean.getForeignNum()), false);
				if(sipResponse.toString().indexOf("Ptt create error") > 0) {
					callInfoBean.setGroupState(State.IDLE);
					CallRegistry.fireGroupStateChange(State.IDLE);
					callInfoBean.setCallState(State.PTT_CREATE_ERROR);
					CallRegistry.getCallInfoList().remove(callInfoBean);
					CallRegistry.getSessionMap().remove(callInfoBean.getKey());
					sipSession.joinGroup(false);
				} else if(sipResponse.toString().indexOf("group does not have established") > 0) {
					callInfoBean.setGroupState(State.IDLE);
					CallRegistry.fireGroupStateChange(State.IDLE);
					callInfoBean.setCallState(State.GROUP_NOT_ESTABLISHED);
					CallRegistry.getCallInfoList().remove(callInfoBean);
					CallRegistry.getSessionMap().remove(callInfoBean.getKey());
				} else if(sipResponse.toString().indexOf("change current group error") > 0){
					callInfoBean.setGroupState(State.IDLE);
					CallRegistry.fireGroupStateChange(State.IDLE);
					callInfoBean.setCallState(State.GROUP_NOT_ESTABLISHED);
					CallRegistry.getCallInfoList().remove(callInfoBean);
					CallRegistry.getSessionMap().remove(callInfoBean.getKey());
				} else {
					callInfoBean.setGroupState(State.IDLE);
					CallRegistry.fireGroupStateChange(State.IDLE);
					if(callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
						callInfoBean.setCallState(State.GROUP_HANG_UP);
					}
					CallRegistry.getCallInfoList().remove(callInfoBean);
					CallRegistry.getSessionMap().remove(callInfoBean.getKey());
				}
			} else if(statusCode >= 300) {
				//对于失败组呼主动退组
				callInfoBean.release();
				callInfoBean.setGroupState(State.IDLE);
				CallRegistry.fireGroupStateChange(State.IDLE);
				if(callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL) {
					callInfoBean.setCallState(State.GROUP_HANG_UP);
				}
				CallRegistry.getCallInfoList().remove(callInfoBean);
				CallRegistry.getSessionMap().remove(callInfoBean.getKey());
			}
		}
		return true;
	}

	@Override
	public synchronized boolean processTimeout(TimeoutEvent timeoutEvent) {
		try {
			DordetiaLog.v("inviteGroupmessage", "invite processTimeout ==" + timeoutEvent.isServerTransaction());
			if(!timeoutEvent.isServerTransaction()) {
				//拿到client transaction
				ClientTransaction clientTransaction = timeoutEvent.getClientTransaction();
				//cancle请求时自动创建的,认为是用户的主动行为开始挂断
				Request sipRequest = clientTransaction.createCancel();
				CallInfoBean callInfoBean = SipUtil.getCallInfoBeanByKey(CallRegistry.getCallInfoList(), SipUtil.getKey(sipRequest));
				if(callInfoBean == null) {
					return super.processTimeout(timeoutEvent);
				}
				// Only a call still waiting for an answer is cancelled and cleaned up. The session
				// map entry is removed by the CANCEL's Call-ID, which matches the invite's.
				if(callInfoBean.getCallState() == State.IN_WAIT_GROUP_CALL || callInfoBean.getCallState() == State.OUT_WAIT_GROUP_CALL ) {
					SipUtil.sendRequest(sipSession.getSipProvider(),sipRequest,100); //发送取消请求消息
					DordetiaLog.v("inviteGroupmessage", "invite 超时发送cancle");
					callInfoBean.setCallState(State.GROUP_HANG_UP);
					callInfoBean.setGroupState(State.IDLE);
					CallRegistry.fireGroupStateChange(State.IDLE);
					CallRegistry.getSessionMap().remove(((CallIdHeader)sipRequest.getHeader(CallIdHeader.NAME)).getCallId());
					CallRegistry.getCallInfoList().remove(callInfoBean);
				}
			}
		} catch(Exception e) {
			CallRegistry.fireGroupStateChange(State.IDLE);
			e.printStackTrace();
		}
		return super.processTimeout(timeoutEvent);
	}

	@Override
	public synchronized String getMethodName() {
		return "INVITE";
	}
}
