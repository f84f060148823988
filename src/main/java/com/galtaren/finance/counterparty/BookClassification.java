package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassification;

/**
 * Marker type that gives book classifications their own type.
 */
public interface BookClassification extends HierarchicalClassification {
	
	/* this interface only extends HierarchicalClassification */

}
