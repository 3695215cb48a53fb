/*
 * Fetches the positions of a group's members with one HTTP GET and appends the parsed results to
 * the caller's locations collection, then runs the callback. Until a server address has been
 * stored in BackResult.serverback, the request is skipped and only a log line is written. Member
 * SIP numbers are joined into one comma-separated sipnum query parameter, and the port comes from
 * shared preferences with a fallback of 80. The response body is parsed as a JSON array with one
 * UserGisInfo per element. On a transport failure only a log entry is written and the callback
 * does not run.
 */
package com.dordetia.activity.groupcall;

import android.content.Context;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.activity.ptt.GroupGisInfo;
import com.dordetia.jsoa.activity.ptt.UserGisInfo;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载组成员的地图位置信息
 */
public class GroupLocationLoader {
    private Runnable callback = null;
    private Context context;
    private GroupGisInfo members = null;
    private GroupGisInfo locations = null;

    /**
     * members and locations are held by reference. locations is filled in place when the response
     * arrives, so the caller reads the results from its own object once the callback runs.
     */
    public GroupLocationLoader(Context context, Runnable callback,
                               GroupGisInfo members, GroupGisInfo locations) {
        this.context = context;
        this.callback = callback;
        this.members = members;
        this.locations = locations;
    }


    public void fetchMemberLocations() {
        String serverAddr = BackResult.serverback;
        if (serverAddr == null) {
            DordetiaLog.d("AsynGetGroupMembersLoc", "not ever registered");
        } else {
            String port = context.getSharedPreferences("com.dordetia.jsoa_preferences",
                    Context.MODE_PRIVATE).getString("org_port", "80");
            String urlAll = "http://" + serverAddr + ":" + port + "/api/userapi/gps" + "?action=api&";
            //拼接url参数
            String nums = "sipnum=";
            // firstFlag puts commas only between numbers, and members whose sipnum is null are
            // skipped. For example, the numbers 100, null and 200 give sipnum=100,200. If there
            // are no usable numbers, the parameter is sent as sipnum= with no value.
            boolean firstFlag = true;
            for (int i = 0; i < members.size(); i++) {
                String sipNum = members.get(i).sipnum;
                if (sipNum != null) {
                    if (firstFlag) {
                        nums += sipNum;
                        firstFlag = false;
                    } else {
                        nums += "," + sipNum;
                    }
                }
            }
            //urlAll=http://{ip}:{Port}/api/userapi/gps?action=api&sipnum={num1}, { num2},{num3},{num4},{num5},........
            urlAll = urlAll + nums;
            DordetiaLog.d("AsynGetGroupMembersLoc", "url:" + urlAll);
            OkHttpUtil.okHttpGet(urlAll, new CallBackUtil.CallBackString() {
                @Override
                public void onResponse(Object response) {
                    parseLocations((String) response);
                }

                @Override
                public void onFailure(Exception e) {
                    DordetiaLog.d("AsynGetGroupMembersLoc", "get member location failed", e);
                }

                public void parseLocations(String jsonResponse) {
                    try {
                        // An empty body skips parsing but still reaches the callback below.
                        if (!"".equals(jsonResponse)) {
                            //解析服务器返回的json结果，转化成json数组
                            JSONObject obj = new JSONObject("{locs:" + jsonResponse + "}");
                            JSONArray locs = (JSONArray) obj.get("locs");
                            //获得json的长度
                            int length = locs.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject loc = (JSONObject) locs.get(i);
                                //解析json对象
                                UserGisInfo item = new UserGisInfo(loc);
                                DordetiaLog.d("AsynGetGroupMembersLoc", item.cToString());
                                // 保存组成员的位置信息
                                locations.add(item);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure part way through stops at that element, while items already
                        // added stay in locations; the callback still runs afterwards.
                        ex.printStackTrace();
                    }

                    if (callback != null)
                        callback.run();
                }
            });
        }
    }
}
