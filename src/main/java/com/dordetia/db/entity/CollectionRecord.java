/*
 * Carries one record's data as plain mutable fields with no behaviour of its own. A caller fills
 * it either through the full constructor, whose parameters run in field-declaration order, or
 * through the no-argument or FID-only constructor followed by setters. Values pass through
 * unchanged in both directions: times, coordinates and counts stay strings, and the Integer fields
 * may be null. Nothing is parsed, checked or derived.
 */
package com.dordetia.db.entity;

public class CollectionRecord {
	/**
	 * FID is the one field the short constructor sets; every other field starts null there.
	 */
	private String FID;
	private String FFULLDETAILKEYWORDS;
	/**
	 * Integer fields are boxed, so null is possible whenever a value was never set.
	 */
	private Integer FTOPUBLIC;
	private String FUPLOADERID;
	private String FUPLOADORGID;
	private String FENGAGEORGID;
	/**
	 * Time values such as this one, FINPUTTIME and FHAPPENTIME are kept as strings; no format is
	 * enforced here.
	 */
	private String FCALLTIME;
	private Integer FAUDITSTATE;
	private String FCASEDETAIL;
	private String FDETAILPLACE;
	/**
	 * Longitude and latitude are strings, so any numeric checks or conversions must happen
	 * wherever they are read.
	 */
	private String FLONGITUDE;
	private String FLATITUDE;
	private Integer FEMERGENDEGREE;
	private String FINPUTTIME;
	private String FINPUTORGID;
	private String FHAPPENTIME;
	private String FMONEYDAMAGE;
	private String FHAPPENINGDOER;
	private String FSTARTREASON;
	/**
	 * A count stored as a String, unlike the Integer fields; it is not parsed here.
	 */
	private String FRELATEDPERSONCOUNT;
	private Integer FCLUEKKD;
	private String FCLUENO;
	private String FISRELATEDWZ;
	private String FNAME;
	private String FCREATETIME;
	private String FLASTUPDATEDTIME;
	private Integer FFILESTATE;

	/**
	 * Leaves every field null, for callers that fill values through setters.
	 */
	public CollectionRecord() {

	}

	/**
	 * Sets FID alone, for a record known only by that value.
	 */
	public CollectionRecord(String FID) {
		this.FID = FID;
	}

	/**
	 * Parameter order equals field declaration order, and most neighbouring parameters share a
	 * type. Swapping two adjacent String arguments at a call site compiles silently and stores
	 * values in the wrong fields.
	 */
	public CollectionRecord(String FID, String FFULLDETAILKEYWORDS,
			Integer FTOPUBLIC, String FUPLOADERID, String FUPLOADORGID,
			String FENGAGEORGID, String FCALLTIME, Integer FAUDITSTATE,
			String FCASEDETAIL, String FDETAILPLACE, String FLONGITUDE,
			String FLATITUDE, Integer FEMERGENDEGREE, String FINPUTTIME,
			String FINPUTORGID, String FHAPPENTIME, String FMONEYDAMAGE,
			String FHAPPENINGDOER, String FSTARTREASON,
			String FRELATEDPERSONCOUNT, Integer FCLUEKKD, String FCLUENO,
			String FISRELATEDWZ, String FNAME, String FCREATETIME,
			String FLASTUPDATEDTIME, Integer FFILESTATE) {
		// The explicit super() call to Object adds nothing beyond the implicit one.
		super();
		this.FID = FID;
		this.FFULLDETAILKEYWORDS = FFULLDETAILKEYWORDS;
		this.FTOPUBLIC = FTOPUBLIC;
		this.FUPLOADERID = FUPLOADERID;
		this.FUPLOADORGID = FUPLOADORGID;
		this.FENGAGEORGID = FENGAGEORGID;
		this.FCALLTIME = FCALLTIME;
		this.FAUDITSTATE = FAUDITSTATE;
		this.FCASEDETAIL = FCASEDETAIL;
		this.FDETAILPLACE = FDETAILPLACE;
		this.FLONGITUDE = FLONGITUDE;
		this.FLATITUDE = FLATITUDE;
		this.FEMERGENDEGREE = FEMERGENDEGREE;
		this.FINPUTTIME = FINPUTTIME;
		this.FINPUTORGID = FINPUTORGID;
		this.FHAPPENTIME = FHAPPENTIME;
		this.FMONEYDAMAGE = FMONEYDAMAGE;
		this.FHAPPENINGDOER = FHAPPENINGDOER;
		this.FSTARTREASON = FSTARTREASON;
		this.FRELATEDPERSONCOUNT = FRELATEDPERSONCOUNT;
		this.FCLUEKKD = FCLUEKKD;
		this.FCLUENO = FCLUENO;
		this.FISRELATEDWZ = FISRELATEDWZ;
		this.FNAME = FNAME;
		this.FCREATETIME = FCREATETIME;
		this.FLASTUPDATEDTIME = FLASTUPDATEDTIME;
		this.FFILESTATE = FFILESTATE;
	}

	/**
	 * Accessors return the stored reference or boxed value directly, so null comes back for any
	 * field never set.
	 */
	public String getFID() {
		return FID;
	}

	/**
	 * Setters accept any value, including null, with no side effects on other fields.
	 */
	public void setFID(String FID) {
		this.FID = FID;
	}

	public String getFFULLDETAILKEYWORDS() {
		return FFULLDETAILKEYWORDS;
	}

	public void setFFULLDETAILKEYWORDS(String FFULLDETAILKEYWORDS) {
		this.FFULLDETAILKEYWORDS = FFULLDETAILKEYWORDS;
	}

