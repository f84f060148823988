/*
 * String keys, one for each kind of persisted item, such as trades, orders, credit and user
 * sessions. They are public static final, so callers use them without an instance. USERSESSION and
 * STAGINGAREA have the same values as the matching metaspace names in
 * PersistenceServiceConfiguration.
 */
package com.galtaren.persistence.spaces;

/**
 * Constants class for persistence specific reference.
 */
public class PersistenceConstants {

	public static final String MATCHEVENT = "MATCHEVENT";
	public static final String ORDERREQUEST = "ORDERREQUEST";
	public static final String TRADE = "TRADE";
	public static final String CPTYTRD = "CPTYTRD"; 
	public static final String CREDIT = "CREDIT";
	public static final String WARMUP = "WARMUP";
	public static final String MARKETSNAPSHOT = "MARKETSNAPSHOT";
	public static final String DEAL = "DEAL";
	public static final String ORDER = "ORDER";
	public static final String AUTHTOKEN = "AUTHTOKEN";
	public static final String USERSESSION = "USERSESSION";
    public static final String STAGINGAREA = "STAGINGAREA";

	/**
	 * Constructor.
	 */
	public PersistenceConstants() { }
}
