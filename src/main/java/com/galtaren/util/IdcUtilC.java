/*
 * Static helpers for shared tasks: marking and detecting warm-up objects across entities, entity
 * references and message types; copying between arrays, collections, vectors, enumerations and
 * iterators; space-padding, splitting and character-checking strings; and rendering collections
 * and maps as delimited text. It also creates classes and instances by reflection, gets and sets
 * the session user, writes request processing times to a metrics log, and refreshes or queries
 * persisted entities. The methods are independent of one another. The only shared state is the two
 * loggers and the constant padding block, so no call order is required.
 */
package com.galtaren.util;

import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestAttributes;
import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.jms.Message;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.Session;

public final class IdcUtilC {
	
	/**
	 * A four-space block that the padding methods append whole, so a wide pad takes fewer appends
	 * than one space at a time; its width is cached on the next line.
	 */
	private static String s_widePaddingString = new String("    ");
	private static int s_widePaddingStringWidth = s_widePaddingString.length();
	protected static Log slog = LogFactory.getLog("com.galtaren.util.IdcUtilC");
	/**
	 * Receives only the processing-time lines built by logProcesingTimes.
	 */
	static Log metricsLog = LogFactory.getLog("com.galtaren.metrics.DealingMetrics");

	/**
	 * Property key and value that mark a message as warm-up; isWarmUpObject accepts the mark only
	 * when the property equals exactly "true".
	 */
	public static final String warmUpParameterKey = "WARM_UP";
	public static final String warmUpParameterValue = "true";	
	public static final String MAIN_NAMESPACE = "MAIN";
	public static final String AMOUNT_FORMAT_STRING = "#.########";
	/**
	 * Used by getJavaScriptListString: fields are separated by "~," and a map key is separated
	 * from its value by "!,".
	 */
	public static final String JAVA_SCRIPT_FIELD_DELIMITER = "~,";
	public static final String JAVA_SCRIPT_KEY_VALUE_DELIMITER = "!,";
	
	/**
	 * Returns the external system id registered under name, and falls back to the entity's short
	 * name when there is no such id or it is null or blank; for example, an id of "  " yields the
	 * short name.
	 */
	public static String getExternalSystemValue(NamedEntity ne,String name) {
		if ((ne.getExternalSystemId(name) == null) || (ne.getExternalSystemId(name).getSystemId() == null) || (ne.getExternalSystemId(name).getSystemId().trim().length() == 0))
			return ne.getShortName();
		else
			return ne.getExternalSystemId(name).getSystemId();
	}
	
	
	/**
	 * Entities are warm-up when their status character is 'W'. References are judged by their
	 * entity, and a null entity gives false. JMS messages, platform messages and descriptors are
	 * judged by the WARM_UP property. Any other type, including null, gives false.
	 */
	public static boolean isWarmUpObject(Object instance) {
		try {
			if (instance instanceof Entity)
				return ((Entity)instance).getStatus() == 'W' ;
			else if (instance instanceof EntityReference) {
				Entity ent = ((EntityReference)instance).getEntity();
				return ent != null && isWarmUpObject(ent);
			}
			else if (instance instanceof javax.jms.Message) {
				String propertyValue = ((javax.jms.Message)instance).getStringProperty(warmUpParameterKey);			
				return propertyValue != null && propertyValue.equals(warmUpParameterValue);
			}
			else if (instance instanceof com.galtaren.message.Message) {
				String propertyValue = (String)((com.galtaren.message.Message)instance).getProperty(warmUpParameterKey);			
				return propertyValue != null && propertyValue.equals(warmUpParameterValue);        	
			}
			else if (instance instanceof MessageDescriptor) {
				String propertyValue = ((MessageDescriptor)instance).getJMSMessage().getStringProperty(warmUpParameterKey);			
				return propertyValue != null && propertyValue.equals(warmUpParameterValue);
			}
			else
				return false;	
		}
		catch (Exception ex) {
			// Any exception, such as a failed JMS property read or a non-String platform property
			// failing the cast, is logged and treated as not warm-up.
			slog.error("Exception in IdcUtilC.isWarmUpObject "+ex);
			return false;
		}
	}


