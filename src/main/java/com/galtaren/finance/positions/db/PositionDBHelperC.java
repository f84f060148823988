/*
 * Keeps all SQL for the IDCNETPOSITION table in one place: the table and unique index DDL, the
 * insert, the increment update, lookups, counts and deletes. The statements are static constants
 * exposed through package-private getters, so only classes in this package bind their parameters.
 * The fourteen key columns in the update and lookup WHERE clauses are the same ones the unique
 * index covers, so each key matches at most one row.
 */
package com.galtaren.finance.positions.db;

/**
 * This class can be used to encapsulate all DB specific logic
 * It avoids putting database specific SQL code in business
 * logic classes.
 *
 */
final class PositionDBHelperC {
	/**
	 * Adds the six bound amounts to the current row rather than overwriting them. For example, a
	 * stored PRINCIPALPAYABLE of 100 with 25 bound to the first parameter becomes 125. Amounts
	 * bind to parameters 1 to 6, then USERID, TPORGID, TPID, TPUSERID, SETTLEMENTDATE, TRADEDATE,
	 * CP, the five role flags, and finally ORGID and LEID. If no row matches, nothing changes.
	 */
	private static final String updateNetPositionDML="update IDCNETPOSITION "+
			"   SET PRINCIPALPAYABLE = PRINCIPALPAYABLE + ?, "+
			"   PRINCIPALRECEIVABLE = PRINCIPALRECEIVABLE + ?, "+
			"   SETTLEMENTPAYABLE = SETTLEMENTPAYABLE + ?, "+ 
			"    SETTLEMENTRECEIVABLE = SETTLEMENTRECEIVABLE + ?, "+
			"   SETTLEMENTMarketPAYABLE = SETTLEMENTMarketPAYABLE + ?, "+ 
			"    SETTLEMENTMarketRECEIVABLE = SETTLEMENTMarketRECEIVABLE + ? "+
			" WHERE "+ 
			" USERID = ? AND "+  
			"  TPORGID = ? AND "+
			" TPID = ? AND "+
			" TPUSERID = ? AND "+
			" SETTLEMENTDATE = ? AND "+
			" TRADEDATE = ? AND "+
			" CP = ? "+
			" and "+
			" ISBROKER = ? AND "+
			" ISPROVIDER = ? AND "+
			" ISTAKER = ? AND "+
			" ISCUSTOMER = ? AND "+
			"ISPRIMEBROKER = ? and "+
			" ORGID = ? AND "+
			"LEID = ? ";
	


	/**
	 * Binds the key columns in a different order from the update: TPID, TPORGID, TPUSERID, LEID,
	 * ORGID, USERID, the two dates, CP, then the five role flags.
	 */
	private static final String queryUpdatableRecord = "SELECT * FROM IDCNETPOSITION "+
		" WHERE TPID = ? AND "+
		"  TPORGID = ? AND "+
		" TPUSERID = ? AND "+
		" LEID = ? AND "+
		" ORGID = ? AND "+
		" USERID = ? AND "+
		" SETTLEMENTDATE = ? AND "+
		"  TRADEDATE = ? AND"+
		" CP = ?"+
		" and "+
		" ISBROKER = ? AND "+
		" ISPROVIDER = ? AND "+
		" ISTAKER = ? AND "+
		" ISCUSTOMER = ? "+
		"  and"+
		" ISPRIMEBROKER = ?";

	private PositionDBHelperC( ){
		
	}

	private static final String queryTableDML = "SELECT * FROM IDCNETPOSITION ";
	
	private static final String queryCountDML = "SELECT count(*) FROM IDCNETPOSITION ";
    
    private static final String querySubscriptionDML = "SELECT count(*) FROM IDCNETPOSITION "+  
    	" WHERE ORGID = ?";
	
	static String getPositionUpdateDML(){
		return updateNetPositionDML;
	}
	
	static String getPositionUpdateQuery(){
		return 	queryUpdatableRecord;
	}
	
