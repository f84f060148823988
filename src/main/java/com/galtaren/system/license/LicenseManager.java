package com.galtaren.system.license;

/**
 * <b>Description: </b>
 * The LicenseManager requests and renews license keys.
 * Specific implementation LicenseManagers include
 * SentinelLicenseManagerC.
 */

public interface LicenseManager extends java.lang.Runnable {

  /**
   * Reads the license configuration and prepares the connection
   * to the license server.
   */
  public void initialize();


  /**
   * Tries to get a set of licenses for running the Integral5 product.  If
   * it cannot get those licenses it exits.<br>
   *
   * Attempt to get as many license objects as needed for the current configuration
   *
   * <br>
   * Preconditions: None.
   * <br>Postconditions: If successful, a reservation will exist at the license
   * server for the current connection.
   */
  public void getAllLicenses();

  /**
   * Renews a license to use Integral5.
   * <br>
   * Preconditions: A reservation exists.
   * <br>Postconditions: The reservation will be renewed.
   */
  public void renewAllLicenses();


  /**
   * Releases the license to use Integral5.
   * <br>
   * Preconditions: An active reservation exists.
   * <br>Postconditions: The reservation will be released, and the license will
   * be available again for other users.
   */
  public void releaseAllLicenses();


  /**
   *  sets trace description for this LicenseManager.
   *  @param aFlag  if true then more verbose debugging output is given
   */
  public void setVerbose(boolean aFlag);


  /**
   * asserts that licenses exist for the given requested feature. otherwise
   * throws an LicenseNotAvailable license exception.
   *  @param aFeature a valid feature for which a license might exist
   */
  public void assertFeature(String aFeature) throws LicenseNotAvailable;

}