	/**
	 * Counterpart of isWarmUpObject: it sets status 'W' or the WARM_UP property to "true", so
	 * isWarmUpObject then returns true for the same object; other types are left unchanged without
	 * error.
	 */
	public static void setAsWarmUpObject(Object instance){
		try {
			if (instance instanceof Entity)
				((Entity)instance).setStatus('W');
			else if (instance instanceof EntityReference) {
				Entity ent = ((EntityReference)instance).getEntity();
				// A reference with no loaded entity cannot be marked, so only an error is logged
				// and nothing changes.
				if (ent == null) slog.error ("Cannot make EntityReference "+instance+" as warm up object as entity is null on it.");
				else setAsWarmUpObject(ent);
			}
			else if (instance instanceof javax.jms.Message)
				((javax.jms.Message)instance).setStringProperty(warmUpParameterKey,warmUpParameterValue);
			else if (instance instanceof com.galtaren.message.Message)
				((com.galtaren.message.Message)instance).setProperty(warmUpParameterKey,warmUpParameterValue);
			else if (instance instanceof MessageDescriptor)
				((MessageDescriptor)instance).getJMSMessage().setStringProperty(warmUpParameterKey,warmUpParameterValue);
		}
		catch (Exception ex) {
			// Failures are logged and swallowed, so the caller cannot tell whether the mark was
			// applied.
			slog.error("Exception in IdcUtilC.setAsWarmUpObject "+ex);	
		}
	}	


	/**
	* arrayAsArrayList
	*
	*   returns an ArrayList containing the elements in the array
	*
	*   @param arrayOfObjects, the array of objects to process
	*/
	public static ArrayList arrayAsArrayList (Object [] arrayOfObjects){
		ArrayList returnArrayList = new ArrayList(arrayOfObjects.length);
		for (int x = 0; x < arrayOfObjects.length; x++) {
			returnArrayList.add(arrayOfObjects[x]);
		}
		return returnArrayList;
	}

	/**
	* arrayListAsArray return Object []
	*
	*   returns an array  containing the elements in the ArrayList
	*
	*   @param arrayListOfObjects, the ArrayList of objects to process
	*/
	public static Object [] arrayListAsArray (ArrayList arrayListOfObjects){
		return arrayListOfObjects.toArray();
	}

	/**
	* arrayListToEnumeration return Enumeration
	*
	*   returns Enumeration containing the elements in the ArrayList
	*
	*/
	public static Enumeration arrayListToEnumeration ( ArrayList arrayList) {
		// Copies into a new Vector, so the returned Enumeration walks a snapshot and does not see
		// later changes to arrayList.
		Vector v = new Vector();
		for (Iterator i = arrayList.iterator(); i.hasNext();) {
			Object o = i.next();
			v.addElement(o);
		}
		return v.elements();
	}

	public static Enumeration listToEnumeration ( List aList) {
		Vector v = new Vector();
		for (Iterator i = aList.iterator(); i.hasNext();) {
			Object o = i.next();
			v.addElement(o);
		}
		return v.elements();
	}


	/**
	* Converts a Collection into a Vector
	*/
	public static Vector collectionToVector(Collection c) {
		// A null collection gives null rather than an empty Vector; otherwise the result is a
		// separate copy.
		return (c == null) ? null : new Vector(c);
	}

	/**
	* Converts an Enumeration into a Java Util Vector
	*/
	public static Vector convertEnumToJUVector(Enumeration enum1) {
		Vector ret = new Vector();
		while (enum1.hasMoreElements()) {
			ret.addElement(enum1.nextElement());
		}
		return ret;
	}

	/**
	* Converts an Enumeration into a List
	*/
	public static List convertEnumToList(Enumeration enum1) {
		ArrayList ret = new ArrayList();
		while (enum1.hasMoreElements()) {
			ret.add(enum1.nextElement());
		}
		return ret;
	}

	/**
	* Converts an Enumeration into an ArrayList
	*/
	public static ArrayList convertEnumToArrayList(Enumeration enum1) {
		ArrayList ret = new ArrayList();
		while (enum1.hasMoreElements()) {
			ret.add(enum1.nextElement());
		}
		return ret;
	}

	/**
	* Copies the contents of a Collection into a Vector
	*/
	public static void copyCollectionToVector(Collection c, Vector v) {
		// Clears v first, so it ends up holding exactly c's elements in c's iteration order.
		v.removeAllElements();
		Iterator iterator = c.iterator();
		while (iterator.hasNext()) {
			v.addElement (iterator.next());
		}
	}

