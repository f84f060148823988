/*
 * Concrete counterparty group classification that takes all of its behavior from the hierarchical
 * classification base class.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassificationC;

public class CounterpartyGroupClassificationC extends HierarchicalClassificationC
                                implements CounterpartyGroupClassification
{
}
