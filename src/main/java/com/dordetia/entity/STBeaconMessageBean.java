/*
 * Carries one beacon message entry as ten string fields with plain getter/setter pairs and no
 * validation. Every time value is a raw string, so nothing here parses, compares or orders them.
 * The prefixed start and ending times and the unprefixed starttime and endtime are separate
 * fields, and setting one leaves the others untouched.
 */
package com.dordetia.entity;

public class STBeaconMessageBean {
	private String beaconmess7beaconid;
	/**
	 * Start and ending times are kept as text, so any check that the start comes before the end
	 * has to parse them outside this class.
	 */
	private String beaconmess7starttime;
	private String beaconmess7endingtime;
	private String beaconmess7messagecon;
	private String beaconmess7planid;
	private String beaconmess7beaconname;
	private String _id;
	/**
	 * These two fields are independent of beaconmess7starttime and beaconmess7endingtime, and no
	 * accessor copies a value between the two pairs.
	 */
	private String starttime;
	private String endtime;
	private String beaconmess7messageval;
	public String getBeaconmess7beaconid() {
		return beaconmess7beaconid;
	}
	public void setBeaconmess7beaconid(String beaconmess7beaconid) {
		this.beaconmess7beaconid = beaconmess7beaconid;
	}
	public String getBeaconmess7starttime() {
		return beaconmess7starttime;
	}
	public void setBeaconmess7starttime(String beaconmess7starttime) {
		this.beaconmess7starttime = beaconmess7starttime;
	}
	public String getBeaconmess7endingtime() {
		return beaconmess7endingtime;
	}
	public void setBeaconmess7endingtime(String beaconmess7endingtime) {
		this.beaconmess7endingtime = beaconmess7endingtime;
	}
	public String getBeaconmess7messagecon() {
		return beaconmess7messagecon;
	}
	public void setBeaconmess7messagecon(String beaconmess7messagecon) {
		this.beaconmess7messagecon = beaconmess7messagecon;
	}
	public String getBeaconmess7planid() {
		return beaconmess7planid;
	}
	public void setBeaconmess7planid(String beaconmess7planid) {
		this.beaconmess7planid = beaconmess7planid;
	}
	public String getBeaconmess7beaconname() {
		return beaconmess7beaconname;
	}
	public void setBeaconmess7beaconname(String beaconmess7beaconname) {
		this.beaconmess7beaconname = beaconmess7beaconname;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getBeaconmess7messageval() {
		return beaconmess7messageval;
	}
	public void setBeaconmess7messageval(String beaconmess7messageval) {
		this.beaconmess7messageval = beaconmess7messageval;
	}
	
}
