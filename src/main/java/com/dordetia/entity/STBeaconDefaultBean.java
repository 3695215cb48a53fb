/*
 * Carries a default beacon message as seven string fields, each behind its own unchecked getter
 * and setter. Six fields share the beacondefa7 prefix and _id keeps its leading underscore.
 * Accessor names follow these field names exactly, so renaming a field changes the property name
 * seen by any code that maps this bean by accessor.
 */
package com.dordetia.entity;

public class STBeaconDefaultBean {
	private String beacondefa7beaconid;
	private String beacondefa7messagecon;
	private String beacondefa7beaconname;
	private String beacondefa7unitnumber;
	private String beacondefa7department;
	private String beacondefa7messageval;
	/**
	 * This is the only field without the shared prefix, and its accessors keep the underscore as
	 * get_id and set_id.
	 */
	private String _id;

	public String getBeacondefa7beaconid() {
		return beacondefa7beaconid;
	}

	public void setBeacondefa7beaconid(String beacondefa7beaconid) {
		this.beacondefa7beaconid = beacondefa7beaconid;
	}

	public String getBeacondefa7messagecon() {
		return beacondefa7messagecon;
	}

	public void setBeacondefa7messagecon(String beacondefa7messagecon) {
		this.beacondefa7messagecon = beacondefa7messagecon;
	}

	public String getBeacondefa7beaconname() {
		return beacondefa7beaconname;
	}

	public void setBeacondefa7beaconname(String beacondefa7beaconname) {
		this.beacondefa7beaconname = beacondefa7beaconname;
	}

	public String getBeacondefa7unitnumber() {
		return beacondefa7unitnumber;
	}

	public void setBeacondefa7unitnumber(String beacondefa7unitnumber) {
		this.beacondefa7unitnumber = beacondefa7unitnumber;
	}

	public String getBeacondefa7department() {
		return beacondefa7department;
	}

	public void setBeacondefa7department(String beacondefa7department) {
		this.beacondefa7department = beacondefa7department;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * These messageval accessors come after the _id pair, out of field order, but they behave like
	 * every other pair here.
	 */
	public String getBeacondefa7messageval() {
		return beacondefa7messageval;
	}

	public void setBeacondefa7messageval(String beacondefa7messageval) {
		this.beacondefa7messageval = beacondefa7messageval;
	}
	
}
