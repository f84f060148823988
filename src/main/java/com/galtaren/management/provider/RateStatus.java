package com.galtaren.management.provider;

/**
 * Rate status values for Executable Price/Quote status
 * Rate status associated with ProviderManagementObjectC
 * 
 * @see com.galtaren.management.provider.ProviderManagementObjectC
 */
public interface RateStatus {
  /**
   * Plain string values, so comparisons need equals() rather than ==.
   */
  String ACTIVE = "ACTIVE";
  String STALE = "STALE";
}
