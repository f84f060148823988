/*
 * Base for monitored objects. It keeps a name and domain name that form an ObjectIdentifier, an
 * optional monitor timestamp, server and virtual server names, a GUID and a string-keyed map of
 * custom fields. The static block loads the server MBean, builds the character escape table and
 * looks up the host name before any instance exists; each new instance then copies the host name
 * into server and asks the MBean for its virtual server name. The identifier and GUID are built
 * lazily and cached. serialize writes one object as an escaped '&'-separated record ending in '^',
 * and deserialize reads one record back and returns the text after it, so several records can be
 * chained in one string.
 */
package com.galtaren.management;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.util.ObjectUtil;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.Tuple;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class ManagementObjectC implements ManagementObject {

	private static final long serialVersionUID = -2605565459924725483L;
	/** log */
	protected Log log = LogFactory.getLog(getClass());
	/** name */
	protected String name;
	/** domainName */
	protected String domainName;
	/** identifier */
	protected ObjectIdentifier identifier;
	/** The date on which monitoring started */
	protected java.sql.Timestamp monitorDate;
	/** customFields */
	protected ValueHolderInterface customFields = new ValueHolder(
			new HashMap());
	/**
	 * Set only by the static block: the local host name, or the text LOCALHOST when the lookup
	 * throws UnknownHostException; it is already set when any instance copies it into server.
	 */
	public static String LOCAL_HOST_NAME;
	/** specify an externalize externally set name for the server eg. A or B */
	public String server = LOCAL_HOST_NAME;
	/** The guid of the object */
	protected String guid;

	/**
	 * Placed between name and server by makeGUID; for example, name EURUSD and server A give the
	 * GUID EURUSD-A.
	 */
	public static char GUID_DELIMITER = '-';

	protected static ServerMBean serverMBean;
	/**
	 * Runs for each instance and reads the static serverMBean, so that block must have set it
	 * first; serverMBean is assigned before the host lookup.
	 */
	protected String virtualServerName = serverMBean.getVirtualServerName();

	/**
	 * Escape table: first holds the nine special characters, and second holds, at the same index,
	 * the word that replaces each one; escape maps first to second, and unescape maps second back
	 * to first.
	 */
	protected static Tuple<String[], String[]> specialCharTuple;

	/** Is this object used exclusively for warming up the system */
	protected boolean isWarmup;

	static {
		// Host lookup comes last, so the server MBean and the special character table are set
		// even if it throws.
		try {
			serverMBean  = ConfigurationFactory.getServerMBean();

			// escape and unescape loop over one array's length and index the other with the same
			// index, so both must stay the same size as the number of pairs.
			specialCharTuple = new Tuple<String[], String[]>(new String[9],
					new String[9]);
			specialCharTuple.first[0] = "^";
			specialCharTuple.second[0] = "OBJ_SEPARATOR";

			specialCharTuple.first[1] = "&";
			specialCharTuple.second[1] = "PIPE";

			specialCharTuple.first[2] = "{";
			specialCharTuple.second[2] = "OPEN_CURLY_BRACE";

			specialCharTuple.first[3] = "}";
			specialCharTuple.second[3] = "CLOSE_CURLY_BRACE";

			specialCharTuple.first[4] = "[";
			specialCharTuple.second[4] = "OPEN_BRACE";

			specialCharTuple.first[5] = "]";
			specialCharTuple.second[5] = "CLOSE_BRACE";

			specialCharTuple.first[6] = "$";
			specialCharTuple.second[6] = "COLL_SEPARATOR";

			specialCharTuple.first[7] = "~";
			specialCharTuple.second[7] = "TILDE";

			specialCharTuple.first[8] = ",";
			specialCharTuple.second[8] = "COMMA";

			InetAddress localMachine = InetAddress.getLocalHost();
			LOCAL_HOST_NAME = localMachine.getHostName();

		} catch (UnknownHostException uhe) {
			LOCAL_HOST_NAME = "LOCALHOST";
		}
	}

	/**
	 * Leaves name, domain name and identifier null; deserialize fills the first two and rebuilds
	 * the identifier, and otherwise getObjectIdentifier builds it on demand.
	 */
	public ManagementObjectC() {
	}

	public ManagementObjectC(String name, String domainName) {
		this.name = name;
		this.domainName = domainName;
		// The identifier is built before the check, so a null name or domain name still ends in
		// ManagementRuntimeException from validate.
		makeObjectIdentifier();
		validate();
	}

	/**
	 * Rebuilds the identifier from the current name and domain name and checks both; after reset
	 * the name is null, so setName must come first or validate throws.
	 */
	public void reInit() {
		makeObjectIdentifier();
		validate();
	}

	/**
	 * Clears per-object state for reuse but keeps domainName, server and virtualServerName; the
	 * custom field map is emptied in place, so a caller holding it from getCustomFields sees it
	 * empty.
	 */
	public void reset() {
		name = null;
		identifier = null;
		monitorDate = null;
		getCustomFields().clear();
		guid = null;
		isWarmup = false;
	}

	/**
	 * Built lazily for objects made with the no-arg constructor or after reset; the cached
	 * identifier is not rebuilt when setName later changes the name.
	 */
	public ObjectIdentifier getObjectIdentifier() {
		if (identifier == null) {
			makeObjectIdentifier();
		}
		return identifier;
	}

	protected void makeObjectIdentifier() {
		identifier = new ObjectIdentifier(name, domainName);
	}

	public ManagementObjectDescriptor getObjectDescriptor() {
		return ObjectUtil.getObjectDescriptor(this);
	}

	public String getName() {
		return name;
	}

	public final String getDomainName() {
		return domainName;
	}

	public IdcDateTime getMonitorDate() {
		if (monitorDate == null) {
			return null;
		}
		return DateTimeFactory.newDateTime(monitorDate);
	}

	/**
	 * Stores a new Timestamp made from the argument's milliseconds, so later changes to the
	 * argument do not reach this object.
	 */
	public void setMonitorDate(IdcDateTime monitorDate) {
		this.monitorDate = new java.sql.Timestamp(monitorDate.asJdkDate()
				.getTime());
	}
	
	/**
	 * @see com.galtaren.management.ManagementObject#getMonitorsDate()
	 */
	public Date getMonitorsDate() {
		// Returns the stored Timestamp itself, typed as Date, so a caller who changes it changes
		// this object's monitor date.
		return this.monitorDate;		
	}
	public void setMonitorsDate(java.util.Date monitorDate) {
		this.monitorDate = new java.sql.Timestamp(monitorDate.getTime());
	}

	/**
	 * Both name and domain name are required; the error is logged with the concrete class name
	 * before the exception is thrown.
	 */
	public void validate() {
		if (name == null || domainName == null) {
			log.error(getClass().getName() + " : Object Identifier is null.");
			throw new com.galtaren.management.ManagementRuntimeException(
					"ManagementObject : Object Identifier is null.");
		}
	}

	/**
	 * Two objects are equal when their identifiers are equal and the getDate() values of their
	 * monitor dates are equal; both objects must have a monitor date set, because getMonitorDate
	 * returns null otherwise and getDate would then be called on null.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject != null && anObject instanceof ManagementObject) {
			ManagementObject anotherMgmtObject = (ManagementObject) anObject;

			if (anotherMgmtObject.getObjectIdentifier().equals(
					this.getObjectIdentifier())
					&& anotherMgmtObject.getMonitorDate().getDate().equals(
							this.getMonitorDate().getDate())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates an existing field in place and returns its old value, or creates one through the
	 * object factory and returns null; any exception, including one from the factory, is swallowed
	 * and also gives null, and for a new key nothing is added.
	 */
	public String setCustomFieldValue(String key, String value) {
		ManagementObjectCustomField cf = (ManagementObjectCustomField) getCustomFields()
				.get(key);
		String returnValue = null;

		try {
			if (cf != null) {
				returnValue = cf.getValue();
				cf.setValue(value);
				getCustomFields().put(key, cf);
			} else {
				ManagementObjectCustomField mcf = getObjectFactory().newCustomField(
						this, key, value);
				getCustomFields().put(key, mcf);
			}
			return returnValue;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stamps the field with this object's GUID, generating the GUID if unset, and returns the
	 * field it replaced under the same key, or null; an exception also yields null.
	 */
	public ManagementObjectCustomField setCustomField(
			ManagementObjectCustomField cf) {
		try {
			cf.setOwnerId(getGUID());
			return (ManagementObjectCustomField) getCustomFields().put(cf.getKey(),
					cf);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A missing key makes the cast value null and the getValue call throw, which is caught, so the
	 * result is null both for a missing key and for a null value.
	 */
	public String getCustomFieldValue(String key) {
		try {
			return ((ManagementObjectCustomField) getCustomFields().get(key))
					.getValue();
		} catch (Exception e) {
			return null;
		}
	}

	public ManagementObjectCustomField getCustomField(String key) {
		return (ManagementObjectCustomField) getCustomFields().get(key);
	}

	/**
	 * customFields wraps a HashMap in a ValueHolder; the live map is returned, so callers who put
	 * or clear entries change this object's fields directly.
	 */
	public java.util.HashMap getCustomFields() {
		return (HashMap) customFields.getValue();
	}

	/**
	 * Copies each field under its own getKey through setCustomFieldValue; the map's keys are
	 * ignored, existing fields with other keys stay, and the passed field objects themselves are
	 * not stored.
	 */
	public void setCustomFields(java.util.HashMap map) {
		Iterator cfIter = map.values().iterator();
		while (cfIter.hasNext()) {
			ManagementObjectCustomField mcf = (ManagementObjectCustomField) cfIter
					.next();
			setCustomFieldValue(mcf.getKey(), mcf.getValue());
		}

	}

	public String getServer() {
		return server;
	}

	/**	 
	 * GUID Region
	 */

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Built once on first request and cached; later changes to name or server do not alter it
	 * unless setGUID replaces it or reset clears it.
	 */
	public String getGUID() {
		if (guid == null) {
			makeGUID();
		}
		return guid;
	}

	public void setGUID(String guid) {
		this.guid = guid;
	}

	/**
	 * StringBuilder appends a null name or server as the text null, giving for example null-A.
	 */
	protected void makeGUID() {
		guid = new StringBuilder(70).append(name).append(GUID_DELIMITER)
				.append(server).toString();
	}

	public String getVirtualServerName() {
		return virtualServerName;
	}

	public void setVirtualServerName(String virtualServerName) {
		this.virtualServerName = virtualServerName;
	}

	/**
	 * guid is read directly, so it prints null until getGUID or setGUID has set it.
	 */
	public String toString() {
		return new StringBuilder(100).append(" # name=").append(name).append(
				" # domainName=").append(domainName).append(" # server=")
				.append(server).append(" # guid=").append(guid).append(
						" # virtualServerName='").append(virtualServerName)
				.toString();
	}

	/**	 
	 * Serialization Region
	 */

	public String serialize() {
		// Layout: name&domain&millis&server&guid&virtualServer&{k~v,k~v,}&^. Values are written
		// escaped, so a '&', '~', ',', '}' or '^' inside any value survives deserialize.
		StringBuilder sb = new StringBuilder(200);
		sb.append(escape(name)).append('&');
		sb.append(escape(domainName)).append('&');
		// A null monitor date leaves this field empty; otherwise it holds epoch milliseconds.
		sb.append((monitorDate == null) ? "" : monitorDate.getTime()).append('&');
		sb.append(escape(server)).append('&');
		sb.append(escape(guid)).append('&');
		sb.append(escape(virtualServerName)).append('&');

		// Example: name rate, domain RATE, no monitor date, server A, a null guid, virtual server
		// vs1 and one field x=1 give rate&RATE&&A&null&vs1&{x~1,}&^, because escape passes null
		// through and StringBuilder writes it as null.
		Map customFieldMap = getCustomFields();
		Iterator cfIter = customFieldMap.values().iterator();
		sb.append('{');
		while (cfIter.hasNext()) {
			ManagementObjectCustomField customFieldValue = (ManagementObjectCustomField) cfIter
					.next();
			String key = customFieldValue.getKey();
			String value = customFieldValue.getValue();
			// A value such as a,b is written as aCOMMAb, so the comma that ends each entry stays
			// unique.
			sb.append(escape(key)).append('~').append(escape(value)).append(',');
		}
		sb.append('}').append('&');
		sb.append('^'); // Notice the ending of this object.
		return sb.toString();
	}

	/**
	 * Reads the record up to the first '^' into this object's fields and returns everything after
	 * it, so a caller can pass the rest back in for the next object. The input needs a '^' and six
	 * '&'-terminated fields before the custom field block; otherwise indexOf gives -1 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	public String deserialize(String serialized) {
		int idxStart = 0;
		int idxEnd = 0;
		int nextIdx = 0;

		// This object ends at the first ^; whatever follows it is returned
		// to the caller.

		idxEnd = serialized.indexOf('^');
		// For the input a&b&&A&g&v&{}&^next, body is a&b&&A&g&v&{}& and returnStr is next.
		String body = serialized.substring(idxStart, idxEnd);
		String returnStr = serialized.substring(idxEnd + 1);

		// Assigning the attributes that are defined in this parent class

		idxEnd = body.indexOf('&', idxStart);
		String tempStr = body.substring(idxStart, idxEnd);
		this.name = unescape(tempStr);

		idxStart = idxEnd + 1;
		idxEnd = body.indexOf('&', idxStart);
		tempStr = body.substring(idxStart, idxEnd);
		this.domainName = unescape(tempStr);

		// Rebuild the object identifier from the name and domain name
		makeObjectIdentifier();

		idxStart = idxEnd + 1;
		idxEnd = body.indexOf('&', idxStart);
		tempStr = body.substring(idxStart, idxEnd);

		// An empty field, as written for a null monitor date, or the text null leaves monitorDate
		// as it was rather than clearing it.
		if (!isEmptyString(tempStr)) {
			this.monitorDate = new java.sql.Timestamp(Long.parseLong(tempStr));
		}

		idxStart = idxEnd + 1;
		idxEnd = body.indexOf('&', idxStart);
		tempStr = body.substring(idxStart, idxEnd);
		// A null server, guid or virtual server name was written by StringBuilder as the text
		// null, which these lines map back to null.
		this.server = "null".equals(tempStr) ? null : unescape(tempStr);

		idxStart = idxEnd + 1;
		idxEnd = body.indexOf('&', idxStart);
		tempStr = body.substring(idxStart, idxEnd);
		this.guid = "null".equals(tempStr) ? null : unescape(tempStr);

		idxStart = idxEnd + 1;
		idxEnd = body.indexOf('&', idxStart);
		tempStr = body.substring(idxStart, idxEnd);
		this.virtualServerName = "null".equals(tempStr) ? null : unescape(tempStr);

		// Here we are unwrapping the custom fields

		idxEnd = body.indexOf('{'); // note that we are searching from beginning
		// All values before the block are escaped, so the first '{' and the first '}' in the body
		// are the custom field block's own braces.
		nextIdx = body.indexOf('}');
		tempStr = body.substring(idxEnd + 1, nextIdx);
		idxStart = nextIdx + 1;

		// Each entry ends with its own comma, so x~1,y~2, yields two fields and the loop stops on
		// the empty remainder.
		while ((nextIdx = tempStr.indexOf(',')) != -1) {
			idxEnd = 0;
			String tempstr2 = tempStr.substring(idxEnd, nextIdx);

			// The key and value are split at the first '~'; an escaped key cannot contain one.
			int tilIdx = tempstr2.indexOf('~');
			// setCustomField then replaces the owner id with getGUID(), which builds a GUID from
			// name and server when the record had none; fields already in the map under other keys
			// are kept.
			ManagementObjectCustomFieldC cf = new ManagementObjectCustomFieldC(this.guid,
					unescape(tempstr2.substring(0, tilIdx)), unescape(tempstr2.substring(tilIdx + 1)));

			// putting customFields
			this.setCustomField(cf);
			tempStr = tempStr.substring(nextIdx + 1);
		}

		return returnStr;

	}

	/**	 
	 * Utility Region
	 */

	public static boolean isEmptyString(String s) {
		// Also treats the text null as empty, matching how StringBuilder writes a null field.
		if (s == null || s.length() == 0 || "null".equals(s)) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces every occurrence of each special character with its word, in table order; for
	 * example a^b becomes aOBJ_SEPARATORb. A null argument is returned unchanged.
	 */
	protected static String escape(String s) {
		// Note how parameters are set.

		if (s != null) {
			String[] delimiters = specialCharTuple.first;
			String[] replaceWith = specialCharTuple.second;
			if (delimiters != null) {
				for (int index = 0; index < delimiters.length; index++) {

					s = s.replace(delimiters[index], replaceWith[index]);
				}
			}
		}
		return s;
	}

	/**
	 * Inverse of escape: each word is turned back into its character, for example aCOMMAb becomes
	 * a,b.
	 */
	protected static String unescape(String s) {
		// Note how parameters are set.

		if (s != null) {
			String[] delimiters = specialCharTuple.second; // though we are *unescaping*, we replace the second array with first.
			String[] replaceWith = specialCharTuple.first; 
			
			
			if (delimiters != null) {
				for (int index = 0; index < delimiters.length; index++) {
					s = s.replace(delimiters[index], replaceWith[index]);
				}
			}
		}
		return s;
	}

	/** If this object is used exclusively for warming up the system */
	public boolean isWarmup() {
		return isWarmup;
	}

	public void setWarmup(boolean isWarmup) {
		this.isWarmup = isWarmup;
	}

	/**
	 * Rebuilds neither the identifier nor the GUID; call reInit afterwards to rebuild the
	 * identifier.
	 */
	public void setName(String name) {
		this.name = name;
		
	}
}
