/*
 * Book classification taking all behavior from the hierarchical classification base.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.classification.HierarchicalClassificationC;

public class BookClassificationC extends HierarchicalClassificationC
		implements BookClassification {}
