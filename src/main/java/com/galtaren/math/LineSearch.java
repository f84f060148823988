package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/**
 * A class that finds the minimum of a function by locating the
 * minimum of a given direction and then stepping along that direction
 * until a minimum is found or a tolerance is reached.
 *
 */
interface LineSearch
extends Calculator
{
  /**
   * Default relative tolerance for line searches.
   */
  public static final double TOLERANCE = 2.e-4;
	public double findMinimum(MultiVariateFunction f, double [] p, double [] xi, double [] q)
	throws MinimumNotFoundException;
}
