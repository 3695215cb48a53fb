package com.dordetia.sip.lib;

import java.io.Serializable;

/**
 * One node of the organisation tree shown in the contacts list: a department ("dep") or a user
 * ("user"). Nodes point at their parent by id; level and expanded drive the indented list.
 */
public class OrgElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String outlineTitle;
	private boolean mhasParent;
	private boolean mhasChild;
	private String parent;
	private int level;
	private boolean expanded;
	private String phoneNum;
	private String sipNum;
	private String type;
	private int sipType;
	private int priority;
	private String deptName;
	private String officeName;
	private String officePhone;
	private String homePhone;
	/** Presence shown in the contacts list: 0 or more and not 4 is online. */
	private int status;
	private boolean selected;

	public OrgElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild,
			String parent, int level, boolean expanded, String phoneNum, String sipNum,
			String type, int sipType, int priority) {
		this.id = id;
		this.outlineTitle = outlineTitle;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.level = level;
		this.expanded = expanded;
		this.phoneNum = phoneNum;
		this.sipNum = sipNum;
		this.type = type;
		this.sipType = sipType;
		this.priority = priority;
	}

	public OrgElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild,
			String parent, int level, boolean expanded, String phoneNum, String sipNum,
			String type, int sipType, int priority, String deptName, String officeName) {
		this(id, outlineTitle, mhasParent, mhasChild, parent, level, expanded, phoneNum, sipNum,
				type, sipType, priority);
		this.deptName = deptName;
		this.officeName = officeName;
	}

	public String getId() {
		return id;
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getSipNum() {
		return sipNum;
	}

	public String getType() {
		return type;
	}

	public int getSipType() {
		return sipType;
	}

	public int getPriority() {
		return priority;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getOfficeName() {
		return officeName;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public int getStatus() {
		return status;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
