/*
 * Diagnostic that checks database connectivity through plain JDBC, using driver, URL and
 * credential settings read from the persistence MBean. check runs the driver-manager test and then
 * the connection test. The non-short-circuit & runs the second test even if the first fails, and
 * the result is true only when both pass. Verbose mode turns on SQL logging in the MBean before
 * either test.
 */
package com.galtaren.persistence.er;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceMBean;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;

public class JDBCTestC extends DiagnosticC implements Runnable, Diagnostic {
 
	/**
	 * Source of all connection settings; it is set once in the constructor.
	 */
	PersistenceMBean mbean = null;

	public JDBCTestC() {
	
		super("JDBCTest", "JDBC Connection Test", "Tries to connect to the database via JDBC without going through TOPLink");
		this.mbean = PersistenceFactory.getPersistenceMBean();
	}
	
	public boolean check() {
	    
		if ( isVerbose() ) {
			mbean.setDatabaseLogSQL(true);
		}
		
		boolean passed = testJDBCDriverManager();
		passed = passed & testJDBCDriver();
	    return passed;
    
    }
	
	/**
	 * Loads and instantiates the configured driver class, then prints the class of every driver
	 * registered with DriverManager. Any exception, such as a class that is not found, is printed
	 * and yields false.
	 */
	public boolean testJDBCDriverManager() {
	
		boolean passed = true;
		println(" testing JDBC driver");
		try {
		
			String jdbcDriverClass = mbean.getDatabaseJDBCDriverClass();
			println("   loaded default JDBC driver: " + jdbcDriverClass);
			Class.forName(jdbcDriverClass).newInstance();
	
			Enumeration enum1 = DriverManager.getDrivers();
			while (enum1.hasMoreElements()) {
				Object element = enum1.nextElement();
				println("   available JDBC driver: " + element.getClass().getName());
			}
			
			println("  passed");
			
		} catch (Exception e) {
			println("  failed: " + e);
			passed = false;
		}
		
		return passed;
	
	}
	
	public boolean testJDBCDriver() {
	
		boolean passed = true;
		println(" testing connection to database via JDBC");
		try {
		
			String jdbcUrlHeader = mbean.getDatabaseJDBCURLHeader();
			String jdbcUrl = mbean.getDatabaseJDBCURL();
			String dbServer = mbean.getDatabaseServerName();
			String dbUser = mbean.getDatabaseUserName();
			String dbUserPassword = mbean.getDatabaseUserPassword();
	
			// The URL is the header, then the optional URL part, then "@" and the server name when
			// that is non-empty. For example, header "h:", a null URL part and server "s" give
			// "h:@s".
			String url = jdbcUrlHeader;
			if (jdbcUrl != null) {
				url = url + jdbcUrl;
			}
			if (dbServer != null && !"".equals(dbServer)) {
				url = url + '@' + dbServer;
			}
			
			println("   using JDBC URL " + url);
			// The password is printed as stars, never as its value.
			println("   using database user/password " + dbUser + "/****");
	
			Connection conn = DriverManager.getConnection(url,dbUser,dbUserPassword);
					
			println("  passed");
			
			println(" Retrieving IdcSequence table data");
	
			Statement stmt = conn.createStatement();
	
			// Prints the first two columns of each IdcSequence row. If this query fails, the
			// method returns false even though "passed" was already printed for the connection.
			ResultSet rset = stmt.executeQuery("select * from IdcSequence");
			while (rset.next()) {
				println("    " + rset.getString(1) + '\t' + rset.getString(2));
			}
			println("  passed");

		} catch (Exception e) {
			println(" failed with exception: " + e);
			passed = false;
		}
		
		return passed;

	}
	
	public static void main(String[] args) {
	
		// test an instance
		
		JDBCTestC test = new JDBCTestC();
		// Passes the command-line arguments to the diagnostic and runs it.
		test.setArguments(args);
		test.run();
	}

}
