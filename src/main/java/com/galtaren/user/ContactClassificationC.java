/*
 * Hierarchical classification implementation for contacts, whose static getClassificationType
 * always returns the fixed label "Contact".
 */
package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassificationC;

public class ContactClassificationC
  extends HierarchicalClassificationC
  implements ContactClassification {
  public static String getClassificationType() {
      return "Contact";
  }
}