	/**
	 * Values bind positionally in the column order listed here, which differs from the table's
	 * order: SETTLEMENTDATE comes before TPUSERID, and the two market settlement amounts are last.
	 */
	private static String netPosInsStatement = " INSERT INTO IDCNETPOSITION " +
	" (PRINCIPALPAYABLE , "+
	" PRINCIPALRECEIVABLE , "+
	" TPID , "+
	"TPORGID , "+
	" SETTLEMENTDATE , "+
	" TPUSERID , "+
	" SETTLEMENTINSTRID , "+
	" SETTLEMENTPAYABLE , "+
	" SETTLEMENTRECEIVABLE , "+
	" LEID ,"+
	" CP , "+
	" ORGID , "+
	" USERID , "+
	" SDUSERID, "+
	" SDUSERORGID, "+
	" PRINCIPALINSTRID , "+
	"TRADEDATE,"+
    "ISBROKER,"+
    "ISPROVIDER,"+
    "ISTAKER,"+
    "ISCUSTOMER, "+
    "ISPRIMEBROKER,"+
    "SETTLEMENTMarketPAYABLE,"+
    "SETTLEMENTMarketRECEIVABLE) "+
	"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	
	public final static int SETTLEMENT_YEAR = 2001;
	
	
	static String getNetPositionInsDML(){
		return netPosInsStatement;
	}
	

	private static final String createNetPositionDDL = " CREATE TABLE IDCNETPOSITION "+
	" (PRINCIPALPAYABLE FLOAT, "+
	" PRINCIPALRECEIVABLE FLOAT, "+
	" TPID INTEGER,"+
	" TPORGID INTEGER, "+
	" SETTLEMENTDATE DATE DEFAULT NULL, "+
	" TRADEDATE DATE DEFAULT NULL, "+
	" TPUSERID INTEGER, "+
	" SETTLEMENTINSTRID INTEGER, "+
	" SELLFXRATECONVID INTEGER, "+
	" SETTLEMENTPAYABLE FLOAT, "+
	" SETTLEMENTMarketPAYABLE FLOAT, "+
	" SELLRATE FLOAT, "+
	" SETTLEMENTRECEIVABLE FLOAT, "+
	" SETTLEMENTMarketRECEIVABLE FLOAT, "+
	" BUYFXRATECONVID INTEGER, "+
	" LEID INTEGER,"+
	" CP VARCHAR(18), "+
	" BUYRATE FLOAT, "+
	" ORGID INTEGER, "+
	" USERID INTEGER, "+
	" SDUSERID INTEGER, "+
	" SDUSERORGID INTEGER, "+
	" PRINCIPALINSTRID INTEGER,"+
    " ISBROKER BOOLEAN ,"+
    "ISPROVIDER BOOLEAN ,"+
    "ISTAKER BOOLEAN ,"+
    "ISCUSTOMER BOOLEAN , "+
    "ISPRIMEBROKER BOOLEAN)";


	/**
	 * Covers the same fourteen key columns as the update and lookup filters, so inserting a second
	 * row with an existing key fails.
	 */
	private static final String createIndexString= "CREATE UNIQUE INDEX NETPOSITON_IDX ON IDCNETPOSITION(ORGID,LEID,USERID,TPORGID,TPID,TPUSERID,SETTLEMENTDATE,TRADEDATE,CP,ISBROKER ,ISPROVIDER,ISTAKER ,ISCUSTOMER ,ISPRIMEBROKER)"; 
 
	
	private static final String dropIndexString= "DROP INDEX NETPOSITON_IDX";
	
    private static final String deleteTable = "DELETE  FROM IDCNETPOSITION";
    
	/**
	 * Takes a single ORGID parameter and removes only that organization's rows, while deleteTable
	 * removes every row.
	 */
	private static final String deleteTableForOrg = "DELETE  FROM IDCNETPOSITION WHERE ORGID = ?";

	static String getNetPositionCreateDDL(){
	return createNetPositionDDL;	
	}
	
	
	
	static String getTableQueryDML(){
		return queryTableDML;
	}
	
	static String getTableCountDML(){
		return queryCountDML;
	}
	static String getSubscriptonDataQueryDML(){
		return querySubscriptionDML;
	}
	static String getIndexStringDML(){
		return createIndexString;
	}
	static String getDeleteTableDML(){
		return deleteTable;
	}
	
	static String getDeleteTableForOrgDML(){
		return deleteTableForOrg;
	}
	
	static String getDropIndexStringDML(){
		return dropIndexString;
	}
	
}
