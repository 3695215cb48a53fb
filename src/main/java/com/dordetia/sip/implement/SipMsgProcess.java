/*
 * Registers four actions with ActionManager, each added first in its chain under its own name,
 * that turn SIP events into listener calls and updates of stored messages. Incoming messages are
 * reduced to a caller and a message type, and lock and clear-lock commands set the "showLock"
 * preference on the way. Send-status events map a SIP status code to a stored send state.
 * File-transfer steps update the stored record's mime type, and an upload at state 100 sends the
 * "$$f{...}" message that announces the file. The listener is null-checked at each call, so with
 * no listener the actions still update preferences or the database.
 */
package com.dordetia.sip.implement;

import com.dordetia.activity.safety.ClearLockActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.db.entity.SipInformation;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.FileTransferStepUpdateEvent;
import com.dordetia.jsoa.sip.event.ReceiverMsgEvent;
import com.dordetia.jsoa.sip.event.UpdateMsgStatus;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.FileRwUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;

public class SipMsgProcess {
	
	private final static String TAG = "SipMsgProcess";
	private final static String MsgReceiverActionName = "SipMsgProcessMsgReceiverAction";
	private final static String UpdateMsgStatusActionName = "SipMsgProcessUpdateMsgStatusAction";
	private final static String MsgNotNotifyActionName = "SipMsgProcessMsgNotNotifyAction";
	private final static String FileTransStepUpdateActionName = "SipMsgProcessFileTransStepUpdateAction";
		
