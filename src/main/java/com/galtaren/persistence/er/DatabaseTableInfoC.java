/*
 * Runs a diagnostic that opens a persistence session and refreshes statistics for every table in
 * user_tables. It then prints one CSV header line of table names and one line of estimated table
 * sizes, led by the current time. check calls login, updateTableInfo, printTableInfo and logout in
 * that order. The session set by login is used by the two middle steps, so they need a successful
 * login first. inSession makes logout release only a session that login opened.
 */
package com.galtaren.persistence.er;

import com.galtaren.exception.IdcException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ClientSession;

public class DatabaseTableInfoC extends DiagnosticC implements Runnable, Diagnostic {

        /**
         * Pattern for the timestamp in the first column of the values line.
         */
        final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private boolean inSession = false;
	private Session session = null;

	public DatabaseTableInfoC() {
		super("DatabaseTableInfoC", "DatabaseTableInfoC", "Prints database table information");
	}

	/**
	 * Each step overwrites passed, so only the logout result is returned. An exception skips the
	 * later steps, including logout, and the method returns false.
	 */
	public boolean check() {
		boolean passed = true;
		try {
			passed = login();
			passed = updateTableInfo();
			passed = printTableInfo();
			passed = logout();
		} catch (Exception e) {
			e.printStackTrace();
			passed = false;
		}
		return passed;
    }

	/**
	 * Any exception or Error from session creation is printed rather than rethrown. In that case
	 * the method returns false and session stays unset.
	 */
	public boolean login() {
		boolean passed = false;
		try {
			session = PersistenceFactory.newSession();
			inSession = true;
			passed = true;
		} catch (IdcException e) {
			println(" Failure when connecting to database 1: ", e);
		} catch (Exception e) {
			println(" Failure when connecting to database 2: ", e);
		} catch (Error e) {
			println(" Failure when connecting to database 3: ", e);
		}
		return passed;
	}

	/**
	 * Runs ANALYZE ... ESTIMATE STATISTICS on each table so the AVG_ROW_LEN and NUM_ROWS read by
	 * printTableInfo are current. It returns true when it completes; a failing statement throws up
	 * to check.
	 */
	public boolean updateTableInfo() {
		boolean passed = true;
		new TreeMap();
		String sql = "SELECT table_name FROM user_tables";
		String tableName;
		Vector tables = session.executeSQL(sql);
		// loop through tables
		for (int i = 0; i < tables.size(); i++) {
			Record row = (Record) tables.elementAt(i);
			tableName = (String) row.get("TABLE_NAME");
			sql = "ANALYZE TABLE " + tableName + " ESTIMATE STATISTICS";
			session.executeNonSelectingSQL(sql);
		}
		return passed;
	}

	/**
	 * Each table's size is estimated as AVG_ROW_LEN*NUM_ROWS. The TreeMap sorts the sizes by table
	 * name, so the header and value lines share one column order.
	 */
	public boolean printTableInfo() {
		boolean passed = true;
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMAT);
		Object totalRowSize;
		String tableName;
		TreeMap tableSizes = new TreeMap();
		String sql = "SELECT TABLE_NAME, AVG_ROW_LEN*NUM_ROWS TOT_ROW_SIZE FROM USER_TABLES";
		Vector tables = session.executeSQL(sql);
		// loop through tables
		for (int i = 0; i < tables.size(); i++) {
			Record row = (Record) tables.elementAt(i);
			tableName = (String) row.get("TABLE_NAME");
			totalRowSize = row.get("TOT_ROW_SIZE");
			// A null product, for example from missing statistics, is shown as -1. With
			// AVG_ROW_LEN 100 and NUM_ROWS 50 the column shows 5000.
			if (totalRowSize == null)
				totalRowSize = new Long(-1);
			tableSizes.put(tableName, totalRowSize);
		}

		// print header
		StringBuilder buf = new StringBuilder("Date");
		Iterator keys = tableSizes.keySet().iterator();
                while (keys.hasNext()) {
			buf.append(',');
			tableName = (String) keys.next();
			buf.append(tableName);
                }
		System.out.println(buf.toString());

		// print values
		Date now = new Date();
		String nowS = formatter.format(now);
		buf = new StringBuilder(nowS);
		// The second pass walks the same sorted keys, so each size sits under its table's header
		// column.
		keys = tableSizes.keySet().iterator();
                while (keys.hasNext()) {
			buf.append(',');
			tableName = (String) keys.next();
			totalRowSize = tableSizes.get(tableName);
			buf.append(totalRowSize);
                }
		System.out.println(buf.toString());

		return passed;
	}

	/**
	 * Release is attempted only while inSession is set. A failed release is printed and leaves
	 * inSession true, yet the method still returns true.
	 */
	public boolean logout() {
		boolean passed = true;
		if (inSession) {
			try {
				if (session != null) {
					((ClientSession) session).release();
				}
				inSession = false;
			} catch (Exception e) {
				println(" Failure when disconnecting from database 4: ", e);
			} catch (Error e) {
				println(" Failure when disconnecting from database 5: ", e);
			}
		}
		return passed;
	}

	/**
	 * Passes the command-line arguments to the diagnostic and runs it.
	 */
	public static void main(String[] args) {
		// test an instance
		DatabaseTableInfoC test = new DatabaseTableInfoC();
		test.setArguments(args);
		test.run();
	}

}
