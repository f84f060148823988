package com.galtaren.math;

import com.galtaren.exception.IdcException;

/**
 * Base class for math exceptions issued by classes in this package.
 */
class MathException extends IdcException
{
  public MathException()
  {}
  
  /**
   * Wraps another math exception as its cause.
   */
  public MathException(MathException e)
  {
    super(e);
  }
}