	/**
	 * Returns the contents of an Iterator as a Java Util Vector.
	 *
	 * @param aListIterator ListIterator to access.
	 * @return JUVector containing the contents of the ListIterator.
	 */
	public static Vector getJUVectorFrom(ListIterator aListIterator) {
		Vector v = new Vector();
		while (aListIterator.hasNext()) {
			v.addElement(aListIterator.next());
		}
		return v;
	}


	/**
	 * Returns the contents of an Iterator as a Java Util Vector.
	 *
	 * @param aIterator Iterator to access.
	 * @return JUVector containing the contents of the Iterator.
	 */
	public static Vector getJUVectorFrom(Iterator aIterator) {
		Vector v = new Vector();
		while (aIterator.hasNext()) {
			v.addElement(aIterator.next());
		}
		return v;
	}

	public static List getListFrom(ListIterator aListIterator) {
		// Consumes the iterator's remaining elements; the caller gets a new ArrayList.
		return listIteratorToArrayList(aListIterator);
	}


	public static ArrayList iteratorToArrayList(Iterator anIterator) {
		ArrayList result = new ArrayList();
		while (anIterator.hasNext()) {
			result.add(anIterator.next());
		}
		return result;
	}

	public static ArrayList listIteratorToArrayList(ListIterator anIterator) {
		ArrayList result = new ArrayList();
		while (anIterator.hasNext()) {
			result.add(anIterator.next());
		}
		return result;
	}

	public static ListIterator getListIteratorFromJUVector(Vector aVector) {
		return aVector.listIterator();
	}

	public static void vectorToCollection (Collection c,Vector v) {
		// A null v leaves c untouched; otherwise c is cleared and refilled. The loop's body sits
		// in the update clause of the for statement.
		if (v != null) {
			c.clear();
			for (Enumeration e = v.elements();e.hasMoreElements();
				c.add(e.nextElement()));
		}
	}

	public static List vectorToList (Vector v)
	{
		// Copies into a plain Object[] and wraps it in a new ArrayList, so the returned list does
		// not change when v does.
		Object [] buffer = (Object[])Array.newInstance(Object.class,v.size());
		v.copyInto(buffer);
		return arrayAsArrayList(buffer);
	}

	/**
	 * Sorts an iterator using the specified comparator.  Duplicates are not returned.
	 */
	public static ArrayList sortIterator( Iterator toSort, Comparator compare) {
		// Elements that the comparator reports as equal are collapsed into the first one added;
		// for example, comparing by length, "ab", "cd", "e" gives ["e", "ab"].
		SortedSet sv = new TreeSet (compare);
		for (;toSort.hasNext();)
			sv.add (toSort.next());
		return new ArrayList (sv);
	}

	/**
	 * Pads on the left with whole four-space blocks first and then single spaces. For "ab" to 7,
	 * the 5 spaces needed are one block plus one space, giving "     ab". A string already at or
	 * beyond targetLength makes paddingWidth zero or negative, so it is returned unchanged.
	 */
	public static String padStringLeft(String shortString, int targetLength)
	{
		// The capacity is only a sizing estimate; the builder grows if shortString is longer.
		StringBuilder result = new StringBuilder (targetLength + 5);
		int paddingWidth = targetLength - shortString.length();
		while (paddingWidth >= s_widePaddingStringWidth) {
			result.append (s_widePaddingString);
			paddingWidth -= s_widePaddingStringWidth;
		}
		while (paddingWidth-- > 0) {
			result.append (' ');
		}
		result.append (shortString);
		return result.toString();
	}

	/**
	 * Same padding scheme on the right: "ab" to 7 gives "ab" followed by five spaces.
	 */
	public static String padStringRight(String shortString, int targetLength)
	{
		StringBuilder result = new StringBuilder (shortString);
		int paddingWidth = targetLength - result.length();
		while (paddingWidth >= s_widePaddingStringWidth) {
			result.append (s_widePaddingString);
			paddingWidth -= s_widePaddingStringWidth;
		}
		while (paddingWidth-- > 0) {
			result.append (' ');
		}
		return result.toString();
	}


