/*
 * Filters XMLUnit differences so that text and attribute value changes are dropped only at
 * configured locations. isIgnoredDifference matches the difference id against a short list. For
 * TEXT_VALUE or ATTR_VALUE it asks a static XmlUnit MBean whether the test node's XPath starts
 * with a configured prefix. differenceFound turns that boolean into XMLUnit's identical-or-accept
 * result.
 */
package com.galtaren.test.test.xmlunit;

import org.custommonkey.xmlunit.Difference;
import org.custommonkey.xmlunit.DifferenceConstants;
import org.custommonkey.xmlunit.DifferenceListener;
import org.w3c.dom.Node;

/**
 * Differences listener that ignores text and attribute value differences
 * for the fields configured as ignored in the XmlUnit MBean.
 *
 */
public class IgnoreTextAndAttributeDifferenceListerner implements DifferenceListener {
	
	
	private static final int[] IGNORE_VALUES = new int[] { 
	    DifferenceConstants.ATTR_VALUE.getId(), DifferenceConstants.ATTR_VALUE_EXPLICITLY_SPECIFIED.getId(),
	    DifferenceConstants.TEXT_VALUE.getId(), DifferenceConstants.CHILD_NODELIST_LENGTH.getId()};
	
	/**
	 * One MBean instance is shared by every listener of this class. Its isIgnoredField rebuilds
	 * the field list from the property on every call.
	 */
	private final static XmlUnitMBean mBean = new XmlUnit();

	private boolean isIgnoredDifference(Difference difference) {
		    int differenceId = difference.getId();
		    // Uses the test document's XPath, so configured prefixes must match paths as they
		    // appear in the test file.
		    String xPath = difference.getTestNodeDetail().getXpathLocation();
		    try {
		        for (int i = 0; i < IGNORE_VALUES.length; i++) {
		            if (differenceId == IGNORE_VALUES[i]) {
		            	// ATTR_VALUE_EXPLICITLY_SPECIFIED and CHILD_NODELIST_LENGTH are in the
		            	// list but never lead to true, because only these two ids consult the
		            	// MBean.
		            	if ((differenceId == DifferenceConstants.TEXT_VALUE.getId())
		            		    || (differenceId == DifferenceConstants.ATTR_VALUE.getId())) {
		            		// With IgnoredFields set to "/a[1]/b[1]", a text change at
		            		// "/a[1]/b[1]/text()[1]" matches by prefix and is ignored, while one
		            		// at "/a[1]/c[1]/text()[1]" is accepted.
		            		if(mBean.isIgnoredField(xPath)) {
		            			System.out.println("[Ignoring] " + xPath);
	                            return true;
	                        }
		            	}
		            }
		            System.out.println("[Different] " + xPath);
		        }
		        return false;
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    
		    return false;
		}
	
	/** 
	 * @see org.custommonkey.xmlunit.DifferenceListener#differenceFound(org.custommonkey.xmlunit.Difference)
	 */
	public int differenceFound(Difference difference) {
		boolean tempDifference = false;
		
	    tempDifference = isIgnoredDifference(difference);
	    if(tempDifference)
	    	return DifferenceListener.RETURN_IGNORE_DIFFERENCE_NODES_IDENTICAL;
	    
		return DifferenceListener.RETURN_ACCEPT_DIFFERENCE;
	}

	/** 
	 * @see org.custommonkey.xmlunit.DifferenceListener#skippedComparison(org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public void skippedComparison(Node control, Node test) {

		
	}

}
