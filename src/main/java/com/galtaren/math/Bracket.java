package com.galtaren.math;

/**
 * A container class for the arguments of a univariate function.
 * It descibes 3 doubles: variables min, med and max. 
 *
 */
public interface Bracket
{
  /**
   * returns the smallest argument.
   */
  public double getMin();
  /**
   * returns the middle one
   */
  public double getMed();
  /**
     *  returns the largest one
     */
  public double getMax();
}