	public Integer getFTOPUBLIC() {
		return FTOPUBLIC;
	}

	public void setFTOPUBLIC(Integer FTOPUBLIC) {
		this.FTOPUBLIC = FTOPUBLIC;
	}

	public String getFUPLOADERID() {
		return FUPLOADERID;
	}

	public void setFUPLOADERID(String FUPLOADERID) {
		this.FUPLOADERID = FUPLOADERID;
	}

	public String getFUPLOADORGID() {
		return FUPLOADORGID;
	}

	public void setFUPLOADORGID(String FUPLOADORGID) {
		this.FUPLOADORGID = FUPLOADORGID;
	}

	public String getFENGAGEORGID() {
		return FENGAGEORGID;
	}

	public void setFENGAGEORGID(String FENGAGEORGID) {
		this.FENGAGEORGID = FENGAGEORGID;
	}

	public String getFCALLTIME() {
		return FCALLTIME;
	}

	public void setFCALLTIME(String FCALLTIME) {
		this.FCALLTIME = FCALLTIME;
	}

	public Integer getFAUDITSTATE() {
		return FAUDITSTATE;
	}

	public void setFAUDITSTATE(Integer FAUDITSTATE) {
		this.FAUDITSTATE = FAUDITSTATE;
	}

	public String getFCASEDETAIL() {
		return FCASEDETAIL;
	}

	public void setFCASEDETAIL(String FCASEDETAIL) {
		this.FCASEDETAIL = FCASEDETAIL;
	}

	public String getFDETAILPLACE() {
		return FDETAILPLACE;
	}

	public void setFDETAILPLACE(String FDETAILPLACE) {
		this.FDETAILPLACE = FDETAILPLACE;
	}

	public String getFLONGITUDE() {
		return FLONGITUDE;
	}

	public void setFLONGITUDE(String FLONGITUDE) {
		this.FLONGITUDE = FLONGITUDE;
	}

	public String getFLATITUDE() {
		return FLATITUDE;
	}

	public void setFLATITUDE(String FLATITUDE) {
		this.FLATITUDE = FLATITUDE;
	}

	/**
	 * May return null, like every Integer accessor here, so unboxing to int without a check can
	 * throw.
	 */
	public Integer getFEMERGENDEGREE() {
		return FEMERGENDEGREE;
	}

	public void setFEMERGENDEGREE(Integer FEMERGENDEGREE) {
		this.FEMERGENDEGREE = FEMERGENDEGREE;
	}

	public String getFINPUTTIME() {
		return FINPUTTIME;
	}

	public void setFINPUTTIME(String FINPUTTIME) {
		this.FINPUTTIME = FINPUTTIME;
	}

	public String getFINPUTORGID() {
		return FINPUTORGID;
	}

	public void setFINPUTORGID(String FINPUTORGID) {
		this.FINPUTORGID = FINPUTORGID;
	}

	public String getFHAPPENTIME() {
		return FHAPPENTIME;
	}

	public void setFHAPPENTIME(String FHAPPENTIME) {
		this.FHAPPENTIME = FHAPPENTIME;
	}

	public String getFMONEYDAMAGE() {
		return FMONEYDAMAGE;
	}

	public void setFMONEYDAMAGE(String FMONEYDAMAGE) {
		this.FMONEYDAMAGE = FMONEYDAMAGE;
	}

	public String getFHAPPENINGDOER() {
		return FHAPPENINGDOER;
	}

	public void setFHAPPENINGDOER(String FHAPPENINGDOER) {
		this.FHAPPENINGDOER = FHAPPENINGDOER;
	}

	public String getFSTARTREASON() {
		return FSTARTREASON;
	}

	public void setFSTARTREASON(String FSTARTREASON) {
		this.FSTARTREASON = FSTARTREASON;
	}

	/**
	 * Returns the raw string; callers needing a number must parse it themselves.
	 */
	public String getFRELATEDPERSONCOUNT() {
		return FRELATEDPERSONCOUNT;
	}

	public void setFRELATEDPERSONCOUNT(String FRELATEDPERSONCOUNT) {
		this.FRELATEDPERSONCOUNT = FRELATEDPERSONCOUNT;
	}

	public Integer getFCLUEKKD() {
		return FCLUEKKD;
	}

	public void setFCLUEKKD(Integer FCLUEKKD) {
		this.FCLUEKKD = FCLUEKKD;
	}

	public String getFCLUENO() {
		return FCLUENO;
	}

	public void setFCLUENO(String FCLUENO) {
		this.FCLUENO = FCLUENO;
	}

	public String getFISRELATEDWZ() {
		return FISRELATEDWZ;
	}

	public void setFISRELATEDWZ(String FISRELATEDWZ) {
		this.FISRELATEDWZ = FISRELATEDWZ;
	}

	public String getFNAME() {
		return FNAME;
	}

	public void setFNAME(String FNAME) {
		this.FNAME = FNAME;
	}

	public String getFCREATETIME() {
		return FCREATETIME;
	}

	public void setFCREATETIME(String FCREATETIME) {
		this.FCREATETIME = FCREATETIME;
	}

	public String getFLASTUPDATEDTIME() {
		return FLASTUPDATEDTIME;
	}

	public void setFLASTUPDATEDTIME(String FLASTUPDATEDTIME) {
		this.FLASTUPDATEDTIME = FLASTUPDATEDTIME;
	}

	/**
	 * The last field the full constructor sets; like the other Integer fields, it may be null.
	 */
	public Integer getFFILESTATE() {
		return FFILESTATE;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setFFILESTATE(Integer FFILESTATE) {
		this.FFILESTATE = FFILESTATE;
	}

}
