/*
 * Date-logic exception that only forwards its message to IdcException's constructor.
 */
package com.galtaren.time;

import com.galtaren.exception.IdcException;

public class IdcDateLogicException extends IdcException {
  public IdcDateLogicException(String message) {
    super(message);
  }
  
}
