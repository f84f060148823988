/*
 * Holds shared string identifiers for external-system account ids and organization short names,
 * plus two integer FIX tag numbers for RFQ broadcast and allocation flags.
 */
package com.galtaren.SEF;

public class SEFConstants {

  public static final String CME_CHAccontIdExtSys = "CME_CHAccountId";
  public static final String ICE_CHAccontIdExtSys = "ICE_CHAccountId";
  public static final String DTCC_SDRAccontIdExtSys = "DTCC_SDRAccountId";

  public static final String ICE_Org_ShortName = "ICE";
  public static final String CME_Org_ShortName = "CME";
  public static final String DTCC_Org_ShortName = "DTCC";


  public static final int FIX_FIELD_RFQ_BROADCAST = 9385; 
  public static final int FIX_FIELD_IS_ALLOCATION = 9386; 
}
