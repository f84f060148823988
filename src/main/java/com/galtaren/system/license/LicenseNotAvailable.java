package com.galtaren.system.license;

import com.galtaren.exception.IdcException;

/**
 * An exception thrown when the required SLM Server licenses for a product can
 * not be found/initialized.
 * A license may not exist for a product with the given version.  This
 * could have occurred because no licenses are available.
 *
 */

public class LicenseNotAvailable extends IdcException {

 /**
   * Constructor taking a string for the message.
   * @param info the message parameter.
   */
  public LicenseNotAvailable(String info) {
    // The feature name is passed as the message parameter rather than as plain text, so formatting
    // is left to IdcException.
    setMessageParameter(info);
  }

} // end LicenseNotAvailable
