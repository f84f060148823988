package com.galtaren.user;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Concrete user classification; getClassificationType reports the type name "User" without needing
 * an instance.
 */
public class UserClassificationC
  extends HierarchicalClassificationC
  implements UserClassification {
  /**
   * Static, so the type name can be read without an instance.
   */
  public static String getClassificationType() {
      return "User";
  }
}
