/*
 * Creates LDAP user entries in bulk from a text file named on the command line. main stores the
 * path, then createUsers reads the file into one map of attribute name to value per record, builds
 * each entry's attributes (fixed object classes, a random password, then the file's pairs) and
 * creates the entry under ou=atriax. It then adds the user's full DN as a uniquemember value to
 * four fixed groups. Connection settings come from the Updater resource bundle, loaded in the
 * static initializer, and each directory call opens its own InitialDirContext from them. Failures
 * are logged per user or per group and processing continues.
 */
package com.galtaren.user.ldap;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

/**
 * <pre>
 * The LDAPUserManager is responsible for creating ldap users by reading the user data from a file.
 * The file is specified command line argument of main
 * </pre>
 */
public class LDAPUserManager {

	protected Log log = LogFactory.getLog(this.getClass());
	protected static Log slog = LogFactory.getLog(LDAPUserManager.class);
	/**
	 * Joined after uid=<name> to form the full member DN written into group entries, e.g.
	 * uid=jdoe,ou=atriax, o=corp.example.
	 */
	public static final String CONTEXT_INTEGRAL = ",ou=atriax";
	public static final String CONTEXT_PARENT = ", o=corp.example";
	private static final Properties properties = new Properties();
	private static List userList;
	private static final String OC = "objectclass";
	private static final String PWD = "userpassword";
    private static final String UID = "uid";
	/**
	 * Set from the first command-line argument in main before createUsers runs; getUserList opens
	 * it and the log messages report it.
	 */
	private static String FILE_NAME = null;
	/**
	 * Despite the name, this line closes a record: the map built so far is added to the list when
	 * this line is read.
	 */
	private static final String BEGIN_NEXT_RECORD_INDICATOR = "0000";
	/**
	 * Assigned only by init; getProviderProperties reads every connection setting from it.
	 */
	private static ResourceBundle rb  = null;
	
	static {
		init();
	}

	/**
	 * Each call builds a new context, and one user needs five of them: one to create the entry and
	 * one for each of the four group changes.
	 */
	public static InitialDirContext getContext() throws NamingException {
		InitialDirContext ctxt = new InitialDirContext(getProviderProperties());
		return ctxt;
	}

	private static Attributes getAttributesForUser(Map userMap) {

		Attribute oc_bAttr = new BasicAttribute(OC);
		oc_bAttr.add("top");
		oc_bAttr.add("inetOrgPerson");
		oc_bAttr.add("organizationalPerson");
		oc_bAttr.add("person");
		oc_bAttr.add("portalInetOrgPerson");
		oc_bAttr.add("atriaxperson");

		String name = (String) userMap.get(UID);
		slog.debug("uid is "+name);
		// a random initial password, unless the file gives the user's userpassword
		Attribute PWD_bAttr = new BasicAttribute(PWD, UUID.randomUUID().toString().getBytes());
		Attributes bAttributes = new BasicAttributes();
		bAttributes.put(oc_bAttr);
		bAttributes.put(PWD_bAttr);
		// Each file pair becomes a single-valued attribute; since BasicAttributes.put replaces an
		// attribute with the same ID, case-sensitive here, a pair named exactly objectclass also
		// overrides the classes set above.
		Set userKey = userMap.keySet();
		Iterator userIterator = userKey.iterator();
		while (userIterator.hasNext()) {
			String propName = (String) userIterator.next();
			Attribute attr = new BasicAttribute(propName);
			attr.add(userMap.get(propName));
			bAttributes.put(attr);
		}
		return bAttributes;
	}

