package com.galtaren.workflow.dealing;

import com.galtaren.classification.HierarchicalClassification;

/**
 * A classification for a dealingLimit.
 *
 */
public interface DealingLimitClassification
    extends HierarchicalClassification {
}
