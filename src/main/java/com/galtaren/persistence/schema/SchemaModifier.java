/*
 * Connects to the database described by the persistence MBean settings, collects the tables whose
 * names start with IDC, and changes how their NAMESPACEID column is filled. The constructor reads
 * the MBean, opens an auto-commit connection and fills the tables set. Every later table selection
 * is filtered against that set. The alter methods install a per-table trigger that turns a null
 * NAMESPACEID into 1 on insert or update, and the update methods set existing null values to 1.
 * main runs the per-statement trigger pass and then the per-statement update pass.
 */
package com.galtaren.persistence.schema;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceMBean;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class SchemaModifier {

	/**
	 * Sorted names of every IDC-prefixed base table in the schema, filled once by setTables and
	 * later used only as a filter.
	 */
	private Set tables;
	private Connection connection;
	private String schema;
	PersistenceMBean mbean = null;
	protected Log log = LogFactory.getLog(getClass());
	protected static Log slog = LogFactory.getLog(SchemaModifier.class);

	public SchemaModifier() throws Exception {
		mbean = PersistenceFactory.getPersistenceMBean();
		initialize();
		
	}

	public static void main(String[] args) {
		try {
			SchemaModifier schemaModifier = new SchemaModifier();
			// Both passes log a failing table and carry on, so one bad table does not stop the
			// others.
			schemaModifier.alterTablesHavingNamespaceColumn2();
			schemaModifier.updateTablesHavingNamespaceColumn2();
		} catch (Exception e) {
			slog.error("Persistence: error when modifiying schema", e);
		}
	}

	protected void initialize() throws Exception {
		String driverClassName = mbean.getDatabaseJDBCDriverClass();

		Class driverClass = Class.forName(driverClassName);
		
		// Registering an instance makes the driver available to DriverManager.getConnection below.
		DriverManager.registerDriver((Driver) driverClass.newInstance());

		String jdbcURL = mbean.getDatabaseJDBCURLHeader();
		String dbServerName = mbean.getDatabaseServerName();
		String dbUserName = mbean.getDatabaseUserName();
		String dbUserPassword = mbean.getDatabaseUserPassword();
		// Metadata lookups below use the login user's name, upper-cased, as the schema pattern.
		schema = dbUserName.toUpperCase();
		String db;
		if (dbServerName.indexOf(':') < 0)
			db = jdbcURL + '@' + dbServerName;
		else
			db = jdbcURL + '@' + dbServerName;

		connection = DriverManager.getConnection(db, dbUserName,	dbUserPassword);
		// Each executed or batched statement commits on its own; nothing here calls commit.
		connection.setAutoCommit(true);
		
		// Must run after the connection and schema are set, because it reads metadata for that
		// schema.
		setTables();
	}
	
	public void alterTablesHavingNamespaceColumn() throws SQLException {
		Statement sqlstmt = getSqlStatement();
		boolean isNullable = true;
		Set tables = getTablesHavingNamespaceColumn(isNullable);
		Iterator i = tables.iterator();
		while (i.hasNext()) {
			String table = (String)i.next();
			String updateCmd = getUpdateNamespaceColumnFromNullToDefaultStatement(table);
			String alterCmd = getAlterNamespaceColumnSetDefaultStatement(table);
			sqlstmt.addBatch(updateCmd);
			sqlstmt.addBatch(alterCmd);
		}
		// The batch holds two commands per table, update then trigger, so counts arrive in pairs:
		// for tables A and B, count[0] and count[2] are the update counts, which is why the log
		// loop steps j by 2.
		int[] count = sqlstmt.executeBatch();
		sqlstmt.close();
		
		// Walks the same TreeSet again, so table order matches the order the commands were
		// batched.
		i = tables.iterator();
		int j = 0;
		while (i.hasNext()) {
			String table = (String)i.next();
			log.info("Persistence: Table " + table + " records updated:" + count[j]);
			j+=2;
		}
	}

	public void alterTablesHavingNamespaceColumn2() throws SQLException {
		Statement sqlstmt = getSqlStatement();
		boolean isNullable = true;
		Set tables = getTablesHavingNamespaceColumn(isNullable);
		Iterator i = tables.iterator();
		while (i.hasNext()) {
			String table = (String)i.next();
			String alterCmd = getAlterNamespaceColumnSetDefaultStatement(table);
			try {
				// Each trigger runs on its own, so a failure for one table is logged and the loop
				// moves on.
				sqlstmt.execute(alterCmd);
				log.info("Persistence: Trigger for table: " + table + " defined");
			} catch (SQLException e) {
				log.error("Error altering table: " + e);
			}
		}
	}

	public void alterTablesHavingNotNullNamespaceColumn() throws SQLException {
		Statement sqlstmt = getSqlStatement();
		boolean isNullable = false;
		Set tables = getTablesHavingNamespaceColumn(isNullable);
		Iterator i = tables.iterator();
		while (i.hasNext()) {
			String table = (String)i.next();
			String cmd = getAlterNamespaceColumnNullStatement(table);
			sqlstmt.addBatch(cmd);
			cmd = getAlterNamespaceColumnSetDefaultStatement(table);
			sqlstmt.addBatch(cmd);
		}
		// Two statements per table here too, so count[j] with j stepping by 2 is the first
		// statement's count for each table.
		int[] count = sqlstmt.executeBatch();
		sqlstmt.close();
		
		i = tables.iterator();
		int j = 0;
		while (i.hasNext()) {
			String table = (String)i.next();
			log.info("Persistence: Table " + table + " records updated:" + count[j]);
			j+=2;
		}
	}

	public String getAlterNamespaceColumnNotNullStatement(String table) {
		return "alter table " + table + " modify namespaceid not null";
	}

	public String getAlterNamespaceColumnNullStatement(String table) {
		// Names the trigger after the table with suffix _N; before each insert or update of
		// NAMESPACEID it replaces a null new value with 1, and CREATE OR REPLACE lets it be run
		// again.
		String stmt = 
		"CREATE OR REPLACE TRIGGER " + table + "_N" + 
			" BEFORE INSERT OR UPDATE OF NAMESPACEID ON " + table + '\n' +
			"FOR EACH ROW\n" +
			"begin\n" +
			"\t\tif (:new.namespaceid is null)\n" +
			"\t\tthen\n" + 
			"\t\t\t\t:new.namespaceid := 1;\n" +
			"\t\tend if;\n" +
			"end;\n";			
		return stmt;
	}

	public String getAlterNamespaceColumnSetDefaultStatement(String table) {
		// Same text as getAlterNamespaceColumnNullStatement, so running both for one table
		// replaces the trigger.
		String stmt = 
		"CREATE OR REPLACE TRIGGER " + table + "_N" + 
			" BEFORE INSERT OR UPDATE OF NAMESPACEID ON " + table + '\n' +
			"FOR EACH ROW\n" +
			"begin\n" +
			"\t\tif (:new.namespaceid is null)\n" +
			"\t\tthen\n" + 
			"\t\t\t\t:new.namespaceid := 1;\n" +
			"\t\tend if;\n" +
			"end;\n";			
		return stmt;
	}

	public Statement getSqlStatement() throws SQLException {
		Statement sqlstmt = connection.createStatement();
		return sqlstmt;
	}

	protected Set getTables() {
		return tables;
	}

	public Set getTablesHavingNamespaceColumn(boolean isNullable)
	throws SQLException {
		Set tables = new TreeSet();
		// column index of IS_NULLABLE in the DatabaseMetaData.getColumns result
		int IS_NULLABLE = 18;
		String catalog = null;

		DatabaseMetaData md = connection.getMetaData();
		// Matches NAMESPACEID columns in IDC-prefixed tables of the user's schema; column 3 of
		// each row is the table name.
		ResultSet rset = md.getColumns(catalog, schema, "IDC%", "NAMESPACEID");
		while (rset.next()) {
			String tableName = rset.getString(3);
			String is_nullable = rset.getString(IS_NULLABLE);
			// Keeps a table only if its nullability matches the flag and setTables listed it as a
			// base table, which drops any other objects the name pattern also matches.
			if (is_nullable.equalsIgnoreCase(isNullable ? "YES" : "NO"))
				if (getTables().contains(tableName))
					tables.add(tableName);
		}
		return tables;
	}

	public String getUpdateNamespaceColumnFromNullToDefaultStatement(String table)
	throws SQLException {
		return "update " + table + " set namespaceid = 1 where namespaceid is null";
	}

	private void setTables() throws SQLException {
		tables = new TreeSet();
		DatabaseMetaData md = connection.getMetaData();
		String[] ttypes = {
				"TABLE"
		};
		// Only base tables are listed.
		ResultSet rset = md.getTables(null, schema, "IDC%", ttypes);
		while (rset.next()) {
			String table = rset.getString(3);
			tables.add(table);
		}
	}
	
	public void updateTablesHavingNamespaceColumn() throws SQLException {
		Statement sqlstmt = getSqlStatement();
		boolean isNullable = true;
		Set tables = getTablesHavingNamespaceColumn(isNullable);
		Iterator i = tables.iterator();
		while (i.hasNext()) {
			String table = (String)i.next();
			String updateCmd = getUpdateNamespaceColumnFromNullToDefaultStatement(table);
			sqlstmt.addBatch(updateCmd);
		}
		// One command per table, so count[j] lines up with the j-th table in set order and j steps
		// by 1.
		int[] count = sqlstmt.executeBatch();
		sqlstmt.close();
		
		i = tables.iterator();
		int j = 0;
		while (i.hasNext()) {
			String table = (String)i.next();
			log.info("Persistence: Table " + table + " records updated:" + count[j]);
			j++;
		}
	}

	public void updateTablesHavingNamespaceColumn2() throws SQLException {
		Statement sqlstmt = getSqlStatement();
		boolean isNullable = true;
		Set tables = getTablesHavingNamespaceColumn(isNullable);
		Iterator i = tables.iterator();
		while (i.hasNext()) {
			String table = (String)i.next();
			String updateCmd = getUpdateNamespaceColumnFromNullToDefaultStatement(table);
			try {
				// For an update, execute returns false, so the logged value says whether a result
				// set came back, not how many rows changed.
				boolean isOk = sqlstmt.execute(updateCmd);
				log.info("Persistence: Table " + table + " records updated:" + isOk);
			} catch (SQLException e) {
				log.error("Error updating table: " + e);
			}
		}
	}

}
