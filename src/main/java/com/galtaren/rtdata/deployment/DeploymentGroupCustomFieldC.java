package com.galtaren.rtdata.deployment;

import com.galtaren.persistence.CustomFieldC;

public class DeploymentGroupCustomFieldC extends CustomFieldC {

  /**
   * Custom field type for deployment groups.
   */
  public DeploymentGroupCustomFieldC() {
    super();
  }

  /**
   * Non-no-argument constructor.
   * @param aKey A key value to assign to this object.
   * @param aValue A value to assign to this object.
   */
  public DeploymentGroupCustomFieldC(String aKey, Object aValue) {
    // Key and value are passed unchanged to the superclass.
    super(aKey, aValue);
  }
}
