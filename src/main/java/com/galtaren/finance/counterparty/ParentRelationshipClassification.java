/*
 * Marks hierarchical classifications that apply to counterparty parent relationships; adds no
 * members.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassification;

public interface ParentRelationshipClassification extends HierarchicalClassification
{

}