	public static void createUsers() {
		List uList = getUserList();
		printList(uList);
		Iterator userListIter = uList.iterator();
		int count = 0;
		while (userListIter.hasNext()) {
			Map userMap = (Map)userListIter.next();
			String name = (String)userMap.get(UID); 
			String userId = "uid=" + name;
			// Creation and group membership share one try, so if createSubcontext fails, for
			// example because the uid already exists, no groups are changed and the loop moves on
			// to the next record.
			try {
				// The name is relative to the provider URL, e.g. uid=jdoe, ou=atriax; a record
				// without a uid key gives uid=null.
				getContext().createSubcontext(userId+", ou=atriax", getAttributesForUser(userMap));
				slog.debug("After creating context for user "+name);
				addUserToGroup(name);
			} catch (Exception e) {
				slog.error("Error in createUser", e);
			}
		}
		slog.debug("Total user's " + count);
	}


	/**
	 * <pre>
	 * Reads the user entries from the file and returns a list
	 * </pre>
	 * @return the list
	 */
	private static List getUserList() {
		// A missing or unreadable file is logged and yields an empty list, so createUsers then
		// creates nothing.
		List userList = new ArrayList();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(FILE_NAME));
		} catch (FileNotFoundException e) {
			slog.error("The file "+FILE_NAME + " could not be found. Check the path to see if the file exisits",e);
		} catch (Exception e) {
			slog.error("Error in getUserList ", e);
		}
		if (br != null) {
			putUserEntryInList(br, userList);
		}
		return userList;
	}
	
	/**
	 * Parses records recursively: on each 0000 line the current map is added and a nested call
	 * carries on with a fresh map on the same reader. So recursion depth equals the number of
	 * records and list order follows the file. Only records ended by a 0000 line reach the list.
	 * Example: uid=jdoe, cn=John, 0000, uid=asmith, 0000 gives two maps.
	 */
	private static void putUserEntryInList(BufferedReader br, List userList) {
		String line = null;
		Map map = new HashMap();
		try {
			line = br.readLine();
		} catch (IOException e) {
			slog.error("Error reading a line from file "+ FILE_NAME, e);
		}
		// The body runs once even for an empty file; a null line matches neither branch and the
		// next read returns null again, ending the loop.
		do {
			if (BEGIN_NEXT_RECORD_INDICATOR.equals(line)) {
				userList.add(map);
				// The nested call reads to the end of the file, so after it returns the next read
				// yields null and this level stops as well.
				putUserEntryInList(br, userList);
			} else if (line != null) {
				putEntryInMap(map, line);
			}
			try {
				line = br.readLine();
			} catch (IOException e) {
				slog.error("Error reading a line from file "+ FILE_NAME, e);
			}
		} while (line != null);
	}
	
	/**
	 * StringTokenizer treats runs of = as one separator, so tokens pair up as key then value.
	 * uid=jdoe maps uid to jdoe, a=b=c=d maps a to b and c to d, and mail=x=y stores mail as x,
	 * then logs y as a key with no value. A repeated key keeps its last value and a blank line
	 * adds nothing.
	 */
	private static void putEntryInMap(Map userMap, String line) {
		String delimiter = "=";
        StringTokenizer tokenizer = new StringTokenizer(line, delimiter);
        while (tokenizer.hasMoreTokens()) {
            String key = tokenizer.nextToken();
            if (!tokenizer.hasMoreTokens()) {
                slog.error("Skipping entry without a value for key " + key + " in file " + FILE_NAME);
                break;
            }
            String value = tokenizer.nextToken();
            userMap.put(key, value);
        }
	}

	/**
	 * Each group change opens its own context and logs its own failure, so one failing group does
	 * not stop the remaining ones.
	 */
	private static void addUserToGroup(String name) {
		String uniqueMemberValue = "uid=" + name +CONTEXT_INTEGRAL+CONTEXT_PARENT;
		String group = "Portfolio";
		setUserGroup(group,uniqueMemberValue);
		group = "Trading";
		setUserGroup(group,uniqueMemberValue);
		group = "Registered";
		setUserGroup(group,uniqueMemberValue);
		group = "IFS";
		setUserGroup(group,uniqueMemberValue);
	}

	private static void setUserGroup(String group,String uniqueMemberValue) {
		String contextName = "cn="+group+CONTEXT_INTEGRAL;
		setNewAttribute(contextName, "uniquemember", uniqueMemberValue);
	}

    /**
     * Builds the JNDI environment for the LDAP connection from the Updater bundle.
     * @return the environment table
     */
	private static Hashtable getProviderProperties() {
		// Keys are the JNDI constant strings such as java.naming.provider.url, so the Updater
		// bundle must define them under those names; ResourceBundle.getString throws
		// MissingResourceException for an absent key.
		Hashtable env = new Hashtable();

		env.put(Context.INITIAL_CONTEXT_FACTORY, rb.getString(Context.INITIAL_CONTEXT_FACTORY));
		env.put(Context.PROVIDER_URL, rb.getString(Context.PROVIDER_URL));

		env.put(Context.SECURITY_AUTHENTICATION, rb.getString(Context.SECURITY_AUTHENTICATION));

		env.put(Context.SECURITY_PRINCIPAL, rb.getString(Context.SECURITY_PRINCIPAL));
		env.put(Context.SECURITY_CREDENTIALS, rb.getString(Context.SECURITY_CREDENTIALS));

		return env;
	}

	 private static void init() {
		 // The bundle is loaded only when the server configuration enables LDAP user integration;
		 // otherwise rb keeps its null value.
		 if(ConfigurationFactory.getServerMBean().isLdapUserIntegrationEnabled()) {
		 slog.debug("Updater.properties property file");
		 slog.debug(" ");
		 rb = PropertyResourceBundle.getBundle("Updater");
		 }
	 }
	

	private static void printAttributes(Attributes attrs) {
		try {
			StringBuilder buf = new StringBuilder(64);
			for (NamingEnumeration ne = attrs.getAll(); ne.hasMore();) {

				Attribute attribute = (Attribute) ne.next();
				buf.append("key: " + attribute.getID());
				for (NamingEnumeration ne2 = attribute.getAll(); ne2.hasMore();) {
					buf.append("\tvalue: " + ne2.next());
				}
			}
			slog.info(buf.toString());
		} catch (Exception e) {
			slog.error("Error in printAttributesForUser ", e);
		}
	}

	private static void setNewAttribute(String contextName, String key, String value) {
		ModificationItem[] mi = new ModificationItem[1];
		// ADD_ATTRIBUTE appends the value to the group's existing uniquemember values instead of
		// replacing them; a server error such as a value already present is logged and not
		// rethrown.
		mi[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(key, value));
		try {
			getContext().modifyAttributes(contextName, mi);
		} catch (NamingException ne) {
			slog.error("NamingException in setNewProperty ", ne);
		}
	}

	private static void getDataToPopulate() {
		try {
			ResourceBundle rb = PropertyResourceBundle.getBundle("ldapData");
			Enumeration keys = rb.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				properties.put(key, rb.getString(key));
			}
		} catch (Exception e) {
			slog.error("ldapData.properties was not found on the classpath.  \n"
				    + "Possible causes are: \n" 
				    + "\t1.  The classpath was incorrect.\n"
					+ "\t2.  The property file is missing or corrupt.",
					e);
		}
	}

	public static void main(String[] args) {

		// With no argument the usage text is logged and the process exits with status 0.
		if (args.length <= 0) {
			slog.error("Usage: java com.galtaren.ldap.LDAPUserManager InputFileNameWithPath");
			System.exit(0);
		} else {
			FILE_NAME = args[0];
			createUsers();
		}
	}

	/**
	 * Logs each record's pairs at debug level before any entry is created, with a blank line
	 * between records; HashMap iteration means pairs need not appear in file order.
	 */
	private static void printList(List list) {
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Map map = (Map) iter.next();
			Set set = map.keySet();
			Iterator mapIter = set.iterator();
			while (mapIter.hasNext()) {
				String key = (String) mapIter.next();
				String value = (String) map.get(key);
				slog.debug(key + '=' + value);
			}
			slog.debug("\n");
		}
	}

}
