package com.galtaren.system.license;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;

import rainbow.lmclient.Challenge;
import rainbow.lmclient.LStrace;
import rainbow.lmclient.WLSApi;
import rainbow.lmclient.WLSApiFactory;

/**
 * Integral5 Sentinel License Manager.
 * <p>
 * This Integral5 implementation of LicenseManager uses the
 * SentinelLM license manager.
 * </p>
 * <h3>Licensed Integral5 products</h3>
 * The license server and the licensed products are read from the server
 * MBean.  The products value has the form <code>name:version</code>.
 * The value <code>***********:*.*</code> selects the development license,
 * for which no license check is done.
 *
 */
public class SentinelLicenseManagerC implements LicenseManager {

  private static long sleepTime = 60000;  // 1 min

  private String licenseServer = "";
  private String products = "";
  private String productName = "";
  private String productVersion = "";

  private boolean connected = false;
  private boolean skipLicenseCheck = false;

  private WLSApi wlsHandle;
  /**
   * Default trace level = NO = does not print any trace messages.
   */
  private boolean verbose = false;

  protected Log log = LogFactory.getLog(this.getClass());

  public void initialize() {
    // Get the service license info.

    try {
      licenseServer = ConfigurationFactory.getServerMBean().getLicenseServer();
      // Each configuration failure exits with its own code (1, 2, 3) so the cause can be told from
      // the process status.
      if (licenseServer == null) {
         log.error("Integral5 Sentinel License Manager: error getting license server property");
         System.exit(1);
      }
      // This local hides the products field, which keeps its initial empty value.
      String products = ConfigurationFactory.getServerMBean().getLicenseProducts();
      if (products == null) {
         log.error("Integral5 Sentinel License Manager: error getting license products");
         System.exit(2);
      }
      // Extract the feature and version from the products
      int pos = products.indexOf(':');
      productName = products.substring(0, pos);
      // Everything after the first colon is the version, so "name:1.2:x" gives version "1.2:x".
      productVersion = products.substring(pos + 1);
      // check for development Integral Developer license
      if (productName.equals("***********") && productVersion.equals("*.*")) {
	log.info("Integral5 Sentinel License Manager: using Integral development license");
	skipLicenseCheck = true;
	return;
      }
    }
    catch (Exception ex) {
      log.error("Integral5 Sentinel License Manager: error getting licensed product list " + ex);
      System.exit(3);
    }

    // Create the WLSApi instance.
    wlsHandle = WLSApiFactory.getWLSApi();

    // Set the license server.
    wlsHandle.VLSsetServerName(licenseServer);

    // Turn on tracing for lmclient.
    if (verbose) {
      // Set client library trace level.
      LStrace.setTraceLevel(1);
    }
  }  // end initialize

  /**
   * Tries to get a set of licenses for running the Integral5 product.  If
   * it cannot get those licenses it exits.<br>
   *
   * Attempt to get as many license objects as needed for the current configuration
   *
   */
  public void getAllLicenses() {

    // The development license is treated as a successful reservation so renewAllLicenses still
    // runs its logging path.
    if (skipLicenseCheck) {
      connected = true;  // signal that it is ok to start up
      log.info("Integral5 Sentinel License Manager: reserved Integral developer licenses");
      return;
    }

    // Ask to reserve (hold, lease) ONE license.

    Challenge challenge = null;

    // Exactly one license is requested regardless of configuration; a nonzero status is the
    // SentinelLM error code.
    int status = wlsHandle.LSRequest (null,  // no sharing specification
                                   null,   // no primary specification
                                   productName,
                                   productVersion,
                                   1L,        // Number of licenses
                                   "",
                                   challenge
                                  );
    if (status == 0) {
      connected = true;  // signal that it is ok to start up
      log.info("Integral5 Sentinel License Manager: reserved licenses");
    } else {  // Error getting license
      connected = false;
      log.error("Integral5 Sentinel License Manager: error reserving license: #" + status + ": " +
                getErrorMessage(status));
      // The process exit code equals the SentinelLM status, 1 to 40 per getErrorMessage, so a
      // failure to reserve never returns to the caller.
      System.exit(status);
    }
  }  // end getAllLicenses


  /**
   * Renew the existing licenses.  Does nothing if not connected.
   * Exits if the renewal fails.
   *
   */
  public void renewAllLicenses() {

    // check for a valid connection before updating the license
    if (connected) {
      if (skipLicenseCheck) { // we don't have a connection
        log.info("Integral5 Sentinel License Manager: renewed Integral developer licenses");
        return;
      }
      int status = wlsHandle.VLSUpdate();
      if (status == 0) {
        connected = true;  // signal that it is ok to start up
        log.info("Integral5 Sentinel License Manager: renewed licenses");
      } else {  // Error getting license
        connected = false;
        log.error("Integral5 Sentinel License Manager: error renewing license: #" + status + ": " +
                getErrorMessage(status));
        // A failed renewal ends the whole process with the status as exit code; connected is
        // cleared first but nothing runs after exit.
        System.exit(status);
      }
    }
  }  // end renewAllLicenses


  /**
   * Tries to release all of the existing license reservations.
   */
  public void releaseAllLicenses() {
    // Release errors are only logged, and connected is cleared either way so later renewals become
    // no-ops.
    if (!skipLicenseCheck) {
     try {
      wlsHandle.VLSRelease();
     }
     catch (Exception ex) {
      log.info("Integral5 Sentinel License Manager: error when releasing licenses " + ex);
     }
    }
    log.info("Integral5 Sentinel License Manager: released licenses");
    connected = false;
  }  // end releaseAllLicenses


