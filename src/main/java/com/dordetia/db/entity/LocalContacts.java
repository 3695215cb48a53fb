/*
 * Holds one contact entry as mutable fields, set either all at once through the full constructor
 * or one at a time through setters. Each getter returns exactly what was last stored, with no
 * validation, defaults or copying.
 */
package com.dordetia.db.entity;

public class LocalContacts {
	private Long id;
	private String NAME;
	private String SIPNUMBER;
	private String DEPTNAME;
	private String OFFICENAME;
	/**
	 * ADDTIME is the only numeric field besides id. This class fixes neither its unit nor its
	 * range.
	 */
	private Long ADDTIME;
	private String ADDSIPNUMBER;
	private String SERVERID;
	private String REMARK;
	private String STATUS;
	
	public LocalContacts() {
	}
	
	/**
	 * Only id is set here, so every other field starts as null and readers must allow for that.
	 */
	public LocalContacts(Long id) {
		this.id = id;
	}
	
	/**
	 * Arguments follow field declaration order. Most of them are Strings, so two swapped arguments
	 * still compile and land in the wrong fields.
	 */
	public LocalContacts(Long id, String NAME, String SIPNUMBER,
			String DEPTNAME, String OFFICENAME, Long ADDTIME,
			String ADDSIPNUMBER, String SERVERID, String REMARK,
			String STATUS) {
		this.id = id;
		this.NAME = NAME;
		this.SIPNUMBER = SIPNUMBER;
		this.DEPTNAME = DEPTNAME;
		this.OFFICENAME = OFFICENAME;
		this.ADDTIME = ADDTIME;
		this.ADDSIPNUMBER = ADDSIPNUMBER;
		this.SERVERID = SERVERID;
		this.REMARK = REMARK;
		this.STATUS = STATUS;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNAME() {
		return NAME;
	}
	/**
	 * The parameter name differs from the field only in the case of its first letter. The explicit
	 * this is what makes the field, not the parameter, receive the value.
	 */
	public void setNAME(String nAME) {
		this.NAME = nAME;
	}
	public String getSIPNUMBER() {
		return SIPNUMBER;
	}
	public void setSIPNUMBER(String sIPNUMBER) {
		this.SIPNUMBER = sIPNUMBER;
	}
	public String getDEPTNAME() {
		return DEPTNAME;
	}
	public void setDEPTNAME(String dEPTNAME) {
		this.DEPTNAME = dEPTNAME;
	}
	public String getOFFICENAME() {
		return OFFICENAME;
	}
	public void setOFFICENAME(String oFFICENAME) {
		this.OFFICENAME = oFFICENAME;
	}
	public Long getADDTIME() {
		return ADDTIME;
	}
	public void setADDTIME(Long aDDTIME) {
		this.ADDTIME = aDDTIME;
	}
	public String getADDSIPNUMBER() {
		return ADDSIPNUMBER;
	}
	public void setADDSIPNUMBER(String aDDSIPNUMBER) {
		this.ADDSIPNUMBER = aDDSIPNUMBER;
	}
	public String getSERVERID() {
		return SERVERID;
	}
	public void setSERVERID(String sERVERID) {
		this.SERVERID = sERVERID;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		this.REMARK = rEMARK;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		this.STATUS = sTATUS;
	}
}
