/*
 * Concrete rule-set classification; all behaviour comes from the hierarchical base class.
 */
package com.galtaren.rule;

import com.galtaren.classification.HierarchicalClassificationC;

public class RuleSetClassificationC extends HierarchicalClassificationC implements RuleSetClassification {

}