	/**
	 * separator is a set of delimiter characters, not a sequence. Tokens are trimmed, and empty
	 * tokens between adjacent delimiters are dropped: "a, b,,c" with "," gives ["a", "b", "c"]. A
	 * null argument gives null.
	 */
	public static String[] getSubstring(String longString, String separator) {
		if (longString == null || separator == null) {
			return null;
		}
		else {
			StringTokenizer tokenizer = new StringTokenizer(longString, separator, false);
			// Counting the tokens first lets the array be sized exactly before they are read.
			int count = tokenizer.countTokens();
			String[] subStrings = new String[count];
			int index =0;
			while (tokenizer.hasMoreTokens()) {
				subStrings[index++] = tokenizer.nextToken().trim();
			}
			return subStrings;
		}
	}


	// Simple function to determine if a string represents a numeric value or not.
	public static boolean isNumeric(String aString) {
		// Only the characters are checked after trimming, not their arrangement: "12.5" and "-3"
		// pass, and so does "1-2". Null or blank gives false.
		String numericChars = "0123456789.-";
		if (aString == null || aString.trim().equals("")) return false;
		aString = aString.trim();
		for (int i = 0; i < aString.length(); i++) {
			if (numericChars.indexOf(aString.charAt(i)) == -1)
				return false;
		}
		return true;
	}

	public static boolean isInteger(String aString) {
		// The same check without '.', so "3.0" fails while "-7" passes.
		String integerChars = "0123456789-";
		if (aString == null || aString.trim().equals("")) return false;
		aString = aString.trim();
		for (int i = 0; i < aString.length(); i++) {
			if (integerChars.indexOf(aString.charAt(i)) == -1)
				return false;
		}
		return true;
	}

	public static boolean isPositiveInteger(String aString) {
		// Digits only, so "-1" fails and "0" or "007" pass.
		String integerChars = "0123456789";
		if (aString == null || aString.trim().equals("")) return false;
		aString = aString.trim();
		for (int i = 0; i < aString.length(); i++) {
			if (integerChars.indexOf(aString.charAt(i)) == -1)
				return false;
		}
		return true;
	}



	/**
	 * Joins items with fieldDelimiter. Entity items are written as their encrypted object id and
	 * others as their string form, so a null item becomes "null". For example, [a, b] with ","
	 * gives "a,b".
	 */
	public static String getListString(Collection aCollection, String fieldDelimiter) {
		StringBuilder resultBuffer = new StringBuilder (128);
		Iterator it = aCollection.iterator();
		for (; it.hasNext();) {
			Object item = it.next();
			if (resultBuffer.length() > 0) {
				resultBuffer.append (fieldDelimiter);
			}
			if (item instanceof Entity) {
				item = ((Entity) item).getEncryptedObjectId();
			}
			resultBuffer.append (item);
		}
		return resultBuffer.toString();
	}

	/**
	 * Writes each entry as key, keyValueDelimiter and value, with entries separated by
	 * fieldDelimiter in the map's iteration order.
	 */
	public static String getListString(Map aMap, String fieldDelimiter, String keyValueDelimiter) {
		StringBuilder resultBuffer = new StringBuilder (128);
		Iterator it = aMap.entrySet().iterator();
		for (; it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();
			if (resultBuffer.length() > 0) {
				resultBuffer.append (fieldDelimiter);
			}
			resultBuffer.append (key);
			resultBuffer.append (keyValueDelimiter);
			resultBuffer.append (value);
		}
		return resultBuffer.toString();
	}

	/**
	 * For example, ["x", "y"] gives "x~,y".
	 */
	public static String getJavaScriptListString (Collection aCollection) {
		return getListString (aCollection, JAVA_SCRIPT_FIELD_DELIMITER);
	}

	/**
	 * For example, {k=v, x=y} gives "k!,v~,x!,y", in the map's iteration order.
	 */
	public static String getJavaScriptListString (Map aMap) {
		return getListString (aMap, JAVA_SCRIPT_FIELD_DELIMITER, JAVA_SCRIPT_KEY_VALUE_DELIMITER);
	}

	/**
	 * Any lookup failure is logged with its cause and rethrown as a RuntimeException that carries
	 * only the class name.
	 */
	public static Class classForName(String aClassName) {
		Class aClass = null;
		try {
			aClass = Class.forName(aClassName);
		} catch (Exception e) {
			slog.error("Error finding class from name " + aClassName, e);
			throw new RuntimeException("classForName failed: " + aClassName);
		}
		return aClass;
	}

