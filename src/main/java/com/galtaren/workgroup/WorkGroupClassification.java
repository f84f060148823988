package com.galtaren.workgroup;

import com.galtaren.classification.HierarchicalClassification;

/**
 * A WorkGroupClassification is used provide a hierachical classification
 * of a WorkGroup.  
 */
public interface WorkGroupClassification extends HierarchicalClassification {

}
