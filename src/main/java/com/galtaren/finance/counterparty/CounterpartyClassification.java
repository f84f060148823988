/*
 * Counterparty classification type adding nothing beyond hierarchical classification.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassification;

public interface CounterpartyClassification extends HierarchicalClassification {

}
