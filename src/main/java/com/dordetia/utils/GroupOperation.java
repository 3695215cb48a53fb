/*
 * Sends HTTP GET requests to the organisation server to add, modify or delete groups, and reports
 * each outcome to the caller's Handler as a Message code. Each public method posts its work to
 * SipSessionController's main handler. There it builds a comma-separated member list and a
 * parameter map, then calls requestGroup. requestGroup adds the shared parameters, sends the
 * request through OkHttpUtil.okHttpGet, and maps the operation string to a success or failure
 * code. Server host, port and the current user's phone are read from BackResult statics at send
 * time, so they must be set first.
 */
package com.dordetia.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class GroupOperation {
    /**
     * Message.what codes. Success messages carry "res" and "groupName" in their data, and
     * network-failure messages carry "exception".
     */
    public static final int CREATE_GROUP = 0;
    public static final int CREATE_GROUP_TOAST = 1;
    public static final int CREATE_GROUP_NETWORK_TOAST = 2;
    public static final int DELETE_GROUP = 3;
    public static final int DELETE_GROUP_TOAST = 4;
    public static final int DELETE_GROUP_NETWORK_TOAST = 5;
    public static final int INIT_DATA = 6;
    public static final int MODIFY_GROUP = 7;
    public static final int MODIFY_GROUP_NETWORK_TOAST = 8;
    public static final int CHANGE_GROUP = 9;
    public static final int CHANGE_GROUP_NETWORK_TOAST = 10;

    public static void createGroup(final String inputName, final Map<OrgElement,Boolean> selectedMembers,
                                   final Handler handler, boolean isFixed) {
        SipSessionController.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The name goes through CommonUtil.cutByteByUtf8 with a limit of 60 before the
                // "tmp_" prefix is added.
                String groupName = CommonUtil.cutByteByUtf8(inputName, 60);
                String grps = "";
                for (Map.Entry<OrgElement, Boolean> entry : selectedMembers.entrySet()) {
                    OrgElement element = entry.getKey();
                    // The SIP number is preferred, and the phone number is used when the SIP
                    // number is null or empty. Only the map keys are used.
                    String number = element.getSipNum();
                    if (number == null || "".equals(number)){
                        number = element.getPhoneNum();
                    }
                    grps += number + ",";
                }
                // The leading comma makes the check match whole entries. Example: grps
                // "1001,1002," with phone "100" becomes ",1001,1002,", which lacks ",100,", so
                // "100" is appended to give "1001,1002,100". If the phone is already listed, the
                // trailing comma stays.
                if (!("," + grps).contains("," + BackResult.phone + ",")) {
                    grps += BackResult.phone;
                }
                String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/cmt/otherDevice/ptt/add";
                Map<String, String> params = new HashMap<>();
                // "0" is sent as the number for a new group.
                params.put("number", "0");
                params.put("name", "tmp_" + groupName);
                params.put("members", grps);
                requestGroup(handler, url, params, groupName, "add");
            }
        });
    }

    public static void modifyGroup(final String ptt, final String inputName, final Map<OrgElement,Boolean> selectedMembers,
                                   final Handler handler, boolean isFixed) {
        SipSessionController.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String groupName = CommonUtil.cutByteByUtf8(inputName, 60);
                String grps = "";
                for (Map.Entry<OrgElement, Boolean> entry : selectedMembers.entrySet()) {
                    OrgElement element = entry.getKey();
                    String number = element.getSipNum();
                    if (number == null || "".equals(number)){
                        number = element.getPhoneNum();
                    }
                    grps += number + ",";
                }
                if (!("," + grps).contains("," + BackResult.phone + ",")) {
                    // Appending a comma here means the list always ends with one, so the cut below
                    // always removes exactly one character. An empty selection still yields just
                    // the own phone.
                    grps += BackResult.phone + ",";
                }
                // 去掉末尾的逗号
                grps = grps.substring(0, grps.length() - 1);
                String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/cmt/otherDevice/ptt/modify";
                Map<String, String> params = new HashMap<>();
                params.put("number", ptt);
                params.put("name", "tmp_" + groupName);
                params.put("members", grps);
                requestGroup(handler, url, params, groupName, "modify");
            }
        });
    }

    /**
     * Deletion is identified by parentPttNumber and level. groupName is empty, so success messages
     * carry "" as the name.
     */
    public static void deleteGroup(final String pttNumber, final String level, final Handler handler, boolean isFixed) {
        SipSessionController.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/cmt/otherDevice/ptt/delete";
                Map<String, String> params = new HashMap<>();
                params.put("parentPttNumber", pttNumber);
                params.put("level", level);
                requestGroup(handler, url, params, "", "delete");
            }
        });
    }

    private static void requestGroup(final Handler handler, final String url, Map<String, String> params,
                                     final String groupName, final String operation) {
        // Only add and modify requests carry the recording flag and the pttType value.
        if ("add".equals(operation) || "modify".equals(operation)) {
            params.put("recording", "y");
            params.put("pttType", "固定组");
        }
        // dpttAdmin is added to every request and comes from BackResult.phone.
        params.put("dpttAdmin", BackResult.phone);
        OkHttpUtil.okHttpGet(url, params, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Exception e) {
                // With a null handler, failures are dropped without notice.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    if ("add".equals(operation)) {
                        msg.what = CREATE_GROUP_NETWORK_TOAST;
                    } else if ("modify".equals(operation)) {
                        msg.what = MODIFY_GROUP_NETWORK_TOAST;
                    } else if ("delete".equals(operation)) {
                        msg.what = DELETE_GROUP_NETWORK_TOAST;
                    }
                    Bundle b = new Bundle();
                    b.putString("exception", e.toString());
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(String response) {
                handleSuccess(response);
            }

            public void handleSuccess(String response) {
                // An empty response body sends no message at all, so the caller gets neither a
                // success nor a failure code.
                if (!"".equals(response)) {
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        if ("add".equals(operation)) {
                            msg.what = CREATE_GROUP;
                        } else if ("modify".equals(operation)) {
                            msg.what = MODIFY_GROUP;
                        } else if ("delete".equals(operation)) {
                            msg.what = DELETE_GROUP;
                        }
                        Bundle b = new Bundle();
                        b.putString("res", response);
                        // groupName arrives without the prefix this class adds, so replace only
                        // strips "tmp_" that the user typed, for example "tmp_team" becomes
                        // "team".
                        b.putString("groupName", groupName.replace("tmp_", ""));
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

}
