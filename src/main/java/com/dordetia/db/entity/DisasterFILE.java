/*
 * Stores one file entry: a Long id, a Long INFOID, file type and path strings, an optional
 * TEMPERATURE string and an Integer STATUS. The six- and seven-argument constructors differ only
 * in TEMPERATURE, which the shorter one leaves null. Getters and setters pass values through
 * unchanged.
 */
package com.dordetia.db.entity;

public class DisasterFILE {

    private Long id;
    private Long INFOID;
    private String FILETYPE;
    private String FILEPATH;
    private String FILEPICPATH;
    private String TEMPERATURE;
    private Integer STATUS;

    /**
     * All fields start null.
     */
    public DisasterFILE() {
    }

    /**
     * Only id is set; the rest stay null until their setters run.
     */
    public DisasterFILE(Long id) {
        this.id = id;
    }

    /**
     * This overload never sets TEMPERATURE, so it stays null until setTEMPERATURE is called.
     */
    public DisasterFILE(Long id, Long INFOID, String FILETYPE, String FILEPATH,
			String FILEPICPATH, Integer STATUS) {
		super();
		this.id = id;
		this.INFOID = INFOID;
		this.FILETYPE = FILETYPE;
		this.FILEPATH = FILEPATH;
		this.FILEPICPATH = FILEPICPATH;
		this.STATUS = STATUS;
	}

	/**
	 * The parameter names differ from the fields only in letter case, so the unqualified
	 * assignments below still write the fields rather than the parameters.
	 */
	public DisasterFILE(Long id, Long iNFOID, String fILETYPE, String fILEPATH,
			String fILEPICPATH, String tEMPERATURE, Integer sTATUS) {
		super();
		this.id = id;
		INFOID = iNFOID;
		FILETYPE = fILETYPE;
		FILEPATH = fILEPATH;
		FILEPICPATH = fILEPICPATH;
		TEMPERATURE = tEMPERATURE;
		STATUS = sTATUS;
	}

	/**
	 * Returns null for an instance built without an id.
	 */
	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getINFOID() {
        return INFOID;
    }

    public void setINFOID(Long INFOID) {
        this.INFOID = INFOID;
    }

    public String getFILETYPE() {
        return FILETYPE;
    }

    public void setFILETYPE(String FILETYPE) {
        this.FILETYPE = FILETYPE;
    }

    public String getFILEPATH() {
        return FILEPATH;
    }

    public void setFILEPATH(String FILEPATH) {
        this.FILEPATH = FILEPATH;
    }

    public String getFILEPICPATH() {
        return FILEPICPATH;
    }

    public void setFILEPICPATH(String FILEPICPATH) {
        this.FILEPICPATH = FILEPICPATH;
    }

    /**
     * Null unless the seven-argument constructor or setTEMPERATURE supplied a value.
     */
    public String getTEMPERATURE() {
        return TEMPERATURE;
    }

    public void setTEMPERATURE(String TEMPERATURE) {
        this.TEMPERATURE = TEMPERATURE;
    }

    /**
     * A boxed Integer, so it may be null.
     */
    public Integer getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(Integer STATUS) {
        this.STATUS = STATUS;
    }

}
