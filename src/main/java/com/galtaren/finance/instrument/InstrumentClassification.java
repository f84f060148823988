package com.galtaren.finance.instrument;

import com.galtaren.classification.HierarchicalClassification;

/**
 * A classification (taxonomy) of {@link Instrument}s.
 */
public interface InstrumentClassification extends HierarchicalClassification {
}
