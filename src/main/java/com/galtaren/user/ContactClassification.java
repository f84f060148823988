/*
 * Classification type for contacts that adds nothing to the hierarchical classification contract.
 */
package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassification;

public interface ContactClassification
  extends HierarchicalClassification  {

}