	/**
	 * Uses the public no-argument constructor; on any failure it logs and returns null, so callers
	 * must check for null.
	 */
	public static Object newInstance(Class className) {
		Object object = null;
		try {
			object = className.newInstance();
		} catch (Exception e) {
			slog.error("Cannot create new instance of class " + className, e);
		}
		return object;
	}
	@SuppressWarnings("unchecked")
	public static int getTotalSize(Object obj){
		int input = 0;
		if(obj instanceof Map)
			input += getTotalSize(((Map) obj).values());
		else if(obj instanceof Collection){
			Collection col = (Collection)obj;
			for (Object object : col) {
				if(object instanceof Collection || object instanceof Object[])
					input += getTotalSize(object);
				else if ( object instanceof Map) {
					input += getTotalSize(((Map) object).values());
				}
				else 
					input++;
			}
		}
		else if(obj instanceof Object[]){
			Object [] col = (Object[])obj;
			for (Object object : col) {
				if(object instanceof Collection || object instanceof Object[]){
					input += getTotalSize(object);
				}
				else if(object instanceof Map)
					input += getTotalSize(((Map) object).values());
				else 
					input++;
			}
		}
		return input; 
	}
	
	
	 /**
	  * Returns the current session context's user, or null when there is no context or an
	  * exception occurs, which is logged.
	  */
	 public static User getSessionContextUser() {
		 	try {
			 IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
			 return (ctx != null  )? (User)ctx.getUser() : null;
		 	} catch(Exception e) {
		 		slog.error("IU.getSessionContextUser : Exception while getting the session user.",e);
		 		return null;
		 	} 
	    }
	 
	 /**
	  * Looks up the session context belonging to user and installs it as the current one. A null
	  * user only logs a warning and leaves the current context as it was.
	  */
	 public static void setSessionContextUser(User user) {
		 	if(user == null) {
		 		slog.warn("IU.setSessionContextUser : null user.");
		 		return;
		 	}
		 	IdcSessionContext sc = IdcSessionManager.getInstance().getSessionContext(user);
		 	IdcSessionManager.getInstance().setSessionContext(sc);
	    }

    /**
     * Checks to see whether an Entity exists in a collection
     * @param container
     * @param candidate
     * @return
     */
	public static <E extends Entity> boolean contains( Collection<E> container, E candidate) {
		// Compares with isSameAs, not equals. A null or empty container gives false without
		// touching candidate, while a null candidate with a non-empty container throws
		// NullPointerException.
		if ((null != container) && (!container.isEmpty())) {
			Iterator<E> iterator = container.iterator();
			while (iterator.hasNext()) {
				E entity = iterator.next();
				if ((candidate.isSameAs (entity) )) {
					return true;
				}
			}
		}
		return false;
	}
		
	   /**
     * This method logs the processing times recorded on the request.
     * Format for Ordering is:
     * "OW,OID=<orderId>,TID=<transactionId>,<key>=<time>,..."
     * Format for Trading is:
     * "TW,OID=<orderId>,TID=<transactionId>,<key>=<time>,..."
     * In case processing times are not found in the request attributes then this method will not log the processing times.
     * 
     * @param request The platform order or trade request
     */
    public static void logProcesingTimes(Request request) {
    	
    	if (request == null){
            return;        		
    	}
    	RequestAttributes attributes = request.getRequestAttributes();
    	
    	if (attributes.getProcessingTimeMap() == null){
            return;
    	}
        // isOrder is tested first, so a request flagged as both order and trade logs under "OW"; a
        // request that is neither logs nothing.
        if (attributes.isOrder()) {
            metricsLog.info(getProcessingTimeMessage("OW", request).toString());
        }
        else if (attributes.isTradeRequest()) {
            metricsLog.info(getProcessingTimeMessage("TW", request).toString());
        }
        
    }

    /**
     * The order version always tags the line "OW" and reads its times from the order request
     * attributes. A null order or missing times logs nothing.
     */
    public static void logProcesingTimes(SingleLegOrder order) {
    	
    	if (order == null){
            return;
    	}
    	
    	if (order.getOrderRequestAttributes().getProcessingTimes() == null){
            return;
    	}
    	metricsLog.info(getProcessingTimeMessage("OW", order).toString());
        
    }

