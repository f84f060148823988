/*
 * Marker type placing rule condition classifications within the hierarchical classification model.
 */
package com.galtaren.rule;

import com.galtaren.classification.HierarchicalClassification;

public interface RuleConditionClassification extends HierarchicalClassification 
{
	
}
