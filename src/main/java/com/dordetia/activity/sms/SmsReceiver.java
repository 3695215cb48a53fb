/*
 * Handles incoming SIP messages through a single lazily created listener. For text and file
 * payloads, onReceiveMsg unwraps a body that starts with a known "$…{" marker and records receipt
 * and destroy state in the database. For every type, it drops messages whose sender has a "-"
 * suffix equal to BackResult.phone. It then replaces non-text payloads with a bracketed label and
 * speaks text aloud. Finally it raises a notification and sends three refresh broadcasts, unless
 * the body starts with "$$", the type contains "text/np" or the "menu_sms_enabled" preference is
 * off.
 */
package com.dordetia.activity.sms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.SipMessageConstant;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.util.CallStateManager;
import com.dordetia.utils.Flytek;

@SuppressWarnings("unused")
public class SmsReceiver implements GlobalSipPhoneListener.MessageStateListener {

	/**private member*/
	private static SmsReceiver instance = null;
	
	private DBHelper dbHelper = null;
	private SharedPreferences preferences = null;
	private Context context = null;
	
	private SmsReceiver(){

		context = CmaSipPhoneHelper.getInstance().getContext();
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		this.dbHelper = DBHelper.getInstance();
	}
	
	/**
	 * The instance is built at most once under the class lock, and its constructor captures the
	 * context and preferences from CmaSipPhoneHelper at that moment.
	 */
	public static SmsReceiver getInstance(){

		if (instance == null) {
			synchronized (SmsReceiver.class) {
				if (instance == null) {
					instance = new SmsReceiver();
				}
			}
		}
		
		return instance;
	}
	
	
	
	@Override
	public void onSendMsgStatus(long messageId, int code) {
	}