    private static StringBuilder getProcessingTimeMessage(String workflowName, Request request) {
    	RequestAttributes attributes = request.getRequestAttributes();
    	int size = attributes.getProcessingTimeMap().size();
    	// The capacity assumes about 50 characters of header plus 20 per timing entry; it affects
    	// only preallocation.
    	StringBuilder msg = new StringBuilder(50+size*20);
        msg.append(workflowName);
        msg.append(",OID=").append(request.getOrderId()); 
        msg.append(",TID=").append(request.getTransactionID()); 
        // Timings follow the map's iteration order: {parse=3, match=7} appends ",parse=3,match=7".
        for (Map.Entry<String, Long> current : attributes.getProcessingTimeMap().entrySet()) {
            msg.append(",").append(current.getKey()).append('=').append(current.getValue());
        }
        return msg;
    }

    private static StringBuilder getProcessingTimeMessage(String workflowName, SingleLegOrder request) {
    	int size = request.getOrderRequestAttributes().getProcessingTimes().size();
    	StringBuilder msg = new StringBuilder(50+size*20);
        msg.append(workflowName);
        msg.append(",OID=").append(request.get_id()); 
        msg.append(",TID=").append(request.getTransactionId()); 
        for (Map.Entry<String, Long> current : request.getOrderRequestAttributes().getProcessingTimes().entrySet()) {
            msg.append(",").append(current.getKey()).append('=').append(current.getValue());
        }
        return msg;
    }

    
    /**
     * Each call opens a new persistence session. Any failure is logged and null is returned, so
     * null means the refresh did not happen.
     */
    public static Entity refreshObject(Entity entity) {
    	try {
    		return (Entity) PersistenceFactory.newSession().refreshObject(entity);
    	} catch(Exception e) {
    		slog.error("IU.refreshObject : Exception while refreshing the object="+entity,e);
    		return null;
    	} 
    }
    
    public static Entity refreshObject(Entity entity, boolean clearCacheAndQuery) {
    	try {
    		if(entity == null) return null;
    		// Evicts the entity from the session's identity map and then reads it by objectID, so
    		// the result is built by a fresh query rather than taken from the cached copy. With
    		// false, it uses the plain refresh.
    		if(clearCacheAndQuery) {
    			Session session = PersistenceFactory.newSession();
    			session.getIdentityMapAccessor().removeFromIdentityMap(entity);
    			Expression expr = new ExpressionBuilder().get("objectID").equal(entity.getObjectID());
    			return (Entity) session.readObject(entity.getClass(), expr);
    		}
			return refreshObject(entity);
    	} catch(Exception e) {
    		slog.error("IU.refreshObject : Exception while refreshing the object="+entity+",clearCacheAndQuery="+clearCacheAndQuery,e);
    		return null;
    	} 
    }
    
    /**
     * Reads one raw column for the entity's row with a report query on the entity's class. The
     * query selects tableName.fieldName where objectID matches: "T" and "F" select field "T.F".
     * Null arguments, no rows or any logged failure give null.
     */
    public static Object getEntityFieldValue(Entity entity, String tableName, String fieldName) {
    	try {
    		if(entity == null || tableName == null || fieldName == null ) return null;
    		ExpressionBuilder eb = new ExpressionBuilder();
    		ReportQuery reportQuery = new ReportQuery(eb);
            reportQuery.setReferenceClass(entity.getClass());
            reportQuery.useCollectionClass(ArrayList.class);
            reportQuery.addItem("fieldVal", eb.getField(tableName+"."+fieldName));
            reportQuery.setSelectionCriteria(eb.get("objectID").equal(entity.getObjectID()) );
            List<ReportQueryResult> results = (List<ReportQueryResult>) PersistenceFactory.newSession().executeQuery(reportQuery);
            if(results == null || results.isEmpty()) return null;
            // Only the first row is used, since the objectID criterion selects the entity's own
            // row.
            ReportQueryResult rpq = results.get(0);
            return rpq.get("fieldVal");
    	} catch(Exception e) {
    		slog.error("IU.getEntityFieldValue : Exception while getting the field value for entity="+entity,e);
    		return null;
    	} 
    }
    
    /**
     * Whitespace-only strings count as empty, as does null.
     */
    public static boolean isNullOrEmptyString(String stringValue) {
        return  stringValue == null || stringValue.trim().length() == 0;
    }
    
}
