package com.galtaren.persistence;

import com.galtaren.classification.HierarchicalClassification;

/**
 * A hierarchical Classification for an ExternalSystem.  Its use is solely for filtering and reporting.
 *
 */
public interface ExternalSystemClassification extends HierarchicalClassification {
    // no additional methods or properties
}
