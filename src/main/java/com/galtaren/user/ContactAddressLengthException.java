package com.galtaren.user;

import com.galtaren.exception.IdcIllegalArgumentException;

/**
 * The IdcIllegalArgumentException that is thrown when an address line exceeds the length limit.
 *
 */
public class ContactAddressLengthException extends IdcIllegalArgumentException {

  /**
   * The message parameters are the trimmed line and the 45-character limit, which must match
   * ContactC.validatedAddressLine.
   */
  public ContactAddressLengthException(String addressLine) {
      Object[] messageParameters = new Object[2];
      messageParameters[0] = addressLine ;
      // maximum number of characters allowed in an address line
      messageParameters[1] = new Integer(45);
      setMessageParameters(messageParameters);
  }

}
