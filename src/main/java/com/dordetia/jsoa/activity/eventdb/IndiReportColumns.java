/*
 * Holds thirteen column name strings for indi report rows, which carry an eventId column. Every
 * query built from these constants follows any change to a string value, so editing one here moves
 * all of them to a different column.
 */
package com.dordetia.jsoa.activity.eventdb;

public class IndiReportColumns {
	public static String ID_COLUMN = "_id";
	public static String EVENT_ID_COLUMN = "eventId";
	public static String INDI_REPORT_STAGE_COLUMN = "indiReportStage";
	public static String INDI_AFFECTED_POPULATION_COLUMN = "indiAffectedPopulation";
	public static String INDI_SCOPE_COLUMN = "indiScope";
	public static String INDI_CURRENT_SITUATION_COLUMN = "indiCurrentSituation";
	public static String INDI_TAKE_MEASURES_COLUMN = "indiTakeMeasures";
	public static String INDI_DIFFICULTY_COLUMN = "indiDifficulty";
	public static String INDI_NUMBER_DISEASE_COLUMN = "indiNumberDisease";
	public static String INDI_NEW_DEATHS_COLUMN = "indiNewDeaths";
	public static String INDI_END_TIME_COLUMN = "indiEndTime";
	public static String INDI_SIP_COLUMN = "indiSip";
	public static String INDI_STS_COLUMN = "indiSts";
}
