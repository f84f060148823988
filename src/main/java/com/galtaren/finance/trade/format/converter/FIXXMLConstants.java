/*
 * Element names used when building the FIXML document, covering the root, trade capture report,
 * header, instrument, timestamp, reporting side, party and party sub-elements.
 */
package com.galtaren.finance.trade.format.converter;

public class FIXXMLConstants {

	public static String FIXXML = "FIXML";
	public static String TRADE_CAPTURE_REPORT = "TrdCaptRpt";
	public static String HEADER = "BaseHeader";
	public static String INSTRUMENT = "Instrmt";
	public static String TRADE_REG_TS = "TrdRegTS";
	public static String REPORTING_SIDE = "RptSide";
	public static String PARTY = "Pty";
	public static String PARTY_SUB = "Sub";

}
