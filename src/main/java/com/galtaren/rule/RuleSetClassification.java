/*
 * Marker type for rule-set classifications; it adds no members to the hierarchy.
 */
package com.galtaren.rule;

import com.galtaren.classification.HierarchicalClassification;

public interface RuleSetClassification extends HierarchicalClassification {

}
