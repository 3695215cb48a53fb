/*
 * Holds mutable static state shared by the app: registration, login, dialing, SIP text and server
 * ports. Every field is public and unsynchronized, so any code may read or overwrite it.
 */
package com.dordetia.domian;

public class BackResult 
{
	public static boolean isRegistered=false;
	/**
	 * Result strings default to the text "null", not a null reference, so comparisons must be
	 * against that literal.
	 */
	public static String reg_result="null";
	public static String send_message_result="null";
	public static String ems_message_flag="null";
	public static String call_to="";
	public static String flag_login="false";   //false:未登录，true：已登录； 
	public static int group_dial_flag=0;   //0拨给个人，1拨到群  
	public static int acc_id;
	public static String sip="<sip:";
	public static String serverback="";
	
	public static boolean button_flag=true;  //权限的标识位，高级权限为true，低级权限为false
	public static String phone="";
	public static String loginPasswd = "";
	
	public static String sipPort = "";
	public static String orgPort = "";
	public static String businessServer = "";
	
	public static String replay_from;
}
