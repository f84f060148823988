package com.galtaren.management.provider;

/**
 * Provider status values
 * Provider status associated with ProviderManagementObjectC
 *
 * @see com.galtaren.management.provider.ProviderManagementObject
 */
public interface ProviderStatus {
  /**
   * Plain string values, so comparisons need equals() rather than ==.
   */
  String ON = "ON";
  String OFF = "OFF";
  String FAILED = "FAILED";
}
