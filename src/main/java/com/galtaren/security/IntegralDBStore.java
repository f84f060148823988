/*
 * Reads users, groups and namespaces from a database over one lazily opened JDBC connection, and
 * records login outcomes in IDCUSERLOGIN. Database work is guarded by isConnected, which opens the
 * connection whenever the field is null. On an SQLException a method logs the error and calls
 * resetConnection, which drops the connection only for a fixed set of vendor error codes. The
 * method then carries on with an empty, null or zero result rather than throwing. authenticateUser
 * ties the parts together: getUser loads the user, the password is checked, updateLoginAudit
 * writes a PASSED or FAILED row, and after a failure getFailedSince24Hour may lead to suspendUser.
 * Audit ids come from a database sequence read in blocks, and GUIDs are built from a host prefix,
 * the time and a static counter.
 */
package com.galtaren.security;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public class IntegralDBStore {
	/**
	 * Host prefix for nextGUID, filled on first use and shared by all instances; it is set to a
	 * fixed string of zeros when the local host lookup throws.
	 */
	private static String IPNAME = null;
	/**
	 * Static counter added to every GUID so that two GUIDs made in the same millisecond still
	 * differ; it is shared by all instances and read before being incremented.
	 */
	private static long GUID_COUNTER = 0;

	/**
	 * The single connection every query uses; null means it was never opened or was dropped by
	 * resetConnection, and isConnected reopens it on the next call.
	 */
	private Connection connection = null;
	/**
	 * Last audit id handed out by getIdcAuditId; it is set from the database sequence and then
	 * incremented locally.
	 */
	private long idcNextAuditSequence = 0;
	/**
	 * How many more ids can be taken from the current block before getIdcAuditId must query the
	 * sequence again; zero forces a fetch.
	 */
	private long idcAuditIdCachedNumber = 0;

	// number of further audit ids handed out locally after each sequence fetch
	private static final int NEXT_SEQUENCE_BLOCK = 499;

	protected static final Log log = LogFactory
			.getLog(IntegralDBStore.class);

	/**
	 * Loads the configured driver class so DriverManager can find it, then tries to connect at
	 * once. Both failures are only logged, so a store can be built without a database and will
	 * retry through isConnected on each later call.
	 */
	public IntegralDBStore() {
		try {
			Class.forName(SecurityProperties.getDatabaseJDBCDriverClass());
		} catch (ClassNotFoundException e) {
			log.error("IntegralDBStore(constructor):Error loading JDBC driver class "
							+ SecurityProperties.getDatabaseJDBCDriverClass()
							+ '\n' + e);
		}
		isConnected();
	}

	/**
	 * method to generate GUID
	 */
	private String nextGUID() {
		// The host prefix is computed once and reused; each call then appends a colon, the current
		// time in milliseconds, another colon and the counter value.
		if (IPNAME == null) {
			try {
				IPNAME = InetAddress.getLocalHost().getAddress() + ":";
			} catch (Exception e) {
				IPNAME = "000000000:";
			}

		}
		StringBuilder buffer = new StringBuilder(IPNAME);
		buffer.append(':');
		buffer.append(System.currentTimeMillis());
		buffer.append(':');
		buffer.append(GUID_COUNTER++);

		return buffer.toString();
	}

	/**
	 * Hands out audit ids in blocks. When the cached count is zero it reads
	 * IDCUSERLOGIN_SEQ.NEXTVAL, returns that value and sets the count to NEXT_SEQUENCE_BLOCK;
	 * otherwise it adds one to the last id and lowers the count. From a fetched value S, the next
	 * 499 calls return S+1 to S+499, and the call after that fetches again, so one sequence read
	 * serves 500 ids.
	 */
	private long getIdcAuditId() {
		IntegralUser user = null;
		java.sql.Statement statement = null;
		String sqlQuery = null;
		ResultSet resultSet = null;

		if (idcAuditIdCachedNumber == 0) {
			if (isConnected()) {
				try {
					sqlQuery = "Select IDCUSERLOGIN_SEQ.NEXTVAL from DUAL";
					statement = connection.createStatement();
					// Auto-commit is turned off only while the query runs and is switched back on
					// in finally, the same pattern each read method in this class follows.
					connection.setAutoCommit(false);
					resultSet = statement.executeQuery(sqlQuery);
					if (resultSet.next()) {
						long sequence = resultSet.getLong(1);

						if (log.isDebugEnabled())
							log.debug("IntegralDBStore: Next sequence number set to "
											+ sequence);

						idcNextAuditSequence = sequence;
						idcAuditIdCachedNumber = NEXT_SEQUENCE_BLOCK;
					}

				} catch (SQLException s) {
					log.error("IntegralDBStore:Error getting next sequence number for IDCUSERLOGIN. \n"
									+ s);
				} finally {
					try {
						resultSet.close();
						connection.setAutoCommit(true);
					} catch (Exception e) {
					}
					try {
						statement.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			idcNextAuditSequence++;
			idcAuditIdCachedNumber--;
			if (log.isDebugEnabled())
				log.debug("IntegralDBStore: idcNextAuditSequence="
						+ idcNextAuditSequence + ", idcAuditIdCachedNumber="
						+ idcAuditIdCachedNumber);
		}

		return idcNextAuditSequence;
	}

	/**
	 * This method will free up the connection to the database and will be
	 * recreated next time. This happens when an error code is returned from the
	 * driver that the connection is lost. The recognised error codes are
	 * Oracle ones.
	 */
	private void resetConnection(SQLException sex) {
		log
				.info("IntegralDBStore: trying to recover to connection for error code : "
						+ sex.getErrorCode());

		// Only these vendor error codes are taken to mean the link is gone. For them the
		// connection is closed and nulled so the next isConnected call opens a new one. Any other
		// code leaves the connection in place for reuse.
		if (sex.getErrorCode() == 1012 || sex.getErrorCode() == 1013
				|| sex.getErrorCode() == 1605 || sex.getErrorCode() == 2396
				|| sex.getErrorCode() == 3113 || sex.getErrorCode() == 3114
				|| sex.getErrorCode() == 4002 || sex.getErrorCode() == 17002
				|| sex.getErrorCode() == 17008 || sex.getErrorCode() == 17410) {
			try {
				connection.close();
			} catch (Exception ex1) {
			}
			connection = null;
			log.info("IntegralDBStore: Connection reset.");
		} else {
			log
					.info("IntegralDBStore: Connection not reset - the error could be recovered.");
		}

	}

	/**
	 * method to check whether the connection to the database exists and if not
	 * it will try to establish the connection.
	 */
	private boolean isConnected() {

		// An existing connection counts as usable without any check against the server; only
		// resetConnection setting the field to null leads to a reconnect.
		if (null == connection) {

			{
				try {
					String userName = null;
					String password = null;

					// A failure reading the credentials is swallowed, leaving a null user name or
					// password to be passed to the driver.
					try {
						userName = SecurityProperties.getDatabaseUserName();
						password = SecurityProperties
								.getDatabaseUserPassword();
					} catch (Exception e) {
					}
					// header, then the JDBC URL and '@' server name where they are set, as
					// the persistence login builds it
					String jdbcURL = SecurityProperties.getDatabaseJDBCURL();
					String serverName = SecurityProperties.getDatabaseServerName();
					// With header H, URL U and server S the result is HU@S. A null URL adds
					// nothing, and a null or empty server name drops the @ part, giving HU.
					String connectionString = SecurityProperties
							.getDatabaseURLHeader()
							+ (jdbcURL != null ? jdbcURL : "")
							+ (serverName != null && serverName.length() > 0 ? '@' + serverName : "");
					log
							.info("IntegralDBStore:Connecting to "
									+ connectionString + ". UserName="
									+ userName);
					connection = DriverManager.getConnection(connectionString,
							userName, password);
					log.info("IntegralDBStore:Connected to "
							+ connectionString);
				} catch (SQLException s) {
					log
							.error("IntegralDBStore:Error trying to connect with the Database. \n"
									+ s);
				}
			}

		}
		// False here makes the caller skip its query and return its empty, null or zero result.
		if (null == connection)
			return false;

		return true;
	}

	/**
	 * Collects the id of the namespace whose short name matches, plus the id of every namespace
	 * whose NAMESPACEID points at that one, as a parenthesised comma list for an SQL IN clause. It
	 * returns null when no row matches or when the query fails, after passing the error to
	 * resetConnection. It uses the connection without calling isConnected, so callers must do that
	 * first.
	 */
	private String getNameSpaceList(String namespace) throws Exception {
		StringBuilder idList = new StringBuilder(32);
		StringBuilder sqlQuery = new StringBuilder(
				"SELECT ID FROM IDCNAMESPACE ");

		sqlQuery.append(" WHERE SHORTNAME = ?");
		sqlQuery
				.append(" OR NAMESPACEID = (SELECT ID FROM IDCNAMESPACE WHERE SHORTNAME = ?)");

		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
			statement = connection.prepareStatement(sqlQuery.toString());
			statement.setString(1, namespace);
			statement.setString(2, namespace);
			connection.setAutoCommit(false);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				String id = resultSet.getString("ID");

				idList.append(id);
				idList.append(',');
			}
		} catch (SQLException s) {
			log
					.error("IntegralDBStore:Error getting namespace list for namespace "
							+ namespace + ": " + s);
			resetConnection(s);

		} finally {
			try {
				resultSet.close();
				connection.setAutoCommit(true);
			} catch (Exception e) {
			}
			try {
				statement.close();
			} catch (Exception e1) {
			}
		}

		// With ids 7 and 12 the loop builds 7,12, followed by a trailing comma; inserting the
		// parenthesis gives (7,12, and overwriting the last character gives (7,12).
		if (idList.length() > 0) {
			// replace last comma with right parenthesis
			idList.insert(0, '(');
			idList.setCharAt(idList.length() - 1, ')');

			return idList.toString();
		}

		return null;
	}

	/**
	 * method to get a User given the username. Return null if username is not
	 * a valid user
	 * 
	 * @param name
	 *            name of the User to be retrieved
	 */
	public IntegralUser getUser(String name) {

		// Splits the name at its first @. For alice@main it looks up short name alice within the
		// ids from getNameSpaceList. A name without @ matches the short name in any namespace and
		// takes the first row the database returns. The returned user carries the full name as
		// given, the row id and the stored digest that authenticateUser checks.
		IntegralUser user = null;
		PreparedStatement statement = null;
		StringBuilder sqlQuery = null;
		ResultSet resultSet = null;
		String uname = null;
		String upassword = null;
		String accountStatus = null;
		long uId;
		long timer = 0;

		if (log.isInfoEnabled())
			timer = System.currentTimeMillis();

		String everyOneGroup = SecurityProperties.getIntegralEveryOneGroup();

		// The configured everyone group name is never looked up as a user; the comparison ignores
		// case.
		if (null != everyOneGroup && name.equalsIgnoreCase(everyOneGroup)) {
			if (log.isDebugEnabled())
				log.debug("IntegralDBStore: DB access dropped for user named "
						+ everyOneGroup + ". null returned");

			return null;
		}

		if (log.isDebugEnabled())
			log.debug("IntegralDBStore: check userName = " + name);

		if (isConnected()) {
			try {

				int pos = name.indexOf('@');
				String userName = null;

				if (pos != -1) {
					userName = name.substring(0, pos);
					String nameSpace = name.substring(pos + 1);
					String nameSpaceInList = null;

					try {
						nameSpaceInList = getNameSpaceList(nameSpace);
					} catch (Exception x) {
						log
								.error("IntegralDBStore: error getting the namespace list from DB : "
										+ x);
					}

					// An unknown namespace or a failed namespace query leaves sqlQuery null, so no
					// user query runs and null is returned.
					if (null != nameSpaceInList) {
						if (log.isDebugEnabled())
							log.debug("IntegralDBStore: check userName=" + name
									+ ", nameSpace" + nameSpace
									+ ", nameSpaceInList=" + nameSpaceInList);

						sqlQuery = new StringBuilder(
								"SELECT IdcUser.id, IdcUser.shortName, IdcUser.digest, IdcUser.accountStatus FROM IdcUser WHERE "
										+ "(IdcUser.shortName = ?");

						sqlQuery.append(" AND namespaceId IN ");
						// The list holds ids read from the database, so it is spliced into the
						// text, while the user name stays a bound parameter.
						sqlQuery.append(nameSpaceInList);
						// close the parenthesis
						sqlQuery.append(')');
					} else {
						log
								.warn("IntegralDBStore: invalid namespace "
										+ nameSpace + " specified");
					}
				} else {
					// no namespace given, look up by short name only
					userName = name;
					if (log.isDebugEnabled())
						log.debug("IntegralDBStore: check userName=" + name);

					sqlQuery = new StringBuilder(
							"SELECT IdcUser.id, IdcUser.shortName, IdcUser.digest, IdcUser.accountStatus FROM IdcUser WHERE "
									+ "(IdcUser.shortName = ?");
					// close the parenthesis
					sqlQuery.append(")");
				}

				// sqlQuery holds the query. Try to retrieve the record for the
				// given user.
				if (null != sqlQuery) {
					statement = connection.prepareStatement(sqlQuery.toString());
					statement.setString(1, userName);
					connection.setAutoCommit(false);
					resultSet = statement.executeQuery();

					if (resultSet.next()) {
						accountStatus = resultSet.getString("ACCOUNTSTATUS");
						// Don't add user if suspended.
						if (accountStatus != null && !"D".equals(accountStatus)) {
							uname = userName;
							upassword = resultSet.getString("DIGEST");
							uId = resultSet.getLong("ID");

							// pass complete "name" to the User object
							user = new IntegralUser(name, uId, upassword);
						} else {
							log.warn("IntegralDBStore: user " + userName
									+ " is suspended.");
						}

					}
				}
			} catch (SQLException s) {
				log.error("IntegralDBStore(getUser): SQL Error\n" + s);
				resetConnection(s);

			} finally {
				try {
					// close the resources

					resultSet.close();
					resultSet = null;
					connection.setAutoCommit(true);
				} catch (Exception e) {
				}
				try {
					statement.close();
					statement = null;
				} catch (Exception e1) {
				}
			}
		}
		if (log.isDebugEnabled()) {
			if (null != user)
				log.debug("IntegralDBStore(getUser): ... Returning User object for "
						+ user.getUserName());
			else
				log.debug("IntegralDBStore(getUser): ... User " + name
						+ " unknow. Returning null.");
		}

		if (log.isInfoEnabled()) {
			timer = System.currentTimeMillis() - timer;
			log.info("IntegralDBStore(getUser): Time taken for retrieving user "
					+ timer + " msec");
		}

		return user;
	}

	/**
	 * Returns the users linked to the named group through IdcUserUserGroups, keyed by
	 * user@namespace. Each IntegralUser gets an empty password, and account status is not checked
	 * here. A repeated key keeps the last row. The table is empty when there is no connection, no
	 * member or an SQL error.
	 */
	public Hashtable getGroupMembers(String groupName) {

		Hashtable members = new Hashtable();
		PreparedStatement statement = null;
		StringBuilder sqlQuery = null;
		ResultSet resultSet = null;
		String uname = null;

		if (isConnected()) {

			try {
				// the users whose groups (IdcUserUserGroups) hold the group, named user@namespace
				sqlQuery = new StringBuilder(
						"SELECT IdcUser.ID, IdcUser.SHORTNAME AS USERNAME, IdcNamespace.SHORTNAME AS NAMESPACENAME "
								+ "FROM IdcUser, IdcNamespace, IdcUserUserGroups, IdcUserGroup WHERE IdcUserGroup.SHORTNAME = ? "
								+ "AND IdcUserUserGroups.ID = IdcUserGroup.ID AND IdcUser.ID = IdcUserUserGroups.OWNERID "
								+ "AND IdcUser.NAMESPACEID = IdcNamespace.ID");
				statement = connection.prepareStatement(sqlQuery.toString());
				statement.setString(1, groupName);
				connection.setAutoCommit(false);
				resultSet = statement.executeQuery();

				while (resultSet.next()) {
					// Both name parts are trimmed, so surrounding spaces in stored values do not
					// reach the key.
					uname = resultSet.getString("USERNAME").trim() + '@'
							+ resultSet.getString("NAMESPACENAME").trim();
					members.put(uname, new IntegralUser(uname, resultSet.getLong("ID"), ""));
				}
			} catch (SQLException s) {
				log.error("IntegralDBStore(getGroupMembers): SQL Error \n" + s);
				resetConnection(s);

			} finally {
				try {
					resultSet.close();
					connection.setAutoCommit(true);
				} catch (Exception e) {
				}
				try {
					statement.close();
				} catch (Exception e) {
				}
			}
		}

		return members;
	}

	/**
	 * method to get a Group given the group name. Return null if the groupName
	 * is not a valid group. This calls getGroup( name, true ).
	 * 
	 * @param name
	 *            name of the Group associated with a User to be retrieved
	 */

	public IntegralGroup getGroup(String name) {

		// Members are loaded, so when the group exists this costs a second query through
		// getGroupMembers.
		return getGroup(name, true);
	}

	/**
	 * method to get a Group given the group name. Return null if the groupName
	 * is not a valid group. The configured everyone group is always returned
	 * even if it is not in the database.
	 * 
	 * @param name
	 *            name of the Group associated with a User to be retrieved
	 * @param withMembers
	 *            flag to specify whether members are to be included in the
	 *            returned object.
	 * 
	 */

	public IntegralGroup getGroup(String name, boolean withMembers) {
		// One query checks that the group exists, and only then are members fetched. The group is
		// built with the name as passed, not the stored SHORTNAME. With withMembers false it gets
		// a null member table.
		IntegralGroup group = null;
		PreparedStatement statement = null;
		StringBuilder sqlQuery;
		ResultSet resultSet = null;
		String ugroup = null;
		String uid = null;
		Hashtable members = null;
		long timer = 0;

		if (log.isInfoEnabled())
			timer = System.currentTimeMillis();

		if (isConnected()) {

			try {
				sqlQuery = new StringBuilder(
						"SELECT ID, SHORTNAME from IDCUSERGROUP where SHORTNAME=?");
				statement = connection.prepareStatement(sqlQuery.toString());
				statement.setString(1, name);
				connection.setAutoCommit(false);
				resultSet = statement.executeQuery();

				if (resultSet.next()) {
					ugroup = resultSet.getString("SHORTNAME");
					uid = resultSet.getString("ID");
				}
			} catch (SQLException s) {
				log.error("IntegralDBStore(getGroup): SQL Error \n" + s);
				resetConnection(s);

			} finally {
				try {
					resultSet.close();
					connection.setAutoCommit(true);
				} catch (Exception e) {
				}
				try {
					statement.close();
				} catch (Exception e) {
				}
			}
		}

		// Don't pre-populate if we dont want the members
		if (null != ugroup) {
			if (withMembers)
				members = getGroupMembers(name);

			group = new IntegralGroup(name, members);
			if (log.isDebugEnabled())
				log
						.debug("IntegralDBStore(getGroup): ... Returning Group object for "
								+ group.getGroupName());
		} else {
			String everyOneGroup = SecurityProperties
					.getIntegralEveryOneGroup();

			// When the everyone group is absent from the table it is still built, matched
			// case-insensitively; its members are whatever getGroupMembers finds under that name,
			// possibly an empty table.
			if (null != everyOneGroup && name.equalsIgnoreCase(everyOneGroup)) {
				if (log.isDebugEnabled())
					log.debug("IntegralDBStore(getGroup): ... Group object "
							+ everyOneGroup + " created.");

				if (withMembers)
					members = getGroupMembers(name);

				group = new IntegralGroup(name, members);
				if (log.isDebugEnabled())
					log
							.debug("IntegralDBStore(getGroup): ... Returning Group object for "
									+ group.getGroupName());

			}
		}

		if (log.isDebugEnabled() && null == group) {
			log.debug("IntegralDBStore(getGroup): ... Group " + name
					+ " unknow. Returning null.");
		}

		if (log.isInfoEnabled()) {
			timer = System.currentTimeMillis() - timer;
			log
					.info("IntegralDBStore(getGroup): Time taken for retrieving group "
							+ timer + " msec");
		}

		return group;
	}

	/**
	 * method to get an enumeration of all Groups defined.
	 */

	public Enumeration getGroups() {
		// Lists every group sorted by short name, trimmed, each with a null member table. An SQL
		// error part way through leaves the groups read so far in the list, and having no
		// connection gives an empty enumeration.
		Vector list = new Vector();
		IntegralGroup group = null;
		java.sql.Statement statement = null;
		String sqlQuery = null;
		ResultSet resultSet = null;
		String groupName = null;
		long timer = 0;

		if (log.isInfoEnabled())
			timer = System.currentTimeMillis();

		if (isConnected()) {

			try {

				statement = connection.createStatement();
				sqlQuery = "SELECT ID, SHORTNAME from IDCUSERGROUP ORDER BY "
						+ "SHORTNAME";
				connection.setAutoCommit(false);
				resultSet = statement.executeQuery(sqlQuery);

				while (resultSet.next()) {
					groupName = resultSet.getString("SHORTNAME");
					groupName = groupName.trim();

					group = new IntegralGroup(groupName, null);

					list.add(group);

					if (log.isDebugEnabled())
						log
								.debug("IntegralDBStore(getGroups): ... group "
										+ group.getGroupName()
										+ " added to groups enumaration");

				}

			} catch (SQLException s) {
				log.error("IntegralDBStore(getGroups): SQL Error \n" + s);
				resetConnection(s);

			} finally {
				try {
					resultSet.close();
					connection.setAutoCommit(true);
				} catch (Exception e) {
				}
				try {
					statement.close();
				} catch (Exception e1) {
				}
			}
		}

		if (log.isInfoEnabled()) {
			timer = System.currentTimeMillis() - timer;
			log
					.info("IntegralDBStore(getGroups): Time taken for retrieving group "
							+ timer + " msec");
		}

		return list.elements();
	}

	/**
	 * method to return an Enumeration of all non-suspended Users, named
	 * user@namespace
	 */

	public Enumeration getUsers() {
		// Joins each user to its namespace to build user@namespace names from trimmed parts. Rows
		// with a null status or D are left out, and each returned user has an empty password.
		Vector list = new Vector();
		IntegralUser user = null;
		java.sql.Statement statement = null;
		String sqlQuery = null;
		ResultSet resultSet = null;
		String userName = null, namespace = null, password = null, accountStatus = null;
		long uId;
		long timer = 0;

		if (log.isInfoEnabled())
			timer = System.currentTimeMillis();

		if (isConnected()) {

			try {

				statement = connection.createStatement();
				sqlQuery = "SELECT IdcUser.ID, IdcUser.SHORTNAME as USERNAME,  IdcUser.DIGEST, "
						+ "IdcUser.ACCOUNTSTATUS, IdcNamespace.SHORTNAME AS NAMESPACENAME from IdcUser, IdcNamespace "
						+ "WHERE IdcUser.NAMESPACEID = IdcNamespace.ID";
				connection.setAutoCommit(false);
				resultSet = statement.executeQuery(sqlQuery);

				while (resultSet.next()) {

					userName = resultSet.getString("USERNAME");
					userName = userName.trim();

					namespace = resultSet.getString("NAMESPACENAME");
					namespace = namespace.trim();

					uId = resultSet.getLong("ID");

					accountStatus = resultSet.getString("ACCOUNTSTATUS");
					if (accountStatus != null && !"D".equals(accountStatus)) {

						StringBuilder us = new StringBuilder(userName);
						us.append('@');
						us.append(namespace);

						user = new IntegralUser(us.toString(), uId, "");

						list.add(user);

						if (log.isDebugEnabled())
							log.debug("IntegralDBStore(addGroupMembers): ... user "
									+ user.getUserName()
									+ " added to users enumaration");

					} else {
						if (log.isDebugEnabled())
							log.debug("IntegralDBStore(addGroupMembers): ... user "
									+ userName
									+ " not added to users enumaration. Account status="
									+ accountStatus);
					}

				}

			} catch (SQLException s) {
				log.error("IntegralDBStore(getUsers): SQL Error " + s);
				resetConnection(s);

			} finally {
				try {
					resultSet.close();
					connection.setAutoCommit(true);
				} catch (Exception e) {
				}
				try {
					statement.close();
				} catch (Exception e1) {
				}
			}
		}

		if (log.isInfoEnabled()) {
			timer = System.currentTimeMillis() - timer;
			log
					.info("IntegralDBStore(getUsers): Time taken for retrieving users "
							+ timer + " msec");
		}

		return list.elements();
	}

	/*
	 * method used to compare to passwords for a User.
	 */
	private void verifyPassword(String clearText, String encryptedPassword)
			throws Exception {

		// Signals a mismatch by throwing an Exception with an empty message; a null clear text
		// fails without calling CryptC.validate.
		if (clearText == null || !CryptC.validate(clearText, encryptedPassword))
			throw new Exception("");
	}

	/**
	 * Formats an instant as yyyy-MM-dd HH:mm:ss in GMT, the text that the SQL TO_DATE mask
	 * YYYY-MM-DD HH24:MI:SS reads back. A new formatter is made on each call because
	 * SimpleDateFormat instances hold mutable state.
	 */
	private String getGMTTime(java.util.Date time) {
		if (null == time)
			return null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		return formatter.format(time);
	}

	/**
	 * Reverse of getGMTTime: it reads the same pattern as GMT and returns null for null or for
	 * text that does not parse.
	 */
	private java.util.Date parseGMTTime(String time) {
		if (null == time)
			return null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		try {
			return formatter.parse(time);
		} catch (Exception s) {
		}

		return null;
	}

	/**
	 * Counts FAILED login rows for the user after a window start, which is the later of 24 hours
	 * ago and the user's latest PASSED login. If the last success was 3 hours ago, only failures
	 * in those 3 hours count; if it was 30 hours ago, or there is none, the 24-hour mark is used.
	 * It returns 0 when not connected or on an SQL error.
	 */
	public long getFailedSince24Hour(String userName, long userId) {
		java.sql.Statement statement = null;
		StringBuilder sqlQuery = null;
		ResultSet resultSet = null;
		java.util.Calendar calDate = null;
		long countOfFailed = 0;

		if (isConnected()) {

			try {
				statement = connection.createStatement();
				sqlQuery = new StringBuilder("SELECT LOGDATETIME FROM "
						+ "IDCUSERLOGIN WHERE " + "COMPONENT='IFSADMIN' AND "
						+ "ACTION='LOGIN' AND " + "OBJECTTYPE='PASSED' AND "
						+ "USERID=");

				// userId is a long, so appending it directly gives a numeric literal that needs no
				// quoting.
				sqlQuery.append(userId);
				sqlQuery.append(" ORDER BY LOGDATETIME DESC");

				connection.setAutoCommit(false);
				resultSet = statement.executeQuery(sqlQuery.toString());

				String dbDate = null;

				if (resultSet.next()) {
					dbDate = resultSet.getString("LOGDATETIME");
				}

				Calendar maxCalDate = Calendar.getInstance();
				maxCalDate.setTime(new java.util.Date());
				// Setting the time zone after the time keeps the same instant; adding -24 on the
				// HOUR field then moves it back 24 hours.
				maxCalDate.setTimeZone(TimeZone.getTimeZone("GMT"));

				// go back 24 hours
				maxCalDate.add(java.util.Calendar.HOUR, -24);
				java.util.Date maxDate = maxCalDate.getTime();
				java.util.Date maxDBDate = parseGMTTime(dbDate);

				if (log.isDebugEnabled())
					log.debug("24 Hour date=" + getGMTTime(maxDate)
							+ ", Last passed login date="
							+ getGMTTime(maxDBDate));

				// A later successful login narrows the window, so a PASSED row starts the failure
				// count afresh.
				if (null != dbDate && maxDBDate.getTime() > maxDate.getTime())
					maxDate = maxDBDate;

				if (log.isDebugEnabled())
					log.debug("Date used to compute failed attempts is "
							+ getGMTTime(maxDate));

				// The first result set and statement are closed before a second statement is
				// created; the finally block only closes the second pair.
				resultSet.close();
				statement.close();
				statement = connection.createStatement();
				sqlQuery = new StringBuilder(
						"SELECT COUNT(LOGDATETIME) FROM IDCUSERLOGIN WHERE "
								+ "LOGDATETIME > TO_DATE('");
				// The window start is written in GMT because updateLoginAudit also stores
				// LOGDATETIME from getGMTTime, so both sides compare in the same zone.
				sqlQuery.append(getGMTTime(maxDate));
				sqlQuery.append("','YYYY-MM-DD HH24:MI:SS') AND ");
				sqlQuery.append("COMPONENT='IFSADMIN' AND ACTION='LOGIN' AND "
						+ "OBJECTTYPE='FAILED' AND USERID=");
				sqlQuery.append(userId);

				connection.setAutoCommit(false);
				resultSet = statement.executeQuery(sqlQuery.toString());

				if (resultSet.next())
					countOfFailed = resultSet.getLong(1);

			} catch (SQLException s) {
				log.error("IntegralDBStore(getFailedSince24Hour): SQL Error "
						+ s);
				resetConnection(s);
			} finally {
				try {
					// close the resources
					resultSet.close();
					connection.setAutoCommit(true);
				} catch (Exception e) {
				}
				try {
					statement.close();
				} catch (Exception e1) {
				}
			}
		}
		if (log.isDebugEnabled())
			log.debug("Count of failed events for user " + userName + " is "
					+ countOfFailed);

		return countOfFailed;
	}

	/**
	 * Inserts one IDCUSERLOGIN row with component IFSADMIN and action LOGIN. The type goes into
	 * OBJECTTYPE, the column getFailedSince24Hour filters on, which is why authenticateUser passes
	 * PASSED or FAILED. The id comes from getIdcAuditId and the GUID from nextGUID, and the same
	 * GMT time text fills all four date columns.
	 */
	public void updateLoginAudit(String userName, long userId, String type) {
		String diffQuery = null;
		PreparedStatement statement = null;
		try {
			if (isConnected()) {
				// Get GMT time in string format
				String exeTime = getGMTTime(new java.util.Date());

				if (log.isDebugEnabled())
					log.debug("DBStore: inserting login " + type
							+ " record  for user " + userName + ", Date="
							+ exeTime);

				// convert audit data to SQL Query
				String query = "INSERT INTO IDCUSERLOGIN (ID,GUID,LOGDATETIME,COMPONENT"
						+ ",ACTION,OBJECTTYPE,USERID,USERNAME,NAMESPACEID"
						+ ",NAMESPACENAME,STATUS,STATUSLASTMODIFIED,TYPE"
						+ ",VERSION,CREATEDDATE,MODIFIEDDATE)VALUES (";

				long auditId = getIdcAuditId();
				String guid = nextGUID();

				diffQuery = new StringBuilder(query)
						.append('?')
						// sequence number
						.append(',')
						.append("?,")
						// guid
						.append("TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'),")
						// last login date
						.append("'IFSADMIN',")
						.append("'LOGIN',")
						.append("?,")
						// user event type
						.append('?')
						.append(',')
						.append("?,")
						.append("1,")
						// namespace id
						.append("'MAIN',")
						// namespace name.
						.append("'A',")
						.append("TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'),")
						// status last modified
						.append("'AuditEventC',")
						.append("1,")
						// version
						.append("TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'),")
						// created date
						.append("TO_DATE(?,'YYYY-MM-DD HH24:MI:SS')")
						// modified date
						.append(')').toString();

				// The nine markers bind in order: id, GUID, log time, type, user id and user name,
				// then the same time for the status-modified, created and modified dates.
				statement = connection.prepareStatement(diffQuery);
				statement.setLong(1, auditId);
				statement.setString(2, guid);
				statement.setString(3, exeTime);
				statement.setString(4, type);
				statement.setLong(5, userId);
				statement.setString(6, userName);
				statement.setString(7, exeTime);
				statement.setString(8, exeTime);
				statement.setString(9, exeTime);
				statement.execute();
				connection.commit();
			}
		} catch (SQLException s) {
			log.error("Couldn't insert the login failed events because:" + s);
			resetConnection(s);
		} finally {
			try {
				// restore the auto commit
				connection.setAutoCommit(true);
			} catch (Exception e) {
			}
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the account status of the row with this id to D, after which getUser and getUsers no
	 * longer return that user; the name is used only in the log.
	 */
	public void suspendUser(String userName, long userId) {

		java.sql.Statement statement = null;

		try {
			if (isConnected()) {

				String query = "update idcuser set accountstatus='D' where ID="
						+ userId;

				statement = connection.createStatement();
				statement.execute(query);
				connection.commit();

				log.info("User " + userName + " has been suspended");
			}
		} catch (SQLException s) {
			log
					.error("Couldn't verify if the user has exceeded maximum number of login attempts"
							+ s);
			resetConnection(s);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * method to authenticate User using back end repository with user names
	 * given as userName followed by @namespace
	 */
	public IntegralUser authenticateUser(String userName, String password) {
		// Only names of the form user@namespace are authenticated here.

		if (null != userName && userName.indexOf('@') != -1) {

			long timer = 0;
			if (log.isDebugEnabled())
				log
						.debug("IntegralDBStore(AuthenticateUser): Authenticating user "
								+ userName);

			if (log.isInfoEnabled())
				timer = System.currentTimeMillis();

			// getUser returns null for an unknown user, an unknown namespace or a suspended
			// account, and in those cases no audit row is written.
			IntegralUser user = getUser(userName);

			if (null != user) {
				if (log.isDebugEnabled())
					log
							.debug("IntegralDBStore(AuthenticateUser): ... User found, validating the password.");

				try {
					verifyPassword(password, user.getPassword());
				} catch (Exception s) // password did not match
				{
					log.warn("IntegralDBStore: password validation failed for user "
							+ userName);
					// Record the failed login and suspend the user once the
					// allowed number of failed attempts is reached
					updateLoginAudit(user.getUserName(), user.getUserId(),
							"FAILED");

					// The FAILED row is inserted before counting, so it is included. With a limit
					// of 3 and two earlier failures since the window start, the count reaches 3
					// and the user is suspended. A limit of 0 or less turns suspension off.
					if (SecurityProperties.getMaxAllowedFailedAttempts() > 0
							&& getFailedSince24Hour(user.getUserName(), user
									.getUserId()) >= SecurityProperties
									.getMaxAllowedFailedAttempts())
						suspendUser(user.getUserName(), user.getUserId());

					// Clearing user makes the method return null and sends it into the
					// invalid-password branch below.
					user = null;
				}
				// A successful check writes a PASSED row, which moves the start of the failure
				// window in getFailedSince24Hour to this login.
				if (null != user) {
					if (log.isDebugEnabled())
						log
								.debug("IntegralDBStore(AuthenticateUser): ... Valid password, returning the user object");

					// Update login audit
					updateLoginAudit(user.getUserName(), user.getUserId(),
							"PASSED");

				} else {

					if (log.isDebugEnabled())
						log
								.debug("IntegralDBStore(AuthenticateUser): ... Invalid password, returning null");
				}

			} else {
				if (log.isDebugEnabled())
					log
							.debug("IntegralDBStore(AuthenticateUser): ... User not found, returning null");
			}

			if (log.isInfoEnabled()) {
				timer = System.currentTimeMillis() - timer;
				log
						.info("IntegralDBStore(AuthenticateUser): Time taken for authenticating user "
								+ timer + " msec");
			}

			return user;
		} else {
			if (log.isDebugEnabled())
				log
						.debug("IntegralDBStore(AuthenticateUser): skip authenticating user "
								+ userName + " due to missing @");

			// Null here is the same result as a wrong password, so callers cannot tell a skipped
			// name from a failed check.
			return null;
		}
	}
}
