/*
 * Filters XMLUnit differences for a structure-only comparison. differenceFound passes each
 * difference to isIgnoredDifference, which checks the difference id against a fixed list and
 * reports a match as identical nodes. When the shared static XmlDiffC.verbose flag is set, each
 * decision is printed to standard error with the control node's XPath.
 */
package com.galtaren.test.test.xmlunit;

import org.custommonkey.xmlunit.Difference;
import org.custommonkey.xmlunit.DifferenceConstants;
import org.custommonkey.xmlunit.DifferenceListener;
import org.w3c.dom.Node;

/**
 * Differences listener that compares only the structure of two XML documents;
 * value, attribute and ordering differences are ignored.
 *
 */
public class CompareStructureDifferenceListerner implements DifferenceListener {
	

	/**
	 * Ids for differences in values, attribute count or presence, child count and ordering. A
	 * difference whose id is in this list does not count as a structural change.
	 */
	private static final int[] IGNORE_VALUES = new int[] { 
	    DifferenceConstants.ATTR_VALUE.getId(), DifferenceConstants.ATTR_VALUE_EXPLICITLY_SPECIFIED.getId(),
	    DifferenceConstants.TEXT_VALUE.getId(), DifferenceConstants.CHILD_NODELIST_LENGTH.getId(),
	    DifferenceConstants.ELEMENT_NUM_ATTRIBUTES.getId(), DifferenceConstants.ATTR_NAME_NOT_FOUND.getId(), 
	    DifferenceConstants.ATTR_SEQUENCE.getId(), DifferenceConstants.CHILD_NODELIST_SEQUENCE.getId()};
	



	  private boolean isIgnoredDifference(Difference difference) {
		    int differenceId = difference.getId();
		    // The XPath comes from the control document's node and is used only in the verbose log
		    // lines.
		    String xPath = difference.getControlNodeDetail().getXpathLocation();
		    try {
		        // Linear scan that returns true on the first matching id, so the verbose
		        // "[Different]" line is reached only when none of the eight ids match.
		        for (int i = 0; i < IGNORE_VALUES.length; i++) {
		            if (differenceId == IGNORE_VALUES[i]) {
		            	if(XmlDiffC.verbose)
		                    System.err.println("[Ignored] " + xPath);
			            return true;
		            }
		        }
		        
	            if(XmlDiffC.verbose)
		            System.err.println("[Different] " + xPath);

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
	    // An ignored id maps to RETURN_IGNORE_DIFFERENCE_NODES_IDENTICAL, so XMLUnit treats the
	    // nodes as identical. Every other id is accepted as a real difference.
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