  /**
   * Maps SentinelLM status codes 1 to 40 to text for logging; any other code, including 0, yields
   * "unknown error code".
   */
  private String getErrorMessage(int errorCode) {
    String msg = "";
    switch (errorCode) {
      case  1: msg = "Handle given to method represents a bad context"; break;
      case  2: msg = "Not enough resources to satisfy LSRequest"; break;
      case  3: msg = "Licensing system itself is unavailable"; break;
      case  4: msg = "LSupdate failed, key expired due to timeout"; break;
      case  5: msg = "Server does not recognize this feature name"; break;
      case  6: msg = "Server has no more keys available for this feature"; break;
      case  7: msg = "Insufficient resources (such as memory)"; break;
      case  8: msg = "Network communication problems encountered"; break;
      case  9: msg = "Unable to retrieve message text"; break;
      case 10: msg = "Unknown code passed "; break;
      case 11: msg = "Invalid index specified in LSEnumProviders( ) or LSQuery License"; break;
      case 12: msg = "Additional keys/units requested are unavailable"; break;
      case 13: msg = "Licensing agreement for this feature has expired"; break;
      case 14: msg = "Buffer provided to method is too small"; break;
      case 15: msg = "Other internal error not listed above"; break;
      case 16: msg = "No feature name provided with method"; break;
      case 17: msg = "Server host does not seem to be on the network"; break;
      case 18: msg = "Client not initialized with name of server host"; break;
      case 19: msg = "No server seems to be running on remote host"; break;
      case 20: msg = "Node locked feature cannot be issued floating key"; break;
      case 21: msg = "LSrelease called before key was issued"; break;
      case 22: msg = "LSrelease failed to return the issued key."; break;
      case 23: msg = "LSgetClientInfo has no more clients to report"; break;
      case 24: msg = "LSgetFeatureInfo has no more features to report"; break;
      case 25: msg = "Error in calling a SentinelLM function"; break;
      case 26: msg = "SentinelLM internal error"; break;
      case 27: msg = "SentinelLM severe internal error"; break;
      case 28: msg = "Server not responding due to unknown condition"; break;
      case 29: msg = "User/machine is excluded by group reservations"; break;
      case 30: msg = "Supplied sharing criterion is unknown"; break;
      case 31: msg = "No servers responded to VLSwhere"; break;
      case 32: msg = "Server does not recognize the given feature"; break;
      case 33: msg = "Dynamic license addition failed"; break;
      case 34: msg = "Dynamic license deletion failed"; break;
      case 35: msg = "Last update was done locally."; break;
      case 36: msg = "Last update was done by the SentinelLM license manager"; break;
      case 37: msg = "The license system has those resources that could satisfy the request, but the vendor code of requested application does not match with that of the application licensed by lserv"; break;
      case 38: msg = "The license system has licenses for the same feature,version, and it is not clear from the requested operation which license the requestor is interested in"; break;
      case 39: msg = "An error has occurred in decrypting (or decoding) a network message at the client end. Either the license is expired or you tried to connect to an incompatible or unknown server, or a version mismatch"; break;
      case 40: msg = "The server has found evidence of tampering of the system clock, and it cannot service the request since the license for this feature has been set to be time tamper proof"; break;
      default: msg = "unknown error code"; break;
    }
    return msg;
  }

  /**
   *  sets trace description for this LicenseManager.
   *  @param aFlag  if true then more verbose debugging output is given
   */
  public void setVerbose(boolean aFlag) {
    verbose = aFlag;
  }

  /**
   * asserts that licenses exist for the given requested feature. otherwise
   * throws an LicenseNotAvailable license exception.
   *  @param aFeature a valid feature for which a license might exist
   */
  public void assertFeature(String aFeature) throws LicenseNotAvailable {
    // The development license accepts every feature name.
    if (skipLicenseCheck) {
      return; // with the development license we don't check
    }
    // Only the single configured product name is accepted; the comparison is exact and case
    // sensitive, and null throws.
    if (productName.equals(aFeature)) {
      return;
    }
    throw new LicenseNotAvailable(aFeature);
  } // end assertFeature()

  /**
   * Main loop:  renews the license keys once per sleep interval, forever.
   */
  public void run() {

    // main loop
    boolean state = true;  // signals that app is running
    int i = 0;

    // Runs until the process ends; an interrupt only cuts the current sleep short and the next
    // renewal follows at once.
    while (true) {
      renewAllLicenses();

      // sleep for 1 min
      try {
        // Renewal happens every sleepTime milliseconds, 60000 or one minute, after each renewal
        // including the first.
        Thread.sleep(sleepTime);
      } catch ( InterruptedException ie) {} // from Thread.sleep

    } //end while

  }  // end run

  /**
   * for testing
   */
  public static void main(String [ ] args ) {

    LicenseManager mgr = new SentinelLicenseManagerC();
    mgr.setVerbose(true);
    mgr.initialize();
    mgr.getAllLicenses();

    // loop 10 times
    for (int i = 0; i < 10; i++) {
      try {
        Thread.sleep(3000);
      }
      catch (InterruptedException ex2) {  }
      mgr.renewAllLicenses();
    }

    mgr.releaseAllLicenses();
  } // end main

}  // end SentinelLicenseManager
