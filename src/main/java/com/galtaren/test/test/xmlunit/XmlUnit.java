/*
 * MBean that exposes the XmlUnit.IgnoredFields configuration property as a list of XPath prefixes.
 * getIgnoredFields splits the comma-separated property, removes duplicates and sorts the entries.
 * isIgnoredField tests a path against each entry by prefix.
 */
package com.galtaren.test.test.xmlunit;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class manages XMLUnit application specific MBean.
 * 
 */
public class XmlUnit extends IdcMBeanC implements XmlUnitMBean {

	//------------------------------------------------------------------------------------------------------
	// Static Members
	public static final String ignoreFields = "XmlUnit.IgnoredFields";

	//------------------------------------------------------------------------------------------------------
	// Constructors

	/**
	 * Constructor: initializes the MBean.
	 */
	public XmlUnit() {
		super("XmlUnit");
	}

	//------------------------------------------------------------------------------------------------------
	//	MBean Methods

	public String getMBeanName() {
		return "XmlUnit";
	}

	public String getMBeanType() {
		return "XMLUnitConfig";
	}

	public String getMBeanDescription() {
		return "Management interface of the Acme5 XmlUnit MBean";
	}

	// ======================================================================================================
	// Management methods

	public List getIgnoredFields() {
		// Sorted set removes duplicates and returns the fields in sorted order.
		SortedSet set = new TreeSet();
		ArrayList result = new ArrayList();
		String[] fields = IdcUtilC.getSubstring(getStringProperty(ignoreFields, null), ",");
		for (int i = 0; i < fields.length; i++) {
			try {
				String aField = fields[i];
				// TreeSet drops duplicates and orders by natural String order, so a split yielding
				// "b", "a", "b" returns [a, b].
				set.add(aField);
			} catch (Exception e) {
			}
		}
		for (Iterator it = set.iterator(); it.hasNext();) {
		    String field = (String) it.next();
		    result.add(field);
		}
		return result;
	}

	public boolean isIgnoredField(String fieldName) {
		boolean result = false;
		// The list is rebuilt from the property on every call rather than cached.
		for (Iterator iter = getIgnoredFields().iterator(); iter.hasNext();) {
			String ignoredField = (String)iter.next();
			// This is a prefix match, not equality. The prefix "/a[1]" also covers "/a[1]/b[1]"
			// and "/a[10]", and the loop stops at the first hit.
			if (fieldName.startsWith(ignoredField)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
}
