/*
 * Holds the string "OrgName" as OWNER_ORGANIZATION_NAME.
 */
package com.galtaren.finance.dealing.liquidityProvision;

public class LiquidityProvisionConstants {
  public static final String OWNER_ORGANIZATION_NAME = "OrgName";
}
