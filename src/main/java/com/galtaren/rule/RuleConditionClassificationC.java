/*
 * Concrete rule condition classification; all behavior comes from the hierarchical classification
 * base.
 */
package com.galtaren.rule;

import com.galtaren.classification.HierarchicalClassificationC;

public class RuleConditionClassificationC extends HierarchicalClassificationC implements RuleConditionClassification
{

}
