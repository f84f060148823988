/*
 * Marks hierarchical classifications that apply to counterparty groups; adds no members.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassification;

public interface CounterpartyGroupClassification extends HierarchicalClassification
{

}
