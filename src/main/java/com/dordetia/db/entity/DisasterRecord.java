/*
 * Stores one entry with an id, LON and LAT strings, a Long DATETIME, a DESINFO text, SIP, SERVER
 * and SERVERID strings, an Integer UPLOADSTATUS and an EVENTID. Three overloaded constructors fill
 * progressively more of these. The eight-argument form leaves SERVERID and EVENTID null, the
 * nine-argument form leaves only EVENTID null, and the ten-argument form sets all of them.
 * Accessors pass values through unchanged.
 */
package com.dordetia.db.entity;

public class DisasterRecord {

    private Long id;
    private String LON;
    private String LAT;
    /**
     * A Long, unlike the string-typed coordinates, so callers pass a numeric value and no
     * conversion happens here.
     */
    private Long DATETIME;
    private String DESINFO;
    private String SIP;
    private String SERVER;
    private String SERVERID;
    private Integer UPLOADSTATUS;
    private String EVENTID;

    /**
     * All fields start null.
     */
    public DisasterRecord() {
    }

    public DisasterRecord(Long id) {
        this.id = id;
    }

	/**
	 * SERVERID and EVENTID are not parameters here and stay null.
	 */
	public DisasterRecord(Long id, String LON, String LAT, Long DATETIME,
			String DESINFO, String SIP, String SERVER, Integer UPLOADSTATUS) {
		super();
		this.id = id;
		this.LON = LON;
		this.LAT = LAT;
		this.DATETIME = DATETIME;
		this.DESINFO = DESINFO;
		this.SIP = SIP;
		this.SERVER = SERVER;
		this.UPLOADSTATUS = UPLOADSTATUS;
	}

	/** * 受灾信息录入表  */
    public DisasterRecord(Long id, String LON, String LAT, Long DATETIME, String DESINFO, String SIP, String SERVER, String SERVERID, Integer UPLOADSTATUS) {
        // EVENTID is not assigned by this overload and remains null.
        this.id = id;
        this.LON = LON;
        this.LAT = LAT;
        this.DATETIME = DATETIME;
        this.DESINFO = DESINFO;
        this.SIP = SIP;
        this.SERVER = SERVER;
        this.SERVERID = SERVERID;
        this.UPLOADSTATUS = UPLOADSTATUS;
    }

    /**
     * The only constructor that sets every field, EVENTID included.
     */
    public DisasterRecord(Long id, String LON, String LAT, Long DATETIME,
			String DESINFO, String SIP, String SERVER, String SERVERID,
			Integer UPLOADSTATUS, String EVENTID) {
		super();
		this.id = id;
		this.LON = LON;
		this.LAT = LAT;
		this.DATETIME = DATETIME;
		this.DESINFO = DESINFO;
		this.SIP = SIP;
		this.SERVER = SERVER;
		this.SERVERID = SERVERID;
		this.UPLOADSTATUS = UPLOADSTATUS;
		this.EVENTID = EVENTID;
	}

	/**
	 * Null for an instance created without an id.
	 */
	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLON() {
        return LON;
    }

    public void setLON(String LON) {
        this.LON = LON;
    }

    public String getLAT() {
        return LAT;
    }

    public void setLAT(String LAT) {
        this.LAT = LAT;
    }

    /**
     * May be null; unboxing it to long without a check can throw.
     */
    public Long getDATETIME() {
        return DATETIME;
    }

    public void setDATETIME(Long DATETIME) {
        this.DATETIME = DATETIME;
    }

    public String getDESINFO() {
        return DESINFO;
    }

    public void setDESINFO(String DESINFO) {
        this.DESINFO = DESINFO;
    }

    public String getSIP() {
        return SIP;
    }

    public void setSIP(String SIP) {
        this.SIP = SIP;
    }

    public String getSERVER() {
        return SERVER;
    }

    public void setSERVER(String SERVER) {
        this.SERVER = SERVER;
    }

    /**
     * Null when built with the eight-argument constructor, unless setSERVERID runs later.
     */
    public String getSERVERID() {
        return SERVERID;
    }

    public void setSERVERID(String SERVERID) {
        this.SERVERID = SERVERID;
    }

    /**
     * A boxed Integer, so null is possible.
     */
    public Integer getUPLOADSTATUS() {
        return UPLOADSTATUS;
    }

    public void setUPLOADSTATUS(Integer UPLOADSTATUS) {
        this.UPLOADSTATUS = UPLOADSTATUS;
    }

    /**
     * Null unless the ten-argument constructor or setEVENTID supplied it.
     */
    public String getEVENTID() {
        return EVENTID;
    }

    /**
     * Accepts any value, including null, with no effect on other fields.
     */
    public void setEVENTID(String EVENTID) {
        this.EVENTID = EVENTID;
    }

}