	/**
	 * dbHelper is fetched once here and captured by all four actions, so if it is null at
	 * registration their database steps are skipped from then on.
	 */
	public static void registerActions(final SipPhoneImpl lPhone) {
		final DBHelper dbHelper = DBHelper.getInstance();
		
		// recevie message process action
		ActionManager.getInstance().addMsgReceiverActionFirst(new Action() {

			@Override
			public void run(Object arg) {
				DordetiaLog.d(TAG, "process receiverMsgEvent");
				if (arg instanceof ReceiverMsgEvent) {
					ReceiverMsgEvent receiveMsgEvent = (ReceiverMsgEvent) arg;

					// The caller is the text between the first ':' and the first '@' of the From
					// address, so "sip:1001@host" gives "1001".
					String caller = receiveMsgEvent.getFromCaller().toString().split("@")[0].split(":")[1];
					String groupNumber = receiveMsgEvent.getGroupNumber();
					String msgType = receiveMsgEvent.getSmsExtension();
					String msgContent = receiveMsgEvent.getMessage();
					long date = receiveMsgEvent.getDate();
					long id = receiveMsgEvent.getId();

					// A remote lock: every screen then opens ClearLockActivity until the login password is typed.
					if (msgContent.startsWith("$$showLock{")) {
						CmaSipPhoneHelper.getInstance().getSharedPreferences().edit().putBoolean("showLock", true).commit();
					} else if (msgContent.startsWith("$$deblocking{")) {
						// The remote clear-lock: the flag is cleared and the open lock screen closes.
						CmaSipPhoneHelper.getInstance().getSharedPreferences().edit().putBoolean("showLock", false).commit();
						// ClearLockActivity.instance is read once, and finish is posted through
						// runOnUiThread so it runs on that activity's UI thread.
						final ClearLockActivity lock = ClearLockActivity.instance;
						if (lock != null) {
							lock.runOnUiThread(new Runnable() {
								public void run() {
									lock.finish();
								}
							});
						}
					}

					// User number as message caller
					if (groupNumber != null && !(groupNumber.equals("")) && !(groupNumber.equals(" "))) {						
						// A non-blank group number turns the caller into "group-sender", so group
						// "900" and sender "1001" give "900-1001". A group of a single space
						// counts as blank.
						caller = groupNumber + "-" + receiveMsgEvent.getSenderNumber();
					} 

					// Message type
					if ((msgType != null) && (msgType.equals(""))) {
						// Only an empty, non-null extension is derived from the content prefix:
						// "$$f{" means file, the lock, alarm and location commands mean "safety",
						// and anything else means "text/plain". A non-empty extension passes
						// through unchanged.
						if (msgContent.startsWith("$$f{")) {
							msgType = "file";
						} else if (msgContent.startsWith("$$showLock{") 
								|| msgContent.startsWith("$$deblocking{")
								|| msgContent.startsWith("$$alarm{")
								|| msgContent.startsWith("$$getLocation{")
								|| msgContent.startsWith("$$replyLocation{")
								) {
							msgType = "safety";
						} else {
							msgType = "text/plain";	
						}
					}

					if(lPhone.mSipPhoneListener != null) {
						lPhone.mSipPhoneListener.onReceiveMsg(caller, msgType, msgContent, date, id);
					}					
				}
			}

		}, MsgReceiverActionName);

		// message send status change process action
		ActionManager.getInstance().addUpdateMsgStatusActionFirst(new Action() {

			@Override
			public void run(Object arg) {
				if (arg instanceof UpdateMsgStatus) {
					DordetiaLog.d(TAG, "UpdateMsgStatusAction");
					
					UpdateMsgStatus updateMsgStatus = (UpdateMsgStatus) arg;
					
					long id = updateMsgStatus.getId();
					int statusCode = updateMsgStatus.getStatusCode();
					
					int sendStatus = 0;
					
					// if 200 or 202, send success
					if(statusCode == 200 || statusCode == 202){
						// Only SIP 200 and 202 map to 2, and every other code maps to 5. The
						// listener and the database both get the mapped value, and the database
						// also keeps the raw code.
						sendStatus = 2;		
					} else {
						sendStatus = 5;
					}
					
					if(lPhone.mSipPhoneListener != null) {
						lPhone.mSipPhoneListener.onSendMsgStatus(id, sendStatus);
					}
					
					if(dbHelper != null) {
						dbHelper.updateInformationSendStatus(id, sendStatus, statusCode);
					}
					
				}
			}

		}, UpdateMsgStatusActionName);
		
		// not notify message process action
		ActionManager.getInstance().addNotNotifyMsgFirst(new Action() {

			@Override
			public void run(Object arg) {
				DordetiaLog.d(TAG, "process NotNotifyMsg");
				
				// The caller is parsed as in the receive action, but the group number is not
				// applied and the type is always "text/np".
				ReceiverMsgEvent receiveNotNotifyMsgEvent = (ReceiverMsgEvent) arg;
				
				String caller = receiveNotNotifyMsgEvent.getFromCaller().toString().split("@")[0].split(":")[1];
				String groupNumber = receiveNotNotifyMsgEvent.getGroupNumber();
				String msgType = receiveNotNotifyMsgEvent.getSmsExtension();
				String msgContent = receiveNotNotifyMsgEvent.getMessage();
				long date = receiveNotNotifyMsgEvent.getDate();
				long id = receiveNotNotifyMsgEvent.getId();

				// Message type
				msgType = "text/np";

				if (lPhone.mSipPhoneListener != null) {
					lPhone.mSipPhoneListener.onReceiveMsg(caller, msgType, msgContent, date, id);
				}
				
			}
			
		}, MsgNotNotifyActionName);
		
		// update file step process action
		ActionManager.getInstance().addFileTransStepUpdateChainFirst(new Action() {

			@Override
			public void run(Object arg) {
				DordetiaLog.d(TAG, "process FileTransferStepUpdateEvent");

				if (arg instanceof FileTransferStepUpdateEvent) {

					FileTransferStepUpdateEvent fileTransStepUpdateEvent = (FileTransferStepUpdateEvent) arg;

					int state = fileTransStepUpdateEvent.getState();
					int type = fileTransStepUpdateEvent.getType();
					String userRefer = fileTransStepUpdateEvent.getUserRefer();
					String fileName = fileTransStepUpdateEvent.getFileName();
					String reason = fileTransStepUpdateEvent.getReason();

					// uref stays 0 when type is neither 0 nor 1, and the listener then receives 0.
					long uref = 0;

					DordetiaLog.d(TAG, "FileTransferStepUpdateEvent, "
							+ "fileName :" + fileName + " state :" + state
							+ " type :" + type);

					// type 1: download
					if (type == 1) {
						// For downloads userRefer must be a decimal record id, because
						// Long.parseLong throws on anything else.
						uref = Long.parseLong(userRefer);
						
						SipInformation sipInfo = null;
					
						if (dbHelper != null) {
							sipInfo = dbHelper.getSipInformationById(uref);
						}
						
						if(sipInfo != null) {
							String mime_type = sipInfo.getMime_type();
							// Thumbnail and other downloads take the same steps and differ only in
							// the tag written. With no reason the step's state is stored, and a
							// reason containing "success" is stored with that state. Any other
							// reason keeps the number from the third "_" field of the current mime
							// type, so "a_b_40" keeps 40.
							if(!mime_type.contains("thumbnail")) {
								if (reason == null) {
									dbHelper.updateMimetypeById(uref, "download", state, "");
								} else {
									if (reason.contains("success")) {
										dbHelper.updateMimetypeById(uref, "download", state, reason);
									}else{
										boolean hasFile = mime_type.split("_").length > 2;
										if (hasFile) {
											long s = Long.parseLong(mime_type.split("_")[2]);
											dbHelper.updateMimetypeById(uref, "download", s, reason);
										}
									}
								}
							}else{
								if (reason == null) {
									dbHelper.updateMimetypeById(uref, "thumbnail", state, "");
								} else {
									if (reason.contains("success")) {
										dbHelper.updateMimetypeById(uref, "thumbnail", state, reason);
									}else{
										boolean hasFile = mime_type.split("_").length > 2;
										if (hasFile) {
											long s = Long.parseLong(mime_type.split("_")[2]);
											dbHelper.updateMimetypeById(uref, "thumbnail", s, reason);
										}
									}
								}
							}
							
						}
					// type 0: upload
					} else if (type == 0) {

						// A thumbnail upload returns here, before the listener is told.
						if(userRefer.contains("thumbnail")){
							// 缩略图文件不需要后续操作
							return;
						}else{
							uref = Long.parseLong(userRefer);
							
							String body = "";
		
							// At state 100, which the log marks as upload success, the record's
							// content becomes body. The file is announced to the record's sender
							// as "$$f{name;id:...;content_type:...}", with the type set to audio,
							// video or picture by the first one found in the mime type, otherwise
							// file.
							if (state == 100) {
								
								SipInformation sipTrans = null;
								
								if (dbHelper != null) {
									sipTrans = dbHelper.getSipInformationById(uref);
								}
								
								if(sipTrans != null) {
									String type_c = "file";
									
									body = sipTrans.getContent();
									
									if(sipTrans.getMime_type().contains("audio")){
										type_c = "audio";
									}else if(sipTrans.getMime_type().contains("video")){
										type_c = "video";
									}else if(sipTrans.getMime_type().contains("picture")){
										type_c = "picture";
									}
									
									String p = "$$f{"+fileName+";id:"+sipTrans.getIdentitying_id()+";content_type:"+type_c+"}";
									
									DordetiaLog.d(TAG, "上传成功，发送指令 " + p);
									
									CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendFile(sipTrans.getSender(), p, uref);
								}
							}
							// Upload bookkeeping follows the download rules under the "send" tag.
							if (reason == null) {
								if (dbHelper != null) {
									dbHelper.updateMimetypeById(uref, "send", state, "");
								}
							} else {
								if (reason.contains("success")) {
									if (dbHelper != null) {
										dbHelper.updateMimetypeById(uref, "send", state, reason);
									}
									// body is non-empty only after state 100 with stored content.
									// The stored body then becomes the path
									// FileRwUtils.getPathFromFilePath gives for it, joined with
									// the uploaded file name.
									if(!"".equals(body)){
										// user body path
										body = FileRwUtils.getPathFromFilePath(body) + File.separatorChar + fileName;
										if(dbHelper != null) {
											dbHelper.updateBodyById(uref, body);
										}	
									}
								} else {
									SipInformation sipInfo = null;
									
									if(dbHelper != null) {
										sipInfo = dbHelper.getSipInformationById(uref);
									}
									
									// A mime type with fewer than three "_" fields leaves the
									// record unchanged on failure.
									if(sipInfo != null && sipInfo.getMime_type().split("_").length > 2) {
										long s = Long.parseLong(sipInfo.getMime_type().split("_")[2]);
										dbHelper.updateMimetypeById(uref, "send", s, reason);
									}
								}
							}
						}
						
					}

					// Downloads, uploads and any other type value all reach the listener, except
					// the thumbnail upload that returned early.
					if (lPhone.mSipPhoneListener != null) {
						lPhone.mSipPhoneListener.onFileTransport(
								fileName, type, state, reason, uref);
					}
				}
			}

		}, FileTransStepUpdateActionName);
		
	}

}
