package com.galtaren.system.license;

import com.galtaren.util.Factory;

/**
 * LicenseFactory is used to load a mgr object used to assert licenses.
 *
 */
public class LicenseFactory extends Factory {

  /**
   * Created on first call to getLicenseManager and then reused for the life of this factory.
   */
  private LicenseManager mgr = null;
  protected static LicenseFactory current = new LicenseFactory();
  public static final String LICENSE_LOG_CATEGORY = "System.License";


  // constructor
  public LicenseFactory() {
    super();
  }

  /**
   * use this factory to create a LicenseManager
   * @return new instance of a SentinelLicenseManagerC
   */
  protected LicenseManager _newLicenseManager() {
    return new SentinelLicenseManagerC();
  }

  protected static LicenseManager newLicenseManager() {
    // Static entry points delegate to the current instance, so a subclass installed as current can
    // supply another LicenseManager.
    return current._newLicenseManager();
  }

  /**
   * Lazily creates the LicenseManager on first use.
   * @return mgr the LicenseManager instance
   */
  protected LicenseManager _getLicenseManager() {
    // The check is not synchronized, so two threads arriving together may each create a manager
    // and the last write wins.
    if (mgr == null) {
      mgr = newLicenseManager();
    }
    return mgr;
  }

  public static LicenseManager getLicenseManager() {
    return current._getLicenseManager();
  }
} // end LicenseFactory
