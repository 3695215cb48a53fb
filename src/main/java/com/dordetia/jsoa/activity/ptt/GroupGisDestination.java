/*
 * Keeps one map destination (description, latitude, longitude) per group number, stored as a JSON
 * array string under one key in the app's SharedPreferences. processMsg parses an incoming
 * message, updates or inserts its entry and fires the set chain through ActionManager.
 * processMsgRemove deletes an entry and fires the remove chain. getGroupGisDest reads one entry
 * back, and checkToDeleteDest prunes, on its own thread, the entries of groups no longer
 * registered. Each method that writes does its read-modify-write of the stored string while
 * holding the class lock.
 */
package com.dordetia.jsoa.activity.ptt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupGisDestination {
	public String groupNo = ""; // 企业通讯录群的代号
	public String desc = ""; // 目的地描述
	public String latitude = ""; // 目的地纬度
	public String longitude = ""; // 目的地经度
	
	/**
	 * JSON field names of each stored object. Readers and writers must use the same keys.
	 */
	public static final String GroupNum = "group_no";
	public static final String Description = "dest_desc";
	public static final String Latitude = "latitude";
	public static final String Longitude = "longitude";

	private static final String TAG = "GroupGisDestination";
	private static final String SharedKey = "GroupGisDestinationJson";
	private static final String GroupOnRegisteredActionName = "GroupGisDestinationGroupOnRegisteredAction";

	
	// 收到目的地消息后，更新群组目的地信息
	public static void processMsg(String msg) {
		// Skips the first nine characters and stops at the first '}', so a message without '}'
		// makes substring throw. The body must be desc,lat,lon,groupNo. A description that
		// contains a comma yields five parts and is rejected.
		String content = msg.substring(9, msg.indexOf('}'));
		DordetiaLog.v(TAG, "content:" + content);
		String[] parts = content.split(",");
		if (parts.length == 4) {
			GroupGisDestination dest = new GroupGisDestination();
			dest.desc = parts[0].trim();
			dest.latitude = parts[1].trim();
			dest.longitude = parts[2].trim();
			dest.groupNo = parts[3].trim();
			DordetiaLog.v(TAG, "groupNo:" + dest.groupNo);
			saveGroupDestination(dest);
			DordetiaLog.v(TAG, "insert OK");
			ActionManager.getInstance().fireGroupDestinationSetChain(dest);
		} else {
			DordetiaLog.v(TAG, "not 4 part,error!");
		}
	}
	
	/**
	 * Slices the message like processMsg. Here the whole body is the group number.
	 */
	public static void processMsgRemove(String msg) {
		String groupNo = msg.substring(9, msg.indexOf('}'));
		groupNo = groupNo.trim();
		deleteGroupGisDest(groupNo);
		ActionManager.getInstance().fireGroupDestinationRemoveChain(groupNo);
	}
	/**
	 * Rebuilds the array without every entry whose group number matches, so duplicates go too, and
	 * commit writes it synchronously. An absent key reads as "[]", an empty array.
	 */
	public static synchronized void deleteGroupGisDest(String groupNo)
	{
		DordetiaLog.v(TAG, "deleteGroupGisDest,groupno:"+groupNo);
		Context context = SipSessionController.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Activity.MODE_PRIVATE);
		String destJsonStr = sp.getString(SharedKey, "[]");
		JSONObject jobj = null;
		try {
			if (!destJsonStr.equals("")) {
				JSONArray destinationArray = new JSONArray();
				JSONArray oldarray = new JSONArray(destJsonStr);
				//get objects
				for (int i = 0; i < oldarray.length(); i++) {
					jobj = oldarray.getJSONObject(i);
					if(!jobj.getString(GroupGisDestination.GroupNum).equals(groupNo))
					{
						destinationArray.put(jobj);
					}
					
				}
				//save objects
				Editor edit = sp.edit();
				edit.putString(SharedKey, destinationArray.toString());
				edit.commit();
				DordetiaLog.v(TAG, sp.getString(SharedKey, ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the first entry that matches, or null when there is none or when the stored string
	 * fails to parse, since the exception is caught. Not synchronized, unlike the writers.
	 */
	public static GroupGisDestination getGroupGisDest(String groupNo)
	{
		
		DordetiaLog.v(TAG, "getGroupGisDest,groupno:"+groupNo);
		Context context = SipSessionController.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Activity.MODE_PRIVATE);
		String destJsonStr = sp.getString(SharedKey, "[]");
		DordetiaLog.v(TAG, "destJsonStr:"+destJsonStr);
		GroupGisDestination dest = null;
		JSONObject jobj = null;
		try {
			if (!destJsonStr.equals("")) {
				JSONArray destinationArray = new JSONArray(destJsonStr);
				//get objects
				for (int i = 0; i < destinationArray.length(); i++) {
					jobj = destinationArray.getJSONObject(i);
					if(jobj.getString(GroupGisDestination.GroupNum).equals(groupNo))
					{
						dest = new GroupGisDestination();
						dest.groupNo = groupNo;
						dest.desc = jobj.getString(GroupGisDestination.Description);
						dest.latitude = jobj.getString(GroupGisDestination.Latitude);
						dest.longitude = jobj.getString(GroupGisDestination.Longitude);
						return dest;
					}
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}
	/**
	 * Upsert: a matching entry is replaced at its index, so its position is kept. i equals
	 * length() only when the loop ran out without a break, and in that case the object is
	 * appended.
	 */
	static synchronized void saveGroupDestination(GroupGisDestination dest) {
		Context context = SipSessionController.getInstance().getContext();
		SharedPreferences sp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Activity.MODE_PRIVATE);
		String destJsonStr = sp.getString(SharedKey, "[]");
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put(GroupGisDestination.GroupNum, dest.groupNo);
			jobj.put(GroupGisDestination.Description, dest.desc);
			jobj.put(GroupGisDestination.Latitude, dest.latitude);
			jobj.put(GroupGisDestination.Longitude, dest.longitude);

			// 判断是否重复，重复则进行替换，没找到就添加
			JSONArray oldarray = new JSONArray(destJsonStr);
			int i;
			for (i = 0; i < oldarray.length(); i++) {
				JSONObject tempJobj = oldarray.getJSONObject(i);
				if (tempJobj.getString(GroupGisDestination.GroupNum).equals(dest.groupNo)) {
					oldarray.put(i, jobj);
					break;
				}
			}
			if (i == oldarray.length()) { // 没找到就添加
				oldarray.put(jobj);
			}
			Editor edit = sp.edit();
			edit.putString(SharedKey, oldarray.toString());
			edit.commit();
			DordetiaLog.v(TAG, sp.getString(SharedKey, ""));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Argument is a ';'-separated list of registered group entries. Stored destinations are kept
	 * when any entry ends with their group number, so "x123" keeps group "123", and so would "23".
	 * Null or empty input skips the prune entirely.
	 */
	public static void checkToDeleteDest(String registedGrounoos)
	{
		if(!"".equals(registedGrounoos) && registedGrounoos!=null)
		{
			// Appends "000000" as one more entry, so stored group numbers that match its ending
			// are always kept.
			final String joined=registedGrounoos + ";000000";
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Same monitor as the static synchronized methods, so this prune does not
					// interleave with a save or a delete.
					synchronized (GroupGisDestination.class) {
					Context context = SipSessionController.getInstance().getContext();
					SharedPreferences sp = context.getSharedPreferences("com.dordetia.jsoa_preferences", Activity.MODE_PRIVATE);
					String destJsonStr = sp.getString(SharedKey, "[]");
					JSONObject jobj = null;
					String[] used = joined.split(";");
					try {
						if (!destJsonStr.equals("")) {
							JSONArray destinationArray = new JSONArray();
							JSONArray oldarray = new JSONArray(destJsonStr);
							//get objects
							for (int i = 0; i < oldarray.length(); i++) {
								jobj = oldarray.getJSONObject(i);
								String groupeNo=jobj.getString(GroupGisDestination.GroupNum);
								for (int j = 0; j < used.length; j++) {
									DordetiaLog.v(TAG,"check:"+used[j]);
									if(used[j].endsWith(groupeNo))
									{
										destinationArray.put(jobj);
										break;
									}
								}
								
							}
							//save objects
							Editor edit = sp.edit();
							edit.putString(SharedKey, destinationArray.toString());
							edit.commit();
							DordetiaLog.v(TAG, sp.getString(SharedKey, ""));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				}
			}).start();
			}
	}
}
