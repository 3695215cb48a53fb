/*
 * Holds the UserGisInfo members of one group in insertion order. Lookups by sipnum scan the list
 * and return the first match; clear frees each member's map marker and icon before emptying the
 * list.
 */
package com.dordetia.jsoa.activity.ptt;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;

public class GroupGisInfo {
	private static final String TAG = "GroupGisInfo";
	ArrayList<UserGisInfo> members=new ArrayList<UserGisInfo>();
	
	public boolean containsSipnum(String sipnum)
	{
		boolean contains=false;
		
		int size=members.size();
		for(int i=0;i<size;i++)
		{
			UserGisInfo user=members.get(i);
			if(user.sipnum!=null && user.sipnum.equals(sipnum)){
				contains=true;
				break;
			}
		}
		return contains;
	}
	public UserGisInfo get(String sipnum)
	{
		UserGisInfo res=null;
		
		int size=members.size();
		for(int i=0;i<size;i++)
		{
			UserGisInfo user=members.get(i);
			if(user.sipnum!=null && user.sipnum.equals(sipnum)){
				res=user;
				break;
			}
		}
		return res;
	}
	/**
	 * Does not check for duplicates, so a repeated sipnum gets a second entry that get(String)
	 * never reaches.
	 */
	public void add(String sipnum,String name,boolean onLine)
	{
		UserGisInfo info=new UserGisInfo(sipnum,name,onLine);
		members.add(info);
	}
	public void add(UserGisInfo info)
	{
		members.add(info);
	}
	public int size()
	{
		return members.size();
	}
	public UserGisInfo get(int pos)
	{
		return members.get(pos);
	}
	/**
	 * Each member's clearMarkerBD runs before the list is emptied, so its marker leaves the map
	 * and its bitmap is recycled.
	 */
	public void clear()
	{
		int size=members.size();
		for(int i=0;i<size;i++)
		{
			DordetiaLog.v(TAG, "clear i:"+i);
			members.get(i).clearMarkerBD();
		}
		members.clear(); 
	}
}
