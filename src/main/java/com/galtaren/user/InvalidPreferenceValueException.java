/*
 * Exception reporting an invalid preference, carrying the preference name and the rejected value
 * as its two message parameters, in that order.
 */
package com.galtaren.user;

/**
 * Indicates that preference value is invalid
 *
 *
 */
public class InvalidPreferenceValueException extends UserException {

  public InvalidPreferenceValueException(String preferenceName, String preferenceValue) {
    super();
    Object[] messageParameters = new Object[2];
    messageParameters[0] = preferenceName;
    messageParameters[1] = preferenceValue;
    setMessageParameters(messageParameters);
  }

}
