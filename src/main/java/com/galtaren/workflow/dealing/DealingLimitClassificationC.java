package com.galtaren.workflow.dealing;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * A classification for a dealing limit.
 *
 */
public class DealingLimitClassificationC
    extends HierarchicalClassificationC
    implements DealingLimitClassification {
}
