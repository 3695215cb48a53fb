/*
 * Holds one call-history record: the SIP number, a call type string, a long call time, independent
 * urgent and SOS flags, and an associated OrgElement. The six-argument constructor fills every
 * field in one step. The no-argument constructor leaves the strings and the element null, the time
 * at zero and both flags false until the setters run.
 */
package com.dordetia.entity;

import com.dordetia.sip.lib.OrgElement;

public class CallInfoHistoryBean {
	private String callSipNum;
	private String callType;
	private long callTime;
	private boolean isSingleUrgent;
	private boolean isSingleSOS;
	private OrgElement orgElement;

	public CallInfoHistoryBean() {
	}

	public CallInfoHistoryBean(String callSipNum, String callType,
			long callTime, boolean isSingleUrgent, boolean isSingleSOS, OrgElement orgElement) {
		this.callSipNum = callSipNum;
		this.callType = callType;
		this.callTime = callTime;
		this.isSingleUrgent = isSingleUrgent;
		this.isSingleSOS = isSingleSOS;
		this.orgElement = orgElement;
	}

	public String getCallSipNum() {
		return callSipNum;
	}

	public void setCallSipNum(String callSipNum) {
		this.callSipNum = callSipNum;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public long getCallTime() {
		return callTime;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	/**
	 * The boolean accessors drop the field's "is" prefix, so the bean properties read as
	 * singleUrgent and singleSOS.
	 */
	public boolean isSingleUrgent() {
		return isSingleUrgent;
	}

	public void setSingleUrgent(boolean isSingleUrgent) {
		this.isSingleUrgent = isSingleUrgent;
	}

    public boolean isSingleSOS()
    {
        return isSingleSOS;
    }

    public void setSingleSOS(boolean isSingleSOS)
    {
        this.isSingleSOS = isSingleSOS;
    }

    public OrgElement getOrgElement()
    {
        return orgElement;
    }

    public void setOrgElement(OrgElement orgElement)
    {
        this.orgElement = orgElement;
    }
}
