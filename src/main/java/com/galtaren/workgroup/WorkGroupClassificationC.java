package com.galtaren.workgroup;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Default implementation of WorkGroupClassification.
 */
public class WorkGroupClassificationC extends HierarchicalClassificationC implements WorkGroupClassification {
}
