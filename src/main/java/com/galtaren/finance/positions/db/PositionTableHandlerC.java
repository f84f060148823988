package com.galtaren.finance.positions.db;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.service.PositionServiceProviderC;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * This class handles creation of tables during start up.
 */

public class PositionTableHandlerC {
	private static Log log =  LogFactory.getLog(PositionTableHandlerC.class);
	
	
	/**
	 * This method creates the table in the in-memory database during startup.
	 * 
	 * @throws SQLException if any failure occurs during creation of table
	 */
	public static void createTable() throws SQLException{
		Connection conn =  null; 


				//Get the connection from the datasource
				conn = DBConnConfigurationServiceC.getConnection();
				//Create the table using DDL pragrammatical. 
				//Alternate way is to place the DDL in a file and execute them during start procedure.
				PreparedStatement statement1 = conn.prepareStatement(PositionDBHelperC.getNetPositionCreateDDL());
				
				//Execute the statement to create table.
				statement1.execute();
				// The statements and the connection are closed only on the success path; an
				// SQLException skips the closes and goes to the caller.
				statement1.close();
				// The table is committed before the index is built, so the table stays even if the
				// index statement then fails.
				conn.commit();
				//Now create the index on PositionCurrency table
				//TODO - Need error checking 
				//  You must have a unique or primary key constraint on the table with the column or combination of columns that you want to constrain.
				PreparedStatement indexstatement = conn.prepareStatement(PositionDBHelperC.getIndexStringDML());
				indexstatement.execute();
				indexstatement.close();
				conn.commit();				
				conn.close();
	}

	/**
	 * Creates index in the database tables.
	 * @throws SQLException
	 */
	public static void createIndex() throws SQLException{
		Connection conn =  null; 

				//Get the connection from the datasource
				conn = DBConnConfigurationServiceC.getConnection();
				
				//Now create the index on PositionCurrency table
				//TODO - Need error checking 
				//  You must have a unique or primary key constraint on the table with the column or combination of columns that you want to constrain.
				PreparedStatement indexstatement = conn.prepareStatement(PositionDBHelperC.getIndexStringDML());
				indexstatement.execute();
				indexstatement.close();
				conn.commit();				
				conn.close();
	}	

	/**
	 * Deletes index in the database tables.
	 * @throws SQLException
	 */
	public static void dropIndex() throws SQLException{
		Connection conn =  null; 

				//Get the connection from the datasource
				conn = DBConnConfigurationServiceC.getConnection();
				
				//Now drop the index
				//TODO - Need error checking - incase if not able to drop primary key
				PreparedStatement indexstatement = conn.prepareStatement(PositionDBHelperC.getDropIndexStringDML());
				indexstatement.execute();
				indexstatement.close();
				conn.commit();				
				conn.close();
	}	
	
	/**
	 * This method determines whether the table is exist or not.
	 * 
	 * @return true if the table query succeeds, otherwise false.
	 */
	public static boolean isTableExist(){
		// Starts true and becomes false only when preparing or running the query throws
		// SQLException, so any SQL error at all is read as a missing table.
		boolean tableExists = true;
		Connection conn =  null; 
		PreparedStatement statement1 = null;
		ResultSet rs = null;
		try{
	
				//Get the connection from the datasource
				conn = DBConnConfigurationServiceC.getConnection();
				// The result set is never read; only whether the query throws matters.
				statement1 = conn.prepareStatement(PositionDBHelperC.getTableQueryDML());
				rs = statement1.executeQuery();
				
		}catch(SQLException sq){
			tableExists = false; 
		}finally{
			closeQuietly(rs, statement1, conn);
		}
		
		return tableExists;
	}
	
	/**
	 * Returns the row count of the table.
	 * 
	 * @return row count of the table.
	 * @throws SQLException
	 */
	public static int getRowCount() throws SQLException{
    	int rowCount =0;
    	Connection conn = null;
    	PreparedStatement statement1 = null;
    	ResultSet rs = null;
    	try{
			//Query the count from database.
			conn = DBConnConfigurationServiceC.getConnection();
			statement1 = conn.prepareStatement(PositionDBHelperC.getTableCountDML());
			rs = statement1.executeQuery();
			
			// Keeps the first column of the last row; with no rows the count stays 0.
			while (rs.next()) {
				rowCount  = rs.getInt(1);
			}
    	}catch(Exception e){
			log.warn("PositionTableHandlerC.getRowCount.WARN : Exception happened while getting the row count.",e);
			}finally{
				closeQuietly(rs, statement1, conn);
			}
		return rowCount; 
	}
	
	/**
	 * True when the count query for the subscription's from-org id returns a non-zero first column
	 * in its last row.
	 */
	static boolean isRecordExists(PositionSubscriptionInfo subscriptionInfo ) throws SQLException{
		int rowCount =0;
		Connection conn = DBConnConfigurationServiceC.getConnection();
		PreparedStatement statement = conn.prepareStatement(PositionDBHelperC.getSubscriptonDataQueryDML());
		long orgId = 0L;
		ResultSet rs = null;
		// Logs under Class.class rather than this class, unlike the static log field above.
		Log log = LogFactory.getLog(Class.class);
		try{
			// Kept outside the try so the row-count log after finally can use it; it stays 0 if
			// getPrimaryKey throws.
			orgId = subscriptionInfo.getPrimaryKey().getFromOrgID();
			statement.setLong(1, subscriptionInfo.getPrimaryKey().getFromOrgID());
			if(log.isInfoEnabled()){
				log.info(new StringBuilder(256).append("Query exectued for record exists for :").
											append(subscriptionInfo.getPrimaryKey().getFromOrgID()).
											append(statement.toString()).toString());
			}
			rs = statement.executeQuery();
			
			while (rs.next()) {
				rowCount = rs.getInt(1);
			}
		}catch(PositionSubscriptionException e){
			LogFactory.getLog(Class.class).error("Exception occured for subscription : "+subscriptionInfo);
		} finally{
			conn.close();
		}
		// The query runs before this point; orgId > 0 only skips the log when the id stayed 0.
		if(log.isInfoEnabled() && orgId > 0){
		    log.info(new StringBuilder(256).append("no of rows returned for  :").
		    		append(orgId).
		    		append(statement.toString()).toString());
		}
        return (rowCount == 0 ? false : true);
	}
	
	public static int getRowCountByCurrencyPair(PositionSubscriptionInfo subscriptionInfo) throws SQLException, PositionSubscriptionException{
		// Counts the positions returned by the provider, not database rows; a null list counts as
		// 0.
		List<FXNetPositionVOB> vobs = PositionServiceProviderC.getInstance().getPositions(subscriptionInfo);
        return (vobs!=null)?vobs.size():0;
	}

	private static void closeQuietly(ResultSet rs, PreparedStatement statement, Connection conn){
		try{
			if(rs != null) rs.close();
		}catch(SQLException e){
			log.warn("PositionTableHandlerC.closeQuietly.WARN : Exception happened while closing the result set.",e);
		}
		try{
			if(statement != null) statement.close();
		}catch(SQLException e){
			log.warn("PositionTableHandlerC.closeQuietly.WARN : Exception happened while closing the statement.",e);
		}
		try{
			if(conn != null) conn.close();
		}catch(SQLException e){
			log.warn("PositionTableHandlerC.closeQuietly.WARN : Exception happened while closing the connection.",e);
		}
	}
}
