package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassification;

/**
 * Hierarchical classification used to categorise users.
 */
public interface UserClassification extends HierarchicalClassification {

}
