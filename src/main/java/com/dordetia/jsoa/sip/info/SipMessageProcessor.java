/*
 * Answers incoming SIP MESSAGE requests and sorts each one by its Sms-Extension header, its
 * Content-Type and the "$$" tag at the start of its body. Depending on that tag it stores the
 * message in DBHelper or EventDatabase, starts an FTP download, writes preferences, or passes an
 * event on through ActionManager or SipEventDispatcher. A 2xx response to a message this side sent
 * is matched by Call-ID against the session's send-times map, and a status update is fired for the
 * stored message id. The three handlers are synchronized on the instance, so only one of them runs
 * at a time for a given processor. isInsideDownloadDir checks every file name taken from a message
 * before it is used to build a path or start a transfer.
 */
package com.dordetia.jsoa.sip.info;

import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.message.Request;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.activity.eventdb.EventRecord;
import com.dordetia.jsoa.activity.eventdb.FeedbackRecord;
import com.dordetia.jsoa.activity.utils.SoundPlayer;
import com.dordetia.jsoa.bluetooth.BluetoothScanController;
import com.dordetia.jsoa.database.EventDatabase;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.event.ReceiverEventEvent;
import com.dordetia.jsoa.sip.event.ReceiverInstructEvent;
import com.dordetia.jsoa.sip.event.ReceiverMsgEvent;
import com.dordetia.jsoa.sip.event.UpdateMsgStatus;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.unicode.UnicodeUtil;
import com.dordetia.utils.CmaCustomConfigManager;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.SipEventDispatcher;
import com.dordetia.utils.Utility;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class SipMessageProcessor extends MessageProcessor {
    private final String logTag = "MessageProcessor";
    /**
     * Both arguments are passed straight to MessageProcessor, which supplies the sipSession field
     * and handleAuthChallenge used below.
     */
    public SipMessageProcessor(SipSession sipSession, SipSessionController sipSessionController) {
        super(sipSession, sipSessionController);
    }

    @Override
    public synchronized boolean handleResponse(ResponseEvent responseEvent) {
        // A 401 or 407 is handed to the inherited challenge handler. Such a code can never also
        // fall in the 2xx range, so at most one of the two branches runs.
        int statusCode=responseEvent.getResponse().getStatusCode();
        if(statusCode==401||statusCode==407){
            handleAuthChallenge(sipSession,responseEvent);
        }
        if(statusCode>=200&&statusCode<300){
            // The Call-ID is the key under which the sender recorded the local message id. For
            // example, a 200 carrying Call-ID "abc" finds entry abc→15 and fires a status update
            // for message 15 with code 200.
            String uuid=((CallIdHeader)responseEvent.getResponse().getHeader("Call-ID")).getCallId();
            if(sipSession.getSmsSendTimes().containsKey(uuid)){
                long msgId=sipSession.getSmsSendTimes().get(uuid);
                // The entry is removed before the event fires, so a second 2xx for the same
                // Call-ID finds nothing and fires no second update.
                sipSession.getSmsSendTimes().remove(uuid);
                ActionManager.getInstance().fireUpdateMsgStatusChain(new UpdateMsgStatus(msgId,statusCode));
            }
        }
        // Returns false for every response, whatever its status.
        return false;
    }

    @Override
    public synchronized boolean handleRequest(RequestEvent requestEvent) {
        // Each step below only goes forward: the early exits come first (recover, lock), then the
        // 200 reply, then dispatch on content type and body prefix. Nearly every path returns
        // true. The exception is a failed GBK decode, which returns false.
        Request request = requestEvent.getRequest();
        FromHeader fromHeader = (FromHeader) request.getHeader("From");
        URI fromSipUri = fromHeader.getAddress().getURI();
        ContentTypeHeader contentTypeHeader = (ContentTypeHeader) request.getHeader("Content-Type");
        Header smsExtension = request.getHeader("Sms-Extension");
        String smsExtensionContent = "";
        if (smsExtension != null) {
            // The header's string form starts with its name, so cutting at the first "{" leaves
            // only the JSON. For example, "Sms-Extension: {\"id\":\"9\"}" becomes
            // "{\"id\":\"9\"}". Without a "{" the whole string is kept.
            smsExtensionContent = smsExtension.toString();
            if (smsExtensionContent.contains("{")) {
                smsExtensionContent = smsExtensionContent.substring(smsExtensionContent.indexOf("{"));
            }

            if (smsExtensionContent.contains("recoverMessage")) {
                // A recoverMessage goes straight to the global listener and returns before any SIP
                // response is sent. The sender number is the user part of the From URI:
                // "sip:1001@host" splits at "@" into "sip:1001", then at ":" into "1001".
                CmaSipPhoneHelper.getInstance().getGlobalListener().onReceiveMsg(fromSipUri.toString().split("@")[0].split(":")[1], smsExtensionContent, "", 0,0);
                return true;
            }
        }

        Header msg_idHeader = request.getHeader("Msg_id");
        String msgId=null;
        if(msg_idHeader!=null){
            // For example, "Msg_id: 42\r\n" splits at ":" into " 42\r\n", which trims to "42".
            // msgId stays null when the header is absent and is passed on as null.
            msgId=msg_idHeader.toString().split(":")[1].trim();
        }
        String content = "";
        boolean notNeedResponseCodeFor200 = false;
        // This first decode uses the platform default charset and is only used for the prefix
        // tests. A GBK or GB2312 body is decoded again further down.
        if (request.getRawContent() != null)
            content = new String(request.getRawContent());
        // While the showLock preference is true, only the deblocking, destroy, recover, alarm and
        // getLocation commands get through. Every other body gets a busy reply from SipUtil and no
        // further processing.
        if (CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("showLock", false)) {
            if (!content.startsWith("$$deblocking{") && !content.startsWith("$$destroy{") && !content.startsWith("$$recover{") && !content.startsWith("$$alarm{") && !content.startsWith("$$getLocation{")) {
                SipUtil.sendInviteBusyHere(requestEvent);
                return true;
            }
        }
        // The 200 OK goes out before any parsing. Later failures, and the disabled-SMS case,
        // therefore do not change what the sender receives.
        SipUtil.sendResponse(requestEvent, 200);
        // The flag is true only when both menu_sms_enabled and sms_enabled are false, and each
        // defaults to true. In that case only bodies starting with $$updateTermConfig or $$exitApp
        // are processed.
        notNeedResponseCodeFor200 = CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("menu_sms_enabled", true) || CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("sms_enabled", true) ? false : true;
        if (!notNeedResponseCodeFor200 || content.startsWith("$$updateTermConfig") || content.startsWith("$$exitApp")) {
            String groupNumber = "";
            String sendNumber = "";
            if (request.getHeader("Group-Num") != null) {
                // Sender-Num is read only when Group-Num is present. For example, "Group-Num:
                // 8001\r\n" yields "8001". When Group-Num is absent, both numbers keep their
                // initial values, and that changes how the branches below choose the conversation
                // key.
                groupNumber = request.getHeader("Group-Num").toString().replace("\r\n", "").split(":")[1].trim();
                sendNumber = request.getHeader("Sender-Num").toString().replace("\r\n", "").split(":")[1].trim();
            }
            String charset = contentTypeHeader.getParameter("charset");
            // The charset parameter is compared without regard to case. Both GBK and GB2312 are
            // decoded with the GBK charset, which covers GB2312, and the escapes are then
            // normalized by UnicodeUtil.
            if (charset != null && (charset.equalsIgnoreCase("GBK") || charset.equalsIgnoreCase("GB2312"))) {
                byte[] b = request.getRawContent();
                try {
                    content = new String(b, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                }
                content = UnicodeUtil.normalizeEscapes(content);
            }
            // The helper may be null. In that case every insert below is skipped and databaseId
            // stays 0.
            DBHelper dbHelper = DBHelper.getInstance();
            // Content-Type is matched by substring against the whole header string, so a header
            // such as "text/plain;charset=GBK" also lands here.
            if (contentTypeHeader.toString().indexOf("text/plain") > -1) {
                if (content.startsWith("$$")) {
                    // Every "$$" body is first handed to SipEventDispatcher and is then also
                    // handled by whichever prefix branch below matches it.
                    SipEventDispatcher.getInstance().dispatchMessage(content, (SipURI) fromSipUri);
                    if (content.startsWith("$$f")) {
                        String recMsgSipNum = fromSipUri.toString().split("@")[0].split(":")[1];
                        String mimeType = "file";
                        String fileName = "";
                        String fileId = "";
                        try {
                            DordetiaLog.d(logTag, "fMsg:" + content);
                            if (content.contains("{"))
                                content = content.substring(content.indexOf("{"));
                            JSONObject fMsgObject = new JSONObject(content);
                            if (fMsgObject.has("id"))
                                fileId = Utility.getJsonString(fMsgObject, "id");
                            if (fMsgObject.has("content_type"))
                                mimeType = Utility.getJsonString(fMsgObject, "content_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the JSON does not parse, the type is guessed from keywords,
                            // checked in this order: picture, video, audio, and otherwise file.
                            if (!"".equals(content) && content != null) {
                                if (content.contains("picture"))
                                    mimeType = "picture";
                                else if (content.contains("video"))
                                    mimeType = "video";
                                else if (content.contains("audio"))
                                    mimeType = "audio";
                                else
                                    mimeType = "file";
                            } else
                                mimeType = "file";
                            DordetiaLog.d(logTag, "after fMsg exception,fixed mimeType:" + mimeType);
                        }
                        long databaseId = 0;
                        DordetiaLog.d(logTag, "mimeType:" + mimeType);
                        // A message is skipped when the sender number equals BackResult.phone;
                        // nothing is stored and no event fires.
                        if (!sendNumber.equals(BackResult.phone)) {
                            // For a group message the conversation key is the group number and
                            // sendNumber is the member. Otherwise the From user part is used for
                            // both.
                            if (!"".equals(sendNumber) && !"".equals(groupNumber)) {
                                recMsgSipNum = groupNumber;
                            } else {
                                sendNumber = recMsgSipNum;
                            }
                            // If the type contains none of the four keywords, nothing is stored
                            // and no event fires, and the method returns true at the end.
                            if (mimeType.contains("file") || mimeType.contains("audio") || mimeType.contains("video") || mimeType.contains("picture")) {
                                // The name runs from just after the first "{" up to the first ";".
                                // For example, "{photo.jpg;size=10}" gives "photo.jpg".
                                fileName = content.substring(content.indexOf("{") + 1, content.indexOf(";"));
                                // The name is checked before any path is built. A rejected name
                                // ends processing after the 200 has already been sent.
                                if (!isInsideDownloadDir(fileName)) {
                                    DordetiaLog.d(logTag, "invalid fileName:" + fileName);
                                    return true;
                                }
                                String keepPath = JsoaConst.DOWNLOAD_FILE_PATH + File.separatorChar + fileName;
                                long currentSystemTime = System.currentTimeMillis();
                                // Media types are replaced by state tags before the row is stored.
                                // A plain "file" type keeps its name.
                                if (mimeType.contains("video"))
                                    mimeType = "video_thumbnail_0_";
                                else if (mimeType.contains("audio"))
                                    mimeType = "audio_download_0_";
                                else if (mimeType.contains("picture"))
                                    mimeType = "picture_download_0_";
                                // The row stores keepPath, the local target path, in place of the
                                // message body, together with the file id and msgId.
                                if (dbHelper != null) {
                                    databaseId = dbHelper.insertInformation(recMsgSipNum, sendNumber, 1, mimeType, keepPath, currentSystemTime, false, 0, 0, 0, false, fileId, 1, msgId);
                                }
                                // Only media types start an FTP fetch; a "file" type is only
                                // recorded. For video, the ".jpg" file with the same base name is
                                // fetched: "clip.mp4" becomes "clip.jpg".
                                if (!mimeType.contains("file")) {
                                    if (mimeType.contains("video"))
                                        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
                                    FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl("sms");
                                    // The name is checked again because the video rename changed
                                    // it.
                                    if (ftpFileTransImpl != null && isInsideDownloadDir(fileName)) {
                                        // Fetches "/opt/pic" into the download directory, passing
                                        // the new row's id as text. If dbHelper was null, that id
                                        // is "0".
                                        ftpFileTransImpl.transFile(JsoaConst.DOWNLOAD_FILE_PATH, "/opt/pic", fileName, 1, databaseId + "", new FileTransManager.GeneralFtpListenser());
                                    }
                                }
                                // The event carries keepPath as its content, so receivers see the
                                // local path and not the raw body.
                                ReceiverMsgEvent event = new ReceiverMsgEvent(keepPath, (SipURI) fromSipUri, databaseId, groupNumber, sendNumber, content, mimeType, currentSystemTime, msgId);
                                ActionManager.getInstance().fireMsgReceiverChain(event);
                                return true;

                            }
                        }
                    } else if (content.startsWith("$$555")) {
                        // matcher.group(2) is read and its result is not used. The config passed
                        // on is everything after the five characters "$$555": "$$555{a}" gives
                        // "{a}".
                        Matcher matcher = SipSession.matchPattern("\\$\\$(.*)\\{(.*)\\}", content);
                        if (matcher.find()) {
                            matcher.group(2);
                            String config = content.substring(5, content.length());
                            CmaCustomConfigManager.getInstance().parseCustomConfigToLogin(CallRegistry.getContext(), config);
                        }
                    } else if (content.startsWith("$$000301")) {
                        // The JSON starts at the first "{". All fourteen fields are read with
                        // getString, which throws JSONException when a field is missing. The catch
                        // then stores nothing and fires no event.
                        String json = content.substring(content.indexOf("{"));
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String eventId = jsonObject.getString("eventId");
                            String eventName = jsonObject.getString("eventName");
                            String eventCategory = jsonObject.getString("eventCategory");
                            String eventLevel = jsonObject.getString("eventLevel");
                            String eventDis = jsonObject.getString("eventDis");
                            String eventArea = jsonObject.getString("eventArea");
                            String eventStime = jsonObject.getString("eventStime");
                            String eventCreater = jsonObject.getString("eventCreater");
                            String eventCreaterTel = jsonObject.getString("eventCreaterTel");
                            String eventDesc = jsonObject.getString("eventDesc");
                            String eventHeader = jsonObject.getString("eventHeader");
                            String eventCtime = jsonObject.getString("eventCtime");
                            String eventSts = jsonObject.getString("eventSts");
                            String eventCyr = jsonObject.getString("eventCyr");
                            EventDatabase eventDatabase = new EventDatabase(CallRegistry.getContext());
                            eventDatabase.open();
                            Cursor eventCursor = eventDatabase.queryEvent(eventId);
                            // The event is looked up by id first. An existing row is updated with
                            // a final argument of "0", and a new one is inserted with "1".
                            boolean eventExists = eventCursor.moveToNext();
                            eventCursor.close();
                            if (eventExists) {
                                EventRecord eventRecord = new EventRecord(eventId, eventName, eventCategory, eventLevel, eventDis, eventArea, eventStime, eventCreater, eventCreaterTel, eventDesc,
                                        eventHeader, eventCtime, eventSts, eventCyr, "0");
                                eventDatabase.updateEvent(eventId, eventRecord);
                            } else {
                                EventRecord eventRecord = new EventRecord(eventId, eventName, eventCategory, eventLevel, eventDis, eventArea, eventStime, eventCreater, eventCreaterTel, eventDesc,
                                        eventHeader, eventCtime, eventSts, eventCyr, "1");
                                eventDatabase.insertEvent(eventRecord);
                            }
                            eventDatabase.close();
                            // The receiver event is fired only after the database is closed, so
                            // the stored event row is in place before listeners run.
                            ReceiverEventEvent event = new ReceiverEventEvent((SipURI) fromSipUri, eventId);
                            ActionManager.getInstance().fireEventReceiverChain(event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (content.startsWith("$$000303")) {
                        String json = content.substring(content.indexOf("{"));
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String feedbackId = jsonObject.getString("feedbackId");
                            String feedbackName = jsonObject.getString("feedbackName");
                            String feedbackCreater = jsonObject.getString("feedbackCreater");
                            String feedbackCreaterTel = jsonObject.getString("feedbackCreaterTel");
                            String feedbackConclusion = jsonObject.getString("feedbackConclusion");
                            String feedbackMsgDesc = jsonObject.getString("feedbackMsgDesc");
                            String feedbackHeader = jsonObject.getString("feedbackHeader");
                            String feedbackDesc = jsonObject.getString("feedbackDesc");
                            String eventId = jsonObject.getString("eventId");
                            String feedbackCtime = jsonObject.getString("feedbackCtime");
                            String feedbackSts = jsonObject.getString("feedbackSts");
                            // Feedback is inserted without checking for an existing row, and the
                            // instruct event is keyed by the event id the feedback refers to, not
                            // by feedbackId.
                            FeedbackRecord feedbackRecord = new FeedbackRecord(feedbackId, feedbackName, feedbackCreater, feedbackCreaterTel, feedbackConclusion, feedbackMsgDesc, feedbackHeader,
                                    feedbackDesc, eventId, feedbackCtime, feedbackSts);
                            EventDatabase eventDatabase = new EventDatabase(CallRegistry.getContext());
                            eventDatabase.open();
                            eventDatabase.insertFeedback(feedbackRecord);
                            eventDatabase.close();
                            ReceiverInstructEvent event = new ReceiverInstructEvent((SipURI) fromSipUri, eventId);
                            ActionManager.getInstance().fireInstructReceiverChain(event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (content.startsWith("$$000302")) {
                        String json = content.substring(content.indexOf("{"));
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String eventSts = jsonObject.getString("eventSts");
                            String eventId = jsonObject.getString("eventId");
                            EventDatabase eventDatabase = new EventDatabase(CallRegistry.getContext());
                            eventDatabase.open();
                            // Only the status column of an existing event is changed. The event
                            // chain is then fired, the same way as for a new event.
                            eventDatabase.updateEventStatus(eventId, eventSts);
                            eventDatabase.close();
                            ReceiverEventEvent event = new ReceiverEventEvent((SipURI) fromSipUri, eventId);
                            ActionManager.getInstance().fireEventReceiverChain(event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other "$$" text body is not stored (its id is 0). It carries
                        // smsExtensionContent as its extension and ends processing here.
                        long currentSystemTime = System.currentTimeMillis();
                        ReceiverMsgEvent event = new ReceiverMsgEvent(content, (SipURI) fromSipUri, 0, groupNumber, sendNumber, smsExtensionContent, "text/plain", currentSystemTime, msgId);
                        ActionManager.getInstance().fireMsgReceiverChain(event);
                        return true;
                    }
                } else {
                    // Plain text bodies are stored as "text/plain" with file id "0", using the
                    // same group rules as file messages, and are skipped when the sender is
                    // BackResult.phone.
                    if (!sendNumber.equals(BackResult.phone)) {
                        String recMsgSipNum = fromSipUri.toString().split("@")[0].split(":")[1];
                        long currentSystemTime = System.currentTimeMillis();
                        long databaseId = 0;
                        if (!"".equals(sendNumber) && !"".equals(groupNumber)) {
                            recMsgSipNum = groupNumber;
                        } else {
                            sendNumber = recMsgSipNum;
                        }
                        if (dbHelper != null) {
                            databaseId = dbHelper.insertInformation(recMsgSipNum, sendNumber, 1, "text/plain", content, currentSystemTime, false, 0, 0, 0, false, "0", 1, msgId);
                        }
                        ReceiverMsgEvent event = new ReceiverMsgEvent(content, (SipURI) fromSipUri, databaseId, groupNumber, sendNumber, smsExtensionContent, "text/plain", currentSystemTime, msgId);
                        ActionManager.getInstance().fireMsgReceiverChain(event);
                        DordetiaLog.d(logTag, content);
                    }
                }
            } else if (contentTypeHeader.toString().indexOf("cmt/vp") > -1) {
                // Unlike the text/plain case, the file metadata here comes from the Sms-Extension
                // JSON and not from the body.
                if (content.startsWith("$$f{")) {
                    String recMsgSipNum = fromSipUri.toString().split("@")[0].split(":")[1];
                    String mimeType = "file";
                    String fileName = "";
                    String fileId = "";
                    try {
                        DordetiaLog.d(logTag, "smsExtension:" + smsExtensionContent);
                        JSONObject smsExtensionJson = new JSONObject(smsExtensionContent);
                        // "id" is read without a has() check, so its absence throws JSONException
                        // and sends the code to the keyword fallback below.
                        fileId = Utility.getJsonString(smsExtensionJson, "id");
                        if (smsExtensionJson.has("content_type"))
                            mimeType = Utility.getJsonString(smsExtensionJson, "content_type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (!"".equals(smsExtensionContent) && smsExtensionContent != null) {
                            if (smsExtensionContent.contains("picture"))
                                mimeType = "picture";
                            else if (smsExtensionContent.contains("video"))
                                mimeType = "video";
                            else if (smsExtensionContent.contains("audio"))
                                mimeType = "audio";
                            else
                                mimeType = "file";
                        } else
                            mimeType = "file";
                        DordetiaLog.d(logTag, "after smsExtension exception,fixed mimeType:" + mimeType);
                    }
                    long databaseId = 0;
                    DordetiaLog.d(logTag, "mimeType:" + mimeType);
                    if (!sendNumber.equals(BackResult.phone)) {
                        if (!"".equals(sendNumber) && !"".equals(groupNumber)) {
                            recMsgSipNum = groupNumber;
                        } else {
                            sendNumber = recMsgSipNum;
                        }
                        if (mimeType.contains("file") || mimeType.contains("audio") || mimeType.contains("video") || mimeType.contains("picture")) {
                            // The name runs from the first "{" to the last "}" of the untrimmed
                            // body. For example, "$$f{clip.mp4}" gives "clip.mp4".
                            fileName = content.substring(content.indexOf("{") + 1, content.lastIndexOf("}"));
                            if (!isInsideDownloadDir(fileName)) {
                                DordetiaLog.d(logTag, "invalid fileName:" + fileName);
                                return true;
                            }
                            String keepPath = JsoaConst.DOWNLOAD_FILE_PATH + File.separatorChar + fileName;
                            long currentSystemTime = System.currentTimeMillis();
                            if (mimeType.contains("video"))
                                mimeType = "video_thumbnail_0_";
                            else if (mimeType.contains("audio"))
                                mimeType = "audio_download_0_";
                            else if (mimeType.contains("picture"))
                                mimeType = "picture_download_0_";
                            if (dbHelper != null) {
                                databaseId = dbHelper.insertInformation(recMsgSipNum, sendNumber, 1, mimeType, keepPath, currentSystemTime, false, 0, 0, 0, false, fileId, 1, msgId);
                            }
                            if (!mimeType.contains("file")) {
                                if (mimeType.contains("video"))
                                    fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
                                FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl("sms");
                                if (ftpFileTransImpl != null && isInsideDownloadDir(fileName))
                                    ftpFileTransImpl.transFile(JsoaConst.DOWNLOAD_FILE_PATH, "/opt/pic", fileName, 1, databaseId + "", new FileTransManager.GeneralFtpListenser());
                            }
                            // The event's extension field is the Sms-Extension JSON, not the body.
                            ReceiverMsgEvent event = new ReceiverMsgEvent(keepPath, (SipURI) fromSipUri, databaseId, groupNumber, sendNumber, smsExtensionContent, mimeType, currentSystemTime, msgId);
                            ActionManager.getInstance().fireMsgReceiverChain(event);
                        }
                    }
                } else if (content.startsWith("$$showLock{") || content.startsWith("$$deblocking{") || content.startsWith("$$destroy{") || content.startsWith("$$stop{") || content.startsWith("$$recover{") || content.startsWith("$$alarm{") || content.startsWith("$$getLocation{") || content.startsWith("$$replyLocation{") || content.startsWith("$receiptMessage{") || content.startsWith("$readed_destroy{") || content.startsWith("$readed_timing_destroy{") || content.startsWith("$receiptMessage_readed_destroy{") || content.startsWith("$receiptMessage_readed_timing_destroy{")) {
                    // These control commands are passed on without storage and without a type or
                    // time. Some of the matched prefixes start with a single "$".
                    ReceiverMsgEvent event = new ReceiverMsgEvent(content, (SipURI) fromSipUri, 0, groupNumber, sendNumber, smsExtensionContent);
                    ActionManager.getInstance().fireMsgReceiverChain(event);
                } else {
                    // Any other cmt/vp body goes to the generic dispatcher only.
                    SipEventDispatcher.getInstance().dispatchMessage(content, (SipURI) fromSipUri);
                }

                DordetiaLog.d(logTag, content);
            } else if (contentTypeHeader.toString().indexOf("text/vg") > -1 && content.startsWith("$$soundPlay{")) {
                // "$$soundPlay" is eleven characters long, so the cut keeps the opening "{". The
                // JSON must hold "name" and a numeric "duration"; a parse failure is logged and
                // ignored.
                String contentJ=content.substring(11);
                try{
                    JSONObject contentJson=new JSONObject(contentJ);
                    SoundPlayer.playSound(contentJson.getString("name"),contentJson.getLong("duration"));
                }catch (JSONException e){
                    DordetiaLog.d(logTag,"信令"+content+"，异常："+e.getMessage());
                    e.printStackTrace();
                }
            } else if (contentTypeHeader.toString().indexOf("cmt/np") > -1) {
                long currentSystemTime = System.currentTimeMillis();
                // The sender is the user part of the From URI and is used as the reply address by
                // the commands below.
                String sender=fromSipUri.toString().split("@")[0].split(":")[1];
                ReceiverMsgEvent event = new ReceiverMsgEvent(content, (SipURI) fromSipUri, 0, groupNumber, sender, smsExtensionContent, "cmt/np", currentSystemTime, msgId);
                // The not-notify chain fires for every cmt/np body before any command check, so
                // listeners see commands as well.
                ActionManager.getInstance().fireNotNotifyMsgChain(event);
                if(content.contains("$$7777{reboot}")){
                    //reboot
                    try {
                        // Any video call and any other call are ended before the reboot request.
                        // The shell process is not waited on, and a failure to start it is only
                        // printed.
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
                        Process process = Runtime.getRuntime().exec("su");
                        DataOutputStream bandGCMDataOutputStream = new DataOutputStream(process.getOutputStream());
                        bandGCMDataOutputStream.writeBytes("reboot\n");
                        bandGCMDataOutputStream.writeBytes("exit\n");
                        bandGCMDataOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(content.startsWith("$$5679")){
                    //手表采集时间间隔配置信息，注意，单位是秒
                    try{
                        SharedPreferences.Editor editor=CmaSipPhoneHelper.getInstance().getSharedPreferencesEditor();
                        // The cut drops the six-character "$$5679" prefix and the last character.
                        // "s" is a number of seconds, stored as milliseconds in a string: "30"
                        // becomes "30000". Any parse error is caught.
                        String contentJ=content.substring(6,content.length()-1);
                        JSONObject object=new JSONObject(contentJ);
                        editor.putString("wsdComTimeSpace",""+Integer.parseInt(object.getString("s"))*1000);
                        editor.commit();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(content.contains("$$5682{\"setBasePressure\"}")){
                    //将当前的压力值设置为基准压力值
                    try{
                        SharedPreferences.Editor editor=CmaSipPhoneHelper.getInstance().getSharedPreferencesEditor();
                        // The latest Bluetooth pressure reading is turned into a string and back
                        // into a float for storage, then sent back to the sender in a cmt/np reply
                        // that includes the value.
                        editor.putFloat("basePressure",Float.parseFloat(BluetoothScanController.latestPressure+""));
                        editor.commit();
                        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(sender,"cmt/np","$$5682{\"setBasePressureOk\":"+BluetoothScanController.latestPressure+"}");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(content.startsWith("$$audio_bc")){
                    try {
                        String fileName = "";
                        // The state runs from the last ":" to the last "}", and the file name from
                        // the first ":" to the first ",". For example,
                        // "$$audio_bc{fileName:song.mp3,state:1}" gives "song.mp3" and "1".
                        String state = content.substring(content.lastIndexOf(":")+1, content.lastIndexOf("}"));
                        DordetiaLog.d(logTag, "state:" + state);
                        if (content.contains("fileName")) {
                            fileName = content.substring(content.indexOf(":")+1, content.indexOf(","));
                            DordetiaLog.d(logTag, "fileName:" + fileName);
                        }
                        Intent intent = new Intent("com.dordetia.jsoa.music_play");
                        Intent explicitIntent = CommonUtil.getExplicitIntent(CmaSipPhoneHelper.getInstance().getContext(), intent);
                        // The service starts only if CommonUtil resolves the action to an explicit
                        // intent. A state that is not numeric throws, and the throw is caught
                        // below.
                        if (explicitIntent != null) {
                            intent = new Intent(explicitIntent);
                            intent.putExtra("sender", sender);
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("state", state != null ? Integer.parseInt(state) : 0);
                            CmaSipPhoneHelper.getInstance().getContext().startService(intent);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    SipEventDispatcher.getInstance().dispatchMessage(content, (SipURI) fromSipUri);
                }
            } else {
                // Any other content type is logged and given only to the generic dispatcher.
                DordetiaLog.d(logTag, "message is :" + content);
                SipEventDispatcher.getInstance().dispatchMessage(content, (SipURI) fromSipUri);
            }
            // Returned for every body that reaches the end of processing, including file messages
            // with an unrecognized type.
            return true;
        }

        // SMS reception is disabled: the message is acknowledged but not processed
        return true;
    }

    /**
     * Both paths are made canonical, which resolves "." and ".." and links, and the target must
     * then begin with the base path followed by a separator. "a/b.jpg" passes. "../x" resolves
     * outside the base and fails. A name that resolves to the base itself also fails because the
     * separator is missing. An IOException counts as outside.
     */
    private static boolean isInsideDownloadDir(String fileName) {
        try {
            File base = new File(JsoaConst.DOWNLOAD_FILE_PATH).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized boolean handleTimeout(TimeoutEvent timeoutEvent) {
        // Timeouts are only logged under the "message" tag. Nothing is retried and no stored
        // status changes, and true is returned.
        DordetiaLog.d("message", "timeoutEvent is :" + timeoutEvent.toString());
        return true;
    }

    @Override
    public synchronized String getTypeName() {
        // Reports the SIP method this processor handles as the constant "MESSAGE".
        return "MESSAGE";
    }
}
