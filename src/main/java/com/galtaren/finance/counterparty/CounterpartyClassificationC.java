/*
 * Counterparty classification implementation taking all behavior from the hierarchical
 * classification base class.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassificationC;

public class CounterpartyClassificationC extends HierarchicalClassificationC implements
        CounterpartyClassification {

}
