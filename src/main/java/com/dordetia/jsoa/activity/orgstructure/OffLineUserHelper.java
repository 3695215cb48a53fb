/*
 * Finds other devices on the local network by UDP broadcast and keeps a list of them for an
 * offline contact view. The single instance is built when the class loads. Its constructor opens a
 * broadcast socket on port 5070, announces "login,<localIP>" and starts a receiver thread. That
 * thread answers each "login" with a unicast "hello,<localIP>" and adds the sender, adds the
 * sender of each "hello", and drops the sender of each "logout". Peers are held in a list matched
 * by sender IP and in an insertion-ordered map keyed by the announced name. The listener hears of
 * each change; release and refresh end or restart the exchange.
 */
package com.dordetia.jsoa.activity.orgstructure;

import android.content.SharedPreferences;

import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OffLineUserHelper {

	private String TAG = "OffLineUserHelper";
	/**
	 * Created eagerly, so the socket bind, login broadcast and receiver thread all start the first
	 * time the class is touched.
	 */
	private static OffLineUserHelper instance=new OffLineUserHelper();
	
	private DatagramSocket socket;
	private DatagramPacket recvPacket;
	/**
	 * Loop flag for the receiver thread. Only release clears it.
	 */
	boolean runing=true;
	/**
	 * Grows by one for each added peer and becomes the element id string. refresh does not reset
	 * it, so ids keep rising across refreshes.
	 */
	private int id;
	private List<OrgElement> users;
	/**
	 * Keyed by announced name, while users is matched by IP. Two peers that announce the same name
	 * leave two list entries but one map entry, because the later put replaces the earlier.
	 */
	private Map<String,OrgElement> mapUsers=new LinkedHashMap<String,OrgElement>();
	private String localIP;
	private OnUserChangedListener listener;
	
	private OffLineUserHelper() {
		
		// Computed once. Every announcement and reply carries this value, and sendResponse uses it
		// to tell its own packets apart.
		localIP=SipUtil.determineLocalIp(lanAddress("1.1.1.1"), 12345);

		users=new ArrayList<OrgElement>();
		
		try {
			// If binding fails, socket stays null: sendBroadCast then returns at once and no
			// receiver thread starts.
			socket = new DatagramSocket(5070);
			socket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		sendBroadCast("login");
		if(socket!=null) startListenBroadcast();
	}
	
	
	/** The setting "offline_lan_address" replaces the broadcast and probe addresses (e.g. loopback for a run on one machine). */
	private static String lanAddress(String def)
	{
		SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		return sp == null ? def : sp.getString("offline_lan_address", def);
	}

	public static OffLineUserHelper getInstance()
	{
		return instance;
	}
	public String getLocalIP()
	{
		return localIP;
	}
	private void startListenBroadcast()
	{
        try {
        	
			byte[] buf = new byte[500];
			recvPacket = new DatagramPacket(buf, buf.length);
			new Thread(){
				@Override
				public void run()
				{
					while(runing){
						
						try {
							// Blocks until a datagram arrives. release sets runing to false before
							// closing the socket, so the IOException thrown by the close is caught
							// and the loop then ends.
							socket.receive(recvPacket);
							byte[] data2=Arrays.copyOf(recvPacket.getData(), recvPacket.getLength());
							String content=new String(data2,"utf-8");
							String sourceIp=recvPacket.getAddress().getHostAddress();
							DordetiaLog.d(TAG,"recive packet:"+content+":from "+sourceIp);
							
							// Only "login" is answered. A "hello" is added but never answered, so
							// two peers do not reply to each other endlessly. The sender is added
							// even when it is this device; only the reply is skipped.
							if(content.startsWith("login"))
							{
								sendResponse(recvPacket);
								addUser(sourceIp,content);
							}else if(content.startsWith("hello")){
								addUser(sourceIp,content);
							}else if(content.startsWith("logout")){
								deleteUser(sourceIp);
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
        	
        	
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replies to the sender's own address and port rather than broadcasting, and skips packets
	 * that came from localIP.
	 */
	private void sendResponse(DatagramPacket packet)
	{
		try {
			
			String source=packet.getAddress().getHostAddress();
			if(!source.equals(localIP))
			{
				DordetiaLog.d(TAG,"send response");
				String responseString="hello,"+localIP;
				DatagramPacket packetSend=new DatagramPacket(responseString.getBytes(), responseString.getBytes().length);
				packetSend.setAddress(packet.getAddress());
				packetSend.setPort(packet.getPort());
				socket.send(packetSend);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Appends ",<localIP>" to content and sends it to port 5070, the same port the receiver
	 * listens on, so peers parse it with the same prefix checks.
	 */
	public void sendBroadCast(String content) 
    {
        try {
        	if(socket==null) return;
        	DordetiaLog.d(TAG,"send broadcast:"+content);
        	content=content+","+localIP;
            DatagramPacket p=new DatagramPacket(content.getBytes(), content.getBytes().length);
            p.setAddress(InetAddress.getByName(lanAddress("255.255.255.255")));
            p.setPort(5070);
            socket.send(p);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
	/**
	 * Removes only the first list entry whose title equals ip, plus one map entry holding that
	 * same element. The listener is called only when something was removed.
	 */
	private synchronized void deleteUser(String ip) {
		for(int i=0;i<users.size();i++)
		{
			if(users.get(i).getOutlineTitle().equals(ip))
			{
				mapUsers.values().remove(users.get(i));
				users.remove(i);
				if(listener!=null)
				{
					listener.onUserChanged();
				}
				break;
			}
		}
	}

	/**
	 * Ignores an IP that is already known. The name is the second comma field only when there are
	 * exactly two fields, so "hello,<ip>" names the peer by its announced IP, and anything else
	 * falls back to "user".
	 */
	private synchronized void addUser(String ip,String content) 
	{
		DordetiaLog.d(TAG,"adduser"+ip);
		if(!findUser(ip))
		{
			id++;
			String[] strarrays=content.split(",");
			String name="user";
			if(strarrays.length==2)
			{
				name=strarrays[1];
			}
			OrgElement u=new OrgElement(String.valueOf(id),ip, false,false,"0",0,false, "",name,"user", 0, 0);
			users.add(u);
			mapUsers.put(name, u);
			
			if(listener!=null)
			{
				listener.onUserChanged();
			}
		}
	}

	private boolean findUser(String ip) 
	{
		boolean isExist=false;
		for(int i=0;i<users.size();i++)
		{
			if(users.get(i).getOutlineTitle().equals(ip))
			{
				isExist=true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Sorts the shared list in place under the lock, then returns a copy, so changes the caller
	 * makes to the returned list leave the helper's list unchanged.
	 */
	public synchronized List<OrgElement> getUsers()
	{
		sortUsers(users);
		return new ArrayList<OrgElement>(users);
	}

	/**
	 * Orders elements by the integer after the last dot of the outline title, so titles ending
	 * ".5" and ".12" sort 5 before 12, not the way strings would. Every title must end in a
	 * numeric part, or parseInt throws NumberFormatException.
	 */
	public void sortUsers(List<OrgElement> list) {  
	    Collections.sort(list, new Comparator(){ 
	        public int compare(Object o1, Object o2) { 
	        	return compareByTitle((OrgElement)o1,(OrgElement)o2);
	            
	        }
	        
	        public int compareByTitle(OrgElement o1,OrgElement o2)
	        {
	        	String[] strarrays1=o1.getOutlineTitle().split("\\.");
				int number1=Integer.parseInt(strarrays1[strarrays1.length-1]);
				
				String[] strarrays2=o2.getOutlineTitle().split("\\.");
				int number2=Integer.parseInt(strarrays2[strarrays2.length-1]);
				
				DordetiaLog.i("OrgStructureFragment", number1+":compare:"+number2);
	            return number1-number2;
	        }

	    });  
	}
	/**
	 * Returns the live internal map itself, reordered, not a copy.
	 */
	public synchronized Map<String, OrgElement> getMapUsers() {
		sortMapUsers(mapUsers);
		return mapUsers;
	}
	
	/**
	 * Sorts the entries with the same last-number rule, then clears the given map and refills it
	 * in that order. The order holds only because the map passed here is a LinkedHashMap.
	 */
	public void sortMapUsers(Map<String, OrgElement> myHashMap) 
	{
		List<Map.Entry<String, OrgElement>> entryList = new ArrayList<Map.Entry<String, OrgElement>>(
				myHashMap.entrySet());  
		Collections.sort(entryList, new Comparator(){  
	        public int compare(Object o1, Object o2) { 
	        	return compareEntries((Map.Entry<String, OrgElement>)o1,(Map.Entry<String, OrgElement>)o2);
	            
	        }  
	        public int compareEntries(Map.Entry<String, OrgElement> o1,Map.Entry<String, OrgElement> o2)
	        {
	        	String[] strarrays1=o1.getValue().getOutlineTitle().split("\\.");
				int number1=Integer.parseInt(strarrays1[strarrays1.length-1]);
				
				String[] strarrays2=o2.getValue().getOutlineTitle().split("\\.");
				int number2=Integer.parseInt(strarrays2[strarrays2.length-1]);
				
				DordetiaLog.i("OrgStructureFragment", number1+":compare:"+number2);
	            return number1-number2;
	        }
	    });
		Map<String, OrgElement> sorted=new LinkedHashMap<String, OrgElement>();
		for(Map.Entry<String, OrgElement> entry:entryList)
		{
			sorted.put(entry.getKey(), entry.getValue());
		}
		myHashMap.clear();
		myHashMap.putAll(sorted);
	}
	
	/**
	 * Clears the flag before the logout broadcast and the close, so the receiver thread exits once
	 * the close wakes it.
	 */
	public void release()
	{
		DordetiaLog.d(TAG,"release");
		runing=false;
		sendBroadCast("logout");
		if(socket!=null) socket.close();
	}
	public void setOnUserChangedListener(OnUserChangedListener l)
	{
		this.listener=l;
	}
	/**
	 * Empties both collections, then re-announces login so that peers answer with "hello" and fill
	 * them again.
	 */
	public synchronized void refresh()
	{
		users.clear();
		mapUsers.clear();
		sendBroadCast("login");
	}
	/**
	 * Called from the receiver thread while the helper's lock is held, inside addUser or
	 * deleteUser.
	 */
	public interface OnUserChangedListener
	{
		public void onUserChanged();
	}
}