	@Override
	public void onReceiveMsg(String from, String contentType, String content, long time, long messageId) {
		String originFrom;
		
		if (contentType.contains("text") || contentType.contains("file")) {
			// A sender of the form "number-suffix" keeps the number; a suffix equal to
			// BackResult.phone ends handling with nothing spoken or broadcast.
			if (from.contains("-")) {
				originFrom = from.split("-")[0];
				if(from.split("-")[1].equals(BackResult.phone))
					return;
			}else {
				originFrom = from;
			}
			String contentBody;
			int destroyTime;
			if(content.startsWith("${content:") || content.startsWith("$receiptMessage{")
					|| content.startsWith("$readed_destroy{") || content.startsWith("$readed_timing_destroy{")
					|| content.startsWith("$$f{fileName:")){
				// The body is the text between the first '{' and the last '}'. A prefixed message
				// with no '}' after the '{' takes the rest of the text.
				int bodyEnd = content.lastIndexOf("}");
				contentBody = content.substring(content.indexOf("{")+1, bodyEnd > content.indexOf("{") ? bodyEnd : content.length());
				// the following substrings are evaluated but their results are not used
				contentBody.substring(contentBody.lastIndexOf(":")+1);
				// For example, a body "content:hi,time:30,id:5" splits on ',' into three fields;
				// the second to last, "time:30", gives a destroy time of 30.
				if(contentBody.contains(",time:")){
					contentBody.substring(contentBody.indexOf(":")+1,contentBody.lastIndexOf(",time:"));
					String[] strRid=contentBody.split(",");
					destroyTime = Integer.parseInt(strRid[strRid.length-2].split(":")[1]);
				 }
				else{
					contentBody.substring(contentBody.indexOf(":")+1,contentBody.lastIndexOf(",id:"));
					destroyTime = 0;
				}
			}else{
				if(content.startsWith("$$f{") && content.lastIndexOf("}") > content.indexOf("{")){
					content.substring(content.indexOf("{")+1, content.lastIndexOf("}"));
				}
				destroyTime = 0;
				contentBody = content;
			}
			
			OrgElement element = SipUtil.getOrgElementByNum(originFrom);
			if(element!=null){
				if (element.getSipType()==2) {
				}else if (element.getSipType()==3) {
				}
			}
			
			if(content.startsWith("$receiptMessage")){//回执消息
				dbHelper.updateInformationReceipt(messageId, 2);
			}
			// A plain read-then-destroy message is stored with mode 1 and time 0, and a timed one
			// with mode 2 and the parsed time; neither marker matches the other's check.
			if(content.contains("readed_destroy{")){
				dbHelper.updateInformationDestroy(messageId,1,0);
			}else if(content.contains("readed_timing_destroy{")){
				dbHelper.updateInformationDestroy(messageId,2,destroyTime);
			}
			// From here on the unwrapped body replaces the raw payload, so the checks below see it
			// without its marker.
			content = contentBody;
		}

		// The sender is parsed again here because audio, video and picture messages skip the block
		// above; the suffix check now applies to every type.
		if (from.contains("-")) {
			originFrom = from.split("-")[0];
			if(from.split("-")[1].equals(BackResult.phone))
				return;
		}else {
			originFrom = from;
		}
		 
		// Non-text types are replaced by a bracketed label, so they are never spoken and are
		// notified with that label.
		if(contentType.contains("file")){
			content = "[文件]";
		}else if(contentType.contains("audio")){
			content = "[语音]";
		}else if(contentType.contains("video")){
			content = "[视频]";
		}else if(contentType.contains("picture")){
			content = "[图片]";
		}else if(contentType.contains("text")){
			if (!content.startsWith("$$")){
				if (originFrom != null) {
					// Only a "text/np" message from the sender set in "sys_sms_sender" gets its
					// own spoken prefix. Other text is spoken with the sender's group name between
					// the configured prefixes.
					if(preferences.getString("sys_sms_sender", "7878").equals(originFrom) && contentType.contains("text/np")){
						Flytek.speak(preferences.getString("tts_sys_sms_sender", "") + content);
					}else{
						Flytek.speak(preferences.getString("tts_sms_from", "") + SipUtil.matchGroupSipName(originFrom) 
						+ preferences.getString("tts_sms_safety_broadcast", "") +","+ content);
					}	
				}else {
					Flytek.speak(content);
				}	
			}
		}
		if (content.startsWith("$$")){
			return;
		}
		if(contentType.contains("text/np")){
			return;
		}
		if (!preferences.getBoolean("menu_sms_enabled", true)){ //消息提醒开关控制
			return;
		}
		// 显示推送通知与界面更新
		this.notifyMessage(from, contentType, content);
		Intent intent = new Intent("com.dordetia.broadcast.RECEIVE_MSG");
		intent.putExtra("id", messageId);
		intent.putExtra("fromSipNum", from);
		context.sendBroadcast(intent);
		Intent intent1 = new Intent("com.dordetia.broadcast.REFRESH_CONVERSATION");
		context.sendBroadcast(intent1);
		
		Intent intent2 = new Intent("com.dordetia.broadcast.REFRESH_MESSAGE_BOTTOM");
		context.sendBroadcast(intent2);
	}
	
	@Override
	public void onFileTransport(String from, int type, int result, String sipId, long msgId) {
	}
	
	private void notifyMessage(String fromSipNum, String contentType, String content){
		
		String displayContent = content;
		
		if(contentType.contains("file")){
			displayContent="文件";
		}else if(contentType.contains("safety")){
			displayContent="定位信息";
		}
	
		// For example, a sender "1001-x" gives sipNum "1001" and number "1001@" plus
		// BackResult.serverback; no notification is raised while that sender is the current chat
		// object.
		String sipNum = fromSipNum.split("-")[0];
		String number = sipNum + "@" + BackResult.serverback;
		
		if ("".equals(SipMessageConstant.curChatObject) || !sipNum.equals(SipMessageConstant.curChatObject) ) {
			CallStateManager.getInstance().notifyNewMessage(sipNum, number, displayContent);
		}
	}
}
