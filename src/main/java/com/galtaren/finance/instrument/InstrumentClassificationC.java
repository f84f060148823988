package com.galtaren.finance.instrument;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * See {@link InstrumentClassification} for a description, please.
 */
public class InstrumentClassificationC extends HierarchicalClassificationC implements InstrumentClassification {
}
