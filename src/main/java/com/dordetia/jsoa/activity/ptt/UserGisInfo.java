/*
 * Holds one user's location report (coordinates, times, type, id) together with the Baidu map
 * marker and icon drawn for it. Built either from a JSON report or from a sipnum with an optional
 * name and online state; clearMarkerBD releases the map objects.
 */
package com.dordetia.jsoa.activity.ptt;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.dordetia.utils.logUtils.DordetiaLog;

import org.json.JSONObject;

public class UserGisInfo {
	private static final String TAG = "UserGisInfo";
	public String sipnum;
	public double lat;
	public double lon;
	public long time;
	public int userId;
	public String type;
	public long serverTime;
	public String name;
	public boolean online;
	public Marker marker;
	public BitmapDescriptor bd;
	
	/**
	 * Recycles the icon and removes the marker, then nulls both, so a second call does nothing.
	 */
	public void clearMarkerBD() {
		if (bd != null) {
			DordetiaLog.v(TAG, "clearMarkerBD");
			bd.recycle();
			bd = null;
		}
		if (marker != null) {
			marker.remove();
			marker = null;
		}
	}

	/**
	 * Fields are read in order, and any failure is only logged, so fields after the failing key
	 * keep their defaults. A missing "lat" leaves lat and lon at 0. "userId" is optional and stays
	 * 0 when absent.
	 */
	public UserGisInfo(JSONObject json) {
		try {
			this.type = json.getString("type");
			this.sipnum = json.getString("user");
			this.time = json.getLong("time");
			if (json.has("userId"))
				this.userId = json.getInt("userId");
			this.serverTime = json.getLong("serverTime");
			this.lat = Double.parseDouble(json.getString("lat"));
			this.lon = Double.parseDouble(json.getString("lon"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Comma-joined in a fixed order: sipnum,userId,type,serverTime,time,lat,lon.
	 */
	public String cToString() {
		return sipnum +"," +userId +"," + type + "," + serverTime + "," + time
		+ "," + lat + "," + lon;
	}
	
	public UserGisInfo(String sipnum, String name, boolean online) {
		this.sipnum = sipnum;
		this.online = online;
		this.name = name;
	}
	public UserGisInfo(String sipnum) {
		this.sipnum = sipnum;
	}
}
