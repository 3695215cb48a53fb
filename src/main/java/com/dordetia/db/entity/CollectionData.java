/*
 * Holds four string values, FID, ROUTE, STATUS and FILETYPE, set through the constructor or
 * setters and returned unchanged, with no validation or other logic.
 */
package com.dordetia.db.entity;

public class CollectionData {

	private String FID;
	private String ROUTE;
	private String STATUS;
	private String FILETYPE;

	public CollectionData() {

	}

	/**
	 * Arguments are stored as given; nulls are accepted.
	 */
	public CollectionData(String FID, String ROUTE, String STATUS,
			String FILETYPE) {
		this.FID = FID;
		this.ROUTE = ROUTE;
		this.STATUS = STATUS;
		this.FILETYPE = FILETYPE;
	}

	public String getFID() {
		return FID;
	}

	public void setFID(String FID) {
		this.FID = FID;
	}

	public String getROUTE() {
		return ROUTE;
	}

	public void setROUTE(String ROUTE) {
		this.ROUTE = ROUTE;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	public String getFILETYPE() {
		return FILETYPE;
	}

	public void setFILETYPE(String FILETYPE) {
		this.FILETYPE = FILETYPE;
	}

}
