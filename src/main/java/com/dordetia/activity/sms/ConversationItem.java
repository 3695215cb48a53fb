package com.dordetia.activity.sms;

import java.util.Calendar;

/**
 * Items sort by readState in descending order, and ties are broken by newest time first.
 */
@SuppressWarnings("rawtypes")
public class ConversationItem implements Comparable{

	private String address;
	private String userName;
	private String sipNumber;
	private String draft;
	private String digest;
	private String message;
	private String time;
	private int type;
	private int readState;
	private Integer unreadCount;
	
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @param sipNumber the sipNumber to set
	 */
	public void setSipNumber(String sipNumber) {
		this.sipNumber = sipNumber;
	}
	/**
	 * @param draft the draft to set
	 */
	public void setDraft(String draft) {
		this.draft = draft;
	}
	/**
	 * @param digest the digest to set
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * @return the unreadCount
	 */
	public Integer getUnreadCount() {
		return unreadCount;
	}
	/**
	 * @param unreadCount the unreadCount to set
	 */
	public void setUnreadCount(Integer unreadCount) {
		this.unreadCount = unreadCount;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the readState
	 */
	public int getReadState() {
		return readState;
	}
	/**
	 * @param readState the readState to set
	 */
	public void setReadState(int readState) {
		this.readState = readState;
	}
	
	@Override
	public int compareTo(Object another) {
		if (another == null || !(another instanceof ConversationItem)){
			return -1;
		}
		ConversationItem anotherConversationItem = (ConversationItem)another;
		int resultCompare = (readState - anotherConversationItem.getReadState());
		resultCompare = 0 - resultCompare;
		if (resultCompare == 0){
			resultCompare = compareTimes(time, anotherConversationItem.getTime());
			resultCompare = 0 - resultCompare;
		}
		return resultCompare;
	}
	
	/**
	 * Both strings must be epoch milliseconds. If either is null or not numeric, the stack trace
	 * is printed and 0 is returned, so the two items compare as equal.
	 */
	public static int compareTimes(String time1, String time2) {
		int resultCompare = 0;
		try{
			Calendar calen1 = Calendar.getInstance();
			Calendar calen2 = Calendar.getInstance();
			calen1.setTimeInMillis(Long.parseLong(time1));
			calen2.setTimeInMillis(Long.parseLong(time2));
			resultCompare = calen1.compareTo(calen2);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return resultCompare;
	}
}
